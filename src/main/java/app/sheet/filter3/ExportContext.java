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
import emo.file.print.PageSetup;
import app.attrs.CellFormat;
import app.style2.SprmUtil;
import app.doc.model.DocumentModel;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import org.milato.io.OutputFormat;
import app.doc.util.ViewCache;
import emo.sheet.data.SheetDataManager;
import app.chart.interaction.SheetShapeModel;
import app.numfmt.NumberParser;
import app.sheet.edit.ProtectionHandler;
import app.names.DefinedName;
import emo.doors.DoorsObject;
import app.format2.IntList;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import app.range.model.FilterCondition;
import app.sheet.range.ConditionalFormat;
import app.range.style.NamedCellStyle;
import app.sort.CustomSortLists;
import emo.system.ErrorLog;
import java.util.List;

/**
 * Writes a workbook as the SpreadsheetML parts of an OOXML package.
 */
// Writes the workbook-level and sheet-level parts of a spreadsheet package: protection,
// calculation, views, sheets, defined names and tables.
public class ExportContext extends DocumentContext
{
    private int fileCounter = 1;

    // Output directory of the xl parts
    private String outputDir;

    // Namespace used for the main SpreadsheetML elements
    public Namespace mainNamespace;
    public Namespace x14acNamespace;

    /**
     * 处理 alternate content 扩展的命名空间
     */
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

    /**
     * Style indexes already written as dxf entries, in write order. Every write below that adds a
     * dxf element also appends one index here, so positions in this list line up with the order of
     * the written elements. Null until the first entry.
     */
    private Vector dxfList; //记录dxf样式，index是dxfIndex，值是xfIndex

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
        workbook.refreshAll();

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
        writeDxfs(element);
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
                    Object[] record = doorData.getAllAsArray((Integer) table[7]);
                    if (record == null || !(record[1] instanceof Integer)) continue;
                    Object[] styleRecord = doorData.getAllAsArray((Integer) record[1]);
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
            this.documentRelationships.addNewRelationship("http://www.wps.cn/officeDocument/2020/cellImage", "cellimages.xml", null);
        }
        this.documentRelationships.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles", "styles.xml", null);
        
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
        this.rootRelationships.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument", "xl/workbook.xml", null);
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
               ISolidObject object = ObjectLayouter.createSheetObject(this.doorData, this.sheet, this.cellXfIndex, data, row, col, payload, 1703936, true);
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
         int count = this.doorData.getFlags(213);
         if (count == 0) {
            return;
         }
         CellRange[] list = new CellRange[count];
         Object[] temp = this.doorData.getRow(213);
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
      int count = this.doorData.getFlags(213);
      if (count == 0) {
         buf.append(">");
         return;
      }
      CellRange[] list = new CellRange[count];
      Object[] temp = this.doorData.getRow(213);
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
         int[] datatableIndex = (int[]) this.doorData.getEntry(210, 14);
         if (datatableIndex == null || datatableIndex.length == 0) {
            return;
         }
         int count = datatableIndex.length;
         int[][] datatables = new int[count][8];
         for (int i = 0; i < count; i++) {
            Object[] records = this.doorData.getAllAsArray(datatableIndex[i]);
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
      int[] datatableIndex = (int[]) this.doorData.getEntry(210, 14);
      if (datatableIndex == null || datatableIndex.length == 0) {
         return;
      }
      int count = datatableIndex.length;
      int[][] datatables = new int[count][8];
      for (int i = 0; i < count; i++) {
         Object[] records = this.doorData.getAllAsArray(datatableIndex[i]);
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
            int count = this.doorData.getFlags(i);
            // Entry 0 of each row is skipped; runs start at entry 1.
            for (int j = 1; j < count; j++) {
               TextRun run = (TextRun) this.doorData.getEntry(i, j);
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
      Object data = this.doorData.getEntry(201, 6);
      double height = Precision.intToUnits(this.sheet.getDefaultRowHeight());
      if (data != null && (data instanceof Double)) {
         height = ((Double) data).doubleValue();
      }
      sheetFormatPr.addAttribute("defaultRowHeight", String.valueOf(height));
      // Reset on every call so a sheet with no custom-height flag never inherits the previous
      // sheet's setting.
      this.compatMode = false;
      Object obj = this.doorData.getEntry(201, 5);
      if (obj != null && (obj instanceof Integer) && ((Integer) obj).intValue() > 0) {
         this.compatMode = true;
         sheetFormatPr.addAttribute("customHeight", "1");
      }
      Object hidden = this.doorData.getEntry(201, 4);
      // Only bit 0 of this entry controls zeroHeight.
      if (hidden != null && (hidden instanceof Integer) && (((Integer) hidden).intValue() & 1) != 0) {
         sheetFormatPr.addAttribute("zeroHeight", "1");
      }
      Object numData2 = this.doorData.getEntry(201, 7);
      // A stored Double width, converted to area units, replaces the sheet default; either value
      // is divided by borderCount.
      double dblResult = this.sheet.getDefaultColumnWidth() / this.borderCount;
      if (numData2 != null && (numData2 instanceof Double)) {
         dblResult = Precision.toAreaUnits(((Double) numData2).doubleValue()) / this.borderCount;
      }
      sheetFormatPr.addAttribute("defaultColWidth", String.valueOf(dblResult));
      // Requires x14acNamespace to be set before this method runs.
      sheetFormatPr.addAttribute(new QName("dyDescent", this.x14acNamespace), "0.15");
      Object outlineLevelRow = this.doorData.getEntry(217, 3);
      if (outlineLevelRow != null && (outlineLevelRow instanceof Integer)) {
         int count = ((Integer) outlineLevelRow).intValue();
         // Outline levels are written only when greater than zero.
         if (count > 0) {
            sheetFormatPr.addAttribute("outlineLevelRow", String.valueOf(count));
         }
      }
      Object outlineLevelCol = this.doorData.getEntry(218, 3);
      if (outlineLevelCol != null && (outlineLevelCol instanceof Integer)) {
         int count2 = ((Integer) outlineLevelCol).intValue();
         if (count2 > 0) {
            sheetFormatPr.addAttribute("outlineLevelCol", String.valueOf(count2));
         }
      }
   }

   private void writeSheetViews(Element parent, boolean targetview) {
      Element sheetView = parent.addElement("sheetViews");
      Object sheetViewIndex = this.doorData.getEntry(210, 1);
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
      Object[] records = this.doorData.getAllAsArray(shteetViewDatas);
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
      Object visible = this.doorData.getEntry(201, 19);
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
      Object object = this.doorData.getEntry(201, 41);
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
         Object id = this.doorData.getEntry(((Integer) records[13]).intValue(), 0);
         if (id != null && (id instanceof Integer)) {
            row = ((Integer) id).intValue();
         }
         Object id2 = this.doorData.getEntry(((Integer) records[13]).intValue(), 1);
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
      // The first call returns 1, and each call returns one more than the last.
      int count = this.fileCounter;
      this.fileCounter = count + 1;
      return count;
   }


    private void writePane(Element pane, int position, int type, int dir, float dpiX) {
        int xSplit = 0;
        Object temp = this.doorData.getAt(position, 0);
        if (temp != null) {
            if (dir == 1) {
                if (temp instanceof Integer) {
                    xSplit = ((Integer) temp).intValue();
                } else if (temp instanceof Float) {
                    xSplit = (int) ((Float) temp).floatValue();
                }
            } else if (temp instanceof Float) {
                // A non-frozen split is rounded to the nearest whole unit and reduced by 4, unless
                // that leaves zero or less. For example, 25.6 gives 22, but 3.2 gives 3 because 3
                // - 4 would be negative.
                xSplit = ((int) (((Float) temp).floatValue() + 0.5d)) - 4;
                if (xSplit <= 0) {
                    xSplit = (int) (((Float) temp).floatValue() + 0.5d);
                }
            }
        }
        int ySplit = 0;
        Object temp2 = this.doorData.getAt(position, 1);
        if (temp2 != null) {
            if (temp2 instanceof Integer) {
                ySplit = ((Integer) temp2).intValue();
            } else if (temp2 instanceof Float) {
                ySplit = (int) ((Float) temp2).floatValue();
            }
        }
        byte activePaneIndex = 0;
        Object temp3 = this.doorData.getAt(position, 2);
        if (temp3 != null && (temp3 instanceof Integer) && type < 4) {
            activePaneIndex = (byte) ((Integer) temp3).intValue();
            // Panes 0 and 3 are numbered the other way round in the file format
            if (activePaneIndex == 0) {
                activePaneIndex = (byte) 3;
            } else if (activePaneIndex == 3) {
                activePaneIndex = 0;
            }
        } else if (type == 4) {
            activePaneIndex = 2;
        } else if (type == 8) {
            activePaneIndex = (byte) 1;
        }
        int index = FormatUtil.getCellIntAttribute(type, position, this.doorData);
        int topRow = 0;
        Object temp4 = this.doorData.getAt(index, 0);
        if (temp4 != null && (temp4 instanceof Integer)) {
            topRow = ((Integer) temp4).intValue();
        }
        int firstCol = 0;
        Object temp5 = this.doorData.getAt(index, 1);
        if (temp5 != null && (temp5 instanceof Integer)) {
            firstCol = ((Integer) temp5).intValue();
        }
        if (type <= 0 || type >= 4) {
            int ySplit_ori = 0;
            int xSplit_ori = 0;
            Object nState = this.doorData.getEntry(position, 13);
            if (nState != null && (nState instanceof Integer)) {
                int activePos = ((Integer) this.doorData.getEntry(position, 13)).intValue();
                Object temp6 = this.doorData.getEntry(activePos, 0);
                if (temp6 != null && (temp6 instanceof Integer)) {
                    ySplit_ori = ((Integer) temp6).intValue();
                }
                Object temp7 = this.doorData.getEntry(activePos, 1);
                if (temp7 != null && (temp7 instanceof Integer)) {
                    xSplit_ori = ((Integer) temp7).intValue();
                }
            }
            // A frozen pane's top-left cell is never placed inside the frozen area, so it is
            // pushed out to at least the split row and column.
            if (firstCol < xSplit) {
                firstCol = xSplit;
            }
            if (topRow < ySplit) {
                topRow = ySplit;
            }
            // The split becomes relative to the row and column found through entry 13. For
            // example, xSplit 5 with xSplit_ori 2 writes xSplit="3". A zero split is left alone so
            // the attribute stays omitted.
            if (xSplit > 0) {
                xSplit -= xSplit_ori;
            }
            if (ySplit > 0) {
                ySplit -= ySplit_ori;
            }
        } else {
            // Split panes are stored in twips
            xSplit = (int) ((((float) xSplit) * 20 * dpiX) + 0.5d);
            // Both axes are scaled by dpiX. For example, 2 units at dpiX 0.75 give 2 * 20 * 0.75 =
            // 30, plus 0.5 rounds to 30.
            ySplit = (int) ((((float) ySplit) * 20 * dpiX) + 0.5d);
        }
        // No pane element is written without a positive split. Only dir == 1 marks the pane as
        // frozen.
        if (xSplit > 0 || ySplit > 0) {
            Element element = pane.addElement("pane");
            if (xSplit > 0) {
                element.addAttribute("xSplit", String.valueOf(xSplit));
            }
            if (ySplit > 0) {
                element.addAttribute("ySplit", String.valueOf(ySplit));
            }
            String topLeftCell = ColorMapReader.toCellReference(topRow, firstCol);
            element.addAttribute("topLeftCell", topLeftCell);
            element.addAttribute("activePane", ColorMapReader.getCornerName(activePaneIndex));
            if (dir == 1) {
                element.addAttribute("state", "frozen");
            }
        }
    }

    private void writeSelections(Element view, int position, int type) {
        // Maps loop slot i to the pane corner used in the file, e.g. slot 0 becomes pane index 3.
        byte[] paneOrder = new byte[]{3, 1, 2, 0};
        for (int i = 0; i < 4; i++) {
            // Types 1 and 4 skip slots 1 and 3. Types 2 and 8 skip slots 2 and 3.
            if (((type != 1 && type != 4) || !(i == 1 || i == 3))) {
                if ((type != 2 && type != 8) || !(i == 2 || i == 3)) {
                    Object oin = this.doorData.getAt(position, i + 13);
                    if (oin != null && (oin instanceof Integer)) {
                        int npos = ((Integer) oin).intValue();
                        if (npos >= 250) {
                            int ro = 0;
                            Object temp = this.doorData.getAt(npos, 2);
                            if (temp != null && (temp instanceof Integer)) {
                                ro = ((Integer) temp).intValue();
                            }
                            int co = 0;
                            Object temp2 = this.doorData.getAt(npos, 3);
                            if (temp2 != null && (temp2 instanceof Integer)) {
                                co = ((Integer) temp2).intValue();
                            }
                            Object orin = this.doorData.getAt(npos, 4);
                            if (orin != null && (orin instanceof CellRange[])) {
                                CellRange[] ref = (CellRange[]) orin;
                                Element pe = view.addElement("selection");
                                pe.addAttribute("pane", ColorMapReader.getCornerName(paneOrder[i]));
                                // An empty range list still yields a selection, made of just the
                                // active cell.
                                if (ref.length == 0) {
                                    String aRef = ColorMapReader.toCellReference(ro, co);
                                    pe.addAttribute("activeCell", aRef);
                                    pe.addAttribute("sqref", aRef);
                                } else {
                                    int index = findSelectionIndex(ref, ro, co);
                                    if (index >= 0) {
                                        pe.addAttribute("activeCell", ColorMapReader.toCellReference(ro, co));
                                        pe.addAttribute("activeCellId", String.valueOf(index));
                                    } else {
                                        // When the active cell lies in none of the ranges, the
                                        // first cell of the first range is used. For example,
                                        // "B2:C4 E5" gives "B2".
                                        String aRef2 = ColorMapReader.toReferenceStrings(ref);
                                        int ix = aRef2.indexOf(" ");
                                        if (ix > 0) {
                                            aRef2 = aRef2.substring(0, ix);
                                        }
                                        if (aRef2.contains(":")) {
                                            aRef2 = aRef2.substring(0, aRef2.indexOf(":"));
                                        }
                                        pe.addAttribute("activeCell", aRef2);
                                    }
                                    pe.addAttribute("sqref", ColorMapReader.toReferenceStrings(ref));
                                }
                            }
                        } else {
                            // Slot values below 250 are skipped here without reaching the type 0
                            // return.
                            continue;
                        }
                    }
                    // For type 0 only the first slot that is not skipped is handled, whether or
                    // not it held a selection.
                    if (type == 0) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns the index of the first range containing the cell, or -1 if none does.
     */
    private int findSelectionIndex(CellRange[] range, int ro, int co) {
        int size = range.length;
        for (int i = 0; i < size; i++) {
            if (range[i].contains(ro, co)) {
                return i;
            }
        }
        return -1;
    }

    private void writeSheetProperties(Element element) {
        Element sheetPr = null;
        Element outlinePr = null;
        Object temp = this.doorData.getAt(201, 27);
        if (temp != null && (temp instanceof Integer)) {
            sheetPr = ensureChild(element, sheetPr, "sheetPr");
            sheetPr.addElement("tabColor").addAttribute("rgb", ColorMapReader.intToHex8(((Integer) temp).intValue()));
        }
        Object temp2 = this.doorData.getAt(201, 41);
        if (temp2 != null && (temp2 instanceof Boolean)) {
            if (!((Boolean) temp2).booleanValue()) {
                sheetPr = ensureChild(element, sheetPr, "sheetPr");
                outlinePr = ensureChild(sheetPr, outlinePr, "outlinePr");
                outlinePr.addAttribute("showOutlineSymbols", "0");
            } else {
                sheetPr = ensureChild(element, sheetPr, "sheetPr");
                outlinePr = ensureChild(sheetPr, outlinePr, "outlinePr");
                outlinePr.addAttribute("showOutlineSymbols", "1");
            }
        }
        Object temp3 = this.doorData.getAt(217, 1);
        if (temp3 != null && (temp3 instanceof byte[])) {
            byte[] value = (byte[]) temp3;
            // Bit 0 holds summaryBelow and bit 1 holds summaryRight. Only a cleared bit is
            // written, since both attributes default to true in SpreadsheetML.
            boolean summaryBelow = (value[0] & 1) > 0;
            boolean summaryRight = (value[0] & 2) > 0;
            if (!summaryBelow) {
                sheetPr = ensureChild(element, sheetPr, "sheetPr");
                outlinePr = ensureChild(sheetPr, outlinePr, "outlinePr");
                outlinePr.addAttribute("summaryBelow", "0");
            }
            if (!summaryRight) {
                sheetPr = ensureChild(element, sheetPr, "sheetPr");
                ensureChild(sheetPr, outlinePr, "outlinePr").addAttribute("summaryRight", "0");
            }
        }
        PageSetup pageSettings = this.sheet.getPageSetup();
        // A locked page setup is written as fit-to-page.
        if (pageSettings != null && pageSettings.isLocked()) {
            sheetPr = ensureChild(element, sheetPr, "sheetPr");
            sheetPr.addElement("pageSetUpPr").addAttribute("fitToPage", "1");
        }
        if (this.extraParts != null && this.pendingCells != null) {
            String sheetName = this.sheet.getName();
            String codeName = null;
            int index = this.extraParts.indexOf(sheetName);
            // extraParts and pendingCells are parallel lists. The code name is nulled once taken,
            // so each sheet name hands out its code name only once.
            if (index >= 0 && index < this.pendingCells.size()) {
                codeName = (String) this.pendingCells.get(index);
                this.pendingCells.set(index, null);
            }
            // sheetPr is created whenever both lists exist, even when this sheet has no code name.
            Element pr = ensureChild(element, sheetPr, "sheetPr");
            if (codeName != null) {
                pr.addAttribute("codeName", codeName);
            }
        }
    }

    private void writeDimension(Element element) {
        Element dim = element.addElement("dimension");
        // Zero counts are clamped, so an empty sheet gets the single-cell range at the origin
        // instead of a negative bound.
        int right = this.sheet.getRowCount() > 0 ? this.sheet.getRowCount() - 1 : 0;
        int bottom = this.sheet.getColumnCount() > 0 ? this.sheet.getColumnCount() - 1 : 0;
        dim.addAttribute("ref", ColorMapReader.toReferenceString(new CellRange(0, 0, right, bottom)));
    }

    private void writeSharedStrings(Document docu) throws Exception {
        // With no strings, no sharedStrings part, override or relationship is produced.
        if (this.sharedStrings == null) {
            return;
        }
        int count = this.sharedStrings.size();
        if (count == 0) {
            return;
        }
        // count is taken from defaultColorIndex, while uniqueCount is the number of distinct
        // entries.
        this.currentElement.addAttribute("count", String.valueOf(this.defaultColorIndex));
        this.currentElement.addAttribute("uniqueCount", String.valueOf(count));
        try {
            String file = new StringBuilder(String.valueOf(this.outputDir)).append(File.separator).append("sharedStrings.xml").toString();
            // Newlines and trimming are turned off so whitespace inside string items is written
            // unchanged.
            if (!(file == null || docu == null)) {
                EXMLWriter xmlw = new EXMLWriter(new FileOutputStream(new File(file)), "UTF-8");
                OutputFormat format = xmlw.getOutputFormat();
                format.setNewlines(false);
                format.setTrimText(false);
                format.setOOXML(true);
                xmlw.isSharedString(true);
                xmlw.write(docu);
                xmlw.close();
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
        this.contentTypes.addAltPair("/xl/sharedStrings.xml", "application/vnd.openxmlformats-officedocument.spreadsheetml.sharedStrings+xml");
        this.documentRelationships.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/sharedStrings", "sharedStrings.xml", null);
    }

    public void writeFont(DocumentModel document, CellFormat format, Element font, CellRef target, boolean fixedFont) {
        if (format.isBold(target)) {
            font.addElement("b");
        }
        if (format.isItalic(target)) {
            font.addElement("i");
        }
        if (format.getAttr298(target) > 0) {
            font.addElement("strike");
        }
        byte underline = ColorMapReader.toFontFamilyCode(format.getUnderlineType(target));
        // Underline codes other than 1 and 2 add no u element.
        if (underline == 1 || underline == 2) {
            Element s = font.addElement("u");
            if (underline == 1) {
                s.addAttribute("val", "single");
            } else if (underline == 2) {
                s.addAttribute("val", "double");
            }
        }
        int subscript = format.getAttr297(target);
        if (subscript == 1 || subscript == 2) {
            Element vs = font.addElement("vertAlign");
            if (subscript == 1) {
                vs.addAttribute("val", "superscript");
            } else if (subscript == 2) {
                vs.addAttribute("val", "subscript");
            }
        }
        float size = format.getFontSize(target);
        // Font size is capped at 409 points.
        if (size > 409.0f) {
            size = 409.0f;
        }
        font.addElement("sz").addAttribute("val", String.valueOf(size));
        Color color = format.getColor303(target);
        if (color != null) {
            font.addElement("color").addAttribute("rgb", ColorMapReader.intToHex8(color.getRGB()));
        }
        String fontName;
        // A symbol primary font wins unless fixedFont is set. Next comes a symbol secondary font
        // when attribute 109 is present. After that, fixedFont selects the Asian font name and
        // anything else the primary name.
        if (!fixedFont && ColorMapReader.isSymbolFont(format.getFontName(target))) {
            fontName = format.getFontName(target);
        } else if (SprmUtil.hasSprm(target, 109, document) && ColorMapReader.isSymbolFont(format.getSymbolFontName(target))) {
            fontName = format.getSymbolFontName(target);
        } else if (fixedFont) {
            fontName = format.getAsianFontName(target);
        } else {
            fontName = format.getFontName(target);
        }
        if (fontName != null) {
            font.addElement("rFont").addAttribute("val", fontName);
            int[] attrs = ColorMapReader.getFontFamilyInfo(fontName);
            // family and charset are written only when positive.
            if (attrs[0] > 0) {
                font.addElement("family").addAttribute("val", String.valueOf(attrs[0]));
            }
            if (attrs[1] > 0) {
                font.addElement("charset").addAttribute("val", String.valueOf(attrs[1]));
            }
        }
    }

    public int findPaletteIndex(int color) {
        // Alpha is dropped. Colours match on their RGB bits only.
        color &= 0xffffff;
        int index = -1;
        // indexedColors is indexed by palette index minus 8, so slots 24..39 here are palette
        // indices 32..47. A match returns at once without storing anything.
        for (int i = 24; i < 40; i++) {
            if ((this.indexedColors[i].getRGB() & 0xffffff) == color) {
                return i + 8;
            }
        }
        for (int i2 = 8; i2 < this.maxColorIndex; i2++) {
            if ((BitFlags.DEFAULT_COLORS[i2].getRGB() & 0xffffff) == color) {
                index = i2;
                break;
            }
        }
        if (index == -1) {
            // Only slots above maxColorIndex can hold colours added by earlier calls, so only they
            // are searched.
            for (int i3 = this.maxColorIndex + 1; i3 < 64; i3++) {
                Color c = this.indexedColors[i3 - 8];
                if (!(c == null || (c.getRGB() & 0xffffff) != color)) {
                    index = i3;
                    break;
                }
            }
        }
        if (index == -1) {
            // No free palette slot left: the last entry is overwritten
            if (this.maxColorIndex < 8) {
                this.indexedColors[55] = new Color(0xffffff & color);
                return 63;
            }
            // The new colour takes the slot at maxColorIndex. maxColorIndex then moves down past
            // every slot that is already filled, so the next free slot is ready for the next new
            // colour.
            this.indexedColors[this.maxColorIndex - 8] = new Color(0xffffff & color);
            index = this.maxColorIndex;
            this.maxColorIndex--;
            while (this.maxColorIndex > 7 && this.indexedColors[this.maxColorIndex - 8] != null) {
                this.maxColorIndex--;
            }
        } else if (this.indexedColors[index - 8] == null) {
            this.indexedColors[index - 8] = new Color(0xffffff & color);
        }
        return index;
    }

    public SpreadsheetView getWorkbook() {
        return this.workbook;
    }

    public SheetModel2 getSheet() {
        return this.sheet;
    }

    public String getSheetDir() {
        return this.outputDir;
    }

    // Maps a code onto its counterpart in another numbering; -1 for codes without one
    private int mapTypeCode(int code) {
        switch (code) {
            case 1:
                return 2;
            case 2:
                return 14;
            case 3:
                return 13;
            case 7:
                return 16;
            case 8:
                return 5;
            case 10:
                return 15;
            case 11:
                return 12;
            case 16:
                return 4;
            case 17:
                return 1;
            case 18:
                return 8;
            case 23:
                return 10;
            case 24:
                return 3;
            case 26:
                return 9;
            case 32:
                return 17;
            case 35:
                return 7;
            case 38:
                return 11;
            case 43:
                return 6;
            default:
                return -1;
        }
    }

    @Override
    public void release() {
        // The base class is released first, then every collection is cleared and nulled. The
        // instance cannot be used afterwards.
        super.release();
        this.workbook = null;
        this.sheet = null;
        this.styleTable = null;
        if (this.autoFilter != null) {
            this.autoFilter.release();
            this.autoFilter = null;
        }
        if (this.x14acNamespace != null) {
            this.x14acNamespace.dispose();
            this.x14acNamespace = null;
        }
        if (this.mainNamespace != null) {
            this.mainNamespace.dispose();
            this.mainNamespace = null;
        }
        if (this.x14Namespace != null) {
            this.x14Namespace.dispose();
            this.x14Namespace = null;
        }
        if (this.cellMap != null) {
            this.cellMap.clear();
            this.cellMap = null;
        }
        if (this.borderList != null) {
            this.borderList.clear();
            this.borderList = null;
        }
        if (this.cellRefs != null) {
            this.cellRefs.clear();
            this.cellRefs = null;
        }
        if (this.cellStyles != null) {
            this.cellStyles.clear();
            this.cellStyles = null;
        }
        if (this.columnList != null) {
            this.columnList.clear();
            this.columnList = null;
        }
        if (this.dxfList != null) {
            this.dxfList.clear();
            this.dxfList = null;
        }
        this.cacheArray = null;
        if (this.cellStyleIndexMap != null) {
            this.cellStyleIndexMap.clear();
            this.cellStyleIndexMap = null;
        }
        if (this.cellXfIndex != null) {
            this.cellXfIndex.clear();
            this.cellXfIndex = null;
        }
        if (this.cellXfIndexCopy != null) {
            this.cellXfIndexCopy.clear();
            this.cellXfIndexCopy = null;
        }
        if (this.borderIndexMap != null) {
            this.borderIndexMap.clear();
            this.borderIndexMap = null;
        }
        if (this.sharedStrings != null) {
            this.sharedStrings.clear();
            this.sharedStrings = null;
        }
        if (this.drawings != null) {
            this.drawings.clear();
            this.drawings = null;
        }
        if (this.cellList != null) {
            this.cellList.clear();
            this.cellList = null;
        }
        if (this.dataValidationWriter != null) {
            this.dataValidationWriter.dispose();
            this.dataValidationWriter = null;
        }
        if (this.cellXfs != null) {
            this.cellXfs.clear();
            this.cellXfs = null;
        }
        if (this.escapeBuffer != null) {
            this.escapeBuffer.dispose();
            this.escapeBuffer = null;
        }
        if (this.dataValidations != null) {
            this.dataValidations.clear();
            this.dataValidations = null;
        }
        if (this.definedNameMap != null) {
            this.definedNameMap.clear();
            this.definedNameMap = null;
        }
        if (this.hyperlinkMap != null) {
            this.hyperlinkMap.clear();
            this.hyperlinkMap = null;
        }
        this.encoder = null;
        if (this.cellStyles2 != null) {
            this.cellStyles2.clear();
            this.cellStyles2 = null;
        }
        this.currentElement = null;
        if (this.defaultCellFormat != null) {
            this.defaultCellFormat.dispose();
            this.defaultCellFormat = null;
        }
        if (this.extraParts != null) {
            this.extraParts.clear();
            this.extraParts = null;
        }
        if (this.pendingCells != null) {
            this.pendingCells.clear();
            this.pendingCells = null;
        }
        this.indexedColors = null;
        this.outputDir = null;
    }

    /**
     * Reads the workbook protection option as an int[]. Bit 1 of value[0] locks structure and bit
     * 2 locks windows. A positive value[1] writes the short password hash, and a negative one
     * writes the SHA-512 hash, salt and spin count. The element is added even when neither index
     * sets anything.
     */
    private void writeWorkbookProtection(Element workbook2) {
        Object o = workbook.getAttr(0, 1, 11);
        Object v = null;
        if (o != null && o instanceof int[]) {
            int[] value = (int[]) o;
            Element workbookProtection = workbook2.addElement("workbookProtection"); //$NON-NLS-1$
            if (value[0] > 0) {
                if ((value[0] & 1) != 0) {
                    workbookProtection.addAttribute("lockStructure", "1");
                }
                if ((value[0] & 2) != 0) {
                    workbookProtection.addAttribute("lockWindows", "1");
                }
            }
            if (value[1] > 0) {
                // The short hash is written only when this second lookup returns null.
                o = workbook.getAttr(600001, 16, value[1]);
                if(o == null)
                    workbookProtection.addAttribute("workbookPassword", ColorMapReader.intToHex4(value[1]));
            } else if (value[1] < 0) {
                String[] list = (String[]) workbook.getAttr(0, 1, 16);
                // All three strings (hash, salt, spin count) must be present; otherwise no hash
                // attributes are written at all.
                if (list.length >= 3 && list[0] != null && list[1] != null && list[2] != null) {
                    workbookProtection.addAttribute("workbookAlgorithmName", "SHA-512");
                    workbookProtection.addAttribute("workbookHashValue", list[0]);
                    workbookProtection.addAttribute("workbookSaltValue", list[1]);
                    workbookProtection.addAttribute("workbookSpinCount", list[2]);
                }
            }
        }
    }
    /**
     * calcId is written on both branches, so calcPr always exists. A stored id of 0 falls back to
     * the fixed 162913.
     */
    private void writeCalcPr(Element workbook) {
        Element k = null;
        int calcId = this.workbook.getCalcId();
        if(calcId != 0){
            k = ensureChild(workbook, k, "calcPr"); //$NON-NLS-1$
            k.addAttribute("calcId", String.valueOf(calcId));
        }else{
            k = ensureChild(workbook, k, "calcPr"); //$NON-NLS-1$
            k.addAttribute("calcId", "162913");
        }
        // A true option writes fullPrecision=0. False, null or a non-Boolean leaves the attribute
        // out.
        Object obj = UiMetrics.getOptionValue(600001, 10, 2);
        boolean b = false;
        if (obj != null && obj instanceof Boolean) {
            b = ((Boolean) obj).booleanValue();
            if (b) {
                k = ensureChild(workbook, k, "calcPr"); //$NON-NLS-1$
                k.addAttribute("fullPrecision", "0");
            }
        }
        obj = this.workbook.getAttr(0, 1, 7);
        if (obj != null && obj instanceof Integer) {
            int value = ((Integer) obj).intValue();
            // Only 1 and 2 are mapped; any other value writes no calcMode, which leaves the
            // default automatic mode.
            if (value == 1) {
                k = ensureChild(workbook, k, "calcPr"); //$NON-NLS-1$
                k.addAttribute("calcMode", "manual");
            } else if (value == 2) {
                k = ensureChild(workbook, k, "calcPr"); //$NON-NLS-1$
                k.addAttribute("calcMode", "autoNoTable");
            }
        }
        app.settings.DocumentSettings docSettings = this.workbook.getDocument().getDocumentView().getSettings();
        // The iterate settings come from the view settings object and are written as the code
        // reads them.
        if (docSettings.isAutoRecalc(UiMetrics)) {
            k = ensureChild(workbook, k, "calcPr"); //$NON-NLS-1$
            k.addAttribute("iterate", "1");
        }
        // iterateCount is omitted at exactly 100, and iterateDelta below at exactly 0.001; any
        // other value is written as stored.
        if (docSettings.getTabWidth(UiMetrics) != 100) {
            k = ensureChild(workbook, k, "calcPr"); //$NON-NLS-1$
            k.addAttribute("iterateCount", String.valueOf(docSettings.getTabWidth(UiMetrics)));
        }
        if (docSettings.getScaleFactor(UiMetrics) != 0.001) {
            k = ensureChild(workbook, k, "calcPr"); //$NON-NLS-1$
            k.addAttribute("iterateDelta", String.valueOf(docSettings.getScaleFactor(UiMetrics)));
        }
        // calcOnSave=0 is written only when isPrintEnabled() returns false.
        if (!officeApp.getOptions().isPrintEnabled()) {
            k = ensureChild(workbook, k, "calcPr"); //$NON-NLS-1$
            k.addAttribute("calcOnSave", "0");
        }
        obj = this.workbook.getAttr(0, 1, 6);
        if (obj != null && obj instanceof Boolean &&(Boolean) obj) {
            k = ensureChild(workbook, k, "calcPr"); //$NON-NLS-1$
            k.addAttribute("refMode", "R1C1");
        }
    }
    /**
     * Writes one workbookView per eligible view, up to the stored sheet count, which is never
     * taken as less than 1. With no view ids a single view with fixed geometry is written instead.
     */
    private void writeBookViews(Element workbook2) {
        Element bookViews = workbook2.addElement("bookViews");
        int[] viewIDs;
        DoorData doorData = workbook.getDoorData(600001);
        Object obj = doorData.getAt(5, 1);
        int sheetCount = 1;
        
        if (obj instanceof Integer)
            sheetCount = Math.max(sheetCount, ((Integer) obj).intValue());
        
        DoorData ddData = workbook.getDoorData(0);
        viewIDs = (int[])ddData.getAt(11, 1);
        Object[] viewInfo = null;
        int count = 0;
        if(viewIDs != null){
            for (int viewID : viewIDs) {
                viewInfo = workbook.getSheetInfo(0, viewID);
                // Views with no info or a nonzero row-limit type are skipped. They consume neither
                // a count slot nor a window-info slot.
                if (viewInfo == null
                        || game.commonkit.SheetUtils.getRowLimitType(((Integer) viewInfo[0]).intValue()) != 0)
                    continue;
                // The decrement comes before the check, so exactly sheetCount views pass. A view
                // whose window info is null still uses up its slot.
                if (--sheetCount < 0)
                    break;
                // Window info is read from column count+2, and count advances only for views that
                // passed the filter. Moving count++ would misalign windows with views.
                int winInfo[] =  (int[])doorData.getAt(5, count+2);
                count++;
                if(winInfo == null)
                    continue;
                writeWorkbookView(bookViews, winInfo, viewInfo);
            }
        }else{
            Element bookView = bookViews.addElement("workbookView"); //$NON-NLS-1$
            bookView.addAttribute("xWindow", "120");
            bookView.addAttribute("yWindow", "30");
            bookView.addAttribute("windowWidth", "14955");
            bookView.addAttribute("windowHeight", "4590");
        }
    }
    /**
     * Here viewInfo is the int[] window data and data is the Object[] view data; the caller passes
     * them in that order. data needs at least 6 entries.
     */
    private void writeWorkbookView(Element bookViews, int[] viewInfo,
                                   Object[] data) {
        Element bookView = bookViews.addElement("workbookView"); //$NON-NLS-1$
        // Each window coordinate is scaled by a factor near 15 and truncated. For example,
        // viewInfo[2]=100 gives xWindow 1502, and viewInfo[5]=300 gives windowHeight 4635.
        bookView.addAttribute("xWindow", String.valueOf((int) (viewInfo[2] * 15.020)));
        bookView.addAttribute("yWindow", String.valueOf((int) (viewInfo[3] * 15.450)));
        bookView.addAttribute(
                "windowWidth", String.valueOf((int) (viewInfo[4] * 15.040)));
        bookView.addAttribute("windowHeight",	String.valueOf((int) (viewInfo[5] * 15.450)));
        if (viewInfo[1] == 5 || viewInfo[1] == 4) {
            bookView.addAttribute("visibility", "hidden");
        }
        if (viewInfo[1] == 2) {
            bookView.addAttribute("minimized", "true");
        }
        // activeTab is the list position of the sheet whose id is data[0], not the id itself. If
        // no sheet matches, it stays 0.
        if (data[0] != null && data[0] instanceof Integer) {
            int sid = ((Integer) data[0]).intValue();
            Vector list = workbook.getSheets();
            int length = list.size();
            int tab = 0;
            for (int i = 0; i < length; i++) {
                SheetModel2 sheet2 = (SheetModel2) list.get(i);
                if (sheet2.getIndex() == sid) {
                    tab = i;
                    break;
                }
            }
            bookView.addAttribute("activeTab", String.valueOf(tab));
        }
        if (data[1] != null && data[1] instanceof Boolean && !((Boolean) data[1]).booleanValue())
            bookView.addAttribute("showHorizontalScroll", "false");
        if (data[2] != null && data[2] instanceof Boolean && !((Boolean) data[2]).booleanValue())
            bookView.addAttribute("showVerticalScroll", "false");
        if (data[3] != null && data[3] instanceof Boolean && !((Boolean) data[3]).booleanValue())
            bookView.addAttribute("showSheetTabs", "false");
        if (data[4] != null && data[4] instanceof Integer) {
            int k = ((Integer) data[4]).intValue();
            // firstSheet is written only when it is strictly between 0 and the sheet count.
            if (k > 0 && k < workbook.getSheets().size())
                bookView.addAttribute("firstSheet", String.valueOf(k));
        }
        // tabRatio is data[5] times 1000, for example 0.6 gives 600. A non-Double or a value <= 0
        // becomes 0.5, which gives 500.
        if (data[5] != null) {
            double d = 0;
            if (data[5] instanceof Double)
                d = ((Double) data[5]).doubleValue();
            if (d <= 0)
                d = 0.5;
            bookView.addAttribute("tabRatio", String.valueOf((int) (1000 * d)));
        }
    }
    private void writeWorkbookPr(Element workbook) {
        Element k = null;
        Object obj = UiMetrics.getOptionValue(600001, 10, 1);
        if (obj != null && obj instanceof Boolean && ((Boolean) obj).booleanValue()) {
            k = ensureChild(workbook, k, "workbookPr"); //$NON-NLS-1$
            k.addAttribute("date1904", "1");
        }
        obj = UiMetrics.getOptionValue(600001, 10, 5);
        if (obj != null && obj instanceof Boolean && !((Boolean) obj).booleanValue()) {
            k = ensureChild(workbook, k, "workbookPr"); //$NON-NLS-1$
            k.addAttribute("showObjects", "none");
        }
        // codeName is always written, so workbookPr is always present, even when neither option
        // applies.
        k = ensureChild(workbook, k, "workbookPr"); //$NON-NLS-1$
        k.addAttribute("codeName", "ThisWorkbook");
    }
    private void writeFileVersion(Element workbook) {
        Element fileVersion = workbook.addElement("fileVersion"); //$NON-NLS-1$
        fileVersion.addAttribute("appName", "xl");
        fileVersion.addAttribute("lastEdited", "5");
        fileVersion.addAttribute("lowestEdited", "5");
        fileVersion.addAttribute("rupBuild", "9302");
    }
    /**
     * fileSharing is added only when read-only is recommended or a reservation name is set. The
     * reservation hash is written as upper-case hex.
     */
    private void writeFileSharing(Element workbook) {
        String reservation = UiMetrics.getReservationName();
        boolean readOnly = UiMetrics.getAppSettings().getServerHost();
        if (readOnly || (reservation != null && reservation.length() > 0)) {
            Element fileSharing = workbook.addElement("fileSharing"); //$NON-NLS-1$
            if (readOnly)
                fileSharing.addAttribute("readOnlyRecommended", "1");
            if (reservation != null && reservation.length() > 0) {
                fileSharing.addAttribute("userName", officeApp.getOptions().getUserName());
                fileSharing.addAttribute("reservationPassword", Integer.toHexString(BitFlags.hashPassword(reservation)).toUpperCase());
            }
        }
    }
    private void writeSheets(Element workbook) throws Exception {
        // Highlights are updated before any sheet is written, and only when cell keys exist.
        if(SheetDataManager.getInstance().getCellKeys() != null)
            SheetDataManager.getInstance().updateHighlights(this.workbook);
        Element definedNames = null;
        Element sheets = workbook.addElement("sheets"); //$NON-NLS-1$
        Vector sheetList = this.workbook.getSheets();
        for (int i = 0, count = sheetList.size(); i < count; i++) {
            // sheet, doorData, sheetStyle and textRange are fields that writeSheet and its helpers
            // read. They must be set for each sheet before writeSheet is called.
            sheet = (SheetModel2) sheetList.elementAt(i);
            doorData = sheet.getDoorData();
            sheetStyle = ViewCache.get(doorData.duplicate(),
                    7).getStyleRef();
            textRange = sheetStyle.getTextRange();
            writeSheet(sheets, i, sheet.isChartSheet());
            Object obj = doorData.getAt(210, 5);
            if (obj == null || !(obj instanceof int[]))
                continue;
            int[] dataPos = (int[]) obj;
            String comment = null;
            String id = String.valueOf(this.workbook.indexOfSheet(sheet));
            String sheetName = sheet.getName();
            Object[] data = doorData.getAllAsArray(dataPos[0]);
            if (data == null)
                continue;
            int len = data.length;
            int relation = 2;
            byte byte_return = 0;
            // A single definedNames element is created lazily and shared by all sheets that have
            // solver data.
            if (definedNames == null) {
                definedNames = workbook.addElement("definedNames"); //$NON-NLS-1$
            }
            // Solver settings are stored as hidden sheet-local defined names.
            comment = String.valueOf((len + 1 - 17) / 3);
            Element definedName = definedNames.addElement("definedName"); //$NON-NLS-1$
            definedName
                    .addAttribute("name", "solver_num").addAttribute("localSheetId", id); //$NON-NLS-1$ //$NON-NLS-2$
            definedName.addAttribute("hidden", "1").addText(comment);
            // The loop must run in index order. solver_val depends on relation read at k=1, and
            // k=10..15 depend on byte_return read at k=9.
            for (int k = 0; k < len; k++) {
                String attr = null;
                String text = null;
                if (k == 0 && data[0] != null) {
                    attr = "solver_opt";
                    text = sheetName + "!"
                            + formulaToText((CellValue) data[0], 0, 0, false);
                } else if (k == 1 && data[1] != null) {
                    attr = "solver_typ";
                    // Relations are stored 0-based and written 1-based. If data[1] is null,
                    // relation stays 2.
                    relation = ((Integer) data[1]).intValue();
                    text = String.valueOf(relation + 1);
                } else if (k == 2 && data[2] != null) {
                    attr = "solver_val";
                    // A numeric target value is written only for relation 2; every other relation
                    // writes "0".
                    if (relation == 2) {
                        text = String.valueOf(((Double) data[2]).doubleValue());
                    } else {
                        text = "0";
                    }
                } else if (k == 3 && data[3] != null) {
                    attr = "solver_adj";
                    text = sheetName + "!"
                            + formulaToText((CellValue) data[3], 0, 0, false);
                } else if (k == 4 && data[4] != null) {
                    short s = ((Short) data[4]).shortValue();
                    // Negative time or iteration limits are treated as unset and produce no name.
                    if (s > -1) {
                        attr = "solver_tim";
                        text = String.valueOf(s);
                    } else {
                        attr = null;
                    }
                } else if (k == 5 && data[5] != null) {
                    short s = ((Short) data[5]).shortValue();
                    if (s > -1) {
                        attr = "solver_itr";
                        text = String.valueOf(s);
                    }
                } else if (k == 6 && data[6] != null) {
                    double d = ((Double) data[6]).doubleValue();
                    // Precision at exactly 1e-06 and convergence (below) at exactly 0.0001 are
                    // left out.
                    if (d != 1e-06) {
                        attr = "solver_pre";
                        text = String.valueOf(d);
                    }
                } else if (k == 7 && data[7] != null) {
                    attr = "solver_tol";
                    // Tolerance is stored as a percentage. For example, 5 is written as 0.05.
                    text = String
                            .valueOf(((Double) data[7]).doubleValue() / 100);
                } else if (k == 8 && data[8] != null) {
                    double d = ((Double) data[8]).doubleValue();
                    if (d != 0.0001) {
                        attr = "solver_cvg";
                        text = String.valueOf(d);
                    }
                } else if (k == 9) {
                    if (data[9] != null) {
                        byte_return = ((Byte) data[9]).byteValue();
                        if (BitFlags.extractBits(0, 1, byte_return) == 1) {
                            attr = "solver_lin";
                            text = "1";
                        }
                    }
                } else if (k == 10) {
                    // solver_neg is always written when the flag byte exists: "1" if bit 1 is set,
                    // otherwise "2". The other flags are written only when their bit is set.
                    if (data[9] != null) {
                        attr = "solver_neg";
                        if (BitFlags.extractBits(1, 1, byte_return) == 1) {
                            text = "1";
                        } else {
                            text = "2";
                        }
                    }
                } else if (k == 11) {
                    if (data[9] != null) {
                        if (BitFlags.extractBits(2, 1, byte_return) == 1) {
                            attr = "solver_scl";
                            text = "1";
                        }
                    }
                } else if (k == 12) {
                    if (data[9] != null) {
                        if (BitFlags.extractBits(3, 1, byte_return) == 1) {
                            attr = "solver_sho";
                            text = "1";
                        }
                    }
                } else if (k == 13) {
                    if (data[9] != null) {
                        if (BitFlags.extractBits(4, 1, byte_return) == 1) {
                            attr = "solver_est";
                            text = "1";
                        }
                    }
                } else if (k == 14) {
                    if (data[9] != null) {
                        if (BitFlags.extractBits(5, 1, byte_return) == 1) {
                            attr = "solver_drv";
                            text = "1";
                        }
                    }
                } else if (k == 15) {
                    if (data[9] != null) {
                        if (BitFlags.extractBits(6, 1, byte_return) == 1) {
                            attr = "solver_nwt";
                            text = "1";
                        }
                    }
                } else if ((k + 1) >= 17 && ((k + 1) - 17) % 3 == 0
                        && data[k] != null) {
                    attr = "solver_lhs" + (((k + 1) - 17) / 3 + 1);
                    text = sheetName
                            + "!"
                            + formulaToText((CellValue) data[k], 0, 0, false);
                } else if ((k + 1) >= 18 && ((k + 1) - 18) % 3 == 0
                        && data[k] != null) {
                    attr = "solver_rel" + (((k + 1) - 18) / 3 + 1);
                    text = String
                            .valueOf(((Integer) data[k]).intValue() + 1);
                } else if ((k + 1) >= 19 && ((k + 1) - 19) % 3 == 0
                        && data[k] != null) {
                    attr = "solver_rhs" + (((k + 1) - 19) / 3 + 1);
                    text = formulaToText((CellValue) data[k], 0, 0, false);
                    // The right-hand side is prefixed with the sheet name only when it contains
                    // '$'. This qualifies absolute references while leaving other text such as
                    // constants bare.
                    if(text.contains("$"))
                        text = sheetName + "!" + text;
                }
                if (attr != null)
                    definedNames.addElement("definedName").addAttribute("name", attr) //$NON-NLS-1$ //$NON-NLS-2$
                            .addAttribute("localSheetId", id).addAttribute("hidden", "1").addText(text); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        // The message is shown once, after all sheets have been written.
        if (!includeCellData) {
            MessageBox.show("w11553");
        }
    }
    private void writeSheet(Element sheets,int index, boolean chartSheet) throws Exception {
        Document sheetDocument = DocumentHelper.createDocument();
        Element worksheet = sheetDocument.addElement(chartSheet?
        		"chartsheet" : "worksheet",
        		"http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        worksheet.add(relationshipNs);
        worksheet.add(spreadsheetDrawingNs);
        worksheet.addNamespace("x14", "http://schemas.microsoft.com/office/spreadsheetml/2009/9/main");
        Relationships relations = new Relationships();
        // Both branches add children in the sequence the SpreadsheetML schema requires. Reordering
        // these calls produces a part that readers may reject.
        if (chartSheet) {
            this.writeSheetProperties(worksheet);
            this.writeSheetViews(worksheet, chartSheet);
            this.writeSheetProtection(worksheet);
            this.writePageSetupSection(worksheet, relations, index);
        } else {
            // The mc:Ignorable x14ac declaration is added only to worksheets.
            worksheet.add(markupCompatNs);
            worksheet.addAttribute(new QName(
                    "Ignorable", markupCompatNs), "x14ac"); //$NON-NLS-1$ //$NON-NLS-2$
            worksheet.add(x14acNamespace);
            this.writeSheetProperties(worksheet);
            this.writeDimension(worksheet);
            this.writeSheetViews(worksheet, chartSheet);
            this.writeSheetFormatPr(worksheet);
            int moveRow = 0;
            boolean hasFilter = false;
            Object[] data = null;
            Object obj = doorData.getAt(210, 9);
            if (obj != null && obj instanceof int[]) {
                data = doorData.getAllAsArray(((int[]) obj)[0]);
                if (data != null) {
                    // A filter range ending near the last row gets its rows shifted when written.
                    CellRange filterRange = (CellRange) data[0];
                    int r1 = filterRange.getRowEnd();
                    // Only a filter spanning 1-19 rows and ending past row 1048075 is shifted.
                    // moveRow is the distance to row 1048575; for example, r1=1048500 gives
                    // moveRow 75.
                    if (filterRange.getRowCount() > 0
                            && filterRange.getRowCount() < 20
                            && r1 > 1048075) {
                        hasFilter = true;
                        moveRow = 1048575 - r1;
                    }
                }
            }
            if (this.includeCellData) {
                this.writeSheetDataCompact(worksheet, moveRow, hasFilter);
            } else {
                // sheetData is required, so an empty one is written when cell data is excluded.
                ensureChild(worksheet, null, "sheetData"); //$NON-NLS-1$
            }
            this.writeProtection(worksheet);
            this.writeProtectedRanges(worksheet);
            this.writeScenarios(worksheet);
            // data is the filter record read above; without one, no autoFilter is written.
            if (data != null) {
                this.writeAutoFilter(worksheet, (Object[]) data, false);
            }
            this.writeSortState(worksheet);
            this.writeDataConsolidate(worksheet, relations);
            this.writeMergeCells(worksheet);
            this.writePhoneticPr(worksheet);
            this.writeConditionalFormats(worksheet);
            this.writeDataValidations(worksheet);
            this.writeHyperlinks(worksheet, relations);
            this.writePageSetupSection(worksheet, relations, index);
            this.writeBreaks(worksheet);
            this.writeCellWatches(worksheet);
        }
        // The part name uses the sheet id, not the list index. For example, sheet id 3 becomes
        // sheet3.xml even at index 0.
        String sheetName = new StringBuilder("sheet").append(sheet.getIndex()).toString();
        String output = sheetName + ".xml";
        String sheetDir = (chartSheet ? "chartsheets" : "worksheets");
        String sdir = outputDir + File.separator + sheetDir;
        BitFlags.ensureDir(sdir);
        String sheetPath = sdir + File.separator + output;
        if(chartSheet){
        	doc.edit.EditController sheetCtrl = workbook.getGraphicAt(sheet.getIndex());
            cellImageWriter.writeChartSheetData(worksheet, doorData, sheetCtrl, relations, sheetPath);
        }else{
            SheetShapeModel mdl = (SheetShapeModel)sheet.getShapeModel();
            mdl.cleanUnusedComments();
            cellImageWriter.writeSheetData(doorData,worksheet, relations, sheetPath, cellList);
            cellImageWriter.writeSheetImages(sheet, worksheet, relations);
            dataValidationWriter.writeValidations(sheet, relations,
                    definedNameMap, hyperlinkMap, defaultStyleIndex);
            writeTableParts(worksheet, relations);
            writeX14CondFormats(worksheet);
        }
        PageSetup ps = sheet.getPageSetup();
        if(ps != null){
            // An existing extLst is reused so this ext joins any already written for the sheet.
            Element extElement = worksheet.element("extLst");
            if(extElement == null){
                extElement = worksheet.addElement("extLst");
            }
            Element ext = extElement.addElement("ext");
            ext.addAttribute("uri", "{2D9387EB-5337-4D45-933B-B4D357D02E09}");
            int pagerSizeId = ps.getPaperId();
            // An explicit paper size is written only for paper ids -1 and -2.
            if(pagerSizeId == -1 || pagerSizeId == -2){
                Element paperEl = ext.addElement("paperSize");
                paperEl.addAttribute("width", String.valueOf(ps.getWidth()));
                paperEl.addAttribute("height", String.valueOf(ps.getHeight()));
            }
            Element gutterEl = ext.addElement("gutter");
            gutterEl.addAttribute("val", String.valueOf(ps.getGutter()));
            gutterEl.addAttribute("pos", String.valueOf(ps.getBindingMode()));
        }
        this.writeMulValidations(worksheet);
        this.writeXmlFile(sheetPath, sheetDocument);
        
        String name = "/xl/" + sheetDir + "/" + output;
        String type = chartSheet ?
        		"application/vnd.openxmlformats-officedocument.spreadsheetml.chartsheet+xml"
        		: "application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml";
        contentTypes.addAltPair(name, type); //$NON-NLS-1$
        String typeValue = chartSheet ?
        		"http://schemas.openxmlformats.org/officeDocument/2006/relationships/chartsheet"
        		: "http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet";
        String fileName = sheetDir + "/" + output;
        // The workbook relationship id is taken only after the sheet file is written, and the
        // sheets entry is added with it.
        String sheetRelation =  documentRelationships.addNewRelationship(typeValue,fileName, null);
        writeSheetEntry(sheets, sheetRelation);
        // A sheet relationships part is written only when the sheet has at least one relationship.
        if(relations.hasRelationships()){           
            this.writeRelationships(sdir, output,
                    relations);
        }
    }

    /** Adds the workbook's sheet entry for the current sheet: its name, id, hidden state and relationship. */
    private void writeSheetEntry(Element elem, String id) {
        Element sheetEntry = elem.addElement("sheet");
        sheetEntry.addAttribute("name", sheet.getName());
        sheetEntry.addAttribute("sheetId", String.valueOf(sheet.getIndex()));
        // Only the hidden state is written; a visible sheet omits the state attribute.
        if (sheet.isHidden()) {
            sheetEntry.addAttribute("state", "hidden");
        }
        addRelationshipAttribute(sheetEntry, "id", id);
    }
    /**
     * Writes one table part per id in the sheet's table list and links each to the sheet. A
     * missing list or an empty one writes nothing.
     */
    private void writeTableParts(Element worksheet, Relationships relations) {
        Object obj = doorData.getAt(210, 16);
        if(obj == null || !(obj instanceof int[]))
            return;
        int[] tableIds = (int[])obj;
        int len = tableIds.length;
        if(len > 0){
            Element tableParts = worksheet.addElement("tableParts");
            tableParts.addAttribute("count", String.valueOf(len));

            String tbSubDir = outputDir + "/" + "tables" + "/";
            BitFlags.ensureDir(tbSubDir);
            for(int i=0; i<len; i++){
                int tableId = tableIds[i];
                // fontCounter numbers table files across the whole workbook and is never reset per
                // sheet. For example, two tables on the first sheet become table1 and table2, and
                // the next sheet's first table becomes table3.
                writeTable(tableId, tbSubDir + "/" + "table"+fontCounter+".xml");
                Element tablePart = tableParts.addElement("tablePart");
                String tableRelFile = "tables"+"/"+"table"+fontCounter;
                // The target is relative to the sheet part's folder, which is why it starts with
                // "../".
                String s = "../"+tableRelFile+".xml";
                String partName = "/xl/"+tableRelFile+".xml";
                contentTypes.addAltPair(partName, "application/vnd.openxmlformats-officedocument.spreadsheetml.table+xml");
                String tableRelation = relations.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/table",s,null);
                addRelationshipAttribute(tablePart,"id",tableRelation);
                fontCounter++;
            }
        }
    }

 //记录dxf样式，index是dxfIndex，值是xfIndex
    private int position;
   private IntObjectTable m_cellXfIndexCopy;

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
                String id = pn.getText();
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
                str2 = e.getText();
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

         if (this.autoFilter.takeImages() != null) {
            this.cellImageWriter.addImages(this.autoFilter.takeImages());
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

	private Object[] namedStyles;
	private Hashtable namedStyleXfIds;
	private int namedStyleCount;
	private CellStyle2 defaultStyle;
	private SheetWriter sheetWriter;
	/**
	 * 筛选区域生成的定义名称：{名称, 工作表索引, 引用}
	 */
	private Vector definedNames;
	private boolean failed;
	private int dxfCount;
    public Namespace namespace;
    private SpreadsheetView sheetView;

	private void writeProtection(Element element, CellStyle2 style){
		Element elem = null;
		// Locked is the default, so only unlocked styles write protection; hidden needs both
		// hidden and hiddenApplied.
		if(!style.locked){
			elem = ensureChild(element, elem, "protection");
			elem.addAttribute("locked", "0");
		}
		if(style.hidden && style.hiddenApplied){
			ensureChild(element, elem, "protection").addAttribute("hidden", "1");
		}
	}
	private void writeCellAlignment(Element element, CellStyle2 style, boolean isDefault, String cn){
		boolean hasAlignment = false;
		Element elem = null;
		if(style.horizontalSet){
			elem =  writeHorizontalAlignment(element, elem, style);
			hasAlignment |= elem != null;
		}
		// Each helper gets the element returned by the previous one and hands it back unchanged
		// when it writes nothing, so hasAlignment turns true once any helper returns a non-null
		// element.
		elem = writeVerticalAlignment(element, elem, style, isDefault);
		hasAlignment |= elem != null;
		
		elem = writeJustifyLastLine(element, elem, style);
		hasAlignment |= elem != null;
		elem = writeIndent(element, elem, style);
		hasAlignment |= elem != null;
		elem = writeWrapText(element, elem, style);
		hasAlignment |= elem != null;
		elem = writeShrinkToFit(element, elem, style);
		hasAlignment |= elem != null;
		elem = writeTextRotation(element, elem, style);
		hasAlignment |= elem != null;

		// applyAlignment is never written for the default style; code 2 counts as alignment even
		// though it writes no attribute, and a "超链接" style without alignmentSet gets "0".
		if(!isDefault && (hasAlignment || style.verticalAlignment == 2)){
			if ("超链接".equalsIgnoreCase(cn) && !style.alignmentSet) element.addAttribute("applyAlignment", "0");
			else element.addAttribute("applyAlignment", "1");
		}
	}
	private Element writeTextRotation(Element element, Element elem, CellStyle2 style){
		int degrees = 0;
		if(style.verticalText){
			degrees = 255;//竖排文字
		}else if(style.rotation != 0){
			// Negative rotations are stored past 90, so -30 becomes 120 while 45 stays 45;
			// vertical text always wins and writes 255.
			degrees = style.rotation < 0 ? 90 - style.rotation:style.rotation;
		}
		if(degrees > 0){
			elem = ensureChild(element, elem, "alignment");
			elem.addAttribute("textRotation", String.valueOf(degrees));
		}
		return elem;
	}
	private Element writeShrinkToFit(Element element, Element elem, CellStyle2 style){
		if(style.shrinkToFit){
			elem = ensureChild(element, elem, "alignment");
			elem.addAttribute("shrinkToFit", "1");
		}
		return elem;
	}
	private Element writeWrapText(Element element, Element elem, CellStyle2 style){
		if(style.wrapText){
			elem = ensureChild(element, elem, "alignment");
			elem.addAttribute("wrapText", "1");
		}
		return elem;
	}
	private Element writeJustifyLastLine(Element element, Element elem, CellStyle2 style){
		if(style.justifyLastLine){
			elem = ensureChild(element, elem, "alignment");
			elem.addAttribute("justifyLastLine", "1");
		}
		return elem;
	}
	private Element writeIndent(Element element, Element elem, CellStyle2 style){
		if(style.indent > 0){
			elem = ensureChild(element, elem, "alignment");
			elem.addAttribute("indent", String.valueOf(style.indent));
		}
		return elem;
	}
	private Element writeHorizontalAlignment(Element element, Element elem, CellStyle2 style){
		if(style.horizontalAlignment >= 0){//-1不写
			String value = null;
			switch(style.horizontalAlignment){
			case 1:
				value = "left";
				break;
			case 2:
				value = "center";
				break;
			case 3:
				value = "right";
				break;
			case 4:
				value = "fill";
				break;
			case 5:
				value = "justify"; //两端对齐
				break;
			case 6:
				value = "centerContinuous";
				break;
			case 7:
				value = "distributed"; //分散对齐
				break;
			// Code 0 and codes above 7 write no horizontal attribute.
			default:
				break;
			}
			if(value != null){
				elem = ensureChild(element, elem, "alignment");
				elem.addAttribute("horizontal", value);
			}
		}
		return elem;
	}
	private Element writeVerticalAlignment(Element element, Element elem, CellStyle2 style, boolean isDefault){
		if(style.verticalAlignment >= 0){
			String value;
			switch(style.verticalAlignment){
			case 0:
				value = "top";
				break;
			case 1:
				value = "center";
				break;
			case 2:
				value = null;
				break;//默认值，缺省
			case 3:
				value = "justify"; //两端对齐
				break;
			default:
				value = "center";
				break;
			}
			// A non-default style writes any named value, while the default style omits "center";
			// code 2 writes nothing, except that the default style spells it out as "bottom".
			if(value != null && (!isDefault || value != "center")){
				elem = ensureChild(element, elem, "alignment");
				elem.addAttribute("vertical", value);
			}else if(isDefault && null == value){
				elem = ensureChild(element, elem, "alignment");
				elem.addAttribute("vertical", "bottom");
			}
		}else{
			// A negative vertical code still writes "center", so this helper can return an
			// alignment element even when no other alignment field is set.
			elem = ensureChild(element, elem, "alignment");
			elem.addAttribute("vertical", "center");
		}
		return elem;
	}
	private Element writeCellStyles(Element element){
		Element cellStylesElem = element.addElement("cellStyles");
		// count comes from namedStyleCount rather than the array length, and null slots are
		// skipped; an empty or null array falls back to one "常规" style with xfId 0.
		int count = namedStyles == null ? 0 : namedStyles.length;
		if(count != 0){
			cellStylesElem.addAttribute("count", String.valueOf(namedStyleCount));
			for (int i = 0; i < count; i++) {
				NamedCellStyle style = (NamedCellStyle) namedStyles[i];
				if(style != null){
					writeCellStyle(cellStylesElem, style.getName(), (Integer) namedStyleXfIds.get(i), style.getBuiltinId());
				}
			}
			return cellStylesElem;
		}
		//没有样式时只写"常规"
		cellStylesElem.addAttribute("count", "1");
		writeCellStyle(cellStylesElem, "常规", 0, 0);
		return cellStylesElem;
	}
	private void writeCellStyle(Element element, String name, int xfId, int builtinId){
		Element elem = element.addElement("cellStyle");
		elem.addAttribute("name", name);
		elem.addAttribute("xfId", String.valueOf(xfId));
		// A negative builtinId leaves the attribute out.
		if(builtinId >= 0){
			elem.addAttribute("builtinId", String.valueOf(builtinId));
		}
	}
	private void writeSortState(Element element){
		Object sortObj = pageSource.getValue(210, 8);
		if(sortObj == null) return;
		int recordId = ((int[]) sortObj)[0];
		Object[] record = pageSource.getAllAsArray(recordId);
		if(record == null || record.length < 7) return;
		//标志位：第4位区分大小写，第5位按列排序，第6位按笔画排序
		byte flags = (Byte) record[4];
		boolean columnSort = (flags >> 5 & 1) == 1;
		CellRange range = (CellRange) record[5];
		// Any negative corner skips the whole sortState.
		if(range == null || range.getTopRow() < 0 || range.getLeftColumn() < 0 || range.getBottomRow() < 0 || range.getRightColumn() < 0){
			return;
		}
		Element sortState = element.addElement("sortState");
		sortState.addAttribute("ref", ColorMapReader.toReferenceString(range));
		int[][] sortCondition = (int[][]) record[6];
		String customList = null;
		if(record[3] != null && record[3] instanceof Integer){
			int listIndex = (Integer) record[3];
			// The custom list index is 1-based: 1 picks lists[0], and 0 or anything past the end
			// uses no list.
			if(listIndex > 0 && listIndex <= CustomSortLists.lists.length){
				customList = CustomSortLists.lists[listIndex - 1];
			}
		}
		if((flags >> 4 & 1) == 1){
			sortState.addAttribute("caseSensitive", "1");
		}
		if(columnSort){
			sortState.addAttribute("columnSort", "1");
		}
		if((flags >> 6 & 1) == 1){
			sortState.addAttribute("sortMethod", "stroke");
		}
		if(sortCondition == null) return;
		for (int j = 0; j < sortCondition.length; j++) {
			if(sortCondition[j] == null) continue;
			Element sortElem = sortState.addElement("sortCondition");
			// Sort kind [1] is 0 for values, 1 cell colour, 2 font colour and 3 icon; [2] gives
			// value descending or icon set, [3] gives style, colour or icon, and [4] gives
			// descending for the rest.
			if(sortCondition[j][1] == 0){
				if(sortCondition[j][2] == 1){
					sortElem.addAttribute("descending", "1");
				}
			}else{
				if(sortCondition[j][4] == 1){
					sortElem.addAttribute("descending", "1");
				}
				if(sortCondition[j][1] == 1){
					sortElem.addAttribute("sortBy", "cellColor");//背景色
					int styleIndex = sortCondition[j][3];
					if(styleIndex > -1 && dxfList != null){
						// dxfId is the position of the style index within dxfList, not the index
						// itself; a style missing from dxfList leaves dxfId out.
						int dxfId = dxfList.indexOf(Integer.valueOf(styleIndex));
						if(dxfId >= 0){
							sortElem.addAttribute("dxfId", String.valueOf(dxfId));
						}
					}
				}else if(sortCondition[j][1] == 2){
					sortElem.addAttribute("sortBy", "fontColor");//字体色
					// Builds a temporary style that holds only the font colour, so the lookup
					// finds a style index only if an identical font-colour style is already
					// registered.
					CellStyle2 style = new CellStyle2(workbook.getDocument());
					style.fontColorSet = true;
					style.fontColor = new Color(sortCondition[j][3]);
					int styleIndex = styleTable.indexOfStyle(style);
					if(styleIndex > -1 && dxfList != null){
						int dxfId = dxfList.indexOf(Integer.valueOf(styleIndex));
						if(dxfId >= 0){
							sortElem.addAttribute("dxfId", String.valueOf(dxfId));
						}
					}
				}else if(sortCondition[j][1] == 3){
					sortElem.addAttribute("sortBy", "icon");
					int[][] cfset = ConditionalFormatColors.MAP_ATTR_GALLERY;
					int iconSet = sortCondition[j][2];
					// A negative icon set means [3] holds the set itself, so no iconId is written.
					if(iconSet < 0){
						sortElem.addAttribute("iconSet", getIconSetName(sortCondition[j][3]));
					}else{
						sortElem.addAttribute("iconSet", getIconSetName(iconSet));
						int icon = sortCondition[j][3];
						if(icon >= 0){
							for (int k = 0; k < cfset[iconSet].length; k++) {
								if(icon == cfset[iconSet][k]){
									sortElem.addAttribute("iconId", String.valueOf(k));
									break;
								}
							}
						}
					}
				}
			}
			// In column sort the offset moves the start row and the ref spans the full width;
			// otherwise it moves the start column and spans the full height.
			if(!columnSort){
				sortElem.addAttribute("ref", ColorMapReader.toRangeString(range.getStartRow(), range.getStartColumn() + sortCondition[j][0], range.getEndRow(), range.getStartColumn() + sortCondition[j][0]));
			}else{
				sortElem.addAttribute("ref", ColorMapReader.toRangeString(range.getStartRow() + sortCondition[j][0], range.getStartColumn(), range.getStartRow() + sortCondition[j][0], range.getEndColumn()));
			}
			if(customList != null){
				sortElem.addAttribute("customList", customList);
			}
		}
	}
	private void writeAutoFilter(Element element, Object[] record, boolean isSheet2003){
		CellRange range = (CellRange) record[0];
		String sRef = ColorMapReader.toReferenceString(range);
		if(!isSheet2003){
			//生成筛选区域的定义名称
			if(definedNames == null) definedNames = new Vector<>();
			 String[] str = new  String[3];
			 str[0] = "DataBase";
			 str[1] = String.valueOf(workbook.indexOfSheetById(sheet.getIndex()));
			 str[2] = "'".concat(sheet.getName()).concat("'!").concat(sRef);
			 definedNames.add(str);
		}
		
		Element filter = element.addElement("autoFilter");
		filter.addAttribute("ref", sRef);
		int[] columns = (int[]) record[1];
		int[] columnId = (int[]) record[2];
		
		int len = columns.length;
		boolean bIgnoreCase = (Boolean) record[6];
		FilterCondition flter = null;
		String iconSetName = null;
		for (int colIndex = 0; colIndex < len; colIndex++) {
			flter = new FilterCondition(pageSource, columnId[colIndex]);
			// A column whose type is 0 and whose condition is active adds no filterColumn and does
			// not set filterMode.
			if (columns[colIndex] == 0 && flter.getActive()) {
				continue;
			}
			Element sheetPr = element.element("sheetPr");
			if (sheetPr == null) {
				sheetPr = DocumentHelper.createElement("sheetPr");
				sheetPr.addAttribute("filterMode", "1");
				List content = element.content();
				Object obj = null;
				for (int i = 0; i < content.size(); i++) {
					obj = content.get(i);
					if(obj instanceof Element && "dimension".equalsIgnoreCase(((Element)obj).getName())){
						// The sheetPr element with filterMode is inserted only when a dimension
						// child is found in the sheet element.
						element.insert(sheetPr, i - 1);
						break;
					}
				}
			} else if (sheetPr.attribute("filterMode") == null) {
				sheetPr.addAttribute("filterMode", "1");
			}
			iconSetName = null;
			if(columns[colIndex] == 17){//按图标筛选
				iconSetName = getIconSetName(flter.getLevel());
			}
			FilterXml.writeFilterColumn(filter, colIndex, columns, flter, false, 0, dxfList, iconSetName, bIgnoreCase);
		
		}
		//增加sortState
		int[] sort = (int[]) record[5];
		int[][] sortCondition = null;
		Element sortState = null;
		for (int i = 0; i < sort.length; i++) {
			if (sort[i] >= 0) {
				sortCondition = (int[][]) pageSource.getAllAsArray(columnId[i])[17];
				if (sortCondition == null)
					continue;
				if(sortState == null){
					// Sheets flagged isSheet2003 get sortState at the top level of the sheet
					// element, others inside autoFilter.
					sortState = isSheet2003 ? element.addElement("sortState"):filter.addElement("sortState");
					sortState.addAttribute("ref", sRef);
				}
				for (int j = 0; j < sortCondition.length; j++) {
					int sortBy = sortCondition[j][1];
					Element sortElem;
					if (sortBy == 3) {
						int iconSet = sortCondition[j][2];
						if(iconSet < 0) iconSet = sortCondition[j][3];
						iconSetName = getIconSetName(iconSet);
						// The "5Boxes" icon set goes in the x14 namespace, wrapped in
						// AlternateContent/Choice with Requires="x14"; other sets use a plain
						// sortCondition.
						if ("5Boxes".equals(iconSetName)) {
							if(x14Namespace == null) {
								x14Namespace = new Namespace("x14", "http://schemas.microsoft.com/office/spreadsheetml/2009/9/main");
							}
							sortState.add(x14Namespace);
							Element alternateContent =  sortState.addElement(new QName("AlternateContent", markupCompatNs));
							alternateContent.add(markupCompatNs);
							Element choice =  alternateContent.addElement(new QName("Choice", markupCompatNs));
							choice.addAttribute("Requires", "x14");
							sortElem = choice.addElement(new QName("sortCondition", x14Namespace));
						} else {
							sortElem = sortState.addElement("sortCondition");
						}
						sortElem.addAttribute("sortBy", "icon");
						sortElem.addAttribute("iconSet", iconSetName);
						int[][] cfset = ConditionalFormatColors.MAP_ATTR_GALLERY;
						if(iconSet < cfset.length){
							int icon = sortCondition[j][3];
							if(icon >= 0){
								for (int k = 0; k < cfset[iconSet].length; k++) {
									if(icon == cfset[iconSet][k]) {
										sortElem.addAttribute("iconId", String.valueOf(k));
										break;
									}
								}
							}
						}
					}else{
						sortElem = sortState.addElement("sortCondition");
						if(sortBy == 1){
							sortElem.addAttribute("sortBy", "cellColor");//背景色
							int styleIndex = sortCondition[j][3];
							if(styleIndex > -1 && dxfList != null){
								int dxfId = dxfList.indexOf(Integer.valueOf(styleIndex));//转为dxf序号
								if(dxfId >= 0){
									sortElem.addAttribute("dxfId", String.valueOf(dxfId));
								}
							}
						}						
						else if(sortBy == 2){
							sortElem.addAttribute("sortBy", "fontColor");//字体色
							int styleIndex = sortCondition[j][3];
							if(styleIndex > -1 && dxfList != null){
								int dxfId = dxfList.indexOf(Integer.valueOf(styleIndex));//转为dxf序号
								if(dxfId >= 0){
									sortElem.addAttribute("dxfId", String.valueOf(dxfId));
								}
							}
						}
					}
					if (sortBy == 0) {
						if(sortCondition[j][2] == 1)
							sortElem.addAttribute("descending", "1");
					} else if(sortCondition[j][4] == 1){
						sortElem.addAttribute("descending", "1");
					}
					// A condition column is an offset from the range's start column; offset 1 on a
					// range starting at column index 2 gives a one-column ref at index 3, spanning
					// the range's rows.
					sortElem.addAttribute("ref", ColorMapReader.toReferenceString(new CellRange(range.getStartRow(), range.getStartColumn() + sortCondition[j][0], range.getEndRow(), range.getStartColumn() + sortCondition[j][0])));
				}
				// Only the first column with a sort marker and non-null sort conditions produces a
				// sortState; the rest are ignored.
				break;
			}
		}
	}
	private boolean containsFilterColumn(int col, DoorData data){
		Object filters = data.getValue(210, 16);
		if(filters != null && filters instanceof int[]){
			int[] fiters = (int[]) filters;
			int len = fiters.length;
			if(len > 0){
				int aColumn;
				Object[] recObj;
				for (int i = 0; i < len; i++) {
					recObj = data.getAllAsArray(fiters[i]);
					// Records with five or fewer fields are never matched.
					if(recObj.length > 5){
						aColumn = ((Number)recObj[5]).intValue();//列/行号
						if(aColumn == col) return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Codes 1–6 pair with second element 0, codes 7–12 pair 2 or 3 with 1–3, and any other code
	 * returns null.
	 */
	private int[] toCondFormatType(int colorType){
		switch (colorType) {
		case 1:
			return new int[]{2, 0};
		case 2:
			return new int[]{3, 0};
		case 3:
			return new int[]{4, 0};
		case 4:
			return new int[]{6, 0};
		case 5:
			return new int[]{5, 0};
		case 6:
			return new int[]{7, 0};
		case 7:
			return new int[]{2,1};
		case 8:
			return new int[]{3,1};
		case 9:
			return new int[]{2,2};
		case 10:
			return new int[]{3,2};
		case 11:
			return new int[]{2,3};
		case 12:
			return new int[]{3,3};
		}
		return null;
	}
	/**
	 * 保存数据合并记录
	 * */
	private void writeDataConsolidate(Element dest, Relationships rel){
		Object dataObj = pageSource.getValue(221, 1);
		if(dataObj == null || ((Integer)dataObj).intValue() <=0) return;
		int type = ((Integer)dataObj).intValue();
		// The value at (221, 1) both enables the element and becomes the dataRefs count, whatever
		// the number of records at (210, 13).
		dest = dest.addElement("dataConsolidate");
		/**
		 * 合并方式：1=计数，2=平均值，3=最大值，4=最小值，5=乘积，6=数值计数，7=标准偏差，8=总体标准偏差，9=方差，10=总体方差
		*/
		dataObj = pageSource.getValue(221, 2);
		String converter = consolidateFunctionName(dataObj == null ? 0:((Integer)dataObj).intValue());
		if(converter != null) dest.addAttribute("function", converter);
		dataObj = pageSource.getValue(221, 4);
		// Left labels come from slot 4 and top labels from slot 3.
		if(dataObj != null && (Boolean)dataObj){
			dest.addAttribute("leftLabels", "1");
		}
		dataObj = pageSource.getValue(221, 3);
		if(dataObj != null && (Boolean)dataObj){
			dest.addAttribute("topLabels", "1");
		}
		dataObj = pageSource.getValue(221, 5);
		if(dataObj != null && (Boolean)dataObj){
			dest.addAttribute("link", "1");
		}
		Element refs = dest.addElement("dataRefs");
		refs.addAttribute("count", String.valueOf(type));
		int[] recId = (int[]) pageSource.getValue(210, 13);
		Element child;
		Object[] recData;
		String filePath;
		if(recId != null){
			for (int id : recId) {
				child = refs.addElement("dataRef");
				recData = pageSource.getAllAsArray(id);
				type = ((Boolean)recData[2]).booleanValue() ? 0 : 1;//0-当前工作簿、1-外部工作簿
				if(!((Boolean)recData[4])){
					// recData[0] holds {startRow, endRow, startColumn, endColumn}, reordered here
					// into start and end corners.
					child.addAttribute("ref", ColorMapReader.toRangeString(((int[])recData[0])[0], ((int[])recData[0])[2],((int[])recData[0])[1], ((int[])recData[0])[3]));
					if(recData[8] instanceof String){
						child.addAttribute("sheet", (String)recData[8]);
					}
				}else{
					// When recData[4] is true the reference is the defined name in recData[5]
					// rather than a cell range.
					child.addAttribute("name", (String)recData[5]);
				}
				if(type != 0){
					//外部文件路径
					if(workbook.getFolderPath().equals(recData[7])){
						filePath = (String)recData[6];//同一路径
					}else{
						filePath = recData[7] + (String)recData[6];
					}
					child.addAttribute(new QName("id", relationshipNs), rel.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/externalLinkPath", filePath, "External"));
				}
			}
		}
	}
	/**
	 * 0 and codes outside 1–10 return null, so no function attribute is written.
	 */
	private String consolidateFunctionName(int fun){
		switch (fun) {
		case 1:
			return "count";//计数
		case 2:
			return "average";//平均值
		case 3:
			return "max";//最大值
		case 4:
			return "min";//最小值
		case 5:
			return "product";//乘积
		case 6:
			return "countNums";//数值计数
		case 7:
			return "stdDev";//标准偏差
		case 8:
			return "stdDevp";//总体标准偏差
		case 9:
			return "var";//方差
		case 10:
			return "varP";//总体方差
		}
		return null;
	}
	private void writeDxfs(Element element){
		Element dxfs = element.addElement("dxfs");
		int extraCount = 0;
		// Order matters: base dxfs, then for each sheet conditional formats, tables, sorts and
		// filters, then extras. The dxfIds written elsewhere are positions in dxfList.
		try {
			writeBaseDxfs(dxfs);
			Vector sheets = workbook.getSheets();
			int size = sheets.size();
			for (int i = 0; i < size; i++) {
				DoorData data = ((SheetModel2) sheets.get(i)).getBinder();
				int[] formatIds = (int[]) data.getValue(210, 7);
				if(formatIds != null && formatIds.length > 0){
					Vector formats = ((SheetModel2) sheets.get(i)).getPoints();
					if(formats != null){
						int len = formatIds.length;
						for (int j = 0; j < len; j++) {
							// Format ids pair with conditional formats by position, and ids beyond
							// the format count are skipped.
							if(j < formats.size()){
								writeConditionalFormatDxfs(dxfs, data, formatIds[j], (ConditionalFormat) formats.elementAt(j));
							}
						}
					}
				}
				writeDxfStyles(dxfs, data);
				writeDxfColors(dxfs, data);
				writeDxfRules(dxfs, data);
			}
			extraCount = writeTableDxfs(dxfs);
		} catch (Exception e) {
			ErrorLog.log(e);
		}
		dxfCount = dxfList == null ? 0 : dxfList.size();
		dxfs.addAttribute("count", String.valueOf(dxfCount + extraCount));
	}

    /**
     * Writes a dxf for each new style index or font color listed through the record at (210, 8).
     * Nothing is written when that record, its row or its color table is absent.
     */
    private void writeDxfColors(Element out, DoorData dataContainer) {
        Object obj = dataContainer.getAt(210, 8);
        if (obj != null) {
            Object[] objs = dataContainer.getRow(((int[]) obj)[0]);
            if (objs != null && objs.length >= 7) {
                int[][] colorInfo = (int[][]) objs[6];
                if (colorInfo != null) {
                    for (int i = 0; i < colorInfo.length; i++) {
                        // Only five-element entries are read. [1] picks a fill (1) or a font color
                        // (2), [2] of -1 selects the color-only or automatic form, and [3] holds a
                        // style index for kind 1 or an RGB value for kind 2.
                        if (colorInfo[i].length == 5) {
                            if (colorInfo[i][1] == 1) {
                                int a = colorInfo[i][3];
                                // A negative style index means the entry has nothing to write.
                                if (a > -1) {
                                    if (dxfList == null) {
                                        dxfList = new Vector();
                                    }
                                    if (columnList == null) {
                                        columnList = new Vector();
                                    }

                                    if (dxfList.indexOf(Integer.valueOf(a)) < 0
                                            && styleTable.getStyle(a) != null) {
                                        if (colorInfo[i][1] == 1) {
                                            CellStyle2 style = new CellStyle2(sheetView.getDocument());
                                            style.fillSet = true;
                                            style.fillIndex = a;
                                            writeFill(out.addElement("dxf"), style, -1,
                                                    colorInfo[i][2] == -1);
                                        } else {
                                            if (colorInfo[i][2] == -1) {
                                                ensureChild(out.addElement("dxf"), null, "font").addElement("color").addAttribute("auto", "1");
                                            } else {
                                                writeCellFormatDxf(out.addElement("dxf"), styleTable.getStyle(a));
                                            }
                                        }
                                        dxfList.add(Integer.valueOf(a));
                                    }
                                }
                            } else if (colorInfo[i][1] == 2) {
                                if (dxfList == null) {
                                    dxfList = new Vector();
                                }
                                CellStyle2 style = new CellStyle2(sheetView.getDocument());
                                style.colorSet = true;
                                // new Color(int) reads only the low 24 bits as RGB and sets full
                                // opacity, so 0x00FF0000 gives opaque red.
                                style.color = new Color(colorInfo[i][3]);
                                writeCellFormatDxf(out.addElement("dxf"), style);
                                // Each pass through this branch writes a dxf. The list gets the
                                // index styleTable reports for the new style, keeping one list
                                // entry per written element.
                                dxfList.add(Integer.valueOf(styleTable.indexOfStyle(style)));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes dxf entries for every record listed at (210, 16): rule fills, the first color list
     * found, then the index arrays in slots 7 to 10.
     */
    private void writeDxfStyles(Element out, DoorData dataContainer) {
        Object obj = dataContainer.getAt(210, 16);
        Object data;

        if (obj != null && obj instanceof int[]) {
            int[] es = (int[]) obj;
            int size = es.length;
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    int a = 0;
                    Object[] record = dataContainer.getAllAsArray(es[i]);
                    if (record == null) {
                        continue;
                    }

                    // Slot 5 holds a record id. Zero or less means no rule data, and the color and
                    // index passes below are skipped for this record.
                    a = ((Number) record[5]).intValue();
                    if (a > 0) {
                        data = dataContainer.getAllAsArray(a);
                        a = 0;
                        int[] styleInfo = (int[]) ((Object[]) data)[1];
                        int[] indexInfo = (int[]) ((Object[]) data)[2];
                        int colorSize = styleInfo.length;
                        for (int j = 0; j < colorSize; j++) {
                            a = styleInfo[j];
                            // Only rule kinds 11 and 12 produce a fill entry; other kinds are left
                            // to the index pass below.
                            if (a == 11 || a == 12) {
                                Object[] ruleInfo = dataContainer.getAllAsArray(indexInfo[j]);
                                boolean hasTint = ruleInfo[10] != null ? ((Boolean) ruleInfo[10]).booleanValue() : false;
                                int dxfIndex = ruleInfo[18] != null ? ((Integer) ruleInfo[18]).intValue() : -1;
                                if (dxfIndex > -1) {
                                    if (dxfList == null) {
                                        dxfList = new Vector();
                                    }
                                    if (columnList == null) {
                                        columnList = new Vector();
                                    }
                                    CellStyle2 cs2 = styleTable.getStyle(dxfIndex);
                                    if (dxfList.indexOf(Integer.valueOf(dxfIndex)) < 0 && cs2 != null) {
                                        if (a == 12) {
                                            Color color = cs2.color;
                                            // Only a non-null color is turned into a fill; with no
                                            // color the stored style is passed to writeFill
                                            // unchanged.
                                            if (color != null) {
                                                cs2 = new CellStyle2(sheetView.getDocument());
                                                cs2.fillSet = true;
                                                cs2.fillIndex = CellAttributes3.setSolidFill(sheetView.getAttributeStore(), 268435479, -1, false, -1, color, 0);
                                            }
                                        }
                                        writeFill(out.addElement("dxf"), cs2, a, hasTint);
                                        dxfList.add(Integer.valueOf(dxfIndex));
                                    }
                                }
                            }
                        }
                        // indexs is walked with the same j as indexInfo, so slot 5 must be no
                        // longer than slot 2 or the lookup runs past indexInfo.
                        int[] indexs = (int[]) ((Object[]) data)[5];
                        int size3 = indexs.length;
                        for (int j = 0; j < size3; j++) {
                            if (indexs[j] >= 0) {
                                int[][] colorInfo = (int[][]) dataContainer.getAllAsArray(indexInfo[j])[17];
                                if (colorInfo != null) {
                                    for (int k = 0; k < colorInfo.length; k++) {
                                        if (colorInfo[k].length == 5 && (colorInfo[k][1] == 1 || colorInfo[k][1] == 2)) {
                                            int b = colorInfo[k][3];
                                            if (b > -1) {
                                                if (dxfList == null) {
                                                    dxfList = new Vector();
                                                }
                                                if (columnList == null) {
                                                    columnList = new Vector();
                                                }

                                                if (dxfList.indexOf(Integer.valueOf(b)) < 0) {
                                                    if (colorInfo[k][1] == 1) {
                                                        CellStyle2 style = new CellStyle2(sheetView.getDocument());
                                                        style.fillSet = true;
                                                        style.fillIndex = b;
                                                        writeFill(out.addElement("dxf"), style, -1,
                                                                colorInfo[k][2] == -1);
                                                    } else {
                                                        if (colorInfo[k][2] == -1) {
                                                            ensureChild(out.addElement("dxf"), null, "font").addElement("color").addAttribute("auto", "1");
                                                        } else {
                                                            CellStyle2 cs2 = styleTable.getStyle(b);
                                                            if (cs2 == null) {
                                                                // Skips this entry without recording b, so a later
                                                                // entry with the same index can still write it.
                                                                continue;
                                                            } else {
                                                                writeCellFormatDxf(out.addElement("dxf"), cs2);
                                                            }
                                                        }
                                                    }
                                                    dxfList.add(Integer.valueOf(b));
                                                }
                                            }
                                        }
                                    }
                                    // only the first entry with color info is written
                                    break;
                                }
                            }
                        }

                    }

                    // Slots 7 to 10 each hold an optional array of style indexes. Negative entries
                    // and indexes with no style in styleTable are ignored, as are indexes already
                    // written.
                    data = record[7];
                    if (data != null) {
                        for (int j = 0; j < ((int[]) data).length; j++) {
                            int dxfIndex = ((int[]) data)[j];
                            if (dxfIndex >= 0) {
                                if (dxfList == null) {
                                    dxfList = new Vector();
                                }
                                if (columnList == null) {
                                    columnList = new Vector();
                                }
                                if (dxfList.indexOf(Integer.valueOf(dxfIndex)) < 0 && styleTable.getStyle(dxfIndex) != null) {
                                    writeCellFormatDxf(out.addElement("dxf"), styleTable.getStyle(dxfIndex));
                                    dxfList.add(Integer.valueOf(dxfIndex));
                                }
                            }
                        }
                    }

                    data = record[8];
                    if (data != null) {
                        for (int j = 0; j < ((int[]) data).length; j++) {
                            int dxfIndex = ((int[]) data)[j];
                            if (dxfIndex >= 0) {
                                if (dxfList == null) {
                                    dxfList = new Vector();
                                }
                                if (columnList == null) {
                                    columnList = new Vector();
                                }
                                if (dxfList.indexOf(Integer.valueOf(dxfIndex)) < 0 && styleTable.getStyle(dxfIndex) != null) {
                                    writeCellFormatDxf(out.addElement("dxf"), styleTable.getStyle(dxfIndex));
                                    dxfList.add(Integer.valueOf(dxfIndex));
                                }
                            }
                        }
                    }


                    data = record[9];
                    if (data != null) {
                        for (int j = 0; j < ((int[]) data).length; j++) {
                            int dxfIndex = ((int[]) data)[j];
                            if (dxfIndex >= 0) {
                                if (dxfList == null) {
                                    dxfList = new Vector();
                                }
                                if (columnList == null) {
                                    columnList = new Vector();
                                }
                                if (dxfList.indexOf(Integer.valueOf(dxfIndex)) < 0 && styleTable.getStyle(dxfIndex) != null) {
                                    writeCellFormatDxf(out.addElement("dxf"), styleTable.getStyle(dxfIndex));
                                    dxfList.add(Integer.valueOf(dxfIndex));
                                }
                            }
                        }
                    }


                    data = record[10];
                    if (data != null) {
                        for (int j = 0; j < ((int[]) data).length; j++) {
                            int dxfIndex = ((int[]) data)[j];
                            if (dxfIndex >= 0) {
                                if (dxfList == null) {
                                    dxfList = new Vector();
                                }
                                if (columnList == null) {
                                    columnList = new Vector();
                                }
                                if (dxfList.indexOf(Integer.valueOf(dxfIndex)) < 0 && styleTable.getStyle(dxfIndex) != null) {
                                    writeCellFormatDxf(out.addElement("dxf"), styleTable.getStyle(dxfIndex));
                                    dxfList.add(Integer.valueOf(dxfIndex));
                                }
                            }
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Writes dxf entries for the rules listed at (210, 9). Each style index is written at most
     * once across all calls that share dxfList.
     */
    private void writeDxfRules(Element out, DoorData dataContainer) {
        Object obj = dataContainer.getAt(210, 9);
        if (obj != null && obj instanceof int[]) {
            int[] es = (int[]) obj;
            int size = es.length;
            for (int i = 0; i < size; i++) {
                // Records that containsFilterColumn accepts are skipped before they are loaded, so
                // they add no dxf here.
                if (containsFilterColumn(es[i], dataContainer)) {
                    continue;
                }
                Object[] data = dataContainer.getAllAsArray(es[i]);
                if (data == null) {
                    continue;
                }

                int[] styleInfo = (int[]) data[1];
                int[] indexInfo = (int[]) data[2];
                int colorSize = styleInfo.length;
                for (int j = 0; j < colorSize; j++) {
                    int a = styleInfo[j];

                    if (a == 11 || a == 12) {
                        Object[] ruleInfo = dataContainer.getAllAsArray(indexInfo[j]);
                        boolean hasTint = ruleInfo[10] != null ? ((Boolean) ruleInfo[10]).booleanValue() : false;
                        int dxfIndex = ruleInfo[18] != null ? ((Integer) ruleInfo[18]).intValue() : -1;
                        // A tinted type-11 rule always uses style index 1, so every such rule
                        // shares one dxf entry, and that entry also takes the duplicate slot of a
                        // real style stored at index 1.
                        if (a == 11 && hasTint) dxfIndex = 1;
                        if (dxfIndex > -1) {
                            if (dxfList == null) {
                                dxfList = new Vector();
                            }
                            if (columnList == null) {
                                columnList = new Vector();
                            }
                            CellStyle2 cs2 = styleTable.getStyle(dxfIndex);
                            // The duplicate check keys on the original style index, even when type
                            // 12 swaps in a fill-only style below. An index first written for type
                            // 11 is never written again for type 12, and the reverse.
                            if (dxfList.indexOf(Integer.valueOf(dxfIndex)) < 0 && cs2 != null) {
                                if (a == 12) {
                                    Color color = cs2.color;
                                    // For type 12 the stored style's color is turned into a new
                                    // fill entry in the attribute store, and only that fill is
                                    // written; the rest of the stored style is dropped.
                                    cs2 = new CellStyle2(sheetView.getDocument());
                                    cs2.fillSet = true;
                                    cs2.fillIndex = CellAttributes3.setSolidFill(sheetView.getAttributeStore(), 268435479, -1, false, -1, color, 0);
                                }

                                writeFill(out.addElement("dxf"), cs2, a, hasTint);
                                dxfList.add(Integer.valueOf(dxfIndex));
                            }
                        }
                    }
                }
                int[] indexs = (int[]) data[5];
                int size3 = indexs.length;
                for (int j = 0; j < size3; j++) {
                    if (indexs[j] >= 0) {
                        int[][] colorInfo = (int[][]) dataContainer.getAllAsArray(indexInfo[j])[17];
                        if (colorInfo != null) {
                            for (int k = 0; k < colorInfo.length; k++) {
                                if (colorInfo[k].length == 5 && (colorInfo[k][1] == 1 || colorInfo[k][1] == 2)) {
                                    int b = colorInfo[k][3];
                                    if (b > -1) {
                                        if (dxfList == null) {
                                            dxfList = new Vector();
                                        }
                                        if (columnList == null) {
                                            columnList = new Vector();
                                        }

                                        if (dxfList.indexOf(Integer.valueOf(b)) < 0 && styleTable.getStyle(b) != null) {
                                            if (colorInfo[k][1] == 1) {
                                                writeFill(out.addElement("dxf"), styleTable.getStyle(b), -1,
                                                        colorInfo[k][2] == -1);
                                            } else {
                                                if (colorInfo[k][2] == -1) {
                                                    ensureChild(out.addElement("dxf"), null, "font").addElement("color").addAttribute("auto", "1");
                                                } else {
                                                    writeCellFormatDxf(out.addElement("dxf"), styleTable.getStyle(b));
                                                }
                                            }
                                            dxfList.add(Integer.valueOf(b));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes a dxf for each new style index found in the rows that slot 5 of record recid points
     * to.
     */
    private void writeDxfFromRecord(Element out, DoorData dataContainer,
                                    int recid, RectRegion range) {
        // Any failure, including a missing record or a wrong type in slot 5, is logged and ends
        // the loop. Entries written before it stay in out and in dxfList.
        try {
            Object[] data = dataContainer.getRow(recid);
            int size = ((int[]) data[5]).length;
            for (int i = 0; i < size; i++) {
                Object[] row = dataContainer.getRow(((int[]) data[5])[i]);
                if (row != null) {
                    // Slot 5 of each row holds the style index, or null when the row has none.
                    int dxfIndex = row[5] != null ? ((Integer) row[5]).intValue() : -1;
                    if (dxfIndex > -1) {
                        if (dxfList == null) {
                            dxfList = new Vector();
                        }
                        if (columnList == null) {
                            columnList = new Vector();
                        }

                        if (dxfList.indexOf(Integer.valueOf(dxfIndex)) < 0 && styleTable.getStyle(dxfIndex) != null) {
                            writeCellFormatDxf(out.addElement("dxf"), styleTable.getStyle(dxfIndex));
                            dxfList.add(Integer.valueOf(dxfIndex));
                        }
                    }
                }
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    private void writeCellFormatDxf(Element out, CellStyle2 style) {
        // Children are added in the order the dxf schema fixes (font before fill before border).
        // Moving a call changes that order, and strict readers may reject the part.
        writeFont(out, style, false, false, 0, 0);
        if (style.colorFillSet) {
            writeNumberFormat(out, style, false, null, true);
        }
        if (style.hasFill()) {
            writeFillPattern(style, out.addElement("fill"));
        }
        if (style.hasBorder()) {
            writeBorder(out.addElement("border"), style, false);
        }
    }

    private void writeCellXf(Element out, Object[] xf) {
        CellStyle2 style = styleTable.getStyle(((Integer) xf[1]));
        // A style index with no style writes nothing and leaves out empty.
        if (style == null) {
            return;
        }
        // Font, numFmt, fill, alignment, border and protection follow the schema sequence, so a
        // new child must go in its schema position.
        writeFont(out, style, false, true, ((Integer) xf[4]), ((Integer) xf[5]));

        if (ColorMapReader.hasCustomNumberFormat(style)) {
            Element numFmt = out.addElement("numFmt");
            // The stored format index is offset by 176, so index 0 becomes numFmtId 176 and index
            // 5 becomes 181.
            numFmt.addAttribute("numFmtId", String.valueOf(findNumberFormatIndex(style) + 176));
            numFmt.addAttribute("formatCode", ColorMapReader.getFormatCode(style.numFmtType, style.numFmtValue, false, null));
        }

        if (style.hasFill()) {
            writeFillPattern(style, out.addElement("fill"));
        }
        writeCellAlignment(out, style, true, null);
        if (style.hasBorder()) {
            writeBorder(out.addElement("border"), style, false);
        }
        writeProtection(out, style);
    }

    /**
     * Writes the fill pattern of style into fill according to the level stored for its fill index.
     */
    private void writeFillPattern(CellStyle2 style, Element fill) {
        int mode = CellAttributes3.getFillType(settings, 268435479, style.fillIndex);
        // Mode -1 writes a pattern with only a background color; a missing color leaves fill
        // empty.
        if (mode == -1) {
            Color color = CellAttributes3.getFillColor(settings, 268435479, style.fillIndex);
            if (color == null) return;
            Element pattern = fill.addElement("patternFill");
            pattern.addAttribute("patternType", ColorNames.patternTypes[0]);
            pattern.addElement("bgColor").addAttribute("rgb", ColorMapReader.intToHex8(color.getRGB()));
        } else if (mode == 0 || mode == 2) {
            cellImageWriter.writeFillElement(settings, 268435479, style.fillIndex, fill);
        } else if (mode == Integer.MAX_VALUE) {
            Element pattern = fill.addElement("patternFill");
            pattern.addAttribute("patternType", "none");
            pattern.addElement("bgColor").addAttribute("auto", "1");
        }
    }

    private void writeFill(Element fill, CellStyle2 style, int type,
                           boolean onlyColor) {
        // This adds its own fill child, so callers pass the dxf element itself. writeFillPattern
        // instead expects the fill element to exist already.
        fill = fill.addElement("fill");
        if (style.hasFill()) {
            if (onlyColor) {
                Element pattern = fill.addElement("patternFill");
                // With onlyColor, type 11 or -1 gives no pattern and type 12 gives a solid
                // automatic foreground. Any other type leaves patternFill without attributes.
                if (type == 11 || type == -1) {
                    pattern.addAttribute("patternType", "none");
                    pattern.addElement("fgColor").addAttribute("indexed", "64");
                    pattern.addElement("bgColor").addAttribute("indexed", "65");
                } else if (type == 12) {
                    pattern.addAttribute("patternType", "solid");
                    pattern.addElement("fgColor").addAttribute("auto", "1");
                    pattern.addElement("bgColor").addAttribute("indexed", "65");
                }
            } else {
                cellImageWriter.writeFillElement(settings, 268435479, style.fillIndex, fill);
            }
        } else {
            Element pattern = fill.addElement("patternFill");
            // Without a fill, type 11 wins over any font color the style carries.
            if (type == 11) {
                pattern.addAttribute("patternType", "none");
                pattern.addElement("fgColor").addAttribute("indexed", "64");
                pattern.addElement("bgColor").addAttribute("indexed", "65");
            } else if (!onlyColor && style.color != null) {
                pattern.addAttribute("patternType", "solid");
                // FF is prefixed as the alpha byte ahead of the value from rgbToHex6.
                pattern.addElement("fgColor").addAttribute("rgb",
                        "FF" + ColorMapReader.rgbToHex6(style.color.getRGB()));
                pattern.addElement("bgColor").addAttribute("indexed", "64");
            } else {
                pattern.addAttribute("patternType", "solid");
                pattern.addElement("fgColor").addAttribute("auto", "1");
                pattern.addElement("bgColor").addAttribute("indexed", "65");
            }
        }
    }

    /**
     * Writes dxf entries for the indexes used by table styles (record kind 23) and then pivot
     * table styles (record kind 24).
     */
    private void writeBaseDxfs(Element out) {
        Object[] objs = sheetView.getRecords(0, 23);
        // Slot 0 of the record array is not a style record. A null or one-element array gives no
        // styles, and a three-element array gives two styles at slots 1 and 2.
        int len = objs == null || objs.length == 1 ? 0 : objs.length - 1;
        if (len > 0) {
            for (int k = 0; k < len; k++) {
                TableStyle stRecord = (TableStyle) objs[k + 1];
                int[] intdxf = stRecord.getDxfIndexes();
                for (int i = 0; i < intdxf.length; i++) {
                    // These positions of a table style's index list are never written here, so
                    // their indexes do not reach dxfList through this loop.
                    if (i == 2 || i == 4 || i == 6 || i == 8) {
                        continue;
                    }
                    if (intdxf[i] >= 0) {
                        if (dxfList == null) {
                            dxfList = new Vector();
                        }
                        if (columnList == null) {
                            columnList = new Vector();
                        }
                        if (dxfList.indexOf(Integer.valueOf(intdxf[i])) < 0) {
                            writeCellFormatDxf(out.addElement("dxf"), styleTable.getStyle(intdxf[i]));
                            dxfList.add(Integer.valueOf(intdxf[i]));
                        }
                    }
                }
            }
        }
        objs = sheetView.getRecords(0, 24);
        len = objs == null || objs.length == 1 ? 0 : objs.length - 1;
        if (len > 0) {
            for (int k = 0; k < len; k++) {
                PivotTableStyle stRecord = (PivotTableStyle) objs[k + 1];
                int[] intdxf = stRecord.getDxfIndexes();
                for (int i = 0; i < intdxf.length; i++) {
                    // For pivot styles the skipped positions are 4, 6, 8 and 10 rather than the
                    // table-style set.
                    if (i == 4 || i == 6 || i == 8 || i == 10) {
                        continue;
                    }
                    if (intdxf[i] >= 0) {
                        if (dxfList == null) {
                            dxfList = new Vector();
                        }
                        if (columnList == null) {
                            columnList = new Vector();
                        }
                        if (dxfList.indexOf(Integer.valueOf(intdxf[i])) < 0) {
                            writeCellFormatDxf(out.addElement("dxf"), styleTable.getStyle(intdxf[i]));
                            dxfList.add(Integer.valueOf(intdxf[i]));
                        }
                    }
                }
            }
        }
    }
}
