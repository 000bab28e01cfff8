package app.export.html;

import app.api.table.cell.CellRef;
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

public class WordHtmlExporter
{
    private Element                 docRoot;
    private WpDocument              docContext;
    private DoorData                content;
    private DoorData                cellRange;
    private Document2               docContext2;
    private SpreadsheetView         layoutInfo;
    private AttrStyleManager        attrQuery;
    private ExportContext           context;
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
    private String[]                styleNames;
    private int[]                   columnIndexes;
    private IntObjectTable          bufferPool = new IntObjectTable(24);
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
    private IntList                 anchorIds;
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
    private Vector                  activeNames;
    private IntList                 cellFormats;
    private IntList                 commentIds;
    private int                     footnoteIndex;
    private int                     endnoteIndex;
    private FieldState              currentField;
    private Vector                  paragraphs;
    private Vector                  frames;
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
    private Vector                  continuations;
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
    private FieldState              currentRow;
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
    private SheetFlags              docProps;
    private long                    lastPosition = -1L;
    protected AttrTable             attributeSet;
    private int                     elementCount;
    private String                  filelistPath;
    private Vector                  hiddenRows;
    private Vector                  bookmarkEnds;
    private Vector                  extraData;
    private FtRangeAttr             currentPara;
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
            this.cellRange = docContext.getRangeData();
            this.docContext2 = this.content.getData();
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
            backgroundWriter.init();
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
            backgroundWriter.write(docRoot, this.cellRange);
            
            backgroundWriter.finish();
            finishParagraphs();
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
        initOutputState();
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
        if (!this.context.directoryReady)
        {
            this.context.createDirectory();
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
        writeWordSettings();
        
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

}
