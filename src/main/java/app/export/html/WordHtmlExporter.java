package app.export.html;

import app.doc.model.CellRef;
import app.export.fileio.DocUtil;
import doc.parse.rtf.ResourceMap;
import app.drawing.reader.ObjectLayouter;
import app.format2.IntList;
import app.hyperlink.dialog.BorderState;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.tools.text.encoding.EncodingConstants;
import app.style2.AttrStyleManager;
import app.style2.CellAttr;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.IntObjectTable;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import org.milato.Document;
import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.QName;
import org.milato.io.HTMLWriter;
import org.milato.io.OutputFormat;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultCDATA;
import org.milato.tree.DefaultIValue;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.drawing.BorderUtil;
import app.drawing.style.ShapeStyle;
import app.office.color.BitFlags;
import app.model.layout.LayoutLeaf;
import app.geom.render.LayoutNode;
import app.doc.model.TextRun;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import game.commonkit.DlgUtility;
import emo.commonkit.font.FontUtils;
import emo.commonkit.image.ImageSaver;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetComponent;
import java.awt.image.BufferedImage;
import java.text.Bidi;
import app.style2.SprmUtil;
import app.format2.PictureObject;
import app.shape.ShapeObject;
import app.attrs.TextLeaf;
import app.text.attrs.TextSegment;
import app.render.image.ImageSplitter;
import app.fields.CharInfo;
import app.attrs.StyleUtil;
import app.office.ooxml.ColorNames;
import app.document.format.DocumentConstants;
import java.io.UnsupportedEncodingException;
import g.a2.b.text.TextElement;
import app.fields.FieldManager;
import app.style2.CellLookup;
import java.awt.Color;
import app.link.CommentManager;
import app.ui.shape.ShapeElement;
import g.a9.e.fieldformat.FieldHandler;
import app.draw.data.GraphicsInfo;
import app.editor.input.TextContent;
import emo.interfaces.graphics.SolidContentInterface;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import app.doc.util.TextEditor;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.view2.ContentView;
import app.shape.GroupShape;
import app.format2.CellStyle2;
import app.table.data.lookup.TextRunLookup;
import game.commonkit.CellAttributes3;
import game.commonkit.FileKit;
import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.ImageOptions;
import app.attrs.AttributeSet2;
import app.list.format.ListNumbering;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import emo.system.AppPaths;
import java.awt.Image;
import java.util.UUID;
import java.util.Enumeration;
import org.milato.DocumentFactory;
import text.lookup.ShortPairTable;
import app.tools.model.core.DefaultValues;
import app.dialog.numbering.FontProvider;
import emo.commonkit.font.FontFileInfo;
import emo.uof.handlers.NameUtils;
import org.milato.Attribute;

public class WordHtmlExporter
{
    private Element                 docRoot;
    private WpDocument              docContext;
    private DoorData                content;
    private DoorData cellRange;
    private Document2               docContext2;
    private app.render.view.layout.LayoutInfo layoutInfo;
    private AttrStyleManager        attrQuery;
    private ExportContext           context;
    /** Server URLs of the pictures written in server mode, unescaped, in order; null before the first. */
    public Vector                   urlList;
    private String                  fileName;
    private String                  baseName;
    private FileOutputStream        mainOutput;
    private FileOutputStream        outputStream;
    private ResourceMap             resourceRegistry = new ResourceMap();
    private OutputFormat            outputFormat;
    private int                     exportMode;
    private FontStyleWriter         cssWriter;
    private Element                 currentElement;
    private int                     fontIndex;
    private String[] styleNames;
    /** 样式Id */
	private int[] columnIndexes;
    /** 所有用到的样式 */
	private IntObjectTable bufferPool = new IntObjectTable(24);
    private IntList                 clipBounds;
    private IntList                 cellBounds;
    private int                     columnCount;
    private int                     pageNumber;
    private Vector                  dataList = new Vector<>();
    private Vector                  deferredItems = new Vector<>();
    private int                     rowOffset;
    private int                     counter;
    private boolean                 closedFlag;
    private boolean                 dirtyFlag;
    private int                     footnoteCount;
    private int                     endnoteCount;
    private boolean                 inParagraph;
    private boolean                 inTable;
    private boolean                 inHyperlink;
    private boolean                 hasSection;
    private boolean                 firstPage;
    private boolean                 isMultiPage;
    private Element                 parentElement;
    private boolean                 breakElementPending;
    private boolean                 hasImages;
    private boolean                 hasBorders;
    private boolean                 compactMode;
    private boolean                 useCompat;
    private Element                 documentElement;
    private CellRef                 currentRange;
    private int                     sdtDepth;
    private FtRangeAttr             cellFeature;
    private boolean                 inList;
    private Vector                  contentSections;
    private Vector                  contentRuns;
    private Vector                  contentCells;
    private Vector                  contentTables;
    private Vector                  cellValues;
    private Vector anchorIds = new Vector();
    private boolean                 deleteMarkup;
    private Vector                  anchorStarts;
    private Vector                  cellFormulas;
    private Vector                  cellStyles;
    private Vector                  fieldRuns;
    private Vector                  elementStack;
    private Vector                  outlineItems;
    private Vector                  bookmarkNames;
    private Vector                  annotations;
    private Vector                  colors;
    private Vector                  bookmarks = new Vector<>();
    private BorderState             fontStyles;
    private boolean                 firstRow;
    private boolean                 autoFilterFlag;
    private Hashtable               annotationMap;
    private Vector activeNames = new Vector<>();
    private IntList                 cellFormats;
    private IntList                 commentIds;
    private int                     footnoteIndex;
    private int                     endnoteIndex;
    private ActionTarget currentField;
    private Vector                  paragraphs;
    private Vector frames = new Vector<>();
    private IntList                 buffer;
    private IntList                 cellMap;
    private Vector                  bookmarkPositions;
    private IntList                 imageBounds;
    private IntList                 pageBounds;
    private boolean                 chartsEnabled;
    private Vector                  filteredPositions = new Vector<>();
    private Vector                  pendingItems = new Vector<>();
    private Vector                  bookmarkStarts = new Vector<>();
    private Vector                  charStack = new Vector<>();
    private Vector                  colorStack = new Vector<>();
    private Vector continuations = new Vector<>();
    private Vector                  colorNames = new Vector<>();
    private boolean                 hasBlockControls;
    private BorderState             currentStyle;
    private boolean                 hasInlineControls;
    private boolean                 footnotePending;
    private boolean                 encodeText;
    private Vector                  borderList = new Vector<>();
    private IntList                 colBorders = new IntList();
    private IntList                 rowBorders = new IntList();
    private int                     rowCount;
    private int                     currentCol;
    private ActionTarget currentRow;
    private Vector                  commentAnchors = new Vector<>();
    private int                     columnIndex;
    private boolean                 inListItem;
    private boolean                 exportingNotes;
    private boolean                 hasFooter;
    private Vector                  bookmarkSizes;
    private Vector                  bookmarkFonts;
    private Vector                  cancelElements;
    private Vector                  extraRows;
    private IntList                 contentBounds;
    private TreeSet                 anchorPositions;
    private IntList                 frameBounds;
    private IntList                 indexMap;
    private Vector                  blockControls;
    private Vector                  comments;
    private boolean                 hasBookmarks;
    private boolean                 exportingHeaders;
    private int                     commentCounter;
    private ArrayList               bookmarkList;
    private HashMap                 commentLabels;
    private boolean                 inField;
    private int                     baseRowIndex;
    private int                     baseColumnIndex;
    protected boolean               compactOutput;
    private Calendar                calendar;
    private Document2 docProps;
    private long                    lastPosition = -1L;
    protected AttrTable             attributeSet;
    private int                     elementCount;
    private String                  filelistPath;
    private Vector                  hiddenRows;
    private Vector                  bookmarkEnds;
    private Vector                  extraData;
    private TextLeaf currentPara;
    //used to save header and footer id in section
    protected int[][]               headerFooterIds;
    private BackgroundWriter        backgroundWriter;
    private boolean                 hasPendingBreak;
    private long                    imageAnchor = -1L;
    private String                  backgroundColor;
    private Element                 bodyElement;
    private int                     sdtIndex;
    private int                     pendingLevelShift;
    protected CellAttr              detailOpts;
    protected boolean               headerFooterFlag;
    private AppContext2             appContext;
    private boolean                 fieldHidden;
    private boolean                 exportingFields;
    private Vector                  docPartValues;
    private Vector                  docPartNames;
    private Vector                  extraCells;
    private Vector                  extraStyles;
    private int                     hyperlinkIndex;
    private long                    carryOffset;
    private int                     imageIndex;
    private IntList                 reverseIndexMap;
    private Vector                  placeholderItems;
    private Vector                  activeStarts;
    private IntList                 imageOffsets;
    private Element                 bodyRoot;
    private boolean                 commentFlag;
    private Vector drawings = new Vector<>();
   private ArrayList bookmarks4;
   protected boolean compactMode2;
   private Element bodyElement2;
	private ExportSettings settings;
	private String targetPath;
	private IntList anchorIds2;
	private Vector activeEnds = new Vector<>();
	private int sectionCount;
	private int sectionIndex;
	private int tableDepth;
	private IntList bounds;
	private int shapeIndex;
	private ActionTarget actionTarget;
	private Vector fieldStack;
	private boolean inComment;
	private Vector commentList;
	private boolean hasComments;
	private Vector commentStarts = new Vector();
    private app.util.ObjectList commentEnds;
	private boolean singleFontMode;
	private int imageCount;
	private int headerLevel;
    private boolean flagP;
    private boolean flagR;
    private int colorIndex;
    private FtRangeAttr borderStyles;
    private Vector bookmarks2;
    private int filterCursor;
    private boolean pendingCommentAnchor;
    private WpDocument workbook;
    private IntList cellBorders;
    private Vector extraList;
    private Vector pendingList = new Vector<>();
    private String extraText;
    private Vector bookmarkNames2;
    private DoorData doorData;
    private String file;
    private boolean exportFlag;
    private Vector linkFieldStarts;
    private Vector linkFieldEnds;
    private Vector oleLinkStarts;
    private Vector oleLinkEnds;
    private Vector oleLinkNames;
    private boolean isChart;
    private Vector showGrid;
    private Vector bookmarks3 = new Vector<>();
    private GraphicsInfo graphicsInfo;
    private boolean nestedMode;
    private Vector extraItems;
    private IntList levelList;
    private IntList indexList;
    private int itemCount;
    private int itemIndex;
    private HtmlPart htmlPart;
    private Vector pendingElements = new Vector<>();
    private IntList widthList;
    private SheetFlags sheetFlags;
    private Element currentElement2;
    private IntList indexMapD;
    private Vector alignmentList = new Vector<>();
    private boolean flagW;
    private boolean flagB4;
    private Vector pendingObjects;
    private boolean hasSubtitle;
    private IntList cellBorders2 = new IntList();
    private int colCount;
    private RowHeader rowHeader;
    private int headerCnt;
    private boolean isHiddenRow;
    private Vector openInlineControls;
    private String targetName;
    private Vector footnotes = new Vector<>();
    private Vector endnotes = new Vector<>();
    private boolean encodeText2;
    private int endIndex;
    private boolean inFootnote;
    private boolean inTr;
    private boolean sections;
    private Element lastElement;
    private CellRef lastAttrs;
    private Vector cssElements = new Vector();
    private FtRangeAttr currenPara;
	private boolean savedHasImages;
	private boolean savedBreakElementPending;
	protected CellAttr exportOptions;
    private Element rootElement;
    private app.core.model.DocumentInfo document;
    private emo.doors.DocModel sourceModel;
    private emo.doors.DocModel targetModel;
    private emo.doors.Binder docBinder;
    private emo.interfaces.spreadsheet.ISheet sheet;
    private HtmlWriter htmlWriter;
    private String outputPath;
    private FileOutputStream htmlStream;
    private FileOutputStream cssStream;
    private HtmlState exportState;
    private String[] fontNames;
    private int[] fontIds;
    private emo.doors.IntArray styleIndexes = new emo.doors.IntArray(24);
    private app.util.ObjectList paragraphObjects;
    private app.util.ObjectList runObjects;
    private Vector pendingStyles = new Vector<>();
    private Element headElement;
    private Vector tableRows;
    private Vector tableCells;
    private Vector tableWidths;
    private Vector tableHeights;
    private Vector tableStyles;
    private app.util.ObjectList tableObjects;
    private Vector listLevels;
    private Vector listStyles;
    private Vector listNumbers;
    private Vector listIds;
    private Vector listItems;
    private Vector listParents;
    private Vector listIndents;
    private Vector listMarkers;
    private app.data.doc.DataNode listData;
    private Hashtable bookmarkTable;
    private Vector hyperlinks;
    private Vector hyperlinkTargets;
    private app.util.ObjectList hyperlinkStarts;
    private app.util.ObjectList hyperlinkEnds;
    private Vector fields;
    private app.util.ObjectList fieldStarts;
    private app.util.ObjectList fieldEnds;
    private Vector footnoteIds = new Vector<>();
    private Vector endnoteIds = new Vector<>();
    private Vector noteTexts = new Vector<>();
    private Vector noteRefs;
    private Vector noteElements = new Vector<>();
    private app.data.doc.DataNode commentData;
    private boolean inHeader;
    private boolean inFooter;
    private boolean inTextBox;
    private Vector textBoxes = new Vector<>();
    private app.util.ObjectList textBoxStarts = new app.util.ObjectList();
    private app.util.ObjectList textBoxEnds = new app.util.ObjectList();
    private int textBoxCount;
    private int shapeCount;
    private HtmlNode currentNode;
    private Vector shapes = new Vector<>();
    private boolean hasShapes;
    private Vector images;
    private Vector imagePaths;
    private Vector imageWidths;
    private Vector imageHeights;
    private app.util.ObjectList imageObjects;
    private TreeSet usedFonts;
    private Vector commentAuthors;
    private ArrayList sectionList;
    private HashMap sectionMap;
    /**
     * The entry count of kind 48 in targetModel before export. reset() removes every entry at or
     * above this index.
     */
    private int originalListEntryCount;
    /**
     * The entry count of kind 26 in targetModel before export. reset() trims back to it in the
     * same way as the kind 48 entries.
     */
    private int originalStyleEntryCount;
    protected boolean exporting;
    private Vector revisions;
    private Vector revisionAuthors;
    private Vector revisionDates;
    private app.table.cell.CellRange selectedRange;
    private Element styleElement;
    protected app.core.model.DocumentElement docElement;
    private Vector tableOfContents;
    private Vector tocEntries;
    private Vector tocLevels;
    private Vector tocPages;
    private app.util.ObjectList tocObjects;
    private Vector captions;
    private Vector captionLabels;
    private app.util.ObjectList drawingObjects;
    private Element tempElement;

    public void export(AppContext2 appContext, WpDocument docContext, String outputPath, ExportContext exportContext)
    {
        try
        {
            if (null == docContext) 
            {
                return;
            }
            // The main file is opened before any other setup, so an output path that cannot be
            // created fails here and nothing else is prepared.
            mainOutput = new FileOutputStream(new File(outputPath));
            
            ColorParser.setContext(exportContext);
            this.appContext = appContext;
            this.context = exportContext;
            int idx = outputPath.lastIndexOf(File.separator);
            if (idx > 0)
            {
                this.fileName = outputPath.substring(idx + 1);
            }
            
            baseName = outputPath;
            
            this.docContext = docContext;
            this.content = docContext.getContentData();
            this.cellRange = docContext.getDocument();
            this.docContext2 = this.content.getBinder();
            this.attributeSet = docContext2.getAttrTable();
            this.attrQuery = (AttrStyleManager) docContext.getStyleManager();

            // These two values are read once and kept for the whole export as the base row index
            // and the base column index.
            baseRowIndex  = this.cellRange.getFlags(48);
            baseColumnIndex = this.cellRange.getFlags(26);
            
            this.cssWriter   = new FontStyleWriter(docContext, this.attrQuery, docContext2, this.cellRange, exportContext.directory);
            outputFormat = new OutputFormat("  ", true);
            outputFormat.setEncoding(EncodingConstants.ENCODING);
            
            elementCount = docContext.getSectionCount();
        
            // fileName is set only when outputPath holds a separator past index 0. Without one,
            // fileName stays null and this line throws, and the catch below logs the error.
            idx = fileName.lastIndexOf(".");
            String temp = "";
            // A name without an extension, or one that starts with a dot, gives an empty stem, so
            // the list path becomes ".files/filelist.xml".
            if (idx > 0) temp = fileName.substring(0, idx);
            this.filelistPath = temp + ".files" + "/" + "filelist.xml";  
            // prepare must run before writeHead because the head and the body read the bookmark,
            // link, revision and content-control state that it sets up.
            prepare();
            Document xmlDoc = DocumentHelper.createDocument();
            Element root = xmlDoc.addElement(new QName("html", exportContext.htmlNamespace));
            exportContext.addNamespaces(root);
            
            // backgroundWriter must exist before writeHead and the header pass, since this object
            // is passed to it and it is written out only after the body.
            backgroundWriter = new BackgroundWriter(2, exportContext, this);
            backgroundWriter.reset();
            writeHead(root);
            //write the header and footer into the separated file.
            if (!AppContext2.briefMode)
            {
                if (DocUtil.hasHeaderFooter(this.content, 
                        this.content.getColumnCount(101), docContext))
                {
                    // hasPendingBreak stays true only while the header and footer file is written.
                    // It is cleared on both branches before the body is exported.
                    hasPendingBreak = true;
                    this.writeHeaderFooter(appContext);    
                }
                else
                {
                    this.writeHeaderOnly();   
                }
                hasPendingBreak = false;
            }
            
            exportMode = 0;
            
            writeBody(appContext, root);
                
            // The head element docRoot is filled by writeHead, so that must run first. Head
            // content added here and in the following steps still reaches the output because the
            // tree is only serialized afterwards.
            backgroundWriter.writeShapeLayout(docRoot, this.cellRange);
            
            backgroundWriter.finish();
            writeStyleDefinitions();
            writeTextDecorations();
            writeFontFaces();
            // The placeholder pass runs only when the body export actually collected placeholder
            // items.
            if (placeholderItems != null && placeholderItems.size() > 0)
            writePlaceholderHtml();
            
            // The whole tree is written in one pass at the end, so all the writers above may still
            // change elements anywhere in it until this point.
            HTMLWriter writer = new HTMLWriter(mainOutput, outputFormat);
            writer.write(xmlDoc);
            writer.dispose();
            // The content is cleared after writing to drop the finished tree. reset in finally
            // runs whether or not the export succeeded.
            xmlDoc.clearContent();
            
        } 
        catch (Exception e)
        {
        	ObjectLayouter.logException(e);
        }
        finally
        {
            reset();
        }
    }

    private void prepare()
    {
        /* Initialize the relevant bookmarks in document. */
        initBookmarks();
        loadOleLinks();
        initState();
        detectRevisions();
        loadContentControls();
    }
    

    /**
     * Writes header.htm holding only the footnote and endnote separators.
     */
    private void writeHeaderOnly() throws Exception
    {
        openHeaderFile();
        Document xmlDoc = DocumentHelper.createDocument();
        Element root = xmlDoc.addElement(new QName("html", this.context.htmlNamespace));
        this.context.addNamespaces(root);        
        Element e1 = root.addElement("head");
        addMetaTags(e1);
        e1 = e1.addElement("link");
        e1.addAttribute("id", "Main-File");
        // The Main-File link is ".." joined directly with fileName, with no separator between
        // them. For a file named a.htm this gives "..a.htm".
        e1.addAttribute("rel", "..".concat(fileName));
        e1 = root.addElement("body");        
        addNoteSeparator(e1, "footnote-separator", "fs", true);
        addNoteSeparator(e1, "footnote-continuation-separator" , "fcs", false);
        addNoteSeparator(e1, "endnote-separator", "es", true);
        addNoteSeparator(e1, "endnote-continuation-separator", "ecs", false);
        // The stream is opened only after the tree is built, so an error while building leaves no
        // header.htm stream open.
        outputStream = new FileOutputStream(new File(this.context.directory +
            File.separator + "header.htm"));        
        HTMLWriter writer = new HTMLWriter(outputStream, outputFormat);
        writer.write(xmlDoc);
        writer.dispose();
    }

    /**
     * Adds a separator block of the given mso-element kind, with a horizontal
     * rule for browsers without footnote support.
     */
    private void addNoteSeparator(Element e1, String mseElement, String id, boolean widthFlag) 
    {
        Element e2 = e1.addElement("div");
        DefaultIValue iValue = new DefaultIValue();
        iValue.addAttribute("mso-element", mseElement);
        e2.add(new CompoundAttribute("style", iValue));
        e2.addAttribute("id", id);
        e2 = e2.addElement("p");
        e2.addAttribute("class", "MsoNormal");
        e2 = e2.addElement("span");
        e2.addAttribute("lang", "EN-US");
        e2 = e2.addElement("span");
        iValue = new DefaultIValue();
        iValue.addAttribute("mso-special-character", mseElement);
        e2.add(new CompoundAttribute("style", iValue));
        // The rule sits inside a conditional block that is read only where footnotes are
        // unsupported. Only the plain separators set a one-third width, while the continuation
        // separators span the full line.
        e2 = e2.addIFElement("[if !supportFootnotes]", (short) 15);
        e2 = e2.addElement("hr");
        e2.addAttribute("align", "left");
        e2.addAttribute("size", "1");
        if (widthFlag)
        {
            e2.addAttribute("width", "33%");
        }
    }

    /**
     * Write the header-footer into a seperated file.
     */
    private void writeHeaderFooter(AppContext2 appContext) 
            throws Exception
    {
        this.openHeaderFile();
        //mark begin of stage
        this.exportMode = 3;
        
        org.milato.Document xmlDoc 
            = org.milato.DocumentHelper.createDocument();
        org.milato.Element root 
            = xmlDoc.addElement(new QName("html", this.context.htmlNamespace));
        this.context.addNamespaces(root);
        org.milato.Element e1 = root.addElement("head");
        this.addMetaTags(e1);
        String reg = "..".concat(fileName);
        e1 = e1.addElement("link");
        e1.addAttribute("id", "Main-File");
        e1.addAttribute("rel", reg);
        //just process the header and footer
        this.filterRanges(1152921504606846976L, 3458764513820540928L);
        this.selectBookmarks(1152921504606846976L, 3458764513820540928L);
        e1 = root.addElement("body");
        int evenHeaderIndex = 1;
        int headerIndex     = 1;
        int firstHeaderIndex = 1;
        int evenFooterIndex = 1;
        int footerIndex     = 1;
        int firstFooterIndex = 1;
        RowSpanElement rea = null;
      
        Object[] objs 
            = this.content.getAllAsArray(102);
        Object[] objs2
            = this.content.getAllAsArray(103);
        int segment1 = 0;
        /*
         * One row per section: header, footer, even header, even footer,
         * first header and first footer ids.
         */ 
        headerFooterIds = new int[this.elementCount][6];
        // Each section takes one row of six ids, in the column order set just above. Header and
        // footer objects are read three per section: i2 * 3 is the even part, i2 * 3 + 1 the
        // default part and i2 * 3 + 2 the first-page part. For example, section 2 reads slots 6, 7
        // and 8.
        for (int i2 = 0; i2 < this.elementCount; i2++)
        {
            if (headerFooterIds[i2] == null)
            {
                headerFooterIds[i2] = new int[6];
            }
            // segment1 is recomputed before each read because the header array and the footer
            // array use the same per-section slot layout.
            segment1 = i2 * 3;
            if (segment1 < objs.length)
            {
                rea = (RowSpanElement) objs[segment1];
                // A later section writes a part only when its object is non-null. The first
                // section instead writes when the run at that slot is not marked, so it may call
                // addHeaderFooterPart with a null object. That call returns without writing, but
                // the id is still recorded and the counter still advances.
                if (((i2 != 0) && (rea != null)) || ((i2 == 0) && 
                    (!TextEditUtil.isRunMarkedAt(this.docContext, 
                    102, segment1))))
                {
                    headerFooterIds[i2][2] = evenHeaderIndex;
                    this.addHeaderFooterPart(appContext, rea, e1,
                        evenHeaderIndex++, "header", "eh");
                }
            }
            // A later section with no object of its own reuses the id most recently written for
            // this kind. The check for a counter above 1 leaves the id at 0 when nothing of this
            // kind has been written yet.
            if ((i2 != 0) && (rea == null) && ((evenHeaderIndex) > 1))
            {
                // rea is shared across all six checks, so this null test sees the object read just
                // above only when segment1 was in range. Otherwise it sees whatever the previous
                // block left in rea.
                headerFooterIds[i2][2] = evenHeaderIndex - 1;
            }
            segment1 = i2 * 3 + 1;
            if (segment1 < objs.length)
            {
                rea = (RowSpanElement) objs[segment1];
                if (((i2 != 0) && (rea != null)) || ((i2 == 0) && 
                    (!TextEditUtil.isRunMarkedAt(this.docContext, 
                        102, segment1))))
                {
                    headerFooterIds[i2][0] = headerIndex;
                    this.addHeaderFooterPart(appContext, rea, e1,
                        headerIndex++, "header", "h");
                }
            }
            if ((i2 != 0) && (rea == null) && (headerIndex > 1))
            {
                headerFooterIds[i2][0] = headerIndex - 1;
            }
            segment1 = i2 * 3;
            if (segment1 < objs2.length)
            {
                rea = (RowSpanElement) objs2[segment1];
                //only for the first section use the document's index
                if (((i2 != 0) && (rea != null)) || ((i2 == 0) && 
                    (!TextEditUtil.isRunMarkedAt(this.docContext, 
                    103, segment1))))
                {
                    headerFooterIds[i2][3] = evenFooterIndex;
                    this.addHeaderFooterPart(appContext, rea, e1,
                            evenFooterIndex++, "footer", "ef");
                }
            }
            //use the previous section index
            if ((i2 != 0) && (rea == null) && (evenFooterIndex > 1))
            {
                headerFooterIds[i2][3] = evenFooterIndex - 1;
            }
            segment1 = i2 * 3 + 1;
            if (segment1 < objs2.length)
            {
                rea = (RowSpanElement) objs2[segment1];
                //only for the first section use the document's index
                if (((i2 != 0) && (rea != null)) || ((i2 == 0) && 
                    (!TextEditUtil.isRunMarkedAt(this.docContext, 
                    103, segment1))))
                {
                    headerFooterIds[i2][1] = footerIndex;
                    this.addHeaderFooterPart(appContext, rea, e1,
                        footerIndex++, "footer", "f");
                }
            }
            //use the previous section's index
            if ((i2 != 0) && (rea == null) && (footerIndex > 1))
            {
                headerFooterIds[i2][1] = footerIndex - 1;
            }
            segment1 = i2 * 3 + 2;
            if (segment1 < objs.length)
            {
                rea = (RowSpanElement) objs[segment1];
                if (((i2 != 0) && (rea != null)) || ((i2 == 0) && 
                        (!TextEditUtil.isRunMarkedAt(this.docContext,
                            102, segment1))))
                {
                    headerFooterIds[i2][4] = firstHeaderIndex;
                    this.addHeaderFooterPart(appContext, rea, e1,
                            firstHeaderIndex++, "header", "fh");
                }
            }
            if ((i2 != 0) && (rea == null) && ((firstHeaderIndex) > 1))
            {
                headerFooterIds[i2][4] = firstHeaderIndex - 1;
            }
            segment1 = i2 * 3 + 2;
            if (segment1 < objs2.length)
            {
                rea = (RowSpanElement) objs2[segment1];
                //only for the first section use the document's index
                if (((i2 != 0) && (rea != null)) || ((i2 == 0) && 
                    (!TextEditUtil.isRunMarkedAt(this.docContext,
                        103, segment1))))
                {
                    headerFooterIds[i2][5] = firstFooterIndex;
                    this.addHeaderFooterPart(appContext, rea, e1,
                            firstFooterIndex++, "footer", "ff");
                }
            }
            //use the previous section index
            if ((i2 != 0) && (rea == null) && (firstFooterIndex > 1))
            {
                headerFooterIds[i2][5] = firstFooterIndex - 1;
            }
        }
        try
        {
            this.outputStream = new FileOutputStream(new File(this.context.directory +
                File.separator + "header.htm"));        
            org.milato.io.HTMLWriter writer
                = new org.milato.io.HTMLWriter(this.outputStream, this.outputFormat);
            writer.write(xmlDoc);
            writer.dispose();
        } 
        catch (Exception e) 
        {
        	ObjectLayouter.logException(e);
        }
    }

    /**
     * Adds one header or footer block with the given id prefix and index.
     */
    private void addHeaderFooterPart(AppContext2 appContext, 
            RowSpanElement re, org.milato.Element e1, int index, 
            String msoElement, String idStr) throws Exception
    {
        // A null part writes nothing, but by this point the caller has already recorded its id.
        if (re == null)
        {
            return;
        }
        DefaultIValue iValue 
             = new DefaultIValue();
        // Filtering is narrowed to this part's start and end positions before its section is
        // written, so the section sees only items inside the part.
        this.filterSnapshotRanges(re.getStartPosition(this.docContext),
            re.getEndPosition(this.docContext));
        e1 = e1.addElement("DIV");
        iValue.addAttribute("mso-element", msoElement);
        e1.add(new CompoundAttribute("style",
            iValue));
        // The id is the prefix plus the one-based counter, for example "eh1", "h2" or "ff1". These
        // are the values recorded in headerFooterIds.
        e1.addAttribute("id" , idStr + Integer.toString(index));
        this.writeSection(appContext, e1 , re, 0);
    }

    /**
     * Registers header.htm with the export context, creating its
     * directory first when needed.
     */
    private void openHeaderFile()
    {
        // The directory is created at most once. After that the flag lets repeated calls skip
        // straight to registering the file.
        if (!this.context.prepared)
        {
            this.context.prepare();
        }
        this.context.addFile("header.htm");
    }

    private void writeHead(org.milato.Element root) throws Exception
    {
        docRoot = root.addElement("head");

        addMetaTags(docRoot);
        org.milato.Element e1 = docRoot.addElement("link");
        e1.addAttribute("rel", "File-List");
        e1.addAttribute("href", "./" + this.filelistPath);
        
        // This throws if fileName has no dot. The stem is used to name the editdata.mso and
        // oledata.mso files in the ".files" folder.
        String sss = fileName.substring(0, fileName.lastIndexOf("."));
        e1 = docRoot.addElement("link");
        e1.addAttribute("rel", "Edit-Time-Data");
        e1.addAttribute("href", "./" + sss
                + ".files/editdata.mso");
        e1 = docRoot.addElement("link");
        e1.addAttribute("rel", "OLE-Object-Data");
        e1.addAttribute("href", "./" + sss
                + ".files/oledata.mso");
        context.addHeadLinks(docRoot);
        
        // The VML behavior rules go inside a "[if !mso]" comment, so only hosts other than mso
        // apply them.
        e1 = docRoot.addIFComment("[if !mso]");
        e1 = e1.addElement("STYLE");
        e1.addText("V\\:*{behavior:url(#default#VML);}");
        e1.addText("O\\:*{behavior:url(#default#VML);}");
        e1.addText("W\\:*{behavior:url(#default#VML);}");
        e1.addText(".shape{behavior:url(#default#VML);}");       
        
        e1 = docRoot.addIFComment("[if gte mso 9]");
        e1 = e1.addElement("xml");
        this.context.writeXmlProperties(e1);
        this.context.writeXmlSettings(e1);

        // A second "[if gte mso 9]" block is opened here so the WordDocument settings sit in their
        // own xml island, separate from the properties and settings block above.
        e1 = docRoot.addIFComment("[if gte mso 9]");
        e1 = e1.addElement("xml");

        e1 = e1.addElement(
        		new QName("WordDocument", context.wordNamespace));
        writeViewSettings(e1);
        initStyles();
        
        // Comments are collected here, so the comment script is added only when at least one
        // comment exists. The script places a comment box beside its anchor, or moves it to the
        // left or above when it would overflow the visible body. It hides a box by moving it
        // off-screen.
        collectComments();
        if (comments != null && comments.size() > 0)
        {
            e1 = docRoot.addIFElement("[if !supportAnnotations]", (short) 15);
            org.milato.Element style 
                = e1.addElement("STYLE"); 
            style.addAttribute("id", "dynCom");
            style.addAttribute("type", "text/css");
            org.milato.Element script
                = e1.addElement("script");
            script.addAttribute("language", "JavaScript");
            org.milato.Element scriptComment
                = script.addIFComment("");
            scriptComment.add(new DefaultCDATA("\n" + 
                       " function msoCommentShow(anchor_id, com_id)\n" +
                       "{\n" +
                       " if(msoBrowserCheck()) \n" +
                       "        {\n" +
                       "       c = document.all(com_id);\n" +
                       "       if (null != c)\n" +
                       "            {\n" +
                       "         a = document.all(anchor_id);\n" +
                       "           var cw = c.offsetWidth;\n" +
                       "           var ch = c.offsetHeight;\n" +
                       "          var aw = a.offsetWidth;\n" +
                       "           var ah = a.offsetHeight;\n" +
                       "          var x  = a.offsetLeft;\n" +
                       "            var y  = a.offsetTop;\n" +
                       "           var el = a;\n" +
                       "           while (el.tagName != \"BODY\")\n" +
                       "               {\n" +
                       "             el = el.offsetParent;\n" +
                       "             x = x + el.offsetLeft;\n" +
                       "               y = y + el.offsetTop;\n" +
                       "             }\n" +
                       "         var bw = document.body.clientWidth;\n" +
                       "           var bh = document.body.clientHeight;\n" +
                       "          var bsl = document.body.scrollLeft;\n" +
                       "           var bst = document.body.scrollTop;\n" +
                       "           if (x + cw + ah / 2 > bw + bsl && x + aw - ah / 2 - cw >= bsl ) \n" +
                       "               { c.style.left = x + aw - ah / 2 - cw; }\n" +
                       "          else \n" +
                       "               { c.style.left = x + ah / 2; }\n" +
                       "           if (y + ch + ah / 2 > bh + bst && y + ah / 2 - ch >= bst ) \n" +
                       "               { c.style.top = y + ah / 2 - ch; }\n" +
                       "            else \n" +
                       "               { c.style.top = y + ah / 2; }\n" +
                       "         c.style.visibility = \"visible\";\n" +
                       "}  }   }\n" +
                       " function msoCommentHide(com_id) \n" +
                       "{\n" +
                       "   if(msoBrowserCheck())\n" +
                       "     {\n" +
                       "     c = document.all(com_id);\n" +
                       "       if (null != c)\n" +
                       "        {\n" +
                       "     c.style.visibility = \"hidden\";\n" +
                       "      c.style.left = -1000;\n" +
                       "       c.style.top = -1000;\n" +
                       "      } } \n" + 
                       "}\n" +
                       " function msoBrowserCheck()\n" +
                       "{ ms = navigator.appVersion.indexOf(\"MSIE\");\n" + 
                       "   vers = navigator.appVersion.substring(ms + 5, ms + 6);\n" + 
                       "   ie4 = (ms > 0) && (parseInt(vers) >= 4);\n" + 
                       "   return ie4;\n" + 
                       "}\n" + 
                       " if (msoBrowserCheck())\n" +
                       "{\n" +
                       "   document.styleSheets.dynCom.addRule(\".msocomanchor\",\"background: infobackground\");\n" +
                       "   document.styleSheets.dynCom.addRule(\".msocomoff\",\"display: none\");\n" +
                       "   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"visibility: hidden\");\n" +
                       "   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"position: absolute\");\n" +
                       "   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"top: -1000\");\n" +
                       "   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"left: -1000\");\n" +
                       "   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"width: 33%\");\n" +
                       "   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"background: infobackground\");\n" +
                       "   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"color: infotext\");\n" +
                       "   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-top: 1pt solid threedlightshadow\");\n" +
                       "   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-right: 2pt solid threedshadow\");\n" +
                       "   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-bottom: 2pt solid threedshadow\");\n" +
                       "   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-left: 1pt solid threedlightshadow\");\n" +
                       "   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"padding: 3pt 3pt 3pt 3pt\");\n" +
                       "}//"));
        }
    }

    /**
     * This method make meta tags for export
     */
    private void addMetaTags(org.milato.Element e1) throws Exception
    {
        org.milato.Element e2 = e1.addElement("meta");
        e2.addAttribute("http-equiv", "Content-Type");
        // The GBK branch writes the charset quoted-printable style, with "3D" following the equals
        // sign. The other branch uses the shared content-type constant.
        if (BackgroundWriter.gbkCharset)
        {
            e2.addAttribute("content", "text/html; charset=3DGBK", false);
        }
        else
            e2.addAttribute("content", EncodingConstants.CONTENT_TYPE, false);
        e2 = e1.addElement("meta");
        e2.addAttribute("name", "ProgId");
        // The ProgId, Generator and Originator meta tags are the same fixed values in every file,
        // in both the main file and header.htm.
        e2.addAttribute("content", "Word.Document", false);
        e2 = e1.addElement("meta");
        e2.addAttribute("name", "Generator");
        e2.addAttribute("content", "Microsoft Word 10", false);
        e2 = e1.addElement("meta");
        e2.addAttribute("name", "Originator");
        e2.addAttribute("content", "Microsoft Word 10", false);
    }


   private void writeViewSettings(Element container) throws Exception {
      Element viewTag = container.addElement(new QName("View", this.context.wordNamespace));
      int viewType = this.attrQuery.getViewKind(this.docContext);
      if (viewType == 2) {
         viewTag.addText("normal");
      } else if (viewType == 1) {
         viewTag.addText("masterpages");
      } else {
         viewTag.addText("Print");
      }

      Element zoomTag = container.addElement(new QName("Zoom", this.context.wordNamespace));
      ShapeStyle zoomStyle = this.attrQuery.getStyle(this.docContext);
      // A stored zoom that belongs to a different view is replaced by the preference for the
      // current view, which may itself be null, and then no zoom value is written.
      if (zoomStyle != null && viewType != zoomStyle.getType()) {
         zoomStyle = this.appContext.getPrefs().getZoomStyle(viewType);
      }

      if (zoomStyle != null) {
         switch (zoomStyle.getMode()) {
            case 1:
               zoomTag.addText("BestFit");
               break;
            case 2:
               zoomTag.addText("TextFit");
               break;
            case 3:
               zoomTag.addText("FullPage");
               break;
            default:
               // Modes other than 1 to 3 write the numeric scale.
               zoomTag.addText(String.valueOf(zoomStyle.getScale()));
         }
      }

      int printLayout = this.attrQuery.getPrintLayout(this.docContext);
      if (printLayout == 3) {
         container.addElement(new QName("BookFoldPrinting", this.context.wordNamespace));
      } else if (printLayout == 4) {
         container.addElement(new QName("BookFoldRevPrinting", this.context.wordNamespace));
      } else if (printLayout == 2) {
         container.addElement(new QName("PrintTwoOnOne", this.context.wordNamespace));
      }

      // Sheet count is written only for the two book-fold layouts, next to their tag.
      if (printLayout == 3 || printLayout == 4) {
         Element sheetTag = container.addElement(new QName("BookFoldPrintingSheets", this.context.wordNamespace));
         sheetTag.addText(Integer.toString(DocUtil.toSheetCount(this.attrQuery.getSheetCount(this.docContext))));
      }

      if (this.attrQuery.hasNoLineBreaks(this.docContext)) {
         String afterQuote = this.attrQuery.getNoLineBreaksAfter(this.docContext);
         if (afterQuote != null) {
            Element afterTag = container.addElement(new QName("NoLineBreaksAfter", this.context.wordNamespace));
            afterTag.addAttribute("lang", "ZH-CN");
            // The quote strings are added with the second argument false, unlike the elements
            // above.
            afterTag.addText(afterQuote, false);
         }

         String beforeQuote = this.attrQuery.getNoLineBreaksBefore(this.docContext);
         if (beforeQuote != null) {
            Element beforeTag = container.addElement(new QName("NoLineBreaksBefore", this.context.wordNamespace));
            beforeTag.addAttribute("lang", "ZH-CN");
            beforeTag.addText(beforeQuote, false);
         }
      }

      if (this.attrQuery.isDisplayBackgroundShape(this.docContext)) {
         container.addElement(new QName("DisplayBackgroundShape", this.context.wordNamespace));
      }

      if (this.attrQuery.isPunctuationKerning(this.docContext)) {
         container.addElement(new QName("PunctuationKerning", this.context.wordNamespace));
      }

      boolean trackChanges = this.docContext.isTrackingRevisions();
      if (trackChanges) {
         container.addElement(new QName("TrackRevisions", this.context.wordNamespace));
      }

      int hideRevisions = this.docContext.getRevisionViewMode();
      if (hideRevisions == 1 || hideRevisions == 3) {
         container.addElement(new QName("DoNotShowRevisions", this.context.wordNamespace));
      }

      if (!this.appContext.getPrefs().isShadeFormsEnabled(this.appContext)) {
         container.addElement(new QName("DoNotShadeFormData", this.context.wordNamespace));
      }

      container.addElement(new QName("DoNotOptimizeForBrowser", this.context.wordNamespace));
      int protectMode = this.attrQuery.getProtectionType(this.docContext);
      int protectPassword = this.attrQuery.getProtectionLevel(this.docContext);
      // Only protection types 1 to 6 are written; 3, 4 and 5 all map to Forms.
      if (protectMode > 0 && protectMode <= 6) {
         String modeName = "Forms";
         if (protectMode == 1) {
            modeName = "TrackedChanges";
            // Tracked-changes protection needs TrackRevisions, which is added here only when it
            // was not written above, avoiding a duplicate.
            if (!trackChanges) {
               container.addElement(new QName("TrackRevisions", this.context.wordNamespace));
            }
         } else if (protectMode == 2) {
            modeName = "Comments";
         } else if (protectMode == 3 || protectMode == 4 || protectMode == 5) {
            modeName = "Forms";
         } else if (protectMode == 6) {
            modeName = "ReadOnly";
         }

         // A positive protection level marks the protection as enforced.
         String protectTagName = protectPassword > 0 ? "DocumentProtection" : "DocumentProtectionNotEnforced";
         Element protectTag = container.addElement(new QName(protectTagName, this.context.wordNamespace));
         protectTag.addText(modeName);
      }

      boolean formProtected = this.attrQuery.isStyleLockEnforced(this.docContext);
      boolean hasStyleLock = this.attrQuery.hasStyleLock(this.docContext);
      if (hasStyleLock) {
         container.addElement(new QName("StyleLock", this.context.wordNamespace));
         if (formProtected) {
            container.addElement(new QName("StyleLockEnforced", this.context.wordNamespace));
         }
      }

      if (formProtected || protectPassword > 0) {
         String plainPassword = BorderUtil.getPassword(this.docContext);
         // A stored plain password is hashed and written in upper-case hex; otherwise an alternate
         // hash is used unless it is 0 or -1.
         if (ColorParser.hasText(plainPassword)) {
            Element passTag = container.addElement(new QName("UnprotectPassword", this.context.wordNamespace));
            passTag.addText(Integer.toHexString(BitFlags.toPasswordHash(plainPassword)).toUpperCase());
         } else {
            int passwordHash = this.attrQuery.getAltPassword(this.docContext);
            if (passwordHash != 0 && passwordHash != -1) {
               Element passTag = container.addElement(new QName("UnprotectPassword", this.context.wordNamespace));
               passTag.addText(Integer.toHexString(passwordHash).toUpperCase());
            }
         }
      }

      float gridVert = this.attrQuery.getVerticalGridSpacing(this.docContext);
      Element vSpaceTag = container.addElement(new QName("DrawingGridVerticalSpacing", this.context.wordNamespace));
      // Grid spacing is clamped to 0.05 to 1584 points before it is written.
      if (gridVert < 0.05) {
         gridVert = 0.05F;
      } else if (gridVert > 1584.0F) {
         gridVert = 1584.0F;
      }

      vSpaceTag.addText(Float.toString(gridVert) + " " + "磅", false);
      float gridHori = this.attrQuery.getHorizontalGridSpacing(this.docContext);
      Element hSpaceTag = container.addElement(new QName("DrawingGridHorizontalSpacing", this.context.wordNamespace));
      if (gridHori < 0.05) {
         gridHori = 0.05F;
      } else if (gridHori > 1584.0F) {
         gridHori = 1584.0F;
      }

      hSpaceTag.addText(Float.toString(gridHori) + " " + "磅", false);
      if (!this.attrQuery.isGridOriginAuto(this.docContext)) {
         container.addElement(new QName("UseMarginsForDrawingGridOrigin", this.context.wordNamespace));
         float gridHoriOffset = this.attrQuery.getHorizontalOrigin(this.docContext);
         Element hOffTag = container.addElement(new QName("DrawingGridHorizontalOrigin", this.context.wordNamespace));
         // Grid origins are clamped to 0 to 1584 points and are written only when the origin is
         // not automatic.
         if (gridHoriOffset < 0.0F) {
            gridHoriOffset = 0.0F;
         } else if (gridHoriOffset > 1584.0F) {
            gridHoriOffset = 1584.0F;
         }

         hOffTag.addText(Float.toString(gridHoriOffset) + " " + "磅", false);
         float gridVertOffset = this.attrQuery.getVerticalOrigin(this.docContext);
         Element vOffTag = container.addElement(new QName("DrawingGridVerticalOrigin", this.context.wordNamespace));
         if (gridVertOffset < 0.0F) {
            gridVertOffset = 0.0F;
         } else if (gridVertOffset > 1584.0F) {
            gridVertOffset = 1584.0F;
         }

         vOffTag.addText(Float.toString(gridVertOffset) + " " + "磅", false);
      }

      int gridEveryHori = this.attrQuery.getHorizontalGridEvery(this.docContext);
      Element horiEveryTag = container.addElement(new QName("DisplayHorizontalDrawingGridEvery", this.context.wordNamespace));
      // Grid-every counts are clamped to 0 to 30.
      if (gridEveryHori < 0) {
         gridEveryHori = 0;
      } else if (gridEveryHori > 30) {
         gridEveryHori = 30;
      }

      horiEveryTag.addText(Integer.toString(gridEveryHori));
      int gridEveryVert = this.attrQuery.getVerticalGridEvery(this.docContext);
      Element vertEveryTag = container.addElement(new QName("DisplayVerticalDrawingGridEvery", this.context.wordNamespace));
      if (gridEveryVert < 0) {
         gridEveryVert = 0;
      } else if (gridEveryVert > 30) {
         gridEveryVert = 30;
      }

      vertEveryTag.addText(Integer.toString(gridEveryVert));
      boolean spaceForUl = this.attrQuery.isSpaceForUl(this.docContext);
      boolean hasNoTabHang = this.attrQuery.isNoTabHangIndent(this.docContext);
      boolean isTableRowByRow = this.attrQuery.isAlignTablesRowByRow(this.docContext);
      boolean ulTrailSpace = this.attrQuery.isUlTrailSpace(this.docContext);
      boolean doNotUseHtmlParaAutoSpacing = this.attrQuery.isNoHtmlParaAutoSpacing(this.docContext);
      boolean adjustLineHeightInTable = this.attrQuery.isAdjustLineHeight(this.docContext);
      boolean balanceSingleByteDoubleByteWidth = this.attrQuery.isBalanceSingleByte(this.docContext);
      boolean doNotExpandShiftReturn = this.attrQuery.isDoNotExpandShiftReturn(this.docContext);
      boolean breakWrappedTables = this.attrQuery.isBreakWrappedTables(this.docContext);
      boolean doNotUseIndentASNumberingTabStop = this.attrQuery.isUseIndentAsNumbering(this.docContext);
      boolean feLineBreak11 = this.attrQuery.isFeLineBreak11(this.docContext);
      boolean shapeLayoutLikeWW8 = this.attrQuery.isShapeLayoutLikeWw8(this.docContext);
      boolean growAutofit = this.attrQuery.isGrowAutofit(this.docContext);
      boolean useWord97LineBreakRules = this.attrQuery.isWord97LineBreaking(this.docContext);
      boolean wrapTrainlingSpaces = this.attrQuery.isWrapTrailSpaces(this.docContext);
      boolean autofitLikeWW11 = this.attrQuery.isAutofitLikeWw11(this.docContext);
      // breakWrappedTables and growAutofit count when false, so the Compatibility element appears
      // if any listed flag differs from its default.
      if (spaceForUl || hasNoTabHang || isTableRowByRow || ulTrailSpace || doNotUseHtmlParaAutoSpacing || adjustLineHeightInTable || balanceSingleByteDoubleByteWidth || doNotExpandShiftReturn || !breakWrappedTables
         || doNotUseIndentASNumberingTabStop
         || feLineBreak11
         || shapeLayoutLikeWW8
         || !growAutofit
         || useWord97LineBreakRules
         || wrapTrainlingSpaces
         || autofitLikeWW11) {
         Element compatTag = container.addElement(new QName("Compatibility", this.context.wordNamespace));
         if (spaceForUl) {
            compatTag.addElement(new QName("SpaceForUL", this.context.wordNamespace));
         }

         if (hasNoTabHang) {
            compatTag.addElement(new QName("NoTabHangIndent", this.context.wordNamespace));
         }

         if (isTableRowByRow) {
            compatTag.addElement(new QName("AlignTablesRowByRow", this.context.wordNamespace));
         }

         if (ulTrailSpace) {
            compatTag.addElement(new QName("ULTrailSpace", this.context.wordNamespace));
         }

         if (doNotUseHtmlParaAutoSpacing) {
            compatTag.addElement(new QName("DoNotUseHTMLParagraphAutoSpacing", this.context.wordNamespace));
         }

         if (adjustLineHeightInTable) {
            compatTag.addElement(new QName("AdjustLineHeightInTable", this.context.wordNamespace));
         }

         if (balanceSingleByteDoubleByteWidth) {
            compatTag.addElement(new QName("BalanceSingleByteDoubleByteWidth", this.context.wordNamespace));
         }

         if (doNotExpandShiftReturn) {
            compatTag.addElement(new QName("DoNotExpandShiftReturn", this.context.wordNamespace));
         }

         if (!breakWrappedTables) {
            compatTag.addElement(new QName("BreakWrappedTables", this.context.wordNamespace));
         }

         if (doNotUseIndentASNumberingTabStop) {
            compatTag.addElement(new QName("DontUseIndentAsNumberingTabStop", this.context.wordNamespace));
         }

         if (feLineBreak11) {
            compatTag.addElement(new QName("FELineBreak11", this.context.wordNamespace));
         }

         if (shapeLayoutLikeWW8) {
            compatTag.addElement(new QName("ShapeLayoutLikeWW8", this.context.wordNamespace));
         }

         if (!growAutofit) {
            compatTag.addElement(new QName("DontGrowAutofit", this.context.wordNamespace));
         }

         if (useWord97LineBreakRules) {
            compatTag.addElement(new QName("UseWord97LineBreakingRules", this.context.wordNamespace));
         }

         if (wrapTrainlingSpaces) {
            compatTag.addElement(new QName("WrapTrailSpaces", this.context.wordNamespace));
         }

         if (autofitLikeWW11) {
            compatTag.addElement(new QName("AutofitLikeWW11", this.context.wordNamespace));
         }
      }
   }

   private void writeBody(AppContext2 appContext, Element root) throws Exception {
      Element bodyElement = root.addElement("body");
      this.writeBackground(bodyElement);
      // The main text, footnotes and endnotes each occupy their own position range.
      this.selectBookmarks(0L, 1152921504606846976L);
      this.filterRanges(0L, 1152921504606846976L);
      this.writeSections(appContext, bodyElement);
      if (this.footnoteCount > 0) {
         // Ranges are filtered before bookmarks here, the reverse of the main-text order; both are
         // reset to the footnote range before the list is written.
         this.filterRanges(3458764513820540928L, 4611686018427387904L);
         this.selectBookmarks(3458764513820540928L, 4611686018427387904L);
         // In web mode the notes go into the last section element kept by writeSection, not the
         // body, so writeSections must run first.
         this.writeFootnoteList(appContext, AppContext2.webMode ? this.bodyElement2 : bodyElement);
      }

      if (this.endnoteCount > 0) {
         this.filterRanges(4611686018427387904L, 5764607523034234880L);
         this.selectBookmarks(4611686018427387904L, 5764607523034234880L);
         this.writeEndnoteList(appContext, AppContext2.webMode ? this.bodyElement2 : bodyElement);
      }

      if (this.comments != null) {
         this.writeCommentList(appContext, AppContext2.webMode ? this.bodyElement2 : bodyElement);
      }
   }

   private void writeSections(AppContext2 appContext, Element topElement) throws Exception {
      Object[] sectionRows = this.content.getAllAsArray(101);
      Element secPartElement = topElement;

      // The loop stops at the first null row even when elementCount is larger, so sections after a
      // gap are never written.
      for (int k = 0; k < this.elementCount && sectionRows[k] != null; k++) {
         // In web mode all sections share one wrapping DIV that is styled like a page, sized from
         // the first section only.
         if (AppContext2.webMode && k == 0) {
            secPartElement = topElement.addElement("DIV");
            DefaultIValue styleAttr = new DefaultIValue();
            if (ColorParser.hasText(this.backgroundColor)) {
               styleAttr.addAttribute("background", this.backgroundColor);
            } else {
               styleAttr.addAttribute("background", "white");
            }

            CellRef cell = ((RowSpanElement)sectionRows[0]).asCursor();
            short[] sectionAttrs = this.attrQuery.getOutlineData(cell);
            float pageWidth = this.attrQuery.getOutlineWidth(sectionAttrs);
            float pageHeight = this.attrQuery.getOutlineHeight(sectionAttrs);
            int layout = this.attrQuery.getPrintLayout(this.docContext);
            // Book-fold layouts (3 and 4) always halve the width; two-on-one (2) halves the height
            // or the width depending on the outline side.
            if (layout != 4 && layout != 3) {
               if (layout == 2) {
                  short[] os = this.attrQuery.getOutlineSpec(cell);
                  if (this.attrQuery.getOutlineSide(os) == 1) {
                     pageHeight /= 2.0F;
                  } else {
                     pageWidth /= 2.0F;
                  }
               }
            } else {
               pageWidth /= 2.0F;
            }

            if (pageWidth > 0.0F) {
               styleAttr.addAttribute("width", Float.toString(pageWidth) + "pt");
            }

            if (pageHeight > 0.0F) {
               // The fixed height is overwritten by auto!important, so only min-height keeps the
               // page height.
               styleAttr.addAttribute("height", Float.toString(pageHeight) + "pt");
               styleAttr.addAttribute("height", "auto!important");
               styleAttr.addAttribute("min-height", Float.toString(pageHeight) + "pt");
            }

            styleAttr.addAttribute("margin-left", "auto");
            styleAttr.addAttribute("margin-right", "auto");
            styleAttr.addAttribute("padding-top", "1pt");
            styleAttr.addAttribute("padding-bottom", "1pt");
            secPartElement.add(new CompoundAttribute("style", styleAttr));
         } else if (!AppContext2.webMode && k > 0) {
            this.writePageBreak(secPartElement, (RowSpanElement)sectionRows[k]);
         }

         this.writeSection(appContext, secPartElement, (RowSpanElement)sectionRows[k], k + 1);
      }
   }

   private void addHeaderFooterStyles(int sectionNo, DefaultIValue sectionStyles) {
      // Section numbers are 1-based while headerFooterIds is 0-based; a section past the table's
      // end gets no header or footer styles.
      sectionNo--;
      if (this.headerFooterIds.length <= sectionNo) {
         return;
      }

      // Column order in a headerFooterIds row: 0 odd header, 1 odd footer, 2 even header, 3 even
      // footer, 4 first header, 5 first footer; an id of 0 or less means none.
      int evenHeader = this.headerFooterIds[sectionNo][2];
      // Each reference is the export file name without its extension plus ".files/header.htm",
      // followed by a kind suffix and id, e.g. "url(./doc.files/header.htm)h3". The file name must
      // contain a dot, or substring fails.
      String headerFooterFileName = "url(./"
         + DefaultIValue.escapeAttributeEntities(this.fileName.substring(0, this.fileName.lastIndexOf(".")), true, this.cssWriter.encoding)
         + ".files"
         + "/"
         + "header.htm"
         + ")";
      if (evenHeader > 0) {
         sectionStyles.addAttribute("mso-even-header", headerFooterFileName + "eh" + evenHeader);
      }

      int oddHeader = this.headerFooterIds[sectionNo][0];
      if (oddHeader > 0) {
         sectionStyles.addAttribute("mso-header", headerFooterFileName + "h" + oddHeader);
      }

      int evenFooter = this.headerFooterIds[sectionNo][3];
      if (evenFooter > 0) {
         sectionStyles.addAttribute("mso-even-footer", headerFooterFileName + "ef" + evenFooter);
      }

      int oddFooter = this.headerFooterIds[sectionNo][1];
      if (oddFooter > 0) {
         sectionStyles.addAttribute("mso-footer", headerFooterFileName + "f" + oddFooter);
      }

      int firstHeader = this.headerFooterIds[sectionNo][4];
      if (firstHeader > 0) {
         sectionStyles.addAttribute("mso-first-header", headerFooterFileName + "fh" + firstHeader);
      }

      int firstFooter = this.headerFooterIds[sectionNo][5];
      if (firstFooter > 0) {
         sectionStyles.addAttribute("mso-first-footer", headerFooterFileName + "ff" + firstFooter);
      }
   }

   private void writeSection(AppContext2 appContext, Element secElement, RowSpanElement section, int sectionNo) throws Exception {
      Element rootElement = secElement.addElement("DIV");
      DefaultIValue sectionStyles = null;
      // Mode 0 writes body sections, mode 1 footnotes and mode 2 endnotes; only mode 0 gets a
      // section class and page styles.
      if (this.exportMode == 0) {
         if (sectionNo == 1) {
            this.writePageStyle(section);
         }

         rootElement.addAttribute("class", "Section" + sectionNo);
         if (this.attrQuery.getDirection(section) == 1) {
            rootElement.addAttribute("dir", "rtl");
         }

         this.applySectionHeaders(section, sectionNo);
         sectionStyles = new DefaultIValue();
         // Styles gathered by the CSS writer while headers were applied are taken over, and the
         // writer gets a fresh set so they are not reused by the next section.
         if (this.cssWriter.attributes.size() > 0) {
            sectionStyles = this.cssWriter.attributes;
            this.cssWriter.attributes = new DefaultIValue();
         }
      } else if (this.exportMode == 1) {
         DefaultIValue msoElementStyle = new DefaultIValue();
         msoElementStyle.addAttribute("mso-element", "footnote");
         rootElement.add(new CompoundAttribute("style", msoElementStyle));
         rootElement.addAttribute("id", "ftn" + sectionNo);
      } else if (this.exportMode == 2) {
         DefaultIValue msoElementStyle = new DefaultIValue();
         msoElementStyle.addAttribute("mso-element", "endnote");
         rootElement.add(new CompoundAttribute("style", msoElementStyle));
         rootElement.addAttribute("id", "edn" + sectionNo);
      }

      Element element = rootElement;
      // Section content is streamed to a temporary file, and the element later holds a
      // "#RefFile@noEncode" marker naming that file instead of the inline markup.
      String tempFileName = BitFlags.createTempFileName(".tmp");
      FileOutputStream sectionOutputStream = new FileOutputStream(tempFileName);
      HTMLWriter sectionWriter = new HTMLWriter(sectionOutputStream, this.outputFormat);
      int start = section.getStartRow(this.docContext);
      int end = section.getEndRow(this.docContext);

      for (int i = start; i < end; i++) {
         Object[] rowValue = this.content.getAllAsArray(i);
         int rowType = this.content.getIndexAt(i);
         // A trailing page break at the end of a section is not written.
         if (this.exportMode == 0 && i == end - 1 && rowType == 2 && rowValue[1] != null) {
            TextRun labelRun = (TextRun)rowValue[1];
            String label = labelRun.getText();
            if (label.length() == 1 && label.charAt(0) == '\f') {
               break;
            }
         }

         // writeItem may return a nested element, such as an open structured tag, so later rows
         // are written inside it.
         element = this.writeItem(appContext, element, rowValue, rowType, sectionWriter);
      }

      if (this.exportMode == 0) {
         if (AppContext2.webMode) {
            CellRef cell = section.asCursor();
            short[] sectionAttrs = this.attrQuery.getOutlineSpec(cell);
            // sectionStyles is only non-null in mode 0, which this branch is limited to.
            sectionStyles.addAttribute("margin-left", "auto");
            sectionStyles.addAttribute("margin-right", "auto");
            // Only the first section gets a top margin and only the last a bottom margin, so the
            // pages join without gaps in between.
            if (sectionNo == 1) {
               sectionStyles.addAttribute("margin-top", Float.toString(this.attrQuery.getMarginTopPt(sectionAttrs)) + "pt");
            }

            if (sectionNo == this.elementCount) {
               sectionStyles.addAttribute("margin-bottom", Float.toString(this.attrQuery.getMarginBottomPt(sectionAttrs)) + "pt");
            }

            if (this.cssWriter.width > 0.0F) {
               sectionStyles.addAttribute("width", Float.toString(this.cssWriter.width) + "pt");
            }

            sectionStyles.addAttribute("position", "relative");
         }

         // The indent offset is reset so it does not carry into the next section.
         this.cssWriter.indentOffset = 0.0F;

         // Close any structured document tags still open at the end of the section.
         while (element.getName().equals("Sdt")) {
            Element sdtElement = element;
            element = element.getParent();
            // Every open tag pushed one entry onto extraCells; popping keeps the two stacks in
            // step with sdtDepth.
            this.extraCells.remove(this.extraCells.size() - 1);
            this.sdtDepth--;
            // Only the outermost tag is written to the stream and detached; inner ones stay inside
            // it.
            if (this.sdtDepth == 0) {
               sectionWriter.write(sdtElement, true);
               sectionWriter.flush();
               sdtElement.detach();
            }

            // Inline controls are only cleared once no rows or cells remain pending.
            if (this.extraRows.size() == 0 && this.extraCells.size() == 0) {
               this.hasInlineControls = false;
            }
         }

         // Styles land on the innermost remaining element, which is the section DIV once all open
         // tags are closed.
         element.add(new CompoundAttribute("style", sectionStyles));
         this.bodyElement2 = element;
      }

      element.addText("#RefFile@noEncode" + tempFileName);
      // The writer is flushed and disposed after the marker is added, so the temp file is complete
      // before use.
      sectionWriter.flush();
      sectionWriter.dispose();
   }

   private String buildLeader(float defaultStep, int leaderType, float rightIndent) {
      String leader = "";
      // Leader length is the indent divided by an assumed glyph width and the default step; e.g.
      // an indent of 58 with step 1 gives round(58 / 0.29) = 200 characters.
      int n = Math.round(rightIndent / 0.29F / defaultStep);
      switch (leaderType) {
         case 0:
            leader = " ";
            break;
         case 1:
            leader = ".";
            // Dot leaders use a narrower assumed width, so the same indent of 58 yields round(58 /
            // 0.27) = 215 dots.
            n = Math.round(rightIndent / 0.27F / defaultStep);
            break;
         case 2:
            leader = "-";
            break;
         case 3:
            leader = "_";
            // Underscore leaders use half the count and skip the decrement below, so 200 becomes
            // 100.
            n /= 2;
            break;
         case 4:
            leader = String.valueOf('·');
      }

      // One character is dropped so the leader stays just short of the stop; a count of 0 or 1 is
      // left as is.
      if (leaderType != 3 && n > 1) {
         n--;
      }

      return this.repeat(n, leader);
   }

   /**
    * A count of zero or less returns the empty string.
    */
   private String repeat(int n, String str) {
      String buf = "";

      for (int i = 0; i < n; i++) {
         buf = buf + str;
      }

      return buf;
   }

   private void collectShapes(FtRangeAttr rangeAttr) {
      // Shapes are collected only outside web mode and only when a layout tree exists.
      if (this.cssWriter.layoutRoot != null && !AppContext2.webMode && rangeAttr != null) {
         long position = rangeAttr.getStartFor(this.docContext);
         LayoutElement node = LayoutUtils.findLayoutAt(this.cssWriter.layoutRoot, position, false);
         // Type 4 nodes are resolved to the cursor node at the position before walking.
         if (node != null && node.getNodeType() == 4) {
            node = CursorFinder.findCursorTarget(node, position, false);
         }

         // Each node in the linked chain from the start position is scanned.
         while (node != null) {
            this.collectShape(node);
            node = (LayoutElement)node.getLinkedNode();
         }
      }
   }

   private void collectShape(LayoutElement child) {
      LayoutElement parent = this.findShapeAncestor(child);
      if (parent != null) {
         this.walkShapeTree(parent.getFirstChild());
      }
   }

   private LayoutElement findShapeAncestor(LayoutNode child) {
      // Descends through first children until a type 3 node is found; null if none.
      while (child != null && child.getNodeType() != 3) {
         child = child.getFirstChild();
      }

      return (LayoutElement)child;
   }

   private void walkShapeTree(LayoutNode child) {
      try {
         if (child == null) {
            return;
         }

         // Type 0 nodes are leaves and are recorded; all others are walked through their children,
         // then their siblings.
         if (child.getNodeType() != 0) {
            this.walkShapeTree(child.getFirstChild());
         } else {
            this.recordShapePosition(child);
         }

         this.walkShapeTree(child.getNext());
      } catch (Exception e) {
         ObjectLayouter.logException(e);
      }
   }

   private void recordShapePosition(LayoutNode child) {
      LayoutLeaf leaf = (LayoutLeaf)child;
      if (leaf.isRecorded()) {
         // The three lists are created together and always grow together, so one index refers to
         // the same shape in each.
         if (this.bookmarkPositions == null) {
            this.bookmarkPositions = new Vector();
            this.bookmarkSizes = new Vector();
            this.bookmarkFonts = new Vector();
         }

         this.bookmarkPositions.add(Long.valueOf(child.getRangeStart(this.docContext)));
         // The width is stored in points, converted from pixels.
         this.bookmarkSizes.add(Float.valueOf(child.getWidth() / DlgUtility.POINT_TO_PIXEL));
         this.bookmarkFonts.add(Float.valueOf(child.getX()));
      }
   }

   private Element writeItem(AppContext2 appContext, Element element, Object[] values, int type, HTMLWriter writer) {
      // A row whose first value is null is skipped and the current element is kept.
      if (values[0] == null) {
         return element;
      } else {
         return TableHelper.hasTableIndex((TextRun)values[0], this.docContext)
            ? this.writeTable(appContext, element, values, writer, false)
            : this.emitRun(appContext, element, values, type, writer, false, false);
      }
   }

	private Element emitRun(AppContext2 ctx, Element curr,
                            Object[] spans, int spanCount,
                            HTMLWriter writer,
                            boolean endsBookmarkRun,
                            boolean carryRun) {

		try {
			cssWriter.borderIndex++;

			// The first span is always the paragraph leaf; spans 1..spanCount-1 are its text runs.
			// It is stored in currentPara so emitGlyphs can collect tab shapes for the same
			// paragraph.
			TextLeaf textLeaf = (TextLeaf) spans[0];
			currentPara = textLeaf;

			long runStart = textLeaf.getStartOffset(docContext);

			long leafStart = runStart;
			// A carried-over run may begin after the leaf's own start; only a later carryOffset
			// moves the start forward. The offset is cleared after one use so it cannot affect the
			// next paragraph.
			if (carryRun) {
				if (this.carryOffset > leafStart) leafStart = this.carryOffset;
				this.carryOffset = 0L;
			}

			// In single-font mode, inline controls open past the first run plus one character, not
			// at the leaf start.
			long anchorPos = singleFontMode
					? leafStart + ((TextSegment) spans[1]).getLength() + 1L
					: leafStart;
			curr = openInlineControlsAt(curr, anchorPos);
			cssWriter.baseCell = textLeaf.getCellRef();
			cssWriter.flagSet = attrQuery.getDirection(cssWriter.baseCell) == 1;
			cssWriter.counter = 0;

			int autoMode = attrQuery.getLineSpacingRule(cssWriter.baseCell);
			// counter holds a percentage: level 1 gives 150, level 2 gives 200, level 5 scales the
			// stored ratio (a ratio of 1.25 gives 125). Other levels leave it at 0.
			if (autoMode == 1) cssWriter.counter = 150;
			else if (autoMode == 2) cssWriter.counter = 200;
			else if (autoMode == 5) cssWriter.counter = (int) (attrQuery.getLineSpacing(cssWriter.baseCell) * 100.0F);

			if (spanCount > 1) {
				cssWriter.fontScale = attrQuery.getFontSize(
						(TextRun) spans[1], cssWriter.baseCell);
				cssWriter.baseHeight = attrQuery.getFloat290Pair(
						(TextRun) spans[1], cssWriter.baseCell);
				cssWriter.borderSpacing = attrQuery.getAttrValueBetween(
						(TextRun) spans[1], cssWriter.baseCell, -293) / 100.0F;
				cssWriter.baseProps = ((TextRun) spans[spanCount - 1]).getCellRef();
			}

			Element paragraph = writeParagraph(curr, cssWriter.baseCell,
					textLeaf.getStartOffset(docContext), carryRun);

			if (exportMode == 1) {
				if (footnotePending) {
					footnotePending = false;
					Element anchor = paragraph.addElement("a");
					DefaultIValue styleValue = new DefaultIValue();
					styleValue.addAttribute("mso-footnote-id", "ftn" + footnoteIndex);
					anchor.add(new CompoundAttribute("style", styleValue));
					anchor.addAttribute("href", "#_ftnref" + footnoteIndex);
					anchor.addAttribute("name", "_ftn" + footnoteIndex);
					anchor.addAttribute("title", "");
				}
			} else if (exportMode == 2 && encodeText) {
				encodeText = false;
				Element anchor = paragraph.addElement("a");
				DefaultIValue styleValue = new DefaultIValue();
				styleValue.addAttribute("mso-endnote-id", "edn" + endnoteIndex);
				anchor.add(new CompoundAttribute("style", styleValue));
				anchor.addAttribute("href", "#_ednref" + endnoteIndex);
				anchor.addAttribute("name", "_edn" + endnoteIndex);
				anchor.addAttribute("title", "");
			}

			Element current = paragraph;
			// Taken before any text is added, so each paragraph split off at a newline starts from
			// the same attributes and anchors as this one.
			Element paragraphTemplate = paragraph.createCopy();

			if (spanCount == 2) {
				// With only one run slot and no run, there is nothing to write; the element is
				// returned before any per-run flags are set.
				if (spans[1] == null) return curr;

				String text = ((TextRun) spans[1]).getText();
				// A run made of a single CR or LF is an empty paragraph. inTable makes emitCharRun
				// write a placeholder instead of text. hasFooter decides whether that placeholder
				// stays empty or gets a space.
				if (text.length() == 1) {
					char last = text.charAt(0);
					if (last == '\r' || last == '\n') {
						inTable = true;
						hasFooter = endsBookmarkRun;
					}
				}
			}

			int lastIndex = spanCount - 1;
			hasBookmarks = true;

			if (chartsEnabled) {
				writeEndBookmarks(current, runStart);
				writeBookmarkAnchors(current, runStart);
			}

			// Runs are read until the first null slot, even if spanCount is larger.
			for (int i = 1; i < spanCount && spans[i] != null; i++) {
				// Only the last run may keep a trailing newline and have its ending mark stripped
				// in emitCharRun.
				if (i == lastIndex) inHyperlink = true;


				TextRun run = (TextRun) spans[i];
				String text = ((TextRun) spans[i]).getText();

				// A leading 0x0F character marks a page break before the paragraph.
				if (i == 1 && text.charAt(0) == 15) {
					hasImages = true;
					currentElement = curr;

					// After the break character, a run of length 2, or a following one-character
					// run, that is only a paragraph mark still counts as an empty paragraph.
					if (spanCount == 2 && text.length() == 2) {
						char last = text.charAt(text.length() - 1);
						if (last == '\r' || last == '\n') {
							inTable = true;
							hasFooter = endsBookmarkRun;
						}
					} else if (spanCount == 3 && text.length() == 1) {
						if (spans[2] != null) {
							String text2 = ((TextRun) spans[2]).getText();
							if (text2.length() == 1) {
								char last = text2.charAt(0);
								if (last == '\r' || last == '\n') {
									inTable = true;
									hasFooter = endsBookmarkRun;
								}
							}
						}
					}
				}

				short[] attrs = run.getAttrs();
				if (attrs != null && attrs.length > 0) {
					int mode = attrQuery.getAttrValue(attrs, 16524);
					if (mode == 10001) {
						imageAnchor = docContext.toAbsoluteOffset(
								attrQuery.getOffsetY(run.getCellRef()));

						ArrayList pieces = ImageSplitter.split(cssWriter.layout, runStart,
								imageAnchor);

						// The split list holds two entries per piece, and only the even entries
						// (the images) are used. A list of 6 gives 3 pieces.
						int chunkCount = pieces.size() / 2;

						for (int k = 0; k < chunkCount; k++) {
							Element wrapper = paragraph.addElement("SPAN");
							BufferedImage piece = (BufferedImage) pieces.get(k * 2);
							int width = piece.getWidth();
							int height = piece.getHeight();

							String path = ActionTarget.newTempName(ActionTarget.tempDir, ".gif");
							ActionTarget.ensureDir();

							// If the image cannot be saved as GIF, the partial file is deleted and
							// the image is written as PNG under a new name.
							boolean saved = ImageSaver.saveToFileName(piece, path);
							if (!saved) {
								new File(path).delete();
								path = ActionTarget.newTempName(ActionTarget.tempDir, ".png");
								ImageSaver.saveToFileName(piece, path);
							}

							PictureObject picture = new PictureObject();
							picture.setPath(path);
							picture.setSheet(cellRange);

							ShapeObject shape = new ShapeObject(cellRange, picture, 75, null, null);
							shape.setObjectType(0);
							shape.setStartEnd(0.0F, 0.0F, width, height);

							// The VML shape is for readers that support VML; the plain img inside
							// the "!vml" branch is the fallback for all others.
							Element ifElement = wrapper.addIFComment("[if gte vml 1]");
							addImageShape(ifElement, shape, path);
							ifElement = wrapper.addIFElement("[if !vml]", (short) 15);
							ifElement = ifElement.addElement("img");
							ifElement.addAttribute("src", path);

							int baseId = 1001026;
							String id = "_x0000_s" + baseId++;
							ifElement.addAttribute(new QName("shapes", ActionTarget.scale), id);
							ifElement.addAttribute("id", id);
							ifElement.addAttribute("width", String.valueOf(width));
							ifElement.addAttribute("height", String.valueOf(height));
						}
					}
				}

				// Text before imageAnchor is already shown as image pieces and is not written
				// again. imageAnchor starts at -1, so all text is written until an image is split.
				if (runStart >= imageAnchor) {
					int nlIndex = text.indexOf('\n');
					// Each newline ends the current paragraph. A newline that ends the last run is
					// left alone, so the paragraph mark does not create an extra empty paragraph.
					// Example: "ab\ncd" at offset 10 writes "ab" at 10, then "cd" at 13 in a new
					// paragraph.
					while (nlIndex >= 0 && (!inHyperlink || nlIndex != text.length() - 1)) {
						current = emitTextPiece(ctx, current, paragraph,
								(TextRun) spans[i], runStart, text.substring(0, nlIndex));

						text = text.substring(nlIndex + 1);
						runStart += (nlIndex + 1);
						nlIndex = text.indexOf('\n');

						// When streaming outside a content control, each finished paragraph is
						// written and detached so the tree does not keep growing. Inside a
						// control, the whole control is written once it closes.
						if (writer != null && sdtDepth == 0) {
							writer.write(paragraph, true);
							writer.flush();
							paragraph.detach();
						}

						paragraph = paragraphTemplate.createCopy();
						curr.add(paragraph);
						current = paragraph;
					}

					current = emitTextPiece(ctx, current, paragraph,
							(TextRun) spans[i], runStart, text);
				}

				// Together with the advance inside the loop, this moves runStart past the whole
				// run, including text skipped before imageAnchor.
				runStart += text.length();
			}

			// These flags only apply to one paragraph. The exception handler clears the same set
			// so that a failed paragraph does not affect the next one.
			hasImages = false;
			hasBookmarks = false;
			inHyperlink = false;
			inTable = false;
			hasFooter = false;
			bookmarkPositions = null;
			bookmarkSizes = null;
			bookmarkFonts = null;

			// Closing may bring sdtDepth back to 0. Only then is the outermost control written, as
			// one unit.
			if (sdtDepth > 0) {
				Element sdtContent = closeInlineControlsAt(paragraph, runStart);
				curr = sdtContent.getParent();

				if (writer != null && sdtDepth == 0) {
					writer.write(sdtContent, true);
					writer.flush();
					sdtContent.detach();
				}
			} else if (writer != null) {
				// A pending page break lives in its own element and must be written before the
				// paragraph it precedes.
				if (breakElementPending) {
					writer.write(currentElement, true);
					currentElement.detach();
					currentElement = null;
				}

				if (compactMode2) {
					Element breaker = paragraph.addElement("BR");
					DefaultIValue breakStyle = new DefaultIValue();
					CompoundAttribute styleAttr = new CompoundAttribute("style", breakStyle);
					breakStyle.addAttribute("mso-ignore", "vglayout");
					breaker.add(styleAttr);
					breaker.addAttribute("clear", "all");
				}

				writer.write(paragraph, true);
				writer.flush();
				paragraph.detach();
			}

			compactMode2 = false;
			breakElementPending = false;
			return curr;

		} catch (Exception e) {
			// The partly built page-break element is dropped so it is not written in front of a
			// later paragraph.
			hasImages = false;
			hasBookmarks = false;
			inHyperlink = false;
			inTable = false;
			hasFooter = false;
			compactMode2 = false;
			breakElementPending = false;
			currentElement = null;

			ObjectLayouter.logException(e);
		}
		return curr;
	}

	private void addImageShape(Element parent, ShapeObject shape, String path) {
		int baseId = 1001026;

		QName shapeTag = new QName("shape", ActionTarget.scale);
		Element shapeElement = parent.addElement(shapeTag);

		shapeElement.addAttribute("type", "#_x0000_t75");
		shapeElement.addAttribute("id", "_x0000_s" + baseId++);
		shapeElement.addAttribute("filled", "f");

		DefaultIValue styleValue = new DefaultIValue();
		styleValue.addAttribute("text-indent", "0");

		styleValue.addAttribute("width",
				String.valueOf(shape.getWidth() / DlgUtility.POINT_TO_PIXEL) + "pt");

		styleValue.addAttribute("height",
				String.valueOf(shape.getHeight() / DlgUtility.POINT_TO_PIXEL) + "pt");

		shapeElement.add(new CompoundAttribute("style", styleValue));

		QName imageDataTag = new QName("imagedata", ActionTarget.scale);
		Element imageData = shapeElement.addElement(imageDataTag);
		imageData.addAttribute("src", path);

		QName strokeTag = new QName("STROKE", ActionTarget.scale);
		Element stroke = shapeElement.addElement(strokeTag);
		stroke.addAttribute("on", "f");

		QName wrapTag = new QName("wrap", ActionTarget.useGrouping);
		Element wrap = shapeElement.addElement(wrapTag);
		wrap.addAttribute("type", "none");
	}

	private Element emitTextPiece(AppContext2 ctx, Element curr,
                                  Element container, TextRun run,
                                  long startOffset, String text) throws Exception {

		// Each field start matches at most one entry. Removing it means the field is written only
		// once, even if the text at that offset is split again.
		if (firstPage) {
			int fieldCount = elementStack.size();

			for (int i = 0; i < fieldCount; i++) {
				if (startOffset == ((Long) elementStack.elementAt(i)).longValue()) {
					elementStack.removeElementAt(i);
					writeLinkField(container, run, i, 1);
					break;
				}
			}

			int chartCount = fieldRuns.size();
			for (int i = 0; i < chartCount; i++) {
				if (startOffset == ((Long) fieldRuns.elementAt(i)).longValue()) {
					if (chartsEnabled) {
						removeOleLinks(startOffset);
					}
					fieldRuns.removeElementAt(i);
					writeLinkField(container, run, i, 0);
					break;
				}
			}
		}

		return emitTypedText(ctx, curr, container, run, startOffset, text);
	}

	private Element emitTypedText(AppContext2 ctx, Element curr,
                                  Element container, TextRun run,
                                  long startOffset, String text) throws Exception {

		CellRef cellRef = run.getCellRef();

		if (attrQuery.getAttr16659(cellRef) == 1) {
			curr = openBlockControlsAt(curr, startOffset, startOffset + text.length());
		} else if (attrQuery.getAttr16659(cellRef) == 2) {
			curr = closeBlockControlsAt(curr, startOffset, startOffset + text.length());
		} else if (exportingHeaders && attrQuery.isRangeMarked(cellRef)) {
			curr = emitRange(ctx, curr, container, run, startOffset, text);
		} else {
			emitPlainText(ctx, curr, run, startOffset, text);
		}

		return curr;
	}

	private void emitPlainText(AppContext2 ctx, Element curr, TextRun run,
                               long startOffset, String text) throws Exception {

		CellRef cellRef = run.getCellRef();

		// Hidden text is dropped completely, before any hyperlink or bookmark output for it.
		if (AppContext2.skipHidden) {
			if (attrQuery.isHidden(cellRef)) {
				return;
			}
		}

		// A hyperlink takes precedence; the image style is used only when there is no link.
		currentStyle = getHyperLink(cellRef);
		if (currentStyle == null) {
			currentStyle = attrQuery.getImageStyle(cellRef);
		}

		if (currentStyle != null) {
			if (chartsEnabled) {
				writeStartBookmarks(curr, startOffset);
			}
			curr = addHyperlink(curr);
		}

		// Comment ranges are only marked in mode 0 and only when the document has comments.
		// Otherwise the text goes through the normal split path.
		if (!(hasComments && exportMode == 0)) {
			emitSplitText(ctx, curr, run, startOffset, text);
		} else {
			if (DocUtil.overlaps(startOffset, startOffset + text.length(), anchorPositions)) {
				writeCommentedText(ctx, curr, run, startOffset, text);
			} else {
				writeContinuation(ctx, curr, startOffset, run, text);
			}
		}

		if (cssWriter.fullStyle) {
			cssWriter.fullStyle = false;
		}
	}

	private void emitSplitText(AppContext2 ctx, Element curr, TextRun run,
                               long o, String text) throws Exception {

		if (chartsEnabled) {
			paragraphs = DocUtil.tokenize(text, o,
					o + text.length(), dataList, colors);
			if (paragraphs == null) {
				paragraphs = new Vector<>();
			}
			// If tokenizing gives fewer than two pieces, the whole text is added, so writeSegments
			// always has the run's text to write.
			if (paragraphs.size() < 2) {
				paragraphs.addElement(text);
			}

			writeSegments(ctx, curr, run, o);

			paragraphs.clear();

		} else {
			emitCharRun(ctx, curr, run, o, text);
		}
	}

	private void emitCharRun(AppContext2 ctx, Element curr, TextRun run,
                             long o, String text) throws Exception {

		CellRef cellRef = run.getCellRef();
		int tf = attrQuery.getObjectIndex(cellRef);

		// The order of these checks sets the priority: ruby, equations, note references, inline
		// objects, then plain text. A run is written by only the first branch that matches.
		if (attrQuery.getPinyinElement(cellRef) != null) {
			writeRuby(curr, cellRef, text);

		} else if (attrQuery.getAttr282(cellRef) > 0) {
			writeEquation(curr, cellRef, text, 0);

		} else if (attrQuery.isFlag277(cellRef)) {
			writeEquation(curr, cellRef, text, 1);

		} else if (SprmUtil.hasValue(cellRef, 16040, 2, docContext)) {
			writeNoteReferences(curr, run, text, o, true);

		} else if (SprmUtil.hasValue(cellRef, 16040, 1, docContext)) {
			writeNoteReferences(curr, run, text, o, false);

		} else if (tf != -2) {
			ISolidObject shape = (ISolidObject) cellRange.getAt(49, tf);

			if (shape != null) {
				if (shape.getLayoutType() == 6) {
					curr = writeCharRun(curr, cellRef, false, false);
				}
				writeShape(ctx, curr, shape);
			}
		} else {
			if (hasBorders) {
				int idx = attrQuery.getAttr16370(cellRef);

				if (idx > 0) {
					ISolidObject resolved = DocUtil.resolveObject(cellRange, docContext, idx, o);

					if (resolved != null) {
						if (resolved.getLayoutType() == 6) {
							curr = writeCharRun(curr, cellRef, false, false);
						}
						writeShape(ctx, curr, resolved);
					}
				}
			}

			boolean skipText = false;

			if (cssWriter.baseCell != null
					&& attrQuery.getOrder(cssWriter.baseCell) == -48) {

				int chartIndex = attrQuery.getFontIndex(cssWriter.baseCell);
				SheetComponent sheetObj = (SheetComponent) cellRange.getAt(91, chartIndex);

				if (sheetObj != null) {
					skipText = true;
					ISolidObject obj = new ShapeObject(cellRange, 17, 1, null, null);
					obj.setDataByPointer(sheetObj);
					obj.setSize(sheetObj.getOffsetX(), sheetObj.getOffsetY());

					int layout = 6;
					if (attrQuery.isLinked(cssWriter.baseCell)) {
						layout = 0;
					} else {
						curr = writeCharRun(curr, cellRef, false, false);
					}

					obj.setLayoutType((byte) layout);
					writeShape(ctx, curr, obj);
				}
			}

			// The leading break character is written as a BR with a page break, not as text. Text
			// and offset both move forward by one to stay aligned.
			if (hasImages) {
				hasImages = false;
				breakElementPending = true;
				currentElement = writeCharRun(currentElement, cellRef, false, false);

				Element br = currentElement.addElement("BR");
				br.addAttribute("clear", "all");

				DefaultIValue styleValue = new DefaultIValue();
				styleValue.setQuoteStrategy(2);
				styleValue.addAttribute("page-break-before", "always");
				br.add(new CompoundAttribute("style", styleValue));

				text = text.substring(1);
				o += 1;
			}

			if (inTable) {
				Element markRun = writeCharRun(curr, cellRef, false, true);
				if (hasFooter || skipText) {
					markRun.addElement(new QName("p", ActionTarget.precision));
				} else {
					markRun.addElement(new QName("p", ActionTarget.precision)).addText(" ");
				}

			} else {
				int cnt = text.length();
				boolean lastMark = false;

				// On the last run, a trailing ending mark is removed from the text and written as
				// an empty p element in emitSpan.
				if (inHyperlink && cnt > 0) {
					if (text.endsWith(EncodingConstants.ENDING_MARK_1)
							|| text.endsWith(EncodingConstants.ENDING_MARK_2)
							|| text.endsWith(EncodingConstants.ENDING_MARK_3)) {
						lastMark = true;
						text = text.substring(0, --cnt);
					}
				}

				emitFontRuns(curr, run, o, text, cnt, lastMark);
			}
		}
	}

	private void emitFontRuns(Element curr, CellRef cellRef, long o,
                              String text, int len, boolean lastMark) {

		boolean multipleSpans = false;
		boolean isEastAsian = SprmUtil.hasSprm(cellRef, -58, docContext)
				? attrQuery.isFlag58(cellRef) : FontUtils.isCjkDefault();

		String fontName = attrQuery.getFontName(cellRef);
		String eaName = attrQuery.getAsianFontName(cellRef);

		// Splitting is only needed when the Latin and East Asian fonts differ. A new span starts
		// at each change between Asian and non-Asian characters. Example: "ab中" at offset o gives
		// "ab" at o and "中" at o+2.
		if (!singleFontMode && len > 1 && !eaName.equals(fontName)) {
			boolean prevIsAsian = FontUtils.isCjkChar(text.charAt(0), isEastAsian);
			int start = 0;

			for (int i = 1; i < len; i++) {
				boolean curIsAsian = FontUtils.isCjkChar(text.charAt(i), isEastAsian);

				if (curIsAsian != prevIsAsian) {
					emitSpan(curr, cellRef, o + start, text.substring(start, i),
							i - start, false, prevIsAsian);
					prevIsAsian = curIsAsian;
					start = i;
					multipleSpans = true;
				}
			}

			if (multipleSpans) {
				emitSpan(curr, cellRef, o + start, text.substring(start, len),
						len - start, lastMark, prevIsAsian);
			}
		}

		// If there was no change of script, or no split was attempted, the whole text goes out as
		// one span. Its script is taken from the first character (non-Asian when the text is
		// empty).
		if (!multipleSpans) {
			boolean asian = false;
			if (len > 0) asian = FontUtils.isCjkChar(text.charAt(0), isEastAsian);
			emitSpan(curr, cellRef, o, text, len, lastMark, asian);
		}
	}

	private void emitSpan(Element curr, CellRef cellRef, long o,
                          String text, int len, boolean lastMark, boolean isEastAsian) {

		Element spanElement = writeCharRun(curr, cellRef, isEastAsian, false);

		// Right-to-left is set either by the characters themselves or by the run attribute.
		// Explicit ltr is only written when flagSet was set in emitRun.
		if (Bidi.requiresBidi(text.toCharArray(), 0, len)
				|| (SprmUtil.hasSprm(cellRef, -145, docContext)
				&& attrQuery.getBookmark(cellRef) == 1)) {
			spanElement.addAttribute("dir", "rtl");
		} else if (cssWriter.flagSet) {
			spanElement.addAttribute("dir", "ltr");
		}

		if (SprmUtil.hasSprm(cellRef, -616, docContext) && attrQuery.getAttr616(cellRef) == 2) {
			spanElement.addAttribute("lang", "MN-MONG-CN");
		}

		if (len > 0) {
			// hasBookmarks stays true only while every span written so far in this paragraph
			// starts with a space.
			hasBookmarks = hasBookmarks && text.startsWith(" ");
			emitGlyphs(spanElement, cellRef, o, text, isEastAsian);
			addReferenceData(spanElement);
		}

		if (lastMark) {
			spanElement.addElement("SPAN").addElement(new QName("p", ActionTarget.precision));
		}
	}

	private void emitGlyphs(Element curr, CellRef cellRef, long o,
                             String text, boolean isEastAsian) {

		String symbolFont = null;
		if (SprmUtil.hasSprm(cellRef, 109, docContext)
				&& FontUtils.isSymbolFont(symbolFont = attrQuery.getSymbolFontName(cellRef))) {

			int cnt = text.length();
			// With a symbol font, every character gets its own span carrying the symbol font
			// family.
			for (int i = 0; i < cnt; i++) {
				Element charSpan = curr.addElement("SPAN");
				DefaultIValue styleValue = new DefaultIValue();
				styleValue.setQuoteStrategy(2);
				styleValue.addAttribute("mso-char-type", "symbol");
				styleValue.addAttribute("mso-symbol-font-family", symbolFont);
				charSpan.add(new CompoundAttribute("style", styleValue));

				char ch = text.charAt(i);
				// Symbol font characters in the private use area map back to their single-byte codes.
				if (ch >= '\uF020' && ch <= '\uF0FF') {
					ch = (char) (ch - 0xF000);
				}

				if (ch == ' ') {
					addSpaceRun(charSpan);
				} else {
					charSpan.addText(String.valueOf(ch));
				}
			}
		} else {
			boolean hasTab = containsTab(text);

			// bookmarkPositions is reset to null at the end of each emitRun, so tab shapes are
			// collected at most once per paragraph.
			if (hasTab && bookmarkPositions == null) {
				collectShapes(currentPara);
			}

			int indent = SprmUtil.hasSprm(cellRef, -630, docContext)
					? attrQuery.getIndent(cellRef) : -1;

			if (hasTab) {
				addTextWithTabs(o, text, curr, cellRef, isEastAsian, indent);
			} else {
				boolean isSymbol = !isEastAsian && FontUtils.isSymbolFont(attrQuery.getFontName(cellRef));
				addRunText(curr, text, isSymbol, indent);
			}
		}
	}

    private void addRunText(Element e, String text, boolean symbol, int clearAttr) {
        if (columnIndex == 0 && (pendingCommentAnchor || compactMode)) {
            if (pendingCommentAnchor) {
                Element span = e.addElement("SPAN");
                DefaultIValue style = new DefaultIValue();
                style.addAttribute("mso-special-character", "comment");
                span.add(new CompoundAttribute("style", style));
                span.addText(" ");
                Element evidIf = span.addIFElement("[if !supportAnnotations]", (short) 15);
                Element a = evidIf.addElement("a");
                String commentNo = Integer.toString(commentCounter + 1);
                a.addAttribute("href", new StringBuilder("#_msoanchor_").append(commentNo).toString());
                a.addAttribute("class", "msocomoff");
                String initialPrefix = (String) commentLabels.get(commentCounter);
                if (initialPrefix == null) {
                    initialPrefix = "u";
                }
                a.addText(new StringBuilder("[").append(initialPrefix).append(commentNo).append("]").toString());
                pendingCommentAnchor = false;
                return;
            } else if (compactMode) {
                compactMode = false;
                if (text.length() == 1 && text.charAt(0) == '\u0007') { // NOI18N
                    return;
                } else {
                    addRunText(e, text, symbol, clearAttr);
                }
            }
            return;
        }
        if (symbol) {
            resourceRegistry.clear();
            int len = text.length();

            for (int i = 0; i < len; i++) {
                char ch = text.charAt(i);

                if (ch >= '\uF020' && ch <= '\uF0FF') {
                    ch -= '\uF000';
                    resourceRegistry.append(ch);
                } else {
                    resourceRegistry.append(ch);
                }
            }

            if (len > 0) {
                text = resourceRegistry.toString();
                resourceRegistry.clear();
            }
        }

        int i = text.indexOf(' ');

        if (i >= 0) {
            int len = text.length();
            int begin = 0;

            while (i >= 0 && begin < len) {
                addTextChars(e, text.substring(begin, i), clearAttr);
                begin = i + 1;

                if (begin != len) {
                    if (text.charAt(begin) == ' ') {
                        for (begin++; begin < len; begin++) {
                            if (text.charAt(begin) != ' ') {
                                break;
                            }
                        }

                        Element span = e.addElement("SPAN");
                        DefaultIValue style = new DefaultIValue();
                        style.setQuoteStrategy(2);
                        style.addAttribute("mso-spacerun", "yes");
                        span.add(new CompoundAttribute("style", style));
                        span.addText(text.substring(i, begin - 1));
                        span.addText(" ", false);
                    } else if (hasBookmarks) {
                        addSpaceRun(e);
                        hasBookmarks = false;
                    } else {
                        e.addText(" ", false);
                    }

                    i = text.indexOf(' ', begin);
                } else {
                    if (hasBookmarks) {
                        addSpaceRun(e);
                        hasBookmarks = false;
                    } else {
                        e.addText(" ", false);
                    }

                    break;
                }
            }

            if (begin < len) {
                addTextChars(e, text.substring(begin, len), clearAttr);
            }
        } else {
            addTextChars(e, text, clearAttr);
        }
    }

    private void addSpaceRun(Element e) {
        Element span = e.addElement("SPAN");
        DefaultIValue style = new DefaultIValue();
        style.setQuoteStrategy(2);
        style.addAttribute("mso-spacerun", "yes");
        span.add(new CompoundAttribute("style", style));
        span.addText(" ");
    }

    private void addTextChars(Element e, String text, int clearAttr) {
        int len = text.length();

        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);

            if (ch == '\u000f') {
                flushTextBuffer(e);
                Element br = e.addElement("BR");
                br.addAttribute("clear", "all");
                DefaultIValue style = new DefaultIValue();
                style.setQuoteStrategy(2);
                style.addAttribute("page-break-before", "always");
                br.add(new CompoundAttribute("style", style));
            } else if (ch == '\u000e') {
                flushTextBuffer(e);
                Element br = e.addElement("BR");
                br.addAttribute("clear", "all");
                DefaultIValue style = new DefaultIValue();
                style.setQuoteStrategy(2);
                style.addAttribute("mso-column-break-before", "always");
                br.add(new CompoundAttribute("style", style));
            } else if (ch == '\u000b') {
                flushTextBuffer(e);
                Element br = e.addElement("BR");

                if (clearAttr > 0 && clearAttr <= 3) {
                    br.addAttribute("clear", ColorNames.breakClearTypes[clearAttr]);
                }
            } else if ((ch < 0 || ch > 8) && ch != 16 && (ch < 22 || ch > 27) && ch != 29) {
                resourceRegistry.append(ch);
            }
        }

        flushTextBuffer(e);
    }

    private void flushTextBuffer(Element e) {
        int len = resourceRegistry.length();

        if (len > 0) {
            if (BackgroundWriter.quotedPrintable) {
                // Non-ASCII characters are written as quoted-printable GBK bytes
                ResourceMap sb1 = new ResourceMap();
                byte[] bs = null;

                for (int i = 0; i < len; i++) {
                    char ch = resourceRegistry.charAt(i);

                    if (ch >= 128) {
                        try {
                            bs = ((String.valueOf(ch)).getBytes("GBK"));

                            if (bs.length == 1) {
                                sb1.append(ch);
                            } else {
                                sb1.append('=');
                                ch = (char) ((bs[0] & 0xf0) >> 4);
                                sb1.append(toHexDigit(ch));
                                ch = (char) (bs[0] & 0x0f);
                                sb1.append(toHexDigit(ch));
                                sb1.append('=');
                                ch = (char) ((bs[1] & 0xf0) >> 4);
                                sb1.append(toHexDigit(ch));
                                ch = (char) (bs[1] & 0x0f);
                                sb1.append(toHexDigit(ch));
                            }
                        } catch (UnsupportedEncodingException ex) {
                            sb1.append(ch);
                        }
                    } else {
                        sb1.append(ch);
                    }
                }

                resourceRegistry = sb1;
            }

            e.addText(resourceRegistry.toString());
            resourceRegistry.clear();
        }
    }

    private char toHexDigit(int n) {
        if (n < 10) {
            n += '0';
        } else {
            n += 'A' - 10;
        }

        return (char) n;
    }

    private BorderState getHyperLink(CellRef range) {
        try {
            int px = this.attrQuery.getObjectIndex(range);

            if (px == -2) {
                return null;
            }

            ISolidObject obj = (ISolidObject) docContext2.getAt(49, px);

            if (obj != null && obj.getLayoutType() == 6) {
                switch (obj.getObjectType()) {
                    case 1:
                        if (obj.getRotateAngle() != 0.0F || ObjectLayouter.getObjectKind(obj) != 3) {
                            return null;
                        }
                        break;

                    case 7:
                    case 18:
                    case 21:
                    case 22:
                    case 28:
                        return null;

                    case 15:
                    case 27:
                        if (obj.getRotateAngle() != 0.0F) {
                            return null;
                        }
                        break;

                    case 0:
                    case 8:
                    case 24:
                        if (obj.getRotateAngle() != 0.0F && (this.exportMode == 0 || this.exportMode == 3)) {
                            return null;
                        }
                        break;
                }
            } else {
                return null;
            }

            return (BorderState) obj.getHyperLinkByPointer();
        } catch (Exception ex) {
            return null;
        }
    }

    private boolean containsTab(String text) {
        int len = text.length();

        for (int i = 0; i < len; i++) {
            if (text.charAt(i) == '\t') {
                return true;
            }
        }

        return false;
    }

    private void addTextWithTabs(long pos, String text, Element e, CellRef range, boolean asianLang, int clearAttr) {
        boolean convertSymbols = (!asianLang || !SprmUtil.hasSprm(range, -58, this.docContext) || !this.attrQuery.isFlag58(range))
                && FontUtils.isCjkName(this.attrQuery.getFontName(range));

        if (this.bookmarkPositions != null) {
            short[] tabStops = this.attrQuery.getPictureList(this.cssWriter.baseCell);
            boolean tabWritten = false;
            long start = pos;
            long len = (long) text.length();
            int size = this.bookmarkPositions.size();

            for (int i = 0; i < size; ++i) {
                if (this.bookmarkPositions.get(i) != null && pos < len + start) {
                    long tabPos = (Long) this.bookmarkPositions.get(i);

                    if (tabPos > pos && len > tabPos - start) {
                        this.addRunText(e, text.substring((int) (pos - start), (int) (tabPos - start)), convertSymbols, clearAttr);
                        pos = tabPos;
                    }

                    float tabX = (Float) this.bookmarkFonts.get(i);

                    if (pos == tabPos) {
                        tabWritten = true;

                        if (tabStops != null) {
                            boolean found = false;
                            int count = StyleUtil.countEntries(tabStops);

                            for (int j = 0; j < count; ++j) {
                                if (StyleUtil.valueAt(tabStops, j) >= tabX) {
                                    this.addTabRun((Float) this.bookmarkSizes.get(i), e, SprmUtil.rawAt(tabStops, j), range, asianLang);
                                    ++pos;
                                    found = true;
                                    break;
                                }
                            }

                            if (!found) {
                                ++pos;
                                this.addTabRun((Float) this.bookmarkSizes.get(i), e, 0, range, asianLang);
                            }
                        } else {
                            ++pos;
                            this.addTabRun((Float) this.bookmarkSizes.get(i), e, 0, range, asianLang);
                        }
                    }
                }
            }

            if (tabWritten && pos < start + len) {
                this.addRunText(e, text.substring((int) (pos - start)), convertSymbols, clearAttr);
            }

            if (!tabWritten) {
                this.addRunText(e, text, convertSymbols, clearAttr);
            }

        } else {
            int begin = 0;
            int len = text.length();

            for (int i = 0; i < len; ++i) {
                if (text.charAt(i) == '\t') {
                    if (i > begin) {
                        this.addRunText(e, text.substring(begin, i), convertSymbols, clearAttr);
                    }

                    begin = i + 1;
                    this.addTabRun(this.attrQuery.getLineSpacing(this.docContext), e, 0, range, asianLang);
                }
            }

            if (begin < len) {
                this.addRunText(e, text.substring(begin, len), convertSymbols, clearAttr);
            }

        }
    }

    private void addTabRun(float tabPos, Element e, int leaderCode, CellRef range, boolean bAsianLang) {
        if (e.attributeValue("lang") == null) {
            e.addAttribute("lang", "EN-US");
        }

        if (cssWriter.inTable && columnIndex == 2) {
            Element span = e.addElement("SPAN");
            DefaultIValue style = new DefaultIValue();
            style.setQuoteStrategy(2);
            style.addAttribute("display", "none");
            style.addAttribute("mso-hide", "screen");
            span.add(new CompoundAttribute("style", style));
            e = span;
        }

        Element span = e.addElement("SPAN");
        DefaultIValue style = new DefaultIValue();
        style.addAttribute("mso-tab-count", new StringBuilder("1 ").append(cssWriter.tabLeaderName(leaderCode)).toString());
        style.setQuoteStrategy(2);
        span.add(new CompoundAttribute("style", style));

        if (cssWriter.inTable && columnIndex == 2) {
            span.addText(" ", false);
        } else {
            String s1 = attrQuery.getFontNameInherited(range, cssWriter.baseCell);

            if (bAsianLang && SprmUtil.hasSprm(range, -58, docContext) && attrQuery.isFlag58(range)) {
                s1 = attrQuery.getAsianFontNameInherited(range, cssWriter.baseCell);
            }

            int n1 = 1;

            if (s1.equals("宋体") || s1.equals("Courier New")) { // NOI18N
                n1 = 2;
            }

            if (leaderCode > 0 && leaderCode < 5) {
                float ndiff = n1 * attrQuery.getFontSize(range, cssWriter.baseCell);
                span.addText(this.buildLeader(ndiff, leaderCode, tabPos), false);
            } else {
                float ndiff = n1 * attrQuery.getFontSize(range, cssWriter.baseCell);
                span.addText(this.buildLeader(ndiff, leaderCode, tabPos));
            }

            span.addText(" ", false);
        }
    }

    private void addReferenceData(Element element) {
        try {
            if (columnIndex > 0) {
                FieldState codeID = (FieldState) fieldStack.elementAt(columnIndex - 1);

                if (codeID.code == 71 || codeID.code == 73) {
                    String codeText = codeID.text.trim();
                    String fieldName;

                    if (codeText.toUpperCase().startsWith("PAGEREF")) {  // NOI18N
                        fieldName = codeText.substring("PAGEREF".length());
                    } else if (codeText.toUpperCase().startsWith("REF")) { // NOI18N
                        fieldName = codeText.substring("REF".length());
                    } else {
                        codeID.text = "";
                        return;
                    }

                    int position = fieldName.indexOf("\\");    // NOI18N

                    if (position > 0) {
                        fieldName = fieldName.substring(0, position).trim();

                        if (fieldName.startsWith("\"")) {    // NOI18N
                            fieldName = fieldName.substring(1);
                        }

                        if (fieldName.endsWith("\"")) {  // NOI18N
                            fieldName = fieldName.substring(0, fieldName.length() - 1);
                        }

                        if (fieldName.length() > 0) {
                            if (exportMode != 5) {
                                element = element.addIFComment("[if gte mso 9]").addElement("xml"); // NOI18N
                            }

                            element = element.addElement(new QName("data", FieldState.namespaceUri));

                            StringBuffer sb = new StringBuffer();
                            int len = DocumentConstants.headerBytes.length;

                            for (int i = 0; i < len; i++) {
                                sb.append(padHexPair(Integer.toHexString(DocumentConstants.headerBytes[i])));
                            }

                            int num = fieldName.length();
                            sb.append(padHexPair(Integer.toHexString(num + 0x01)));
                            sb.append("000000"); // NOI18N

                            for (int i = 0; i < num; i++) {
                                sb.append(padHexPair(Integer.toHexString(fieldName.charAt(i))));
                                sb.append("00"); // NOI18N
                            }

                            sb.append("0000"); // NOI18N
                            element.addText(sb.toString().toUpperCase(), false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    private String padHexPair(String text) {
        try {
            int len = text.length();

            if (len == 1) {
                text = new StringBuilder("0").append(text).toString(); // NOI18N
            } else if (len > 2) {
                text = text.substring(len - 2);
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }

        return text;
    }

    private void initState() {
        annotationMap = new Hashtable();
        filteredPositions = new Vector();
        bounds = new IntList();
        cellBounds = new IntList();
        frames = new Vector();
        frameBounds = new IntList();
        pageBounds = new IntList();
        fieldStack = new Vector();
        collectRanges(frames, frameBounds, pageBounds, 64);
    }

    // Records field begin (19), separator (20) and end (21) positions in document order
    private void collectRanges(Vector frameList, IntList count, IntList pageIdx, int headerFooter) {
        try {
            int num = docContext2.getFlags(headerFooter);

            if (num < 1) {
                return;
            }

            long val1 = -1L;
            long val2 = -1L;
            long val3 = -1L;
            int flag = -1;
            CharInfo attr = null;
            Object[] items = docContext2.getAllAsArray(headerFooter);

            for (int i = 0; i < num; i++) {
                attr = (CharInfo) items[i];

                if (attr != null) {
                    int code = attr.getType();
                    val1 = docContext.getPosition(attr.getStartId());
                    val2 = docContext.getPosition(attr.getEnd()) - 1L;
                    val3 = docContext.getPosition(attr.getStop()) - 1L;

                    if (val3 > val2 && val2 > val1 && val1 >= 0L) {
                        int size = frameList.size();

                        for (int j = 0; j < size - 1; j++) {
                            long x1 = (Long) frameList.elementAt(j);
                            long x2 = (Long) frameList.elementAt(j + 1);

                            if (j == 0 && val3 < x1) {
                                flag = j;
                                break;
                            } else if (val1 > x1 && val3 < x2) {
                                flag = j + 1;
                                break;
                            }
                        }

                        if (flag >= 0) {
                            frameList.insertElementAt(val1, flag);
                            count.insert(19, flag);
                            pageIdx.insert(code, flag);
                            frameList.insertElementAt(val2, flag + 1);
                            count.insert(20, flag + 1);
                            pageIdx.insert(code, flag + 1);
                            frameList.insertElementAt(val3, flag + 2);
                            count.insert(21, flag + 2);
                            pageIdx.insert(code, flag + 2);
                        } else {
                            frameList.addElement(val1);
                            frameList.addElement(val2);
                            frameList.addElement(val3);
                            count.add(19);
                            count.add(20);
                            count.add(21);
                            pageIdx.add(code);
                            pageIdx.add(code);
                            pageIdx.add(code);
                        }

                        this.annotationMap.put(val3, attr);
                    } else if (DocUtil.isFieldKind(code) && val2 < 0L && val3 > val1 && val1 >= 0L) {
                        int size = frameList.size();

                        for (int j = 0; j < size - 1; j++) {
                            long x1 = (Long) frameList.elementAt(j);
                            long x2 = (Long) frameList.elementAt(j + 1);

                            if (j == 0 && val3 < x1) {
                                flag = j;
                                break;
                            } else if (val1 > x1 && val3 < x2) {
                                flag = j + 1;
                                break;
                            }
                        }

                        if (flag >= 0) {
                            frameList.insertElementAt(val1, flag);
                            count.insert(19, flag);
                            pageIdx.insert(code, flag);
                            frameList.insertElementAt(val3, flag + 1);
                            count.insert(21, flag + 1);
                            pageIdx.insert(code, flag + 1);
                        } else {
                            frameList.addElement(val1);
                            frameList.addElement(val3);
                            count.add(19);
                            count.add(21);
                            pageIdx.add(code);
                            pageIdx.add(code);
                        }
                    }

                    flag = -1;
                }
            }
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }

    private void filterRanges(long start, long end) {
        try {
            this.exportingHeaders = false;
            int size = this.frames.size();

            if (size < 2) {
                return;
            }

            this.filteredPositions.clear();
            this.bounds.clear();
            this.cellBounds.clear();
            this.filterCursor = 0;
            this.columnIndex = 0;
            this.fieldStack.clear();

            for (int i = 0; i < size; ++i) {
                long position = (Long) this.frames.elementAt(i);

                if (position >= start && position < end) {
                    this.filteredPositions.addElement(position);
                    this.bounds.add(this.frameBounds.get(i));
                    this.cellBounds.add(this.pageBounds.get(i));
                }
            }

            int count = this.filteredPositions.size();

            if (count >= 2) {
                this.exportingHeaders = true;

                if (start == 1152921504606846976L && end == 3458764513820540928L) {
                    this.drawings = new Vector(count);
                    this.imageBounds = new IntList(count);
                    this.indexMap = new IntList(count);

                    for (int i = 0; i < count; ++i) {
                        this.drawings.add((Long) this.filteredPositions.elementAt(i));
                        this.imageBounds.add(this.bounds.get(i));
                        this.indexMap.add(this.cellBounds.get(i));
                    }
                }

            }
        } catch (Exception ex) {
            this.exportingHeaders = false;
            ObjectLayouter.logException(ex);
        }
    }

    private void filterSnapshotRanges(long start, long end) {
        if (this.drawings != null) {
            int size = this.drawings.size();
            this.exportingHeaders = false;
            this.filteredPositions.clear();
            this.bounds.clear();
            this.cellBounds.clear();
            this.filterCursor = 0;
            this.columnIndex = 0;
            this.fieldStack.clear();

            for (int i = 0; i < size; ++i) {
                long position = (Long) this.drawings.elementAt(i);

                if (position >= start && position < end) {
                    this.filteredPositions.addElement(position);
                    this.bounds.add(this.imageBounds.get(i));
                    this.cellBounds.add(this.indexMap.get(i));
                }
            }

            if (this.filteredPositions.size() >= 3) {
                this.exportingHeaders = true;
            }

        }
    }

    private Element emitRange(AppContext2 appContext, Element element, Element outer, TextRun run, long pos, String text) throws Exception {
        if (this.filterCursor >= this.filteredPositions.size()) {
            this.exportingHeaders = false;
            this.emitPlainText(appContext, outer, run, pos, text);
            return element;
        } else {
            long mark = (Long) this.filteredPositions.elementAt(this.filterCursor);

            if (pos == mark) {
                int kind = this.bounds.get(this.filterCursor);
                int code = this.cellBounds.get(this.filterCursor);

                if (kind == 19) {
                    ++this.columnIndex;
                    this.currentField = new FieldState(true);
                    this.currentField.code = code;
                    this.currentField.kind = 19;
                    this.currentField.position = pos;
                    this.fieldStack.addElement(this.currentField);
                    element = this.startField(element, run, pos);
                } else if (kind == 20) {
                    this.flushFieldResult(appContext, element, run, pos);
                    element = this.separateField(element, outer, run, pos);
                } else if (kind == 21) {
                    if (this.isNestedInField()) {
                        element = outer;
                    }

                    element = this.endField(element, outer, run, pos);
                }

                ++this.filterCursor;
                ++pos;
                text = text.substring(1);

                if (this.filterCursor == this.filteredPositions.size()) {
                    this.exportingHeaders = false;
                }
            } else {
                long textEnd;

                if (pos < mark) {
                    if (this.cssWriter.inTable && this.columnIndex > 0 && this.currentField != null && this.currentField.kind == 20 && this.currentField.code == 66 && !"a".equals(element.getName())) {
                        element = this.addInternalLink(element);
                    }

                    textEnd = pos + (long) text.length();

                    if (textEnd <= mark) {
                        this.writeFieldText(appContext, element, run, pos, text);
                        return element;
                    }

                    if (textEnd > mark) {
                        int split = (int) (mark - pos);
                        this.writeFieldText(appContext, element, run, pos, text.substring(0, split));
                        text = text.substring(split);
                        pos += split;
                    }
                } else if (pos > mark) {
                    if (this.filterCursor >= this.filteredPositions.size() - 1) {
                        this.emitPlainText(appContext, outer, run, pos, text);
                        this.exportingHeaders = false;
                        return outer;
                    }

                    this.emitPlainText(appContext, outer, run, pos, text);
                    ++this.filterCursor;
                    return outer;
                }
            }

            if (text.length() > 0) {
                element = this.emitRange(appContext, element, outer, run, pos, text);
            }

            return element;
        }
    }

    private boolean isTopLevelField() {
        if (this.columnIndex == 1) {
            return true;
        } else {
            if (this.columnIndex > 1) {
                for (int i = 0; i < this.columnIndex - 1; ++i) {
                    if (((FieldState) this.fieldStack.elementAt(i)).kind == 19) {
                        return false;
                    }
                }

                return true;
            } else {
                return false;
            }
        }
    }

    private boolean isNestedInField() {
        if (this.columnIndex > 0) {
            this.currentField = (FieldState) this.fieldStack.elementAt(this.columnIndex - 1);

            if (DocUtil.isFieldKind(this.currentField.code)) {
                if (this.columnIndex == 1) {
                    return true;
                } else {
                    for (int i = 0; i < this.columnIndex - 1; ++i) {
                        if (((FieldState) this.fieldStack.elementAt(i)).kind == 20) {
                            return true;
                        }
                    }

                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private Element startField(Element element, TextRun textRun, long position) {
        if (chartsEnabled) {
            writeEndBookmarks(element, position);
            writeBookmarkAnchors(element, position);
        }
        if (hasComments && exportMode == 0 && DocUtil.inRange(position, position, anchorPositions)) {
            // inRange has just matched this position, so the smallest pending anchor is consumed.
            // Each anchor position is therefore flushed at most once.
            anchorPositions.remove(anchorPositions.first());
            flushAnchors(element, textRun, position);
        }
        if (DocUtil.isFieldType(currentField.type) || DocUtil.isFormFieldType(currentField.type)) {
            // In this state type 66 produces no field markup. It only sets exportingNotes, which
            // separateField and endField use to choose the link element and the element to return
            // to.
            if (cssWriter.inTable && currentField.type == 66) {
                exportingNotes = true;
            } else {
                if (currentField.type == 86) {
                    cssWriter.inTable = true;
                } else if (cssWriter.inTable && currentField.type == 71 && columnIndex == 3) {
                    cssWriter.hidden = true;
                }

                // Only the outermost field is wrapped in a "supportFields" conditional. Mode 5
                // uses a conditional element and the others use a comment. Nested fields write
                // into the wrapper already open.
                if (isTopLevelField()) {
                    element = exportMode == 5
                              ? element.addIFElement("[if supportFields]", (short) 15)
                              : element.addIFComment("[if supportFields]");
                }

                writeFieldBegin(writeCharRun(element, textRun.getCellRef(), false, false));
            }
        }
        return element;
    }

    private Element separateField(Element element, Element containerTemp, TextRun textRun, long position) {
        if (columnIndex > 0) {
            if (chartsEnabled) {
                writeEndBookmarks(element, position);
                writeBookmarkAnchors(element, position);
            }

            // The innermost open field is always the one at columnIndex - 1. With columnIndex 0
            // there is no open field, and the whole step is skipped.
            currentField = (FieldState) fieldStack.elementAt(columnIndex - 1);
            currentField.kind = 20;

            if (DocUtil.isFieldType(currentField.type) || DocUtil.isFormFieldType(currentField.type)) {
                if (cssWriter.inTable && currentField.type == 66) {
                    element = addInternalLink(element);
                } else {
                    Element sepContainer = writeCharRun(element, textRun.getCellRef(), false, false);

                    if (currentField.type != 132 && currentField.type != 133) {
                        writeFieldSeparator(sepContainer);
                    }

                    if (isTopLevelField()) {
                        // For a top-level field, output after the separator returns to the normal
                        // container. When exportingNotes is set, it returns to the parent of the
                        // current element instead.
                        if (exportingNotes) {
                            element = element.getParent();
                        } else {
                            element = containerTemp;
                        }
                    }
                }
            }
        }

        return element;
    }

    private Element endField(Element element, Element containerTemp, TextRun textRun, long position) {
        if (columnIndex > 0) {
            if (chartsEnabled) {
                writeEndBookmarks(element, position);
                writeBookmarkAnchors(element, position);
            }
            if (hasComments && exportMode == 0 && DocUtil.inRange(position, position, anchorPositions)) {
                anchorPositions.remove(anchorPositions.first());
                flushAnchors(element, textRun, position);
            }

            currentField = (FieldState) fieldStack.elementAt(columnIndex - 1);

            if (DocUtil.isFieldType(currentField.type) || DocUtil.isFormFieldType(currentField.type)) {
                if (cssWriter.inTable && currentField.type == 66) {
                    exportingNotes = false;
                    element = containerTemp;
                } else {
                    if (currentField.type == 86) {
                        cssWriter.inTable = false;
                    } else if (cssWriter.inTable && currentField.type == 71) {
                        cssWriter.hidden = false;
                    } else if (currentField.type == 131) {
                        writeObjectData(element, textRun, position);
                    } else if (currentField.type == 132) {
                        writeCheckBoxData(element, textRun, position);
                    } else if (currentField.type == 133) {
                        writeComboBoxData(element, textRun, position);
                    } else if (currentField.type == 134) {
                        writeBinaryData(element, textRun, position);
                    }

                    Element endContainer = null;

                    // The end marker needs its own conditional wrapper, because the one opened at
                    // the field begin was already left in separateField.
                    if (isTopLevelField()) {
                        endContainer = exportMode == 5
                                       ? element.addIFElement("[if supportFields]", (short) 15)
                                       : element.addIFComment("[if supportFields]");
                    } else {
                        endContainer = element;
                    }

                    writeFieldEnd(writeCharRun(endContainer, textRun.getCellRef(), false, false));
                }
            }

            // columnIndex is the depth of fieldStack. The pre-decrement pops the innermost field,
            // so the begin and end calls must stay balanced.
            fieldStack.removeElementAt(--columnIndex);
            currentField = null;
        }

        return element;
    }

    private void writeFieldText(AppContext2 app, Element element, TextRun textRun, long position, String text) throws Exception {

        if (columnIndex > 0) {
            currentField = (FieldState) fieldStack.elementAt(columnIndex - 1);
            long startPos = currentField.start;

            if (DocUtil.isFieldType(currentField.type) || DocUtil.isFormFieldType(currentField.type)) {
                if (currentField.kind == 19) {
                    if (DocUtil.isDateField(currentField.type)) {
                        // Only the text right after the field start is split. Its first word is
                        // written out, and the rest goes into code so flushFieldResult can
                        // reformat it later. Any later code text is only collected, never written
                        // directly.
                        if (position == startPos + 1 && text.length() > 0) {
                            text = BitFlags.normalizeFieldText(text);

                            if (text.length() > 0) {
                                int spaceIndex = text.indexOf(" ");

                                if (spaceIndex > 0) {
                                    emitPlainText(app, element, textRun, position, " ".concat(text.substring(0, spaceIndex)));
                                    currentField.code = currentField.code.concat(text.substring(spaceIndex));
                                } else {
                                    emitPlainText(app, element, textRun, position, " ".concat(text.substring(0, 1)));
                                    currentField.code = currentField.code.concat(text.substring(1));
                                }

                                currentField.textRun = textRun;
                            }
                        } else {
                            currentField.code = currentField.code.concat(text);
                        }
                    } else if (currentField.type == 92) {
                        int pathIndex = text.toUpperCase().indexOf("FILENAMEPATH");

                        if (pathIndex >= 0) {
                            // 12 is the length of "FILENAMEPATH". The matched keyword is replaced
                            // while the rest of the code is kept.
                            text = "FileName \\p".concat(text.substring(pathIndex + 12));
                        }

                        emitPlainText(app, element, textRun, position, text);
                    } else if (currentField.type == 126) {
                        int keyIndex = text.toUpperCase().indexOf("CUSTOM");

                        if (keyIndex >= 0) {
                            // 6 is the length of "CUSTOM", so only the keyword is swapped for
                            // "QUOTE".
                            text = "QUOTE".concat(text.substring(keyIndex + 6));
                        }

                        emitPlainText(app, element, textRun, position, text);
                    } else if (currentField.type == 86) {
                        int linkIndex = text.toLowerCase().indexOf("\\l");

                        // Everything from the "\l" switch on is cut from the written code, and the
                        // target is re-appended only when it was quoted.
                        if (linkIndex >= 0) {
                            String target = text.substring(linkIndex + 2).trim();
                            text = text.substring(0, linkIndex);

                            if (target.startsWith("\"")) {
                                text = text.concat(target.substring(3).trim());
                            }
                        }

                        if (text.length() > 0) {
                            emitPlainText(app, element, textRun, position, text);
                        }
                    } else if (cssWriter.inTable && currentField.type == 66) {
                        currentField.code = currentField.code.concat(text);
                    } else {
                        emitPlainText(app, element, textRun, position, text);

                        if (currentField.type == 71 || currentField.type == 73) {
                            currentField.code = currentField.code.concat(text);
                        }
                    }
                } else if (currentField.kind == 20 && currentField.type != 132 && currentField.type != 133) {
                    emitPlainText(app, element, textRun, position, text);
                }
            } else {
                if (currentField.kind == 20) {
                    emitPlainText(app, element, textRun, position, text);
                } else if (currentField.kind == 19 && chartsEnabled) {
                    writeBookmarkAnchors(element, position);
                    writeEndBookmarks(element, position + text.length());
                }
            }
        } else if (!attrQuery.isFieldHidden(textRun.getCellRef())) {
            emitPlainText(app, element, textRun, position, text);
        }
    }

    private void flushFieldResult(AppContext2 app, Element element, TextRun textRun, long position) throws Exception {
        if (columnIndex > 0) {
            currentField = (FieldState) fieldStack.elementAt(columnIndex - 1);

            if (DocUtil.isDateField(currentField.type)) {
                String cachedResult = normalizeFieldCode(currentField.code);

                if (cachedResult.length() > 0) {
                    // The cached result is placed so that it ends at the current position. For
                    // example, position 50 with an 8-character result starts at 42.
                    long cachedPos = position - cachedResult.length();
                    // This prefers the run saved when the field code was first split, so the
                    // result keeps that run's formatting.
                    emitPlainText(app, element, currentField.textRun != null ? currentField.textRun : textRun, cachedPos, cachedResult);
                }
            }
        }
    }

    private String normalizeFieldCode(String code) {
        String normalized = code;

        try {
            normalized = code.trim();

            if (normalized.toUpperCase().endsWith("\\* MERGEFORMAT")) {
                // 14 is the length of "\* MERGEFORMAT", so this strips exactly that suffix before
                // the date format is read.
                normalized = normalized.substring(0, normalized.length() - 14).trim();
            }

            StringBuffer xmlBuf = new StringBuffer();
            int atIndex = normalized.indexOf("\\@");

            // With no "\@" switch there is nothing to reformat, so the untouched original code is
            // returned rather than the trimmed one.
            if (atIndex < 0) {
                return code;
            }

            // A switch at the very start gets a leading space so the rebuilt code still separates
            // it from what came before.
            if (atIndex == 0) {
                xmlBuf.append(" ");
            }

            // The text up to and including "\@" is kept. The quoted format that follows is
            // unwrapped and handed to formatDateSwitch on its own.
            xmlBuf.append(normalized.substring(0, atIndex + 2) + " ");

            String format = normalized.substring(atIndex + 2).trim();

            if (format.startsWith("\"")) {
                format = format.substring(1);
            }

            if (format.endsWith("\"")) {
                format = format.substring(0, format.length() - 1);
            }

            format = format.trim();
            normalized = xmlBuf.toString();
            normalized = DocUtil.formatDateSwitch(normalized, format);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
            return code;
        }

        return normalized;
    }

    private void writeFieldBegin(Element element) {
        Element span = element.addElement("SPAN");
        DefaultIValue style = new DefaultIValue();
        style.setQuoteStrategy(2);
        style.addAttribute("mso-element", "field-begin");
        span.add(new CompoundAttribute("style", style));
    }

    private void writeFieldSeparator(Element element) {
        Element span = element.addElement("SPAN");
        DefaultIValue style = new DefaultIValue();
        style.setQuoteStrategy(2);
        style.addAttribute("mso-element", "field-separator");
        span.add(new CompoundAttribute("style", style));
    }

    private void writeFieldEnd(Element element) {
        Element span = element.addElement("SPAN");
        DefaultIValue style = new DefaultIValue();
        style.setQuoteStrategy(2);
        style.addAttribute("mso-element", "field-end");
        span.add(new CompoundAttribute("style", style));
    }

    // Builds an in-document anchor from the field's "\l" switch.
    private Element addInternalLink(Element element) {
        String href = "#";
        String linkTarget = currentField.code;
        int linkIndex = linkTarget.indexOf("\\l");

        // A "\l" at index 0 is not taken as a switch, and the href stays "#".
        if (linkIndex > 0) {
            linkTarget = linkTarget.substring(linkIndex + 2).trim();

            if (linkTarget.startsWith("\"")) {
                linkTarget = linkTarget.substring(1);
            }

            if (linkTarget.endsWith("\"")) {
                linkTarget = linkTarget.substring(0, linkTarget.length() - 1);
            }

            href = href.concat(linkTarget);
        }

        Element linkElement = element.addElement("a");
        linkElement.addAttribute("href", href);
        return linkElement;
    }

    private Element addHyperlink(Element element) {
        Element linkElement = element;

        try {
            if (columnIndex > 0) {
                FieldState state = (FieldState) fieldStack.elementAt(columnIndex - 1);

                // No link is added while the innermost field is still in phase 19; the element is
                // returned unchanged.
                if (state.kind == 19) {
                    return element;
                }
            }

            String href = "";
            String title = "";
            BorderState hlInfo = currentStyle;

            if (hlInfo != null) {
                href = hlInfo.resolveAddress(hlInfo.getAddress(), baseName);

                // A missing address becomes a single space so the anchor still gets an href.
                if (href == null) {
                    href = " ";
                }

                String image = hlInfo.getTooltip();

                if (image != null && image.length() > 0) {
                    title = image;
                }

                int type = hlInfo.getLinkType();

                if (type == 0 || type == 2) {
                    String fileLink = hlInfo.getBookmarkName();

                    // A "#name" file link without a dot is treated as an in-document reference,
                    // the same as type 1.
                    if (fileLink.startsWith("#") && fileLink.indexOf(".") < 0) {
                        type = 1;
                    }
                }

                if (type == 1) {
                    int refLoc = hlInfo.getRefLocation();

                    if (refLoc == 1) {
                        String location = hlInfo.getLocation();

                        // An unnamed location with index 0 points to the top of the document.
                        if (location == null && hlInfo.getLocationIndex() == 0) {
                            location = "_Top";
                        }

                        href = "#" + location;
                    } else if (refLoc == 0 || refLoc == 2) {
                        href = "#".concat(href);
                    } else {
                        href = "# ";
                    }
                } else if (type == 3) {
                    if (href.toLowerCase().indexOf("mailto:") < 0) {
                        href = "mailto:".concat(href);
                    }
                } else {
                    String sHref = href.toLowerCase();

                    if (sHref.indexOf('/') >= 0 || sHref.indexOf('\\') >= 0) {
                        if (!sHref.startsWith("http:") && !sHref.startsWith("https:") && !sHref.startsWith("javascript")) {
                            href = href.replaceAll(" ", "%20");

                            if (!href.startsWith(".") && !href.toLowerCase().startsWith("ftp:")) {
                                href = "file:///".concat(href);
                            }
                        }
                    }
                }

                if (href == null || href.length() == 0) {
                    href = " ";
                }
            }

            linkElement = element.addElement("a");

            if (href.length() > 0) {
                linkElement.addAttribute("href", href);
            }

            if (title.length() > 0) {
                linkElement.addAttribute("title", title);
            }

            // fullStyle records whether the anchor was created. It is reset on failure so later
            // styling does not assume a link element.
            cssWriter.fullStyle = true;
        } catch (Exception e) {
            ObjectLayouter.logException(e);
            cssWriter.fullStyle = false;
            return element;
        }

        return linkElement;
    }

    private void writeRuby(Element parent, CellRef cell, String rubyText) {
        try {
            AttrTable attr = CellLookup.getAttrTable(workbook);
            TextElement rubyInfo = attrQuery.getPinyinElement(cell);
            String foreText = rubyInfo.getText();
            int alignment = rubyInfo.getFlags();
            Color color = rubyInfo.readColor(attr);

            if (color == null) {
                if (cssWriter.baseCell != null) {
                    color = attrQuery.getColor303Of(cell, cssWriter.baseCell);
                } else {
                    color = attrQuery.getColor303(cell);
                }
            }

            String fontName = rubyInfo.readFontName(attr);
            float fontSize = rubyInfo.readFontSize(attr);
            String sAlignment = "center";

            if (alignment == 1) {
                sAlignment = "left";
            } else if (alignment == 2) {
                sAlignment = "right";
            }

            Element spanElement = writeCharRun(parent, cell, true, false);

            if (cssWriter.flagSet) {
                spanElement.addAttribute("dir", "ltr");
            }

            Element rubyElement = spanElement.addElement("RUBY");
            DefaultIValue rubyStyle = new DefaultIValue();
            rubyStyle.addAttribute("ruby-align", sAlignment);
            rubyElement.add(new CompoundAttribute("style", rubyStyle));

            // With quoted-printable output, text and font names are encoded so that non-ASCII
            // characters survive the byte stream.
            if (BackgroundWriter.quotedPrintable) {
                rubyElement.addText(toQuotedPrintable(rubyText), false);
            } else {
                rubyElement.addText(rubyText);
            }

            // The "(" and ")" rp elements give a plain fallback for viewers that cannot lay out
            // ruby.
            rubyElement.addElement("rp").addText("(", false);

            Element textElement = rubyElement.addElement("rt");
            DefaultIValue textStyle = new DefaultIValue();

            textStyle.setQuoteStrategy(2);

            // The ruby size is written only when it differs from the base text size, so equal
            // sizes inherit.
            if (attrQuery.getFontSize(cell, cssWriter.baseCell) != fontSize) {
                textStyle.addAttribute("font-size", String.valueOf(fontSize) + "pt");
            }

            if (BackgroundWriter.quotedPrintable) {
                textStyle.addAttribute("font-family", encodeFontName(fontName));
            } else {
                textStyle.addAttribute("font-family", fontName);
            }

            // When the base text is bold, the annotation is explicitly forced to normal weight.
            if (attrQuery.isBold(cell, cssWriter.baseCell)) {
                textStyle.addAttribute("font-weight", "normal");
            }

            cssWriter.cacheFontName(fontName);

            if (color != null) {
                textStyle.addAttribute("color", ColorParser.toCss(color, "windowtext"));
            }

            textElement.add(new CompoundAttribute("style", textStyle));

            if (BackgroundWriter.quotedPrintable) {
                textElement.addText(toQuotedPrintable(foreText), false);
            } else {
                textElement.addText(foreText, false);
            }

            rubyElement.addElement("rp").addText(")", false);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    // Encodes non-ASCII characters as "=XX=XX" using their GBK bytes.
    private String toQuotedPrintable(String value) {
        ResourceMap srcMap = new ResourceMap(value);
        int len = value.length();
        ResourceMap dstMap = new ResourceMap();
        char theChar = 0;

        for (int i = 0; i < len; i++) {
            theChar = srcMap.charAt(i);

            // ASCII passes through unchanged. A character whose GBK form is a single byte is also
            // kept as is.
            if (theChar >= 128) {
                try {
                    byte[] buf = String.valueOf(theChar).getBytes("GBK");

                    if (buf.length == 1) {
                        dstMap.append(theChar);
                    } else {
                        dstMap.append('=');
                        // Each byte becomes "=" plus two hex digits, high nibble first. Only the
                        // first two GBK bytes are written.
                        dstMap.append(toHexDigit((buf[0] & 240) >> 4));
                        dstMap.append(toHexDigit(buf[0] & 15));
                        dstMap.append('=');
                        dstMap.append(toHexDigit((buf[1] & 240) >> 4));
                        dstMap.append(toHexDigit(buf[1] & 15));
                    }
                } catch (UnsupportedEncodingException e) {
                    dstMap.append(theChar);
                }
            } else {
                dstMap.append(theChar);
            }
        }

        return dstMap.toString();
    }

    // Writes an EQ field: 0 encloses the characters, 1 combines them into two lines.
    private void writeEquation(Element parent, CellRef cell, String extra, int equation) {
        try {
            Element spanElement = exportMode == 5
                                  ? parent.addIFElement("[if supportFields]", (short) 15)
                                  : parent.addIFComment("[if supportFields]");
            Element fontSpanElement = writeCharRun(spanElement, cell, false, false);
            writeFieldBegin(fontSpanElement);

            String cellText = null;

            // The enclosed form writes "eq \o\ac(symbol,text)". The symbol span gets its own font,
            // and style 2 raises and scales it.
            if (equation == 0) {
                StringBuffer xmlBuf = new StringBuffer();
                String exp = attrQuery.getEncloseSymbol(cell);
                fontSpanElement.addText("eq \\o\\ac(", false);
                Element elem = fontSpanElement.addElement("SPAN");
                DefaultIValue v = new DefaultIValue();
                String fontName = attrQuery.getEncloseFontName(cell, cssWriter.baseCell);

                if (BackgroundWriter.quotedPrintable) {
                    v.addAttribute("font-family", encodeFontName(fontName));
                } else {
                    v.addAttribute("font-family", fontName);
                }

                if (attrQuery.getAttr282(cell) == 2) {
                    String size = Float.toString(-2.0F);
                    v.addAttribute("mso-text-raise", size + "pt");
                    size = Float.toString(attrQuery.getFontSize(cell, cssWriter.baseCell) * attrQuery.getEncloseScale(cell));
                    v.addAttribute("font-size", size + "pt");
                }

                v.setQuoteStrategy(2);
                elem.add(new CompoundAttribute("style", v));

                if (BackgroundWriter.quotedPrintable) {
                    elem.addText(toQuotedPrintable(exp), false);
                } else {
                    elem.addText(exp, false);
                }

                // Style 1 shrinks the enclosed text by the enclose scale, both in the field result
                // and in the fallback branch below.
                if (attrQuery.getEncloseStyle(cell) == 1) {
                    elem = fontSpanElement.addElement("SPAN");
                    v = new DefaultIValue();
                    String size = Float.toString(attrQuery.getFontSize(cell, cssWriter.baseCell) / attrQuery.getEncloseScale(cell));
                    v.addAttribute("font-size", size + "pt");
                    v.setQuoteStrategy(2);
                    elem.add(new CompoundAttribute("style", v));
                    fontSpanElement = elem;
                }

                xmlBuf.append(",");
                xmlBuf.append(extra);
                xmlBuf.append(")");

                if (BackgroundWriter.quotedPrintable) {
                    fontSpanElement.addText(toQuotedPrintable(xmlBuf.toString()), false);
                } else {
                    fontSpanElement.addText(xmlBuf.toString());
                }

                boolean zh = false;

                // Whether the first character counts as Asian uses the run's own language flag
                // when present, and otherwise the application default.
                if (SprmUtil.hasSprm(cell, -58, workbook)) {
                    zh = attrQuery.isFlag58(cell);
                } else {
                    zh = FontUtils.isAsianDefault();
                }

                Element fontSpanEle = writeCharRun(parent, cell, FontUtils.isCjkChar(extra.charAt(0), zh), false);
                // The fallback copy inside "!supportFields" is what viewers without field support
                // display.
                fontSpanEle = fontSpanEle.addIFElement("[if !supportFields]", (short) 15);

                if (attrQuery.getEncloseStyle(cell) == 1) {
                    elem = fontSpanEle.addElement("SPAN");
                    v = new DefaultIValue();
                    String size = Float.toString(attrQuery.getFontSize(cell, cssWriter.baseCell) / attrQuery.getEncloseScale(cell));
                    v.addAttribute("font-size", size + "pt");
                    v.setQuoteStrategy(2);
                    elem.add(new CompoundAttribute("style", v));
                    fontSpanEle = elem;
                }

                if (BackgroundWriter.quotedPrintable) {
                    fontSpanEle.addText(toQuotedPrintable(extra), false);
                } else {
                    fontSpanEle.addText(extra);
                }
            } else if (equation == 1) {
                int up = (int) attrQuery.getCombineSplit(cell);
                String upper = null;
                String lower = null;

                // The split point has to fall strictly inside the text. Otherwise the whole text
                // goes on the upper line and an ideographic space fills the lower one, so both
                // lines are always non-empty.
                if (up < extra.length() && up > 0) {
                    upper = extra.substring(0, up);
                    lower = extra.substring(up);
                } else {
                    upper = extra;
                    lower = "\u3000";
                }

                float fontSize = attrQuery.getCombineFontSize(cell);
                int height = (int) fontSize;
                StringBuffer xmlBuf = new StringBuffer();
                xmlBuf.append("eq \\o(");
                xmlBuf.append("\\s\\up ");
                xmlBuf.append(height);
                xmlBuf.append("(");
                xmlBuf.append(upper);
                xmlBuf.append("),");
                xmlBuf.append("\\s\\do ");
                // The lower line's offset is the upper height divided by three, rounded up. For
                // example, 9 gives 3 and 10 gives 4.
                height = height % 3 == 0 ? height / 3 : height / 3 + 1;
                xmlBuf.append(height);
                xmlBuf.append("(");
                xmlBuf.append(lower);
                xmlBuf.append(")");
                xmlBuf.append(")");
                Element elem = fontSpanElement.addElement("SPAN");
                DefaultIValue v = new DefaultIValue();
                String size = Float.toString(fontSize);
                v.addAttribute("font-size", size + "pt");
                cellText = attrQuery.getCombineAsianFont(cell);

                // The Latin font replaces the Asian one when the upper text does not start with an
                // Asian character. The fallback below reuses this font.
                if (!FontUtils.isCjkChar(upper.charAt(0))) {
                    cellText = attrQuery.getCombineLatinFont(cell);
                }

                if (BackgroundWriter.quotedPrintable) {
                    v.addAttribute("font-family", encodeFontName(cellText));
                } else {
                    v.addAttribute("font-family", cellText);
                }

                cssWriter.cacheFontName(cellText);
                // The width ratio is turned into a whole percentage, so 0.8 becomes 80. The style
                // is written only when the ratio differs from 100.
                int scale = (int) (attrQuery.getCombineWidthScale(cell) * 100.0F);

                if (scale != 100) {
                    v.addAttribute("mso-font-width", Integer.toString(scale) + "%");
                }

                v.setQuoteStrategy(2);
                elem.add(new CompoundAttribute("style", v));

                if (BackgroundWriter.quotedPrintable) {
                    elem.addText(toQuotedPrintable(xmlBuf.toString()), false);
                } else {
                    elem.addText(xmlBuf.toString());
                }
            }

            // The end marker is written in a separate conditional, after any fallback content of
            // the enclosed form.
            spanElement = exportMode == 5
                          ? parent.addIFElement("[if supportFields]", (short) 15)
                          : parent.addIFComment("[if supportFields]");
            writeFieldEnd(writeCharRun(spanElement, cell, false, false));

            if (equation == 1) {
                Element others2 = parent.addIFElement("[if !supportFields]", (short) 15);
                boolean zh = false;

                if (SprmUtil.hasSprm(cell, -58, workbook)) {
                    zh = attrQuery.isFlag58(cell);
                } else {
                    zh = FontUtils.isAsianDefault();
                }

                Element fontSpanEle = writeCharRun(others2, cell, FontUtils.isCjkChar(extra.charAt(0), zh), false);
                Element elem = fontSpanEle.addElement("SPAN");
                DefaultIValue v = new DefaultIValue();
                String size = Float.toString(attrQuery.getCombineFontSize(cell));
                v.addAttribute("font-size", size + "pt");

                if (BackgroundWriter.quotedPrintable) {
                    v.addAttribute("font-family", encodeFontName(cellText));
                } else {
                    v.addAttribute("font-family", cellText);
                }

                v.setQuoteStrategy(2);
                elem.add(new CompoundAttribute("style", v));

                if (BackgroundWriter.quotedPrintable) {
                    elem.addText(toQuotedPrintable(extra), false);
                } else {
                    elem.addText(extra);
                }
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    private void writeBinaryData(Element element, TextRun textRun, long position) {
        try {
            CharInfo charInfo = (CharInfo) annotationMap.get(position);
            FieldManager fManager = (FieldManager) workbook.getHandler(5);

            // Without annotation data at this position or a field manager, nothing is written.
            if (charInfo == null || fManager == null) {
                return;
            }

            String codeText = fManager.getHyperlinkTarget(charInfo);

            if (ColorParser.hasText(codeText)) {
                StringBuffer buf = new StringBuffer();
                int len = codeText.length();
                char theChar = 0;

                // Each character is written as its low byte then its high byte, in hex.
                for (int i = 0; i < len; i++) {
                    theChar = codeText.charAt(i);

                    String s = Integer.toHexString(theChar);
                    buf.append(padHexPair(s));
                    // The shift and the 255 mask keep the high byte in the range 0..255. For
                    // example, 0x4E2D gives 0x4E, written as "4e" before being upper-cased.
                    s = Integer.toHexString(theChar >> 8 & 255);
                    buf.append(padHexPair(s));
                }

                element = writeCharRun(element, textRun.getCellRef(), false, false);
                // The hex payload goes inside a conditional comment and an xml block, so it stays
                // hidden from ordinary HTML rendering. It is still there for readers that process
                // such blocks.
                element = element.addIFComment("[if gte mso 9]");
                element = element.addElement("xml");
                element = element.addElement(new QName("data", FieldState.namespace));
                element.addText(buf.toString().toUpperCase(), false);
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Writes the hex-encoded form field data of a text form field.
     */
    private void writeObjectData(Element elem, TextRun textRun, long contentStart) {
        // Encodes the form field as one hex string. Each 16-bit value is written low byte first,
        // then high byte, and the whole string is upper-cased at the end.
        try {
            CharInfo ch;
            ch = (CharInfo) this.annotationMap.get(contentStart);
            FieldHandler form = (FieldHandler) this.docContext.getHandler(24);
            if (ch == null || form == null)
                return;
            StringBuffer sb = new StringBuffer();
            sb.append("FFFFFFFF");
            int n1 = form.getFieldType(ch);
            // The starting flag value depends only on the text type from getTextType. Any type
            // outside 1 to 5 keeps 256.
            int oflag = 256;
            if (n1 == 1)
                oflag = 2048;
            else if (n1 == 2)
                oflag = 4352;
            else if (n1 == 3)
                oflag = 6912;
            else if (n1 == 4)
                oflag = 8960;
            else if (n1 == 5)
                oflag = 11008;
            // 65023 is 0xFDFF, so it clears only the 512 bit. A disabled field sets that bit
            // instead.
            if (form.isLocked(ch))
                oflag &= 65023;
            else
                oflag |= 512;
            // 49151 is 0xBFFF, so it clears only the 16384 bit.
            if (form.isHidden(ch))
                oflag |= 16384;
            else
                oflag &= 49151;
            String desc = form.getTooltip(ch);
            // A non-empty status text sets the 256 bit. This must match the later block that
            // writes the text or its empty placeholder.
            if (ColorParser.hasText(desc))
                oflag |= 256;
            sb.append(padHexPair(Integer.toHexString(oflag)));
            // The second pair carries bits 8 to 15 of the flags. For example, 0x4A00 gives "4A".
            sb.append(padHexPair(Integer.toHexString(oflag >> 8 & 255)));
            int cnt = form.getMaxLength(ch);
            // Integer.MAX_VALUE is written as a length of 0.
            if (cnt == 2147483647)
                cnt = 0;
            // The length is clamped to 0..32767 so it fits in the two bytes written below.
            if (cnt > 32767)
                cnt = 32767;
            if (cnt < 0)
                cnt = 0;
            sb.append(padHexPair(Integer.toHexString(cnt)));
            sb.append(padHexPair(Integer.toHexString(cnt >> 8 & 255)));
            sb.append("0000");
            String ss = form.getFieldName(ch);
            if (ss == null)
                ss = "";
            cnt = ss.length();
            sb.append(padHexPair(Integer.toHexString(cnt)));
            sb.append(padHexPair(Integer.toHexString(cnt >> 8 & 255)));
            // Each character is written as two bytes, low byte first. For example, 'A' (0x41)
            // becomes "41" then "00".
            for (int i = 0; i < cnt; i++) {
                char ch1 = ss.charAt(i);
                sb.append(padHexPair(Integer.toHexString(ch1)));
                sb.append(padHexPair(Integer.toHexString(ch1 >> 8 & 255)));
            }
            sb.append("0000");
            ss = form.getFormatString(ch);
            if (ss == null)
                ss = "";
            cnt = ss.length();
            sb.append(padHexPair(Integer.toHexString(cnt)));
            sb.append(padHexPair(Integer.toHexString(cnt >> 8 & 255)));
            for (int i = 0; i < cnt; i++) {
                char ch1 = ss.charAt(i);
                sb.append(padHexPair(Integer.toHexString(ch1)));
                sb.append(padHexPair(Integer.toHexString(ch1 >> 8 & 255)));
            }
            sb.append("0000");
            // getFormatText is called with the same text type n1, so the format string matches the
            // type chosen above.
            ss = DocUtil.getFormatText(n1, form.getFormatIndex(ch), false);
            cnt = ss.length();
            sb.append(padHexPair(Integer.toHexString(cnt)));
            sb.append(padHexPair(Integer.toHexString(cnt >> 8 & 255)));
            for (int i = 0; i < cnt; i++) {
                char ch1 = ss.charAt(i);
                sb.append(padHexPair(Integer.toHexString(ch1)));
                sb.append(padHexPair(Integer.toHexString(ch1 >> 8 & 255)));
            }
            sb.append("0000");
            sb.append("0000");
            sb.append("0000");
            // With a status text, the output is its length, its characters and a "0000"
            // terminator. Without one, two "0000" words take the same place.
            if (ColorParser.hasText(desc)) {
                cnt = desc.length();
                sb.append(padHexPair(Integer.toHexString(cnt)));
                sb.append(padHexPair(Integer.toHexString(cnt >> 8 & 255)));
                for (int i = 0; i < cnt; i++) {
                    char ch1 = desc.charAt(i);
                    sb.append(padHexPair(Integer.toHexString(ch1)));
                    sb.append(padHexPair(Integer.toHexString(ch1 >> 8 & 255)));
                }
                sb.append("0000");
            } else {
                sb.append("0000");
                sb.append("0000");
            }
            sb.append("0000");
            sb.append("0000");
            sb.append("0000");
            sb.append("0000");
            Element e = writeCharRun(elem, textRun.getCellRef(), false, false);
            e.addIFComment("[if gte mso 9]").addElement("xml").addElement(new QName("data", this.context.wordNamespace))
                    .addText(sb.toString().toUpperCase(), false);
        } catch (Exception _ex) {
            // Any failure is logged and nothing is written for this run.
            ObjectLayouter.logException(_ex);
        }
        return;
    }

    /**
     * Writes the hex-encoded form field data of a check box.
     */
    private void writeCheckBoxData(Element elem, TextRun textRun, long contentStart) {
        try {
            CharInfo ch = (CharInfo) this.annotationMap.get(contentStart);
            FieldHandler form = (FieldHandler) this.docContext.getHandler(24);
            if (ch == null || form == null)
                return;
            StringBuffer sb = new StringBuffer();
            sb.append("FFFFFFFF");
            // Check boxes start from their own flag value 613. The same enable, calculate and
            // status bits are then applied as for text fields.
            int oflag = 613;
            if (form.isWrapped(ch))
                oflag &= 64511;
            else
                oflag |= 1024;
            if (form.isLocked(ch))
                oflag &= 65023;
            else
                oflag |= 512;
            if (form.isHidden(ch))
                oflag |= 16384;
            else
                oflag &= 49151;
            String desc = form.getTooltip(ch);
            if (ColorParser.hasText(desc))
                oflag |= 256;
            sb.append(padHexPair(Integer.toHexString(oflag)));
            sb.append(padHexPair(Integer.toHexString(oflag >> 8 & 255)));
            sb.append("0000");
            // The size is doubled before writing. For example, a size of 10 is written as 20,
            // which is 0x14, giving "14" then "00".
            int cnt = form.getOutlineLevelOrDefault(ch) * 2;
            sb.append(padHexPair(Integer.toHexString(cnt)));
            sb.append(padHexPair(Integer.toHexString(cnt >> 8 & 255)));
            String ss = form.getFieldName(ch);
            if (ss == null)
                ss = "";
            cnt = ss.length();
            sb.append(padHexPair(Integer.toHexString(cnt)));
            sb.append(padHexPair(Integer.toHexString(cnt >> 8 & 255)));
            for (int i = 0; i < cnt; i++) {
                char ch1 = ss.charAt(i);
                sb.append(padHexPair(Integer.toHexString(ch1)));
                sb.append(padHexPair(Integer.toHexString(ch1 >> 8 & 255)));
            }
            sb.append("0000");
            // The default state takes one byte (1 or 0), followed by "000000" padding.
            cnt = form.isNumbered(ch) ? 1 : 0;
            sb.append(padHexPair(Integer.toHexString(cnt)));
            sb.append("000000");
            sb.append("0000");
            sb.append("0000");
            sb.append("0000");
            if (ColorParser.hasText(desc)) {
                cnt = desc.length();
                sb.append(padHexPair(Integer.toHexString(cnt)));
                sb.append(padHexPair(Integer.toHexString(cnt >> 8 & 255)));
                for (int i = 0; i < cnt; i++) {
                    char ch1 = desc.charAt(i);
                    sb.append(padHexPair(Integer.toHexString(ch1)));
                    sb.append(padHexPair(Integer.toHexString(ch1 >> 8 & 255)));
                }
                sb.append("0000");
            } else {
                sb.append("0000");
                sb.append("0000");
            }
            sb.append("0000");
            sb.append("0000");
            sb.append("0000");
            sb.append("0000");
            Element e = writeCharRun(elem, textRun.getCellRef(), false, false);
            e.addIFComment("[if gte mso 9]").addElement("xml").addElement(new QName("data", this.context.wordNamespace))
                    .addText(sb.toString().toUpperCase(), false);
        } catch (Exception e) {
        }
        return;
    }

    /**
     * Writes the hex-encoded form field data of a drop-down list, including its items.
     */
    private void writeComboBoxData(Element elem, TextRun textRun, long contentStart) {
        try {
            CharInfo ch = (CharInfo) this.annotationMap.get(contentStart);
            FieldHandler form = (FieldHandler) this.docContext.getHandler(24);
            if (ch == null || form == null)
                return;
            StringBuffer sb = new StringBuffer();
            sb.append("FFFFFFFF");
            // Drop-downs start from 49152. That is 0xC000, so the 16384 bit is already set until
            // calculate-on-exit turns it off.
            int oflag = 49152;
            if (form.isLocked(ch))
                oflag &= 65023;
            else
                oflag |= 512;
            if (form.isHidden(ch))
                oflag |= 16384;
            else
                oflag &= 49151;
            // The selected index goes into the low byte as index*4+130, masked to 8 bits. For
            // example, index 2 gives 138 (0x8A). Indexes of 32 or more wrap within the byte.
            oflag |= (form.getSelectedIndex(ch) * 4 + 130) & 255;
            String desc = form.getTooltip(ch);
            if (ColorParser.hasText(desc))
                oflag |= 256;
            sb.append(padHexPair(Integer.toHexString(oflag)));
            sb.append(padHexPair(Integer.toHexString(oflag >> 8 & 255)));
            sb.append("0000");
            sb.append("0000");
            String ss = form.getFieldName(ch);
            if (ss == null)
                ss = "";
            int cnt = ss.length();
            sb.append(padHexPair(Integer.toHexString(cnt)));
            sb.append(padHexPair(Integer.toHexString(cnt >> 8 & 255)));
            for (int i = 0; i < cnt; i++) {
                char ch1 = ss.charAt(i);
                sb.append(padHexPair(Integer.toHexString(ch1)));
                sb.append(padHexPair(Integer.toHexString(ch1 >> 8 & 255)));
            }
            sb.append("0000");
            sb.append("0000");
            sb.append("0000");
            sb.append("0000");
            sb.append("0000");
            sb.append("0000");
            if (ColorParser.hasText(desc)) {
                cnt = desc.length();
                sb.append(padHexPair(Integer.toHexString(cnt)));
                sb.append(padHexPair(Integer.toHexString(cnt >> 8 & 255)));
                for (int i = 0; i < cnt; i++) {
                    char ch1 = desc.charAt(i);
                    sb.append(padHexPair(Integer.toHexString(ch1)));
                    sb.append(padHexPair(Integer.toHexString(ch1 >> 8 & 255)));
                }
                sb.append("0000");
            } else {
                sb.append("0000");
                sb.append("0000");
            }
            sb.append("0000");
            sb.append("0000");
            sb.append("0000");
            sb.append("0000");
            String ss1[] = form.getOptions(ch);
            int num = 0;
            if (ss1 != null)
                num = ss1.length;
            // The item list begins with "FFFF", then the item count as one byte and padding.
            // Counts above 255 do not fit in that byte.
            sb.append("FFFF");
            sb.append(padHexPair(Integer.toHexString(num)));
            sb.append("00");
            sb.append("0000");
            for (int x = 0; x < num; x++) {
                ss = ss1[x];
                // A null item is written as a single space, so it still takes one character slot.
                if (ss == null)
                    ss = " ";
                cnt = ss.length();
                // Only an empty string reaches the "0000" branch. A null item has already become a
                // space.
                if (cnt > 0) {
                    sb.append(padHexPair(Integer.toHexString(cnt)));
                    sb.append(padHexPair(Integer.toHexString(cnt >> 8 & 255)));
                    for (int i = 0; i < cnt; i++) {
                        char ch1 = ss.charAt(i);
                        sb.append(padHexPair(Integer.toHexString(ch1)));
                        sb.append(padHexPair(Integer.toHexString(ch1 >> 8 & 255)));
                    }

                } else
                    sb.append("0000");
            }

            // The hex data is emitted inside an "[if gte mso 9]" conditional comment, under the
            // run written for the field.
            Element e = writeCharRun(elem, textRun.getCellRef(), false, false);
            e.addIFComment("[if gte mso 9]").addElement("xml").addElement(new QName("data", this.context.wordNamespace))
                    .addText(sb.toString().toUpperCase(), false);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the OLE link ranges of the document and gives each one a unique "OLE_LINK" bookmark name.
     */
    private void loadOleLinks() {
        try {
            CommentManager cmMgr;
            Vector objList;
            int num;
            cmMgr = (CommentManager) this.docContext.getHandler(1);
            objList = cmMgr.getOleLinks();
            num = objList.size();
            // With no OLE links, the link vectors stay unassigned and firstPage is left unchanged.
            if (num <= 0)
                return;
            this.oleLinkStarts = new Vector(num);
            this.oleLinkEnds = new Vector(num);
            this.linkFieldStarts = new Vector(num);
            this.linkFieldEnds = new Vector(num);
            this.oleLinkNames = new Vector(num);
            this.bounds = new IntList(num);
            int start_num = 1;
            int numCharts = this.bookmarkNames.size();
            for (int i = 0; i < num; i++) {
                long size[];
                size = (long[]) objList.elementAt(i);
                // A null entry stops processing of every later link. Links added before it are
                // kept.
                if (size == null)
                    return;
                // Each entry must hold five values: the link range [0,1), the field range [2,3)
                // and a type in [4]. Empty, reversed or negative ranges are skipped without using
                // up a number.
                if (size.length != 5 || size[1] <= size[0] || size[3] <= size[2] || size[0] <= -1L || size[2] <= -1L)
                    continue;
                String name = "OLE_LINK".concat(String.valueOf(start_num++));
                // The new name is checked case-insensitively against every bookmark name,
                // including OLE_LINK names added earlier in this loop.
                if (numCharts != 0) {
                    int xx = this.bookmarkNames.size();
                    for (int x = 0; x < xx; x++)
                        if (name.equalsIgnoreCase((String) this.bookmarkNames.elementAt(x))) {
                            // On a clash, the next number is taken and x = -1 restarts the scan
                            // from the first name. The bookmark is added only once a full pass
                            // finds no clash.
                            name = "OLE_LINK".concat(String.valueOf(start_num++));
                            x = -1;
                        } else if (x == xx - 1) {
                            this.bookmarkStarts.addElement(size[0]);
                            this.bookmarkEnds.addElement(size[1]);
                            this.bookmarkNames.addElement(name);
                        }
                } else {
                    this.bookmarkStarts.addElement(size[0]);
                    this.bookmarkEnds.addElement(size[1]);
                    this.bookmarkNames.addElement(name);
                }
                // These six vectors stay parallel: index i in each refers to the same link.
                this.oleLinkStarts.addElement(size[0]);
                this.oleLinkEnds.addElement(size[1]);
                this.linkFieldStarts.addElement(size[2]);
                this.linkFieldEnds.addElement(size[3]);
                this.bounds.add((int) size[4]);
                this.oleLinkNames.addElement(name);
            }

            // firstPage is set to true only when at least one valid link was found.
            if (this.oleLinkStarts.size() > 0) {
                this.firstPage = true;
            }
        } catch (Exception _ex) {
            this.firstPage = false;
            ObjectLayouter.logException(_ex);
        }
        return;
    }

    /**
     * Drops the active "OLE_LINK" bookmarks that end at the given position.
     */
    private void removeOleLinks(long pos) {
        try {
            // i advances only when nothing is removed, because removeElementAt shifts the next
            // entry into slot i.
            for (int i = 0; i < this.activeEnds.size(); ) {
                // Only OLE_LINK bookmarks are dropped here. Other bookmarks ending at the same
                // position stay active.
                if (((Long) this.activeEnds.elementAt(i)).longValue() == pos && ((String) this.activeNames.elementAt(i)).startsWith("OLE_LINK")) {
                    this.activeNames.removeElementAt(i);
                    this.activeStarts.removeElementAt(i);
                    this.activeEnds.removeElementAt(i);
                } else {
                    i++;
                }
            }

            // isChart tracks whether any active bookmark is left. It is cleared whenever the
            // active lists become empty.
            if (this.activeEnds.size() == 0) {
                this.isChart = false;
            }
        } catch (Exception _ex) {
            ObjectLayouter.logException(_ex);
        }
        return;
    }

    /**
     * Writes the start (mode 0) or the end (mode 1) of a LINK field.
     */
    private void writeLinkField(Element elem, TextRun textRun, int linkIdx, int mode) {
        String id;
        StringBuffer sb;
        StringBuffer link;
        Element fldElem, e;
        int len;

        if (mode == 0) {
            // Starting a link consumes its name and type entry. Later links shift down, so linkIdx
            // refers to the current position in these lists.
            id = (String) this.oleLinkNames.elementAt(linkIdx);
            int type = this.bounds.get(linkIdx);
            this.oleLinkNames.removeElementAt(linkIdx);
            this.bounds.removeAt(linkIdx);
            sb = new StringBuffer("LINK Word.Document.8 \"");
            link = new StringBuffer();
            len = this.file.length();
            // Backslashes in the file path are doubled for the field code. For example, C:\a.doc
            // becomes C:\\a.doc.
            for (int i = 0; i < len; i++) {
                char ch = this.file.charAt(i);
                if (ch == '\\')
                    link.append('\\');
                link.append(ch);
            }
            sb.append(link);
            sb.append("\" ");
            sb.append(id);
            // Type 1 ends the field code with \a \r. Any other type ends it with \a \t.
            if (type == 1)
                sb.append(" \\a \\r");
            else
                sb.append(" \\a \\t");
            // Export mode 5 writes the field as a conditional element. Other modes write it as a
            // conditional comment.
            if (this.exportMode == 5) {
                fldElem = elem.addIFElement("[if supportFields]", (short) 15);
            } else {
                fldElem = elem.addIFComment("[if supportFields]");
            }
            e = writeRevisionRun(fldElem.addElement("SPAN"), textRun.getCellRef(), false, false);
            writeFieldBegin(e);
            e.addText(sb.toString(), false);
            // The separator is added to fldElem, not to the span, so the result text that follows
            // sits after the span.
            writeFieldSeparator(fldElem);
        } else if (mode == 1) {
            if (this.exportMode == 5) {
                fldElem = elem.addIFElement("[if supportFields]", (short) 15);
            } else {
                fldElem = elem.addIFComment("[if supportFields]");
            }
            e = writeRevisionRun(fldElem.addElement("SPAN"), textRun.getCellRef(), false, false);
            writeFieldEnd(e);
            // firstPage is cleared once no field ends remain. This method itself never removes
            // from linkFieldEnds.
            if (this.linkFieldEnds.size() == 0) {
                this.firstPage = false;
            }
        }
    }

    /**
     * Initializes the bookmark lists and collects the document's bookmarks.
     */
    private void initBookmarks() {
        // All bookmark lists start out empty here. Both loadOleLinks and selectBookmarks depend on
        // these being non-null.
        this.bookmarkStarts = new Vector();
        this.bookmarkEnds = new Vector();
        this.bookmarkNames = new Vector();
        this.activeStarts = new Vector();
        this.activeEnds = new Vector();
        this.activeNames = new Vector();
        showGrid = new Vector();
        this.hiddenRows = new Vector();
        this.collectBookmarks(63, bookmarkStarts, bookmarkEnds, bookmarkNames);
    }

    /**
     * Collects the bookmark ranges and names of the given layer into the output vectors.
     */
    private void collectBookmarks(int whichLayer, Vector starts, Vector ends, Vector name) {
        try {
            long pos1 = -1L;
            long pos2 = -1L;
            // getFlags gives the number of entries to read. The array from getAllAsArray must be
            // at least that long, or the exception is logged and only the entries collected so far
            // are kept.
            int csize = this.docProps.getFlags(whichLayer);
            if (csize < 1)
                return;

            Object res[];
            Object temp;
            res = this.docProps.getAllAsArray(whichLayer);

            for (int i = 0; i < csize; i++) {
                temp = res[i];
                if (temp == null)
                    continue;
                ShapeElement elem = (ShapeElement) temp;
                int type = elem.getType();
                // Elements of type 7, 8 or 14 are not treated as bookmarks.
                if (type == 7 || type == 8 || type == 14)
                    continue;
                pos1 = this.docContext.getDocOffset(elem.getStartRef());
                pos2 = this.docContext.getDocOffset(elem.getEndRef());
                // The three output vectors grow together, so index i refers to the same bookmark
                // in each.
                starts.addElement(pos1);
                ends.addElement(pos2);
                name.addElement(elem.getName());
            }

        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Selects the bookmarks that lie within the given range as the active ones.
     *
     * @param fromPos first position of the range
     * @param toPos end of the range, exclusive
     */
    private void selectBookmarks(long fromPos, long toPos) {
        long pos1;
        long pos2;
        try {
            this.isChart = false;

            String name;
            int size = this.bookmarkNames.size();
            // With no bookmarks at all, the method returns without clearing the active lists.
            // Whatever they held from before stays.
            if (size < 1)
                return;
            this.activeStarts.clear();
            this.activeEnds.clear();
            this.activeNames.clear();
            showGrid.clear();
            this.hiddenRows.clear();
            pos1 = -1L;
            pos2 = -1L;

            for (int i = 0; i < size; i++) {
                pos1 = (Long) this.bookmarkStarts.elementAt(i);
                pos2 = (Long) this.bookmarkEnds.elementAt(i);
                // Only bookmarks lying fully inside [fromPos, toPos) become active. Reversed
                // ranges are skipped.
                if (pos1 > pos2)
                    continue;
                if (pos1 < fromPos)
                    continue;
                if (pos2 >= toPos)
                    continue;
                name = (String) this.bookmarkNames.elementAt(i);
                this.activeStarts.addElement(pos1);
                // showGrid and hiddenRows keep the start and end values. Later methods remove
                // entries from the active lists but not from these.
                showGrid.addElement(pos1); // keep backup of bookmark start
                this.activeNames.addElement(name);
                this.activeEnds.addElement(pos2);
                this.hiddenRows.addElement(pos2); // keep backup of bookmark end
            }

            if (this.activeNames.size() > 0) {
                this.isChart = true;
            }

        } catch (Exception e) {
            this.isChart = false;
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Writes the bookmarks at the given range and nests the element in spans of the bookmarks spanning it.
     *
     * @param parent element to write into
     * @param fromPos start of the range
     * @param toPos end of the range
     * @return the innermost element
     */
    private Element wrapWithBookmarks(Element parent, long fromPos, long toPos) {
        Element e = parent;
        try {
            long pos1;
            long pos2;

            // Bookmarks ending at fromPos are closed before those starting there are opened. This
            // keeps adjacent bookmarks in document order.
            this.writeEndBookmarks(e, fromPos);
            this.writeBookmarkAnchors(e, fromPos);

            pos1 = -1L;
            pos2 = -1L;

            for (int i = 0; i < this.activeEnds.size(); ) {
                pos1 = (Long) this.activeStarts.elementAt(i);
                pos2 = (Long) this.activeEnds.elementAt(i);
                // A span is added only for a non-empty bookmark that covers the whole range
                // [fromPos, toPos]. Each one adds a nesting level, and the innermost element is
                // returned.
                if (pos2 <= pos1 || pos1 > fromPos || pos2 < toPos) {
                    i++;
                    continue;
                }

                e = e.addElement("SPAN");
                DefaultIValue attrs = new DefaultIValue();
                attrs.addAttribute("mso-bookmark", (String) this.activeNames.elementAt(i));
                CompoundAttribute ca = new CompoundAttribute("style", attrs);
                e.add(ca);
                // A bookmark ending at lastPosition is moved from the active lists into bookmarks3
                // after its span is written.
                if (pos2 == lastPosition) {
                    this.bookmarks3.add((String)this.activeNames.elementAt(i));
                    this.activeNames.removeElementAt(i);
                    this.activeStarts.removeElementAt(i);
                    this.activeEnds.removeElementAt(i);
                } else {
                    i++;
                }
            }

            if (this.activeEnds.size() == 0)
                this.isChart = false;

        } catch (Exception e2) {
            ObjectLayouter.logException(e2);
        }
        // If an exception occurs, the returned element is the deepest span made before the
        // failure.
        return e;
    }

    /**
     * Writes the bookmarks that start at the given position.
     *
     * @param parent element to write into
     * @param pos the position
     */
    private void writeBookmarkAnchors(Element parent, long pos) {
        try {
            Element e;
            long start;
            long end;

            start = -1L;
            end = -1L;

            for (int i = 0; i < this.activeStarts.size(); ) {
                start = (Long) this.activeStarts.elementAt(i);
                end = (Long) this.activeEnds.elementAt(i);
                if (start != pos) {
                    i++;
                    continue;
                }

                // Plain output writes an anchor with a name. Full-style output, and output while
                // writing notes, writes a span with mso-bookmark instead.
                if (!this.cssWriter.fullStyle && !this.exportingNotes) {
                    e = parent.addElement("a");
                    e.addAttribute("name", (String) this.activeNames.elementAt(i));
                } else {
                    e = parent.addElement("SPAN");
                    DefaultIValue attrs = new DefaultIValue();
                    attrs.addAttribute("mso-bookmark", (String) this.activeNames.elementAt(i));
                    CompoundAttribute ca = new CompoundAttribute("style", attrs);
                    e.add(ca);
                }

                // A zero-length bookmark is complete once written, so it is removed at once.
                // Longer ones stay active until their end.
                if (start == end) {
                    this.activeNames .removeElementAt(i);
                    this.activeStarts.removeElementAt(i);
                    this.activeEnds  .removeElementAt(i);
                } else {
                    i++;
                }
            }

            if (this.activeEnds.size() == 0) {
                this.isChart = false;
            }

            return;

        } catch (Exception e2) {
            ObjectLayouter.logException(e2);
        }
    }

    /**
     * Writes every active bookmark ending at the given position and removes each one from the
     * active lists. A zero-length bookmark gets the same anchor or span form as at its start.
     * Others get an mso-bookmark span.
     */
    private void writeEndBookmarks(Element parent, long pos) {
        try {
            Element e;
            long start, end;
            start = -1L;
            end = -1L;

            // i is not advanced after a removal, because the next entry shifts into slot i.
            for (int i = 0; i < this.activeEnds.size(); ) {
                start = (Long) activeStarts.elementAt(i);
                end   = (Long) activeEnds  .elementAt(i);
                if (end != pos) {
                    i++;
                    continue;
                }

                if (start == end) {
                    if (!cssWriter.fullStyle && !exportingNotes) {
                        e = parent.addElement("a");
                        e.addAttribute("name", (String)activeNames.elementAt(i));
                    } else {
                        e = parent.addElement("SPAN");
                        DefaultIValue attrs = new DefaultIValue();
                        attrs.addAttribute("mso-bookmark",(String)activeNames.elementAt(i));
                        CompoundAttribute ca = new CompoundAttribute("style", attrs);
                        e.add(ca);
                    }
                } else {
                    e = parent.addElement("SPAN");
                    DefaultIValue attrs = new DefaultIValue();
                    attrs.addAttribute("mso-bookmark", (String) this.activeNames.elementAt(i));
                    CompoundAttribute ca = new CompoundAttribute("style", attrs);
                    e.add(ca);

                }

                this.activeNames.removeElementAt(i);
                this.activeStarts.removeElementAt(i);
                this.activeEnds.removeElementAt(i);
            }

            if (this.activeEnds.size() == 0) {
                this.isChart = false;
            }

        } catch (Exception e2) {
            ObjectLayouter.logException(e2);
        }
    }

    /**
     * Writes name anchors for bookmarks starting at the given position, but only in plain output
     * that is not writing notes. In other cases nothing is written and nothing is removed.
     */
    private void writeStartBookmarks(Element parent, long pos) {
        try {
            Element e;
            long start;
            long end;

            start = -1L;
            end = -1L;
            for (int i = 0; i < this.activeStarts.size(); ) {
                start = (Long) this.activeStarts.elementAt(i);
                end = (Long) this.activeEnds.elementAt(i);
                // A zero-length bookmark is removed after its anchor is written. Longer ones stay
                // active.
                if (start == pos && !this.cssWriter.fullStyle && !this.exportingNotes) {
                    e = parent.addElement("a");
                    e.addAttribute("name", (String) this.activeNames.elementAt(i));
                    if (start == end) {
                        this.activeNames.removeElementAt(i);
                        this.activeStarts.removeElementAt(i);
                        this.activeEnds.removeElementAt(i);
                    } else {
                        i++;
                    }
                } else {
                    i++;
                }

            }

        } catch (Exception e2) {
        }
    }

    /**
     * Each bookmark span is nested inside the previous one; the pending list is always cleared,
     * even on failure, so names are not written twice.
     */
    private void addBookmarkSpans(Element element) {
	try {
	    Element e = element;
	    Element current = e;
	    int n = bookmarks3.size();
	    for(int i = 0; i < n; i++) {
		Element e2 = current.addElement("SPAN");
		DefaultIValue p2 = new DefaultIValue();
		p2.addAttribute("mso-bookmark", (String)bookmarks3.elementAt(i));
		CompoundAttribute ca = new CompoundAttribute("style", p2);
		e2.add(ca);
		current = e2;
	    }
	    bookmarks3.clear();
	} catch(Exception e) {
	    bookmarks3.clear();
	    ObjectLayouter.logException(e);
	}
    }

    /**
     * Each paragraph string is written from the cursor where the previous one ended, e.g. strings
     * of lengths 3 and 4 from cursor 10 cover 10–13 and 13–17.
     */
    private void writeSegments(AppContext2 appContext, Element container, final TextRun textRun, long cursor) throws Exception { // The run is written in fragments
	long cursor0 = cursor;
	Element e;
	final int n = paragraphs.size();
	for(int i = 0; i < n; i++) {
	    e = container;
	    final String s = (String)paragraphs.elementAt(i);
	    long cursor1 = cursor0;
	    cursor0 += s.length();
	    if(chartsEnabled)
		e = wrapWithBookmarks(container, cursor1, cursor0);
	    emitCharRun(appContext, e, textRun, cursor1, s);
	}
    }

    private void flushAnchors(Element container, TextRun textRun, long cp) {
	writeCommentReferences(container, cp);
	writeEndingReferences(container, cp, cp);
	writeAnchors(writeCharRun(container, textRun.getCellRef(), false, false), cp);
	int n3 = anchorStarts.size();
	for(int i = 0; i < n3; i++) {
	    // Pending ends are moved into cellFormulas/cellFormats, keeping both lists in step by
	    // index, so later runs write continuations and the final anchor.
	    cellFormulas.addElement((Long)anchorStarts.get(i));
	    cellFormats.add(anchorIds2.get(i));
	}
	anchorStarts.clear();
	anchorIds2.clear();
	refreshCommentFlag();
    }

    private void writeCommentList(AppContext2 appContext, Element container) {
	Element rootElement = container.addElement("DIV");
	DefaultIValue propertyAggregator = new DefaultIValue();
	propertyAggregator.setQuoteStrategy(2);
	CompoundAttribute compoundAttr = new CompoundAttribute("style", propertyAggregator);
	propertyAggregator.addAttribute("mso-element", "comment-list");
	rootElement.add(compoundAttr);
	Element ie1 = rootElement.addIFElement("[if !supportAnnotations]", (short)15).addElement("hr");
	ie1.addAttribute("align", "left");
	ie1.addAttribute("size", "1");
	ie1.addAttribute("width", "33%");
	ISolidObject co = null;
	String s2 = null;
	int n = comments.size();
	for (int i = 0; i < n; i++) {
	    co = (ISolidObject)comments.get(i);
	    // Comments without content are skipped, but numbering still follows the list index, so
	    // gaps can appear.
	    if(co.getDataByPointer() != null) {
		s2 = docContext.getSettings().resolveAuthor(co.getWpCommentAuthor());
		Element e2 = rootElement.addElement("DIV");
		DefaultIValue p2 = new DefaultIValue();
		CompoundAttribute ca = new CompoundAttribute("style", p2);
		p2.addAttribute("mso-element", "comment");
		e2.add(ca);
		Element elem3 = e2.addElement("DIV");
		// The number is the comment's list index plus one, matching the _anchor_ ids made by
		// writeCommentReferences and writeAnchors, so indexes must not be renumbered between the
		// two passes.
		String number = Integer.toString(i + 1);
		elem3.addAttribute("id", "_com_" + number);
		elem3.addAttribute("class", "msocomtxt");
		elem3.addAttribute("onmouseover", "msoCommentShow('_anchor_" + number + "','" + "_com_" + number + "')");
		elem3.addAttribute("onmouseout", "msoCommentHide('_com_" + number + "')");
		Element e4 = elem3.addElement("SPAN");
		p2 = new DefaultIValue();
		ca = new CompoundAttribute("style", p2);
		if(s2 == null)
		    s2 = "Unknown";
		// commentCounter is left at the index of the last comment written.
		commentCounter = i;
		p2.addAttribute("mso-comment-author", s2);
		e4.add(ca);
		writeComment(appContext, co, elem3, 7);
	    }
	}
    }

    protected void writeComment(AppContext2 context, ISolidObject co, Element container, int whatToExport) {
	try {
	    exportMode = whatToExport;
	    // Type 28 turns on baseline alignment for this object only; it is reset after the rows are
	    // written.
	    if(co.getObjectType() == 28)
		cssWriter.baselineAlign = true;
	    TextContent content = (TextContent)co.getDataByPointer();
	    RowSpanElement rowSpan = content.getContent();
	    if(rowSpan != null) {
		exportingHeaders = false;
		chartsEnabled = false;
		int row1 = rowSpan.getStartRow(docContext);
		long cursor1 = rowSpan.getStartPosition(docContext);
		long cursor3 = rowSpan.getEndPosition(docContext);
		initRange(cursor1, cursor3);
		int row0 = rowSpan.getLastRow();
		for(int i = row1; i <= row0; i++) {
		    // In mode 7 the first row is flagged so it is written in compact form.
		    if(exportMode == 7 && i == row1) {
			flagB4 = true;
			compactMode = true;
		    }
		    // writeItem returns the element that the next row is added to, so rows are chained
		    // rather than all added to the original container.
		    container = writeItem(context, container, cellRange.getAllAsArray(i), cellRange.getIndexAt(i), null);
		}
	    }
	    cssWriter.baselineAlign = false;
	} catch(Exception e) {
	    ObjectLayouter.logException(e);
	}
    }

    private void initRange(long cursor0, long end) {
	// In debug mode range filtering is skipped and header export is off.
	if(AppContext2.debugMode)
	    exportingHeaders = false;
	else
	    filterRanges(cursor0, end);
	selectBookmarks(cursor0, end);
    }

    private void writeCommentedText(AppContext2 appContext, Element container, final TextRun textRun, long cursor, final String s0) {
	long end = cursor + s0.length();
	// A null or single-piece split falls back to the whole string, so writeSegmentList always has
	// at least one segment.
	outlineItems = DocUtil.splitByRanges(s0, cursor, end, anchorPositions);
	if(outlineItems == null)
	    outlineItems = new Vector();
	if(outlineItems.size() < 2)
	    outlineItems.addElement(s0);
	refreshCommentFlag();
	writeSegmentList(appContext, container, textRun, cursor, end);
	outlineItems.clear();
    }

    private void refreshCommentFlag() {
	// This only ever clears hasComments; it is set in collectComments.
	int n1 = anchorPositions.size();
	if(n1 == 0)
	    hasComments = false;
    }

    private void collectComments() {
	Object[] list = cellRange.getAllAsArray(65);
	if(list == null)
	    return;
	ISolidObject co = null;
	int commentStart = -1;
	long mappedStart1 = -1L;
	long mappedStart0 = -1L;
	cellStyles = new Vector();
	cellValues = new Vector();
	comments = new Vector();
	commentIds = new IntList();
	anchorPositions = new TreeSet();
	bookmarks4 = new ArrayList();
	commentLabels = new HashMap();
	long l4;
	// mapPosition(0L) is used as the document size for clamping comment ranges.
	final long docSize = docContext.mapPosition(0L);
	final int n = list.length;
	for(int i = 0; i < n; i++) {
	    if(list[i] == null)
		continue;
	    co = (ISolidObject)list[i];
	    comments.addElement(co);
	    final int size = comments.size();
	    // commentIds holds the index into comments, so the ids match the one-based numbers used in
	    // _com_ and _anchor_ elements.
	    commentIds.add(size - 1);
	    // Times are stored in the same order as comments and read by id when writing
	    // mso-comment-date.
	    bookmarks4.add(Long.valueOf(co.getWpCommentTimeByPointer()));
	    SolidContentInterface scnt = co.getDataByPointer();
	    if(scnt != null && scnt instanceof TextContent) {
		TextContent content = (TextContent)scnt;
		RowSpanElement rowSpan = content.getContent();
		if(rowSpan != null) {
		    int row1 = rowSpan.getStartRow(docContext);
		    Object tr = cellRange.getAt(row1, 1);
		    if(tr != null) {
			TextRun tr0 = (TextRun)tr;
			String s0 = tr0.getText();
			if(s0 != null) {
			    int p0 = s0.indexOf("[") + 1;
			    // The label is taken between the first "[" and a suffix of two characters plus the
			    // digits of the running counter; e.g. with text "[ab12]" and counter becoming 1,
			    // p0 is 1 and p1 is 6 - 2 - 1 = 3, giving "ab".
			    int p1 = s0.length() - 2 - Integer.toString(++commentCounter).length();
			    // The bounds check skips the label when there is no "[" (p0 is 0 only if p1 is
			    // also too small) or when the text is too short for the suffix.
			    if(p0 < p1 && p1 <= s0.length())
				commentLabels.put(size - 1, s0.substring(p0, p1));
			}
		    }
		}
	    }
	    commentStart = co.getWpCommentStart();
	    long l3 = docContext.mapCp(commentStart);
	    int end1 = co.getWpCommentEnd();
	    l4 = docContext.mapCp(end1);
	    if(l4 >= l3) {
		if(l3 >= 0L && l4 <= docSize) {
		    cellStyles.addElement(l3);
		    cellValues.addElement(l4);
		} else { // Clamp the range to the document
		    if(l3 < 0L)
			l3 = 0L;
		    else if(l3 > docSize)
			l3 = l4 = docSize;
		    if(l4 < 0L)
			l3 = l4 = 0L;
		    else if(l4 > docSize)
			l4 = docSize;
		    cellStyles.addElement(l3);
		    cellValues.addElement(l4);
		}
	    } else { // Reversed range
		if(l4 >= 0L && l3 <= docSize) {
		    cellStyles.addElement(l4);
		    cellValues.addElement(l3);
		} else {
		    if(l4 < 0L)
			l4 = 0L;
		    else if(l4 > docSize)
			l3 = l4 = docSize;
		    if(l3 < 0L)
			l3 = l4 = 0L;
		    else if(l3 > docSize)
			l3 = docSize;
		    cellStyles.addElement(l4);
		    cellValues.addElement(l3);
		}
	    }
	    // Both ends are recorded, in their clamped form, so splitByRanges can break text runs at
	    // every comment boundary.
	    anchorPositions.add(l3);
	    anchorPositions.add(l4);
	}
	// The working lists for pending anchors are created only when at least one comment exists.
	if(comments.size() > 0) {
	    cellFormats = new IntList();
	    cellFormulas = new Vector();
	    hasComments = true;
	    anchorStarts = new Vector();
	    anchorIds2 = new IntList();
	}
    }

    private void writeSegmentList(AppContext2 appContext, Element container, final TextRun textRun, long cursor, long end) {
	final int n = outlineItems.size();
	for(int i = 0; i < n; i++) {
	    final String s0 = (String)outlineItems.elementAt(i);
	    // Each later segment starts where the previous one ended, not at the caller's cursor.
	    if(i > 0)
		cursor = end;
	    end = cursor + s0.length();
	    writeCommentReferences(container, cursor);
	    Element HEAD = writeEndingReferences(container, cursor, end);
	    HEAD = writeContinuation(appContext, HEAD, cursor, textRun, null);
	    writeAnchors(writeCharRun(container, textRun.getCellRef(), false, false), end);
	    try {
		// Skip leading 0x7 characters
		String s1 = s0;
		// Leading 0x7 characters are dropped; a segment made only of them writes no text but still
		// gets its comment markup.
		while(s1.length() > 0 && s1.charAt(0) == 0x7)
		    s1 = s1.substring(1);
		if(s1.length() > 0)
		    emitSplitText(appContext, HEAD, textRun, cursor, s1);
	    } catch(Exception e) {
		ObjectLayouter.logException(e);
	    }
	    int n3 = anchorStarts.size();
	    // Same transfer as in flushAnchors, done after every segment so a comment opened in this
	    // segment continues into the next.
	    for (int j = 0; j < n3; j++) {
		cellFormulas.addElement((Long)anchorStarts.get(j));
		cellFormats.add(anchorIds2.get(j));
	    }
	    anchorStarts.clear();
	    anchorIds2.clear();
	}
	refreshCommentFlag();
    }

    private void writeCommentReferences(Element container, long position) {
	if(cellStyles.size() <= 0)
	    return;
	Element HEAD = null;
	int i = 0;
	// Only index 0 is ever examined: each match removes it and shrinks n, so the loop emits
	// references while the head range starts at position and ends at position or position + 1, and
	// returns at the first mismatch.
	for(int n = cellStyles.size(); i < n; n--) {
	    // Only the first pending range is checked; stop once it does not start and end here
	    if(position != ((Long)cellStyles.elementAt(i)).longValue() || position != ((Long)cellValues.elementAt(i)).longValue() && position != ((Long)cellValues.elementAt(i)).longValue() - 1L)
		return;
	    int cid = commentIds.get(i);
	    HEAD = null;
	    if(cssWriter.fullStyle || exportingNotes)
		HEAD = container.addElement("SPAN");
	    else
		HEAD = container.addElement("a");
	    DefaultIValue p0 = new DefaultIValue();
	    CompoundAttribute attr = new CompoundAttribute("style", p0);
	    String name = (String)commentLabels.get(cid);
	    if(name == null)
		name = "u";
	    p0.addAttribute("mso-comment-reference", name + "_" + Integer.toString(cid + 1));
	    if(calendar == null)
		calendar = Calendar.getInstance();
	    p0.addAttribute("mso-comment-date", DocUtil.formatDate(((Long)bookmarks4.get(cid)).longValue(), true, calendar));
	    HEAD.add(attr);
	    HEAD = container.addIFElement("[if !supportAnnotations]", (short)15).addElement("a");
	    HEAD.addAttribute("class", "msocomanchor");
	    HEAD.addAttribute("id", "_anchor_" + Integer.toString(cid + 1));
	    HEAD.addAttribute("onmouseover", "msoCommentShow('_anchor_" + Integer.toString(cid + 1) + "','" + "_com_" + Integer.toString(cid + 1) + "')");
	    HEAD.addAttribute("onmouseout", "msoCommentHide('_com_" + Integer.toString(cid + 1) + "')");
	    HEAD.addAttribute("href", "#_mso_" + Integer.toString(cid + 1));
	    HEAD.addText("[" + name + Integer.toString(cid + 1) + "]");
	    cellStyles.remove(i);
	    cellValues.remove(i);
	    commentIds.removeAt(i);
	}
    }

    private Element writeEndingReferences(Element container, long start, long end) {
	if(cellStyles.size() <= 0)
	    return container;
	Element HEAD = container;
	int i = 0;
	int n = cellStyles.size();
	while(i < n) {
	    // A range opened here is wrapped by nesting: each match adds its element inside the
	    // previous one, and its end is moved to anchorStarts so the anchor is written when that
	    // end is reached.
	    if(start == ((Long)cellStyles.elementAt(i)).longValue() && end <= ((Long)cellValues.elementAt(i)).longValue()) {
		int cid = commentIds.get(i);
		if(cssWriter.fullStyle || exportingNotes)
		    HEAD = HEAD.addElement("SPAN");
		else
		    HEAD = HEAD.addElement("a");
		DefaultIValue p0 = new DefaultIValue();
		CompoundAttribute attr = new CompoundAttribute("style", p0);
		String name = (String)commentLabels.get(cid);
		if(name == null)
		    name = "u";
		p0.addAttribute("mso-comment-reference", name + "_" + Integer.toString(cid + 1));
		HEAD.add(attr);
		anchorStarts.addElement((Long)cellValues.get(i));
		anchorIds2.add(commentIds.get(i));
		cellStyles.remove(i);
		cellValues.remove(i);
		commentIds.removeAt(i);
		// Removing index i shifts the next entry into place, so i is not advanced after a match.
		n--;
		continue;
	    }
	    i++;
	}
	return HEAD;
    }

    private Element writeContinuation(AppContext2 appContext, Element container, long cursor, TextRun textRun, String string) {
	Element HEAD = container;
	final int n = cellFormulas.size();
	if(n > 0) {
	    for(int i = 0; i < n; i++) {
		// Every comment whose end lies beyond the cursor gets another nested continuation span, so
		// text after a break still belongs to all open comments.
		if(cursor < ((Long)cellFormulas.elementAt(i)).longValue()) {
		    HEAD = HEAD.addElement("SPAN");
		    DefaultIValue p0 = new DefaultIValue();
		    CompoundAttribute attr = new CompoundAttribute("style", p0);
		    p0.addAttribute("mso-comment-continuation", Integer.toString(cellFormats.get(i) + 1));
		    HEAD.add(attr);
		}
	    }
	}
	if(string != null) {
	    try {
		emitSplitText(appContext, HEAD, textRun, cursor, string);
	    } catch(Exception e) {
		ObjectLayouter.logException(e);
	    }
	}
	return HEAD;
    }

    private Element writeAnchors(Element container, long position) {
	int n = cellFormulas.size();
	int n2 = anchorStarts.size();
	if(n <= 0 && n2 <= 0)
	    return container;
	Element HEAD;
	int i = 0;
	while (i < n) {
	    if (position == ((Long)cellFormulas.elementAt(i)).longValue()) {
		int cid = cellFormats.get(i);
		Element ie1 = container.addIFElement("[if !supportAnnotations]", (short)15);
		if (cssWriter.fullStyle || exportingNotes)
		    HEAD = ie1.addElement("SPAN");
		else
		    HEAD = ie1.addElement("a");
		HEAD.addAttribute("class", "msocomanchor");
		HEAD.addAttribute("id", "_anchor_" + Integer.toString(cellFormats.get(i) + 1));
		HEAD.addAttribute("onmouseover", "msoCommentShow('_anchor_" + Integer.toString(cid + 1) + "','" + "_com_" + Integer.toString(cid + 1) + "')");
		HEAD.addAttribute("onmouseout", "msoCommentHide('_com_" + Integer.toString(cid + 1) + "')");
		HEAD.addAttribute("href", "#_mso_" + Integer.toString(cid + 1));
		String name = (String)commentLabels.get(cid);
		if(name == null)
		    name = "u";
		HEAD.addText("[" + name + Integer.toString(cid + 1) + "]");
		// Removing the end from anchorPositions lets refreshCommentFlag clear hasComments once the
		// last anchor is written.
		Long l0 = (Long)cellFormulas.remove(i);
		cellFormats.removeAt(i);
		anchorPositions.remove(l0);
		n--;
		continue;
	    }
	    i++;
	}
	// Entries from anchorStarts are written but not removed here; callers move them into
	// cellFormulas and clear the list afterwards.
	for (int j = 0; j < n2; j++) {
	    if (position == ((Long)anchorStarts.elementAt(j)).longValue()) {
		int cid = anchorIds2.get(j);
		HEAD = container.addIFElement("[if !supportAnnotations]", (short)15).addElement("a");
		HEAD.addAttribute("class", "msocomanchor");
		HEAD.addAttribute("id", "_anchor_" + Integer.toString(cid + 1));
		HEAD.addAttribute("onmouseover", "msoCommentShow('_anchor_" + Integer.toString(cid + 1) + "','" + "_com_" + Integer.toString(cid + 1) + "')");
		HEAD.addAttribute("onmouseout", "msoCommentHide('_com_" + Integer.toString(cid + 1) + "')");
		HEAD.addAttribute("href", "#_mso_" + Integer.toString(cid + 1));
		String name = (String)commentLabels.get(cid);
		if(name == null)
		    name = "u";
		HEAD.addText("[" + name + Integer.toString(cid + 1) + "]");
	    }
	}
	return container;
    }

    private void writePageBreak(Element container, RowSpanElement rowSpan) {
	CellRef cursor = rowSpan.asCursor();
	int type = attrQuery.getIndex2(cursor);
	Element HEAD = container.addElement("BR");
	HEAD.addAttribute("clear", "all");
	DefaultIValue p0 = new DefaultIValue();
	CompoundAttribute attr = new CompoundAttribute("style", p0);
	// Types 0, 2 and 3 map to page breaks, 1 to auto and 4 to a column break; any other value
	// writes only the section-break type.
	if(type == 0)
	    p0.addAttribute("page-break-before", "always");
	else if(type == 2)
	    p0.addAttribute("page-break-before", "left");
	else if(type == 3)
	    p0.addAttribute("page-break-before", "right");
	else if(type == 1) // auto
	    p0.addAttribute("page-break-before", "auto");
	else if(type == 4)
	    p0.addAttribute("mso-column-break-before", "always");
	p0.addAttribute("mso-break-type", "section-break");
	HEAD.add(attr);
    }

    private void writeTextDecorations() {
	int[] revisionTypes = docContext.getSettings().getRevisionTypes();
	int trackOptions = docContext.getRevisionMode();
	// Only revision modes 0 and 2 write the insert and delete styles.
	if(revisionTypes == null || trackOptions != 0 && trackOptions != 2)
	    return;
	final int n = revisionTypes.length;
	int item = 0;
	String value = null;
	if(firstRow) {
	    Element eival = currentElement2.addIFElement("span.msoins", (short)20);
	    eival.addAttribute("mso-style-type", "export-only");
	    // Index 0 holds the insert style and index 1 its colour; a missing style falls back to
	    // single underline.
	    if(n > 0) {
		item = revisionTypes[0];
		switch(item) {
		    case -1:
		    case 0: // None
			eival.addAttribute("text-decoration", "none");
			break;
		    case 1: // Bold
			eival.addAttribute("text-decoration", "none");
			eival.addAttribute("font-weight", "bold");
			break;
		    case 2: // Italic
			eival.addAttribute("text-decoration", "none");
			eival.addAttribute("font-style", "italic");
			break;
		    case 3: // Single underline
			eival.addAttribute("text-decoration", "underline");
			eival.addAttribute("text-underline", "single");
			break;
		    case 4: // Double
			eival.addAttribute("text-decoration", "underline");
			eival.addAttribute("text-underline", "double");
			break;
		    case 5: // Strike
			eival.addAttribute("text-decoration", "line-through");
			break;
		    default:
			eival.addAttribute("text-decoration", "underline");
			eival.addAttribute("text-underline", "single");
		}
	    } else {
		eival.addAttribute("text-decoration", "underline");
		eival.addAttribute("text-underline", "single");
	    }
	    if(n > 1) {
		value = colorNameOf(revisionTypes[1]);
		if(value != null)
		    eival.addAttribute("color", value);
	    }
	}
	if(deleteMarkup) {
	    Element eival = currentElement2.addIFElement("span.msodel", (short)20);
	    eival.addAttribute("mso-style-type", "export-only");
	    // Index 2 holds the delete style and index 3 its colour; a missing style falls back to
	    // line-through.
	    if(n > 2) {
		item = revisionTypes[2];
		switch(item) {
		    case -1:
		    case 0:	// None
		    case 6:
		    case 7:
		    case 8:
			eival.addAttribute("text-decoration", "none");
			break;
		    case 1: // Bold
			eival.addAttribute("text-decoration", "none");
			eival.addAttribute("font-weight", "bold");
			break;
		    case 2: // Italic
			eival.addAttribute("text-decoration", "none");
			eival.addAttribute("font-style", "italic");
			break;
		    case 3: // Single underline
			eival.addAttribute("text-decoration", "underline");
			eival.addAttribute("text-underline", "single");
			break;
		    case 4: // Double
			eival.addAttribute("text-decoration", "underline");
			eival.addAttribute("text-underline", "double");
			break;
		    case 5: // Strike
			eival.addAttribute("text-decoration", "line-through");
			break;
		    default:
			eival.addAttribute("text-decoration", "underline");
			eival.addAttribute("text-underline", "single");
			break;
		}
	    } else {
		eival.addAttribute("text-decoration", "line-through");
	    }
	    if(n > 3) {
		value = colorNameOf(revisionTypes[3]);
		if(value != null)
		    eival.addAttribute("color", value);
	    }
	}
    }

    /**
     * Maps an index to a CSS color name. Several indexes share a name, and unknown indexes give
     * "red".
     */
    private String colorNameOf(int index) {
        String name;
        switch (index) {
            case 0:
                name = "red";
                break;
            case 1:
            case 2:
                name = "black";
                break;
            case 3:
                name = "blue";
                break;
            case 4:
                name = "aqua";
                break;
            case 5:
                name = "black";
                break;
            case 6:
                name = "gray";
                break;
            case 7:
                name = "lime";
                break;
            case 8:
                name = "silver";
                break;
            case 9:
                name = "fuchsia";
                break;
            case 10:
                name = "olive";
                break;
            case 11:
                name = "fuchsia";
                break;
            case 12:
                name = "red";
                break;
            case 13:
                name = "white";
                break;
            case 14:
                name = "yellow";
                break;
            case 15:
                name = "navy";
                break;
            case 16:
                name = "teal";
                break;
            case 17:
                name = "green";
                break;
            case 18:
                name = "purple";
                break;
            case 19:
                name = "maroon";
                break;
            case 20:
                name = "olive";
                break;
            default:
                name = "red";
                break;
        }
        return name;
    }

    /**
     * Writes one shape into the element. Layout type 6 content gets a SPAN wrapper that shifts it
     * by the part cut off by scaling. For example, a height of 100 and scale 0.8 give a delta of
     * 0.2, so the shift is -(100*0.2/POINT_TO_PIXEL) pt. Any exception is logged and swallowed, so
     * a failing shape never aborts the export.
     */
    private void writeShape(AppContext2 ctx, Element element, ISolidObject shape) {
        try{
            if(shape.getObjectType()==15&&shape.getLayoutType()==6){
                ContentView cv = (ContentView)shape.getDataByPointer();
                float scale = cv.getContentScale();
                float scaleDetla = 0;
                // Scales outside 0..1 leave the delta at 0, so enlarged or negative scales get no
                // raise.
                if(scale<=1&&scale>=0)scaleDetla = 1-scale;
                // inline content is raised by the part cut off by its scale
                int yDelta = -(int) (shape.getHeight()*scaleDetla/DlgUtility.POINT_TO_PIXEL);
                element = element.addElement("SPAN");
                DefaultIValue value = new DefaultIValue();
                value.addAttribute("mso-text-raise", yDelta+"pt");
                value.setQuoteStrategy(2);
                element.add(new CompoundAttribute("style", value));
            }
            Object[] shapeData = null;
            if(shape.getObjectType()==21){
                GroupShape group = (GroupShape)shape;
                ISolidObject[] sols = group.getDirectChild();
                // A group with an empty child array is treated like a plain shape, so its own data
                // is used below.
                if(sols!=null&&sols.length<1)sols = null;
				if(sols!=null){
					shapeData = new Object[sols.length];
					int sl = sols.length;
					for(int i=0;i<sl;i++){
					    if(sols[i]!=null){
					        shapeData[i] = sols[i].getDataByPointer();
					    }
					}
				}
            }           
            if (shapeData == null) {
				shapeData = new Object[1];
				shapeData[0] = shape.getDataByPointer();
			}
			// selections are cleared while writing and restored afterwards
			ISolidObject selectedShape = null;
			TextEditor ted = null;
			long ss=0, se=0;
			int sl = shapeData.length;
			for (int i = 0; i < sl; i++) {
				Object obj = shapeData[i];
				if (obj==null||!(obj instanceof TextContent))
					continue;
				TextContent amo = (TextContent) obj;
				RowSpanElement span = amo.getContent();
				if (span == null)
					continue;
				int rs = span.getStartRow(docContext);
				int re = span.getEndRow();
				for (; rs <= re; rs++) {
					Object[] objs = cellRange.getAllAsArray(rs);
					if (objs == null || objs.length <= 0)continue;
					// Runs are scanned from the last index down. The first selected shape found on
					// a row wins.
					for (int j = cellRange.getIndexAt(rs) - 1; j >= 0; j--) {
						CellRef cellRef = ((TextRun) objs[j]).getCellRef();
						int index = attrQuery.textIndexOf(cellRef);
						// -2 marks a run inside editable text. Its selection range is collapsed
						// through imeBuffer and kept in ss/se for restoring.
						if (index == -2) {
							TextEditor te = amo.getEditor();
							long start = te.getSelectionStart();
							long end = te.getSelectionEnd();
							if (end > start) {
								te.select(0L, 0L);
								ted = te;
								ss = start;
								se = end;
							}
						} else {
							ISolidObject sho = (ISolidObject) cellRange.getAt(49, index);
							if (sho != null && sho.getState() == 1) {
								sho.setState((byte) 0);
								selectedShape = sho;
								break;
							}
						}
					}
				}
				// Only the first selection found is cleared and remembered. Scanning stops there,
				// because only one shape and one text selection can be restored afterwards.
				if(selectedShape!=null||ted!=null)break;
			}

            // Mode 5 always gets a fresh writer with background forced on. Every other mode reuses
            // one cached writer, reconfigured with the current break state (8 with a pending
            // break, 2 otherwise).
            if(exportMode==5){
                BackgroundWriter writer = new BackgroundWriter(hasPendingBreak?8:2,context,this);
                writer.forceBackground = true;
                writer.writeObject(ctx, element, shape, false);
            }else{
                if(backgroundWriter==null){
                    backgroundWriter = new BackgroundWriter(hasPendingBreak?8:2,context,this);
                } else {
                    backgroundWriter.initialize(hasPendingBreak?8:2,context,this);
                }
                backgroundWriter.writeObject(ctx, element, shape, exportMode==1||exportMode==2||exportMode==7);
            }
			// Restores the selection state cleared above, so exporting leaves the editor view as
			// it was.
			if (selectedShape != null) {
				selectedShape.setState((byte) 1);
			}
			if (ted != null) {
				ted.select(ss, se);
			}
        }catch(Exception e){
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Only ever sets hasBorders. A count of zero leaves any earlier true value in place.
     */
    private void detectRevisions(){
        if(cellRange.getFlags(86)>0){
            hasBorders = true;
        }
    }

    /**
     * Writes the table whose anchor is the first run of arr. It returns the element that later
     * content should attach to, which can differ from the input when level blocks are opened or
     * closed. On any early exit or exception the input element is returned unchanged.
     */
    private Element writeTable(AppContext2 ctx, Element element, Object[] arr, HTMLWriter htmlWriter, boolean ignoreWrappedText) {
        try{
            int index = TextRunLookup.lookup(((TextRun) arr[0]).getAttrData(), 16048);
            // The looked-up index must fall within the count reported by getFlags(89). A negative
            // index means the run carries no table.
            if(index>=0&&index<=cellRange.getFlags(89)){
                Object obj = cellRange.getAt(89, index);
                if(!(obj instanceof ShapeNode))return element;
                ShapeNode shapeNode = (ShapeNode)obj;
                if(docContext2==null)return element;
                if(layoutInfo==null){
                    layoutInfo = docContext2.getActiveSheet();
                    if(layoutInfo==null)return element;
                }
                int sheetIndex = shapeNode.getSheetIndex();
                SheetModel2 model = layoutInfo.getSheetAt(sheetIndex);

                if(model==null)return element;
                DoorData cellRange = model.getDoorData();
                if(cellRange==null)return element;
                // pageNumber counts nesting depth and is decremented on the normal exit path. Only
                // the outermost table (depth 1) sets and later clears the linked-table state on
                // cssWriter.
                pageNumber++;
                if(docProps==null)docProps = layoutInfo.getStyleTable();
                Vector vector = null;
                // The span list is cloned because merged ranges are removed from it as their rows
                // are consumed. Removing from the model's own list would change it.
                if (model.getRangeList() != null) {
                    vector = (Vector)model.getRangeList().clone();
                }
                long oldstart = ((TextRun) arr[0]).getStartPosition(docContext);
                // The end position excludes the last two positions of the run. carryOffset moves
                // the start forward when earlier content already reached past it.
                long oldend = ((TextRun) arr[0]).getEndPosition(docContext) -2;
                long end = adjustEndPosition(oldstart, oldend);
                if(carryOffset>oldstart)oldstart = carryOffset;
                element = openLevelBlocks(element, oldstart, end);
                // The pending level shift is consumed once and applies only to the end of the last
                // row.
                int lshift = pendingLevelShift;
                pendingLevelShift = 0;

                CellRef cellRef = ((TextRun) arr[0]).getCellRef();
                int rowCount = shapeNode.getFlipCount();
                int colCount = shapeNode.getAnchor()-1;
                float[] widths = new float[colCount];
                for (int i = 0; i < colCount; i++) {
                    int val = model.getHeightAt(i, 16263);
                    // An unset width (MAX_VALUE) falls back to 25000, which is 25.0 after the
                    // division by 1000.
                    if (Integer.MAX_VALUE == val)val = 25000;
                    widths[i] = val / 1000f;
                }

                boolean oneCol = attrQuery.rowSpanOf(cellRef)==1;
                boolean linked = attrQuery.isLinkedCell(cellRef);
                int align = DocUtil.alignOf(cellRef, cellRange, oneCol, docContext, attrQuery);
                Element wrapper;
                Element table;
                // Only unlinked tables aligned center (1) or right (2) get a DIV wrapper.
                // Otherwise the table is its own wrapper, and later code tests the wrapper name
                // for "DIV" to decide whether to close it.
                if(!linked){
                    if (align == 1) {
                        wrapper = element.addElement("DIV");
                        wrapper.addAttribute("align", "center");
                        // When streaming at top level (a writer and no open controls), start tags
                        // are emitted at once so rows can be flushed and detached one by one.
                        if(htmlWriter!=null&&sdtDepth==0)htmlWriter.writeOpen(wrapper);
                        table = wrapper.addElement("table");
                    } else if (align == 2) {
                        wrapper = element.addElement("DIV");
                        wrapper.addAttribute("align", "right");
                        if(htmlWriter!=null&&sdtDepth==0)htmlWriter.writeOpen(wrapper);
                        table = wrapper.addElement("table");
                    } else {
                        wrapper = element.addElement("table");
                        table = wrapper;
                    }
                }else{
                    wrapper = element.addElement("table");
                    table = wrapper;
                }

                boolean visMark = false;
                Integer logFlag = (Integer)cellRange.getAt(203,0);
                if(logFlag!=null&&logFlag.intValue()!=0){
                    visMark = true;
                }
                int[] apr = DocUtil.colStartsOf(cellRange);
                CellStyle2 style = docProps.getCellStyle(model.getCellStyleId());
                String tableId = writeTableStyle(table, cellRange, model, align, apr, cellRef, shapeNode, linked, visMark);

                if(htmlWriter!=null&&sdtDepth==0)htmlWriter.writeOpen(table);
                if(pageNumber==1){
                    this.cssWriter.linkedTable  = linked;
                    this.cssWriter.tableRuns = attrQuery.getCellAttr((TextRun)arr[0]);
                }
                int merge = 0;
                IntList splitCell = new IntList();
                boolean flag13 = false;
                // flag13 is true only when entry 12 of table 203 is exactly Integer 1.
                if(Integer.valueOf(1).equals(cellRange.getAt(203, 12))){
                    flag13 = true;
                }
                Element prev = table;
                for(int row=0; row<rowCount; row++){
                    // end1 is the column where this row's spans end. The first RowSpanElement
                    // before it supplies the row start. When there is none, the span at end1
                    // supplies both start and end.
                    int end1 = DocUtil.spanEndAt(row,colCount,model);
                    Object obj1 = null;
                    for(int col=0; col<end1; col++){
                        obj1 = TableHelper.getCellObject(model, row, col);
                        if(obj1 instanceof RowSpanElement){
                            break;
                        }
                    }
                    RowSpanElement span = (RowSpanElement)TableHelper.getCellObject(model, row, end1);
                    if(obj1==null)obj1 = span;
                    long f_oldstart = ((RowSpanElement)obj1).getStartPosition(docContext);
                    long f_oldend = span.getEndPosition(docContext) -2;
                    if(carryOffset>f_oldstart)f_oldstart = carryOffset;
                    // The consumed level shift shortens only the last row's range.
                    if(row == rowCount-1) f_oldend -= lshift;
                    Element block = openRangeBlocks(prev, f_oldstart, adjustEndPosition(f_oldstart, f_oldend));

                    DefaultIValue firstBorderSpacer = null;
                    DefaultIValue rowBorderSpacer = null;
                    int fls = -1;
                    int lls = -1;
                    CellStyle2 style2 = null;
                    CellStyle2 style3 = null;
                    int rowborder = model.getFlagAt(row, 16260);
                    boolean repeatHeader = false;
                    if(rowborder>0&&rowborder!=Integer.MAX_VALUE){
                        rowborder = DocUtil.borderWidthOf(rowborder);
                        repeatHeader = model.getFlagAt(row, 16269)==1;
                    }
                    DefaultIValue rowStyle = new DefaultIValue();
                    Element rowGroup;
                    Element rowWrapper;
                    // Rows flagged 1 under 16262 are placed in a THEAD. The row element is then
                    // nested, so rowGroup and rowWrapper differ.
                    if(model.getFlagAt(row, 16262)==1){
                        rowGroup = block.addElement("THEAD");
                        rowWrapper = addRowElement(rowGroup, row, model, rowStyle, rowborder, repeatHeader);
                    }else{
                        rowGroup = addRowElement(block, row, model, rowStyle, rowborder, repeatHeader);
                        rowWrapper = rowGroup;
                    }
                    boolean flag = false;
                    int k = 0;
                    boolean merge_flag = false;
                    boolean hidden = false;
                    int col = 0;
                    while (col < colCount) {
                        CellData cellData = model.getCellData(row, col);
                        // A cell is written only when it holds a RowSpanElement and lies before
                        // end1. Other columns are skipped, or end the row with a right margin.
                        if(cellData!=null&&TableHelper.getCellObject(model, row, col) instanceof RowSpanElement&&col<end1){

                            CellStyle2 cellStyle = docProps.getCellStyle(cellData.getStyleIndex());
                            if(!flag){
                                flag = true;
                                // Columns before the first real cell, less the k merge-end cells
                                // skipped so far, become a left margin placeholder whose width is
                                // the sum of those column widths in pixels. A total of 0 marks the
                                // row hidden, which later forces the misaligned spacer.
                                int sp = col-k;
                                if(sp>0){
                                    int sw = 0;
                                    for(int m = 0; m<sp; m++){
                                        sw += (int) (widths[m] * DlgUtility.POINT_TO_PIXEL);
                                    }
                                    // Any margin placeholder sets merge, which later adds the
                                    // spacer row for misaligned columns.
                                    merge = 1;
                                    if(sw==0)hidden = true;
                                    DefaultIValue marginCell;
                                    marginCell = writePlaceholderCell(rowWrapper, sw, sp, "mso-row-margin-left", rowStyle);
                                    try {
                                        int var = row+1;
                                        if(var< rowCount){
                                            PageLayout pageLayout = shapeNode.getCellAt(var, col-1);
                                            // The margin only takes a bottom border when the next
                                            // row starts at column 0, so its border matches the
                                            // cell below.
                                            if(pageLayout !=null&&!pageLayout.isEmptyPage()&&DocUtil.spanStartAt(var,colCount,model)==0){
                                                style2 = TableHelper.getCellStyle(model, pageLayout.getRange().getRow(), pageLayout.getRange().getCol());
                                                firstBorderSpacer = marginCell;
                                                fls = var;
                                            }
                                        }
                                    } catch (Exception e) {
                                        ObjectLayouter.logException(e);
                                    }
                                }
                            }
                            if(cellStyle==null)cellStyle = new CellStyle2(this.cellRange);
                            // Cells flagged both merge start and end are looked up in the span
                            // list by start column. On the range's start row one cell is written,
                            // spanning all its columns. Rows inside the range and its end row are
                            // skipped over. The range is dropped from the list on its end row, or
                            // at once when it covers a single row.
                            if(vector!=null&&cellStyle.isMergeStart&&cellStyle.isMergeEnd){
                                boolean inside = false;
                                int size = vector.size();
                                for(int m=0; m<size; m++){
                                    CellRange range = (CellRange)vector.get(m);
                                    if(range==null||col!=range.startCol())continue;
                                    int endCol = range.endCol()+1;
                                    int startRow = range.startRow();
                                    if(row==startRow){
                                        float width = 0;
                                        for(int n = col; n<endCol; n++){
                                            width += widths[n];
                                        }
                                        CellData cellData2 = model.getCellData(range.endRow(), col);
                                        if(cellData2!=null){
                                            CellStyle2 newstyle = docProps.getCellStyle(cellData2.getStyleIndex());
                                            if(newstyle!=null){
                                                // The style is cloned before changing it, because
                                                // docProps hands out shared instances. The merged
                                                // cell takes font, fill, number format and alignment
                                                // from the range's last row.
                                                cellStyle = (CellStyle2) cellStyle.clone();
                                                cellStyle.fontId = newstyle.fontId;
                                                cellStyle.fillId = newstyle.fillId;
                                                cellStyle.numFmtId = newstyle.numFmtId;
                                                cellStyle.alignId = newstyle.alignId;
                                            }
                                        }
                                        cellStyle = DocUtil.mergeStyle(cellStyle, docProps, model, row, range.endCol());
                                        writeCell(ctx, rowWrapper,cellRange,model, row, col,rowCount,end1,cellStyle,range,width,flag13,visMark,tableId,style,rowborder,repeatHeader);
                                        // splitCell holds start/end column pairs of multi-column
                                        // merges seen in this table. A merge that crosses an
                                        // earlier one sets merge and discards the list, so the
                                        // list is only used while merge is 0.
                                        if(merge==0&&range.getCellCount()>1){
                                            int pairs = splitCell.size()/2;
                                            for(int n=0; n<pairs; n++){
                                                if((col>splitCell.get(n)&&col<splitCell.get(n+1))||
                                                        (endCol>splitCell.get(n)&&endCol<splitCell.get(n+1))){
                                                    merge = 1;
                                                    splitCell.clear();
                                                    splitCell = null;
                                                    break;
                                                }
                                            }
                                            if(merge==0){
                                                splitCell.add(col);
                                                splitCell.add(endCol);
                                            }
                                        }
                                        col += range.getCellCount();
                                        if(startRow==range.endRow()){
                                            merge_flag = true;
                                            vector.remove(m);
                                        }
                                        inside = true;
                                        break;
                                    }else if(row>startRow&&row<range.endRow()){
                                        col += range.getCellCount();
                                        inside = true;
                                        break;
                                    }else if(row==range.endRow()){
                                        col += range.getCellCount();
                                        vector.remove(m);
                                        inside = true;
                                        break;
                                    }
                                }
                                // A merge-flagged cell that matches no listed range is written as
                                // a plain one-column cell, using a cloned style with both merge
                                // flags cleared.
                                if(!inside){
                                    merge_flag = true;
                                    CellStyle2 newStyle = (CellStyle2) cellStyle.clone();
                                    newStyle.isMergeEnd = false;
                                    newStyle.isMergeStart = false;
                                    writeCell(ctx, rowWrapper,cellRange,model, row, col,rowCount,end1,newStyle,null,widths[col],flag13,visMark,tableId,style,rowborder,repeatHeader);
                                    col++;
                                }
                                continue;
                            }
                            merge_flag = true;
                            writeCell(ctx, rowWrapper,cellRange,model, row, col,rowCount,end1,cellStyle,null,widths[col],flag13,visMark,tableId,style,rowborder,repeatHeader);
                            col++;
                            continue;
                        }
                        // Once a real cell has been written, the first column from which the row
                        // no longer continues ends it. The remaining columns become a right margin
                        // placeholder.
                        if(flag){
                            if(cellData!=null&&col <end1){
                                col++;
                                continue;
                            }
                            int sw = 0;
                            for(int m = col; m<colCount; m++){
                                sw += (int) (widths[m] * DlgUtility.POINT_TO_PIXEL);
                            }
                            merge = 1;
                            DefaultIValue marginCell;
                            marginCell = writePlaceholderCell(rowWrapper, sw, colCount-col, "mso-row-margin-right", rowStyle);
                            try {
                                int var = row+1;
                                if(var< rowCount){
                                    PageLayout pageLayout = shapeNode.getCellAt(var, col);
                                    if(pageLayout !=null&&!pageLayout.isEmptyPage()&&DocUtil.spanEndAt(var,colCount,model)==colCount){
                                        style3 = TableHelper.getCellStyle(model, pageLayout.getRange().getRow(), pageLayout.getRange().getCol());
                                        rowBorderSpacer = marginCell;
                                        lls = var;
                                    }
                                }
                            } catch (Exception e) {
                                ObjectLayouter.logException(e);
                            }
                            break;
                        }
                        col++;
                        // Merge-end cells before the first real cell are counted in k and
                        // subtracted from the left margin width.
                        if(cellData!=null&&docProps.getCellStyle(cellData.getStyleIndex())!=null&&docProps.getCellStyle(cellData.getStyleIndex()).isMergeEnd){
                            k++;
                        }
                    }

                    // Rows that wrote no real cell, or have a zero-width left margin, get a spacer
                    // so the column count stays consistent.
                    if(!merge_flag||hidden){
                        writeMisalignedSpacer(rowWrapper);
                    }

                    Object lastCell = TableHelper.getCellObject(model, row, end1);
                    if(lastCell instanceof RowSpanElement){
                        // The row's second run decides whether the row is hidden and which
                        // revision marks it carries. Rows with fewer than two runs get neither.
                        Object[] objs = cellRange.getAllAsArray(((RowSpanElement)lastCell).getRowKey());
                        if(objs!=null&&objs.length>=2){
                            CellRef cellRef2 = ((TextRun)objs[1]).getCellRef();
                            if(attrQuery.isHiddenCell(cellRef2)){
                                rowStyle.addAttribute("display", "none");
                            }
                            addRevisionAttributes(rowStyle, cellRef2);
                        }
                    }

                    // A style attribute is only added when some property was collected.
                    if(rowStyle.size()>0){
                        rowStyle.setQuoteStrategy(2);
                        rowWrapper.add(new CompoundAttribute("style",rowStyle));
                    }

                    try{
                        if(firstBorderSpacer!=null||rowBorderSpacer!=null){
                            CellStyle2 style4 = docProps.getCellStyle(model.getCellStyleId());
                            if(style4==null){
                                style4 = DocUtil.defaultStyleOf(cellRange);
                            }
                            Integer mi = (Integer)cellRange.getAt(203, 18);
                            Color cor = null;
                            float bw = 0;
                            // -2 means no table-wide border is defined. Color and width then stay
                            // null and 0 when passed to writeBorder.
                            int wt = -2;
                            if(mi!=null&&mi!=-2){
                                wt = mi;
                                Integer ci = (Integer)cellRange.getAt(203,19);
                                if(ci!=null){
                                    cor = TableHelper.toColor(ci);
                                }
                                Float mf = (Float)cellRange.getAt(203, 20);
                                if(mf!=null){
                                    bw = mf;
                                }
                            }
                            // A margin cell takes the border of the cell below it when that cell
                            // has one. Otherwise it falls back to the table style or to the
                            // table-wide border from entries 18 to 20.
                            if(firstBorderSpacer!=null&&style2!=null){
                                if(style2.hasBorder&&style2.borderCode!=-1){
                                    cssWriter.addBorderLine(style2.borderColor,style2.borderCode,style2.borderWidth,firstBorderSpacer,"border-bottom","mso-border-bottom-alt");
                                }else if(style4!=null){
                                    if(fls==0&&!visMark){
                                        if(style4.hasBorder)
                                            cssWriter.addBorderLine(style4.borderColor,style4.borderCode,style4.borderWidth,firstBorderSpacer,"border-bottom","mso-border-bottom-alt");
                                    }else{
                                        cssWriter.addBorderLine(cor,wt,bw,firstBorderSpacer,"border-bottom","mso-border-bottom-alt");
                                    }
                                }
                            }
                            if(rowBorderSpacer!=null&&style3!=null){
                                if(style3.hasBorder&&style3.borderCode!=-1){
                                    cssWriter.addBorderLine(style3.borderColor,style3.borderCode,style3.borderWidth,rowBorderSpacer,"border-bottom","mso-border-bottom-alt");
                                }else if(style4!=null){
                                    if(lls==0&&!visMark){
                                        if(style4.hasBorder)
                                            cssWriter.addBorderLine(style4.borderColor,style4.borderCode,style4.borderWidth,rowBorderSpacer,"border-bottom","mso-border-bottom-alt");
                                    }else{
                                        cssWriter.addBorderLine(cor,wt,bw,rowBorderSpacer,"border-bottom","mso-border-bottom-alt");
                                    }
                                }
                            }
                        }
                    }catch (Exception e) {
                        ObjectLayouter.logException(e);
                    }

                    // Controls ending at this row are closed here. When streaming at top level,
                    // the finished row is written and detached, so the tree never holds more than
                    // one row.
                    Element closed = closeInlineControlsAt(rowGroup, f_oldend);
                    prev = closed.getParent();
                    if(htmlWriter!=null&&sdtDepth==0){
                        htmlWriter.write(closed, true);
                        closed.detach();
                    }
                }
                // When margins or crossing merges occurred, a conditional zero-height row lists
                // every column width in pixels. Renderers without misaligned-column support use it
                // to lay out the grid.
                if(merge!=0){
                    Element tb = table.addIFElement("[if !supportMisalignedColumns]",(short) 15);
                    Element tr = tb.addElement("tr");
                    tr.addAttribute("height", "0");
                    DefaultIValue spacerStyle = new DefaultIValue();
                    spacerStyle.setQuoteStrategy(2);
                    spacerStyle.addAttribute("border", "none");
                    for(int i = 0,ll=widths.length; i<ll; i++){
                        Element tc = tr.addElement("td");
                        tc.addAttribute("width", Integer.toString((int)(widths[i]*DlgUtility.POINT_TO_PIXEL)));
                        tc.add(new CompoundAttribute("style",spacerStyle));
                    }
                    if(htmlWriter!=null&&sdtDepth==0){
                        htmlWriter.writeNode(tb, false, true);
                        tb.detach();
                    }
                }

                // Inside open controls nothing is streamed. The controls ending at the table end
                // are closed, and their parent becomes the insertion point.
                if(sdtDepth>0){
                    Element closed = closeInlineControlsAt(wrapper, oldend);
                    element = closed.getParent();
                    if(htmlWriter!=null&&sdtDepth==0){
                        htmlWriter.write(closed, true);
                        htmlWriter.flush();
                        closed.detach();
                    }
                }else if(htmlWriter!=null){
                    htmlWriter.writeClose(table);
                    table.detach();
                    if("DIV".equals(wrapper.getName())){
                        htmlWriter.writeClose(wrapper);
                        wrapper.detach();
                    }

                    htmlWriter.flush();
                }
                if(pageNumber==1){
                    this.cssWriter.linkedTable = false;
                    this.cssWriter.tableRuns  = null;
                }
                pageNumber--;
            }
        }catch(Exception e){
            ObjectLayouter.logException(e);
        }
        return element;
    }

    /**
     * Adds one style property per revision on the row: type 2 deleted, type 1 inserted, type 12
     * property change. Other types are ignored. The value is the author followed by the formatted
     * date, and a null author is written as "null".
     */
    private void addRevisionAttributes(DefaultIValue rowStyle, CellRef cellRef) {
        int[] ids = attrQuery.getRevisions(cellRef);
        if(ids!=null){
            int num = attrQuery.countRecords(ids);
            for(int i=0; i<num; i++){
                int type = attrQuery.getRecordValue(ids, i);
                String d = DocUtil.formatDate(attrQuery.getRevisionTime(ids, i), false, calendar);
                String author = attrQuery.getRevisionAuthor(ids, i);
                if(type==2){
                    rowStyle.addAttribute("mso-table-deleted", new StringBuilder(String.valueOf(author)).append(" ").append(d).toString());
                }else if(type==1){
                    rowStyle.addAttribute("mso-table-inserted", new StringBuilder(String.valueOf(author)).append(" ").append(d).toString());
                }else if(type==12){
                    rowStyle.addAttribute("mso-table-prop-change", new StringBuilder(String.valueOf(author)).append(" ").append(d).toString());
                }
            }
        }
    }

    private void writeMisalignedSpacer(final Element tableElement) {
        try {
            Element ifTag = tableElement.addIFElement("[if !supportMisalignedRows]", (short)15);
            Element cell = ifTag.addElement("td");
            DefaultIValue style = new DefaultIValue();
            style.setQuoteStrategy(2);
            style.addAttribute("border", "none");
            cell.add(new CompoundAttribute("style", style));
            cell.addAttribute("width", "0");
        }
        catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    private DefaultIValue writePlaceholderCell(final Element rowElement, final int twipsWidth, final int spanCount, final String cssWidthAttr, final DefaultIValue parentStyle) {
        Element td = rowElement.addElement("td");
        DefaultIValue cellStyle = new DefaultIValue();
        cellStyle.setQuoteStrategy(2);
        try {
            td.addAttribute("width", Integer.toString(twipsWidth));
            if (spanCount > 1) {
                td.addAttribute("colspan", Integer.toString(spanCount));
            }
            cellStyle.addAttribute("mso-cell-special", "placeholder");
            cellStyle.addAttribute("border", "none");
            cellStyle.addAttribute("padding", "0pt 0pt 0pt 0pt");
            Element pEl = td.addElement("p");
            pEl.addAttribute("class", "MsoNormal");
            pEl.addText(" ");
            // Converts the pixel width to points. The value is scaled by 1000 before the integer
            // cast so that three decimal places survive, and divided by 1000 again afterwards.
            final float widthPt = DocUtil.toTwips((int)(twipsWidth / DlgUtility.POINT_TO_PIXEL * 1000.0f)) / 1000.0f;
            parentStyle.addAttribute(cssWidthAttr, widthPt + "pt");
        }
        catch (Exception e) {
            ObjectLayouter.logException(e);
        }
        finally {
            // The style is attached in finally, so the cell still carries whatever was set before
            // an exception.
            td.add(new CompoundAttribute("style", cellStyle));
        }
        return cellStyle;
    }

    private void applyBorders(final DefaultIValue style, final CellStyle2 ci, CellStyle2 parentCi, final int col, final int row, final int endCol, final int endRow, final DoorData wrapper, final boolean firstRowOfSpan, final int endColOfSpan, final int endRowOfSpan) {
        if (parentCi == null) {
            parentCi = DocUtil.styleOf(wrapper);
        }
        float borderWidth = 0.0f;
        Color borderColor = null;
        // -2 means "no inner horizontal line"; it is still passed to addBorderLine when a parent
        // exists and this is not an outer edge.
        int borderLineStyle = -2;
        Integer intValue = (Integer)wrapper.getAt(203, 18);
        if (intValue != null && intValue != -2) {
            borderLineStyle = intValue;
            intValue = (Integer)wrapper.getAt(203, 19);
            if (intValue != null) {
                borderColor = TableHelper.toColor(intValue);
            }
            Float floatValue = (Float)wrapper.getAt(203, 20);
            if (floatValue != null) {
                borderWidth = floatValue;
            }
        }
        float leftWidth = 0.0f;
        Color leftColor = null;
        int leftStyle = -2;
        intValue = (Integer)wrapper.getAt(203, 21);
        if (intValue != null && intValue != -2) {
            leftStyle = intValue;
            intValue = (Integer)wrapper.getAt(203, 22);
            if (intValue != null) {
                leftColor = TableHelper.toColor(intValue);
            }
            Float floatValue2 = (Float)wrapper.getAt(203, 23);
            if (floatValue2 != null) {
                leftWidth = floatValue2;
            }
        }
        if (ci.hasTopBorder && ci.topStyle != -1) {
            this.cssWriter.addBorderLine(ci.topColor, this.flipBorderIndex(ci.topStyle), ci.topWidth, style, "border-top", "mso-border-top-alt");
        }
        else if (parentCi != null) {
            // On the first row the outer top border comes from the parent style, unless
            // firstRowOfSpan is set; in that case the inner horizontal line is written instead.
            if (row == 0 && !firstRowOfSpan) {
                if (parentCi.hasTopBorder) {
                    this.cssWriter.addBorderLine(parentCi.topColor, this.flipBorderIndex(parentCi.topStyle), parentCi.topWidth, style, "border-top", "mso-border-top-alt");
                }
            }
            else {
                this.cssWriter.addBorderLine(borderColor, this.flipBorderIndex(borderLineStyle), borderWidth, style, "border-top", "mso-border-top-alt");
            }
        }
        else {
            style.addAttribute("border-top", "none");
        }
        if (ci.hasLeftBorder && ci.leftStyle != -1) {
            this.cssWriter.addBorderLine(ci.leftColor, this.flipBorderIndex(ci.leftStyle), ci.leftWidth, style, "border-left", "mso-border-left-alt");
        }
        else if (parentCi != null) {
            // On the first column the outer left border comes from the parent style, unless
            // firstRowOfSpan is set; in that case the inner vertical line is written instead.
            if (col == 0 && !firstRowOfSpan) {
                if (parentCi.hasLeftBorder) {
                    this.cssWriter.addBorderLine(parentCi.leftColor, this.flipBorderIndex(parentCi.leftStyle), parentCi.leftWidth, style, "border-left", "mso-border-left-alt");
                }
            }
            else {
                this.cssWriter.addBorderLine(leftColor, this.flipBorderIndex(leftStyle), leftWidth, style, "border-left", "mso-border-left-alt");
            }
        }
        else {
            style.addAttribute("border-left", "none");
        }
        if (ci.hasBottomBorder && ci.bottomStyle != -1) {
            this.cssWriter.addBorderLine(ci.bottomColor, this.flipBorderIndex(ci.bottomStyle), ci.bottomWidth, style, "border-bottom", "mso-border-bottom-alt");
        }
        else if (parentCi != null) {
            // The bottom edge takes the parent's bottom border only when this cell's span ends on
            // the table's last row (span end equals endRow); otherwise the inner horizontal line
            // is used.
            if (endRowOfSpan == endRow && !firstRowOfSpan) {
                if (parentCi.hasBottomBorder) {
                    this.cssWriter.addBorderLine(parentCi.bottomColor, this.flipBorderIndex(parentCi.bottomStyle), parentCi.bottomWidth, style, "border-bottom", "mso-border-bottom-alt");
                }
            }
            else {
                this.cssWriter.addBorderLine(borderColor, this.flipBorderIndex(borderLineStyle), borderWidth, style, "border-bottom", "mso-border-bottom-alt");
            }
        }
        else {
            style.addAttribute("border-bottom", "none");
        }
        if (ci.hasRightBorder && ci.rightStyle != -1) {
            this.cssWriter.addBorderLine(ci.rightColor, this.flipBorderIndex(ci.rightStyle), ci.rightWidth, style, "border-right", "mso-border-right-alt");
        }
        else if (parentCi != null) {
            // The right edge takes the parent's right border only when this cell's span ends on
            // the table's last column; otherwise the inner vertical line is used.
            if (endColOfSpan == endCol && !firstRowOfSpan) {
                if (parentCi.hasRightBorder) {
                    this.cssWriter.addBorderLine(parentCi.rightColor, this.flipBorderIndex(parentCi.rightStyle), parentCi.rightWidth, style, "border-right", "mso-border-right-alt");
                }
            }
            else {
                this.cssWriter.addBorderLine(leftColor, this.flipBorderIndex(leftStyle), leftWidth, style, "border-right", "mso-border-right-alt");
            }
        }
        else {
            style.addAttribute("border-right", "none");
        }
        // Diagonals fall back to the parent only when the parent's own diagonal is present with a
        // non-negative style; nothing is written when neither has one.
        if (ci.hasDiagDown && ci.diagDownStyle > -1) {
            this.cssWriter.addBorderLine(ci.diagDownColor, this.flipBorderIndex(ci.diagDownStyle), ci.diagDownWidth, style, "mso-diagonal-down", "mso-diagonal-down");
        }
        else if (parentCi != null && parentCi.hasDiagDown && parentCi.diagDownStyle > -1) {
            this.cssWriter.addBorderLine(parentCi.diagDownColor, this.flipBorderIndex(parentCi.diagDownStyle), parentCi.diagDownWidth, style, "mso-diagonal-down", "mso-diagonal-down");
        }
        if (ci.hasDiagUp && ci.diagUpStyle > -1) {
            this.cssWriter.addBorderLine(ci.diagUpColor, this.flipBorderIndex(ci.diagUpStyle), ci.diagUpWidth, style, "mso-diagonal-up", "mso-diagonal-up");
        }
        else if (parentCi != null && parentCi.hasDiagUp && parentCi.diagUpStyle > -1) {
            this.cssWriter.addBorderLine(parentCi.diagUpColor, this.flipBorderIndex(parentCi.diagUpStyle), parentCi.diagUpWidth, style, "mso-diagonal-up", "mso-diagonal-up");
        }
    }

    // Swaps the two mirrored line styles 22 and 23; others pass through unchanged.
    private int flipBorderIndex(final int index) {
        if (index == 22) {
            return 23;
        }
        if (index == 23) {
            return 22;
        }
        return index;
    }

    /**
     * Writes "transparent" only when the cell has a background with index 0. A non-zero index is
     * written as fill, pattern and shade only when that entry is flagged and sits at level 2;
     * every other case writes nothing.
     */
    private void applyBackground(final DefaultIValue cellStyle, final CellStyle2 ci) {
        if (ci == null || !ci.hasBackground || ci.backgroundIndex != 0) {
            if (ci != null && ci.hasBackground && ci.backgroundIndex != 0 && CellAttributes3.isFillVisible(this.attributeSet, 268435479, ci.backgroundIndex) && CellAttributes3.getFillType(this.attributeSet, 268435479, ci.backgroundIndex) == 2) {
                this.cssWriter.addBackground(cellStyle, CellAttributes3.getFillColor(this.attributeSet, 268435479, ci.backgroundIndex), CellAttributes3.getSecondaryColor(this.attributeSet, 268435479, ci.backgroundIndex), CellAttributes3.getPictureMode(this.attributeSet, 268435479, ci.backgroundIndex), "");
            }
            return;
        }
        cellStyle.addAttribute("background", "transparent");
    }

    private String writeTableStyle(final Element tableEl, final DoorData wrapper, final SheetModel2 m, final int leftX, final int[] cellSpace, final CellRef startRef, final ShapeNode imgData, final boolean posFlag, final boolean firstRowOfSpan) {
        final DefaultIValue tableStyle = new DefaultIValue();
        tableStyle.setQuoteStrategy(2);
        float leftPt = 0.0f;
        Integer intValue = (Integer)wrapper.getAt(203, 10);
        if (intValue != null) {
            leftPt = DocUtil.toTwips(intValue) / 1000.0f;
        }
        String strCellSpace = null;
        try {
            if (this.attrQuery.getDirection(startRef) == 1) {
                tableEl.addAttribute("dir", "rtl");
                tableStyle.addAttribute("mso-table-dir", "bidi");
            }
            if (!posFlag && leftX == 0) {
                tableStyle.addAttribute("margin-left", Float.toString(leftPt));
            }
            tableEl.addAttribute("border", Integer.toString(1));
            tableStyle.addAttribute("border", "none");
            int[] iArr = (int[])wrapper.getAt(203, 7);
            // The look flags are read only from a 7-element array. Elements 1, 2, 4 and 5 equal to
            // 2 set bits 0x20-0x100, and elements 3 and 6 equal to 0 set 0x400 and 0x200. For
            // example, [_,2,0,1,2,2,0] gives 0x20|0x80|0x100|0x400 = 0x5A0 = 1440.
            if (iArr != null && iArr.length == 7) {
                int bitValue = 0;
                if (iArr[1] == 2) {
                    bitValue |= 0x20;
                }
                if (iArr[2] == 2) {
                    bitValue |= 0x40;
                }
                if (iArr[4] == 2) {
                    bitValue |= 0x80;
                }
                if (iArr[5] == 2) {
                    bitValue |= 0x100;
                }
                if (iArr[3] == 0) {
                    bitValue |= 0x200;
                }
                if (iArr[6] == 0) {
                    bitValue |= 0x400;
                }
                tableStyle.addAttribute("mso-yfti-tbllook", Integer.toString(bitValue));
            }
            intValue = (Integer)wrapper.getAt(203, 0);
            if (intValue != null && intValue != 0) {
                float spacing = DocUtil.toTwips(intValue) / 1000.0f;
                // -1 forces zero spacing, so "cellspacing" is still emitted rather than collapsing
                // the borders; 0 or a missing value takes the collapse branch.
                if (intValue == -1) {
                    spacing = 0.0f;
                }
                if (spacing >= 0.0f) {
                    tableStyle.addAttribute("mso-cellspacing", spacing + "pt");
                    tableEl.addAttribute("cellspacing", Integer.toString(Math.round(spacing * DlgUtility.POINT_TO_PIXEL)));
                }
            }
            else {
                tableEl.addAttribute("cellspacing", "0");
                tableStyle.addAttribute("border-collapse", "collapse");
            }
            intValue = (Integer)wrapper.getAt(203, 6);
            if (intValue != null && intValue == 0) {
                tableStyle.addAttribute("mso-table-layout-alt", "fixed");
            }
            CellStyle2 referenceStyle = this.docProps.getCellStyle(m.getActiveIndex());
            if (referenceStyle == null) {
                referenceStyle = DocUtil.styleOf(wrapper);
            }
            this.cssWriter.addBorders(tableStyle, referenceStyle, firstRowOfSpan);
            this.applyBackground(tableStyle, this.docProps.getCellStyle(m.getActiveIndex()));
            tableEl.addAttribute("cellpadding", "0");
            intValue = (Integer)wrapper.getAt(203, 5);
            if (intValue != null) {
                final int wVal = intValue;
                intValue = (Integer)wrapper.getAt(203, 8);
                if (intValue != null && intValue == 1) {
                    // When the unit flag is 1 the width is a percentage scaled by 1000 and capped
                    // at 600%. For example, 50000 becomes 50.0%.
                    float percent = wVal / 1000.0f;
                    if (percent > 600.0f) {
                        percent = 600.0f;
                    }
                    tableStyle.addAttribute("width", percent + "%");
                    tableEl.addAttribute("width", Math.round(percent) + "%");
                }
                else if (wVal > 0) {
                    float width = DocUtil.toTwips(wVal) / 1000.0f;
                    // Absolute widths are capped at 1584pt, the same cap as the 1584000 limit on
                    // cell widths.
                    if (width > 1584.0f) {
                        width = 1584.0f;
                    }
                    tableStyle.addAttribute("width", width + "pt");
                    tableEl.addAttribute("width", Integer.toString(Math.round(width * DlgUtility.POINT_TO_PIXEL)));
                }
            }
            if (cellSpace != null) {
                final StringBuffer paddingStr = new StringBuffer();
                // Padding order is top, right, bottom, left, taken from cellSpace indices 0, 3, 2
                // and 1. Values are thousandths of a point; zero or negative values print as "0".
                paddingStr.append((cellSpace[0] > 0) ? Float.toString(cellSpace[0] / 1000.0f) : "0");
                paddingStr.append("pt");
                paddingStr.append(" ");
                paddingStr.append((cellSpace[3] > 0) ? Float.toString(cellSpace[3] / 1000.0f) : "0");
                paddingStr.append("pt");
                paddingStr.append(" ");
                paddingStr.append((cellSpace[2] > 0) ? Float.toString(cellSpace[2] / 1000.0f) : "0");
                paddingStr.append("pt");
                paddingStr.append(" ");
                paddingStr.append((cellSpace[1] > 0) ? Float.toString(cellSpace[1] / 1000.0f) : "0");
                paddingStr.append("pt");
                final String paddingValue = paddingStr.toString();
                tableStyle.addAttribute("mso-padding-alt", paddingValue);
                if (cellSpace[0] > 0 || cellSpace[1] > 0 || cellSpace[2] > 0 || cellSpace[3] > 0) {
                    strCellSpace = paddingValue;
                }
            }
            // This is written after "margin-left" at line 265 and replaces it with a value
            // carrying a "pt" unit, but only when the margin is non-zero. The smallest indent seen
            // is also recorded.
            if (!posFlag && leftPt != 0.0f && leftX == 0) {
                tableStyle.addAttribute("margin-left", leftPt + "pt");
                this.cssWriter.minTextIndent = Math.min(this.cssWriter.minTextIndent, leftPt);
            }
            if (posFlag && Integer.valueOf(1).equals(wrapper.getAt(203, 11))) {
                tableEl.addAttribute("align", "left");
                // Anchors for a positioned table: 0 maps to margin, 1 to page, and any other value
                // to column horizontally or paragraph vertically.
                byte hto = imgData.getHorAlignTo();
                tableStyle.addAttribute("mso-table-anchor-horizontal", (hto == 0) ? "margin" : ((hto == 1) ? "page" : "column"));
                byte vto = imgData.getVerAlignTo();
                tableStyle.addAttribute("mso-table-anchor-vertical", (vto == 0) ? "margin" : ((vto == 1) ? "page" : "paragraph"));
                byte ha = imgData.getHorAlignType();
                String val;
                if (ha == -1) {
                    // -1 means an explicit offset, converted from pixels to points.
                    val = imgData.getAngle() / DlgUtility.POINT_TO_PIXEL + "pt";
                }
                else {
                    switch (ha) {
                        case 3: {
                            val = "inside";
                            break;
                        }
                        case 1: {
                            val = "center";
                            break;
                        }
                        case 4: {
                            val = "outside";
                            break;
                        }
                        case 2: {
                            val = "right";
                            break;
                        }
                        default: {
                            val = "left";
                            break;
                        }
                    }
                }
                tableStyle.addAttribute("mso-table-left", val);
                byte va = imgData.getVerAlignType();
                // A vertical keyword is used only when it is set and the anchor is not paragraph
                // (2); otherwise the offset is used, with a 0.05pt nudge.
                if (va != -1 && vto != 2) {
                    switch (va) {
                        case 2: {
                            val = "bottom";
                            break;
                        }
                        case 3: {
                            val = "inside";
                            break;
                        }
                        case 1: {
                            val = "middle";
                            break;
                        }
                        case 4: {
                            val = "outside";
                            break;
                        }
                        default: {
                            val = "top";
                            break;
                        }
                    }
                }
                else {
                    val = 0.05f + imgData.getScaleX() / DlgUtility.POINT_TO_PIXEL + "pt";
                }
                tableStyle.addAttribute("mso-table-top", val);
                float lLeft = imgData.getLevelLeft();
                if (lLeft > 0.0f) {
                    lLeft /= (float)DlgUtility.POINT_TO_PIXEL;
                    tableStyle.addAttribute("mso-table-lspace", lLeft + "pt");
                    // Each wrap distance is written both as an mso space and as a CSS margin
                    // reduced by 2.25pt.
                    tableStyle.addAttribute("margin-left", lLeft - 2.25f + "pt");
                }
                float lRight = imgData.getLevelRight();
                if (lRight > 0.0f) {
                    lRight /= (float)DlgUtility.POINT_TO_PIXEL;
                    tableStyle.addAttribute("mso-table-rspace", lRight + "pt");
                    tableStyle.addAttribute("margin-right", lRight - 2.25f + "pt");
                }
                float lUp = imgData.getLevelUp();
                if (lUp > 0.0f) {
                    lUp /= (float)DlgUtility.POINT_TO_PIXEL;
                    tableStyle.addAttribute("mso-table-tspace", lUp + "pt");
                    tableStyle.addAttribute("margin-top", lUp - 2.25f + "pt");
                }
                float lDown = imgData.getLevelDown();
                if (lDown > 0.0f) {
                    lDown /= (float)DlgUtility.POINT_TO_PIXEL;
                    tableStyle.addAttribute("mso-table-bspace", lDown + "pt");
                    tableStyle.addAttribute("margin-bottom", lDown - 2.25f + "pt");
                }
                if (!imgData.isAllowOverlap()) {
                    tableStyle.addAttribute("mso-table-overlap", "never");
                }
            }
            return strCellSpace;
        }
        catch (Exception e) {
            ObjectLayouter.logException(e);
        }
        finally {
            tableEl.add(new CompoundAttribute("style", tableStyle));
        }
        return strCellSpace;
    }

    private Element addRowElement(final Element tableElement, final int index, final SheetModel2 m, final DefaultIValue rowStyle, final int trh, final boolean misAligned) throws Exception {
        Element trElement = tableElement.addElement("tr");
        try {
            if (m.getRowCellAttribute(index, 16261) == 0) {
                rowStyle.addAttribute("page-break-inside", "avoid");
            }
            if (trh > 0 && trh != Integer.MAX_VALUE) {
                rowStyle.addAttribute("height", trh / 1000.0f + "pt");
                if (misAligned) {
                    rowStyle.addAttribute("mso-height-rule", "exactly");
                }
            }
        }
        catch (Exception e) {
            ObjectLayouter.logException(e);
        }
        return trElement;
    }

    private void writeCell(final AppContext2 ac, final Element trEl, final DoorData wrapper, final SheetModel2 m, final int startRow, final int startCol, final int endRow, final int endCol, final CellStyle2 sourceCi, final CellRange range, final float cellWidthPt, final boolean percentModel, final boolean firstRowOfSpan, final String cellPadding, final CellStyle2 parentCi, final int trh, final boolean misAligned) throws Exception {
        Element cellElement = trEl.addElement("td");
        final DefaultIValue tcStyle = new DefaultIValue();
        tcStyle.setQuoteStrategy(2);
        try {
            if (cellWidthPt > 0.0f) {
                final int cellWidth = Math.round(cellWidthPt * DlgUtility.POINT_TO_PIXEL);
                cellElement.addAttribute("width", Integer.toString(cellWidth));
            }
            // These default to one past the start and are widened by the range's spans, so they
            // are exclusive end indices. They are passed to applyBorders for the outer-edge tests.
            int lastCol = startCol + 1;
            int lastRow = startRow + 1;
            int cellWidth = m.findCellIndex(startRow, startCol, 16265);
            // Integer.MAX_VALUE means unset. Percent widths are thousandths of a percent capped at
            // 100%; absolute widths are capped at 1584pt.
            if (cellWidth != Integer.MAX_VALUE && cellWidth > 0) {
                if (!percentModel) {
                    int cw = DocUtil.toTwips(cellWidth);
                    if (cw > 1584000) {
                        cw = 1584000;
                    }
                    tcStyle.addAttribute("width", cw / 1000.0f + "pt");
                }
                else {
                    if (cellWidth > 100000) {
                        cellWidth = 100000;
                    }
                    tcStyle.addAttribute("width", cellWidth / 1000.0f + "%");
                    cellElement.addAttribute("width", Math.round(cellWidth / 1000.0f) + "%");
                }
            }
            if (range != null) {
                final int cc = range.getColumnCount();
                if (cc > 1) {
                    cellElement.addAttribute("colspan", Integer.toString(cc));
                    lastCol = startCol + cc;
                }
                final int cr = range.getRowCount();
                if (cr > 1) {
                    cellElement.addAttribute("rowspan", Integer.toString(cr));
                    lastRow = startRow + cr;
                }
            }
            if (!sourceCi.wrapAllowed || !sourceCi.wrapEnabled) {
                cellElement.addAttribute("nowrap", "");
            }
            int valign = 0;
            if (sourceCi.hasValign) {
                valign = sourceCi.valign;
            }
            else if (parentCi != null && parentCi.hasValign) {
                valign = parentCi.valign;
            }
            cellElement.addAttribute("valign", (valign == 0) ? "top" : ((valign == 1) ? "middle" : "bottom"));
            this.applyBackground(tcStyle, sourceCi);
            this.applyBorders(tcStyle, sourceCi, parentCi, startCol, startRow, endCol, endRow, wrapper, firstRowOfSpan, lastCol, lastRow);
            // Attribute value 0 selects the cell's own per-side padding (top right bottom left).
            // Otherwise the table-level padding string is used, if there is one.
            if (m.findCellIndex(startRow, startCol, 16267) == 0) {
                final StringBuffer paddingStr = new StringBuffer();
                paddingStr.append(sourceCi.hasPadTop ? Float.toString(DocUtil.toTwips(sourceCi.padTop) / 1000.0f) : "0");
                paddingStr.append("pt");
                paddingStr.append(" ");
                paddingStr.append(sourceCi.hasPadRight ? Float.toString(DocUtil.toTwips(sourceCi.padRight) / 1000.0f) : "0");
                paddingStr.append("pt");
                paddingStr.append(" ");
                paddingStr.append(sourceCi.hasPadBottom ? Float.toString(DocUtil.toTwips(sourceCi.padBottom) / 1000.0f) : "0");
                paddingStr.append("pt");
                paddingStr.append(" ");
                paddingStr.append(sourceCi.hasPadLeft ? Float.toString(DocUtil.toTwips(sourceCi.padLeft) / 1000.0f) : "0");
                paddingStr.append("pt");
                tcStyle.addAttribute("padding", paddingStr.toString());
            }
            else if (cellPadding != null && cellPadding.length() > 0) {
                tcStyle.addAttribute("padding", cellPadding);
            }
            if (sourceCi.textFitFull && sourceCi.hasTextFit) {
                tcStyle.addAttribute("text-fit", "100%");
            }
            // Codes 1, 4 and 7 select a layout flow, and 2 and 3 select a rotation of ±90. Any
            // other code writes nothing, and the parent is then not consulted.
            if (sourceCi.hasLayoutFlow) {
                if (sourceCi.layoutFlow == 1) {
                    tcStyle.addAttribute("layout-flow", "vertical-ideographic");
                }
                else if (sourceCi.layoutFlow == 4) {
                    tcStyle.addAttribute("layout-flow", "horizontal-ideographic");
                }
                else if (sourceCi.layoutFlow == 2) {
                    tcStyle.addAttribute("mso-rotate", "90");
                }
                else if (sourceCi.layoutFlow == 3) {
                    tcStyle.addAttribute("mso-rotate", "-90");
                }
                else if (sourceCi.layoutFlow == 7) {
                    tcStyle.addAttribute("layout-flow", "vertical");
                }
            }
            else if (parentCi != null && parentCi.hasLayoutFlow) {
                if (parentCi.layoutFlow == 1) {
                    tcStyle.addAttribute("layout-flow", "vertical-ideographic");
                }
                else if (parentCi.layoutFlow == 4) {
                    tcStyle.addAttribute("layout-flow", "horizontal-ideographic");
                }
                else if (parentCi.layoutFlow == 2) {
                    tcStyle.addAttribute("mso-rotate", "90");
                }
                else if (parentCi.layoutFlow == 3) {
                    tcStyle.addAttribute("mso-rotate", "-90");
                }
                else if (parentCi.layoutFlow == 7) {
                    tcStyle.addAttribute("layout-flow", "vertical");
                }
            }
            if (trh > 0 && trh != Integer.MAX_VALUE) {
                tcStyle.addAttribute("height", trh / 1000.0f + "pt");
                if (misAligned) {
                    tcStyle.addAttribute("mso-height-rule", "exactly");
                }
            }
        }
        catch (Exception e) {
            ObjectLayouter.logException(e);
        }
        finally {
            cellElement.add(new CompoundAttribute("style", tcStyle));
        }
        Object protoVal = TableHelper.getCellObject(m, startRow, startCol);
        if (protoVal instanceof CellRange && wrapper != null) {
            boolean multiParagraph = false;
            final CellRange cv = (CellRange)protoVal;
            int curRow = cv.getFirstRow();
            // Walks the rows of the cell's content range and stops at the first empty row.
            for (int nY = curRow + cv.getRowCount(); curRow < nY; ++curRow) {
                final Object[] cellVal2 = wrapper.getAllAsArray(curRow);
                final int pIndex = wrapper.getIndexAt(curRow);
                if (cellVal2[0] == null) {
                    break;
                }
                // On the last row the end offset is computed: the range end plus the length of
                // each following leaf, up to the first null leaf. It is reset to -1 after each
                // row.
                if (curRow == nY - 1) {
                    final FtRangeAttr tra = (FtRangeAttr)cellVal2[0];
                    this.lastPosition = tra.computeEnd(this.docContext);
                    for (int len2 = cellVal2.length, j = 1; j < len2; ++j) {
                        final TextLeaf ta = (TextLeaf)cellVal2[j];
                        if (ta == null) {
                            break;
                        }
                        this.lastPosition += ta.getLength();
                    }
                }
                if (TableHelper.hasTableIndex((TextRun)cellVal2[0], this.docContext)) {
                    // cellElement is reassigned to whatever the nested writer returns, so later
                    // rows append there.
                    cellElement = this.writeTable(ac, cellElement, cellVal2, null, true);
                    // A nested table in the second-to-last row marks the next, final paragraph as
                    // multi-paragraph.
                    if (curRow == nY - 2) {
                        multiParagraph = true;
                    }
                }
                else {
                    cellElement = this.emitRun(ac, cellElement, cellVal2, pIndex, null, multiParagraph, true);
                }
                this.lastPosition = -1L;
            }
            this.addBookmarkSpans(cellElement.getParent());
            return;
        }
    }

    private void exportListDefinitions() {
        int size = cellRange.getFlags(52);
        if (size <= 0) {
            return;
        }

        // Maps a list index to the list ids already seen for it, so each reuse of a template gets
        // the next "lfo" suffix. It is rebuilt on every call.
        this.cssWriter.attributeCache = new Hashtable();
        Element currentList = null;
        for (int i = 0; i < size; i++) {
            ParagraphStub macdataEx = (ParagraphStub) this.cellRange.getAt(52, i);
            if (macdataEx != null) {
                int rsID2 = macdataEx.getListIndex();
                String name = null;
                Object id = null;
                // A negative list index marks a template. It gets "@list l<i>" together with its
                // id, type and template ids. Any other entry is an override of template rsID2.
                if (rsID2 < 0) {
                    // List template
                    String macDataEx = "@list l" + i;
                    name = macDataEx + ":" + "level";
                    currentList = this.currentElement2.addIFElement(macDataEx, (short) 20);
                    currentList.addAttribute("mso-list-id", Integer.toString(macdataEx.getListId()));
                    if (macdataEx.getListType() != 0) {
                        currentList.addAttribute("mso-list-type", "hybrid");
                    }
                    currentList.addAttribute("mso-list-template-ids", Integer.toString(macdataEx.getTemplateId()));
                } else {
                    name = "@list l" + rsID2 + ":" + "level";

                    Object value = null;
                    if (this.cssWriter.attributeCache.containsKey(rsID2)) {
                        value = (IntList) this.cssWriter.attributeCache.get(rsID2);
                    } else {
                        value = new IntList();
                    }
                    IntList id2 = (IntList) value;
                    id2.add(macdataEx.getListId());
                    // The suffix counts the entries after this append, plus one. The first
                    // override of a template gets " lfo2", the second " lfo3".
                    id = " lfo" + (id2.size() + 1);
                    this.cssWriter.attributeCache.put(rsID2, value);
                }

                // Single-level lists write only level 1. All others write all nine levels, one
                // slot each from 53 to 61.
                int lengthEx = macdataEx.isFlagBit6() ? 1 : 9;
                for (int j = 0; j < lengthEx; j++) {
                    Paragraph macdata = (Paragraph) this.cellRange.getAt(53 + j, i);
                    if (macdata != null) {
                        String tName = name + (j + 1);
                        if (rsID2 >= 0) {
                            tName += id;
                        }

                        // currentList is replaced for every level, so the style added in the
                        // finally block goes on that level's rule.
                        currentList = this.currentElement2.addIFElement(tName, (short) 20);

                        String ruleValue = null;
                        DefaultIValue sb;
                        sb = new DefaultIValue(true);
                        sb.setEscapeText(false);
                        sb.setQuoteStrategy(2);
                        // A failure while reading one level is logged and not rethrown. The
                        // finally block still attaches whatever was collected, so the rule is
                        // never left without a style.
                        try {
                            int iStartAt = macdata.getStartNumber();
                            // Start-at values of -1 and 1 are both left out.
                            if (iStartAt != -1) {
                                if (iStartAt != 1) {
                                    sb.addAttribute("mso-level-start-at", Integer.toString(iStartAt));
                                }
                            }
                            // Only overrides write "continue", and only when they do not restart
                            // numbering.
                            if ((rsID2 > -1) && !macdataEx.restartsNumbering()) {
                                sb.addAttribute("mso-level-numbering", "continue");
                            }
                            if (macdata.isWrapped()) {
                                sb.addAttribute("mso-level-number-format", "image");
                                String cls2 = macdata.getPicturePath();
                                String isUseStream =  cls2;
                                // A relative picture path is resolved against the application base
                                // directory. If the file still does not exist, a resolved picture
                                // is used in its place.
                                if ((cls2 != null) && (cls2.length() > 0)) {
                                    if (!macdata.isAutoPicture()) {
                                        cls2 = AppPaths.getBasePath().concat(cls2);
                                    }

                                    if (!ColorParser.exists(cls2)) {
                                        cls2 = FileKit.resolvePicture(macdata, 2);
                                    }
                                    // Nothing about the picture is written unless copying the
                                    // resource returned a non-empty name.
                                    ruleValue = this.context.copyResource(cls2, false);
                                    if ((ruleValue != null) && (ruleValue.length() > 0)) {
                                        context.addFile(ruleValue);
                                        String url = this.context.folderPrefix.concat(ruleValue);
                                        StringBuffer oldu16 = new StringBuffer(url);
                                        // Doubles each single path separator
                                        for (int k = 0; k + 2 < oldu16.length(); k++) {
                                            if ((File.separator.equalsIgnoreCase(oldu16.substring(k, k + 1))) 
                                                    && (!File.separator.equalsIgnoreCase(oldu16.substring(k + 1, k + 2)))) {
                                                oldu16.insert(k + 1, File.separator);
                                                k++;
                                            }
                                        }
                                        url = oldu16.toString();
                                        sb.addAttribute("list-style-image", "url(\"" + url + "\")");
                                        if (this.cssWriter.borderCache == null) {
                                            this.cssWriter.borderCache = new Hashtable();
                                        }
                                        // When the picture is PNG it is re-encoded as a ".jpg"
                                        // file. The cached URL then points to that copy. The
                                        // list-style-image written above still points to the
                                        // original.
                                        ImageOptions imageInfo = CachedImageLoader.getService().loadParams(cls2);
                                        if (imageInfo != null) {
                                            if ("png".equalsIgnoreCase(imageInfo.getNames()[0])) {
                                                Image image = ListNumbering.loadImage(isUseStream, macdata.isAutoPicture());
                                                if (image != null) {
                                                    String separator = this.context.createTempFile(this.context.directory, ".jpg");
                                                    if (ImageSaver.writeImage(image, separator, 0)) {
                                                        int index = separator.lastIndexOf(File.separator);
                                                        separator = separator.substring(index + 1);
                                                        this.context.addFile(separator);
                                                        url = this.context.folderPrefix.concat(separator);
                                                    }
                                                }
                                            }
                                        }
                                        // The cache is keyed by the picture path as stored, before
                                        // base-dir or fallback resolution. That lets later lookups
                                        // use the same raw value.
                                        this.cssWriter.borderCache.put(isUseStream, url);
                                    }
                                }
                            } else {
                                byte bullet = macdata.getKind();
                                // Negative values and 127 both mean no number.
                                if ((bullet >= 0) && (bullet != 127)) {
                                    sb.addAttribute("mso-level-number-format", this.cssWriter.numberFormatName(bullet));
                                } else {
                                    sb.addAttribute("mso-level-number-format", "none");
                                }
                            }
                            // An explicit reset level is written only when it refers to a higher
                            // level (p_byte < j). A level with no reset, other than the first,
                            // resets on level 1.
                            if (macdata.isRestart()) {
                                byte p_byte = macdata.getRestartLevel();
                                if (p_byte < j) {
                                    sb.addAttribute("mso-level-reset-level", "level" + (p_byte + 1));
                                }
                            } else if (j != 0) {
                                sb.addAttribute("mso-level-reset-level", "level1");
                            }
                            int p_int = macdata.getSequence();
                            if (p_int != -1) {
                                String cls1 = this.attrQuery.getStyleName(p_int);
                                if (cls1 != null) {
                                    sb.addAttribute("mso-level-style-link", "\"" + cls1 + "\"");
                                }
                            }
                            if (macdata.isLegal()) {
                                sb.addAttribute("mso-level-legal-format", "yes");
                            }
                            byte aByte = macdata.getLowBits();
                            if (aByte != 0) {
                                // A suffix of 1 means a space and any other non-zero value means
                                // none. Zero writes nothing.
                                sb.addAttribute("mso-level-suffix", aByte == 1 ? "space" : "none");
                            }
                            char[] oldchar = macdata.getText();
                            if (oldchar != null) {
                                StringBuffer buff = new StringBuffer();
                                int char_count = oldchar.length;
                                // Codes 0..8 in the level text become "%1".."%9", so 0x00 refers
                                // to level 1. All other characters are copied as they are, and the
                                // result is escaped for the attribute.
                                for (int char_ind = 0; char_ind < char_count; char_ind++) {
                                    // Characters 0..8 are placeholders for the level numbers
                                    if ((oldchar[char_ind] >= 0x00) && (oldchar[char_ind] <= 0x08)) {
                                        buff.append("%" + (oldchar[char_ind] + 1));
                                    } else {
                                        buff.append(oldchar[char_ind]);
                                    }
                                }
                                sb.addAttribute("mso-level-text", "\"" + DefaultIValue.escapeAttributeEntities(buff.toString(), true, this.cssWriter.encoder) + "\"");
                            }
                            if (!macdata.isFlagBit2()) {
                                sb.addAttribute("mso-level-tab-stop", Float.toString(macdata.getTabOffsetValue()) + "pt");
                            } else {
                                sb.addAttribute("mso-level-tab-stop", "none");
                                sb.addAttribute("mso-level-legacy", "yes");
                                sb.addAttribute("mso-level-legacy-space", "0");
                                // The legacy indent is the distance between the left indent and
                                // the first-line position, taken as an absolute value.
                                sb.addAttribute("mso-level-legacy-indent", Float.toString(Math.abs(macdata.getIndentValue() - macdata.getAlignPositionValue())) + "pt");
                            }
                            byte align = macdata.getAlignment();
                            sb.addAttribute("mso-level-number-position", align == 0 ? "left" : align == 1 ? "center" : "right");
                            sb.addAttribute("margin-left", Float.toString(macdata.getIndentValue()) + "pt");
                            // The text indent is relative to margin-left and is negative for
                            // hanging indents. For example, a first line at 0 with a left indent
                            // of 21 gives -21pt.
                            sb.addAttribute("text-indent", Float.toString(macdata.getAlignPositionValue() - macdata.getIndentValue()) + "pt");

                            short[] attrs = macdata.getTabStops();
                            if (attrs != null && attrs.length > 0) {
                                AttributeSet2 attrSet = new AttributeSet2(attrs);
                                boolean isCJKFlag = false;
                                // The first level-text character decides whether the text style is
                                // written in CJK form.
                                if (oldchar != null && oldchar.length > 0) {
                                    isCJKFlag = FontUtils.isCjkChar(oldchar[0]);
                                }
                                this.cssWriter.appendTextStyle(attrSet, null, sb, true,
                                        true, isCJKFlag, false, "", false);
                            }
                        } catch (Exception e) {
                            ObjectLayouter.logException(e);
                        } finally {
                            currentList.add(new CompoundAttribute("style", sb));
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects the content controls from slot 123. Block controls go to extraCells and inline ones
     * to extraRows. The state vectors stay null when there are none, and the has-flags stay false.
     */
    private void loadContentControls() {
        int deep = cellRange.getFlags(123);
        
        if (deep <= 0) {
            return;
        }
        this.extraRows = new Vector();
        this.extraCells = new Vector();
        this.openInlineControls = new Vector();
        this.extraStyles = new Vector();
        this.clipBounds = new IntList();
        this.bookmarkNames2 = new Vector();
                        
        this.docPartValues = new Vector();
        
        Object[] sdth = cellRange.getAllAsArray(123);
        
        // Block-level controls go to extraCells, inline ones to extraRows
        app.contentcontrol.ShapeElement target;
        for (int i = 0; i < deep; i++) {
            target = (app.contentcontrol.ShapeElement) sdth[i];
            if (target == null) {
                continue;
            }
            
            if (target.isFlag10()) {
                this.extraCells.addElement(target);
            } else {
                this.extraRows.addElement(target);
            }
        }
        this.hasBlockControls = this.extraCells.size() > 0;
        this.hasInlineControls = this.extraRows.size() > 0;
    }

    /**
     * Opens every pending block control whose start lies in [v1, v2), nesting each inside the one
     * before. After each match the search restarts at v1 one past that start. i is not advanced
     * because the removal shifts the next item into position i.
     */
    private Element openBlockControlsAt(Element elem, long v1, long v2) {
        if (this.hasBlockControls) {
            app.contentcontrol.ShapeElement temp;
            long curElemPos;
            int i = 0;
            while ((v1 < v2) && (i < this.extraCells.size())) {
                temp = (app.contentcontrol.ShapeElement) this.extraCells.get(i);
                
                curElemPos = temp.getSizeAttr(docContext);
                if ((curElemPos >= v1) && (curElemPos < v2)) {
                    elem = createSdtElement(elem, temp);
                    this.extraStyles.addElement(temp);
                    this.extraCells.remove(i);

                    v1 = curElemPos + 1;
                    continue;
                }
                i++;
            }
        }
        return elem;
    }

    /**
     * Closes open block controls in last-opened order while the innermost one ends at v1+1 and
     * elem is still an Sdt. It stops at the first one that does not match.
     */
    private Element closeBlockControlsAt(Element elem, long v1, long v2) {
        if (this.hasBlockControls) {
            app.contentcontrol.ShapeElement temp;
            while (v1 < v2) {
                if (this.extraStyles.size() > 0) {
                    temp = (app.contentcontrol.ShapeElement) this.extraStyles.lastElement();
                    if ((temp.getPosAttr(docContext)== v1 + 1) && elem.getName().equals("Sdt")) {
                        elem = exitSdt(elem);
                        this.extraStyles.remove(this.extraStyles.size() - 1);
                        v1++;
                        // Block handling is turned off only once nothing is pending and nothing is
                        // open.
                        if ((this.extraCells.size() == 0) && (this.extraStyles.size() == 0)) {
                            this.hasBlockControls = false;
                        }
                        continue;
                    }
                }
                break;
            }
        }
        return elem;
    }

    /**
     * Every Sdt created raises sdtDepth. This must run once for each Sdt closed so the depth stays
     * in balance.
     */
    private Element exitSdt(Element elem) {
        elem = elem.getParent();
        this.sdtDepth--;
        return elem;
    }

    private Element openInlineControlsAt(Element elem, long v1) {
        if (this.hasInlineControls) {
            app.contentcontrol.ShapeElement temp;
            boolean escHreft = false;
            int i = 0;
            // Opens the controls starting at consecutive positions; stops after the first gap
            while (i < this.extraRows.size()) {
                temp = (app.contentcontrol.ShapeElement) this.extraRows.get(i);
                if (temp.getSizeAttr(docContext) == v1) {
                    elem = createSdtElement(elem, temp);
                    this.openInlineControls.addElement(temp);
                    this.extraRows.remove(i);
                    escHreft = true;

                    v1 += 1;
                    continue;
                }
                if (escHreft) {
                    break;
                }
                i++;
            }
        }
        return elem;
    }

    /**
     * Walks the open inline controls from innermost outward, shortening v2 by one for each that
     * strictly encloses v1 and ends no later than v2. It stops at the first one that does not
     * enclose v1 or that runs past v2.
     */
    private long adjustEndPosition(long v1, long v2) {
        if (this.hasInlineControls) {
            app.contentcontrol.ShapeElement temp;
            long v3;
            long v4;
            int i;
            // Moves the end back by one for each open control enclosing v1 and ending within v2
            for (i = this.openInlineControls.size() - 1; i >= 0; i--) {
                temp = (app.contentcontrol.ShapeElement) this.openInlineControls.get(i);
                v3 = temp.getSizeAttr(docContext);
                v4 = temp.getPosAttr(docContext);
                if ((v3 < v1) && (v4 > v1)) {
                    if (v4 > v2) {
                        return v2;
                    }
                    v2--;
                    continue;
                }
                return v2;
            }
        }
        return v2;
    }

    /**
     * Opens mode-0 controls that start at v1 and end after v2, and mode-1 controls that span
     * exactly v1..v2. Each match moves v1 past its start and records it in carryOffset. A mode-1
     * match also pulls v2 in by one and counts a pending level shift.
     */
    private Element openLevelBlocks(Element elem, long v1, long v2) {
        if (this.hasInlineControls) {
            app.contentcontrol.ShapeElement temp;
            long tmpSize, tmpPos;
            boolean escHreft = false;
            int mode;
            int i = 0;
            while (i < this.extraRows.size()) {
                temp = (app.contentcontrol.ShapeElement) this.extraRows.get(i);
                mode = temp.getMode();
                tmpSize = temp.getSizeAttr(docContext);
                tmpPos = temp.getPosAttr(docContext);
                if ((mode == 0) && (tmpSize == v1) &&(tmpPos > v2)) {
                    elem = createSdtElement(elem, temp);
                    this.openInlineControls.addElement(temp);
                    this.extraRows.remove(i);
                    escHreft = true;

                    v1 += 1;
                    this.carryOffset = v1;
                    continue;
                }
                if ((mode == 1) && (tmpSize == v1) && (tmpPos == v2)) {
                    elem = createSdtElement(elem, temp);
                    this.openInlineControls.addElement(temp);
                    this.extraRows.remove(i);
                    escHreft = true;
                    this.pendingLevelShift++;
                    
                    v1 += 1;
                    this.carryOffset = v1;
                    v2--;
                    continue;
                }
                if (escHreft) {
                    break;
                }
                i++;
            }
        }
        return elem;
    }

    /**
     * The same as openLevelBlocks, but for mode-2 controls that start at v1 and end at or after
     * v2.
     */
    private Element openRangeBlocks(Element elem, long v1, long v2) {
        if (this.hasInlineControls) {
            app.contentcontrol.ShapeElement temp;
            long tmpSize, tmpPos;
            boolean escHreft = false;
            int mode;
            int i = 0;
            while (i < this.extraRows.size()) {
                temp = (app.contentcontrol.ShapeElement) this.extraRows.get(i);
                mode = temp.getMode();
                tmpSize = temp.getSizeAttr(docContext);
                tmpPos = temp.getPosAttr(docContext);
                if ((mode == 2) && (tmpSize == v1) && (tmpPos >= v2)) {
                    elem = createSdtElement(elem, temp);
                    this.openInlineControls.addElement(temp);
                    this.extraRows.remove(i);
                    escHreft = true;

                    v1 += 1;
                    this.carryOffset = v1;
                    v2--;
                    continue;
                }
                if (escHreft) {
                    break;
                }
                i++;
            }
        }
        return elem;
    }

    /**
     * Closes open inline controls, innermost first, while one ends at or before v1 and elem's
     * parent is an Sdt. sdtDepth > 0 stops the loop from climbing past the outermost control.
     */
    private Element closeInlineControlsAt(Element elem, long v1) {
        if (this.hasInlineControls) {
            app.contentcontrol.ShapeElement temp;
            while (this.sdtDepth > 0) {
                if (this.openInlineControls.size() > 0) {
                    temp = (app.contentcontrol.ShapeElement) this.openInlineControls.lastElement();
                    if ((temp.getPosAttr(docContext) <= v1) && elem.getParent().getName().equals("Sdt")) {
                        elem = exitSdt(elem);
                        this.openInlineControls.remove(this.openInlineControls.size() - 1);
                        // Returns as soon as no inline control is pending or open, and turns
                        // inline handling off.
                        if ((this.extraRows.size() == 0) && (this.openInlineControls.size() == 0)) {
                            this.hasInlineControls = false;
                            return elem;
                        }
                        continue;
                    }
                }
                break;
            }
        }
        return elem;
    }

    /**
     * Appends an Sdt element under elem, fills it from the control's type and flags, and returns
     * it as the new current element. The caller must later close it with exitSdt.
     */
    private Element createSdtElement(Element elem, app.contentcontrol.ShapeElement temp) {
        Element defElem = elem.addElement(new QName("Sdt", context.wordNamespace));
        String s = temp.getText();
        if (ColorParser.hasText(s)) {
            defElem.addAttribute("Title", s);
        }
        s = temp.getNote();
        if (ColorParser.hasText(s)) {
            defElem.addAttribute("SdtTag", s);
        }
        
        // Generate 32-digit GUID
        String guid = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
        // The ID is the hash of a fresh random GUID, so it differs on every export and can be
        // negative.
        defElem.addAttribute("ID", Integer.toString(guid.hashCode()));  
        
        if (temp.isFlag1()) {
            defElem.addAttribute("SdtLocked", "t");
        }
        if (temp.isFlag2()) {
            defElem.addAttribute("ContentLocked", "t");
        }
        
        int type = temp.getType();
        if (temp.isFlag9()) {
            s = temp.getFormat();
            if (ColorParser.hasText(s)) {
                // One placeholder entry per control type
                int index = this.clipBounds.indexOf(type);
                if (index == -1) {
                    this.clipBounds.add(type);
                    this.bookmarkNames2.addElement(guid);
                    this.docPartValues.addElement(s);   
                } else {
                    guid = (String) this.bookmarkNames2.get(index);
                }
                defElem.addAttribute("DocPart", guid);
            }
        }
        if (temp.isFlag0()) {
            defElem.addAttribute("Temporary", "t");
        }
        if (temp.isFlag8()) {
            defElem.addAttribute("ShowingPlcHdr", "t");
        }

        if (type == 2) {
            defElem.addAttribute("Text", "t");
            if (temp.isFlag4()) {
                defElem.addAttribute("MultiLine", "t");
            }
        } 
        else if (type == 3) {
            defElem.addAttribute("DisplayAsPicture", "t");
        } 
        else if (type == 4) {
            boolean hasDocPart = temp.isFlag7();
            defElem.addAttribute(hasDocPart ? "SdtDocPart" : "SdtDocPartList", "t");
            s = temp.getHint();
            defElem.addAttribute("DocPartType", s);
            s = temp.getTooltip();
            if (ColorParser.hasText(s)) {
                defElem.addAttribute("DocPartCategory", s);
            }
            if (hasDocPart) {
                defElem.addAttribute("DocPartUnique", "t");
            }
        } 
        else if (type == 5) {
            defElem.addAttribute("CheckBox", "t");
            defElem.addAttribute("CheckBoxIsChecked", temp.isFlag5() ? "t" : "f");
            char mark = temp.getAlignH();
            // The checked and unchecked marks are written as numeric character references, "&#"
            // plus the code plus ";".
            defElem.addAttribute("CheckBoxValueChecked", "&#"+Integer.toString(mark)+";");
            s = temp.getLabel();
            defElem.addAttribute("CheckBoxFontChecked", s);
            char unMark = temp.getAlignV();
            defElem.addAttribute("CheckBoxValueUnchecked", "&#"+Integer.toString((int)unMark)+";");
            s = temp.getCaption();
            defElem.addAttribute("CheckBoxFontUnchecked", s);
        } 
        else if ((type == 6) || (type == 7)) {
            defElem.addAttribute((type == 6) ? "ComboBox"
                : "DropDown", "t");
            // Pairs of list text and data value
            String[] items = temp.getPairs();
            if (items != null) {
                // Items come in pairs of display text and data value. If the count is odd, the
                // last item is ignored.
                int cnt = items.length / 2;
                for (int i = 0; i < cnt; i++) {
                    Element item = defElem.addElement(new QName("ListItem",
                            context.wordNamespace));
                    item.addAttribute("ListValue", items[i * 2]);
                    item.addAttribute("DataValue",
                            items[(i * 2) + 1]);
                }
            }
        } 
        else if (type == 8) {
            defElem.addAttribute("Calendar", "t");
            long stamp = temp.getStamp();
            if (stamp > 0) {
                defElem.addAttribute("Date",
                        ColorParser.formatDateTime(stamp));
            }
            defElem.addAttribute("DateFormat", temp.getAuthor());
            defElem.addAttribute("Lang", temp.getOwner().toUpperCase());
            s = temp.getSource();
            if ("dateTime".equals(s)) {
                defElem.addAttribute("MapToDateTime", "t");
            } 
            else if ("date".equals(s)) {
                defElem.addAttribute("MapToDate", "t");
            }
            defElem.addAttribute("CalendarType", "Gregorian");
        } 
        else if (type == 9) {
            defElem.addAttribute("SdtRepeatingSection", "t");
        } 
        else if (type == 10) {
            defElem.addAttribute("SdtRepeatingItem", "t");
        } 
        else if (type == 11) {
            defElem.addAttribute("SdtGroup", "t");
        }
        this.sdtDepth++;
        return defElem;
    }

    /**
     * Writes plchdr.htm, with one placeholder div per GUID recorded in createSdtElement, then
     * links it from the main document. It expects bookmarkNames2 and docPartValues to be the same
     * length. fileName must contain a dot for the link to be built.
     */
    private void writePlaceholderHtml() throws Exception {
        this.context.prepare();
        Document document = DocumentHelper.createDocument();
        Element wpElem = document.addElement(new QName("html", this.context.htmlNamespace));
        this.context.addNamespaces(wpElem);
        
        Element wpHead = wpElem.addElement("head");
        addMetaTags(wpHead);
        
        Element wpLink = wpHead.addElement("link");
        wpLink.addAttribute("id", "Main-File");
        // The "rel" link points one directory up, to the main file, because plchdr.htm is saved
        // inside the resource folder.
        wpLink.addAttribute("rel", "../".concat(fileName));
        
        Element wpBody = wpElem.addElement("body");
        int count = this.bookmarkNames2.size();
        for (int i = 0; i < count; i++) {
            Element div = wpBody.addElement("div");
            DefaultIValue divStyle = new DefaultIValue();
            divStyle.addAttribute("mso-element", "placeholder-text");
            div.add(new CompoundAttribute("style", divStyle));
            div.addAttribute("id", (String) this.bookmarkNames2.get(i));
            Element span = div.addElement("p").addElement("SPAN");
            DefaultIValue doc = new DefaultIValue();
            doc.addAttribute("font-size", "10.5pt");
            doc.addAttribute("font-family", "\u5b8b\u4f53");
            doc.addAttribute("mso-ascii-font-family", "Times New Roman");
            doc.addAttribute("color", "gray");
            span.add(new CompoundAttribute("style", doc));
            span.addText((String) docPartValues.get(i));
        }
        // The file is written before it is registered and linked. If the write throws, the main
        // document gets no plchdr link.
        FileOutputStream out = new FileOutputStream(new File(this.context.directory + File.separator + "plchdr.htm"));
        HTMLWriter outFile = new HTMLWriter(out, this.outputFormat);
        outFile.write(document);
        outFile.dispose();
        out.close();
        context.addFile("plchdr.htm");
        
        Element placeholderlink = docRoot.addElement("link");
        placeholderlink.addAttribute("rel", "plchdr");
        placeholderlink.addAttribute("href",
                DefaultIValue.escapeAttributeEntities(fileName.substring(0, fileName.lastIndexOf(".")), 
                        true, this.cssWriter.encoder) + ".files" + "/plchdr.htm");
    }

    /**
     * Writes the footnote or endnote references contained in a run.
     *
     * @param parentElement Element 父元素
     * @param textRun       当前TextRun
     * @param runText       当前text in TextRun
     * @param attrOffset    当前TextRun在Attribute文档中的位置
     * @param footnotes     boolean,判断是脚注还是尾注
     */
    private void writeNoteReferences(Element parentElement, TextRun textRun,String runText, long attrOffset, boolean footnotes) {
        try {
            Element el1 = parentElement;
            int runLength = runText.length();
            CellRef attr = textRun.getCellRef();
            int runType = attrQuery.getNoteRefType(attr);
            int noteCharCount = DocUtil.getNoteSegmentLength(docContext, runType,attrOffset, runLength, footnotes);

            // The run is split into note segments. The loop runs only while the next segment is
            // non-empty and fits in what is left of the run, so an empty run text never reaches
            // charAt(0).
            while (runLength > 0 && noteCharCount > 0
                    && noteCharCount <= runLength) {
                TextRun note;
                // Only the main-body pass (mode 0) collects notes and writes anchors. The footnote
                // and endnote list passes set modes 1 and 2, so the notes they write are not
                // collected again.
                if (exportMode == 0) {
                    note = footnotes ? docContext.footnoteAt(attrOffset): docContext.endnoteAt(attrOffset);
                    if (note != null) {
                        DefaultIValue st = new DefaultIValue();
                        if (!cssWriter.fullStyle && !exportingNotes) {
                            el1 = el1.addElement("a");
                        } else {
                            el1 = el1.addElement("SPAN");
                        }

                        if (footnotes) {
                            this.footnotes.addElement(note);
                            // The counter is raised before it is used, so the first anchor pairs
                            // "#_ftn1" with "_ftnref1". The footnote list relies on the same
                            // 1-based order.
                            this.footnoteCount++;
                            st.addAttribute("mso-footnote-id","ftn" + this.footnoteCount);
                            el1.add(new CompoundAttribute("style", st));
                            el1.addAttribute("href", "#_ftn" + this.footnoteCount);
                            el1.addAttribute("name", "_ftnref" + this.footnoteCount);
                        } else {
                            this.endnotes.addElement(note);
                            // Endnotes are numbered 1, 2, and so on in the order they are met,
                            // matching the "_edn" targets in the endnote list.
                            this.endnoteCount++;
                            st.addAttribute("mso-endnote-id","edn" + this.endnoteCount);
                            el1.add(new CompoundAttribute("style", st));
                            el1.addAttribute("href", "#_edn" + this.endnoteCount);
                            el1.addAttribute("name", "_ednref" + this.endnoteCount);
                        }
                        el1.addAttribute("title", "");
                    }
                }
                boolean englishFont = SprmUtil.hasSprm(attr,
                        -58, docContext) ? attrQuery
                        .useAsciiFont(attr) : FontUtils
                        .defaultAsciiFont();
                boolean isWideSelout = FontUtils.isWideChar(runText.charAt(0),
                        englishFont);
                el1 = writeCharRun(el1, attr, isWideSelout, false);

                // A reference of type 1 is written as a bracketed number from noteNumber inside a
                // conditional block. Any other type writes the run's own characters.
                if (runType == 1) {
                    String footnoteNo = noteNumber(attrOffset, footnotes);

                    Element el2 = el1.addElement("SPAN");
                    DefaultIValue st = new DefaultIValue();
                    st.addAttribute("mso-special-character","footnote");
                    el2.add(new CompoundAttribute("style", st));
                    el1 = el2.addIFElement("[if !supportFootnotes]",(short) 15);
                    el1.addText("[" + footnoteNo + "]");
                } else {
                    emitGlyphs(el1, textRun, attrOffset, runText.substring(0,noteCharCount), isWideSelout);
                }

                // Both the position and the remaining length move by the same amount, so the next
                // segment lookup starts right after the one just written.
                attrOffset += noteCharCount;
                runLength -= noteCharCount;
                noteCharCount = DocUtil.getNoteSegmentLength(docContext, runType,attrOffset, runLength, footnotes);
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    private String noteNumber(long pos, boolean footnote) {
        // Mode 0 reads footnotes with property 104 and endnotes with property 105, each with its
        // own run mask. Mode 1 always counts footnotes and mode 2 always counts endnotes, whatever
        // the footnote flag says. Any other mode returns "1".
        if (exportMode == 0) {
            long mask;
            int propId;
            if (footnote) {
                mask = 0x3000000000000000L;
                propId = 104;
            } else {
                mask = 0x4000000000000000L;
                propId = 105;
            }
            int refId = TextEditUtil.getRunValue(docContext, pos, mask);
            int count = refId;

            // Numbering counts only notes whose reference type is 1. The count starts at refId and
            // drops by one for each earlier note with another type. For example, with refId 3 and
            // one of notes 0 to 2 being of another type, count is 2, and the start offset is then
            // added before formatting.
            for (int i = refId - 1; i >= 0; i--) {
                RowSpanElement o = (RowSpanElement) content.getAt(propId,
                        i);
                if (o != null) {
                    int refId2 = o.getRefIndex();
                    long pos2 = docContext.getNotePosition(refId2);
                    CellRef attr3 = docContext.getLeafElement(pos2)
                            .getCellRef();
                    int sfnType2 = attrQuery.getNoteRefType(attr3);
                    if (sfnType2 != 1) {
                        count--;
                    }
                }
            }

            if (footnote) {
                return FontProvider.formatNumber(count + cssWriter.depth,
                        (byte) (cssWriter.count));
            }
            return FontProvider.formatNumber(count + cssWriter.endnoteStart,
                    (byte) (cssWriter.endnoteFormat));

        } else if (exportMode == 1) {
            // In the list passes, the note's reference is found through its ordered index, and
            // counting starts from the value at the reference position, not at the note itself.
            int refId = TextEditUtil.getRunValueOrdered(pos,
                    0x3000000000000000L, docContext);
            RowSpanElement o = (RowSpanElement) content.getAt(104,
                    refId);
            int refId2 = o.getRefIndex();
            long pos2 = docContext.getNotePosition(refId2);
            int count = TextEditUtil.getRunValue(docContext, pos2,
                    0x3000000000000000L);
            for (int i = count - 1; i >= 0; i--) {
                RowSpanElement o2 = (RowSpanElement) content.getAt(
                        104, i);
                if (o2 != null) {
                    int refId3 = o2.getRefIndex();
                    long pos3 = docContext.getNotePosition(refId3);
                    CellRef attr4 = docContext.getLeafElement(pos3)
                            .getCellRef();
                    int sfnType3 = attrQuery.getNoteRefType(attr4);
                    if (sfnType3 != 1) {
                        count--;
                    }
                }
            }
            return FontProvider
                    .formatNumber(count + cssWriter.depth,
                            (byte) (cssWriter.count));
        } else if (exportMode == 2) {
            int refId = TextEditUtil.getRunValueOrdered(pos,
                    0x4000000000000000L, docContext);

            RowSpanElement o = (RowSpanElement) content.getAt(105,
                    refId);

            int refId2 = o.getRefIndex();
            long pos2 = docContext.getNotePosition(refId2);
            int count = TextEditUtil.getRunValue(docContext, pos2,
                    0x4000000000000000L);

            for (int i = count - 1; i >= 0; i--) {
                RowSpanElement o2 = (RowSpanElement) content.getAt(105, i);
                if (o2 != null) {
                    int refId3 = o2.getRefIndex();
                    long pos3 = docContext.getNotePosition(refId3);
                    CellRef attr4 = docContext.getLeafElement(pos3).getCellRef();
                    int sfnType3 = attrQuery.getNoteRefType(attr4);
                    if (sfnType3 != 1) {
                        count--;
                    }
                }
            }

            return FontProvider.formatNumber(count
                    + cssWriter.endnoteStart,
                    (byte) (cssWriter.endnoteFormat));
        }
        return "1";
    }

    private void writeFootnoteList(AppContext2 appContext2,Element parentElement) throws Exception {
        // This mode switch must come before writeSection, because it changes how noteNumber counts
        // and stops writeNoteReferences from collecting notes again.
        exportMode = 1;
        Element el1 = parentElement.addElement("DIV");
        DefaultIValue st = new DefaultIValue();
        st.addAttribute("mso-element", "footnote-list");
        el1.add(new CompoundAttribute("style", st));
        Element el2 = el1.addIFElement("[if !supportFootnotes]",
                (short) 15);
        el2.addElement("BR").addAttribute("clear", "all");

        // The hr
        Element el3 = el2.addElement("hr");
        el3.addAttribute("align", "left");
        el3.addAttribute("size", "1");
        el3.addAttribute("width", "33%");

        this.footnoteIndex = 0;
        while (this.footnoteIndex < this.footnoteCount) {
            this.footnotePending = true;
            // footnoteIndex is raised before it is passed on, so sections receive the 1-based
            // numbers 1 to footnoteCount, matching the "_ftn" anchors.
            writeSection(appContext2, el1,
                    (RowSpanElement) this.footnotes
                            .get(this.footnoteIndex++),
                    this.footnoteIndex);
        }
    }

    private void writeEndnoteList(AppContext2 appContext2,Element parentElement) throws Exception {
        exportMode = 2;
        Element el1 = parentElement.addElement("DIV");

        DefaultIValue st = new DefaultIValue();
        st.addAttribute("mso-element", "endnote-list");
        el1.add(new CompoundAttribute("style", st));
        Element el2 = el1 .addIFElement("[if !supportEndnotes]",(short) 15);
        el2.addElement("BR").addAttribute("clear", "all");
        // the hr
        Element el3 = el2.addElement("hr");
        el3.addAttribute("align", "left");
        el3.addAttribute("size", "1");
        el3.addAttribute("width", "33%");

        this.endIndex = 0;
        while (this.endIndex < this.endnoteCount) {
            this.encodeText2 = true;
            // As with footnotes, the index handed on is 1-based after the increment.
            writeSection(appContext2, el1,
                    (RowSpanElement) this.endnotes.get(this.endIndex++),
                    this.endIndex);
        }
    }

    /**
     * 根据style id,添加级别标签h1-h6
     */
    private Element addHeadingElement(Element parentElement, int styleId) {
        Element el1;
        // Style ids 1 to 6 map to h1 to h6, 101 maps to pre and 96 to address. Everything else
        // becomes p.
        switch (styleId) {
            case 1:
                el1 = parentElement.addElement("h1");
                break;
            case 2:
                el1 = parentElement.addElement("h2");
                break;
            case 3:
                el1 = parentElement.addElement("h3");
                break;
            case 4:
                el1 = parentElement.addElement("h4");
                break;
            case 5:
                el1 = parentElement.addElement("h5");
                break;
            case 6:
                el1 = parentElement.addElement("h6");
                break;
            case 101:
                el1 = parentElement.addElement("pre");
                break;
            case 96:
                el1 = parentElement.addElement("address");
                break;
            default:
                el1 = parentElement.addElement("p");
                break;
        }

        return el1;

    }

    private void writeBackground(Element parentElement) {

        int bgImageId = ((AttrStyleManager)docContext.getStyleManager()).getBackgroundIndex(docContext);
        String image = null;
        // The background writer is created once and then reset for each use. Mode 3 uses a value
        // of 8 and every other mode uses 2.
        if (bgImageId >= 0){
            if(backgroundWriter == null){
                backgroundWriter = new BackgroundWriter(exportMode
                        == 3 ? 8 : 2, this.context, this);
            }else{
                backgroundWriter.initialize(
                        exportMode == 3 ? 8 : 2, this.context, this);
            }
            image = backgroundWriter
                            .writeImage(parentElement,
                                    cellRange.getData().getAttrTable(),268435479, bgImageId);
        }
        try{
            if (bgImageId >= 0) {
                AttrTable st = this.cellRange.getData().getAttrTable();
                if (CellAttributes3.hasBackground(st,
                        268435479, bgImageId)) {
                    int bgType = CellAttributes3
                            .getBackgroundType(st,268435479, bgImageId);
                    // A background of type -1 is a plain color that falls back to "white". For any
                    // other type, bgcolor is set to white, and only types 1 and 3 use the written
                    // image.
                    if(bgType == -1){
                        backgroundColor = ColorParser.toCss(CellAttributes3
                                .getBackColor(st,268435479, bgImageId),"white");
                        // In page mode, the color or image is only remembered in backgroundColor
                        // and is not put on the element.
                        if(!AppContext2.pageMode){
                            parentElement.addAttribute("bgcolor",
                                    this.backgroundColor);
                        }
                    }else{
                        parentElement.addAttribute("bgcolor", "white");
                        if(image != null && (bgType == 1
                                || bgType == 3)){

                            this.backgroundColor = image;
                            if(!AppContext2.pageMode){
                                parentElement.addAttribute("background",image);
                            }
                        }
                    }

                }
            }

            DefaultIValue st = new DefaultIValue();
            st.setQuoteStrategy(2);
            // Page mode adds a gray, centered body background.
            if(AppContext2.pageMode){
                st.addAttribute("background","#808080");
                st.addAttribute("text-align","center");
            }
            float tabDelta = this.attrQuery
                    .getDefaultTabStop(docContext);
            st.addAttribute("tab-interval",  Float.toString(tabDelta) + "pt");
            if (this.attrQuery.hasPunctuationTrim(docContext)) {
                st.addAttribute("text-justify-trim", "punctuation");
            }
            parentElement.add(new CompoundAttribute("style", st));

        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }

    }

    /**
     * TextRun用于产生Html中Paragraph元素的样式
     *
     * @param parentElement      Element 父元素
     * @param paraCellRange      CellRange
     * @param paraPosition       long 文本中paragraph中位置
     * @param footnote           boolean 当前段落是否为脚注
     * @return Element
     */
    private Element writeParagraph(Element parentElement, CellRef paraCellRange, long paraPosition, boolean footnote) {

        short[] sprms = this.currenPara
                .getParaSprms(this.docContext);
        int styleid = this.attrQuery.
                indexOfAttr307(sprms);
        // A negative style id is treated as style 0, so the cache lookup and context3 lookup
        // always get a valid key.
        if (styleid < 0) {
            styleid = 0;
        }
        // Base style properties are taken from bufferPool when cached there. Otherwise they are
        // built from the style's sprms. Later run styles are written relative to this baseRange.
        this.cssWriter.baseRange =
                (CellRef) this.bufferPool.get(styleid);
        if (this.cssWriter.baseRange == null) {
            this.cssWriter.baseRange =
                    new AttributeSet2(this.attrQuery
                            .getStyleSprms(styleid));
        }
        int styleKind = this.attrQuery
                .getStyleKind(this.cssWriter.baseRange.getRawAttributes(this.docContext));

        Element el1 = addHeadingElement(parentElement, styleKind);

        // 使用class属性引用style标签的样式
        if (styleKind != 1 && styleKind != 2 && styleKind != 3 && styleKind != 4 &&
                styleKind != 5 && styleKind != 6 && styleKind != 94 && styleKind != 96 && styleKind != 101) {
            el1.addAttribute("class",
                    (String) this.cssWriter.context3
                            .get(styleid));
        }

        DefaultIValue st = new DefaultIValue();
        boolean defaultStyle = true;
        int[] runsAttrs = this.attrQuery.getRevisions(paraCellRange);
        if (runsAttrs != null) { // 段落格式
            // Revision type 17 marks a paragraph property change. The old properties are written
            // first with " !msorm", then the current ones without it, into the same style value.
            if (runsAttrs[1] == 17) {
                defaultStyle = false;
                int memberId = SprmUtil.getValue(paraCellRange.getSprmData(),
                        0x3FEA);
                short[] sprmPara = this.attributeSet
                        .getAttrs(268435469, memberId);
                short[] SPPM1 = DocUtil.mergeSprms(sprmPara, sprms,this.cssWriter.baseRange.getRawAttributes(this.docContext),
                        this.docContext);
                // If the merge gives no sprms, defaults are used, so the old-properties style is
                // never built from an empty set.
                AttributeSet2 attSet = (SPPM1 == null || SPPM1.length <= 0) ? new AttributeSet2(
                        DefaultValues.DEFAULTS)
                        : new AttributeSet2(
                                SPPM1);

                if (SprmUtil.hasSprm(attSet, -307, this.docContext)) {
                    int styleId2 = this.attrQuery
                            .getStyleIndex(attSet);
                    if (styleId2 >= 0 && styleId2 < this.styleNames.length) {
                        st.addAttribute("mso-style-name", "\""+ DefaultIValue.escapeAttributeEntities(this.styleNames[styleId2].substring(1), true, this.cssWriter.encoder) + "\"" + " !msorm");
                    }
                }
                this.cssWriter.writeParagraphStyle(attSet, st, el1, paraPosition, footnote, " !msorm");
                this.cssWriter.writeParagraphStyle(new AttributeSet2(sprms), st, el1, paraPosition, footnote, "");
                // add change properties
                String author = this.attrQuery
                        .getRevisionAuthor(runsAttrs, 0);
                String date = DocUtil.formatDate(this.attrQuery
                                .getRevisionTime(runsAttrs, 0), false,this.calendar);
                st.addAttribute("mso-prop-change", author + " " + date);
            }
        }
        if (defaultStyle) {
            // write out the base paragraph properties
            this.cssWriter.writeParagraphStyle(paraCellRange, st, el1, paraPosition, footnote, "");
        }
        // In page mode, alignment is replaced after the style is written, so these values win over
        // anything writeParagraphStyle put there.
        if (AppContext2.pageMode) {
            int alignType = attrQuery.getAlignment(sprms);
            if (alignType == 1) {
                st.replaceAttribute("text-align", "center");
            } else if (alignType == 2) {
                st.replaceAttribute("text-align", "right");
            } else if (alignType == 3) {
                st.replaceAttribute("text-align", "justify");
                st.replaceAttribute("text-justify",
                        "inter-ideograph");
            } else if (alignType == 4) {
                st.replaceAttribute("text-align", "justify");
                st.replaceAttribute("text-align-last",
                        "justify");
                st.replaceAttribute("text-justify",
                        "distribute-all-lines");
            } else {
                st.replaceAttribute("text-align", "left");
            }
        }

        // An empty style attribute is never written.
        if (st.size() > 0) {
            st.setQuoteStrategy(2);
            st.setEscapeText(false);
            el1.add(new CompoundAttribute("style", st));
        }

        return el1;
    }

    /**
     * TextRun用于产生Html中Span元素的样式
     *
     * @param parentElement      Element Html父元素
     * @param cellRange          CellRange
     * @param wideLanguage       boolean true | false
     * @param englishImportant   boolean true | false
     * @return Element
     */
    private Element writeCharRun(Element parentElement, CellRef cellRange,
                                 boolean wideLanguage, boolean englishImportant) {
        Element el1 = parentElement;
        boolean useOneStyle = true;
        int[] runsAttrs = this.attrQuery.getRevisions(cellRange);
        if (runsAttrs != null) {
            // Revisions are scanned from last to first, and only the first format change found
            // (type 12) is written, because of the break. With no such revision, the run gets a
            // single styled span.
            for (int i = this.attrQuery.countRecords(runsAttrs) - 1; i >= 0; i--) {
                int revisionType = this.attrQuery
                        .getRecordValue(runsAttrs, i);
                if (revisionType == 12) { // format change
                    useOneStyle = false;
                    int memberId = ShortPairTable.lookup(cellRange.getSprmData(), 0x3FEA);
                    short[] sprmContent = this.attributeSet.getAttrs(268435470, memberId);

                    // For a format change, the old properties are written with a " !msorm" suffix
                    // in an outer span. The run's own properties are written in an inner span, and
                    // the author and time are attached to the innermost element.
                    short[] SPPM1 = ((TextRun) cellRange).getOwnSprms(this.docContext);

                    short[] SPPM2 = DocUtil.mergeSprms(sprmContent, SPPM1, this.cssWriter.baseRange.getRawAttributes(this.docContext),this.docContext);
                    AttributeSet2 attSet = (SPPM2 == null || SPPM2.length <= 0) ? new AttributeSet2(
                            DefaultValues.DEFAULTS) : new AttributeSet2(SPPM2);
                    Element el2 = addStyleSpan(el1, SPPM2);

                    DefaultIValue st = new DefaultIValue();
                    this.cssWriter.writeRunStyle(attSet,this.cssWriter.runDefaults, st, false,
                            false,wideLanguage, englishImportant, " !msorm",
                            false);
                    if (st.size() > 0) {
                        st.setQuoteStrategy(2);
                        el2.add(new CompoundAttribute("style", st));
                    }

                    el1 = writeRevisionRun(addStyleSpan(el2, SPPM1), new AttributeSet2(
                            SPPM1), wideLanguage, englishImportant);

                    st = new DefaultIValue();
                    String author = this.attrQuery
                            .getRevisionAuthor(runsAttrs, i);
                    String date = DocUtil.formatDate(this.attrQuery
                                    .getRevisionTime(runsAttrs, i), false,this.calendar);
                    st.addAttribute("mso-prop-change", author + " " + date);
                    st.setQuoteStrategy(2);
                    el1.add(new CompoundAttribute("style", st));
                    break;
                }
            }
        }
        if (useOneStyle) {
            el1 = writeRevisionRun(addStyleSpan(el1, cellRange
                    .getRawAttributes(this.docContext)), cellRange,wideLanguage, englishImportant);
        }

        return el1;
    }

    /**
     * TextRun用于产生Html中Span元素的样式
     *
     * @param parentElement Element Html父元素
     * @param SPPM          memberId
     * @return Element
     */
    private Element addStyleSpan(Element parentElement, short[] SPPM) {
        Element el1 = parentElement;
        int styleId = 0;
        int styleKind = 0;
        // 应用字符样式
        if (SprmUtil.contains(SPPM, -307)) {
            styleId = this.attrQuery.indexOfAttr307(SPPM);
            // A character style replaces baseRange, which affects every later run written against
            // it.
            this.cssWriter.baseRange =
                    (CellRef) this.bufferPool.get(styleId);
            if (this.cssWriter.baseRange == null) {
                this.cssWriter.baseRange =
                        new AttributeSet2(
                                this.attrQuery.getStyleSprms(styleId));
            }
            styleKind = this.attrQuery.getStyleKind(this.attrQuery
                    .getStyleSprms(styleId));
        }
        el1 = this.cssWriter.addInlineElement(el1, styleKind);
        // 一般的段落样式使用class属性没有出现在SPAN中，这里仅针对在段落中的引用的字符样式
        if (styleKind <= 0 || styleKind == 87 || styleKind == 88
                || styleKind == 95 || styleKind == 97 || styleKind == 98
                || styleKind == 99 || styleKind == 100 || styleKind == 102
                || styleKind == 103 || styleKind == 104
                || (this.cssWriter.fullStyle && styleKind == 85)) {
            ;
        } else {
            String className;
            // A style id found in buffer gets the class name "<id>Char", and its chain of base
            // styles is recorded once in cellMap. Any other id takes its class name from context3.
            if (this.buffer.contains(styleId)) {
                if (!this.cellMap.contains(styleId)) {
                    CellRef style = this.cssWriter.baseRange;
                    while (style != null
                            && SprmUtil.hasSprm(style, -307,this.docContext)) {
                        int nextId = this.attrQuery
                                .getStyleIndex(style);
                        // These guards end the walk up the style chain: an id of zero or less, one
                        // at or past sectionCount, the starting style itself, or an id already in
                        // cellMap stops it, so a style chain that loops back cannot spin forever.
                        if (nextId <= 0
                                || nextId >= this.sectionCount
                                || nextId == styleId
                                || this.cellMap.contains(nextId)) {
                            break;
                        }
                        this.cellMap.add(nextId);
                        style = (CellRef) this.bufferPool
                                .get(nextId);
                    }
                    this.cellMap.add(styleId);
                }
                className = styleId + "Char";
            } else {
                className = (String) this.cssWriter.context3
                        .get(styleId);
            }
            // In compatibility mode, style kinds 1 to 9 set isMultiPage for the next character
            // style only.
            if (BackgroundWriter.compatibilityMode) {
                if (styleKind == 1 || styleKind == 2 || styleKind == 3
                        || styleKind == 4 || styleKind == 5 || styleKind == 6
                        || styleKind == 7 || styleKind == 8 || styleKind == 9)
                    this.isMultiPage = true;
            }
            el1.addAttribute("class", className);
        }
        return el1;
    }

    /**
     * 产生Html 样的span/a元素及其样式, and write out revision spans(table revision not included)
     *
     * @param cellRange        CellRange
     * @param parentElement    Element Html父元素
     * @param wideLanguage     boolean true | false
     * @param englishImportant boolean true | false
     * @return Element a/span
     */
    private Element writeRevisionRun(Element parentElement, CellRef cellRange,boolean wideLanguage, boolean englishImportant) {
        Element el1 = parentElement;
        if (SprmUtil.hasSprm(cellRange, -297,
                this.docContext)) {
            int subOrSuper = this.attrQuery
                    .getVerticalPosition(cellRange);
            if (subOrSuper == 1) { // Superscript
                el1 = el1.addElement("SUP");
            } else if (subOrSuper == 2) { // Subscript
                el1 = el1.addElement("SUB");
            }
        }
        DefaultIValue st = new DefaultIValue();
        this.cssWriter.writeCharStyle(cellRange,this.cssWriter.runDefaults, st, false, false,wideLanguage, englishImportant, "",
                false,this.isMultiPage);
        // The flag set by addStyleSpan applies only to the next character style written, so it is
        // cleared right after use.
        this.isMultiPage = false;

        if (st.size() > 0) {
            st.setEscapeText(false);
            st.setQuoteStrategy(2);
            el1.add(new CompoundAttribute("style", st));
        }

        int[] runsAttrs = this.attrQuery.getRevisions(cellRange);
        // Each revision adds a nested element inside the previous one, so a run that is both
        // inserted and deleted ends up with DEL and INS nested in revision order.
        if (runsAttrs != null) {
            int size = this.attrQuery.countRecords(runsAttrs);
            el1 = el1.addElement("SPAN");
            for (int i = 0; i < size; i++) {
                int type = this.attrQuery.getRecordValue(runsAttrs, i);
                String date = DocUtil.formatDate(this.attrQuery
                                .getRevisionTime(runsAttrs, i), false,this.calendar);
                String author = this.attrQuery
                        .getRevisionAuthor(runsAttrs, i)
                        ;
                if (type == 2) { // deleted
                    el1.addAttribute("class", "msoDel");
                    el1 = el1.addElement("DEL");
                    el1.addAttribute("cite", "mailto:" + author);
                    el1.addAttribute("datetime", date);
                    this.deleteMarkup = true;
                } else if (type == 1) { // inserted run
                    el1.addAttribute("class", "msoIns");
                    el1 = el1.addElement("INS");
                    el1.addAttribute("cite", "mailto:" + author);
                    el1.addAttribute("datetime", date);
                    this.firstRow = true;
                }
            }
        }
        return el1;
    }

    private void writeFontFaces() {
        // The index restarts at 0 so that this pass's @font-face rules go before any other
        // children.
        this.fontIndex = 0;
        Enumeration e2 = this.cssWriter.usedFonts.elements();
        while (e2.hasMoreElements()) {
            FontFileInfo fontFileInfo = (FontFileInfo) e2.nextElement();
            writeFontFace(fontFileInfo);
        }
    }

    private void writeFontFace(FontFileInfo fontFileInfo) {
        try {
            byte familyClass = fontFileInfo.getFamilyClass();
            byte[] panoseBytes = fontFileInfo.getPanose();
            if (panoseBytes == null) {
                panoseBytes = DocumentConstants.DEFAULT_PANOSE;
            }

            String fontFace = fontFileInfo.getFamily();
            String altFontFace = fontFileInfo.getSimilarFamily();
            DefaultIValue st = new DefaultIValue(true);
            if(BackgroundWriter.compatibilityMode){
                st.addAttribute("font-family", fontFamilyName(fontFace));
            }else{
                st.addAttribute("font-family", fontFace);
            }
            // Add Panose-1 attr
            String panose = "";
            int i=0;
            for (; i < 10; i++) {
                panose += panoseBytes[i] + " ";
            }
            st.addAttribute("panose-1",panose.trim());

            if (altFontFace != null
                    && !altFontFace.equalsIgnoreCase(fontFace)) {
                st.addAttribute("mso-font-alt", altFontFace);
            }
            byte[] extra = fontFileInfo.getExtraBytes();
            boolean hasExtra = false;
            if (extra != null && extra.length > 0) {
                hasExtra = true;
                // Add charset
                st.addAttribute("mso-font-charset",Integer.toString(((int)extra[0])&0xFF));
            } else {
                st.addAttribute("mso-font-charset","0");

            }
            // Add font-family class
            st.addAttribute("mso-generic-font-family", fontFamilyName(familyClass));
            st.addAttribute("mso-font-pitch","variable");
            // The signature needs bytes 1 to 24, which is 25 bytes in all, packed as six groups of
            // four. Shorter extra data gets the all-zero signature.
            if (hasExtra && extra.length > 24) {
                // Add mso-font-signature
                StringBuffer b = new StringBuffer();
                b
                        .append(ColorParser.bytesToInt(
                        extra[1],extra[2],extra[3],extra[4]));
                b.append(" ");

                b.append(ColorParser.bytesToInt(
                        extra[5],extra[6],extra[7],extra[8]));

                b.append(" ");
                b
                        .append(ColorParser.bytesToInt(
                        extra[9],extra[10],extra[11],extra[12]));
                b.append(" ");

                b.append(ColorParser.bytesToInt(
                        extra[13],extra[14],extra[15],extra[16]));

                b.append(" ");
                b
                        .append(ColorParser.bytesToInt(
                        extra[17],extra[18],extra[19],extra[20]));

                b.append(" ");
                b
                        .append(ColorParser.bytesToInt(
                        extra[21],extra[22],extra[23],extra[24]));
                st.addAttribute("mso-font-signature",b.toString());
            }else{
                st.addAttribute("mso-font-signature","0 0 0 0 0 0");
            }
            if (st.size() > 0) {
                st.setQuoteStrategy(2);
                // write the whole font-face spec
                Element el1 = DocumentFactory
                        .getInstance()
                        .createSpeicalElement(
                                "@font-face", (short) 20);
                // Font faces are inserted at the front of the element in order, starting at the
                // index that writeFontFaces resets.
                this.currentElement2.insert(el1,
                        this.fontIndex++);
                el1.add(new CompoundAttribute("style", st));
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

	private String encodeFontName(String text) {
		StringBuffer out = new StringBuffer();
		int length = text.length();
		for (int i = 0; i < length; i++) {
			char ch = text.charAt(i);
			if (ch < '\u0080') {
				out.append(ch);
				continue;
			}
			try {
				byte[] bytes = String.valueOf(ch).getBytes("GBK");
				if (bytes.length == 1) {
					out.append(ch);
				} else {
					out.append('=');
					out.append(toHexDigit((bytes[0] & '\u00F0') >> 4));
					out.append(toHexDigit(bytes[0] & '\u000F'));
					out.append('=');
					out.append(toHexDigit((bytes[1] & '\u00F0') >> 4));
					out.append(toHexDigit(bytes[1] & '\u000F'));
				}
			} catch (UnsupportedEncodingException e) {
				out.append(ch);
			}
		}
		return out.toString();
	}

	/** 根据字体族编码获取字体族名称 */
	private String fontFamilyName(int id) {
		switch (id) {
		case 1:
			return "roman";
		case 2:
			return "swiss";
		case 3:
			return "modern";
		case 4:
			return "script";
		case 5:
			return "decorative";
		default:
			return "auto";
		}
	}

	private void initStyles() {
		String[] paths = (String[]) docContext2.getModule(600001).getData(17, 2);
		if (paths != null) {
			int length = paths.length;
			for (int i = 0; i < length; i++) {
				if (ColorParser.hasText(paths[i]) && new File(paths[i]).exists()) {
					Element element = docRoot.addElement("link");
					element.addAttribute("rel", "stylesheet");
					element.addAttribute("type", "text/css");
					element.addAttribute("MEDIA", "all");
					paths[i] = paths[i].replaceAll(" ", "%20");
					element.addAttribute("href", paths[i]);
				}
			}
		}
		documentElement = docRoot.addIFComment("[if gte mso 9]");
		currentElement2 = docRoot.addElement("STYLE");
		currentElement2 = currentElement2.addIFComment("");
		styleNames = (String[]) cellRange.getAt(50, 0);
		columnIndexes = (int[]) content.getAt(19, 4);

		int length = columnIndexes.length;
		int length1 = styleNames.length;
		for (int i = 0; i < length; i++) {
			if (columnIndexes[i] < length1 && sectionCount < columnIndexes[i]) {
				sectionCount = columnIndexes[i];
			}
		}
		sectionCount++;

		buffer = new IntList();
		cellMap = new IntList();
		byte[] seen = new byte[sectionCount];
		int capacity = (sectionCount << 2) / 3 + 1;
		cssWriter.context3 = new IntObjectTable(capacity);

		for (int j = 0; j < sectionCount; j++) {
			for (int k = 0; k < length; k++) {
				if (j == columnIndexes[k]) {
					buildStyle(j, seen);
				}
			}
		}
		exportListDefinitions();
	}

	private void buildStyle(int id, byte[] seen) {
		try {
			if (seen[id] > 0 || id == 10) {
				return;
			}
			seen[id] = 1;

			short[] record = (short[]) cellRange.getAt(50, id + 2);
			if (record == null) {
				return;
			}
			AttributeSet2 attrs = new AttributeSet2(record);
			bufferPool.put(id, attrs);
			if (id == 0) {
				cssWriter.defaultFontSize = attrQuery.getFontSize(attrs)
						* attrQuery.getSizeScale(attrs) + 2
						* attrQuery.getIntValue(attrs, -0x125) / 100.0F;
			} else if ((styleNames[id].charAt(0) - 48) % 2 != 0) {
				buffer.add(id);
			}

			int baseId = attrQuery.indexOfAttr307(record);
			if (baseId == id) {
				baseId = 4095;
			}

			if (baseId > -1 && baseId < sectionCount && seen[baseId] == 0) {
				buildStyle(baseId, seen);
			}

			int styleId = attrQuery.getStyleKind(record);
			if (styleId < 0 || styleId >= 0x14D) {
				String name = new StringBuilder("style")
						.append(Integer.toString(++counter)).toString();
				cssWriter.context3.put(id, name);
			} else {
				String name = cssWriter.styleName(styleId);
				if (name == null) {
					return;
				}
				cssWriter.context3.put(id, name);
			}

		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}
	}

	private void writeLatentStyles() {
		int found = 0;
		int[] ids = attrQuery.getLatentStyleIds(docContext);
		if (ids != null && ids[0] > 0) {
			contentBounds = new IntList();
			IntList others = new IntList();
			int len = ids.length;
			for (int i = 0; i < len; i++) {
				if (bufferPool.containsKey(ids[i])) {
					contentBounds.add(ids[i]);
				} else {
					others.add(ids[i]);
				}
			}
			int otherCount = others.size();
			if (otherCount > 0) {
				found = 1;
				Element element = documentElement.addElement("xml")
						.addElement(
								new QName("LatentStyles",
										ActionTarget.useGrouping));
				element.addAttribute("LatentStyleCount",
						Integer.toString(otherCount));
				for (int i = 0; i < otherCount; i++) {
					int idx = others.get(i);
					short[] record = (short[]) cellRange.getAt(50, idx + 2);
					int styleId = attrQuery.getStyleKind(record);
					if (styleId >= 0 && styleId < 0x14d) {
						Element element2 = element
								.addElement(new QName("LsdException",
										ActionTarget.useGrouping));
						element2.addAttribute("Locked", "true");
						element2.addAttribute("Name", NameUtils
								.getStyleName(styleId, styleNames[idx].substring(1)));
					}
				}
			}
		}
		if (found == 0) {
			documentElement.detach();
		}
	}

	/** 写样式主体 */
	private void writeStyleDefinitions() {
		writeLatentStyles();
		short[] normal = null;
		for (int i = 0; i < columnIndexes.length; i++) {
			short[] rec = (short[]) cellRange.getAt(50, columnIndexes[i] + 2);
			if (attrQuery.getStyleKind(rec) == 0x5e) {
				normal = rec;
				break;
			}
		}
		byte[] seen = new byte[sectionCount];
		int[] ids = bufferPool.keys();
		for (int id : ids) {
			writeStyleDef(id, seen, normal);
		}
	}

	/** 写样式主体细节 */
	private void writeStyleDef(int id, byte[] seen, short[] normal) {
		if (seen[id] > 0 || id == 10) {
			return;
		}
		seen[id] = 1;

		String selector = (String) cssWriter.context3.get(id);
		if (selector == null) {
			return;
		}
		String styleName = styleNames[id].substring(1);
		CellRef cell = (CellRef) bufferPool.get(id);
		short[] recs = cell.getRawAttributes(docContext);
		int $baseId = attrQuery.indexOfAttr307(recs);

		if ($baseId > -1 && $baseId < sectionCount && $baseId != id) {
			writeStyleDef($baseId, seen, normal);
			cssWriter.baseRange = ($baseId == 10 ? cssWriter.byteWriter
					: (CellRef) bufferPool.get($baseId));
			if (cssWriter.baseRange == null) {
				cssWriter.baseRange = new AttributeSet2(
						(short[]) cellRange.getAt(50, id + 2));
			}
		} else {
			$baseId = 4095;
			cssWriter.baseRange = cssWriter.byteWriter;
		}

		int code = styleNames[id].charAt(0) - 48;
		boolean flag = code % 2 != 0;
		int styleId = attrQuery.getStyleKind(recs);

		if (flag) {
			if (styleId == 0x5e) {
				selector = "p";
			} else if (styleId != 1 && styleId != 2 && styleId != 3
					&& styleId != 4 && styleId != 5 && styleId != 6
					&& styleId != 0x60 && styleId != 0x65) {
				/** 块级样式 **/
				selector = new StringBuilder("p.").append(selector).append(", ")
						.append("li.").append(selector).append(", ")
						.append("div.").append(selector).toString();
			}
		} else if (styleId == 0x55) {
			selector = new StringBuilder("a:link, span.").append(selector)
					.toString();
		} else if (styleId == 0x56) {
			selector = new StringBuilder("a:visited, span.").append(selector)
					.toString();
		} else if (styleId == 0x57 || styleId == 0x58 || styleId == 0x5f
				|| styleId == 0x61 || styleId == 0x62 || styleId == 0x63
				|| styleId == 0x64 || styleId == 0x66 || styleId == 0x67
				|| styleId == 0x68) {
			/** 这些样式保持原选择器 **/
		} else {
			selector = new StringBuilder("span.").append(selector).toString();
		}
		/** 保证顺序 **/
		Element rule = DocumentFactory.getInstance()
				.createSpeicalElement(selector, (short) 20);
		currentElement2.insert(rule, fontIndex++);

		DefaultIValue props;
		if (flag || $baseId == 4095 || $baseId == 0xA) {
			props = new DefaultIValue(true);
		} else {
			DefaultIValue baseProps = (DefaultIValue) cssWriter.buffer
					.get($baseId);
			if (baseProps != null) {
				props = new DefaultIValue(baseProps);
				props.setCSS(true);

				int k = 0;
				while (k < props.size()) {
					Attribute attr = props.getAttribute(k);
					String attrName = attr.getName();
					if (attrName.equalsIgnoreCase("border")
							|| attrName.equalsIgnoreCase("border-top")
							|| attrName.equalsIgnoreCase("border-left")
							|| attrName.equalsIgnoreCase("border-bottom")
							|| attrName.equalsIgnoreCase("border-right")
							|| attrName.equalsIgnoreCase("border-color")
							|| attrName.equalsIgnoreCase("border-width")
							|| attrName.equalsIgnoreCase("mso-border-top-alt")
							|| attrName.equalsIgnoreCase("mso-border-left-alt")
							|| attrName.equalsIgnoreCase("mso-border-bottom-alt")
							|| attrName.equalsIgnoreCase("mso-border-right-alt")
							|| attrName.equalsIgnoreCase("mso-border-color-alt")
							|| attrName.equalsIgnoreCase("mso-border-width-alt")
							|| attrName.equalsIgnoreCase("mso-border-shadow")
							|| attrName.equalsIgnoreCase("background")
							|| attrName.equalsIgnoreCase("mso-shading")
							|| attrName.equalsIgnoreCase("mso-pattern")) {
						props.remove(attr);
					} else {
						k++;
					}
				}
			} else {
				props = new DefaultIValue(true);
			}
		}

		if (code == 2 || code == 3) {
			props.replaceAttribute("mso-style-update", "auto");
		}
		if (contentBounds != null && contentBounds.contains(id)) {
			props.replaceAttribute("mso-style-locked", "yes");
		}
		if (styleId >= 0x14d) {
			props.replaceAttribute(
					"mso-style-name",
					new StringBuilder("\"")
							.append(DefaultIValue.escapeAttributeEntities(
									styleName, true, cssWriter.encoder))
							.append("\"").toString());
		}
		if ($baseId == 4095) {
			props.replaceAttribute("mso-style-parent", "");
		} else if ($baseId != 0 && $baseId != 0xA) {
			String parentName = styleNames[$baseId];
			if (ColorParser.hasText(parentName)) {
				props.replaceAttribute("mso-style-parent", new StringBuilder(
						"\"")
						.append(DefaultIValue.escapeAttributeEntities(
								parentName.substring(1), true, cssWriter.encoder))
						.append("\"").toString());
			}
		}

		if (flag) {
			if (cellMap.contains(id)) {
				props.replaceAttribute(
						"mso-style-link",
						new StringBuilder("\"")
								.append(DefaultIValue.escapeAttributeEntities(
										new StringBuilder(styleName).append(
												" Char").toString(), true,
										cssWriter.encoder)).append("\"")
								.toString());
			}

			int nextId = ShortPairTable.lookup(recs, -0xC);
			if (nextId >= 0 && nextId < sectionCount && nextId != id) {
				String nextName = styleNames[nextId];
				if (ColorParser.hasText(nextName)) {
					props.replaceAttribute("mso-style-next",
							new StringBuilder("\"").append(
									DefaultIValue.escapeAttributeEntities(
											nextName.substring(1), true,
											cssWriter.encoder)).append("\"")
									.toString());
				}
			}
			cssWriter.addParagraphAttributes(cell, props);
			cssWriter.addFontAttributes(cell, props, styleId, normal, false);
			if (cellMap.contains(id)) {
				Element charRule = DocumentFactory.getInstance()
						.createSpeicalElement(
								new StringBuilder("span.").append(id)
										.append("Char").toString(), (short) 20);
				currentElement2.insert(charRule, fontIndex++);
				DefaultIValue charProps = new DefaultIValue(true);
				charProps.replaceAttribute("mso-style-name",
						new StringBuilder("\"")
								.append(DefaultIValue.escapeAttributeEntities(
										new StringBuilder(styleName).append(
												" Char").toString(), true,
										cssWriter.encoder)).append("\"")
								.toString());
				charProps.replaceAttribute("mso-style-link",
						new StringBuilder("\"")
								.append(DefaultIValue.escapeAttributeEntities(
										styleName, true, cssWriter.encoder))
								.append("\"").toString());
				if ($baseId > 0 && $baseId < sectionCount && $baseId != id) {
					charProps.replaceAttribute("mso-style-parent",
							new StringBuilder("\"").append(
									DefaultIValue.escapeAttributeEntities(
											new StringBuilder(styleNames[$baseId]
													.substring(1)).append(
													" Char").toString(), true,
											cssWriter.encoder)).append("\"")
									.toString());
				}
				if ($baseId == 0) {
					cell = new AttributeSet2(SprmUtil.merge(
							cssWriter.baseRange.getRawAttributes(docContext), recs));
					cssWriter.baseRange = cssWriter.byteWriter;
				}
				cssWriter.addFontAttributes(cell, charProps, styleId, normal, false);
				charProps.setEscapeText(false);
				charProps.setQuoteStrategy(2);
				charRule.add(new CompoundAttribute("style", charProps));
			}
		} else {
			cssWriter.replaceFontAttributes(cell, props, styleId);
			cssWriter.buffer.put(id, props);
		}

		if (props.size() > 0) {
			props.setEscapeText(false);
			props.setQuoteStrategy(2);
			rule.add(new CompoundAttribute("style", props));
		}
	}

	/** 写正文页面样式 @page { }*/
	private void writePageStyle(TextRun section) {
		Element pageRule = currentElement2.addIFElement("@page",
				(short) 20);
		DefaultIValue props = new DefaultIValue(true);
		cssWriter.applySectionProps(section, props);
		if (props.size() > 0) {
			props.setQuoteStrategy(2);
			pageRule.add(new CompoundAttribute("style", props));
		}
	}

	private void writeSectionStyle(TextRun section, int sectionIndex) {
		Element pageRule;
		DefaultIValue props;
		pageRule = currentElement2.addIFElement("@page Section"
				+ sectionIndex, (short) 20);
		props = new DefaultIValue(true);
		if (headerFooterIds != null) {
			addHeaderFooterStyles(sectionIndex, props);
		}

		cssWriter.writePageSetup(section.getCellRef(), props);
		if (props.size() > 0) {
			props.setQuoteStrategy(2);
			pageRule.add(new CompoundAttribute("style", props));
		}

		Element divRule = currentElement2.addIFElement("div.Section"
				+ sectionIndex, (short) 20);
		divRule.addAttribute("page", "Section" + sectionIndex);
		props = new DefaultIValue(true);
		int flags = DocUtil.getSectionFlags(section, docContext);
		cssWriter.applyNoteProps(section.getCellRef(), props, flags, false);
		if (props.size() > 0) {
			props.setQuoteStrategy(2);
			divRule.add(new CompoundAttribute("style", props));
		}
	}

	/** save为true时保存当前导出状态并重置, 否则恢复已保存的状态 */
	protected void switchState(boolean save) {
		try {
			if (save) {
				flagW = false;
				commentStarts.clear();
				charStack.clear();
				colorNames.clear();
				borderList.clear();
				commentAnchors.clear();
				continuations = null;
				alignmentList.clear();
				autoFilterFlag = false;
				fontStyles = null;
				dirtyFlag = false;
				hasSubtitle = false;
				closedFlag = false;
				anchorIds.clear();
				colBorders.clear();
				cellBorders2.clear();
				rowCount = 0;
				colCount = 0;
				currentRow = null;
				colorStack.clear();
				if (exportingHeaders) {
					closedFlag = exportingHeaders;
					int size = filteredPositions.size();
					for (int i = 0; i < size; i++) {
						anchorIds.add((Long) filteredPositions.elementAt(i));
						colBorders.add(bounds.get(i));
						cellBorders2.add(cellBounds.get(i));
					}
					rowCount = filterCursor;
					colCount = columnIndex;
					currentRow = currentField;
					colorStack.addAll(fieldStack);
					exportingHeaders = false;
					filteredPositions.clear();
					bounds.clear();
					cellBounds.clear();
					filterCursor = 0;
					columnIndex = 0;
					currentField = null;
					fieldStack.clear();
				}
				if (chartsEnabled) {
					flagW = chartsEnabled;
					commentStarts.addAll(activeStarts);
					charStack.addAll(activeEnds);
					colorNames.addAll(dataList);
					borderList.addAll(colors);
					commentAnchors.addAll(activeNames);
					chartsEnabled = false;
					activeStarts.clear();
					activeEnds.clear();
					activeNames.clear();
					dataList.clear();
					colors.clear();
				}
				continuations = paragraphs;
				alignmentList = bookmarks3;
				autoFilterFlag = cssWriter.fullStyle;
				fontStyles = currentStyle;
				dirtyFlag = cssWriter.inTable;
				hasSubtitle = exportingNotes;
				paragraphs = null;
				bookmarks3.clear();
				cssWriter.fullStyle = false;
				currentStyle = null;
				cssWriter.inTable = false;
				exportingNotes = false;
				currentCol = exportMode;
				inParagraph = inTable;
				inTable = false;
				flagP = hasBookmarks;
				inList = inHyperlink;
				inHyperlink = false;
				currentRange = cssWriter.baseCell;
				cssWriter.baseCell = null;
				colorIndex = cssWriter.counter;
				cssWriter.counter = 0;
				borderStyles = currentPara;
				currentPara = null;
				savedHasImages = hasImages;
				hasImages = false;
				savedBreakElementPending = breakElementPending;
				breakElementPending = false;
				bodyElement = currentElement;
				currentElement = null;
				columnCount = pageNumber;
				useCompat = cssWriter.autoColor;
				exportOptions = cssWriter.frame;
				pageNumber = 0;
				cssWriter.autoColor = false;
				cssWriter.frame = null;
			} else {
				chartsEnabled = false;
				activeStarts.clear();
				activeEnds.clear();
				dataList.clear();
				colors.clear();
				activeNames.clear();
				paragraphs = null;
				bookmarks3.clear();
				cssWriter.fullStyle = false;
				currentStyle = null;
				cssWriter.inTable = false;
				exportingNotes = false;
				exportingHeaders = false;
				filteredPositions.clear();
				bounds.clear();
				cellBounds.clear();
				filterCursor = 0;
				columnIndex = 0;
				currentField = null;
				fieldStack.clear();
				if (closedFlag) {
					exportingHeaders = closedFlag;
					int size = anchorIds.size();
					for (int i = 0; i < size; i++) {
						filteredPositions.add((Long) anchorIds.elementAt(i));
						bounds.add(colBorders.get(i));
						cellBounds.add(cellBorders2.get(i));
					}
					filterCursor = rowCount;
					columnIndex = colCount;
					currentField = currentRow;
					fieldStack.addAll(colorStack);
				}
				if (flagW) {
					chartsEnabled = flagW;
					activeStarts.addAll(commentStarts);
					activeEnds.addAll(charStack);
					dataList.addAll(colorNames);
					colors.addAll(borderList);
					activeNames.addAll(commentAnchors);
				}
				paragraphs = continuations;
				bookmarks3 = alignmentList;
				cssWriter.fullStyle = autoFilterFlag;
				currentStyle = fontStyles;
				cssWriter.inTable = dirtyFlag;
				exportingNotes = hasSubtitle;
				exportMode = currentCol;
				inTable = inParagraph;
				hasBookmarks = flagP;
				inHyperlink = inList;
				cssWriter.baseCell = currentRange;
				cssWriter.counter = colorIndex;
				currentPara = borderStyles;
				hasImages = savedHasImages;
				breakElementPending = savedBreakElementPending;
				currentElement = bodyElement;
				pageNumber = columnCount;
				cssWriter.autoColor = useCompat;
				cssWriter.frame = exportOptions;
			}
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}
	}

    /**
     * Releases the exporter's resources and clears its cached state.
     */
    private void reset() {
        // Every step runs inside one try. The first exception skips all later steps, so the
        // remaining fields keep their values and the remaining streams stay open.
        try {
            // Trimming needs targetModel, so it must run before targetModel is nulled further
            // down. If targetModel is already null, no entries are removed.
            if (targetModel != null) {
                // drop the entries of kinds 48 and 26 added during the export
                int count48 = targetModel.getCount(48);
                // If the count is equal to or below the baseline, nothing was added and the loop
                // is skipped.
                if (count48 > originalListEntryCount) {
                    // Removal runs from the last index down to the baseline, so each removal
                    // leaves the lower indices in place. For example, a count of 10 and a baseline
                    // of 7 remove indices 9, 8 and 7, leaving 7 entries.
                    for (int index = count48 - 1; index >= originalListEntryCount; index--) {
                        targetModel.removeEntry(48, index);
                    }
                }
                // The count of kind 26 is read fresh, after the kind 48 removals, and trimmed to
                // its own baseline.
                int count26 = targetModel.getCount(26);
                if (count26 > originalStyleEntryCount) {
                    for (int index = count26 - 1; index >= originalStyleEntryCount; index--) {
                        targetModel.removeEntry(26, index);
                    }
                }
            }
            // From here on, references are dropped. A field that was never set stays null and is
            // skipped by its null check.
            attributeSet = null;
            cssWriter = null;
            outputFormat = null;
            document = null;
            docContext = null;
            htmlWriter = null;
            outputPath = null;
            rootElement = null;
            sourceModel = null;
            targetModel = null;
            this.docBinder = null;
            sheet = null;
            // Each stream is closed before its field is nulled. If close throws, the field keeps
            // its stream and the rest of the reset is skipped.
            if (htmlStream != null) {
                htmlStream.close();
                htmlStream = null;
            }
            if (cssStream != null) {
                cssStream.close();
                cssStream = null;
            }
            inTable = false;
            // Each collection below is emptied before its reference is dropped, so anything else
            // still holding that same collection sees it empty.
            if (tableRows != null) {
                tableRows.clear();
                tableRows = null;
            }
            if (tableCells != null) {
                tableCells.clear();
                tableCells = null;
            }
            if (tableWidths != null) {
                tableWidths.clear();
                tableWidths = null;
            }
            if (tableHeights != null) {
                tableHeights.clear();
                tableHeights = null;
            }
            if (tableStyles != null) {
                tableStyles.clear();
                tableStyles = null;
            }
            if (tableObjects != null) {
                tableObjects.clear();
                tableObjects = null;
            }
            // This flag is cleared here while exportState is still set. exportState is disposed
            // and nulled further down, after the list and style state.
            exportState.started = false;
            listData = null;
            inList = false;
            if (listLevels != null) {
                listLevels.clear();
                listLevels = null;
            }
            if (listStyles != null) {
                listStyles.clear();
                listStyles = null;
            }
            if (listNumbers != null) {
                listNumbers.clear();
                listNumbers = null;
            }
            if (listIds != null) {
                listIds.clear();
                listIds = null;
            }
            if (listItems != null) {
                listItems.clear();
                listItems = null;
            }
            if (listParents != null) {
                listParents.clear();
                listParents = null;
            }
            if (listIndents != null) {
                listIndents.clear();
                listIndents = null;
            }
            if (listMarkers != null) {
                listMarkers.clear();
                listMarkers = null;
            }
            // styleNames is dropped without being cleared first, unlike most collections here.
            styleNames = null;
            exportState.continued = false;
            inField = false;
            inHyperlink = false;
            if (bookmarkTable != null) {
                bookmarkTable.clear();
                bookmarkTable = null;
            }
            if (bookmarks != null) {
                bookmarks.clear();
                bookmarks = null;
            }
            if (bookmarkStarts != null) {
                bookmarkStarts.clear();
                bookmarkStarts = null;
            }
            if (bookmarkEnds != null) {
                bookmarkEnds.clear();
                bookmarkEnds = null;
            }
            if (hyperlinkTargets != null) {
                hyperlinkTargets.clear();
                hyperlinkTargets = null;
            }
            if (hyperlinkStarts != null) {
                hyperlinkStarts.clear();
                hyperlinkStarts = null;
            }
            if (hyperlinkEnds != null) {
                hyperlinkEnds.clear();
                hyperlinkEnds = null;
            }
            if (hyperlinks != null) {
                hyperlinks.clear();
                hyperlinks = null;
            }
            if (fields != null) {
                fields.clear();
                fields = null;
            }
            if (fieldStarts != null) {
                fieldStarts.clear();
                fieldStarts = null;
            }
            if (fieldEnds != null) {
                fieldEnds.clear();
                fieldEnds = null;
            }
            inFootnote = false;
            if (footnotes != null) {
                footnotes.clear();
                footnotes = null;
            }
            if (endnotes != null) {
                endnotes.clear();
                endnotes = null;
            }
            if (footnoteIds != null) {
                footnoteIds.clear();
                footnoteIds = null;
            }
            if (endnoteIds != null) {
                endnoteIds.clear();
                endnoteIds = null;
            }
            if (noteTexts != null) {
                noteTexts.clear();
                noteTexts = null;
            }
            if (noteRefs != null) {
                noteRefs.clear();
                noteRefs = null;
            }
            if (noteElements != null) {
                noteElements.clear();
                noteElements = null;
            }
            inComment = false;
            commentData = null;
            inHeader = false;
            inFooter = false;
            inTextBox = false;
            if (textBoxes != null) {
                textBoxes.clear();
                textBoxes = null;
            }
            if (textBoxStarts != null) {
                textBoxStarts.clear();
                textBoxStarts = null;
            }
            if (textBoxEnds != null) {
                textBoxEnds.clear();
                textBoxEnds = null;
            }
            // The counters return to zero, so a later export starts numbering text boxes and
            // shapes again from the start.
            textBoxCount = 0;
            shapeCount = 0;
            currentNode = null;
            if (shapes != null) {
                shapes.clear();
                shapes = null;
            }
            layoutInfo = null;
            currentElement = null;
            fontNames = null;
            fontIds = null;
            if (styleIndexes != null) {
                // IntArray is emptied with reset() rather than clear() before its reference is
                // dropped.
                styleIndexes.reset();
                styleIndexes = null;
            }
            if (paragraphObjects != null) {
                paragraphObjects.clear();
                paragraphObjects = null;
            }
            if (runObjects != null) {
                runObjects.clear();
                runObjects = null;
            }
            if (pendingElements != null) {
                pendingElements.clear();
                pendingElements = null;
            }
            if (pendingStyles != null) {
                pendingStyles.clear();
                pendingStyles = null;
            }
            // exportState has its own dispose() and is only nulled after that call returns.
            if (exportState != null) {
                exportState.dispose();
                exportState = null;
            }
            hasImages = false;
            hasShapes = false;
            if (images != null) {
                images.clear();
                images = null;
            }
            if (imagePaths != null) {
                imagePaths.clear();
                imagePaths = null;
            }
            if (imageWidths != null) {
                imageWidths.clear();
                imageWidths = null;
            }
            if (imageHeights != null) {
                imageHeights.clear();
                imageHeights = null;
            }
            if (imageObjects != null) {
                imageObjects.clear();
                imageObjects = null;
            }
            if (usedFonts != null) {
                usedFonts.clear();
                usedFonts = null;
            }
            if (commentStarts != null) {
                commentStarts.clear();
                commentStarts = null;
            }
            if (commentEnds != null) {
                commentEnds.clear();
                commentEnds = null;
            }
            if (comments != null) {
                comments.clear();
                comments = null;
            }
            if (commentAuthors != null) {
                commentAuthors.clear();
                commentAuthors = null;
            }
            if (sectionMap != null) {
                sectionMap.clear();
                sectionMap = null;
            }
            if (sectionList != null) {
                sectionList.clear();
                sectionList = null;
            }
            // calendar, selectedRange and cellRange are only dropped here; nothing is closed or
            // cleared for them.
            calendar = null;
            if (revisions != null) {
                revisions.clear();
                revisions = null;
            }
            if (revisionAuthors != null) {
                revisionAuthors.clear();
                revisionAuthors = null;
            }
            if (revisionDates != null) {
                revisionDates.clear();
                revisionDates = null;
            }
            selectedRange = null;
            cellRange = null;
            // The nested id arrays are released by dropping the reference, without being walked or
            // cleared.
            if (headerFooterIds != null) {
                headerFooterIds = null;
            }
            headElement = null;
            bodyElement = null;
            backgroundColor = null;
            styleElement = null;
            docElement = null;
            appContext = null;
            if (tableOfContents != null) {
                tableOfContents.clear();
                tableOfContents = null;
            }
            if (tocEntries != null) {
                tocEntries.clear();
                tocEntries = null;
            }
            if (tocLevels != null) {
                tocLevels.clear();
                tocLevels = null;
            }
            if (tocPages != null) {
                tocPages.clear();
                tocPages = null;
            }
            if (tocObjects != null) {
                tocObjects.clear();
                tocObjects = null;
            }
            if (captions != null) {
                captions.clear();
                captions = null;
            }
            if (captionLabels != null) {
                captionLabels.clear();
                captionLabels = null;
            }
            // drawingObjects and tempElement are released through dispose() rather than clear(),
            // each before its field is nulled.
            if (drawingObjects != null) {
                drawingObjects.dispose();
                drawingObjects = null;
            }
            if (tempElement != null) {
                tempElement.dispose();
                tempElement = null;
            }
        } catch (Exception e) {
            // Any exception from the removals, closes, clears or disposes ends the reset here and
            // is logged rather than thrown, so callers never see a failure from reset().
            app.export.util.ErrorLogger.log(e);
        }
    }
}
