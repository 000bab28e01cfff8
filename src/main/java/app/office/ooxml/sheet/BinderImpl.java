package app.office.ooxml.sheet;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import app.numfmt.NumberParser;
import app.hyperlink.dialog.BorderState;
import app.format2.CellArea;
import app.sheet.edit.ProtectionHandler;
import app.names.DefinedName;
import app.office.ooxml.DocumentContext;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.Relationships;
import java.util.Vector;

import org.milato.Document;
import org.milato.DocumentHelper;
import org.milato.Element;

public class BinderImpl extends DocumentContext {

    private SheetModel2 sheet;
    private Vector drawings;
    private Vector dxfList; //记录dxf样式，index是dxfIndex，值是xfIndex
    private int position;
    private int fontCounter = 1;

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
        ProtectionHandler pro = (ProtectionHandler) sheet.getSheetObject(0);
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
        ProtectionHandler pro = (ProtectionHandler) sheet.getSheetObject(0);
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
                    CellArea[] ranges2 = pn.getRanges(this.sheet);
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
    private String toSqref(CellArea[] objs){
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
        _sheet.addAttribute("sheetId", String.valueOf(sheet.getId()));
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
}
