package app.sheet.edit2;

import app.sheet.formula.eval.FormulaRefs;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.ArrayArea;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetContent;
import emo.spreadsheet.SheetOps;
import emo.system.AppContext2;

import app.bitset.RangeIterator;
import app.names.RangeSelection;
import app.sheet.calc.RecalcController;
import formula.eval.CellDrawing;
import sheet.formula.text.CellRef;
import sheet.formula.text.token.FormulaToken;

import java.util.Vector;

/**
 * Static helpers for collecting and inspecting cell/range references occurring
 * in formulas throughout a workbook.
 */
public final class CellRefs {

    /**
     * Collects, across all documents of the context, the sheet views that refer
     * to any of the given sheet indexes on {@code sheet}.
     */
    public static Vector collectSheetsWithRanges(SpreadsheetView sheet, int[] sheetIndexes) {
        // Holds each view at most once, because the inner loop stops at the first sheet index that
        // the view refers to.
        Vector sheets = new Vector();
        Vector views = sheet.getAppContext().getDocumentManager().getVisibleBinders();
        // Every document is checked, including the one that owns sheet; documents without a view
        // are skipped.
        for (int s = views.size() - 1; s >= 0; s--) {
            SpreadsheetView otherView = ((Document2) views.get(s)).getView();
            if (otherView == null) {
                continue;
            }
            // Any one of the given sheet indexes is enough to add the view.
            int h = sheetIndexes.length - 1;
            while (h >= 0) {
                int idx = sheetIndexes[h];
                SheetModel2 sm = sheet.getSheetByIndex(idx);
                if (otherView.containsItem(sheet, sm)) {
                    sheets.add(otherView);
                    break;
                }
                h--;
            }
        }
        return sheets;
    }

    /**
     * Returns the cells containing references to the cell ({@code row}, {@code column})
     * of the sheet model at index {@code sheetIndex} of workbook {@code name}.
     */
    public static Vector findReferences(AppContext2 context, String name, int sheetIndex, int row, int column) {
        return find(context, name, sheetIndex, row, column, null, false);
    }

    /**
     * Returns the cells whose formulas refer to the cell ({@code row}, {@code column}) of the sheet model
     * at index {@code sheetIndex} of workbook {@code name}.
     * @param range when not null, the areas ({startRow, startColumn, endRow, endColumn}) whose references
     *              count as matches in the cells of the workbook itself, instead of the single cell.
     * @param single true to scan only the target sheet model of the workbook itself.
     */
    public static Vector find(AppContext2 context, String name, int sheetIndex, int row, int column, int[][] range, boolean single) {
        Vector refs = new Vector();
        // The document named name is used without a null check, so name must be the name of an
        // open document.
        Document2 document = context.getDocumentManager().findBinder(name);
        SpreadsheetView initialView = document.getView();
        if (initialView == null) {
            return refs;
        }

        // Reused for every cell and cleared before each fill, so only one vector is allocated for
        // the whole scan.
        Vector cellRefs = new Vector();
        SheetModel2 initialModel = initialView.getSheetByIndex(sheetIndex);
        Vector models = initialView.getSheets();

        // With single set, only initialModel is scanned; other models of the workbook and other
        // views are skipped.
        for (int m = models.size() - 1; m >= 0; m--) {
            SheetModel2 model = (SheetModel2) models.get(m);
            if (single && model != initialModel) {
                continue;
            }
            int modelIndex = model.getIndex();
            int rowCount = model.getRowCount();

            for (int r = 0; r < rowCount; ++r) {
                int cny = model.getColumnCount(r);

                for (int s = 0; s < cny; ++s) {
                    // the target cell itself is not a referencing cell
                    if (sheetIndex == modelIndex && r == row && s == column) {
                        continue;
                    }
                    Object obj = model.getCellObject(r, s);
                    if (obj instanceof SheetStorage) {
                        SheetStorage scontent = (SheetStorage) obj;
                        // Must be cleared before each fill, because fillCellRefs adds to the
                        // vector without emptying it.
                        cellRefs.clear();
                        fillCellRefs(initialView, model, r, s, scontent, cellRefs);
                        boolean match = false;

                        // Stops at the first reference that matches, so a cell is added once
                        // however many of its references hit the target.
                        for (int nrefs = cellRefs.size() - 1; nrefs >= 0 && !match; nrefs--) {
                            Object ref = cellRefs.get(nrefs);
                            if (ref instanceof CellRef) {
                                CellRef cref = (CellRef) ref;
                                // A single-cell reference counts only when both its sheet index
                                // and its workbook name equal the target's.
                                if (cref.sheetId == sheetIndex && cref.sheetName.equals(name)) {
                                    if (range != null) {
                                        for (int range_n = range.length - 1; range_n >= 0; range_n--) {
                                            int[] range_range = range[range_n];
                                            // Each area is {startRow, startColumn, endRow,
                                            // endColumn}, inclusive; for example {2, 0, 4, 3}
                                            // covers rows 2 to 4 and columns 0 to 3.
                                            if (cref.row >= range_range[0] && cref.row <= range_range[2]
                                                    && cref.col >= range_range[1] && cref.col <= range_range[3]) {
                                                match = true;
                                                break;
                                            }
                                        }
                                    } else if (cref.row == row && cref.col == column) {
                                        match = true;
                                    }
                                }
                            } else {
                                // Any reference that is not a CellRef is cast to CellRange, so
                                // fillCellRefs must produce only these two kinds.
                                boolean sheetMatch = false;
                                CellRange area = (CellRange) ref;
                                // A 3-D range is compared by sheet position, not by sheet index,
                                // since its sheets are a span in tab order.
                                int position = initialView.indexOfSheet(initialModel);
                                if (area.startSheet != area.endSheet) {
                                    int first = initialView.indexOfSheetById(area.startSheet);
                                    int last = initialView.indexOfSheetById(area.endSheet);
                                    // The ends of the span may be stored in either order; swapping
                                    // makes, for example, positions 5 and 2 cover 2 to 5.
                                    if (last < first) {
                                        int swap = first;
                                        first = last;
                                        last = swap;
                                    }
                                    if (area.docName.equals(name) && first <= position && last >= position) {
                                        sheetMatch = true;
                                    }
                                } else if (area.docName.equals(name) && area.startSheet == sheetIndex) {
                                    sheetMatch = true;
                                }
                                if (sheetMatch) {
                                    if (range != null) {
                                        for (int range_n = range.length - 1; range_n >= 0; range_n--) {
                                            int[] range_range = range[range_n];
                                            // Two areas overlap when neither lies wholly before
                                            // the other on either axis; partial overlap is enough.
                                            if (area.endRow >= range_range[0] && area.startRow <= range_range[2]
                                                    && area.endColumn >= range_range[1] && area.startColumn <= range_range[3]) {
                                                match = true;
                                                break;
                                            }
                                        }
                                    } else if (area.startRow <= row && area.endRow >= row
                                            && area.startColumn <= column && area.endColumn >= column) {
                                        match = true;
                                    }
                                }
                            }
                        }
                        if (match) {
                            refs.add(new CellRef(name, modelIndex, r, s));
                        }
                    }
                }
            }
        }

        // With single set, cells in other views that refer to this model are not collected.
        if (single) {
            return refs;
        }

        SpreadsheetView[] otherViews = SheetOps.findOtherViews(initialView, initialModel);
        // Treats a null result from findOtherViews as no other views.
        int t = otherViews == null ? 0 : otherViews.length;

        for (int v = 0; v < t; ++v) {
            SpreadsheetView oview = otherViews[v];
            if (oview != null) {
                String oname = oview.getName();
                Vector omodels = oview.getSheets();

                for (int index = omodels.size() - 1; index >= 0; --index) {
                    SheetModel2 omodel = (SheetModel2) omodels.get(index);
                    int modelIndex = omodel.getIndex();
                    int rowCount = omodel.getRowCount();

                    for (int oi = 0; oi < rowCount; ++oi) {
                        int ny = omodel.getColumnCount(oi);

                        for (int rf = 0; rf < ny; ++rf) {
                            Object obj = omodel.getCellObject(oi, rf);
                            if (obj instanceof SheetStorage) {
                                SheetStorage content = (SheetStorage) obj;
                                cellRefs.clear();
                                fillCellRefs(oview, omodel, oi, rf, content, cellRefs);

                                boolean ok = false;

                                for (int c = cellRefs.size() - 1; c >= 0; --c) {
                                    Object o = cellRefs.get(c);
                                    if (o instanceof CellRef) {
                                        CellRef ref = (CellRef) o;
                                        // In other views the range argument is ignored; only a
                                        // reference to the single cell (row, column) counts.
                                        if (ref.sheetId == sheetIndex && ref.sheetName.equals(name) && ref.row == row && ref.col == column) {
                                            ok = true;
                                            break;
                                        }
                                    } else {
                                        CellRange area = (CellRange) o;
                                        // Positions are taken from initialView, because the span
                                        // is a range of sheets in the target workbook, not in
                                        // oview.
                                        int position = initialView.indexOfSheet(initialModel);
                                        if (area.startSheet != area.endSheet) {
                                            int first = initialView.indexOfSheetById(area.startSheet);
                                            int last = initialView.indexOfSheetById(area.endSheet);
                                            if (last < first) {
                                                int swap = first;
                                                first = last;
                                                last = swap;
                                            }
                                            if (area.docName.equals(name) && first <= position && last >= position
                                                    && area.startRow <= row && area.endRow >= row
                                                    && area.startColumn <= column && area.endColumn >= column) {
                                                ok = true;
                                                break;
                                            }
                                        } else if (area.docName.equals(name) && area.startSheet == sheetIndex
                                                && area.startRow <= row && area.endRow >= row
                                                && area.startColumn <= column && area.endColumn >= column) {
                                            ok = true;
                                            break;
                                        }
                                    }
                                }

                                if (ok) {
                                    // The cell is recorded under the name of the view that holds
                                    // it, not under the target workbook name.
                                    refs.add(new CellRef(oname, modelIndex, oi, rf));
                                }
                            }
                        }
                    }
                }
            }
        }

        return refs;
    }

    /**
     * Returns the references in the formula of the cell at {@code row} and {@code column},
     * or null when the cell holds no formula.
     * @param column the target column in {@code SheetModel2}.
     * @param row the target row in {@code SheetModel2}.
     */
    public static Vector getCellRanges(SpreadsheetView sheet, SheetModel2 sheetModel2, int row, int column) {
        // Returns null, not an empty vector, when either argument is null or the cell holds no
        // formula; callers must tell these cases apart.
        if (sheet != null && sheetModel2 != null) {
            Object obj = sheetModel2.getCellObject(row, column);

            if (obj instanceof SheetStorage) {
                boolean loop = false;
                int rowim = 0;
                int colim = 0;
                SheetStorage content = (SheetStorage) obj;
                FormulaToken[] frags;
                // array formula cells use the formula of their array area, relative to its first cell
                if (content.getSize() == 1) {
                    int index = content.getCount();
                    ArrayArea ranges = sheetModel2.getArrayAreas()[index];
                    frags = ranges.getFormula().getTokens();
                    // For example, cell (7, 3) in an area starting at (5, 2) gives the offsets 2
                    // and 1.
                    rowim = row - ranges.getFirstRow();
                    colim = column - ranges.getFirstColumn();
                    loop = true;
                } else {
                    frags = content.getItems();
                }

                Vector ranges = new Vector();
                FormulaRefs.collectRanges(ranges, frags, loop, rowim, colim, sheet, sheetModel2);
                return ranges;
            }
        }

        return null;
    }

    private static void collectMatchingRefs(SheetModel2 sheetModel2, String name, int sheetIndex, CellRange range, boolean check, Vector references, Vector refs) {
        scanRefs(sheetModel2, name, sheetIndex, range, check, references, refs, false);
    }

    /**
     * Scans the formula cells of <code>sheetModel2</code> for references to <code>range</code> on the sheet model
     * identified by <code>name</code> and <code>sheetIndex</code>, and adds a <code>CellRef</code> for each
     * referencing cell to <code>references</code>.
     * @param range the range to find.
     * @param ignoreGivenName true to record the found cells under <code>name</code> and to match references spanning
     *                        several sheets by sheet position; false to record them under the name of the scanned view.
     * @param refs the utility vector to use.
     */
    private static void scanRefs(SheetModel2 sheetModel2, String name, int sheetIndex, CellRange range, boolean ignoreGivenName, Vector references, Vector refs, boolean checkLoops) {
        SpreadsheetView sheet = sheetModel2.getSheet();
        // With ignoreGivenName false, the cell is recorded under the scanned view's name, so the
        // caller can tell which workbook holds it.
        String valname = ignoreGivenName ? name : sheet.getName();
        int index = sheetModel2.getIndex();
        RangeIterator iter = sheetModel2.getActiveRange();
        while (iter.hasNext()) {
            CellData cd = (CellData) iter.next();
            Object obj = cd.getValue();
            if (obj instanceof SheetStorage) {
                SheetStorage content = (SheetStorage) obj;
                boolean loop = false;
                // Tokens of type 23 or 24 set loop; the other tokens are only read when checkLoops
                // is set.
                if (checkLoops) {
                    FormulaToken[] frags = content.getItems();
                    if (content.getSize() == 1) {
                        frags = sheetModel2.getArrayAreas()[content.getCount()].getFormula().getTokens();
                    }
                    int i;
                    for (i = 0; i < frags.length; ++i) {
                        if (frags[i].type == 23 || frags[i].type == 24) {
                            loop = true;
                            break;
                        }
                    }
                }
                // Type 3 cells are skipped before any references are read.
                if (content.getSize() == 3) {
                    continue;
                }
                // startIndex and endIndex give the current cell's row and column here.
                int row = iter.startIndex();
                int column = iter.endIndex();
                // shared formulas are only checked at the first cell of their range
                if (content.getSize() == 2) {
                    CellRange area = CellStyle.getSharedRange(sheetModel2, content.getCount());
                    if (area == null) {
                        continue;
                    }
                    int sr = area.getStartRow(), sc = area.getStartColumn();
                    if (row != sr || column != sc) {
                        continue;
                    }
                }
                refs.clear();
                fillCellRefs(sheet, sheetModel2, row, column, content, refs);
                boolean ready = false;
                for (int c = refs.size() - 1; c >= 0; c--) {
                    Object cobj = refs.get(c);
                    if (cobj instanceof CellRef) {
                        CellRef ref = (CellRef) cobj;
                        if (ref.sheetId == sheetIndex) {
                            boolean cover = range.contains(ref.row, ref.col);
                            // With checkLoops set and no loop token, the reference must also pass
                            // containsRange for the single cell.
                            if (cover && ref.sheetName.equals(name) && (!checkLoops || (loop || range.contains(ref.row, ref.col, ref.row, ref.col)))) {
                                ready = true;
                                break;
                            }
                        }
                    } else {
                        CellRange ref = (CellRange) cobj;
                        boolean cover = range.intersects(ref.startRow, ref.startColumn, ref.endRow, ref.endColumn);
                        if (cover && ref.docName.equals(name)) {
                            // With checkLoops set and no loop token, a range reference counts only
                            // when its rows span all rows of range.
                            if (!checkLoops || loop || (range.getFirstRow() >= ref.startRow && range.getLastRow() <= ref.endRow)) {
                                // Same-workbook scans accept 3-D spans that include the target
                                // sheet by position; other workbooks need a reference to exactly
                                // that sheet.
                                if (ignoreGivenName) {
                                    // The document named in the reference must be open, because
                                    // its view is used without a null check.
                                    boolean isIn = isIndexBetween(sheetModel2.getSheet().getAppContext().getDocumentManager().findBinder(ref.docName).getView(), ref.startSheet, ref.endSheet, sheetIndex);
                                    if (isIn) {
                                        ready = true;
                                        break;
                                    }
                                } else {
                                    if (ref.startSheet == sheetIndex && ref.startSheet == ref.endSheet) {
                                        ready = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                if (ready) {
                    references.add(new CellRef(valname, index, row, column));
                }
            }
        }
    }

    private static boolean isIndexBetween(SpreadsheetView view, int ref1, int ref2, int sheetIndex) {
        // Turns sheet indexes into tab positions, so that ref1 must come no later than ref2 in tab
        // order for a match.
        ref1 = view.indexOfSheetById(ref1);
        ref2 = view.indexOfSheetById(ref2);
        sheetIndex = view.indexOfSheetById(sheetIndex);
        return ref1 <= sheetIndex && sheetIndex <= ref2;
    }

    /**
     * Finds the cells whose formulas refer to the given range of the <code>SheetModel2</code> model at
     * <code>sheetIndex</code>.
     * @param name the name of the workbook which owns the range.
     * @param sheetIndex the index of the <code>SheetModel2</code> model in workbook <code>name</code>.
     * @return a <code>Vector</code> of <code>CellRef</code> objects for the referencing cells.
     * @see CellRef
     */
    public static Vector findRangeRefs(AppContext2 context, String name, int sheetIndex, int startRow, int startColumn, int endRow, int endColumn) {
        return findRangeRefsInSheets(context, name, sheetIndex, startRow, startColumn, endRow, endColumn, false);
    }

    /**
     * Finds the cells whose formulas refer to the given range of the <code>SheetModel2</code> model at
     * <code>sheetIndex</code>.
     * @param name the name of the workbook which owns the range.
     * @param sheetIndex the index of the <code>SheetModel2</code> model in workbook <code>name</code>.
     * @param checkLoops true to check hidden recursive loops.
     * @return a <code>Vector</code> of <code>CellRef</code> objects for the referencing cells.
     * @see CellRef
     */
    public static Vector findRangeRefsInSheets(AppContext2 context, String name, int sheetIndex, int startRow, int startColumn, int endRow, int endColumn, boolean checkLoops) {
        Vector refs = new Vector();
        Vector vec = new Vector();

        Document2 document = context.getDocumentManager().findBinder(name);
        SpreadsheetView sheetView = document.getView();
        SheetModel2 sheetModel2 = sheetView.getSheetByIndex(sheetIndex);

        CellRange range = new CellRange(startRow, startColumn, endRow, endColumn);
        // Index 100000 and above goes straight to one sheet model, without checking other models
        // or other views.
        if (sheetIndex >= 100000) {
            // Here check is true, so found cells are recorded under name.
            collectMatchingRefs(sheetModel2, name, sheetIndex, range, true, refs, vec);
            return refs;
        }

        Vector models = sheetView.getSheets();
        for (int k = models.size() - 1; k >= 0; k--) {
            SheetModel2 sheetModel2_ = (SheetModel2) models.get(k);
            scanRefs(sheetModel2_, name, sheetIndex, range, true, refs, vec, checkLoops);
        }

        SpreadsheetView[] otherSheets = SheetOps.findOtherViews(sheetView, sheetModel2);
        if (otherSheets == null) {
            return refs;
        }

        for (int i = 0; i < otherSheets.length; i++) {
            SpreadsheetView sheetView_ = otherSheets[i];
            if (sheetView_ != null) {
                models = sheetView_.getSheets();
                for (int k = models.size() - 1; k >= 0; k--) {
                    SheetModel2 sheetModel2_ = (SheetModel2) models.get(k);
                    // In other views check is false, so cells are recorded under their own view's
                    // name and 3-D spans do not match.
                    collectMatchingRefs(sheetModel2_, name, sheetIndex, range, false, refs, vec);
                }
            }
        }

        return refs;
    }

    /**
     * Fills <code>refs</code> with every reference in the formula of a cell.
     * @param sheetModel2 the <code>SheetModel2</code> targetted.
     * @param row the target row in <code>SheetModel2</code> model.
     * @param column the target column in <code>SheetModel2</code> model.
     * @param content the target content in <code>SheetModel2</code> model.
     */
    public static void fillCellRefs(SpreadsheetView srcView, SheetModel2 sheetModel2, int row, int column, SheetStorage content, Vector refs) {
        // A type 1 cell reads its array area's formula with an offset from the area's first cell,
        // so relative references shift for this cell.
        if (content.getSize() == 1) {
            int index = content.getCount();
            ArrayArea ranges = sheetModel2.getArrayAreas()[index];
            FormulaRefs.collectRanges(refs, ranges.getFormula().getTokens(), true, row - ranges.getFirstRow(), column - ranges.getFirstColumn(), srcView, sheetModel2);
        } else {
            FormulaToken[] frags = content.getItems();
            // Other types use no offset, which resolves shared formulas as seen from their own
            // cell.
            FormulaRefs.collectRanges(refs, frags, true, 0, 0, srcView, sheetModel2);
        }
    }

    /**
     * Returns the references in the cell at <code>row</code> and <code>column</code> of the sheet model at
     * <code>sheetIndex</code> of workbook <code>name</code>.
     * @param name the name of the workbook.
     * @param sheetIndex the index of the sheet model in the workbook.
     * @param row the row which contains the cell to scan.
     * @param column the column which contains the cell to scan.
     * @return the references of the target cell.
     */
    public static Vector getCellRefs(AppContext2 context, String name, int sheetIndex, int row, int column) {
        Vector refs = new Vector();
        // The document must exist, but a missing view or sheet model gives an empty vector.
        Document2 document = context.getDocumentManager().findBinder(name);
        SpreadsheetView sheet = document.getView();
        if (sheet != null) {
            SheetModel2 sheetModel2 = sheet.getSheetByIndex(sheetIndex);
            if (sheetModel2 != null) {
                Object obj = sheetModel2.getCellObject(row, column);
                if (obj instanceof SheetStorage) {
                    SheetStorage content = (SheetStorage) obj;
                    fillCellRefs(sheet, sheetModel2, row, column, content, refs);
                }
            }
        }
        return refs;
    }

    public static boolean isInSheetIndexes(SpreadsheetView sheet, int[] sheetIndexes, SheetModel2 sheetModel2) {
        // A model from another view never matches, even when its sheet index is in the list.
        if (sheetModel2.getSheet() != sheet) {
            return false;
        }
        // Assumes every SheetModel2 reached here is a SheetContent.
        int index = ((SheetContent) sheetModel2).sheetIndex;
        for (int i = sheetIndexes.length - 1; i >= 0; i--) {
            if (index == sheetIndexes[i]) {
                return true;
            }
        }
        return false;
    }

    private static void applyCellFlag(SheetContent content, int row, int column, SheetStorage scontent, boolean ico, boolean record) {
        scontent.setCompressed(ico);
        // The flag is always set; the cell is passed to the recalculation controller only when
        // record is set.
        if (record) {
            RecalcController.setCellContent(content, row, column, scontent);
        }
    }

    /**
     * Flips the flag of the formula cells in all <code>SheetModel2</code> models of <code>view</code>, and passes
     * to the recalculation controller the cells whose formulas refer to <code>srcView</code>.
     * @param view the view whose sheet models are scanned.
     * @param srcView the referenced view.
     * @param sheetIndexes the sheet indexes of <code>srcView</code> whose models are skipped unless <code>all</code> is set.
     * @param all true to scan every sheet model of <code>view</code>.
     */
    private static void updateReferences(SpreadsheetView view, SpreadsheetView srcView, int[] sheetIndexes, int[] current_sheetIndexes, boolean all) {
        Vector models = view.getSheets();

        for (int k = models.size() - 1; k >= 0; k--) {
            SheetModel2 modeli = (SheetModel2) models.get(k);
            // Without all, the given sheets of srcView are skipped; sheetIndexes may be null only
            // when all is true.
            if (all || !isInSheetIndexes(srcView, sheetIndexes, modeli)) {
                // set when any cell has been passed to the recalculation controller.
                int refsUpdated = 0;
                // The model-wide flag flips once per pass; cells already flipped no longer match
                // shared, so they are skipped.
                boolean shared = modeli.isCompressed();
                int row_n = modeli.getRowCount();
                for (int row = 0; row < row_n; ++row) {
                    int column_n = modeli.getColumnCount(row);
                    for (int column = 0; column < column_n; ++column) {
                        Object obj = modeli.getCellObject(row, column);
                        if (obj instanceof SheetStorage) {
                            SheetStorage content = (SheetStorage) obj;
                            int type = content.getSize();
                            if (type == 3) {
                                continue;
                            }
                            // only cells whose flag still matches the sheet's flag are handled.
                            if (content.isCompressed() ^ shared) {
                                continue;
                            }
                            int index2 = 0;
                            RangeSelection ranges = null;
                            FormulaToken[] frags;
                            if (type == 1) {
                                index2 = content.getCount();
                                ranges = (RangeSelection) modeli.getArrayAreas()[index2];
                                frags = ranges.getFormula().getTokens();
                            } else {
                                frags = content.getItems();
                            }
                            boolean relative_refs = CellDrawing.refersTo(view, modeli, frags, srcView, current_sheetIndexes, all);

                            // An array or shared formula flips every cell of its group at once, so
                            // the skip above stops it being handled twice.
                            if (type == 1) {
                                int index = ranges.startRow;
                                int index_n = ranges.endRow;
                                int i = ranges.startColumn;
                                int i_n = ranges.endColumn;
                                for (int r = index; r <= index_n; ++r) {
                                    for (int c = i; c <= i_n; ++c) {
                                        Object obj0 = modeli.getCellObject(r, c);
                                        if (obj0 instanceof SheetStorage) {
                                            SheetStorage scontent = (SheetStorage) obj0;
                                            // Only cells of the same array area are flipped; other
                                            // cells inside the bounds are left as they are.
                                            if (scontent.getSize() == 1 && scontent.getCount() == index2) {
                                                applyCellFlag((SheetContent) modeli, r, c, scontent, !shared, relative_refs);
                                            }
                                        }
                                    }
                                }
                            } else if (type == 2) {
                                CellRange area = CellStyle.getSharedRange(modeli, content.getCount());
                                if (area != null) {
                                    int sr = area.getStartRow(), er = area.getEndRow(), sc = area.getStartColumn(), ec = area.getEndColumn();
                                    int j, i0;
                                    for (j = sr; j <= er; ++j) {
                                        for (i0 = sc; i0 <= ec; ++i0) {
                                            Object obj0 = modeli.getCellObject(j, i0);
                                            if (obj0 instanceof SheetStorage) {
                                                applyCellFlag((SheetContent) modeli, j, i0, (SheetStorage) obj0, !shared, relative_refs);
                                            }
                                        }
                                    }
                                }
                            } else {
                                applyCellFlag((SheetContent) modeli, row, column, content, !shared, relative_refs);
                            }

                            if (relative_refs) {
                                refsUpdated = 1;
                            }
                        }
                    }
                }
                // Flipping after the scan keeps every cell's flag equal to the model's flag again.
                modeli.setCompressed(!shared);
                if (refsUpdated == 1) {
                    modeli.setDirty(true);
                }
            }
        }
    }

    /**
     * Updates the formula cells of the given views which refer to <code>view</code>.
     * @param referencesModel pairs of elements: a <code>SpreadsheetView</code> object followed by the
     * <code>int[]</code> object passed on as the sheet indexes of <code>view</code> for that view.
     * @param view the referenced view.
     */
    public static void updateSheetReferences(SpreadsheetView view, Object[] referencesModel) {
        if (referencesModel == null) {
            return;
        } else {
            Object obj;
            // Items at even positions are views and the next item holds their positions; an odd
            // length throws on the last view.
            for (int i = 0, i_n = referencesModel.length; i < i_n; i += 2) {
                obj = referencesModel[i];
                updateReferences((SpreadsheetView) obj, view, null, (int[]) referencesModel[i + 1], true);
            }
        }
    }

    /**
     * Updates the formula cells of all views which refer to the given sheets of <code>view</code>.
     * @param view the referenced view.
     * @param sheetIndexes the sheet indexes in <code>view</code>.
     */
    public static void updateRangeReferences(SpreadsheetView view, int[] sheetIndexes) {
        int length_ = sheetIndexes.length, value;
        int[] indexes_ = new int[length_];
        // Turns the sheet indexes into tab positions; this array goes to refersTo, while the raw
        // indexes are used to skip sheets.
        while (length_-- > 0) {
            value = sheetIndexes[length_];
            indexes_[length_] = view.indexOfSheetById(value);
        }
        Vector sheets = collectSheetsWithRanges(view, sheetIndexes);
        for (int index = sheets.size() - 1; index >= 0; index--) {
            updateReferences((SpreadsheetView) sheets.get(index), view, sheetIndexes, indexes_, false);
        }
    }

}
