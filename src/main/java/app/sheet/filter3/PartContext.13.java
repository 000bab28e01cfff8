package app.sheet.filter3;

import app.format2.IntList;
import app.format2.SheetArea;
import app.export.html.MailCallback;
import app.office.ooxml.Relationships;
import formula.eval.CellDrawing;
import sheet.formula.text.FormulaUtil;
import app.names.DefinedName;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.spreadsheet.SheetContent;
import emo.spreadsheet.Workbook;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.kxml2.io.KXmlParser;

/**
 * 读取工作表 XML 中的数据有效性、方案和合并计算等部分。
 */
public class PartContext implements MailCallback {

    private Workbook workbook;
    private SheetContent sheet;
    private DoorData book;
    private DoorData flags;
    private Document2 context;
    private IntObjectTable customGeomList;
    private Vector theme;
    private boolean haslast;
    private IntList idList;
    private HashMap cellProps = new HashMap<>(), fontTable;
    private Map formulaSet;
    private String fileformat;
    private int defXmlId, fillId, xmlIndex;
    private Object[][] effects;

    /**
     * Reads every dataValidation up to the closing dataValidations tag. Each rule gets one
     * validation row in book, plus one range row per usable area of its sqref. The range row ids
     * are appended to ruleids, and the whole list is written to (210, 10).
     */
    private void readDataValidations(KXmlParser parser, IntList ruleids) throws Exception {
        // Slots 3 and 4 are left null here. They receive the evaluated formula1 and formula2, and
        // stay null when the element lacks them.
        Object[] ruleAttr = new Object[14]; // 存储规则的参数。
        ruleAttr[0] = 0;
        ruleAttr[1] = 0;               // 规则类型。
        ruleAttr[2] = 0;       // 运算符。

        ruleAttr[5] = true;       // 允许空白单元格。
        ruleAttr[6] = true;         // 显示下拉小箭头。
        ruleAttr[7] = true;           // 是否显示提示消息。
        ruleAttr[8] = "";         // 输入提示的标题。
        ruleAttr[9] = "";             // 输入提示的内容。
        ruleAttr[10] = true;            // 是否显示出错警告。
        ruleAttr[11] = 0;            // 错误样式。
        ruleAttr[12] = "";             // 出错警告的标题。
        ruleAttr[13] = "";               // 出错警告的内容。


        Object[] validation = null;
        String sqref = null;
        boolean uFormula = false; // 列表或自定义类型，其公式需按引用计算。

        while (true) {
            int id = parser.next();
            if (id == KXmlParser.END_TAG && parser.equalsName("dataValidations")) {
                break;
            }
            if (id == KXmlParser.START_TAG) {
                if (parser.equalsName("dataValidation")) {
                    // Shallow clone, so each rule starts from the defaults. Only slots of the
                    // clone are replaced, so ruleAttr itself never changes between rules.
                    validation = (Object[]) ruleAttr.clone();
                    String value = parser.getAttributeValue("type");
                    if (value != null) {
                        int type = parseValidationType(value);
                        validation[1] = type;
                        // 3 and 7 are list and custom in parseValidationType. Only these evaluate
                        // formula1 with the calc flag set.
                        if (type == 3 || type == 7) {
                            uFormula = true;
                        }
                    }
                    value = parser.getAttributeValue("operator");
                    if (value != null) {
                        validation[2] = parseOperator(value);
                    }
                    value = parser.getAttributeValue("allowBlank");
                    // Presence alone gives true, whatever the value, so allowBlank="0" still reads
                    // as true. An absent attribute gives false and overrides the default true. The
                    // same holds for showInputMessage and showErrorMessage.
                    validation[5] = (value != null);
                    value = parser.getAttributeValue("showInputMessage");
                    validation[7] = (value != null);
                    value = parser.getAttributeValue("promptTitle");
                    if (value != null) {
                        validation[8] = value;
                    }
                    value = parser.getAttributeValue("prompt");
                    if (value != null) {
                        validation[9] = unescapeXmlText(value);
                    }
                    value = parser.getAttributeValue("showErrorMessage");
                    validation[10] = (value != null);
                    value = parser.getAttributeValue("errorTitle");
                    if (value != null) {
                        validation[12] = value;
                    }
                    value = parser.getAttributeValue("errorStyle");
                    if (value != null) {
                        // Anything other than information or warning, including stop, maps to 0.
                        if ("information".equalsIgnoreCase(value)) {
                            validation[11] = 2;
                        } else if ("warning".equalsIgnoreCase(value)) {
                            validation[11] = 1;
                        } else {
                            validation[11] = 0;
                        }
                    }
                    value = parser.getAttributeValue("error");
                    if (value != null) {
                        validation[13] = value;
                    }

                    value = parser.getAttributeValue("showDropDown");
                    // In the spreadsheet XML a true showDropDown hides the in-cell arrow, so a
                    // truthy value clears slot 6. "false", "0" or no attribute keep the default
                    // true.
                    if (value != null && !"false".equalsIgnoreCase(value) && !"0".equalsIgnoreCase(value)) {
                        validation[6] = false;
                    }

                    // A child sqref element read below replaces this attribute value.
                    sqref = parser.getAttributeValue("sqref");
                    String formula1 = null, formula2 = null; // 公式。
                    while (true) {
                        id = parser.next();
                        if (id == KXmlParser.END_TAG && parser.equalsName("dataValidation")) {
                            break;
                        }
                        if (id == KXmlParser.START_TAG) {
                            if (parser.equalsName("formula1")) {
                                // The formula text comes either directly as text or wrapped in a
                                // nested f element.
                                id = parser.next();
                                if (id == KXmlParser.TEXT) {
                                    formula1 = parser.getText();
                                } else if (parser.equalsName("f") && parser.next() == KXmlParser.TEXT) {
                                    formula1 = parser.getText();
                                }
                            } else if (parser.equalsName("formula2")) {
                                id = parser.next();
                                if (id == KXmlParser.TEXT) {
                                    formula2 = parser.getText();
                                } else if (parser.equalsName("f") && parser.next() == KXmlParser.TEXT) {
                                    formula2 = parser.getText();
                                }
                            } else if (parser.equalsName("sqref")) {
                                if (parser.next() == KXmlParser.TEXT) {
                                    sqref = parser.getText();
                                }
                            }
                        }
                    }
                    if (formula1 != null) {
                        if (uFormula) {
                            // The flag stays set only around the list/custom evaluation and is
                            // reset right after it.
                            FormulaUtil.setCalcFlag(uFormula);
                            Object result = null;
                            // A quoted literal list has its outer quotes stripped before
                            // evaluation. For example, "a,b" in quotes becomes a,b.
                            if (formula1.startsWith("\"") && formula1.endsWith("\"")) {
                                result = FormulaUtil.evaluateReference(formula1.substring(1, formula1.length() - 1), sheet, 0, 0);
                            } else {
                                result = FormulaUtil.evaluateReference(formula1, sheet, 0, 0);
                                // 如果计算出一个字符串，则可能是包含某单元格区域的引用，需以"="号起头
                                if (result instanceof String && !formula1.startsWith("=")) {
                                    result = FormulaUtil.evaluateReference("=" + formula1, sheet, 0, 0);
                                }
                            }
                            validation[3] = result;
                            uFormula = false;
                            FormulaUtil.setCalcFlag(uFormula);
                        } else {
                            // For other types, formula2 is only looked at when formula1 is
                            // present.
                            validation[3] = FormulaUtil.evaluateReference(formula1, sheet, 0, 0);
                            // 如果计算出一个字符串，则可能是包含某单元格区域的引用，需以"="号起头
                            if (validation[3] instanceof String && !formula1.startsWith("=")) {
                                validation[3] = FormulaUtil.evaluateReference("=" + formula1, sheet, 0, 0);
                            }
                            if (formula2 != null) {
                                validation[4] = FormulaUtil.evaluateReference(formula2, sheet, 0, 0);
                                // 如果计算出一个字符串，则可能是包含某单元格区域的引用，需以"="号起头
                                if (validation[4] instanceof String && !formula2.startsWith("=")) {
                                    validation[4] = FormulaUtil.evaluateReference("=" + formula2, sheet, 0, 0);
                                }
                            }
                        }
                    }
                    // A rule with no sqref, or with #REF!, is dropped here, and nothing for it is
                    // written to book.
                    if (sqref == null || "#REF!".equalsIgnoreCase(sqref)) {
                        continue;
                    }
                    // Both parsers must return the same areas in the same order, because index i
                    // is shared between ref_s and a.
                    CellRange[] ref_s = parseRanges(sqref);
                    int[][] a = parseRangeList(sqref);
                    int refc = ref_s.length;
                    int startrow = 0, startcol = 0;
                    // 取得这个规则开始单元格的位置。
                    for (int i = 0; i < refc; i++) {
                        if (i == 0) {
                            startrow = ref_s[i].getStartRow();
                            startcol = ref_s[i].getStartColumn();
                        } else {
                            if (startrow >= ref_s[i].getStartRow() && startcol >= ref_s[i].getStartColumn()) {
                                startrow = ref_s[i].getStartRow();
                                startcol = ref_s[i].getStartColumn();
                            }
                        }
                    }

                    Object[] range = new Object[6];
                    range[0] = 0;
                    for (int i = 0; i < refc; i++) {
                        // a holds start column, start row, end column, end row. Areas past column
                        // 16383 or row 1048575 are skipped without a row.
                        if (a[i][0] > 16383 || a[i][1] > 1048575 || a[i][2] > 16383 || a[i][3] > 1048575) {
                            continue;
                        }
                        int startRow = ref_s[i].getStartRow();
                        int endRow = ref_s[i].getEndRow();
                        int startCol = ref_s[i].getStartColumn();
                        int endCol = ref_s[i].getEndColumn();
                        // A single area reuses the validation row as is, and its formula needs no
                        // shift.
                        if (refc == 1) {
                            range[1] = startRow;
                            range[2] = startCol;
                            range[3] = endRow;
                            range[4] = endCol;
                            int did = book.indexOfAll(validation);
                            book.setAt(did, 0, did);
                            range[5] = did;
                            int rid = book.indexOfAll(range);
                            book.setAt(rid, 0, rid);
                            ruleids.append(rid);
                        } else {
                            if (refc > 1) {
                                Object[] ranges = (Object[]) range.clone();
                                ranges[1] = startRow;
                                ranges[2] = startCol;
                                ranges[3] = endRow;
                                ranges[4] = endCol;
                                // Each area gets its own validation row, deep copied, so the
                                // formula replaced below belongs to that row alone.
                                int did = book.indexOfAll((Object[]) SheetUtils.deepCopy(validation));
                                book.setAt(did, 0, did);
                                if (validation[3] instanceof SheetStorage) {
                                    // Cell references in the formula move by the area's offset
                                    // from the anchor. With anchor (3,1) and an area starting at
                                    // (5,2), they shift 2 rows and 1 column.
                                    if (startRow != startrow || startCol != startcol) {// 改变公式中单元格引用的值。
                                        SheetStorage ss = (SheetStorage) book.getEntry(did, 3);
                                        book.setAt(did, 3, CellDrawing.shiftCells(sheet.getBook(), sheet.getBook(), ss, sheet, sheet,
                                                startrow, startcol, startRow - startrow, startCol - startcol, false));
                                    }
                                }
                                ranges[5] = did;
                                int rid = book.indexOfAll(ranges);
                                book.setAt(rid, 0, rid);
                                ruleids.append(rid);
                            }
                        }
                    }
                }
            }
        }

        if (ruleids.size() > 0) {
            // Written only when at least one range row exists. It also includes any ids the caller
            // already had in ruleids.
            book.setAt(210, 10, ruleids.toArray());
        }
    }

    /**
     * Collapses any validation area spanning more than 5000 rows or columns to its start cell by
     * setting its end row and column to the start. For example, rows 0 to 9999 become 0 to 0. Rows
     * that are null or empty are skipped.
     */
    private void trimOversizedRanges() {
        int[] rids = (int[]) book.getAt(210, 10);
        if (rids == null || rids.length <= 0) {
            return;
        }

        for (int i = 0; i < rids.length; i++) {
            Object[] range = book.getRow(rids[i]);
            if (range == null || range.length <= 0) {
                continue;
            }
            int sr = (Integer) range[1];
            int sc = (Integer) range[2];
            int er = (Integer) range[3];
            int ec = (Integer) range[4];
            if (er - sr > 5000 || ec - sc > 5000) {
                range[3] = range[1];
                range[4] = range[2];
            }
        }
    }

    /**
     * 解析 mulValidations 中的各 mulValidation，
     * 其中 mulVal 子元素的值累积到 Vector，所得序号写入 book 的 (210, 19)。
     */
    private void readMulValidations(KXmlParser parser) throws Exception {
        Object[] mulvaluearray = new Object[14]; // 用于存储所有参数。
        mulvaluearray[0] = 0;
        // The rule type is fixed at 3, list, for every mulValidation.
        mulvaluearray[1] = 3;
        mulvaluearray[2] = 0;

        mulvaluearray[5] = true;       // 允许空白单元格。
        mulvaluearray[6] = true;         // 显示下拉小箭头。
        mulvaluearray[7] = true;           // 是否显示提示消息。
        mulvaluearray[8] = "";         // 输入提示的标题。
        mulvaluearray[9] = "";             // 输入提示的内容。
        mulvaluearray[10] = true;            // 是否显示出错警告。
        mulvaluearray[11] = 0;            // 错误样式。
        mulvaluearray[12] = "";             // 出错警告的标题。
        mulvaluearray[13] = "";               // 出错警告的内容。

        String sqref = null, separator = null;
        IntList _ruleIds = new IntList();
        Object[] mulvalidation = null; // 用于取各段规则的参数。

        while (true) {
            int id = parser.next();
            if (id == KXmlParser.END_TAG && parser.equalsName("mulValidations")) {
                break;
            }
            if (id == KXmlParser.START_TAG) {
                if (parser.equalsName("mulValidation")) {
                    mulvalidation = (Object[]) mulvaluearray.clone();
                    Vector valuevector = new Vector(); // 用于存储值。
                    String operatorText = null;
                    sqref = parser.getAttributeValue("sqref");
                    separator = parser.getAttributeValue("separator");
                    while (true) {
                        id = parser.next();
                        if (id == KXmlParser.END_TAG && parser.equalsName("mulValidation")) {
                            break;
                        }
                        // The text of operator is evaluated the same way as a list formula1, with
                        // quotes stripped or "=" prefixed, and goes into slot 3.
                        if (id == KXmlParser.START_TAG && parser.equalsName("operator")) {
                            FormulaUtil.setCalcFlag(true);
                            if (parser.next() == KXmlParser.TEXT) {
                                operatorText = parser.getText();
                            }
                            Object operator;
                            if (operatorText.startsWith("\"") && operatorText.endsWith("\"")) {
                                operatorText = operatorText.substring(1, operatorText.length() - 1);
                                operator = FormulaUtil.evaluateReference(operatorText, sheet, 0, 0);
                            } else {
                                operator = FormulaUtil.evaluateReference(operatorText, sheet, 0, 0);
                                // 如果计算出一个字符串，则可能是包含某单元格区域的引用，需以"="号起头
                                if (operator instanceof String && !operatorText.startsWith("=")) {
                                    operator = FormulaUtil.evaluateReference("=" + operatorText, sheet, 0, 0);
                                }
                            }
                            mulvalidation[3] = operator;
                            FormulaUtil.setCalcFlag(false);
                        } else if (id == KXmlParser.START_TAG && parser.equalsName("mulVal")) {
                            if (parser.next() == KXmlParser.TEXT) {
                                // Each mulVal must be integer text, because Integer.valueOf throws
                                // NumberFormatException out of this method otherwise.
                                valuevector.add(Integer.valueOf(parser.getText()));
                            }
                        }
                    }
                    int did = book.indexOfAll(mulvalidation);
                    book.setAt(did, 0, did);
                    SheetArea mulRange = toRange(sqref);
                    // The range row uses its own layout: 0, start row, start column, separator,
                    // value list, rule row id. Only the start cell of sqref is kept.
                    mulvalidation = new Object[6];
                    mulvalidation[0] = 0;
                    mulvalidation[1] = mulRange.startRow;
                    mulvalidation[2] = mulRange.startColumn;
                    mulvalidation[3] = separator;
                    mulvalidation[4] = valuevector;
                    mulvalidation[5] = did;
                    int rid = book.indexOfAll(mulvalidation);
                    book.setAt(rid, 0, rid);
                    _ruleIds.add(rid);
                }
            }
        }
        if (_ruleIds.size() > 0) {
            int[] rids = _ruleIds.toArray();
            book.setAt(210, 19, rids);
        }
    }

    /**
     * 根据文字表达式取其运算符号。
     *
     * @param expression 运算符表达式。
     * @return 用整数表示运算符。
     */
    private int parseOperator(String expression) {
        if ("between".equalsIgnoreCase(expression)) {
            return 0;
        }
        if ("notBetween".equalsIgnoreCase(expression)) {
            return 1;
        }
        if ("equal".equalsIgnoreCase(expression)) {
            return 2;
        }
        if ("notEqual".equalsIgnoreCase(expression)) {
            return 3;
        }
        if ("greaterThan".equalsIgnoreCase(expression)) {
            return 4;
        }
        if ("lessThan".equalsIgnoreCase(expression)) {
            return 5;
        }
        if ("greaterThanOrEqual".equalsIgnoreCase(expression)) {
            return 6;
        }
        if ("lessThanOrEqual".equalsIgnoreCase(expression)) {
            return 7;
        }
        // An unknown operator gives 0, the same as between and as a missing operator attribute.
        return 0;
    }

    /**
     * 根据文字表达式取其Type值。
     *
     * @param expression Type的表达式。
     * @return 用整数表示Type。
     */
    private int parseValidationType(String expression) {
        if ("whole".equalsIgnoreCase(expression)) {
            return 1;
        }
        if ("decimal".equalsIgnoreCase(expression)) {
            return 2;
        }
        if ("list".equalsIgnoreCase(expression)) {
            return 3;
        }
        if ("date".equalsIgnoreCase(expression)) {
            return 4;
        }
        if ("time".equalsIgnoreCase(expression)) {
            return 5;
        }
        if ("textLength".equalsIgnoreCase(expression)) {
            return 6;
        }
        if ("custom".equalsIgnoreCase(expression)) {
            return 7;
        }
        // An unknown type gives 0, the same as a missing type attribute.
        return 0;
    }

    /**
     * 解析 scenarios 中的各 scenario，所得序号写入 book 的 (210, 11)。
     * 若某 inputCells 超出工作表范围，则放弃该方案。
     */
    private void readScenarios(KXmlParser parser) throws Exception {
        // Slot layout: 0 sequence number, 1 name, 2 comma-joined cell references, 3 comment, 4
        // haslast, 5 locked, 6 hidden, 7 ids of the input-cell rows.
        Object[] scen = new Object[8]; // 存放场景名称、附注、选定区域等。
        int k = 0;
        IntList scenarios = new IntList();
        scen[5] = false;
        scen[6] = false;
        scen[3] = "";
        while (true) {
            int id = parser.next();
            if (id == KXmlParser.END_TAG && parser.equalsName("scenarios")) {
                break;
            }
            if (id == KXmlParser.START_TAG) {
                if (parser.equalsName("scenario")) {
                    Object[] copy = (Object[]) scen.clone();
                    // Numbering is 1-based and counts dropped scenarios too. If the second
                    // scenario is dropped, the third still gets 3.
                    copy[0] = (k++) + 1;
                    String value = parser.getAttributeValue("name");
                    if (value != null) {
                        copy[1] = value;
                    }
                    value = parser.getAttributeValue("locked");
                    // Presence alone means locked, and likewise hidden, whatever the value.
                    copy[5] = (value != null); // 是否锁定。
                    copy[6] = (parser.getAttributeValue("hidden") != null); // 是否隐藏。
                    value = parser.getAttributeValue("comment");
                    if (value != null) {
                        copy[3] = value;
                    }
                    String ref_s = null;
                    int count = 0;
                    boolean valid = true;
                    IntList _scenarioIds = new IntList(); // 用于存储各变更单元格的数据。
                    while (true) {
                        id = parser.next();
                        if (id == KXmlParser.END_TAG && parser.equalsName("scenario")) {
                            break;
                        }
                        if (id == KXmlParser.START_TAG && parser.equalsName("inputCells")) {
                            Object[] sourceArray = new Object[3];
                            String ref = null;
                            value = parser.getAttributeValue("r"); // 取场景的某单元格。
                            if (value != null) {
                                // Only the first area of r is used, and its top-left cell stands
                                // for the input cell.
                                CellRange ref1 = parseRanges(value)[0];
                                int[] a = parseRangeList(value)[0];
                                if (a[0] > 16383 || a[1] > 1048575 || a[2] > 16383 || a[3] > 1048575) {
                                    valid = false;
                                    // Leaves the inner loop before the closing scenario tag. The
                                    // outer loop then passes over the rest of that scenario, since
                                    // it reacts only to scenario start tags.
                                    break;
                                }
                                int row = ref1.getRow(), col = ref1.getColumn();
                                ref = SheetUtils.cellReference(0, 0, col, row, 1, 1, true, haslast);
                                sourceArray[0] = row;
                                sourceArray[1] = col;
                            }
                            value = parser.getAttributeValue("val"); // 取场景所填充的值。
                            if (value == null) {
                                value = "";
                            }
                            sourceArray[2] = value; // 此单元格的值均存放为文本。
                            // Each input cell becomes its own row of row, column and text value,
                            // and its id joins copy[7].
                            _scenarioIds.add(book.indexOfAll(sourceArray));

                            if (count == 0) {
                                ref_s = ref;
                            } else {
                                ref_s = ref_s + "," + ref;
                            }
                            count += 1;
                        }
                    }
                    // A dropped scenario adds nothing to scenarios, but input-cell rows it already
                    // stored stay in book.
                    if (!valid) {
                        continue;
                    }
                    copy[2] = ref_s; // 场景区域。
                    copy[4] = haslast;
                    copy[7] = _scenarioIds.toArray();
                    scenarios.append(book.indexOfAll(copy));
                }
            }
        }
        if (scenarios.size() > 0) {
            int rids[] = scenarios.toArray();
            book.setAt(210, 11, rids);
        }
    }

    /**
     * 解析 dataConsolidate 及其 dataRef，函数与标志写入 book 的 221 行，
     * 各引用的序号写入 (210, 13)。
     */
    private void readDataConsolidate(KXmlParser parser, Relationships relationships) throws Exception {

        String value = parser.getAttributeValue("function");
        if (value == null) {
            // A missing function reads as sum, which parseConsolidateFunction maps to 0.
            value = "sum";
        }
        book.setAt(221, 2, parseConsolidateFunction(value));
        book.setAt(221, 4, parser.getAttributeValue("leftLabels") != null);
        book.setAt(221, 3, parser.getAttributeValue("topLabels") != null);
        book.setAt(221, 5, parser.getAttributeValue("link") != null);

        // Slot 2 stays true for a reference in this workbook and becomes false when an id
        // attribute is present. Slot 9 is the sheet id, or the relationship number for an external
        // reference, and is -1 when neither is found.
        Object[] rr = new Object[10]; // 引用的数组。
        rr[1] = Boolean.TRUE;
        rr[2] = Boolean.TRUE;
        rr[4] = Boolean.TRUE;
        rr[3] = haslast;
        rr[5] = ""; // 引用的单元格
        rr[6] = ""; // 文件名
        rr[7] = ""; // 路径
        rr[8] = ""; // 表名
        rr[9] = -1; // id
        String ref_s = "";
        IntList list = new IntList();
        while (true) {
            int id = parser.next();
            if (id == KXmlParser.END_TAG && parser.equalsName("dataConsolidate")) {
                break;
            }
            if (id == KXmlParser.START_TAG && parser.equalsName("dataRef")) {
                ref_s = "";
                Object[] valueArray = (Object[]) rr.clone();
                String tmpref = "";

                String sheetname = "";
                value = parser.getAttributeValue("sheet");
                if (value != null) {
                    sheetname = value;
                    valueArray[8] = value;  // 表名
                }
                boolean internal = true;
                value = parser.getAttributeValueINS("id");
                if (value != null) {  // 外部引用
                    internal = false;
                    valueArray[2] = Boolean.FALSE;
                    ref_s = value;
                    // Drops the first three characters of the relationship id, so "rId5" gives 5.
                    valueArray[9] = Integer.parseInt(ref_s.substring(3));   // id
                }
                value = parser.getAttributeValue("ref");
                if (value != null) {  // 单元格区域引用
                    int[] a = parseRangeList(value)[0];
                    // Out-of-limit references are skipped and add no row.
                    if (a[0] > 16383 || a[1] > 1048575 || a[2] > 16383 || a[3] > 1048575) {
                        continue;
                    }
                    // Reorders a from column/row order into start row, end row, start column, end
                    // column. a = {1,0,3,9} gives {0,9,1,3}, and a width of 3 and a height of 10
                    // for rangeReference.
                    valueArray[0] = new int[]{a[1], a[3], a[0], a[2]};
                    valueArray[4] = false;
                    tmpref = SheetUtils.rangeReference(a[0], a[1], a[2] - a[0] + 1, a[3] - a[1] + 1);
                    valueArray[5] = sheetname + "!" + tmpref;
                    if (internal) {
                        valueArray[9] = workbook.getSheetIdByName(sheetname);  // id
                    } else {
                        String filename = "";
                        String path = "";
                        if (relationships != null && relationships.hasRelationships()) {
                            // "%20" in the target becomes a space. "dir/my%20book.xlsx" splits
                            // into path "dir" and file "my book.xlsx".
                            filename = relationships.getTargetById(ref_s).replaceAll("%20", " ");
                        }
                        int pos = filename.lastIndexOf("/");
                        if (pos > 0) {
                            path = filename.substring(0, pos);
                            filename = filename.substring(pos + 1);
                            valueArray[7] = path;
                        } else {
                            // Without a folder part in the target, the workbook's alternate name
                            // serves as the path.
                            path = workbook.getAltName();
                            valueArray[7] = path;
                        }
                        valueArray[6] = filename;
                        valueArray[5] = path + "[" + filename + "]" + sheetname + "!" + tmpref;
                    }
                    list.append(book.indexOfAll(valueArray));
                    // A dataRef with a ref attribute never looks at its name attribute.
                    continue;
                }
                value = parser.getAttributeValue("name");
                if (value != null) {  // 名称引用
                    // Name references need defined names in flags row 21. With none, the reference
                    // is skipped.
                    int count = flags.getIndexAt(21);
                    if (count <= 0) {
                        continue;
                    }
                    valueArray[5] = value;
                    if (internal) {
                        if (sheetname != "") {
                            valueArray[5] = sheetname + "!" + value;
                            valueArray[8] = sheetname;
                        }
                    } else {
                        // For an external name, the file name is taken from between the brackets
                        // and the sheet name from between ']' and '!'. "[b.xlsx]S1!X" gives
                        // "b.xlsx" and "S1".
                        int l_pos = value.indexOf('[');
                        int r_pos = value.indexOf(']');
                        if (l_pos != -1 && r_pos != -1) {
                            valueArray[6] = value.substring(l_pos + 1, r_pos);
                            int dou_pos;
                            if ((dou_pos = value.indexOf('!')) != -1) {
                                valueArray[8] = value.substring(r_pos + 1, dou_pos);
                            }
                        } else {
                            break;
                        }
                        int[] a = parseRangeList(value)[0];
                        if (a[0] > 16383 || a[1] > 1048575 || a[2] > 16383 || a[3] > 1048575) {
                            continue;
                        }
                        valueArray[0] = new int[]{a[1], a[3], a[0], a[2]};
                        String path = "";
                        if (relationships != null && relationships.hasRelationships()) {
                            path = relationships.getTargetById(ref_s);
                        }
                        int pos = path.lastIndexOf("/");
                        if (pos > 0) {
                            String filename = path.substring(pos + 1);
                            path = path.substring(0, pos);
                            valueArray[7] = path;
                        } else {
                            path = workbook.getAltName();
                            valueArray[5] = path + value;
                            valueArray[7] = path;
                        }
                    }
                    // Only the first defined name whose source equals the text is used, and only
                    // its first range. It supplies the sheet id, sheet name and bounds. Without a
                    // match, or with a match that has no ranges, nothing is appended.
                    for (int i = 0; i < count; i++) {
                        DefinedName currDefName = (DefinedName) flags.getAt(21, i);
                        if (currDefName != null) {
                            String defName = currDefName.source();
                            if (value.equals(defName)) {
                                SheetArea[] currRs = currDefName.getRanges(sheet);
                                if (currRs != null && currRs.length > 0) {
                                    String name = currRs[0].sheetName;
                                    valueArray[9] = workbook.getSheetByName(name).getId();
                                    valueArray[8] = name;
                                    SheetArea _ref = currRs[0];
                                    valueArray[0] = new int[]{_ref.startRow, _ref.endRow, _ref.startColumn, _ref.endColumn};
                                    list.append(book.indexOfAll(valueArray));
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }

        // With no usable references, neither (210, 13) nor the count in (221, 1) is written.
        if (list.size() > 0) {
            book.setAt(210, 13, list.toArray());
            book.setAt(221, 1, list.size());
        }
    }

    /**
     * Maps a consolidation function name to its code. The codes do not follow the order of the
     * list below. Sum and any unknown name both give 0.
     */
    private int parseConsolidateFunction(String expression) {
        /*count, countNums, sum	, average, max, min, product, stdDev, stdDevp, var, varp*/
        if ("count".equalsIgnoreCase(expression)) {
            return 1;
        }
        if ("countNums".equalsIgnoreCase(expression)) {
            return 6;
        }
        if ("average".equalsIgnoreCase(expression)) {
            return 2;
        }
        if ("max".equalsIgnoreCase(expression)) {
            return 3;
        }
        if ("min".equalsIgnoreCase(expression)) {
            return 4;
        }
        if ("product".equalsIgnoreCase(expression)) {
            return 5;
        }
        if ("stdDev".equalsIgnoreCase(expression)) {
            return 7;
        }
        if ("stdDevp".equalsIgnoreCase(expression)) {
            return 8;
        }
        if ("var".equalsIgnoreCase(expression)) {
            return 9;
        }
        if ("varp".equalsIgnoreCase(expression)) {
            return 10;
        }
        return 0;
    }

}
