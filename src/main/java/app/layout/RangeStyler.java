/*
 * Applies, merges, clears and reference-counts cell styles over a SheetModel2. The range is a cell
 * block, whole columns, whole rows or the whole sheet, and each public entry point asks
 * SheetUtils.getRangeType to pick one of these and hands off to a worker for that case. Workers
 * walk from the bottom-right corner towards the top-left. For each cell they find the effective
 * style index by falling back from cell to row to column to the sheet default (getActiveIndex),
 * derive a new index through SheetFlags or AttributeStore, and write it back. A one-entry cache
 * (prevSrc to prevDst) reuses the last result while neighbouring cells share a source index. Undo
 * records go into the CompoundEdit before the writes they cover, and the applyFormat and release
 * workers raise and lower a style's refCount, which the canApply checks read.
 */
package app.layout;

import app.attrs.RowSpanElement;
import app.border2.TableHelper;
import app.bitset.RangeIterator;
import app.task.CellRangeUndo;
import app.cells.task.CellUndo;
import app.cells.task.RangeUndo;
import app.cells.task.RowUndo;
import app.cells.task.SheetUndo;
import sheet.edit.CompoundEdit;
import app.format2.CellStyle2;
import app.sheet.edit.CellTextBuilder;
import game.commonkit.CellPool;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsConfig;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.CellGrid;
import emo.spreadsheet.SheetContent;
import emo.spreadsheet.SheetOps;

/**
 * Holds no state: every method is static and works only on the model, view, styles and undo edit
 * passed in, so calls on different models do not interfere.
 */
public class RangeStyler {

    /**
     * Returns null at once when flags is null, without asking the model for an index. Otherwise
     * the model's resolved index for (row, col) is looked up in the style table when the model
     * uses one, or through getCellStyleFlag otherwise.
     */
    public static CellStyle2 resolveStyle(SheetFlags flags, SheetModel2 model, int row, int col) {
        if (flags == null) return null;
        // The index comes from the model's own resolution for this position; which fallbacks
        // resolveIndex applies is up to the model.
        int styleIdx = model.resolveIndex(row, col);
        if (model.usesStyleTable()) return flags.styleAt(styleIdx);
        else return flags.getCellStyleFlag(styleIdx, true);
    }

    /**
     * Looks up the style at the model's resolved index for (row, col) in the view's SheetFlags.
     * Unlike resolveStyle it always goes through getCellStyle and does not check the flags for
     * null.
     */
    public static CellStyle2 getRowStyle(SpreadsheetView sv, SheetModel2 model, int row, int col) {
        return sv.getSheetFlags().getCellStyle(model.resolveIndex(row, col));
    }

    /**
     * Same lookup as getRowStyle; setCellStyleInternal uses it to get the current style that a
     * merge starts from.
     */
    public static CellStyle2 getCellStyle(SpreadsheetView sv, SheetModel2 model, int row, int col) {
        return sv.getSheetFlags().getCellStyle(model.resolveIndex(row, col));
    }

    /**
     * Mode 0 and markDirty true: the style is merged into every cell of the range, and the model
     * is marked dirty afterwards.
     */
    public static void applyStyle(SpreadsheetView sv, SheetModel2 model,
            int startRow, int startCol, int endRow, int endCol,
            CellStyle2 style, CompoundEdit undo) {
        applyStyleToRange(sv, model, startRow, startCol, endRow, endCol, 0, style, undo, true);
    }

    /**
     * Like applyStyle, but the caller picks the mode; mode 1 and mode 2 narrow what some workers
     * touch, as described at each worker.
     */
    public static void applyStyleWithMode(SpreadsheetView sv, SheetModel2 model,
            int startRow, int startCol, int endRow, int endCol,
            int mode, CellStyle2 style, CompoundEdit undo) {
        applyStyleToRange(sv, model, startRow, startCol, endRow, endCol, mode, style, undo, true);
    }

    /**
     * Mode 0, with the caller deciding whether the dirty flag is set, for callers that batch
     * several changes.
     */
    public static void applyStyleFlagged(SpreadsheetView sv, SheetModel2 model,
            int startRow, int startCol, int endRow, int endCol,
            CellStyle2 style, CompoundEdit undo, boolean markDirty) {
        applyStyleToRange(sv, model, startRow, startCol, endRow, endCol, 0, style, undo, markDirty);
    }

    // range type: 0 = cell block, 1 = whole columns, 2 = whole rows, 3 = whole sheet
    public static void applyStyleToRange(SpreadsheetView sv, SheetModel2 model,
            int startRow, int startCol, int endRow, int endCol,
            int mode, CellStyle2 style, CompoundEdit undo, boolean markDirty) {
        // A null style changes nothing: no undo record, no dirty flag and no workbook reload.
        if (style == null) return;
        // The start and end corners alone decide the type, so the same four coordinates can mean a
        // block, full columns, full rows or the whole sheet.
        int type = SheetUtils.getRangeType(startRow, startCol, endRow, endCol);
        switch (type) {
            case 0 -> fillRangeStyle(sv, model, startRow, startCol, endRow, endCol, mode, style, undo);
            case 1 -> applyColumnStyle(sv, model, startCol, endCol, mode, style, undo);
            case 2 -> applyRowRangeStyleMode(sv, model, startRow, endRow, mode, style, undo);
            // Whole-sheet styling goes through applyRowStyle, which merges into the sheet default,
            // every column header entry and every stored cell.
            case 3 -> applyRowStyle(sv, model, mode, style, undo);
            default -> { }
        }
        // The dirty flag is set after the worker has run, whatever the range type, and only when
        // the caller asked for it.
        if (markDirty) model.markDirty(0x400000L);
        // A style marked refresh reloads the whole document after the change, so views pick up
        // anything the merge could not update in place.
        if (style.refresh) SheetOps.reloadWorkbook(model.getSheet().getDocument());
    }

    /**
     * Same dispatch as applyStyleToRange but no style is needed: a cell block is reset cell by
     * cell, whole columns and whole rows reset their entries and cells, and the whole sheet also
     * drops the default.
     */
    public static void clearRangeStyle(SheetModel2 model, int startRow, int startCol, int endRow, int endCol, CompoundEdit undo) {
        int type = SheetUtils.getRangeType(startRow, startCol, endRow, endCol);
        switch (type) {
            case 0 -> cloneRangeObjects(model, startRow, startCol, endRow, endCol, undo);
            case 1 -> clearRowsAndColumns(model, startCol, endCol, undo);
            case 2 -> cloneRowObjects(model, startRow, endRow, undo);
            case 3 -> clearAllStyles(model, undo);
            default -> { }
        }
    }

    /**
     * Merges style into each cell of the block. The effective style comes from the cell, then the
     * row, then (unless mode is 2) the column and the sheet default. A cell already at the target
     * index is skipped. A cell with no style anywhere gets the target index outright, except in
     * mode 2 where it is left alone. Any other cell gets a clone of its style merged with the new
     * one. Neighbour borders are cleaned up afterwards.
     */
    private static void fillRangeStyle(SpreadsheetView sv, SheetModel2 model,
            int startRow, int startCol, int endRow, int endCol,
            int mode, CellStyle2 style, CompoundEdit undo) {
        // A detached model whose range is reserved takes its styles from the view's alternate
        // formatter. That path casts the view to CellEditor2, so such a view must be one.
        SheetFlags flags = (model.isDetached() && TableHelper.isInReservedRange(model))
                ? ((CellEditor2) sv).getAlternateFormatter()
                : sv.getSheetFlags();

        // Index of the requested style on its own; it is written to cells that have nothing to
        // merge with and is compared against to skip cells that already match.
        int styleIdx = flags.indexOfStyle(style);
        // prevSrc and prevDst cache the last source index and its merged result across the whole
        // block. Because cells are visited in order, runs of cells with the same style are merged
        // only once.
        int prevSrc = -1;
        int prevDst = -1;
        // The undo snapshot of the block is taken before any cell is written, so it holds the old
        // entries.
        if (undo != null) undo.addEdit(new RangeUndo(model, startRow, startCol, endRow, endCol));
        boolean needsRefit = false;
        boolean fitResult = false;
        CellGrid table = model.getCellTable();
        // One pooled cell carrying the target index, placed at every empty position that has no
        // style to inherit.
        CellData fallback = CellPool.findOrCreateCell(null, styleIdx);
        boolean[] changedRows = null;

        // Rows and columns are walked downward; this order matters only for the cache and for
        // sizing changedRows on first use.
        for (int row = endRow; row >= startRow; row--) {
            boolean rowChanged = false;
            int rowStyle = model.resolveIndex(row, -1);
            for (int col = endCol; col >= startCol; col--) {
                CellData cell = model.getCellData(row, col);
                // Fallback chain, for example: a cell with no own style in a row whose style is 5
                // resolves to 5, and only a still unresolved cell looks at its column and then at
                // the sheet default.
                int cellStyle = cell != null ? cell.getStyleIndex() : -1;
                if (cellStyle == -1) cellStyle = rowStyle;
                // In mode 2 the column style and sheet default are not consulted, so cells that
                // only inherit from those count as unstyled.
                if (mode != 2) {
                    if (cellStyle == -1) cellStyle = model.resolveIndex(-1, col);
                    if (cellStyle == -1) cellStyle = model.getActiveIndex();
                }
                // Nothing in the chain gave a style; such a cell takes the target style outright,
                // since there is nothing to merge it with.
                if (cellStyle == -1) {
                    if (mode != 2) {
                        if (cell == null) {
                            // the grid is 1-based; row and column 0 hold the header styles
                            table.setCell(row + 1, col + 1, fallback);
                            if (style.needsRowFit()) rowChanged = true;
                        } else {
                            // An existing cell without a style keeps its content and only gets the
                            // target index.
                            model.setCellEntry(row, col, styleIdx);
                        }
                    }
                } else if (styleIdx == cellStyle) {
                    continue;
                } else if (prevSrc == cellStyle) {
                    if (prevDst != cellStyle) model.setCellEntry(row, col, prevDst);
                    // At the row's first visited column the merge that set fitResult happened in
                    // an earlier row, so the row's fit flag is taken over from it.
                    if (col == endCol) rowChanged = fitResult;
                } else {
                    // New source index: its stored style is cloned so the shared entry in flags is
                    // not changed by the merge.
                    prevSrc = cellStyle;
                    CellStyle2 existing = flags.getCellStyleFlag(cellStyle, true);
                    CellStyle2 merged = existing != null ? (CellStyle2) existing.clone() : null;
                    if (merged != null) {
                        // For a linked clone whose link index is set, and a style that allows
                        // merging, the clone is relinked to the source style before the new
                        // attributes are merged in.
                        if (merged.isLinked && merged.linkIndex >= 0 && style.allowsMerge())
                            merged.linkTo(flags.getCellStyleFlag(cellStyle, true));
                        merged.mergeFrom(style);
                    } else {
                        // No stored style at that index, so the requested style is used as the
                        // result as it is.
                        merged = style;
                    }
                    fitResult = merged.needsRowFit();
                    if (fitResult) rowChanged = true;
                    // The merged style is interned in flags and its index becomes the cached
                    // result for this source.
                    prevDst = flags.indexOfStyle(merged);
                    // When the merged style has no index (-1) but the row, the column or the
                    // sheet's activeId is set, -2 is stored instead. This stops the cell from
                    // falling back to that enclosing style. The check casts the model to
                    // SheetContent.
                    if (prevDst == -1 && (prevDst != rowStyle ||
                            prevDst != model.resolveIndex(-1, col) ||
                            prevDst != ((SheetContent) model).activeId)) {
                        prevDst = -2;
                    }
                    // The cell is written only when its index actually changes.
                    if (prevDst != cellStyle) model.setCellEntry(row, col, prevDst);
                }
            }
            if (needsRefit && rowChanged) {
                // Rows are visited from endRow down, so the first changed row has the largest
                // offset; sizing the array as row - startRow + 1 then fits every later, smaller
                // offset.
                if (changedRows == null) changedRows = new boolean[row - startRow + 1];
                changedRows[row - startRow] = true;
            }
        }
        // Runs after all cells are written, so the borders it compares against are the ones just
        // applied.
        applyNeighborBorders(model, flags, startRow, startCol, endRow, endCol, style, undo);
        // Refit covers startRow through the last row that can be marked and is skipped on a frozen
        // model.
        if (changedRows != null && needsRefit && !model.isFrozen())
            RowAutoFit.fitRowSpan(model, startRow, startRow + changedRows.length - 1, undo);
    }

    /**
     * Handles the whole-sheet case of applyStyleToRange by forwarding unchanged.
     */
    private static void applyRowStyle(SpreadsheetView sv, SheetModel2 model,
            int mode, CellStyle2 style, CompoundEdit undo) {
        applyRowStyleInternal(sv, model, mode, style, undo);
    }

    /**
     * Merges style into the sheet default, then into each column header entry in grid row 0.
     * Unless mode is 1 it goes on into each stored cell and each row header entry in grid column
     * 0, working on grid coordinates throughout. One cache is shared by all these passes, so a
     * source index merged in the header row is reused for cells.
     */
    private static void applyRowStyleInternal(SpreadsheetView sv, SheetModel2 model,
            int mode, CellStyle2 style, CompoundEdit undo) {
        SheetFlags flags = sv.getSheetFlags();
        // The undo record spans the full row range 0..0xfffff and column range 0..0x3fff, since
        // any stored entry may change.
        if (undo != null) undo.addEdit(new RangeUndo(model, 0, 0, 0xfffff, 0x3fff));
        boolean allFit;

        // An existing default index of 1 or more is merged with the style. Otherwise the style's
        // own index becomes the default.
        if (model.getActiveIndex() >= 1) {
            CellStyle2 existing = flags.getCellStyleFlag(model.getActiveIndex(), true);
            CellStyle2 merged;
            if (existing != null) {
                merged = (CellStyle2) existing.clone();
                merged.mergeFrom(style);
            } else merged = style;
            model.setActiveIndex(flags.indexOfStyle(merged));
            allFit = merged.needsFitFlag;
        } else {
            model.setActiveIndex(flags.indexOfStyle(style));
            allFit = style.needsFitFlag;
        }
        boolean needFit = false;
        if (needFit && !model.isFrozen() && !allFit) {
            model.setDefaultColumnWidth(RowAutoFit.getFontHeight(style), undo);
        }

        // prevSrc starts at -1 and every index reaching the merge branch is neither -1 nor -2, so
        // the first lookup always misses and the initial prevDst of 0 is never written.
        int prevDst = 0;
        int prevSrc = -1;
        CellGrid table = ((SheetContent) model).getCellTable();
        int maxRow = table.getMaxRows();
        // The model must have at least grid row 0 before the header row can be read.
        if (maxRow >= 0) {
            // grid row 0 holds the column header styles
            for (int col = table.getRowEnd(0); col >= 1; col--) {
                CellData cell = (CellData) table.getCell(0, col);
                if (cell == null) continue;
                int idx = cell.getStyleIndex();
                // Header entries that inherit need no write, since they will follow the new
                // default.
                if (idx == -1) continue;
                // A -2 entry is set to the new default index instead of being merged.
                if (idx == -2) {
                    table.setCell(0, col, cell.withStyleIndex(model.getActiveIndex()));
                } else if (idx == prevSrc) {
                    table.setCell(0, col, cell.withStyleIndex(prevDst));
                } else {
                    prevSrc = idx;
                    CellStyle2 existing = flags.getCellStyleFlag(idx, true);
                    CellStyle2 merged;
                    if (existing != null) {
                        merged = (CellStyle2) existing.clone();
                        merged.mergeFrom(style);
                    } else merged = style;
                    prevDst = flags.indexOfStyle(merged);
                    table.setCell(0, col, cell.withStyleIndex(prevDst));
                }
            }
        }
        // Mode 1 stops after the default and the column header entries, leaving rows and cells as
        // they are.
        if (mode == 1) return;

        if (maxRow >= 1) {
            boolean[] changedRows = null;
            // Grid rows run from maxRow down to 1; grid row r is model row r - 1.
            for (int row = maxRow; row >= 1; row--) {
                boolean rowChanged = false;
                int maxCol = table.getRowEnd(row);
                // A row whose grid end is 0 has no cells past the header column, and its row
                // header entry is skipped along with them.
                if (maxCol > 0) {
                    for (int col = maxCol; col >= 1; col--) {
                        CellData cell = (CellData) table.getCell(row, col);
                        if (cell == null) continue;
                        int idx = cell.getStyleIndex();
                        if (idx == -1) continue;
                        if (idx == -2) {
                            table.setCellRaw(row, col, cell.withStyleIndex(model.getActiveIndex()));
                        } else if (idx == prevSrc) {
                            table.setCellRaw(row, col, cell.withStyleIndex(prevDst));
                        } else {
                            prevSrc = idx;
                            CellStyle2 existing = flags.getCellStyleFlag(idx, true);
                            CellStyle2 merged;
                            if (existing != null) {
                                merged = (CellStyle2) existing.clone();
                                merged.mergeFrom(style);
                            } else merged = style;
                            prevDst = flags.indexOfStyle(merged);
                            table.setCellRaw(row, col, cell.withStyleIndex(prevDst));
                        }
                    }
                    // grid column 0 holds the row header style
                    CellData firstCell = (CellData) table.getCell(row, 0);
                    // The continue statements in this header step move on to the next row and skip
                    // the changed-row marking below. Only a row header whose style was freshly
                    // merged marks its row.
                    if (firstCell == null) continue;
                    int idx = firstCell.getStyleIndex();
                    if (idx == -1) continue;
                    if (idx == -2) {
                        table.setCellRaw(row, 0, firstCell.withStyleIndex(model.getActiveIndex()));
                        continue;
                    }
                    if (idx == prevSrc) {
                        table.setCellRaw(row, 0, firstCell.withStyleIndex(prevDst));
                        continue;
                    }
                    prevSrc = idx;
                    CellStyle2 existing = flags.getCellStyleFlag(idx, true);
                    CellStyle2 merged;
                    if (existing != null) {
                        merged = (CellStyle2) existing.clone();
                        merged.mergeFrom(style);
                    } else merged = style;
                    prevDst = flags.indexOfStyle(merged);
                    table.setCellRaw(row, 0, firstCell.withStyleIndex(prevDst));
                    rowChanged = true;
                }
                if (rowChanged) {
                    // Sized from the first, and highest, changed grid row, so every later row
                    // fits; index row - 1 turns grid rows back into model rows.
                    if (changedRows == null) changedRows = new boolean[row];
                    changedRows[row - 1] = true;
                }
            }
            if (needFit && changedRows != null) {
                for (int row = 0; row < changedRows.length; row++) {
                    // Height is recomputed only for marked rows the model does not already report
                    // as fitted, and the change is recorded in undo.
                    if (changedRows[row] && !model.isRowFitted(row))
                        model.setRowHeight(row, RowAutoFit.computeAutoRowHeight(model, row), false, undo);
                }
            }
        }
    }

    /**
     * Works on whole columns. For each column from endCol down it sets or merges the column entry.
     * Unless mode is 1 it then merges the style into each stored cell of that column whose
     * effective style is the cell's own or its row's. Finally it cleans borders of the
     * neighbouring columns over all rows.
     */
    private static void applyColumnStyle(SpreadsheetView sv, SheetModel2 model,
            int startCol, int endCol, int mode, CellStyle2 style, CompoundEdit undo) {
        SheetFlags flags = sv.getSheetFlags();
        int styleIdx = flags.indexOfStyle(style);
        int prevSrc = -1;
        int prevDst = -1;
        // Row styles for rows 0..getMaxRow() are read once up front, because every column's cell
        // pass needs them.
        int rowCount = model.getMaxRow() + 1;
        int defaultIdx = model.getActiveIndex();
        int[] rowStyles = new int[rowCount];
        for (int row = 0; row < rowCount; row++)
            rowStyles[row] = model.resolveIndex(row, -1);
        for (int col = endCol; col >= startCol; col--) {
            int colStyle = model.getColumnStyle(col);
            // A column without its own style is merged from the sheet default when there is one
            // that differs from the target. It gets the target index directly when there is no
            // default, and is left alone when the default already equals the target.
            if (colStyle == -1) {
                if (defaultIdx != -1) {
                    if (styleIdx != defaultIdx) {
                        if (prevSrc == defaultIdx) {
                            // Each column entry gets its own undo record holding the old column
                            // style, written just before the change.
                            if (undo != null) undo.addEdit(new CellUndo(model, -1, col, colStyle));
                            model.setColumnStyle(col, prevDst);
                        } else {
                            prevSrc = defaultIdx;
                            CellStyle2 existing = flags.getCellStyleFlag(defaultIdx, true);
                            CellStyle2 merged;
                            if (existing != null) {
                                merged = (CellStyle2) existing.clone();
                                merged.mergeFrom(style);
                            } else merged = style;
                            if (undo != null) undo.addEdit(new CellUndo(model, -1, col, colStyle));
                            model.setColumnStyle(col, prevDst = flags.indexOfStyle(merged));
                        }
                    }
                } else {
                    if (undo != null) undo.addEdit(new CellUndo(model, -1, col, colStyle));
                    model.setColumnStyle(col, styleIdx);
                }
            } else if (styleIdx != colStyle) {
                if (prevSrc == colStyle) {
                    if (undo != null) undo.addEdit(new CellUndo(model, -1, col, colStyle));
                    model.setColumnStyle(col, prevDst);
                } else {
                    prevSrc = colStyle;
                    CellStyle2 existing = flags.getCellStyleFlag(colStyle, true);
                    CellStyle2 merged;
                    if (existing != null) {
                        merged = (CellStyle2) existing.clone();
                        merged.mergeFrom(style);
                    } else merged = style;
                    if (undo != null) undo.addEdit(new CellUndo(model, -1, col, colStyle));
                    model.setColumnStyle(col, prevDst = flags.indexOfStyle(merged));
                }
            }
            // Mode 1 changes column entries only.
            if (mode == 1) continue;
            int oldStyleIdx = -1;
            // The cell pass keeps its own cache (oldStyleIdx to cellStyleIdx), separate from the
            // column cache, and restarts it for each column.
            int cellStyleIdx = styleIdx;
            for (int row = rowCount - 1; row >= 0; row--) {
                // Rows the model reports with a negative rowIndexOf are skipped.
                if (model.rowIndexOf(row) < 0) continue;
                CellData rowCell = model.getCellData(row, col);
                int rowCellStyle = rowCell != null ? rowCell.getStyleIndex() : -1;
                // Only the cell's own style or its row's is considered. A cell with neither
                // inherits the column entry that was just set.
                int rowDefault = rowCellStyle != -1 ? rowCellStyle : rowStyles[row];
                // Cells that would inherit, or that already have the target index, are not
                // written.
                if (rowDefault == -1 || rowDefault == styleIdx) continue;
                // For a repeated source the cached result is written; the undo record holds the
                // cell's own previous index, which may be -1.
                if (rowDefault == oldStyleIdx) {
                    if (undo != null) undo.addEdit(new CellUndo(model, row, col, rowCellStyle));
                    model.setCellEntry(row, col, cellStyleIdx);
                } else {
                    oldStyleIdx = rowDefault;
                    CellStyle2 existing = flags.getCellStyleFlag(rowDefault, true);
                    CellStyle2 merged;
                    if (existing != null) {
                        merged = (CellStyle2) existing.clone();
                        merged.mergeFrom(style);
                    } else merged = style;
                    if (undo != null) undo.addEdit(new CellUndo(model, row, col, rowCellStyle));
                    model.setCellEntry(row, col, cellStyleIdx = flags.indexOfStyle(merged));
                }
            }
        }
        // Neighbour borders are cleaned across the full row range from row 0 to
        // DoorsConfig.MAX_ROW.
        applyNeighborBorders(model, flags, 0, startCol, DoorsConfig.MAX_ROW, endCol, style, undo);
    }

    /**
     * Whole rows in mode 0; also the path applyCellRowStyle uses for a single row.
     */
    private static void applyRowRangeStyle(SpreadsheetView sv, SheetModel2 model,
            int startRow, int endRow, CellStyle2 style, CompoundEdit undo) {
        applyRowRangeStyleMode(sv, model, startRow, endRow, 0, style, undo);
    }

    /**
     * Works on whole rows, from endRow down. For each row it first sets or merges the row entry,
     * and for a row without its own style it does so only in mode 0. It then merges the style into
     * the row's cells up to getRowLength, and finally cleans borders of the rows above and below
     * over all columns. One cache covers both row entries and cells.
     */
    private static void applyRowRangeStyleMode(SpreadsheetView sv, SheetModel2 model,
            int startRow, int endRow, int mode, CellStyle2 style, CompoundEdit undo) {
        SheetFlags flags = sv.getSheetFlags();
        int styleIdx = flags.indexOfStyle(style);
        int prevSrc = -1;
        int prevDst = -1;
        if (undo != null) {
            // Two undo records cover the row entries and the cells of those rows across
            // getColumnCount columns, both taken before any change.
            undo.addEdit(new RowUndo(model, startRow, endRow, true));
            undo.addEdit(new RangeUndo(model, startRow, 0, endRow, model.getColumnCount() - 1));
        }
        boolean needsRefit = false;
        boolean needFit = false;
        if (needsRefit) needFit = style.needsRowFit();
        boolean[] changedRows = null;

        // Checks whether any column has a style index of 1 or more. When one does, even a row
        // whose target equals the sheet default gets an explicit entry. In the cell, row, column
        // fallback used throughout this file, that entry then wins over the column styles.
        boolean hasColumnStyles = false;
        for (int col = model.getRowLength(-1) - 1; col >= 0; col--) {
            if (model.getColumnStyle(col) >= 1) {
                hasColumnStyles = true;
                break;
            }
        }

        int defaultIdx = model.getActiveIndex();

        for (int row = endRow; row >= startRow; row--) {
            int rowStyle = model.getRowStyle(row);
            if (rowStyle == -1) {
                // A row without its own style is changed only in mode 0; other modes go straight
                // to the row's cells.
                if (mode == 0) {
                    if (defaultIdx != -1) {
                        if (styleIdx != defaultIdx) {
                            if (prevSrc == defaultIdx) {
                                model.setRowEntry(row, prevDst);
                            } else {
                                prevSrc = defaultIdx;
                                CellStyle2 existing = flags.getCellStyleFlag(defaultIdx, true);
                                CellStyle2 merged;
                                if (existing != null) {
                                    merged = (CellStyle2) existing.clone();
                                    merged.mergeFrom(style);
                                } else merged = style;
                                model.setRowEntry(row, prevDst = flags.indexOfStyle(merged));
                            }
                        } else if (hasColumnStyles) {
                            model.setRowEntry(row, styleIdx);
                        }
                    } else if (styleIdx != defaultIdx || hasColumnStyles) {
                        model.setRowEntry(row, styleIdx);
                    }
                }
            } else if (styleIdx != rowStyle) {
                if (prevSrc == rowStyle) {
                    model.setRowEntry(row, prevDst);
                } else {
                    prevSrc = rowStyle;
                    CellStyle2 existing = flags.getCellStyleFlag(rowStyle, true);
                    CellStyle2 merged;
                    if (existing != null) {
                        merged = (CellStyle2) existing.clone();
                        merged.mergeFrom(style);
                    } else merged = style;
                    model.setRowEntry(row, prevDst = flags.indexOfStyle(merged));
                }
            }

            int rowWidth = model.getRowLength(row);
            // A negative length means the row has no cells to update.
            if (rowWidth < 0) continue;
            boolean rowChanged = needFit;
            for (int col = rowWidth - 1; col >= 0; col--) {
                int cellStyle = model.resolveIndex(row, col);
                // rowStyle is the value read before this row was updated. A cell without its own
                // style in such a row inherits the row entry just merged, so it is skipped.
                if (cellStyle == -1 && rowStyle != -1) continue;
                // In a row without its own style, a cell without one takes its column's style as
                // the source.
                if (cellStyle == -1) cellStyle = model.getColumnStyle(col);
                if (cellStyle == -1 || cellStyle == styleIdx) continue;
                if (prevSrc == cellStyle) {
                    model.setCellEntry(row, col, prevDst);
                } else {
                    prevSrc = cellStyle;
                    CellStyle2 existing = flags.getCellStyleFlag(cellStyle, true);
                    CellStyle2 merged;
                    if (existing != null) {
                        merged = (CellStyle2) existing.clone();
                        merged.mergeFrom(style);
                        // The fit test runs only while needsRefit is set and the row is not
                        // already marked.
                        if (needsRefit && !rowChanged) rowChanged = merged.needsRowFit();
                    } else merged = style;
                    model.setCellEntry(row, col, prevDst = flags.indexOfStyle(merged));
                }
            }
            if (needsRefit && rowChanged) {
                if (changedRows == null) changedRows = new boolean[row - startRow + 1];
                changedRows[row - startRow] = true;
                // Height is recomputed right away for a marked row that is not already fitted, and
                // the change is recorded in undo.
                if (!model.isRowFitted(row))
                    model.setRowHeight(row, RowAutoFit.computeAutoRowHeight(model, row), false, undo);
            }
        }
        // Borders above and below are cleaned across all columns, up to DoorsConfig.MAX_COL.
        applyNeighborBorders(model, flags, startRow, 0, endRow, DoorsConfig.MAX_COL, style, undo);
    }

    /**
     * Forwards with 0 as the last argument.
     */
    public static void setCellStyle(SpreadsheetView sv, SheetModel2 model,
            int row, int col, CellStyle2 style, boolean replace, CompoundEdit undo) {
        setCellStyleInternal(sv, model, row, col, style, replace, undo, 0);
    }

    public static void setCellStyleInternal(SpreadsheetView sv, SheetModel2 model,
            int row, int col, CellStyle2 style, boolean replace, CompoundEdit undo, int flags) {
        // A null style changes nothing and records no undo.
        if (style == null) return;
        // The single-cell undo snapshot is taken before the entry changes.
        if (undo != null) undo.addEdit(new RangeUndo(model, row, col, row, col));
        SheetFlags sheetFlags = sv.getSheetFlags();
        int styleIdx = sheetFlags.indexOfStyle(style);
        // replace discards whatever the cell had and stores the style's own index. Otherwise the
        // cell's current effective style is cloned and merged with it, so attributes the new style
        // does not set survive.
        if (replace) {
            model.setCellEntry(row, col, styleIdx);
        } else {
            CellStyle2 existing = getCellStyle(sv, model, row, col);
            CellStyle2 merged;
            if (existing != null) {
                merged = (CellStyle2) existing.clone();
                merged.mergeFrom(style);
            } else merged = style;
            model.setCellEntry(row, col, sheetFlags.indexOfStyle(merged));
        }
    }

    /**
     * One row styled as a whole-row range in mode 0, with the same row entry, cell and border
     * handling.
     */
    public static void applyCellRowStyle(SpreadsheetView sv, SheetModel2 model,
            int row, CellStyle2 style, CompoundEdit undo) {
        applyRowRangeStyle(sv, model, row, row, style, undo);
    }

    /**
     * Clears a cell block. Every cell whose effective style (cell, row, column, sheet default) is
     * 1 or more gets -2, and any RowSpanElement object in the block is replaced by a fixed-up
     * clone. Undo records cell contents as well as styles.
     */
    static void cloneRangeObjects(SheetModel2 model, int startRow, int startCol, int endRow, int endCol, CompoundEdit undo) {
        if (undo != null) undo.addEdit(new CellRangeUndo(model, startRow, startCol, endRow, endCol));
        SheetFlags flags = ((SheetContent) model).sheet.getSheetFlags();
        CellStyle2 cleared = new CellStyle2(model);
        cleared.resetFormat = true;
        cleared.needsFitFlag = true;
        flags.indexOfStyle(cleared);
        int defaultIdx = model.getActiveIndex();
        for (int row = endRow; row >= startRow; row--) {
            int rowStyle = model.getRowStyle(row);
            for (int col = endCol; col >= startCol; col--) {
                int cellStyle = model.resolveIndex(row, col);
                // Only cells without their own style look further; the chain goes row, column,
                // then sheet default.
                if (cellStyle == -1) {
                    cellStyle = rowStyle;
                    if (cellStyle == -1) cellStyle = model.getColumnStyle(col);
                    if (cellStyle == -1) cellStyle = defaultIdx;
                }
                // -2 rather than -1 is stored so the cell stops inheriting the styled row, column
                // or default. Cells with no style anywhere are not written.
                if (cellStyle >= 1) model.setCellEntry(row, col, -2);
                Object obj = model.getCellObject(row, col);
                if (obj instanceof RowSpanElement) {
                    RowSpanElement spanned = (RowSpanElement) obj;
                    // The clone is made against a fresh DoorData copy from the model and then
                    // repaired by CellTextBuilder.fixRowSpan before it replaces the original.
                    DoorData doors = model.copy();
                    RowSpanElement copy = (RowSpanElement) spanned.clone(doors, -1, doors, -1, 0);
                    CellTextBuilder.fixRowSpan(model, copy);
                    model.setCellObject(row, col, copy);
                }
            }
        }
    }

    /**
     * Clears the default first, so the row and column passes then see a default of -1. Only rows
     * and columns with an own style of 1 or more are reset, and the column pass also resets the
     * cells. With an undo, the edit is ended after all three steps have recorded into it.
     */
    static void clearAllStyles(SheetModel2 model, CompoundEdit undo) {
        if (undo != null) {
            clearDefaultStyle(model, undo);
            clearRowStyles(model, 0, 0xfffff, undo);
            clearRowsAndColumns(model, 0, 0x3fff, undo);
            undo.end();
        } else {
            clearDefaultStyle(model, null);
            clearRowStyles(model, 0, 0xfffff, null);
            clearRowsAndColumns(model, 0, 0x3fff, null);
        }
    }

    public static void clearColumnStyles(SheetModel2 model, int startCol, int endCol, CompoundEdit undo) {
        // The default is used when a column has no own style, so with a styled default every
        // column in the span gets -2.
        int defaultIdx = model.getActiveIndex();
        for (int col = startCol; col <= endCol; col++) {
            int colStyle = model.getColumnStyle(col);
            if (colStyle == -1) colStyle = defaultIdx;
            if (colStyle >= 1) {
                // Column undo uses RowUndo with false as its last argument, the same form the
                // border code uses for column entries.
                if (undo != null) undo.addEdit(new RowUndo(model, col, col, false));
                model.setColumnStyle(col, -2);
            }
        }
    }

    /**
     * Clears whole columns: their entries, then the cells of rows 0..getMaxRow()-1 in those
     * columns, and finally the sheet default when the span is the full 0..0x3fff width.
     */
    static void clearRowsAndColumns(SheetModel2 model, int startCol, int endCol, CompoundEdit undo) {
        clearColumnStyles(model, startCol, endCol, undo);
        int lastRow = model.getMaxRow() - 1;
        // Skipped when getMaxRow() is 0 or less, since then there are no rows to clear.
        if (lastRow >= 0) cloneRangeObjects(model, 0, startCol, lastRow, endCol, undo);
        if (startCol == 0 && endCol == 0x3fff && model.getActiveIndex() != -1)
            model.setActiveIndex(-1);
    }

    /**
     * Mirrors clearColumnStyles for row entries: each row whose own style, or the default standing
     * in for it, is 1 or more gets -2, with one undo record per row changed.
     */
    public static void clearRowStyles(SheetModel2 model, int startRow, int endRow, CompoundEdit undo) {
        int defaultIdx = model.getActiveIndex();
        for (int row = startRow; row <= endRow; row++) {
            int rowStyle = model.getRowStyle(row);
            if (rowStyle == -1) rowStyle = defaultIdx;
            if (rowStyle >= 1) {
                if (undo != null) undo.addEdit(new RowUndo(model, row, row, true));
                model.setRowEntry(row, -2);
            }
        }
    }

    /**
     * Clears whole rows. Row entries whose own or default style is 1 or more become -2, cells
     * whose own or column style is 1 or more become -2, and RowSpanElement objects in those cells
     * are replaced by repaired clones.
     */
    static void cloneRowObjects(SheetModel2 model, int startRow, int endRow, CompoundEdit undo) {
        if (undo != null) {
            undo.addEdit(new RowUndo(model, startRow, endRow, true));
            undo.addEdit(new CellRangeUndo(model, startRow, 0, endRow, 0x3fff));
        }
        ((SheetContent) model).sheet.getSheetFlags();
        CellStyle2 cleared = new CellStyle2(model);
        cleared.resetFormat = true;
        cleared.needsFitFlag = true;
        int defaultIdx = model.getActiveIndex();
        for (int row = endRow; row >= startRow; row--) {
            int rowStyle = model.getRowStyle(row);
            if (rowStyle == -1) rowStyle = defaultIdx;
            if (rowStyle >= 1) model.setRowEntry(row, -2);
            // Columns are walked from getLastColumnInRow(row, row) itself down to 0.
            for (int col = model.getLastColumnInRow(row, row); col >= 0; col--) {
                int cellStyle = model.resolveIndex(row, col);
                // The row style is not part of this fallback, because the row entry is being
                // cleared in the same pass.
                if (cellStyle == -1) cellStyle = model.getColumnStyle(col);
                if (cellStyle >= 1) model.setCellEntry(row, col, -2);
                Object obj = model.getCellObject(row, col);
                if (obj != null && obj instanceof RowSpanElement) {
                    RowSpanElement spanned = (RowSpanElement) obj;
                    DoorData doors = model.copy();
                    RowSpanElement copy = (RowSpanElement) spanned.clone(doors, -1, doors, -1, 0);
                    CellTextBuilder.fixRowSpan(model, copy);
                    model.setCellObject(row, col, copy);
                }
            }
        }
    }

    /**
     * Does nothing when there is no default. Otherwise SheetUndo keeps the old index and the
     * default is cleared to -1.
     */
    private static void clearDefaultStyle(SheetModel2 model, CompoundEdit undo) {
        int defaultIdx = model.getActiveIndex();
        if (defaultIdx == -1) return;
        if (undo != null) undo.addEdit(new SheetUndo(model, defaultIdx));
        model.setActiveIndex(-1);
    }

    // Removes the border on the neighbouring cells that faces the borders just applied.
    private static void applyNeighborBorders(SheetModel2 model, SheetFlags flags,
            int startRow, int startCol, int endRow, int endCol, CellStyle2 style, CompoundEdit undo) {
        // Handles each of the four sides the same way, only when the style has that border with
        // its mask bit set and a neighbour exists on that side. For whole rows (top and bottom) or
        // whole columns (left and right), the neighbouring row or column entry is tested first and
        // its strip is extended to the last used cell. Each neighbour cell whose attribute matches
        // the applied style under compareStyleAttr then has that attribute removed and its index
        // rebuilt.
        if (style == null) return;
        // The flags must also be an AttributeStore; the cast fails otherwise.
        AttributeStore store = (AttributeStore) flags;
        // Index of the applied style as the attribute comparisons below use it.
        int styleIdx = store.countStyle(style);
        int type = SheetUtils.getRangeType(startRow, startCol, endRow, endCol);
        // Example: a top border on rows 1..3, columns 1..3 tests the strip of row 0 at columns
        // 1..3; for a range starting at row 0 nothing is done.
        if (style.hasTopBorder && (style.borderMask & 0x01) != 0 && startRow > 0) {
            int lastCol = endCol;
            if (type == 2) {
                int rowStyle = model.getRowStyle(startRow - 1);
                if (rowStyle == -1) rowStyle = model.getActiveIndex();
                // The neighbouring row entry, or the default it inherits, is changed only when
                // compareStyleAttr reports 0.
                int attr = store.getStyleAttr(rowStyle, true);
                if (attr != -1 && store.compareStyleAttr(attr, styleIdx, 55, 52) == 0) {
                    int bits = store.removeAttr(attr, 55);
                    int newStyle = store.buildStyleAttr(rowStyle, bits);
                    if (undo != null)
                        undo.addEdit(new RowUndo(model, startRow - 1, startRow - 1, true));
                    model.setRowEntry(startRow - 1, newStyle);
                }
                // For whole rows the strip runs to the neighbour row's last used column instead of
                // endCol.
                lastCol = model.getLastColumnInRow(startRow - 1, startRow - 1);
            }
            // The strip's undo is recorded before any of its cells is rewritten.
            if (undo != null)
                undo.addEdit(new RangeUndo(model, startRow - 1, startCol, startRow - 1, lastCol));
            for (int col = startCol; col <= lastCol; col++) {
                int cellStyle = model.resolveIndex(startRow - 1, col);
                int attr = store.getStyleAttr(cellStyle, true);
                // Cells without a matching attribute are left as they are.
                if (attr == -1 || store.compareStyleAttr(attr, styleIdx, 55, 52) != 0) continue;
                int bits = store.removeAttr(attr, 55);
                model.setStyleIndex(startRow - 1, col, store.buildStyleAttr(cellStyle, bits));
            }
        }
        // Left side: the strip is the column just before startCol over startRow..lastRow; for
        // whole columns lastRow comes from findRow on that column.
        if (style.hasLeftBorder && (style.borderMask & 0x04) != 0 && startCol > 0) {
            int lastRow = endRow;
            if (type == 1) {
                int colStyle = model.getColumnStyle(startCol - 1);
                if (colStyle == -1) colStyle = model.getActiveIndex();
                int attr = store.getStyleAttr(colStyle, true);
                if (attr != -1 && store.compareStyleAttr(attr, styleIdx, 54, 53) == 0) {
                    int bits = store.removeAttr(attr, 54);
                    int newStyle = store.buildStyleAttr(colStyle, bits);
                    if (undo != null)
                        undo.addEdit(new RowUndo(model, startCol - 1, startCol - 1, false));
                    model.setColumnStyle(startCol - 1, newStyle);
                }
                lastRow = model.findRow(startCol - 1, startCol - 1);
            }
            if (undo != null) undo.addEdit(new RangeUndo(model, startRow, startCol - 1, lastRow, startCol - 1));
            for (int row = startRow; row <= lastRow; row++) {
                int cellStyle = model.resolveIndex(row, startCol - 1);
                int attr = store.getStyleAttr(cellStyle, true);
                if (attr == -1 || store.compareStyleAttr(attr, styleIdx, 54, 53) != 0) continue;
                int bits = store.removeAttr(attr, 54);
                model.setStyleIndex(row, startCol - 1, store.buildStyleAttr(cellStyle, bits));
            }
        }
        // Right side: only when endCol is below 0x3fff, so a column exists after the range.
        if (style.hasRightBorder && (style.borderMask & 0x08) != 0 && endCol < 0x3fff) {
            int lastRow = endRow;
            if (type == 1) {
                int colStyle = model.getColumnStyle(endCol + 1);
                if (colStyle == -1) colStyle = model.getActiveIndex();
                int attr = store.getStyleAttr(colStyle, true);
                if (attr != -1 && store.compareStyleAttr(attr, styleIdx, 53, 54) == 0) {
                    int bits = store.removeAttr(attr, 53);
                    int newStyle = store.buildStyleAttr(colStyle, bits);
                    if (undo != null)
                        undo.addEdit(new RowUndo(model, endCol + 1, endCol + 1, false));
                    model.setColumnStyle(endCol + 1, newStyle);
                }
                lastRow = model.findRow(endCol + 1, endCol + 1);
            }
            // The right strip records undo with CellRangeUndo and two extra true arguments, not
            // RangeUndo as the other sides do.
            if (undo != null) undo.addEdit(new CellRangeUndo(model, startRow, endCol + 1, lastRow, endCol + 1, true, true));
            for (int row = startRow; row <= lastRow; row++) {
                int cellStyle = model.resolveIndex(row, endCol + 1);
                int attr = store.getStyleAttr(cellStyle, true);
                if (attr == -1 || store.compareStyleAttr(attr, styleIdx, 53, 54) != 0) continue;
                int bits = store.removeAttr(attr, 53);
                model.setStyleIndex(row, endCol + 1, store.buildStyleAttr(cellStyle, bits));
            }
        }
        // Bottom side: only when endRow is below 0xfffff, so a row exists after the range.
        if (style.hasBottomBorder && (style.borderMask & 0x02) != 0 && endRow < 0xfffff) {
            int lastCol = endCol;
            if (type == 2) {
                int rowStyle = model.getRowStyle(endRow + 1);
                if (rowStyle == -1) rowStyle = model.getActiveIndex();
                int attr = store.getStyleAttr(rowStyle, true);
                if (attr != -1 && store.compareStyleAttr(attr, styleIdx, 52, 55) == 0) {
                    int bits = store.removeAttr(attr, 52);
                    int newStyle = store.buildStyleAttr(rowStyle, bits);
                    if (undo != null)
                        undo.addEdit(new RowUndo(model, endRow + 1, endRow + 1, true));
                    model.setRowEntry(endRow + 1, newStyle);
                }
                lastCol = model.getLastColumnInRow(endRow + 1, endRow + 1);
            }
            if (undo != null) undo.addEdit(new RangeUndo(model, endRow + 1, startCol, endRow + 1, lastCol));
            for (int col = startCol; col <= lastCol; col++) {
                int cellStyle = model.resolveIndex(endRow + 1, col);
                int attr = store.getStyleAttr(cellStyle, true);
                if (attr == -1 || store.compareStyleAttr(attr, styleIdx, 52, 55) != 0) continue;
                int bits = store.removeAttr(attr, 52);
                model.setStyleIndex(endRow + 1, col, store.buildStyleAttr(cellStyle, bits));
            }
        }
    }

    /**
     * Border merge that keeps existing attributes (replace false).
     */
    public static void setBorderStyle(SheetModel2 model, int len, short styl,
            int startRow, int startCol, int endRow, int endCol, CompoundEdit undo) {
        setBorderStyleWithFlag(model, len, styl, startRow, startCol, endRow, endCol, false, undo);
    }

    public static void setBorderStyleWithFlag(SheetModel2 model, int len, short styl,
            int startRow, int startCol, int endRow, int endCol,
            boolean replace, CompoundEdit undo) {
        // A styl of 0 changes nothing.
        if (styl == 0) return;
        if (styl == 0) return;
        int type = SheetUtils.getRangeType(startRow, startCol, endRow, endCol);
        switch (type) {
            case 0:
                // A block spanning 10000 or more columns goes through applyBorderWide, which works
                // per row. For example, columns 0..9999 give 9999 and stay narrow, while 0..10000
                // go wide.
                if (endCol - startCol >= 10000)
                    applyBorderWide(model, len, styl, startRow, startCol, endRow, endCol, replace, undo);
                else
                    applyBorderNarrow(model, len, styl, startRow, startCol, endRow, endCol, replace, undo);
                break;
            case 1:
                applyBorderColumns(model, len, styl, startCol, endCol, replace, undo);
                break;
            case 2:
                applyBorderRows(model, len, styl, startRow, endRow, replace, undo);
                break;
            case 3:
                applyBorderAll(model, len, styl, replace, undo);
                break;
            default:
                break;
        }
    }

    /**
     * Handles very wide cell blocks like whole rows. It first pins the cells of the same rows
     * outside the block to their current effective style, then merges the border into each row
     * entry and into the block's cells. Without the pinning step, the outside cells would inherit
     * the changed row entry.
     */
    private static void applyBorderWide(SheetModel2 model, int len, short styl,
            int startRow, int startCol, int endRow, int endCol, boolean replace, CompoundEdit undo) {
        // Undo spans the full width of the rows, because cells outside the block are written too.
        if (undo != null) undo.addEdit(new RangeUndo(model, startRow, 0, endRow, 0x3fff));
        // Right side first, then left. The left call returns at once when startCol is 0, since its
        // end column is then -1.
        fillEmptyCells(model, startRow, endCol + 1, endRow, 0x3fff);
        fillEmptyCells(model, startRow, 0, endRow, startCol - 1);

        // Column styles across the full width, read before any row changes.
        int[] rowValues = collectRowValues(model, 0, 0x3fff);
        int rowLen = rowValues != null ? rowValues.length : 0;
        int prevSrc = -1;
        int prevDst = -1;
        SheetFlags flags = ((SheetContent) model).sheet.getSheetFlags();
        int defaultIdx = model.getActiveIndex();

        for (int row = endRow; row >= startRow; row--) {
            int rowStyle = model.getRowStyle(row);
            if (rowStyle == -1) rowStyle = defaultIdx;
            int merged = ((AttributeStore) flags).mergeAttrsOptional(rowStyle, len, styl, replace);
            // A merged row equal to the sheet default is stored as -1, so the row simply inherits
            // the default.
            if (merged == defaultIdx) merged = -1;
            model.setRowEntry(row, merged);
            int rowAvail = model.getRowLength(row);
            // The walk is widened to the column-style array so styled columns past the last stored
            // cell are reached as well.
            if (rowAvail < rowLen) rowAvail = rowLen;
            // Example: endCol 12000, a row with 50 cells and no column styles visits columns 49
            // down to startCol only.
            for (int col = Math.min(endCol, rowAvail - 1); col >= startCol; col--) {
                int cellStyle = model.resolveIndex(row, col);
                if (cellStyle == -1) {
                    cellStyle = col < rowLen ? rowValues[col] : -1;
                    // A cell with neither its own nor a column style inherits the row entry that
                    // was just merged.
                    if (cellStyle == -1) continue;
                }
                if (prevSrc != cellStyle) {
                    prevSrc = cellStyle;
                    prevDst = ((AttributeStore) flags).mergeAttrsOptional(cellStyle, len, styl, replace);
                }
                // updateBorderCell stores -1 when the result equals what the cell would inherit
                // from the merged row, or the column or default when the row has none.
                updateBorderCell(model, row, col, prevDst, merged,
                        col < rowLen ? rowValues[col] : -1, defaultIdx);
            }
        }
    }

    /**
     * Gives every cell in the rectangle that has no cell or no own style an explicit index: the
     * row style if set, otherwise the column style, otherwise the sheet default. When the model
     * has no default, the sheet's getDefaultIndex is used. Example: a row without style in a
     * column styled 4 writes 4. Returns at once for an empty column span.
     */
    private static void fillEmptyCells(SheetModel2 model, int startRow, int startCol, int endRow, int endCol) {
        if (endCol < startCol) return;
        int defaultIdx = model.getActiveIndex();
        if (defaultIdx == -1) defaultIdx = model.getSheet().getDefaultIndex();
        for (int col = endCol; col >= startCol; col--) {
            int colStyle = model.getColumnStyle(col);
            if (colStyle == -1) colStyle = defaultIdx;
            for (int row = endRow; row >= startRow; row--) {
                int rowStyle = model.getRowStyle(row);
                CellData cell = model.getCellData(row, col);
                if (cell == null || cell.getStyleIndex() == -1) {
                    int targetStyle = rowStyle != -1 ? rowStyle : colStyle;
                    model.setCellEntry(row, col, targetStyle);
                }
            }
        }
    }

    /**
     * Merges the border into each cell of a block under about 10000 columns wide, leaving row and
     * column entries untouched. The effective style falls back from cell to row to column to
     * default, and updateBorderCell drops results equal to the inherited style.
     */
    private static void applyBorderNarrow(SheetModel2 model, int len, short styl,
            int startRow, int startCol, int endRow, int endCol, boolean replace, CompoundEdit undo) {
        if (undo != null) undo.addEdit(new RangeUndo(model, startRow, startCol, endRow, endCol));
        int[] rowValues = collectRowValues(model, startCol, endCol);
        int rowLen = rowValues != null ? rowValues.length : 0;
        SheetFlags flags = ((SheetContent) model).sheet.getSheetFlags();
        int prevSrc = -1;
        // prevSrc starts at -1 with its result already computed. Cells that resolve to no style at
        // all then reuse the merge of -1 without another lookup.
        int prevDst = ((AttributeStore) flags).mergeAttrsOptional(prevSrc, len, styl, replace);
        int defaultIdx = model.getActiveIndex();

        for (int row = endRow; row >= startRow; row--) {
            int rowStyle = model.getRowStyle(row);
            for (int col = endCol; col >= startCol; col--) {
                int colStyle = model.resolveIndex(row, col);
                if (colStyle == -1) {
                    colStyle = rowStyle;
                    if (colStyle == -1) colStyle = col < rowLen ? rowValues[col] : -1;
                    if (colStyle == -1) colStyle = defaultIdx;
                }
                if (prevSrc != colStyle) {
                    prevSrc = colStyle;
                    prevDst = ((AttributeStore) flags).mergeAttrsOptional(colStyle, len, styl, replace);
                }
                updateBorderCell(model, row, col, prevDst, rowStyle,
                        col < rowLen ? rowValues[col] : -1, defaultIdx);
            }
        }
    }

    /**
     * Works on whole rows. Each row entry, or the default standing in for it, is merged with the
     * border and stored as -1 when it equals the default. The row's cells are then merged, and
     * cells without their own style are handled by the row entry unless the row inherits.
     */
    private static void applyBorderRows(SheetModel2 model, int len, short styl,
            int startRow, int endRow, boolean replace, CompoundEdit undo) {
        if (undo != null) undo.addEdit(new RangeUndo(model, startRow, 0, endRow, 0x3fff));
        int[] rowValues = collectRowValues(model, 0, 0x3fff);
        int rowLen = rowValues != null ? rowValues.length : 0;
        int prevSrc = -1;
        int prevDst = -1;
        SheetFlags flags = ((SheetContent) model).sheet.getSheetFlags();
        int defaultIdx = model.getActiveIndex();

        for (int row = endRow; row >= startRow; row--) {
            int rowStyle = model.getRowStyle(row);
            if (rowStyle == -1) rowStyle = defaultIdx;
            int merged = ((AttributeStore) flags).mergeAttrsOptional(rowStyle, len, styl, replace);
            if (merged == defaultIdx) merged = -1;
            model.setRowEntry(row, merged);
            int rowAvail = model.getRowLength(row);
            // The walk is widened to the styled columns only when the row itself now inherits,
            // because only then do unstyled cells look at column styles.
            if (merged == -1 && rowAvail < rowLen) rowAvail = rowLen;
            for (int col = rowAvail - 1; col >= 0; col--) {
                int cellStyle = model.resolveIndex(row, col);
                if (cellStyle == -1) {
                    // A row with its own merged entry covers its unstyled cells, so they are not
                    // written.
                    if (merged != -1) continue;
                    cellStyle = col < rowLen ? rowValues[col] : -1;
                    if (cellStyle == -1) cellStyle = defaultIdx;
                }
                if (prevSrc != cellStyle) {
                    prevSrc = cellStyle;
                    prevDst = ((AttributeStore) flags).mergeAttrsOptional(cellStyle, len, styl, replace);
                }
                updateBorderCell(model, row, col, prevDst, merged,
                        col < rowLen ? rowValues[col] : -1, defaultIdx);
            }
        }
    }

    /**
     * Works on whole columns in two passes. Column entries are merged first, and one equal to the
     * default is stored as -1. Then every cell of those columns in every row is merged, where the
     * effective style is the cell's own or its row's. Cells with neither inherit the updated
     * column entry.
     */
    private static void applyBorderColumns(SheetModel2 model, int len, short styl,
            int startCol, int endCol, boolean replace, CompoundEdit undo) {
        if (undo != null) undo.addEdit(new RangeUndo(model, 0, startCol, 0xfffff, endCol));
        int lastRow = model.getRowCount() - 1;
        SheetFlags flags = ((SheetContent) model).sheet.getSheetFlags();
        int defaultIdx = model.getActiveIndex();

        for (int col = endCol; col >= startCol; col--) {
            int colStyle = model.getColumnStyle(col);
            if (colStyle == -1) colStyle = defaultIdx;
            int merged = ((AttributeStore) flags).mergeAttrsOptional(colStyle, len, styl, replace);
            if (merged == defaultIdx) merged = -1;
            model.setColumnStyle(col, merged);
        }

        // Column styles are collected after the column entries were updated, so updateBorderCell
        // compares cells against the new column styles.
        int[] rowValues = collectRowValues(model, startCol, endCol);
        int rowLen = rowValues != null ? rowValues.length : 0;
        int prevSrc = -1;
        int prevDst = -1;
        for (int row = lastRow; row >= 0; row--) {
            int rowStyle = model.getRowStyle(row);
            for (int col = endCol; col >= startCol; col--) {
                int cellStyle = model.resolveIndex(row, col);
                if (cellStyle == -1) cellStyle = rowStyle;
                if (cellStyle == -1) continue;
                if (prevSrc != cellStyle) {
                    prevSrc = cellStyle;
                    prevDst = ((AttributeStore) flags).mergeAttrsOptional(cellStyle, len, styl, replace);
                }
                updateBorderCell(model, row, col, prevDst, rowStyle,
                        col < rowLen ? rowValues[col] : -1, defaultIdx);
            }
        }
        // The model is marked dirty once, after all columns and cells have been written.
        model.markDirty(0x2000000L);
    }

    /**
     * Merges the border into the sheet default and then into every stored entry. The loops run
     * down to -1 in both directions, so the row entries (column -1) and column entries (row -1)
     * that resolveIndex exposes are reached as well.
     */
    private static void applyBorderAll(SheetModel2 model, int len, short styl,
            boolean replace, CompoundEdit undo) {
        if (undo != null) undo.addEdit(new RangeUndo(model, 0, 0, 0xfffff, 0x3fff));
        SheetFlags flags = ((SheetContent) model).sheet.getSheetFlags();
        int defaultIdx = model.getActiveIndex();
        // defaultIdx keeps the old default and is not used again.
        model.setActiveIndex(((AttributeStore) flags).mergeAttrsOptional(defaultIdx, len, styl, replace));

        int prevSrc = -1;
        int prevDst = -1;
        for (int row = model.getRowCount() - 1; row >= -1; row--) {
            for (int col = model.getRowLength(row) - 1; col >= -1; col--) {
                int cellStyle = model.resolveIndex(row, col);
                if (cellStyle == -1) continue;
                if (prevSrc != cellStyle) {
                    prevSrc = cellStyle;
                    prevDst = ((AttributeStore) flags).mergeAttrsOptional(cellStyle, len, styl, replace);
                }
                model.setCellEntry(row, col, prevDst);
            }
        }
    }

    // Stores -1 when the new style equals the style the cell would inherit anyway.
    private static void updateBorderCell(SheetModel2 model, int row, int col,
            int prevDst, int rowStyle, int colStyle, int defaultIdx) {
        // Inherited style precedence is row, then column, then default. Example: rowStyle -1,
        // colStyle 7 and prevDst 7 write -1, while prevDst 8 writes 8.
        if (rowStyle != -1) {
            if (prevDst == rowStyle) prevDst = -1;
        } else if (colStyle != -1) {
            if (prevDst == colStyle) prevDst = -1;
        } else {
            if (prevDst == defaultIdx) prevDst = -1;
        }
        model.setCellEntry(row, col, prevDst);
    }

    /**
     * Every model gets every range, in array order.
     */
    public static void applyStyleToAll(SheetModel2[] models, CellRange[] tables, short styl, CompoundEdit undo) {
        for (SheetModel2 model : models)
            applyStyleToDoors(model, tables, styl, undo);
    }

    /**
     * Offset 0, so whole-row and whole-column ranges reach their cells as well as their entries.
     */
    public static void applyStyleToDoors(SheetModel2 model, CellRange[] tables, short styl, CompoundEdit undo) {
        applyStyleToDoorsWithOffset(model, tables, styl, 0, undo);
    }

    /**
     * Each CellRange is dispatched with its own corners, so the ranges may be of different types.
     */
    public static void applyStyleToDoorsWithOffset(SheetModel2 model, CellRange[] tables, short styl, int offset, CompoundEdit undo) {
        for (CellRange range : tables)
            applyStyleDispatch(model, styl, range.getStartRow(), range.getStartColumn(),
                    range.getEndRow(), range.getEndColumn(), offset, undo);
    }

    public static void applyStyleToArea(SheetModel2 model, short styl,
            int startRow, int startCol, int endRow, int endCol, CompoundEdit undo) {
        applyStyleDispatch(model, styl, startRow, startCol, endRow, endCol, 0, undo);
    }

    /**
     * A styl of 0 changes nothing. Whole columns (type 1) go to applyStyleRows and whole rows
     * (type 2) to applyStyleColumns. offset is passed on to both, and each of them reads it its
     * own way.
     */
    public static void applyStyleDispatch(SheetModel2 model, short styl,
            int startRow, int startCol, int endRow, int endCol,
            int offset, CompoundEdit undo) {
        if (styl == 0) return;
        int type = SheetUtils.getRangeType(startRow, startCol, endRow, endCol);
        switch (type) {
            case 0:
                applyStyleCells(model, styl, startRow, startCol, endRow, endCol, undo);
                break;
            case 1:
                applyStyleRows(model, styl, startCol, endCol, offset, undo);
                break;
            case 2:
                applyStyleColumns(model, styl, startRow, endRow, offset, undo);
                break;
            case 3:
                applyStyleAll(model, styl, undo);
                break;
            default:
                break;
        }
    }

    /**
     * Re-encodes each block cell's style with encodeStyle(index, styl). When styl has bit 4 set,
     * cell contents are also saved in undo and their objects cloned. A cell without its own style
     * gets an entry only when its inherited style of 1 or more changes. A result below 1 is stored
     * as -2 where something styled encloses the cell, and as -1 otherwise.
     */
    static void applyStyleCells(SheetModel2 model, short styl,
            int startRow, int startCol, int endRow, int endCol, CompoundEdit undo) {
        if (undo != null) {
            if ((styl & 4) != 0)
                undo.addEdit(new CellRangeUndo(model, startRow, startCol, endRow, endCol));
            else
                undo.addEdit(new RangeUndo(model, startRow, startCol, endRow, endCol));
        }
        // Column styles for the block's columns, used as the third step of the fallback.
        int[] rowValues = collectRowValues(model, startCol, endCol);
        int rowLen = rowValues != null ? rowValues.length : 0;
        SheetFlags flags = ((SheetContent) model).sheet.getSheetFlags();
        int prevSrc = -1;
        int prevDst = -1;
        int defaultIdx = model.getActiveIndex();

        for (int row = endRow; row >= startRow; row--) {
            int rowStyle = model.getRowStyle(row);
            for (int col = endCol; col >= startCol; col--) {
                int cellStyle = model.resolveIndex(row, col);
                if (cellStyle == -1) {
                    int resolvedStyle = rowStyle;
                    if (resolvedStyle == -1) resolvedStyle = col < rowLen ? rowValues[col] : -1;
                    if (resolvedStyle == -1) resolvedStyle = defaultIdx;
                    // Inherited indexes below 1 stay inherited and are not written.
                    if (resolvedStyle >= 1) {
                        if (prevSrc != resolvedStyle) {
                            prevSrc = resolvedStyle;
                            prevDst = ((AttributeStore) flags).encodeStyle(resolvedStyle, styl);
                        }
                        // The cell is written only when the encoding changed the inherited index;
                        // a result below 1 becomes -2 so the cell stops inheriting.
                        if (prevDst != resolvedStyle)
                            model.setCellEntry(row, col, prevDst >= 1 ? prevDst : -2);
                    }
                } else {
                    if (prevSrc != cellStyle) {
                        prevSrc = cellStyle;
                        prevDst = ((AttributeStore) flags).encodeStyle(cellStyle, styl);
                    }
                    // A cell with its own style keeps an explicit index of 1 or more. A lower
                    // result becomes -1 only when the row, column and default are all below 1,
                    // since then nothing styled encloses the cell.
                    if (prevDst >= 1)
                        model.setCellEntry(row, col, prevDst);
                    else if (rowStyle < 1 && model.getColumnStyle(col) < 1 && defaultIdx < 1)
                        model.setCellEntry(row, col, -1);
                    else
                        model.setCellEntry(row, col, -2);
                }
                if ((styl & 4) != 0) cleanCellObject(model, row, col);
            }
        }
    }

    private static void applyStyleRows(SheetModel2 model, short styl,
            int startCol, int endCol, int offset, CompoundEdit undo) {
        if (undo != null) {
            if ((styl & 4) != 0)
                undo.addEdit(new CellRangeUndo(model, 0, startCol, 0xfffff, endCol));
            else
                undo.addEdit(new RangeUndo(model, 0, startCol, 0xfffff, endCol));
        }
        // grid coordinates are shifted by one for the header row and column
        startCol++;
        endCol++;
        SheetFlags flags = ((SheetContent) model).sheet.getSheetFlags();
        int prevSrc = -1;
        int prevDst = -1;
        int defaultIdx = model.getActiveIndex();
        CellGrid table = ((SheetContent) model).getCellTable();

        // Walks the column header entries of the span in grid row 0.
        for (int col = endCol; col >= startCol; col--) {
            CellData cell = (CellData) table.getCell(0, col);
            int cellStyle = cell != null ? cell.getStyleIndex() : -1;
            // The assignment inside the condition swaps in the default for a header without its
            // own style, and skips the column when that default is below 1.
            if (cellStyle == -1 && (cellStyle = defaultIdx) < 1) continue;
            if (prevSrc != cellStyle) {
                prevSrc = cellStyle;
                prevDst = ((AttributeStore) flags).encodeStyle(cellStyle, styl);
            }
            // The new index is normalized before writing: a result equal to the default becomes -1
            // so the column inherits, and -1 becomes -2. A header without a cell gets a pooled
            // one.
            if (prevDst != cellStyle) {
                int newStyle = prevDst;
                if (newStyle != defaultIdx) {
                    if (newStyle == -1) newStyle = -2;
                } else {
                    newStyle = -1;
                }
                table.setCell(0, col, cell != null ? cell.withStyleIndex(newStyle) : CellPool.findOrCreateCell(null, newStyle));
            }
        }

        // Offset 1 re-encodes the column headers only.
        if (offset == 1) return;

        // Grid rows run from getRowCount() down to 1, with their row header entry in grid column
        // 0.
        for (int row = model.getRowCount(); row >= 1; row--) {
            int rowWidth = table.getRowEnd(row);
            CellData rowCell = (CellData) table.getCell(row, 0);
            int rowStyle = rowCell != null ? rowCell.getStyleIndex() : -1;
            for (int col = endCol; col >= startCol; col--) {
                // Columns past the row's grid end are treated as empty cells.
                CellData cell = col <= rowWidth ? (CellData) table.getCell(row, col) : null;
                int cellStyle = cell != null ? cell.getStyleIndex() : -1;
                // A cell with no own style and a row header below 1 keeps inheriting the column
                // entry; at most its object is cloned.
                if (cellStyle == -1 && (cellStyle = rowStyle) < 1) {
                    if (cell != null && (styl & 4) != 0) cleanCellObject(model, row, col);
                } else {
                    if (prevSrc != cellStyle) {
                        prevSrc = cellStyle;
                        prevDst = ((AttributeStore) flags).encodeStyle(cellStyle, styl);
                    }
                    if (prevDst != cellStyle) {
                        int newStyle = prevDst;
                        // Results are normalized against the row header: equal means -1 (inherit),
                        // and -1 means -2.
                        if (newStyle != rowStyle) {
                            if (newStyle == -1) newStyle = -2;
                        } else {
                            newStyle = -1;
                        }
                        cell = cell != null ? cell.withStyleIndex(newStyle) : CellPool.findOrCreateCell(null, newStyle);
                        table.setCell(row, col, cell);
                    }
                    if (cell != null && (styl & 4) != 0) cleanCellObject(model, row, col);
                }
            }
        }
    }

    /**
     * Works on whole rows. Each row entry, or the default standing in for it, is re-encoded first,
     * and each cell up to the row's length is then re-encoded. A cell that inherits falls back to
     * the new row entry, or to the column styles unless offset is 2. updateBorderCell then stores
     * -1 where the result equals what the cell would inherit.
     */
    private static void applyStyleColumns(SheetModel2 model, short styl,
            int startRow, int endRow, int offset, CompoundEdit undo) {
        if (undo != null) {
            if ((styl & 4) != 0)
                undo.addEdit(new CellRangeUndo(model, startRow, 0, endRow, 0x3fff));
            else
                undo.addEdit(new RangeUndo(model, startRow, 0, endRow, 0x3fff));
        }
        int[] rowValues = collectRowValues(model, 0, 0x3fff);
        int rowLen = rowValues != null ? rowValues.length : 0;
        SheetFlags flags = ((SheetContent) model).sheet.getSheetFlags();
        int prevSrc = -1;
        int prevDst = -1;
        int defaultIdx = model.getActiveIndex();

        for (int row = endRow; row >= startRow; row--) {
            int rowStyle = model.getRowStyle(row);
            if (rowStyle == -1) rowStyle = defaultIdx;
            if (prevSrc != rowStyle) {
                prevSrc = rowStyle;
                int encoded = ((AttributeStore) flags).encodeStyle(rowStyle, styl);
                // A result of 1 or more equal to the default becomes -1. A lower result becomes -2
                // under a styled default so the row stops inheriting it, and -1 otherwise.
                if (encoded >= 1)
                    prevDst = encoded != defaultIdx ? encoded : -1;
                else
                    prevDst = defaultIdx >= 1 ? -2 : -1;
            }
            // The row's result is kept apart here, because the cell pass reuses and overwrites
            // prevDst.
            int mergedRow = prevDst;
            model.setRowEntry(row, prevDst);

            int rowAvail = model.getRowLength(row);
            if (rowAvail < 0) continue;

            for (int col = rowAvail - 1; col >= 0; col--) {
                int cellStyle = model.resolveIndex(row, col);
                // A cell whose index equals the default while the row inherits is treated as
                // inheriting.
                if (cellStyle == defaultIdx && mergedRow == -1) cellStyle = -1;
                if (cellStyle == -1) {
                    cellStyle = mergedRow;
                    // Offset 2 leaves out column styles, so such cells fall back to the row result
                    // only.
                    if (offset != 2 && cellStyle == -1)
                        cellStyle = col < rowLen ? rowValues[col] : -1;
                }
                if (prevSrc != cellStyle) {
                    prevSrc = cellStyle;
                    prevDst = ((AttributeStore) flags).encodeStyle(cellStyle, styl);
                }
                // An explicit index of 1 or more that encodes to -1 is passed as -2, so the cell
                // does not fall back to an enclosing style.
                updateBorderCell(model, row, col, cellStyle >= 1 && prevDst == -1 ? -2 : prevDst, mergedRow,
                        col < rowLen ? rowValues[col] : -1, defaultIdx);
                if ((styl & 4) != 0) cleanCellObject(model, row, col);
            }
        }
    }

    /**
     * Re-encodes the whole sheet: the default first, then every column entry of 1 or more, then
     * every row entry of 1 or more together with that row's cells. Results below 1 become -2 where
     * a styled enclosing entry remains, and -1 otherwise.
     */
    private static void applyStyleAll(SheetModel2 model, short styl, CompoundEdit undo) {
        if (undo != null) {
            if ((styl & 4) != 0)
                undo.addEdit(new CellRangeUndo(model, 0, 0, 0xfffff, 0x3fff));
            else
                undo.addEdit(new RangeUndo(model, 0, 0, 0xfffff, 0x3fff));
        }

        // A styl of 255 takes a separate path. It clears the default and rewrites every cell the
        // model's selection range iterator yields with index -1 and a repaired copy of its object,
        // then returns without re-encoding anything.
        if (styl == 255) {
            model.setActiveIndex(-1);
            RangeIterator iter = model.getSelectionRange();
            while (iter.hasNext()) {
                CellData cell = (CellData) iter.next();
                model.setValue(iter.startIndex(), iter.endIndex(), cloneCellObject(model, cell).withStyleIndex(-1));
            }
            return;
        }

        SheetFlags flags = ((SheetContent) model).sheet.getSheetFlags();
        int prevSrc = -1;
        int prevDst = -1;
        int defaultIdx = model.getActiveIndex();
        // The re-encoded default replaces the old one; from here on defaultIdx holds the new
        // value, which decides between -2 and -1 below.
        if (defaultIdx >= 1) {
            if (prevSrc != defaultIdx) {
                prevSrc = defaultIdx;
                prevDst = ((AttributeStore) flags).encodeStyle(defaultIdx, styl);
            }
            model.setActiveIndex(prevDst >= 1 ? prevDst : -1);
            defaultIdx = prevDst;
        }

        for (int col = model.getRowLength(-1) - 1; col >= 0; col--) {
            int colStyle = model.getColumnStyle(col);
            if (colStyle < 1) continue;
            if (prevSrc != colStyle) {
                prevSrc = colStyle;
                prevDst = ((AttributeStore) flags).encodeStyle(colStyle, styl);
            }
            if (prevDst != colStyle) {
                if (prevDst >= 1)
                    model.setColumnStyle(col, prevDst);
                else
                    model.setColumnStyle(col, defaultIdx >= 1 ? -2 : -1);
            }
        }

        // Rows 0..getMaxRow(). rowStyle is updated to the row's new value so the cell pass decides
        // -2 against it.
        for (int row = model.getMaxRow(); row >= 0; row--) {
            int rowStyle = model.getRowStyle(row);
            if (rowStyle >= 1) {
                if (prevSrc != rowStyle) {
                    prevSrc = rowStyle;
                    prevDst = ((AttributeStore) flags).encodeStyle(rowStyle, styl);
                }
                if (prevDst != rowStyle) {
                    if (prevDst >= 1) {
                        model.setRowEntry(row, prevDst);
                        rowStyle = prevDst;
                    } else {
                        rowStyle = defaultIdx >= 1 ? -2 : -1;
                        model.setRowEntry(row, rowStyle);
                    }
                }
            }

            for (int col = model.getRowLength(row) - 1; col >= 0; col--) {
                int cellStyle = model.resolveIndex(row, col);
                // Cells below 1 are not re-encoded; their objects are still cloned when bit 4 is
                // set.
                if (cellStyle < 1) {
                    if ((styl & 4) != 0) cleanCellObject(model, row, col);
                    continue;
                }
                if (prevSrc != cellStyle) {
                    prevSrc = cellStyle;
                    prevDst = ((AttributeStore) flags).encodeStyle(cellStyle, styl);
                }
                if (prevDst != cellStyle) {
                    if (prevDst >= 1)
                        model.setCellEntry(row, col, prevDst);
                    else
                        model.setCellEntry(row, col, rowStyle >= 1 ? -2 : -1);
                }
                if ((styl & 4) != 0) cleanCellObject(model, row, col);
            }
        }
    }

    /**
     * Does nothing for an empty position or a cell without an object; otherwise the cell is
     * written back through cloneCellObject.
     */
    private static void cleanCellObject(SheetModel2 model, int row, int col) {
        CellData cell = model.getCellData(row, col);
        if (cell == null || cell.getObject() == null) return;
        model.setCellData(row, col, cloneCellObject(model, cell));
    }

    /**
     * Only a RowSpanElement object is replaced: it is cloned against a fresh DoorData copy and
     * repaired by fixRowSpanDeep. Any other cell is returned as given.
     */
    private static CellData cloneCellObject(SheetModel2 model, CellData cell) {
        Object obj = cell.getObject();
        if (obj instanceof RowSpanElement) {
            RowSpanElement spanned = (RowSpanElement) obj;
            DoorData doors = model.copy();
            spanned = (RowSpanElement) spanned.clone(doors, -1, doors, -1, 0);
            CellTextBuilder.fixRowSpanDeep(model, spanned);
            cell = cell.withObject(spanned);
        }
        return cell;
    }

    public static void applyFormat(SpreadsheetView sv, SheetModel2 model,
            int startRow, int startCol, int endRow, int endCol, CompoundEdit undo) {
        // Same range mapping as applyStyleDispatch: type 1 goes to applyFormatRows with the column
        // span and type 2 to applyFormatColumns with the row span.
        int type = SheetUtils.getRangeType(startRow, startCol, endRow, endCol);
        switch (type) {
            case 0:
                applyFormatCells(sv, model, startRow, startCol, endRow, endCol, undo);
                break;
            case 1:
                applyFormatRows(sv, model, startCol, endCol, undo);
                break;
            case 2:
                applyFormatColumns(sv, model, startRow, endRow, undo);
                break;
            case 3:
                applyFormatAll(sv, model, undo);
                break;
            default:
                break;
        }
    }

    /**
     * Gives each block cell a formatted copy of its effective style, which falls back from cell to
     * row to column to default. The copy gets format kind 1 unless it is merged or already kind 1
     * or 3. A merged copy whose merge kind is not 0 or 2 has it reset to 0. extraIndex is cleared,
     * the copy is marked dirty and its refCount is raised by one. Cells with no style at all get
     * the reference style, which starts at refCount 1.
     */
    private static void applyFormatCells(SpreadsheetView sv, SheetModel2 model,
            int startRow, int startCol, int endRow, int endCol, CompoundEdit undo) {
        if (undo != null) undo.addEdit(new RangeUndo(model, startRow, startCol, endRow, endCol));
        SheetFlags flags = sv.getSheetFlags();
        CellStyle2 refStyle = new CellStyle2(model);
        refStyle.hasCustomFormat = true;
        refStyle.formatKind = 1;
        refStyle.dirty = true;
        refStyle.refCount = 1;
        // Index of the reference style, written to cells that have no style to copy.
        int styleIdx = flags.indexOfStyle(refStyle);
        int prevSrc = -1;
        int prevDst = -1;
        CellData fallback = CellPool.findOrCreateCell(null, styleIdx);
        CellGrid table = ((SheetContent) model).getCellTable();

        for (int row = endRow; row >= startRow; row--) {
            int rowStyle = model.resolveIndex(row, -1);
            for (int col = endCol; col >= startCol; col--) {
                int cellStyle = model.resolveIndex(row, col);
                if (cellStyle == -1) cellStyle = rowStyle;
                if (cellStyle == -1) cellStyle = model.resolveIndex(-1, col);
                if (cellStyle == -1) cellStyle = model.getActiveIndex();
                if (cellStyle == -1) {
                    // Table coordinates are one more than model coordinates. A missing cell gets
                    // the pooled fallback, while an existing one only has its index set.
                    if (table.getCell(row + 1, col + 1) == null)
                        table.setCell(row + 1, col + 1, fallback);
                    else
                        model.setCellEntry(row, col, styleIdx);
                } else if (prevSrc == cellStyle) {
                    // For a repeated source the cached result is written unless it equals the
                    // source.
                    if (prevDst != prevSrc) model.setCellEntry(row, col, prevDst);
                } else {
                    prevSrc = cellStyle;
                    CellStyle2 existing = flags.getCellStyleFlag(cellStyle, true);
                    if (existing != null) {
                        CellStyle2 merged = (CellStyle2) existing.clone();
                        if (!merged.isMerged && merged.formatKind != 1 && merged.formatKind != 3) {
                            merged.hasCustomFormat = true;
                            merged.formatKind = 1;
                        }
                        if (merged.isMerged && merged.mergeKind != 0 && merged.mergeKind != 2) {
                            merged.mergeDirty = true;
                            merged.mergeKind = 0;
                        }
                        merged.extraIndex = 0;
                        merged.dirty = true;
                        // Each format pass raises the count by one; the release methods lower it,
                        // and the canApply checks require it to be above 0.
                        merged.refCount++;
                        existing = merged;
                    } else existing = refStyle;
                    prevDst = flags.indexOfStyle(existing);
                    model.setCellEntry(row, col, prevDst);
                }
            }
        }
    }

    private static void applyFormatRows(SpreadsheetView sv, SheetModel2 model,
            int startCol, int endCol, CompoundEdit undo) {
        applyFormatRowsInner(sv, model, startCol, endCol, undo, false);
    }

    /**
     * Formats whole columns: each column entry, then each cell of that column in rows
     * 0..getMaxRow()-1. The effective style is the cell's own or its row's. resetAll, used by
     * applyFormatAll, makes the sheet default the reference style and index. Columns without their
     * own style are then not rewritten as long as a default exists.
     */
    private static void applyFormatRowsInner(SpreadsheetView sv, SheetModel2 model,
            int startCol, int endCol, CompoundEdit undo, boolean resetAll) {
        SheetFlags flags = sv.getSheetFlags();
        int defaultIdx = model.getActiveIndex();
        CellStyle2 refStyle;
        int styleIdx;
        if (resetAll) {
            refStyle = flags.getCellStyleFlag(defaultIdx, true);
            styleIdx = defaultIdx;
        } else {
            refStyle = new CellStyle2(model);
            refStyle.hasCustomFormat = true;
            refStyle.formatKind = 1;
            refStyle.dirty = true;
            refStyle.refCount = 1;
            styleIdx = flags.indexOfStyle(refStyle);
        }

        int prevSrc = -1;
        int prevDst = -1;
        int maxRow = model.getMaxRow();
        int[] rowStyles = null;
        // Row styles are read once for rows 0..getMaxRow()-1, and the cell loop below covers
        // exactly that range.
        if (maxRow > 0) {
            rowStyles = new int[maxRow];
            for (int row = 0; row < maxRow; row++)
                rowStyles[row] = model.resolveIndex(row, -1);
        }

        for (int col = endCol; col >= startCol; col--) {
            int colStyle = model.getColumnStyle(col);
            if (colStyle == -1) {
                // A column without its own style copies the formatted default when the default
                // differs from the reference index. It gets the reference index directly when
                // there is no default.
                if (defaultIdx != -1) {
                    if (styleIdx != defaultIdx) {
                        if (prevSrc == defaultIdx) {
                            if (prevSrc != prevDst) {
                                if (undo != null) undo.addEdit(new CellUndo(model, -1, col, colStyle));
                                model.setColumnStyle(col, prevDst);
                            }
                        } else {
                            prevSrc = defaultIdx;
                            CellStyle2 existing = flags.getCellStyleFlag(defaultIdx, true);
                            CellStyle2 merged;
                            if (existing != null) {
                                merged = (CellStyle2) existing.clone();
                                if (!merged.isMerged && merged.formatKind != 1 && merged.formatKind != 3) {
                                    merged.hasCustomFormat = true;
                                    merged.formatKind = 1;
                                }
                                if (merged.isMerged && merged.mergeKind != 0 && merged.mergeKind != 2) {
                                    merged.mergeDirty = true;
                                    merged.mergeKind = 0;
                                }
                                merged.extraIndex = 0;
                                merged.dirty = true;
                                merged.refCount++;
                            } else merged = refStyle;
                            if (undo != null) undo.addEdit(new CellUndo(model, -1, col, colStyle));
                            model.setColumnStyle(col, prevDst = flags.indexOfStyle(merged));
                        }
                    }
                } else {
                    if (undo != null) undo.addEdit(new CellUndo(model, -1, col, colStyle));
                    model.setColumnStyle(col, styleIdx);
                }
            } else if (prevSrc == colStyle) {
                if (prevDst != prevSrc) {
                    if (undo != null) undo.addEdit(new CellUndo(model, -1, col, colStyle));
                    model.setColumnStyle(col, prevDst);
                }
            } else {
                prevSrc = colStyle;
                CellStyle2 existing = flags.getCellStyleFlag(colStyle, true);
                CellStyle2 merged;
                if (existing != null) {
                    merged = (CellStyle2) existing.clone();
                    if (!merged.isMerged && merged.formatKind != 1 && merged.formatKind != 3) {
                        merged.hasCustomFormat = true;
                        merged.formatKind = 1;
                    }
                    if (merged.isMerged && merged.mergeKind != 0 && merged.mergeKind != 2) {
                        merged.mergeDirty = true;
                        merged.mergeKind = 0;
                    }
                    merged.extraIndex = 0;
                    merged.dirty = true;
                    merged.refCount++;
                } else merged = refStyle;
                if (undo != null) undo.addEdit(new CellUndo(model, -1, col, colStyle));
                model.setColumnStyle(col, prevDst = flags.indexOfStyle(merged));
            }

            // The cell pass has its own cache, restarted for each column, and its result starts at
            // the reference index.
            int lastSrc = -1;
            int lastDst = styleIdx;
            for (int row = maxRow - 1; row >= 0; row--) {
                int cellStyle = model.resolveIndex(row, col);
                int resolved = cellStyle;
                // A cell without its own style is formatted from its row's style, and the result
                // is written as the cell's own entry.
                if (resolved == -1) resolved = rowStyles[row];
                if (resolved == -1) continue;
                if (resolved == lastSrc) {
                    if (lastDst != resolved) {
                        if (undo != null) undo.addEdit(new CellUndo(model, row, col, cellStyle));
                        model.setCellEntry(row, col, lastDst);
                    }
                } else {
                    lastSrc = resolved;
                    CellStyle2 existing = flags.getCellStyleFlag(resolved, true);
                    CellStyle2 merged;
                    if (existing != null) {
                        merged = (CellStyle2) existing.clone();
                        if (!merged.isMerged && merged.formatKind != 1 && merged.formatKind != 3) {
                            merged.hasCustomFormat = true;
                            merged.formatKind = 1;
                        }
                        if (merged.isMerged && merged.mergeKind != 0 && merged.mergeKind != 2) {
                            merged.mergeDirty = true;
                            merged.mergeKind = 0;
                        }
                        merged.extraIndex = 0;
                        merged.dirty = true;
                        merged.refCount++;
                    } else merged = refStyle;
                    if (undo != null) undo.addEdit(new CellUndo(model, row, col, cellStyle));
                    model.setCellEntry(row, col, lastDst = flags.indexOfStyle(merged));
                }
            }
        }
    }

    /**
     * Formats whole rows: the row entry or the default standing in for it, then each cell from
     * getLastColumnInRow(row, row)-1 down to 0. The effective style is the cell's own or its
     * column's. Undo covers row entries and the cells up to getColumnCount.
     */
    private static void applyFormatColumns(SpreadsheetView sv, SheetModel2 model,
            int startRow, int endRow, CompoundEdit undo) {
        if (undo != null) {
            undo.addEdit(new RowUndo(model, startRow, endRow, true));
            undo.addEdit(new RangeUndo(model, startRow, 0, endRow, model.getColumnCount()));
        }
        SheetFlags flags = sv.getSheetFlags();
        CellStyle2 refStyle = new CellStyle2(model);
        refStyle.hasCustomFormat = true;
        refStyle.formatKind = 1;
        refStyle.dirty = true;
        refStyle.refCount = 1;
        int styleIdx = flags.indexOfStyle(refStyle);
        int prevSrc = -1;
        int prevDst = -1;
        int maxRow = model.getMaxRow();

        for (int row = endRow; row >= startRow; row--) {
            // Rows past getMaxRow() are treated as having no style, without asking the model.
            int rowStyle = row > maxRow ? -1 : model.getRowStyle(row);
            if (rowStyle == -1) {
                int defaultIdx = model.getActiveIndex();
                // With a default that differs from the reference index the row copies the
                // formatted default. With no default it gets the reference index.
                if (defaultIdx != -1) {
                    if (styleIdx != defaultIdx) {
                        if (prevSrc == defaultIdx) {
                            if (prevSrc != prevDst) model.setRowEntry(row, prevDst);
                        } else {
                            prevSrc = defaultIdx;
                            CellStyle2 existing = flags.getCellStyleFlag(defaultIdx, true);
                            CellStyle2 merged;
                            if (existing != null) {
                                merged = (CellStyle2) existing.clone();
                                if (!merged.isMerged && merged.formatKind != 1 && merged.formatKind != 3) {
                                    merged.hasCustomFormat = true;
                                    merged.formatKind = 1;
                                }
                                if (merged.isMerged && merged.mergeKind != 0 && merged.mergeKind != 2) {
                                    merged.mergeDirty = true;
                                    merged.mergeKind = 0;
                                }
                                merged.extraIndex = 0;
                                merged.dirty = true;
                                merged.refCount++;
                            } else merged = refStyle;
                            model.setRowEntry(row, prevDst = flags.indexOfStyle(merged));
                        }
                    }
                } else {
                    model.setRowEntry(row, styleIdx);
                }
            } else if (prevSrc == rowStyle) {
                if (prevSrc != prevDst) model.setRowEntry(row, prevDst);
            } else {
                prevSrc = rowStyle;
                CellStyle2 existing = flags.getCellStyleFlag(rowStyle, true);
                CellStyle2 merged;
                if (existing != null) {
                    merged = (CellStyle2) existing.clone();
                    if (!merged.isMerged && merged.formatKind != 1 && merged.formatKind != 3) {
                        merged.hasCustomFormat = true;
                        merged.formatKind = 1;
                    }
                    if (merged.isMerged && merged.mergeKind != 0 && merged.mergeKind != 2) {
                        merged.mergeDirty = true;
                        merged.mergeKind = 0;
                    }
                    merged.extraIndex = 0;
                    merged.dirty = true;
                    merged.refCount++;
                } else merged = refStyle;
                model.setRowEntry(row, prevDst = flags.indexOfStyle(merged));
            }

            // The cell pass has no cache: each styled cell clones and interns its own copy, so
            // every cell's count is raised separately.
            for (int col = model.getLastColumnInRow(row, row) - 1; col >= 0; col--) {
                int cellStyle = model.resolveIndex(row, col);
                if (cellStyle == -1) cellStyle = model.getColumnStyle(col);
                if (cellStyle == -1) continue;
                CellStyle2 existing = flags.getCellStyleFlag(cellStyle, true);
                CellStyle2 merged;
                if (existing != null) {
                    merged = (CellStyle2) existing.clone();
                    if (!merged.isMerged && merged.formatKind != 1 && merged.formatKind != 3) {
                        merged.hasCustomFormat = true;
                        merged.formatKind = 1;
                    }
                    if (merged.isMerged && merged.mergeKind != 0 && merged.mergeKind != 2) {
                        merged.mergeDirty = true;
                        merged.mergeKind = 0;
                    }
                    merged.extraIndex = 0;
                    merged.dirty = true;
                    merged.refCount++;
                } else merged = refStyle;
                model.setCellEntry(row, col, flags.indexOfStyle(merged));
            }
        }
    }

    /**
     * Formats the sheet default and then, with resetAll, the columns 0..getRowLimit()-1. When
     * there is no stored default, a new CellStyle2 is formatted in its place. Undo is a SheetUndo
     * of the model.
     */
    private static void applyFormatAll(SpreadsheetView sv, SheetModel2 model, CompoundEdit undo) {
        SheetFlags flags = sv.getSheetFlags();
        CellStyle2 defaultStyle = flags.getCellStyleFlag(model.getActiveIndex(), true);
        if (undo != null) undo.addEdit(new SheetUndo(model));
        CellStyle2 merged;
        if (defaultStyle != null) merged = (CellStyle2) defaultStyle.clone();
        else merged = new CellStyle2(model);

        // Here the copy keeps its format kind when it is 1 or 2.
        if (!merged.isMerged && merged.formatKind != 1 && merged.formatKind != 2) {
            merged.hasCustomFormat = true;
            merged.formatKind = 1;
        }
        if (merged.isMerged && merged.mergeKind != 0 && merged.mergeKind != 2) {
            merged.mergeDirty = true;
            merged.mergeKind = 0;
        }
        merged.extraIndex = 0;
        merged.dirty = true;
        merged.refCount++;
        model.setActiveIndex(flags.indexOfStyle(merged));

        int maxRow = model.getRowLimit() - 1;
        // Skipped when getRowLimit() is 0 or less.
        if (maxRow >= 0) applyFormatRowsInner(sv, model, 0, maxRow, undo, true);
    }

    public static void applyStyleIfPossible(SpreadsheetView sv, SheetModel2 model,
            int startRow, int startCol, int endRow, int endCol, CompoundEdit undo) {
        // Each case runs its release only when the matching check passes. A failing check changes
        // nothing, so the release either covers the whole range or none of it.
        int type = SheetUtils.getRangeType(startRow, startCol, endRow, endCol);
        switch (type) {
            case 0:
                if (canApplyCells(sv, model, startRow, startCol, endRow, endCol))
                    releaseCells(sv, model, startRow, startCol, endRow, endCol, undo);
                break;
            case 1:
                if (canApplyRows(sv, model, startCol, endCol))
                    releaseRows(sv, model, startCol, endCol, undo);
                break;
            case 2:
                if (canApplyColumns(sv, model, startRow, endRow))
                    releaseColumns(sv, model, startRow, endRow, undo);
                break;
            case 3:
                if (canApplyAll(sv, model))
                    releaseAll(sv, model, undo);
                break;
            default:
                break;
        }
    }

    /**
     * Returns false when any block cell resolves to no style at all through the cell, row, column,
     * default chain. It also returns false when a resolved index holds a style whose refCount is 0
     * or less. An index with no stored style passes.
     */
    private static boolean canApplyCells(SpreadsheetView sv, SheetModel2 model,
            int startRow, int startCol, int endRow, int endCol) {
        int prevSrc = -1;
        SheetFlags flags = sv.getSheetFlags();
        for (int row = endRow; row >= startRow; row--) {
            int rowStyle = model.resolveIndex(row, -1);
            for (int col = endCol; col >= startCol; col--) {
                int cellStyle = model.resolveIndex(row, col);
                if (cellStyle == -1) cellStyle = rowStyle;
                if (cellStyle == -1) cellStyle = model.resolveIndex(-1, col);
                if (cellStyle == -1) cellStyle = model.getActiveIndex();
                if (cellStyle == -1) return false;
                // Only a change of index triggers a lookup, so runs of cells with the same style
                // are checked once.
                if (prevSrc != cellStyle) {
                    prevSrc = cellStyle;
                    CellStyle2 style = flags.getCellStyleFlag(cellStyle, true);
                    if (style != null && style.refCount <= 0) return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks whole rows for releaseColumns. The row entry, or the default standing in for it, must
     * hold a stored style with refCount above 0. A failing row-level style is tolerated only when
     * getColumnCount() is at least 0x3fff. Each cell up to the last used column must then resolve
     * to a stored style with refCount above 0.
     */
    private static boolean canApplyColumns(SpreadsheetView sv, SheetModel2 model,
            int startRow, int endRow) {
        SheetFlags flags = sv.getSheetFlags();
        int prevSrc = -1;
        boolean prevOk = false;
        int maxRow = model.getMaxRow();

        for (int row = endRow; row >= startRow; row--) {
            int rowStyle = row > maxRow ? -1 : model.getRowStyle(row);
            int colCount = model.getColumnCount();
            if (rowStyle == -1) {
                rowStyle = model.getActiveIndex();
                if (rowStyle != -1) {
                    // prevOk remembers the outcome for prevSrc, so repeated row styles are not
                    // looked up again.
                    if (prevSrc == rowStyle) {
                        if (!prevOk && colCount < 0x3fff) return false;
                    } else {
                        prevSrc = rowStyle;
                        CellStyle2 style = flags.getCellStyleFlag(rowStyle, true);
                        if (style == null) return false;
                        if (style.refCount <= 0) {
                            prevOk = false;
                            if (colCount < 0x3fff) return false;
                        } else
                            prevOk = true;
                    }
                } else if (colCount < 0x3fff) {
                    return false;
                }
            } else if (prevSrc == rowStyle) {
                if (!prevOk && colCount < 0x3fff) return false;
            } else {
                prevSrc = rowStyle;
                CellStyle2 style = flags.getCellStyleFlag(rowStyle, true);
                if (style == null) return false;
                if (style.refCount <= 0) {
                    prevOk = false;
                    if (colCount < 0x3fff) return false;
                } else
                    prevOk = true;
            }

            int lastStyle = -1;
            for (int col = model.getLastColumnInRow(row, row) - 1; col >= 0; col--) {
                int cellStyle = model.resolveIndex(row, col);
                // For cells the chain is the cell's own, then the row's (or the default), then the
                // column's; no result fails the check.
                if (cellStyle == -1) cellStyle = rowStyle;
                if (cellStyle == -1) cellStyle = model.getColumnStyle(col);
                if (cellStyle == -1) return false;
                if (cellStyle != lastStyle) {
                    lastStyle = cellStyle;
                    CellStyle2 style = flags.getCellStyleFlag(cellStyle, true);
                    if (style == null) return false;
                    if (style.refCount <= 0) return false;
                }
            }
        }
        return true;
    }

    /**
     * The column counterpart of canApplyColumns, for releaseRows. Column entries, or the default
     * standing in for them, must hold stored styles with refCount above 0 unless maxRow is at
     * least 0xfffff. Each cell of the column must then resolve to such a style through the cell,
     * column, row chain.
     */
    private static boolean canApplyRows(SpreadsheetView sv, SheetModel2 model,
            int startCol, int endCol) {
        SheetFlags flags = sv.getSheetFlags();
        int defaultIdx = model.getActiveIndex();
        int prevSrc = -1;
        int maxRow = model.getMaxRow();
        int[] rowStyles = null;
        if (maxRow > 0) {
            rowStyles = new int[maxRow];
            for (int row = 0; row < maxRow; row++)
                rowStyles[row] = model.resolveIndex(row, -1);
        }
        boolean prevOk = false;

        for (int col = endCol; col >= startCol; col--) {
            int colStyle = model.getColumnStyle(col);
            if (colStyle == -1) {
                colStyle = defaultIdx;
                if (colStyle != -1) {
                    if (prevSrc == colStyle) {
                        if (!prevOk && maxRow < 0xfffff) return false;
                    } else {
                        prevSrc = colStyle;
                        CellStyle2 style = flags.getCellStyleFlag(colStyle, true);
                        if (style == null) return false;
                        if (style.refCount <= 0) {
                            prevOk = false;
                            if (maxRow < 0xfffff) return false;
                        } else
                            prevOk = true;
                    }
                } else if (maxRow < 0xfffff) {
                    return false;
                }
            } else if (prevSrc == colStyle) {
                if (!prevOk && maxRow < 0xfffff) return false;
            } else {
                prevSrc = colStyle;
                CellStyle2 style = flags.getCellStyleFlag(colStyle, true);
                if (style == null) return false;
                if (style.refCount <= 0) {
                    prevOk = false;
                    if (maxRow < 0xfffff) return false;
                } else
                    prevOk = true;
            }

            int lastStyle = -1;
            // maxRow is overwritten with this column's findRow result. The tolerance tests of the
            // next column compare against that value, not against getMaxRow().
            maxRow = model.findRow(col, col);
            for (int row = maxRow - 1; row >= 0; row--) {
                int cellStyle = model.resolveIndex(row, col);
                if (cellStyle == -1) cellStyle = colStyle;
                if (cellStyle == -1) cellStyle = rowStyles[row];
                if (cellStyle == -1) return false;
                if (cellStyle != lastStyle) {
                    lastStyle = cellStyle;
                    CellStyle2 style = flags.getCellStyleFlag(cellStyle, true);
                    if (style == null) return false;
                    if (style.refCount <= 0) return false;
                }
            }
        }
        return true;
    }

    /**
     * A default style with refCount above 0 passes to the column check over 0..getColumnCount(). A
     * default that is exhausted or not stored passes only when the sheet's rows reach 0xfffff and
     * its columns 0x3fff, and returns false otherwise.
     */
    private static boolean canApplyAll(SpreadsheetView sv, SheetModel2 model) {
        SheetFlags flags = sv.getSheetFlags();
        CellStyle2 defaultStyle = flags.getCellStyleFlag(model.getActiveIndex(), true);
        if (defaultStyle != null) {
            if (defaultStyle.refCount <= 0) {
                if (model.getMaxRow() >= 0xfffff && model.getColumnCount() >= 0x3fff)
                    return canApplyRows(sv, model, 0, model.getColumnCount());
                return false;
            } else {
                return canApplyRows(sv, model, 0, model.getColumnCount());
            }
        } else {
            if (model.getMaxRow() >= 0xfffff && model.getColumnCount() >= 0x3fff)
                return canApplyRows(sv, model, 0, model.getColumnCount());
            return false;
        }
    }

    /**
     * The inverse of applyFormatCells. Each block cell's effective style is cloned with refCount
     * lowered by one and written back, and cells with no style at all get a plain new CellStyle2.
     * A style already at 0 or less is left unchanged for that cell and for every following cell
     * with the same source.
     */
    private static void releaseCells(SpreadsheetView sv, SheetModel2 model,
            int startRow, int startCol, int endRow, int endCol, CompoundEdit undo) {
        if (undo != null) undo.addEdit(new RangeUndo(model, startRow, startCol, endRow, endCol));
        SheetFlags flags = sv.getSheetFlags();
        CellStyle2 clearStyle = new CellStyle2(model);
        int styleIdx = flags.indexOfStyle(clearStyle);
        int prevSrc = -1;
        int prevDst = -1;
        CellData fallback = CellPool.findOrCreateCell(null, styleIdx);
        CellGrid table = ((SheetContent) model).getCellTable();

        for (int row = endRow; row >= startRow; row--) {
            int rowStyle = model.resolveIndex(row, -1);
            for (int col = endCol; col >= startCol; col--) {
                int cellStyle = model.resolveIndex(row, col);
                if (cellStyle == -1) cellStyle = rowStyle;
                if (cellStyle == -1) cellStyle = model.resolveIndex(-1, col);
                if (cellStyle == -1) cellStyle = model.getActiveIndex();
                if (cellStyle == -1) {
                    if (table.getCell(row + 1, col + 1) == null)
                        table.setCell(row + 1, col + 1, fallback);
                    else
                        model.setCellEntry(row, col, styleIdx);
                } else if (prevSrc == cellStyle) {
                    if (prevDst != prevSrc) model.setCellEntry(row, col, prevDst);
                } else {
                    prevSrc = cellStyle;
                    CellStyle2 existing = flags.getCellStyleFlag(cellStyle, true);
                    if (existing != null) {
                        // Recording the source as its own result makes later cells with this index
                        // hit the cache, and there the equal-index test skips the write.
                        if (existing.refCount <= 0) {
                            prevDst = cellStyle;
                            continue;
                        }
                        CellStyle2 released = (CellStyle2) existing.clone();
                        released.refCount--;
                        existing = released;
                    } else existing = clearStyle;
                    prevDst = flags.indexOfStyle(existing);
                    model.setCellEntry(row, col, prevDst);
                }
            }
        }
    }

    private static void releaseRows(SpreadsheetView sv, SheetModel2 model,
            int startCol, int endCol, CompoundEdit undo) {
        releaseRowsInner(sv, model, startCol, endCol, undo, false);
    }

    /**
     * The release counterpart of applyFormatRowsInner, with the same column entry and cell passes
     * but with refCount lowered instead of raised. resetAll, used by releaseAll, takes the default
     * as the reference style.
     */
    private static void releaseRowsInner(SpreadsheetView sv, SheetModel2 model,
            int startCol, int endCol, CompoundEdit undo, boolean resetAll) {
        SheetFlags flags = sv.getSheetFlags();
        int defaultIdx = model.getActiveIndex();
        CellStyle2 clearStyle;
        int styleIdx;
        if (resetAll) {
            clearStyle = flags.getCellStyleFlag(defaultIdx, true);
            styleIdx = defaultIdx;
        } else {
            clearStyle = new CellStyle2(model);
            styleIdx = flags.indexOfStyle(clearStyle);
        }

        int prevSrc = -1;
        int prevDst = -1;
        int maxRow = model.getMaxRow();
        int[] rowStyles = null;
        if (maxRow > 0) {
            rowStyles = new int[maxRow];
            for (int row = 0; row < maxRow; row++)
                rowStyles[row] = model.resolveIndex(row, -1);
        }

        for (int col = endCol; col >= startCol; col--) {
            int colStyle = model.getColumnStyle(col);
            if (colStyle == -1) {
                if (defaultIdx != -1) {
                    if (styleIdx != defaultIdx) {
                        if (prevSrc == defaultIdx) {
                            if (prevSrc != prevDst) {
                                if (undo != null) undo.addEdit(new CellUndo(model, -1, col, colStyle));
                                model.setColumnStyle(col, prevDst);
                            }
                        } else {
                            prevSrc = defaultIdx;
                            CellStyle2 existing = flags.getCellStyleFlag(defaultIdx, true);
                            CellStyle2 released;
                            if (existing != null) {
                                if (existing.refCount <= 0) {
                                    prevDst = defaultIdx;
                                    // This continue leaves the current column, so its cells are
                                    // skipped too; the column with an exhausted style is left
                                    // entirely as it is.
                                    continue;
                                }
                                released = (CellStyle2) existing.clone();
                                released.refCount--;
                            } else released = clearStyle;
                            if (undo != null) undo.addEdit(new CellUndo(model, -1, col, colStyle));
                            model.setColumnStyle(col, prevDst = flags.indexOfStyle(released));
                        }
                    }
                } else {
                    if (undo != null) undo.addEdit(new CellUndo(model, -1, col, colStyle));
                    model.setColumnStyle(col, styleIdx);
                }
            } else if (prevSrc == colStyle) {
                if (prevDst != prevSrc) {
                    if (undo != null) undo.addEdit(new CellUndo(model, -1, col, colStyle));
                    model.setColumnStyle(col, prevDst);
                }
            } else {
                prevSrc = colStyle;
                CellStyle2 existing = flags.getCellStyleFlag(colStyle, true);
                CellStyle2 released;
                if (existing != null) {
                    if (existing.refCount <= 0) {
                        prevDst = colStyle;
                        // As above: a column whose own style is exhausted keeps its entry and its
                        // cells.
                        continue;
                    }
                    released = (CellStyle2) existing.clone();
                    released.refCount--;
                } else released = clearStyle;
                if (undo != null) undo.addEdit(new CellUndo(model, -1, col, colStyle));
                model.setColumnStyle(col, prevDst = flags.indexOfStyle(released));
            }

            int lastSrc = -1;
            int lastDst = styleIdx;
            for (int row = maxRow - 1; row >= 0; row--) {
                int cellStyle = model.resolveIndex(row, col);
                int resolved = cellStyle;
                if (resolved == -1) resolved = rowStyles[row];
                if (resolved == -1) continue;
                if (resolved == lastSrc) {
                    if (lastDst != resolved) {
                        if (undo != null) undo.addEdit(new CellUndo(model, row, col, cellStyle));
                        model.setCellEntry(row, col, lastDst);
                    }
                } else {
                    lastSrc = resolved;
                    CellStyle2 existing = flags.getCellStyleFlag(resolved, true);
                    CellStyle2 released;
                    if (existing != null) {
                        // Inside the cell pass the continue skips only this cell, and the cache
                        // makes later cells with the same source skip as well.
                        if (existing.refCount <= 0) {
                            lastDst = resolved;
                            continue;
                        }
                        released = (CellStyle2) existing.clone();
                        released.refCount--;
                    } else released = clearStyle;
                    if (undo != null) undo.addEdit(new CellUndo(model, row, col, cellStyle));
                    model.setCellEntry(row, col, lastDst = flags.indexOfStyle(released));
                }
            }
        }
    }

    /**
     * The release counterpart of applyFormatColumns for whole rows. An exhausted row-level style
     * skips the whole row, cells included, while an exhausted cell style skips just that cell.
     */
    private static void releaseColumns(SpreadsheetView sv, SheetModel2 model,
            int startRow, int endRow, CompoundEdit undo) {
        if (undo != null) {
            undo.addEdit(new RowUndo(model, startRow, endRow, true));
            undo.addEdit(new RangeUndo(model, startRow, 0, endRow, model.getColumnCount()));
        }
        SheetFlags flags = sv.getSheetFlags();
        CellStyle2 clearStyle = new CellStyle2(model);
        int styleIdx = flags.indexOfStyle(clearStyle);
        int prevSrc = -1;
        int prevDst = -1;
        int maxRow = model.getMaxRow();

        for (int row = endRow; row >= startRow; row--) {
            int rowStyle = row > maxRow ? -1 : model.getRowStyle(row);
            if (rowStyle == -1) {
                int defaultIdx = model.getActiveIndex();
                if (defaultIdx != -1) {
                    if (styleIdx != defaultIdx) {
                        if (prevSrc == defaultIdx) {
                            if (prevSrc != prevDst) model.setRowEntry(row, prevDst);
                        } else {
                            prevSrc = defaultIdx;
                            CellStyle2 existing = flags.getCellStyleFlag(defaultIdx, true);
                            CellStyle2 released;
                            if (existing != null) {
                                if (existing.refCount <= 0) {
                                    prevDst = defaultIdx;
                                    // This continue leaves the row's cells untouched as well.
                                    continue;
                                }
                                released = (CellStyle2) existing.clone();
                                released.refCount--;
                            } else released = clearStyle;
                            model.setRowEntry(row, prevDst = flags.indexOfStyle(released));
                        }
                    }
                } else {
                    model.setRowEntry(row, styleIdx);
                }
            } else if (prevSrc == rowStyle) {
                if (prevSrc != prevDst) model.setRowEntry(row, prevDst);
            } else {
                prevSrc = rowStyle;
                CellStyle2 existing = flags.getCellStyleFlag(rowStyle, true);
                CellStyle2 released;
                if (existing != null) {
                    if (existing.refCount <= 0) {
                        prevDst = rowStyle;
                        continue;
                    }
                    released = (CellStyle2) existing.clone();
                    released.refCount--;
                } else released = clearStyle;
                model.setRowEntry(row, prevDst = flags.indexOfStyle(released));
            }

            for (int col = model.getLastColumnInRow(row, row) - 1; col >= 0; col--) {
                int cellStyle = model.resolveIndex(row, col);
                if (cellStyle == -1) cellStyle = model.getColumnStyle(col);
                if (cellStyle == -1) continue;
                CellStyle2 existing = flags.getCellStyleFlag(cellStyle, true);
                CellStyle2 released;
                if (existing != null) {
                    if (existing.refCount <= 0) {
                        // This write to prevDst does not affect the cell pass, which has no cache;
                        // continue skips just this cell.
                        prevDst = cellStyle;
                        continue;
                    }
                    released = (CellStyle2) existing.clone();
                    released.refCount--;
                } else released = clearStyle;
                model.setCellEntry(row, col, flags.indexOfStyle(released));
            }
        }
    }

    /**
     * Returns without any change when the default style's refCount is 0 or less. Otherwise it
     * replaces the default with a copy that is format kind 1, not merged, extraIndex 0, dirty and
     * one count lower, then releases columns 0..getRowLimit()-1 with resetAll.
     */
    private static void releaseAll(SpreadsheetView sv, SheetModel2 model, CompoundEdit undo) {
        SheetFlags flags = sv.getSheetFlags();
        CellStyle2 defaultStyle = flags.getCellStyleFlag(model.getActiveIndex(), true);
        if (defaultStyle != null && defaultStyle.refCount <= 0) return;
        if (undo != null) undo.addEdit(new SheetUndo(model));
        CellStyle2 merged;
        // With no stored default, a new CellStyle2 becomes the default, without any count change.
        if (defaultStyle == null) {
            merged = new CellStyle2(model);
        } else {
            merged = (CellStyle2) defaultStyle.clone();
            merged.hasCustomFormat = true;
            merged.formatKind = 1;
            merged.isMerged = false;
            merged.extraIndex = 0;
            merged.dirty = true;
            merged.refCount--;
        }
        model.setActiveIndex(flags.indexOfStyle(merged));

        int maxRow = model.getRowLimit() - 1;
        if (maxRow >= 0) releaseRowsInner(sv, model, 0, maxRow, undo, true);
    }

    // Column styles for the given column span; null when none of them has an own style.
    private static int[] collectRowValues(SheetModel2 model, int startCol, int endCol) {
        // The array is sized by the highest styled column in the span plus one. Unstyled span
        // columns below it hold -1, and indexes below startCol stay 0. Example: span 2..5 with
        // only column 4 styled 9 gives [0, 0, -1, -1, 9]. Callers index it only under col <
        // length.
        int[] values = null;
        for (int col = endCol; col >= startCol; col--) {
            int colStyle = model.getColumnStyle(col);
            if (colStyle != -1) {
                if (values == null) values = new int[col + 1];
                values[col] = colStyle;
            } else if (values != null) {
                values[col] = colStyle;
            }
        }
        return values;
    }

}
