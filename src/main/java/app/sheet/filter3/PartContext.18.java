package app.sheet.filter3;

import app.layout.RowAutoFit;
import app.value.CellValue;
import app.format2.CellRange;
import app.format2.IntList;
import app.export.biff.CellStore;
import app.export.html.MailCallback;
import app.office.ooxml.DrawingContext;
import sheet.formula.text.FormulaUtil;
import app.sheet.formula.text.token.FormulaLiteral;
import app.sheet.formula.text.token.FormulaToken;
import app.sheet.formula.text.token.ShapeFormulaRef;
import app.sheet.link.ExternalLink;
import app.sheet.format.PictureInserter;
import app.numfmt.NumberParser;
import game.commonkit.CellPool;
import emo.doors.CellArea;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.IntObjectTable;
import emo.doors.LongObjectTable;
import emo.interfaces.spreadsheet.CellData;
import emo.spreadsheet.AttributeCell;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.Cell;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.SheetContent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import org.kxml2.io.KXmlParser;

public class PartContext implements MailCallback {

    private DrawingContext context;

    private String filePath;

    private CellEditor2 workbook;
    // 当前Sheet对象
    private SheetContent sheet;

    private DoorData docModel;

    private Document2 docFlags;

    private Vector cellStyles4;

    private StringBuffer textBuffer = new StringBuffer();

    private int[] cellStyles; // 样式表格式的索引

    private AttributeStore styleSheet;

    private Vector rangeList; // 字符串表

    private CellStore cellGrid;
    private CellRange currentRange;

    private IntObjectTable cache = new IntObjectTable(5); // 用于缓存Style生成的AttributeCell对象
    private LongObjectTable cellStore;

    private boolean dirty;

    private Integer[] cellSpans;

    private int activeCol;

    private boolean dirtyFlag;

    private IntList externalRefs; // 共享公式表

    private IntObjectTable externalLinkUrls;

    private boolean convertRefs; // 是否将引用由A1格式转为R1C1格式

    private int emptyStyle;

    private int colOffset;

    private int anchorMode = -1; // 记录生成的空格格式对象中的最大列索引

    private int columnIndex; // 在生成空格格式对象时同时保存当前的格式对象的索引

    private boolean hasStyles; // 是否存在样式文件

    private Hashtable dataValidations; // 外部数据引用列表

    private boolean applyFlag;

    private Vector autoFilters;

    /**
     * Per-column record of the latest formula, indexed by column (0..255). Slots are: 0 first row,
     * 1 last row, 2 style, 3 shared index (-1 until a second matching row is found), 4 cached
     * value of the first cell, 5 formula text, 6 always-calc flag, 7 clone of the parsed formula.
     */
    private Object[][] attributeTable; // 用来存储连续相同公式的信息

    private IntObjectTable cellCache3;

    private Map bookmarks; // 格式索引 -> 字体高度

    private int customPropCount; // 最大字体高度

    private HashMap cellFontMap;

    private String[] timeFormats = new String[]{"[$-10850]h:mm:ss;@",
            "[$-450]h:mm:ss;@"
    };

    private int cachedNumFmtCode;

    private String lastText = "";

    private boolean hasCustomHeight;

    private boolean customHeightApplied;

    private HashMap cellBorderMap;

    private Vector definedNames;

    private HashMap cellImageMap;

    /**
     * 读取一个单元格
     *
     * @return 列超出范围或只有格式信息而无实质内容时返回true; 否则返回false
     */
    private boolean readCell(KXmlParser parser, int row, boolean isBlankRow) throws Exception {
        int column, style, temp, sIndex = -1, length;
        double dnum;
        Object value = ""; //读到的单元格的内容
        String formula = null, share_t = null, share_ref = null;
        boolean isAlwaysCalc = false;

        String tagName, cellAddress = parser.getAttributeValue("r"), cellStyle = parser.getAttributeValue("s");

        if (cellAddress == null) {
            // Without an "r" attribute the cell takes the column after the previous one. activeCol
            // always holds the next column to use.
            column = activeCol++;
        } else {
            // A1记法, 计算列字母的个数
            length = cellAddress.length() - String.valueOf(row + 1).length();
            if (length == 3) {
                column = (cellAddress.charAt(0) - 'A' + 1) * 26 * 26 + (cellAddress.charAt(1) - 'A' + 1) * 26
                        + (cellAddress.charAt(2) - 'A' + 1) - 1;
            } else if (length == 2) {
                column = (cellAddress.charAt(0) - 'A' + 1) * 26 + (cellAddress.charAt(1) - 'A' + 1) - 1;
            } else {
                column = cellAddress.charAt(0) - 'A' + 1 - 1;
            }
            activeCol = column + 1;
        }
        // 16383 is the last 0-based column of the 16384-column grid. Cells past it are dropped,
        // and true signals this to the caller.
        if (column > 16383)
            return true;
        // A missing or unparsable "s" gives -1. With a styles part, a missing or too-large index
        // becomes -2, and any other index 0 or above is mapped through cellStyles. Without a
        // styles part the style is always -1.
        style = NumberParser.parseIntOr(cellStyle, -1);

        if (hasStyles) {

            if (cellStyle == null || style >= cellStyles.length) {
                style = -2;
            } else {
                if (style >= 0)
                    style = cellStyles[style];
            }
        } else {
            style = -1;
        }

        // hasV stays true only while no v, is or f child has been seen. It selects the style-only
        // path at the end.
        boolean hasFormula = false, hasV = true; //未设置值
        CellValue cellValueObject = getCellValueObject(row, column);

        tagName = parser.getAttributeValue("t");

        while (parser.next() != KXmlParser.END_TAG || !parser.equalsName("c")) {
            if (parser.getEventType() == KXmlParser.START_TAG) {

                if (parser.equalsName("f")) {
                    //公式单元格
                    hasFormula = true;
                    dirtyFlag = true;

                    if ("1".equals(parser.getAttributeValue("ca"))) {
                        isAlwaysCalc = true;
                        if (!sheet.isFlag2())
                            sheet.setFlag2(true);
                    }

                    share_t = parser.getAttributeValue("t");

                    // Data-table formulas are read separately. The value object is fetched again
                    // afterwards so the check after the loop sees whatever the table read left at
                    // this position.
                    if ("dataTable".equals(share_t)) {
                        readDataTable(parser);
                        cellValueObject = getCellValueObject(row, column);
                        continue;
                    }
                    share_ref = parser.getAttributeValue("ref");
                    String si = parser.getAttributeValue("si");
                    sIndex = NumberParser.parseIntOr(si, -1);
                    // Only a TEXT event carries formula text. An empty f element, as on dependent
                    // shared-formula cells, leaves formula null.
                    temp = parser.next();

                    if (temp == KXmlParser.TEXT) //存在f标记
                    {
                        formula = parser.getText();
                    }
                } else if (parser.equalsName("v")) {
                    temp = parser.next(); // ==> TEXT

                    if (temp == KXmlParser.TEXT) {
                        hasV = false;
                        if (tagName != null && !"n".equalsIgnoreCase(tagName)) {
                            if ("s".equalsIgnoreCase(tagName)) {
                                temp = NumberParser.parseIntOr(parser.getText(), -1);
                                // A shared-string index out of range, or unparsable, is ignored
                                // and leaves value as "". Formula cells take the string itself as
                                // their cached value, while plain cells store the index.
                                if (temp > -1 && rangeList != null && rangeList.size() > temp) {
                                    if (hasFormula) { // 公式单元格
                                        value = rangeList.get(temp);
                                    } else {
                                        putCachedCell(row, column, style, temp);
                                    }
                                }
                            } else if ("str".equalsIgnoreCase(tagName)) {
                                value = parser.getText();

                                if (!hasFormula) {
                                    CellData cell = sheet.getCellObject(row, column);
                                    if (cell == null)
                                        cell = CellPool.findOrCreateCell(value, style);
                                    else
                                        cell = cell.withValueAndAttr(value, style);
                                    sheet.putCellObject(row, column, cell);
                                }
                            } else if ("e".equalsIgnoreCase(tagName)) {
                                //返回cell错误值，比如DIV/0，Ref
                                value = parseErrorValue(parser.getText());
                                if (!hasFormula) {
                                    CellData cell = sheet.getCellObject(row, column);
                                    if (cell == null)
                                        cell = CellPool.findOrCreateCell(value, style);
                                    else
                                        cell = cell.withValueAndAttr(value, style);
                                    sheet.putCellObject(row, column, cell);
                                }
                            } else if ("b".equalsIgnoreCase(tagName)) {
                                //返回cell逻辑值（true/false）
                                value = NumberParser.parseFlag(parser.getText()) != 0;
                                if (!hasFormula) {
                                    CellData cell = sheet.getCellObject(row, column);
                                    if (cell == null)
                                        cell = CellPool.findOrCreateCell(value, style);
                                    else
                                        cell = cell.withValueAndAttr(value, style);
                                    sheet.putCellObject(row, column, cell);
                                }
                            } else if ("d".equalsIgnoreCase(tagName) && context.strictNamespace) {
                                //类型date
                                dnum = parseDateTime(parser.getText());

                                // Whole numbers are boxed as long cells. Fractional ones go to the
                                // numeric grid, so 45000.0 becomes a long while 45000.5 stays a
                                // double.
                                if ((long) dnum == dnum) {
                                    sheet.putCellObject(row, column,
                                            CellPool.findOrCreateCell(cellStore.boxLong((long) dnum), style));
                                } else {
                                    cellGrid.setValue(row, column, dnum, style);
                                }
                            }
                        } else {
                            // Numeric text that cannot be parsed becomes 0.0.
                            dnum = NumberParser.parseDoubleOr(parser.getText(), 0.0);

                            if ((long) dnum == dnum) {
                                value = cellStore.boxLong((long) dnum);
                                if (!hasFormula) {
                                    sheet.putCellObject(row, column, CellPool.findOrCreateCell(value, style));
                                }
                            } else {
                                value = dnum;
                                if (!hasFormula) {
                                    cellGrid.setValue(row, column, (double) value, style);
                                }
                            }
                        }
                    }
                } else if (parser.equalsName("is")) {
                    parser.next(); //is标记text内容
                    hasV = false;
                    // 行内字符串

                    value = parseRichText(parser, "is");

                    if (tagName.equalsIgnoreCase("inlineStr")) {
                        if (value instanceof ArrayList) {
                            value = buildRichText((ArrayList) value);
                        }
                        CellData cell = sheet.getCellObject(row, column);
                        if (style >= 0) {
                            if (cell == null)
                                cell = new AttributeCell(value, style);
                            else
                                cell = cell.withValueAndAttr(value, style);
                        } else {
                            if (cell == null)
                                cell = CellPool.findOrCreateCell(value, style);
                            else
                                cell.withValue(value);
                        }
                        sheet.putCellObject(row, column, cell);
                    }
                }
            }
        }

        // A value object already at this position receives the parsed value and the cell is
        // finished. The formula handling below is skipped entirely.
        if (cellValueObject != null) {
            cellValueObject.setPayload(value);
            CellData cell = sheet.getCellObject(row, column);
            if (style >= 0) {
                if (cell == null)
                    cell = CellPool.findOrCreateCell(cellValueObject, style);
                else
                    cell = cell.withValueAndAttr(cellValueObject, style);
            } else {
                if (cell == null)
                    cell = CellPool.createCell(cellValueObject);
                else
                    cell = cell.withValue(cellValueObject);
            }
            sheet.putCellObject(row, column, cell);
            return false;
        }

        if (hasFormula) {
            if (definedNames != null && formula != null) {
                textBuffer.setLength(0);
                textBuffer.append(formula);
                int start = -1, quote = 0;
                // Scans for a "name!" reference that comes after a '-' and follows a ','. If the
                // text between the last ',' and the '!' is a defined name, the cell keeps only its
                // cached value and the formula is dropped.
                for (int k = 0; k < textBuffer.length(); k++) {
                    int ch = textBuffer.charAt(k);
                    if (ch == ',') {
                        start = k;
                    } else if (ch == '-') {
                        quote = 1;
                    } else if (start >= 0 && ch == ',') {
                        start = -1;
                    } else if (ch == '!' && textBuffer.charAt(k - 1) != '"' && quote != 0 && start >= 0) {
                        String key = textBuffer.substring(start + 1, k);
                        for (int i = 0; i < definedNames.size(); i++) {
                            if (((String) definedNames.get(i)).equals(key)) {
                                CellData cell = sheet.getCellObject(row, column);
                                if (cell == null)
                                    cell = CellPool.findOrCreateCell(value, style);
                                else
                                    cell = cell.withValueAndAttr(value, style);
                                sheet.putCellObject(row, column, cell);
                                return false;
                            }
                        }
                    }
                }
            }

            if (convertRefs && formula != null) {
                // 将HYPERLINK中的A1引用转为R1C1格式
                if (formula.startsWith("HYPERLINK")) {
                    textBuffer.setLength(0);
                    textBuffer.append(formula);
                    int start = -1, end = -1;
                    label:
                    for (int k = 0; k < textBuffer.length(); k++) {
                        int ch = textBuffer.charAt(k);
                        if (ch == '!') {
                            start = k;
                        } else if (start >= 0 && ch == '"') {
                            end = k;
                        }
                        if (start < 0 || end < 0) {
                            continue;
                        }
                        String cellText = textBuffer.substring(start + 1, end);
                        if (cellText.matches("[a-z]{1,3}\\d{1,7}")) {
                            int k2 = 0;
                            while (true) {
                                if (k2 >= cellText.length()) {
                                    break label;
                                }
                                if (!(cellText.charAt(k2) >= 'a' && cellText.charAt(k2) <= 'z')) {
                                    break;
                                }
                                k2++;
                            }
                            temp = 1;
                            if (k2 == 1) {
                                temp = cellText.charAt(0) - 'a' + 1;
                            } else if (k2 == 2) {
                                temp = (cellText.charAt(0) - 'a' + 1) * 26 + (cellText.charAt(1) - 'a' + 1);
                            } else if (k2 == 3) {
                                temp = (cellText.charAt(0) - 'a' + 1) * 26 * 26 + (cellText.charAt(1) - 'a' + 1) * 26 + (cellText.charAt(2) - 'a' + 1);
                            }
                            cellText = "R" + cellText.substring(k2) + "C" + temp;
                            textBuffer.replace(start + 1, end, cellText);
                            break label;
                        } else if (cellText.matches("[A-Z]{1,3}\\d{1,7}")) {
                            for (int k2 = 0; k2 < cellText.length(); k2++) {
                                if (cellText.charAt(k2) >= 'A' && cellText.charAt(k2) <= 'Z') {
                                    continue;
                                }
                                temp = 1;
                                if (k2 == 1) {
                                    temp = cellText.charAt(0) - 'A' + 1 - 1;
                                } else if (k2 == 2) {
                                    temp = (cellText.charAt(0) - 'A' + 1) * 26 + (cellText.charAt(1) - 'A' + 1) - 1;
                                } else if (k2 == 3) {
                                    temp = (cellText.charAt(0) - 'A' + 1) * 26 * 26 + (cellText.charAt(1) - 'A' + 1) * 26 + (cellText.charAt(2) - 'A' + 1) - 1;
                                }
                                cellText = "R" + cellText.substring(k2) + "C" + temp;
                                textBuffer.replace(start, end, cellText);
                                break;
                            }
                        }
                        break label;
                    }

                    formula = textBuffer.toString();
                }
            }
            hasV = false;
            // A shared formula with both "ref" and text is the master of its group. A cell
            // carrying only "si" is a dependent and gets just its cached value and index.
            if ("shared".equals(share_t) && sIndex >= 0) {
                if (share_ref != null && formula != null) {
                    putFormulaCell(share_ref, formula.replaceAll("_xlfn.", ""), String.valueOf(value),
                            sIndex, row, column, style, isAlwaysCalc, tagName);
                } else {
                    putValueCell(String.valueOf(value), sIndex, row, column, style, isAlwaysCalc, tagName);
                }
            } else if (formula != null) {
                Object parsed;
                // R1C1-style text (when converting) and external-workbook references like
                // "[1]Sheet!A1" (when no link table exists) are not parsed. The cell then stores
                // only the cached value.
                if (convertRefs && !formula.startsWith("HYPERLINK")
                        && (formula.contains("R[") || formula.contains("C[") || formula.matches(".*R\\d*C\\d*.*"))
                        || externalLinkUrls == null && formula.matches(".*(\\[)[0-9]+(\\])[^,]+!.*")) {
                    parsed = formula;
                } else {
                    // 需要将_xlfn.去掉
                    if (formula.contains("_xlfn.")) {
                        formula = formula.replaceAll("_xlfn.", "");
                    }
                    if (formula.contains("_xlws.")) {
                        formula = formula.replaceAll("_xlws.", "");
                    }
                    // Dropping the first two characters turns "USDOLLAR" into "DOLLAR".
                    if (formula.startsWith("USDOLLAR")) {
                        formula = formula.substring(2, formula.length());
                    }

                    // Detecting runs of the same formula down a column is limited to the first 256
                    // columns and skips array formulas.
                    if (attributeTable != null && column < 256 && !"array".equals(share_t)) {
                        Object[] attri = attributeTable[column];
                        if (attri != null) {
                            int sharedIndex = (Integer) attri[3];
                            String valu = (String) attri[5];

                            // 公式中含有#时不能替换
                            if (formula.indexOf("#") == -1 && formula.length() >= valu.length() && !formula.equals(valu)) {
                                // The stored formula is shifted down by the row distance from the
                                // first cell of the run before comparing. For example, a run
                                // starting at row 2 with "A3+1", checked at row 5, is shifted by 3
                                // and compared with "A6+1".
                                if (formula.equals(offsetReferences(valu, row - ((Integer) attri[0]).intValue()))) {
                                    if (externalRefs == null) {
                                        externalRefs = new IntList();
                                    }
                                    //第二次来到此单元格
                                    if (sharedIndex == -1) {
                                        externalRefs.setSize(0);
                                        sharedIndex = externalRefs.size() - 1;

                                        cellValueObject = new CellValue(1);

                                        attri[3] = sharedIndex;

                                        cellValueObject.setCount(sharedIndex);
                                        cellValueObject.setPayload(attri[4]); // 第一次出现存的值

                                        attri[4] = null;
                                        cellValueObject.setAlwaysCalc((Boolean) attri[6]);
                                        attri[6] = null;
                                        int flag = (Integer) attri[2];
                                        sheet.putCellObject((Integer) attri[0], column, flag >= 0 ? new AttributeCell(cellValueObject, flag) : new Cell(cellValueObject));
                                    }

                                    cellValueObject = new CellValue(1);
                                    cellValueObject.setCount(sharedIndex);

                                    if ("str".equalsIgnoreCase(tagName)) {
                                        cellValueObject.setPayload(value);
                                    } else
                                        cellValueObject.setPayload(sheet.evaluateFormula(String.valueOf(value), -1, -1));

                                    cellValueObject.setAlwaysCalc(isAlwaysCalc);

                                    sheet.putCellObject(row, column, style >= 0 ? new AttributeCell(cellValueObject, style) : new Cell(cellValueObject));
                                    // Extends the run to this row, so the area registered when the
                                    // run closes covers first row to this row.
                                    attri[1] = row;
                                    return false;
                                }
                                // A differing formula ends the run. If it was shared, the area
                                // from first to last row is registered in docModel and its index
                                // is stored at the shared index. The record is cleared either way.
                                if (sharedIndex > -1) {
                                    Object[] arr3 = new Object[4];
                                    arr3[0] = (Integer) attri[0];
                                    arr3[1] = column;
                                    arr3[2] = new CellArea(((Integer) attri[0]).intValue(), column, ((Integer) attri[1]).intValue(), column);
                                    arr3[3] = attri[7];
                                    externalRefs.setAt(sharedIndex, docModel.indexOfAll(arr3));
                                    attributeTable[column] = null;
                                } else {
                                    attributeTable[column] = null;
                                }
                            } else if (sharedIndex > -1) {
                                Object[] arr3 = new Object[4];
                                arr3[0] = (Integer) attri[0];
                                arr3[1] = column;
                                arr3[2] = new CellArea(((Integer) attri[0]).intValue(), column, ((Integer) attri[1]).intValue(), column);
                                arr3[3] = attri[7];
                                externalRefs.setAt(sharedIndex, docModel.indexOfAll(arr3));
                                attributeTable[column] = null;
                            } else {
                                attributeTable[column] = null;
                            }
                        }
                    }

                    // Array formulas are parsed as typed ranges. All others are parsed as
                    // references relative to this cell.
                    String string = "=".concat(resolveSheetRefs(formula));
                    if ("array".equals(share_t)) {
                        parsed = FormulaUtil.evaluateRangeTyped(string, sheet, row, column, (short) 2);
                    } else {
                        parsed = FormulaUtil.evaluateReference(string, sheet, row, column);
                    }

                    if (parsed == null && "array".equals(share_t) && dataValidations != null) {
                        if (formula.lastIndexOf("!") >= 0) {
                            String name = formula.substring(formula.lastIndexOf("!"), formula.length() - 1);
                            String doc = (String) dataValidations.get(name);

                            if (doc != null && doc.startsWith("file:///")) {
                                doc = doc.substring(8);
                            }
                            CellRange cr = toRange(share_ref);
                            if (doc != null && cr != null) {
                                ExternalLink link = new ExternalLink(docFlags.getDocument(), filePath,
                                        sheet.size(), cr.firstRow, cr.firstCol,
                                        cr.lastRow < 0 ? cr.firstRow : cr.lastRow,
                                        cr.lastCol < 0 ? cr.firstCol : cr.lastCol, 0);
                                link.setRefName(name.substring(1));
                                int linkIndex = workbook.getWorkbook().getExternalLinks().indexOfLink(null, doc);
                                if (linkIndex >= 0) {
                                    link.setLinkIndex(linkIndex);
                                }
                                // The link is appended at the next free index of docModel slot 79.
                                temp = docModel.getFlags(79);
                                docModel.setAt(79, temp, link);
                            }
                            CellData cell = sheet.getCellObject(row, column);
                            if (cell == null)
                                cell = CellPool.findOrCreateCell(value, style);
                            else
                                cell = cell.withValueAndAttr(value, style);
                            sheet.putCellObject(row, column, cell);
                        }
                    }
                }

                if (parsed instanceof CellValue) {
                    if (attributeTable == null)
                        attributeTable = new Object[256][];

                    // Starts a new run record, replacing any previous one in this column. Formulas
                    // containing '[' never start a run.
                    if (!"array".equals(share_t) && !formula.contains("[") && column < 256) {
                        Object[] attri = attributeTable[column];
                        if (attri == null)
                            attri = new Object[8];
                        attri[0] = row;
                        attri[1] = row;
                        attri[2] = style;
                        attri[3] = -1;
                        attri[4] = value; // 记录单个公式的值
                        attri[5] = formula; // 记录公式
                        attri[6] = isAlwaysCalc;
                        attri[7] = ((CellValue) parsed).clone();
                        attributeTable[column] = attri;
                    }

                    CellValue formulaValue = (CellValue) parsed;
                    if ("str".equalsIgnoreCase(tagName)) {
                        // DISPIMG needs exactly three items. The first, a string literal, is the
                        // picture key; the second equals 1 when the picture should fit the cell.
                        // The value is registered under that key instead of being set as payload.
                        if ((formula != null) && formula.startsWith("DISPIMG")) {
                            boolean fit = true;
                            String pic = null;
                            FormulaToken[] items = formulaValue.getItems();
                            if (null != items && items.length == 3) {
                                if (items[0] instanceof FormulaLiteral) {
                                    Object v = ((FormulaLiteral) items[0]).value;
                                    if (v instanceof String) {
                                        pic = (String) v;
                                    }
                                }

                                if (items[1] instanceof ShapeFormulaRef) {
                                    fit = (int) ((ShapeFormulaRef) items[1]).value == 1;
                                }
                                if (pic != null) {
                                    PictureInserter.resetImageFormat(sheet, row, column, fit);

                                    formulaValue.text = (String) value;
                                    formulaValue.row = row;
                                    formulaValue.column = (short) column;
                                    formulaValue.sheet = sheet;
                                    if (cellImageMap == null)
                                        cellImageMap = new HashMap();
                                    cellImageMap.put(pic, formulaValue);
                                }
                            }
                        } else
                            formulaValue.setPayload(value);
                    } else {
                        // A double whose text is longer than 15 characters (16 if it has a decimal
                        // point) is kept as is. Shorter text is re-evaluated, so "0.1" is re-read
                        // while a 17-character value is kept.
                        if (value instanceof Double) {
                            String str = String.valueOf(value);
                            temp = 15;
                            if (str.indexOf(".") > -1) {
                                temp = 16;
                            }
                            if (str.length() > temp) {
                                formulaValue.setPayload(value);
                            } else
                                formulaValue.setPayload(sheet.evaluateFormula(String.valueOf(value), -1, -1));
                        } else
                            formulaValue.setPayload(sheet.evaluateFormula(String.valueOf(value), -1, -1));
                    }
                    if ("array".equals(share_t)) {
                        fillStyleRange(share_ref, formulaValue, style);
                    }
                    // Always-calc formulas also get flag 16384.
                    if (isAlwaysCalc) {
                        formulaValue.setAlwaysCalc(true);
                        formulaValue.setFlags(true, 16384);
                    }

                    CellData cell = sheet.getCellObject(row, column);
                    if (cell == null) {
                        cell = CellPool.findOrCreateCell(formulaValue, style);
                    } else {
                        cell = cell.withValueAndAttr(formulaValue, style);
                    }
                    sheet.putCellObject(row, column, cell);
                } else if (parsed instanceof String) {
                    CellData cell = sheet.getCellObject(row, column);
                    if (cell == null)
                        cell = CellPool.findOrCreateCell(value, style);
                    else
                        cell = cell.withValueAndAttr(value, style);
                    sheet.putCellObject(row, column, cell);
                }
            } else {
                CellData cell = sheet.getCellObject(row, column);
                if (cell == null) {
                    cell = CellPool.findOrCreateCell(value, style);
                } else {
                    cell = cell.withValueAndAttr(value, style);
                }
                sheet.putCellObject(row, column, cell);
            }
        } else if (attributeTable != null && column < 256) {
            Object[] attri = attributeTable[column];
            if (attri != null) {
                int sharedIndex = (Integer) attri[3];
                if (sharedIndex > -1) {
                    Object[] arr3 = new Object[4];
                    arr3[0] = (Integer) attri[0];
                    arr3[1] = column;
                    arr3[2] = new CellArea(((Integer) attri[0]).intValue(), column, ((Integer) attri[1]).intValue(), column);
                    arr3[3] = attri[7];
                    externalRefs.setAt(sharedIndex, docModel.indexOfAll(arr3));
                    attributeTable[column] = null;
                }
            }
        }

        // A cell with only formatting. The empty style is not stored: only the furthest such
        // column, with its row and style, is remembered.
        if (hasV) { // 该cell只有格式而没有值
            if (style == emptyStyle) {
                if (column > anchorMode) {
                    colOffset = row;
                    anchorMode = column;
                    columnIndex = style;
                }
                return true;
            }
            // One AttributeCell per style is cached and reused, so every style-only cell with that
            // style shares the same object.
            AttributeCell cValue = (AttributeCell) cache.get(style);
            // For blank rows, the largest font height among their styles is kept. Each style's
            // height is computed once and cached.
            if (isBlankRow) {
                if (bookmarks == null)
                    bookmarks = new HashMap();
                if (bookmarks.containsKey(style)) {
                    temp = (Integer) bookmarks.get(style);
                } else {
                    temp = RowAutoFit.getFontHeight(styleSheet.styleAt(style));
                    bookmarks.put(style, temp);
                }
                customPropCount = Math.max(temp, customPropCount);
            }
            if (cValue == null) {
                cValue = (AttributeCell) sheet.getCellObject(row, column);
                if (cValue == null) {
                    cValue = new AttributeCell(style);
                    cache.put(style, cValue);
                } else {
                    cValue.withAttribute(style);
                }
            }
            // applyFlag turns on once a style-only cell with a real style (not -2) is stored.
            if (style != -2 && !applyFlag)
                applyFlag = true;
            sheet.putCellObject(row, column, cValue);
            return true;
        }

        // Both paths return false. The first cell with a value also turns applyFlag on.
        if (!applyFlag) {
            applyFlag = true;
            return false;
        }
        return false;
    }

    /**
     * Text with 'T' is split into a date serial plus a time fraction. Text with only ':' is a time
     * fraction, and anything else is a date serial.
     */
    private double parseDateTime(String dateStr) {
        if (dateStr.indexOf('T') > -1) {
            String[] arr = dateStr.split("T");
            return dateToSerial(arr[0]) + timeToFraction(arr[1]);
        } else if (dateStr.indexOf('T') == -1 && dateStr.indexOf(':') > -1) {
            return timeToFraction(dateStr);
        } else {
            return dateToSerial(dateStr);
        }
    }

}
