/*
 * Turns a copied spreadsheet selection into a table that is inserted into the target document
 * during a paste. bindItem must run first: it is the only place in this class that sets
 * sheetAssistant, and it also sizes the grid (rowCount, columnCount) and loads the groups that
 * later steps read. dispatchFill then chooses a fill strategy from the selection type.
 * fillRangeInner builds the table from visible rows and columns only, copies cell and sheet
 * objects, and sets row heights and column widths. It also handles direction, revision marks and
 * captions, and may merge the new table with one just before it. The remaining overrides are hooks
 * that feed per-cell data, merge spans and row heights from the source sheet to the base class.
 */
package app.clip.paste;

import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetDocument;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.spreadsheet.AttributeCell;
import emo.system.link.ClipItem;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.FtRangeAttr;
import app.border2.BorderResolver;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.editor.input.ClipSession;
import app.editor.input.DocumentViewUtils;
import app.format2.CellStyle2;
import app.format2.TableSpec;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout.page.TextStyle;
import app.layout.pagestate.TextFlowEditor;
import app.sheet.edit4.RangeEditor;
import app.sheet.edit4.TableObject;
import app.style2.ViewRefresher;
import app.style2.WpDocument;
import app.text.layout3.LayoutUtils;
import app.text.table.CaptionConstants;
import app.writer.crossref.CrossRefHandler;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.DoorsObject;
import formula.eval.CellDrawing;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * 处理电子表格 (Sheet) 粘贴操作。
 */
public class SheetGridView extends CachedLayoutEngine {
    /**
     * Source of hidden flags, sizes, cell data and merge ranges for every hook below; it is
     * assigned only in bindItem.
     */
    SheetDocument sheetAssistant;
    /**
     * Stays -1 until bindItem sets it. fillRangeInner later overwrites it with the visible-column
     * count, so any call after that sees the reduced value.
     */
    int columnCount = -1;

    /**
     * Adds nothing of its own; it hands straight to the base class.
     */
    @Override
    void fillFromSelection(boolean pasteFlag, long[] positions, DocumentModel doc, TextEditor editor, ClipItem item) {
        super.fillFromSelection(pasteFlag, positions, doc, editor, item);
    }

    /**
     * In mode 0, the selection type picks the strategy. For doc type 14: -1 calls fillColumns; 2,
     * 3, 4, 8, 9 and 17 call fillGrow; 11 to 16 call fillExtended. For other doc types: -1, 8, 11,
     * 12, 13 and 16 call fillColumns; 2 and 4 call fillCopy; 3, 9 and 17 call fillGrow; 14 and 15
     * call fillExtended. Any other type fills nothing. Every other mode goes to the base class.
     */
    @Override
    void dispatchFill(CellRef cellRef, DocumentModel doc, TextEditor editor, long[] positions) {
        // Called before any branch, so the session is started even when the base class does the
        // fill.
        ClipSession.INSTANCE.beginFill();
        if (this.getMode() == 0) {
            int rangeType = BorderResolver.getObjectSelectionType(editor, positions, true);
            if (doc.getDocType() == 14) {
                if (rangeType == -1) {
                    this.fillColumns(cellRef, positions, doc, editor);
                } else if (rangeType != 3 && rangeType != 8 && rangeType != 9 && rangeType != 2 && rangeType != 4) {
                    if (rangeType == 17) {
                        this.fillGrow(cellRef, positions, doc, editor);
                    } else if (rangeType == 14 || rangeType == 15 || rangeType == 11 || rangeType == 12 || rangeType == 13 || rangeType == 16 || rangeType == 8) {
                        this.fillExtended(cellRef, positions, doc, editor);
                    }
                } else {
                    this.fillGrow(cellRef, positions, doc, editor);
                }
            } else if (rangeType == 11 || rangeType == 12 || rangeType == 13 || rangeType == 16 || rangeType == -1 || rangeType == 8) {
                this.fillColumns(cellRef, positions, doc, editor);
            } else if (rangeType != 4 && rangeType != 2) {
                if (rangeType != 3 && rangeType != 9) {
                    if (rangeType == 17) {
                        this.fillGrow(cellRef, positions, doc, editor);
                    } else if (rangeType == 14 || rangeType == 15) {
                        this.fillExtended(cellRef, positions, doc, editor);
                    }
                } else {
                    this.fillGrow(cellRef, positions, doc, editor);
                }
            } else {
                this.fillCopy(cellRef, positions, doc, editor);
            }
        } else {
            super.dispatchFill(cellRef, doc, editor, positions);
        }
    }

    /**
     * On PasteAbortException the editor selection is restored and null is returned instead of a
     * table.
     */
    @Override
    public ShapeNode fillRange(CellRef cellRef, long[] positions, DocumentModel doc, TextEditor editor) {
        ShapeNode result = null;
        try {
            result = this.fillRangeInner(cellRef, positions, doc, editor, true);
        } catch (PasteAbortException e) {
            PasteHelper.restoreSelection(editor, doc);
        }
        return result;
    }

    /**
     * handleCaption is true when called from fillRange; when it is false, no sequence caption is
     * inserted before or after the table.
     */
    @Override
    ShapeNode fillRangeInner(CellRef cellRef, long[] positions, DocumentModel doc, TextEditor editor, boolean handleCaption) {
        boolean groupF = EditorHelper.isGroupF(doc.getDocType());
        // The returned flag is checked at the end: if a break was inserted and it left a
        // one-character paragraph after the table, that character is removed.
        boolean breakInserted = this.prepareFill(positions, editor, doc, groupF);
        // A position at or past the end position is stepped back by one, so the table is inserted
        // before that end rather than beyond it.
        if (positions[0] >= DocumentViewUtils.getEndPosition(doc, positions[0])) {
            --positions[0];
        }

        boolean captionSelected = false;
        // Caption handling applies only outside group F, with an editor, and when asked for by the
        // caller.
        if (!groupF && editor != null && handleCaption) {
            captionSelected = CrossRefHandler.isCaptionSelected(editor);
            // When a caption is selected and the position lies outside the band from
            // 1152921504606846976 inclusive to 5764607523034234880 exclusive, the caption goes
            // first and the table is inserted at the position it returns.
            if (captionSelected && (positions[0] < 1152921504606846976L || positions[0] >= 5764607523034234880L)) {
                positions[0] = ((CrossRefHandler) doc.getHandler(17)).insertSeqCaption(CaptionConstants.captionNames[3], editor, positions[0]);
            }
        }

        ((WpDocument) doc).setEventsEnabled(false);
        // Handed on to insertTableWithDrawings further down.
        Vector ranges = this.sheetAssistant.getRedoStack(true);
        // The original sizes are saved here because rowCount and columnCount are replaced by the
        // visible counts below.
        int originalRowCount = this.rowCount;
        int visibleRowCount = this.rowCount;
        // Maps each visible index to its source index. For example, with four source rows and row
        // 1 hidden: visibleRowCount is 3 and rowMap is {0→0, 1→2, 2→3}.
        HashMap rowMap = new HashMap();
        HashMap columnMap = new HashMap();

        int visibleRow = 0;
        for (int row = 0; row < this.rowCount; ++row) {
            if (this.sheetAssistant.isRowHidden(row)) {
                --visibleRowCount;
            } else {
                rowMap.put(visibleRow, row);
                ++visibleRow;
            }
        }

        // The same mapping is built for columns, using isColumnHidden.
        int originalColumnCount = this.columnCount;
        int visibleColumnCount = this.columnCount;
        int visibleColumn = 0;

        for (int column = 0; column < this.columnCount; ++column) {
            if (this.sheetAssistant.isColumnHidden(column)) {
                --visibleColumnCount;
            } else {
                columnMap.put(visibleColumn, column);
                ++visibleColumn;
            }
        }

        // From here on, copyGroups and the height and width loops work in visible coordinates and
        // use the maps to reach source cells.
        this.rowCount = visibleRowCount;
        this.columnCount = visibleColumnCount;
        int rows = this.rowCount;
        int columns = this.columnCount;
        // Index 0 stays 0 and indexes 1 to 4 are 2; together with the visible size, 0 and 10.0F,
        // this makes up the new table's spec.
        int[] options = new int[5];
        options[1] = 2;
        options[2] = 2;
        options[3] = 2;
        options[4] = 2;
        TableSpec table = new TableSpec(rows, columns, 0, 10.0F, options);
        // The default width is the space available at the insertion point. When the point is not
        // inside a table but a table starts just after it, that table's flow-editor width is used
        // instead.
        float width = LayoutUtils.getAvailableWidth(editor, positions[0], true);
        ShapeNode nextTable = TableHelper.findTopTable(positions[0] + 1L, doc);
        if (TableHelper.getTableAt(positions[0], doc) == null && nextTable != null) {
            TextFlowEditor flowEditor = CursorFinder.findCursor(nextTable, editor);
            if (flowEditor != null) {
                width = flowEditor.getWidth();
            }
        }

        // The second-to-last-but-one argument tells the insert whether the position already lies
        // inside a table.
        ShapeNode tableNode = RangeEditor.insertTableWithDrawings(doc, positions[0], cellRef, table, null, width, TableHelper.getTableAt(positions[0], doc) != null, ranges);
        // The sheet that backs the new table, looked up by its sheet index; all cell attributes
        // below are written to it.
        SheetModel2 sheet = TableHelper.getSheetAt(doc, tableNode.getSheetIndex());
        // Sized by the larger original count so both rows of the array can hold every flag. Row 0
        // holds hidden rows and row 1 holds hidden columns.
        boolean[][] hidden = new boolean[2][Math.max(originalRowCount, originalColumnCount)];

        for (int row = 0; row < originalRowCount; ++row) {
            hidden[0][row] = this.sheetAssistant.isRowHidden(row);
        }

        for (int column = 0; column < originalColumnCount; ++column) {
            // mapRow returns its argument, so the column's own index is used here.
            hidden[1][column] = this.sheetAssistant.isColumnHidden(this.mapRow(column));
        }

        // Copies the groups over the visible grid starting at (0, 0), with the hidden flags so
        // that skipped source lines can be told apart.
        this.copyGroups(doc, editor, tableNode, 0, 0, this.rowCount, this.columnCount, 1, hidden);
        SheetFlags sourceFlags = this.clipItem.getDataBinder().getActiveSheet().getFlags();
        SheetFlags targetFlags = doc.getContext().getDataBinder().getWorkbook().getFlags();
        AttrTable attrTable = this.clipItem.getDataBinder().getAttrTable();
        // Cell objects are copied only when BorderResolver.autoScroll is set.
        if (BorderResolver.autoScroll) {
            // Rows are walked bottom-up and cells right-to-left. Each row's last entry is skipped,
            // since the index starts at getEntryCount() - 2.
            for (int row = this.rowCount - 1; row >= 0; --row) {
                ContainerNode rowNode = tableNode.getRowAt(row);

                for (int index = rowNode.getEntryCount() - 2; index >= 0; --index) {
                    PageLayout cell = rowNode.getChild(index);
                    if (cell.isLocked()) {
                        // Only locked cells get their objects copied; rowMap and columnMap let the
                        // helper find each visible cell's source cell.
                        PasteHelper.copyCellObjects(doc, this.clipItem, attrTable, sourceFlags, targetFlags, sheet, cell, rowMap, columnMap);
                    }
                }
            }

            // Objects attached to the sheet itself are copied after the per-cell ones. The table
            // is then marked as coming from a sheet, and its layout is adjusted only for doc types
            // other than 14.
            PasteHelper.copySheetObjects(doc, this.sheetAssistant, attrTable, sourceFlags, targetFlags, sheet, tableNode);
            tableNode.getLayoutState().setFromSheet(true);
            if (doc.getDocType() != 14) {
                PasteHelper.adjustSheetLayout(tableNode, sheet);
            }
        }

        for (int row = 0; row < this.rowCount; ++row) {
            int sourceRow = (Integer) rowMap.get(row);
            // Heights come from the source row through rowMap, since row is a visible index here.
            int height = this.sheetAssistant.getRowHeight(sourceRow);
            RangeEditor.setColumnAttribute(sheet, row, 16269, 0);
            // The value is in layout units times 1000; for example, a height that converts to 12.5
            // is stored as 12500. These per-row values are written through setColumnAttribute.
            RangeEditor.setColumnAttribute(sheet, row, 16260, (int) (1000.0F * TableHelper.toLayoutUnits(height)));
        }

        // the offset persists across columns: zero-width columns shift the lookup to earlier ones
        int columnOffset = 0;

        // A read width of exactly 5 means the source width was 0. Example: column 2 reads 0 and
        // column 1 reads 40, so columnOffset becomes -1 and the width is 45. Column 3 then reads
        // source column 2.
        for (int column = 0; column < this.columnCount; ++column) {
            int columnWidth;
            for (columnWidth = this.sheetAssistant.getColumnWidth(this.mapRow(column + columnOffset)) + 5; columnWidth == 5; columnWidth = this.sheetAssistant.getColumnWidth(this.mapRow(column + columnOffset)) + 5) {
                --columnOffset;
            }

            RangeEditor.setRowAttribute(sheet, column, 16263, (int) (1000.0F * TableHelper.toLayoutUnits(columnWidth)));
        }

        // One extra entry, at index columnCount (one past the last visible column), gets a fixed
        // width of 12.
        RangeEditor.setRowAttribute(sheet, this.columnCount, 16263, (int) (1000.0F * TableHelper.toLayoutUnits(12.0F)));
        // Layout runs before short rows (from 0 to rowCount - 1) and empty columns are pruned.
        TableHelper.layoutTableRows(tableNode);
        CellFormat cellFormat = doc.getEditor();
        RangeEditor.removeShortRows(doc, tableNode, 0, this.rowCount - 1);
        RangeEditor.removeEmptyColumns(doc, tableNode);
        // Inside an outer table, direction is applied when the text-style kind of the cell at the
        // position is neither 0 nor 4. Otherwise it is applied when the paragraph type at the
        // position is 1 or 7.
        boolean applyDirection = false;
        ShapeNode outerTable = (ShapeNode) tableNode.getParentNode();
        if (outerTable != null) {
            byte kind = outerTable.getCellAtOffset(positions[0], doc).getTextStyle().getKind();
            applyDirection = kind != 0 && kind != 4;
        } else {
            applyDirection = cellFormat.getParagraphType(doc.getParagraphIndex(positions[0])) == 1;
            if (!applyDirection && doc.getEditor().getParagraphType(doc.getParagraphIndex(positions[0])) == 7) {
                applyDirection = true;
            }
        }

        if (applyDirection) {
            // The layout state gets the direction flag, and a linked attribute set is applied
            // through resolvePrevTable.
            tableNode.getLayoutState().setDirectionFlag(true);
            AttributeSet2 attr = new AttributeSet2();
            cellFormat.setLinked(attr, true);
            ((FtRangeAttr) tableNode.resolvePrevTable()).applyAttributes(attr, doc.getContext());
        }

        // With change tracking on and the position outside a marker range, the span from the
        // position to the table end is first given a null int array. It is then given a new
        // revision mark built with (null, 1).
        if (doc.isTrackChanges() && !EditorHelper.isInMarkerRange(doc, positions[0])) {
            AttributeSet2 attr = new AttributeSet2();
            cellFormat.setIntArray(attr, null);
            ((WpDocument) doc).applyAttributes(positions[0], tableNode.getEnd() - positions[0], attr);
            cellFormat.setIntArray(attr, ((WpDocument) doc).getRevisionTracker().createRevisionMark(null, 1));
            ((WpDocument) doc).applyAttributes(positions[0], tableNode.getEnd() - positions[0], attr);
        }

        // The first cell is set to auto-fit only for a single-row table with anchor 2, outside
        // group F.
        if (!groupF && tableNode != null && tableNode.getFlipCount() == 1 && tableNode.getAnchor() == 2 && tableNode.getCellAt(0, 0) != null) {
            tableNode.getCellAt(0, 0).getStyle().setAutoFit(true);
        }

        // The table is finished while events are still disabled. Events are then re-enabled, and
        // the view is refreshed over the table's full span.
        PasteHelper.finishTable(tableNode);
        ((WpDocument) doc).setEventsEnabled(true);
        long tableStart = tableNode.getStart();
        ViewRefresher.refreshRange(doc, tableStart, tableNode.getEnd() - tableStart);
        RangeEditor.refreshStructure(tableNode);
        // The trailing caption is added only when none was placed before the table, under the same
        // editor, group F and position-band conditions.
        if (!groupF && editor != null && handleCaption && (positions[0] < 1152921504606846976L || positions[0] >= 5764607523034234880L) && !captionSelected) {
            ((CrossRefHandler) doc.getHandler(17)).insertSeqCaption(CaptionConstants.captionNames[3], editor, tableNode);
        }

        if (editor != null && !groupF) {
            // Looks for a table ending just before this one. If canMergeTables allows it, the two
            // are merged; in any case the clip anchor moves to the end of the new table.
            TableObject previousTable = (TableObject) TableHelper.getTableAt(tableNode.getStart() - 1L, doc);
            if (previousTable != null && TableHelper.canMergeTables(previousTable, tableNode)) {
                RangeEditor.mergeSheetsInto(editor, doc, previousTable, tableNode);
            }

            ClipSession.INSTANCE.setAnchor(tableNode.getEnd());
        }

        // Removes the empty paragraph left by the break that prepareFill reported inserting.
        if (breakInserted && doc.getParagraphElement(tableNode.getEnd()).getLength(doc) == 1L) {
            doc.removeText(tableNode.getEnd(), 1L);
        }

        return tableNode;
    }

    /**
     * Rows are scanned top-down in the given column. A locked cell that spans columns is skipped
     * when the column lies right of the span's left edge. At the first cell not skipped, a
     * collapsed range at its start is applied and true is returned; false means every row was
     * skipped.
     */
    private boolean applyAtSplitCell(TextEditor editor, DocumentModel doc, ShapeNode table, int column) {
        int rows = table.getFlipCount();

        for (int row = 0; row < rows; ++row) {
            PageLayout cell = table.getCellAt(row, column);
            long start = cell.getStart();
            if (cell != null && cell.isLocked()) {
                int left = cell.getRange().getLeft();
                if (cell.getRange().getRight() > left && column > left) {
                    continue;
                }
            }

            RangeEditor.applyToRange(editor, doc, new long[]{start, start});
            return true;
        }

        return false;
    }

    /**
     * First pass counts cells in the column that span more than one column, to size mergedRows.
     * Second pass records locked spanning cells and applies rows to locked single cells. Third
     * pass narrows each recorded cell by one column, deletes the sheet cell at its old right edge,
     * clears its spans, then shifts every following cell in the row one column left.
     */
    private void shrinkMergedCells(DocumentModel doc, ShapeNode table, int column) {
        SheetModel2 sheet = TableHelper.getSheetAt(doc, table.getSheetIndex());
        int rows = table.getFlipCount();
        int mergedCount = 0;

        for (int row = 0; row < rows; ++row) {
            PageLayout cell = table.getCellAt(row, column);
            int left = cell.getRange().getLeft();
            if (cell.getRange().getRight() > left) {
                ++mergedCount;
            }
        }

        int[] mergedRows = new int[mergedCount];
        int mergedIndex = 0;

        for (int row = 0; row < rows; ++row) {
            PageLayout cell = table.getCellAt(row, column);
            long start = cell.getStart();
            if (cell != null && cell.isLocked()) {
                int left = cell.getRange().getLeft();
                if (cell.getRange().getRight() > left) {
                    mergedRows[mergedIndex++] = row;
                } else {
                    RangeEditor.applyRows(doc, new long[]{start, start}, true);
                }
            }
        }

        for (int index = 0; index < mergedRows.length; ++index) {
            PageLayout cell = table.getCellAt(mergedRows[index], column);
            TextStyle style = cell.getTextStyle();
            CellRange range = cell.getRange();
            int right = range.getRight();
            int left = range.getLeft();
            int bottom = range.getBottom();
            int top = range.getTop();
            // Example: a cell covering columns 2 to 4 becomes 2 to 3, and the sheet cell at (top,
            // 4) is deleted.
            cell.attachDoor(new CellRange(top, left, bottom, right - 1));
            sheet.deleteCells(top, right, 1, 1);
            CellStyle2 cs = TableHelper.copyCellStyleAt(doc, sheet.getIndex(), style.getStartRow(), style.getStartCol());
            cs.spanColumns = 0;
            cs.spanRows = 0;
            RangeEditor.applyCellStyle(doc, sheet.getIndex(), style.getStartRow(), style.getStartCol(), cs);

            while (!cell.getNext().isEnd()) {
                cell = cell.getNext();
                style = cell.getTextStyle();
                CellRange nextRange = cell.getRange();
                right = nextRange.getRight();
                left = nextRange.getLeft();
                bottom = nextRange.getBottom();
                top = nextRange.getTop();
                // Both edges move left by one; for example, a following cell at columns 5 to 5
                // becomes 4 to 4.
                cell.attachDoor(new CellRange(top, left - 1, bottom, right - 1));
                CellStyle2 cs2 = TableHelper.copyCellStyleAt(doc, sheet.getIndex(), style.getStartRow(), style.getStartCol());
                cs2.spanColumns = 0;
                cs2.spanRows = 0;
                RangeEditor.applyCellStyle(doc, sheet.getIndex(), style.getStartRow(), style.getStartCol(), cs2);
            }

            // The last cell reached keeps its copied style as is, without the span reset.
            if (cell.getNext().isEnd()) {
                CellStyle2 cs3 = TableHelper.copyCellStyleAt(doc, sheet.getIndex(), style.getStartRow(), style.getStartCol());
                RangeEditor.applyCellStyle(doc, sheet.getIndex(), style.getStartRow(), style.getStartCol(), cs3);
            }
        }

    }

    /**
     * After the base copy, a SheetStorage value from the source cell is reworked for the target
     * cell. Size 1 with cursor doors either writes the payload directly (no areas) or rebuilds the
     * storage for the area at areaIndex; size 2 is reset to 0. Non-payload storage replaces the
     * cell with undo and clears the dirty flag.
     */
    @Override
    void copyCellStyle(DocumentModel doc, int sourceRow, int sourceColumn, SheetModel2 sheet, int row, int column, PageLayout cell, ShapeNode table) {
        super.copyCellStyle(doc, sourceRow, sourceColumn, sheet, row, column, cell, table);
        CellData cellData = this.sheetAssistant.getCellAt(this.clipItem.getDataBinder(), sourceRow, sourceColumn);
        Object value = null;
        // value is assigned only when there is no clipboard and cellData is not null; in every
        // other case it stays null, so the Number/String write at the end does nothing.
        if (!this.sheetAssistant.hasClipboard() && cellData != null && (value = cellData.getValue()) instanceof SheetStorage) {
            SheetStorage storage = (SheetStorage) ((DoorsObject) value).clone();
            boolean useValue = false;
            int size = storage.getSize();
            if (size == 1) {
                if (this.sheetAssistant.getCursor().getDoors() != null) {
                    int areaIndex = storage.getCount();
                    if (this.sheetAssistant.getCursor().getAreas() == null) {
                        useValue = true;
                    } else {
                        CellArea area = this.sheetAssistant.getCursor().getAreas()[areaIndex];
                        // Offsets are taken as written: row minus area.getLeft() and column minus
                        // area.getTop(). For example, left 3 and row 5 give rowOffset 2. Note that
                        // buildSelection receives columnOffset before rowOffset.
                        int rowOffset = row - area.getLeft();
                        int columnOffset = column - area.getTop();
                        storage = CellDrawing.buildSelection(area.getFormat(), columnOffset, rowOffset, this.sheetAssistant.getCursor(), row, column, true);
                    }
                }
            } else if (size == 2) {
                storage.setSize(0);
            }

            if (useValue) {
                sheet.setCellValue(row, column, storage.getPayload());
            } else {
                RangeEditor.replaceCellObjectWithUndo(doc, sheet, row, column, storage);
                cell.getTextStyle().setDirty(false);
            }
        } else if (sheet.getCellValue(row, column) instanceof SheetStorage) {
            cell.getTextStyle().setDirty(false);
        }

        // Plain numbers and strings from the source are written straight into the target sheet.
        if (value instanceof Number || value instanceof String) {
            sheet.setCellValue(row, column, value);
        }
    }

    @Override
    boolean canReverse() {
        return true;
    }

    /**
     * Moves the clip selection to the last position inside the cell, cell.getEnd() - 1.
     */
    @Override
    void applyCell(TextEditor editor, PageLayout cell, int[] indexes, SheetModel2 sheet) {
        ClipSession.ClipHelper.updateSelection(editor, cell.getEnd() - 1L, indexes, this.clipItem);
    }

    /**
     * Merge ranges are checked only when the style is missing or merged. Inside the first range
     * that contains the cell, only that range's start cell may be filled. Example: for a range
     * covering rows 2–3 and columns 1–2, (2,1) is true and (3,2) is false. Cells in no range, or
     * with no range list, return true.
     */
    @Override
    boolean canFill(int row, int column) {
        CellStyle2 style = this.sheetAssistant.getRangeValue(this.clipItem.getDataBinder(), row, column);
        if (style == null || style.merged) {
            Vector ranges = this.sheetAssistant.getRedoStack(false);
            if (ranges != null) {
                int size = ranges.size();

                for (int i = 0; i < size; ++i) {
                    CellRange range = (CellRange) ranges.get(i);
                    if (range.contains(row, column)) {
                        if (range.getStartRow() == row && range.getStartColumn() == column) {
                            return true;
                        }

                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * For a merged AttributeCell, returns the start and end column of the first undo-stack range
     * that contains it. Any other cell returns its own column twice.
     */
    @Override
    int[] getSpan(int row, int column) {
        CellData cellData = this.sheetAssistant.getCellAt(this.clipItem.getDataBinder(), row, column);
        if (cellData != null && cellData instanceof AttributeCell) {
            CellStyle2 style = this.sheetAssistant.getRangeValue(this.clipItem.getDataBinder(), row, column);
            if (style != null && style.merged) {
                Vector vec = this.sheetAssistant.getUndoStack();
                if (vec != null) {
                    for (int i = 0; i < vec.size(); ++i) {
                        CellRange range = (CellRange) vec.get(i);
                        if (range.contains(row, column)) {
                            int startColumn = range.getStartColumn();
                            int endColumn = range.getEndColumn();
                            return new int[]{startColumn, endColumn};
                        }
                    }
                }
            }
        }

        return new int[]{column, column};
    }

    @Override
    ArrayList getLevelList(int index) {
        // Indexes the groups loaded by bindItem.
        return (ArrayList) this.groups.get(index);
    }

    @Override
    int getValueAt(int index) {
        // Identity mapping: the index is returned unchanged.
        return index;
    }

    /**
     * Identity mapping; the hidden-column flags and the width lookups in fillRangeInner rely on
     * it.
     */
    int mapRow(int index) {
        return index;
    }

    @Override
    void bindItem(ClipItem item) {
        this.clipItem = item;
        this.sheetAssistant = (SheetDocument) item.getAssistant();
        CellRange range;
        // For a range selection, start comes from the first format range and end from the last.
        // When an end comes out below its start, the span is taken as the first range's end minus
        // the last range's start plus one. Example: startRow 4 and endRow 9 give 6 rows.
        if (this.sheetAssistant.isRangeSelection()) {
            CellRange[] ranges = this.sheetAssistant.getFormats();
            range = ranges[0];
            int startRow = range.getStartRow();
            int startColumn = range.getStartColumn();
            range = ranges[ranges.length - 1];
            int endRow = range.getEndRow();
            int endColumn = range.getEndColumn();
            // When the rows run from 0 to 1048575, the end is replaced by the cursor's used row
            // count minus one. Columns from 0 to 16383 are replaced the same way by the used
            // column count.
            if (startRow == 0 && endRow == 1048575) {
                endRow = this.sheetAssistant.getCursor().getUsedRowCount(startColumn, endColumn) - 1;
            }

            if (endRow < startRow) {
                this.rowCount = ranges[0].getEndRow() - ranges[ranges.length - 1].getStartRow() + 1;
            } else {
                this.rowCount = endRow - startRow + 1;
            }

            if (startColumn == 0 && endColumn == 16383) {
                endColumn = this.sheetAssistant.getCursor().getUsedColumnCount(startRow) - 1;
            }

            if (endColumn < startColumn) {
                this.columnCount = ranges[0].getEndColumn() - ranges[ranges.length - 1].getStartColumn() + 1;
            } else {
                this.columnCount = endColumn - startColumn + 1;
            }

            // Counts of 128 or more are capped at 63.
            if (this.columnCount >= 128) {
                this.columnCount = 63;
            }
        } else {
            // Without a range selection, rowCount ends as the page count when that is below 10,
            // otherwise as at least 10. columnCount ends as getFirstRow() when that is below 10,
            // otherwise as at least 10. The 63 cap therefore survives only when getFirstRow() is
            // 10 or more.
            this.rowCount = this.sheetAssistant.getLastRow();
            this.columnCount = this.sheetAssistant.getFirstColumn();
            if (this.columnCount >= 128) {
                this.columnCount = 63;
            }

            if (this.sheetAssistant.getPageCount() < 10) {
                this.rowCount = this.sheetAssistant.getPageCount();
            } else {
                this.rowCount = Math.max(10, this.rowCount);
            }

            if (this.sheetAssistant.getFirstRow() < 10) {
                this.columnCount = this.sheetAssistant.getFirstRow();
            } else {
                this.columnCount = Math.max(10, this.columnCount);
            }
        }

        // Groups are loaded after the sizes are set; getLevelList reads them by index.
        this.groups = this.sheetAssistant.getClipItems(item);
    }

    @Override
    CellStyle2 getCellAt(int row, int column) {
        // Same lookup that canFill and getSpan use for style and merged state.
        return this.sheetAssistant.getRangeValue(this.clipItem.getDataBinder(), row, column);
    }

    @Override
    Vector getDoorList() {
        // The same list canFill searches for merge ranges.
        return this.sheetAssistant.getRedoStack(false);
    }

    @Override
    float getStep(int rowIndex) {
        // The height of a source row, read directly by its index.
        return this.sheetAssistant.getRowHeight(rowIndex);
    }
}
