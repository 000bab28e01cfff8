package app.sheet.edit4;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.format2.CellStyle2;
import app.sheet.edit4.commands.TableSelectionAction;
import app.sheet.style.CellStyle;
import app.text.api.model.CellRef;
import app.text.api.model.DocumentModel;
import app.text.api.model.TextEvent;
import app.layout.page.ContainerNode;
import app.layout.page.FlagSet;
import app.layout.page.PageLayout;
import app.layout.page.PageNode;
import app.layout.page.ShapeNode;
import text.lookup.OffsetLocator;
import app.border2.TableHelper;
import sheet.edit.CompoundEdit;
import app.style2.ViewRefresher;
import app.style2.WpDocument;
import game.commonkit.ReflectUtil;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.interfaces.spreadsheet.CellData;
import java.util.ArrayList;
import java.util.Vector;

public class RangeEditor {

    /**
     * Returns the smallest minY and largest maxY over the cells covering each [start, end) offset
     * pair in ranges. The array must hold an even count of values. With an empty array the result
     * is {MAX_VALUE, MIN_VALUE}.
     */
    public static int[] rangeColumnBounds(DocumentModel doc,
                                          ShapeNode node, long[] ranges) {
        int a = Integer.MAX_VALUE, b = Integer.MIN_VALUE, tmp;
        int[] rc = new int[2];
        PageLayout cl;
        for (int n = 0; n < ranges.length; n += 2) {
            cl = node.getLayoutAt(ranges[n], doc);
            if ((tmp = cl.getRange().getMinY()) < a) a = tmp;
            // If the range ends inside the first cell, that cell supplies the right edge.
            // Otherwise the cell holding the last character (end - 1) supplies it.
            if (ranges[n + 1] <= cl.getEndBound()) {
                tmp = cl.getRange().getMaxY();
            } else {
                cl = node.getLayoutAt(ranges[n + 1] - 1, doc);
                // A merged cell defers to its previous cell for the edge.
                if (cl.isMerged()) cl = cl.getPrevious();
                tmp = cl.getRange().getMaxY();
            }
            if (tmp > b) b = tmp;
        }
        rc[0] = a;
        rc[1] = b;
        return rc;
    }

    /**
     * Binary search over the children numbered lo..hi for the one whose Y span contains y. The
     * children must be sorted by Y and must not overlap. Returns -1 when no child covers y.
     */
    protected static int searchCellIndex(ContainerNode n, int y,
                                         int lo, int hi) {
        int mid;
        while (lo <= hi) {
            mid = (lo + hi) >> 1;
            CellRange i = ((PageLayout) n.getChildAt(
                    mid)).getRange();
            if (i.getMinY() <= y && y <= i.getMaxY()) return mid;

            if (y < i.getMinY()) {
                hi = mid - 1;
            } else {
                lo = mid + 1;
            }
        }
        return -1;
    }

    /**
     * Same search over the whole row. A cell spanning several columns matches any y inside its
     * span.
     */
    public static int indexOfCellAt(ContainerNode node, int x) {
        int bottom = 0;
        int top = node.getChildCount() - 1;
        int mid;
        while (bottom <= top) {
            mid = (bottom + top) >> 1;
            CellRange ri = ((PageLayout) node.getChildAt(
                    mid)).getRange();
            //将跨单元格的区域也视为相交
            if (ri.getMinY() <= x && x <= ri.getMaxY()) {
                return mid;
            }
            if (x < ri.getMinY()) {
                top = mid - 1;
            } else {
                bottom = mid + 1;
            }
        }
        return -1;
    }

    /**
     * Clamps the length to at least 1 and the position to at least 0 before the event is created.
     */
    public static TextEvent newRangeAt(DocumentModel doc, long pos, long len, int type) {
        if (len < 1) len = 1;
        if (pos < 0) pos = 0;
        return (((WpDocument) doc).createEvent(doc, pos, len, type, 0));
    }

    /**
     * Clears cells and suspends layout before firing the event. Type 1 means insert, type 2 means
     * remove, and anything else is fired as a change. A length below 1 is raised to 1.
     */
    public static void applyCellUpdate(DocumentModel doc, ShapeNode table,
                                       TextEvent evt) {
        clearCells(doc, table);
        suspendLayout(doc);
        if (evt.getLength() < 1) evt.setLength(1);
        if (evt.getType() == 1) {
            ((WpDocument) doc).fireInsertUpdate(evt);
        } else if (evt.getType() == 2) {
            ((WpDocument) doc).fireRemoveUpdate(evt);
        } else {
            ((WpDocument) doc).fireChangedUpdate(evt);
        }
    }

    /**
     * Checks that, in every row, each cell's attribute children chain end to start with no
     * reversed runs, skipping plain-format runs. It also checks that neighbouring cells share
     * offset bounds, and, unless merged, that their Y spans are contiguous. A null cell fails the
     * check.
     */
    private static boolean isTableConsistent(DocumentModel doc, ShapeNode node) {
        int first = node.getFirstRowIndex();
        int last = node.getLevel7();
        ContainerNode row;
        int i, j, n;
        PageLayout cell, next;
        ArrayList list;
        FtRangeAttr a;
        for (i = first; i <= last; i++) {
            row = node.getRowAt(i);
            n = row.getChildCount();
            for (j = 0; j < n; j++) {
                cell = (PageLayout) row.getChildAt(j);
                if (cell == null) return false;
                list = cell.getChildren();
                int cc = list.size();
                if (cc > 1) {
                    a = (FtRangeAttr) list.get(0);
                    if (!isPlainFormat(doc, a)) {
                        if (a.getStartPos() > a.getEndPos()) return false;
                    }
                    for (int k = 1; k < cc; k++) {
                        if (isPlainFormat(doc, (FtRangeAttr) list.get(k))
                                || isPlainFormat(doc, (FtRangeAttr) list.get(k - 1)))
                            continue;
                        if ((((FtRangeAttr) list.get(k)).getStartPos() !=
                                ((FtRangeAttr) list.get(k - 1)).getEndPos())) {
                            return false;
                        }
                        if (((FtRangeAttr) list.get(k)).getStartPos() >
                                ((FtRangeAttr) list.get(k)).getEndPos()) {
                            return false;
                        }
                    }
                }
                next = cell.getNext();
                if (next != null) {
                    if (cell.getEndBound() != next.getStartBound()
                            || !cell.isMerged() && cell.getRange().getMaxY() + 1 !=
                                    next.getRange().getMinY()) return false;
                }
            }
        }
        return true;
    }

    /**
     * Records an undoable selection action before building the change, so undo sees it first. The
     * change covers the single cell first.
     */
    public static FlagSet newTableSelection(ShapeNode table, PageLayout first, TextEvent evt) {
        DocumentModel doc = table.getDocument();
        if (doc.isRecording()) {
            doc.record(new TableSelectionAction(table, first, evt, 4));
        }
        ContainerNode row = (ContainerNode) first.getParentNode();
        int pos = first.getIndex();
        PageNode[] len = {first};
        return new SegmentChange(table, row, row.getIndex(), pos, len, len, 4);
    }

    /**
     * Builds a new TableObject over columns startCol..endCol of the old table's rows. The order
     * matters here: merges, cell properties, the size setting, then per-cell styles are copied
     * into the destination sheet. Returns null when the old table's sheet cannot be found.
     */
    public static DoorsObject copySheetRange(TableObject oldTable, DoorData prevSheet,
                                             DoorData dest, int startCol, int endCol) {
        SheetModel2 sheet = prevSheet.getData().getView().getSheetById(oldTable.getSheetIndex());
        if (sheet == null) return null;
        int startRow = oldTable.getBeginRow(), endRow = oldTable.getFinishRow();
        Document2 doc2 = dest.getData();
        SpreadsheetView s = doc2.getView();
        // When the destination document has no view yet, one is created by reflection so that a
        // sheet model exists to copy into.
        if (s == null)
            s = (SpreadsheetView) (ReflectUtil.newInstanceWithArgs("emo.ss1.r", doc2));
        SheetModel2 xxx = s.getSheetModel();
        copyMergeRanges(sheet, xxx, oldTable, startCol, endCol);
        copyCellProperties(sheet, xxx);
        xxx.copy().getSettings().setSize(dest.size());
        copyRegionStyles(sheet, xxx, startCol, endCol, startRow, endRow);
        // The new object keeps the original row numbers. Its column extent is endCol - startCol,
        // which is the width minus one.
        TableObject aTableObj = new TableObject(0L, xxx.size(), 0, startRow, endCol - startCol, endRow);
        short[] xxx2 = oldTable.getAttributes();
        if (xxx2 != null) {
            // The attribute array is cloned so the two tables do not share it.
            xxx2 = (short[]) xxx2.clone();
            aTableObj.setAttributes(xxx2);
        }
        return aTableObj;
    }

    private static void copyRegionStyles(SheetModel2 src, SheetModel2 dest, int startCol, int endCol, int startRow, int endRow) {
        // Rows start at startRow - 1, so the row before the table is copied as well. Column -1 is
        // copied separately for each row, and its position is not shifted.
        for (int i = startRow - 1; i <= endRow; i++) {
            DoorsUtil.copyCell(src, -1, i,
                    dest, -1, i, 335544320);
        }
        for (int i = startCol; i <= endCol; i++) {
            for (int j = startRow - 1; j <= endRow; j++) {
                DoorsUtil.copyCell(src, i, j,
                        dest, i - startCol, j, 335544320);
            }
        }
    }

    private static void copyCellProperties(SheetModel2 aTable2, SheetModel2 aNewData) {
        Object[] props = aTable2.copy().getAllAsArray(203);
        if (props != null) {
            props = (Object[]) props.clone();
            aNewData.copy().setAllFromArray(203, props);
        }
        if (aTable2.getView().getTable().get(aTable2.getKey()) != null) {
            aNewData.setAttrTable(AttrTable.createAttrValue(aTable2.getData().getDocumentId(),
                    aNewData.getView().getDocContext(), 268435484,
                    aTable2.getKey(), 0));
        }
    }

    /**
     * Copies merges that touch the column window [startCol, endCol] into destSheet, shifted so
     * startCol becomes column 0. A merge fully inside is kept whole. A merge that starts inside is
     * clipped at endCol. A merge that ends inside is clipped at startCol. Merges entirely outside
     * the window are dropped. Example: with window 2..4, a merge over columns 3..6 becomes 1..2.
     */
    private static void copyMergeRanges(SheetModel2 srcSheet, SheetModel2 destSheet,
                                        ShapeNode oldTable, int startCol, int endCol) {
        Vector mergedRanges = srcSheet.getMergedRanges();
        Vector newMergedRanges = null;
        // When the source has no merges, or an empty list, destSheet receives null rather than an
        // empty vector.
        if (mergedRanges != null) {
            int size = mergedRanges.size();
            if (size > 0) {
                newMergedRanges = new Vector();
            }
            CellRange mg = null;
            for (int i = 0; i < size; i++) {
                mg = (CellRange) mergedRanges.get(i);
                if (mg.getMinX() >= startCol && mg.getMaxX() <= endCol) {
                    newMergedRanges.add(new CellRange(mg.getX1() - startCol, mg.getY1(), mg.getX2() - startCol, mg.getY2()));//合并区域完全包含于区域
                } else if (mg.getX1() >= startCol && mg.getX1() <= endCol) {//合并区域部分包含于区域
                    // A clip that leaves a single column is dropped unless the merge spans more
                    // than one row, so no one-cell merge is produced.
                    if (endCol > mg.getX1() || mg.getY2() > mg.getY1()) {
                        newMergedRanges.add(new CellRange(mg.getX1() - startCol, mg.getY1(), endCol - startCol, mg.getY2()));
                    }
                } else if (mg.getX2() >= startCol && mg.getX2() <= endCol) {
                    // The same one-cell check applies to the left-clipped case: the merge must
                    // still cover more than one column or more than one row.
                    if (mg.getX2() > startCol || mg.getY2() > mg.getY1()) {
                        newMergedRanges.add(new CellRange(0, mg.getY1(), mg.getX2() - startCol, mg.getY2()));
                    }
                }
            }
        }
        destSheet.setMergedRanges(newMergedRanges);
    }

    public static void insertText(DocumentModel doc, long offset,
                                  String text, CellRef attr) {
        ((WpDocument) doc).insertPlainText(offset, text, attr);
        ViewRefresher.refreshRange(doc, offset, text.length());
    }

    public static void insertTextWithRange(DocumentModel doc,
                                           long offset, String text, CellRef a1, CellRef inserted) {
        ((WpDocument) doc).insertAttrText(offset, text, a1, inserted, -2);
        ViewRefresher.refreshRange(doc, offset, text.length());
    }

    public static void insertTextConditional(DocumentModel doc,
                                             long offset, String text, CellRef a1, CellRef inserted, boolean conditional) {
        ((WpDocument) doc).insertAttrText(offset, text, a1, inserted, conditional ? -1 : -2);
        ViewRefresher.refreshRange(doc, offset, text.length());
    }

    /**
     * Debug output to standard out. It runs only when enabled is true.
     */
    static void dumpTableState(ShapeNode table, DocumentModel doc, String desp, boolean enabled) {
        if (!enabled) return;
        System.out.println("dump:======" + desp);
        dumpRowValueIds(table);
        dumpRowCells(table);
        dumpCellContents(table);
        SheetModel2 dd = TableHelper.getSheetAt(doc, table.getSheetIndex());
        dumpSheetContents(dd, doc, table.getFlipCount(), table.getAnchor());
        dumpSheetMerges(dd, doc);
        dumpMergeCheck(dd, table);
    }

    /**
     * Exceptions are swallowed so a malformed table cannot break the caller while dumping.
     */
    static void dumpRowValueIds(ShapeNode tableLayout) {
        try {
            System.out.println("---table----");
            PageLayout cellLayout;
            int rows = tableLayout.getFlipCount();
            int rr;
            int a1;
            for (a1 = 0; a1 < rows; a1++) {
                System.out.print("ROW:[" + a1 + "]");
                ContainerNode row = tableLayout.getRowAt(a1);
                rr = row.getChildCount();
                for (int i = 0; i < rr; i++) {
                    cellLayout = (PageLayout) row.getChildAt(i);
                    System.out.print(i + ":");
                    System.out.print(formatRange(cellLayout.getRange()) + ",");
                }
                System.out.println();
            }
        } catch (Exception ex) {
        }
    }

    static void dumpRowCells(ShapeNode tableLayout) {
        try {
            System.out.println("---table----");
            int rows = tableLayout.getFlipCount();
            int rr, i0;
            int a1;
            for (a1 = 0; a1 < rows; a1++) {
                System.out.print("ROW:[" + a1 + "]");
                ContainerNode row = tableLayout.getRowAt(a1);
                rr = row.getChildCount();
                PageLayout first = (PageLayout) row.getChildAt(0);
                // Indents by the first cell's starting column so the bars line up across rows.
                if (first.getRange().getY1() > 0) {
                    for (i0 = 0; i0 < first.getRange().getY1(); i0++)
                        System.out.print("     ");
                }
                for (int i = 0; i < rr; i++) {
                    printCellBar((PageLayout) row.getChildAt(i));
                }
                System.out.println();
            }
        } catch (Exception ex) {
        }
    }

    public static void printCellBar(PageLayout cell) {
        CellRange cr = cell.getRange();
        String msg = "";
        boolean m = cr.getY2() > cr.getX1();
        for (int i = cr.getY1(); i < cr.getY2() + 1; i++) {
            String aa = i == cr.getY1() ? "+" : ".";
            msg += aa;
            msg += "----";
        }
        System.out.print(msg);
    }

    public static String formatRange(CellRange r) {
        return "[" + r.getMinX() + "," + r.getMinY() + "~" + r.getMaxX() + "," +
                r.getMaxY() + "]";
    }

    static void dumpCellContents(ShapeNode tableLayout) {
        try {
            System.out.println("---table----");
            PageLayout cellLayout;
            int rows = tableLayout.getFlipCount();
            int rr;
            int a1;
            for (a1 = 0; a1 < rows; a1++) {
                System.out.print("[" + a1 + "]");
                ContainerNode row = tableLayout.getRowAt(a1);
                rr = row.getChildCount();
                for (int i = 0; i < rr; i++) {
                    cellLayout = (PageLayout) row.getChildAt(i);
                    System.out.print(i + ":");
                    Object co = cellLayout.getContent();
                    String text = "";
                    if (co == null)
                        text = "{----},";
                    else {
                        text = OffsetLocator.describeOffset(((RowSpanElement) co).getStartPosition(tableLayout.
                                getDocument()));
                        text += ",";
                    }
                    // Pads each entry to 10 characters to form columns.
                    for (int l = text.length(); l < 10; l++) text += " ";
                    System.out.print(text);
                }
                System.out.println();
            }
        } catch (Exception ex) {
        }
    }

    static void dumpSheetContents(DoorData dd, DocumentModel doc, int aCount, int col) {
        try {
            System.out.println("---sheet----");
            SheetModel2 sheet = (SheetModel2) dd;
            CellData cellData;
            for (int i = 0; i < aCount; i++) {
                System.out.print("[" + i + "]");
                for (int j = 0; j < col; j++) {
                    cellData = (CellData) sheet.getValue(i, j);
                    System.out.print(j + ":");
                    Object co = cellData.getContent();
                    String text = "";
                    if (co == null)
                        text = "{----},";
                    else {
                        text = OffsetLocator.describeOffset(((RowSpanElement) co).getStartPosition(doc));
                        text += ",";
                    }
                    for (int l = text.length(); l < 10; l++) text += " ";
                    System.out.print(text);
                }
                System.out.println();
            }
        } catch (Exception ex) {
        }
    }

    static void dumpSheetFlags(DoorData dd, DocumentModel doc, int aCount, int col) {
        try {
            System.out.println("---sheet----");
            SheetModel2 sheet = (SheetModel2) dd;
            CellData cellData;
            int j;
            for (int i = 0; i < aCount; i++) {
                System.out.print("[" + i + "]");
                for (j = 0; j < col; j++) {
                    cellData = (CellData) sheet.getValue(i, j);
                    System.out.print(j + ":");
                    Object co = cellData.getContent();
                    String text = "";
                    if (co == null) {
                        boolean b = TableHelper.getStyleOf(doc, sheet.size(),
                                i, j).merged;
                        text = b + ",";
                    } else {
                        boolean c = TableHelper.getStyleOf(doc, sheet.size(),
                                i, j).merged;
                        text = c + ",";
                    }
                    for (int l = text.length(); l < 10; l++) text += " ";
                    System.out.print(text);
                }
                System.out.println();
            }
        } catch (Exception ex) {
        }
    }

    static void dumpSheetMerges(DoorData dd, DocumentModel doc) {
        System.out.println("sheet merge");
        SheetModel2 sheet = (SheetModel2) dd;
        Vector ranges = sheet.getMergedRanges();
        if (ranges == null) return;
        int n = ranges.size();
        CellRange r;
        for (int i = 0; i < n; i++) {
            System.out.print("  ");
            r = (CellRange) ranges.get(i);
            System.out.print(formatRange(r));
        }
        System.out.println();
    }

    /**
     * Compares the locked multi-cell spans in the layout with the sheet's merge list. It reports a
     * count mismatch, or the first layout span missing from the sheet.
     */
    static void dumpMergeCheck(//merge correct
                               DoorData dd, ShapeNode tbNode) {
        int rr = tbNode.getFlipCount();
        PageLayout cellLayout;
        Vector ranges2 = new Vector();
        for (int rwid = 0; rwid < rr; rwid++) {
            ContainerNode row = tbNode.getRowAt(rwid);
            int rc = row.getChildCount();
            for (int i = 0; i < rc; i++) {
                cellLayout = (PageLayout) row.getChildAt(i);
                if (cellLayout.isLocked()) {
                    if (cellLayout.getRange().getRowSpan() > 1 ||
                            cellLayout.getRange().getColSpan() > 1) {
                        ranges2.add(cellLayout.getRange());
                    }
                }
            }
        }
        System.out.println("table merge");
        int n = ranges2.size();
        CellRange r;
        for (int i = 0; i < n; i++) {
            System.out.print("  ");
            r = (CellRange) ranges2.get(i);
            System.out.print(formatRange(r));
        }
        System.out.println();
        SheetModel2 sheet2 = (SheetModel2) dd;
        Vector ranges = sheet2.getMergedRanges();
        if (ranges != null && ranges2.size() != ranges.size() ||
                ranges == null && ranges2.size() > 0) {
            System.out.println("\u4e2a\u6570\u4e0d\u540c\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
            return;
        }
        int size = ranges2.size();
        for (int i = 0; i < size; i++) {
            r = (CellRange) ranges2.get(i);
            if (!ranges.contains(r)) {
                System.out.println(r
                        + "\u4e0d\u5b58\u5728\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
                return;
            }
        }
        System.out.println("Merge Setting OK");
    }

    static void printFlagGrid(boolean flags[][]) {
        for (int i = 0; i < flags.length; i++) {
            System.out.println(i + ")" + (flags[i][0] ? "X" : "[] ") +
                    (flags[i][1] ? "--" : "0<"));
        }
    }

    static void printFlagGridCopy(boolean flags[][]) {
        for (int i = 0; i < flags.length; i++) {
            System.out.println(i + ")" + (flags[i][0] ? "X" : "[] ") +
                    (flags[i][1] ? "--" : "0<"));
        }
    }

    /**
     * Prefix sums of row heights. Entry i is the top of row i and the last entry is the total
     * height; for example, heights 10 and 20 give 0, 10, 30.
     */
    public static float[] rowOffsets(ShapeNode table) {
        int rows = table.getFlipCount();
        float[] yy = new float[rows + 1];
        for (int i = 1; i <= rows; i++) {
            yy[i] = table.getRowHeight(i - 1) + yy[i - 1];
        }
        return yy;
    }

    /**
     * Returns null when the search misses or the index is past the row's child count.
     */
    protected static PageLayout findCellAt(ContainerNode row, int a, int lo, int hi) {
        int ci = searchCellIndex(row, a, lo, hi);
        if (ci == -1 || ci >= row.getChildCount()) return null;
        return (PageLayout) row.getChildAt(ci);
    }

    protected static PageLayout findCellInRow(ContainerNode row, int a) {
        int ci = indexOfCellAt(row, a);
        if (ci == -1 || ci >= row.getChildCount()) return null;
        return (PageLayout) row.getChildAt(ci);
    }

    /**
     * Steps to the neighbouring cell. When forward is true it moves to the previous cell. From a
     * row's first cell it wraps to the second-to-last child of the row above. In row 0 it stays in
     * place. Otherwise it moves to the next cell, stepping past one merged cell. Skippable cells
     * are passed by recursion. A chain of skippable cells at an edge that maps to itself would not
     * end.
     */
    public static PageLayout findEdgeCell(PageLayout first, boolean forward) {
        PageLayout tmp = first;
        if (forward) {
            if (first.getIndex() == 0) {
                int day = first.getParentNode().getIndex();
                if (day == 0)
                    tmp = first;
                else {
                    ContainerNode textnode = ((ShapeNode) first.getParentNode().getParentNode()).getRowAt(
                            day - 1);
                    tmp = (PageLayout) textnode.getChildAt(textnode.getChildCount() - 2);
                }
            } else {
                tmp = first.getPrevious();
            }
        } else {
            PageLayout store = first.getNext();
            if (store != null) {
                if (store.isMerged()) {
                    PageLayout next = store.getNext();
                    if (next == null) {
                        tmp = store;
                    } else {
                        tmp = next;
                    }
                } else {
                    tmp = store;
                }
            } else {
                tmp = first;
            }
        }
        if (tmp.isSkippable()) return findEdgeCell(tmp, forward);
        return tmp;
    }

    /**
     * Replaces the sheet's merge list with the merges the layout currently shows. First pass:
     * every locked cell spanning more than one row or column, except the last cell of each row, is
     * collected. Second pass: every old sheet merge is painted unmerged. Then the collected ranges
     * are painted merged. Each paint is recorded as its own compound edit when the document is
     * recording.
     */
    public static void rebuildMerges(DocumentModel doc, ShapeNode tableLayout) {
        SheetModel2 dd = TableHelper.getSheetAt(doc, tableLayout.getSheetIndex());
        SpreadsheetView view = dd.getView();
        PageLayout cellLayout;
        int rows = tableLayout.getFlipCount();
        int rr;
        int a1;
        Vector ranges2 = null;
        for (a1 = 0; a1 < rows; a1++) {
            ContainerNode row = tableLayout.getRowAt(a1);
            rr = row.getChildCount();
            for (int i = 0; i < rr; i++) {
                cellLayout = (PageLayout) row.getChildAt(i);
                CellRange r = cellLayout.getRange();
                // The last cell of a row is never collected as a merge. If it spans rows, it is
                // cut back to a single row and re-attached with a copy of the range.
                if (i == rr - 1) {
                    if (r.getRowSpan() > 1) {
                        // The range object is changed in place, so the layout cell itself loses
                        // its row span before the clone is attached.
                        r.setMaxY(r.getMinY());
                        cellLayout.attachDoor((CellRange) r.clone());
                    }
                } else {
                    if (cellLayout.isLocked()) {
                        if (r.getRowSpan() > 1 || r.getColSpan() > 1) {
                            if (ranges2 == null) ranges2 = new Vector();
                            ranges2.add(r.clone());
                        }
                    }
                }
            }
        }
        Vector ranges = dd.getMergedRanges();
        int size;
        CellRange r;
        if (ranges != null) {
            Object sg = null;
            CellStyle2 bb;
            int docType = doc.getDocumentType();
            // Document type 14 gets the CellStyle subclass; every other type uses the base
            // CellStyle2.
            if (docType == 14) {
                bb = new CellStyle(view.getWorkbook());
            } else {
                bb = new CellStyle2(view.getWorkbook());
            }
            bb.overwrite = true;
            bb.merged = false;
            size = ranges.size();
            for (int i = 0; i < size; i++) {
                r = (CellRange) ranges.get(i);
                CompoundEdit ce = new CompoundEdit();
                view.paintItem(dd,
                        r.getX1(), r.getY1(), r.getX2(), r.getY2(),
                        bb, ce);
                ce.close();
                if (doc.isRecording()) doc.record(ce);
            }
            // The old list is cleared, not replaced. The collected ranges below are added back
            // into the same vector.
            ranges.clear();
        }
        if (ranges2 != null) {
            if (ranges == null) ranges = new Vector();
            ranges.addAll(ranges2);
            dd.setMergedRanges(ranges);
            Object sg = null;
            CellStyle2 bb;
            int docType = doc.getDocumentType();
            if (docType == 14) {
                bb = new CellStyle(view.getWorkbook());
            } else {
                bb = new CellStyle2(view.getWorkbook());
            }
            bb.overwrite = true;
            bb.merged = true;
            size = ranges.size();
            for (int i = 0; i < size; i++) {
                r = (CellRange) ranges.get(i);
                CompoundEdit ce = new CompoundEdit();
                view.paintItem(dd,
                        r.getX1(), r.getY1(), r.getX2(), r.getY2(),
                        bb, ce);
                ce.close();
                if (doc.isRecording()) doc.record(ce);
            }
        } else {
            dd.setMergedRanges(null);
        }
    }
}
