package app.sheet.filter3;

import app.numfmt.NumberParser;
import app.format2.CellRange;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.graphics.object.SolidObject;
import app.office.excel.chart.ChartTextRef;
import app.office.excel.data.BookInfo;
import app.office.excel.data.FormatCodeConverter;
import app.office.excel.data.SheetObjectBinder;
import app.export.html.MailCallback;
import app.office.kit.ReaderOptions;
import app.office.markup.XmlElement;
import app.office.ooxml.ColorParser;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.office.ooxml.ThemeLoader;
import app.docx.drawing.DrawingXmlReader;
import app.sheet.link.model.LinkTable;
import app.pivot.style.PivotTableStyle;
import app.sheet.subtotal.TableStyle;
import app.undo.edit.ChangeRecord;
import game.commonkit.CellReferenceParser;
import game.commonkit.DocumentFileKit;
import game.commonkit.SheetUtils;
import emo.doors.DataBlock;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.IntObjectTable;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.spreadsheet.SheetContent;
import emo.spreadsheet.WorkbookModel;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.kxml2.io.KXmlParser;

// Reads the workbook-level parts of a spreadsheet package: theme, styles, number formats,
// fonts, fills, borders, indexed colours, table styles, shared strings and the sheets themselves.
public class PartContext implements MailCallback {
    private DrawingContext context;
    private Relationships relationships;
    private WorkbookModel workbook;
    private SheetContent currentSheet;
    private DoorData sheetData;
    private DoorData bookData;
    private Document2 document;
    private int sheetCount;
    private Vector sheetRelIds;
    private Hashtable numberFormats;
    private Hashtable fonts;
    private Hashtable fills;
    private Hashtable borders;
    private Hashtable dxfs;
    private Hashtable cellXfs;
    private Hashtable cellStyleXfs;
    private Color[] indexedColors;
    private Vector indexedColorList;
    private StringBuffer formatBuffer = new StringBuffer();
    private ColorParser colorParser;
    private BookInfo bookInfo;
    private int readState;
    private Hashtable definedNames;
    private Vector cellStyles;
    private int drawingCount;
    private ReaderOptions readerOptions;
    private boolean templateMode;
    private String[][] sheetObjectNames;
    private SolidObject[][] sheetObjects;
    private Integer[] sheetObjectIndexes;
    private int pivotCount;
    private DeferredPartReader partReader;
    private IntList pendingPartIndexes;
    private Vector pendingPartPaths;
    private LinkedHashMap sheetParts;
    private DrawingXmlReader cellImageReader;
    private int currentSheetIndex;
    private boolean hasStyles;
    private IntList chartSheetIndexes;
    private int externalLinkCount;
    private Object[][] commentData;
    private IntObjectTable objectsById;
    private HashMap linkedTextSeries;
    private HashMap linkedTextRefs;
    private boolean sheetViewsRead;
    private HashMap cellImages;

    /**
     * Does nothing unless the relationships are loaded. Order matters: theme, then styles, then
     * shared strings, then sheet views (mode 1 only), then worksheets. Only after that come linked
     * chart texts, headers, connections, deferred parts, sheet objects and cell images.
     */
    private void readWorkbookParts(boolean eagerLoad, boolean useOwnLinks, int mode) throws Exception {
        if (relationships != null && relationships.isLoaded()) {
            colorParser = context.getColorParser();
            String themePath = context.getPartPath(relationships, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme",
                    "application/vnd.openxmlformats-officedocument.theme+xml", "xl/");
            ThemeLoader themeLoader = context.getThemeLoader();
            themeLoader.init(0, sheetData, workbook.getThemeData(), null);
            themeLoader.load(themePath);
            String stylesPath = context.getPartPath(relationships, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.styles+xml", "xl/");
            if (stylesPath != null) {
                hasStyles = true;
                updateProgress(0.25);
                initNumberFormats();
                readStyles(stylesPath);
                loadStyles();
            } else {
                // With no styles part, a default style built on the current sheet is used and
                // hasStyles stays false.
                workbook.setDefaultStyle(new CellStyle2(currentSheet));
                hasStyles = false;
            }
            String sharedStringsPath = context.getPartPath(relationships, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/sharedStrings",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sharedStrings+xml", "xl/");
            if (sharedStringsPath != null) {
                updateProgress(0.75);
                readSharedStrings(sharedStringsPath);
            }
            Vector sheets = workbook.getSheets();
            // When other workbooks link to this one, only the linked sheets are read.
            IntList linkedSheets = null;
            if (workbook.hasLinks()) {
                LinkTable linkTable = null;
                if (context.isLinked() && context.getLinkSource() != null || useOwnLinks) {
                    linkTable = (LinkTable) workbook.getLinkData();
                } else if (workbook.getApplication().getMainFrame().getActivePane().getActiveWorkbook() != null) {
                    linkTable = (LinkTable) workbook.getApplication().getMainFrame().getActivePane().getActiveWorkbook().getLinkData();
                }
                if (linkTable != null) {
                    DoorData table = linkTable.getTable();
                    int rowCount = table.getRowCount();
                    int step;
                    // Link records start at row 4. Column 4 of each record holds how many rows it
                    // spans, so the loop jumps from record to record. Columns 0 and 1 hold the
                    // directory and file name, which are joined and compared with this workbook's
                    // full path.
                    for (int row = 4; row < rowCount; row += step) {
                        String directory = (String) table.getValue(row, 0);
                        String fileName = (String) table.getValue(row, 1);
                        step = (Integer) table.getValue(row, 4);
                        if (directory != null && fileName != null
                                && workbook.getWorkbook().getFullPath().equals(new StringBuilder(String.valueOf(directory)).append(fileName).toString())) {
                            if (linkedSheets == null) {
                                linkedSheets = new IntList();
                            }
                            int columnEnd = SheetUtils.getColumnEnd(table, row);
                            // Sheet entries come in groups of three columns starting at column 6:
                            // the sheet index, then the data at column + 2. A sheet is taken only
                            // when that data is present and its index is not negative. Only the
                            // first matching record is used.
                            for (int column = 6; column < columnEnd; column += 3) {
                                int sheetIndex = (Integer) table.getValue(row, column);
                                if ((DataBlock[]) table.getValue(row, column + 2) != null && sheetIndex >= 0) {
                                    linkedSheets.add(sheetIndex);
                                }
                            }
                            break;
                        }
                    }
                }
            }
            // Mode 1 reads the views of every selected sheet in a separate pass before any
            // worksheet content is loaded.
            if (mode == 1) {
                for (int index = 0; index < sheetCount; index++) {
                    // A null or empty list means no link record named this workbook, so every
                    // sheet is read.
                    if (linkedSheets == null || linkedSheets.size() <= 0 || linkedSheets.contains(index)) {
                        currentSheet = (SheetContent) sheets.elementAt(index);
                        if (currentSheet != null) {
                            sheetData = currentSheet.getSheetData();
                            String sheetPath = context.resolveTarget(relationships, (String) sheetRelIds.elementAt(index), "xl/");
                            if (sheetPath != null && sheetPath.length() > 0) {
                                try {
                                    readSheetViews(sheetPath);
                                } catch (Exception ex) {
                                    // A failure in one sheet's views is swallowed so that the
                                    // remaining sheets are still read.
                                    ex.getStackTrace();
                                }
                            }
                        }
                    }
                }
                sheetViewsRead = true;
                context.setDocument(this.document);
            }
            for (int index = 0; index < sheetCount; index++) {
                if (linkedSheets == null || linkedSheets.size() <= 0 || linkedSheets.contains(index)) {
                    currentSheetIndex = index;
                    currentSheet = (SheetContent) sheets.elementAt(index);
                    if (currentSheet != null) {
                        sheetData = currentSheet.getSheetData();
                        String sheetPath = context.resolveTarget(relationships, (String) sheetRelIds.elementAt(index), "xl/");
                        if (sheetPath != null && sheetPath.length() > 0) {
                            // Progress is reported with the sheet index, except for the first
                            // sheet.
                            if (index > 0) {
                                updateProgress(index);
                            }
                            try {
                                // A failure in one worksheet is swallowed, so the other sheets
                                // still load.
                                loadWorksheet(sheetPath, eagerLoad);
                            } catch (Exception ex) {
                                ex.getStackTrace();
                            }
                        }
                        Object sheetObject = null;
                    }
                }
            }
            updateLinkedChartTexts();
            loadHeaders();
            readConnections();
            // Deferred parts are read only after every sheet has loaded. pendingPartPaths and
            // pendingPartIndexes are parallel lists: path i goes with index i.
            if (pendingPartIndexes != null && pendingPartIndexes.size() > 0) {
                if (partReader == null) {
                    partReader = new DeferredPartReader(workbook, context, this);
                }
                int count = pendingPartIndexes.size();
                for (int index = 0; index < count; index++) {
                    partReader.readPart((String) pendingPartPaths.elementAt(index), pendingPartIndexes.get(index), numberFormats);
                }
                // Both lists are dropped once read, so a later call does not read the same parts
                // again.
                if (pendingPartIndexes != null) {
                    pendingPartIndexes.clear();
                    pendingPartIndexes = null;
                }
                if (pendingPartPaths != null) {
                    pendingPartPaths.clear();
                    pendingPartPaths = null;
                }
                if (sheetParts != null) {
                    // Keys are sheet names and values are arrays of part paths. sheetData is
                    // switched to the named sheet before its parts are read.
                    for (Map.Entry entry : (Set<Map.Entry>) sheetParts.entrySet()) {
                        String key = (String) entry.getKey();
                        sheetData = workbook.getSheet(key).getSheetData();
                        String[] value = (String[]) entry.getValue();
                        for (int index = 0; index < value.length; index++) {
                            String partPath = value[index];
                            if (partPath != null && partPath.length() > 0) {
                                if (partPath.startsWith("/xl")) {
                                    partPath = partPath.replace("/xl", "..");
                                }
                                // Example: "/xl/pivotTables/p1.xml" becomes
                                // "../pivotTables/p1.xml", the text after the first "/" is
                                // "pivotTables/p1.xml", and the full path is the root path plus
                                // "xl/pivotTables/p1.xml". A path already starting with "../" ends
                                // the same way.
                                String fullPath = new StringBuilder(String.valueOf(context.rootPath)).append("xl/")
                                        .append(partPath.substring(partPath.indexOf("/") + 1)).toString();
                                partReader.readSheetPart(fullPath, numberFormats, sheetData, workbook);
                            }
                        }
                    }
                }
            }
            // When indexes exist but no names were collected, the arrays are sized by sheet count:
            // two rows of names and one object slot per sheet.
            if (sheetObjectNames == null && sheetObjectIndexes != null) {
                sheetObjectNames = new String[2][sheetCount];
                sheetObjects = new SolidObject[sheetCount][];
            }
            if (sheetObjectNames != null) {
                SheetObjectBinder binder = new SheetObjectBinder(workbook);
                binder.setData(sheetObjectNames, sheetObjects, sheetObjectIndexes);
                binder.apply();
            }
            // Cell images are read only when the map was created and xl/cellimages.xml exists
            // under the root path. The reader is bound to currentSheet, which is the last sheet
            // visited above.
            if (cellImages != null) {
                String imagesPath = context.rootPath.concat("xl/cellimages.xml");
                if (new File(imagesPath).exists()) {
                    // An existing reader is reset and reused rather than created again.
                    if (cellImageReader == null) {
                        cellImageReader = new DrawingXmlReader(currentSheet, context.loadRelations(imagesPath), context);
                    } else {
                        cellImageReader.reset(currentSheet, context.loadRelations(imagesPath), context);
                    }
                    cellImageReader.read(imagesPath, this, cellImages);
                }
            }
            updateProgress(sheetCount);
            return;
        }
    }

    // Fills chart texts that refer to a cell with the text of that cell.
    private void updateLinkedChartTexts() {
        // Runs only when both maps are non-empty and equal in size. Both maps are keyed by the
        // chart object.
        if (linkedTextSeries != null && linkedTextSeries.size() != 0 && linkedTextRefs != null && linkedTextRefs.size() != 0
                && linkedTextSeries.size() == linkedTextRefs.size()) {
            for (ISolidObject object : (Set<ISolidObject>) linkedTextSeries.keySet()) {
                Vector series = (Vector) linkedTextSeries.get(object);
                String reference = (String) linkedTextRefs.get(object);
                if (reference != null && reference.contains("!")) {
                    String sheetName = reference.substring(0, reference.indexOf("!"));
                    // Quotes are stripped only when something lies between them: "'My Sheet'!A1"
                    // gives "My Sheet", while "''" is kept as is.
                    if (sheetName.length() > 2 && sheetName.startsWith("'") && sheetName.endsWith("'")) {
                        sheetName = sheetName.substring(1, sheetName.length() - 1);
                    }
                    SheetModel2 sheet = workbook.getSheet(sheetName);
                    CellRange range = null;
                    if (sheet != null) {
                        range = CellReferenceParser.parse(reference, sheet);
                    }
                    if (range != null) {
                        // Only the top-left cell of the referenced range is used.
                        String text = SheetUtils.getCellText(sheet, range.startRow, range.startColumn);
                        if (text != null && text instanceof String && ((String) text).length() > 0) {
                            DoorData data = object.getCellObjectSheet().getDataTable();
                            ((ChartTextRef) series.get(0)).texts.set(0, (String) text);
                            context.getChartHandler().recordChange(data, new ChangeRecord(data.getOwner(), 12));
                            context.getChartHandler().updateSeries(series);
                            context.getChartHandler().refresh((SolidObject) object);
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * Does nothing if the file is not valid. Event types are the pull parser's: 1 end of document,
     * 2 start tag, 3 end tag. Each collection loop runs until the matching end tag.
     */
    private void readStyles(String stylesPath) throws Exception {
        if (DocumentFileKit.isValidFile(stylesPath)) {
            initNumberFormats();
            KXmlParser parser = new KXmlParser();
            parser.setInput(new FileInputStream(stylesPath), "UTF-8");
            int position = 0;
            // dxfs inside extLst belong to extensions and are skipped.
            int insideExtLst = 0;
            while (parser.next() != 1) {
                if (parser.getEventType() == 2) {
                    if (parser.equalsName("numFmts")) {
                        while (parser.next() != 3 || !parser.equalsName("numFmts")) {
                            if (parser.getEventType() == 2 && parser.equalsName("numFmt")) {
                                String numFmtId = parser.getAttributeValue("numFmtId");
                                String formatCode = parser.getAttributeValue("formatCode");
                                String format;
                                try {
                                    format = FormatCodeConverter.convert(FormatCodeConverter.normalize(formatCode), formatBuffer);
                                    // Codes that convert to "General" or "0.00_" are stored as
                                    // "General". A conversion failure also falls back to
                                    // "General". Entries are keyed by the numFmtId string.
                                    if ("General".equalsIgnoreCase(format) || "0.00_".equalsIgnoreCase(format)) {
                                        format = "General";
                                    }
                                } catch (Exception ex) {
                                    format = "General";
                                }
                                numberFormats.put(numFmtId, format);
                            }
                        }
                        continue;
                    }
                    if (parser.equalsName("fonts")) {
                        int count = 0;
                        while (parser.next() != 3 || !parser.equalsName("fonts")) {
                            if (parser.getEventType() == 2 && parser.equalsName("font")) {
                                if (fonts == null) {
                                    fonts = new Hashtable<>();
                                }
                                XmlElement element = new XmlElement(parser, "font");
                                // fonts, fills, borders and dxfs are keyed by the string form of
                                // their zero-based position ("0", "1", ...). cellXfs and
                                // cellStyleXfs are keyed by Integer. Lookups must use the same key
                                // type or they find nothing.
                                fonts.put(String.valueOf(count++), element);
                            }
                        }
                        continue;
                    }
                    if (parser.equalsName("fills")) {
                        int count = 0;
                        while (parser.next() != 3 || !parser.equalsName("fills")) {
                            if (parser.getEventType() == 2 && parser.equalsName("fill")) {
                                if (fills == null) {
                                    fills = new Hashtable<>();
                                }
                                XmlElement element = new XmlElement(parser, "fill");
                                fills.put(String.valueOf(count++), element);
                            }
                        }
                        continue;
                    }
                    if (parser.equalsName("borders")) {
                        int count = 0;
                        while (parser.next() != 3 || !parser.equalsName("borders")) {
                            if (parser.getEventType() == 2 && parser.equalsName("border")) {
                                if (borders == null) {
                                    borders = new Hashtable<>();
                                }
                                XmlElement element = new XmlElement(parser, "border");
                                borders.put(String.valueOf(count++), element);
                            }
                        }
                        continue;
                    }
                    if (parser.equalsName("cellStyleXfs")) {
                        int count = 0;
                        while (parser.next() != 3 || !parser.equalsName("cellStyleXfs")) {
                            if (parser.getEventType() == 2 && parser.equalsName("xf")) {
                                if (cellStyleXfs == null) {
                                    cellStyleXfs = new Hashtable<>();
                                }
                                XmlElement element = new XmlElement(parser, "xf");
                                // The key is an autoboxed Integer, unlike the string keys of
                                // fonts, fills and borders.
                                cellStyleXfs.put(count++, element);
                            }
                        }
                        continue;
                    }
                    if (parser.equalsName("cellXfs")) {
                        int count = 0;
                        while (parser.next() != 3 || !parser.equalsName("cellXfs")) {
                            if (parser.getEventType() == 2 && parser.equalsName("xf")) {
                                if (cellXfs == null) {
                                    cellXfs = new Hashtable<>();
                                }
                                XmlElement element = new XmlElement(parser, "xf");
                                cellXfs.put(count++, element);
                            }
                        }
                        continue;
                    }
                    // Named cell styles are kept in document order, not keyed.
                    if (parser.equalsName("cellStyle")) {
                        if (cellStyles == null) {
                            cellStyles = new Vector<>();
                        }
                        XmlElement element = new XmlElement(parser, "cellStyle");
                        cellStyles.addElement(element);
                        continue;
                    }
                    if (parser.equalsName("dxfs") && insideExtLst == 0) {
                        int count = 0;
                        while (parser.next() != 3 || !parser.equalsName("dxfs")) {
                            if (parser.getEventType() == 2 && parser.equalsName("dxf")) {
                                if (dxfs == null) {
                                    dxfs = new Hashtable<>();
                                }
                                XmlElement element = new XmlElement(parser, "dxf");
                                dxfs.put(String.valueOf(count++), element);
                            }
                        }
                        continue;
                    }
                    if (parser.equalsName("extLst")) {
                        insideExtLst = 1;
                        continue;
                    }
                    if (parser.equalsName("indexedColors")) {
                        if (indexedColorList == null) {
                            indexedColorList = new Vector<>();
                        }
                        while (parser.next() != 3 || !parser.equalsName("indexedColors")) {
                            if (parser.getEventType() == 2 && parser.equalsName("rgbColor")) {
                                String rgb = parser.getAttributeValue("rgb");
                                if (rgb != null) {
                                    // An 8-digit value is ARGB. The first two digits are dropped,
                                    // so "FF00FF00" becomes "00FF00".
                                    if (rgb.length() == 8) {
                                        rgb = rgb.substring(2, rgb.length());
                                    }
                                    indexedColorList.add(context.parseColor(rgb));
                                    continue;
                                }
                                // A colour without rgb still takes a slot, so later colours keep
                                // their index.
                                indexedColorList.add(null);
                            }
                        }
                        // The array is built only when at least one colour was read. Because the
                        // list is reused, a second indexedColors element appends to the first.
                        int size = indexedColorList.size();
                        if (size > 0) {
                            indexedColors = new Color[size];
                            indexedColors = (Color[]) indexedColorList.toArray(indexedColors);
                        }
                        continue;
                    }
                    if (parser.equalsName("tableStyles")) {
                        Vector tableStyles = new Vector<>();
                        Vector pivotStyles = new Vector<>();
                        // Element 0 of each list is the default style name, which may be null. The
                        // styles read follow it.
                        tableStyles.add(parser.getAttributeValue("defaultTableStyle"));
                        pivotStyles.add(parser.getAttributeValue("defaultPivotStyle"));
                        int[] elementStyles = null;
                        TableStyle tableStyle = null;
                        PivotTableStyle pivotStyle = null;
                        while (parser.next() != 3 || !parser.equalsName("tableStyles")) {
                            if (parser.getEventType() == 2) {
                                if (parser.equalsName("tableStyle")) {
                                    elementStyles = null;
                                    tableStyle = null;
                                    pivotStyle = null;
                                    int tableFlag = NumberParser.parseInt(parser.getAttributeValue("table"), -1);
                                    // A missing attribute parses as -1. pivot="0" with table not
                                    // "0" gives a table style. table="0" gives a pivot style.
                                    // Anything else leaves both null, and its elements and end tag
                                    // are ignored.
                                    if (NumberParser.parseInt(parser.getAttributeValue("pivot"), -1) == 0 && tableFlag != 0) {
                                        tableStyle = new TableStyle(parser.getAttributeValue("name"));
                                        continue;
                                    }
                                    if (tableFlag == 0) {
                                        pivotStyle = new PivotTableStyle(parser.getAttributeValue("name"));
                                    }
                                    continue;
                                }
                                if (parser.equalsName("tableStyleElement")) {
                                    if (tableStyle != null) {
                                        if (elementStyles == null) {
                                            // Table layout: 17 slots, where -1 means no style.
                                            // Slots 2, 4, 6 and 8 hold stripe sizes and default to
                                            // 1. The other slots hold style ids filled in by
                                            // readTableStyleElement.
                                            elementStyles = new int[17];
                                            Arrays.fill(elementStyles, -1);
                                            elementStyles[2] = 1;
                                            elementStyles[4] = 1;
                                            elementStyles[6] = 1;
                                            elementStyles[8] = 1;
                                        }
                                        readTableStyleElement(parser, elementStyles, true);
                                        continue;
                                    }
                                    if (pivotStyle != null) {
                                        if (elementStyles == null) {
                                            // Pivot layout: 29 slots, with stripe sizes in 4, 6, 8
                                            // and 10, defaulting to 1.
                                            elementStyles = new int[29];
                                            Arrays.fill(elementStyles, -1);
                                            elementStyles[4] = 1;
                                            elementStyles[6] = 1;
                                            elementStyles[8] = 1;
                                            elementStyles[10] = 1;
                                        }
                                        readTableStyleElement(parser, elementStyles, false);
                                    }
                                }
                                continue;
                            }
                            // At the end tag the collected array is stored. It is still null if
                            // the style had no usable elements.
                            if (parser.equalsName("tableStyle")) {
                                if (tableStyle != null) {
                                    tableStyle.setElementStyles(elementStyles);
                                    tableStyles.addElement(tableStyle);
                                    continue;
                                }
                                if (pivotStyle != null) {
                                    pivotStyle.setElementStyleIds(elementStyles);
                                    pivotStyles.add(pivotStyle);
                                }
                            }
                        }
                        bookData.setAttribute(23, tableStyles.toArray());
                        bookData.setAttribute(24, pivotStyles.toArray());
                    }
                }
            }
            parser.close();
            return;
        }
    }

    /**
     * Writes into elementStyleIDArray the id returned by the style manager, not the dxfId from the
     * file. Elements without a dxfId, or with a negative one, leave the array unchanged. Stripe
     * size defaults to 1 when absent. The slot layout differs between table and pivot arrays, and
     * unknown types are ignored.
     */
    private void readTableStyleElement(KXmlParser parser, int[] elementStyleIDArray, boolean table) throws Exception {
        int dxfId = NumberParser.parseInt(parser.getAttributeValue("dxfId"), -1);
        if (dxfId < 0) {
            return;
        }
        CellStyle2 dxfStyle = new CellStyle2(this.workbook.getWorkbook());
        this.readDxf(String.valueOf(dxfId), dxfStyle, !table, true);
        // From here on dxfId is the id registered with the style manager.
        dxfId = this.workbook.getStyleManager().addStyle(dxfStyle);
        String type = parser.getAttributeValue("type");
        int stripSize = NumberParser.parseInt(parser.getAttributeValue("size"), 1);
        if (table) {
            if ("wholeTable".equals(type)) {
                elementStyleIDArray[0] = dxfId;
            } else if ("firstColumnStripe".equals(type)) {
                elementStyleIDArray[1] = dxfId;
                elementStyleIDArray[2] = stripSize;
            } else if ("secondColumnStripe".equals(type)) {
                elementStyleIDArray[3] = dxfId;
                elementStyleIDArray[4] = stripSize;
            } else if ("firstRowStripe".equals(type)) {
                elementStyleIDArray[5] = dxfId;
                elementStyleIDArray[6] = stripSize;
            } else if ("secondRowStripe".equals(type)) {
                elementStyleIDArray[7] = dxfId;
                elementStyleIDArray[8] = stripSize;
            } else if ("lastColumn".equals(type)) {
                elementStyleIDArray[9] = dxfId;
            } else if ("firstColumn".equals(type)) {
                elementStyleIDArray[10] = dxfId;
            } else if ("headerRow".equals(type)) {
                elementStyleIDArray[11] = dxfId;
            } else if ("totalRow".equals(type)) {
                elementStyleIDArray[12] = dxfId;
            } else if ("firstHeaderCell".equals(type)) {
                elementStyleIDArray[13] = dxfId;
            } else if ("lastHeaderCell".equals(type)) {
                elementStyleIDArray[14] = dxfId;
            } else if ("firstTotalCell".equals(type)) {
                elementStyleIDArray[15] = dxfId;
            } else if ("lastTotalCell".equals(type)) {
                elementStyleIDArray[16] = dxfId;
            }
        } else {
            // Pivot slots: lastColumn and totalRow sit at 27 and 28 here, not at 9 and 12 as in
            // the table layout.
            if ("wholeTable".equals(type)) {
                elementStyleIDArray[0] = dxfId;
            }
            if ("pageFieldLabels".equals(type)) {
                elementStyleIDArray[1] = dxfId;
            }
            if ("pageFieldValues".equals(type)) {
                elementStyleIDArray[2] = dxfId;
            } else if ("firstColumnStripe".equals(type)) {
                elementStyleIDArray[3] = dxfId;
                elementStyleIDArray[4] = stripSize;
            } else if ("secondColumnStripe".equals(type)) {
                elementStyleIDArray[5] = dxfId;
                elementStyleIDArray[6] = stripSize;
            } else if ("firstRowStripe".equals(type)) {
                elementStyleIDArray[7] = dxfId;
                elementStyleIDArray[8] = stripSize;
            } else if ("secondRowStripe".equals(type)) {
                elementStyleIDArray[9] = dxfId;
                elementStyleIDArray[10] = stripSize;
            } else if ("firstColumn".equals(type)) {
                elementStyleIDArray[11] = dxfId;
            } else if ("headerRow".equals(type)) {
                elementStyleIDArray[12] = dxfId;
            } else if ("firstHeaderCell".equals(type)) {
                elementStyleIDArray[13] = dxfId;
            } else if ("firstSubtotalColumn".equals(type)) {
                elementStyleIDArray[14] = dxfId;
            } else if ("secondSubtotalColumn".equals(type)) {
                elementStyleIDArray[15] = dxfId;
            } else if ("thirdSubtotalColumn".equals(type)) {
                elementStyleIDArray[16] = dxfId;
            } else if ("blankRow".equals(type)) {
                elementStyleIDArray[17] = dxfId;
            } else if ("firstSubtotalRow".equals(type)) {
                elementStyleIDArray[18] = dxfId;
            } else if ("secondSubtotalRow".equals(type)) {
                elementStyleIDArray[19] = dxfId;
            } else if ("thirdSubtotalRow".equals(type)) {
                elementStyleIDArray[20] = dxfId;
            } else if ("firstColumnSubheading".equals(type)) {
                elementStyleIDArray[21] = dxfId;
            } else if ("secondColumnSubheading".equals(type)) {
                elementStyleIDArray[22] = dxfId;
            } else if ("thirdColumnSubheading".equals(type)) {
                elementStyleIDArray[23] = dxfId;
            } else if ("firstRowSubheading".equals(type)) {
                elementStyleIDArray[24] = dxfId;
            } else if ("secondRowSubheading".equals(type)) {
                elementStyleIDArray[25] = dxfId;
            } else if ("thirdRowSubheading".equals(type)) {
                elementStyleIDArray[26] = dxfId;
            } else if ("lastColumn".equals(type)) {
                elementStyleIDArray[27] = dxfId;
            } else if ("totalRow".equals(type)) {
                elementStyleIDArray[28] = dxfId;
            }
        }
    }
}
