package app.office.ooxml.sheet;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import app.numfmt.NumberParser;
import app.hyperlink.dialog.BorderState;
import app.sheet.edit.ProtectionHandler;
import app.names.DefinedName;
import app.office.ooxml.DocumentContext;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.Relationships;
import java.util.Vector;

import org.milato.Document;
import org.milato.DocumentHelper;
import org.milato.Element;
import emo.doors.CellRange;
import emo.doors.DoorsObject;
import emo.doors.IntObjectTable;
import emo.file.print.PageSetup;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import app.format2.CellStyle2;
import app.format2.IntList;
import emo.file.print.Precision;
import app.export.biff.RichTextBuilder;
import app.office.ooxml.ColorNames;
import app.docx.drawing.ChartRelations;
import app.drawing.reader.ObjectLayouter;
import app.office.color.BitFlags;
import app.sheet.drawing.ValidationRange;
import app.bitset.RangeIterator;
import app.value.CellStyle;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import org.milato.Namespace;
import org.milato.QName;
import org.milato.io.EXMLWriter;
import org.milato.io.OutputFormat;

public class BinderImpl extends DocumentContext {

    private Vector drawings;
    private Vector dxfList; //记录dxf样式，index是dxfIndex，值是xfIndex
    private int position;
    private int fontCounter = 1;
   private Vector cellRefs;
   private Vector pendingCells;
   private IntObjectTable m_cellXfIndexCopy;
   public Namespace x14acNamespace;
   public ChartRelations cellImageWriter;
   private RichTextBuilder autoFilter;
   private Vector cellXfs;
   private SheetFlags styleTable;
   private CellData lastCell;
   private Vector columnList;

    private void writeTable(int index, String path){
        Object[] table = CellDataStore.getData(index);
        String name = (String) table[0];
        emo.doors.CellRange range = (emo.doors.CellRange) table[1];
        int type = ((Number) table[2]).intValue();
        // type is a bit set. Bit 0 shows the header and bit 1 the totals row. Bits 3 to 6 drive
        // the style options further down. For example, 41 = 1 + 8 + 32 means header, first column
        // and row stripes.
        boolean showheader = (type & 1) != 0;
        boolean showfooter = (type & 2) != 0;
        String[] shoefield = (String[]) table[3];
        int filterIndex = ((Number) table[5]).intValue();
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("table", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        root.addAttribute("id", String.valueOf(fontCounter));
        root.addAttribute("name", name);
        root.addAttribute("displayName", name);
        root.addAttribute("ref", ColorMapReader.toReferenceString(range));
        // An autoFilter is written only while the header row is shown and a filter record index
        // above zero exists. A hidden header writes headerRowCount="0" and no filter.
        if (!showheader){
            root.addAttribute("headerRowCount", "0");
        }else{
            if (filterIndex > 0){
                Object[] objs = CellDataStore.getData(filterIndex);
                if (objs != null){
                    writeAutoFilter(root, objs, true);
                }
            }
        }
        if (showfooter){
            root.addAttribute("totalsRowCount", "1");
        }else{
            root.addAttribute("totalsRowShown", "0");
        }
        int[] xfdxfis = (int[]) table[7];
        if (xfdxfis != null){
            int m;
            if (xfdxfis[0] >= 0){
                // dxfList holds xf indexes at their dxf positions, so the position found by
                // indexOf is the dxfId written out. If the same xf appears twice, the first
                // position wins. An xf that is not in the list writes no attribute.
                m = dxfList.indexOf(xfdxfis[0]);
                if (m >= 0){
                    root.addAttribute("dataDxfId", String.valueOf(m));
                }
            }
            if (xfdxfis[1] >= 0){
                m = dxfList.indexOf(xfdxfis[1]);
                if (m >= 0){
                    root.addAttribute("tableBorderDxfId", String.valueOf(m));
                }
            }
            if (xfdxfis[2] >= 0){
                m = dxfList.indexOf(xfdxfis[2]);
                if (m >= 0){
                    root.addAttribute("headerRowDxfId", String.valueOf(m));
                }
            }
            if (xfdxfis[3] >= 0){
                m = dxfList.indexOf(xfdxfis[3]);
                if (m >= 0){
                    root.addAttribute("headerRowBorderDxfId", String.valueOf(m));
                }
            }
            if (xfdxfis[4] >= 0){
                m = dxfList.indexOf(xfdxfis[4]);
                if (m >= 0){
                    root.addAttribute("totalsRowDxfId", String.valueOf(m));
                }
            }
            if (xfdxfis[5] >= 0){
                m = dxfList.indexOf(xfdxfis[5]);
                if (m >= 0){
                    root.addAttribute("totalsRowBorderDxfId", String.valueOf(m));
                }
            }
        }
        int[] xfs = (int[]) table[8];
        int[] xfh = (int[]) table[9];
        int[] xff = (int[]) table[10];
        String[] styles = (String[]) table[11];
        if (styles != null){
            if (styles[0] != null){
                root.addAttribute("dataCellStyle", styles[0]);
            }
            if (styles[1] != null){
                root.addAttribute("headerRowCellStyle", styles[1]);
            }
            if (styles[2] != null){
                root.addAttribute("totalsRowCellStyle", styles[2]);
            }
        }
        String[] styles2 = (String[]) table[12];
        if (shoefield != null && shoefield.length > 0){
            int count = shoefield.length;
            Element columns = root.addElement("tableColumns");
            columns.addAttribute("count", String.valueOf(count));
            for(int i = 0; i < count; i++){
                Element col = columns.addElement("tableColumn");
                col.addAttribute("id", String.valueOf(i + 1));
                String fieldName = shoefield[i];
                if (fieldName != null && fieldName.length() > 0) {
                    // When the header cell has a value, it takes precedence over the stored field
                    // name.
                    Object value = sheet.getCellValue(range.getStartRow(), range.getStartColumn() + i);
                    if (value != null) {
                        col.addAttribute("name", value.toString());
                    }else{
                        // A stored field name is cut to 255 characters, and carriage returns are
                        // written as the _x000a_ escape.
                        if (fieldName.length() > 255) {
                            fieldName = fieldName.substring(0, 255);
                        }
                        col.addAttribute("name", fieldName.replaceAll("\\r", "_x000a_"));
                    }
                }else{
                    Object value = sheet.getCellValue(range.getStartRow(), range.getStartColumn() + i);
                    if (value != null) {
                        col.addAttribute("name", value.toString());
                    }
                }
                if (showfooter) {
                    Object value = sheet.getCellValue(range.getEndRow(), range.getStartColumn() + i);
                    if (value != null) {
                        if (value instanceof SheetStorage) {
                            String formula = toFormulaString(value);
                            String pattern = "SUBTOTAL";
                            // Only a formula that starts with SUBTOTAL, has no later SUBTOTAL, and
                            // has the form SUBTOTAL(10d,...[...]) can become a named totals
                            // function. Anything else is written as a custom totals formula.
                            if (formula.lastIndexOf(pattern) == 0 && formula.matches("(SUBTOTAL\\(10)\\d(,).+(\\[).+(\\]\\))")) {
                                String m_shoefield = fieldName;
                                // The text between the first "[" and the first "]" must equal this
                                // column's field name. Otherwise the formula points at another
                                // column and is kept as a custom formula.
                                String functionName = formula.substring(formula.indexOf("[") + 1, formula.indexOf("]"));
                                if (m_shoefield.equals(functionName)) {
                                    String totalsRowFunction = "sum";
                                    // "SUBTOTAL(" is nine characters, so this takes the
                                    // three-digit function code; for example
                                    // "SUBTOTAL(101,T[Price])" gives "101" and maps to "average".
                                    // A code with no case here, such as 109, keeps the default
                                    // "sum".
                                    String functionStr = formula.substring(9, 12);
                                    switch (NumberParser.parseInt(functionStr)) {
                                        case 101:
                                            totalsRowFunction = "average";
                                            break;
                                        case 102:
                                            totalsRowFunction = "countNums";
                                            break;
                                        case 103:
                                            totalsRowFunction = "count";
                                            break;
                                        case 104:
                                            totalsRowFunction = "max";
                                            break;
                                        case 105:
                                            totalsRowFunction = "min";
                                            break;
                                        case 107:
                                            totalsRowFunction = "stdDev";
                                            break;
                                        case 110:
                                            totalsRowFunction = "var";
                                            break;
                                    }
                                    col.addAttribute("totalsRowFunction", totalsRowFunction);
                                } else {
                                    col.addAttribute("totalsRowFunction", "custom");
                                    col.addElement("totalsRowFormula").addText(formula);
                                }
                            } else {
                                col.addAttribute("totalsRowFunction", "custom");
                                col.addElement("totalsRowFormula").addText(formula);
                            }
                        }else {
                            // A plain value becomes a totals label only in the first column of a
                            // table with more than one column. Any other non-formula value is
                            // marked custom, with no formula.
                            if (value instanceof String && i == 0 && shoefield.length > 1) {
                                col.addAttribute("totalsRowLabel", value.toString());
                            }else{
                                col.addAttribute("totalsRowFunction", "custom");
                            }
                        }
                    }
                }
                // Only positive xf indexes are looked up; zero or below means the column has no
                // data style. The length check keeps short arrays from being read past their end.
                if (xfs != null && i < xfs.length && xfs[i] > 0){
                    int n = dxfList.indexOf(xfs[i]);
                    if (n >= 0){
                        col.addAttribute("dataDxfId", String.valueOf(n));
                    }
                }
                if (xff != null && i < xff.length && xff[i] > 0){
                    int n = dxfList.indexOf(xff[i]);
                    if (n >= 0){
                        col.addAttribute("totalsRowDxfId", String.valueOf(n));
                    }
                }
                if (styles2 != null && styles2[i] != null) {
                    col.addAttribute("dataCellStyle", styles2[i]);
                }
            }
        }else if(range != null) {
            int startCol = range.getStartColumn();
            int endCol = range.getEndColumn();
            int countCol = endCol - startCol + 1;
            Element columns = root.addElement("tableColumns");
            columns.addAttribute("count", String.valueOf(countCol));
            if (countCol > 0) {
                for (int i = 0; i < countCol; i++) {
                    Element col = columns.addElement("tableColumn");
                    col.addAttribute("id", String.valueOf(i + 1));
                    String col_name = columnName("列", i + 1);
                    Object value = sheet.getCellValue(range.getStartRow(), range.getStartColumn() + i);
                    if (value != null) {
                        String value_str = value.toString();
                        if (col_name.equals(value_str)) {
                            col.addAttribute("name", col_name);
                        } else {
                            col.addAttribute("name", value_str);
                        }
                    } else {
                        col.addAttribute("name", col_name);
                    }
                    if (showfooter) {
                        value = sheet.getCellValue(range.getEndRow(), range.getStartColumn() + i);
                        if (value != null) {
                            if (value instanceof SheetStorage) {
                                col.addAttribute("totalsRowFunction", "custom");
                                col.addElement("totalsRowFormula").addText(toFormulaString(value));
                            }else{
                                if (i == 0){
                                    col.addAttribute("totalsRowLabel", value.toString());
                                }
                            }
                        }else{
                            if (i == 0){
                                // When the first totals cell is empty, that column still gets a
                                // fixed label.
                                col.addAttribute("totalsRowLabel", "汇总");
                            }
                        }
                    }
                    if (xfs != null && xfs[i] > 0){
                        int n = dxfList.indexOf(xfs[i]);
                        if (n >= 0){
                            col.addAttribute("dataDxfId", String.valueOf(n));
                        }
                    }
                    // A per-column header dxf is written only when it differs from the table-wide
                    // header style in xfdxfis[2]. This avoids repeating the table-level
                    // headerRowDxfId on every column.
                    if (xfh != null && xfh[i] > 0 && xfh[i] != xfdxfis[2]){
                        int n = dxfList.indexOf(xfh[i]);
                        if (n >= 0){
                            col.addAttribute("headerRowDxfId", String.valueOf(n));
                        }
                    }
                    if (xff != null && xff[i] > 0){
                        int n = dxfList.indexOf(xff[i]);
                        if (n >= 0){
                            col.addAttribute("totalsRowDxfId", String.valueOf(n));
                        }
                    }
                    if (styles2 != null && styles2[i] != null) {
                        col.addAttribute("dataCellStyle", styles2[i]);
                    }
                }
            }
        }
        Element style = root.addElement("tableStyleInfo");
        if (table[6] != null){
            style.addAttribute("name", (String)table[6]);
        }
        // Masking and then shifting leaves 0 or 1. For example, type 41 & 8 = 8, and 8 >> 3 = 1.
        style.addAttribute("showFirstColumn", String.valueOf((type & 8) >> 3));
        style.addAttribute("showLastColumn", String.valueOf((type & 16) >> 4));
        style.addAttribute("showRowStripes", String.valueOf((type & 32) >> 5));
        style.addAttribute("showColumnStripes", String.valueOf((type & 64) >> 6));
        writeXmlFile(path, document);
    }

    private String columnName(String prefix, int len){
        return prefix.concat(Integer.toString(len));
    }

    /**
     * 写出sheetProtection元素，含保护选项和密码
     */
    private void writeProtection(Element root) {
        ProtectionHandler pro = (ProtectionHandler) sheet.getOperations(0);
        // Without a protection object the state is 0, and no case matches, so nothing is written.
        byte proType = pro != null ? pro.getProtectionState() : 0;
        switch (proType) {
            case 1:
            case 2:
                Element workbook_pro = null;
                boolean[] prop = pro.getFlags();
                // Flags are read only when exactly 16 are present. With any other shape, objects
                // and scenarios are both marked protected by default.
                if (prop != null && prop.length == 16) {
                    workbook_pro= getProtectionElement(root, workbook_pro, proType);
                    // prop[13] and prop[14] are inverted: false means objects or scenarios are
                    // protected.
                    if (!prop[13]){
                        workbook_pro= getProtectionElement(root, workbook_pro, proType);
                        workbook_pro.addAttribute("objects", "1");
                    }
                    if (!prop[14]){
                        workbook_pro= getProtectionElement(root, workbook_pro, proType);
                        workbook_pro.addAttribute("scenarios", "1");
                    }
                    // A password is written only for state 1 with prop[15] set. An Integer target
                    // of -1 means no password; any other Integer is written as four hex digits.
                    // Otherwise the SHA-512 hash, salt and spin count are written only when all
                    // three properties are present.
                    if (proType == 1 && prop[15] && pro != null){
                        Object password = pro.getPasswordTarget();
                        if (password != null && password instanceof Integer) {
                            int value = (int) password;
                            if (value != -1){
                                workbook_pro= getProtectionElement(root, workbook_pro, proType);
                                workbook_pro.addAttribute("password", ColorMapReader.intToHex4(value));
                            }
                        }else {
                            String v1 = null, v2 = null;
                            int v3 = -1;
                            Object pwdHash = sheet.getProperty(201, 11);
                            if (pwdHash != null && pwdHash instanceof String){
                                v1 = (String)pwdHash;
                            }
                            Object pwdSalt = sheet.getProperty(201, 12);
                            if (pwdSalt != null && pwdSalt instanceof String){
                                v2 = (String)pwdSalt;
                            }
                            Object pwdSpin = sheet.getProperty(201, 13);
                            if (pwdSpin != null && pwdSpin instanceof Integer){
                                v3 = (int)pwdSpin;
                            }
                            if (v1 != null && v2 != null && v3 != -1) {
                                workbook_pro= getProtectionElement(root, workbook_pro, proType);
                                workbook_pro.addAttribute("algorithmName", "SHA-512");
                                workbook_pro.addAttribute("hashValue", v1);
                                workbook_pro.addAttribute("saltValue", v2);
                                workbook_pro.addAttribute("spinCount", Integer.toString(v3));
                            }
                        }
                    }
                    writeProtectionFlags(root, workbook_pro, prop, proType);
                }else{
                    workbook_pro = getProtectionElement(root, workbook_pro, proType);
                    workbook_pro.addAttribute("objects", "1");
                    workbook_pro.addAttribute("scenarios", "1");
                }
                break;
            // State 3 gets no sheet="1" attribute from getProtectionElement, only the option
            // flags.
            case 3:
                Element workbookpro = null;
                boolean[] prop2 = pro.getFlags();
                if (prop2 != null && prop2.length == 16) {
                    workbookpro = getProtectionElement(root, workbookpro, proType);
                    writeProtectionFlags(root, workbookpro, prop2, proType);
                }
                break;
        }
    }

    /**
     * 写出sheetProtection元素，含content、objects和密码
     */
    private void writeSheetProtection(Element root) {
        ProtectionHandler pro = (ProtectionHandler) sheet.getOperations(0);
        if (pro == null) {
            return;
        }
        byte proType = pro.getProtectionState();
        switch (proType) {
            case 1:
            case 2:
                Element worksheet_pro = root.addElement("sheetProtection");
                boolean[] prop = pro.getFlags();
                if (prop != null && prop.length == 16) {
                    if (proType == 1 && prop[15]) {
                        Object password = pro.getPasswordTarget();
                        if (password != null && password instanceof Integer) {
                            int value = (int) password;
                            if (value != -1){
                                worksheet_pro.addAttribute("password", ColorMapReader.intToHex4(value));
                            }
                        }else{
                            String v1 = null, v2 = null;
                            int v3 = -1;
                            Object pwdHash = sheet.getProperty(201, 11);
                            if (pwdHash != null && pwdHash instanceof String){
                                v1 = (String)pwdHash;
                            }
                            Object pwdSalt = sheet.getProperty(201, 12);
                            if (pwdSalt != null && pwdSalt instanceof String){
                                v2 = (String)pwdSalt;
                            }
                            Object pwdSpin = sheet.getProperty(201, 13);
                            if (pwdSpin != null && pwdSpin instanceof Integer){
                                v3 = (int)pwdSpin;
                            }
                            if (v1 != null && v2 != null && v3 != -1) {
                                worksheet_pro.addAttribute("algorithmName", "SHA-512");
                                worksheet_pro.addAttribute("hashValue", v1);
                                worksheet_pro.addAttribute("saltValue", v2);
                                worksheet_pro.addAttribute("spinCount", Integer.toString(v3));
                            }
                        }
                    }
                }
                // For states 1 and 2, content and objects are always marked protected, even when
                // the flags array is missing or has another length.
                worksheet_pro.addAttribute("content", "1");
                worksheet_pro.addAttribute("objects", "1");
                break;
        }
    }


    /**
     * The sheetProtection element is created lazily, on the first call that needs it. Callers must
     * keep passing the returned element back in, or a second sheetProtection element is added
     * under root.
     */
    private Element getProtectionElement(Element root, Element element, int proType){
        if (element == null){
            element = root.addElement("sheetProtection");
            if (proType == 1 || proType == 2){
                element.addAttribute("sheet", "1");
            }
        }
        return element;
    }


    /**
     * Flags 0 and 1 are inverted: false writes the selectLockedCells or selectUnlockedCells
     * permission as "1". Flags 2 to 12 write "0" when true. The array must hold at least 13
     * entries.
     */
    private void writeProtectionFlags(Element root, Element element, boolean[] prop, int proType){
        if (!prop[0]){
            element= getProtectionElement(root, element, proType);
            element.addAttribute("selectLockedCells", "1");
        }
        if (!prop[1]){
            element= getProtectionElement(root, element, proType);
            element.addAttribute("selectUnlockedCells", "1");
        }
        if (prop[2]){
            element= getProtectionElement(root, element, proType);
            element.addAttribute("formatCells", "0");
        }
        if (prop[3]){
            element= getProtectionElement(root, element, proType);
            element.addAttribute("formatColumns", "0");
        }
        if (prop[4]){
            element= getProtectionElement(root, element, proType);
            element.addAttribute("formatRows", "0");
        }
        if (prop[5]) {
            element = getProtectionElement(root, element, proType);
            element.addAttribute("insertColumns", "0");
        }
        if (prop[6]) {
            element = getProtectionElement(root, element, proType);
            element.addAttribute("insertRows", "0");
        }
        if (prop[7]) {
            element = getProtectionElement(root, element, proType);
            element.addAttribute("insertHyperlinks", "0");
        }
        if (prop[8]) {
            element = getProtectionElement(root, element, proType);
            element.addAttribute("deleteColumns", "0");
        }
        if (prop[9]) {
            element = getProtectionElement(root, element, proType);
            element.addAttribute("deleteRows", "0");
        }
        if (prop[10]){
            element= getProtectionElement(root, element, proType);
            element.addAttribute("sort", "0");
        }
        if (prop[11]){
            element= getProtectionElement(root, element, proType);
            element.addAttribute("autoFilter", "0");
        }
        if (prop[12]){
            element= getProtectionElement(root, element, proType);
            element.addAttribute("pivotTables", "0");
        }
    }


    /**
     * 可编辑区域权限保护
     */
    private void writeProtectedRanges(Element root){
        Object[] objs = CellDataStore.getDataList(214);
        if (objs == null) {
            return;
        }
        Element ranges = null;
        // Entries are walked from last to first, so the protected ranges come out in reverse of
        // their stored order.
        for(int i = objs.length - 1; i >= 0; i--) {
            if (objs[i] != null || objs[i] instanceof DefinedName) {
                DefinedName pn = (DefinedName) objs[i];
                String id = pn.getName();
                if (id != null) {
                    id = id.trim();
                }
                // After trimming, a name must be 1 to 256 characters long; other entries are
                // skipped.
                if (id != null && id.length() != 0 && id.length() <= 256) {
                    CellRange[] ranges2 = pn.getRanges(this.sheet);
                    if (ranges2 != null && (ranges2 != null && ranges2.length != 0)) {
                        ranges = ensureChild(root, ranges, "protectedRanges");
                        Element range = ranges.addElement("protectedRange");
                        if (pn.getIndex() >= 0) {
                            // The per-range password is keyed by the name's index. An Integer is a
                            // legacy hash, with -1 meaning none. A String[] holds hash, salt and
                            // spin count, in that order.
                            Object pwd = this.sheet.getProperty(215, pn.getIndex());
                            if (pwd != null && pwd instanceof Integer) {
                                int value = (int) pwd;
                                if (value != -1){
                                    range.addAttribute("password", ColorMapReader.intToHex4(value));
                                }
                            }else if(pwd != null && pwd instanceof String[]) {
                                String[] datas = (String[]) pwd;
                                if (datas.length >= 3 && datas[0] != null && datas[1] != null && datas[2] != null) {
                                    range.addAttribute("algorithmName", "SHA-512");
                                    range.addAttribute("hashValue", datas[0]);
                                    range.addAttribute("saltValue", datas[1]);
                                    range.addAttribute("spinCount", datas[2]);
                                }
                            }
                        }
                        range.addAttribute("sqref", toSqref(ranges2));
                        range.addAttribute("name", id);
                    }
                }
            }
        }
    }


    /**
     * objs must be non-empty, because objs[0] is read before any length check. Areas are joined
     * with single spaces, for example "A1:B2 D4:D9".
     */
    private String toSqref(CellRange[] objs){
        int count = objs.length;
        String str = ColorMapReader.toRangeString(objs[0].startRow, objs[0].startColumn, objs[0].endRow, objs[0].endColumn);
        if (objs.length == 1){
            return str;
        }else{
            for (int i = 1; i < count; i++){
                str = str.concat(" ").concat(ColorMapReader.toRangeString(objs[i].startRow, objs[i].startColumn, objs[i].endRow, objs[i].endColumn));
            }
            return str;
        }
    }


    /**
     * This works the same as toSqref, for CellRange arrays, and also needs at least one element.
     */
    private String toDoorsSqref(emo.doors.CellRange[] objs){
        int count = objs.length;
        String str = ColorMapReader.toRangeString(objs[0].getStartRow(), objs[0].getStartColumn(), objs[0].getEndRow(), objs[0].getEndColumn());
        if (objs.length == 1){
            return str;
        }else{
            for (int i = 1; i < count; i++){
                str = str.concat(" ").concat(ColorMapReader.toRangeString(objs[i].getStartRow(), objs[i].getStartColumn(), objs[i].getEndRow(), objs[i].getEndColumn()));
            }
            return str;
        }
    }

    /**
     * 分页符
     */
    private void writeBreaks(Element root){
        Object row = CellDataStore.getProperty(201, 33);
        writeBreakList(root, row, true);
        Object col = CellDataStore.getProperty(201, 32);
        writeBreakList(root, col, false);
    }

    private void writeCellWatches(Element root){
        Object watches = CellDataStore.getProperty(202, 11);
        if (watches != null && watches instanceof long[]){
            long[] values = (long[])watches;
            int i = values.length;
            if (i > 0){
                Element element = root.addElement("cellWatches");
                Element item;
                for(i = 0; i < values.length; i++){
                    // 高32位为行，低32位为列
                    item = element.addElement("cellWatch");
                    // The high word is the row and the low word the column. For example, (5L <<
                    // 32) | 2 gives row 5, column 2. The int cast keeps only the low 32 bits.
                    item.addAttribute("r", ColorMapReader.toCellReference((int)(values[i] >> 32), (int)values[i]));
                }
            }
        }
    }

    private void writeBreakList(Element root, Object ids, boolean isrow){
        if (ids != null && ids instanceof int[]){
            int[] values = (int[])ids;
            int count = values.length;
            if (count > 0){
                Element breaks = root.addElement(isrow ? "rowBreaks" : "colBreaks");
                // Every break written here is manual, so count and manualBreakCount are always
                // equal.
                breaks.addAttribute("count", String.valueOf(count));
                breaks.addAttribute("manualBreakCount", String.valueOf(count));
                // A row break spans every column, so its max is the last column index, 16383. A
                // column break spans every row up to index 1048575.
                int max = isrow ? 16383 : 1048575;
                for(int i = 0; i < count; i++){
                    Element element = breaks.addElement("brk");
                    element.addAttribute("id", String.valueOf(values[i]));
                    element.addAttribute("max", String.valueOf(max));
                    element.addAttribute("man", "1");
                }
            }
        }
    }


    private void writeSheetEntry(Element elem, String id) {
        Element _sheet = elem.addElement("sheet");
        _sheet.addAttribute("name", sheet.getName());
        _sheet.addAttribute("sheetId", String.valueOf(sheet.getIndex()));
        // Only the hidden state is written; a visible sheet omits the state attribute.
        if (sheet.isHidden()) {
            _sheet.addAttribute("state", "hidden");
        }
        addRelationshipAttribute(_sheet, "id", id);
    }

    private void writeHyperlinks(Element parent, Relationships relationships){
        if (drawings == null){
            return;
        }
        int l = drawings.size();
        if (l <= 0) return;
        Element element = null, item;
        Object value;
        BorderState e;
        String str, str2, str3;
        for(int i = 0; i < l; i++){
            // Each entry holds the range at [0]..[3], the hyperlink property key at [4], the
            // multi-area flag at [5] and the ready-made reference at [6].
            Object[] drawing = (Object[])drawings.get(i);
            value = CellDataStore.getProperty(30, (Integer)drawing[4]);
            if (value != null && (value instanceof BorderState)){
                e = (BorderState)value;
                str = e.getAddress();
                // A link without an address is skipped, and its display text falls back to the
                // address.
                if (str == null || str.length() == 0) continue;
                str2 = e.getDisplayText();
                if (str2 == null){
                    str2 = str;
                }
                element = ensureChild(parent, element, "hyperlinks");
                item = element.addElement("hyperlink");
                boolean multiarea = (boolean)drawing[5];//为true时引用已以字符串给出
                if (multiarea){
                    str3 = (String)drawing[6];
                    item.addAttribute("ref", str3);
                }else{
                    int r1 = (int)drawing[0];
                    int r2 = (int)drawing[2];
                    int c1 = (int)drawing[1];
                    int c2 = (int)drawing[3];
                    str3 = ColorMapReader.toRangeString(r1, r2, c1, c2);
                    item.addAttribute("ref", str3);
                }
                writeHyperlink(relationships, item, e, str);
                item.addAttribute("display", str2);
                String tip = e.getTooltip();
                if (tip != null && tip != ""){
                    item.addAttribute("tooltip", tip);
                }
            }
        }
        // The list is emptied after writing, so a second call writes no hyperlinks.
        drawings.clear();
    }

   /**
    * Builds the attributes of one dataValidation element. It returns null unless the stored record
    * covers exactly the same start and end rows and columns as validationRange. Record fields 1 to
    * 4 hold start row, start column, end row and end column, and field 5 holds the key of the
    * rule's detail record.
    */
   private Hashtable buildDataValidation(int colkey, ValidationRange validationRange) {
      try {
         Object[] cellres = CellDataStore.getRecord(colkey);
         if (cellres == null || cellres.length <= 0) {
            return null;
         } else {
            int cell1 = (Integer)cellres[1];
            int cell2 = (Integer)cellres[3];
            int col1 = (Integer)cellres[2];
            int col2 = (Integer)cellres[4];
            int row1 = validationRange.getStartRow();
            int row2 = validationRange.getEndRow();
            int startCol = validationRange.getStartColumn();
            if (col2 == validationRange.getEndColumn() && col1 == startCol && cell2 == row2 && cell1 == row1) {
               // The clamp changes only the written reference; the exact-match test above used the
               // unclamped end row.
               if (cell2 > 1048575) {
                  cell2 = 1048575;
               }

               Object[] datares = CellDataStore.getRecord(Integer.parseInt(cellres[5].toString()));
               int type3 = (Integer)datares[2];
               // An operator outside 0..7 drops the whole rule. A type outside 1..7 only leaves
               // out the "type" attribute.
               if (type3 >= 0 && type3 <= 7) {
                  Hashtable attrs = new Hashtable();
                  attrs.put("sqref", ColorMapReader.toRangeString(cell1, col1, cell2, col2));
                  int type4 = (Integer)datares[1];
                  if (type4 <= 7 && type4 > 0) {
                     attrs.put("type", ColorNames.validationTypes[type4]);
                  }

                  // Types 0 and 3 never get an operator, and operator 0 is never written.
                  if (type4 != 3 && type4 != 0 && type3 != 0) {
                     attrs.put("operator", ColorNames.OPERATOR_NAMES[type3]);
                  }

                  Object value = datares[3];
                  if (value != null) {
                     Object col3;
                     String str;
                     // For types 3 and 7, a formula1 that is not a formula gets wrapped in quotes,
                     // so a,b is written as "a,b" with the quotes. A lone "=" is also quoted,
                     // because a formula needs at least two characters.
                     if (type4 != 3 && type4 != 7) {
                        col3 = formulaToText(value, 0, 0, true);
                        attrs.put("formula1", col3);
                     } else {
                        str = formulaToText(value, 0, 0, true);
                        if (str.length() > 1 && str.charAt(0) == '=') {
                           attrs.put("formula1", str);
                        } else {
                           attrs.put("formula1", "\"" + str + "\"");
                        }
                     }
                  }

                  value = datares[4];
                  if (value != null) {
                     String col31 = formulaToText(value, 0, 0, true);
                     attrs.put("formula2", col31);
                  }

                  // Only an explicit false leaves allowBlank out; a missing flag counts as true.
                  if (datares[5] == null || datares[5] != null && (Boolean)datares[5]) {
                     attrs.put("allowBlank", "1");
                  }

                  // The attribute is written when the stored flag is false, so the stored flag and
                  // the attribute have opposite sense.
                  if (type4 == 3 && datares[6] != null && !(Boolean)datares[6]) {
                     attrs.put("showDropDown", "1");
                  }

                  String prompt;
                  String title;
                  if (datares[7] != null) {
                     title = "";
                     prompt = "";
                     if (datares[8] != null) {
                        title = datares[8].toString();
                     }

                     if (datares[9] != null) {
                        prompt = datares[9].toString();
                     }

                     if ((Boolean)datares[7]) {
                        attrs.put("showInputMessage", "1");
                     }

                     if (title.length() > 0) {
                        attrs.put("promptTitle", title);
                     }

                     if (prompt.length() > 0) {
                        attrs.put("prompt", prompt);
                     }
                  } else {
                     attrs.put("showInputMessage", "1");
                  }

                  if (datares[10] != null) {
                     String errortext = ColorNames.errorStyles[(Integer)datares[11]];
                     title = "";
                     prompt = "";
                     if (datares[12] != null) {
                        title = datares[12].toString();
                     }

                     if (datares[13] != null) {
                        prompt = datares[13].toString();
                     }

                     if ((Boolean)datares[10]) {
                        attrs.put("showErrorMessage", "1");
                     }

                     // The style in entry 0 of errorStyles is never written.
                     if (!errortext.equals(ColorNames.errorStyles[0])) {
                        attrs.put("errorStyle", errortext);
                     }

                     if (title.length() > 0) {
                        attrs.put("errorTitle", title);
                     }

                     if (prompt.length() > 0) {
                        attrs.put("error", prompt);
                     }
                  } else {
                     attrs.put("showErrorMessage", "1");
                  }

                  return attrs;
               } else {
                  return null;
               }
            } else {
               return null;
            }
         }
      } catch (Exception e) {
         // Any failure, such as a missing or mistyped field in either record, drops the whole
         // rule: the exception is logged and null is returned.
         ObjectLayouter.logException(e);
         return null;
      }
   }

   /**
    * The children are added in the order printOptions, pageMargins, pageSetup, headerFooter, which
    * is the order the worksheet schema requires. A sheet without page setup writes none of them.
    */
   private void writePageSetupSection(Element sheetEl, Relationships rels, int table) {
      PageSetup paper = this.sheet.getPageSetup();
      if (paper != null) {
         this.writePrintOptions(paper, sheetEl);
         this.writePageMargins(paper, sheetEl);
         Element pageSetupEl = this.writePageSetup(paper, sheetEl, rels, table);
         this.writeHeaderFooter(paper, sheetEl, pageSetupEl, table);
      }

   }

   /**
    * headerFooter is created on first need and then shared, because each call hands the current
    * element back to ensureChild. The children follow the schema order: odd, even, first.
    */
   private void writeHeaderFooter(PageSetup paper, Element parent, Element pageSetupEl, int table) {
      Element headerEl = null;
      if (paper.isPageBreak()) {
         headerEl = this.ensureChild(parent, headerEl, "headerFooter");
         headerEl.addAttribute("differentOddEven", "1");
      }

      if (paper.isAutoFit()) {
         headerEl = this.ensureChild(parent, headerEl, "headerFooter");
         headerEl.addAttribute("differentFirst", "1");
      }

      if (this.autoFilter != null) {
         // Index 1 is used for odd pages, 0 for even pages and 2 for the first page.
         String oddHeader = this.autoFilter.buildHeaderText(table, 1);
         if (oddHeader.length() > 0) {
            oddHeader = this.truncateHeaderFooter(oddHeader);
            headerEl = this.ensureChild(parent, headerEl, "headerFooter");
            Element child = headerEl.addElement("oddHeader");
            this.setCellText(child, oddHeader);
         }

         String oddFooter = this.autoFilter.buildFooterText(table, 1);
         if (oddFooter.length() > 0) {
            oddFooter = this.truncateHeaderFooter(oddFooter);
            headerEl = this.ensureChild(parent, headerEl, "headerFooter");
            Element child = headerEl.addElement("oddFooter");
            this.setCellText(child, oddFooter);
         }

         String evenHeader = this.autoFilter.buildHeaderText(table, 0);
         if (evenHeader.length() > 0) {
            evenHeader = this.truncateHeaderFooter(evenHeader);
            headerEl = this.ensureChild(parent, headerEl, "headerFooter");
            Element child = headerEl.addElement("evenHeader");
            this.setCellText(child, evenHeader);
         }

         String evenFooter = this.autoFilter.buildFooterText(table, 0);
         if (evenFooter.length() > 0) {
            evenFooter = this.truncateHeaderFooter(evenFooter);
            headerEl = this.ensureChild(parent, headerEl, "headerFooter");
            Element child = headerEl.addElement("evenFooter");
            this.setCellText(child, evenFooter);
         }

         String firstHeader = this.autoFilter.buildHeaderText(table, 2);
         if (firstHeader.length() > 0) {
            firstHeader = this.truncateHeaderFooter(firstHeader);
            headerEl = this.ensureChild(parent, headerEl, "headerFooter");
            Element child = headerEl.addElement("firstHeader");
            this.setCellText(child, firstHeader);
         }

         String firstFooter = this.autoFilter.buildFooterText(table, 2);
         if (firstFooter.length() > 0) {
            firstFooter = this.truncateHeaderFooter(firstFooter);
            headerEl = this.ensureChild(parent, headerEl, "headerFooter");
            Element child = headerEl.addElement("firstFooter");
            this.setCellText(child, firstFooter);
         }

         // The emptiness tests use the truncated texts. Headers and footers are reported
         // separately, with true for headers and false for footers.
         if (oddHeader.length() <= 0 && evenHeader.length() <= 0 && firstHeader.length() <= 0) {
            this.autoFilter.clearImages(true);
         }

         if (oddFooter.length() <= 0 && evenFooter.length() <= 0 && firstFooter.length() <= 0) {
            this.autoFilter.clearImages(false);
         }

         int pageNumber = this.autoFilter.getFirstPageNumber(table);
         // A number outside -32765..32767 writes neither attribute. Without autoFilter, no first
         // page number is written at all.
         if (pageNumber >= -32765 && pageNumber <= 32767) {
            pageSetupEl.addAttribute("firstPageNumber", String.valueOf(pageNumber));
            pageSetupEl.addAttribute("useFirstPageNumber", "1");
         }

         if (this.autoFilter.getImages() != null) {
            this.cellImageWriter.addImages(this.autoFilter.getImages());
         }
      }

   }

   // Header and footer texts are limited to 255 characters.
   private String truncateHeaderFooter(String text) {
      if (text.length() > 255) {
         text = text.substring(0, 255);
      }

      return text;
   }

   private void writePageMargins(PageSetup paper, Element parent) {
      Element pageMarginsEl = parent.addElement("pageMargins");
      pageMarginsEl.addAttribute("left", Double.valueOf(Precision.toInch(paper.getLeftMargin())).toString());
      pageMarginsEl.addAttribute("right", Double.valueOf(Precision.toInch(paper.getRightMargin())).toString());
      pageMarginsEl.addAttribute("top", Double.valueOf(Precision.toInch(paper.getTopMargin())).toString());
      pageMarginsEl.addAttribute("bottom", Double.valueOf(Precision.toInch(paper.getBottomMargin())).toString());
      pageMarginsEl.addAttribute("header", Double.valueOf(Precision.toInch(paper.getHeaderHeight())).toString());
      pageMarginsEl.addAttribute("footer", Double.valueOf(Precision.toInch(paper.getFooterHeight())).toString());
   }

   private Element writePageSetup(PageSetup paper, Element parent, Relationships rels, int table) {
      Element pageSetupEl = parent.addElement("pageSetup");
      int paperSize = paper.getPaperSize();
      // Paper sizes -1 and -2 are both written as 32767.
      if (paperSize == -1 || paperSize == -2) {
         paperSize = 32767;
      }

      pageSetupEl.addAttribute("paperSize", String.valueOf(paperSize));
      int zoom = paper.getScale();
      if (zoom != 100) {
         pageSetupEl.addAttribute("scale", String.valueOf(zoom));
      }

      if (paper.isLandscape()) {
         pageSetupEl.addAttribute("orientation", "landscape");
      }

      int fitValue = paper.getSheetCount();
      // Out-of-range values are written as 0, and 1 is left out. For example, 40000 becomes "0",
      // while 1 writes no attribute.
      if (fitValue < 1 || fitValue > 32767) {
         fitValue = 0;
      }

      if (fitValue != 1) {
         pageSetupEl.addAttribute("fitToWidth", String.valueOf(fitValue));
      }

      fitValue = paper.getCopyCount();
      if (fitValue < 1 || fitValue > 32767) {
         fitValue = 0;
      }

      if (fitValue != 1) {
         pageSetupEl.addAttribute("fitToHeight", String.valueOf(fitValue));
      }

      if (paper.isSmoothFlag()) {
         pageSetupEl.addAttribute("pageOrder", "overThenDown");
      }

      // The same variable is reused for the errors mode. Values that are not mapped write nothing.
      byte comments = paper.getResolution();
      if (comments != 0) {
         if (comments == 1) {
            pageSetupEl.addAttribute("cellComments", "atEnd");
         } else if (comments == 2) {
            pageSetupEl.addAttribute("cellComments", "asDisplayed");
         }
      }

      comments = paper.getDither();
      if (comments != 0) {
         if (comments == 1) {
            pageSetupEl.addAttribute("errors", "blank");
         } else if (comments == 2) {
            pageSetupEl.addAttribute("errors", "dash");
         } else if (comments == 3) {
            pageSetupEl.addAttribute("errors", "NA");
         }
      }

      if (paper.isTrimmed()) {
         pageSetupEl.addAttribute("blackAndWhite", "1");
      }

      return pageSetupEl;
   }

   private void writePrintOptions(PageSetup paper, Element parent) {
      Element printOptionsEl = null;
      if (paper.isHalftone()) {
         printOptionsEl = this.ensureChild(parent, printOptionsEl, "printOptions");
         printOptionsEl.addAttribute("headings", "1");
      }

      if (paper.isShowGrid()) {
         printOptionsEl = this.ensureChild(parent, printOptionsEl, "printOptions");
         printOptionsEl.addAttribute("gridLines", "1");
      }

      // Only the value 1 counts as centered.
      if (paper.getColorMode() == 1) {
         printOptionsEl = this.ensureChild(parent, printOptionsEl, "printOptions");
         printOptionsEl.addAttribute("horizontalCentered", "1");
      }

      if (paper.getQuality() == 1) {
         printOptionsEl = this.ensureChild(parent, printOptionsEl, "printOptions");
         printOptionsEl.addAttribute("verticalCentered", "1");
      }

   }

   private void writePhoneticPr(Element sheetEl) {
      Element phoneticPrEl = sheetEl.addElement("phoneticPr");
      phoneticPrEl.addAttribute("fontId", "0");
      phoneticPrEl.addAttribute("type", "noConversion");
   }

   /**
    * Writes the cols element first, then streams each row into a temporary file. Only the marker
    * text goes into sheetData. Flag arrays are taken only from records with more than five fields.
    */
   private void writeSheetData(Element parent) throws Exception {
      int col2 = -1;
      int col1 = 0;
      Object[] colsObjs = CellDataStore.getGlobalRecord(218);
      int[] rowFlags = null;
      if (colsObjs != null && colsObjs.length > 5) {
         rowFlags = (int[])colsObjs[4];
      }

      int colcount = this.sheet.getColumnCount();
      this.writeColumns(parent, colcount, rowFlags);
      Object[] rowsObjs = CellDataStore.getGlobalRecord(217);
      rowFlags = null;
      if (rowsObjs != null && rowsObjs.length > 5) {
         rowFlags = (int[])rowsObjs[4];
      }

      RangeIterator it = this.sheet.getActiveRange();
      int currentRow = -2;
      int currentCol = -2;
      int rowType = -1;
      Element sheetDataEl = null;
      int num = 0;
      String tempName = BitFlags.createTempFileName(".tmp");
      EXMLWriter temw = this.createTempWriter(tempName);
      sheetDataEl = this.ensureChild(parent, (Element)sheetDataEl, "sheetData");
      Element rowEl = null;

      while(it.hasNext()) {
         CellData cellData = (CellData)it.next();
         if (it.startIndex() >= 0 && currentRow != it.startIndex()) {
            if (rowEl != null) {
               // A col2 of -1 means no cell was written in the row, so the sheet's last column is
               // used, and never less than col1.
               if (col2 == -1) {
                  col2 = this.sheet.getLastColumnInRow(currentRow);
                  if (col1 > col2) {
                     col2 = col1;
                  }
               }

               // col1 is 1-based and col2 is 0-based, hence the +1. For example, cells at indexes
               // 2..5 give spans(3, 6), and col2 0 gives an end of 1.
               rowEl.addAttribute("spans", ColorMapReader.toOrderedRange(col1, col2 > 0 ? col2 + 1 : 1));
               col2 = -1;
            }

            // On the first row, rowEl is null, so nothing is written and the counter stays 0.
            num = this.writeRow(temw, rowEl, num);
            rowEl = DocumentHelper.createElement("row");
            currentCol = -2;
            currentRow = it.startIndex();
            col1 = it.endIndex() >= 0 ? it.endIndex() + 1 : 1;
            rowType = this.writeRowElement(rowEl, currentRow, col1, col2, rowFlags);
         }

         // Cells with a negative column, and repeats of the same column, are skipped.
         if (rowEl != null && currentRow == it.startIndex() && it.endIndex() >= 0) {
            if (currentCol != it.endIndex()) {
               currentCol = it.endIndex();
               // A cell is written only when it is not a default cell and it has a value or a
               // style that differs from the row's.
               if (!this.isDefaultCell(cellData, currentRow, currentCol) && (cellData.getValue() != null || cellData.getStyleIndex() != rowType)) {
                  Element cellEl = rowEl.addElement("c");
                  this.writeCell(cellEl, cellData, currentRow, currentCol);
                  if (col2 < currentCol) {
                     col2 = currentCol;
                  }
               }
            }
         }
      }

      if (rowEl != null) {
         if (col2 == -1) {
            col2 = this.sheet.getLastColumnInRow(currentRow);
            if (col1 > col2) {
               col2 = col1;
            }
         }

         rowEl.addAttribute("spans", ColorMapReader.toOrderedRange(col1, col2 > 0 ? col2 + 1 : 1));
         col2 = -1;
      }

      // Writes the last row. With no rows, rowEl is null and nothing is written.
      this.writeRow(temw, rowEl, num);
      temw.flush();
      temw.close();
      // The rows live in the temporary file; the marker refers to it.
      sheetDataEl.addText("#RefFile@noEncode" + tempName);
      if (this.cellXfs == null) {
         this.cellXfs = new Vector();
      }

      // cellXfs collects the temporary file names; each file has to exist until the marker is
      // resolved.
      this.cellXfs.add(tempName);
   }

   /**
    * Builds rows as text buffers instead of elements. sharedFormula maps each range's row to its
    * columns, so that range cells survive the default-style skip below.
    */
   private void writeSheetDataCompact(Element parent, int interval, boolean supportPromiseSpeedup) throws Exception {
      int col2 = -1;
      int col1 = 0;
      Object[] colsObjs = CellDataStore.getGlobalRecord(218);
      int[] rowFlags = null;
      if (colsObjs != null && colsObjs.length > 5) {
         rowFlags = (int[])colsObjs[4];
      }

      this.writeColumns(parent, this.sheet.getColumnCount(), rowFlags);
      Object[] rowsObjs = CellDataStore.getGlobalRecord(217);
      rowFlags = null;
      if (rowsObjs != null && rowsObjs.length > 5) {
         rowFlags = (int[])rowsObjs[4];
      }

      RangeIterator it = this.sheet.getActiveRange();
      int currentRow = -2;
      String tempName = BitFlags.createTempFileName(".tmp");
      EXMLWriter temw = this.createTempWriter(tempName);
      Element sheetDataEl = null;
      sheetDataEl = this.ensureChild(parent, (Element)sheetDataEl, "sheetData");
      StringBuffer rowPart = null;
      StringBuffer columnBuffer = null;
      int rowXf = -1;
      boolean start = true;
      int grouprow = -1;
      boolean before = false;
      boolean addrow = true;
      int zeroCount = 0;
      boolean isPromise = false;
      Object promiseCol = CellDataStore.getAttribute(201, 4);
      if (promiseCol != null && promiseCol instanceof Integer) {
         int flag = (Integer)promiseCol;
         // Only bit 0 of the stored attribute matters.
         if ((flag & 1) != 0) {
            isPromise = true;
         }
      }

      Hashtable sharedFormula = null;
      Vector rangeVector = this.sheet.getCellRanges();
      if (rangeVector != null) {
         CellRange range = null;
         sharedFormula = new Hashtable();

         for(int i = 0; i < rangeVector.size(); ++i) {
            range = (CellRange)rangeVector.get(i);
            if (sharedFormula.containsKey(range.getRow())) {
               ((IntList)sharedFormula.get(range.getRow())).add(range.getColumn());
            } else {
               IntList list = new IntList();
               list.add(range.getColumn());
               sharedFormula.put(range.getRow(), list);
            }
         }
      }

      while(it.hasNext()) {
         CellStyle2 cs1 = null;
         currentRow = it.startIndex();
         if (currentRow >= 0) {
            // A new row starts: write out the previous one
            if ((!before || !addrow) && currentRow > grouprow && rowPart != null) {
               String nrain = null;
               if (col1 > 0 && col2 > 0) {
                  nrain = ColorMapReader.toOrderedRange(col1, col2);
               }

               // write2 receives the 1-based row number, grouprow + 1. Spans are passed only when
               // both bounds are positive.
               temw.write2(rowPart, columnBuffer, nrain, grouprow + 1, isPromise);
               start = true;
               if (columnBuffer != null) {
                  columnBuffer.setLength(0);
               }
            }

            addrow = true;
            before = false;
            CellData cellData = (CellData)it.next();
            // A CellStyle value marks a row entry, not a cell.
            if (cellData.getValue() instanceof CellStyle) {
               CellStyle rowStyle = (CellStyle)cellData.getValue();
               boolean hpage = this.sheet.isRowHidden(currentRow);
               rowXf = this.sheet.getRowStyle(currentRow);
               col2 = this.sheet.getLastColumnInRow(currentRow);
               // With speedup enabled, rows with no cells, no style, negative height and no
               // outline flags are skipped. Hidden ones are counted for zeroCount.
               if (supportPromiseSpeedup && col2 == 0 && rowXf < 0 && rowStyle.getHeight() < 0.0F && rowFlags == null) {
                  if (hpage) {
                     ++zeroCount;
                  }

                  rowPart = null;
                  continue;
               }

               boolean samerow = false;
               if (rowFlags != null) {
                  // The row is reopened when its outline flag differs from the previous row's, or
                  // when the previous row was flagged and this row lies past the flag array.
                  if (grouprow >= 0 && grouprow < rowFlags.length && currentRow < rowFlags.length && rowFlags[currentRow] != rowFlags[grouprow]) {
                     samerow = true;
                  } else if (grouprow >= 0 && grouprow < rowFlags.length && currentRow >= rowFlags.length && rowFlags[grouprow] != 0) {
                     samerow = true;
                  }
               }

               // An equal consecutive row entry keeps the opening text built for the earlier row.
               if (!cellData.equals(this.lastCell) || samerow) {
                  if (rowPart == null) {
                     rowPart = new StringBuffer();
                  } else {
                     rowPart.setLength(0);
                  }

                  this.writeRowOpen(rowXf, hpage, rowStyle, rowPart, currentRow, rowFlags);
                  this.lastCell = cellData;
               }

               grouprow = currentRow;
               continue;
            }

            if (currentRow > grouprow) {
               if (rowPart == null) {
                  rowPart = new StringBuffer();
               } else {
                  rowPart.setLength(0);
               }

               rowPart.append("<row x14ac:dyDescent=\"0.15\"");
               this.lastCell = null;
               rowXf = this.sheet.getRowStyle(currentRow);
               // A row with the default style, visible, without flags and without cells is
               // dropped.
               if (rowXf == this.sheet.getDefaultStyle() && !this.sheet.isRowHidden(currentRow) && rowFlags == null && this.sheet.getLastColumnInRow(currentRow) == 0) {
                  rowPart = null;
                  continue;
               }

               if (rowXf >= 0) {
                  // Row styles are written through m_cellXfIndexCopy, not as internal indexes.
                  rowPart.append(" s=\"").append(this.m_cellXfIndexCopy.get(rowXf)).append("\" customFormat=\"1\"");
               }

               col2 = this.sheet.getLastColumnInRow(currentRow);
               grouprow = currentRow;
            }

            int col = it.endIndex();
            int colcType = cellData.getStyleIndex();
            if (sharedFormula != null) {
               if (cs1 == null) {
                  cs1 = new CellStyle2(this.sheet.getSheet());
                  cs1.setDefaults(true);
               }

               CellStyle2 cs2 = this.styleTable.getStyle(colcType);
               // A value-less cell whose applied style equals a fresh default style is skipped,
               // unless one of the ranges lists that row and column.
               if (cs2 != null && cs2.applied && cellData.getValue() == null
                     && (!sharedFormula.containsKey(currentRow) || sharedFormula.containsKey(currentRow) && !((IntList)sharedFormula.get(currentRow)).contains(col))
                     && cs2.equals(cs1)) {
                  continue;
               }
            }

            // An empty cell with the row's style, or with style -2, adds nothing.
            if (cellData.getValue() == null && (colcType == rowXf || colcType == -2)) {
               continue;
            }

            if (start) {
               // col1 is the 1-based column of the first written cell, and it resets only after a
               // row is flushed.
               col1 = col + 1;
               start = false;
            }

            addrow = false;
            if (columnBuffer == null) {
               columnBuffer = new StringBuffer();
            }

            this.writeCellOpen(columnBuffer, cellData, currentRow, col);
            if (col2 < col) {
               col2 = col;
            }
         }
      }

      if ((!before || !addrow) && rowPart != null) {
         String s;
         if (col1 > 0 && col2 > 0) {
            s = ColorMapReader.toOrderedRange(col1, col2);
         } else {
            s = null;
         }

         // Makes the last row number 1-based for write2.
         currentRow = currentRow + 1;
         temw.write2(rowPart, columnBuffer, s, currentRow, isPromise);
      }

      temw.flush();
      temw.close();
      // The rows live in the temporary file; the marker refers to it.
      sheetDataEl.addText("#RefFile@noEncode" + tempName);
      // Many hidden empty rows were skipped: hide rows by default instead
      if (zeroCount > 500) {
         // parent must already hold sheetFormatPr.
         Element rootEl = null;
         rootEl = parent.element("sheetFormatPr");
         rootEl.addAttribute("zeroHeight", "1");

         // Adds interval rows after the marker, numbered from currentRow + 2. For example,
         // currentRow 99 and interval 3 give rows 101, 102 and 103.
         for(int i = 0; i < interval; ++i) {
            Element rowEl = sheetDataEl.addElement("row");
            rowEl.addAttribute("r", String.valueOf(currentRow + 2 + i));
            rowEl.addAttribute(new QName("dyDescent", this.x14acNamespace), "0.15");
         }
      }

      if (this.cellXfs == null) {
         this.cellXfs = new Vector();
      }

      this.cellXfs.add(tempName);
      // Cleared so that the next sheet's first row entry never matches this sheet's last one.
      this.lastCell = null;
      columnBuffer = null;
      sheetDataEl = null;
   }

   private boolean isDefaultCell(CellData data, int row, int col) {
      // True only when the style matches both the row and the column style, and there is no value
      // and no attributes.
      if (data.getStyleIndex() == this.sheet.getRowStyle(row) && data.getStyleIndex() == this.sheet.getColumnStyle(col) && data.getValue() == null && data.getAttributes() == null) {
         return true;
      } else {
         return false;
      }
   }

   private int writeRow(EXMLWriter w, Element rowEl, int num) throws IOException {
      if (rowEl != null) {
         w.write(rowEl);
         // This only clears the local copy; the caller still holds its own reference.
         rowEl = null;
         ++num;
         // Flush periodically to keep the buffer small
         if (num % 300 == 0) {
            w.flush();
         }

         return num;
      } else {
         // A null row resets the counter to 0.
         return 0;
      }
   }

   protected EXMLWriter createTempWriter(String tempName) throws UnsupportedEncodingException, FileNotFoundException {
      // The caller must close the writer. Newlines and trimming are turned off so that text
      // whitespace is written unchanged.
      EXMLWriter temw = new EXMLWriter(new FileOutputStream(new File(tempName)), "UTF-8");
      OutputFormat oft = temw.getOutputFormat();
      oft.setNewlines(false);
      oft.setTrimText(false);
      oft.setOOXML(true);
      return temw;
   }

   private void writeCell(Element cellEl, CellData cellData, int row, int col) {
      cellEl.addAttribute("r", ColorMapReader.cellRef(row, col));
      int xfIndex = cellData.getStyleIndex();
      Object attrs2;
      // A cell's own style wins, and -2 writes no "s". Any other negative index falls back to the
      // row style, then the column style. If xfIndex is still negative, the value is written with
      // the flag set.
      if (xfIndex >= 0) {
         attrs2 = this.m_cellXfIndexCopy.get(xfIndex);
         cellEl.addAttribute("s", String.valueOf(attrs2));
      } else if (xfIndex != -2) {
         xfIndex = this.sheet.getRowStyle(row);
         if (xfIndex < 0) {
            xfIndex = this.sheet.getColumnStyle(col);
         }

         if (xfIndex >= 0) {
            attrs2 = this.m_cellXfIndexCopy.get(xfIndex);
            cellEl.addAttribute("s", String.valueOf(attrs2));
         }
      }

      this.recordSharedRange(cellData, row, col);
      this.writeCellValueWithFlag(cellData.getValue(), cellData, cellEl, row, col, xfIndex < 0);
   }
}
