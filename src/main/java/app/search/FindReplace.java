/*
 * Finds spreadsheet cells whose text, value or format matches a search, then selects the hit or
 * reports it in a map. Public entry points store the option array, text and format in static
 * fields, resync the cached selection through refreshRanges, decode the options, and then walk
 * either all cells of a set of sheets (searchFrom forward, searchSheetRangeMap backward) or only
 * the selected ranges (scanForward, scanBackward and their wrap-around versions). Each walk tests
 * cells with matchCell, which reads the static matchCase and merge flags, so those must hold the
 * right values first. A non-null resultCollector makes matchCell gather all hits.
 */
package app.search;

import app.format2.CellStyle2;
import app.jalsalio.JalsaLioData;
import app.sheet.fill.PrintNames;
import app.sheet.view.SheetView;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

/**
 * The members drawMode, scrollRow and scrollCol used below are inherited. Both the constructor and
 * setWorkbook go through initRanges, so sheet, book and ranges are filled before any search runs.
 */
public class FindReplace extends RangeHelper {

    /**
     * The sheet the current walk is on. searchFrom, searchSheetRangeMap, searchForward and
     * searchBackward reassign it as they move between sheets, so after a search it can differ from
     * the book's active sheet.
     */
    protected SheetModel2 sheet;
    protected SpreadsheetView book;
    /**
     * When true, searchFrom and searchSheetRangeMap stay inside the selected ranges instead of
     * walking whole sheets. initRanges sets it false for a lone selected cell, for a single range
     * equal to a merged area, or when options[10] is non-zero, and true otherwise outside draw
     * mode.
     */
    private boolean singleSheetMode;
    /**
     * The last option array, text and format given to any search. They are shared by all instances
     * so the static findNext can repeat the search. searchOptions stays null until the first
     * search stores it.
     */
    private static int[] searchOptions;
    private static String searchText;
    private static CellStyle2 searchFormat;
    /**
     * Set from opt[9] by each entry point before scanning, and read by matchCell and
     * matchCellText. Being static, it carries over into findInDoorForward and findInDoorBackward,
     * which do not set it.
     */
    private static boolean matchCase;
    /**
     * True when the sheet being scanned has an active filter. In that case matchCell rejects cells
     * in hidden rows or columns. The whole-sheet walks recompute it each time they enter another
     * sheet.
     */
    private static boolean merge;

    private static int row;
    private static int col;

    /**
     * The index in ranges of the range that held the last hit, or -1 when unknown. findRangeIndex
     * trusts it first, so repeated searches continue in the same range. initRanges resets it to
     * -1.
     */
    private int rangeIndex = -1;
    /**
     * A shallow copy of a sheet's selection list, so changes the search makes to the live
     * selection do not alter the list being walked.
     */
    private Vector ranges;
    /**
     * When non-null, matchCell records each hit into it and normally returns false, so scans keep
     * going over every cell. It returns true only once the collector grows past its cap, which
     * ends the scan.
     */
    public static ResultCollector resultCollector;
    /**
     * The coordinates of the last cell found, read through getFoundRow and getFoundCol.
     * scanRangeForward and scanRangeBackward reset both to -1 on entry, so a miss leaves -1.
     */
    private int rangeRow = -1;
    private int rangeCol = -1;


    /**
     * Builds the searcher over a book and caches the active sheet and its selection at once, so
     * ranges is set before the first scan.
     */
    public FindReplace(SpreadsheetView book) {
        super(book);
        initRanges(book, null);
    }

    /**
     * Re-reads the active sheet and its selection after the workbook changes, so ranges left over
     * from the old book are not scanned against the new one.
     */
    @Override
    protected void setWorkbook(SpreadsheetView book) {
        super.setWorkbook(book);
        initRanges(book, null);
    }

    /* 在 sheet 对象与其 range 对象间进行同步 ------------------------- */

    private void refreshRanges(SheetModel2 sheet) {
        // Keeps the cached selection when it still matches and rebuilds it otherwise. A null sheet
        // leaves everything as it was.
        if (sheet == null) {
            return;
        }
        // The cache is reused only when the same sheet comes back, its selection has as many
        // ranges as the cache, and each current range is found in ranges by CellRange equality.
        // Keeping it also keeps rangeIndex, so a repeated search resumes in the range of the last
        // hit. A different sheet or any changed range rebuilds the cache.
        if (sheet == this.sheet) {
            // 检查选定区域是否实际变更了
            Vector cr = sheet.getSelectionList();
            int len = cr.size();
            if (ranges.size() == len) {
                for (int i = len; i-- > 0;) {
                    if (ranges.contains(cr.get(i)) == false) {
                        initRanges(sheet.getSheet(), null);
                        return;
                    }
                }
                return;
            }
        }
        // initRanges is given the book and reads the book's active sheet, so the rebuilt cache
        // follows that active sheet rather than the argument itself.
        initRanges(sheet.getSheet(), null);
    }

    /**
     * Caches the active sheet's selection and picks singleSheetMode. Example: a lone selected cell
     * gives false; one selected range A1:C3 that is not a merged area, with options null and
     * drawMode false, gives true. options may be null; when present, only slot 10 is read.
     */
    protected void initRanges(SpreadsheetView book, int[] options) {
        this.book = book;
        sheet = book.getActiveSheet();
        ranges = (Vector) sheet.getSelectionList().clone();
        int len = ranges.size();
        // With an empty selection, both singleSheetMode and rangeIndex keep their previous values.
        if (len == 0) {
            return;
        }
        CellRange range = (CellRange) ranges.elementAt(0);
        if (len <= 1 && range.getEndRow() == range.getStartRow() && range.getEndColumn() == range.getStartColumn()) {// 只选定单个单元格时，不按选定区域查询。
            singleSheetMode = false;
        } else if (len == 1 && containsRange(sheet, range) || (null != options && options[10] != 0)) {
            singleSheetMode = false;
        } else if (drawMode == false) {
            singleSheetMode = true;
        }
        // Resetting to -1 makes findRangeIndex search the new list instead of trusting an index
        // into the old one.
        rangeIndex = -1;
    }

    /** 检查给定表页的合并区域中是否有指定的区域。 */
    protected boolean containsRange(SheetModel2 sheet, CellRange src_Range) {
        // Only an exact match of all four bounds counts. A range that lies inside or overlaps a
        // merged area returns false, as does a sheet whose merged-range list is null or empty.
        int sp, sr, sq, ss, cp, cr, cq, cs;
        sp = src_Range.getStartRow();
        sr = src_Range.getEndRow();
        sq = src_Range.getStartColumn();
        ss = src_Range.getEndColumn();
        Vector range_v = sheet.getMergedRanges();
        int len = 0;
        if (range_v != null) {
            len = range_v.size();
        }
        CellRange cr_r;
        for (int i = 0; i < len; i++) {
            cr_r = (CellRange) range_v.elementAt(i);
            cp = cr_r.getStartRow();
            cr = cr_r.getEndRow();
            cq = cr_r.getStartColumn();
            cs = cr_r.getEndColumn();
            if ((sp == cp) && (sr == cr) && (sq == cq) && (ss == cs)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Repeats the last search on the view's book with the stored options, forward from the active
     * cell. It shows message w10064 when no search has been made yet or nothing was found. A fresh
     * instance is built each time, so rangeIndex starts at -1.
     */
    public static void findNext(SheetView view) {
        if (searchOptions == null) {// 未曾设定过查询选项。
            MessageBox.show("w10064");
        } else {
            FindReplace fr = new FindReplace(view.getSheet());
            if (!(fr.searchBook(searchOptions, searchText, searchFormat))) {
                MessageBox.show("w10064");
            }
        }
    }

    /**
     * Stores the parameters statically for findNext. The array is kept by reference, so later
     * writes into it are seen by the next findNext.
     */
    private void setSearchParams(int[] option, String text, CellStyle2 format) {
        searchOptions = option;
        searchText = text;
        searchFormat = format;
    }

    /**
     * Runs a forward search and, if that finds nothing, tests the cell that was active before the
     * search. Option slots as read here and in the other entry points: opt[0] is passed on as
     * useHC, opt[1]==1 asks for whole-cell matching, opt[7]==0 selects row-by-row order, opt[8]
     * picks what is matched (0 display text, 2 shapes, 10 formula or value, others constants),
     * opt[9]==1 matches case, and opt[10] non-zero walks all visible sheets.
     */
    protected boolean replaceOne(int[] opt, String text, CellStyle2 dFmt, SheetModel2 sheet) {

        setSearchParams(opt, text, dFmt);
        refreshRanges(sheet);

        matchCase = (opt[9] == 1);
        boolean ignoreSpaces = (opt[0] == 1);
        boolean entireText = (opt[1] == 1);

        // With no format to match, saveLocation sets scrollRow and scrollCol to the sheet's
        // maximum extents; with a format, updateScrollPosition is used instead.
        if (dFmt == null) {
            saveLocation(sheet);
        } else {
            updateScrollPosition(sheet);
        }

        // Captured before the search, which may move the active cell, so the fallback tests the
        // originally active cell. The fallback runs against this.sheet, which the search may
        // already have changed.
        int row = sheet.getActiveRow();
        int col = sheet.getActiveColumn();
        return (searchCurrentBook(opt[8], ignoreSpaces, entireText, opt[10] != 0, text, dFmt, opt[7] == 0,
                false) || matchCell(this.sheet, opt[8], ignoreSpaces, entireText, row, col, text, dFmt, null));
    }

    /**
     * Forward search from the active cell of the active sheet with reset false, so it continues
     * from where the cursor is.
     */
    public boolean searchBook(int[] opt, String text, CellStyle2 dFmt) {
        boolean f = searchCore(opt, text, dFmt, book.getActiveSheet(), false);
        return f;
    }

    /**
     * Backward search from the active cell through searchSheetCore.
     */
    public boolean searchSheet(int[] opt, String text, CellStyle2 dFmt) {
        boolean f = searchSheetCore(opt, text, dFmt, book.getActiveSheet(), false);
        return f;
    }

    /**
     * Like searchBook, but reset true starts at cell (0,0). When all visible sheets are walked, it
     * also starts on the first visible sheet.
     */
    public boolean searchBookFlagged(int[] opt, String text, CellStyle2 dFmt, boolean reset) {
        boolean f = searchCore(opt, text, dFmt, book.getActiveSheet(), reset);
        return f;
    }

    /**
     * The backward counterpart of searchCore. It does the same setup, then runs the backward
     * whole-sheet walk. A null sheet returns false before any static parameter is stored.
     */
    private boolean searchSheetCore(int[] opt, String text, CellStyle2 dFmt, SheetModel2 sheet, boolean reset) {
        if (sheet == null)
            return false;
        setSearchParams(opt, text, dFmt);
        refreshRanges(sheet);

        matchCase = (opt[9] == 1);
        boolean ignoreSpaces = (opt[0] == 1); // 是否区别全角半角
        boolean entireText = (opt[1] == 1); // 整个单元格内容

        if (dFmt == null) {
            saveLocation(sheet);
        } else {
            updateScrollPosition(sheet);
        }

        boolean flag = searchSheetRange(opt[8], ignoreSpaces, entireText, opt[10] != 0, text, dFmt, opt[7] == 0);// 从当前表页中执行查询/替换
        if (flag == true) {
            // On a hit, event 33554432L is fired on this.sheet, the sheet where the hit was found,
            // which may not be the sheet passed in.
            if (this.sheet != null)
                this.sheet.fireEvent(33554432L);
            return true;
        }

        return false;
    }

    /**
     * The shared body of searchBook and searchBookFlagged. It stores the parameters, resyncs the
     * selection, decodes the options and prepares the scroll extents, then chooses the walk from
     * the array length.
     */
    private boolean searchCore(int[] opt, String text, CellStyle2 dFmt, SheetModel2 sheet, boolean reset) {
        if (sheet == null)
            return false;
        setSearchParams(opt, text, dFmt);
        refreshRanges(sheet);

        matchCase = (opt[9] == 1);
        boolean ignoreSpaces = (opt[0] == 1); // 是否区别全角半角
        boolean entireText = (opt[1] == 1); // 整个单元格内容

        if (dFmt == null) {
            saveLocation(sheet);
        } else {
            updateScrollPosition(sheet);
        }
        boolean flag = false;
        // Arrays longer than 11 slots carry opt[11]. Only the value 2 runs a search here, using
        // the backward sheet walk; any other value returns false without scanning.
        if (opt.length > 11) {
            boolean sheetRange = opt[11] == 2;
            if (sheetRange) {
                flag = searchSheetRange(opt[8], ignoreSpaces, entireText, opt[10] != 0, text, dFmt, opt[7] == 0);// 从当前表页中执行查询/替换
                if (flag == true) {
                    if (this.sheet != null)
                        this.sheet.fireEvent(33554432L);
                    return true;
                }

                return false;
            }
            return false;
        }

        // Shorter arrays run the forward walk, with reset passed through so searchFrom can start
        // from the top.
        flag = searchCurrentBook(opt[8], ignoreSpaces, entireText, opt[10] != 0, text, dFmt, opt[7] == 0, reset);
        if (flag == true) {
            if (this.sheet != null)
                this.sheet.fireEvent(33554432L);
            return true;
        }

        return false;
    }

    /**
     * Stores the sheet's maximum row and column, not the used extent, as scrollRow and scrollCol.
     * The entry points call it when no format is searched.
     */
    protected void saveLocation(SheetModel2 sheet) {
        scrollRow = sheet.getMaxRow();
        scrollCol = sheet.getMaxColumn();
    }

    /**
     * Turns caret escapes in search text into the characters they stand for. Every input character
     * appends exactly one character. When the previous input character was '^' and the current one
     * is a known code, the '^' already written is removed and the mapped character is written
     * instead, so the pair becomes one character. Unknown codes, a leading '^' and a trailing '^'
     * stay as written. Example: "a^tb" gives a, tab, b.
     */
    public static String unescapeText(String text, boolean useHC) {
        char c = 0;
        int count = 0;
        boolean tmp = false;
        StringBuffer tr = new StringBuffer();
        int len = text.length();
        boolean bSkip = false;
        for (int i = 0; i < len; i++) {
            // prev holds the raw previous input character, not the last character written. It
            // starts as 0, so a '^' at index 0 is never read as an escape lead.
            char prev = c;
            c = text.charAt(i);
            if (prev == '^') {
                if ((c == 'p') && (bSkip == false)) { // 回车符
                    // The buffer is never empty here, because the previous iteration always
                    // appended one character.
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append('\r');
                } else if ((c == 't') && (bSkip == false)) { // 制表符
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append('\t');
                } else if ((c == '?') && (bSkip == false)) {
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append('?');
                } else if ((c == '*') && (bSkip == false)) {
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append('*');
                } else if ((c == '#') && (bSkip == false)) {
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append((char) 0x16);
                } else if ((c == '$') && (bSkip == false)) {
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append((char) 0x17);
                } else if ((c == '^') && (bSkip == false) && (i % 2 == 1)) {
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append('^');
                } else if ((c == '^') && (bSkip == false) && (i % 2 == 0)) {
                    tr.append('^');
                } else if ((c == '%') && (bSkip == false)) { // 分节符号
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append((char) 0xA7);
                } else if ((c == 'v') && (bSkip == false)) {// 段落符号
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append((char) 0xB6);
                } else if ((c == 'c') && (bSkip == false)) {// Esc
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append((char) 0x1B);
                } else if ((c == 'n') && (bSkip == false)) {
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append((char) 0x0E);
                } else if ((c == 'i' || c == 'j') && (bSkip == false)) {// 省略号
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append((char) 0x2026);
                } else if ((c == '+') && (bSkip == false)) { // 长划线
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append((char) 0x2014);
                } else if ((c == 'q') && (bSkip == false)) {
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append((char) 0x2005);
                } else if ((c == '=') && (bSkip == false)) {// 短划线
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append((char) 0x2013);
                } else if ((c == 'x') && (bSkip == false)) {// 零宽非联接符
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append((char) 0x200C);
                } else if ((c == 'z') && (bSkip == false)) {// 零宽联接符
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append((char) 0x200D);
                } else if ((c == 'e') && (bSkip == false)) {
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append((char) 0x04);
                } else if ((c == 'd') && (bSkip == false)) {
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append((char) 0x03);
                } else if ((c == 'f') && (bSkip == false)) {
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append((char) 0x02);
                } else if ((c == 'g') && (bSkip == false)) {
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append((char) 0x01);
                } else if ((c == 'l') && (bSkip == false)) {// 换行符
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append((char) 0x0A);
                } else if ((c == 'm') && (bSkip == false)) {
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append((char) 0x0F);
                } else if ((c == '~') && (bSkip == false)) {
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append((char) 0x1E);
                } else if ((c == 's') && (bSkip == false)) { // 不间断空格
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append((char) 0xA0);
                } else if ((c == '-') && (bSkip == false)) {
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append((char) 0x1F);
                } else if ((c == 'b') && (bSkip == false)) {// 换页符
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append((char) 0x0C);
                } else if ((c == 'u') && (bSkip == false)) {
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append((char) 0x05);
                } else if ((c == 'o') && (bSkip == false)) {
                    // '^o' depends on useHC: when true it yields the same character as '^x';
                    // otherwise it yields a different control character.
                    if (useHC) {
                        tr.deleteCharAt(tr.length() - 1);
                        tr.append((char) 0x200C);
                    } else {
                        tr.deleteCharAt(tr.length() - 1);
                        tr.append((char) 0x06);
                    }
                } else if ((c == 'w') && (bSkip == false)) {
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append((char) 0x18);
                } else if ((c == '&') && (useHC) && (bSkip == false)) {
                    tr.deleteCharAt(tr.length() - 1);
                    tr.append((char) 0x19);
                } else {
                    tr.append(c);
                    bSkip = false;
                }
            } else {
                tr.append(c);
                bSkip = false;
            }
        }
        String ts = tr.substring(0);
        return ts;
    }


    /**
     * Decides whether one cell matches; every scan in this class calls it for each cell. The
     * checks run in order: filter-hidden row or column, shape text (findObject 2), cell format,
     * then text. With a collector set, hits are recorded and false is returned so the scan
     * continues; true comes back only when the collector passes its cap. hashResult may be null;
     * when given, each text hit is added under its sheet index.
     */
    public static boolean matchCell(SheetModel2 sheet, int findObject, boolean useHC, boolean entireText, int setRow,
                                    int setCol, String text, CellStyle2 format, HashMap hashResult) {

        // On a filtered sheet, cells in hidden rows or columns never match, whatever the text or
        // format.
        if (merge && (sheet.isRowHidden(setRow) || sheet.isColumnHidden(setCol))) {
            return false;
        }

        // Escapes are always expanded with useHC true here, whatever the useHC argument, so '^o'
        // and '^&' are read in their useHC form.
        text = unescapeText(text, true);

        // Shape search ignores the format argument and tests only the text of the object at the
        // cell.
        if (findObject == 2) {// 图形
            boolean Isfound = matchCellText(sheet, useHC, entireText, setRow, setCol, text);

            if (Isfound && resultCollector != null) {
                resultCollector.add(sheet.getIndex(), setRow, setCol, "");
                // For shape hits the collector is cut back to 1048576 entries once it holds more
                // than 1048575. A message is then shown, chosen by whether a window is set, and
                // true ends the scan. Below the cap, false keeps the scan going.
                if (resultCollector.cells.size() > 1048575) {
                    resultCollector.truncate(1048576);
                    // The fully qualified name refers to app.search.AppContext2, a different class
                    // from the imported emo.system.AppContext2.
                    if (app.search.AppContext2.window != null)
                        MessageBox.showMessage(app.search.AppContext2.window, "w11405");
                    else
                        MessageBox.show("w20493");
                    return true;
                }
                return false;
            }

            return Isfound;
        }

        SpreadsheetView book = sheet.getSheet();
        // 匹配单元格格式
        if (format != null) {
            // With onlyMerge true, cells of a merged area other than its top-left give null and
            // are rejected here, so a merged area is tested on format only once.
            CellStyle2 CFmt = cellFormatAt(sheet, setRow, setCol, true); // 查询格式，跳过合并单元格的非首格
            if ((CFmt == null) || (CellMatcher.formatMatches(format, CFmt, sheet) == false)) {// 格式不一致
                return false;
            }
        }

        if (text != null && text.length() != 0) {// 匹配文本
            Object obj = sheet.getCellValue(setRow, setCol); // 当前单元格
            // A cell with no value never matches non-empty text.
            if (obj == null) {//单元格不存在
                return false;
            }
            String strDisp = "";
            if (findObject == 0) { //显示文本
                boolean noFmtFormula = false;
                // When isShapeSelected is true and the cell style has formulaHidden set, a formula
                // value (SheetStorage) gets no display text and so cannot match.
                if (sheet.isShapeSelected() == true) { //保护
                    CellStyle2 curStyle = sheet.getCellStyle(setRow, setCol); //格式
                    noFmtFormula = curStyle.formulaHidden; //隐藏公式
                }
                if (noFmtFormula && obj instanceof SheetStorage) {
                    ;
                } else {
                    strDisp = SheetView.formatDisplayText(sheet.getSheet(), sheet, setRow, setCol, obj,
                            sheet.getCellStyle(setRow, setCol), true);
                }
            } else if (findObject != 10) {
                // For findObject values other than 0 and 10, only constant values are turned into
                // text. Formula cells keep an empty string and are rejected below.
                if (SheetUtils.isConstantValue(obj)) {
                    strDisp = SheetUtils.toDisplayString(book, obj, sheet.getCellFormat(setRow, setCol));
                }
            }
            String strValue = "";
            // findObject 10 builds two candidates: the displayed text, with the same
            // hidden-formula rule as above, and, for constants, the value text.
            if (findObject == 10) {// 公式或值
                boolean noFmtFormula = false;
                if (sheet.isShapeSelected() == true) { //保护
                    CellStyle2 curStyle = sheet.getCellStyle(setRow, setCol); //格式
                    noFmtFormula = curStyle.formulaHidden; //隐藏公式
                }
                if (noFmtFormula && obj instanceof SheetStorage) {
                    ;
                } else {
                    strDisp = SheetView.formatDisplayText(sheet.getSheet(), sheet, setRow, setCol, obj,
                            sheet.getCellStyle(setRow, setCol), true);
                }
                if (SheetUtils.isConstantValue(obj)) {
                    strValue = SheetUtils.toDisplayString(book, obj, sheet.getCellFormat(setRow, setCol));
                }
            }
            if (strDisp.length() == 0)// 没有文本
            {
                return false;
            }
            // strValue is filled only for constants, so with findObject 10 a formula cell is
            // rejected here even when its displayed text would match.
            if (findObject == 10 && strValue.length() == 0)// 公式或值
            {
                return false;
            }

            // The leading apostrophe is dropped only when the cell format has quotePrefix set.
            // Example: display "'007" with quotePrefix becomes "007"; without it, the apostrophe
            // stays part of the searched text.
            if (strDisp.charAt(0) == '\'') {
                CellStyle2 CFmt = sheet.getCellFormat(setRow, setCol);
                if (CFmt != null && CFmt.quotePrefix) {
                    strDisp = strDisp.substring(1);
                }
            }

            boolean result = false;

            int beginIndex = 0;
            if (findObject == 10) {
                // For findObject 10 the value text is tried only when the displayed text fails.
                // Only whether CellMatcher.find returns a result is used, not where the text was
                // found.
                result = CellMatcher.find(text, strDisp, useHC, matchCase, true, entireText, beginIndex) != null;
                if (!result)
                    result = CellMatcher.find(text, strValue, useHC, matchCase, true, entireText, beginIndex) != null;
            } else {
                result = CellMatcher.find(text, strDisp, useHC, matchCase, true, entireText, beginIndex) != null;
            }

            // With findObject 10 nothing is recorded even when a collector is set; the plain
            // result is returned instead.
            if (findObject != 10 && result && resultCollector != null) {
                String sheetName = sheet.getName();
                String newName = null;
                // newName stays null when PrintNames.find returns null for the book.
                PrintNames pn = PrintNames.find(book);
                if (pn != null) {
                    newName = pn.nameAt(sheet, setRow, setCol, setRow, setCol);
                }

                String value = SheetUtils.toDisplayString(book, sheet.getCellValue(setRow, setCol),
                        sheet.getValueFormat(setRow, setCol));


                Object obj1 = sheet.getCellValue(setRow, setCol); // 当前单元格

                String formular = null;
                if (obj instanceof SheetStorage) {
                    formular = SheetView.formatDisplayText(sheet.getSheet(), sheet, setRow, setCol, obj1,
                            sheet.getCellStyle(setRow, setCol), true);
                }

                // The cell name is built from column first, then row, with a size of 1 by 1.
                String cellName = SheetUtils.getRangeText(setCol, setRow, 1, 1);

                // Hits are grouped per sheet, keyed by the sheet index as a string, in insertion
                // order. HashMap equality compares contents, so a second hit with identical fields
                // for the same cell adds nothing to the LinkedHashSet.
                if (hashResult != null) {
                    if (hashResult.containsKey(String.valueOf(sheet.getIndex()))) {
                        LinkedHashSet linkedHashSet = (LinkedHashSet) hashResult.get(String.valueOf(sheet.getIndex()));
                        Map map = new HashMap();
                        map.put("r", String.valueOf(setRow));
                        map.put("c", String.valueOf(setCol));
                        map.put("sheetName", sheetName);
                        map.put("newName", newName);
                        map.put("cellName", cellName);
                        map.put("value", value);
                        map.put("formular", formular);

                        linkedHashSet.add(map);
                    } else {
                        Map map = new HashMap();
                        map.put("newName", newName);
                        map.put("cellName", cellName);
                        map.put("value", value);
                        map.put("formular", formular);
                        map.put("r", String.valueOf(setRow));
                        map.put("c", String.valueOf(setCol));
                        map.put("sheetName", sheetName);

                        LinkedHashSet linkedHashSet = new LinkedHashSet();
                        linkedHashSet.add(map);

                        hashResult.put(String.valueOf(sheet.getIndex()), linkedHashSet);
                    }
                }

                // Only formula cells carry their display text into the collector; all other cells
                // are added with an empty string.
                resultCollector.add(sheet.getIndex(), setRow, setCol, obj instanceof SheetStorage ? strDisp : "");

                // Unlike the shape path, this cap check does not truncate. It shows the message
                // and ends the scan once the count passes 1048576.
                if (resultCollector.cells.size() > 1048576) {
                    if (app.search.AppContext2.window != null)
                        MessageBox.showMessage(app.search.AppContext2.window, "w11405");
                    else
                        MessageBox.show("w20493");
                    return true;
                }
                return false;
            }

            return result;
        }

        // Reached only when the search text is empty and the format check, if any, has passed.
        // With a collector, every such cell is recorded.
        if (resultCollector != null) {
            Object obj = sheet.getCellValue(setRow, setCol); // 当前单元格

            String strDisp = "";
            if (obj != null) {
                strDisp = SheetUtils.toDisplayString(book, obj, sheet.getCellFormat(setRow, setCol));
            }


            resultCollector.add(sheet.getIndex(), setRow, setCol, obj instanceof SheetStorage ? strDisp : "");

            if (resultCollector.cells.size() > 1048576) {
                if (app.search.AppContext2.window != null)
                    MessageBox.showMessage(app.search.AppContext2.window, "w11405");
                else
                    MessageBox.show("w20493");
                return true;
            }
            return false;
        }

        // With no collector, empty search text matches any cell that passed the hidden-cell and
        // format checks. With no format either, that means every visible cell.
        return true;

    }

    /** 获得给定单元格的格式。在合并单元格内，返回合并格左上的单元格格式。 */
    public static CellStyle2 cellFormatAt(SheetModel2 sheet, int row, int col, boolean onlyMerge) {
        // Returns a format for matching. Outside any merge it returns the cell's own style, else
        // the book's base style, else a fresh CellStyle2, so the result is not null. For a merged
        // area it returns a clone of the top-left format with right and bottom borders taken from
        // the cells just outside the area. It returns null only when onlyMerge is set and the cell
        // is not the top-left of its merge.
        CellStyle2 CFmt = null;
        CellRange tempRange = sheet.getRangeAt(row, col, row, col);
        if (tempRange != null) { // 合并单元格
            int row_s = tempRange.getStartRow();
            int col_s = tempRange.getStartColumn();
            if (onlyMerge && ((row != row_s) || (col != col_s))) {// 查询格式排除非首格
                return null;
            }
            // The border edits below are made on the object returned by clone(), not on the object
            // getCellFormat returned.
            CFmt = (CellStyle2) sheet.getCellFormat(row_s, col_s).clone();
            // 边框线要从合并单元格范围之外的边线取值
            int row_e = tempRange.getEndRow();
            int col_e = tempRange.getEndColumn();
            CellStyle2 sltFmt = null;
            CellStyle2 baseFmt = null;
            // For the right border, the cell right of the bottom-right corner is read. If it has
            // no style or its rightBorderStyle is negative, the bottom-right cell's own right
            // border is used; otherwise that neighbour's left border becomes the area's right
            // border. Example: area B2:C3 looks at D3 for the right edge and C4 for the bottom
            // edge.
            sltFmt = sheet.getCellStyle(row_e, col_e + 1);
            if ((sltFmt == null) || (sltFmt.rightBorderStyle < 0)) { // 右边框
                baseFmt = sheet.getCellStyle(row_e, col_e);
                if (CFmt != null) {
                    CFmt.hasRightBorder = baseFmt.hasRightBorder;
                    CFmt.rightBorderStyle = baseFmt.rightBorderStyle;
                    CFmt.rightBorderColor = baseFmt.rightBorderColor;
                    CFmt.rightBorderWidth = baseFmt.rightBorderWidth;
                } else {
                    CFmt.hasRightBorder = false;
                    CFmt.rightBorderStyle = -1;
                    CFmt.rightBorderColor = null;
                    CFmt.rightBorderWidth = 0;
                }
            } else {
                CFmt.hasRightBorder = sltFmt.hasLeftBorder;
                CFmt.rightBorderStyle = sltFmt.leftBorderStyle;
                CFmt.rightBorderColor = sltFmt.leftBorderColor;
                CFmt.rightBorderWidth = sltFmt.leftBorderWidth;
            }
            // The bottom border follows the same pattern with the cell below, reusing baseFmt if
            // the right-border step already read it. If the bottom-right style is also null, the
            // border is cleared to style -1, no color and width 0.
            sltFmt = sheet.getCellStyle(row_e + 1, col_e);
            if ((sltFmt == null) || (sltFmt.topBorderStyle < 0)) { // 下边框
                if (baseFmt == null) {
                    baseFmt = sheet.getCellStyle(row_e, col_e);
                }
                if (baseFmt != null) {
                    CFmt.hasBottomBorder = baseFmt.hasBottomBorder;
                    CFmt.bottomBorderStyle = baseFmt.bottomBorderStyle;
                    CFmt.bottomBorderColor = baseFmt.bottomBorderColor;
                    CFmt.bottomBorderWidth = baseFmt.bottomBorderWidth;
                } else {
                    CFmt.hasBottomBorder = false;
                    CFmt.bottomBorderStyle = -1;
                    CFmt.bottomBorderColor = null;
                    CFmt.bottomBorderWidth = 0;
                }
            } else {
                CFmt.hasBottomBorder = sltFmt.hasTopBorder;
                CFmt.bottomBorderStyle = sltFmt.topBorderStyle;
                CFmt.bottomBorderColor = sltFmt.topBorderColor;
                CFmt.bottomBorderWidth = sltFmt.topBorderWidth;
            }
        } else {
            // A cell with no style of its own falls back to the book's base style, then to a new
            // default style.
            CFmt = sheet.getCellStyle(row, col); // 非合并单元格
            if (CFmt == null) {
                CFmt = sheet.getSheet().getBaseStyle();
                if (CFmt == null) {
                    CFmt = new CellStyle2(sheet);
                }
            }
        }
        return CFmt;
    }

    /**
     * The forward whole-sheet walk from this.sheet with no result map, so a hit is selected on
     * screen. aloof and linear are passed on as useHC and entireText.
     */
    private boolean searchCurrentBook(int where, boolean aloof, boolean linear, boolean inCurrentSheetOnly,
                                      String text, CellStyle2 dFmt, boolean columnwise, boolean reset) {

        boolean flag = searchFrom(this.sheet, where, aloof, linear, inCurrentSheetOnly, text, dFmt, columnwise, null, reset);
        return flag;
    }

    /**
     * 从当前单元格起向后查询匹配的单元格。
     *
     * @param findObject            查询对象。
     * @param useHC                 半角匹配全角
     * @param entireText            整个单元格内容，还是部分匹配
     * @param inCurrentSheetOnly    是否在所有未隐藏的表页中查询
     * @param src                   要查询的文本。
     * @param columnwise            是否以行为主逐列向后行进
     */
    public boolean searchFrom(SheetModel2 sheet, int findObject, boolean useHC, boolean entireText,
                              boolean inCurrentSheetOnly, String src, CellStyle2 dFmt, boolean columnwise, HashMap hashMap, boolean reset) {
        // A null sheet keeps the current this.sheet. The walk reassigns this.sheet as it crosses
        // sheets, so after a hit it names the sheet that holds the hit.
        if (sheet != null)
            this.sheet = sheet;

        // A sheet with search disabled ends the search before any cell is read or the selection
        // moved.
        if (this.sheet.isSearchDisabled())
            return false;

        // 表页范围
        if ((findObject == 10) || (singleSheetMode == false) || inCurrentSheetOnly) {

            // This is the whole-sheet walk, taken when findObject is 10, when singleSheetMode is
            // false, or when all visible sheets are wanted; otherwise the final else keeps the
            // search inside the selected ranges. sheetids lists the sheets the walk may visit, in
            // visiting order.
            int[] sheetids;

            // Without inCurrentSheetOnly, only the book's selected sheets are visited, in the
            // order getSelectedSheetIds lists them. With it, every visible sheet from
            // collectSheetIds is visited.
            if (!inCurrentSheetOnly) {
                Vector v = book.getSelectedSheetIds();
                int length = v.size();
                sheetids = new int[length];
                for (int i = 0; i < length; i++) {
                    sheetids[i] = (Integer) v.get(i);
                }
            } else {
                sheetids = collectSheetIds(book);
                // With reset, the walk starts on the first listed visible sheet instead of
                // this.sheet.
                if (reset && sheetids != null && sheetids.length != 0) {
                    this.sheet = book.getSheetById(sheetids[0]);
                }

            }

            if (sheetids == null || sheetids.length == 0) {
                return false;
            }

            int checkRow = 0;
            int checkCol = 0;
            // reset starts at (0,0); otherwise the walk starts from the active cell of this.sheet.
            if (reset) {
                checkRow = 0;
                checkCol = 0;
            } else {
                checkRow = this.sheet.getActiveRow(); // 从这里开始
                checkCol = this.sheet.getActiveColumn();
            }

            SheetView view = (SheetView) AppContext2.getCurrent().getActiveView();

            // In draw mode the drawing cursor, not the active cell, gives the starting cell.
            if (view != null && drawMode) {
                checkRow = view.getDrawingCursor().getRow();
                checkCol = view.getDrawingCursor().getColumn();
            }

            // frontRow and frontCol remember the start, so the loops can tell when they have come
            // all the way round.
            int frontRow = checkRow;
            int frontCol = checkCol;
            // The first cell tested is the one after the start, so the current hit is not found
            // again. Row-by-row order moves one column right, except under reset, where (0,0)
            // itself is tested. Column-by-column order always moves one row down.
            if (columnwise == true) {
                if (!reset)
                    checkCol++;
            } else {
                checkRow++;
            }


            int sheet_maxRow = this.sheet.getLastRow(); //当前表页已记录的最大行列
            int sheet_maxCol = this.sheet.getUsedColumnCount() - 1;

            int maxrow = this.sheet.getMaxRow() - 1; //当前表页最大值
            int maxcol = this.sheet.getMaxColumn() - 1;

            int ms_maxrow = maxrow;
            int ms_maxcol = maxcol;


            // Without a format, the walk is bounded by the used area: the last used row and the
            // used column count minus one. With a format it spans the sheet's maximum row and
            // column counts minus one.
            if (dFmt == null) {
                ms_maxrow = sheet_maxRow;
                ms_maxcol = sheet_maxCol;
            }
            // If either bound is negative, both become 0, leaving only cell (0,0) in bounds until
            // the walk changes sheet.
            if (ms_maxrow < 0 || ms_maxcol < 0) {
                ms_maxrow = 0;
                ms_maxcol = 0;
            }

            // m is the position of this.sheet in sheetids. It stays 0 if the sheet is not listed,
            // and with duplicate ids the last position wins.
            int m = 0;
            int sheetSeq = this.sheet.getIndex();
            for (int i = 0; i < sheetids.length; i++) {
                if (sheetids[i] == sheetSeq) {
                    m = i;
                }
            }
            int ss = sheetids.length;
            boolean flagsheet = false;
            boolean entireFlag = false;
            int num = 0;
            int countNum = 0;
            // merge is recomputed for each sheet the walk enters, so matchCell skips filter-hidden
            // cells on that sheet.
            merge = SheetUtils.hasActiveFilter(book, this.sheet);

            if (!columnwise) {// 列主序的查找
                for (int i = ms_maxrow; i >= 0; i--) {
                    if (this.sheet.getLastColumnInRow(ms_maxrow) == 0) {
                        ms_maxrow--;
                        break;
                    }
                } // 得行尾

                // A start column beyond the bound moves the remembered start to the bottom-right
                // bound, so the stop rule can still be met.
                if (frontCol > ms_maxcol) {
                    frontRow = ms_maxrow;
                    frontCol = ms_maxcol;
                }

                // size is the row limit for the current column, as given by findRow. It is re-read
                // whenever the column or sheet changes.
                int size = this.sheet.findRow(checkCol);
                boolean first = false;
                boolean last = false;
                // The loop ends with a hit only when the cell is inside the bounds and matchCell
                // returns true. || short-circuits, so out-of-bounds cells are stepped past without
                // calling matchCell.
                while ((checkCol > ms_maxcol) || (checkRow > ms_maxrow)
                        || (matchCell(this.sheet, findObject, useHC, entireText, checkRow, checkCol, src, dFmt, hashMap) == false)) {
                    // Stop rule: after at least one step (entireFlag), once column 0 and the last
                    // column have both been seen, the walk is back on the starting sheet in the
                    // starting column, at the start row or past the column's limit. Example: one
                    // sheet, start (2,1), columns 0..3. The walk goes down columns 1, 2 and 3,
                    // wraps to (0,0), and stops on reaching (2,1).
                    if (first && last && (checkRow == frontRow || checkRow >= size) && (checkCol == frontCol)
                            && sheetids[m] == sheetSeq && entireFlag) {
                        return false;
                    }
                    entireFlag = true;
                    if (checkCol == 0) {
                        first = true;
                    }
                    if (checkCol == ms_maxcol) {
                        last = true;
                    }
                    // Past the column's row limit, the walk moves to row 0 of the next column or,
                    // at the last column, wraps. With one listed sheet it restarts at (0,0) of the
                    // same sheet; with several it moves to the next id in sheetids, cycling back
                    // to the first.
                    if (checkRow >= size) {
                        if (checkCol >= ms_maxcol) {
                            if (ss == 1) {// 只有本表，不重置查询范围，不特别处理起始列
                                checkCol = 0;
                                checkRow = 0;
                                size = this.sheet.findRow(checkCol);
                            } else {
                                // flagsheet records that the walk is on another sheet, so the end
                                // of the method switches to it or reports its id. It is cleared
                                // when the cycle returns to the starting sheet.
                                flagsheet = true;
                                m++;
                                if (m == ss) {
                                    m = 0;
                                }
                                if (sheetids[m] == sheetSeq) {
                                    flagsheet = false;
                                    this.sheet = book.getSheetById(sheetSeq);
                                    // On a sheet change the bounds become getRowCount and
                                    // getColumnCount of that sheet, not the used area computed at
                                    // the start.
                                    ms_maxrow = this.sheet.getRowCount();
                                    ms_maxcol = this.sheet.getColumnCount();

                                    checkCol = 0;
                                    checkRow = 0;
                                    size = this.sheet.findRow(checkCol);
                                } else {
                                    this.sheet = book.getSheetById(sheetids[m]);
                                    merge = SheetUtils.hasActiveFilter(book, this.sheet);
                                    ms_maxrow = this.sheet.getRowCount();
                                    ms_maxcol = this.sheet.getColumnCount();

                                    checkRow = 0;
                                    checkCol = 0;
                                    size = this.sheet.findRow(checkCol);
                                }
                            }
                        } else {
                            // The next column starts at row 0 with its own row limit.
                            checkRow = 0;
                            checkCol++;
                            size = this.sheet.findRow(checkCol);
                        }
                    } else {
                        checkRow++;
                    }
                }
            } else {
                for (int i = ms_maxcol; i >= 0; i--) {
                    if (this.sheet.findRow(ms_maxcol) == 0) {
                        ms_maxcol--;
                        break;
                    }
                } // 得列尾

                if (frontRow > ms_maxrow) {
                    frontRow = ms_maxrow;
                    frontCol = ms_maxcol;
                }

                // Row-by-row walk: across each row up to size (that row's last column), then down
                // to the next row, then on to the next listed sheet.
                int size = this.sheet.getLastColumnInRow(checkRow);
                boolean first = false;
                boolean last = false;

                while ((checkRow > ms_maxrow) || (checkCol > ms_maxcol)
                        || (matchCell(this.sheet, findObject, useHC, entireText, checkRow, checkCol, src, dFmt, hashMap) == false)) {

                    // An extra stop applies under reset. On the starting sheet, at the last row
                    // and past its last column, once the first and last rows have been seen, the
                    // walk ends without a hit.
                    if (reset && first && last && (checkRow == ms_maxrow) && (checkCol >= size)
                            && sheetids[m] == sheetSeq && entireFlag) {
                        return false;
                    }
                    if (first && last && (checkRow == frontRow) && (checkCol == frontCol || checkCol >= size)
                            && sheetids[m] == sheetSeq && entireFlag) {
                        return false;
                    }
                    entireFlag = true;
                    if (checkRow == 0) {
                        first = true;
                    }
                    // When reset is combined with inCurrentSheetOnly, last stays false, so neither
                    // stop rule above can fire. The walk ends only on a hit or on reaching the
                    // last row of the last listed sheet.
                    if (checkRow == ms_maxrow || ms_maxrow < 0) {
                        if (reset && inCurrentSheetOnly) {
                            // 从头查询时，到达最后一个表页末尾即结束
                            if (this.sheet == book.getSheetById(sheetids[ss - 1])) {
                                return false;
                            }
                            last = false;
                        } else {
                            last = true;
                        }
                    }

                    // Past the row's last column, the walk moves to column 0 of the next row or,
                    // at the bottom, wraps to (0,0) or to the next listed sheet, as in the column
                    // walk.
                    if (checkCol >= size) {
                        if (checkRow >= ms_maxrow) {
                            if (ss == 1) {// 只有本表，不重置查询范围，不特别处理起始列
                                checkCol = 0;
                                checkRow = 0;
                                size = this.sheet.getLastColumnInRow(checkRow);
                            } else {
                                flagsheet = true;
                                m++;
                                if (m == ss) {
                                    m = 0;
                                }
                                if (sheetids[m] == sheetSeq) {
                                    flagsheet = false;
                                    this.sheet = book.getSheetById(sheetSeq);
                                    ms_maxrow = this.sheet.getMaxRow();
                                    ms_maxcol = this.sheet.getMaxColumn();

                                    checkCol = 0;
                                    checkRow = 0;
                                    size = this.sheet.getLastColumnInRow(checkRow);
                                } else {
                                    this.sheet = book.getSheetById(sheetids[m]);
                                    merge = SheetUtils.hasActiveFilter(book, this.sheet);
                                    ms_maxrow = this.sheet.getMaxRow();
                                    ms_maxcol = this.sheet.getMaxColumn();

                                    checkRow = 0;
                                    checkCol = 0;
                                    size = this.sheet.getLastColumnInRow(checkRow);
                                }
                            }
                        } else {
                            checkRow++;
                            checkCol = 0;
                            size = this.sheet.getLastColumnInRow(checkRow);
                        }
                    } else {
                        checkCol++;
                    }
                }
            }
            // After a hit, countNum counts every match: in all visible sheets when
            // inCurrentSheetOnly is set, otherwise in this.sheet up to the bound row. Each hit
            // therefore rescans whole sheets with matchCell.
            if (inCurrentSheetOnly) {
                Vector v = this.sheet.getSheet().getSheets();

                for (int i = 0; i < v.size(); i++) {

                    SheetModel2 fSheet = (SheetModel2) v.get(i);

                    if (fSheet.isHidden())
                        continue;
                    int rows = fSheet.getMaxRow() - 1;
                    for (int row = 0; row <= rows; row++) {
                        int cols = 0;
                        cols = fSheet.getLastColumnInRow(row);
                        for (int col = 0; col <= cols; col++) {
                            boolean flag = matchCell(fSheet, findObject, useHC, entireText, row, col, src, dFmt, null);
                            if (flag) {
                                countNum++;
                            }
                        }
                    }
                }
            } else {
                for (int row = 0; row <= ms_maxrow; row++) {
                    int cols = 0;
                    cols = this.sheet.getLastColumnInRow(row);
                    for (int col = 0; col <= cols; col++) {
                        boolean flag = matchCell(this.sheet, findObject, useHC, entireText, row, col, src, dFmt, null);
                        if (flag) {
                            countNum++;
                        }
                    }
                }
            }

            // num is the 1-based position of the hit. It adds the matches on visible sheets before
            // this.sheet in book order to the matches on this.sheet in row-by-row order up to and
            // including the hit. Example: hits at (0,2) and (3,1) on one sheet, found cell (3,1),
            // gives num 2. The count runs row by row whatever the walk order.
            if (inCurrentSheetOnly) {
                int numAll = 0;
                Vector v = this.sheet.getSheet().getSheets();
                for (int i = 0; i < v.size(); i++) {
                    SheetModel2 tmpsheet = (SheetModel2) v.get(i);
                    if (tmpsheet.getIndex() == this.sheet.getIndex()) {
                        break;
                    }
                    if (tmpsheet.isHidden())
                        continue;
                    int rows = tmpsheet.getMaxRow();
                    for (int row = 0; row <= rows; row++) {
                        int cols = 0;
                        cols = tmpsheet.getLastColumnInRow(row);
                        for (int col = 0; col <= cols; col++) {
                            boolean flag = matchCell(tmpsheet, findObject, useHC, entireText, row, col, src, dFmt, null);
                            if (flag) {
                                numAll++;
                            }
                        }
                    }
                }
                for (int row = 0; row <= checkRow; row++) {
                    int cols = 0;
                    if (row != checkRow) {
                        cols = this.sheet.getLastColumnInRow(row);
                    } else {
                        cols = checkCol;
                    }
                    for (int col = 0; col <= cols; col++) {
                        boolean flag = matchCell(this.sheet, findObject, useHC, entireText, row, col, src, dFmt, null);
                        if (flag) {
                            num++;
                        }
                    }
                }
                num += numAll;
            } else {
                for (int row = 0; row <= checkRow; row++) {
                    int cols = 0;
                    if (row != checkRow) {
                        cols = this.sheet.getLastColumnInRow(row);
                    } else {
                        cols = checkCol;
                    }
                    for (int col = 0; col <= cols; col++) {
                        boolean flag = matchCell(this.sheet, findObject, useHC, entireText, row, col, src, dFmt, null);
                        if (flag) {
                            num++;
                        }
                    }
                }
            }
            // With a result map, the hit is only reported as row, col, num and countNum, plus
            // sheetId when it is on another sheet. Nothing is selected and no sheet is switched.
            if (hashMap != null) {
                hashMap.put("row", checkRow);
                hashMap.put("col", checkCol);
                hashMap.put("num", num);
                hashMap.put("countNum", countNum);
                if (flagsheet) {
                    hashMap.put("sheetId", sheetids[m]);
                }
                return true;
            } else {
                // switchToSheet runs before selectCell so the selection lands on the sheet holding
                // the hit, which selectCell reads as the book's active sheet.
                if (flagsheet) {
                    switchToSheet(book, sheetids[m]);
                }
                rangeRow = checkRow;
                rangeCol = checkCol;
                return selectCell(checkRow, checkCol);
            }

        } else {// 在选定区域中查询
            return searchForward(findObject, useHC, entireText, src, dFmt, columnwise, hashMap);
        }
    }

    /**
     * The backward whole-sheet walk on the sheet field, with no result map, so a hit is selected
     * on screen.
     */
    private boolean searchSheetRange(int findObject, boolean useHC, boolean entireText, boolean inCurrentSheetOnly,
                                     String src, CellStyle2 dFmt, boolean columnwise) {
        return searchSheetRangeMap(sheet, findObject, useHC, entireText, inCurrentSheetOnly, src, dFmt, columnwise, null);
    }

    /**
     * Mirror of searchFrom that moves backward. It starts one cell before the active cell and
     * steps toward the sheet's origin, wrapping from the lower bounds to the bottom-right or onto
     * the next listed sheet. It has no reset handling. Reporting, counting and selection follow
     * searchFrom.
     */
    public boolean searchSheetRangeMap(SheetModel2 sheet, int findObject, boolean useHC, boolean entireText,
                                       boolean inCurrentSheetOnly, String src, CellStyle2 dFmt, boolean columnwise, HashMap hashMap) {
        if (sheet != null)
            this.sheet = sheet;

        if (this.sheet.isSearchDisabled())
            return false;

        // 表页范围
        if ((findObject == 10) || (singleSheetMode == false) || inCurrentSheetOnly) {
            int[] sheetids;

            if (!inCurrentSheetOnly) {
                Vector v = book.getSelectedSheetIds();
                int length = v.size();
                sheetids = new int[length];
                for (int i = 0; i < length; i++) {
                    sheetids[i] = (Integer) v.get(i);
                }
            } else {
                sheetids = collectSheetIds(book);
            }

            if (sheetids == null || sheetids.length == 0) {
                return false;
            }

            // The start is the active cell, or the drawing cursor in draw mode.
            int checkRow = this.sheet.getActiveRow(); // 从这里开始
            int checkCol = this.sheet.getActiveColumn();

            SheetView view = (SheetView) AppContext2.getCurrent().getActiveView();

            if (view != null && drawMode) {
                checkRow = view.getDrawingCursor().getRow();
                checkCol = view.getDrawingCursor().getColumn();
            }
            int frontRow = checkRow;
            int frontCol = checkCol;
            // The first cell tested is the one before the start: one column left in row-by-row
            // order, one row up otherwise.
            if (columnwise == true)
                checkCol--;
            else
                checkRow--;

            int ms_maxrow = this.sheet.getMaxRow() - 1; //当前表页最大值
            int ms_maxcol = this.sheet.getMaxColumn() - 1;


            int rowStart = -1;
            int colStart = -1;
            // getOrigin supplies the lower bounds: index 0 is used as a row and index 1 as a
            // column, each less 1. A null origin leaves both at -1.
            int[] startArr = this.sheet.getOrigin();
            if (startArr != null) {
                colStart = startArr[1] - 1;
                rowStart = startArr[0] - 1;
            }

            int ms_maxrow2 = ms_maxrow;
            int ms_maxcol2 = ms_maxcol;
            int rowStart2 = rowStart;
            int colStart2 = colStart;
            int sheet_maxRow = this.sheet.getLastRow(); //当前表页已记录的最大行列
            int sheet_maxCol = this.sheet.getUsedColumnCount() - 1;
            // The upper bounds follow the same rule as the forward walk: used area without a
            // format, full sheet size with one.
            if (dFmt == null) {
                ms_maxrow2 = sheet_maxRow;
                ms_maxcol2 = sheet_maxCol;
            }
            if (ms_maxrow2 < 0 || ms_maxcol2 < 0) {
                ms_maxrow2 = 0;
                ms_maxcol2 = 0;
            }
            // If either lower bound is negative, both become 0.
            if (colStart2 < 0 || rowStart2 < 0) {
                colStart2 = 0;
                rowStart2 = 0;
            }

            int m = 0;
            int sheetSeq = this.sheet.getIndex();
            for (int i = 0; i < sheetids.length; i++) {
                if (sheetids[i] == sheetSeq) {
                    m = i;
                }
            }
            int ss = sheetids.length;
            boolean flagsheet = false;
            boolean entireFlag = false;
            int num = 0;
            int countNum = 0;
            merge = SheetUtils.hasActiveFilter(book, this.sheet);

            if (!columnwise) {// 列主序的查找
                for (int i = ms_maxrow2; i >= 0; i--) {
                    if (this.sheet.getLastColumnInRow(ms_maxrow2) == 0) {
                        ms_maxrow2--;
                        break;
                    }
                } // 得行尾

                if (frontCol > ms_maxcol2) {
                    frontRow = ms_maxrow2;
                    frontCol = ms_maxcol2;
                }

                // Column-by-column backward walk: up each column from the bottom bound toward
                // rowStart2, then to the bottom of the previous column.
                int size = this.sheet.findRow(checkCol);
                boolean first = false;
                boolean last = false;
                // The loop keeps stepping while the cell lies before the lower bounds or does not
                // match. The stop rule has the same form as the forward walk, with first set in
                // column 0 and last in the last column.
                while ((checkCol < colStart2) || (checkRow < rowStart2)
                        || (matchCell(this.sheet, findObject, useHC, entireText, checkRow, checkCol, src, dFmt,
                        hashMap) == false)) {
                    if (first && last && (checkRow == frontRow || checkRow >= size) && (checkCol == frontCol)
                            && sheetids[m] == sheetSeq && entireFlag) {
                        return false;
                    }
                    entireFlag = true;
                    if (checkCol == 0) {
                        first = true;
                    }
                    if (checkCol == ms_maxcol2) {
                        last = true;
                    }
                    // At the top of a column, the walk moves to the bottom of the previous column.
                    // At the top-left, it wraps to the bottom-right of the same sheet when only
                    // one sheet is listed; otherwise it goes to the next id in sheetids and starts
                    // at that sheet's bottom-right.
                    if (checkRow <= rowStart2) {
                        if (checkCol <= colStart2) {
                            if (ss == 1) {
                                checkCol = ms_maxcol2;
                                checkRow = ms_maxrow2;
                                size = this.sheet.findRow(checkCol);
                            } else {
                                flagsheet = true;
                                m++;
                                if (m == ss) {
                                    m = 0;
                                }
                                if (sheetids[m] == sheetSeq) {
                                    flagsheet = false;
                                    this.sheet = book.getSheetById(sheetSeq);
                                    ms_maxrow2 = this.sheet.getRowCount() - 1;
                                    ms_maxcol2 = this.sheet.getColumnCount() - 1;
                                    checkCol = (ms_maxcol2) > 0 ? (ms_maxcol2) : 0;
                                    checkRow = (ms_maxrow2) > 0 ? (ms_maxrow2) : 0;
                                    size = this.sheet.findRow(checkCol);
                                } else {
                                    this.sheet = book.getSheetById(sheetids[m]);
                                    merge = SheetUtils.hasActiveFilter(book, this.sheet);
                                    ms_maxrow2 = this.sheet.getRowCount();
                                    ms_maxcol2 = this.sheet.getColumnCount();
                                    checkRow = (ms_maxrow2) > 0 ? (ms_maxrow2) : 0;
                                    checkCol = (ms_maxcol2) > 0 ? (ms_maxcol2) : 0;
                                    size = this.sheet.findRow(checkCol);
                                }
                            }
                        } else {
                            checkRow = ms_maxrow2;
                            checkCol--;
                            size = this.sheet.findRow(checkCol);
                        }
                    } else {
                        checkRow--;
                    }
                }
            } else {
                for (int i = ms_maxcol2; i >= 0; i--) {
                    if (this.sheet.findRow(ms_maxcol2) == 0) {
                        ms_maxcol2--;
                        break;
                    }
                } // 得列尾
                if (frontRow > ms_maxrow2) {
                    frontRow = ms_maxrow2;
                    frontCol = ms_maxcol2;
                }
                // Row-by-row backward walk: left along each row to colStart2, then up one row
                // starting again at the last column bound. At row 0 the walk wraps or changes
                // sheet as in the column branch.
                int size = this.sheet.getLastColumnInRow(checkRow);
                boolean first = false;
                boolean last = false;
                while ((checkRow < rowStart2) || (checkCol < colStart2)
                        || (matchCell(this.sheet, findObject, useHC, entireText, checkRow, checkCol, src, dFmt,
                        hashMap) == false)) {
                    if (first && last && (checkRow == frontRow) && (checkCol == frontCol || checkCol <= colStart2)
                            && sheetids[m] == sheetSeq && entireFlag) {
                        return false;
                    }
                    entireFlag = true;
                    if (checkRow == 0) {
                        first = true;
                    }
                    if (checkRow == ms_maxrow2 || ms_maxrow2 < 0) {
                        last = true;
                    }
                    if (checkCol <= colStart2) {
                        if (checkRow <= 0) {
                            if (ss == 1) {
                                checkCol = ms_maxcol2;
                                checkRow = ms_maxrow2;
                                size = this.sheet.getLastColumnInRow(checkRow);
                            } else {
                                flagsheet = true;
                                m++;
                                if (m == ss) {
                                    m = 0;
                                }
                                if (sheetids[m] == sheetSeq) {
                                    flagsheet = false;
                                    this.sheet = book.getSheetById(sheetSeq);
                                    ms_maxrow2 = this.sheet.getMaxRow();
                                    ms_maxcol2 = this.sheet.getMaxColumn();
                                    checkCol = 0;
                                    checkRow = (ms_maxrow2) < 0 ? 0 : ms_maxrow2;
                                    size = this.sheet.getLastColumnInRow(checkRow);
                                } else {
                                    this.sheet = book.getSheetById(sheetids[m]);
                                    merge = SheetUtils.hasActiveFilter(book, this.sheet);
                                    ms_maxrow2 = this.sheet.getMaxRow();
                                    ms_maxcol2 = this.sheet.getMaxColumn();

                                    rowStart2 = this.sheet.getOrigin()[0];
                                    colStart2 = this.sheet.getOrigin()[1];
                                    checkRow = ms_maxrow2;
                                    checkCol = ms_maxcol2;
                                    if (checkRow == -1 || checkCol == -1) {
                                        checkRow = 0;
                                        checkCol = 0;
                                    }
                                    size = this.sheet.getLastColumnInRow(checkRow);
                                }
                            }
                        } else {
                            checkRow--;
                            checkCol = ms_maxcol2;
                            size = this.sheet.getLastColumnInRow(checkRow);
                        }
                    } else {
                        checkCol--;
                    }
                }
            }
            // Counting after a hit is the same as in searchFrom. num still counts forward from the
            // top, so it gives the hit's position from the start of the sheets, not from where the
            // backward walk began.
            if (inCurrentSheetOnly) {
                Vector v = this.sheet.getSheet().getSheets();

                for (int i = 0; i < v.size(); i++) {

                    SheetModel2 fSheet = (SheetModel2) v.get(i);

                    if (fSheet.isHidden())
                        continue;
                    int rows = fSheet.getMaxRow() - 1;
                    for (int row = 0; row <= rows; row++) {
                        int cols = 0;
                        cols = fSheet.getLastColumnInRow(row);
                        for (int col = 0; col <= cols; col++) {
                            boolean flag = matchCell(fSheet, findObject, useHC, entireText, row, col, src, dFmt, null);
                            if (flag) {
                                countNum++;
                            }
                        }
                    }
                }
            } else {
                for (int row = 0; row <= ms_maxrow2; row++) {
                    int cols = 0;
                    cols = this.sheet.getLastColumnInRow(row);
                    for (int col = 0; col <= cols; col++) {
                        boolean flag = matchCell(this.sheet, findObject, useHC, entireText, row, col, src, dFmt, null);
                        if (flag) {
                            countNum++;
                        }
                    }
                }
            }

            if (inCurrentSheetOnly) {
                int numAll = 0;
                Vector v = this.sheet.getSheet().getSheets();
                for (int i = 0; i < v.size(); i++) {
                    SheetModel2 tmpsheet = (SheetModel2) v.get(i);
                    if (tmpsheet.getIndex() == this.sheet.getIndex()) {
                        break;
                    }
                    if (tmpsheet.isHidden())
                        continue;
                    int rows = tmpsheet.getMaxRow();
                    for (int row = 0; row <= rows; row++) {
                        int cols = 0;
                        cols = tmpsheet.getLastColumnInRow(row);
                        for (int col = 0; col <= cols; col++) {
                            boolean flag = matchCell(tmpsheet, findObject, useHC, entireText, row, col, src, dFmt, null);
                            if (flag) {
                                numAll++;
                            }
                        }
                    }
                }
                for (int row = 0; row <= checkRow; row++) {
                    int cols = 0;
                    if (row != checkRow) {
                        cols = this.sheet.getLastColumnInRow(row);
                    } else {
                        cols = checkCol;
                    }
                    for (int col = 0; col <= cols; col++) {
                        boolean flag = matchCell(this.sheet, findObject, useHC, entireText, row, col, src, dFmt, null);
                        if (flag) {
                            num++;
                        }
                    }
                }
                num += numAll;
            } else {
                for (int row = 0; row <= checkRow; row++) {
                    int cols = 0;
                    if (row != checkRow) {
                        cols = this.sheet.getLastColumnInRow(row);
                    } else {
                        cols = checkCol;
                    }
                    for (int col = 0; col <= cols; col++) {
                        boolean flag = matchCell(this.sheet, findObject, useHC, entireText, row, col, src, dFmt, null);
                        if (flag) {
                            num++;
                        }
                    }
                }
            }
            if (hashMap != null) {
                hashMap.put("row", checkRow);
                hashMap.put("col", checkCol);
                hashMap.put("num", num);
                hashMap.put("countNum", countNum);
                if (flagsheet) {
                    hashMap.put("sheetId", sheetids[m]);
                }
                return true;
            } else {
                if (flagsheet) {
                    switchToSheet(book, sheetids[m]);
                }
                rangeRow = checkRow;
                rangeCol = checkCol;
                return selectCell(checkRow, checkCol);
            }
        } else {// 在选定区域中查询
            return searchBackward(findObject, useHC, entireText, src, dFmt, columnwise, hashMap);
        }
    }

    /**
     * 在各表页的选定区域中向后查询，从当前表页开始，最后回到当前表页的开端。
     *
     * @param findObject     查询对象。
     * @param useHC          半角匹配全角
     * @param entireText     整个单元格内容，还是部分匹配
     * @param text           要查询的文本。
     * @param columnwise     是否以行为主逐列向后行进
     */
    private boolean searchForward(int findObject, boolean useHC, boolean entireText, String text, CellStyle2 dFmt,
                                  boolean columnwise, HashMap result) {
        // Selection-only forward search. It scans the active sheet's cached ranges from the active
        // cell, skipping that cell. It then visits the other sheets in book order after the active
        // one, cycling round, each with its own selection copied into ranges and rangeIndex set to
        // 0. Back at the active sheet, it finishes with scanForwardWrap.
        this.sheet = book.getActiveSheet();
        if (scanForward(this.sheet, findObject, useHC, entireText, text, dFmt, sheet.getActiveRow(),
                sheet.getActiveColumn(), columnwise, true, result)) {
            return true;
        }

        // The array order of getSheetArray fixes which sheet comes next.
        SheetModel2[] sheets = book.getSheetArray();

        SheetModel2 curSheet = book.getActiveSheet();
        int startIndex = sheets.length;
        for (int i = 0; i < sheets.length; i++) {
            if (sheets[i] == curSheet) {
                startIndex = i;
                break;
            }
        }
        // The index wraps to 0 after the last sheet, and the loop ends on reaching the active
        // sheet's position again.
        int i = startIndex + 1;
        while (true) {
            if (i >= sheets.length) {
                i = 0;
            }
            if (i == startIndex) {
                return scanForwardWrap(this.sheet, findObject, useHC, entireText, text, dFmt, sheet.getActiveRow(),
                        sheet.getActiveColumn(), columnwise, result);
            }
            this.ranges = (Vector) sheets[i].getSelectionList().clone();
            rangeIndex = 0;
            // Each other sheet is scanned from (0,0) without skipping, beginning with its first
            // selected range.
            if (scanForward(sheets[i], findObject, useHC, entireText, text, dFmt, 0, 0, columnwise, false,
                    result)) {
                this.sheet = sheets[i];
                return true;
            }
            i++;
        }
    }

    /**
     * 在选定区域中的反向查询，当前表页中未找到时，依次在其余表页的选定区域中查询。
     *
     * @param findObject          查询对象。
     * @param useHC               半角匹配全角
     * @param entireText          整个单元格内容，还是部分匹配
     * @param columnwise          是否以行为主逐列行进
     * @param text                要查询的文本。
     */
    private boolean searchBackward(int findObject, boolean useHC, boolean entireText, String text, CellStyle2 dFmt,
                                   boolean columnwise, HashMap result) {

        // Selection-only backward search. It runs scanBackward on the active sheet from the active
        // cell, then visits the other sheets in book order after it, each scanned with scanForward
        // from its first selected range, and finishes with scanBackwardWrap on the active sheet.
        this.sheet = book.getActiveSheet();
        if (scanBackward(this.sheet, findObject, useHC, entireText, text, dFmt, sheet.getActiveRow(),
                sheet.getActiveColumn(), columnwise, true, result)) {
            return true;
        }
        SheetModel2[] sheets = book.getSheetArray();
        SheetModel2 curSheet = book.getActiveSheet();
        int startIndex = sheets.length;
        for (int i = 0; i < sheets.length; i++) {
            if (sheets[i] == curSheet) {
                startIndex = i;
                break;
            }
        }
        int i = startIndex + 1;
        while (true) {
            if (i >= sheets.length) {
                i = 0;
            }
            if (i == startIndex) {
                return scanBackwardWrap(this.sheet, findObject, useHC, entireText, text, dFmt, sheet.getActiveRow(),
                        sheet.getActiveColumn(), columnwise, result);
            }
            this.ranges = (Vector) sheets[i].getSelectionList().clone();
            rangeIndex = 0;
            if (scanForward(sheets[i], findObject, useHC, entireText, text, dFmt, 0, 0, columnwise, false,
                    result)) {
                this.sheet = sheets[i];
                return true;
            }
            i++;
        }
    }

    /**
     * Forward search inside a given list of ranges, vRange, on one sheet. It starts at the active
     * cell, or at the start of range when given. It scans the containing range from the start
     * (skipped) to its bottom-right, then each later range, then the containing range again from
     * (0,0) up to the start. The result is true in every case; whether a cell was found shows in
     * getFoundRow and getFoundCol, which are -1 after a miss.
     */
    public boolean findInDoorForward(SheetModel2 sheet, int[] opt, String text, CellStyle2 dFmt, Vector vRange, CellRange range) {
        boolean ignoreSpaces = (opt[0] == 1);
        boolean entireText = (opt[1] == 1);
        boolean columnwise = (opt[7] == 0);

        int findObject = opt[8];

        int checkRow = sheet.getActiveRow();
        int checkCol = sheet.getActiveColumn();
        if (range != null) {
            checkRow = range.getStartRow();
            checkCol = range.getStartColumn();
        }

        int num = vRange.size();
        // findRangeIndex first tries the rangeIndex field, then searches vRange from its last
        // entry. A start inside no range gives 0.
        int index = findRangeIndex(vRange, checkRow, checkCol);

        CellRange nowCR = (CellRange) vRange.get(index);
        int p = nowCR.getStartRow();
        int role = nowCR.getEndRow();
        int col = nowCR.getStartColumn();
        int num2 = nowCR.getEndColumn();
        boolean flag = scanRangeForward(sheet, p, role, col, num2, checkRow, checkCol, role, num2, findObject,
                ignoreSpaces, entireText, text, dFmt, columnwise, true, null);
        if (flag)
            return true;
        else {
            for (int i = index + 1; i < num; i++) {
                CellRange cr = (CellRange) vRange.get(i);
                p = cr.getStartRow();
                role = cr.getEndRow();
                col = cr.getStartColumn();
                num2 = cr.getEndColumn();
                flag = scanRangeForward(sheet, p, role, col, num2, p, col, role, num2, findObject, ignoreSpaces,
                        entireText, text, dFmt, columnwise, true, null);
                if (flag)
                    return true;
            }
        }
        CellRange cr = (CellRange) vRange.get(index);
        scanRangeForward(sheet, cr.getStartRow(), cr.getEndRow(), cr.getStartColumn(), cr.getEndColumn(), 0, 0,
                checkRow, checkCol, findObject, ignoreSpaces, entireText, text, dFmt, columnwise, false, null);
        return true;
    }

    /** 当前门内反向查找 */
    public boolean findInDoorBackward(SheetModel2 sheet, int[] opt, String text, CellStyle2 dFmt, Vector vRange, CellRange range) {
        // Backward search inside vRange, always row by row whatever opt[7] says. Like
        // findInDoorForward, it returns true in every case, and the found cell is read from
        // getFoundRow and getFoundCol.
        boolean ignoreSpaces = (opt[0] == 1);
        boolean entireText = (opt[1] == 1);
        boolean columnwise = true;

        int findObject = opt[8];

        int checkRow = sheet.getActiveRow();
        int checkCol = sheet.getActiveColumn();
        if (range != null) {
            checkRow = range.getStartRow();
            checkCol = range.getStartColumn();
        }
        int num = vRange.size();
        int index = findRangeIndex(vRange, checkRow, checkCol);
        CellRange nowCR = (CellRange) vRange.get(index);
        boolean flag;
        // A start outside the chosen range (findRangeIndex fell back to 0) scans only that range,
        // beginning at its bottom row's first column, and returns.
        if (!nowCR.contains(checkRow, checkCol)) {
            flag = scanRangeBackward(sheet, nowCR.getStartRow(), nowCR.getEndRow(), nowCR.getStartColumn(),
                    nowCR.getEndColumn(), nowCR.getEndRow(), nowCR.getStartColumn(), checkRow, checkCol, findObject,
                    ignoreSpaces, entireText, text, dFmt, columnwise, false, null);
            return true;
        } else {
            // Otherwise the containing range is scanned from the start, which is skipped, back
            // toward its top-left. The later ranges in vRange are then tried, and finally the
            // containing range once more from its bottom-left.
            flag = scanRangeBackward(sheet, nowCR.getStartRow(), nowCR.getEndRow(), nowCR.getStartColumn(),
                    nowCR.getEndColumn(), checkRow, checkCol, nowCR.getEndRow(), nowCR.getEndColumn(), findObject,
                    ignoreSpaces, entireText, text, dFmt, columnwise, true, null);
            if (flag)
                return true;
            else {
                for (int i = index + 1; i < num; i++) {
                    CellRange cr = (CellRange) vRange.get(i);
                    flag = scanRangeBackward(sheet, cr.getStartRow(), cr.getEndRow(), cr.getStartColumn(),
                            cr.getEndColumn(), cr.getStartRow(), cr.getStartColumn(), cr.getEndRow(),
                            cr.getEndColumn(), findObject, ignoreSpaces, entireText, text, dFmt, columnwise, true,
                            null);
                    if (flag)
                        return true;
                }
            }
            CellRange cr = (CellRange) vRange.get(index);
            scanRangeBackward(sheet, cr.getStartRow(), cr.getEndRow(), cr.getStartColumn(), cr.getEndColumn(),
                    cr.getEndRow(), cr.getStartColumn(), checkRow, checkCol, findObject, ignoreSpaces, entireText,
                    text, dFmt, columnwise, false, null);
        }
        return true;
    }

    /**
     * 在当前表页的选定区域中向后查询匹配单元格，从给定单元格所在的区域开始。
     *
     * @param findObject   查询对象。
     * @param useHC        半角匹配全角
     * @param columnwise   是否以行为主逐列向后行进
     * @param checkRow     起始坐标。
     * @param checkCol     起始坐标。
     * @return 找到匹配格子后，坐标由 rangeRow 和 rangeCol 保存。
     */
    private boolean scanForward(SheetModel2 sheet, int findObject, boolean useHC, boolean entireText, String text,
                                CellStyle2 dFmt, int checkRow, int checkCol, boolean columnwise, boolean ignoreStart, HashMap result) {
        // Scans this.ranges on sheet. It covers the range holding the start from the start cell
        // (skipped when ignoreStart) to that range's bottom-right, then each later range in full.
        // On a hit, rangeIndex becomes that range's index, so the next call resumes there. ranges
        // must not be empty, since get(index) is called.
        int index = findRangeIndex(this.ranges, checkRow, checkCol);
        int num = this.ranges.size();
        CellRange range = (CellRange) this.ranges.get(index);
        boolean flag = scanRangeForward(sheet, range.getStartRow(), range.getEndRow(), range.getStartColumn(),
                range.getEndColumn(), checkRow, checkCol, range.getEndRow(), range.getEndColumn(), findObject, useHC,
                entireText, text, dFmt, columnwise, ignoreStart, result);
        if (flag) {
            rangeIndex = index;
            return true;
        } else {
            // rangeIndex is set to 0 before each later range. When later ranges exist and none
            // matches, it ends as 0.
            for (int i = index + 1; i < num; i++) {
                rangeIndex = 0;
                CellRange rangen = (CellRange) this.ranges.get(i);
                flag = scanCellsForward(sheet, rangen.getStartRow(), rangen.getEndRow(), rangen.getStartColumn(),
                        rangen.getEndColumn(), findObject, useHC, entireText, text, dFmt, columnwise, result);
                if (flag) {
                    rangeIndex = i;
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 在当前表页的选定区域中反向查询匹配单元格，从给定单元格所在的区域开始。
     *
     * @param findObject   查询对象。
     * @param useHC        半角匹配全角
     * @param columnwise   是否以行为主逐列行进
     * @param text         要查询的文本。
     * @param checkRow     起始坐标。
     * @param checkCol     起始坐标。
     * @return 找到匹配格子后，坐标由 rangeRow 和 rangeCol 保存。
     */
    private boolean scanBackward(SheetModel2 sheet, int findObject, boolean useHC, boolean entireText, String text,
                                 CellStyle2 dFmt, int checkRow, int checkCol, boolean columnwise, boolean ignoreStart, HashMap result) {
        // Backward counterpart of scanForward. It covers the range holding the start from the
        // start cell, then earlier ranges, last first, each scanned in full from its end with
        // scanCellsBackward.
        int index = findRangeIndex(this.ranges, checkRow, checkCol);
        int num = this.ranges.size();
        CellRange range = (CellRange) this.ranges.get(index);
        boolean flag = scanRangeBackward(sheet, range.getStartRow(), range.getEndRow(), range.getStartColumn(),
                range.getEndColumn(), checkRow, checkCol, range.getEndRow(), range.getEndColumn(), findObject, useHC,
                entireText, text, dFmt, columnwise, ignoreStart, result);
        if (flag) {
            rangeIndex = index;
            return true;
        } else {
            for (int i = index - 1; i >= 0; i--) {
                rangeIndex = 0;
                CellRange rangen = (CellRange) this.ranges.get(i);
                flag = scanCellsBackward(sheet, rangen.getStartRow(), rangen.getEndRow(), rangen.getStartColumn(),
                        rangen.getEndColumn(), findObject, useHC, entireText, text, dFmt, columnwise, result);
                if (flag) {
                    rangeIndex = i;
                    return true;
                }
            }
            return false;
        }
    }

    /** 回到选定区域的开端，一直查询到起始位置为止。 */
    private boolean scanForwardWrap(SheetModel2 sheet, int findObject, boolean useHC, boolean entireText, String text,
                                    CellStyle2 dFmt, int checkRow, int checkCol, boolean columnwise, HashMap result) {
        // Finishes a forward search that has come round. It scans the ranges before the start's
        // range in full, then that range from its top-left up to and including the start cell. The
        // start is tested here (ignoreStart false), so a lone match at the start is still found.
        int index = findRangeIndex(this.ranges, checkRow, checkCol);
        for (int i = 0; i < index; i++) {
            CellRange rangen = (CellRange) this.ranges.get(i);
            boolean flag = scanCellsForward(sheet, rangen.getStartRow(), rangen.getEndRow(), rangen.getStartColumn(),
                    rangen.getEndColumn(), findObject, useHC, entireText, text, dFmt, columnwise, result);
            if (flag) {
                rangeIndex = i;
                return true;
            }
        }
        CellRange range = (CellRange) this.ranges.get(index);
        boolean flag = scanRangeForward(sheet, range.getStartRow(), range.getEndRow(), range.getStartColumn(),
                range.getEndColumn(), range.getStartRow(), range.getStartColumn(), checkRow, checkCol, findObject,
                useHC, entireText, text, dFmt, columnwise, false, result);
        if (flag) {
            rangeIndex = index;
            return true;
        }
        return false;
    }

    /** 回到选定区域的末尾反向查询，一直查询到起始位置为止。 */
    private boolean scanBackwardWrap(SheetModel2 sheet, int findObject, boolean useHC, boolean entireText, String text,
                                     CellStyle2 dFmt, int checkRow, int checkCol, boolean columnwise, HashMap result) {
        // Finishes a backward search. It scans the ranges after the start's range in full, last
        // first, then that range from its bottom-right with the start no longer skipped.
        int index = findRangeIndex(this.ranges, checkRow, checkCol);
        int num = this.ranges.size();
        for (int i = num - 1; i > index; i--) {
            CellRange rangen = (CellRange) this.ranges.get(i);
            boolean flag = scanCellsBackward(sheet, rangen.getStartRow(), rangen.getEndRow(), rangen.getStartColumn(),
                    rangen.getEndColumn(), findObject, useHC, entireText, text, dFmt, columnwise, result);
            if (flag) {
                rangeIndex = i;
                return true;
            }
        }
        CellRange range = (CellRange) this.ranges.get(index);
        boolean flag = scanRangeBackward(sheet, range.getStartRow(), range.getEndRow(), range.getStartColumn(),
                range.getEndColumn(), range.getEndRow(), range.getEndColumn(), checkRow, checkCol, findObject, useHC,
                entireText, text, dFmt, columnwise, false, result);
        if (flag) {
            rangeIndex = index;
            return true;
        }
        return false;
    }

    /**
     * 从区域的开端起逐格向后查询整个区域。
     *
     * @param useHC      半角匹配全角
     * @param columnwise 是否以行为主逐列向后行进
     * @param text       要查询的文本。
     */
    private boolean scanCellsForward(SheetModel2 sheet, int startRow, int endRow, int startCol, int endCol,
                                     int findObject, boolean useHC, boolean entireText, String text, CellStyle2 dFmt, boolean columnwise, HashMap result) {
        // Scans a full range from its top-left. On the first hit it switches the book to sheet if
        // needed, makes the hit the active cell, scrolls to it and fires event 262144L. The
        // row-by-row branch also counts matches for result; the column-by-column branch passes no
        // result map to matchCell and counts nothing.
        if (columnwise) {// 查询该区域中的每行内每一列
            for (int j = startRow; j <= endRow; j++) {
                for (int i = startCol; i <= endCol; i++) {
                    if (matchCell(sheet, findObject, useHC, entireText, j, i, text, dFmt, result)) {
                        // this.sheet is not changed here; searchForward assigns it after a true
                        // result from another sheet.
                        if (sheet != this.sheet) {
                            switchToSheet(sheet.getSheet(), sheet.getIndex());
                        }
                        this.rangeRow = j;
                        this.rangeCol = i;
                        int row = j;
                        int col = i;
                        sheet.setActiveCell(row, col);
                        scrollToRange((SheetView) AppContext2.getCurrent().getActiveView(), row, col, row, col);
                        int type = sheet.getSheet().getEventType();
                        sheet.getSheet().fireSheetEvent(sheet, type, 262144L);

                        // 统计匹配总数与当前匹配的序号
                        int countNum = 0;
                        // countNum counts matches over all rows of this.sheet. num counts matches
                        // up to and including the hit in row-by-row order, as in searchFrom.
                        int num = 0;
                        int rows = sheet.getMaxRow();
                        for (int k = 0; k <= rows; k++) {
                            int cols = 0;
                            cols = this.sheet.getLastColumnInRow(k);
                            for (int l = 0; l <= cols; l++) {
                                boolean flag = matchCell(this.sheet, findObject, useHC, entireText, k, l, text, dFmt, null);
                                if (flag) {
                                    countNum++;
                                }
                            }
                        }

                        row = j;
                        col = i;
                        for (int k = 0; k <= row; k++) {
                            int cols = 0;
                            if (k != row) {
                                cols = this.sheet.getLastColumnInRow(k);
                            } else {
                                cols = col;
                            }
                            for (int l = 0; l <= cols; l++) {
                                boolean flag = matchCell(this.sheet, findObject, useHC, entireText, k, l, text, dFmt, null);
                                if (flag) {
                                    num++;
                                }
                            }
                        }
                        // Both branches return true on a hit. The result map, when given, also
                        // receives row, col, num and countNum.
                        if (result != null) {
                            result.put("row", row);
                            result.put("col", col);
                            result.put("num", num);
                            result.put("countNum", countNum);
                            return true;
                        } else {
                            return true;
                        }
                    }
                }
            }
        } else {// 查询该区域中的每列内每一行
            for (int i = startCol; i <= endCol; i++) {
                for (int j = startRow; j <= endRow; j++) {
                    if (matchCell(sheet, findObject, useHC, entireText, j, i, text, dFmt, null)) {
                        if (sheet != this.sheet) {
                            switchToSheet(sheet.getSheet(), sheet.getIndex());
                        }
                        this.rangeRow = j;
                        this.rangeCol = i;
                        int row = j;
                        int col = i;
                        sheet.setActiveCell(row, col);
                        scrollToRange((SheetView) AppContext2.getCurrent().getActiveView(), row, col, row, col);
                        book.fireSheetEvent(sheet, book.getEventType(), 262144L);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 从区域的尾端起逐格反向查询整个区域。
     *
     * @param useHC     半角匹配全角
     * @param columnwise
     *            是否以行为主逐列行进
     * @param text
     *            要查询的文本。
     */
    private boolean scanCellsBackward(SheetModel2 sheet, int startRow, int endRow, int startCol, int endCol,
                                      int findObject, boolean useHC, boolean entireText, String text, CellStyle2 dFmt, boolean columnwise, HashMap result) {
        // Scans a full range from its bottom-right toward its top-left. It selects and scrolls to
        // the first hit and fires event 262144L, records no counts, and passes no result map to
        // matchCell.
        if (columnwise) {// 查询该区域中的每行内每一列，起始于行尾列。
            for (int j = endRow; j >= startRow; j--) {
                for (int i = endCol; i >= startCol; i--) {

                    if (matchCell(sheet, findObject, useHC, entireText, j, i, text, dFmt, null)) {
                        if (sheet != this.sheet) {
                            switchToSheet(sheet.getSheet(), sheet.getIndex());
                        }
                        this.rangeRow = j;
                        this.rangeCol = i;
                        int row = j;
                        int col = i;
                        sheet.setActiveCell(row, col);
                        scrollToRange((SheetView) AppContext2.getCurrent().getActiveView(), row, col, row, col);
                        sheet.getSheet().fireSheetEvent(sheet, sheet.getSheet().getEventType(), 262144L);
                        return true;
                    }
                }
            }
        } else {// 查询该区域中的每列内每一行
            for (int i = endCol; i >= startCol; i--) { // 列
                for (int j = endRow; j >= startRow; j--) { // 列内
                    if (matchCell(sheet, findObject, useHC, entireText, j, i, text, dFmt, null)) {
                        if (sheet != this.sheet) {
                            switchToSheet(sheet.getSheet(), sheet.getIndex());
                        }
                        this.rangeRow = j;
                        this.rangeCol = i;
                        int row = j;
                        int col = i;
                        sheet.setActiveCell(row, col);
                        scrollToRange((SheetView) AppContext2.getCurrent().getActiveView(), row, col, row, col);
                        book.fireSheetEvent(sheet, book.getEventType(), 262144L);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 在单个区域内从给定单元格起向后查询。
     *
     * @param useHC     半角匹配全角
     * @param columnwise
     *            是否以行为主逐列向后行进
     * @param checkRow
     *            查询起始行。
     * @param checkCol
     *            查询起始列。
     * @param row_s
     *            查询截止行。
     * @param col_s
     *            查询截止列。
     * @param ignoreStart
     *            是否跳过起始格。
     * @return 找到匹配格子后，坐标由 rangeRow 和 rangeCol 保存。
     */
    private boolean scanRangeForward(SheetModel2 sheet, int range_row_s, int range_row_e, int range_col_s,
                                     int range_col_e, int checkRow, int checkCol, int row_s, int col_s, int findObject, boolean useHC,
                                     boolean entireText, String text, CellStyle2 dFmt, boolean columnwise, boolean ignoreStart, HashMap result) {
        // Scans one range from (checkRow, checkCol) to the stop cell (row_s, col_s), skipping the
        // start when ignoreStart. The range's last row is clamped to getMaxRow. A hit is selected
        // through the model when AppContext2.useModelSelection is set, otherwise through the
        // active view's selection handler with scrolling; the book is switched first when sheet is
        // not this.sheet.
        int row = -1;
        int col = -1;
        if (sheet.isSearchDisabled())
            return false;
        int rows = sheet.getMaxRow();
        if (range_row_e > rows) {
            range_row_e = rows;
        }
        this.rangeRow = -1;
        this.rangeCol = -1;
        // merge is recomputed from this.sheet before scanning.
        merge = SheetUtils.hasActiveFilter(this.sheet.getSheet(), this.sheet);

        if (columnwise == true) {// 查询该区域中的每行内每一列
            // In row-by-row order the first row starts at checkCol, plus one when skipping, and
            // later rows at range_col_s. Example: range rows 0..2 and columns 0..2, start (0,2)
            // with ignoreStart: i becomes 3, row 0 is passed without tests, and scanning resumes
            // at (1,0).
            int i = checkCol;
            if (ignoreStart) {
                i++;
            }
            for (int j = checkRow; j <= range_row_e; j++) {
                // Rows where getLastColumnInRow is negative are skipped, except the stop row, so
                // the stop check still runs there.
                if (sheet.getLastColumnInRow(j) < 0 && j != row_s) {
                    i = range_col_s;
                    continue;
                }
                while (i <= range_col_e) {
                    if (matchCell(sheet, findObject, useHC, entireText, j, i, text, dFmt, result)) {
                        if (sheet != this.sheet) {
                            row = j;
                            col = i;
                            switchToSheet(sheet.getSheet(), sheet.getIndex());
                        }
                        if (AppContext2.useModelSelection) {
                            row = j;
                            col = i;
                            sheet.setActiveCell(row, col);
                        } else {
                            SheetView view = (SheetView) AppContext2.getCurrent().getActiveView();
                            view.getSelectionHandler().moveTo(j, i);
                            view.scrollToCell(-1, j, i);
                        }
                        rangeRow = j;
                        rangeCol = i;
                        // After a hit, countNum and num are computed as in scanCellsForward and
                        // put into result when one is given.
                        int countNum = 0;
                        int num = 0;
                        int maxrow = sheet.getMaxRow();
                        for (int k = 0; k <= maxrow; k++) {
                            int cols = 0;
                            cols = this.sheet.getLastColumnInRow(k);
                            for (int l = 0; l <= cols; l++) {
                                boolean flag = matchCell(this.sheet, findObject, useHC, entireText, k, l, text, dFmt, null);
                                if (flag) {
                                    countNum++;
                                }
                            }
                        }

                        for (int k = 0; k <= row; k++) {
                            int cols = 0;
                            if (k != row) {
                                cols = this.sheet.getLastColumnInRow(k);
                            } else {
                                cols = col;
                            }
                            for (int l = 0; l <= cols; l++) {
                                boolean flag = matchCell(this.sheet, findObject, useHC, entireText, k, l, text, dFmt, null);
                                if (flag) {
                                    num++;
                                }
                            }
                        }
                        if (result != null) {
                            result.put("row", row);
                            result.put("col", col);
                            result.put("num", num);
                            result.put("countNum", countNum);
                            return true;
                        } else {
                            return true;
                        }
                    }
                    // This check comes after the match test, so the stop cell itself is searched;
                    // reaching it ends the scan with false.
                    if ((row_s == j) && (i == col_s)) {
                        return false;
                    }
                    i++;
                }
                // Each following row starts again at the range's first column.
                i = range_col_s;
            }
        } else {// 查询该区域中的每列内每一行
            // In column-by-column order the first column starts at checkRow, plus one when
            // skipping, and later columns at range_row_s. Columns where findRow is negative are
            // passed over.
            int j = checkRow;
            if (ignoreStart) {// 不查询起点格子
                j++;
            }
            for (int i = checkCol; i <= range_col_e; i++) { // 列
                if (sheet.findRow(i) >= 0) {
                    for (; j <= range_row_e; j++) { // 列内
                        label2: {
                            // 整列区域中，位于跨多列合并格内的单元格不参与查找
                            boolean separateMerge = false;
                            // For each cell, every selected range is checked. Only one that
                            // overlaps this range, whose getRowCount() - 1 equals 1048575, and
                            // that covers a merged cell leads to a lookup in getMergedRanges. A
                            // containing merge wider than one column then makes break label2 skip
                            // the match test for the cell.
                            for (int mergeIndex = 0; mergeIndex < sheet.getSelectedRanges().length; mergeIndex++) {
                                CellRange cr = sheet.getSelectedRanges()[mergeIndex];
                                CellRange parent = null;
                                Vector vParent = null;
                                if (!cr.intersects(range_row_s, range_col_s, range_row_e, range_col_e))
                                    continue;
                                if (cr.getRowCount() - 1 != 1048575)
                                    continue;
                                if (!sheet.isMerged(j, i))
                                    continue;
                                vParent = sheet.getMergedRanges();
                                for (int k = 0; k < vParent.size(); k++) {
                                    parent = (CellRange) vParent.get(k);
                                    if (parent.contains(j, i) && parent.getColumnCount() > 1) {
                                        separateMerge = true;
                                        break;
                                    }
                                }
                                if (separateMerge)
                                    break label2;
                            }
                            // In this branch a hit returns true at once, without computing num or
                            // countNum and without filling result.
                            if (matchCell(sheet, findObject, useHC, entireText, j, i, text, dFmt, null)) {
                                if (sheet != this.sheet) {
                                    row = j;
                                    col = i;
                                    switchToSheet(sheet.getSheet(), sheet.getIndex());
                                }
                                if (AppContext2.useModelSelection) {
                                    sheet.setActiveCell(j, i);
                                } else {
                                    SheetView view = (SheetView) AppContext2.getCurrent().getActiveView();
                                    view.getSelectionHandler().moveTo(j, i);
                                    view.scrollToCell(-1, j, i);
                                }
                                rangeRow = j;
                                rangeCol = i;
                                return true;
                            }
                            if ((row_s == j) && (i == col_s)) {
                                return false;
                            }
                        }
                    }
                }
                // Each following column starts again at the range's first row.
                j = range_row_s;
            }
        }
        return false;
    }

    /**
     * 在单个区域内从给定单元格起反向查询。
     *
     * @param useHC        半角匹配全角
     * @param columnwise   是否以行为主逐列行进
     * @param checkRow_s
     *            查询起始行。
     * @param checkCol_s
     *            查询起始列。
     * @param checkRow_e
     *            按列查询时的截止行。
     * @param checkCol_e
     *            按列查询时的截止列。
     * @param text2
     *            要查询的文本。
     * @param ignoreStart
     *            是否跳过起始格。
     * @return 找到匹配格子后，坐标由 rangeRow 和 rangeCol 保存。
     */
    private boolean scanRangeBackward(SheetModel2 sheet, int range_row_s, int range_row_e, int range_col_s,
                                      int range_col_e, int checkRow_s, int checkCol_s, int checkRow_e, int checkCol_e, int findObject, boolean useHC,
                                      boolean entireText, String text2, CellStyle2 dFmt, boolean columnwise, boolean ignoreStart, HashMap result) {
        // Scans one range backward from (checkRow_s, checkCol_s), skipping it when ignoreStart. A
        // hit moves the selection only when sheet is this.sheet and the application property
        // noFindChange is unset; otherwise the active view is just refreshed. In row-by-row order
        // the scan ends at the range's top-left; checkRow_e and checkCol_e bound only the
        // column-by-column order.
        int row = -1;
        int col = -1;
        if (sheet.isSearchDisabled())
            return false;

        // Reset on entry so a miss leaves -1 in getFoundRow and getFoundCol.
        rangeRow = -1;
        rangeCol = -1;
        int rows = sheet.getMaxRow();
        if (range_row_e > rows) {
            range_row_e = rows;
        }
        if (columnwise == true) {// 逐行向上、行内从右向左查询，直到找到或到达区域开端
            int i = checkCol_s;
            if (ignoreStart) {
                i--;// 起始单元格不查询
            }
            for (int j = checkRow_s; j >= range_row_s; j--) {
                // Rows with a negative getLastColumnInRow are skipped, and the next row starts at
                // range_col_e.
                if (sheet.getLastColumnInRow(j) < 0) {
                    i = range_col_e;
                    continue;
                }
                while (i >= range_col_s) {
                    if (matchCell(sheet, findObject, useHC, entireText, j, i, text2, dFmt, null)) {
                        if (sheet == this.sheet && AppContext2.getCurrent().getProperty("noFindChange") == null) {
                            if (AppContext2.useModelSelection) {
                                row = j;
                                col = i;
                                sheet.setActiveCell(row, col);
                            } else {
                                SheetView view = (SheetView) AppContext2.getCurrent().getActiveView();
                                view.getSelectionHandler().moveTo(j, i);
                                view.scrollToCell(-1, j, i);
                            }
                        } else {
                            ((SheetView) AppContext2.getCurrent().getActiveView()).refresh();
                        }
                        rangeRow = j;
                        rangeCol = i;
                        // 统计匹配总数与当前匹配的序号
                        int countNum = 0;
                        int num = 0;
                        int rows2 = sheet.getMaxRow();
                        for (int k = 0; k <= rows2; k++) {
                            int cols = 0;
                            cols = this.sheet.getLastColumnInRow(k);
                            for (int l = 0; l <= cols; l++) {
                                boolean flag = matchCell(this.sheet, findObject, useHC, entireText, k, l, text2, dFmt, null);
                                if (flag) {
                                    countNum++;
                                }
                            }
                        }
                        for (int k = 0; k <= row; k++) {
                            int cols = 0;
                            if (k != row) {
                                cols = this.sheet.getLastColumnInRow(k);
                            } else {
                                cols = col;
                            }
                            for (int l = 0; l <= cols; l++) {
                                boolean flag = matchCell(this.sheet, findObject, useHC, entireText, k, l, text2, dFmt, null);
                                if (flag) {
                                    num++;
                                }
                            }
                        }
                        if (result != null) {
                            result.put("row", row);
                            result.put("col", col);
                            result.put("num", num);
                            result.put("countNum", countNum);
                            return true;
                        } else {
                            return true;
                        }
                    }
                    // The top-left cell is tested before the scan ends with false.
                    if ((range_row_s == j) && (i == range_col_s)) {
                        return false;
                    }
                    i--;
                }
                i = range_col_e;
            }
        } else { // 逐列向左、列内从下向上查询，直到找到或到达截止位置
            // Column by column: upward in each column, then to the previous column starting at
            // range_row_e. The scan stops after (checkRow_e, checkCol_e) has been tested. No
            // counts are produced in this branch.
            int i = checkCol_s;
            int j = checkRow_s;
            if (ignoreStart) {
                j--;
            }
            for (; i >= range_col_s; i--) { // 列
                if (sheet.findRow(i) >= 0) {
                    for (; j >= range_row_s; j--) { // 列内
                        if (matchCell(sheet, findObject, useHC, entireText, j, i, text2, dFmt, null)) {
                            if (sheet == this.sheet && AppContext2.getCurrent().getProperty("noFindChange") == null) {
                                if (AppContext2.useModelSelection) {
                                    row = j;
                                    col = i;
                                    sheet.setActiveCell(row, col);
                                } else {
                                    SheetView view = (SheetView) AppContext2.getCurrent().getActiveView();
                                    view.getSelectionHandler().moveTo(j, i);
                                    view.scrollToCell(-1, j, i);
                                }
                            } else {
                                ((SheetView) AppContext2.getCurrent().getActiveView()).refresh();
                            }
                            rangeRow = j;
                            rangeCol = i;
                            return true;
                        }
                        if ((checkRow_e == j) && (i == checkCol_e)) {
                            return false;
                        }
                    }
                }
                j = range_row_e;
            }
        }
        return false;
    }

    /**
     * 查询给定单元格在离散范围中所属范围段的下标，找不到时返回 0。
     */
    private int findRangeIndex(Vector cr, int checkRow, int checkCol) {

        // Finds which range of cr holds the cell. A remembered rangeIndex is used only when it is
        // in bounds and its range contains the cell; otherwise 0 is returned without searching.
        // With no remembered index, ranges are tried from last to first, so the last-listed
        // container wins. Example: cr = [A1:B2, B2:C3] and cell B2 gives 1 when rangeIndex is -1,
        // and 0 when rangeIndex is 0.
        if (rangeIndex != -1) {
            if ((rangeIndex < cr.size()) && (((CellRange) cr.get(rangeIndex)).contains(checkRow, checkCol))) {
                return rangeIndex;
            } else {
                return 0;// 对于交叉不明的选择，优先从头开始。
            }
        } else {
            int num = cr.size();
            while (num-- > 0) {
                CellRange rangen = (CellRange) cr.get(num);
                if (rangen.contains(checkRow, checkCol)) { // 是此范围时停止
                    return num;
                }
            }
            return 0;// 都不是时返回 0。
        }
    }

    /**
     * The row of the last hit, or -1 before any hit and after a range scan that found nothing.
     * searchFrom and searchSheetRangeMap also set it when they select a hit.
     */
    public int getFoundRow() {
        return rangeRow;
    }

    public int getFoundCol() {
        return rangeCol;
    }

    /**
     * Lists the indexes of visible sheets in book order, leaving out any sheet whose index is 0.
     * Example: four sheets with non-zero indexes, one hidden, give an array of three.
     */
    static int[] collectSheetIds(SpreadsheetView book) {
        Vector vSheet = book.getSheets();
        int[] sheetids = new int[vSheet.size()];
        int num = 0;
        for (int i = 0; i < sheetids.length; i++) {
            if (!((SheetModel2) vSheet.get(i)).isHidden()) {
                int id = ((SheetModel2) vSheet.get(i)).getIndex();
                if (id != 0) {
                    sheetids[num] = id;
                    num++;
                }

            }
        }
        // Only the first num slots were filled, so they are copied into an array of exactly that
        // size.
        if (num != sheetids.length) {
            int[] ids = new int[num];
            for (int i = ids.length; --i >= 0;) {
                ids[i] = sheetids[i];
            }
            return ids;
        }
        return sheetids;
    }

    /**
     * Activates the sheet with the given id and refreshes with flag 1048576L. All selected sheets
     * are refreshed when the id is among the selected ids; otherwise only the position that
     * indexOfSheetById gives for it.
     */
    private static void switchToSheet(SpreadsheetView book, int id) {
        Vector vSheet = book.getSelectedSheetIds();
        for (int i = 0; i < vSheet.size(); i++) {
            if (id == ((Integer) vSheet.get(i)).intValue()) {
                book.activateSheet(id);
                book.refreshCellsWithFlags(book.getSelectedIndices(), 1048576L);
                return;
            }
        }
        book.activateSheet(id);
        int s = book.indexOfSheetById(id);
        int[] a = new int[] {s};

        book.refreshCellsWithFlags(a, 1048576L);
    }

    /** 选择查询表中的单元格。 */
    private boolean selectCell(int range_row_s, int range_col_s) {
        // Moves the selection to one cell. The local variable named AppContext2 holds the current
        // context instance, so formulaBar, isEditing and getActiveView below are reached through
        // it, while the class is reached by its full name. In draw mode the drawing cursor is
        // cleared and the cell highlighted instead. Every path returns true.
        AppContext2 AppContext2 = emo.system.AppContext2.getCurrent();
        Vector vector = new Vector();
        vector.add(new CellRange(range_row_s, range_col_s, range_row_s, range_col_s));
        SheetView sView = (SheetView) AppContext2.getActiveView();
        if (drawMode) {
            if (sView != null) {
                sView.getDrawingCursor().clear();
            }
            highlightRanges(vector);
        } else {
            // Editing is switched off before setSelection and switched back on after it.
            boolean flag = AppContext2.isEditing();
            if (flag)
                AppContext2.setEditing(false); // 关闭编辑
            // 判断单元格锁定
            SheetModel2 tempSheet = book.getActiveSheet();
            CellStyle2 tempFmt = tempSheet.getCellStyle(range_row_s, range_col_s);
            int protect = tempSheet.getProtectionFlags();
            // When isShapeSelected is true on the active sheet, a locked cell is not selected if
            // bit 1 of the protection flags is clear, nor an unlocked cell if bit 2 is clear. The
            // method still reports true.
            if (tempSheet.isShapeSelected() && tempFmt != null
                    && ((tempFmt.locked && (protect & 1) == 0) || (!tempFmt.locked && (protect & 2) == 0))) {// 受保护时按保护选项不选定该单元格
                return true;
            }
            // 选择指定单元格，并且更新编辑栏。
            book.setSelection(vector, true);
            // The formula bar, when present, is given empty text and the cell's address.
            if (AppContext2.formulaBar != null) {
                AppContext2.formulaBar.setCellText(range_row_s, range_col_s, "");
                AppContext2.formulaBar.setAddress(cellAddress(range_row_s, range_col_s));
            }
            if (flag)
                AppContext2.setEditing(true);
            // The view scrolls to the cell only after the selection and formula bar are updated.
            scrollToRange(sView, range_row_s, range_col_s, range_row_s, range_col_s);
        }
        return true;
    }

    /** 在单元格上的图形对象的文本中查询。 */
    private static boolean matchCellText(SheetModel2 sheet, boolean useHC, boolean entireText, int row, int col,
                                         String text) {
        // Matches text against the text of the solid object at the cell. A cell without such an
        // object never matches.
        ISolidObject dc = sheet.getSolidObject(row, col);
        if (dc == null)
            return false;
        // The object's data is cast to JalsaLioData; text is compared after trimming.
        String str = ((JalsaLioData) dc.getDataByPointer()).getContentText();
        String contentSearch = SheetUtils.getTrimmedText(str);
        // Whole-cell matching demands equal length, then a find anywhere. Together they require
        // the whole text to match under the same case and width rules. Example: "ab" in "abc"
        // fails the length test, while "ab" in "ab" passes both. Empty search text skips the
        // length test.
        if (entireText) {// 整个内容相等
            if ((text.length() > 0) && (contentSearch.length() != text.length())) {
                return false;
            }
        }
        if (CellMatcher.find(text, contentSearch, useHC, matchCase, true, false, 0) != null) {
            return true;
        }
        return false;
    }

}
