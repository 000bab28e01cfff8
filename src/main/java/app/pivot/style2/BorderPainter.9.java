package app.pivot.style2;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetFlags;
import app.sheet.view.SheetView;
import app.pivot.FormulaEvaluator;
import app.pivot.PivotStyleManager;
import app.pivot.SheetInteractions;
import app.sheet.filter.CellRangeResolver;
import app.sheet.pivot.filter.border.BorderEdge;
import app.sheet.filter2.Binding;
import app.sheet.filter2.FilterColumn;
import app.layout.RangeStyler;
import sheet.edit.CompoundEdit;
import java.util.Vector;

/**
 * Paints pivot styles onto sheet cell ranges, recording every change in the supplied CompoundEdit
 * so the whole pass undoes as one step.
 */
public class BorderPainter {

    /**
     * Adds at most one block and a matching type of -2 to the two parallel vectors when the probed
     * cell's hit kind is 4 with a non-negative index. The row and column bases are taken crosswise
     * from the offset (column start gives the row base).
     */
    private static void collectSpanEdges(FormulaEvaluator formula, Vector edgeBlocks,
            Vector edgeTypes, int startRow, int endRow, int col) {
        CellRange offset = formula.getOffset();
        CellRangeResolver filter = formula.getFilter();
        PivotStyleManager styleManager = formula.getSheetLink();
        int rowBase = offset.getStartColumn();
        int colBase = offset.getStartRow();
        Vector entries = filter.getLabelFields();
        // Position of the entry whose index is -2, if any
        int labelIndex = -1;
        int entryCount = entries.size();
        for (int i = 0; i < entries.size(); i++) {
            FilterColumn col2 = (FilterColumn) entries.get(i);
            if (col2.findIndex() == -2) {
                labelIndex = i;
                break;
            }
        }
        if (filter.isStable()) {
            long hit = styleManager.getHitInfo(formula, startRow - rowBase,
                    col - 1 - colBase);
            if (SheetInteractions.unpackKind(hit) == 4) {
                int identifier = SheetInteractions.unpackIndex(hit);
                if (identifier >= 0) {
                    edgeBlocks.add(new int[]{identifier});
                    edgeTypes.add(Integer.valueOf(-2));
                }
            } else if (labelIndex == 0) {
                for (int r = startRow; r >= endRow; --r) {
                    long hitX = styleManager.getHitInfo(formula, r - rowBase,
                            col - 1 - colBase);
                    if (SheetInteractions.unpackKind(hitX) != 4) continue;
                    int id = SheetInteractions.unpackIndex(hitX);
                    if (id < 0) continue;
                    edgeBlocks.add(new int[]{id});
                    edgeTypes.add(Integer.valueOf(-2));
                    return;
                }
            }
        } else {
            // If no entry has index -2, labelIndex stays -1, which shifts the probed column by
            // entryCount + 1.
            long hit = styleManager.getHitInfo(formula, startRow - rowBase,
                    col - (entryCount - labelIndex) - colBase);
            if (SheetInteractions.unpackKind(hit) == 4) {
                int identifier = SheetInteractions.unpackIndex(hit);
                if (identifier >= 0) {
                    edgeBlocks.add(new int[]{identifier});
                    edgeTypes.add(Integer.valueOf(-2));
                }
            }
        }
    }

    /**
     * Walks the filter's sort items and styles each region the item's edge selects. A region can
     * be reached by several of the independent checks below, so one item may paint more than one
     * area. Some checks end the whole method early, so later items are then left unpainted.
     */
    public static void drawBorders(CompoundEdit edit, CellRangeResolver filter, int operation) {
        Vector items = filter.getSortItems();
        FormulaEvaluator formula = filter.getContext();
        int alignValue = formula.mapFlag(formula.getSheet().getConfig().getPaintMode());
        // Runs after the paint mode is mapped, so the formula context is dereferenced before the
        // null check just below.
        if (items == null || items.isEmpty()) return;
        if (formula == null) return;
        SheetView sheet = formula.getSheet();
        SheetFlags flags = sheet.getSheetFlags();
        int itemCount = items.size();
        Vector edgeList = new Vector();
        for (int idx = 0; idx < itemCount; idx++) {
            Binding item = (Binding) items.get(idx);
            BorderEdge edge = item.getGroup();
            // Style -1 only clears the area; style 1 clears it before applying the style
            int style = item.getIndex();
            boolean hasData = edge.isFixed();
            // A count of exactly 1 forces the clear-only style, whatever index the item carries.
            if (item.getCount() == 1) {
                style = -1;
            }
            int typeInfo = edge.getParentId();
            // Stops the whole loop, not just this item, so no later item is painted once this
            // condition holds.
            if (filter.restoreChangedValues() && alignValue != 0 && alignValue != 3 && typeInfo != 5) {
                return;
            }
            // Type 5 takes this path for every operation except 9, which is handled by the
            // border-rectangle branch below instead.
            if (typeInfo == 1 && !edge.isEditable() || typeInfo == 5 && operation != 9) {
                Vector hitRegions;
                Vector<CellRange> ranges;
                if (hasData) {
                    hitRegions = BorderPainter.collectPivotRanges(formula);
                } else {
                    hitRegions = formula.getHitRegions();
                }
                // When not expanded, the ranges are the border rectangle and the filter bounds,
                // each added only if present. When expanded, the hit regions chosen above are
                // replaced by the formula's own.
                if (!formula.getFilter().isExpanded2()) {
                    ranges = new Vector<CellRange>();
                    CellRange borderRect = formula.getBorderRect();
                    if (borderRect != null) {
                        ranges.add(borderRect);
                    }
                    if ((borderRect = formula.getFilterBounds()) != null) {
                        ranges.add(borderRect);
                    }
                } else {
                    hitRegions = formula.getHitRegions();
                    ranges = new Vector<CellRange>();
                    // Builds the area from mixed sources: its columns run from the row-header
                    // start to the data end, and its rows run from the data start to the
                    // row-header end.
                    ranges.add(new CellRange(formula.getRowHeaderBounds().getStartColumn(), formula.getDataBounds().getStartRow(), formula.getDataBounds().getEndColumn(), formula.getRowHeaderBounds().getEndRow()));
                    CellRange filterRange = formula.getFilterBounds();
                    if (filterRange != null) {
                        ranges.add(filterRange);
                    }
                }
                // Returns from the whole method rather than skipping this item, so an empty range
                // list also stops any later items.
                if (ranges.size() == 0) return;
                int r = 0;
                while (r < ranges.size()) {
                    CellRange lr = (CellRange) ranges.get(r);
                    // The fixed value 255 passed to applyStyleToArea is the clearing step. Style 1
                    // clears first and then applies the style, so the new formatting does not
                    // merge with what was there.
                    if (style == -1) {
                        RangeStyler.applyStyleToArea(sheet, (short) 255, lr.getStartColumn(), lr.getStartRow(), lr.getEndColumn(), lr.getEndRow(), edit);
                    } else {
                        if (style == 1) {
                            RangeStyler.applyStyleToArea(sheet, (short) 255, lr.getStartColumn(), lr.getStartRow(), lr.getEndColumn(), lr.getEndRow(), edit);
                        }
                        BorderPainter.applyCellStyle(item, flags, sheet, lr.getStartColumn(), lr.getStartRow(), lr.getEndColumn(), lr.getEndRow(), style, edit);
                    }
                    ++r;
                }
            }
            if (typeInfo == 5 && operation == 9) {
                CellRange borderRange = formula.getBorderRect();
                if (borderRange != null) {
                    int sc = borderRange.getStartColumn();
                    int ec = borderRange.getEndColumn();
                    int sr = borderRange.getStartRow();
                    int er = borderRange.getEndRow();
                    if (style == -1) {
                        RangeStyler.applyStyleToArea(sheet, (short) 255, sc, sr, ec, er, edit);
                    } else {
                        if (style == 1) {
                            RangeStyler.applyStyleToArea(sheet, (short) 255, sc, sr, ec, er, edit);
                        }
                        BorderPainter.applyCellStyle(item, flags, sheet, sc, sr, ec, er, style, edit);
                    }
                }
            }
            if (typeInfo == 6) {
                if (operation == 9) {
                    // Only the first split rectangle is styled; this assumes getSplitRects holds
                    // at least one entry.
                    Vector splitRects = formula.getSplitRects();
                    if (style == 1) {
                        RangeStyler.applyStyleToArea(sheet, (short) 255, ((CellRange) splitRects.get(0)).getStartColumn(), ((CellRange) splitRects.get(0)).getStartRow(), ((CellRange) splitRects.get(0)).getEndColumn(), ((CellRange) splitRects.get(0)).getEndRow(), edit);
                    }
                    BorderPainter.applyCellStyle(item, flags, sheet, ((CellRange) splitRects.get(0)).getStartColumn(), ((CellRange) splitRects.get(0)).getStartRow(), ((CellRange) splitRects.get(0)).getEndColumn(), ((CellRange) splitRects.get(0)).getEndRow(), style, edit);
                } else {
                    // For operations other than 9, type-6 items are collected here and passed to
                    // the selection and range painters. At the end of the method they are removed
                    // from the sort items.
                    edgeList.add(item);
                }
            }
            // An editable edge with no items that is neither locked nor hidden styles the total
            // bounds. The next check skips this when there is nothing to show.
            if (edge.isEditable() && (edge.getItems() == null || edge.getItems().size() == 0) && !edge.isLocked() && !edge.isHidden()) {
                if (!filter.restoreChangedValues() && (filter.getLabelFields().isEmpty() || filter.getRightItems().isEmpty()) && filter.getPageEntries().isEmpty()) {
                    // Skips only this item, unlike the matching check further down, which returns
                    // from the method.
                    continue;
                }
                CellRange totalRange = formula.getTotalBounds();
                if (style == -1) {
                    RangeStyler.applyStyleToArea(sheet, (short) 255, totalRange.getStartColumn(), totalRange.getStartRow(), totalRange.getEndColumn(), totalRange.getEndRow(), edit);
                } else {
                    if (style == 1) {
                        RangeStyler.applyStyleToArea(sheet, (short) 255, totalRange.getStartColumn(), totalRange.getStartRow(), totalRange.getEndColumn(), totalRange.getEndRow(), edit);
                    }
                    BorderPainter.applyCellStyle(item, flags, sheet, totalRange.getStartColumn(), totalRange.getStartRow(), totalRange.getEndColumn(), totalRange.getEndRow(), style, edit);
                }
            }
            if (typeInfo == 2) {
                CellRange activeRange = formula.getActiveCell();
                if (style == -1) {
                    // Only the top-left cell of the active range is styled, because the start
                    // coordinates are passed as both corners.
                    RangeStyler.applyStyleToArea(sheet, (short) 255, activeRange.getStartColumn(), activeRange.getStartRow(), activeRange.getStartColumn(), activeRange.getStartRow(), edit);
                } else {
                    if (style == 1) {
                        RangeStyler.applyStyleToArea(sheet, (short) 255, activeRange.getStartColumn(), activeRange.getStartRow(), activeRange.getStartColumn(), activeRange.getStartRow(), edit);
                    }
                    // Unlike the other branches, this applies the cell style directly instead of
                    // going through applyCellStyle.
                    sheet.applyCellFormat(activeRange.getStartColumn(), activeRange.getStartRow(), activeRange.getStartColumn(), activeRange.getStartRow(), flags.getCellStyle(style), edit);
                }
            }
            if (typeInfo == 3) {
                BorderPainter.paintFieldRanges(item, edge, formula, style, flags, edit);
                BorderPainter.paintPivotItems(formula, edge, style, flags, true, item, edit);
            }
            if (typeInfo == 4) {
                BorderPainter.paintDataRange(formula, item, edge, style, flags, edit);
            }
            if (edge.isLocked() && !edge.isVisible()) {
                BorderPainter.applyRanges(formula, item, edge, style, flags, true, edit);
            }
            if (edge.isHidden() && !edge.isVisible()) {
                BorderPainter.applyRanges(formula, item, edge, style, flags, false, edit);
            }
            if (edge.getItems() != null && edge.isFixed()) {
                if (edge.getItems().size() > 0) {
                    // A first item id of -2 is never used to index the list entries; it is handled
                    // separately below.
                    if (edge.getFirstItemId() != -2 && ((FilterColumn) filter.getListEntries().get(edge.getFirstItemId())).getType() == 2) {
                        BorderPainter.paintPivotSelection(formula, edge, style, flags, true, edgeList, item, edit);
                        // The second pass is skipped only when the single right item is the -2
                        // entry.
                        if (filter.getRightItems().size() != 1 || ((FilterColumn) filter.getRightItems().get(0)).findIndex() != -2) {
                            BorderPainter.paintPivotSelection(formula, edge, style, flags, false, edgeList, item, edit);
                        }
                    }
                    if (edge.getFirstItemId() != -2 && ((FilterColumn) filter.getListEntries().get(edge.getFirstItemId())).getType() == 3) {
                        BorderPainter.paintPivotSelection(formula, edge, style, flags, true, edgeList, item, edit);
                        if (!filter.getRightItems().isEmpty() && ((FilterColumn) filter.getRightItems().get(0)).findIndex() == edge.getFirstItemId()) {
                            BorderPainter.paintPivotSelection(formula, edge, style, flags, false, edgeList, item, edit);
                        }
                    } else if (edge.getFirstItemId() == -2 && filter.hasMultipleEntries()) {
                        BorderPainter.paintPivotSelection(formula, edge, style, flags, false, edgeList, item, edit);
                    }
                }
                BorderPainter.paintPivotItems(formula, edge, style, flags, false, item, edit);
            }
            // Extra value 2 paints only when summaries are below, and value 3 only when filtering
            // is enabled. Any other value paints with neither flag set.
            if (edge.getItems() != null && edge.getItems().size() > 0 && edge.isVisible() && (!edge.isLocked() || !edge.isHidden())) {
                int extra = edge.getExtra();
                if (extra == 2 || extra == 3) {
                    if (extra == 2 && filter.isSummaryBelow()) {
                        BorderPainter.computeRanges(formula, edge, style, flags, true, edgeList, item, true, false, edit);
                    }
                    if (extra == 3 && filter.isFilterEnabled()) {
                        BorderPainter.computeRanges(formula, edge, style, flags, true, edgeList, item, false, true, edit);
                    }
                } else {
                    BorderPainter.computeRanges(formula, edge, style, flags, true, edgeList, item, false, false, edit);
                }
            }
            boolean hasMax = false;
            // hasMax marks that an item-less edge was painted here, so the combined pass below
            // also runs for it.
            if ((edge.getItems() == null || edge.getItems().size() == 0) && edge.getExtra() == 0 && edge.isVisible()) {
                if (edge.isLocked() && !edge.isHidden() && filter.isFilterEnabled()) {
                    hasMax = true;
                    BorderPainter.computeRanges(formula, edge, style, flags, true, edgeList, item, false, true, edit);
                } else if (!edge.isLocked() && edge.isHidden() && filter.isSummaryBelow()) {
                    hasMax = true;
                    BorderPainter.computeRanges(formula, edge, style, flags, true, edgeList, item, true, false, edit);
                }
            }
            if (edge.isVisible() && edge.isLocked() && edge.isHidden() || hasMax) {
                if (!filter.restoreChangedValues() && (filter.getLabelFields().isEmpty() || filter.getRightItems().isEmpty()) && filter.getPageEntries().isEmpty()) {
                    // Unlike the earlier similar check, this returns from the method, so later
                    // items go unpainted.
                    return;
                }
                if (filter.isSummaryBelow() && filter.isFilterEnabled()) {
                    BorderPainter.computeRanges(formula, edge, style, flags, true, edgeList, item, true, true, edit);
                }
            }
        }
        // Removal happens after the loop so the item list is not changed while it is being
        // iterated.
        if (!edgeList.isEmpty()) {
            items.removeAll(edgeList);
        }
    }
}
