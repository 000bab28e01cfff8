package app.sheet.filter3;

import game.commonkit.SheetUtils;
import emo.doors.IntObjectTable;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetInfo;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.spreadsheet.CellEditor2;
import emo.system.AppContext2;
import app.sheet.edit2.TrackChanges;
import app.format.CellStyle;
import app.format2.CellStyle2;
import app.export.biff.FormatUtil;
import app.export.biff.RichTextBuilder;
import doc.parse.rtf.ResourceMap;
import app.docx.drawing.ChartRelations;
import app.office.ooxml.Relationships;
import app.office.ooxml.DocumentContext;
import app.office.ooxml.ColorMapReader;
import app.drawing.reader.ObjectLayouter;
import app.settings.DocumentPropertyUtils;
import app.macro.MacroWriter;
import app.office.util.BitFlags;

import java.awt.Color;
import java.io.File;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

import org.milato.Document;
import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;
import org.milato.io.EXMLWriter;

/**
 * Writes a workbook as the SpreadsheetML parts of an OOXML package.
 */
public class ExportContext extends DocumentContext
{
    private int fileCounter = 1;

    // Output directory of the xl parts
    private String outputDir;

    // Namespace used for the main SpreadsheetML elements
    public Namespace mainNamespace;
    public Namespace x14acNamespace;

    private Namespace x14Namespace;

    // The workbook model being exported
    private SpreadsheetView workbook;
    private SheetModel2 sheet;
    private SheetFlags styleTable;

    protected Vector cellStyles;

    private Vector columnList;

    private Vector cellMap;

    private Vector cellRefs;

    private Vector borderList;

    private Object[] cacheArray;

    private Hashtable cellStyleIndexMap;

    private int cellStyleCount;

    private Vector pendingCells;

    private Vector extraParts;

    private Vector drawings;

    private Hashtable borderIndexMap;

    private IntObjectTable cellXfIndex;

    private IntObjectTable cellXfIndexCopy;

    private Color[] indexedColors;

    private int maxColorIndex;
    private int defaultColorIndex;

    private Vector dxfList;

    private CellStyle2 defaultCellFormat;

    private int borderCount;

    public ChartRelations cellImageWriter;
    private PivotTableWriter dataValidationWriter;
    private RichTextBuilder autoFilter;

    private int currentStyleIndex = -1;
    private Vector sharedStrings;
    private Element currentElement;
    private ArrayList cellList;

    private Hashtable cellStyles2;
    private boolean includeCellData = true;
    private boolean dirty;

    private Vector cellXfs;

    private int fontCounter = 1;

    private ResourceMap escapeBuffer;
    private CharsetEncoder encoder;

    private Vector dataValidations;

    private boolean compatMode;

    private Hashtable definedNameMap;
    private Hashtable hyperlinkMap;
    private int defaultStyleIndex;
    private CellData lastCell;

    private int activeSheetIndex = -1;

    private String baseName;

    private Vector chartList;
    private Vector cellImages;

    public ExportContext(AppContext2 officeApp, int documentSource, SpreadsheetView workbook, File templateFile, String templateName)
    {
        super(officeApp, documentSource, workbook.getSettings(), templateFile, templateName, false);
        workbook.refresh();

        this.workbook = workbook;
        this.styleTable = this.workbook.getStyleFlags();

        // initialize reads workbook and officeApp, so it must run after the assignment above.
        initialize();
    }

    @Override
    public void initialize()
    {
        super.initialize();

        // All xl parts go under tempRootDir/xl, created here if absent.
        outputDir = this.tempRootDir + File.separator + "xl";
        BitFlags.ensureDir(outputDir);

        mainNamespace = new Namespace("xmlns", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        x14acNamespace = new Namespace("x14ac", "http://schemas.microsoft.com/office/spreadsheetml/2009/9/ac");

        this.cellMap = new Vector();
        this.borderList = new Vector();
        this.cellRefs = new Vector();
        this.cellStyles = new Vector();
        this.sharedStrings = new Vector();

        // Only slots 24 to 39 receive palette colors, copied from palette entries 32 to 47. The
        // other slots stay null.
        this.indexedColors = new Color[56];
        System.arraycopy(BitFlags.defaultPalette, 32, indexedColors, 24, 16);
        this.maxColorIndex = 63;

        defaultCellFormat = (CellStyle2)workbook.getDefaultStyle().clone();
        // Falls back to a fresh style only when the clone itself yields null.
        if(null == defaultCellFormat) {
            defaultCellFormat = new CellStyle2(officeApp);
        }
        // borderCount holds the width returned for the default style's effective font name at its
        // size truncated to int.
        borderCount = FormatUtil.getFontWidth(ColorMapReader.getEffectiveFontName(defaultCellFormat), (int)defaultCellFormat.fontSize);
        cellImageWriter = new ChartRelations(this);
        dataValidationWriter = new PivotTableWriter(this);

        DoorData drawings = workbook.getSettings().getRecord(265537);
        // autoFilter stays null when the settings lack this record.
        if(drawings != null) {
            autoFilter = new RichTextBuilder(drawings, true);
            autoFilter.setOptions(defaultCellFormat);
        }
    }

    @Override
    public boolean isReady()
    {
        try {
        // Order matters: the shared strings document is created first and written last, after
        // every other part. The workbook part takes the external link relationship ids, so
        // external links must be written before it.
        Document document = createSharedStrings();

        writeStyles();
        writeWorkbook(writeExternalLinksToTempFiles());
        writeRevisions();

        writeSharedStrings(document);

        // A MacroWriter is constructed only when the configuration reports no macros. Its
        // constructor does the work; the instance is not kept.
        if(!officeApp.getConfig().hasMacros()) {
            new MacroWriter(outputDir, documentRelationships, contentTypes, documentType, documentSource);
        }

        getElementBuilder().writePackage(outputDir, documentRelationships);

        // workbook.xml gets a relationships part only when at least one relationship was added.
        if (documentRelationships != null && documentRelationships.hasRelationships()) {
            writeRelationships(outputDir, "workbook.xml", documentRelationships);
        }
        }catch (Exception e) {
            ObjectLayouter.logException(e);
            return false;
        } finally {
            deleteTempFiles();
        }

        return true;
    }

    /**
     * Builds each externalLink part, including its cached sheet data, entirely as a DOM. Returns
     * the workbook relationship ids in link order, or null when none are written.
     */
    private Vector writeExternalLinks()
    {
        int index = 0;
        int count, an, length = 0;
        String path, name;
        Element element, elementRoot;
        Element elExternalLink;
        Object[] array = null;
        Vector data = null;

        String dir = outputDir + File.separator + "externalLinks"+ File.separator;
        BitFlags.ensureDir(dir);
        String filePath= rootName.replace(fileName, "");
        CellStyle list = workbook.getExternalRefs();
        if(list != null)
        {
            DoorData table = workbook.getDataStore().getTable();
            count = list.size();
            for(int i = 0; i < count; i++)
            {
                an = list.getRefIndex(i);
                // A reference index below 4 stops the loop and returns the ids gathered so far, or
                // null if none.
                if(an < 4)
                {
                    return data;
                }
                Document document = DocumentHelper.createDocument();
                elExternalLink = document.addElement("externalLink", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
                Element externalBook = elExternalLink.addElement("externalBook");
                externalBook.add(relationshipNs);

                Relationships rel = new Relationships();
                path = (String)table.getAt(an, 0);
                name = (String)table.getAt(an, 1);
                if(null == chartList) {
                    chartList = new Vector();
                }

                chartList.add(path + "[" + name + "]");
                if(path.isEmpty()) {
                    addRelationshipAttribute(externalBook, "id", rel.addNewRelationship("http://schemas.microsoft.com/office/2006/relationships/xlExternalLinkPath/xlPathMissing", name, "External"));
                } else {
                    String relationPath;
                    if(filePath.charAt(0) == path.charAt(0)) {
                        if(path.contains(filePath)) {
                            relationPath = path.replace(filePath,"");
                        } else {
                            relationPath = path.substring(path.indexOf(":") + 1);
                        }
                    } else {
                        relationPath = "file:///" + path;
                    }
                    addRelationshipAttribute(externalBook, "id", rel.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/externalLinkPath", (relationPath + name).replaceAll(" ", "%20"), "External"));
                }

                String[] entries = (String[])table.getValue(an, 3);
                length = entries.length;
                elementRoot = externalBook.addElement("sheetNames");
                if(length == 1 && entries[0].isEmpty()) {
                    if(name.contains(".")) {
                        elementRoot.addElement("sheetName").addAttribute("val", name.substring(0, name.lastIndexOf(".")));
                    } else {
                        elementRoot.addElement("sheetName").addAttribute("val", name);
                    }
                }
                else {
                    for(int j = 0; j < length; j++) {
                        elementRoot.addElement("sheetName").addAttribute("val", entries[j]);
                    }
                }

                int row, a;
                a = an;
                Element sheetDataSet = externalBook.addElement("sheetDataSet");
                int columnCount = SheetUtils.getLastColumn(table, an);
                if( 6 == columnCount) {
                    an++;
                    elementRoot = sheetDataSet.addElement("sheetData").addAttribute("sheetId", "0");
                } else {
                    // Same grouping as the streamed variant: a last column of 6 means no cached
                    // sheets, and each further group of 3 columns adds one sheet whose rows follow
                    // the header row.
                    for(int j= 6; j < columnCount; j += 3) {
                        elementRoot = sheetDataSet.addElement("sheetData").addAttribute("sheetId", String.valueOf((Integer)table.getAt(a, j)));
                        int offset = ((Integer)table.getAt(a, j + 1)).intValue();
                        if(j == 6) {
                            an++;
                        }
                        for(int k = 0; k < offset; k++) {
                            array = table.getAllAsArray(an + k);
                            row = ((Integer)array[0]).intValue();
                            element = elementRoot.addElement("row").addAttribute("r", String.valueOf(row + 1));
                            // Same row layout as the streamed variant. For example, first column 2
                            // and last column 5 give colCount 4. The loop is also bounded by the
                            // array length, so a short row cannot index past its end.
                            int colCount = (((Integer)array[table.getFlags(an + k) - 2]).intValue() - ((Integer)array[1]).intValue()) + 1;
                            for(int cellLen = 0; (cellLen < colCount) && (2 + 2 * cellLen < array.length); cellLen++)
                            {
                                Object value;
                                value = array[2 + 2 * cellLen];
                                if(value == null)
                                {
                                    continue;
                                }
                                this.writeCellValue(value, null, element.addElement("cell").addAttribute("r", ColorMapReader.toCellReference(row, ((Integer)array[1 + 2 * cellLen]).intValue())), -1, -1);
                            }
                        }
                        an += offset;
                    }
                }
                String name2 = "externalLink" + ++index + ".xml";
                writeXmlFile(dir + name2, document);
                name2 = "externalLinks/" + name2;
                contentTypes.addOverride("/xl/"+ name2, "application/vnd.openxmlformats-officedocument.spreadsheetml.externalLink+xml");
                if(data == null)
                {
                    data = new Vector();
                }
                data.addElement(documentRelationships.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/externalLink", name2, null));
                if(rel.hasRelationships())
                {
                    writeRelationships(dir, name2.substring("externalLinks/".length()), rel);
                }
            }
        }
        return data;

    }

    /**
     * Writes the same externalLink parts as writeExternalLinks, but streams each cached
     * sheetDataSet as raw XML text into a temp file. Returns the workbook relationship ids in link
     * order, or null when no link is written.
     */
    private Vector writeExternalLinksToTempFiles() throws Exception {
        int index = 0;
        int count, an, length = 0;
        String path, name;
        Element elementRoot;
        Element elExternalLink;
        Object[] array = null;
        EXMLWriter writer = null;
        Vector data = null;

        String filePath= rootName.replace(fileName, "");
        CellStyle list = workbook.getExternalRefs();
        if(list != null)
        {
            StringBuffer stringBuffer = new StringBuffer();
            String dir = outputDir + File.separator + "externalLinks"+ File.separator;
            BitFlags.ensureDir(dir);
            DoorData table = workbook.getDataStore().getTable();
            count = list.size();

            for(int i = 0; i < count; i++)
            {
                an = list.getRefIndex(i);
                // A reference index below 4 ends the whole export of links at once. Links already
                // written are returned; with none, the result is null.
                if(an < 4)
                {
                    return data;
                }
                Document document = DocumentHelper.createDocument();
                elExternalLink = document.addElement("externalLink", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
                Element externalBook = elExternalLink.addElement("externalBook");
                externalBook.add(relationshipNs);

                Relationships rel = new Relationships();
                path = (String)table.getAt(an, 0);
                name = (String)table.getAt(an, 1);
                if(null == chartList) {
                    chartList = new Vector();
                }

                // Every exported link adds one "path[name]" entry to chartList, created on first
                // use.
                chartList.add(path + "[" + name + "]");
                // An empty path yields the xlPathMissing relationship targeting the bare name.
                if(path.isEmpty()) {
                    addRelationshipAttribute(externalBook, "id", rel.addNewRelationship("http://schemas.microsoft.com/office/2006/relationships/xlExternalLinkPath/xlPathMissing", name, "External"));
                } else {
                    String relationPath;
                    if(filePath.charAt(0) == path.charAt(0)) {
                        if(path.contains(filePath)) {
                            relationPath = path.replace(filePath,"");
                        } else {
                            relationPath = path.substring(path.indexOf(":") + 1);
                        }
                    } else {
                        relationPath = "file:///" + path;
                    }
                    // The file name is appended and spaces become %20. For example, "sub\" plus "a
                    // b.xlsx" gives "sub\a%20b.xlsx".
                    addRelationshipAttribute(externalBook, "id", rel.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/externalLinkPath", (relationPath + name).replaceAll(" ", "%20"), "External"));
                }

                String[] entries = (String[])table.getValue(an, 3);
                elementRoot = externalBook.addElement("sheetNames");
                length = entries.length;
                // A single empty sheet name means the name list is taken from the file name minus
                // its last extension: "Book1.xlsx" gives "Book1". A name with no dot is used
                // whole.
                if(length == 1 && entries[0].isEmpty()) {
                    if(name.contains(".")) {
                        elementRoot.addElement("sheetName").addAttribute("val", name.substring(0, name.lastIndexOf(".")));
                    } else {
                        elementRoot.addElement("sheetName").addAttribute("val", name);
                    }
                }
                else {
                    for(int j = 0; j < length; j++) {
                        elementRoot.addElement("sheetName").addAttribute("val", entries[j]);
                    }
                }

                int row, a;
                a = an;
                // The cached sheet data is written as raw XML to a temporary file
                String tempFile = BitFlags.newTempName(".tmp");
                writer = createTempWriter(tempFile);
                stringBuffer.setLength(0);
                stringBuffer.append("<sheetDataSet>");

                int columnCount = SheetUtils.getLastColumn(table, an);
                // A last column of exactly 6 means no cached sheets. One empty sheetData with
                // sheetId 0 is written and only the header row is skipped.
                if( 6 == columnCount) {
                    an++;
                    stringBuffer.append("<sheetData sheetId=\"0\"/>");
                } else {
                    // Row a stays the header row; columns from 6 onward come in groups of 3, with
                    // the sheet id at j and that sheet's cached row count at j+1. A last column of
                    // 12 gives two groups (j = 6 and 9). The index an steps past the header once,
                    // on the first group, then by each group's row count, so cached rows must
                    // follow the header in sheet order.
                    for(int j= 6; j < columnCount; j += 3) {
                        stringBuffer.append("<sheetData sheetId=\"").append(String.valueOf((Integer)table.getAt(a, j))).append("\">");
                        int offset = ((Integer)table.getAt(a, j + 1)).intValue();
                        if(j == 6) {
                            an++;
                        }
                        for(int k = 0; k < offset; k++) {
                            array = table.getAllAsArray(an + k);
                            // Rows whose first element is not an Integer produce no row element at
                            // all. The count still advances past them through offset.
                            if(array[0] instanceof Integer) {
                                row = ((Integer)array[0]).intValue();
                                stringBuffer.append("<row r=\"").append(String.valueOf(row + 1)).append("\">");
                                // Each data row holds the row index at 0, then (column, value)
                                // pairs with the column at 1+2k and the value at 2+2k. The column
                                // count is the last column (read at getFlags - 2) minus the first
                                // column plus one. For example, first column 2 and last column 5
                                // give 4 pairs. The loop also stops at the array's end and skips
                                // null values.
                                int colCount = (((Integer)array[table.getFlags(an + k) - 2]).intValue() - ((Integer)array[1]).intValue()) + 1;
                                for(int cellLen = 0; (cellLen < colCount) && (2 + 2 * cellLen < array.length); cellLen++)
                                {
                                    Object value;
                                    value = array[2 + 2 * cellLen];
                                    if(value == null)
                                    {
                                        continue;
                                    }
                                    // The buffer ends inside an open cell start tag, right after
                                    // its r attribute. The callee continues from there.
                                    writeInlineCellValue(value, stringBuffer.append("<cell r=\"").append(ColorMapReader.toCellReference(row, ((Integer)array[1 + 2 * cellLen]).intValue())).append("\""));
                                }
                                // The buffer is flushed and cleared per row, so it never holds
                                // more than one row plus any pending sheetData or sheetDataSet
                                // tags. Those tags reach the file with the next flush.
                                writer.writeString(stringBuffer.append("</row>"));
                                stringBuffer.setLength(0);
                            }
                        }
                        an += offset;
                        stringBuffer.append("</sheetData>");
                    }
                }

                stringBuffer.append("</sheetDataSet>");
                writer.writeString(stringBuffer);
                writer.close();

                // The external book refers to the temporary file instead of holding the sheet data itself
                externalBook.addText(new StringBuilder("#RefFile@noEncode").append(tempFile).toString());

                // Parts are numbered externalLink1.xml, externalLink2.xml and so on, in the order
                // the references are listed.
                String name2 = "externalLink" + ++index + ".xml";
                writeXmlFile(dir + name2, document);
                name2 = "externalLinks/" + name2;
                contentTypes.addOverride("/xl/" + name2, "application/vnd.openxmlformats-officedocument.spreadsheetml.externalLink+xml");
                if(data == null)
                {
                    data = new Vector();
                }
                data.addElement(documentRelationships.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/externalLink", name2, null));
                if(rel.hasRelationships())
                {
                    writeRelationships(dir, name2.substring("externalLinks/".length()), rel);
                }

                if(cellXfs == null) {
                    cellXfs = new Vector();
                }
                // Every temp file path written here is appended to cellXfs, one per external link,
                // in link order.
                cellXfs.add(tempFile);
            }
        }
        return data;

    }

    private void writeRevisions()
    {
        Object[] rdVector = null;
        rdVector = workbook.getRevisionRecords(0, 20);
        // Revisions are written when records exist or the dirty2 flag is set. The CellEditor2 cast
        // is evaluated only when there are no records, and userNames.xml is written in both cases.
        if ((rdVector != null && rdVector.length > 0) || ((CellEditor2)workbook).dirty2)
        {
            String dir = outputDir + File.separator + "revisions";
            BitFlags.ensureDir(dir);
            if(null != rdVector && rdVector.length > 0) {
                writeRevisionHeaders(dir, rdVector);
            } else {
                writeDefaultRevisionHeaders(dir);
            }
            writeUserNames(dir);
        }
    }

    private void writeUserNames(String dir)
    {
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("users", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        root.add(markupCompatNs);
        root.addAttribute(new QName("Ignorable", markupCompatNs), "x14ac");
        root.add(x14acNamespace);
        // The user list is written empty, with x14ac marked ignorable.
        root.addAttribute("count", "0");

        writeXmlFile(dir + File.separator + "userNames.xml", document);
        contentTypes.addOverride("/xl/revisions/userNames.xml", "application/vnd.openxmlformats-officedocument.spreadsheetml.userNames+xml");
        documentRelationships.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/usernames", "revisions/userNames.xml", null);
    }

    private void writeDefaultRevisionHeaders(String dir)
    {
        Document document = DocumentHelper.createDocument();
        String name = "";
        Element element = document.addElement("headers", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        element.add(markupCompatNs);
        element.addAttribute(new QName("Ignorable", markupCompatNs), "x14ac");
        element.add(x14acNamespace);
        element.add(relationshipNs);

        Relationships rel = new Relationships();
        name = "revisionHeaders.xml";
        String path = dir + File.separator + name;

        Element headerDoc = element.addElement("header");
        String guid = writeRevisionHeader(headerDoc, rel, dir);
        // With a single header, the headers guid equals that header's guid; version 1 gives
        // revisionId 0.
        element.addAttribute("guid", guid);
        element.addAttribute("diskRevisions", "1");
        int version = 1;
        element.addAttribute("revisionId", String.valueOf(version - 1));
        element.addAttribute("version", String.valueOf(version));
        writeXmlFile(path, document);
        contentTypes.addOverride("/xl/revisions/revisionHeaders.xml", "application/vnd.openxmlformats-officedocument.spreadsheetml.revisionHeaders+xml");
        documentRelationships.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/revisionHeaders", "revisions/revisionHeaders.xml", null);
        if(rel.hasRelationships())
        {
            writeRelationships(dir, name, rel);
        }
    }

    private String writeRevisionHeader(Element element, Relationships rel, String dir)
    {
        String s = UUID.randomUUID().toString();
        // The GUID is upper-cased and wrapped in braces, like
        // "{1B4E28BA-2FA1-11D2-883F-0016D3CCA427}".
        String guid = "{" + s.toUpperCase() + "}";
        element.addAttribute("guid", guid);
        // The date and time are joined with "T" and the seconds are fixed at ":00".
        String dateTime = new StringBuilder(String.valueOf(TrackChanges.getRevisionDate())).append("T").append(TrackChanges.getRevisionTime()).append(":00").toString();
        element.addAttribute("dateTime", dateTime);
        // maxSheetId is one more than the sheet count. For example, 3 sheets give count 3 and
        // maxSheetId 4, with the ids listed in sheet-list order.
        int maxSheetId = workbook.getSheetCount();
        String id = String.valueOf(maxSheetId + 1);
        Element sheetIdMapElement = element.addElement("sheetIdMap");
        sheetIdMapElement.addAttribute("count", String.valueOf(maxSheetId));
        for(int i = 0; i < maxSheetId; i++) {
            sheetIdMapElement.addElement("sheetId").addAttribute("val", String.valueOf(((SheetModel2)workbook.getSheetList().get(i)).getId()));
        }
        element.addAttribute("maxSheetId", id);
        element.addAttribute("userName", DocumentPropertyUtils.getUserName(documentSource));
        int entryIndex = 1;
        String fileName = "revisionLog" + entryIndex + ".xml";
        String outPath = dir + File.separator + fileName;
        String path = "/xl/revisions/" + fileName;
        Document document = DocumentHelper.createDocument();
        Element revisions = document.addElement("revisions", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        revisions.add(relationshipNs);
        revisions.add(markupCompatNs);
        revisions.addAttribute(new QName("Ignorable", markupCompatNs), "x14ac");
        revisions.add(x14acNamespace);
        // The revision log written here has no revision content.
        writeXmlFile(outPath, document);
        contentTypes.addOverride(path, "application/vnd.openxmlformats-officedocument.spreadsheetml.revisionLog+xml");
        element.addAttribute("r:id", rel.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/revisionLog", fileName, null));
        return guid;
    }

    private void writeRevisionHeaders(String dir, Object[] rdVector)
    {
        if(rdVector != null)
        {
            int count = rdVector.length;
            if(count > 0) {
                Document document = DocumentHelper.createDocument();
                String name = "";
                Element element = document.addElement("headers", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
                element.add(markupCompatNs);
                element.addAttribute(new QName("Ignorable", markupCompatNs), "x14ac");
                element.add(x14acNamespace);
                element.add(relationshipNs);
                Relationships rel = new Relationships();
                name = "revisionHeaders.xml";
                String path = dir + File.separator + name;
                String guid = null;
                // Index 0 always becomes a fresh header with the current date, user and an empty
                // revisionLog1.xml. Later entries become headers only if they are SheetInfo,
                // logged as revisionLog(i+1). Skipped entries still count toward version.
                for(int i = 0; i < count; i++) {
                    if(0 == i) {
                        guid = writeRevisionHeader(element.addElement("header"), rel, dir);
                    } else {
                        if(rdVector[i] != null && rdVector[i] instanceof SheetInfo) {
                            guid = writeRevisionEntry(element.addElement("header"), rel, dir, (SheetInfo)rdVector[i], i + 1);
                        }
                    }
                }
                // The headers guid is that of the last header written.
                element.addAttribute("guid", guid);

                element.addAttribute("diskRevisions", "1");
                // version equals the record count and revisionId is one less. For example, 3
                // records give version 3 and revisionId 2.
                int version = count;
                element.addAttribute("revisionId", String.valueOf(version - 1));
                element.addAttribute("version", String.valueOf(version));
                writeXmlFile(path, document);
                contentTypes.addOverride("/xl/revisions/revisionHeaders.xml", "application/vnd.openxmlformats-officedocument.spreadsheetml.revisionHeaders+xml");
                documentRelationships.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/revisionHeaders", "revisions/revisionHeaders.xml", null);
                if(rel.hasRelationships())
                {
                    writeRelationships(dir, name, rel);
                }
            }
        }
    }

    private String writeRevisionEntry(Element element, Relationships rel, String dir, SheetInfo writer, int n)
    {
        String s = UUID.randomUUID().toString();
        String guid = "{" + s.toUpperCase() + "}";
        element.addAttribute("guid", guid);
        // The SheetInfo supplies the date from getComment, the time from getFormula and the user
        // name from getUnit.
        String date = writer.getComment();
        String time = String.valueOf(writer.getFormula()) + ":00";
        String dateTime = new StringBuilder(String.valueOf(date)).append("T").append(time).toString();
        element.addAttribute("dateTime", dateTime);
        int maxSheetId = workbook.getSheetCount();
        String id = String.valueOf(maxSheetId + 1);
        Element sheetIdMapElement = element.addElement("sheetIdMap");
        sheetIdMapElement.addAttribute("count", String.valueOf(maxSheetId));
        for(int i = 0; i < maxSheetId; i++) {
            sheetIdMapElement.addElement("sheetId").addAttribute("val", String.valueOf(((SheetModel2)workbook.getSheetList().get(i)).getId()));
        }
        element.addAttribute("maxSheetId", id);
        element.addAttribute("userName", writer.getUnit());
        String fileName = "revisionLog" + n + ".xml";
        String path = dir + File.separator + fileName;
        String outPath = "/xl/revisions/" + fileName;
        this.writeRevisionLog(writer, path, outPath, n);
        element.addAttribute("r:id", rel.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/revisionLog", fileName, null));
        // Every header after the first declares minRId as n - 1.
        if(n > 1) {
            element.addAttribute("minRId", String.valueOf(n - 1));
        }
        return guid;
    }

}
