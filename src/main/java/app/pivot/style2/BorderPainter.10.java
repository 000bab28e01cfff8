package app.pivot.style2;

import sheet.edit.CompoundEdit;
import app.format2.CellStyle2;
import app.layout.RangeStyler;
import app.sheet.filter.CellRangeResolver;
import app.sheet.filter2.Binding;
import app.sheet.filter2.FilterColumn;
import app.sheet.filter2.FormulaToken;
import app.sheet.pivot.filter.border.BorderEdge;
import app.sheet.pivot.filter.border.RecordItem;
import app.pivot.FormulaEvaluator;
import app.pivot.PivotStyleManager;
import app.pivot.SheetInteractions;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import java.util.Vector;

// Paints pivot-table borders and selections: works out which cells of a pivot area a selection covers
// and applies the matching border styles to them.
public class BorderPainter {
    /**
     * Sentinel value paired with wholeMarkNext: when an edge's offsets are exactly {255, _, 256},
     * painting marks the last cell before the total column and the last body row instead of using
     * offsets as a position window.
     */
    private static int wholeMark = 255;
    private static int wholeMarkNext = wholeMark + 1;
    /**
     * Not read anywhere in this class; changing the list has no effect on the painting methods
     * shown here.
     */
    private static String[] lightPivotStyles = {
        "PivotStyleLight8",
        "PivotStyleLight9",
        "PivotStyleLight10",
        "PivotStyleLight11",
        "PivotStyleLight12",
        "PivotStyleLight13",
        "PivotStyleLight14"
    };

    /**
     * Paints one border edge over the row axis (rowAxis true) or column axis of a pivot. mode -1
     * only resets cells to style 255, mode 1 resets them and then applies style mode, and any
     * other mode applies style mode on top of what is there. If any referenced field is of kind 0
     * or 4, the binding is added to vector and nothing is painted.
     */
    private static void paintPivotSelection(FormulaEvaluator evaluator, BorderEdge edge, int mode, SheetFlags flags, boolean rowAxis, Vector vector, Binding binding, CompoundEdit compoundEdit) {
        Vector references = edge.getReferences();
        CellRange axisRange = null;
        CellRangeResolver resolver = evaluator.getResolver();
        SheetModel2 sheet = evaluator.getSheet();
        CellRange tableRange = evaluator.getTableRange();
        PivotStyleManager styleManager = evaluator.getStyleManager();
        boolean noColumnFields = resolver.getColumnFields().isEmpty();
        if (rowAxis) {
            // This condition must stay in step with collectPivotRanges: the row axis exists when
            // there are row fields, or when there are column fields and exactly one data field.
            if (!resolver.getRowFields().isEmpty() || !noColumnFields && resolver.getDataFields().size() == 1) {
                axisRange = evaluator.getRowAxisRange();
            }
        } else if (!noColumnFields || !resolver.getDataFields().isEmpty()) {
            axisRange = evaluator.getColumnAxisRange();
        }
        // No axis exists for this orientation, so there is nothing to paint and vector is left
        // untouched.
        if (axisRange == null) {
            return;
        }
        int startRow = axisRange.getStartRow();
        int startCol = axisRange.getStartColumn();
        int endRow = axisRange.getEndRow();
        int endCol = axisRange.getEndColumn();
        boolean hasDataReference = false;
        Vector otherReferences = new Vector();
        int count = references.size();
        // First pass. It records whether the pseudo-field -2 (the data field) is referenced and
        // collects inactive references into otherReferences. These later act as extra filters that
        // a cell must also satisfy.
        for (int n = 0; n < count; n++) {
            RecordItem reference = (RecordItem) references.get(n);
            int field = reference.getField();
            if (field == -2) {
                hasDataReference = true;
            }
            FilterColumn column = resolver.getField(field);
            if (column != null && (column.getKind() == 0 || column.getKind() == 4)) {
                // An early return on the first kind-0 or kind-4 field. The binding is handed back
                // through vector for the caller, and references after it are never checked.
                vector.add(binding);
                return;
            }
            if (!reference.isActive()) {
                otherReferences.add(reference);
            }
        }

        // Second pass: each active reference is tested against every cell of the axis range.
        for (int n = 0; n < count; n++) {
            RecordItem reference = (RecordItem) references.get(n);
            int dataIndex = reference.getDataIndex();
            if (!reference.isActive()) {
                continue;
            }
            int field = reference.getField();
            int[] items = reference.getItems();
            boolean spansRow = edge.spansRow();
            boolean allItems = items == null || items.length == 0;
            int itemPosition = -1;
            int[] offsets = edge.getOffsets();
            // firstItem is assigned but never read, so this block has no effect.
            if (field == -2 && count == 1 && items != null && items.length > 0) {
                int firstItem = items[0];
            }
            for (int row = startRow; row <= endRow; row++) {
                columnLoop:
                for (int col = startCol; col <= endCol; col++) {
                    boolean matchedItem = false;
                    // Shape keys take coordinates relative to the table's top-left cell, while
                    // sheet calls take absolute coordinates. Every lookup below subtracts the
                    // table start for this reason.
                    long key = SheetInteractions.getShapeKey(evaluator, row - tableRange.getStartRow(), col - tableRange.getStartColumn());
                    int keyField = SheetInteractions.unpackIndex(key);
                    boolean excluded = false;
                    int kind = SheetInteractions.unpackKind(key);
                    boolean isItemCell = kind == 4 || kind == 6;
                    boolean foundTotal = false;
                    // The column axis range is always used as the body bounds, even when rowAxis
                    // is true. For rowAxis the scans below are skipped, so labelCol, totalCol and
                    // totalRow stay -1.
                    CellRange bodyRange = evaluator.getColumnAxisRange();
                    int bodyStartRow = bodyRange.getStartRow();
                    int bodyEndRow = bodyRange.getEndRow();
                    int bodyStartCol = bodyRange.getStartColumn();
                    int bodyEndCol = bodyRange.getEndColumn();
                    int labelCol = -1;
                    int totalCol = -1;
                    int totalRow = -1;
                    if (!rowAxis) {
                        // Scans left from col to the nearest non-empty cell whose kind is not 7
                        // (not a total). That cell becomes the label column used to measure
                        // offsets.
                        for (int scanCol = col; scanCol >= bodyStartCol; scanCol--) {
                            int scanKind = styleManager.getCellKind(SheetInteractions.getShapeKey(evaluator, row - tableRange.getStartRow(), scanCol - tableRange.getStartColumn()));
                            if (sheet.getCell(row, scanCol) != null && scanKind != 7) {
                                labelCol = scanCol;
                                break;
                            }
                        }

                        // Scans right for the first non-empty total cell (kind 7) in this row.
                        for (int scanCol = col; scanCol <= bodyEndCol; scanCol++) {
                            int scanKind = styleManager.getCellKind(SheetInteractions.getShapeKey(evaluator, row - tableRange.getStartRow(), scanCol - tableRange.getStartColumn()));
                            if (sheet.getCell(row, scanCol) != null && scanKind == 7) {
                                foundTotal = true;
                                totalCol = scanCol;
                                break;
                            }
                        }

                        // Scans down the column below the body's first row for a total. This finds
                        // the row from which grand-total handling starts.
                        for (int scanRow = bodyStartRow + 1; scanRow <= bodyEndRow; scanRow++) {
                            if (SheetInteractions.unpackKind(SheetInteractions.getShapeKey(evaluator, scanRow - tableRange.getStartRow(), col - tableRange.getStartColumn())) == 7) {
                                foundTotal = true;
                                totalRow = scanRow;
                                break;
                            }
                        }

                        // Fallback when no total was found. Because && binds tighter than ||, a
                        // kind-8 cell matches even if the sheet cell is empty.
                        if (!foundTotal) {
                            for (int scanCol = col; scanCol <= bodyEndCol; scanCol++) {
                                int scanKind = styleManager.getCellKind(SheetInteractions.getShapeKey(evaluator, row - tableRange.getStartRow(), scanCol - tableRange.getStartColumn()));
                                if (sheet.getCell(row, scanCol) != null && scanKind == 3 || scanKind == 8) {
                                    totalCol = scanCol;
                                    break;
                                }
                            }
                        }
                    }
                    // For item-label cells (kinds 4 and 6) this decides whether the cell belongs
                    // to the referenced field, and marks matchedItem when its item index is one of
                    // the reference's items.
                    if (isItemCell) {
                        int originalField = keyField;
                        Vector fields = rowAxis ? resolver.getRowFields() : resolver.getColumnFields();
                        int dataPosition = -1;
                        for (int pos = 0; pos < fields.size(); pos++) {
                            if (((FilterColumn) fields.get(pos)).getIndex() == -2) {
                                dataPosition = pos;
                                break;
                            }
                        }

                        // Every iteration tests the same element, the field just before the data
                        // field, so the loop acts as a single check. When dataPosition is -1 or 0
                        // the loop never runs.
                        for (int pos = 0; pos < dataPosition; pos++) {
                            if (((FilterColumn) fields.get(dataPosition - 1)).getIndex() == field) {
                                keyField = field;
                                break;
                            }
                        }
                        // On the row axis, the field before the data field overrides keyField
                        // whenever the data field is not first. If no data field is present,
                        // dataPosition - 1 is -2 and get throws.
                        if (dataPosition != 0 && rowAxis)
                            keyField = ((FilterColumn) fields.get(dataPosition - 1)).getIndex();
                        if (field != -2 && keyField == field) {
                            Vector cells = new Vector();
                            cells.add(new CellRange(row, col, row, col));
                            int fieldKind = resolver.getField(keyField).getKind();
                            int[] cellItems = null;
                            if (fieldKind == 2 || fieldKind == 3)
                                cellItems = evaluator.getItemIndexes(fieldKind, cells, field);
                            // Only a single resolved item index is compared; a cell that resolves
                            // to several items never matches.
                            if (cellItems != null && cellItems.length == 1 && items != null) {
                                int pos = items.length - 1;
                                while (pos >= 0) {
                                    if (items[pos] == cellItems[0]) {
                                        matchedItem = true;
                                        break;
                                    }
                                    pos--;
                                }
                            }
                        }
                    }
                    // For a data-field reference, only item cells whose unpacked index is one of
                    // the listed data items go on; every other cell is skipped.
                    if (field == -2) {
                        if (!isItemCell || items == null) {
                            excluded = true;
                            continue;
                        }
                        int cellField = SheetInteractions.unpackIndex(key);
                        int pos = items.length - 1;
                        while (pos >= 0)
                            if (items[pos] == cellField) {
                                matchedItem = true;
                                break;
                            } else {
                                pos--;
                            }
                        if (!matchedItem) {
                            excluded = true;
                            continue;
                        }
                    }
                    // If an item matched and no data reference exists, the rest of the row is
                    // skipped. break leaves the column loop, not the row loop.
                    if (matchedItem && !hasDataReference) {
                        break;
                    }
                    if (keyField == field || matchedItem) {
                        // A reference tied to a specific data index (not -2) paints only at or
                        // below the total row, and only where that total's token carries the same
                        // data index. A reference with no data index paints only above the total
                        // row.
                        if (dataIndex != -2) {
                            if (totalRow == -1 || row < totalRow) {
                                continue;
                            }
                            if (styleManager.getCellKind(SheetInteractions.getShapeKey(evaluator, totalRow - tableRange.getStartRow(), col - tableRange.getStartColumn())) == 7) {
                                FormulaToken token = (FormulaToken) evaluator.getCellItem(totalRow - tableRange.getStartRow(), col - tableRange.getStartColumn(), 8);
                                if (token != null && token.getDataIndex() != dataIndex) {
                                    continue;
                                }
                            }
                        } else if (totalRow != -1 && row >= totalRow) {
                            continue;
                        }
                        int itemIndex = indexOfObject(evaluator, row - tableRange.getStartRow(), col - tableRange.getStartColumn(), key, keyField);
                        // Within the total rows the item index comes from the total cell's token
                        // rather than the cell itself. If that cell holds no token, this throws.
                        if (totalRow != -1 && row >= totalRow)
                            itemIndex = ((FormulaToken) evaluator.getCellItem(totalRow - tableRange.getStartRow(), col - tableRange.getStartColumn(), 8)).getItemIndex();
                        int cellKind = styleManager.getCellKind(SheetInteractions.getShapeKey(evaluator, row - tableRange.getStartRow(), col - tableRange.getStartColumn()));
                        if (itemIndex >= 0 || isItemCell) {
                            // An empty or null item list selects every cell of the field. On the
                            // row axis a cell is painted when it is non-empty, or when, without
                            // spansRow, its column offset equals the field's position among the
                            // row fields.
                            if (allItems) {
                                if (rowAxis) {
                                    if (sheet.getCell(row, col) != null || !spansRow && col - startCol == resolver.getRowFields().indexOf(resolver.getField(field)))
                                        if (mode == -1) {
                                            RangeStyler.applyStyleToArea(sheet, (short) 255, row, col, row, spansRow ? endCol : col, compoundEdit);
                                        } else {
                                            if (mode == 1)
                                                RangeStyler.applyStyleToArea(sheet, (short) 255, row, col, row, resolver.extendsRowSelection() ? endCol : col, compoundEdit);
                                            applyCellStyle(binding, flags, sheet, row, col, row, resolver.extendsRowSelection() ? endCol : col, mode, compoundEdit);
                                        }
                                } else if (mode == -1) {
                                    RangeStyler.applyStyleToArea(sheet, (short) 255, row, col, row, col, compoundEdit);
                                } else {
                                    if (mode == 1)
                                        RangeStyler.applyStyleToArea(sheet, (short) 255, row, col, row, col, compoundEdit);
                                    applyCellStyle(binding, flags, sheet, row, col, row, col, mode, compoundEdit);
                                }
                            } else if (items != null) {
                                // Looks for the cell's item index among the listed items; once
                                // matchedItem is set, the first tested item is enough. Each other
                                // reference can then set excluded, and the last one tested wins.
                                int itemPos = items.length - 1;
                                itemLoop:
                                while (itemPos >= 0) {
                                    if (items[itemPos] != itemIndex && !matchedItem) {
                                        itemPos--;
                                        continue;
                                    }
                                    for (int refIndex = 0; refIndex < otherReferences.size(); refIndex++) {
                                        RecordItem other = (RecordItem) otherReferences.get(refIndex);
                                        Vector cells = new Vector();
                                        cells.add(new CellRange(row, col, row, col));
                                        Vector fields = rowAxis ? resolver.getRowFields() : resolver.getColumnFields();
                                        int[] otherItems = other.getItems();
                                        // The other reference names the data field. An item cell
                                        // passes when its index is among otherItems; in any case
                                        // the reference loop stops here.
                                        if (other.getField() == -2) {
                                            if (isItemCell) {
                                                int cellField = SheetInteractions.unpackIndex(key);
                                                boolean found = false;
                                                for (int pos = otherItems.length - 1; pos >= 0; pos--) {
                                                    if (otherItems[pos] == cellField) {
                                                        found = true;
                                                        excluded = false;
                                                        break;
                                                    }
                                                }
                                                if (!found)
                                                    excluded = true;
                                                break;
                                            }
                                            if (items[itemPos] == itemIndex && !matchedItem) {
                                                int dataPosition = -1;
                                                for (int pos = 0; pos < fields.size(); pos++) {
                                                    if (((FilterColumn) fields.get(pos)).getIndex() == -2) {
                                                        dataPosition = pos;
                                                        break;
                                                    }
                                                }
                                                // Compact form with the data field first. The code
                                                // walks up the label column to the nearest item
                                                // label, and if its index differs from the last of
                                                // otherItems, the whole column loop for this row is
                                                // abandoned.
                                                if (dataPosition == 0 && resolver.isCompactForm()) {
                                                    boolean labelMatched = false;
                                                    int scanRow = row;
                                                    // walk up to the nearest item label in the label column
                                                    while (scanRow >= startRow) {
                                                        // key is overwritten here, so any later use of key
                                                        // in this cell's iteration sees the label's key
                                                        // rather than the cell's own.
                                                        key = styleManager.getCellKey(evaluator, scanRow - tableRange.getStartRow(), labelCol - tableRange.getStartColumn());
                                                        int labelKind = SheetInteractions.unpackKind(key);
                                                        if (labelKind != 4 && labelKind != 6) {
                                                            scanRow--;
                                                            continue;
                                                        }
                                                        itemIndex = SheetInteractions.unpackIndex(key);
                                                        int last = otherItems.length - 1;
                                                        if (last >= 0) {
                                                            if (otherItems[last] != itemIndex) {
                                                                break columnLoop;
                                                            }
                                                            labelMatched = true;
                                                        }
                                                        break;
                                                    }
                                                    if (labelMatched) {
                                                        excluded = false;
                                                        continue;
                                                    }
                                                    excluded = true;
                                                    continue;
                                                }
                                                excluded = true;
                                                // Only total cells (kinds 7 and 8) with more than
                                                // one data field go on to the data-offset check; all
                                                // others stay excluded.
                                                if (cellKind != 7 && cellKind != 8 || resolver.getDataFields().size() <= 1) {
                                                    continue;
                                                }
                                                int offset = -1;
                                                // No break, so offset ends up at the value for the
                                                // leftmost non-total column scanned. For example,
                                                // col 10 with cols 6 through 9 not totals gives 10 -
                                                // 6 - 1 = 3.
                                                for (int scanCol = col; scanCol > bodyStartCol; scanCol--) {
                                                    if (styleManager.getCellKind(SheetInteractions.getShapeKey(evaluator, totalRow - tableRange.getStartRow(), scanCol - tableRange.getStartColumn())) != 7) {
                                                        offset = col - scanCol - 1;
                                                    }
                                                }
                                                // otherItems[0] is compared as a data position. If
                                                // it does not match, the item loop is left and the
                                                // cell stays excluded.
                                                if (otherItems[0] == offset) {
                                                    excluded = false;
                                                    continue;
                                                }
                                                break itemLoop;
                                            }
                                            excluded = true;
                                        } else {
                                            int fieldKind = resolver.getField(other.getField()).getKind();
                                            int[] cellItems = null;
                                            if (fieldKind == 2 || fieldKind == 3)
                                                cellItems = evaluator.getItemIndexes(fieldKind, cells, other.getField());
                                            if (cellItems != null && cellItems.length != 0) {
                                                if (cellItems[0] == otherItems[0])
                                                    excluded = false;
                                                else
                                                    excluded = true;
                                            } else {
                                                excluded = true;
                                            }
                                            // Kind-3 fields on the row axis and kind-2 fields on
                                            // the column axis are never treated as filters, so
                                            // excluded is cleared whatever matched.
                                            if ((fieldKind == 3 && rowAxis) || (fieldKind == 2 && !rowAxis))
                                                excluded = false;
                                        }
                                    }

                                    if (!excluded) {
                                        if (rowAxis) {
                                            int lastKind = styleManager.getCellKind(SheetInteractions.getShapeKey(evaluator, row - tableRange.getStartRow(), endCol - tableRange.getStartColumn()));
                                            // Empty cells on the row axis are skipped unless they
                                            // sit in the field's own column, the row does not
                                            // span, and the last cell is not a total.
                                            if (sheet.getCell(row, col) == null && (spansRow || lastKind == 7 || col - startCol != resolver.getRowFields().indexOf(resolver.getField(field)))) {
                                                break;
                                            }
                                            if (mode == -1) {
                                                RangeStyler.applyStyleToArea(sheet, (short) 255, row, spansRow ? col : col, row, spansRow ? endCol : col, compoundEdit);
                                                break;
                                            }
                                            if (mode == 1)
                                                RangeStyler.applyStyleToArea(sheet, (short) 255, row, col, row, spansRow ? endCol : col, compoundEdit);
                                            applyCellStyle(binding, flags, sheet, row, col, row, spansRow ? endCol : col, mode, compoundEdit);
                                            break;
                                        }
                                        if (mode == -1) {
                                            RangeStyler.applyStyleToArea(sheet, (short) 255, row, col, row, col, compoundEdit);
                                            break;
                                        }
                                        if (mode == 1)
                                            RangeStyler.applyStyleToArea(sheet, (short) 255, row, col, row, col, compoundEdit);
                                        // offsets hold {start, length, row start}, all 1-based.
                                        // Rows are measured from totalRow and columns from
                                        // labelCol. For example, offsets {2,1,..} paints the cell
                                        // with col - labelCol + 1 == 2.
                                        if (offsets != null) {
                                            if (totalRow != -1 && row - totalRow + 1 >= offsets[2] && row - totalRow + 1 < offsets[2] + offsets[1])
                                                applyCellStyle(binding, flags, sheet, row, col, row, col, mode, compoundEdit);
                                            if (col - labelCol + 1 >= offsets[0] && col - labelCol + 1 < offsets[0] + offsets[1] &&
                                                    row != bodyEndRow)
                                                applyCellStyle(binding, flags, sheet, row, col, row, col, mode, compoundEdit);
                                            if (offsets[0] == wholeMark && offsets[2] == wholeMarkNext && (col == totalCol - 1 || row == bodyEndRow))
                                                applyCellStyle(binding, flags, sheet, row, col, row, col, mode, compoundEdit);
                                            break;
                                        }
                                        applyCellStyle(binding, flags, sheet, row, col, row, col, mode, compoundEdit);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects the cell ranges a pivot occupies: the row axis, the column axis, an optional header
     * row, and one two-cell range per page field. The axis conditions match paintPivotSelection.
     */
    public static Vector collectPivotRanges(FormulaEvaluator evaluator) {
        Vector ranges = new Vector();
        CellRangeResolver resolver = evaluator.getResolver();
        CellRange tableRange = evaluator.getTableRange();
        boolean noColumnFields = resolver.getColumnFields().isEmpty();
        if (!resolver.getRowFields().isEmpty() || !noColumnFields && resolver.getDataFields().size() == 1)
            ranges.add(evaluator.getRowAxisRange());
        if (!noColumnFields || !resolver.getDataFields().isEmpty())
            ranges.add(evaluator.getColumnAxisRange());
        if (resolver.hasHeaderRow()) {
            int row = tableRange.getStartRow();
            int col = tableRange.getStartColumn();
            ranges.add(new CellRange(row, col, row, evaluator.getLayout().getLastColumn()));
        }
        int pageCount = resolver.getPageFields().size();
        if (pageCount > 0) {
            int row = tableRange.getStartRow();
            int col = tableRange.getStartColumn();
            // Counts down from the last page field. info[1] and info[2] are row and column offsets
            // from the table start, and each range covers that cell plus the one to its right.
            for (int n = pageCount; n-- > 0;) {
                int[] info = evaluator.getPageFieldInfo()[n];
                ranges.add(new CellRange(row + info[1], col + info[2], row + info[1], (col + info[2]) + 1));
            }
        }
        return ranges;
    }

    /**
     * Applies the style at styleIndex to every cell in the rectangle, one edit per cell. A missing
     * style does nothing. For border kinds 1 and 2 the cell's existing vertical border flag is
     * kept; for kinds 3 and 4 its horizontal flag is kept, so painting one direction does not
     * erase the other.
     */
    public static void applyCellStyle(Binding binding, SheetFlags flags, SheetModel2 sheet, int startRow, int startCol, int endRow, int endCol, int styleIndex,
                                      CompoundEdit compoundEdit) {
        int borderKind = binding.getBorderKind();
        CellStyle2 style = flags.getStyle(styleIndex);
        if (style == null)
            return;
        for (int row = startRow; row <= endRow; row++) {
            for (int col = startCol; col <= endCol; col++) {
                CellStyle2 current = flags.getStyle(sheet.getStyleIndex(row, col));
                // The style is cloned for each cell because the border flags are set per cell from
                // that cell's current style.
                CellStyle2 applied = (CellStyle2) style.clone();
                if (applied.borderEnabled && current != null) {
                    if (borderKind == 1 || borderKind == 2) {
                        applied.borderEnabled = true;
                        applied.borderType = applied.horizontalBorder ? 1 : 2;
                        applied.setBorderFlags(applied.horizontalBorder, current.verticalBorder);
                    } else
                        if (borderKind == 3 || borderKind == 4) {
                        applied.borderEnabled = true;
                        applied.borderType = applied.verticalBorder ? 3 : 4;
                        applied.setBorderFlags(current.horizontalBorder, applied.verticalBorder);
                    }
                }
                sheet.setCellStyle(row, col, row, col, applied, compoundEdit);
            }
        }
    }

    /**
     * Paints the field-label ranges whose field matches the edge, row labels first and then column
     * labels. The edge's item index and axis (2 for row, 3 for column) are set from the last label
     * that matched.
     */
    private static void paintFieldRanges(Binding binding, BorderEdge edge, FormulaEvaluator evaluator, int mode, SheetFlags flags,
                                         CompoundEdit compoundEdit) {
        Vector rowLabels = evaluator.getFieldLabelRanges(true);
        CellRangeResolver resolver = evaluator.getResolver();
        SheetModel2 sheet = evaluator.getSheet();
        for (int n = 0; n < rowLabels.size(); n++) {
            Object[] label = (Object[]) rowLabels.get(n);
            boolean compactMatch = false;
            // In compact form, any row field equal to the edge's field makes every row label
            // match, not just the one for that field.
            if (resolver.isCompactForm()) {
                Vector rowFields = resolver.getRowFields();
                for (int pos = rowFields.size() - 1; pos >= 0; pos--)
                    if (((FilterColumn) rowFields.get(pos)).getIndex() == edge.getFieldIndex()) {
                        compactMatch = true;
                        break;
                    }

            }
            if (edge.getFieldIndex() == ((Integer) label[1]).intValue() || compactMatch) {
                CellRange range = (CellRange) label[0];
                if (mode == -1)
                    RangeStyler.applyStyleToArea(sheet, (short) 255, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), compoundEdit);
                else {
                    if (mode == 1)
                        RangeStyler.applyStyleToArea(sheet, (short) 255, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), compoundEdit);
                    applyCellStyle(binding, flags, sheet, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), mode, compoundEdit);
                }
                edge.setItemIndex((Integer) label[2]);
                edge.setAxis(2);
            }
        }

        Vector columnLabels = evaluator.getFieldLabelRanges(false);
        for (int n = 0; n < columnLabels.size(); n++) {
            boolean compactMatch = false;
            if (resolver.isCompactForm()) {
                Vector columnFields = resolver.getColumnFields();
                for (int pos = columnFields.size() - 1; pos >= 0; pos--)
                    if (((FilterColumn) columnFields.get(pos)).getIndex() == edge.getFieldIndex()) {
                        compactMatch = true;
                        break;
                    }

            }
            Object[] label = (Object[]) columnLabels.get(n);
            if (edge.getFieldIndex() == ((Integer) label[1]).intValue() || compactMatch) {
                CellRange range = (CellRange) label[0];
                if (mode == -1)
                    RangeStyler.applyStyleToArea(sheet, (short) 255, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), compoundEdit);
                else {
                    if (mode == 1)
                        RangeStyler.applyStyleToArea(sheet, (short) 255, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), compoundEdit);
                    applyCellStyle(binding, flags, sheet, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), mode, compoundEdit);
                }
                edge.setItemIndex((Integer) label[2]);
                edge.setAxis(3);
            }
        }

    }

    /**
     * Paints page-field cells. On the row axis it paints the value cell (the range end) of the
     * page field that matches the edge and axis 1. Otherwise it paints the caption cell (the range
     * start) when the edge has exactly one reference to that field with no items.
     */
    private static void paintPivotItems(FormulaEvaluator evaluator, BorderEdge edge, int mode, SheetFlags flags, boolean rowAxis, Binding binding,
                                        CompoundEdit compoundEdit) {
        Vector pageRanges = evaluator.getPageFieldRanges();
        int[][] pageInfo = evaluator.getPageFieldInfo();
        SheetModel2 sheet = evaluator.getSheet();
        if (pageRanges == null)
            return;
        for (int n = pageRanges.size() - 1; n >= 0; n--) {
            CellRange range = (CellRange) pageRanges.get(n);
            if (rowAxis) {
                if (edge.getFieldIndex() == pageInfo[n][0] && edge.getAxis() == 1)
                    if (mode == -1) {
                        RangeStyler.applyStyleToArea(sheet, (short) 255, range.getEndRow(), range.getEndColumn(), range.getEndRow(), range.getEndColumn(), compoundEdit);
                    } else {
                        if (mode == 1)
                            RangeStyler.applyStyleToArea(sheet, (short) 255, range.getEndRow(), range.getEndColumn(), range.getEndRow(), range.getEndColumn(), compoundEdit);
                        applyCellStyle(binding, flags, sheet, range.getEndRow(), range.getEndColumn(), range.getEndRow(), range.getEndColumn(), mode, compoundEdit);
                    }
            } else {
                Vector references = edge.getReferences();
                // Leaves the whole method, not just this page field, when the reference count is
                // not exactly one.
                if (references == null || references.size() != 1)
                    return;
                RecordItem reference = (RecordItem) references.get(0);
                if (reference.getField() == pageInfo[n][0] && reference.getItems() == null)
                    if (mode == -1) {
                        RangeStyler.applyStyleToArea(sheet, (short) 255, range.getStartRow(), range.getStartColumn(), range.getStartRow(), range.getStartColumn(), compoundEdit);
                    } else {
                        if (mode == 1)
                            RangeStyler.applyStyleToArea(sheet, (short) 255, range.getStartRow(), range.getStartColumn(), range.getStartRow(), range.getStartColumn(), compoundEdit);
                        applyCellStyle(binding, flags, sheet, range.getStartRow(), range.getStartColumn(), range.getStartRow(), range.getStartColumn(), mode, compoundEdit);
                    }
            }
        }

    }

    /**
     * Paints the data body range. When offsets are given, only columns from offsets[0] through
     * offsets[0] + offsets[1] - 1 are painted, counted from the body's first column. For example,
     * offsets {2,3} on a body starting at col 5 gives cols 7 to 9.
     */
    private static void paintDataRange(FormulaEvaluator evaluator, Binding binding, BorderEdge edge, int mode, SheetFlags flags,
                                       CompoundEdit compoundEdit) {
        SheetModel2 sheet = evaluator.getSheet();
        CellRange range = getDataBodyRange(evaluator);
        if (range == null)
            return;
        int[] offsets = edge.getOffsets();
        if (offsets == null) {
            if (mode == -1) {
                RangeStyler.applyStyleToArea(sheet, (short) 255, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), compoundEdit);
            } else {
                if (mode == 1)
                    RangeStyler.applyStyleToArea(sheet, (short) 255, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), compoundEdit);
                applyCellStyle(binding, flags, sheet, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), mode, compoundEdit);
            }
        } else if (mode == -1)
            RangeStyler.applyStyleToArea(sheet, (short) 255, range.getStartRow(), range.getStartColumn() + offsets[0], range.getEndRow(), (range.getStartColumn() + offsets[0] + offsets[1]) - 1, compoundEdit);
        else {
            int lastCol = (range.getStartColumn() + offsets[0] + offsets[1]) - 1;
            // Painting with a style skips entirely when the window would pass the body's last
            // column. The reset-only path above has no such check.
            if (lastCol <= range.getEndColumn()) {
                if (mode == 1)
                    RangeStyler.applyStyleToArea(sheet, (short) 255, range.getStartRow(), range.getStartColumn() + offsets[0], range.getEndRow(), lastCol, compoundEdit);
                applyCellStyle(binding, flags, sheet, range.getStartRow(), range.getStartColumn() + offsets[0], range.getEndRow(), lastCol, mode, compoundEdit);
            }
        }
    }

}
