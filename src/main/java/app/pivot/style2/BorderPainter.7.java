package app.pivot.style2;
import app.format2.CellStyle;
import emo.doors.CellRange;
import app.pivot.FormulaEvaluator;
import app.pivot.PivotCellType;
import app.pivot.PivotStyleManager;
import app.sheet.filter.CellRangeResolver;
import java.util.Vector;

public class BorderPainter {

    private static int defaultSpan = 1;
    private static int outerIndex = 255;
    /**
     * One past outerIndex, 256 as the code stands; the int triples use it as the end bound beside
     * outerIndex.
     */
    private static int outerIndexEnd = BorderPainter.outerIndex + 1;

    /**
     * Not read by collectBorderCells.
     */
    private static String[] pivotStyleNames = {
        "PivotStyleLight8", "PivotStyleLight9", "PivotStyleLight10", "PivotStyleLight11",
        "PivotStyleLight12", "PivotStyleLight13", "PivotStyleLight14"
    };

    /**
     * 获取需要加边框的单元格，放在Vector中返回。
     */
    private static Vector collectBorderCells(FormulaEvaluator evaluator, boolean byRow) {
        Vector vec = new Vector();
        CellRangeResolver resolver = evaluator.getResolver();
        boolean colInner = false;
        boolean rowInner = false;
        int pageFieldCount = resolver.getPageFields().size();
        PivotStyleManager psm = evaluator.getStyleManager();
        if (byRow && resolver.isColumnAreaShown()) {
            int colFieldCount = resolver.getColumnFields().size();
            // A column area holding only the data field, with data on columns, gets no borders.
            if (colFieldCount > 0 && (colFieldCount != 1 || !resolver.isDataOnColumns())) {
                CellRange dataRange = evaluator.getColumnAreaRange();
                int dr_s_row = dataRange.getStartRow();
                int dr_e_row = dataRange.getEndRow();
                int dr_e_col = dataRange.getEndCol();
                CellRange range = evaluator.getTableRange();
                int start_row = range.getStartRow();
                int start_col = range.getStartCol();
                // The outer loop counter c walks from the area's end column down to, but not
                // including, its start row, yet c is stored as the CellRange row and offset from
                // the table's start row. The inner r goes from the area's start column to its end
                // row. Keep this pairing when editing, since the hit code and the stored range
                // both depend on it.
                for (int c = dr_e_col; c > dr_s_row; --c) {
                    for (int r = dataRange.getStartCol(); r <= dr_e_row; ++r) {
                        // The hit code is computed from coordinates relative to the table's
                        // top-left corner.
                        int type = PivotCellType.typeOf(psm.computeHitCode(evaluator, c - start_row, r - start_col));
                        // Cell types 9 and 10 get a border entry; any other type only sets
                        // rowInner.
                        if (type == 9 || type == 10) {
                            colInner = true;
                            if (resolver.isDataOnColumns()) {
                                if (resolver.isCompactForm()) {
                                    Object[] styleInfo = new Object[6];
                                    CellRange cacheRange = new CellRange(c, r, c, r);
                                    styleInfo[0] = cacheRange;
                                    styleInfo[1] = -1;
                                    styleInfo[2] = 0;
                                    styleInfo[3] = null;
                                    CellStyle format = new CellStyle();
                                    // The offset is 0 or negative relative to the last scanned
                                    // line, shifted by the page field count. For example, c ==
                                    // dr_e_col with 2 page fields gives 1.
                                    format.setOffset(c - dr_e_col + pageFieldCount - 1);
                                    styleInfo[4] = format;
                                    Vector styleIDs = new Vector();
                                    // -2 is the only style id placed in the Vector.
                                    styleIDs.add(Integer.valueOf(-2));
                                    styleInfo[5] = styleIDs;
                                    vec.add(styleInfo);
                                } else {
                                    Object[] styleInfo = new Object[6];
                                    CellRange cacheRange = new CellRange(c, r, c, r);
                                    styleInfo[0] = cacheRange;
                                    styleInfo[1] = -1;
                                    styleInfo[2] = 0;
                                    // The last inner position is replaced by outerIndex, unless it
                                    // is also the first one. For a single-position span the
                                    // relative index is kept.
                                    int outerEndCol = (r != dataRange.getStartCol() && r == dr_e_row) ?
                                        outerIndex : r - start_col;
                                    int[] range1 = new int[]{outerEndCol, defaultSpan, outerIndexEnd};
                                    styleInfo[3] = range1;
                                    CellStyle format = new CellStyle();
                                    format.setOffset(c - dr_e_col + pageFieldCount - 1);
                                    styleInfo[4] = format;
                                    Vector styleIDs = new Vector();
                                    styleIDs.add(Integer.valueOf(-2));
                                    styleInfo[5] = styleIDs;
                                    vec.add(styleInfo);
                                }
                            } else if (resolver.isCompactForm()) {
                                Object[] styleInfo = new Object[6];
                                CellRange cacheRange = new CellRange(c, r, c, r);
                                styleInfo[0] = cacheRange;
                                styleInfo[1] = -1;
                                styleInfo[2] = 0;
                                styleInfo[3] = null;
                                styleInfo[4] = null;
                                styleInfo[5] = -1;
                                vec.add(styleInfo);
                            } else {
                                Object[] styleInfo = new Object[6];
                                CellRange cacheRange = new CellRange(c, r, c, r);
                                styleInfo[0] = cacheRange;
                                styleInfo[1] = -1;
                                styleInfo[2] = 0;
                                int outerEndCol = (r != dataRange.getStartCol() && r == dr_e_row) ?
                                    outerIndex : r - start_col;
                                int[] range2 = new int[]{outerEndCol, defaultSpan, outerIndexEnd};
                                styleInfo[3] = range2;
                                styleInfo[4] = null;
                                styleInfo[5] = -1;
                                vec.add(styleInfo);
                            }
                        } else {
                            rowInner = true;
                        }
                    }
                    // Scanning stops after the first outer step in which both flags are set.
                    // Because the flags are never reset, they stay true from earlier steps.
                    if (colInner && rowInner) break;
                }
            }
        }

        if (!byRow && resolver.isRowAreaShown()) {
            int rowFieldCount = resolver.getRowFields().size();
            int colFieldCount = resolver.getColumnFields().size();
            // Borders are drawn when the row area holds real fields besides a lone data field on
            // rows. They are also drawn when the only column field is the data field on columns.
            if (rowFieldCount > 0 && (rowFieldCount != 1 || !resolver.isDataOnRows()) || (colFieldCount == 1 && resolver.isDataOnColumns())) {
                CellRange dataRange = evaluator.getRowAreaRange();
                int dr_s_row = dataRange.getStartCol();
                int dr_e_row = dataRange.getEndCol();
                int dr_e_col = dataRange.getEndRow();
                // The row scan starts one past the area's first row.
                int start_col = dataRange.getStartRow() + 1;
                CellRange range = evaluator.getTableRange();
                int start_row = range.getStartRow();
                int start_col1 = range.getStartCol();

                // With no row fields and only the data field on columns, the scan bounds move to
                // the table's own start.
                if (colFieldCount == 1 && resolver.isDataOnColumns() && rowFieldCount == 0) {
                    dr_s_row = range.getStartCol();
                    start_col = range.getStartRow();
                }

                // The same swapped naming applies here as in the column pass. r walks from the
                // area's end row down to, but not including, its start column, and c runs across
                // the stored column bounds.
                for (int r = dr_e_col; r > dr_s_row; --r) {
                    for (int c = start_col; c <= dr_e_row; ++c) {
                        int type = PivotCellType.typeOf(psm.computeHitCode(evaluator, c - start_row, r - start_col1));
                        if (type == 9 || type == 10) {
                            rowInner = true;
                            if (resolver.isDataOnRows()) {
                                Object[] styleInfo = new Object[6];
                                CellRange cacheRange = new CellRange(c, r, c, r);
                                styleInfo[0] = cacheRange;
                                styleInfo[1] = -1;
                                styleInfo[2] = 0;
                                // A single row field gets no int triple.
                                if (rowFieldCount == 1) {
                                    styleInfo[3] = null;
                                } else {
                                    // Here the end bound of the triple takes outerIndexEnd at the
                                    // last position. In the column pass the first element takes
                                    // outerIndex instead.
                                    int outerEndRow1 = (c != dataRange.getStartRow() && c == dr_e_row) ? outerIndexEnd : c - start_row;
                                    int[] range3 = new int[]{outerIndex, defaultSpan, outerEndRow1};
                                    styleInfo[3] = range3;
                                }

                                CellStyle format = new CellStyle();
                                // The offset is derived as in the column pass, but from r and the
                                // area's end row.
                                format.setOffset(r - dr_e_col + pageFieldCount - 1);
                                styleInfo[4] = format;
                                Vector styleIDs = new Vector();
                                styleIDs.add(Integer.valueOf(-2));
                                styleInfo[5] = styleIDs;
                                vec.add(styleInfo);
                            } else {
                                Object[] styleInfo = new Object[6];
                                CellRange cacheRange = new CellRange(c, r, c, r);
                                styleInfo[0] = cacheRange;
                                styleInfo[1] = -1;
                                styleInfo[2] = 0;
                                if (rowFieldCount == 1) {
                                    styleInfo[3] = null;
                                } else {
                                    int outerEndRow2 = (c != dataRange.getStartRow() && c == dr_e_row) ? outerIndexEnd : c - start_row;
                                    int[] range4 = new int[]{outerIndex, defaultSpan, outerEndRow2};
                                    styleInfo[3] = range4;
                                }
                                styleInfo[4] = null;
                                styleInfo[5] = -1;
                                vec.add(styleInfo);
                            }
                        } else {
                            colInner = true;
                        }
                    }
                    if (rowInner && colInner) break;
                }
            }
        }

        return vec;
    }


}
