package app.sheet.filter3;

import game.commonkit.CommonSettings;
import game.commonkit.DocumentFileKit;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.IntObjectTable;
import emo.doors.LongObjectTable;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.settings.DocumentSettings;
import app.format2.IntList;
import app.collect.IntTable;
import app.numfmt.NumberParser;
import app.draw.model.CellShape;
import app.shape.JalsaLioShape;
import app.names.DefinedName;
import sheet.formula.text.FormulaUtil;
import app.export.html.MailCallback;
import app.office.common.TextUtil;
import app.office.layout.LayoutInfo;
import app.macro.MacroLoader;
import app.office.ooxml.ColorParser;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.docx.drawing.DrawingXmlReader;
import app.docx.drawing.JalsaLioBuilder;
import app.docx.drawing.JalsaLioParser;
import app.drawing.reader.ObjectLayouter;
import app.propset.ChartData;
import app.propset.ProjectPathResolver;
import app.export.biff.CellStore;
import app.office.xml.AttributeSet;
import app.value.CellValue;
import app.script.binding.MacroBinder;
import app.style2.WpDocument;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.kxml2.io.KXmlParser;

/**
 * Reads the workbook part of an extracted spreadsheet package into a Document2. It covers the
 * sheet list, workbook.xml settings, defined names, external link relationships and pivot cache
 * locations.
 */
public class PartContext implements MailCallback {

    private ProjectPathResolver vbaProject;
    private DrawingContext context;
    private Relationships workbookRels;
    private String filePath;
    private CellEditor2 book;
    private SheetContent sheet;
    private DoorData sheetAttrs;
    private DoorData bookData;
    private Document2 document;
    private int sheetCount;
    private Vector sheetTargets;
    private Vector sheetNames;
    private Vector sheetStates;
    private Vector sheetIds;
    private Hashtable fontTable;
    private Hashtable fillTable;
    private Hashtable borderTable;
    private Hashtable numFmtTable;
    private Hashtable cellXfTable;
    private Hashtable cellStyleXfTable;
    private Hashtable cellStyleTable;
    private Color[] indexedColors;
    private Vector dxfList;
    private StringBuffer textBuffer = new StringBuffer();
    private ColorParser colorParser;
    private int[] styleIndexes;
    private int[] styleIndexMap;
    private AttributeStore attributeStore;
    private Vector pendingObjects;
    private CellStore cellStore;
    private int currentRow;
    private int currentColumn;
    private double defaultRowHeight;
    private IntList rowList;
    private IntList columnList;
    private boolean rowOpen;
    private boolean cellOpen;
    private IntTable intTable;
    private IntObjectTable rowStyles;
    private IntObjectTable columnStyles = new IntObjectTable(5);
    private Hashtable commentTable;
    private Hashtable drawingTable;
    private LongObjectTable cellCache;
    private Vector mergeList;
    private Vector hyperlinkList;
    private WpDocument wpDocument;
    private AttrTable attrTable;
    private int sheetIndex;
    private LayoutInfo headerLayout;
    private LayoutInfo footerLayout;
    private int maxRow;
    private int maxColumn;
    private boolean hasDrawing;
    private int objectCount;
    private int chartCount;
    private boolean hasVml;
    private DoorData docData;
    private int styleCount;
    private int fontCount;
    private String[][] formulaTable;
    private CellShape[][] shapeGrid;
    private Integer[] sheetIndexes;
    private int rowOffset;
    private int columnOffset;
    private int outlineLevel;
    private double columnWidth;
    private double rowHeight;
    private boolean recalcOnLoad;
    private IntList styleList;
    private Vector objectList;
    private Vector bareLinkNames;
    private IntObjectTable externalBookRefs;
    private IntObjectTable externalBookPaths;
    private DoorData pendingBookData;
    private int pictureIndex;
    private int chartIndex;
    public Vector definedNames;
    private Vector tagList;
    private FrameEdge frameEdge;
    private IntList pivotCacheIds;
    private Vector pivotCachePaths;
    private LinkedHashMap orderedEntries;
    private boolean r1c1RefMode;
    private Hashtable tableParts;
    private DrawingXmlReader drawingReader;
    private int drawingCount;
    private IntList commentRows;
    private HashMap formulaMap = new HashMap<>();
    private HashMap styleMap;
    private Map themeMap;
    private String currentValue;
    private int cellType;
    private int styleIndex;
    private int rowIndex;
    private int lastRow = -1;
    private int columnIndex;
    private boolean inlineString;
    private boolean hasFormula;
    private boolean sharedFormula;
    private int formulaIndex;
    private IntList hiddenRows;
    private AttributeSet workbookProps;
    private AttributeSet fileVersion;
    private AttributeSet fileSharing;
    private IntObjectTable cellComments;
    private int scale = 1;
    private boolean hasComments;
    private Vector conditionalFormats;
    private Hashtable validations;
    private IntObjectTable sparklines;
    private Hashtable slicers;
    private IntList hiddenColumns;
    private int printRow;
    private int printColumn;
    private boolean printGrid;
    private Vector printAreas;
    private Object[][] objectCells;
    private IntObjectTable linkTable;
    private Map cellFormats;
    private int formatCount;
    private HashMap numberFormats;
    private HashMap fontMap;
    private String[] localeDateFormats = { "[$-10850]yyyy-m-d;@", "[$-10850]yyyy.m.d;@", "[$-10850]yyyy-mm-dd;@",
            "[$-10850]yyyy.mm.dd;@", "[$-10850]yy-m-d;@", "[$-10850]yy.m.d;@", "[$-10850]yy-mm-dd;@",
            "[$-10850]yyyy\u1823\u1828\u202f\u1824 m \u1830\u1820\u1837\u1820\u1822\u1828 d\u202f\u1824 \u1821\u1833\u1826\u1837;@",
            "[$-10850]yyyy\u1823\u1828\u202f\u1824 m \u1830\u1820\u1837\u1820\u1822\u1828 d\u202f\u1824 \u1821\u1833\u1826\u1837\u1802 aaaa;@",
            "[$-450]yy.mm.dd;@", "[$-450]yyyy-mm-dd;@",
            "[$-450]yyyy \u043e\u043d\u044b m \u0434\u04af\u0433\u044d\u044d\u0440 \u0441\u0430\u0440 d;@" };
    private String[] localeTimeFormats = { "[$-10850]h:mm:ss;@", "[$-450]h:mm:ss;@" };
    private int localeFormatIndex;
    private String lastFormat = "";
    private boolean dateFormatFound;
    private boolean timeFormatFound;
    private HashMap externalBooks;
    private int externalBookCount;
    private Vector pendingLinks;
    public boolean readComplete;
    private boolean hasSlicers;
    private HashMap tableMap;

    /**
     * The cell cache starts with a capacity of 767 and a load factor of 0.75.
     */
    public PartContext(DrawingContext context, String filePath) {
        this.context = context;
        this.filePath = filePath;
        this.cellCache = new LongObjectTable(767, 0.75F);
    }

    /**
     * read Excel File
     */
    public Document2 loadWorkbook(AppContext2 app, int mode, KXmlParser parser) {
        return this.parseWorkbook(app, mode, parser, false);
    }

    /**
     * Order matters here. The optional prompt comes first, then the pipeline begins, the sheet
     * list is read, the book is built, the read-only choice and macros are applied, properties are
     * read, and the pipeline finishes. Any exception is only logged, so the returned document may
     * be partly built or null. dispose always runs, including on the cancel path.
     */
    public Document2 parseWorkbook(AppContext2 app, int mode, KXmlParser parser, boolean useSheetIds) {
        try {
            // This stays -1 when no prompt is shown, which leaves the document editable.
            int choice = -1;
            // The prompt is shown only in mode 1. Protection state 2 is skipped because
            // buildSheets already makes that document read-only.
            if (mode == 1 && this.context.readOnlyRecommended && this.context.protectionState != 2) {
                choice = MessageBox.showOptionDialog("q61122", this.filePath.substring(this.filePath.lastIndexOf(File.separator) + 1), "");
                if (choice == 2) {
                    this.context.cancel();
                    return null;
                }
            }

            this.context.getPipeline().begin(this.context, this);
            this.readSheets(parser);
            this.buildSheets(app, mode, false, parser, useSheetIds);
            if (mode == 1) {
                // Choice 0 sets both the state's read-only mode and the document read-only flag.
                // Choice 1 sets only the state's mode.
                if (choice == 0) {
                    this.document.getState().setReadOnlyMode(true);
                    this.document.setReadOnly(true);
                } else if (choice == 1) {
                    this.document.getState().setReadOnlyMode(true);
                }

                if (this.vbaProject != null) {
                    MacroBinder.bind(this.document, this.vbaProject);
                }
            }

            this.context.readExtendedProperties(this.document);
            this.context.readCoreProperties(this.document);
            this.context.readCustomProperties(this.document);
            this.context.readThumbnail(this.document);
            new MacroLoader(app, this.context, 2);
            this.context.getPipeline().finish();
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        } finally {
            this.dispose();
        }

        return this.document;
    }

    /**
     * Mode 1 opens the file. Mode 2 creates a new document. Mode 3 creates the document and book
     * but returns before any sheet is read. Any other mode returns with neither. sheetIds,
     * sheetNames and sheetStates must each hold at least sheetCount entries.
     */
    private void buildSheets(AppContext2 app, int mode, boolean flag, KXmlParser parser, boolean useSheetIds) {
        try {
            if (mode == 1) {
                this.document = app.getDocumentManager().openDocument(this.filePath, 0, true);
                this.book = (CellEditor2) this.document.getContent();
                // Every sheet id must parse as an int. The ids are inserted in sheet order.
                int[] ids = new int[this.sheetCount];
                for (int index = 0; index < this.sheetCount; ++index) {
                    ids[index] = NumberParser.parseInt((String) this.sheetIds.elementAt(index));
                }

                this.book.insertRowIndexes(ids);
            } else if (mode == 2) {
                // On the verified path the book wraps the pending result instead of the new
                // document's content.
                if (this.context.isVerified() && this.context.getPendingResult() != null) {
                    this.document = app.getDocumentManager().createDocument(this.filePath, this.sheetCount);
                    this.book = new CellEditor2(this.context.getPendingResult(), this.sheetCount, false, true);
                    this.context.getPendingResult().setBook(this.book);
                    this.context.getPendingResult().setFlags(1073741824);
                } else if (useSheetIds) {
                    this.document = app.getDocumentManager().createDocument(this.filePath, 0);
                    this.book = (CellEditor2) this.document.getContent();
                    int[] ids = new int[this.sheetCount];

                    for (int index = 0; index < this.sheetCount; ++index) {
                        ids[index] = NumberParser.parseInt((String) this.sheetIds.elementAt(index));
                    }

                    this.book.insertRowIndexes(ids);
                } else {
                    this.document = app.getDocumentManager().createDocument(this.filePath, this.sheetCount);
                    this.book = (CellEditor2) this.document.getContent();
                }
            } else {
                if (mode == 3) {
                    this.document = app.getDocumentManager().createDocument(this.filePath, this.sheetCount);
                    this.book = (CellEditor2) this.document.getContent();
                }
                return;
            }

            if (mode == 1) {
                // A password is applied only for state 1 with a non-null password. State 2 makes
                // the document read-only instead.
                if (this.context.protectionState == 1 && this.context.password != null) {
                    this.document.setPassword(this.context.password);
                } else if (this.context.protectionState == 2) {
                    this.document.setReadOnly(true);
                }
            }

            this.bookData = this.book.getBookData(0);
            this.docData = this.document.getDoorData(600006);
            this.book.getViewOptions().setViewMode(1);
            this.book.setFileFormat(27);
            if (!this.book.isRecalcNeeded()) {
                this.book.setRecalcNeeded(false);
            }

            this.book.getSheetSelector().select(this.book.getActiveIndex());
            Vector sheets = this.book.getSheets();

            // A null slot in the book's sheet vector is skipped, so that sheet keeps no name or
            // state.
            for (int index = 0; index < this.sheetCount; ++index) {
                this.sheet = (SheetContent) sheets.elementAt(index);
                if (this.sheet != null) {
                    this.sheetAttrs = this.sheet.getAttributes();
                    String name = (String) this.sheetNames.elementAt(index);
                    this.sheetAttrs.setAt(201, 2, name);
                    this.sheet.setName(name);
                    String state = (String) this.sheetStates.elementAt(index);
                    // States are matched case-insensitively. hidden stores 4 and veryHidden stores
                    // 12, and both mark the sheet hidden. Any other value leaves the sheet
                    // visible.
                    if ("hidden".equalsIgnoreCase(state)) {
                        this.sheetAttrs.setAt(201, 4, 4);
                        this.sheet.setHidden(true);
                    } else if ("veryHidden".equalsIgnoreCase(state)) {
                        this.sheetAttrs.setAt(201, 4, 12);
                        this.sheet.setHidden(true);
                    }
                }
            }

            this.workbookRels = this.context.readRelationshipsOf(this.context.mainPartPath);
            // The VBA project is looked up only in mode 1 and only when VBA support is enabled.
            if (!AppContext2.noVbaSupport && mode == 1) {
                String vbaPath = this.context.resolveRelativePath(this.workbookRels, "http://schemas.microsoft.com/office/2006/relationships/vbaProject", null, 1);
                if (vbaPath != null) {
                    ChartData vbaReader = new ChartData();
                    vbaReader.load(app, new File(vbaPath), false);
                    this.document.setHasVba(true);
                    this.vbaProject = new ProjectPathResolver();
                    this.vbaProject.init(this.document, this.book.getRowCount(), vbaReader, "VBA_XLSX", vbaPath);
                    if (this.context.uiExtensibilityPath != null) {
                        this.vbaProject.setCustomUiPath(this.context.uiExtensibilityPath);
                    }
                }
            }

            // This needs book, bookData and workbookRels set above. It also sets calcId and
            // recalcOnLoad, which are tested below.
            this.readWorkbookXml(parser);

            // The loading flag is raised only for attached books. It is cleared again after the
            // sheet parts are read.
            if (this.book != null && this.book.isAttached() && !this.book.isLoading()) {
                this.book.setLoading(true);
            }

            this.readSheetParts(flag, useSheetIds, mode);
            // A missing calcId is stored as 0, which is below 152511, so recalcOnLoad alone then
            // forces a recalculation on OS values 0 and 1.
            if (this.recalcOnLoad && this.book.getCalcId() < 152511 && (UIConstants.OS == 0 || UIConstants.OS == 1)) {
                this.book.setRecalcNeeded(true);
            }

            if (this.book != null) {
                this.book.setSourceReader(this);
                if (this.book.isAttached()) {
                    this.book.setLoading(false);
                }
            }

            if (this.drawingReader != null) {
                List diagrams = this.drawingReader.getDiagrams();
                if (diagrams != null && diagrams.size() > 0) {
                    int dgCount = diagrams.size();
                    for (int dgIndex = 0; dgIndex < dgCount; ++dgIndex) {
                        JalsaLioBuilder.refreshJalsaLio((ISolidObject) diagrams.get(dgIndex));
                    }
                    diagrams.clear();
                }

                // Groups and helpers are paired by position, so both lists must be in the same
                // order. A null on either side skips that pair.
                List list = this.drawingReader.getDiagramGroups();
                List list1 = this.drawingReader.getDiagramHelpers();
                if ((list != null) && (list1 != null)) {
                    int dgCnt = list.size();
                    for (int dgIndex = 0; dgIndex < dgCnt; ++dgIndex) {
                        JalsaLioShape shape = (JalsaLioShape) list.get(dgIndex);
                        JalsaLioParser helper = (JalsaLioParser) list1.get(dgIndex);
                        if (shape != null && helper != null) {
                            // The helper's child factors are the group shape's x and y origin.
                            helper.setChildFactors(new float[]{shape.getX(), shape.getY()});
                            helper.finishShapes(shape);
                        }
                    }
                }

                // Pending book data is merged only on the verified path. This sits inside the
                // drawingReader check, so it is skipped when there is no drawing reader.
                if (this.pendingBookData != null && this.context.isVerified() && this.context.getPendingResult() != null) {
                    this.book.getWorkbook().mergeData(this.pendingBookData);
                    return;
                }
            }
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }

    }

    /**
     * Workbook properties are applied once and then dropped. Book views, protection and external
     * link relationships are handled before workbook.xml is streamed up to its closing workbook
     * tag.
     */
    private void readWorkbookXml(KXmlParser parser) throws Exception {
        if (this.workbookProps != null) {
            if ("1".equalsIgnoreCase(this.workbookProps.getAttributeValue("date1904"))) {
                this.document.setBooleanAttr(600001, 10, 1, true);
            }

            if ("none".equalsIgnoreCase(this.workbookProps.getAttributeValue("showObjects"))) {
                this.document.setBooleanAttr(600001, 10, 5, false);
            }

            if ("1".equalsIgnoreCase(this.workbookProps.getAttributeValue("hidePivotFieldList"))) {
                // This writes a shared static setting, and nothing here sets it back to true.
                CommonSettings.pivotFieldListVisible = false;
            }

            String codeName = this.workbookProps.getAttributeValue("codeName");
            // The code name is applied only when it names an existing VBA module.
            if (this.vbaProject != null && TextUtil.isNotEmpty(codeName) && this.vbaProject.getModuleNames().indexOf(codeName) >= 0) {
                this.vbaProject.setCodeName(codeName);
            }

            this.workbookProps = null;
        }

        this.applyBookViews();
        this.applyWorkbookProtection();
        File relsDir = new File(this.context.extractDir + "xl/" + "externalLinks" + File.separator + "_rels");
        if (relsDir.exists() && relsDir.isDirectory()) {
            HashMap refToId = null;
            HashMap refToParts = null;
            // For a file named externalLink3.xml.rels the link id is 3.
            for (File relsFile : relsDir.listFiles()) {
                KXmlParser relsParser = new KXmlParser();
                relsParser.setInput(new FileInputStream(relsFile.getPath()), "UTF-8");
                // Event 3 is an end tag and event 2 a start tag. Relationship elements are empty,
                // so each file stops after its first Relationship and only that one is read.
                while (relsParser.next() != 3 || !relsParser.equalsName("Relationship")) {
                    if (relsParser.getEventType() == 2 && relsParser.equalsName("Relationship")
                            && TextUtil.isNotEmpty(relsParser.getAttributeValue("Id")) && TextUtil.isNotEmpty(relsParser.getAttributeValue("Type"))) {
                        String target = relsParser.getAttributeValue("Target");
                        // A Relationship needs a non-empty Id and Type, and only one with a Target
                        // is used.
                        if (target != null) {
                            // "externalLink" is 12 characters long; the number after it is the link id
                            int linkId = NumberParser.parseInt(relsFile.getName().substring(12, relsFile.getName().indexOf(".")));
                            if (this.externalBookPaths == null) {
                                this.externalBookPaths = new IntObjectTable();
                            }

                            // Only %20 is decoded. Other percent escapes stay as written.
                            String path = target.replaceAll("%20", " ");
                            String dir;
                            String fileName;
                            String bookRef;
                            // Paths take one of five forms: a file URL, an https URL, a rooted
                            // path, a relative path, or a name without a dot, which is kept as
                            // written.
                            if (!path.startsWith("file:///") && !path.startsWith("file:\\\\\\")) {
                                if (path.startsWith("https://")) {
                                    // dir keeps its trailing slash. Single quotes are doubled only
                                    // in bookRef, while externalBookPaths keeps the unescaped
                                    // path.
                                    dir = path.substring(0, path.lastIndexOf("/") + 1);
                                    fileName = path.substring(path.lastIndexOf("/") + 1);
                                    bookRef = dir.replaceAll("'", "''") + "[" + fileName.replaceAll("'", "''") + "]";
                                    this.externalBookPaths.put(linkId, dir + fileName);
                                } else if (path.indexOf(".") != -1) {
                                    if (path.startsWith("/")) {
                                        fileName = path.substring(path.lastIndexOf("/") + 1);
                                        dir = path.substring(0, path.lastIndexOf("/") + 1);
                                        // A rooted path borrows the drive from filePath. For
                                        // example, C:\w\a.xlsx with /d/b.xlsx gives dir C:/d/. For
                                        // \\srv\s\a.xlsx it gives \\srv/d/. Quotes are not doubled
                                        // in this form.
                                        if (this.filePath.indexOf(":") != -1) {
                                            dir = this.filePath.substring(0, this.filePath.indexOf(":") + 1) + dir;
                                        } else if (this.filePath.startsWith("\\\\")) {
                                            String share = this.filePath.substring(2);
                                            dir = "\\\\" + share.substring(0, share.indexOf("\\")) + dir;
                                        }

                                        bookRef = dir + "[" + fileName + "]";
                                        this.externalBookPaths.put(linkId, dir + fileName);
                                    } else if (path.startsWith("\\")) {
                                        fileName = path.substring(path.lastIndexOf("\\") + 1);
                                        dir = path.substring(0, path.lastIndexOf("\\") + 1);
                                        if (this.filePath.indexOf(":") != -1) {
                                            dir = this.filePath.substring(0, this.filePath.indexOf(":") + 1) + dir;
                                        } else if (this.filePath.startsWith("\\\\")) {
                                            String share = this.filePath.substring(2);
                                            dir = "\\\\" + share.substring(0, share.indexOf("\\")) + dir;
                                        }

                                        bookRef = dir + "[" + fileName + "]";
                                        this.externalBookPaths.put(linkId, dir + fileName);
                                    } else {
                                        // A relative path resolves against the workbook's own
                                        // directory. With a backslash separator, C:\w\a.xlsx and
                                        // sub\b.xlsx give bookRef C:\w\sub\[b.xlsx].
                                        String relativeDir;
                                        if (path.indexOf("\\") != -1) {
                                            int lastIndex = path.lastIndexOf("\\");
                                            fileName = path.substring(lastIndex + 1);
                                            relativeDir = path.substring(0, lastIndex + 1).replaceAll("'", "''");
                                        } else if (path.indexOf("/") != -1) {
                                            int lastIndex = path.lastIndexOf("/");
                                            fileName = path.substring(lastIndex + 1);
                                            relativeDir = path.substring(0, lastIndex + 1).replaceAll("'", "''");
                                        } else {
                                            fileName = path;
                                            if (this.bareLinkNames == null) {
                                                this.bareLinkNames = new Vector<>();
                                            }

                                            // A bare file name with no directory part is also
                                            // recorded in bareLinkNames.
                                            this.bareLinkNames.addElement(path);
                                            relativeDir = "";
                                        }

                                        dir = this.filePath.substring(0, this.filePath.lastIndexOf(File.separator) + 1) + relativeDir;
                                        this.externalBookPaths.put(linkId, dir + fileName);
                                        bookRef = dir + "[" + fileName + "]";
                                    }
                                } else {
                                    fileName = path;
                                    dir = "";
                                    this.externalBookPaths.put(linkId, path);
                                    bookRef = "[" + path + "]";
                                }
                            } else {
                                // Both file URL prefixes are 8 characters long. Runs of
                                // backslashes collapse to one, then a leading one is doubled
                                // again. For example, \\\\srv\d\b.xlsx becomes dir \\srv\d\.
                                String localPath = path.substring(8);
                                int lastIndex = localPath.lastIndexOf(File.separator);
                                dir = localPath.substring(0, lastIndex + 1).replaceAll("\\\\{2,}", "\\\\");
                                if (dir.startsWith("\\")) {
                                    dir = "\\".concat(dir);
                                }

                                fileName = localPath.substring(lastIndex + 1);
                                bookRef = dir.replaceAll("'", "''") + "[" + fileName.replaceAll("'", "''") + "]";
                                this.externalBookPaths.put(linkId, dir + fileName);
                            }

                            if (this.externalBookRefs == null) {
                                this.externalBookRefs = new IntObjectTable();
                            }

                            // Every link id keeps its own bookRef here, even when bookRefs repeat.
                            this.externalBookRefs.put(linkId, bookRef);
                            if (refToId == null) {
                                refToId = new HashMap<>();
                            }

                            if (refToParts == null) {
                                refToParts = new HashMap<>();
                            }

                            // When a bookRef repeats, the latest link id wins. The dir and file
                            // name stay those of the first occurrence.
                            if (refToId.containsKey(bookRef)) {
                                refToId.replace(bookRef, Integer.valueOf(linkId));
                                continue;
                            }

                            refToId.put(bookRef, linkId);
                            refToParts.put(bookRef, new String[]{dir, fileName});
                        }
                    }
                }
                relsParser.close();
            }

            // externalBooks gets one entry per distinct bookRef, keyed by the last link id seen
            // for it.
            if (refToId != null) {
                for (Map.Entry entry : (Set<Map.Entry>) refToId.entrySet()) {
                    if (this.externalBooks == null) {
                        this.externalBooks = new HashMap<>();
                    }

                    this.externalBooks.put((Integer) entry.getValue(), (String[]) refToParts.get(entry.getKey()));
                }
            }
        }

        // This collects triples of name without the Z_ prefix, sheet id and text. The workbook
        // schema places definedNames before customWorkbookViews, so the triples are complete when
        // the views are read.
        Vector viewNames = null;
        while (parser.next() != 3 || !parser.equalsName("workbook")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("definedName")) {
                    String name = parser.getAttributeValue("name");
                    if (name == null) {
                        continue;
                    }

                    // A missing localSheetId gives -1, meaning the name is scoped to the whole
                    // workbook.
                    int localSheetId = NumberParser.parseInt(parser.getAttributeValue("localSheetId"), -1);
                    String comment = parser.getAttributeValue("comment");
                    boolean hidden = "1".equals(parser.getAttributeValue("hidden"));
                    // A name whose start tag is not followed directly by text is skipped.
                    if (parser.next() != 4) {
                        continue;
                    }

                    // Hidden solver_ names become solver parameters, not defined names.
                    if (name.startsWith("solver_") && hidden) {
                        this.putSolverParam(localSheetId, name, parser.getText());
                        continue;
                    }

                    if (name.startsWith("Z_") && hidden
                            && (name.endsWith("_.wvu.Cols") || name.endsWith("_.wvu.Rows"))) {
                        if (viewNames == null) {
                            viewNames = new Vector<>();
                        }

                        viewNames.add(name.substring(2));
                        viewNames.add(Integer.valueOf(this.book.getActiveSheetIdFor(localSheetId)));
                        viewNames.add(parser.getText());
                        continue;
                    }

                    // The text is evaluated as a formula against the active sheet at 0,0. Only a
                    // CellValue result becomes a name, and every other result drops the entry.
                    Object parsed = FormulaUtil.evaluateReference("=".concat(this.resolveSheetRefs(parser.getText())), this.book.getActiveSheet(), 0, 0);
                    if (!(parsed instanceof CellValue)) {
                        continue;
                    }

                    // A null mapped name drops the entry.
                    String mappedName = this.mapDefinedName(name);
                    if (mappedName == null) {
                        continue;
                    }

                    DefinedName definedName = new DefinedName();
                    definedName.setName(mappedName);
                    SheetStorage reference = (CellValue) parsed;
                    reference.setSize(6);
                    definedName.setSource(reference);
                    if (comment != null) {
                        definedName.setComment(comment);
                    }

                    if (localSheetId >= 0) {
                        definedName.setSheetId(this.book.getActiveSheetIdFor(localSheetId));
                    }

                    // The name is appended at the current end of attribute 21's list and is also
                    // kept in definedNames.
                    this.bookData.setAt(21, this.bookData.getCount(21), definedName);
                    if (this.definedNames == null) {
                        this.definedNames = new Vector<>();
                    }

                    this.definedNames.addElement(definedName);
                    continue;
                }

                if (parser.equalsName("calcPr")) {
                    if ("0".equals(parser.getAttributeValue("fullPrecision"))) {
                        this.document.setBooleanAttr(600001, 10, 2, true);
                    }

                    String calcMode = parser.getAttributeValue("calcMode");
                    // A missing or unrecognised calcMode stores 0, manual stores 1, and
                    // autoNoTable stores 2.
                    int mode = 0;
                    if ("autoNoTable".equalsIgnoreCase(calcMode)) {
                        mode = 2;
                    } else if ("manual".equalsIgnoreCase(calcMode)) {
                        mode = 1;
                    }

                    this.book.setIntAttr(0, 1, 7, mode);
                    // Iteration settings are read only when the package is not on the verified
                    // path.
                    if (!this.context.isVerified()) {
                        DocumentSettings settings = this.book.getWorkbook().getCalcEngine().getSettings();
                        if ("1".equals(parser.getAttributeValue("iterate"))) {
                            settings.setIterate(this.book.getWorkbook(), true);
                        }

                        String iterateCount = parser.getAttributeValue("iterateCount");
                        if (iterateCount != null) {
                            settings.setIterateCount(this.document, NumberParser.parseInt(iterateCount));
                        }

                        String iterateDelta = parser.getAttributeValue("iterateDelta");
                        if (iterateDelta != null) {
                            settings.setIterateDelta(this.document, NumberParser.parseDouble(iterateDelta));
                        }
                    }

                    if ("0".equals(parser.getAttributeValue("calcOnSave"))) {
                        this.book.getWorkbook().getCalcEngine().getSettings().setCalcOnSave(false);
                    }

                    if ("R1C1".equalsIgnoreCase(parser.getAttributeValue("refMode"))) {
                        this.r1c1RefMode = true;
                        this.book.setBooleanAttr(0, 1, 6, this.r1c1RefMode);
                    }

                    this.book.setCalcId(NumberParser.parseInt(parser.getAttributeValue("calcId"), 0));
                    continue;
                }

                if (parser.equalsName("customWorkbookViews")) {
                    this.readCustomWorkbookViews(parser, viewNames);
                    continue;
                }

                // Links are resolved only when external link relationships were found above. The
                // link part must lie inside the extract directory.
                if (parser.equalsName("externalReference") && this.externalBooks != null) {
                    String linkPath = this.context.extractDir + "xl/" + this.workbookRels.getTargetById(parser.getAttributeValueINS("id"));
                    if (this.isWithinExtractDir(linkPath) && DocumentFileKit.isExistingFile(linkPath)) {
                        Relationships linkRels = this.context.readRelationshipsOf(linkPath);
                        if (linkRels != null && linkRels.hasRelationships()) {
                            this.readExternalBook(linkRels, linkPath);
                        }
                    }
                    continue;
                }

                if (parser.equalsName("pivotCache")) {
                    String cacheId = parser.getAttributeValue("cacheId");
                    String target = this.workbookRels.getTargetById(parser.getAttributeValue("r:id"));
                    String cachePath = this.context.extractDir + "xl/" + target;
                    if (!new File(cachePath).exists()) {
                        // The fallback drops the target's first character and resolves it from the
                        // extract root. For example, /xl/pivotCache/c.xml becomes extractDir plus
                        // xl/pivotCache/c.xml.
                        cachePath = this.context.extractDir + target.substring(1, target.length());
                    }

                    // A cache is kept only with a cacheId and a path inside the extract directory.
                    // pivotCacheIds and pivotCachePaths stay parallel by index.
                    if (cacheId != null && this.isWithinExtractDir(cachePath)) {
                        if (this.pivotCacheIds == null) {
                            this.pivotCacheIds = new IntList();
                            this.pivotCachePaths = new Vector<>();
                        }

                        this.pivotCacheIds.add(NumberParser.parseInt(cacheId));
                        this.pivotCachePaths.add(cachePath);
                    }
                }
            }
        }

        // The parser is closed here, so the caller cannot read further from it.
        parser.close();
    }

    /**
     * Canonical paths resolve .. segments and links before the comparison. The base gets a
     * trailing separator so that a sibling like extract2 does not match extract. An IOException
     * returns false.
     */
    private boolean isWithinExtractDir(String path) {
        try {
            String base = new File(this.context.extractDir + "").getCanonicalPath();
            String candidate = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return candidate.equals(base) || candidate.startsWith(prefix);
        } catch (IOException ex) {
            return false;
        }
    }
}
