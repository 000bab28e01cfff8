package app.sheet.filter3;

import app.sheet.fill.PrintNames;
import game.commonkit.SheetUtils;
import emo.doors.IntObjectTable;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.RevisionInfo;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.spreadsheet.CellEditor2;
import emo.system.AppContext2;
import app.sheet.edit2.TrackChanges;
import app.value.CellStyle;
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
import app.office.color.BitFlags;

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
import game.commonkit.CellAttributes3;
import emo.doors.CellRange;
import app.attrs.RowSpanElement;
import app.props.ErrorValue;
import app.value.CellValue;
import app.office.ooxml.ColorNames;
import app.tablestyle.ObjectAttribute;
import emo.interfaces.spreadsheet.NameDefinition;
import emo.interfaces.spreadsheet.NameReference;
import emo.system.MessageBox;
import app.office.ooxml.VbaProjectExporter;
import app.desktop.context.AppContext;
import app.sheet.subtotal.TableStyle;
import app.pivot.style.PivotTableStyle;
import java.util.Enumeration;
import app.hyperlink.dialog.BorderState;
import app.sheet.range.RectRegion;
import emo.interfaces.spreadsheet.SheetStorage;
import app.render.ConditionalFormatColors;
import app.sheet.drawing.ValidationRange;
import app.storage.ClassTypeMapper;
import app.bitset.RangeIterator;
import emo.commonkit.font.FontUtils;
import emo.file.print.Precision;
import emo.interfaces.spreadsheet.SheetNumber;
import emo.interfaces.graphics.ISolidObject;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.StringToken;
import app.names.LinkRange;
import app.doc.model.CellRef;
import app.doc.model.TextRun;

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

    // Shared formula ranges: {row, row, col, col, id, shared, range, firstRow, firstCol}
	private Vector drawings;

    private Hashtable borderIndexMap;

    private IntObjectTable cellXfIndex;

    private IntObjectTable cellXfIndexCopy;

    private Color[] indexedColors;

    private int maxColorIndex;
    // sheet model

    private int defaultColorIndex;

    private Vector dxfList;

    private CellStyle2 defaultCellFormat;

    private int borderCount;

    public ChartRelations cellImageWriter;
    private PivotTableWriter dataValidationWriter;
    private RichTextBuilder autoFilter;

    // index of the last shared string written
   private int currentStyleIndex = -1;
    private Vector sharedStrings;
    private Element currentElement;
    private ArrayList cellList;

    // dxf entries, their index is written as dxfId

    private Hashtable cellStyles2;
    private boolean includeCellData = true;
    private boolean dirty;

    private Vector cellXfs;

    private int fontCounter = 1;


    private Vector dataValidations;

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

    // Last style index written by writeCellOpen and its cached mapped value
	private int activeSheetIndex = -1;

    private String baseName;

    private Vector chartList;
    private Vector cellImages;
    private PivotTableWriter pivotTableWriter;
    private Vector hiddenDefinedNames;

    public ExportContext(AppContext2 officeApp, int documentSource, SpreadsheetView workbook, File templateFile, String templateName)
    {
        super(officeApp, documentSource, workbook.getSettings(), templateFile, templateName, false);
        workbook.refresh();

        this.workbook = workbook;
        this.styleTable = this.workbook.getSheetFlags();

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
        System.arraycopy(BitFlags.DEFAULT_COLORS, 32, indexedColors, 24, 16);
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

    /** The workbook being exported. */
    public SpreadsheetView getView()
    {
        return workbook;
    }

    /** The package's xl directory (tempRootDir/xl, made by initialize); every workbook part is written under it. */
    public String getXlPath()
    {
        return outputDir;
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
        if(!officeApp.getDocumentManager().hasMacros()) {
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
                contentTypes.addAltPair("/xl/"+ name2, "application/vnd.openxmlformats-officedocument.spreadsheetml.externalLink+xml");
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
                String tempFile = BitFlags.createTempFileName(".tmp");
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
                contentTypes.addAltPair("/xl/" + name2, "application/vnd.openxmlformats-officedocument.spreadsheetml.externalLink+xml");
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
        contentTypes.addAltPair("/xl/revisions/userNames.xml", "application/vnd.openxmlformats-officedocument.spreadsheetml.userNames+xml");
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
        contentTypes.addAltPair("/xl/revisions/revisionHeaders.xml", "application/vnd.openxmlformats-officedocument.spreadsheetml.revisionHeaders+xml");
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
        int maxSheetId = workbook.getSheets().size();
        String id = String.valueOf(maxSheetId + 1);
        Element sheetIdMapElement = element.addElement("sheetIdMap");
        sheetIdMapElement.addAttribute("count", String.valueOf(maxSheetId));
        for(int i = 0; i < maxSheetId; i++) {
            sheetIdMapElement.addElement("sheetId").addAttribute("val", String.valueOf(((SheetModel2)workbook.getSheets().get(i)).getIndex()));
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
        contentTypes.addAltPair(path, "application/vnd.openxmlformats-officedocument.spreadsheetml.revisionLog+xml");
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
                // revisionLog1.xml. Later entries become headers only if they are RevisionInfo,
                // logged as revisionLog(i+1). Skipped entries still count toward version.
                for(int i = 0; i < count; i++) {
                    if(0 == i) {
                        guid = writeRevisionHeader(element.addElement("header"), rel, dir);
                    } else {
                        if(rdVector[i] != null && rdVector[i] instanceof RevisionInfo) {
                            guid = writeRevisionEntry(element.addElement("header"), rel, dir, (RevisionInfo)rdVector[i], i + 1);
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
                contentTypes.addAltPair("/xl/revisions/revisionHeaders.xml", "application/vnd.openxmlformats-officedocument.spreadsheetml.revisionHeaders+xml");
                documentRelationships.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/revisionHeaders", "revisions/revisionHeaders.xml", null);
                if(rel.hasRelationships())
                {
                    writeRelationships(dir, name, rel);
                }
            }
        }
    }

    private String writeRevisionEntry(Element element, Relationships rel, String dir, RevisionInfo writer, int n)
    {
        String s = UUID.randomUUID().toString();
        String guid = "{" + s.toUpperCase() + "}";
        element.addAttribute("guid", guid);
        // The record supplies the date, the time (hours and minutes) and the user name.
        String date = writer.getDate();
        String time = String.valueOf(writer.getTime()) + ":00";
        String dateTime = new StringBuilder(String.valueOf(date)).append("T").append(time).toString();
        element.addAttribute("dateTime", dateTime);
        int maxSheetId = workbook.getSheets().size();
        String id = String.valueOf(maxSheetId + 1);
        Element sheetIdMapElement = element.addElement("sheetIdMap");
        sheetIdMapElement.addAttribute("count", String.valueOf(maxSheetId));
        for(int i = 0; i < maxSheetId; i++) {
            sheetIdMapElement.addElement("sheetId").addAttribute("val", String.valueOf(((SheetModel2)workbook.getSheets().get(i)).getIndex()));
        }
        element.addAttribute("maxSheetId", id);
        element.addAttribute("userName", writer.getAuthor());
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


    private void writeRevisions(RevisionInfo info, String path, String partName, int index) {
        Document document = DocumentHelper.createDocument();
        Element element = document.addElement("revisions", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        element.add(relationshipNs);
        element.add(markupCompatNs);
        element.addAttribute(new QName("Ignorable", markupCompatNs), "x14ac");
        element.add(x14acNamespace);

        // Entries are written only for index 2 and above, with rId one less than the index. Index
        // 3 gives rId 2.
        if (index > 1) {
            String kind = info.getType();

            if (kind.equals("\u4fee\u8ba2\u5355\u5143\u683c")) {
                Element entry = element.addElement("rcc");
                entry.addAttribute("rId", String.valueOf(index - 1));
                entry.addAttribute("sId", String.valueOf(info.getSheetIndex()));

                if (info.getOldValue() != null) {
                    // The old value uses the owner range when there is one and otherwise falls
                    // back to the door range.
                    CellRange range = info.getTargetRange();

                    if (range == null) {
                        range = info.getSourceRange();
                    }

                    writeCellValue(entry.addElement("oc"), info.getOldValue(), range, info.getOldText());
                }

                writeCellValue(entry.addElement("nc"), info.getNewValue(), info.getSourceRange(), info.getNewText());
            } else if (kind.equals("\u79fb\u52a8\u8303\u56f4")) {
                Element entry = element.addElement("rm");
                entry.addAttribute("rId", String.valueOf(index - 1));
                // A column count of -1 means the row count is used as the sheetId.
                entry.addAttribute("sheetId", String.valueOf(info.getTargetSheetIndex() == -1 ? info.getSheetIndex() : info.getTargetSheetIndex()));
                entry.addAttribute("source", ColorMapReader.toReferenceString(info.getSourceRange()));
                entry.addAttribute("destination", ColorMapReader.toReferenceString(info.getTargetRange()));
                entry.addAttribute("sourceSheetId", String.valueOf(info.getSheetIndex()));
            }
        }

        writeXmlFile(path, document);
        contentTypes.addAltPair(partName, "application/vnd.openxmlformats-officedocument.spreadsheetml.revisionLog+xml");
    }

    private void writeCellValue(Element element, Object value, CellRange range, String text) {
        // r is added before the null check, so it is present even when no value is written.
        element.addAttribute("r", ColorMapReader.toReferenceString(range));

        if (value != null && range != null) {
            if (value instanceof Number) {
                element.addElement("v").addText(value.toString());
            } else if (value instanceof CellValue) {
                // A formula is written without the first character of text, so text must not be
                // empty here.
                element.addElement("f").addText(text.substring(1));
            } else if (value instanceof Boolean) {
                element.addAttribute("t", "b");
                element.addElement("v").addText(((Boolean)value).booleanValue() ? "1" : "0");
            } else if (value instanceof ErrorValue) {
                element.addAttribute("t", "e");
                // In error text, every '*' becomes '#'.
                element.addElement("v").addText(text.replace('*', '#'));
            } else if (value instanceof RowSpanElement) {
                element.addAttribute("t", "inlineStr");
                Element inlineElement = element.addElement("is");
                fillRichTextElement((RowSpanElement)value, inlineElement);
            } else {
                element.addAttribute("t", "inlineStr");
                setCellText(element.addElement("is").addElement("t"), text);
            }
        }
    }

    private void deleteTempFiles() {
        if (cellXfs == null) {
            return;
        }

        int size = cellXfs.size();

        // cellXfs holds path strings here. Each existing file is deleted, and a null list does
        // nothing.
        for (int i = 0; i < size; i++) {
            File file = new File((String)cellXfs.get(i));

            if (file.exists()) {
                file.delete();
            }
        }
    }

    private Document createSharedStrings() {
        Document document = DocumentHelper.createDocument();
        // Later string entries are added under this root through currentElement.
        currentElement = document.addElement("sst", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        return document;
    }

    private void writeStyles() throws Exception {
        Document document = DocumentHelper.createDocument();
        Element element = document.addElement("styleSheet", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        element.add(markupCompatNs);
        element.addAttribute(new QName("Ignorable", markupCompatNs), "x14ac");
        element.add(x14acNamespace);
        // Must run before every writer below, since they all read the lists it fills. The writers
        // then append children in the order the SpreadsheetML styleSheet schema requires: numFmts,
        // fonts, fills, borders, cellStyleXfs, cellXfs, cellStyles, dxfs, tableStyles.
        collectStyles();
        writeNumberFormats(element);
        writeFonts(element);
        writeFills(element);
        writeBorders(element);
        writeCellStyleXfs(element);
        writeCellXfs(element);
        writeDxfs3(element);
        writeTableStyles(element);
        writeXmlFile(new StringBuilder().append(outputDir).append(File.separator).append("styles.xml").toString(), document);
        contentTypes.addAltPair("/xl/styles.xml", "application/vnd.openxmlformats-officedocument.spreadsheetml.styles+xml");
    }

    // Collects the distinct number formats, fonts, borders and fills of all cell styles.
    private void collectStyles() {
        int maxIndex = settings.getMaxIndex(268435484);
        if (maxIndex == 0) {
            cellXfIndex = new IntObjectTable();
        } else {
            // Sizes the table at about 4/3 of the entry count. For example, 30 styles give a
            // capacity of 41.
            cellXfIndex = new IntObjectTable(maxIndex * 4 / 3 + 1);
        }

        // The default format is added first so that it sits at index 0 of every list and gets id
        // 0.
        addDefaultStyle();

        for (int i = 1; i <= maxIndex; i++) {
            if (settings.getAttrs(268435484, i) != null) {
                CellStyle2 style = styleTable.styleAt(i);
                if (style != null) {
                    cellXfIndex.put(i, style);

                    if (ColorMapReader.hasCustomNumberFormat(style) && !containsNumberFormat(style)) {
                        // The lists are de-duplicated by linear search, and each uses its own
                        // equality helper. Number formats are listed only when they are custom.
                        cellStyles.add(style);
                    }

                    if (!containsFont(style)) {
                        cellMap.add(style);
                    }

                    if (!containsBorder(style)) {
                        borderList.add(style);
                    }

                    if (!containsFill(style)) {
                        cellRefs.add(style);
                    }
                }
            }
        }

        if (defaultCellFormat.hasFontName) {
            dirty = true;
            CellStyle2 copy = (CellStyle2)defaultCellFormat.clone();

            cellMap.add(copy);
            // The cloned default replaces whatever was stored under maxIndex.
            cellXfIndex.put(maxIndex, copy);
        }
    }

    private void addDefaultStyle() {
        cellMap.add(defaultCellFormat);
        borderList.add(defaultCellFormat);
        cellRefs.add(defaultCellFormat);

        if (ColorMapReader.hasCustomNumberFormat(defaultCellFormat)) {
            cellStyles.add(defaultCellFormat);
        }

        cellXfIndex.put(0, defaultCellFormat);
    }

    private boolean containsNumberFormat(CellStyle2 style) {
        int size = cellStyles.size();
        for (int i = 0; i < size; i++) {
            if (ColorMapReader.isSameNumberFormat(style, (CellStyle2)cellStyles.get(i))) {
                return true;
            }
        }
        return false;
    }

    private boolean containsFont(CellStyle2 style) {
        int size = cellMap.size();
        for (int i = 0; i < size; i++) {
            if (ColorMapReader.isSameCellStyle(style, (CellStyle2)cellMap.get(i))) {
                return true;
            }
        }
        return false;
    }

    private boolean containsBorder(CellStyle2 style) {
        int size = borderList.size();
        for (int i = 0; i < size; i++) {
            if (ColorMapReader.hasNoStyleDifference(style, (CellStyle2)borderList.get(i))) {
                return true;
            }
        }
        return false;
    }

    private boolean containsFill(CellStyle2 style) {
        int size = cellRefs.size();
        for (int i = 0; i < size; i++) {
            if (ColorMapReader.isSameIndentation(style, (CellStyle2)cellRefs.get(i))) {
                return true;
            }
        }
        return false;
    }

    private void writeNumberFormats(Element element) {
        int size = cellStyles.size();

        if (size == 0) {
            return;
        }

        Element numFmts = element.addElement("numFmts");
        numFmts.addAttribute("count", String.valueOf(size));

        boolean useLocale = false;
        String localeTag = null;

        if (useLocale) {
            localeTag = ColorMapReader.getJapaneseFormat();
        }

        for (int i = 0; i < size; i++) {
            writeNumberFormat(numFmts, (CellStyle2)cellStyles.get(i), useLocale, localeTag, false);
        }
    }

    private void writeNumberFormat(Element element, CellStyle2 style, boolean useLocale, String localeTag, boolean appendNew) {
        if (ColorMapReader.hasCustomNumberFormat(style)) {
            Element numFmt = element.addElement("numFmt");

            // custom number format ids are numbered from 176
            if (!appendNew) {
                // Uses the position in cellStyles, so ids match findNumberFormatIndex plus 176.
                numFmt.addAttribute("numFmtId", String.valueOf(cellStyles.indexOf(style) + 176));
            } else {
                numFmt.addAttribute("numFmtId", String.valueOf((cellStyles == null ? 0 : cellStyles.size()) + columnList.indexOf(style) + 1 + 176));

                if (!columnList.contains(style)) {
                    columnList.add(style);
                }
            }

            numFmt.addAttribute("formatCode", ColorMapReader.normalizeNumberFormat(style.formatCode, style.formatCategory, useLocale, localeTag));
        }
    }

    private void writeFills(Element element) {
        int size = cellRefs.size();

        if (size == 0) {
            return;
        }

        Element fills = element.addElement("fills");
        // One more than the list size, because an extra patternFill is inserted right after the
        // first fill. findFillIndex shifts ids by one to match.
        fills.addAttribute("count", String.valueOf(size + 1));

        for (int i = 0; i < size; i++) {
            writeFill(fills.addElement("fill"), (CellStyle2)cellRefs.get(i), true);

            if (i == 0) {
                fills.addElement("fill").addElement("patternFill").addAttribute("patternType", ColorNames.patternTypes[4]);
            }
        }
    }

    private void writeFill(Element element, CellStyle2 style, boolean withNoneType) {
        Element patternFill = element.addElement("patternFill");

        if (style.hasFill && style.fillColorIndex >= 0) {
            if (withNoneType) {
                // When appendFill returns true, the empty patternFill placeholder is detached.
                if (cellImageWriter.appendFill(settings, 268435479, style.fillColorIndex, element)) {
                    patternFill.detach();
                } else {
                    patternFill.addAttribute("patternType", "none");
                }
            } else {
                Color color = CellAttributes3.getFillColor(settings, 268435479, style.fillColorIndex);
                if (color != null) {
                    patternFill.addElement("bgColor").addAttribute("rgb", ColorMapReader.intToHex8(color.getRGB()));
                } else {
                    patternFill.addAttribute("patternType", "none");
                }
            }
        } else if (withNoneType) {
            patternFill.addAttribute("patternType", "none");
        }
    }

    private void writeBorders(Element element) {
        int size = borderList.size();

        if (size == 0) {
            return;
        }

        Element borders = element.addElement("borders");
        borders.addAttribute("count", String.valueOf(size));

        for (int i = 0; i < size; i++) {
            writeBorder(borders.addElement("border"), (CellStyle2)borderList.get(i), true);
        }
    }

    private void writeBorder(Element element, CellStyle2 style, boolean withDiagonal) {
        if (style.hasLeftBorder) {
            Element left = element.addElement("left");

            if (style.leftBorderStyle >= 0) {
                writeBorderSide(left, style.leftBorderStyle, style.leftBorderWidth, style.leftBorderColor);
            }
        }

        if (style.hasRightBorder) {
            Element right = element.addElement("right");

            if (style.rightBorderStyle >= 0) {
                writeBorderSide(right, style.rightBorderStyle, style.rightBorderWidth, style.rightBorderColor);
            }
        }

        if (style.hasTopBorder) {
            Element top = element.addElement("top");

            if (style.topBorderStyle >= 0) {
                writeBorderSide(top, style.topBorderStyle, style.topBorderWidth, style.topBorderColor);
            }
        }

        if (style.hasBottomBorder) {
            Element bottom = element.addElement("bottom");

            if (style.bottomBorderStyle >= 0) {
                writeBorderSide(bottom, style.bottomBorderStyle, style.bottomBorderWidth, style.bottomBorderColor);
            }
        }

        if (withDiagonal) {
            Element diagonal = element.addElement("diagonal");
            int downCount = 0;

            // SpreadsheetML has one diagonal element. When both directions are set, both flags are
            // written, but the line style comes from the down diagonal.
            if (style.hasDiagonalDown && style.diagonalDownStyle >= 0) {
                element.addAttribute("diagonalDown", "1");
                writeBorderSide(diagonal, style.diagonalDownStyle, style.diagonalDownWidth, style.diagonalDownColor);
                downCount = 1;
            }

            if (style.hasDiagonalUp && style.diagonalUpStyle >= 0) {
                element.addAttribute("diagonalUp", "1");
                if (downCount == 0) {
                    writeBorderSide(diagonal, style.diagonalUpStyle, style.diagonalUpWidth, style.diagonalUpColor);
                }
            }
        } else {
            // Without the diagonal, the down-diagonal fields are written as the vertical border
            // and the up-diagonal fields as the horizontal one.
            if (style.hasDiagonalDown && style.diagonalDownStyle >= 0) {
                writeBorderSide(element.addElement("vertical"), style.diagonalDownStyle, style.diagonalDownWidth, style.diagonalDownColor);
            }

            if (style.hasDiagonalUp && style.diagonalUpStyle >= 0) {
                writeBorderSide(element.addElement("horizontal"), style.diagonalUpStyle, style.diagonalUpWidth, style.diagonalUpColor);
            }
        }
    }

    private void writeBorderSide(Element element, int styleIndex, float thickness, Color color) {
        element.addAttribute("style", ColorMapReader.getBorderStyleName(styleIndex, thickness));
        Element colorElement = element.addElement("color");

        // With no colour, an indexed reference is written instead of rgb.
        if (color != null) {
            colorElement.addAttribute("rgb", ColorMapReader.intToHex8(color.getRGB()));
        } else {
            colorElement.addAttribute("indexed", "64");
        }
    }

    private void writeFonts(Element element) {
        int size = cellMap.size();

        if (size == 0) {
            return;
        }

        Element fonts = element.addElement("fonts");
        fonts.addAttribute("count", String.valueOf(size));
        // knownFonts is given the same value as count.
        fonts.addAttribute(new QName("knownFonts", x14acNamespace), String.valueOf(size));

        for (int i = 0; i < size; i++) {
            writeFont(fonts, (CellStyle2)cellMap.get(i), true, false, 0, 0);
        }
    }

    private void writeFont(Element element, CellStyle2 style, boolean base, boolean partial, int boldItalicMode, int underlineMode) {
        Element fontElement = null;

        if (style.hasFontSize && (base || partial)) {
            // Clamps the size to 409 on the style object itself, so the shared CellStyle2 keeps
            // the clamped value.
            if (style.fontSize > 409.0F) {
                style.fontSize = 409.0F;
            }

            fontElement = ensureChild(element, fontElement, "font");
            fontElement.addElement("sz").addAttribute("val", Float.toString(style.fontSize));
        }

        if (style.hasFontColor && style.fontColor != null) {
            fontElement = ensureChild(element, fontElement, "font");
            fontElement.addElement("color").addAttribute("rgb", ColorMapReader.intToHex8(style.fontColor.getRGB()));
        }

        if (base || (partial && style.hasFontName)) {
            fontElement = ensureChild(element, fontElement, "font");
            Element nameElement = fontElement.addElement("name");
            String fontName = ColorMapReader.getEffectiveFontName(style);
            nameElement.addAttribute("val", fontName);

            // Family and charset are written only for full fonts, never for partial ones.
            if (!partial) {
                int[] familyInfo = ColorMapReader.getFontFamilyInfo(fontName);
                if (familyInfo[0] > 0) {
                    fontElement.addElement("family").addAttribute("val", String.valueOf(familyInfo[0]));
                }
                if (familyInfo[1] > 0) {
                    fontElement.addElement("charset").addAttribute("val", String.valueOf(familyInfo[1]));
                }
            }
        }

        if (style.hasFontStyle) {
            // Mode 0 writes both b and i from fontStyle: 0 is neither, 1 is bold, 2 is italic, 3
            // is both. Other values add nothing. Modes 1 to 4 write only part of the pair.
            if (boldItalicMode == 0) {
                fontElement = ensureChild(element, fontElement, "font");
                if (style.fontStyle == 0) {
                    Element bold = fontElement.addElement("b");
                    Element italic = fontElement.addElement("i");
                    bold.addAttribute("val", "0");
                    italic.addAttribute("val", "0");
                } else if (style.fontStyle == 1) {
                    fontElement.addElement("b");
                    fontElement.addElement("i").addAttribute("val", "0");
                } else if (style.fontStyle == 2) {
                    fontElement.addElement("b").addAttribute("val", "0");
                    fontElement.addElement("i");
                } else if (style.fontStyle == 3) {
                    fontElement.addElement("b");
                    fontElement.addElement("i");
                }
            } else if (boldItalicMode == 1) {
                fontElement = ensureChild(element, fontElement, "font");
                fontElement.addElement("b");
            } else if (boldItalicMode == 2) {
                fontElement = ensureChild(element, fontElement, "font");
                if (style.fontStyle == 0) {
                    fontElement.addElement("b").addAttribute("val", "0");
                } else if (style.fontStyle == 2) {
                    fontElement.addElement("b").addAttribute("val", "0");
                    fontElement.addElement("i");
                }
            } else if (boldItalicMode == 3) {
                fontElement = ensureChild(element, fontElement, "font");
                fontElement.addElement("i");
            } else if (boldItalicMode == 4) {
                fontElement = ensureChild(element, fontElement, "font");
                if (style.fontStyle == 0) {
                    fontElement.addElement("i").addAttribute("val", "0");
                } else if (style.fontStyle == 1) {
                    fontElement.addElement("b");
                    fontElement.addElement("i").addAttribute("val", "0");
                }
            }
        }

        if (style.hasStrike) {
            // A negative strike value writes nothing.
            if (style.strike > 0) {
                fontElement = ensureChild(element, fontElement, "font");
                fontElement.addElement("strike");
            } else if (style.strike == 0) {
                fontElement = ensureChild(element, fontElement, "font");
                fontElement.addElement("strike").addAttribute("val", "0");
            }
        }

        if (style.hasUnderline) {
            // underlineMode 2 forces "none" whatever the underline value is.
            if (underlineMode == 2) {
                fontElement = ensureChild(element, fontElement, "font");
                fontElement.addElement("u").addAttribute("val", "none");
            } else if (style.underline > 0) {
                fontElement = ensureChild(element, fontElement, "font");
                Element underline = fontElement.addElement("u");

                // 3 gives double and 2 gives single. Any other positive value gives a bare u
                // element.
                if (style.underline == 3) {
                    underline.addAttribute("val", "double");
                } else if (style.underline == 2) {
                    underline.addAttribute("val", "single");
                }
            }
        }

        // Only values 1 and 2 produce a vertAlign element.
        if (style.hasVertAlign && (style.vertAlign == 1 || style.vertAlign == 2)) {
            Element vertAlign = ensureChild(element, fontElement, "font").addElement("vertAlign");

            if (style.vertAlign == 1) {
                vertAlign.addAttribute("val", "superscript");
            } else if (style.vertAlign == 2) {
                vertAlign.addAttribute("val", "subscript");
            }
        }
    }

    private void writeCellStyleXfs(Element element) {
        // Must run before writeCellXfs, because writeCellXf reads cacheArray and
        // cellStyleIndexMap, which are set only here.
        loadCellStyles();
        Element cellStyleXfs = element.addElement("cellStyleXfs");

        if (cacheArray != null && cacheArray.length > 0) {
            int length = cacheArray.length;
            // The count is the number of non-null entries, which equals the number of xf elements
            // added below.
            cellStyleXfs.addAttribute("count", String.valueOf(cellStyleCount));

            for (int i = 0; i < length; i++) {
                ObjectAttribute attribute = (ObjectAttribute)cacheArray[i];
                if (attribute != null) {
                    Element xf = cellStyleXfs.addElement("xf");
                    CellStyle2 style = styleTable.getCellStyle(attribute.getColor());

                    if (style != null && style instanceof CellStyle2) {
                        boolean flag = (attribute.getStyle() & 0x20) != 0;
                        writeXfAttributes(xf, (CellStyle2)style, flag, attribute.getName());
                    }
                }
            }

            return;
        }

        // With no cached cell styles, one default xf is written so that cellXfs can refer to xfId
        // 0.
        cellStyleXfs.addAttribute("count", "1");
        writeDefaultCellStyleXf(cellStyleXfs);
    }

    private void writeDefaultCellStyleXf(Element element) {
        Element xf = element.addElement("xf");
        xf.addAttribute("numFmtId", "0");
        xf.addAttribute("fontId", "0");
        xf.addAttribute("fillId", "0");
        xf.addAttribute("borderId", "0");
        xf.addElement("alignment").addAttribute("vertical", "center");
    }

    private void writeCellXfs(Element element) {
        Object[] values = cellXfIndex.values();
        int count = values.length;

        if (count == 0) {
            return;
        }

        Element xfs = element.addElement("cellXfs");
        Element styleRoot = writeCellStyles(element);
        xfs.addAttribute("count", String.valueOf(count));
        // Sized like cellXfIndex, about 4/3 of the xf count.
        cellXfIndexCopy = new IntObjectTable(count * 4 / 3 + 1);
        int[] keys = cellXfIndex.keys();

        for (int i = 0; i < count; i++) {
            Element xf = xfs.addElement("xf");
            // Records which cellXfs position each style key got. For keys {0, 5, 9} in that order,
            // key 9 maps to xf 2.
            cellXfIndexCopy.put(keys[i], i);
            writeCellXf(styleRoot, xf, (CellStyle2)values[i]);
        }
    }

    private void writeCellXf(Element root, Element xf, CellStyle2 style) {
        writeCellXfBase(xf, style);

        int count = cacheArray != null ? cacheArray.length : 0;

        if (count > 0 && style.styleIndex >= 0) {
            if (style.styleIndex < count && cacheArray[style.styleIndex] != null) {
                // The map lookup is never null here: the slot is non-null, and loadCellStyles put
                // a key for every non-null slot.
                if (((Integer)cellStyleIndexMap.get(Integer.valueOf(style.styleIndex))).intValue() >= 0) {
                    xf.addAttribute("xfId", String.valueOf(cellStyleIndexMap.get(Integer.valueOf(style.styleIndex))));
                } else {
                    xf.addAttribute("xfId", "0");
                }
            } else {
                xf.addAttribute("xfId", "0");
            }
        }

        if (style.hasQuotePrefix && style.quotePrefix) {
            xf.addAttribute("quotePrefix", "1");
        }
    }

    private void loadCellStyles() {
        cacheArray = workbook.getDoorValues(0, 18);
        cellStyleCount = 0;

        if (cacheArray != null) {
            int length = cacheArray.length;

            if (length > 0) {
                cellStyleIndexMap = new Hashtable<Integer, Integer>();

                for (int i = 0; i < length; i++) {
                    if (cacheArray[i] != null) {
                        // Maps each non-null slot to its position among non-null slots. For [A,
                        // null, B] this gives 0→0 and 2→1, which are the xfId values cellXfs refer
                        // to.
                        cellStyleIndexMap.put(Integer.valueOf(i), Integer.valueOf(cellStyleCount++));
                    }
                }
            }
        }
    }

    private void writeCellXfBase(Element element, CellStyle2 style) {
        writeXfAttributes(element, style, true, (String)null);
    }

    private void writeXfAttributes(Element element, CellStyle2 style, boolean fullXf, String name) {
        int numberFormatIndex = findNumberFormatIndex(style);
        if (numberFormatIndex >= 0) {
            // Custom format ids start at 176, the same offset writeNumberFormat uses, so position
            // 0 is id 176.
            element.addAttribute("numFmtId", String.valueOf(numberFormatIndex + 176));
            element.addAttribute("applyNumberFormat", "1");
        } else {
            element.addAttribute("numFmtId", "0");
            // The explicit "0" flags are written only for named cell styles other than this one
            // name. cellXfs pass a null name, so they never get them.
            if (name != null && !"常规".equalsIgnoreCase(name)) {
                element.addAttribute("applyNumberFormat", "0");
            }
        }

        int fontIndex = findFontIndex(style);
        if (fontIndex > 0) {
            element.addAttribute("fontId", String.valueOf(fontIndex));
            element.addAttribute("applyFont", "1");
        } else {
            element.addAttribute("fontId", "0");
        }

        int fillIndex = findFillIndex(style);
        if (fillIndex > 0) {
            // A matching fill is referenced only when isFlag holds for the fill colour. Otherwise
            // fillId stays 0.
            if (CellAttributes3.isFillVisible(settings, 268435479, style.fillColorIndex)) {
                element.addAttribute("fillId", String.valueOf(fillIndex));
                element.addAttribute("applyFill", "1");
            } else {
                element.addAttribute("fillId", "0");
            }
        } else {
            // applyFill is set whenever the style has a fill, even though fillId is 0 here.
            if (style.hasFill) {
                element.addAttribute("applyFill", "1");
            } else if (name != null && !"常规".equalsIgnoreCase(name)) {
                element.addAttribute("applyFill", "0");
            }

            element.addAttribute("fillId", "0");
        }

        int borderIndex = findBorderIndex(style);
        if (borderIndex > 0) {
            element.addAttribute("borderId", String.valueOf(borderIndex));
            element.addAttribute("applyBorder", "1");
        } else {
            // applyBorder is set for any border flag, even when no distinct border id was found.
            if (style.hasTopBorder || style.hasLeftBorder || style.hasRightBorder || style.hasBottomBorder || style.hasDiagonalDown || style.hasDiagonalUp) {
                element.addAttribute("applyBorder", "1");
            }
            element.addAttribute("borderId", "0");
        }

        writeCellAlignment(element, style, false, name);
        writeProtection(element, style);

        // Only cell style xfs (fullXf false) get applyProtection="0".
        if (!fullXf) {
            element.addAttribute("applyProtection", "0");
        }
    }

    private int findNumberFormatIndex(CellStyle2 style) {
        int index = cellStyles.indexOf(style);

        if (index < 0) {
            int size = cellStyles.size();

            for (int i = 0; i < size; i++) {
                if (ColorMapReader.isSameNumberFormat(style, (CellStyle2)cellStyles.get(i))) {
                    index = i;
                    break;
                }
            }
        }

        // Unlike fonts, fills and borders, index 0 is a real entry here, because numFmts holds
        // only custom formats.
        return index >= 0 ? index : -1;
    }

    private int findFontIndex(CellStyle2 style) {
        int index = cellMap.indexOf(style);

        if (index < 0) {
            int size = cellMap.size();

            for (int i = 0; i < size; i++) {
                if (ColorMapReader.isSameCellStyle(style, (CellStyle2)cellMap.get(i))) {
                    index = i;
                    break;
                }
            }
        }

        // Index 0 is the default font, so it returns -1 and the xf writes fontId 0 without
        // applyFont.
        return index > 0 ? index : -1;
    }

    private int findFillIndex(CellStyle2 style) {
        int index = cellRefs.indexOf(style);

        if (index < 0) {
            int level = -1;
            if (style.hasFill && style.fillColorIndex >= 0) {
                level = CellAttributes3.getFillType(settings, 268435479, style.fillColorIndex);
            }

            // Matching by equal fill is tried only for these levels. For other levels, only the
            // same style object finds a fill.
            if (level < 1 || level == 2) {
                int size = cellRefs.size();

                for (int j = 0; j < size; j++) {
                    if (ColorMapReader.isSameIndentation(style, (CellStyle2)cellRefs.get(j))) {
                        index = j;
                        break;
                    }
                }
            }
        }

        // the fill written after the first one shifts the later fill ids by one
        return index > 0 ? index + 1 : -1;
    }

    private int findBorderIndex(CellStyle2 style) {
        int index = borderList.indexOf(style);

        if (index < 0) {
            int size = borderList.size();

            for (int i = 0; i < size; i++) {
                if (ColorMapReader.hasNoStyleDifference(style, (CellStyle2)borderList.get(i))) {
                    index = i;
                    break;
                }
            }
        }

        // Index 0 is the default border, so it returns -1 and the xf gets borderId 0.
        return index > 0 ? index : -1;
    }

    private void writeTableStyles(Element tableStyles) {
        Element styles = tableStyles.addElement("tableStyles");
        Object[] tableStyleList = this.workbook.getDoorValues(0, 23);
        // Entry 0 holds the default style name and the styles follow it, so the count is length -
        // 1. A list with only the default, or a null list, gives 0.
        int tableStyleCount = tableStyleList != null && tableStyleList.length != 1 ? tableStyleList.length - 1 : 0;
        // When entry 0 is not a String, the built-in default name is used instead.
        String defaultTableStyle = tableStyleList != null && tableStyleList[0] instanceof String ? (String) tableStyleList[0] : "TableStyleMedium2";
        Object[] pivotStyleList = this.workbook.getDoorValues(0, 24);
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
        Object idList = this.workbook.getAttr(0, 11, 7);
        if (idList != null && idList instanceof int[]) {
            int[] groupIds = (int[]) idList;
            for (int groupIdx = 0; groupIdx < groupIds.length; ++groupIdx) {
                Object[] group = this.workbook.getDoorValues(0, groupIds[groupIdx]);
                if (group == null) continue;
                int groupValue = (Integer) group[1];
                int[] tableIds = (int[]) group[2];
                for (int tableIdx = 0; tableIdx < tableIds.length; ++tableIdx) {
                    int tableId = tableIds[tableIdx];
                    Object[] table = this.workbook.getDoorValues(0, tableId);
                    // Tables lacking an Integer sheet index at [6] or an Integer record id at [7]
                    // are skipped, as are tables whose records do not resolve.
                    if (table == null || !(table[6] instanceof Integer) || !(table[7] instanceof Integer)) continue;
                    SheetModel2 sheet = this.workbook.getSheetByIndex((Integer) table[6]);
                    DoorData doorData = sheet.getDoorData();
                    int sheetId = doorData.size();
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
            this.contentTypes.addAltPair("/xl/workbook.xml", "application/vnd.openxmlformats-officedocument.spreadsheetml.template.main+xml");
        } else if (!containsVba) {
            this.contentTypes.addAltPair("/xl/workbook.xml", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml");
        }
        this.rootRelationships.addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument", "xl/workbook.xml", null);
    }

    private void writePivotCaches(Element root) {
        Hashtable cacheIds = this.pivotTableWriter.getCacheRelIds();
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
        Vector names = PrintNames.namesOf(this.workbook);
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
                    // position, so the id is converted with indexOfSheetById.
                    if (sheetId > 0) {
                        definedName.addAttribute("localSheetId", String.valueOf(this.workbook.indexOfSheetById(sheetId)));
                    }
                    definedName.addText(formula);
                }
                if (macroNameDropped) {
                    MessageBox.show("w13102");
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

    // 创建Hyperlink的rel
    private void writeHyperlink(Relationships rels, Element hlink, BorderState hl, String hyperlink){
        // 1: 文档内位置, 3: 邮件地址, 0: 文件
        int hType = hl.getType();

        // An in-document location is written as the location attribute and needs no relationship.
        // All other types get an External relationship.
        if (hType == 1){
            hlink.addAttribute("location", hyperlink);
        } else {
            // indexOf checks the whole string, so text that already contains "mailto:" anywhere is
            // left unchanged.
            if (hType == 3 && hyperlink.indexOf("mailto:") == -1){
                hyperlink = "mailto:" + hyperlink;
            }

            if(hType == 0 && (hyperlink.indexOf(File.separator) >= 0 && !(hyperlink.toLowerCase().startsWith("file:///")))){
                hyperlink = "file:///" + hyperlink;
            }
            // Only spaces are percent-encoded. For example, "my file.xls" becomes "my%20file.xls".
            String sid = rels.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/hyperlink", hyperlink.replaceAll(" ", "%20"), "External");
            this.addRelationshipAttribute(hlink, "id", sid);
        }
    }

    /**
     * Writes nothing when the scenario id list is null or empty, so no empty scenarios element
     * appears.
     */
    private void writeScenarios(Element worksheet){
        // 方案(scenario)的ID列表
        int[] scIds = (int[]) PageSource.getAttribute(210, 11);
        if (scIds == null || scIds.length <= 0)
            return;
        java.lang.Object[] scValue;
        int[] inputcells;
        Object[] ovalue;

        Element scenarios = worksheet.addElement("scenarios");
        Element scenario, inputcell;
        int cellsLen;

        // Scenario entry indices: 1 is the name, 3 the comment, 5 locked, 6 hidden and 7 the
        // input-cell ids. Indices 5 and 6 are unboxed and must hold a Boolean.
        for(int id : scIds){
            scValue = PageSource.getScenarioEntry(id);
            scenario = scenarios.addElement("scenario");
            scenario.addAttribute("name", (String) scValue[1]);

            if ((Boolean) scValue[5]){
                scenario.addAttribute("locked", "1");
            }

            if ((Boolean) scValue[6]){
                scenario.addAttribute("hidden", "1");
            }

            inputcells = (int[]) scValue[7];
            // count equals the number of inputCells children written below, and a null id array
            // counts as 0.
            cellsLen = (inputcells == null ? 0 : inputcells.length);
            scenario.addAttribute("count", String.valueOf(cellsLen));
            scenario.addAttribute("user", OfficeApp.getInstance().getUserName());
            scenario.addAttribute("comment", String.valueOf(scValue[3]));

            // 添加*/InputCells元素
            if (cellsLen > 0){
                for(int burr = 0; burr < cellsLen; burr++){
                    // Input-cell ids resolve through the same lookup, with 0 the row, 1 the column
                    // and 2 the value. r is a single-cell range, so its start equals its end.
                    ovalue = PageSource.getScenarioEntry(inputcells[burr]);
                    inputcell = scenario.addElement("inputCells");
                    inputcell.addAttribute("r", ColorMapReader.toRangeString(((Integer)ovalue[0]), (Integer)ovalue[1], (Integer)ovalue[0], (Integer)ovalue[1]));
                    inputcell.addAttribute("val", (String) ovalue[2]);
                }
            }
        }
    }

  /**
   * Format ids pair with the sheet's conditional regions by index, and only the shorter length is
   * used. For example, 5 ids and 3 regions give 3 formats. Exceptions are logged, so a failure
   * does not stop the rest of the export.
   */
  private void writeConditionalFormats(Element worksheet){
        try{
            // 条件格式的ID列表
            int[] all = (int[]) PageSource.getAttribute(210, 7);

            if(all == null || all.length <= 0)
                return;

            final Vector regs = sheet.getConditionalRegions();
            if(regs == null)
                return;

            int len = regs.size();
            int range_len = all.length;
            len = (len < range_len ? len : range_len);

            for(int a = 0; a < len; a++)
                writeConditionalFormat(worksheet, all[a], sheet.getName(), (RectRegion)regs.elementAt(a));

        }catch(Exception e){
          ObjectLayouter.logException(e);
        }
    }

    // 写出一个区域的条件格式
    private void writeConditionalFormat(Element worksheet, int cfid, String sheetName, RectRegion range){
        try{
            Object[] all;

            if(range.getRanges().length == 0)
            	return;
            all = PageSource.getFormatEntry(cfid);

            int len = ((int[]) all[5]).length, start;
            Element conditionalFormatting = null, cfRule, clement;
            Object[] ovalue;
            String type;
            int p1, n;
            Object p2;

            String sqref;
            int sysStartRow = range.getTop();
            int sysStartColumn = range.getLeft();

            // Every rule of this region shares this sqref.
            sqref = this.toDoorsSqref(range.getRanges());

            // A rule without an Integer at index 0 reuses the priority of the rule before it,
            // starting from 1.
            int priority = 1;
            for(int a = 0; a < len; a++){
            	ovalue = PageSource.getFormatEntry(((int[])all[5])[a]);
                type = ruleType(ovalue);
                //添加图标到xml的x14命名空间时，先存储需要添加的CfRule
                if("iconSet".equalsIgnoreCase(type)){
                    String ff = null;

                    if ( ovalue[10] != null )
                        ff = getIconSetName(((Integer)ovalue[10]).intValue());

                    if((ovalue[11] != null && ((Integer)ovalue[11]).intValue() == 1) || ff.equalsIgnoreCase("3Stars")
                                || ff.equalsIgnoreCase("3Triangles") || ff.equalsIgnoreCase("5Boxes")){
                        if(cellStyles2 == null)
                            cellStyles2 = new Hashtable();
                        String rg = randomGuid();
                        while (cellStyles2.get(rg) != null) {
							rg = randomGuid();
						}
						cellStyles2.put(randomGuid(), new Object[] { sqref, ovalue });
                        continue;
                    }
                }
                // The element is created on the first rule written inline. A region whose rules
                // all go to cellStyles2 gets no empty conditionalFormatting.
                if(conditionalFormatting == null){
                	conditionalFormatting = worksheet.addElement("conditionalFormatting");
                	conditionalFormatting.addAttribute("sqref", sqref);
                }
                cfRule = conditionalFormatting.addElement("cfRule");

                cfRule.addAttribute("type", type);

                //0、是否忽略还有的样式
                if (ovalue.length > 7 && ovalue[7] instanceof Boolean && (Boolean)ovalue[7])
                    cfRule.addAttribute("stopIfTrue", "1");

                if(ovalue[0] instanceof Integer)
                	priority = ((Integer)ovalue[0]).intValue();
                cfRule.addAttribute("priority", String.valueOf(priority));

                if(("cellIs".equals(type)) || ("expression".equals(type))){
                    // A null or negative operator index falls back to 0 in operatorNames.
                    start = ovalue[2] != null ? ((Integer)ovalue[2]).intValue() : 0;
                    if(start < 0)
                        start = 0;
                    cfRule.addAttribute("operator", ColorNames.OPERATOR_NAMES[start]);
                    p2 = ovalue[3];
                    this.addFormulaText(cfRule.addElement("formula"), p2);
                    p2 = ovalue[4];
                    if(p2 != null){
                        this.addFormulaText(cfRule.addElement("formula"), p2);
                    }
                } else if("top10".equals(type)){
                    //10、部分分布
					if ((ovalue[2] instanceof Integer)
							&& (((Integer) ovalue[2]).intValue() == 9 || ((Integer) ovalue[2]).intValue() == 11)) {
						cfRule.addAttribute("bottom", "1");
					}
					if ((ovalue[2] instanceof Integer)
							&& (((Integer) ovalue[2]).intValue() == 10 || ((Integer) ovalue[2]).intValue() == 11)) {
						cfRule.addAttribute("percent", "1");
					}
                    	cfRule.addAttribute("rank", ovalue[3] instanceof Integer ? ((Integer)ovalue[3]).toString() : String.valueOf(10) );

                } else if("aboveAverage".equals(type)){
                    //12、平均值
                    if(ovalue[2] instanceof Integer){
	                    // Codes 17, 19 and 21 fall through on purpose: each adds aboveAverage="0"
	                    // and then shares the stdDev of 16, 18 or 20. For example, 19 gives
	                    // aboveAverage="0" and stdDev="2". Code 13 means below, 14 equal or above,
	                    // and 15 equal or below. Any other code writes no attribute.
	                    switch(((Integer)ovalue[2]).intValue()){
	                        case 13:
	                            cfRule.addAttribute("aboveAverage", "0");
	                            break;
	                        case 14:
	                            cfRule.addAttribute("equalAverage", "1");
	                            break;
	                        case 15:
	                            cfRule.addAttribute("aboveAverage", "0");
	                            cfRule.addAttribute("equalAverage", "1");
	                            break;
	                        case 17:
	                            cfRule.addAttribute("aboveAverage", "0");
	                        case 16:
	                            cfRule.addAttribute("stdDev", "1");
	                            break;
	                        case 19:
	                            cfRule.addAttribute("aboveAverage", "0");
	                        case 18:
	                            cfRule.addAttribute("stdDev", "2");
	                            break;
	                        case 21:
	                            cfRule.addAttribute("aboveAverage", "0");
	                        case 20:
	                            cfRule.addAttribute("stdDev", "3");
	                            break;
	                    }
                    }
                } else if("containsErrors".equals(type)){
                    //7、包含错误值
                    RectRegion region = range;
                    CellRange[] rgs = region.getRanges();
                    int rrow = 0;
                    int rcol = 0;

                    // The formula is anchored at the top-left corner of all ranges. The loop
                    // starts at 1 because the region's own start is the first candidate.
                    // sysStartRow and sysStartColumn are declared outside the rule loop, so a
                    // lowered corner stays in effect for later rules of this region.
                    for(n = 1; n < rgs.length; n++){
                        rrow = rgs[n].getStartRow();
                        rcol = rgs[n].getStartColumn();
                        if(rrow < sysStartRow)
                            sysStartRow = rrow;
                        if(rcol < sysStartColumn)
                            sysStartColumn = rcol;
                    }

                    // The single-cell reference is relative, so it applies to each cell of the
                    // sqref in turn.
                    clement = cfRule.addElement("formula").addText( "ISERROR(" + ColorMapReader.toRangeString(sysStartRow, sysStartColumn, sysStartRow, sysStartColumn)+ ")");
                } else if("notContainsErrors".equals(type)){
                    //7、不包含错误值
                    clement = cfRule.addElement("formula").addText("NOT(ISERROR(" + ColorMapReader.toRangeString(sysStartRow, sysStartColumn, sysStartRow, sysStartColumn) + "))");
                } else if("containsBlanks".equals(type)){
                    //7、包含空值
                    clement = cfRule.addElement("formula").addText("LEN(TRIM(" + ColorMapReader.toRangeString(sysStartRow, sysStartColumn, sysStartRow, sysStartColumn)+ "))=0");
                } else if("notContainsBlanks".equals(type)){
                	//7、不包含空值
                     clement = cfRule.addElement("formula").addText("LEN(TRIM(" + ColorMapReader.toRangeString(sysStartRow, sysStartColumn, sysStartRow, sysStartColumn)+ "))>0");
                 } else if("timePeriod".equals(type)){
                	 //7、日期发生
                	 p1 = (ovalue[2] instanceof Integer ? ((Integer)ovalue[2]).intValue() : -1);
                	 String str = ColorMapReader.toRangeString(sysStartRow, sysStartColumn, sysStartRow, sysStartColumn);
                	 // Codes 27 to 35 map to time periods. Any other code writes neither
                	 // timePeriod nor a formula.
                	 if(p1 == 27){
                		 //今日
                		 cfRule.addAttribute("timePeriod", "today");
                		 clement = cfRule.addElement("formula");
                		 clement.setText("FLOOR(" + str + ", 1)=TODAY()");
                	 } else if(p1 == 26){
                		 //昨日
                		 cfRule.addAttribute("timePeriod", "yesterday");
                		 clement = cfRule.addElement("formula");
                		 clement.setText("FLOOR(" + str + ", 1)=TODAY()-1");
                	 } else if(p1 == 28){
                		 //明日
                		 cfRule.addAttribute("timePeriod", "tomorrow");
                		 clement = cfRule.addElement("formula");
                		 clement.setText("FLOOR(" + str + ", 1)=TODAY()+1");
                	 } else if(p1 == 29){
                		 //最近7天
                		 cfRule.addAttribute("timePeriod", "last7Days");
                		 clement = cfRule.addElement("formula");
                		 // FLOOR drops the time of day. With today at serial 100, cells from 94 to
                		 // 100 match.
                		 clement.setText("AND(TODAY()-FLOOR(" + str +",1)<=6,FLOOR(" + str + ",1)<=TODAY())");
                	 } else if(p1 == 30){
                		 //上一周
                		 cfRule.addAttribute("timePeriod", "lastWeek");
                		 clement = cfRule.addElement("formula");
                		 // WEEKDAY returns 1 for Sunday. On a Wednesday (4), this matches cells 4
                		 // to 10 days back, which is the previous Sunday through Saturday.
                		 clement.setText("AND(TODAY()-ROUNDDOWN(" + str + ",0)>=(WEEKDAY(TODAY())),TODAY()-ROUNDDOWN(" + str + ",0)<(WEEKDAY(TODAY())+7))");
                	 } else if(p1 == 31){
                		 //本周
                		 cfRule.addAttribute("timePeriod", "thisWeek");
                		 clement = cfRule.addElement("formula");
                		 // On a Wednesday, this matches cells up to 3 days back and up to 3 days
                		 // ahead, which is the current Sunday through Saturday.
                		 clement.setText("AND(TODAY()-ROUNDDOWN(" + str + ",0)<=WEEKDAY(TODAY())-1,ROUNDDOWN(" + str + ",0)-TODAY()<=7-WEEKDAY(TODAY()))");
                	 } else if(p1 == 32){
                		 //下周
                		 cfRule.addAttribute("timePeriod", "nextWeek");
                		 clement = cfRule.addElement("formula");
                		 // On a Wednesday, this matches cells 4 to 10 days ahead, which is the
                		 // next Sunday through Saturday.
                		 clement.setText("AND(ROUNDDOWN(" + str + ",0)-TODAY()>(7-WEEKDAY(TODAY())),ROUNDDOWN(" + str + ",0)-TODAY()<(15-WEEKDAY(TODAY())))");
                	 } else if(p1 == 33){
                		 //上月
                		 cfRule.addAttribute("timePeriod", "lastMonth");
                		 clement = cfRule.addElement("formula");
                		 // EDATE(TODAY(),-1) moves the year along with the month, so in January
                		 // this compares against December of the year before.
                		 clement.setText("AND(MONTH(" + str + ")=MONTH(EDATE(TODAY(),0-1)),YEAR(" + str + ")=YEAR(EDATE(TODAY(),0-1)))");
                	 } else if(p1 == 34){
                		 //本月
                		 cfRule.addAttribute("timePeriod", "thisMonth");
                		 clement = cfRule.addElement("formula");
                		 clement.setText("AND(MONTH(" + str + ")=MONTH(TODAY()),YEAR(" + str + ")=YEAR(TODAY()))");
                	 } else if(p1 == 35){
                		 //下月
                		 cfRule.addAttribute("timePeriod", "nextMonth");
                		 clement = cfRule.addElement("formula");
                		 clement.setText("AND(MONTH(" + str + ")=MONTH(EDATE(TODAY(),0+1)),YEAR(" + str + ")=YEAR(EDATE(TODAY(),0+1)))");
                	 }
                } else if("colorScale".equalsIgnoreCase(type)){
                    Element colorScale = cfRule.addElement("colorScale");

                    Element cfvo, color;
                    String tp = null;
                    // cfvoNum 1 means a three-point scale. Otherwise only min and max are written,
                    // with two colors. The indices used are: min 1, 2, 3 with color 10; mid 11,
                    // 12, 4 with color 13; max 14, 15, 16 with color 17.
                    int cfvoNum = ovalue[8] instanceof Integer ? ((Integer)ovalue[8]).intValue() : -1;

                    //最小值
                    cfvo = colorScale.addElement("cfvo");
                    // When cfvoType gives null, the type falls back to min or max and no val is
                    // written.
                    tp = cfvoType( (Integer)ovalue[1], (Integer)ovalue[2]);
                    cfvo.addAttribute("type", tp==null?"min":tp);
                    if ( tp != null )
                        cfvo.addAttribute("val", toFormulaString((Object)ovalue[3]) );

                    //中间值
                    if ( cfvoNum == 1 ) {
                        cfvo = colorScale.addElement("cfvo");
                        tp = cfvoType( (Integer)ovalue[11], (Integer)ovalue[12]);
                        cfvo.addAttribute("type", tp==null?"min":tp);
                        if ( tp != null )
                            cfvo.addAttribute("val", toFormulaString((Object)ovalue[4]) );
                    }

                    //最大值
                    cfvo = colorScale.addElement("cfvo");
                    tp = cfvoType( (Integer)ovalue[14], (Integer)ovalue[15]);

                    // A CellValue at index 16 forces the max type to formula, whatever cfvoType
                    // returned.
                    if ( ovalue[16] instanceof CellValue ) {
                        tp = "formula";
                    }

                    cfvo.addAttribute("type", tp==null?"max":tp);
                    if ( tp != null )
                        cfvo.addAttribute("val", toFormulaString((Object)ovalue[16]) );

                        //颜色
                    color = colorScale.addElement("color");
                    // Colors are written after all cfvo elements, one for each cfvo and in the
                    // same order.
                    color.addAttribute("rgb", ColorMapReader.intToHex8(((Integer)ovalue[10]).intValue()));
                    if ( cfvoNum == 1 ) {
                        color = colorScale.addElement("color");
                        color.addAttribute("rgb", ColorMapReader.intToHex8(((Integer)ovalue[13]).intValue()));
                    }

                    color = colorScale.addElement("color");
                    color.addAttribute("rgb", ColorMapReader.intToHex8(((Integer)ovalue[17]).intValue()));

                } else if ("containsText".equalsIgnoreCase(type)){
                    cfRule.addAttribute("operator", "containsText");
                    cfRule.addAttribute("text", String.valueOf(ovalue[9]));

                    // The text attribute above keeps the leading "=". Only the SEARCH formula uses
                    // the text without it.
                    if (String.valueOf(ovalue[9]).startsWith("="))
                        ovalue[9] = String.valueOf(ovalue[9]).substring(1, String.valueOf(ovalue[9]).length());

                    RectRegion region = range;
                    CellRange[] rgs = region.getRanges();
                    int rrow = 0;
                    int rcol = 0;

                    for(n = 1; n < rgs.length; n++){
                        rrow = rgs[n].getStartRow();
                        rcol = rgs[n].getStartColumn();
                        if(rrow < sysStartRow)
                            sysStartRow = rrow;
                        if(rcol < sysStartColumn)
                            sysStartColumn = rcol;
                    }

                    cfRule.addElement("formula").setText("NOT(ISERROR(SEARCH(\""+ovalue[9]+"\", " + ColorMapReader.toRangeString(sysStartRow, sysStartColumn, sysStartRow, sysStartColumn) + ")))");

                } else if ("notContainsText".equalsIgnoreCase(type)){
                    cfRule.addAttribute("operator", "notContainsText");
                    cfRule.addAttribute("text", String.valueOf(ovalue[9]));

                    cfRule.addElement("formula").setText("ISERROR(SEARCH(\""+ovalue[9]+"\", " + ColorMapReader.toRangeString(sysStartRow, sysStartColumn, sysStartRow, sysStartColumn) + "))");

                } else if ("beginsWith".equalsIgnoreCase(type)){
                     cfRule.addAttribute("operator", "beginsWith");
                     cfRule.addAttribute("text", String.valueOf(ovalue[9]));

                     cfRule.addElement("formula").setText("LEFT(" + "A1" + ",LEN(\"" + ovalue[9] + "\"))=\"" + ovalue[9] + "\"");

                }else if ("endsWith".equalsIgnoreCase(type)){
                     cfRule.addAttribute("operator", "endsWith");
                     cfRule.addAttribute("text", String.valueOf(ovalue[9]));

                     cfRule.addElement("formula").setText("RIGHT(" + "A1" + ",LEN(\"" + ovalue[9] + "\"))=\"" + ovalue[9] + "\"");

                } else if ("dataBar".equalsIgnoreCase(type)) {
                    Element dataBar = cfRule.addElement("dataBar");

                    // A value of 0 at index 12 hides the cell value behind the bar.
                    if ( ((Integer)ovalue[12]).intValue() == 0 )
                        dataBar.addAttribute("showValue", "0");

                    Element cfvoMin = dataBar.addElement("cfvo");
                    Element cfvoMax = dataBar.addElement("cfvo");

                    String valueString;

                    {
                        //Min值
                    	valueString = String.valueOf(ovalue[3]);

                        // 8: 百分比类型
                        if ( ((Integer)ovalue[1]).intValue() == 8 )
                            cfvoMin.addAttribute("type", "percent");
                        else
                            cfvoMin.addAttribute("type", "min");

                        // A non-empty, non-numeric value gets "=" so it is read as a formula. For
                        // example, "B2" becomes "=B2", while "50" and "" stay as they are.
                        if (!isNumericText(valueString) && (valueString.length() > 0)) {
							valueString = "=" + valueString;
						}

                        cfvoMin.addAttribute("val", valueString);

                        //Max值
                        valueString = String.valueOf(ovalue[4]);
                        // 0: 数值类型
                        if ( ((Integer)ovalue[10]).intValue() == 0 )
                            cfvoMax.addAttribute("type", "num");
                        else
                            cfvoMax.addAttribute("type", "max");

                        if (!isNumericText(valueString) && (valueString.length() > 0)) {
							valueString = "=" + valueString;
						}

                        cfvoMax.addAttribute("val", valueString);
                    }

                    //颜色
                    Element color = dataBar.addElement("color");
                    color.addAttribute("rgb", ColorMapReader.intToHex8(((Integer)ovalue[14]).intValue()));
                    //x14扩展
                    {
                        // The namespace is created once and reused for every later dataBar in this
                        // context.
                        if ( x14Namespace == null )
                            x14Namespace = new Namespace( "x14","http://schemas.microsoft.com/office/spreadsheetml/2009/9/main");

                        final Element extLst = cfRule.addElement("extLst");
                        final Element ext = extLst.addElement("ext");
                        ext.add(x14Namespace);

                        // The uri is a fixed constant, unlike the id below, which is new for each
                        // rule.
                        ext.addAttribute("uri", "{B025F937-C7B1-47D3-B67F-A62EFF666E3E}");
                        if(cellStyles2 == null)
                            cellStyles2 = new Hashtable();

                        // A GUID is redrawn until it is unused in cellStyles2, so each id is
                        // unique within this context. The same string is both the map key and the
                        // x14:id text, which links the two.
                        String uuid = randomGuid();
                        while (cellStyles2.get(uuid) != null) {
                            uuid = randomGuid();
                        }

                        Element id = ext.addElement(new QName("id", x14Namespace));
                        id.setText(uuid);

                        cellStyles2.put(uuid, new Object[]{sqref, ovalue});
                    }
                    // 数据条规则不再写图标集和dxfId
                    continue;
                }

                // Thresholds are written in order: a fixed percent 0, then the optional ones at 24
                // and 20, then 4 and 3. A three-icon set with 20 and 24 empty writes three cfvo.
                if ("iconSet".equalsIgnoreCase(type)){
                    Element iconSet = cfRule.addElement("iconSet");
                    String ff = null;

                    if ( ovalue[10] != null )
                        ff = getIconSetName(((Integer)ovalue[10]).intValue());

                    if (ff != null) {
						iconSet.addAttribute("iconSet", ff);
					}

                    if ( ovalue[12] != null && ((Integer)ovalue[12]).intValue() == 0 )
                        iconSet.addAttribute("showValue", "0");

                    if ( ovalue[13] != null && ((Integer)ovalue[13]).intValue() == 1 )
                        iconSet.addAttribute("reverse", "1");

                    // 第一个阈值: 百分比 0
                    addCfvo(iconSet, null, 8, -1, 0, -1, false);
                    // An optional threshold is written only when it is formula storage or a number
                    // above zero.
                    if (ovalue[24] != null){
                        if (ovalue[24] instanceof SheetStorage || ((Number)ovalue[24]).doubleValue() > 0)
                            addCfvo(iconSet, null, ((Integer)ovalue[22]).intValue(), ((Integer)ovalue[23]).intValue(), ovalue[24], ((Integer)ovalue[25]).intValue(), false);
                    }

                    if (ovalue[20] != null){
                        if(ovalue[20] instanceof SheetStorage || ((Number)ovalue[20]).doubleValue() > 0)
                            addCfvo(iconSet, null, ((Integer)ovalue[18]).intValue(), ((Integer)ovalue[19]).intValue(), ovalue[20], ((Integer)ovalue[21]).intValue(), false);
                    }
                    addCfvo(iconSet, null, ((Integer)ovalue[15]).intValue(), ((Integer)ovalue[16]).intValue(), ovalue[4], ((Integer)ovalue[17]).intValue(), false);
                    addCfvo(iconSet, null, (Integer)ovalue[1], (Integer)ovalue[2], ovalue[3], (Integer)ovalue[14], false);
                }

                //4、彩色条件
                p1 = (ovalue[5] != null ? ((Integer)ovalue[5]).intValue() : -1);
                if( p1 > -1 & dxfList != null){
                	n = dxfList.indexOf(Integer.valueOf(p1));
                	if (n >= 0){
                		cfRule.addAttribute("dxfId", String.valueOf(n));
                    }
                }
            }
        }catch(Exception e){
          ObjectLayouter.logException(e);
        }
    }

// rule id -> {sqref, rule data}

    /**
     * Writes the rules in cellStyles2 as x14 conditional formats inside a new extLst under
     * extElement. With no rules nothing is written, not even the extLst.
     */
    private void writeX14CondFormats(Element extElement) {
        if (cellStyles2 == null || cellStyles2.size() <= 0) return;
        Hashtable extRangeVector = new Hashtable();
        Element extLstNode = extElement.addElement("extLst");
        Element ext = extLstNode.addElement("ext");
        if (x14Namespace == null) {
            // Created once and reused on later calls.
            x14Namespace = new Namespace("x14", "http://schemas.microsoft.com/office/spreadsheetml/2009/9/main");
        }
        ext.add(x14Namespace);
        ext.addAttribute("uri", "{78C0D931-6437-407d-A8EE-F0AAD7539E65}");
        Element condFmtsNode = ext.addElement(new QName("conditionalFormattings", x14Namespace));
        Enumeration e = cellStyles2.keys();
        Object[] rs = null;
        Element condFmtNode = null;
        Element cfRuleNode = null;
        Namespace nameSpace = new Namespace("xm", "http://schemas.microsoft.com/office/excel/2006/main");
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            Object[] allRS = (Object[]) cellStyles2.get(key);
            rs = (Object[]) allRS[1];
            // Rules are grouped by their range string, so each distinct sqref gets a single
            // conditionalFormatting element. Hashtable keys come back in no fixed order, so
            // neither the groups nor their rules follow insertion order.
            condFmtNode = (Element) extRangeVector.get(allRS[0]);
            if (condFmtNode == null) {
                condFmtNode = condFmtsNode.addElement(new QName("conditionalFormatting", x14Namespace));
                condFmtNode.add(nameSpace);
                extRangeVector.put((String) allRS[0], condFmtNode);
            }
            cfRuleNode = condFmtNode.addElement(new QName("cfRule", x14Namespace));
            String type = ruleType(rs);
            cfRuleNode.addAttribute("type", type);
            cfRuleNode.addAttribute("id", key);

            int r = -1;
            if ("dataBar".equals(type)) {
                Element dataBarNode = cfRuleNode.addElement(new QName("dataBar", x14Namespace));
                dataBarNode.addAttribute("minLength", "0");
                dataBarNode.addAttribute("maxLength", "100");
                if (((Integer) rs[13]).intValue() == 0) {
                    dataBarNode.addAttribute("gradient", "0");
                }
                if (((Integer) rs[15]).intValue() == 1) {
                    dataBarNode.addAttribute("border", "1");
                }
                // The same rs[19] test writes negativeBorderColor below, so this attribute and
                // that color always appear together.
                if (rs[19] != null && rs[19] instanceof Integer) {
                    dataBarNode.addAttribute("negativeBarBorderColorSameAsPositive", "0");
                }
                // r doubles as a flag here. It is 1 when the negative bar reuses the positive
                // color, and that suppresses negativeFillColor further down.
                r = 0;
                if (rs[23] != null && ((Boolean) rs[23]).booleanValue()) {
                    dataBarNode.addAttribute("negativeBarColorSameAsPositive", "1");
                    r = 1;
                }
                if (rs[17] != null && rs[17] instanceof Integer) {
                    if (((Integer) rs[17]).intValue() == 1) {
                        dataBarNode.addAttribute("direction", "leftToRight");
                    } else if (((Integer) rs[17]).intValue() == 2) {
                        dataBarNode.addAttribute("direction", "rightToLeft");
                    }
                }
                // A minimum of kind 8 is written as a percent with rs[3] as its formula, and any
                // other kind becomes autoMin. The maximum is a number from rs[4] only when rs[10]
                // is 0; otherwise it is autoMax.
                if (((Integer) rs[1]).intValue() == 8) {
                    Element cfvo = dataBarNode.addElement(new QName("cfvo", x14Namespace));
                    cfvo.addAttribute("type", "percent");
                    cfvo.addElement("xm:f").addText(String.valueOf(rs[3]));
                } else {
                    dataBarNode.addElement(new QName("cfvo", x14Namespace))
                            .addAttribute("type", "autoMin");
                }
                if (((Integer) rs[10]).intValue() == 0) {
                    Element cfvo = dataBarNode.addElement(new QName("cfvo", x14Namespace));
                    cfvo.addAttribute("type", "num");
                    cfvo.addElement("xm:f").addText(String.valueOf(rs[4]));
                } else {
                    dataBarNode.addElement(new QName("cfvo", x14Namespace))
                            .addAttribute("type", "autoMax");
                }
                // The border color is written only when the border is on, matching the border
                // attribute above.
                if (((Integer) rs[15]).intValue() == 1 && rs[16] != null) {
                    dataBarNode.addElement(new QName("borderColor", x14Namespace))
                            .addAttribute("rgb", ColorMapReader.intToHex8(((Integer) rs[16]).intValue()));
                }

                if (r == 0 && rs[18] != null) {
                    dataBarNode.addElement(new QName("negativeFillColor", x14Namespace))
                            .addAttribute("rgb", ColorMapReader.intToHex8(((Integer) rs[18]).intValue()));
                }
                if (rs[19] != null && rs[19] instanceof Integer) {
                    dataBarNode.addElement(new QName("negativeBorderColor", x14Namespace))
                            .addAttribute("rgb", ColorMapReader.intToHex8(((Integer) rs[19]).intValue()));
                }
                if (rs[21] != null) {
                    dataBarNode.addElement(new QName("axisColor", x14Namespace))
                            .addAttribute("rgb", ColorMapReader.intToHex8(((Integer) rs[21]).intValue()));
                }
                // data bar rules get no dxfId
                continue;
            } else if ("iconSet".equalsIgnoreCase(type)) {
                // Priority defaults to 1 when rs[6] is missing or is not an Integer.
                r = 1;
                if (rs.length > 6 && rs[6] instanceof Integer) {
                    r = ((Integer) rs[6]).intValue();
                }
                cfRuleNode.addAttribute("priority", String.valueOf(r));
                Element iconSetNode = cfRuleNode.addElement(new QName("iconSet", x14Namespace));
                Object oValue = null;
                if (rs[10] != null) {
                    oValue = getIconSetName((Integer) rs[10]);
                }
                if (oValue != null) {
                    iconSetNode.addAttribute("iconSet", (String) oValue);
                }
                if (rs[11] != null && ((Integer) rs[11]).intValue() == 1) {
                    iconSetNode.addAttribute("custom", "1");
                }
                if (rs[12] != null && ((Integer) rs[12]).intValue() == 0) {
                    iconSetNode.addAttribute("showValue", "0");
                }
                if (rs[13] != null && ((Integer) rs[13]).intValue() == 1) {
                    iconSetNode.addAttribute("reverse", "1");
                }
                // The lowest threshold is always a percent of 0. The remaining thresholds come
                // from rs[24], rs[20], rs[4] and rs[3], in that order.
                addCfvo(iconSetNode, nameSpace, 8, -1, 0, -1, true);
                // The two optional thresholds are written only when the value is a SheetStorage or
                // a number above zero. A zero or negative number counts as absent.
                if (rs[24] != null && (rs[24] instanceof SheetStorage
                        || ((Number) rs[24]).doubleValue() > 0)) {
                    addCfvo(iconSetNode, nameSpace, ((Integer) rs[22]).intValue(), ((Integer) rs[23]).intValue(), rs[24], ((Integer) rs[25]).intValue(), true);
                }
                if (rs[20] != null && (rs[20] instanceof SheetStorage
                        || ((Number) rs[20]).doubleValue() > 0)) {
                    addCfvo(iconSetNode, nameSpace, ((Integer) rs[18]).intValue(), ((Integer) rs[19]).intValue(), rs[20], ((Integer) rs[21]).intValue(), true);
                }
                addCfvo(iconSetNode, nameSpace, ((Integer) rs[15]).intValue(), ((Integer) rs[16]).intValue(), rs[4], ((Integer) rs[17]).intValue(), true);
                addCfvo(iconSetNode, nameSpace, ((Integer) rs[1]).intValue(), ((Integer) rs[2]).intValue(), rs[3], ((Integer) rs[14]).intValue(), true);
                // Icon ids are taken in the order rs[26], rs[25], rs[21], rs[17], rs[14]. A value
                // of -1 writes a NoIcons entry with iconId 0, and a positive id is looked up in
                // the table. Zero or any other negative value writes no cfIcon.
                int[] intA = new int[]{((Integer) rs[26]).intValue(), ((Integer) rs[25]).intValue(), ((Integer) rs[21]).intValue(), ((Integer) rs[17]).intValue(), ((Integer) rs[14]).intValue()};
                // icon ids per icon set: the row is the icon set, the column the icon id within it
                int[][] a = ConditionalFormatColors.MAP_ATTR_GALLERY;
                // b carries a match out of the inner loop so the outer search stops too. The first
                // row that holds the id wins, and an id found in no row writes nothing.
                boolean b = false;
                for (int i = 0; i < intA.length; i++) {
                    r = intA[i];
                    if (r == -1) {
                        Element cfIcon = iconSetNode.addElement(new QName("cfIcon", x14Namespace));
                        cfIcon.addAttribute("iconSet", "NoIcons");
                        cfIcon.addAttribute("iconId", "0");
                    } else if (r > 0) {
                        for (int n = 0; n < a.length; n++) {
                            for (int j = 0, len = a[n].length; j < len; j++) {
                                if (r == a[n][j]) {
                                    Element cfIcon = iconSetNode.addElement(new QName("cfIcon", x14Namespace));
                                    // The row index is passed to getIconSetName, so table rows must
                                    // follow its 0 to 19 numbering.
                                    cfIcon.addAttribute("iconSet", getIconSetName(n));
                                    cfIcon.addAttribute("iconId", String.valueOf(j));
                                    b = true;
                                    break;
                                }
                            }
                            if (b) {
                                b = false;
                                break;
                            }
                        }
                    }
                }
            }
            // r is reset because the icon set branch leaves the last icon id in it.
            r = -1;
            if (rs[5] != null) {
                r = ((Integer) rs[5]).intValue();
            }

            if (r > -1) {
                // dxfId is the position of the style index in dxfList, not the index itself. A
                // style that is not in the list gets no dxfId. Example: dxfList [7, 3] and rs[5] =
                // 3 give dxfId="1".
                int d = dxfList.indexOf(Integer.valueOf(r));
                if (d >= 0) {
                    cfRuleNode.addAttribute("dxfId", String.valueOf(d));
                }
            }
        }
        // write sqref
        e = extRangeVector.keys();
        Element condFmtNode2 = null;
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            condFmtNode2 = (Element) extRangeVector.get(key);
            condFmtNode2.addElement(new QName("sqref", nameSpace)).setText(key);
        }
        // The table is used up here: a second call finds it null and writes nothing.
        cellStyles2.clear();
        cellStyles2 = null;
    }

    /**
     * Twelve random hex digits form the last group after a fixed prefix, for example
     * "...-3F9A0C11B2E7}". Math.random gives no guarantee of uniqueness.
     */
    private static String randomGuid() {
        StringBuffer sb = new StringBuffer();
        int n, i = 0, cnt = 12;
        while (true) {
            if (i >= cnt) {
                break;
            }
            // Math.random() is always below 1, so n is 0 to 15.
            n = (int) (Math.random() * 16);
            sb.append(toHexDigit(n));
            i++;
        }
        return "{0C2537F3-0000-0000-0500-".concat(sb.toString().concat("}"));
    }

    /**
     * Values 0 to 9 map to '0' to '9' (48 is '0'), and 10 to 15 map to uppercase 'A' to 'F'.
     * Anything else gives '0'. Example: 11 gives 65 + 1, which is 'B'.
     */
    private static char toHexDigit(int n) {
        if (n < 10 || n > 15)
            return (n < 0 || n > 9) ? '0' : (char) (n + 48);
        char c = (char) (n + 65 - 10);
        return c;
    }

    /**
     * A null value writes no cfvo. The x14 form puts the value in an f child in the given
     * namespace, and the plain form uses a val attribute. type 4 adds gte="0". seg goes through
     * cfvoType with -1, so seg 0 becomes "num" and an unknown seg leaves out the type attribute.
     */
    private void addCfvo(Element node, Namespace nameSpace, int seg, int type, Object value, int dataType, boolean x14) {
        if (value == null) return;
        Element cfvo = null;
        cfvo = x14 ? node.addElement(new QName("cfvo", x14Namespace)) : node.addElement("cfvo");
        String str = cfvoType(seg, -1);
        if (str != null) {
            cfvo.addAttribute("type", str);
        }
        if (type == 4) {
            cfvo.addAttribute("gte", "0");
        }
        if (x14) {
            cfvo.addElement(new QName("f", nameSpace)).setText(toFormulaString(value));
        } else {
            cfvo.addAttribute("val", toFormulaString(value));
        }
    }

    /**
     * seg1 1 is formula, 8 is percent and 9 is percentile. seg1 0 is num only with seg2 7, 2, 6 or
     * -1; otherwise no type is returned.
     */
    private String cfvoType(int seg1, int seg2) {
        if (seg1 == 1) return "formula";
        if (seg1 == 0 && (seg2 == 7 || seg2 == 2 || seg2 == 6 || seg2 == -1))
            return "num";
        else if (seg1 == 8) return "percent";
        else if (seg1 == 9) return "percentile";
        return null;
    }

    /**
     * Missing or short rule data, a null element 8, or an unknown kind all fall back to cellIs.
     * Kind 4 is refined by elements 1 and 2, and text matches other than 22 to 25 stay cellIs.
     */
    private String ruleType(Object[] ruleDatas) {
        if (ruleDatas == null || ruleDatas.length <= 8 || ruleDatas[8] == null)
            return "cellIs";
        switch (((Integer) ruleDatas[8]).intValue()) {
            // Kinds 0 and 1 both write colorScale.
            case 0:
            case 1:
                return "colorScale";
            case 2:
                return "dataBar";
            case 3:
                return "iconSet";
            case 4:
                if (((Integer) ruleDatas[1]).intValue() == 6)
                    return "containsErrors";
                if (((Integer) ruleDatas[1]).intValue() == 7)
                    return "notContainsErrors";
                if (((Integer) ruleDatas[1]).intValue() == 4)
                    return "containsBlanks";
                if (((Integer) ruleDatas[1]).intValue() == 5)
                    return "notContainsBlanks";
                if (((Integer) ruleDatas[1]).intValue() == 3) return "timePeriod";
                if (((Integer) ruleDatas[1]).intValue() == 2) {
                    if (((Integer) ruleDatas[2]).intValue() == 22) return "containsText";
                    if (((Integer) ruleDatas[2]).intValue() == 23)
                        return "notContainsText";
                    if (((Integer) ruleDatas[2]).intValue() == 24) return "beginsWith";
                    if (((Integer) ruleDatas[2]).intValue() == 25) return "endsWith";
                }
                return "cellIs";
            case 5:
                return "top10";
            case 6:
                return "aboveAverage";
            case 7:
                // Element 2 equal to 36 means duplicates, and every other value is taken as unique
                // values.
                if (36 == ((Integer) ruleDatas[2]).intValue())
                    return "duplicateValues";
                else
                    return "uniqueValues";
            case 8:
                return "expression";
            default:
                return "cellIs";
        }
    }

    private void writeDataValidations(Element worksheetNode) {
        Vector dataValidations = collectValidations();
        // A null or empty list writes no dataValidations element.
        int cnt = dataValidations == null ? 0 : dataValidations.size();
        if (cnt == 0) return;
        Hashtable hashtable = null;
        Hashtable hashtable0 = null;
        String key = null;
        StringBuilder sb = new StringBuilder();
        Object o0 = -1;
        String s = null;
        // neighbouring validations with equal settings are merged into one with a joined sqref
        for (int i = 1; i < cnt; i++) {
            hashtable = (Hashtable) dataValidations.get(i - 1);
            hashtable0 = (Hashtable) dataValidations.get(i);
            int size = hashtable.size();
            if (size == hashtable0.size()) {
                key = "showInputMessage";
                s = (String) hashtable.get(key);
                key = (String) hashtable0.get(key);

                if (valuesDiffer(s, key)) {
                    // This closes a run: the joined sqref is stored in the surviving entry at o0
                    // before the buffer is reset.
                    if ((int) o0 > -1 && sb.length() > 0) {
                        ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
                        o0 = -1;
                        sb.setLength(0);
                    }
                    continue;
                }
                key = "prompt";
                s = (String) hashtable.get(key);
                key = (String) hashtable0.get(key);

                if (valuesDiffer(s, key)) {

                    if ((int) o0 > -1 && sb.length() > 0) {
                        ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
                        o0 = -1;
                        sb.setLength(0);
                    }
                    continue;
                }
                key = "allowBlank";
                s = (String) hashtable.get(key);
                key = (String) hashtable0.get(key);

                if (valuesDiffer(s, key)) {

                    if ((int) o0 > -1 && sb.length() > 0) {
                        ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
                        o0 = -1;
                        sb.setLength(0);
                    }
                    continue;
                }
                key = "formula1";
                s = (String) hashtable.get(key);
                key = (String) hashtable0.get(key);

                if (valuesDiffer(s, key)) {
                    if ((int) o0 > -1 && sb.length() > 0) {
                        ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
                        o0 = -1;
                        sb.setLength(0);
                    }
                    continue;
                }
                key = "formula2";
                s = (String) hashtable.get(key);
                key = (String) hashtable0.get(key);

                if (valuesDiffer(s, key)) {
                    if ((int) o0 > -1 && sb.length() > 0) {
                        ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
                        o0 = -1;
                        sb.setLength(0);
                    }
                    continue;
                }
                key = "showDropDown";
                s = (String) hashtable.get(key);
                key = (String) hashtable0.get(key);

                if (valuesDiffer(s, key)) {
                    if ((int) o0 > -1 && sb.length() > 0) {
                        ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
                        o0 = -1;
                        sb.setLength(0);
                    }
                    continue;
                }
                key = "errorStyle";
                s = (String) hashtable.get(key);
                key = (String) hashtable0.get(key);

                if (valuesDiffer(s, key)) {
                    if ((int) o0 > -1 && sb.length() > 0) {
                        ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
                        o0 = -1;
                        sb.setLength(0);
                    }
                    continue;
                }
                key = "errorTitle";
                s = (String) hashtable.get(key);
                key = (String) hashtable0.get(key);

                if (valuesDiffer(s, key)) {
                    if ((int) o0 > -1 && sb.length() > 0) {
                        ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
                        o0 = -1;
                        sb.setLength(0);
                    }
                    continue;
                }
                key = "operator";
                s = (String) hashtable.get(key);
                key = (String) hashtable0.get(key);

                if (valuesDiffer(s, key)) {
                    if ((int) o0 > -1 && sb.length() > 0) {
                        ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
                        o0 = -1;
                        sb.setLength(0);
                    }
                    continue;
                }
                key = "error";
                s = (String) hashtable.get(key);
                key = (String) hashtable0.get(key);
                if (valuesDiffer(s, key)) {
                    if ((int) o0 > -1 && sb.length() > 0) {
                        ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
                        o0 = -1;
                        sb.setLength(0);
                    }
                    continue;
                }

                key = "type";
                s = (String) hashtable.get(key);
                key = (String) hashtable0.get(key);

                if (valuesDiffer(s, key)) {
                    if ((int) o0 > -1 && sb.length() > 0) {
                        ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
                        o0 = -1;
                        sb.setLength(0);
                    }
                    continue;
                }
                key = "promptTitle";
                s = (String) hashtable.get(key);
                key = (String) hashtable0.get(key);
                if (valuesDiffer(s, key)) {
                    if ((int) o0 > -1 && sb.length() > 0) {
                        ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
                        o0 = -1;
                        sb.setLength(0);
                    }
                    continue;
                }
                key = "showErrorMessage";
                s = (String) hashtable.get(key);
                key = (String) hashtable0.get(key);

                if (valuesDiffer(s, key)) {
                    if ((int) o0 > -1 && sb.length() > 0) {
                        ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
                        o0 = -1;
                        sb.setLength(0);
                    }
                    continue;
                }
                String sq = (String) hashtable.get("sqref");
                String sq0 = (String) hashtable0.get("sqref");
                if (sb.length() == 0) {
                    sb.append(sq).append(" ").append(sq0);
                } else {
                    sb.append(" ").append(sq0);
                }
                // drop the previous entry; the current one moves to its place and takes the joined sqref
                o0 = Integer.valueOf(--i);
                dataValidations.remove((int) o0);
                cnt--;
            } else if ((int) o0 > -1 && sb.length() > 0) {
                ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
                o0 = -1;
                sb.setLength(0);
            }
        }
        // Flushes a run that lasts to the end of the list, since the loop never closes it.
        if ((int) o0 > -1 && sb.length() > 0) {
            ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
            o0 = -1;
            sb.setLength(0);
        }
        Element dataValidationsNode = worksheetNode.addElement("dataValidations");
        // count is the number of entries left after merging.
        dataValidationsNode.addAttribute("count", String.valueOf(cnt));
        Element dataValidationNode = null;

        Enumeration en = null;
        Object va = null;
        String[] names = null;
        for (int i = 0; i < cnt; i++) {
            dataValidationNode = dataValidationsNode.addElement("dataValidation");
            hashtable = (Hashtable) dataValidations.get(i);

            en = hashtable.keys();
            va = null;
            // formula1 and then formula2 become child elements, in that order. They are removed so
            // they are not repeated as attributes. Every other key, sqref included, becomes an
            // attribute in Hashtable order.
            names = new String[]{"formula2", "formula1"};
            for (int j = names.length - 1; j >= 0; j--) {
                va = hashtable.get(names[j]);
                if (va != null) {
                    dataValidationNode.addElement(names[j]).setText((String) va);
                }
                hashtable.remove(names[j]);
            }
            while (en.hasMoreElements()) {
                key = (String) en.nextElement();
                dataValidationNode.addAttribute(key, (String) hashtable.get(key));
            }
        }
    }

    /**
     * Two nulls are equal, a null and a value differ, and text is compared without case, so "TRUE"
     * and "true" match.
     */
    private boolean valuesDiffer(String prev, String curr) {
        if (prev == null && curr != null || prev != null && curr == null
                || prev != null && !prev.equalsIgnoreCase(curr))
            return true;
        return false;
    }

    /**
     * The ext is added to an existing extLst instead of creating a second one.
     */
    private void writeMulValidations(Element worksheetNode) {
        int[] intA = (int[]) CellDataStore.getEntryIndexes(210, 19);
        if (intA == null || intA.length <= 0) return;
        Element extLstNode = worksheetNode.element("extLst");
        if (extLstNode == null) {
            extLstNode = worksheetNode.addElement("extLst");
        }
        Element mulValidationsNode = extLstNode.addElement("ext").addElement("mulValidations");
        Object[] datas = null;
        Object[] validationDatas = null;
        int r = -1, c = -1;
        String s = "", ss = "", sqref = null;
        Object o = null;
        for (int i = 0; i < intA.length; i++) {
            datas = CellDataStore.getEntry(intA[i]);
            r = ((Integer) datas[1]).intValue();
            c = ((Integer) datas[2]).intValue();
            ss = (String) datas[3];
            Vector ve = (Vector) datas[4];
            validationDatas = CellDataStore.getEntry(((Integer) datas[5]).intValue());
            // Each entry covers a single cell, so sqref is one cell reference.
            sqref = ColorMapReader.toCellReference(r, c);

            o = validationDatas[3];
            s = formulaToText(o, 0, 0,true);
            // Formula text that starts with '=' and is longer than one character is kept; anything
            // else is quoted. Example: abc becomes "abc", and a lone = becomes "=".
            if (s.length() <= 1 || s.charAt(0) != '=')
                s = new StringBuilder("\"").append(s).append("\"").toString();
            Element mulValidationNode = mulValidationsNode.addElement("mulValidation");
            mulValidationNode.addAttribute("sqref", sqref);
            mulValidationNode.addAttribute("separator", ss);
            mulValidationNode.addElement("operator").addText(s);
            for (int j = 0; j < ve.size(); j++) {
                o = ve.get(j);
                mulValidationNode.addElement("mulVal").addText(String.valueOf(o));
            }
        }
    }

    private boolean isNumericText(String s) {
        if (s == null || s.length() == 0) return false;
        // A leading zero rejects the text unless it is "0%" or starts with "0.". So "007" and "05"
        // give false, while "0" and "0.5" go on to the parser.
        if (s.startsWith("0") && s.length() > 1) {
            if (s.length() == 2) {
                if (!s.startsWith("0".concat("%"))) return false;
            } else if (!s.startsWith("0".concat("."))) {
                return false;
            }

        }

        Object n = sheet.parseValue(s, sheet, 1);
        // Double.equals treats NaN as equal to NaN, so a parsed NaN is rejected here.
        if (n instanceof Number && !n.equals(Double.NaN)) {
            return true;
        }
        return false;
    }

    /**
     * Pairs the i-th stored entry with the i-th sheet validation and stops at the shorter of the
     * two. Returns null when either side is missing or anything throws; the exception is logged.
     */
    private Vector collectValidations() {
        try {
            int[] indexes = (int[]) CellDataStore.getEntryIndexes(210, 10);
            if (indexes == null || indexes.length <= 0) return null;
            Vector vDataValidation = sheet.getValidations();
            if (vDataValidation == null) return null;
            int len = indexes.length;
            int count = Math.min(vDataValidation.size(), len);
            Vector result = new Vector();
            for (int i = 0; i < count; i++) {
                ValidationRange rs = (ValidationRange) vDataValidation.elementAt(i);
                Hashtable h = buildDataValidation(indexes[i], rs);
                result.add(h);
            }
            return result;
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
        return null;
    }

	/**
	 * Opens a <c> element in sb and leaves it for writeCellContent to close. A style index of -2
	 * writes no s attribute. Other negative indexes fall back to the row style, then to the column
	 * style if it is positive, then to the sheet default. In that case s is written only if the
	 * result is non-negative.
	 */
	private void writeCellOpen(StringBuffer sb, CellData cell, int row, int col) {
		sb.append("<c r=\"");
		sb.append(ColorMapReader.toCellReference(row, col));
		sb.append("\"");

		int styleIndex = cell.getStyleIndex();
		int resolvedStyle;

		if (styleIndex >= 0) {
			resolvedStyle = styleIndex;
			// baseName and activeSheetIndex persist across cells, so a run of cells with the same
			// explicit style reuses the mapped string.
			if (resolvedStyle != activeSheetIndex) {
				baseName = String.valueOf(cellXfIndexCopy.get(styleIndex));
			}
			sb.append(" s=\"").append(baseName).append("\"");
			activeSheetIndex = resolvedStyle;
		} else if (styleIndex != -2) {
			resolvedStyle = sheet.getRowStyle(row);
			if (resolvedStyle < 0) {
				int rowStyle = sheet.getColumnStyle(col);
				if (rowStyle > 0) {
					resolvedStyle = rowStyle;
				} else {
					resolvedStyle = sheet.getDefaultStyle();
				}
			}
			if (resolvedStyle >= 0) {
				String mapped = String.valueOf(cellXfIndexCopy.get(resolvedStyle));
				sb.append(" s=\"").append(mapped).append("\"");
			}
		}

		recordSharedRange(cell, row, col);
		writeCellContent(cell.getValue(), cell, sb, row, col);
	}

	/**
	 * Only cells of type 2 whose attribute 32715 is not Integer.MAX_VALUE are tracked. The first
	 * cell with a given id adds a record that starts and ends at that cell. Each later cell with
	 * the same id marks that record shared and sets its range from the first cell to the current
	 * one: first (2,1), then (5,1) gives toRangeString(2, 1, 5, 1). A record is added only when no
	 * id matched, so there is at most one per id.
	 */
	private void recordSharedRange(CellData cell, int row, int col) {
		if (cell.getType() == 2) {
			int id = cell.getAttribute(32715);
			if (id == Integer.MAX_VALUE) {
				return;
			}

			Object[] record = new Object[9];
			record[0] = row;
			record[1] = row;
			record[2] = col;
			record[3] = col;
			record[4] = id;
			record[5] = false;
			record[6] = "";
			record[7] = -1;
			record[8] = -1;

			if (drawings == null) {
				drawings = new Vector();
			}

			boolean found = false;
			for (int i = 0; i < drawings.size(); i++) {
				Object[] existing = (Object[]) drawings.get(i);
				int existingId = ((Integer) existing[4]).intValue();

				if (existingId != id) {
					continue;
				}

				// Extend the existing range up to this cell
				found = true;
				existing[5] = true;
				existing[6] = ColorMapReader.toRangeString(
						(Integer) existing[7],
						(Integer) existing[8],
						row,
						col
				);
			}

			if (!found) {
				int startRow = ((Integer) record[7]).intValue();
				int startCol = ((Integer) record[8]).intValue();

				if (startRow == -1 && startCol == -1) {
					record[7] = row;
					record[8] = col;
					drawings.add(record);
				}
			}
		}
	}

	/**
	 * Returns the row's style index, which is negative when the row has none. Row numbers are
	 * 1-based: index 0 writes r="1".
	 */
	private int writeRowElement(Element row, int rowIndex, int rowCount, int colCount, int[] outlineLevels) {
		SheetNumber rowRecord = sheet.getRowInfo(rowIndex);

		row.addAttribute("r", String.valueOf(rowIndex + 1));

		int styleIndex = sheet.getRowStyle(rowIndex);
		if (styleIndex >= 0) {
			row.addAttribute("s", String.valueOf(cellXfIndexCopy.get(styleIndex)));
			row.addAttribute("customFormat", "1");
		}

		if (rowRecord != null) {
			float height = rowRecord.getRatio();

			// A zero height with a positive byte value writes ht="0"; a zero height with byte
			// value 0 writes no ht. customHeight is added only when the byte value is exactly 2.
			if (height == 0.0F && rowRecord.getByteValue() > 0) {
				row.addAttribute("ht", "0");
			} else if (height > 0.0F) {
				row.addAttribute("ht", String.valueOf(height));
				if (rowRecord.getByteValue() == 2) {
					row.addAttribute("customHeight", "1");
				}
			}

			if (outlineLevels != null && rowIndex < outlineLevels.length && outlineLevels[rowIndex] > 0) {
				row.addAttribute("outlineLevel", String.valueOf(outlineLevels[rowIndex]));
			}
		} else if (compatMode) {
			row.addAttribute("ht", String.valueOf(Precision.intToUnits(sheet.getDefaultRowHeight())));
			row.addAttribute("customHeight", "1");
		}

		if (sheet.isRowHidden(rowIndex)) {
			row.addAttribute("hidden", "1");
		}

		row.addAttribute(new QName("dyDescent", x14acNamespace), "0.15");
		return styleIndex;
	}

	/**
	 * Leaves the start tag open, with no r attribute and no closing '>'. The x14ac prefix is
	 * written literally, so an enclosing element must declare it. customHeight is added for byte
	 * values of 2 and above.
	 */
	private void writeRowOpen(int styleIndex, boolean hidden, CellStyle rowRecord, StringBuffer sb, int rowIndex, int[] outlineLevels) {
		sb.append("<row");

		if (styleIndex >= 0) {
			sb.append(" s=\"").append(cellXfIndexCopy.get(styleIndex)).append("\" customFormat=\"1\"");
		}

		if (rowRecord != null) {
			float height = rowRecord.getRatio();

			if (height == 0.0F && rowRecord.getByteValue() > 0) {
				sb.append(" ht=\"0\"");
			} else if (height > 0.0F) {
				sb.append(" ht=\"").append(height).append("\"");
				if (rowRecord.getByteValue() >= 2) {
					sb.append(" customHeight=\"1\"");
				}
			}

			if (outlineLevels != null && rowIndex < outlineLevels.length && outlineLevels[rowIndex] > 0) {
				sb.append(" outlineLevel=\"").append(outlineLevels[rowIndex]).append("\"");
			}
		} else if (compatMode) {
			sb.append(" ht=\"").append(Precision.intToUnits(sheet.getDefaultRowHeight())).append("\" customHeight=\"1\"");
		}

		if (hidden) {
			sb.append(" hidden=\"1\"");
		}

		sb.append(" x14ac:dyDescent=\"0.15\"");
	}

	/**
	 * Covers columns from 0 up to the larger of colCount and the used column count. <cols> is
	 * created only when some column needs an attribute.
	 */
	private void writeColumns(Element sheetDataElement, int colCount, int[] outlineLevels) {
		int processed = Math.max(colCount, getUsedColumnCount());
		int defaultWidth = sheet.getDefaultColumnWidth();
		Element colsElement = null;

		// Runs of equal columns are written as one <col> element
		for (int col = 0; col < processed; ) {
			Element colElement = null;
			SheetNumber width = sheet.getColumnNumber(col);
			int style = getColumnStyle(col);
			int sameCount = countSameColumns(width, style, col, processed, outlineLevels);
			int sheetWidth = sheet.getColumnWidthAt(col);
			// A hidden column stored with width 0 takes its width from getDecimals when its byte
			// value is 3.
			if (sheet.isColumnHidden(col) && sheetWidth == 0 && width != null && width.getByteValue() == 3) {
				sheetWidth = width.getDecimals();
			}

			if (sheetWidth >= 0) {
				colsElement = ensureChild(sheetDataElement, colsElement, "cols");
				colElement = getOrAddColElement(colsElement, colElement, col, sameCount);
				// Stored widths are divided by borderCount: 960 / 120 writes "8.0".
				colElement.addAttribute("width", String.valueOf((double) sheetWidth / borderCount));
				if (sheetWidth != defaultWidth) {
					colElement.addAttribute("customWidth", "1");
				}
			}

			if (style >= 0) {
				colsElement = ensureChild(sheetDataElement, colsElement, "cols");
				colElement = getOrAddColElement(colsElement, colElement, col, sameCount);
				colElement.addAttribute("style", String.valueOf(cellXfIndexCopy.get(style)));
			}

			if (width != null) {
				int level;
				if (outlineLevels == null) {
					level = 0;
				} else {
					level = outlineLevels.length <= col ? 0 : outlineLevels[col];
				}
				if (level > 0) {
					colsElement = ensureChild(sheetDataElement, colsElement, "cols");
					colElement = getOrAddColElement(colsElement, colElement, col, sameCount);
					colElement.addAttribute("outlineLevel", String.valueOf(level));
				}
			}

			if (sheet.isColumnHidden(col)) {
				colsElement = ensureChild(sheetDataElement, colsElement, "cols");
				colElement = getOrAddColElement(colsElement, colElement, col, sameCount);
				colElement.addAttribute("hidden", "1");
			}

			// countSameColumns returns at least 1, so the loop always advances.
			col += sameCount;
		}

		// The remaining columns up to the sheet's last column take the default style
		int defaultStyle = sheet.getDefaultStyle();
		if (styleTable.getCellStyle(defaultStyle) != null) {
			int next;
			int width = sheet.getColumnWidthAt(processed);
			next = defaultStyle;
			Element colElement = null;

			// The trailing run covers the rest of the columns up to 16384: processed 10 gives min
			// 11 and max 16384.
			if (next >= 0 && processed < 16384) {
				if (width >= 0) {
					colsElement = ensureChild(sheetDataElement, colsElement, "cols");
					colElement = getOrAddColElement(colsElement, colElement, processed, 16384 - processed);
					colElement.addAttribute("width", String.valueOf((double) width / borderCount));
					if (width != defaultWidth) {
						colElement.addAttribute("customWidth", "1");
					}
				}

				colsElement = ensureChild(sheetDataElement, colsElement, "cols");
				colElement = getOrAddColElement(colsElement, colElement, processed, 16384 - processed);
				colElement.addAttribute("style", String.valueOf(next));
			}
		}
	}

	/**
	 * Returns one past the end column of the last cell read before the first cell whose start
	 * index is not -1 or whose end index is negative. An empty sheet gives 0.
	 */
	private int getUsedColumnCount() {
		RangeIterator iterator = sheet.getActiveRange();
		int count = 0;

		while (true) {
			if (!iterator.hasNext()) {
				break;
			}

			CellData cell = (CellData) iterator.next();
			if (cell != null) {
				int startColumn = iterator.startIndex();
				int endColumn = iterator.endIndex();

				if (startColumn != -1 || endColumn < 0) {
					break;
				}

				count = endColumn + 1;
			}
		}

		return count;
	}

	/**
	 * Widths are compared by identity, so only columns sharing the same SheetNumber object merge.
	 * Outline levels are compared with the first column's level.
	 */
	private int countSameColumns(SheetNumber width, int style, int col, int colCount, int[] outlineLevels) {
		int sameCount = 1;
		SheetNumber info;
		int nextStyle;

		if (width != null) {
			info = sheet.getColumnNumber(col + sameCount);
			nextStyle = getColumnStyle(col + sameCount);
			while (info != null
					&& width == info
					&& nextStyle == style
					&& col + sameCount <= colCount
					&& (outlineLevels == null || col + sameCount >= outlineLevels.length || outlineLevels[col] == outlineLevels[col + sameCount])) {
				sameCount++;
				nextStyle = getColumnStyle(col + sameCount);
				info = sheet.getColumnNumber(col + sameCount);
			}
		} else if (style >= 0) {
			nextStyle = getColumnStyle(col + sameCount);
			info = sheet.getColumnNumber(col + sameCount);
			while (nextStyle == style
					&& info == null
					&& col + sameCount <= colCount) {
				sameCount++;
				nextStyle = getColumnStyle(col + sameCount);
				info = sheet.getColumnNumber(col + sameCount);
			}
		} else {
			info = sheet.getColumnNumber(col + sameCount);
			nextStyle = getColumnStyle(col + sameCount);
			while (info == null
					&& nextStyle == style
					&& col + sameCount <= colCount - 1) {
				sameCount++;
				info = sheet.getColumnNumber(col + sameCount);
				nextStyle = getColumnStyle(col + sameCount);
			}
		}

		return sameCount;
	}

	/**
	 * The result may still be negative when neither the column nor the sheet has a style.
	 */
	private int getColumnStyle(int col) {
		int style = sheet.getColumnStyle(col);
		if (style < 0) {
			style = sheet.getDefaultStyle();
		}
		return style;
	}

	/**
	 * Only the first call for a run creates the element; later calls ignore col and count. min and
	 * max are 1-based and inclusive: col 0 with count 3 gives min 1 and max 3.
	 */
	private Element getOrAddColElement(Element list, Element current, int col, int count) {
		if (current == null) {
			current = list.addElement("col");
			current.addAttribute("min", String.valueOf(col + 1));
			current.addAttribute("max", String.valueOf(col + count));
		}
		return current;
	}

	/**
	 * Strings are written inline as t="str". writeCellValueWithFlag passes false, so there they
	 * become shared strings with t="s".
	 */
	private void writeCellValue(Object value, CellData cell, Element xce, int rowIndex, int colIndex) {
		writeCellValueInternal(value, cell, xce, rowIndex, colIndex, false, true);
	}

	private void writeCellValueWithFlag(Object value, CellData cell, Element xce, int rowIndex, int colIndex, boolean markStyle) {
		writeCellValueInternal(value, cell, xce, rowIndex, colIndex, false, false);
	}

	private void writeCellValueInternal(Object value, CellData cell, Element xce, int rowIndex, int colIndex, boolean markStyle, boolean useRawValue) {
		if (value == null) {
			return;
		}

		int kind = ClassTypeMapper.typeIdOfClass(value.getClass());
		String outputText = null;

		switch (kind) {
			case -1879048210:
			case -1879048209:
			case -1879048208:
			case -1879048207:
				outputText = value.toString();
				writeValueElement(xce, outputText, null);
				break;
			case -1879048203:
				if (((Boolean) value).booleanValue()) {
					outputText = "1";
				} else {
					outputText = "0";
				}
				writeValueElement(xce, outputText, "b");
				break;
			case -1879048201:
				outputText = value.toString();
				if (useRawValue) {
					writeValueElement(xce, outputText, "str");
				} else {
					writeValueElement(xce, addSharedString(outputText), "s");
				}
				break;
			case 1:
			case 65536:
			case 1703936:
			case 1716224:
			case 1716480:
			case 3080192:
				// These kinds write no <v>. cellImageWriter collects them into cellList, which is
				// created on first use.
				if (cellList == null) {
					cellList = new ArrayList();
				}
				cellImageWriter.collectObject(sheet, cellXfIndex, cell, rowIndex, colIndex, value, kind, cellList);
				break;
			case 995328:
				outputText = ((app.attrs.RowSpanElement) value).getText();
				writeValueElement(xce, addRichTextRef((app.attrs.RowSpanElement) value), "s");
				break;
			case 2752512:
				outputText = ColorMapReader.normalizeErrorValue(((app.props.ErrorValue) value).getText());
				writeValueElement(xce, outputText, "e");
				break;
			case 2883584:
				writeFormulaCell((SheetStorage) value, xce, rowIndex, colIndex);
				break;
			case 4390912:
				outputText = ((app.names.LinkRange) value).toString();
				writeValueElement(xce, addSharedString(outputText), "s");
				break;
			default:
				break;
		}

		// Set when dirty and FontUtils does not support the first character, and only when
		// markStyle is true. The value is the highest index in cellXfIndex: with 5 entries it is
		// "4".
		if (dirty && markStyle && outputText != null) {
			int len = outputText.length();
			if (len > 0 && !FontUtils.isSupportedChar(outputText.charAt(0))) {
				int xfIndex = cellXfIndex.values().length - 1;
				xce.addAttribute("s", String.valueOf(xfIndex));
			}
		}
	}

	/**
	 * Every branch ends the <c> opened by writeCellOpen, either with "/>" or through
	 * writeInlineValue's "</v></c>". Strings always go to the shared string table here.
	 */
	private void writeCellContent(Object value, CellData cell, StringBuffer sb, int rowIndex, int colIndex) {
		if (value == null) {
			sb.append("/>");
			return;
		}

		int kind = ClassTypeMapper.typeIdOfClass(value.getClass());
		switch (kind) {
			case -1879048209:
			case -1879048208:
			case -1879048207:
			case -1879048210:
				String numberText = value.toString();
				writeInlineValue(sb, numberText, null, false);
				break;
			case -1879048203:
				if (((Boolean) value).booleanValue()) {
					writeInlineValue(sb, "1", "b", false);
				} else {
					writeInlineValue(sb, "0", "b", false);
				}
				break;
			case -1879048201:
				String inlineText = value.toString();
				writeInlineValue(sb, addSharedString(inlineText), "s", false);
				break;
			case 995328:
				String ref = addRichTextRef((app.attrs.RowSpanElement) value);
				writeInlineValue(sb, ref, "s", false);
				break;
			case 1:
			case 65536:
			case 1703936:
			case 1716224:
			case 1716480:
			case 3080192:
				if (cellList == null) {
					cellList = new ArrayList();
				}
				cellImageWriter.collectObject(sheet, cellXfIndex, cell, rowIndex, colIndex, value, kind, cellList);
				sb.append("/>");
				break;
			case 2752512:
				String errorText = ColorMapReader.normalizeErrorValue(((app.props.ErrorValue) value).getText());
				writeInlineValue(sb, errorText, "e", false);
				break;
			case 2883584:
				writeCell((SheetStorage) value, sb, rowIndex, colIndex, cell);
				break;
			case 4390912:
				String gridText = ((app.names.LinkRange) value).toString();
				writeInlineValue(sb, addSharedString(gridText), "s", false);
				break;
			default:
				sb.append("/>");
		}
	}

	/**
	 * Closes with "</cell>" and writes strings inline as t="str". Kinds not listed write "/>" with
	 * no value.
	 */
	private void writeInlineCellValue(Object value, StringBuffer sb) {
		if (value == null) {
			sb.append("/>");
			return;
		}

		int kind = ClassTypeMapper.typeIdOfClass(value.getClass());
		switch (kind) {
			case -1879048209:
			case -1879048208:
			case -1879048207:
			case -1879048210:
				String numberText = value.toString();
				writeInlineValue(sb, numberText, null, true);
				break;
			case -1879048203:
				if (((Boolean) value).booleanValue()) {
					writeInlineValue(sb, "1", "b", true);
				} else {
					writeInlineValue(sb, "0", "b", true);
				}
				break;
			case -1879048201:
				String inlineText = value.toString();
				writeInlineValue(sb, inlineText, "str", true);
				break;
			case 2752512:
				String errorText = ColorMapReader.normalizeErrorValue(((app.props.ErrorValue) value).getText());
				writeInlineValue(sb, errorText, "e", true);
				break;
			default:
				sb.append("/>");
		}
	}

	private void writeValueElement(Element xce, String value, String type) {
		if (value != null) {
			if (type != null) {
				xce.addAttribute("t", type);
			}

			Element valueElement = xce.addElement("v");
			setCellText(valueElement, value);
		}
	}

	/**
	 * A null value self-closes the element. singleLine selects "</cell>" instead of "</c>".
	 */
	private void writeInlineValue(StringBuffer sb, String value, String type, boolean singleLine) {
		if (value != null) {
			if (type != null) {
				sb.append(" t=\"").append(type).append("\"");
			}

			// This must run before "><v>" is appended, because it may add xml:space to the start
			// tag that is still open.
			String normalized = prepareTextValue(sb, value);
			sb.append("><v>").append(normalized);

			if (singleLine) {
				sb.append("</v></cell>");
			} else {
				sb.append("</v></c>");
			}
		} else {
			sb.append("/>");
		}
	}

	private String prepareTextValue(StringBuffer sb, String text) {
		// Returning here keeps charAt(0) below from running on an empty string.
		if ("".equals(text)) {
			return "";
		}

		// Only one of the two rewrites runs, so text containing "\n\r" keeps any other lone "\r".
		if (text.indexOf("\n\r") >= 0) {
			text = text.replace("\n\r", "\n");
		} else if (text.indexOf("\r") >= 0) {
			text = text.replace("\r", "\n");
		}

		String xml = escapeXmlText(text);
		char first = xml.charAt(0);
		char last = xml.charAt(xml.length() - 1);

		if (isXmlWhitespace(first) || isXmlWhitespace(last)) {
			sb.append(" xml:space=\"preserve\"");
		}

		return escapeXml(xml);
	}

	// Returns the text unchanged when nothing needs escaping
	private String escapeXml(String text) {
		char[] chars = null;
		int start = 0;
		int length = text.length();
		StringBuffer out = new StringBuffer();
		int i;
		for (i = 0; i < length; i++) {
			String replacement = null;
			char ch = text.charAt(i);
			switch (ch) {
				case '\t':
				case '\n':
				case '\r':
					replacement = new StringBuilder("&#").append((int) ch).append(";").toString();
					break;
				case '&':
					replacement = "&amp;";
					break;
				case '<':
					replacement = "&lt;";
					break;
				case '>':
					replacement = "&gt;";
					break;
				default:
					if (ch > '\ufffd') {
						replacement = new StringBuilder("&#").append((int) ch).append(";").toString();
					}
					break;
			}
			// Unchanged spans are copied only once a replacement occurs; start marks the first
			// character not yet copied.
			if (replacement != null) {
				if (chars == null) {
					chars = text.toCharArray();
				}
				out.append(chars, start, i - start);
				out.append(replacement);
				start = i + 1;
			}
		}
		if (start == 0) {
			return text;
		}
		if (start < length) {
			if (chars == null) {
				chars = text.toCharArray();
			}
			// i equals length here, so this copies the tail after the last replacement.
			out.append(chars, start, i - start);
		}
		return out.toString();
	}

	/**
	 * Size 2 is written as an array formula and size 3 as a data table. In every case the cached
	 * payload follows as the value, or an empty <v> when the payload is null or prints as empty.
	 */
	private void writeFormulaCell(SheetStorage cell, Element xce, int row, int col) {
		int type = cell.getSize();

		if (type == 2) {
			writeArrayFormula(row, col, cell, xce);
		} else if (type == 3) {
			writeDataTable(row, col, cell, xce);
		} else {
			Element formulaElement = xce.addElement("f");

			if (cell.hasFlag(16384)) {
				formulaElement.addAttribute("ca", "1");
			}

			String formula = formulaTextAt(cell, row, col);

			// Double the apostrophes inside quoted sheet names
			if (formula.contains("!")) {
				StringBuffer sb = new StringBuffer(formula);
				boolean needQuote = true;
				int length = sb.length();

				for (int i = 0; i < length; i++) {
					char ch = sb.charAt(i);
					if (needQuote && ch == '\'') {
						needQuote = false;
					} else if (!needQuote && ch == '\'') {
						char next = sb.charAt(i + 1);
						if (next == '!') {
							needQuote = true;
						} else {
							sb.insert(i, "'");
							i++;
						}
					}
				}

				formula = sb.toString();
			}

			formulaElement.addText(formula);
		}

		Object result = cell.getPayload();
		if (result != null && String.valueOf(result).length() != 0) {
			writeCellValue(result, null, xce, row, col);
		} else {
			xce.addElement("v");
		}
	}

   private void writeCell(SheetStorage storage, StringBuffer buf, int row, int col, CellData data) {
      boolean isImage = false;
      String text = null;
      Object payload = storage.getPayload();
      if (payload != null) {
         switch (ClassTypeMapper.typeIdOfClass(payload.getClass())) {
            // embedded cell object
            case 1703936:
               ISolidObject object = ObjectLayouter.createSheetObject(this.cellDataStore, this.sheet, this.cellXfIndex, data, row, col, payload, 1703936, true);
               if (object != null) {
                  FormulaToken[] tokens = storage.getItems();
                  // The object is named only when there is more than one token and the first is a
                  // string token holding a String.
                  if (tokens != null && tokens.length > 1 && (tokens[0] instanceof StringToken)) {
                     Object object2 = ((StringToken) tokens[0]).value;
                     if (object2 instanceof String) {
                        object.setName((String) object2);
                     }
                  }
                  if (this.cellImages == null) {
                     this.cellImages = new Vector();
                  }
                  this.cellImages.add(object);
                  buf.append(" t=\"str\"");
                  if (((CellValue) storage).text != null) {
                     text = ((CellValue) storage).text;
                     break;
                  } else {
                     isImage = true;
                     break;
                  }
               }
               break;
            // error value
            case 2752512:
               text = prepareTextValue(buf, ColorMapReader.normalizeErrorValue(((ErrorValue) payload).getText()));
               buf.append(" t=\"e\"");
               break;
            // link range written as a shared string
            case 4390912:
               buf.append(" t=\"s\"");
               text = addSharedString(((LinkRange) payload).toString());
               break;
            // rich text written as a shared string
            case 995328:
               buf.append(" t=\"s\"");
               text = addRichTextRef((RowSpanElement) payload);
               break;
            // boolean
            case -1879048203:
               if (((Boolean) payload).booleanValue()) {
                  text = "1";
               } else {
                  text = "0";
               }
               buf.append(" t=\"b\"");
               break;
            // string result
            case -1879048201:
               text = prepareTextValue(buf, payload.toString());
               buf.append(" t=\"str\"");
               break;
            // plain values written as they are
            case -1879048209:
            case -1879048210:
            case -1879048208:
            case -1879048207:
               text = prepareTextValue(buf, payload.toString());
               break;
         }
      }
      // A size of 2 marks an array formula and 3 a data table; each helper closes the open c start
      // tag or writes its own f element, and any other size gets a plain f element here.
      int isArray = storage.getSize();
      boolean hasFormula = true;
      if (isArray == 2) {
         writeArrayFormulaAttrs(row, col, storage, buf);
      } else if (isArray == 3) {
         writeDataTableAttrs(row, col, storage, buf);
      } else {
         buf.append("><f");
         if (storage.hasFlag(16384)) {
            buf.append(" ca=\"1\"");
         }
         String formula = formulaTextAt(storage, row, col);
         if (formula.contains("!")) {
            // double the apostrophes inside quoted sheet names
            StringBuffer sb = new StringBuffer(formula);
            boolean isChart = true;
            int len = sb.length();
            int i = 0;
            while (i < len) {
               char c = sb.charAt(i);
               if (isChart && c == '\'') {
                  isChart = false;
               } else if (!isChart && c == '\'') {
                  if (sb.charAt(i + 1) == '!') {
                     isChart = true;
                  } else {
                     sb.insert(i, "'");
                     i++;
                  }
               }
               i++;
            }
            formula = sb.toString();
         }
         if (this.chartList != null) {
            // replace bracketed workbook names by their 1-based index in the list
            StringBuffer sbf = new StringBuffer(formula);
            if (sbf.indexOf("]") > 0) {
               int start = 0;
               int p = 0;
               int n = sbf.length();
               for (int x = 0; x < n; x++) {
                  char c2 = sbf.charAt(x);
                  if (c2 == '\'' && sbf.charAt(x + 1) != '\'') {
                     start = x + 1;
                  } else {
                     if (c2 == ']') {
                        int last = x + 1;
                        String str = sbf.substring(start, last);
                        p = this.chartList.indexOf(str) + 1;
                        if (p > 0) {
                           sbf.replace(start, last, "[" + p + "]");
                           n = sbf.length();
                           // Moves x onto the closing bracket of the inserted "[p]", so the loop
                           // goes on just after the replacement in the now shorter buffer.
                           x = start + String.valueOf(p).length() + 1;
                        }
                     }
                  }
               }
               formula = sbf.toString();
            }
         }
         // Escaping happens before the prefixes are added, so the prefix text itself is never
         // escaped. FILTER is prefixed only at the start of the formula, while XLOOKUP is renamed
         // wherever it occurs.
         String formula2 = escapeXml(formula);
         if (formula2.startsWith("FILTER")) {
            formula2 = "_xlfn._xlws." + formula2;
         } else if (formula2.contains("XLOOKUP")) {
            formula2 = formula2.replaceAll("XLOOKUP", "_xlfn.XLOOKUP");
         }
         buf.append(">").append(formula2).append("</f>");
         // An embedded object with no display text stores "=" plus its formula as the cached value
         // and closes the cell here, so the value step below is skipped.
         if (isImage) {
            buf.append("<v>").append("=" + formula2).append("</v></c>");
            hasFormula = false;
         }
      }
      if (hasFormula) {
         // Null or empty text, as from an empty shared string, closes the cell with no v element.
         if (text == null || text.length() <= 0) {
            buf.append("</c>");
         } else {
            buf.append("<v>").append(text).append("</v></c>");
         }
      }
   }

   private void writeArrayFormula(int rowIndex, int colIndex, SheetStorage attrs, Element parent) {
      try {
         int count = this.cellDataStore.countOf(213);
         if (count == 0) {
            return;
         }
         CellRange[] list = new CellRange[count];
         Object[] temp = this.cellDataStore.getArray(213);
         for (int i = count - 1; i >= 0; i--) {
            list[i] = (CellRange) temp[i];
         }
         boolean found = false;
         CellRange range = null;
         int i2 = list.length - 1;
         while (true) {
            if (i2 < 0) {
               break;
            }
            range = list[i2];
            // The list is searched from the end, so when two ranges share a top-left cell, the one
            // stored last is written.
            if (range == null || rowIndex != range.getTopRow() || colIndex != range.getLeftCol()) {
               i2--;
            } else {
               found = true;
               break;
            }
         }
         if (found) {
            Element expr2 = parent.addElement("f");
            expr2.addAttribute("t", "array");
            setCellText(expr2, formulaTextAt(attrs, rowIndex, colIndex));
            expr2.addAttribute("ref", ColorMapReader.toRangeString(range.getTopRow(), range.getLeftCol(), range.getBottomRow(), range.getRightCol()));
         }
      } catch (Exception e) {
         ObjectLayouter.logException(e);
      }
   }

   private void writeArrayFormulaAttrs(int rowIndex, int colIndex, SheetStorage attrs, StringBuffer buf) {
      int count = this.cellDataStore.countOf(213);
      if (count == 0) {
         buf.append(">");
         return;
      }
      CellRange[] list = new CellRange[count];
      Object[] temp = this.cellDataStore.getArray(213);
      for (int i = count - 1; i >= 0; i--) {
         list[i] = (CellRange) temp[i];
      }
      boolean found = false;
      CellRange range = null;
      int i2 = list.length - 1;
      while (true) {
         if (i2 < 0) {
            break;
         }
         range = list[i2];
         if (range == null || rowIndex != range.getTopRow() || colIndex != range.getLeftCol()) {
            i2--;
         } else {
            found = true;
            break;
         }
      }
      if (found) {
         String exp = formulaTextAt(attrs, rowIndex, colIndex);
         buf.append("><f t=\"array\"");
         String exp2 = prepareTextValue(buf, exp);
         buf.append(" ref=\"").append(ColorMapReader.toRangeString(range.getTopRow(), range.getLeftCol(), range.getBottomRow(), range.getRightCol())).append("\">").append(exp2).append("</f>");
         return;
      }
      // When nothing matches, only the c start tag is closed, so the caller can still append the
      // cached value.
      buf.append(">");
   }

   private void writeDataTable(int rowIndex, int colIndex, SheetStorage attrs, Element parent) {
      Element element;
      try {
         int type = 0;
         int[] datatableIndex = (int[]) this.cellDataStore.getEntry(210, 14);
         if (datatableIndex == null || datatableIndex.length == 0) {
            return;
         }
         int count = datatableIndex.length;
         int[][] datatables = new int[count][8];
         for (int i = 0; i < count; i++) {
            Object[] records = this.cellDataStore.getRecord(datatableIndex[i]);
            if (records != null) {
               // Record layout: arr[0] is the table type and arr[1..8] go to slots 0..7: anchor
               // row and column, end row and column, then the row and column of each input cell.
               int[] arr = (int[]) records[0];
               type = arr[0];
               datatables[i][0] = arr[1];
               datatables[i][1] = arr[2];
               datatables[i][2] = arr[3];
               datatables[i][3] = arr[4];
               datatables[i][4] = arr[5];
               datatables[i][5] = arr[6];
               datatables[i][6] = arr[7];
               datatables[i][7] = arr[8];
            }
         }
         boolean found = false;
         int[] data = null;
         int i2 = datatables.length - 1;
         while (true) {
            if (i2 < 0) {
               break;
            }
            data = datatables[i2];
            // The stored anchor is one row above and one column left of the formula cell, so an
            // anchor at row 4, column 2 matches the cell at row 5, column 3.
            if (rowIndex - 1 != data[0] || colIndex - 1 != data[1]) {
               i2--;
            } else {
               found = true;
               break;
            }
         }
         if (found && (element = parent.addElement("f")) != null) {
            element.addAttribute("t", "dataTable");
            element.addAttribute("ref", ColorMapReader.toRangeString(rowIndex, colIndex, data[2], data[3]));
            // Type 2 is a two-input table that needs both r1 and r2. The other types write one
            // input cell, with dtr set to 1 only for type 0.
            if (type == 2) {
               element.addAttribute("dt2D", "1");
               element.addAttribute("dtr", "1");
               element.addAttribute("r1", SheetUtils.getCellAddress(data[4], data[5]));
               element.addAttribute("r2", SheetUtils.getCellAddress(data[6], data[7]));
            } else {
               element.addAttribute("dt2D", "0");
               element.addAttribute("dtr", type == 0 ? "1" : "0");
               element.addAttribute("r1", SheetUtils.getCellAddress(data[4], data[5]));
            }
         }
      } catch (Exception e) {
         ObjectLayouter.logException(e);
      }
   }

   private void writeDataTableAttrs(int rowIndex, int colIndex, SheetStorage attrs, StringBuffer buf) {
      int type = 0;
      int[] datatableIndex = (int[]) this.cellDataStore.getEntry(210, 14);
      if (datatableIndex == null || datatableIndex.length == 0) {
         return;
      }
      int count = datatableIndex.length;
      int[][] datatables = new int[count][8];
      for (int i = 0; i < count; i++) {
         Object[] records = this.cellDataStore.getRecord(datatableIndex[i]);
         if (records != null) {
            int[] arr = (int[]) records[0];
            type = arr[0];
            datatables[i][0] = arr[1];
            datatables[i][1] = arr[2];
            datatables[i][2] = arr[3];
            datatables[i][3] = arr[4];
            datatables[i][4] = arr[5];
            datatables[i][5] = arr[6];
            datatables[i][6] = arr[7];
            datatables[i][7] = arr[8];
         }
      }
      boolean found = false;
      int[] data = null;
      int i2 = datatables.length - 1;
      while (true) {
         if (i2 < 0) {
            break;
         }
         data = datatables[i2];
         if (rowIndex - 1 != data[0] || colIndex - 1 != data[1]) {
            i2--;
         } else {
            found = true;
            break;
         }
      }
      if (found) {
         buf.append("><f t=\"dataTable\" ref=\"").append(ColorMapReader.toRangeString(rowIndex, colIndex, data[2], data[3])).append("\"");
         if (type == 2) {
            buf.append(" dt2D=\"1\"");
            buf.append(" dtr=\"1\"");
            buf.append(" r1=\"").append(SheetUtils.getCellAddress(data[4], data[5])).append("\"");
            buf.append(" r2=\"").append(SheetUtils.getCellAddress(data[6], data[7])).append("\"");
         } else {
            buf.append(" dt2D=\"0\"");
            buf.append(" dtr=\"").append(type == 0 ? "1" : "0").append("\"");
            buf.append(" r1=\"").append(SheetUtils.getCellAddress(data[4], data[5])).append("\"");
         }
         buf.append("/>");
         return;
      }
      buf.append(">");
   }

   private String addSharedString(String text) {
      // Empty text returns null, which makes the caller write the cell with no value.
      if (text.length() == 0) {
         return null;
      }
      if (this.borderIndexMap == null) {
         // Maps each distinct text to its shared-string index, so a repeated text reuses the first
         // index and adds no new si element.
         this.borderIndexMap = new Hashtable();
      }
      if (hasSharedString(text)) {
         // defaultColorIndex counts every reference, repeats included, while currentStyleIndex
         // advances only for new entries; starting at -1, the first entry gets index 0.
         this.defaultColorIndex++;
         return ((Integer) this.borderIndexMap.get(text)).toString();
      }
      this.sharedStrings.add(createSharedStringElement(text));
      this.defaultColorIndex++;
      this.currentStyleIndex++;
      this.borderIndexMap.put(text, Integer.valueOf(this.currentStyleIndex));
      return String.valueOf(this.currentStyleIndex);
   }

   private String addRichTextRef(RowSpanElement element) {
      // Rich text is never looked up or put in the map, so identical rich cells each get their own
      // entry and index.
      this.sharedStrings.add(createRichTextElement(element));
      this.currentStyleIndex++;
      this.defaultColorIndex++;
      return String.valueOf(this.currentStyleIndex);
   }

   private boolean hasSharedString(String text) {
      if (this.borderIndexMap == null) {
         return false;
      }
      if (this.borderIndexMap.containsKey(text)) {
         return true;
      }
      return false;
   }

   private Element createSharedStringElement(String text) {
      Element elem = this.currentElement.addElement("si");
      Element t = elem.addElement("t");
      setCellText(t, text);
      return elem;
   }

   private Element createRichTextElement(RowSpanElement element) {
      Element elem = this.currentElement.addElement("si");
      Element elem2 = fillRichTextElement(element, elem);
      return elem2;
   }

   private Element fillRichTextElement(RowSpanElement element, Element elem) {
      String text = SheetUtils.getTrimmedText(element);
      // Text longer than 16448 characters drops all run formatting and is written as one plain run
      // cut to that length.
      if (text.length() <= 16448) {
         int start = element.getStartRow(null);
         int end = element.getEndRow(null);
         for (int i = start; i < end; i++) {
            int count = this.cellDataStore.getEntryCount(i);
            // Entry 0 of each row is skipped; runs start at entry 1.
            for (int j = 1; j < count; j++) {
               TextRun run = (TextRun) this.cellDataStore.getEntry(i, j);
               if (run != null) {
                  String text2 = run.getText();
                  if (text2 != null && text2.length() != 0) {
                     CellRef ref = run.getCellRef();
                     Element r = elem.addElement("r");
                     Element rPr = r.addElement("rPr");
                     if (ref != null && run.getLength() > 1) {
                        // The wide-character hint is false whenever the run contains a space;
                        // otherwise it follows the first character.
                        writeFont(this.documentModel, this.cellFormat, rPr, ref, text2.indexOf(32) != -1 ? false : FontUtils.isWideChar(text2.charAt(0)));
                     }
                     Element t = r.addElement("t");
                     if (text2 != null && text2.length() > 0) {
                        // Only in the last row is a trailing '\r' removed, and a trailing '\n'
                        // only from that row's last run. A run left empty keeps its r, rPr and t
                        // elements but gets no text.
                        if (i == end - 1) {
                           char lastChar = text2.charAt(text2.length() - 1);
                           if (lastChar == '\r') {
                              text2 = text2.substring(0, text2.length() - 1);
                           } else if (lastChar == '\n' && j == count - 1) {
                              text2 = text2.substring(0, text2.length() - 1);
                           }
                        }
                        if (text2.length() > 0) {
                           setCellText(t, text2);
                        }
                     }
                  }
               }
            }
         }
      } else {
         // too long text is written as one truncated plain run
         String truncated = text.substring(0, 16448);
         setCellText(elem.addElement("t"), truncated);
      }
      // Phonetic properties follow the runs in both branches.
      writePhoneticPr(elem);
      return elem;
   }

   private ArrayList splitTextRuns(String text) {
      int count = text.length();
      int start = 0;
      ArrayList<String> runs = new ArrayList<>();
      StringBuffer sb = new StringBuffer();
      boolean preDBCS = false;
      for (int i = 0; i < count; i++) {
         char ch = text.charAt(i);
         if (ch >= 61472 && ch <= 61695) {
            ch -= 61440;
         }
         if (i == start) {
            preDBCS = FontUtils.isWideChar(ch);
            sb.append(ch);
         } else {
            boolean nowDBCS = FontUtils.isWideChar(ch);
            // A new run starts whenever the width class changes; if isWideChar flags only the two
            // CJK characters, "ab漢字c" gives "ab", "漢字", "c".
            if (nowDBCS == preDBCS) {
               sb.append(ch);
            } else {
               runs.add(sb.toString());
               sb.setLength(0);
               sb.append(ch);
               preDBCS = nowDBCS;
            }
         }
      }
      if (sb.length() > 0) {
         runs.add(sb.toString());
         sb.setLength(0);
      }
      // Empty input still yields one run, the empty string.
      if (runs.size() == 0) {
         runs.add(text);
      }
      return runs;
   }

   private void writeMergeCells(Element parent) {
      Vector ranges = this.sheet.getMergedRanges();
      if (ranges == null || ranges.size() <= 0) {
         return;
      }
      int count = ranges.size();
      Element mergeCells = parent.addElement("mergeCells");
      // The count attribute matches the number of mergeCell children, since every range is
      // written.
      mergeCells.addAttribute("count", String.valueOf(count));
      for (int i = 0; i < count; i++) {
         Element mergeCell = mergeCells.addElement("mergeCell");
         mergeCell.addAttribute("ref", ColorMapReader.toReferenceString((CellRange) ranges.get(i)));
      }
   }

   private void writeSheetFormatPr(Element parent) {
      Element sheetFormatPr = parent.addElement("sheetFormatPr");
      Object data = this.cellDataStore.getEntry(201, 6);
      double height = Precision.intToUnits(this.sheet.getDefaultRowHeight());
      if (data != null && (data instanceof Double)) {
         height = ((Double) data).doubleValue();
      }
      sheetFormatPr.addAttribute("defaultRowHeight", String.valueOf(height));
      // Reset on every call so a sheet with no custom-height flag never inherits the previous
      // sheet's setting.
      this.compatMode = false;
      Object obj = this.cellDataStore.getEntry(201, 5);
      if (obj != null && (obj instanceof Integer) && ((Integer) obj).intValue() > 0) {
         this.compatMode = true;
         sheetFormatPr.addAttribute("customHeight", "1");
      }
      Object hidden = this.cellDataStore.getEntry(201, 4);
      // Only bit 0 of this entry controls zeroHeight.
      if (hidden != null && (hidden instanceof Integer) && (((Integer) hidden).intValue() & 1) != 0) {
         sheetFormatPr.addAttribute("zeroHeight", "1");
      }
      Object numData2 = this.cellDataStore.getEntry(201, 7);
      // A stored Double width, converted to area units, replaces the sheet default; either value
      // is divided by borderCount.
      double dblResult = this.sheet.getDefaultColumnWidth() / this.borderCount;
      if (numData2 != null && (numData2 instanceof Double)) {
         dblResult = Precision.toAreaUnits(((Double) numData2).doubleValue()) / this.borderCount;
      }
      sheetFormatPr.addAttribute("defaultColWidth", String.valueOf(dblResult));
      // Requires x14acNamespace to be set before this method runs.
      sheetFormatPr.addAttribute(new QName("dyDescent", this.x14acNamespace), "0.15");
      Object outlineLevelRow = this.cellDataStore.getEntry(217, 3);
      if (outlineLevelRow != null && (outlineLevelRow instanceof Integer)) {
         int count = ((Integer) outlineLevelRow).intValue();
         // Outline levels are written only when greater than zero.
         if (count > 0) {
            sheetFormatPr.addAttribute("outlineLevelRow", String.valueOf(count));
         }
      }
      Object outlineLevelCol = this.cellDataStore.getEntry(218, 3);
      if (outlineLevelCol != null && (outlineLevelCol instanceof Integer)) {
         int count2 = ((Integer) outlineLevelCol).intValue();
         if (count2 > 0) {
            sheetFormatPr.addAttribute("outlineLevelCol", String.valueOf(count2));
         }
      }
   }

   private void writeSheetViews(Element parent, boolean targetview) {
      Element sheetView = parent.addElement("sheetViews");
      Object sheetViewIndex = this.cellDataStore.getEntry(210, 1);
      // Stored view records each produce one sheetView. Without them a single default view is
      // written, selected only when this sheet is the active one.
      if (sheetViewIndex != null && (sheetViewIndex instanceof int[])) {
         int[] sheetViews2 = (int[]) sheetViewIndex;
         for (int i = 0; i < sheetViews2.length; i++) {
            Element elem = sheetView.addElement("sheetView");
            writeSheetView(elem, sheetViews2[i], targetview);
         }
         return;
      }
      Element elem2 = sheetView.addElement("sheetView");
      if (this.workbook.getActiveSheet() == this.sheet) {
         elem2.addAttribute("tabSelected", "1");
      }
      elem2.addAttribute("workbookViewId", "0");
   }

   private void writeSheetView(Element parent, int shteetViewDatas, boolean targetview) {
      Object[] records = this.cellDataStore.getRecord(shteetViewDatas);
      // With no record, the sheetView element is left without any attributes, including
      // workbookViewId.
      if (records == null) {
         return;
      }
      if (records[6] != null && (records[6] instanceof Boolean) && ((Boolean) records[6]).booleanValue()) {
         parent.addAttribute("showFormulas", "1");
      }
      if (records[3] != null && (records[3] instanceof Boolean) && !((Boolean) records[3]).booleanValue()) {
         parent.addAttribute("showGridLines", "0");
      }
      if (records[5] != null && (records[5] instanceof Boolean) && !((Boolean) records[5]).booleanValue()) {
         parent.addAttribute("showRowColHeaders", "0");
      }
      if (records[9] != null && (records[9] instanceof Boolean) && !((Boolean) records[9]).booleanValue()) {
         parent.addAttribute("showZeros", "0");
      }
      Object visible = this.cellDataStore.getEntry(201, 19);
      if (visible != null && (visible instanceof Boolean) && ((Boolean) visible).booleanValue()) {
         parent.addAttribute("rightToLeft", "1");
      }
      if (records[4] != null && (records[4] instanceof Integer)) {
         int color = ((Integer) records[4]).intValue();
         // -16732080 is swapped for -16744448 before the palette lookup, and defaultGridColor is
         // then turned off so colorId takes effect.
         parent.addAttribute("colorId", String.valueOf(findPaletteIndex(color == -16732080 ? -16744448 : color)));
         parent.addAttribute("defaultGridColor", "0");
      }
      if (records[12] != null && (records[12] instanceof Integer)) {
         // records[12] is only checked for presence; the tab is marked selected when this sheet's
         // id is among the workbook's selected indices.
         Vector selected = this.workbook.getSelectedIndices();
         int count = selected.size();
         if (count > 0) {
            for (int i = 0; i < count; i++) {
               int index = ((Integer) selected.get(i)).intValue();
               if (index == this.sheet.getIndex()) {
                  parent.addAttribute("tabSelected", "1");
                  break;
               }
            }
         }
      }
      Object object = this.cellDataStore.getEntry(201, 41);
      if (object != null && (object instanceof Boolean) && !((Boolean) object).booleanValue()) {
         parent.addAttribute("showOutlineSymbols", "0");
      }
      float zoom = 1.0f;
      // In page break preview, records[10] supplies zoomScale and records[11] zoomScaleNormal.
      // Otherwise records[11] is the zoom and zoomScale is left out at 100%, so 0.75 gives
      // zoomScale and zoomScaleNormal of 75.
      if (records[8] != null && (records[8] instanceof Boolean) && ((Boolean) records[8]).booleanValue()) {
         parent.addAttribute("view", "pageBreakPreview");
         if (records[10] != null && (records[10] instanceof Float)) {
            float viewZoom = ((Float) records[10]).floatValue();
            zoom = viewZoom;
            parent.addAttribute("zoomScale", String.valueOf((int) (zoom * 100.0f)));
            if (records[11] != null && (records[11] instanceof Float)) {
               parent.addAttribute("zoomScaleNormal", String.valueOf((int) (((Float) records[11]).floatValue() * 100.0f)));
            }
         }
      } else if (records[11] != null && (records[11] instanceof Float)) {
         zoom = ((Float) records[11]).floatValue();
         int iZoom = (int) (zoom * 100.0f);
         if (iZoom != 100) {
            parent.addAttribute("zoomScale", String.valueOf(iZoom));
         }
         parent.addAttribute("zoomScaleNormal", String.valueOf(iZoom));
      }
      if (records[13] != null && (records[13] instanceof Integer)) {
         int row = 0;
         int col = 0;
         Object id = this.cellDataStore.getEntry(((Integer) records[13]).intValue(), 0);
         if (id != null && (id instanceof Integer)) {
            row = ((Integer) id).intValue();
         }
         Object id2 = this.cellDataStore.getEntry(((Integer) records[13]).intValue(), 1);
         if (id2 != null && (id2 instanceof Integer)) {
            col = ((Integer) id2).intValue();
         }
         // topLeftCell is written only when the column entry exists; a missing row defaults to 0.
         if (id2 != null && (id2 instanceof Integer)) {
            parent.addAttribute("topLeftCell", ColorMapReader.toCellReference(row, col));
         }
      }
      if (records[7] != null && (records[7] instanceof Integer)) {
         int pane = ((Integer) records[7]).intValue();
         int freezon = 0;
         // Pane codes 4, 8 and 12 count as frozen panes.
         if (pane == 12 || pane == 8 || pane == 4) {
            freezon = 1;
         }
         writePane(parent, shteetViewDatas, pane, freezon, zoom);
         // Selections are skipped for pane -1 and when writing the target view. The zoom worked
         // out above is passed to the pane writer.
         if (pane != -1 && !targetview) {
            writeSelections(parent, shteetViewDatas, pane);
         }
      }
      parent.addAttribute("workbookViewId", "0");
   }

   /** The next number for a package part file (chart1, chart2 ...): the first call returns 1. */
   public int nextId() {
      int count = this.fileCounter;
      this.fileCounter = count + 1;
      return count;
   }
}
