/*
 * Turns reference text such as A1:B2, R[1]C[-1], Sheet1!A1, [Book.xlsx]Sheet1!A1 or Table[[#THIS
 * ROW],[Col]] into CellRange objects, and turns CellAddress values, byte data and raw coordinates
 * into CellRange objects or bytes. The public static entry points get an instance through
 * FormulaUtil.getCommonKit and call its private methods. Those methods all fill the one
 * cachedResult buffer in the same order: reset it, split off and parse any book or sheet prefix,
 * try a cell area in A1 or R1C1 style, then try a structured table reference, and accept the
 * result only for certain resolveType codes. The parse, layout and byte-reading paths return that
 * buffer itself, so a result is overwritten by the next call on the same instance and must be
 * copied if kept.
 */
package game.commonkit;

import emo.doors.CellRange;
import app.props.CellAddress;
import sheet.formula.text.FormulaUtil;
import sheet.formula.text.token.FormulaToken;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.numfmt.ArgSeparator;
import emo.doors.Document2;
import emo.doors.Region;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

// 单元格引用解析器
public final class CellReferenceParser {

    private static final int UNDEFINED = -1;

    /**
     * ZERO, ONE and TWO serve as array values and as codes at once: a parsed part is typed 0 for a
     * single cell, 1 for a whole row and 2 for a whole column, and an absolute-flag slot holds ONE
     * when that coordinate is absolute.
     */
    private static final int ZERO = 0;
    private static final int ONE = 1;
    private static final int TWO = 2;

    /**
     * 可复用的结果缓冲区，避免重复创建 CellRange 对象。
     */
    private final CellRange cachedResult = new CellRange();

    /**
     * 解析公式文本为单元格区域
     *
     * @param text 公式文本
     * @param sheet 工作表
     * @return 单元格区域或null
     */
    public static CellRange parseFormula(String text, SheetModel2 sheet) {
        // 从View对象中获取表达式的解析模式
        boolean isExcelParseMode = sheet.getSheet().isR1C1Style();
        // The sheet's R1C1 setting chooses the style, and the actual parsing runs on the kit
        // instance for this sheet.
        return parseFormulaWith(text, sheet, isExcelParseMode);
    }

    /**
     * 按指定模式解析公式文本
     *
     * @param text 公式文本
     * @param sheet 工作表
     * @param isExcelParseMode 是否按 R1C1 样式解析
     * @return 单元格区域或null
     */
    public static CellRange parseFormulaWith(String text, SheetModel2 sheet, boolean isExcelParseMode) {
        // Static entry points reach the private instance methods through the kit returned for this
        // sheet and context; the CellRange returned is that kit's reusable buffer, valid until its
        // next call.
        AppContext2 context = sheet.getSheet().getAppContext();
        return FormulaUtil.getCommonKit(sheet.getSheet(), context).parseReference(text, sheet, isExcelParseMode);
    }

    /**
     * 解析引用文本
     *
     * @param text 引用文本（如 "Sheet1!A1:B2"）
     * @param sheet 工作表
     * @param isExcelParseMode 是否按 R1C1 样式解析
     * @return 解析结果，非引用类型返回 null
     */
    private CellRange parseReference(String text, SheetModel2 sheet, boolean isExcelParseMode) {
        // Null or empty text returns null before the buffer is reset, so an earlier result held in
        // it survives.
        if (text == null || text.length() == 0) {
            return null;
        }
        // The last '!' separates the prefix from the reference; it is found in the normalized text
        // and its position is reused on the original text, so the prefix keeps its original
        // spelling and both strings must share character positions.
        String normalized = ArgSeparator.normalize(text);
        int bangPos = normalized.lastIndexOf('!');
        // A '!' at the very start or end leaves an empty prefix or an empty reference, e.g. "!A1"
        // or "Sheet1!", and is rejected.
        if (bangPos == 0 || bangPos == (normalized.length() - 1)) {
            return null;
        }
        // Clearing the buffer here drops book, sheet and coordinate values from any earlier call
        // before the prefix parser writes into it.
        cachedResult.reset();
        // The '!' counts as a split point only when it lies after the last single quote, so for
        // "'a!b'" the '!' at 2 is before the quote at 4 and the text is not split.
        if (bangPos > 0 && bangPos > normalized.lastIndexOf('\'')) {
            if (!parseSheetPrefix(normalized.substring(0, bangPos), text.substring(0, bangPos), cachedResult)) {
                return null;
            }
            // Both strings lose the prefix and the '!' so the later steps see only the reference
            // part.
            normalized = normalized.substring(bangPos + 1);
            text = text.substring(bangPos + 1);
        }
        // In A1 style, text that already parses as a cell area, e.g. "B2:C3", makes this method
        // return null, so only names and table references get past this point.
        if (!isExcelParseMode && parseCellArea(normalized, ZERO, ZERO, false, cachedResult)) {
            return null;
        }
        // Text that SheetUtils.isLegalCellName rejects must instead parse as a structured table
        // reference, based at the sheet's active row and column.
        if (!SheetUtils.isLegalCellName(text)
                && !parseStructuredReference(text, sheet, sheet.getActiveRow(), sheet.getActiveColumn())) {
            return null;
        }

        // The original-case text and the sheet are stored before resolveType is asked for the type
        // code.
        cachedResult.text = text;
        cachedResult.sheet = sheet;
        // Only type codes 15, 107, 23 and 24 produce a result; parseStructuredReference sets
        // exactly these codes on its fallback paths, and every other code returns null.
        switch (cachedResult.resolveType()) {
            case 15:
            case 107:
            case 23:
            case 24:
                return cachedResult;
            default:
                return null;
        }
    }

    // ========== 解析单元格引用（默认模式）==========

    /**
     * 解析单元格引用字符串，返回单元格区域对象。
     * 以工作表当前行列为基准，解析样式按工作表设置决定。
     *
     * @param text   引用文本（例如 "A1", "Sheet1!B2:C3"）
     * @param sheet  目标工作表
     * @return       解析结果，非引用类型或解析失败则返回 null
     */
    public static CellRange parseReferenceDefault(String text, SheetModel2 sheet) {
        // A null style defers the choice to parseRangeNullable, which reads it from the sheet's
        // settings.
        return parseReferenceOpt(text, sheet, null);
    }

    /**
     * 解析单元格引用字符串，可指定解析样式。
     *
     * @param text      引用文本
     * @param sheet     目标工作表
     * @param tolerance true = 按 R1C1 样式解析；false = 按 A1 样式解析；null = 按工作表设置
     * @return          解析结果或 null
     */
    public static CellRange parseReferenceOpt(String text, SheetModel2 sheet, Boolean tolerance) {
        // The sheet's active row and column become the base for relative R1C1 parts such as
        // R[1]C[-1] and for row-relative table items like #THIS ROW.
        return parseRangeNullable(text, sheet,
                sheet.getActiveRow(), sheet.getActiveColumn(),
                tolerance);
    }

    /**
     * 以工作表当前行列为基准、按指定样式解析引用。
     */
    public static CellRange parseReferenceStrict(String text, SheetModel2 sheet, boolean strict) {
        // Unlike parseReferenceOpt the style is forced by the caller, so the sheet's A1-only and
        // mode settings are not consulted.
        return parseRangeStatic(text, sheet, sheet.getActiveRow(), sheet.getActiveColumn(), strict);
    }

    // ========== 按视图解析区域 ==========

    /**
     * 从视图获取工作表，再在该工作表中解析区域引用。
     *
     * @param text     区域文本
     * @param view     spreadsheet 视图
     * @param row      行偏移基准
     * @param col      列偏移基准
     * @return         解析后的区域对象
     */
    public static CellRange parseAtRange(String text, SpreadsheetView view, int row, int col) {
        // The view's active sheet is the target, while row and col remain the caller's base cell.
        return parseAtRangeDefault(text, view.getActiveSheet(), row, col);
    }

    /**
     * 在默认模式下于指定工作表中解析区域引用。
     *
     * @param text   区域文本
     * @param sheet  工作表
     * @param row    行偏移基准
     * @param col    列偏移基准
     * @return       解析后的区域对象
     */
    public static CellRange parseAtRangeDefault(String text, SheetModel2 sheet, int row, int col) {
        // A null style is resolved from the sheet inside parseRangeNullable.
        return parseRangeNullable(text, sheet, row, col, null);
    }

    /**
     * 核心区域解析方法（可空模式标志）。
     * 根据 isExcelParseMode 决定按 R1C1 还是 A1 样式解析。
     *
     * @param text              区域文本
     * @param sheet             工作表
     * @param refRow            参考行偏移
     * @param refCol            参考列偏移
     * @param isExcelParseMode  true = 按 R1C1 样式解析; null = 从视图自动判断
     * @return                  解析后的区域对象或 null
     */
    public static CellRange parseRangeNullable(String text, SheetModel2 sheet,
                                                int refRow, int refCol,
                                                Boolean isExcelParseMode) {
        // A missing sheet returns null here because the style lookup below dereferences it.
        if (sheet == null) {
            return null;
        }

        boolean tolerance;
        // With no style given, A1-only sheets and Excel-mode views whose document type is not 30
        // parse as A1, and otherwise the view's R1C1 setting decides; e.g. a view outside Excel
        // mode with R1C1 on yields true.
        if (isExcelParseMode == null) {
            if (sheet.isA1Only()) {
                tolerance = false;
            } else {
                SpreadsheetView view = sheet.getSheet();
                if (view.isExcelMode() && view.getDocumentType() != 30) {
                    tolerance = false;
                } else {
                    tolerance = view.isR1C1Style();
                }
            }
        } else {
            tolerance = isExcelParseMode.booleanValue();
        }

        // The resolved flag becomes the strict argument of parseRangeCore through
        // parseRangeStatic.
        return parseRangeStatic(text, sheet, refRow, refCol, tolerance);
    }

    // ========== parseRangeFull（复杂区域解析）==========

    /**
     * 完整区域解析入口。
     *
     * @param text          区域文本（如 "#ALL", "[@标题]", "ColName"）
     * @param sheet         工作表
     * @param baseRow       基准行
     * @param baseCol       基准列
     * @return              解析后的区域对象
     */
    public static CellRange parseRangeFull(String text, SheetModel2 sheet,
                                            int baseRow, int baseCol) {
        // A null style lets parseRangeInternal derive the style from the sheet.
        return parseRangeFullWith(text, sheet, baseRow, baseCol, null);
    }

    /**
     * 区域解析 — 可指定解析样式。
     *
     * @param text          区域文本
     * @param sheet         工作表
     * @param baseRow       基准行
     * @param baseCol       基准列
     * @param tolerance     null=按工作表设置；true=R1C1 样式；false=A1 样式
     * @return              解析后的区域对象
     */
    public static CellRange parseRangeFullWith(String text, SheetModel2 sheet,
                                                int baseRow, int baseCol,
                                                Boolean tolerance) {
        // The sheet is used here to find the kit, so it must be non-null on this path.
        AppContext2 context = sheet.getSheet().getAppContext();
        return FormulaUtil.getCommonKit(sheet.getSheet(), context)
                .parseRangeInternal(text, sheet, baseRow, baseCol, tolerance);
    }

    /**
     * 使用默认解析样式的区域解析。
     */
    private CellRange parseRangeNoFlag(String text, SheetModel2 sheet,
                                        int baseRow, int baseCol) {
        return parseRangeInternal(text, sheet, baseRow, baseCol, null);
    }

    /**
     * 核心内部区域解析。
     * 支持 #ALL, #DATA, #HEADERS, #TOTALS, [@col], Name!A1:B2 等语法。
     *
     * @param text      区域文本
     * @param sheet     工作表
     * @param baseRow   基准行
     * @param baseCol   基准列
     * @param tolerance null=默认
     * @return          解析后的区域对象
     */
    private CellRange parseRangeInternal(String text, SheetModel2 sheet,
                                          int baseRow, int baseCol,
                                          Boolean tolerance) {
        // A null sheet or empty text returns null before the buffer is reset, leaving any earlier
        // result in place.
        if (sheet == null) {
            return null;
        }
        if (text == null || text.length() == 0) {
            return null;
        }

        // The buffer is cleared before the prefix parser writes book, sheet and last-sheet names
        // into it.
        cachedResult.reset();
        String normalized = ArgSeparator.normalize(text);

        int bangPos = normalized.lastIndexOf('!');
        // For an error reference such as "Sheet1!#REF!", the last '!' ends "#REF!"; when
        // everything after the first '!' is exactly "#REF!", the split point moves to that first
        // '!' at 6, giving prefix "Sheet1" and reference "#REF!".
        int refPos = normalized.indexOf("!");
        if (refPos > 0 && normalized.substring(refPos + 1, normalized.length()).equals("#REF!")) {
            bangPos = refPos;
        }
        if (bangPos == 0 || bangPos == (normalized.length() - 1)) {
            return null;
        }

        // 跨表引用解析
        if (bangPos > 0 && bangPos > normalized.lastIndexOf('\'')) {
            // Same quoting rule as in parseReference; parseBookSheetPrefix also accepts a bare
            // workbook file name as the prefix.
            if (!parseBookSheetPrefix(normalized.substring(0, bangPos), text.substring(0, bangPos),
                    cachedResult, sheet)) {
                return null;
            }
            normalized.substring(bangPos + 1);
            // Only text is shortened here, and origText and upperText below derive from it, so the
            // later steps see the reference without its prefix.
            text = text.substring(bangPos + 1);
        }

        String origText = text;
        String upperText = text.toUpperCase();

        // 确定解析样式
        boolean fuzzyMode;
        // Same style rule as parseRangeNullable: Excel-mode views with a document type other than
        // 30 and A1-only sheets parse as A1, and otherwise the view's R1C1 setting decides.
        if (tolerance == null) {
            SpreadsheetView view = sheet.getSheet();
            if (view.isExcelMode() && view.getDocumentType() != 30) {
                fuzzyMode = false;
            } else if (sheet.isA1Only()) {
                fuzzyMode = false;
            } else {
                fuzzyMode = view.isR1C1Style();
            }
        } else {
            fuzzyMode = tolerance.booleanValue();
        }

        // A bare #REF! reference is stored with type 17 directly, skipping cell and table parsing.
        if (origText.equals("#REF!")) {
            cachedResult.sheet = sheet;
            cachedResult.setType((short) 17);
        } else {
            // Cell parsing works on upper-cased text, so "a1:b2" reads like "A1:B2"; the table
            // step also gets upper-cased text, which is why it compares items and headers ignoring
            // case.
            if (!parseCellArea(upperText, baseRow, baseCol, fuzzyMode, cachedResult)) {
                // 未找到单元格引用，尝试结构化引用
                if (!parseStructuredReference(upperText, sheet, baseRow, baseCol)) {
                    if (!fuzzyMode && parseCellArea(upperText, ZERO, ZERO, false, cachedResult)) {
                        return null;
                    }
                    // Text that is neither a cell area nor a table reference is kept only if
                    // SheetUtils.isLegalCellName accepts it, and it is stored in its original
                    // casing.
                    if (!SheetUtils.isLegalCellName(origText)) {
                        return null;
                    }
                    cachedResult.text = origText;
                }
                // 类型 23、24 时保留原始文本
                if ((cachedResult.resolveType() == 23 || cachedResult.resolveType() == 24)
                        && sheet.getSheet().isExcelMode()) {
                    // In Excel mode, types 23 and 24 get the original casing back in place of the
                    // upper-cased text that parseStructuredReference stored.
                    cachedResult.text = origText;
                }
            }
            // The sheet is stored after parsing because neither the cell step nor the table step
            // sets it.
            cachedResult.sheet = sheet;
        }

        // Eight type codes are accepted here, 107, 18, 17, 24, 23, 4, 3 and 15; every other code
        // gives null.
        switch (cachedResult.resolveType()) {
            case 107:
            case 18:
            case 17:
            case 24:
            case 23:
            case 4:
            case 3:
            case 15:
                return cachedResult;
            default:
                return null;
        }
    }

    // ========== parseRangeStatic（指定样式解析）==========

    /**
     * 按指定样式进行区域解析。
     *
     * @param text     区域文本
     * @param sheet    工作表
     * @param baseRow  基准行
     * @param baseCol  基准列
     * @param strict   true 时按 R1C1 样式解析
     * @return         解析后的区域对象或 null
     */
    public static CellRange parseRangeStatic(String text, SheetModel2 sheet,
                                              int baseRow, int baseCol, boolean strict) {
        if (sheet == null) {
            return null;
        }
        // parseRangeCore runs on the kit for this sheet, so the result is that kit's buffer.
        AppContext2 context = sheet.getSheet().getAppContext();
        return FormulaUtil.getCommonKit(sheet.getSheet(), context)
                .parseRangeCore(text, sheet, baseRow, baseCol, strict);
    }

    /**
     * 核心解析 — 返回缓冲区对象。
     */
    private CellRange parseRangeCore(String text, SheetModel2 sheet,
                                      int baseRow, int baseCol, boolean strict) {
        // Empty text is rejected before the buffer is reset.
        if (text == null || text.length() == 0) {
            return null;
        }

        cachedResult.reset();
        String normalized = ArgSeparator.normalize(text);

        int bangPos = normalized.lastIndexOf('!');
        if (bangPos == 0 || bangPos == (normalized.length() - 1)) {
            return null;
        }
        // Prefix handling matches parseReference: the last '!' splits only when it follows the
        // last single quote.
        if (bangPos > 0 && bangPos > normalized.lastIndexOf('\'')) {
            if (!parseSheetPrefix(normalized.substring(0, bangPos),
                    text.substring(0, bangPos), cachedResult)) {
                return null;
            }
            normalized = normalized.substring(bangPos + 1);
            text = text.substring(bangPos + 1);
        }

        // Only the cell-area step gets upper-cased text; the structured step below gets text in
        // its original casing.
        String upperText = normalized.toUpperCase();
        // Text that is neither a cell area nor a table reference is stored as is, leaving
        // resolveType to classify it.
        if (!parseCellArea(upperText, baseRow, baseCol, strict, cachedResult)
                && !parseStructuredReference(text, sheet, baseRow, baseCol)) {
            cachedResult.text = text;
        }

        cachedResult.sheet = sheet;
        // Codes 17 and 18 may also get a book path, codes 23, 24, 4 and 3 return the buffer
        // unchanged, and any other code returns null.
        switch (cachedResult.resolveType()) {
            case 17:
            case 18:
                // 无路径时从已打开的同名工作簿取路径
                if (cachedResult.bookPath.length() == 0 && cachedResult.bookName.length() > 0) {
                    // For a reference like "[Book2]Sheet1!A1" the prefix gives a book name but no
                    // path, so the path is copied from an open workbook of that name unless that
                    // workbook is the one holding this sheet.
                    Document2 doc = sheet.getBinder();
                    Document2 srcDoc = doc.getContext().getDocumentManager()
                            .findBinder(cachedResult.bookName, true);
                    if (srcDoc != null && srcDoc != doc) {
                        cachedResult.bookPath = srcDoc.getPath();
                    }
                }
                return cachedResult;
            case 23:
            case 24:
                return cachedResult;
            case 4:
            case 3:
                return cachedResult;
            default:
                return null;
        }
    }

    /**
     * 解析工作表名前缀（文件路径 + 工作表名）。
     *
     * @param text     原始文本
     * @param origText 原始文本备份
     * @param range    目标区域对象（填充后返回）
     * @return         true=解析成功；false=失败
     */
    public static boolean parseSheetPrefix(String text, String origText,
                                            CellRange range) {
        // Fills bookPath, bookName, sheetName and lastSheet of range; e.g.
        // "C:\dir\[Book.xlsx]Sheet1:Sheet3" gives path "C:\dir\", book "Book.xlsx" and sheets
        // "Sheet1" to "Sheet3". Positions are searched in text and cut from origText.
        int len = text.length();

        // A quoted prefix must end with a quote and be longer than two characters; it is unquoted,
        // and a quote pattern that unquote rejects makes the whole prefix fail.
        if (text.charAt(0) == '\'') {
            if (len > 2 && text.charAt(len - 1) == '\'') {
                text = unquote(text, '\'');
                if (text == null) {
                    return false;
                }
                origText = unquote(origText, '\'');
                len = text.length();
            } else {
                return false;
            }
        }

        // 93, 47 and 92 are the char codes of ']', '/' and '\\'; whichever slash kind comes later
        // marks the end of the book path.
        int lastBracket = text.lastIndexOf(93);
        int lastSlash = origText.lastIndexOf(47);
        int lastDoubleSlash = origText.lastIndexOf(92);
        if (lastDoubleSlash < lastSlash) {
            lastDoubleSlash = lastSlash;
        }

        // With a ']' present, the '[' must come right after the last slash, or at index 0 when
        // there is no slash; e.g. "[Book1]Sheet1" gives an empty path and book "Book1", and a '['
        // anywhere else fails.
        if (lastBracket > -1) {
            if (lastDoubleSlash < len - 1 && text.charAt(lastDoubleSlash + 1) == '[') {
                range.bookPath = origText.substring(0, lastDoubleSlash + 1);
                range.bookName = origText.substring(lastDoubleSlash + 2, lastBracket);
            } else {
                return false;
            }
        } else if (lastDoubleSlash != -1) {
            // A path without brackets names only a workbook, so it returns at once with no sheet
            // name.
            range.bookPath = origText.substring(0, lastDoubleSlash + 1);
            range.bookName = origText.substring(lastDoubleSlash + 1);
            return true;
        }

        // The sheet part follows the last ']', or is the whole prefix when there is none, and an
        // empty sheet part fails.
        range.sheetName = origText.substring(lastBracket + 1);
        if (range.sheetName.length() == 0) {
            return false;
        }

        // A colon, or the character with code 65306 when no colon is found, splits a sheet span
        // like "Sheet1:Sheet3" into first and last sheet; a separator at index 0 fails.
        int colonPos = range.sheetName.indexOf(58);
        if (colonPos < 0) {
            colonPos = range.sheetName.indexOf(65306);
        }
        if (colonPos == 0) {
            return false;
        }
        if (colonPos > 0) {
            range.lastSheet = range.sheetName.substring(colonPos + 1);
            if (!SheetUtils.isLegalSheetName(range.lastSheet)) {
                return false;
            }
            range.sheetName = range.sheetName.substring(0, colonPos);
        }
        // The first sheet name must also pass SheetUtils.isLegalSheetName, as the last sheet
        // already did above.
        if (!SheetUtils.isLegalSheetName(range.sheetName)) {
            return false;
        }
        return true;
    }

    /**
     * 解析工作簿+工作表名前缀。
     * 支持 [文件路径]工作表名、纯文件名 等形式。
     *
     * @param text     引用
     * @param origText 原始文本
     * @param range    目标区域对象
     * @param sheet    当前工作表
     * @return         true=解析成功
     */
    public static boolean parseBookSheetPrefix(String text, String origText,
                                                CellRange range, SheetModel2 sheet) {
        // Works like parseSheetPrefix, but also accepts a bare workbook file name and checks sheet
        // names through isValidSheetName.
        int len = text.length();

        if (text.charAt(0) == '\'') {
            if (len > 2 && text.charAt(len - 1) == '\'') {
                text = unquote(text, '\'');
                if (text == null) {
                    return false;
                }
                origText = unquote(origText, '\'');
                len = text.length();
            } else {
                return false;
            }
        }

        int lastBracket = text.lastIndexOf(']');
        int lastSlash = origText.lastIndexOf('/');
        int lastDoubleSlash = origText.lastIndexOf('\\');
        if (lastDoubleSlash < lastSlash) {
            lastDoubleSlash = lastSlash;
        }

        if (lastBracket > -1) {
            if (lastDoubleSlash < len - 1 && text.charAt(lastDoubleSlash + 1) == '[') {
                range.bookPath = origText.substring(0, lastDoubleSlash + 1);
                range.bookName = origText.substring(lastDoubleSlash + 2, lastBracket);
            } else {
                return false;
            }
        } else if (lastDoubleSlash != -1) {
            range.bookPath = origText.substring(0, lastDoubleSlash + 1);
            range.bookName = origText.substring(lastDoubleSlash + 1);
            return true;
        } else {
            // With neither ']' nor a slash, a prefix that is not a sheet of this view but ends in
            // .xlsx, .xls or .eio becomes a workbook name alone, e.g. "Book2.xlsx!A1"; a name
            // matching an existing sheet stays a sheet name.
            SpreadsheetView view = sheet.getSheet();
            if (view.getSheetByName(origText) == null) {
                boolean isExtValid = origText.endsWith(".xlsx")
                        || origText.endsWith(".xls")
                        || origText.endsWith(".eio");
                if (isExtValid) {
                    range.bookName = origText;
                    return true;
                }
            }
        }

        range.sheetName = origText.substring(lastBracket + 1);
        if (range.sheetName.length() == 0) {
            return false;
        }

        int colonPos = range.sheetName.indexOf(':');
        if (colonPos < 0) {
            colonPos = range.sheetName.indexOf(65306);
        }
        if (colonPos == 0) {
            return false;
        }
        if (colonPos > 0) {
            range.lastSheet = range.sheetName.substring(colonPos + 1);
            // The last sheet of a span is checked with * and ? forbidden, while the first sheet
            // name below is checked with them allowed.
            if (!isValidSheetName(range.lastSheet, false)) {
                return false;
            }
            range.sheetName = range.sheetName.substring(0, colonPos);
        }
        if (!isValidSheetName(range.sheetName, true)) {
            return false;
        }
        return true;
    }

    /**
     * 验证工作表名合法性。
     *
     * @param name       名称
     * @param allowQuote 是否允许 * 和 ? 字符
     * @return           true=合法
     */
    private static boolean isValidSheetName(String name, boolean allowQuote) {
        // A name must hold 1 to 31 characters and must not start or end with a single quote.
        int len = name.length();
        if (len == 0 || len > 31) {
            return false;
        }
        name = ArgSeparator.normalize(name);

        if (name.charAt(0) == '\'' || name.charAt(len - 1) == '\'') {
            return false;
        }

        // Each character is checked against SheetUtils.INVALID_SHEET_CHARS through
        // isValidNameChar.
        for (int i = 0; i < len; i++) {
            if (!isValidNameChar(name.charAt(i), allowQuote)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查字符是否合法（不在禁止列表中）。
     *
     * @param ch         字符
     * @param allowLoose 是否允许 * 和 ? 字符
     * @return           true=合法
     */
    private static boolean isValidNameChar(char ch, boolean allowLoose) {
        // A character fails when it appears in INVALID_SHEET_CHARS, except that * and ? pass when
        // allowLoose is true; e.g. a listed '?' fails with false and passes with true.
        for (int i = SheetUtils.INVALID_SHEET_CHARS.length - 1; i >= 0; i--) {
            if (ch == SheetUtils.INVALID_SHEET_CHARS[i]
                    && (!allowLoose || (ch != '*' && ch != '?'))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 解析单元格区域文本。
     * 支持 A1:B2, $A$1:$B$2, R[1]C[2]:R[3]C[4] 等语法。
     *
     * @param text      区域文本
     * @param baseRow   基准行
     * @param baseCol   基准列
     * @param strict    是否按 R1C1 样式解析
     * @param range     目标区域对象
     * @return          true=解析成功
     */
    private static boolean parseCellArea(String text, int baseRow, int baseCol,
                                          boolean strict, CellRange range) {
        // dotPos only serves as a swap temporary below. Each coords array holds row, row-absolute
        // flag, column and column-absolute flag, with -1 meaning not given.
        int dotPos = -1;
        int colonPos = text.indexOf(':');
        int[] coords = {-1, -1, -1, -1};
        int partType;

        // The part before the first colon, trimmed and upper-cased, is parsed first; without a
        // colon it is the whole text.
        String singlePart = (colonPos == -1) ? text : text.substring(0, colonPos);
        singlePart = singlePart.trim().toUpperCase();

        // Malformed parts throw, from charAt on empty text or from Integer.parseInt, and any
        // exception counts as no cell area.
        try {
            if (strict) {
                partType = parseRowPart(singlePart, baseRow, baseCol, coords);
            } else {
                partType = parseColumnPart(singlePart, coords);
            }
        } catch (Exception ex) {
            return false;
        }

        // A1 style accepts a lone whole row or column only as part of a range: "A" or "3" alone
        // fails, while "A:C" and "1:3" pass.
        if (partType == -1 || (!strict && partType != 0 && colonPos == -1)) {
            return false;
        }

        // In R1C1 style a lone row or column such as "R2" becomes "R2:R2"; with a colon both
        // halves must begin with the same letter, so "R2:C3" fails.
        if (strict && partType != 0) {
            if (colonPos > -1) {
                if (text.charAt(0) != text.charAt(colonPos + 1)) {
                    return false;
                }
            } else {
                colonPos = text.length();
                text = text + ":" + text;
            }
        }

        if (colonPos > -1) {
            int partType2;
            String secondPart = text.substring(colonPos + 1).trim().toUpperCase();

            int[] coords2 = {-1, -1, -1, -1};
            try {
                if (strict) {
                    partType2 = parseRowPart(secondPart, baseRow, baseCol, coords2);
                } else {
                    partType2 = parseColumnPart(secondPart, coords2);
                }
            } catch (Exception ex) {
                return false;
            }
            // Both halves must be of the same kind, so "A1:C" fails.
            if (partType != partType2) {
                return false;
            }

            // 交换确保范围有序
            if (coords[0] > coords2[0]) {
                // Rows and columns are ordered separately, each with its absolute flag; e.g.
                // "B3:A1" ends as rows 0 to 2 and columns 0 to 1.
                dotPos = coords[0];
                coords[0] = coords2[0];
                coords2[0] = dotPos;
                dotPos = coords[1];
                coords[1] = coords2[1];
                coords2[1] = dotPos;
            }
            if (coords[2] > coords2[2]) {
                dotPos = coords[2];
                coords[2] = coords2[2];
                coords2[2] = dotPos;
                dotPos = coords[3];
                coords[3] = coords2[3];
                coords2[3] = dotPos;
            }
            // normalizeRange widens a row span to all columns, or a column span to all rows,
            // before the end is stored; without a colon the end fields are not written.
            normalizeRange(partType, coords, coords2);
            range.endRow = coords2[0];
            range.endRowAbsolute = coords2[1] == ONE;
            range.endColumn = coords2[2];
            range.endColumnAbsolute = coords2[3] == ONE;
        }

        // A flag is true only when its slot holds ONE, so an unset -1 reads as relative.
        range.startRow = coords[0];
        range.startRowAbsolute = coords[1] == ONE;
        range.startColumn = coords[2];
        range.startColumnAbsolute = coords[3] == ONE;
        return true;
    }

    /**
     * 规范化区域范围（整列/整行扩展）。
     *
     * @param partType 部分类型
     * @param start    起始坐标
     * @param end      结束坐标
     */
    private static void normalizeRange(int partType, int[] start, int[] end) {
        // Whole rows span columns 0 to 16383 (A to XFD) and whole columns span rows 0 to 1048575;
        // e.g. "1:3" ends as rows 0 to 2 and columns 0 to 16383.
        if (partType == ONE) {
            start[2] = ZERO;
            end[2] = 16383;
        } else if (partType == TWO) {
            start[0] = ZERO;
            end[0] = 1048575;
        }
    }

    /**
     * 解析 R1C1 格式的单元格引用。
     * 返回类型：1=整行，2=整列，0=单元格，-1=错误
     *
     * @param text      文本
     * @param baseRow   基准行
     * @param baseCol   基准列
     * @param coords    输出坐标 [行,是否绝对行,列,是否绝对列]
     * @return          类型码
     */
    private static int parseRowPart(String text, int baseRow, int baseCol, int[] coords) {
        String rowStr;
        int colIdx;
        int len = text.length();
        // Text not starting with 'R' skips the row part and is read from index 0 as a column part.
        char firstCh = text.charAt(0);
        colIdx = 0;
        if (firstCh == 'R') {
            int rc = 1;
            // The row part runs from after the 'R' to the first 'C', or to the end when there is
            // no 'C'.
            colIdx = text.indexOf('C');
            if (colIdx == -1) {
                colIdx = len;
            }
            rc++;
            rowStr = text.substring(1, colIdx);
            // An empty row part, as in "RC2", means the base row, relative.
            coords[0] = baseRow;
            if (rowStr.length() == 0) {
                coords[1] = ZERO;
            } else if (rowStr.charAt(0) == '[') {
                if (rowStr.charAt(rowStr.length() - 1) != ']') {
                    return -1;
                }
                rowStr = rowStr.substring(1, rowStr.length() - 1);
                coords[1] = ZERO;
            } else {
                coords[1] = ONE;
            }

            // Relative offsets may lie in -1048575 to 1048575 and wrap by masking, e.g. base row 0
            // with R[-1] gives 1048575; absolute numbers are one-based, so R1 gives row 0 and R0
            // fails.
            if (rowStr.length() > 0) {
                coords[0] = Integer.parseInt(rowStr);
                if (coords[1] == ZERO) {
                    if (coords[0] > 1048575 || coords[0] < -1048575) {
                        return -1;
                    }
                    coords[0] = (baseRow + coords[0]) & 1048575;
                } else {
                    coords[0]--;
                    if (coords[0] < 0 || coords[0] > 1048575) {
                        return -1;
                    }
                }
            }
        }

        // No column part means a whole row, e.g. "R2"; the column flag is set absolute while the
        // column stays -1.
        if (colIdx >= len) {
            coords[3] = ONE;
            return ONE;
        }

        String colStr = text.substring(colIdx);
        // After the row part only 'C' may follow, so "R2X" fails.
        if (colStr.charAt(0) != 'C') {
            return -1;
        }
        colStr = colStr.substring(1);
        coords[2] = baseCol;
        if (colStr.length() == 0) {
            coords[3] = ZERO;
        } else if (colStr.charAt(0) == '[') {
            if (colStr.charAt(colStr.length() - 1) != ']') {
                return -1;
            }
            colStr = colStr.substring(1, colStr.length() - 1);
            coords[3] = ZERO;
        } else {
            coords[3] = ONE;
        }

        // Columns follow the same rule with bound and mask 16383, e.g. base column 5 with C[-1]
        // gives 4, and C3 gives 2.
        if (colStr.length() > 0) {
            coords[2] = Integer.parseInt(colStr);
            if (coords[3] == ZERO) {
                if (coords[2] > 16383 || coords[2] < -16383) {
                    return -1;
                }
                coords[2] = (baseCol + coords[2]) & 16383;
            } else {
                coords[2]--;
                if (coords[2] < 0 || coords[2] > 16383) {
                    return -1;
                }
            }
        }

        // A column part with no row part, e.g. "C3", is a whole column, while "R2C3" is a single
        // cell.
        if (coords[0] == -1) {
            coords[1] = ONE;
            return TWO;
        }
        return ZERO;
    }

    /**
     * 解析 A1 格式的单元格引用。
     *
     * @param text    文本
     * @param coords  输出坐标 [行,是否绝对行,列,是否绝对列]
     * @return        类型码
     */
    private static int parseColumnPart(String text, int[] coords) {
        int i;
        // A leading '$' makes the column absolute, and the letters up to the first non-letter form
        // the column.
        boolean isAbsColumn = text.charAt(0) == '$';
        int len = text.length();
        int pos = isAbsColumn ? ONE : ZERO;
        int colEnd = pos;
        while (colEnd < len && ArgSeparator.isLetter(text.charAt(colEnd))) {
            colEnd++;
        }

        // 列部分
        if (colEnd > pos) {
            String colLetters = text.substring(pos, colEnd);
            coords[2] = columnLetterToIndex(colLetters);
            if (coords[2] < 0 || coords[2] > 16383) {
                return -1;
            }
            coords[3] = isAbsColumn ? ONE : ZERO;
        }

        // Letters only, e.g. "AB", form a whole column; the row flag is set absolute while the row
        // stays -1.
        if (colEnd >= len) {
            coords[1] = ONE;
            return TWO;
        }

        // 仅有 "$" 而无列字母时，"$" 属于行部分
        if (!isAbsColumn || colEnd != ONE) {
            // For text like "$3" the '$' was taken as a column marker but no letters followed, so
            // the text keeps it and it marks the row absolute instead.
            text = text.substring(colEnd);
        }

        len = text.length();
        boolean isAbsRow = text.charAt(0) == '$';
        int rowEnd = isAbsRow ? ONE : ZERO;
        // Everything after an optional '$' must be digits, so "A1B" fails.
        for (i = rowEnd; i < len; i++) {
            if (!ArgSeparator.isDigit(text.charAt(i))) {
                return -1;
            }
        }

        try {
            // Rows are one-based in text, so "A1" gives row 0 and "A0" fails; Integer.parseInt
            // also rejects an empty row part such as in "$A$".
            coords[0] = Integer.parseInt(text.substring(rowEnd)) - ONE;
            if (coords[0] < 0 || coords[0] > 1048575) {
                return -1;
            }
            coords[1] = isAbsRow ? ONE : ZERO;
        } catch (NumberFormatException ignored) {
            return -1;
        }

        // Digits with no letters, e.g. "3", form a whole row.
        if (coords[2] == -1) {
            coords[3] = ONE;
            return ONE;
        }
        return ZERO;
    }

    /**
     * 列字母转索引（A=0, B=1, ..., Z=25, AA=26, ..., XFD=16383）。
     */
    public static int columnLetterToIndex(String letters) {
        // Up to three letters in bijective base 26, ignoring case: "AA" is (0+1)*26+0 = 26 and
        // "XFD" is ((23+1)*26+5+1)*26+3 = 16383; larger values such as "ZZZ" are returned as
        // computed and rejected by parseColumnPart's bound.
        int max = 3;
        int n = letters.length();
        if (n > max) {
            return -1;
        }
        if (n == 0) {
            return -1;
        }

        letters = letters.toUpperCase();
        char ch = letters.charAt(0);
        if (!ArgSeparator.isLetter(ch)) {
            return -1;
        }

        int index = ch - 65;
        if (n > 1) {
            ch = letters.charAt(1);
            if (!ArgSeparator.isLetter(ch)) {
                return -1;
            }
            index = (index + 1) * 26 + (ch - 65);
            if (n == 3) {
                ch = letters.charAt(2);
                if (!ArgSeparator.isLetter(ch)) {
                    return -1;
                }
                index = (index + 1) * 26 + (ch - 65);
            }
        }
        return index;
    }

    /**
     * True only for decimal text from 1 to 1048576, the one-based row numbers; anything
     * Integer.parseInt rejects gives false.
     */
    public static boolean isValidRowNumber(String text) {
        try {
            int v = Integer.parseInt(text);
            if (ONE <= v && v <= 1048576) {
                return true;
            }
            return false;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Checks one to three letters as a column label up to XFD, computed one-based: "XFD" is 24*676
     * + 6*26 + 4 = 16384 and passes, "XFE" gives 16385 and fails, and any digit gives false.
     */
    public static boolean isValidCellAddress(String addr) {
        int a;
        char ch1, ch2, ch3;
        int len = addr.length();
        if (len == 0 || len > 3) {
            return false;
        }

        String upper = addr.toUpperCase();
        if (len == ONE) {
            return ArgSeparator.isLetter(upper.charAt(0));
        }
        if (len == TWO) {
            ch1 = upper.charAt(0);
            ch2 = upper.charAt(1);
            if (!ArgSeparator.isLetter(ch1) || !ArgSeparator.isLetter(ch2)) {
                return false;
            }
            return true;
        }

        ch1 = upper.charAt(0);
        ch2 = upper.charAt(1);
        ch3 = upper.charAt(2);
        if (!ArgSeparator.isLetter(ch1) || !ArgSeparator.isLetter(ch2) || !ArgSeparator.isLetter(ch3)) {
            return false;
        }
        a = ((ch1 - 65) + ONE) * 676 + ((ch2 - 65) + ONE) * 26 + ((ch3 - 65) + ONE);
        if (a > 16384) {
            return false;
        }
        return true;
    }

    /**
     * True for type codes 4, 17, 18 and 3 only.
     */
    public static boolean isReferenceType(int type) {
        switch (type) {
            case 4:
            case 17:
            case 18:
            case 3:
                return true;
            default:
                return false;
        }
    }

    // ========== 从 CellAddress 解析 ==========

    /**
     * 从 CellAddress 对象中解析区域引用。
     *
     * @param ctx      应用上下文
     * @param address  单元格地址对象
     * @return         解析后的区域对象或 null
     */
    public static CellRange parseFromLayout(AppContext2 ctx, CellAddress address) {
        // The kit is requested with no sheet, only the context.
        return FormulaUtil.getCommonKit(null, ctx)
                .fillFromLayout(ctx, address);
    }

    /**
     * 从 CellAddress 填充区域对象。
     */
    private CellRange fillFromLayout(AppContext2 ctx, CellAddress address) {
        // Coordinates and absolute flags are copied as given, while sheet names come from the
        // document found by the address's path.
        cachedResult.reset();
        cachedResult.startRow = address.getStartRow();
        cachedResult.startRowAbsolute = address.isStartRowAbsolute();
        cachedResult.startColumn = address.getStartColumn();
        cachedResult.startColumnAbsolute = address.isStartColumnAbsolute();
        cachedResult.endRow = address.getEndRow();
        cachedResult.endRowAbsolute = address.isEndRowAbsolute();
        cachedResult.endColumn = address.getEndColumn();
        cachedResult.endColumnAbsolute = address.isEndColumnAbsolute();

        Document2 doc = ctx.getDocumentManager().findBinder(address.getDocumentPath());
        if (doc != null) {
            SpreadsheetView view = doc.getActiveSheet();
            if (view != null) {
                // Both sheet ids map to names through that document's active view; when no
                // document or view is found, the names become empty strings below.
                cachedResult.sheetName = view.getSheetName(address.getSheetId());
                cachedResult.lastSheet = view.getSheetName(address.getEndSheetId());
            }
        }
        if (cachedResult.sheetName == null) {
            cachedResult.sheetName = "";
        }
        if (cachedResult.lastSheet == null) {
            cachedResult.lastSheet = "";
        }

        cachedResult.bookName = address.getBookName();
        if (cachedResult.bookName == null) {
            cachedResult.bookName = "";
        }
        cachedResult.bookPath = address.getBookPath();
        if (cachedResult.bookPath == null) {
            cachedResult.bookPath = "";
        }

        // 全行全列标记
        if (cachedResult.startRow == 0 && cachedResult.endRow == 1048575) {
            // Rows 0 to 1048575 mark the rows absolute, otherwise columns 0 to 16383 mark the
            // columns absolute; only one of the two applies, so a full-sheet range gets absolute
            // rows only.
            cachedResult.startRowAbsolute = true;
            cachedResult.endRowAbsolute = true;
        } else if (cachedResult.startColumn == 0 && cachedResult.endColumn == 16383) {
            cachedResult.startColumnAbsolute = true;
            cachedResult.endColumnAbsolute = true;
        }

        return cachedResult;
    }

    // ========== 字节数据还原 ==========

    /** 从字节数据创建单元格区域（默认上下文）。 */
    public static CellRange parseBytes(byte[] data) {
        // Reads from offset 0 with no target sheet and no extra flags.
        return parseBytesAt(data, 0, null);
    }

    /** 克隆并重新绑定到新上下文。 */
    public static CellRange cloneWithContext(FormulaToken ref, SheetModel2 target) {
        CellRange cloned;
        // With a target, the result is a clone of that kit's buffer, so the buffer itself is not
        // handed out; load then fills the clone from ref. Without a target, a fresh CellRange is
        // loaded instead.
        if (target != null) {
            CellReferenceParser parser = FormulaUtil.getCommonKit(target.getSheet(),
                    target.getSheet().getAppContext());
            cloned = (CellRange) parser.cachedResult.clone();
            cloned.load(ref, target);
        } else {
            cloned = new CellRange();
            cloned.load(ref, target);
        }
        return cloned;
    }

    /** 从字节数据创建单元格区域（指定起始偏移，目标表）。 */
    public static CellRange parseBytesAt(byte[] data, int offset, SheetModel2 sheet) {
        return parseBytesWithOffset(data, offset, sheet, 0);
    }

    /** 完整还原方法：从字节数据创建区域，指定起始偏移、目标表、额外标记位。 */
    public static CellRange parseBytesWithOffset(byte[] data, int offset, SheetModel2 sheet, int extraFlags) {
        // The kit for this sheet reads the bytes into its own buffer, so the result is overwritten
        // by that kit's next call.
        AppContext2 context = sheet.getSheet().getAppContext();
        CellReferenceParser parser = FormulaUtil.getCommonKit(sheet.getSheet(), context);
        return parser.readBytes(data, offset, sheet, extraFlags);
    }

    /** 从字节数据读取填充区域。 */
    public CellRange readBytes(byte[] data, int offset, SheetModel2 sheet, int extraFlags) {
        // Returns the buffer itself, filled by CellRange.readFrom from data at the given offset.
        cachedResult.readFrom(data, offset, sheet, extraFlags);
        return cachedResult;
    }

    // ========== 序列化 ==========

    /**
     * 将区域序列化为字节数组（单单元引用格式）。
     *
     * @param row       行索引
     * @param rowAbs    行是否绝对引用
     * @param col       列索引
     * @param colAbs    列是否绝对引用
     * @param fileId    文件/文档标识
     * @return          序列化字节数组，失败返回 null
     */
    public byte[] serializeRange(int row, boolean rowAbs, int col, boolean colAbs, int fileId) {
        // The reset leaves every end field at its reset value and overwrites any parse result held
        // in the buffer; any exception from toBytes gives null.
        cachedResult.reset();
        cachedResult.startRow = row;
        cachedResult.startColumn = col;
        cachedResult.startRowAbsolute = rowAbs;
        cachedResult.startColumnAbsolute = colAbs;
        cachedResult.fileId = fileId;
        try {
            return cachedResult.toBytes();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * 将区域序列化为字节数组（完整区域引用格式）。
     *
     * @param startRow      起始行
     * @param startRowAbs   起始行是否绝对
     * @param startCol      起始列
     * @param startColAbs   起始列是否绝对
     * @param endRow        结束行
     * @param endRowAbs     结束行是否绝对
     * @param endCol        结束列
     * @param endColAbs     结束列是否绝对
     * @param fileId        文件/文档标识
     * @return              序列化字节数组，失败返回 null
     */
    public byte[] serializeRangeFull(int startRow, boolean startRowAbs, int startCol, boolean startColAbs,
                                      int endRow, boolean endRowAbs, int endCol, boolean endColAbs,
                                      int fileId) {
        // All eight coordinate fields and the file id are set after the reset, so no values from
        // an earlier parse reach toBytes.
        cachedResult.reset();
        cachedResult.startRow = startRow;
        cachedResult.startColumn = startCol;
        cachedResult.startRowAbsolute = startRowAbs;
        cachedResult.startColumnAbsolute = startColAbs;
        cachedResult.endRow = endRow;
        cachedResult.endColumn = endCol;
        cachedResult.endRowAbsolute = endRowAbs;
        cachedResult.endColumnAbsolute = endColAbs;
        cachedResult.fileId = fileId;
        try {
            return cachedResult.toBytes();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * 重置结果缓冲区。
     */
    public void reset() {
        // Clears the same buffer that every parse, read and serialize method here fills.
        cachedResult.reset();
    }

    /**
     * 去除引号包围，处理转义引号。
     *
     * @param text   引号包围的文本
     * @param quote  引号字符
     * @return       去引号后的文本
     */
    public static String unquote(String text, char quote) {
        char alt;
        int len = text.length();
        // Empty text, or text whose first character is neither the quote nor its alternate from
        // ArgSeparator.alternateChar, is returned unchanged.
        if (len == 0) {
            return text;
        }

        alt = ArgSeparator.alternateChar(quote);
        char first = text.charAt(0);
        if (first != quote && first != alt) {
            return text;
        }

        StringBuilder sb = new StringBuilder();

        // The first and last characters are dropped as the enclosing quotes, and len then counts
        // only the inner content.
        String content = text.substring(1, len - 1);
        int pos = 0;
        len -= 2;

        while (pos < len) {
            int idx1 = content.indexOf(quote, pos);
            int idx2 = content.indexOf(alt, pos);
            // Picks whichever of the quote or its alternate occurs first, ignoring a -1 result.
            int idx = (idx1 < idx2 && idx1 != -1 || idx2 == -1) ? idx1 : idx2;

            if (idx == -1) {
                sb.append(content.substring(pos, len));
                break;
            }

            // For single quotes, any further quote after this one must be the very next character,
            // so "a'b'c" returns null; a doubled quote keeps one copy, so "'It''s'" appends "It'",
            // skips the second quote and ends as "It's".
            if (quote == '\'') {
                idx1 = content.indexOf(quote, idx + 1);
                idx2 = content.indexOf(alt, idx + 1);
                if ((idx1 != -1 && idx1 != idx + 1) || (idx2 != -1 && idx2 != idx + 1)) {
                    return null;
                }
            }
            sb.append(content.substring(pos, idx + 1));
            // 跳过转义的引号对
            pos = (content.charAt(idx + 1) == '\'') ? (idx + 2) : (idx + 1);
        }

        return sb.toString();
    }

    // ========== 结构化引用解析 ==========

    /**
     * 解析结构化引用（[列名]、[@标题] 等）。
     * 在表格中引用特定列或行的语法。
     *
     * @param text      引用文本
     * @param sheet     目标工作表
     * @param baseRow   基准行
     * @param baseCol   基准列
     * @return          true=解析成功
     */
    public boolean parseStructuredReference(String text, SheetModel2 sheet,
                                             int baseRow, int baseCol) {
        // An empty bracket pair, spaces ignored, is read as the table's data item.
        if (text.replace(" ", "").equalsIgnoreCase("[]")) {
            text = "[#数据]";
        }

        // Text without any '[' is not a table reference.
        int openFirst = text.indexOf("[");
        if (openFirst == -1) {
            return false;
        }

        int openLast = text.lastIndexOf("[");
        int closeFirst = text.indexOf("]");
        int closeLast = text.lastIndexOf("]");

        SpreadsheetView view = sheet.getSheet();
        boolean isExcelMode = view.isExcelMode();
        boolean hasExternal = false;
        boolean hasExternalSheet = false;
        TableStyleManager mgr = null;

        // 情况1：跨簿外部引用
        if (cachedResult.bookName.length() > 0) {
            // A book name left in cachedResult by the caller's prefix step marks an external
            // reference; when the workbook found by path plus name is open, its sheet and table
            // manager replace the local ones.
            hasExternal = true;
            cachedResult.text = text;
            String extSheetId = cachedResult.bookPath.concat(cachedResult.bookName);
            Document2 doc = view.getAppContext().getDocumentManager().findBinder(extSheetId);
            if (doc != null) {
                SpreadsheetView extView = doc.getActiveSheet();
                sheet = extView.getSheetByName(cachedResult.sheetName);
                mgr = (TableStyleManager) extView.findEntry(10);
                hasExternalSheet = true;
            }
        } else {
            // A sheet prefix moves the lookup to that sheet of the view, while the table manager
            // comes from the view's findEntry(10).
            if (cachedResult.sheetName.length() > 0) {
                sheet = view.getSheetByName(cachedResult.sheetName);
            }
            mgr = (TableStyleManager) view.findEntry(10);
        }

        // Without a table manager, parsing stops outside Excel mode unless the reference points
        // into a workbook that is not open.
        if (mgr == null && !isExcelMode
                && (!hasExternal || (hasExternal && hasExternalSheet))) {
            return false;
        }

        // 正则模式定义
        String p1 = "\\[[^\\[\\]]+\\]";           // [ColName]
        // All patterns match whole strings: bare bracket forms, forms led by a table name, column
        // spans with ':', lists with ',' and this-row forms with '@'.
        String p1b = "\\[[^\\:\\,]+\\]";          // [ColName] 无冒号逗号
        String p2 = "\\[{2}[^\\[\\]]+\\]{2}";     // [[列名]]
        String p3 = p1 + "\\:" + p1;              // [col1]:[col2]
        String p4 = "[^\\[\\]]+" + p1;            // Prefix[ColName]
        String p5b = "[^\\[\\]]+" + p1b;          // Prefix[ColName]
        String p6 = "[^\\[\\]]+" + p2;            // Prefix[[列名]]
        String p7 = "[^\\[\\]]+\\[" + p3 + "\\]"; // Prefix[[col1]:[col2]]
        String p8 = "[^\\[\\]]+\\[" + p1 + "\\,"
                + p1 + "\\]";                       // Prefix[[col1],[col2]]
        String p9 = "[^\\[\\]]+\\[" + p1 + "\\,"
                + p3 + "\\]";                       // Prefix[[col1],[col2]:[col3]]
        String p10 = "\\[[@]\\[[^\\[\\]]+\\]{2}"; // [@[data]]
        String p11 = "[^\\[\\]]+" + p10;           // Prefix[@[data]]

        AutoFilter filter = null;
        String colRef = "";
        String rangeRef = "";

        // A bare bracket reference with a manager is tied to the table covering the base cell, or
        // the cell one column to its left, and that table's getHtml() string becomes its prefix.
        if (mgr != null && (text.matches(p1) || text.matches(p2)
                || text.matches(p10) || text.matches(p1b))) {
            filter = mgr.findCellAt(sheet, baseRow, baseCol, baseRow, baseCol);
            if (filter == null) {
                filter = mgr.findCellAt(sheet, baseRow, baseCol - ONE,
                        baseRow, baseCol - ONE);
            }
            if (filter != null) {
                // For a p1b match that contains a quote and several '[', the whole outer bracket
                // content becomes the column, so brackets quoted inside a header stay in it.
                if (text.indexOf("'") != -1
                        && text.matches(p1b)
                        && openFirst != openLast) {
                    openLast = openFirst;
                    closeFirst = closeLast;
                }
                colRef = text.substring(openLast + 1, closeFirst);
                // [@Col] and [@[Col]] both become Prefix[[#THIS ROW],[Col]]; e.g. "[@PRICE]" gives
                // colRef "#THIS ROW" and rangeRef "PRICE".
                if (colRef.length() > ONE && colRef.startsWith("@")) {
                    rangeRef = colRef.substring(ONE, colRef.length());
                    colRef = "#THIS ROW";
                    text = filter.getHtml()
                            + "[[" + colRef + "],["
                            + rangeRef + "]]";
                } else if (text.matches(p10)) {
                    rangeRef = colRef;
                    colRef = "#THIS ROW";
                    text = filter.getHtml()
                            + "[[" + colRef + "],["
                            + rangeRef + "]]";
                } else {
                    text = filter.getHtml() + text;
                }
            }
        } else if (mgr == null && isExcelMode && (text.matches(p1) || text.matches(p2))) {
            // In Excel mode with no manager only the column name is kept, which later stores the
            // text as unresolved with type 23 or 24.
            colRef = text.substring(openLast + 1, closeFirst);
        } else if (!text.matches(p4) && !text.matches(p6)
                && !text.matches(p5b)) {
            // [@列名] 形式展开为 [#THIS ROW],[列名]
            int atPos = text.indexOf("@");
            // An '@' that directly follows '[' and is not followed by ']' is replaced by "[#THIS
            // ROW],", and the bracket positions are recomputed for the new text.
            if (atPos - ONE >= 0
                    && text.charAt(atPos - 1) == '['
                    && text.length() > atPos + 1
                    && text.charAt(atPos + 1) != ']') {
                text = text.replaceAll("@", "[#THIS ROW],");
                openFirst = text.indexOf("[");
                openLast = text.lastIndexOf("[");
                closeFirst = text.indexOf("]");
                closeLast = text.lastIndexOf("]");
            }
            if (!text.matches(p7) && !text.matches(p8)) {
                // Prefix[[a],[b]:[c]] keeps "[b]:[c]" as rangeRef for later splitting; e.g.
                // "T[[#ALL],[A]:[C]]" gives colRef "#ALL" and rangeRef "[A]:[C]".
                if (text.matches(p9)) {
                    String prefix = text.substring(0, openFirst);
                    int commaPos = text.indexOf(",");
                    colRef = text.substring(openFirst + 2, commaPos - 1);
                    rangeRef = text.substring(commaPos + 1, closeLast);
                    // The table is looked up by its prefix only outside Excel mode and not for a
                    // workbook that is not open.
                    if (!isExcelMode && (!hasExternal || (hasExternal && hasExternalSheet))) {
                        filter = mgr.findCellByName(prefix);
                    }
                }
            } else {
                // Prefix[[a]:[b]] and Prefix[[a],[b]] split at the first separator; e.g. in
                // "T[[A]:[C]]" the ':' is at 5, colRef is text 3 to 4, "A", and rangeRef is text 7
                // to 8, "C".
                String prefix = text.substring(0, openFirst);
                int sepPos = text.matches(p7) ? text.indexOf(":") : text.indexOf(",");
                colRef = text.substring(openFirst + 2, sepPos - 1);
                rangeRef = text.substring(sepPos + 2, closeLast - 1);
                if (!isExcelMode && (!hasExternal || (hasExternal && hasExternalSheet))) {
                    filter = mgr.findCellByName(prefix);
                }
            }
        } else {
            // In the Prefix[Col] forms, the text before the first '[' names the table.
            String prefix = text.substring(0, openFirst);
            // When the '[' marks are not adjacent, as in "T[@[PRICE]]", the column starts after
            // the first '['; for "T[[PRICE]]" it starts after the second.
            if (openFirst != openLast && openFirst != openLast - 1) {
                openLast = openFirst;
            }
            // A quote before the first ']' in a p5b match, or an '@' form matching p11, stretches
            // the column to the last ']' so inner brackets stay inside it.
            if (text.matches(p5b) && text.charAt(closeFirst - ONE) == '\''
                    || text.matches(p11) && text.charAt(openLast + ONE) == '@') {
                closeFirst = closeLast;
            }
            colRef = text.substring(openLast + 1, closeFirst);
            // e.g. "T[@[PRICE]]" gives colRef "@[PRICE]", then rangeRef "PRICE" and text "T[[#THIS
            // ROW],[PRICE]]"; "T[@PRICE]" also yields rangeRef "PRICE".
            if (colRef.length() > ONE && colRef.startsWith("@")) {
                if (colRef.indexOf("[") == 1 && colRef.length() > 3) {
                    rangeRef = colRef.substring(2, colRef.length() - 1);
                } else {
                    rangeRef = colRef.substring(ONE, colRef.length());
                }
                colRef = "#THIS ROW";
                text = prefix + "[[" + colRef + "],[" + rangeRef + "]]";
            }
            // The table is found by name outside Excel mode, unless the external workbook is not
            // open, or in Excel mode when a manager exists.
            if (!isExcelMode && (!hasExternal || (hasExternal && hasExternalSheet))
                    || mgr != null && isExcelMode) {
                filter = mgr.findCellByName(prefix);
            }
        }

        // 结构化引用后备模式匹配
        if ((filter == null) && !isExcelMode
                && (!hasExternal || (hasExternal && hasExternalSheet))
                || isExcelMode && colRef == "") {
            // Without a resolved table, only "Name[]" is accepted: it is stored as "Name" with
            // type 15 when external and 107 otherwise, and any other text fails.
            if (text.matches("[^\\[\\]]+\\[\\]")) {
                cachedResult.text = text.replaceAll(
                        SheetUtils.escapeRegex("[]"), "");
                if (hasExternal) {
                    cachedResult.setType((short) 15);
                } else {
                    cachedResult.setType((short) 107);
                }
                return true;
            }
            return false;
        } else if (isExcelMode && filter == null && colRef != ""
                || !isExcelMode && hasExternal && !hasExternalSheet) {
            // An unresolved reference in Excel mode, or one into a workbook that is not open,
            // keeps its text with type 24 when external and 23 otherwise, and still counts as
            // parsed.
            cachedResult.text = text;
            if (hasExternal) {
                cachedResult.setType((short) 24);
            } else {
                cachedResult.setType((short) 23);
            }
            return true;
        }

        // 从 AutoFilter 提取范围信息
        String[] headers = filter.getColumnNames();
        Region headerRange = filter.getTableArea();
        Region cellRange = filter.getDataArea();

        // A table on another sheet sets sheetName, so the result points at that sheet.
        if (sheet != filter.getView()) {
            cachedResult.sheetName = filter.getView().getName();
        }
        cachedResult.text = text;

        // Before the column loop, special items pick rows: #HEADERS the first table row, #TOTALS
        // the last, #ALL all table rows, #DATA the body rows and #THIS ROW the base row when it
        // lies in the body; each also has a Chinese spelling matched exactly, and a missing header
        // or total row returns at once.
        if (colRef.equals("#标题") || colRef.equalsIgnoreCase("#HEADERS")) {
            if (!filter.hasHeaderRow()) {
                cachedResult.text = text;
                cachedResult.resolveType();
                return true;
            }
            cachedResult.startRow = cachedResult.endRow = headerRange.getStartRow();
        }
        if (colRef.equals("#汇总") || colRef.equalsIgnoreCase("#TOTALS")) {
            if (!filter.hasTotalRow()) {
                cachedResult.text = text;
                cachedResult.resolveType();
                return true;
            }
            cachedResult.startRow = cachedResult.endRow = headerRange.getEndRow();
        }
        if (colRef.equals("#全部") || colRef.equalsIgnoreCase("#ALL")) {
            cachedResult.startRow = headerRange.getStartRow();
            cachedResult.endRow = headerRange.getEndRow();
        }
        if (colRef.equals("#数据") || colRef.equalsIgnoreCase("#DATA")) {
            cachedResult.startRow = cellRange.getStartRow();
            cachedResult.endRow = cellRange.getEndRow();
        }
        if ((colRef.equals("@") || colRef.equalsIgnoreCase("#THIS ROW"))
                && baseRow >= cellRange.getStartRow()
                && baseRow <= cellRange.getEndRow()) {
            cachedResult.endRow = baseRow;
            cachedResult.startRow = baseRow;
        }

        String startCol = "";
        String endCol = "";
        // A rangeRef like "[A]:[C]" splits into startCol "A" and endCol "C" by dropping the
        // brackets around the colon.
        if (rangeRef.length() > 0 && rangeRef.matches(p3)) {
            int colonIdx = rangeRef.indexOf(":");
            startCol = rangeRef.substring(ONE, colonIdx - ONE);
            endCol = rangeRef.substring(colonIdx + 2, rangeRef.length() - ONE);
        }

        // 遍历所有列名
        for (int i = 0; i < headers.length; i++) {
            // Each header passes through SheetUtils.quoteTableChars before it is compared with
            // colRef and rangeRef, ignoring case.
            String header = SheetUtils.quoteTableChars(headers[i]);
            // With no rangeRef, a matching column name gives that column's body rows; a special
            // item gives its rows across all table columns and returns on the first pass, whatever
            // the first header is.
            if (rangeRef.equals("")) {
                if (colRef.equalsIgnoreCase(header)) {
                    cachedResult.startRow = cellRange.getStartRow();
                    cachedResult.endRow = cellRange.getEndRow();
                    cachedResult.startColumn = cellRange.getStartColumn() + i;
                    cachedResult.endColumn = cellRange.getStartColumn() + i;
                    cachedResult.resolveType();
                    return true;
                }
                if (colRef.equals("#标题") || colRef.equalsIgnoreCase("#HEADERS")) {
                    if (filter.hasHeaderRow()) {
                        // #HEADERS here is the row just above the body, and #TOTALS below is the
                        // row just below it.
                        cachedResult.startRow = cellRange.getStartRow() - ONE;
                        cachedResult.endRow = cellRange.getStartRow() - ONE;
                        cachedResult.startColumn = cellRange.getStartColumn();
                        cachedResult.endColumn = cellRange.getEndColumn();
                        cachedResult.resolveType();
                    } else {
                        cachedResult.text = text;
                    }
                    cachedResult.resolveType();
                    return true;
                }
                if (colRef.equals("#全部") || colRef.equalsIgnoreCase("#ALL")) {
                    cachedResult.startRow = headerRange.getStartRow();
                    cachedResult.startColumn = headerRange.getStartColumn();
                    cachedResult.endRow = headerRange.getEndRow();
                    cachedResult.endColumn = headerRange.getEndColumn();
                    cachedResult.resolveType();
                    return true;
                }
                if (colRef.equals("#数据") || colRef.equalsIgnoreCase("#DATA")) {
                    cachedResult.startRow = cellRange.getStartRow();
                    cachedResult.startColumn = cellRange.getStartColumn();
                    cachedResult.endRow = cellRange.getEndRow();
                    cachedResult.endColumn = cellRange.getEndColumn();
                    cachedResult.resolveType();
                    return true;
                }
                if (colRef.equals("#汇总") || colRef.equalsIgnoreCase("#TOTALS")) {
                    if (filter.hasTotalRow()) {
                        cachedResult.startRow = cellRange.getEndRow() + ONE;
                        cachedResult.endRow = cellRange.getEndRow() + ONE;
                        cachedResult.startColumn = cellRange.getStartColumn();
                        cachedResult.endColumn = cellRange.getEndColumn();
                    } else {
                        cachedResult.text = text;
                    }
                    cachedResult.resolveType();
                    return true;
                }
                if (colRef.equals("@") || colRef.equalsIgnoreCase("#THIS ROW")) {
                    if (baseRow >= cellRange.getStartRow()
                            && baseRow <= cellRange.getEndRow()) {
                        cachedResult.endRow = baseRow;
                        cachedResult.startRow = baseRow;
                        cachedResult.startColumn = cellRange.getStartColumn();
                        cachedResult.endColumn = cellRange.getEndColumn();
                    } else {
                        cachedResult.text = text;
                    }
                    cachedResult.resolveType();
                    return true;
                }
            } else if (colRef.equalsIgnoreCase(header)) {
                // With a rangeRef, a header matching colRef sets the body rows and the start
                // column.
                cachedResult.startRow = cellRange.getStartRow();
                cachedResult.endRow = cellRange.getEndRow();
                cachedResult.startColumn = cellRange.getStartColumn() + i;
            }

            // When rangeRef names this header the span ends here, and a special colRef also starts
            // it here, so [[#THIS ROW],[PRICE]] covers just the PRICE cell of the base row.
            if (rangeRef.equalsIgnoreCase(header)) {
                if (colRef.equals("#标题")
                        || colRef.equalsIgnoreCase("#HEADERS")
                        || colRef.equals("#汇总")
                        || colRef.equalsIgnoreCase("#TOTALS")
                        || colRef.equals("#全部")
                        || colRef.equalsIgnoreCase("#ALL")
                        || colRef.equals("#数据")
                        || colRef.equalsIgnoreCase("#DATA")
                        || colRef.equals("@")
                        || colRef.equalsIgnoreCase("#THIS ROW")) {
                    cachedResult.startColumn = cellRange.getStartColumn() + i;
                }
                cachedResult.endColumn = cellRange.getStartColumn() + i;
                cachedResult.resolveType();
                return true;
            }
            // For a "[a]:[c]" rangeRef, header a sets the start column and header c sets the end
            // column and returns.
            if (rangeRef.matches(p3)) {
                if (startCol.equalsIgnoreCase(header)) {
                    cachedResult.startColumn = cellRange.getStartColumn() + i;
                }
                if (endCol.equalsIgnoreCase(header)) {
                    cachedResult.endColumn = cellRange.getStartColumn() + i;
                    cachedResult.resolveType();
                    return true;
                }
            }
        }

        // No header matched, so the reference does not resolve, although the buffer may still hold
        // rows set above.
        return false;
    }

}
