package app.sheet.filter3;

import emo.doors.DoorData;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.NameDefinition;
import emo.interfaces.spreadsheet.NameReference;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;
import app.office.ooxml.DocumentContext;
import app.office.ooxml.VbaProjectExporter;
import app.docx.drawing.ChartRelations;
import app.desktop.context.AppContext;
import app.sheet.subtotal.TableStyle;
import app.pivot.style.PivotTableStyle;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.milato.Document;
import org.milato.DocumentHelper;
import org.milato.Element;

// Writes the workbook package: table styles, dxf records, the workbook root
// with its defined names and pivot caches.
public class ExportContext extends DocumentContext {
    private String outputDir;
    private SpreadsheetView workbook;
    private SheetFlags styleTable;
    private Vector cellXfs;
    private Vector pendingCells;
    private Vector extraParts;
    private Hashtable borderIndexMap;
    private Vector dxfList;
    public ChartRelations cellImageWriter;
    private PivotTableWriter pivotTableWriter;
    private Vector borderList;
    private Vector hiddenDefinedNames;
    private boolean compatMode;
    /**
     * Filled by writeTableDxfs, mapping table id to the value of its group.
     */
    private Hashtable definedNameMap;
    /**
     * Filled by writeTableDxfs, mapping sheet DoorData id to a Vector of table ids.
     */
    private Hashtable hyperlinkMap;
    private int defaultStyleIndex;
    private CellData lastCell;
    private int activeSheetIndex = -1;
    private String baseName;
    private Vector dataValidations;
    private Vector cellImages;

    private void writeTableStyles(Element tableStyles) {
        Element styles = tableStyles.addElement("tableStyles");
        Object[] tableStyleList = this.workbook.getObjects(0, 23);
        // Entry 0 holds the default style name and the styles follow it, so the count is length -
        // 1. A list with only the default, or a null list, gives 0.
        int tableStyleCount = tableStyleList != null && tableStyleList.length != 1 ? tableStyleList.length - 1 : 0;
        // When entry 0 is not a String, the built-in default name is used instead.
        String defaultTableStyle = tableStyleList != null && tableStyleList[0] instanceof String ? (String) tableStyleList[0] : "TableStyleMedium2";
        Object[] pivotStyleList = this.workbook.getObjects(0, 24);
        int pivotStyleCount = pivotStyleList != null && pivotStyleList.length != 1 ? pivotStyleList.length - 1 : 0;
        String defaultPivotStyle = pivotStyleList != null && pivotStyleList[0] instanceof String ? (String) pivotStyleList[0] : "PivotStyleLight16";
        
        // The count covers both table and pivot styles, since both are written as tableStyle
        // elements under the same parent.
        styles.addAttribute("count", String.valueOf(tableStyleCount + pivotStyleCount));
        styles.addAttribute("defaultTableStyle", defaultTableStyle);
        styles.addAttribute("defaultPivotStyle", defaultPivotStyle);

        int exportedCount;
        if (tableStyleCount > 0) {
            for (int i = 0; i < tableStyleCount; ++i) {
                TableStyle style = (TableStyle) tableStyleList[i + 1];
                Element tableStyle = styles.addElement("tableStyle");
                tableStyle.addAttribute("name", style.getName());
                // pivot="0" marks a style usable only for tables. Pivot styles below use table="0"
                // instead.
                tableStyle.addAttribute("pivot", "0");
                int[] elements = style.getElementIds();
                exportedCount = 0;
                for (int j = 0; j < elements.length; ++j) {
                    // Negative slots mean the element is not set and produce nothing.
                    if (elements[j] >= 0) {
                        Element element = null;
                        int dxfIndex = -1;
                        switch (j) {
                            // stripe sizes: written alone only when the stripe itself has no dxf
                            case 2: 
                            case 4: 
                            case 6: 
                            case 8: {
                                // A stripe size at an even index gets its own element only when
                                // the stripe before it has no dxf and the size is above 1.
                                // Otherwise the size has already gone onto the stripe's element,
                                // or is the default of 1, so the continue skips the index without
                                // counting it.
                                if (elements[j - 1] < 0 && elements[j] > 1) {
                                    element = tableStyle.addElement("tableStyleElement");
                                    ++exportedCount;
                                } else continue;
                                break;
                            }
                            default: {
                                element = tableStyle.addElement("tableStyleElement");
                                // dxfId is the position of the style's id in dxfList, or -1 when
                                // it is not there. The ids therefore match only if the dxf records
                                // are written in dxfList order.
                                dxfIndex = this.dxfList.indexOf(elements[j]);
                                ++exportedCount;
                            }
                        }
                        switch (j) {
                            case 0: {
                                element.addAttribute("type", "wholeTable");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            case 1: {
                                element.addAttribute("type", "firstColumnStripe");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                // The size comes from the next slot and is written only when above
                                // 1. For example, elements[1]=5 and elements[2]=3 give one
                                // firstColumnStripe with dxfId and size="3". With elements[1]=-1
                                // and elements[2]=3, only the element with size="3" from index 2
                                // is written.
                                if (elements[j + 1] <= 1) break;
                                element.addAttribute("size", String.valueOf(elements[j + 1]));
                                break;
                            }
                            case 2: {
                                element.addAttribute("type", "firstColumnStripe");
                                element.addAttribute("size", String.valueOf(elements[j]));
                                break;
                            }
                            case 3: {
                                element.addAttribute("type", "secondColumnStripe");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                if (elements[j + 1] <= 1) break;
                                element.addAttribute("size", String.valueOf(elements[j + 1]));
                                break;
                            }
                            case 4: {
                                element.addAttribute("type", "secondColumnStripe");
                                element.addAttribute("size", String.valueOf(elements[j]));
                                break;
                            }
                            case 5: {
                                element.addAttribute("type", "firstRowStripe");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                if (elements[j + 1] <= 1) break;
                                element.addAttribute("size", String.valueOf(elements[j + 1]));
                                break;
                            }
                            case 6: {
                                element.addAttribute("type", "firstRowStripe");
                                element.addAttribute("size", String.valueOf(elements[j]));
                                break;
                            }
                            case 7: {
                                element.addAttribute("type", "secondRowStripe");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                if (elements[j + 1] <= 1) break;
                                element.addAttribute("size", String.valueOf(elements[j + 1]));
                                break;
                            }
                            case 8: {
                                element.addAttribute("type", "secondRowStripe");
                                element.addAttribute("size", String.valueOf(elements[j]));
                                break;
                            }
                            case 9: {
                                element.addAttribute("type", "lastColumn");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            case 10: {
                                element.addAttribute("type", "firstColumn");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            case 11: {
                                element.addAttribute("type", "headerRow");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            case 12: {
                                element.addAttribute("type", "totalRow");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            case 13: {
                                element.addAttribute("type", "firstHeaderCell");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            case 14: {
                                element.addAttribute("type", "lastHeaderCell");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            case 15: {
                                element.addAttribute("type", "firstTotalCell");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            case 16: {
                                element.addAttribute("type", "lastTotalCell");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
                // The count is set after the loop and includes the standalone size elements.
                tableStyle.addAttribute("count", String.valueOf(exportedCount));
            }
        }
        if (pivotStyleCount > 0) {
            for (int i = 0; i < pivotStyleCount; ++i) {
                PivotTableStyle style = (PivotTableStyle) pivotStyleList[i + 1];
                Element tableStyle = styles.addElement("tableStyle");
                tableStyle.addAttribute("name", style.getName());
                tableStyle.addAttribute("table", "0");
                // Pivot styles use a longer slot layout with 29 positions, mapped by index in the
                // switch below.
                int[] elements = style.toIntArray();
                exportedCount = 0;
                for (int j = 0; j < elements.length; ++j) {
                    if (elements[j] >= 0) {
                        Element element = null;
                        int dxfIndex = -1;
                        switch (j) {
                            // stripe sizes: written alone only when the stripe itself has no dxf
                            case 4: 
                            case 6: 
                            case 8: 
                            case 10: {
                                // Same rule as for table styles, shifted by two because the pivot
                                // layout puts the page field slots at 1 and 2. Here stripes sit at
                                // 3, 5, 7 and 9, and their sizes at 4, 6, 8 and 10.
                                if (elements[j - 1] < 0 && elements[j] > 1) {
                                    element = tableStyle.addElement("tableStyleElement");
                                    ++exportedCount;
                                } else continue;
                                break;
                            }
                            default: {
                                element = tableStyle.addElement("tableStyleElement");
                                dxfIndex = this.dxfList.indexOf(elements[j]);
                                ++exportedCount;
                            }
                        }
                        switch (j) {
                            case 0: {
                                element.addAttribute("type", "wholeTable");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            case 1: {
                                element.addAttribute("type", "pageFieldLabels");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            case 2: {
                                element.addAttribute("type", "pageFieldValues");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            case 3: {
                                element.addAttribute("type", "firstColumnStripe");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                if (elements[j + 1] <= 1) break;
                                element.addAttribute("size", String.valueOf(elements[j + 1]));
                                break;
                            }
                            case 4: {
                                element.addAttribute("type", "firstColumnStripe");
                                element.addAttribute("size", String.valueOf(elements[j]));
                                break;
                            }
                            case 5: {
                                element.addAttribute("type", "secondColumnStripe");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                if (elements[j + 1] <= 1) break;
                                element.addAttribute("size", String.valueOf(elements[j + 1]));
                                break;
                            }
                            case 6: {
                                element.addAttribute("type", "secondColumnStripe");
                                element.addAttribute("size", String.valueOf(elements[j]));
                                break;
                            }
                            case 7: {
                                element.addAttribute("type", "firstRowStripe");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                if (elements[j + 1] <= 1) break;
                                element.addAttribute("size", String.valueOf(elements[j + 1]));
                                break;
                            }
                            case 8: {
                                element.addAttribute("type", "firstRowStripe");
                                element.addAttribute("size", String.valueOf(elements[j]));
                                break;
                            }
                            case 9: {
                                element.addAttribute("type", "secondRowStripe");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                if (elements[j + 1] <= 1) break;
                                element.addAttribute("size", String.valueOf(elements[j + 1]));
                                break;
                            }
                            case 10: {
                                element.addAttribute("type", "secondRowStripe");
                                element.addAttribute("size", String.valueOf(elements[j]));
                                break;
                            }
                            case 11: {
                                element.addAttribute("type", "firstColumn");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            case 12: {
                                element.addAttribute("type", "headerRow");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            case 13: {
                                element.addAttribute("type", "firstHeaderCell");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            case 14: {
                                element.addAttribute("type", "firstSubtotalColumn");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            case 15: {
                                element.addAttribute("type", "secondSubtotalColumn");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            case 16: {
                                element.addAttribute("type", "thirdSubtotalColumn");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            case 17: {
                                element.addAttribute("type", "blankRow");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            case 18: {
                                element.addAttribute("type", "firstSubtotalRow");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            case 19: {
                                element.addAttribute("type", "secondSubtotalRow");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            case 20: {
                                element.addAttribute("type", "thirdSubtotalRow");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            case 21: {
                                element.addAttribute("type", "firstColumnSubheading");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            case 22: {
                                element.addAttribute("type", "secondColumnSubheading");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            case 23: {
                                element.addAttribute("type", "thirdColumnSubheading");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            case 24: {
                                element.addAttribute("type", "firstRowSubheading");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            case 25: {
                                element.addAttribute("type", "secondRowSubheading");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            case 26: {
                                element.addAttribute("type", "thirdRowSubheading");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            case 27: {
                                element.addAttribute("type", "lastColumn");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            case 28: {
                                element.addAttribute("type", "totalRow");
                                element.addAttribute("dxfId", String.valueOf(dxfIndex));
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
                tableStyle.addAttribute("count", String.valueOf(exportedCount));
            }
        }
    }

    private int writeTableDxfs(Element dxfs) {
        int count = 0;
        // This returns an int[] of group ids. Each group holds an Integer value at [1] and an
        // int[] of table ids at [2].
        Object idList = this.workbook.getObject(0, 11, 7);
        if (idList != null && idList instanceof int[]) {
            int[] groupIds = (int[]) idList;
            for (int groupIdx = 0; groupIdx < groupIds.length; ++groupIdx) {
                Object[] group = this.workbook.getObjects(0, groupIds[groupIdx]);
                if (group == null) continue;
                int groupValue = (Integer) group[1];
                int[] tableIds = (int[]) group[2];
                for (int tableIdx = 0; tableIdx < tableIds.length; ++tableIdx) {
                    int tableId = tableIds[tableIdx];
                    Object[] table = this.workbook.getObjects(0, tableId);
                    // Tables lacking an Integer sheet index at [6] or an Integer record id at [7]
                    // are skipped, as are tables whose records do not resolve.
                    if (table == null || !(table[6] instanceof Integer) || !(table[7] instanceof Integer)) continue;
                    SheetModel2 sheet = this.workbook.getSheet((Integer) table[6]);
                    DoorData doorData = sheet.getDoorData();
                    int sheetId = doorData.getId();
                    Object[] record = doorData.getRecord((Integer) table[7]);
                    if (record == null || !(record[1] instanceof Integer)) continue;
                    Object[] styleRecord = doorData.getRecord((Integer) record[1]);
                    if (styleRecord == null) continue;
                    // Both maps are filled for every table whose records resolve, before the
                    // format check below. Tables without formats still get entries.
                    if (this.definedNameMap == null) {
                        this.definedNameMap = new Hashtable();
                    }
                    // Keyed by table id, with the group's value from group[1].
                    this.definedNameMap.put(tableId, groupValue);
                    if (this.hyperlinkMap == null) {
                        this.hyperlinkMap = new Hashtable();
                    }
                    // Keyed by the sheet's DoorData id, not its index. Each sheet maps to a Vector
                    // of its table ids in the order they are met.
                    if (this.hyperlinkMap.containsKey(sheetId)) {
                        Vector sheetTables = (Vector) this.hyperlinkMap.get(sheetId);
                        sheetTables.addElement(tableId);
                        this.hyperlinkMap.replace(sheetId, sheetTables);
                    } else {
                        Vector vector = new Vector();
                        vector.addElement(tableId);
                        this.hyperlinkMap.put(sheetId, vector);
                    }
                    // Slot 20 of the style record holds the format ids. When it is null, the
                    // table's maps are kept but no dxfs are written.
                    if (styleRecord[20] == null) continue;
                    int[] formatIds = (int[]) styleRecord[20];
                    for (int formatIdx = 0; formatIdx < formatIds.length; ++formatIdx) {
                        Object[] format = sheet.getDxfAttributes(formatIds[formatIdx]);
                        int styleType = (Integer) format[3];
                        // Formats of style type 1 produce no dxf and are not counted. The return
                        // value is the number of dxf elements actually added.
                        if (styleType != 1) {
                            Element element = dxfs.addElement("dxf");
                            this.writeCellXf(element, format);
                            ++count;
                        }
                    }
                }
            }
        }
        return count;
    }

    private void writeWorkbook(Vector externalReferenceIds) throws Exception {
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("workbook", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        root.add(this.relationshipNs);
        // The child elements are added in the sequence the SpreadsheetML workbook schema requires:
        // file version, sharing, properties, protection, views, sheets, external references,
        // defined names, calc properties and pivot caches. Moving a call changes that sequence.
        this.writeFileVersion(root);
        this.writeFileSharing(root);
        this.writeWorkbookPr(root);
        this.writeWorkbookProtection(root);
        this.writeBookViews(root);
        VbaProjectExporter vExporter = new VbaProjectExporter(); 
        // The VBA project is added before the sheets are written. When the workbook has one,
        // pending cells and extra parts for this document are taken from AppContext, and only when
        // it returns non-null values.
        boolean containsVba = vExporter.addVbaProject(this.documentSource, this.workbook.getDocument(), this.outputDir, this.documentRelationships, this.contentTypes, this.fileName);
        if (containsVba) {
            if (AppContext.getInstance().getPendingCells(this.documentSource) != null) {
                this.pendingCells = AppContext.getInstance().getPendingCells(this.documentSource);
            }
            if (AppContext.getInstance().getExtraParts(this.documentSource) != null) {
                this.extraParts = AppContext.getInstance().getExtraParts(this.documentSource);
            }
        }
        this.writeSheets(root);
        // The cell image part and its relationship are added only when there are cell images. The
        // styles relationship is always added.
        if (this.cellImages != null && this.cellImages.size() > 0) {
            this.cellImageWriter.writeCellImages(this.cellImages);
            this.documentRelationships.addRelationship("http://www.wps.cn/officeDocument/2020/cellImage", "cellimages.xml", null);
        }
        this.documentRelationships.addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles", "styles.xml", null);
        
        // A null list writes no externalReferences element. An empty list writes an empty one.
        if (externalReferenceIds != null) {
            Element extrnals = root.addElement("externalReferences");
            int size = externalReferenceIds.size();
            for (int i = 0; i < size; ++i) {
                Element extrnal = extrnals.addElement("externalReference");
                this.addRelationshipAttribute(extrnal, "id", (String) externalReferenceIds.get(i));
            }
        }
        this.writeDefinedNames(root);
        this.writeCalcPr(root);
        this.writePivotCaches(root);
        String workbookPath = this.outputDir + File.separator + "workbook.xml";
        this.writeXmlFile(workbookPath, document);
        // The template check comes first, so a .xltx file gets the template type even with a VBA
        // project. A workbook with a VBA project that is not a template gets no override here.
        if (this.fileName.toLowerCase().endsWith(".xltx")) {
            this.contentTypes.addOverride("/xl/workbook.xml", "application/vnd.openxmlformats-officedocument.spreadsheetml.template.main+xml");
        } else if (!containsVba) {
            this.contentTypes.addOverride("/xl/workbook.xml", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml");
        }
        this.rootRelationships.addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument", "xl/workbook.xml", null);
    }

    private void writePivotCaches(Element root) {
        Hashtable cacheIds = this.pivotTableWriter.getPivotCacheIds();
        if (cacheIds != null && cacheIds.size() > 0) {
            Element pivotCaches = root.addElement("pivotCaches");
            // Hashtable enumeration order is unspecified, so pivotCache elements are not ordered
            // by cache id.
            Enumeration keys = cacheIds.keys();
            while (keys.hasMoreElements()) {
                int cacheId = (Integer) keys.nextElement();
                String relationId = (String) cacheIds.get(cacheId);
                Element pivotCache = pivotCaches.addElement("pivotCache");
                pivotCache.addAttribute("cacheId", String.valueOf(cacheId));
                this.addRelationshipAttribute(pivotCache, "id", relationId);
            }
        }
    }

    private void writeDefinedNames(Element root) {
        Vector names = this.workbook.getNames();
        Element definedNames = null;
        if (names != null) {
            int size = names.size();
            // The flag records whether any macro name was dropped, for the single message after
            // the loop.
            if (size > 0) {
                boolean macroNameDropped = false;
                boolean isMacroFile = this.fileName.toLowerCase().endsWith(".xlsm");
                for (int i = 0; i < size; i++) {
                    NameDefinition definition = (NameDefinition) names.get(i);
                    String name = this.mapBuiltinName(definition.getName());
                    if (name == null) continue;
                    NameReference reference = definition.getReference();
                    if (reference == null) continue;
                    String formula = this.toFormulaString(reference);
                    // Names whose reference yields no formula text are skipped.
                    if (formula == null || formula.length() <= 0) continue;
                    // The name here is the mapped one, so this matches the mapped built-in name
                    // "_xlnm.Print_Titles", compared ignoring case.
                    if ("_xlnm.Print_Titles".equalsIgnoreCase(name)) {
                        // print titles with more than a plain absolute area are left out
                        if (formula.contains(",")) {
                            // Only the first two areas are checked. Splitting an area on '$' gives
                            // 3 parts for whole rows or columns, so "Sheet1!$1:$2" gives
                            // ["Sheet1!","1:","2"]. A cell range like "Sheet1!$A$1:$B$2" gives 5
                            // parts and drops the name.
                            String[] areas = formula.split(",");
                            String[] firstParts = areas[0].split("\\$");
                            String[] secondParts = areas[1].split("\\$");
                            if (firstParts.length > 3 || secondParts.length > 3) {
                                continue;
                            }
                        } else if (formula.split("\\$").length > 3) {
                            continue;
                        }
                    } else if (!isMacroFile && (formula.startsWith("GET.CELL") || formula.startsWith("GET.WORKBOOK"))) {
                        macroNameDropped = true;
                        continue;
                    }
                    if (formula.contains("!")) {
                        // double the quotes inside quoted sheet names
                        StringBuffer buffer = new StringBuffer(formula);
                        boolean outsideQuotes = true;
                        int length = buffer.length();
                        // Inside a quoted sheet name, every quote not directly followed by '!'
                        // gets a second quote inserted before it, and pos skips the inserted one.
                        // For example, 'Bob's'!A1 becomes 'Bob''s'!A1. The formula is expected to
                        // hold these quotes undoubled, because a pair that is already doubled
                        // would be doubled again.
                        for (int pos = 0; pos < length; pos++) {
                            char ch = buffer.charAt(pos);
                            if (outsideQuotes && ch == '\'') {
                                outsideQuotes = false;
                            } else if (!outsideQuotes && ch == '\'') {
                                if (buffer.charAt(pos + 1) == '!') {
                                    outsideQuotes = true;
                                } else {
                                    buffer.insert(pos, "'");
                                    pos++;
                                }
                            }
                        }
                        formula = buffer.toString();
                    }
                    // The definedNames element is created on the first name that is kept. When
                    // every name is skipped, none is written.
                    definedNames = root.element("definedNames");
                    if (definedNames == null) {
                        definedNames = root.addElement("definedNames");
                    }
                    Element definedName = definedNames.addElement("definedName");
                    // All colons are removed from the name.
                    if (name.indexOf(":") >= 0) {
                        name = name.replaceAll(":", "");
                    }
                    definedName.addAttribute("name", name);
                    String comment = definition.getComment();
                    if (comment != null && comment.length() > 0) {
                        definedName.addAttribute("comment", comment);
                    }
                    int sheetId = definition.getSheetId();
                    // A sheet id above 0 marks a sheet-scoped name. localSheetId holds the sheet's
                    // position, so the id is converted with getSheetIndex.
                    if (sheetId > 0) {
                        definedName.addAttribute("localSheetId", String.valueOf(this.workbook.getSheetIndex(sheetId)));
                    }
                    definedName.addText(formula);
                }
                if (macroNameDropped) {
                    MessageBox.showMessage("w13102");
                }
            }
        }
        // Hidden names are appended after the regular ones as [name, localSheetId, formula]. They
        // bypass the Print_Titles filter, the macro check and the quote doubling. Null entries are
        // skipped.
        if (this.hiddenDefinedNames != null) {
            int size = this.hiddenDefinedNames.size();
            for (int i = 0; i < size; i++) {
                String[] entry = (String[]) this.hiddenDefinedNames.elementAt(i);
                if (entry != null) {
                    if (definedNames == null) {
                        definedNames = root.addElement("definedNames");
                    }
                    Element definedName = definedNames.addElement("definedName");
                    // Here the name is mapped, but the localSheetId is taken as given.
                    definedName.addAttribute("name", this.mapBuiltinName(entry[0]));
                    definedName.addAttribute("localSheetId", entry[1]);
                    definedName.addAttribute("hidden", "1");
                    definedName.addText(entry[2]);
                }
            }
        }
    }

    /**
     * Maps the internal built-in names to their _xlnm. forms, matching case exactly. Any other
     * name is returned unchanged.
     */
    private String mapBuiltinName(String name) {
        if (name.equals("DataBase")) {
            return "_xlnm._FilterDatabase";
        }
        if (name.equals("Criteria")) {
            return "_xlnm.Criteria";
        }
        if (name.equals("Extract")) {
            return "_xlnm.Extract";
        }
        if (name.equals("Print_Area")) {
            return "_xlnm.Print_Area";
        }
        if (name.equals("Print_Titles")) {
            return "_xlnm.Print_Titles";
        }
        return name;
    }
}
