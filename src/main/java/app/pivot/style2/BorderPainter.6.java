package app.pivot.style2;

import app.format2.CellStyle2;
import app.format2.IntList;
import sheet.edit.CompoundEdit;
import app.sheet.filter.CellRangeResolver;
import app.sheet.filter2.FilterColumn;
import app.sheet.filter2.FormulaToken;
import app.pivot.FormulaEvaluator;
import app.pivot.PivotStyleManager;
import app.pivot.SheetInteractions;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import java.util.Vector;

public class BorderPainter {

    /**
     * Seven style names, light 8 through light 14 in order; nothing in this class reads the array.
     */
    private static String[] pivotStyleNames = new String[]{"PivotStyleLight8", "PivotStyleLight9", "PivotStyleLight10", "PivotStyleLight11", "PivotStyleLight12", "PivotStyleLight13", "PivotStyleLight14"};

    /**
     * Adds border shapes for one header or body area, as selected by the three axis flags. Every
     * shape is queued on compoundEdit and drawn with filler. Only the overlap of headerBounds and
     * headerBoundsOut is painted; l/t/r/b read here as start row, start column, end row and end
     * column.
     */
    private static void applyBorders(FormulaEvaluator evaluator, boolean isRowAxis, boolean isColAxis, boolean isRowHeader, CellRange headerBounds, CellRange headerBoundsOut, int layerVal, CompoundEdit compoundEdit, CellStyle2 filler) {
        int fmlaIndex = -1;
        int modIndex = -1;
        int l1 = headerBounds.getStartRow();
        int t1 = headerBounds.getStartColumn();
        int r1 = headerBounds.getEndRow();
        int b1 = headerBounds.getEndColumn();
        int l2 = headerBoundsOut.getStartRow();
        int t2 = headerBoundsOut.getStartColumn();
        int r2 = headerBoundsOut.getEndRow();
        int b2 = headerBoundsOut.getEndColumn();
        // Intersects the two ranges: larger starts, smaller ends. If the ranges do not overlap, a
        // start passes its end and the loops below run zero times.
        int l12 = l1 > l2 ? l1 : l2;
        int t12 = t1 > t2 ? t1 : t2;
        int r12 = r1 < r2 ? r1 : r2;
        int b12 = b1 < b2 ? b1 : b2;
        CellRangeResolver manager = evaluator.getResolver();
        CellRange dataBounds = evaluator.getDataBounds();
        PivotStyleManager tableInfo = evaluator.getStyleManager();
        SheetModel2 model = evaluator.getSheet();
        if (isRowHeader) {
            Vector vector = new Vector();
            Vector cIndex = new Vector();
            if (manager.isDataOnColumns()) {
                // Walks left from the first overlap column until a cell's kind is not 16, and
                // records how far back that was. If every cell up to column 1 is kind 16, p stays
                // -1 and no -2 entry is added.
                int p = -1;
                int k = t12;
                while (k > 0) {
                    if (tableInfo.getCellKind(SheetInteractions.locateCell(evaluator, l12 - dataBounds.getStartRow(), k - dataBounds.getStartColumn())) != 16) {
                        p = t12 - k - 1;
                        break;
                    }
                    --k;
                }
                if (p != -1) {
                    vector.add(new int[]{p});
                    cIndex.add(-2);
                }
            }
            // The row header is always dispatched, even when the vectors are empty.
            dispatchShape(evaluator, 9, 0, layerVal, new Object[]{-1, 0, null, false, true, false, 0, true, true}, vector, cIndex, compoundEdit, filler);
        }
        if (isRowAxis || isColAxis) {
            int dim = manager.getDataFields().size();
            // a3..a2 is the row span walked below and a1..a0 the column span. For a column axis
            // both rows start at r2, so only its last row is visited unless data sits on rows.
            int a3 = isRowAxis ? l12 : r2;
            int a2 = isRowAxis ? r12 : r2;
            int a1 = isRowAxis ? b2 : t12;
            int a0 = isRowAxis ? b2 : b12;
            if (isRowAxis) {
                if (manager.isDataOnColumns()) {
                    // With data on columns, the span is limited to the last dim columns. For
                    // example, b2 = 20 with three data fields starts no earlier than column 18.
                    a1 = t12 > b2 - dim + 1 ? t12 : b2 - dim + 1;
                    a0 = b12 < b2 ? b12 : b2;
                }
            } else if (manager.isDataOnRows()) {
                a3 = l12 > r2 - dim + 1 ? l12 : r2 - dim + 1;
                a2 = r12 < r2 ? r12 : r2;
            }
            // The repeated isDataOnColumns test makes these two branches depend only on the axis
            // flag. Both hand the whole overlap to applyBordersToRange and skip the per-row walk.
            if (isColAxis && manager.isDataOnColumns() && manager.isDataOnColumns()) {
                applyBordersToRange(evaluator, layerVal, l12, t12, r12, b12, l2, false, isRowAxis, isColAxis, compoundEdit, filler);
                return;
            }
            if (isRowAxis && manager.isDataOnColumns() && manager.isDataOnColumns()) {
                applyBordersToRange(evaluator, layerVal, l12, t12, r12, b12, l2, false, isRowAxis, isColAxis, compoundEdit, filler);
                return;
            }
            int i2 = a3;
            while (i2 <= a2) {
                boolean isDyna = false;
                Vector leftEdges = new Vector();
                Vector colIndex = new Vector();
                Vector estHeight = isRowAxis ? manager.getRowFields() : manager.getColumnFields();
                Vector filterCol = new Vector();
                filterCol.add(new CellRange(i2, a1, i2, a0));
                if (isRowAxis && manager.isDataOnRows()) {
                    collectSpanEdges(evaluator, leftEdges, colIndex, i2, l2, t2);
                }
                if (a1 != a0) {
                    Vector rowRange = new Vector();
                    int j = t12;
                    while (j <= b12) {
                        rowRange.add(new CellRange(i2, j, i2, j));
                        // Scans the header rows below the first for a formula cell (kind 7) in
                        // this column. Its formula and modifier indices switch the dispatch to the
                        // layered variant.
                        CellRange hBounds = evaluator.getRowHeaderBounds();
                        int fl = hBounds.getStartRow();
                        int fr = hBounds.getEndRow();
                        int ft = hBounds.getStartColumn();
                        int fb = hBounds.getEndColumn();
                        for (int vr2 = fl + 1; vr2 <= fr; ++vr2) {
                            if (model.getCell(vr2, j) != null && tableInfo.getCellKind(SheetInteractions.locateCell(evaluator, vr2 - dataBounds.getStartRow(), j - dataBounds.getStartColumn())) == 7) {
                                isDyna = true;
                                FormulaToken tb = (FormulaToken) evaluator.getCellObject(vr2 - dataBounds.getStartRow(), j - dataBounds.getStartColumn(), 8);
                                // A kind 7 cell without a token keeps scanning; the first token
                                // found ends the scan.
                                if (tb == null) continue;
                                fmlaIndex = tb.getFormulaIndex();
                                modIndex = tb.getModifierIndex();
                                break;
                            }
                        }
                        int k = 0;
                        while (k < estHeight.size()) {
                            int[] selected;
                            int vr22;
                            // Each pass over a field appends the data-field offsets that fall
                            // inside the overlap again, tagged -2, so they repeat once per field.
                            if (isColAxis && manager.isDataOnRows()) {
                                vr22 = r2 - dim + 1;
                                IntList vb1a = new IntList();
                                for (int h1 = vr22; h1 <= r2; ++h1) {
                                    if (h1 < l12 || h1 > r12) continue;
                                    vb1a.add(h1 - vr22);
                                }
                                if (!vb1a.isEmpty()) {
                                    leftEdges.add(vb1a.toArray());
                                    colIndex.add(-2);
                                }
                            } else if (isRowAxis && manager.isDataOnColumns()) {
                                vr22 = b2 - dim + 1;
                                IntList vb2 = new IntList();
                                for (int h1 = vr22; h1 <= b2; ++h1) {
                                    if (h1 < t12 || h1 > b12) continue;
                                    vb2.add(h1 - vr22);
                                }
                                if (!vb2.isEmpty()) {
                                    leftEdges.add(vb2.toArray());
                                    colIndex.add(-2);
                                }
                            }
                            FilterColumn e = (FilterColumn) estHeight.get(k);
                            int dia = e.getType();
                            if ((dia == 2 || dia == 3) && (selected = evaluator.getSelectedIndices(dia, rowRange, e.findIndex())) != null && selected.length > 0) {
                                leftEdges.add(selected);
                                colIndex.add(e.findIndex());
                                // At the first header column, when the overlap reaches the
                                // header's next-to-last column, the just-added selection is
                                // dropped and j jumps there. Breaking out also skips the fields
                                // that follow.
                                if (j == ft && b12 >= fb - 1) {
                                    leftEdges.remove(leftEdges.size() - 1);
                                    j = fb - 1;
                                    break;
                                }
                            }
                            ++k;
                        }
                        if (!colIndex.isEmpty()) {
                            // Only a pure column axis passes the last collected field index;
                            // otherwise -1 is passed.
                            int colIdx = isColAxis && !isRowAxis && colIndex != null ? (Integer) colIndex.get(colIndex.size() - 1) : -1;
                            Object[] fArr = new Object[]{colIdx, 0, null, false, true, false, isRowAxis ? 2 : 3, isColAxis, isRowAxis};
                            if (isDyna) {
                                dispatchShapeWithLayer(evaluator, 9, 0, layerVal, fmlaIndex, modIndex, fArr, leftEdges, colIndex, compoundEdit, filler);
                            } else {
                                dispatchShape(evaluator, 9, 0, layerVal, fArr, leftEdges, colIndex, compoundEdit, filler);
                            }
                        }
                        // These collections are reused for the next column, so they are emptied
                        // along with the formula flag.
                        rowRange.removeAllElements();
                        leftEdges.removeAllElements();
                        colIndex.removeAllElements();
                        isDyna = false;
                        ++j;
                    }
                } else {
                    CellRange hBounds = evaluator.getRowHeaderBounds();
                    int fl = hBounds.getStartRow();
                    int fr = hBounds.getEndRow();
                    int vr3 = fl + 1;
                    while (vr3 <= fr) {
                        // The row tested with getCell uses column t12, while the kind and token
                        // come from a1. The two match only when the row starts at the overlap's
                        // left edge.
                        if (model.getCell(vr3, t12) != null && tableInfo.getCellKind(SheetInteractions.locateCell(evaluator, vr3 - dataBounds.getStartRow(), a1 - dataBounds.getStartColumn())) == 7) {
                            isDyna = true;
                            FormulaToken tb = (FormulaToken) evaluator.getCellObject(vr3 - dataBounds.getStartRow(), a1 - dataBounds.getStartColumn(), 8);
                            if (tb != null) {
                                fmlaIndex = tb.getFormulaIndex();
                                modIndex = tb.getModifierIndex();
                            }
                        }
                        ++vr3;
                    }
                    for (int jr11 = 0; jr11 < estHeight.size(); ++jr11) {
                        int[] selected;
                        int vr32;
                        if (isColAxis && manager.isDataOnRows()) {
                            vr32 = r2 - dim + 1;
                            IntList vb1b = new IntList();
                            for (int h2 = vr32; h2 <= r2; ++h2) {
                                if (h2 < l12 || h2 > r12) continue;
                                vb1b.add(h2 - vr32);
                            }
                            if (!vb1b.isEmpty()) {
                                leftEdges.add(vb1b.toArray());
                                colIndex.add(-2);
                            }
                        } else if (isRowAxis && manager.isDataOnColumns()) {
                            vr32 = b2 - dim + 1;
                            IntList vb2 = new IntList();
                            for (int h2 = vr32; h2 <= b2; ++h2) {
                                if (h2 < t12 || h2 > b12) continue;
                                vb2.add(h2 - vr32);
                            }
                            if (!vb2.isEmpty()) {
                                leftEdges.add(vb2.toArray());
                                colIndex.add(-2);
                            }
                        }
                        FilterColumn e = (FilterColumn) estHeight.get(jr11);
                        int dia = e.getType();
                        if ((dia == 2 || dia == 3) && (selected = evaluator.getSelectedIndices(dia, filterCol, e.findIndex())) != null && selected.length > 0) {
                            leftEdges.add(selected);
                            colIndex.add(e.findIndex());
                            // On the table's first total row, when the span reaches the row before
                            // its end, collected edges are cleared and i2 jumps ahead. The ++i2
                            // below then resumes one row later.
                            if (i2 == evaluator.getTotalBounds().getStartRow() && a2 >= evaluator.getTotalBounds().getEndRow() - 1) {
                                leftEdges.removeAllElements();
                                i2 = evaluator.getTotalBounds().getEndRow() - 1;
                            }
                        }
                    }
                    if (!colIndex.isEmpty()) {
                        // Here the last field index is passed only for a pure row axis, the mirror
                        // of the single-column case.
                        int colIdx = !isColAxis && isRowAxis && colIndex != null ? (Integer) colIndex.get(colIndex.size() - 1) : -1;
                        Object[] fArr = new Object[]{colIdx, 0, null, false, true, false, isRowAxis ? 2 : 3, isColAxis, isRowAxis};
                        if (isDyna) {
                            dispatchShapeWithLayer(evaluator, 9, 0, layerVal, fmlaIndex, modIndex, fArr, leftEdges, colIndex, compoundEdit, filler);
                        } else {
                            dispatchShape(evaluator, 9, 0, layerVal, fArr, leftEdges, colIndex, compoundEdit, filler);
                        }
                    }
                }
                ++i2;
            }
        }
        if (!isRowAxis && !isColAxis && !isRowHeader) {
            int dim = manager.getDataFields().size();
            // A zero or one data-field count is treated as 1, so trimming grand totals removes at
            // least one row or column.
            dim = dim < 2 ? 1 : dim;
            if (manager.isDataOnRows() && manager.hasGrandTotalRow()) {
                r12 = r12 > r2 - dim ? r2 - dim : r12;
            }
            if (manager.isDataOnColumns() && manager.hasGrandTotalColumn()) {
                b12 = b12 > b2 - dim ? b2 - dim : b12;
            }
            // With several data fields and exactly one column field, the right edge goes back to
            // the header's own end column, undoing the trim above.
            if (manager.getDataFields().size() > 1 && manager.getColumnFields().size() == 1) {
                b12 = headerBounds.getEndColumn();
            }
            // Trimming can leave the range empty; nothing is painted in that case.
            if (t12 > b12 || l12 > r12) {
                return;
            }
            if (manager.getDataFields().size() > 1 && manager.isDataOnColumns() && manager.getColumnFields().size() != 1) {
                applyBordersToRange(evaluator, layerVal, l12, t12, r12, b12, l2, false, false, false, compoundEdit, filler);
                return;
            }
            // With at most one data field, a grand total row or column is trimmed by one, but only
            // when the matching axis has fields.
            if (manager.getDataFields().size() < 2) {
                if (manager.hasGrandTotalRow() && !manager.getRowFields().isEmpty()) {
                    r12 = r12 > r2 - 1 ? r2 - 1 : r12;
                }
                if (manager.hasGrandTotalColumn() && !manager.getColumnFields().isEmpty()) {
                    b12 = b12 > b2 - 1 ? b2 - 1 : b12;
                }
            }
            if (manager.isDataOnRows() && manager.getRowFields().size() != 1 && manager.hasGrandTotalRow()) {
                r12 = r12 > r2 - dim ? r2 - dim : r12;
            }
            if (manager.isDataOnColumns() && manager.getColumnFields().size() != 1 && manager.hasGrandTotalColumn()) {
                b12 = b12 > b2 - dim ? b2 - dim : b12;
            }
            if (t12 > b12 || l12 > r12) {
                return;
            }
            boolean isDyna = false;
            Vector estHeight = manager.getAllFields();
            CellRange hBounds = evaluator.getRowHeaderBounds();
            int l12B = l12;
            while (l12B <= r12) {
                int r12B = t12;
                while (r12B <= b12) {
                    Vector indexList = new Vector();
                    Vector containRow = new Vector();
                    Vector colIndex = new Vector();
                    indexList.add(new CellRange(l12B, r12B, l12B, r12B));
                    if (manager.getDataFields().size() > 1 && manager.isDataOnRows()) {
                        collectSpanEdges(evaluator, containRow, colIndex, l12B, l2, t2);
                    }
                    int k = 0;
                    while (k < estHeight.size()) {
                        int[] selected;
                        FilterColumn e = (FilterColumn) estHeight.get(k);
                        int dia = e.getType();
                        if ((dia == 2 || dia == 3) && (selected = evaluator.getSelectedIndices(dia, indexList, e.findIndex())) != null && selected.length > 0) {
                            // A column-type field on a full-width header records a null selection
                            // and moves the column cursor to the header's next-to-last column. A
                            // row-type field on a full-height header does the same for rows.
                            if (dia == 3 && t12 == headerBoundsOut.getStartColumn() && b12 >= headerBoundsOut.getEndColumn() - 1 && isColAxis) {
                                containRow.add(null);
                                colIndex.add(e.findIndex());
                                r12B = hBounds.getEndColumn() - 1;
                            } else if (dia == 2 && l12 == headerBoundsOut.getStartRow() && r12 >= headerBoundsOut.getEndRow() - 1 && !isColAxis) {
                                containRow.add(null);
                                colIndex.add(e.findIndex());
                                l12B = headerBoundsOut.getEndRow() - 1;
                            } else {
                                containRow.add(selected);
                                colIndex.add(e.findIndex());
                            }
                            // Only with isShowCount set and a column-type field does a formula
                            // cell in this column make the dispatch layered; the last token found
                            // wins.
                            if (e.isShowCount()) {
                                int fl = hBounds.getStartRow();
                                int fr = hBounds.getEndRow();
                                for (int vr4 = fl + 1; vr4 <= fr; ++vr4) {
                                    if (e.getType() == 3 && SheetInteractions.getCellType(tableInfo.getCellCode(evaluator, vr4 - dataBounds.getStartRow(), r12B - dataBounds.getStartColumn())) == 7) {
                                        FormulaToken tb2 = (FormulaToken) evaluator.getCellObject(vr4 - dataBounds.getStartRow(), r12B - dataBounds.getStartColumn(), 8);
                                        if (tb2 != null) {
                                            isDyna = true;
                                            fmlaIndex = tb2.getFormulaIndex();
                                            modIndex = tb2.getModifierIndex();
                                        }
                                    }
                                }
                            }
                        }
                        ++k;
                    }
                    if (!colIndex.isEmpty()) {
                        // Body shapes carry six options; the sixth is true unless the layout is
                        // tabular.
                        Object[] fArr = new Object[]{-1, 0, null, false, true, !manager.isTabularForm()};
                        if (isDyna) {
                            dispatchShapeWithLayer(evaluator, 9, 0, layerVal, fmlaIndex, modIndex, fArr, containRow, colIndex, compoundEdit, filler);
                        } else {
                            dispatchShape(evaluator, 9, 0, layerVal, fArr, containRow, colIndex, compoundEdit, filler);
                        }
                    }
                    // The formula flag is reset per cell, but fmlaIndex and modIndex keep their
                    // last values.
                    isDyna = false;
                    ++r12B;
                }
                ++l12B;
            }
        }
    }

    /**
     * Paints every cell of l1..r1 × t1..b1 one at a time. Cells inside the grand total rows or
     * columns get three extra options marking them as totals.
     */
    private static void applyBordersToRange(FormulaEvaluator evaluator, int layerVal, int l1, int t1, int r1, int b1, int leftX, boolean isDyna, boolean isRowAxis, boolean isColAxis, CompoundEdit compoundEdit, CellStyle2 filler) {
        CellRange dataBounds = evaluator.getDataBounds();
        int startRow = dataBounds.getStartRow();
        int startCol = dataBounds.getStartColumn();
        CellRangeResolver resolver = evaluator.getResolver();
        PivotStyleManager tableInfo = evaluator.getStyleManager();
        Vector rows = resolver.getAllFields();
        CellRange totalBounds = evaluator.getTotalBounds();
        int l12B = l1;
        while (l12B <= r1) {
            int r12B = t1;
            while (r12B <= b1) {
                Vector indexList = new Vector();
                Vector containRow = new Vector();
                Vector colIndex = new Vector();
                indexList.add(new CellRange(l12B, r12B, l12B, r12B));
                int rowDim = resolver.getDataFields().size();
                // As in applyBorders, a zero or one data-field count is treated as 1 when sizing
                // the total band.
                rowDim = rowDim < 2 ? 1 : rowDim;
                boolean isRowTotal = l12B == totalBounds.getEndRow() && resolver.hasGrandTotalRow();
                boolean isColTotal = r12B == totalBounds.getEndColumn() && resolver.hasGrandTotalColumn();
                if (resolver.isDataOnRows()) {
                    // With data on rows, the total band spans the last rowDim rows, not just the
                    // final row.
                    isRowTotal = l12B >= totalBounds.getEndRow() - rowDim + 1 && resolver.hasGrandTotalRow();
                }
                if (resolver.isDataOnColumns()) {
                    isColTotal = r12B >= totalBounds.getEndColumn() - rowDim + 1 && resolver.hasGrandTotalColumn();
                }
                // With several data fields, one column field and data on columns, no cell counts
                // as a total.
                if (resolver.getDataFields().size() > 1 && resolver.getColumnFields().size() == 1 && resolver.isDataOnColumns()) {
                    isRowTotal = false;
                    isColTotal = false;
                }
                // position of the column field whose index is -2
                Vector colFields = resolver.getColumnFields();
                int subtotalIndex = -1;
                int rvt = colFields.size();
                for (int k = 0; k < colFields.size(); ++k) {
                    if (((FilterColumn) colFields.get(k)).findIndex() == -2) {
                        subtotalIndex = k;
                        break;
                    }
                }
                // Reads the code from a row above leftX, offset by the number of column fields
                // after the -2 field. When no field has index -2, the offset is the field count
                // plus one.
                long xv = tableInfo.getCellCode(evaluator, leftX - (rvt - subtotalIndex) - startRow, r12B - startCol);
                if (isDyna) {
                    xv = tableInfo.getCellCode(evaluator, l12B - startRow, r12B - startCol);
                }
                int style = SheetInteractions.getCellType(xv);
                // For type 8 and type 9 codes, the distance back to the first cell of another kind
                // becomes a -2 entry, as in the row-header case. Type 8 compares against kind 8
                // and type 9 against kind 16.
                if (resolver.isDataOnColumns() && style == 8) {
                    int p = -1;
                    int k = r12B;
                    while (k > 0) {
                        if (tableInfo.getCellKind(SheetInteractions.locateCell(evaluator, l12B - dataBounds.getStartRow(), k - dataBounds.getStartColumn())) != 8) {
                            p = r12B - k - 1;
                            break;
                        }
                        --k;
                    }
                    if (p != -1) {
                        containRow.add(new int[]{p});
                        colIndex.add(-2);
                    }
                }
                if (resolver.isDataOnColumns() && style == 9) {
                    int p = -1;
                    int k = r12B;
                    while (k > 0) {
                        if (tableInfo.getCellKind(SheetInteractions.locateCell(evaluator, l12B - dataBounds.getStartRow(), k - dataBounds.getStartColumn())) != 16) {
                            p = r12B - k - 1;
                            break;
                        }
                        --k;
                    }
                    if (p != -1) {
                        containRow.add(new int[]{p});
                        colIndex.add(-2);
                    }
                }
                // Types 4 and 6 carry their own span index; a negative one adds nothing.
                if (style == 4 || style == 6) {
                    int spanInt = SheetInteractions.getSpanIndex(xv);
                    if (spanInt >= 0) {
                        containRow.add(new int[]{spanInt});
                        colIndex.add(-2);
                    }
                }
                for (int k = 0; k < rows.size(); ++k) {
                    int[] selected;
                    FilterColumn e = (FilterColumn) rows.get(k);
                    int dia = e.getType();
                    if ((dia == 2 || dia == 3) && (selected = evaluator.getSelectedIndices(dia, indexList, e.findIndex())) != null && selected.length > 0) {
                        containRow.add(selected);
                        colIndex.add(e.findIndex());
                        // The same jump as in applyBorders: on the first total row the latest
                        // selection is dropped and the row cursor advances toward the end.
                        if (l12B == evaluator.getTotalBounds().getStartRow() && r1 >= evaluator.getTotalBounds().getEndRow() - 1) {
                            containRow.remove(containRow.size() - 1);
                            l12B = evaluator.getTotalBounds().getEndRow() - 1;
                        }
                    }
                }
                if (!colIndex.isEmpty()) {
                    // When isDyna is true, the sixth option follows outline form instead of
                    // non-tabular form.
                    Object[] fArr = new Object[]{-1, 0, null, isDyna, !isDyna, isDyna ? resolver.isOutlineForm() : !resolver.isTabularForm()};
                    if (isColTotal || isRowTotal) {
                        fArr = new Object[]{-1, 0, null, isDyna, !isDyna, isDyna ? resolver.isOutlineForm() : !resolver.isTabularForm(), isColTotal ? 2 : 3, isRowTotal, isColTotal};
                    }
                    dispatchShape(evaluator, 9, 0, layerVal, fArr, containRow, colIndex, compoundEdit, filler);
                }
                ++r12B;
            }
            ++l12B;
        }
    }

    /**
     * Returns a one-column range starting at the table's top-left cell, or null when there are no
     * row and no column fields. The end row comes only from the last entry of getAreaList(true):
     * one less than the end row of its first element's range.
     */
    private static CellRange findLeadingRange(FormulaEvaluator evaluator) {
        CellRangeResolver manager = evaluator.getResolver();
        boolean isOutline = manager.getColumnFields().isEmpty() && manager.getRowFields().isEmpty();
        if (isOutline) {
            return null;
        }
        CellRange cellRange = evaluator.getTableRange();
        CellRange headerBounds = new CellRange(cellRange.getStartRow(), cellRange.getStartColumn(), cellRange.getStartRow(), cellRange.getStartColumn());
        int l1 = headerBounds.getStartRow();
        int t1 = headerBounds.getStartColumn();
        int vlb = -1;
        Vector confList = evaluator.getAreaList(true);
        for (int k = 0; k < confList.size(); ++k) {
            vlb = ((CellRange) ((Object[]) confList.get(k))[0]).getEndRow() - 1;
        }
        // A result of zero or below also covers an empty area list, where vlb stays at -1; in that
        // case no range is built.
        if (vlb <= 0) {
            return null;
        }
        return new CellRange(l1, t1, vlb, t1);
    }

    /**
     * Returns null when there are neither column fields nor data fields. The result is a single
     * row of the row header bounds, from the found column to the header's end column.
     */
    private static CellRange findTrailingRange(FormulaEvaluator evaluator) {
        CellRangeResolver manager = evaluator.getResolver();
        boolean isOutline = manager.getColumnFields().isEmpty() && manager.getDataFields().isEmpty();
        if (isOutline) {
            return null;
        }
        CellRange hBounds = evaluator.getRowHeaderBounds();
        int fl = hBounds.getStartRow();
        int ft = hBounds.getStartColumn();
        int fr = hBounds.getEndRow();
        int fb = hBounds.getEndColumn();
        CellRange dataBounds = evaluator.getDataBounds();
        boolean isOutline2 = false;
        PivotStyleManager tableInfo = evaluator.getStyleManager();
        int vlb = -1;
        int vub = -1;
        int vr5 = fl;
        // scan row by row; stop at the first cell of another type after a cell of type 1 or 2
        block0: while (vr5 <= fr) {
            // Columns are scanned left to right inside each row, so vlb is the last row seen
            // holding a type 1 or 2 code, and vub is the column of the first non-matching cell
            // after one.
            int cv = ft;
            while (cv <= fb) {
                long xv = tableInfo.computeHitCode(evaluator, vr5 - dataBounds.getStartRow(), cv - dataBounds.getStartColumn());
                int v = SheetInteractions.getCellType(xv);
                boolean isOutline3 = v == 1 || v == 2;
                if (isOutline3) {
                    isOutline2 = true;
                    vlb = vr5;
                } else if (isOutline2) {
                    vub = cv;
                    break block0;
                }
                ++cv;
            }
            ++vr5;
        }
        int rvt = manager.getColumnFields().size();
        // Both markers must have been set and lie inside the header bounds. If the scan never
        // leaves a type 1 or 2 run, vub stays at -1 and null is returned.
        if (vlb < 0 || vub < 0 || vlb > fr || vub > fb) {
            return null;
        }
        // In outline form the start column moves right past the remaining column fields. For
        // example, vub = 4 with three column fields gives 4 + 3 - 1 = 6.
        int r1 = manager.isOutlineForm() && rvt > 0 ? vub + rvt - 1 : vub;
        return new CellRange(vlb, r1, vlb, fb);
    }
}
