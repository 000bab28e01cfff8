package app.export.html;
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
import org.milato.tree.DefaultIValue;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import app.shape.ShapeObject;
import app.drawing.reader.ObjectLayouter;
import app.office.color.BitFlags;
import app.export.util.DocUtil;
import app.format2.IntList;
import app.format2.PictureObject;
import text.lookup.ShortPairTable;
import app.border2.TableHelper;
import app.attrs.AttributeSet2;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.style2.SprmUtil;
import app.tools.model.defaults.DefaultValues;
import app.view.render.ImageSplitter;
import game.commonkit.DlgUtility;
import emo.commonkit.image.ImageSaver;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.IntObjectTable;
import java.awt.image.BufferedImage;
import emo.interfaces.graphics.ISolidObject;
import java.io.UnsupportedEncodingException;
import java.text.Bidi;
import app.hyperlink.dialog.BorderState;
import app.document.format.DocumentConstants;
import app.editor.input.TextContent;
import app.office.ooxml.ColorNames;
import doc.parse.rtf.ResourceMap;
import emo.interfaces.spreadsheet.SheetComponent;
import emo.commonkit.font.FontUtils;
import app.fields.CharInfo;
import tools.text.model.chars.EncodingConstants;
import app.convert.format.ImportFormatConverter;
import app.fields.FieldManager;
import g.a9.e.fieldformat.FieldHandler;
import g.a2.b.text.TextElement;
import java.awt.Color;
import app.view2.ContentView;
import app.ui.shape.ShapeElement;
import emo.doors.DoorItem;
import emo.doors.DoorModel;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import java.util.Enumeration;
import org.milato.Attribute;
import org.milato.DocumentFactory;
import emo.commonkit.font.FontFileInfo;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.format2.CellStyle2;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import app.border2.data.attrs.AttrIndexLookup;
import game.commonkit.CellAttributes3;
import game.commonkit.DocumentFileKit;
import app.dialog.numbering.FontProvider;
import java.util.UUID;
import java.awt.Image;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import app.drawing.style.ShapeStyle;
import app.geom.render.LayoutNode;
import app.list.format.ListNumbering;
import game.commonkit.PathUtil;
import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.ImageOptions;
import emo.doors.DocumentPart;
import emo.system.AppPaths;

public class HtmlTableExporter {
   private Element headElement;
   private app.style2.WpDocument document;
   private DoorData appContext;
   private DoorData context;
   private Document2 context2;
   private SpreadsheetView sheetModel;
   private app.style2.AttrStyleManager cellAttributes;
   protected emo.doors.AttrTable fontContext;
   private ExportContext docInfo;
   private String basePath;
   private FileOutputStream outputStream;
   private OutputFormat outputFormat;
   private byte exportMode;
   private CellRange[] docEntries;
   private long rangeStart;
   private long rangeEnd;
   private long spanStart;
   private long spanEnd;
   private int currentState;
   private int tableLevel;
   private FontStyleWriter context3;
   private boolean aborted;
   private boolean inTable;
   private app.attrs.FtRangeAttr currentCell;
   private app.attrs.FtRangeAttr layoutData;
   private int listIndex;
   private int firstIndex = -1;
   private int lastIndex = -1;
   private long lastPosition = -1L;
   private Vector annotations;
   private Vector bookmarkEnds;
   private Vector bookmarkNames;
   private boolean enabled;
   private Vector activeStarts;
   private Vector activeEnds;
   private Vector lineList;
   private Vector markerEnds;
   private Vector activeNames = new Vector<>();
   private Vector pendingNodes;
   private Vector closedBookmarkNames = new Vector<>();
   private boolean bookmarksOpen;
   private BorderState currentFont;
   private Vector bookmarks;
   private boolean collecting;
   private Vector fieldPositionList;
   private IntList fieldTypes;
   private IntList fieldValues;
   private int fieldCount;
   private int fieldIndex;
   private FieldState currentField;
   private Hashtable bookmarkMap;
   private Vector fieldList;
   private boolean hasPendingText;
   private Vector bookmarkList = new Vector<>();
   private Vector anchorList = new Vector<>();
   private Vector linkList = new Vector<>();
   private Vector hyperLinkList = new Vector<>();
   private Vector fieldList2 = new Vector<>();
   private Vector pendingList = new Vector<>();
   private Vector openSdtsB = new Vector<>();
   private BorderState currentLink;
   private boolean commentsWritten;
   private boolean initialized;
   private boolean savedPendingSet;
   private Vector savedLongs = new Vector<>();
   private IntList savedOffsetsA = new IntList();
   private IntList fieldCodeTable = new IntList();
   private int savedOffset;
   private int savedIndex;
   private int htmlState;
   private Vector lineBreaks = new Vector<>();
   private boolean inField;
   private boolean inHyperlink;
   private boolean inListItem;
   private boolean inCommentRange;
   private Vector commentStarts;
   private Vector commentEnds;
   private Vector commentAnchorIds;
   //评述引用位置编号列表

    private Vector commentRangeIds;
   private IntList commentRangeIndexes;
   private IntList commentAnchorIndexes;
   private IntList bookmarkAnchors;
   private Vector bookmarkStack;
   private TreeSet bookmarkPositions;
   private ArrayList commentTimes;
   private HashMap commentLabels;
   private Vector fontNames;
   private int commentCount;
   private int commentIndex;
   private int pageCount;
   private int lastStyleId;
   private Calendar calendar;
   // within footnote writing
    private boolean inEndnotes;
   private Element rootElement;
   private int rootDepth;
   private String[] rowNames;
   private int[] colIndexes;
   private IntObjectTable cellCache = new IntObjectTable(24);
   private IntList colRangeA;
   private IntList colRangeB;
   private IntList pendingFlags;
   private int colStart;
   private int colEnd;
   private ResourceMap borderStyleHelper = new ResourceMap();
   private boolean hasFootnotes;
   private boolean hasEndnotes;
   private boolean hasComments;
   // endnote counter

    // Notes storage
    private Vector cellTexts = new Vector<>();
   // <TextRun> footnotes
    private Vector endnotes = new Vector<>();
   // <TextRun>

    private int columnCount;
   // footnote count
    private int endnoteCount;
   private boolean inFootnote;
   private boolean inEndnote;
   // within endnote writing
    private int footnoteIndex;
   // footnote currently being written
    private int endnoteIndex;
   private boolean shapeSelected;
   private app.doc.shape.view.ShapeView currentShape;
   private SheetFlags borderLookup;
   private BackgroundWriter backgroundWriter;
   private boolean backgroundWritten;
   private long lastBreakPosition = -1L;
   private boolean inSdt;
   private boolean hasInlineTables;
   private Vector inlineTables;
   private Vector blockRows;
   private Vector mergedRegions;
   private Vector pendingViews;
   // stack of open ShapeElement views
    private int writeDepth;
   private long sdtStart;
   private int sdtIndex;
   private IntList emptyBorders;
   private Vector annotations2;
   private app.doc.api.text.StyleRecord savedStyleRecord;
    private boolean firstCharPending;
    private int sectionIndex;
    private boolean atLineBreak;
    private boolean fixedLayout;
    private boolean hasBackground;
    private boolean inFootnotes;
    private boolean emitted;
        private BackgroundWriter noteWriter;
    private long docPartSeen = -1L;
    private long carryOffset;
    private DoorData mainContext;
    private DocProps component;
    private boolean inCell;
    private long bookmarkPosition = -1L;
    private boolean hasRangeMarks;
    private int fieldDepth;
    private Vector pendingOpens = new Vector<>();
    private Vector pendingCloses = new Vector<>();
    private Vector pendingTags = new Vector<>();
    private Vector pendingData = new Vector<>();
    private boolean hasPictureStyle;
    private int count;
    private Vector deferredItems = new Vector<>();
    private boolean commentsActive;
	private boolean hasPendingNodes;
	private boolean hasPendingStyles;
	private ImportFormatConverter formatConver;
	private Vector controlStack;
	private Vector typeRanges;
	private int depth;
	private boolean spanActive;
	private Vector bookmarkRanges = new Vector<>();
	private Vector anchorRanges = new Vector<>();
	private IntList formDataTypes = new IntList();
    private Vector blockStates = new Vector<>();
    private boolean clipFlag;
    private Vector openSdts;
        private DoorModel docModel;
        private DoorItem[] doorItems;
        private int fieldState;
        private FtRangeAttr rangeAttr;
        private Vector markerStarts;
        private Vector queuedItems = new Vector();
        private IntList indexList = new IntList();
        private int firstCount;
        private int secondCount;
        private ExportHelper helper;
        private boolean forceInline;
        private boolean sdtPending;
        private Vector pendingRuns;
        private int runCount;
        private long runPosition;
//评述标签列表

    private Vector pendingElements;
    private int footnoteNumber;
    private int endnoteNumber;
    private int borderCount;
    private int styleNumber;
    private int pendingBottomPad;
    private ShapeNode currentParagraph;
	private Vector elementStack = new Vector<>();
	private boolean tableOpen;
	private boolean rowOpen;
	private IntList styleIndexes;
	private int tableDepth;
	private boolean firstRow;
	private boolean firstCell;
	private Vector rowElements = new Vector<>();
	private Vector cellElements = new Vector<>();
	private int columnIndex;
	private int rowIndex;
	private boolean exportingTable;
	private boolean hasFloatingTables;
    private DoorData docData;
    private AttrTable attrTable;
    protected CellRange range;
    private UiMetrics output;
    private DocumentPart[] parts;
    private long savedCharStart;
    private long savedCharEnd;
    private int savedState;
    private StyleWriter baseCell;
    private boolean forceLtr;
    private int commentNumber = -1;
    private long hyperLinkTime = -1L;
    private boolean pendingSetSaved;
    private FieldState bookmarkState;
    private ArrayList drawingList;
    private int savedCount;
    private int styleIndex;
    private boolean styleWritten;
    private LayoutNode layoutNode;
    private Vector styleStack;
    private Vector linkStack;
    private int nodeCount;

   public boolean exportFragment(app.style2.WpDocument doc, String path, ExportContext exportContext, app.editor.input.RangeSource ranges) {
      try {
         if (doc != null && ranges != null) {
            int count = ranges.size();
            if (count <= 0) {
               return false;
            }

            File file = new File(path);
            this.outputStream = new FileOutputStream(file);
            if (!file.exists()) {
               return false;
            }

            ColorParser.attach(exportContext);
            this.docInfo = exportContext;
            this.basePath = path;
            this.document = doc;
            this.appContext = doc.getDocumentData();
            this.context = doc.getDocument();
            this.context2 = this.appContext.getBinder();
            this.fontContext = this.context2.getAttrTable();
            this.cellAttributes = (app.style2.AttrStyleManager) doc.getStyleManager();
            // These sizes are recorded before any export work, so releaseResources can remove
            // exactly the entries added to tables 48 and 26 afterwards.
            this.pageCount = this.context.getFlags(48);
            this.lastStyleId = this.context.getFlags(26);
            this.context3 = new FontStyleWriter(doc, this.cellAttributes, this.context2, this.context, exportContext.directory);
            this.outputFormat = new OutputFormat("  ", false);
            if (BackgroundWriter.quotedPrintable) {
               this.outputFormat.setEncoding("GB2312");
            } else {
               this.outputFormat.setEncoding("UTF-8");
            }

            this.initExport();
            Document htmlDocument = DocumentHelper.createDocument();
            Element root = htmlDocument.addElement(new QName("html", exportContext.htmlNamespace));
            exportContext.addNamespaces(root);
            this.writeHead(root);
            Element body = root.addElement("body");
            // The StartFragment and EndFragment comments bracket everything written into the body,
            // including the note and comment lists added after the loop.
            body.addComment("StartFragment");

            for (int index = 0; index < count; ++index) {
               app.editor.input.RangeEntry entry = ranges.get(index);
               if (entry instanceof app.editor.input.ContiguousRange) {
                  app.editor.input.ContiguousRange range = (app.editor.input.ContiguousRange) entry;
                  this.rangeStart = range.start();
                  this.rangeEnd = this.rangeStart + range.length();
                  if (range.hasShape()) {
                     this.exportMode = 1;
                     this.currentShape = range.getShape();
                  } else {
                     this.exportMode = 0;
                  }
               } else if (entry instanceof app.editor.input.SparseRange) {
                  app.editor.input.SparseRange range = (app.editor.input.SparseRange) entry;
                  this.rangeStart = range.start();
                  this.rangeEnd = range.end();
                  this.exportMode = 2;
                  this.currentShape = range.getShape();
                  this.docEntries = range.getCells();
               } else {
                  this.rangeStart = 0L;
                  this.rangeEnd = 0L;
               }

               // A zero-length range is skipped, as is an entry of an unknown type, whose bounds
               // are set to 0. Its marks, bookmarks and comments are then not collected, and
               // currentState keeps its previous value.
               if (this.rangeStart != this.rangeEnd) {
                  this.collectRangeMarks(this.rangeStart, this.rangeEnd);
                  this.filterBookmarks(this.rangeStart, this.rangeEnd);
                  this.setLevelForOffset(this.rangeStart);
                  // The first and last flags let comment collection treat the opening and closing
                  // ranges of the fragment differently.
                  this.collectComments(index == 0, index == count - 1);
                  this.writeSections(body);
                  // aborted is cleared after each range so that a stop inside one range does not
                  // suppress the next one.
                  this.aborted = false;
               }
            }

            // currentState keeps the value set for the last non-empty range, so the footnote,
            // endnote and comment lists are appended only when that range lay in state 0.
            if (this.currentState == 0) {
               if (this.columnCount > 0) {
                  this.writeFootnoteList(body);
                  this.aborted = false;
               }

               if (this.endnoteCount > 0) {
                  this.writeEndnoteList(body);
                  this.aborted = false;
               }

               if (this.bookmarkStack != null && this.bookmarkStack.size() > 0) {
                  this.inEndnotes = true;
                  this.writeCommentList(body);
                  this.inEndnotes = false;
                  this.aborted = false;
               }
            }

            body.addComment("EndFragment");
            // Publishing sees the tree as it stands before detectNotes and writeAllStyles run.
            if (!emo.system.AppContext2.standalone && !exportContext.skipExport) {
               exportContext.publish(htmlDocument);
            }

            this.detectNotes();
            this.writeAllStyles();
            HTMLWriter writer = new HTMLWriter(this.outputStream, this.outputFormat);
            writer.write(htmlDocument, true);
            writer.dispose();
            // The tree is emptied once it has been written, so its content is not kept after the
            // stream is closed.
            htmlDocument.clearContent();
            return true;
         }

         return false;
      } catch (Exception e) {
         app.drawing.reader.ObjectLayouter.logException(e);
         return false;
      } finally {
         this.releaseResources();
      }
   }

   private void releaseResources() {
      try {
         if (this.context != null) {
            // Remove the entries added to tables 48 and 26 during the export.
            int size = this.context.getFlags(48);
            if (size > this.pageCount) {
               // Removal goes from the highest index down to the recorded size, so the indexes
               // still to be removed do not shift.
               for (int index = size - 1; index >= this.pageCount; --index) {
                  this.context.removeItem(48, index);
               }
            }

            size = this.context.getFlags(26);
            if (size > this.lastStyleId) {
               for (int index = size - 1; index >= this.lastStyleId; --index) {
                  this.context.removeItem(26, index);
               }
            }
         }

         this.headElement = null;
         this.document = null;
         this.appContext = null;
         this.context = null;
         this.context2 = null;
         this.sheetModel = null;
         this.cellAttributes = null;
         this.fontContext = null;
         this.docInfo = null;
         this.basePath = null;
         if (this.outputStream != null) {
            this.outputStream.close();
            this.outputStream = null;
         }

         this.outputFormat = null;
         this.context3 = null;
         this.aborted = false;
         this.docEntries = null;
         this.currentCell = null;
         this.layoutData = null;
         this.currentFont = null;
         this.rootElement = null;
         this.rowNames = null;
         this.colIndexes = null;
         this.enabled = false;
         if (this.annotations != null) {
            this.annotations.clear();
            this.annotations = null;
         }

         if (this.bookmarkEnds != null) {
            this.bookmarkEnds.clear();
            this.bookmarkEnds = null;
         }

         if (this.bookmarkNames != null) {
            this.bookmarkNames.clear();
            this.bookmarkNames = null;
         }

         if (this.activeStarts != null) {
            this.activeStarts.clear();
            this.activeStarts = null;
         }

         if (this.activeEnds != null) {
            this.activeEnds.clear();
            this.activeEnds = null;
         }

         if (this.lineList != null) {
            this.lineList.clear();
            this.lineList = null;
         }

         if (this.markerEnds != null) {
            this.markerEnds.clear();
            this.markerEnds = null;
         }

         if (this.activeNames != null) {
            this.activeNames.clear();
            this.activeNames = null;
         }

         if (this.pendingNodes != null) {
            this.pendingNodes.clear();
            this.pendingNodes = null;
         }

         if (this.closedBookmarkNames != null) {
            this.closedBookmarkNames.clear();
            this.closedBookmarkNames = null;
         }

         this.hasPendingText = false;

         if (this.bookmarkList != null) {
            this.bookmarkList.clear();
            this.bookmarkList = null;
         }

         if (this.anchorList != null) {
            this.anchorList.clear();
            this.anchorList = null;
         }

         if (this.linkList != null) {
            this.linkList.clear();
            this.linkList = null;
         }

         if (this.hyperLinkList != null) {
            this.hyperLinkList.clear();
            this.hyperLinkList = null;
         }

         if (this.fieldList2 != null) {
            this.fieldList2.clear();
            this.fieldList2 = null;
         }

         if (this.pendingList != null) {
            this.pendingList.clear();
            this.pendingList = null;
         }

         if (this.openSdtsB != null) {
            this.openSdtsB.clear();
            this.openSdtsB = null;
         }

         this.currentLink = null;
         this.commentsWritten = false;
         this.initialized = false;
         this.collecting = false;
         if (this.bookmarkMap != null) {
            this.bookmarkMap.clear();
            this.bookmarkMap = null;
         }

         if (this.fieldPositionList != null) {
            this.fieldPositionList.clear();
            this.fieldPositionList = null;
         }

         if (this.fieldTypes != null) {
            this.fieldTypes.clear();
            this.fieldTypes = null;
         }

         if (this.fieldValues != null) {
            this.fieldValues.clear();
            this.fieldValues = null;
         }

         this.currentField = null;
         if (this.fieldList != null) {
            this.fieldList.clear();
            this.fieldList = null;
         }

         if (this.bookmarks != null) {
            this.bookmarks.clear();
            this.bookmarks = null;
         }

         this.savedPendingSet = false;
         if (this.savedLongs != null) {
            this.savedLongs.clear();
            this.savedLongs = null;
         }

         if (this.savedOffsetsA != null) {
            this.savedOffsetsA.clear();
            this.savedOffsetsA = null;
         }

         if (this.fieldCodeTable != null) {
            this.fieldCodeTable.clear();
            this.fieldCodeTable = null;
         }

         this.htmlState = 0;
         if (this.lineBreaks != null) {
            this.lineBreaks.clear();
            this.lineBreaks = null;
         }

         if (this.cellCache != null) {
            this.cellCache.clear();
            this.cellCache = null;
         }

         if (this.colRangeA != null) {
            this.colRangeA.clear();
            this.colRangeA = null;
         }

         if (this.colRangeB != null) {
            this.colRangeB.clear();
            this.colRangeB = null;
         }

         if (this.pendingFlags != null) {
            this.pendingFlags.clear();
            this.pendingFlags = null;
         }

         if (this.cellTexts != null) {
            this.cellTexts.clear();
            this.cellTexts = null;
         }

         if (this.endnotes != null) {
            this.endnotes.clear();
            this.endnotes = null;
         }

         if (this.context3 != null) {
            this.context3.release();
            this.context3 = null;
         }

         this.borderStyleHelper = null;
         this.borderLookup = null;
         this.currentShape = null;
         if (this.commentStarts != null) {
            this.commentStarts.clear();
            this.commentStarts = null;
         }

         if (this.commentEnds != null) {
            this.commentEnds.clear();
            this.commentEnds = null;
         }

         if (this.commentAnchorIds != null) {
            this.commentAnchorIds.clear();
            this.commentAnchorIds = null;
         }

         if (this.commentRangeIds != null) {
            this.commentRangeIds.clear();
            this.commentRangeIds = null;
         }

         if (this.commentRangeIndexes != null) {
            this.commentRangeIndexes.clear();
            this.commentRangeIndexes = null;
         }

         if (this.commentAnchorIndexes != null) {
            this.commentAnchorIndexes.clear();
            this.commentAnchorIndexes = null;
         }

         if (this.bookmarkAnchors != null) {
            this.bookmarkAnchors.clear();
            this.bookmarkAnchors = null;
         }

         if (this.bookmarkStack != null) {
            this.bookmarkStack.clear();
            this.bookmarkStack = null;
         }

         if (this.bookmarkPositions != null) {
            this.bookmarkPositions.clear();
            this.bookmarkPositions = null;
         }

         if (this.commentTimes != null) {
            this.commentTimes.clear();
            this.commentTimes = null;
         }

         if (this.commentLabels != null) {
            this.commentLabels.clear();
            this.commentLabels = null;
         }

         if (this.fontNames != null) {
            this.fontNames.clear();
            this.fontNames = null;
         }

         this.calendar = null;
         if (this.inlineTables != null) {
            this.inlineTables.clear();
            this.inlineTables = null;
         }

         if (this.blockRows != null) {
            this.blockRows.clear();
            this.blockRows = null;
         }

         if (this.mergedRegions != null) {
            this.mergedRegions.clear();
            this.mergedRegions = null;
         }

         if (this.pendingViews != null) {
            this.pendingViews.clear();
            this.pendingViews = null;
         }

         if (this.emptyBorders != null) {
            this.emptyBorders.clear();
            this.emptyBorders = null;
         }

         if (this.annotations2 != null) {
            this.annotations2.clear();
            this.annotations2 = null;
         }

         this.savedStyleRecord = null;
      } catch (Exception e) {
         app.drawing.reader.ObjectLayouter.logException(e);
      }
   }

   /**
    * This sets up state, font faces and table partitions before the head and any section are
    * written. It is called once per exportFragment.
    */
   private void initExport() {
      this.initState();
      this.initFontFaces();
      this.reset();
      this.partitionTables();
   }

   // The offset range tells which part of the document a position belongs to.
   private void setLevelForOffset(long offset) {
      // Each bound is a multiple of 1L << 60 (1152921504606846976), so the top bits of an offset
      // pick the state. For example, 2^60 + 5 gives state 1, and anything from 5 * 2^60 upward
      // gives state 5. Negative offsets fall into state 0.
      if (offset < 1152921504606846976L) {
         this.currentState = 0;
      } else if (offset < 2305843009213693952L) {
         this.currentState = 1;
      } else if (offset < 3458764513820540928L) {
         this.currentState = 2;
      } else if (offset < 4611686018427387904L) {
         this.currentState = 3;
      } else if (offset < 5764607523034234880L) {
         this.currentState = 4;
      } else if (offset >= 5764607523034234880L) {
         this.currentState = 5;
      }

   }

   private void writeHead(Element root) throws Exception {
      this.headElement = root.addElement("head");
      this.writeHeadMeta(this.headElement);
      this.initStyles();
   }

   /**
    * This picks the section table by currentState. In state 0 the scan resumes at listIndex, so
    * later ranges do not rescan sections that earlier ranges already passed. Overlap is half-open:
    * range [10,20) and section [20,30) do not overlap, because rangeStart < end fails.
    */
   private void writeSections(Element body) throws Exception {
      try {
         if (this.currentState == 0) {
            Object[] sections = this.appContext.getAllAsArray(101);
            int length = sections.length;
            int sectionCount = 0;
            Element sectionElement = null;
            String text = null;

            // The scan stops at the first null slot, so sections after a gap in table 101 are
            // never visited.
            for (int index = this.listIndex; index < length && sections[index] != null; index++) {
               this.listIndex = index;
               app.attrs.RowSpanElement section = (app.attrs.RowSpanElement) sections[index];
               long start = section.getStartPosition(this.document);
               long end = section.getEndPosition(this.document);
               if (this.rangeStart < end && this.rangeEnd > start) {
                  // The div of the previous overlapping section gets its text and is attached
                  // before the page break, which keeps sections in document order in the body.
                  if (sectionCount > 0) {
                     if (sectionElement != null && text != null) {
                        sectionElement.addText(text);
                        body.add(sectionElement);
                     }

                     this.writePageBreak(body, section);
                  }

                  text = this.writeToTempFile(body, section, end);
                  ++sectionCount;
                  // Only the first overlapping section supplies the page rule.
                  if (sectionCount == 1) {
                     this.writePageRule(section);
                  }

                  sectionElement = DocumentHelper.createElement("div");
                  sectionElement.addAttribute("class", "Section" + sectionCount);
                  // A row span of 1 marks the section div as right-to-left.
                  if (this.cellAttributes.getDirection(section) == 1) {
                     sectionElement.addAttribute("dir", "rtl");
                  }

                  this.addSectionStyles(section, sectionCount);
                  if (this.context3.attributes.size() > 0) {
                     sectionElement.add(new CompoundAttribute("style", this.context3.attributes));
                  }

                  // On abort the pending text goes straight into the body and no further section
                  // is written for this range.
                  if (this.aborted) {
                     if (text != null) {
                        body.addText(text);
                     }

                     return;
                  }
               }

               // The first and last indexes are reset for every section scanned, whether or not it
               // overlapped.
               this.firstIndex = this.lastIndex = -1;
            }

            return;
         }

         if (this.currentState == 1) {
            Object[] sections = this.appContext.getAllAsArray(102);
            int length = sections.length;

            for (int index = 0; index < length; index++) {
               if (sections[index] != null) {
                  this.firstIndex = this.lastIndex = -1;
                  app.attrs.RowSpanElement section = (app.attrs.RowSpanElement) sections[index];
                  long start = section.getStartPosition(this.document);
                  long end = section.getEndPosition(this.document);
                  if (this.rangeStart < end && this.rangeEnd > start) {
                     // In states 1 and 2 only the first overlapping section is written.
                     this.writeToTempFile(body, section, end);
                     return;
                  }
               }
            }

            return;
         }

         if (this.currentState == 2) {
            Object[] sections = this.appContext.getAllAsArray(103);
            int length = sections.length;

            for (int index = 0; index < length; index++) {
               if (sections[index] != null) {
                  this.firstIndex = this.lastIndex = -1;
                  app.attrs.RowSpanElement section = (app.attrs.RowSpanElement) sections[index];
                  long start = section.getStartPosition(this.document);
                  long end = section.getEndPosition(this.document);
                  if (this.rangeStart < end && this.rangeEnd > start) {
                     this.writeToTempFile(body, section, end);
                     return;
                  }
               }
            }

            return;
         }

         if (this.currentState == 3) {
            Object[] sections = this.appContext.getAllAsArray(104);
            int length = sections.length;

            for (int index = 0; index < length; index++) {
               if (sections[index] != null) {
                  this.firstIndex = this.lastIndex = -1;
                  app.attrs.RowSpanElement section = (app.attrs.RowSpanElement) sections[index];
                  long start = section.getStartPosition(this.document);
                  long end = section.getEndPosition(this.document);
                  if (this.rangeStart < end && this.rangeEnd > start) {
                     // In states 3 and 4 every overlapping section is written, with no early
                     // return.
                     this.writeToTempFile(body, section, end);
                  }
               }
            }

            return;
         }

         if (this.currentState == 4) {
            Object[] sections = this.appContext.getAllAsArray(105);
            int length = sections.length;

            for (int index = 0; index < length; index++) {
               if (sections[index] != null) {
                  this.firstIndex = this.lastIndex = -1;
                  app.attrs.RowSpanElement section = (app.attrs.RowSpanElement) sections[index];
                  long start = section.getStartPosition(this.document);
                  long end = section.getEndPosition(this.document);
                  if (this.rangeStart < end && this.rangeEnd > start) {
                     this.writeToTempFile(body, section, end);
                  }
               }
            }

            return;
         }

         if (this.currentState == 5) {
            Object[] sections = this.context.getAllAsArray(23);
            int length = sections.length;

            for (int index = 0; index < length; index++) {
               if (sections[index] != null && sections[index] instanceof app.attrs.RowSpanElement) {
                  this.firstIndex = this.lastIndex = -1;
                  app.attrs.RowSpanElement section = (app.attrs.RowSpanElement) sections[index];
                  long start = section.getStartPosition(this.document);
                  long end = section.getEndPosition(this.document);
                  if (this.rangeStart < end && this.rangeEnd > start) {
                     // In state 5 only entries of type RowSpanElement in table 23 are considered,
                     // and only the first overlapping one is written.
                     this.writeEmbeddedFile(body, section);
                     return;
                  }
               }
            }

            return;
         }
      } catch (Exception e) {
         app.drawing.reader.ObjectLayouter.logException(e);
      }

   }

   /**
    * This writes each row of the section that overlaps the range. A row ends where the next row's
    * first cell starts, and the last row ends at the section end. A row whose next row has no
    * first cell is skipped entirely. The output goes to a temp file, and the body receives
    * "#RefFile@noEncode" followed by the temp path.
    */
   private void writeEmbeddedFile(Element parent, app.attrs.RowSpanElement section) throws Exception {
      Element current = parent;
      String tempPath = app.office.color.BitFlags.createTempFileName(".tmp");
      FileOutputStream stream = new FileOutputStream(tempPath);
      HTMLWriter writer = new HTMLWriter(stream, this.outputFormat);
      int startRow = section.getStartRow(this.document);
      int endRow = section.getEndRow(this.document);
      long end = 0L;

      for (int row = startRow; row < endRow; ++row) {
         Object[] cells = this.context.getAllAsArray(row);
         if (cells[0] != null) {
            this.currentCell = (app.attrs.FtRangeAttr) cells[0];
            long start = this.currentCell.getStartPosition(this.document);
            if (row < endRow - 1) {
               Object[] nextCells = this.context.getAllAsArray(row + 1);
               if (nextCells[0] == null) {
                  continue;
               }

               end = ((app.attrs.FtRangeAttr) nextCells[0]).getStartPosition(this.document);
            } else {
               end = section.getEndPosition(this.document);
            }

            if (this.rangeStart < end && this.rangeEnd > start) {
               // The returned element becomes the parent for the next run, so nested elements
               // opened by one run stay open for the following rows.
               current = this.dispatchRun(current, cells, this.context.getIndexAt(row), writer);
               if (this.aborted) {
                  break;
               }
            }
         }
      }

      // Any Sdt elements still open after the last row are closed and flushed before the reference
      // text is added, so that text lands outside them.
      current = this.closeSdtElements(current, writer);
      current.addText(new StringBuilder().append("#RefFile@noEncode").append(tempPath).toString());
      writer.flush();
      writer.dispose();
   }

   /**
    * This climbs out of every enclosing Sdt element, popping one mergedRegions entry and one write
    * depth for each. It assumes mergedRegions holds an entry for each open Sdt. The outermost Sdt,
    * reached when depth returns to 0, is written to the writer and detached from the tree.
    */
   private Element closeSdtElements(Element element, HTMLWriter writer) throws Exception {
      while (element.getName().equals("Sdt")) {
         Element parent = element.getParent();
         this.mergedRegions.remove(this.mergedRegions.size() - 1);
         --this.writeDepth;
         if (writer != null && this.writeDepth == 0) {
            writer.write(element, true);
            writer.flush();
            element.detach();
         }

         element = parent;
         // The inline-table flag is cleared only once no inline tables and no merged regions
         // remain.
         if (this.inlineTables.size() == 0 && this.mergedRegions.size() == 0) {
            this.hasInlineTables = false;
         }
      }

      return element;
   }

   /**
    * In state 3 the note div gets mso-element footnote and id ftn plus the number, for example
    * ftn3. In state 4 it gets mso-element endnote and id edn plus the number. In any other state a
    * plain div is written.
    */
   private void writeNoteElement(Element parent, app.attrs.RowSpanElement note, int number) {
      Element noteElement = parent.addElement("div");
      if (this.currentState == 3) {
         DefaultIValue style = new DefaultIValue();
         style.addAttribute("mso-element", "footnote");
         noteElement.add(new CompoundAttribute("style", style));
         noteElement.addAttribute("id", new StringBuilder("ftn").append(number).toString());
      } else if (this.currentState == 4) {
         DefaultIValue style = new DefaultIValue();
         style.addAttribute("mso-element", "endnote");
         noteElement.add(new CompoundAttribute("style", style));
         noteElement.addAttribute("id", new StringBuilder("edn").append(number).toString());
      }

      int startRow = note.getStartRow(this.document);
      int endRow = note.getEndRow(this.document);

      for (int row = startRow; row < endRow; ++row) {
         Object[] cells = this.appContext.getAllAsArray(row);
         if (cells[0] != null) {
            this.currentCell = (app.attrs.FtRangeAttr) cells[0];
            // A last run holding only a form feed is not written.
            if (row == endRow - 1 && this.appContext.getIndexAt(row) == 2 && cells[1] != null) {
               String text = ((app.doc.api.text.TextRun) cells[1]).getText();
               if (text.length() == 1 && text.charAt(0) == '\f') {
                  return;
               }
            }

            // Each appended run returns the element that later runs must go into.
            noteElement = this.appendSimpleRun(noteElement, cells, this.appContext.getIndexAt(row));
         }
      }

   }


    private String writeToTempFile(Element element, RowSpanElement span, long endPos) {
        try {
            Element current = element;
            String path = BitFlags.createTempFileName(".tmp");
            FileOutputStream stream = new FileOutputStream(path);
            HTMLWriter writer = new HTMLWriter(stream, outputFormat);
            // Both indices start at -1. They are taken from the span only on the first call, or
            // when either one is still unset.
            if (firstIndex == -1 || lastIndex == -1) {
                firstIndex = span.getStartRow(document);
                lastIndex = span.getEndRow(document);
            }
            // Walks the row indices from firstIndex up to but not including lastIndex. firstIndex
            // is moved forward as rows are visited, so a later call on the same span resumes at
            // the last row it reached instead of starting over.
            for (int index = firstIndex; index < lastIndex; index++) {
                Object[] cells = appContext.getAllAsArray(index);
                if (cells[0] != null) {
                    currentCell = (FtRangeAttr) cells[0];
                    long start = currentCell.getStartPosition(document);
                    long stop;
                    // The last row has no following row to bound it, so the caller's endPos is
                    // used as its end. Every other row ends where the next row's first cell
                    // starts.
                    if (index == lastIndex - 1) {
                        stop = endPos;
                    } else {
                        Object[] nextCells = appContext.getAllAsArray(index + 1);
                        // When the next row has no first cell, this row's end is unknown and the
                        // row is skipped without being written.
                        if (nextCells[0] == null) {
                            continue;
                        }
                        stop = ((FtRangeAttr) nextCells[0]).getStartPosition(document);
                    }
                    firstIndex = index;
                    // A row is written only when its span [start, stop) overlaps the export range
                    // [rangeStart, rangeEnd).
                    if (rangeStart < stop && rangeEnd > start) {
                        // A last row that holds exactly one text run made of a single form feed is
                        // not written.
                        if (index == lastIndex - 1 && appContext.getIndexAt(index) == 2 && cells[1] != null) {
                            String text = ((TextRun) cells[1]).getText();
                            if (text.length() == 1 && text.charAt(0) == '\f') {
                                break;
                            }
                        }
                        current = dispatchRun(current, cells, appContext.getIndexAt(index), writer);
                        if (aborted) {
                            break;
                        }
                    } else if (rangeEnd <= start) {
                        aborted = true;
                        break;
                    }
                }
            }
            Element target = closeSdtElements(current, writer);
            writer.flush();
            writer.dispose();
            // The reference is the "#RefFile@noEncode" marker followed by the temp file path.
            String refPath = new StringBuilder("#RefFile@noEncode").append(path).toString();
            // In state 0 the reference to the temp file is handed back to the caller. In every
            // other state the reference is added as text to the closing element and null is
            // returned.
            if (currentState == 0) {
                return refPath;
            }
            target.addText(refPath);
            return null;
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
        return null;
    }

    private Element dispatchRun(Element element, Object[] cells, int count, HTMLWriter writer) {
        // exportMode picks the writer for each run: 0 writes text runs, 1 writes all cells, 2
        // writes only the cells of this run. For any other value the run is skipped and the
        // element is returned unchanged.
        if (exportMode == 0) {
            element = appendTextRun(element, cells, count, writer, false);
        } else if (exportMode == 1) {
            writeAllCells(element, writer);
        } else if (exportMode == 2) {
            writeTable(element, cells, writer);
        }
        return element;
    }

    /**
     * Writes one paragraph run. cells[0] is the paragraph range and cells[1..count-1] are its text
     * runs. When a writer is given and writeDepth is 0, each finished line is streamed to the
     * writer and detached from the tree.
     */
    private Element appendTextRun(Element element, Object[] cells, int count, HTMLWriter writer, boolean carry) {
        try {
            if (TableHelper.hasTableIndex((TextRun) cells[0], document)) {
                return writeTable(element, cells, writer, carry);
            }
            context3.borderIndex++;
            long offset = currentCell.getStartPosition(document);
            long end = currentCell.getEndPosition(document);
            long pos = offset;
            // In a carried run, writing resumes at carryOffset if that lies past the paragraph
            // start. carryOffset is then cleared so the next run is not shifted.
            if (carry) {
                if (carryOffset > pos) {
                    pos = carryOffset;
                }
                carryOffset = 0L;
            }
            element = emitSdtAt(element, pos, end);
            context3.baseCell = currentCell.getCellRef();
            context3.flagSet = cellAttributes.getDirection(context3.baseCell) == 1;
            if (count > 1) {
                context3.fontScale = cellAttributes.getFontSize((TextRun) cells[1], context3.baseCell);
                context3.baseHeight = cellAttributes.getFloat290Pair((TextRun) cells[1], context3.baseCell);
                context3.borderSpacing = cellAttributes.getSize293Pair((TextRun) cells[1], context3.baseCell);
                context3.baseProps = ((TextRun) cells[count - 1]).getCellRef();
            }
            Element cellElement = createStyledSpan(element, context3.baseCell, offset);
            Element target = cellElement;
            Element template = cellElement.createCopy();
            // A paragraph with only one run whose text is a single CR or LF is flagged as a bare
            // line break.
            if (count == 2) {
                if (cells[1] == null) {
                    return element;
                }
                String firstText = ((TextRun) cells[1]).getText();
                if (firstText.length() == 1) {
                    char charAt = firstText.charAt(0);
                    if (charAt == '\r' || charAt == '\n') {
                        atLineBreak = true;
                    }
                }
            }
            fixedLayout = true;
            // The loop stops at the first null cell, so runs that come after a gap are never
            // written.
            for (int i2 = 1; i2 < count && cells[i2] != null; i2++) {
                // hasBackground marks the last run. For that run a newline in the final position
                // does not start a new line.
                if (i2 == count - 1) {
                    hasBackground = true;
                }
                TextRun run = (TextRun) cells[i2];
                TextRun textRun = (TextRun) cells[i2];
                String text = textRun.getText();
                short[] ss = run.getAttrs();
                // An attribute 16524 equal to 10001 marks content drawn as pictures. The layout is
                // cut into images from offset up to docPartSeen, and text before that point is not
                // written as text.
                if (ss != null && ss.length > 0 && cellAttributes.getAttrValue(ss, 16524) == 10001) {
                    docPartSeen = document.resolveIndex(cellAttributes.getOffsetY(run.getPosition()));
                    ArrayList list = ImageSplitter.split(context3.layout, offset, docPartSeen);
                    // ImageSplitter.split returns a flat list in which each image takes two slots.
                    // The image sits at the even index, so 6 entries give 3 images.
                    int pairCount = list.size() / 2;
                    for (int imageIndex = 0; imageIndex < pairCount; imageIndex++) {
                        Element picSpan = cellElement.addElement("span");
                        BufferedImage image = (BufferedImage) list.get(2 * imageIndex);
                        int width = image.getWidth();
                        int height = image.getHeight();
                        String fileName = docInfo.createTempFile(docInfo.directory, ".gif");
                        docInfo.prepare();
                        // If saving as GIF fails, the partial file is deleted and the image is
                        // saved again as PNG under a new temp name.
                        if (!ImageSaver.saveToFileName(image, fileName)) {
                            new File(fileName).delete();
                            fileName = docInfo.createTempFile(docInfo.directory, ".png");
                            ImageSaver.saveToFileName(image, fileName);
                        }
                        PictureObject picture = new PictureObject();
                        picture.setPath(fileName);
                        picture.setSheet(context);
                        ShapeObject shape = new ShapeObject(context, picture, 75, null, null);
                        shape.setObjectType(0);
                        shape.setStartEnd(0.0F, 0.0F, width, height);
                        addVmlImageShape(picSpan.addIFComment("[if gte vml 1]"), shape, fileName);
                        Element imgElement = picSpan.addIFElement("[if !vml]", (short) 15).addElement("img");
                        imgElement.addAttribute("src", fileName);
                        // shapeId is reset on every pass through the loop, so every image gets the
                        // same "_x0000_s1001026" id and shapes name.
                        int shapeId = 1001026;
                        String shapeName = new StringBuilder("_x0000_s").append(shapeId++).toString();
                        imgElement.addAttribute(new QName("shapes", docInfo.vmlNamespace), shapeName);
                        imgElement.addAttribute("id", shapeName);
                        imgElement.addAttribute("width", String.valueOf(width));
                        imgElement.addAttribute("height", String.valueOf(height));
                    }
                }
                // Text is written only when it lies at or past docPartSeen, meaning it was not
                // already covered by the images above.
                if (offset >= docPartSeen) {
                    // Splits the run at each LF (10). Each piece before a newline closes the
                    // current line element, and a fresh copy of the paragraph template takes its
                    // place.
                    int indexOf = text.indexOf(10);
                    while (indexOf >= 0 && (!hasBackground || indexOf != text.length() - 1)) {
                        addVisibleText(target, cellElement, textRun, offset, text.substring(0, indexOf));
                        text = text.substring(indexOf + 1);
                        // The offset moves past the piece and its newline so that later text keeps
                        // its document positions. For example, "ab\ncd" at offset 100 writes "ab"
                        // at 100 and "cd" at 103.
                        offset += (long) (indexOf + 1);
                        indexOf = text.indexOf(10);
                        // Streaming each finished line and detaching it keeps memory flat on long
                        // paragraphs. When writing is nested (writeDepth > 0), lines stay in the
                        // tree.
                        if (writer != null && writeDepth == 0) {
                            writer.write(cellElement, true);
                            writer.flush();
                            cellElement.detach();
                        }
                        cellElement = template.createCopy();
                        element.add(cellElement);
                        target = cellElement;
                    }
                    target = addVisibleText(target, cellElement, textRun, offset, text);
                }
                if (aborted) {
                    break;
                }
                // This adds the length of the text left after the newline splits, not of the whole
                // run. The newline splits have already added their own part.
                offset += (long) text.length();
            }
            // These paragraph-scoped flags must be cleared on every exit path. The catch block
            // clears them too, so a failure cannot leak them into the next paragraph.
            fixedLayout = false;
            hasBackground = false;
            atLineBreak = false;
            Element closed = closeSdtAt(cellElement, offset);
            element = closed.getParent();
            if (writer != null && writeDepth == 0) {
                Element tail = null;
                // When the paragraph holds only a VML group, just the first LINE, RECT, OVAL or
                // SHAPE child is written, without the wrapping paragraph.
                if (closed.nodeCount() == 1) {
                    Element vmlGroup = closed.element("[if gte vml 1]");
                    if (vmlGroup != null) {
                        tail = vmlGroup.element("LINE");
                        if (tail == null) {
                            tail = vmlGroup.element("RECT");
                        }
                        if (tail == null) {
                            tail = vmlGroup.element("OVAL");
                        }
                        if (tail == null) {
                            tail = vmlGroup.element("SHAPE");
                        }
                    }
                }
                if (tail != null) {
                    writer.write(tail, true);
                } else {
                    writer.write(closed, true);
                }
                writer.flush();
                closed.detach();
            }
            return element;
        } catch (Exception e) {
            fixedLayout = false;
            hasBackground = false;
            atLineBreak = false;
            ObjectLayouter.logException(e);
        }
        return element;
    }

    /**
     * Writes a VML picture shape for an exported image. Width and height are converted from pixels
     * to points with POINT_TO_PIXEL.
     */
    private void addVmlImageShape(Element element, ShapeObject shape, String fileName) {
        // The id is fixed at the same value the img fallback uses, so the shape and the img refer
        // to each other.
        int shapeId = 1001026;
        Element shapeElement = element.addElement(new QName("shape", docInfo.vmlNamespace));
        shapeElement.addAttribute("type", "#_x0000_t75");
        shapeElement.addAttribute("id", new StringBuilder("_x0000_s").append(shapeId++).toString());
        shapeElement.addAttribute("filled", "f");
        DefaultIValue value = new DefaultIValue();
        value.addAttribute("text-indent", "0");
        value.addAttribute("width",
                new StringBuilder(String.valueOf(shape.getWidth() / DlgUtility.POINT_TO_PIXEL)).append("pt").toString());
        value.addAttribute("height",
                new StringBuilder(String.valueOf(shape.getHeight() / DlgUtility.POINT_TO_PIXEL)).append("pt").toString());
        shapeElement.add(new CompoundAttribute("style", value));
        shapeElement.addElement(new QName("imagedata", docInfo.vmlNamespace)).addAttribute("src", fileName);
        shapeElement.addElement(new QName("STROKE", docInfo.vmlNamespace)).addAttribute("on", "f");
        shapeElement.addElement(new QName("wrap", docInfo.wordNamespace)).addAttribute("type", "none");
    }

    /**
     * A non-streaming form of appendTextRun, used for footnote and endnote text. It also adds the
     * note back-link anchors.
     */
    private Element appendSimpleRun(Element element, Object[] cells, int count) {
        try {
            if (cells[0] == null) {
                return element;
            }
            if (TableHelper.hasTableIndex((TextRun) cells[0], document)) {
                return writeTable(element, cells, null, false);
            }
            context3.borderIndex++;
            currentCell = (FtRangeAttr) cells[0];
            long offset = currentCell.getStartPosition(document);
            long end = currentCell.getEndPosition(document);
            // When firstCharPending is set, the content start moves past the first leaf plus one
            // character.
            element = emitSdtAt(element, firstCharPending ? offset + ((TextLeaf) cells[1]).getLength() + 1L : offset, end);
            context3.baseCell = currentCell.getCellRef();
            context3.flagSet = cellAttributes.getDirection(context3.baseCell) == 1;
            if (count > 1) {
                context3.fontScale = cellAttributes.getFontSize((TextRun) cells[1], context3.baseCell);
                context3.baseHeight = cellAttributes.getFloat290Pair((TextRun) cells[1], context3.baseCell);
                context3.borderSpacing = cellAttributes.getSize293Pair((TextRun) cells[1], context3.baseCell);
                context3.baseProps = ((TextRun) cells[count - 1]).getCellRef();
            }
            Element cellElement = createStyledSpan(element, context3.baseCell, currentCell.getStartPosition(document));
            // In state 3 (footnotes) or state 4 (endnotes), only the first paragraph after the
            // flag is set gets the anchor back to its reference. The flag is cleared right away.
            if (currentState == 3) {
                if (inFootnotes) {
                    inFootnotes = false;
                    Element link = cellElement.addElement("a");
                    DefaultIValue value = new DefaultIValue();
                    value.addAttribute("mso-footnote-id", new StringBuilder("ftn").append(footnoteIndex).toString());
                    link.add(new CompoundAttribute("style", value));
                    link.addAttribute("href", new StringBuilder("#_ftnref").append(footnoteIndex).toString());
                    link.addAttribute("name", new StringBuilder("_ftn").append(footnoteIndex).toString());
                    link.addAttribute("title", "");
                }
            } else if (currentState == 4 && inEndnotes) {
                inEndnotes = false;
                Element link = cellElement.addElement("a");
                DefaultIValue value = new DefaultIValue();
                value.addAttribute("mso-endnote-id", new StringBuilder("edn").append(endnoteIndex).toString());
                link.add(new CompoundAttribute("style", value));
                link.addAttribute("href", new StringBuilder("#_ednref").append(endnoteIndex).toString());
                link.addAttribute("name", new StringBuilder("_edn").append(endnoteIndex).toString());
                link.addAttribute("title", "");
            }
            Element target = cellElement;
            Element template = cellElement.createCopy();
            if (count == 2) {
                if (cells[1] == null) {
                    return element;
                }
                String firstText = ((TextRun) cells[1]).getText();
                if (firstText.length() == 1) {
                    char charAt = firstText.charAt(0);
                    if (charAt == '\r' || charAt == '\n') {
                        atLineBreak = true;
                    }
                }
            }
            fixedLayout = true;
            for (int i2 = 1; i2 < count && cells[i2] != null; i2++) {
                if (i2 == count - 1) {
                    hasBackground = true;
                }
                TextRun run = (TextRun) cells[i2];
                String text = run.getText();
                int indexOf = text.indexOf(10);
                while (indexOf >= 0 && (!hasBackground || indexOf != text.length() - 1)) {
                    emitClassifiedText(target, cellElement, run, offset, text.substring(0, indexOf));
                    text = text.substring(indexOf + 1);
                    offset += (long) (indexOf + 1);
                    indexOf = text.indexOf(10);
                    cellElement = template.createCopy();
                    element.add(cellElement);
                    target = cellElement;
                }
                target = emitClassifiedText(target, cellElement, run, offset, text);
                offset += (long) text.length();
            }
            fixedLayout = false;
            hasBackground = false;
            atLineBreak = false;
            element = closeSdtAt(cellElement, offset).getParent();
            return element;
        } catch (Exception e) {
            fixedLayout = false;
            hasBackground = false;
            atLineBreak = false;
            ObjectLayouter.logException(e);
        }
        return element;
    }

    /**
     * Creates the block element for a paragraph, sets its class, and sets its inline style from
     * the paragraph attributes.
     */
    private Element createStyledSpan(Element element, CellRef cellRef, long offset) {
        short[] ss = currentCell.getMergedAttrs(document);
        int styleIndex = cellAttributes.indexOfAttr307(ss);
        // A paragraph with no style attribute falls back to style index 0.
        if (styleIndex < 0) {
            styleIndex = 0;
        }
        // Uses the cached style for this index when there is one. Otherwise it builds a style from
        // the raw style data, which is not added to the cache.
        context3.baseRange = (CellRef) cellCache.get(styleIndex);
        Object placeholder = null;
        short[] styleAttrs;
        if (context3.baseRange == null) {
            styleAttrs = cellAttributes.getData(styleIndex);
            context3.baseRange = new AttributeSet2(styleAttrs);
        } else {
            styleAttrs = context3.baseRange.getRawAttributes(document);
        }
        markStyleUsed(styleIndex);
        int kind = cellAttributes.getStyleKind(styleAttrs);
        Element cellElement = addBlockElement(element, kind);
        // Block kinds 1 to 6, 94, 96 and 101 never get a class attribute, and no element gets one
        // once emitted is set.
        if (!emitted && kind != 1 && kind != 2 && kind != 3 && kind != 4 && kind != 5 && kind != 6
                && kind != 94 && kind != 96 && kind != 101) {
            cellElement.addAttribute("class", (String) context3.styleClassNames.get(styleIndex));
        }
        DefaultIValue value = new DefaultIValue();
        int styled = 1;
        int[] ids = cellAttributes.getRevisions(cellRef);
        // A placeholder with id 17 marks a tracked paragraph-property change. The old style is
        // written with the " !msorm" suffix, then the current attributes, then the change author
        // and time.
        if (ids != null && ids[1] == 17) {
            styled = 0;
            int sprm = SprmUtil.getValue(cellRef.getAttrs(), 16362);
            Object placeholder2 = null;
            short[] ss2 = DocUtil.resolveAttributes(fontContext.getObject(268435469, sprm), ss,
                    context3.baseRange.getRawAttributes(document), document);
            AttributeSet2 styleSet;
            if (ss2 != null && ss2.length > 0) {
                styleSet = new AttributeSet2(ss2);
            } else {
                styleSet = new AttributeSet2(DefaultValues.data);
            }
            if (SprmUtil.hasSprm(styleSet, -307, document)) {
                int attrIndex = cellAttributes.getStyleIndex(styleSet);
                // The style name is skipped when its index is outside rowNames. The first
                // character of the stored name is dropped.
                if (attrIndex >= 0 && attrIndex < rowNames.length) {
                    value.addAttribute("mso-style-name",
                            new StringBuilder("\"")
                            .append(DefaultIValue.escapeAttributeEntities(rowNames[attrIndex].substring(1), true)).append("\"")
                            .append(" !msorm").toString());
                }
            }
            context3.writeParagraphStyle(styleSet, value, cellElement, offset, " !msorm");
            context3.writeParagraphStyle(new AttributeSet2(ss), value, cellElement, offset, "");
            String changeId = cellAttributes.getRevisionAuthor(ids, 0);
            String changeTime = DocUtil.formatTime(cellAttributes.getRevisionTime(ids, 0), false, calendar);
            value.addAttribute("mso-prop-change",
                    new StringBuilder(String.valueOf(changeId)).append(" ").append(changeTime).toString());
        }
        if (styled != 0) {
            context3.writeParagraphStyle(cellRef, value, cellElement, offset, "");
        }
        // A style attribute is added only when at least one property was written, so no empty
        // style="" is produced.
        if (value.size() > 0) {
            value.setQuoteStrategy(2);
            value.setEscapeText(false);
            value.setAddLineBreak(false);
            cellElement.add(new CompoundAttribute("style", value));
        }
        return cellElement;
    }

    /**
     * Wraps the text in b/i/u/s/sup/sub elements in that fixed order. The returned element is the
     * innermost one, and text belongs there.
     */
    private Element applyCharacterFormatting(Element element, CellRef cellRef, boolean carry) {
        if (cellAttributes.isAttr306Pair(cellRef, context3.baseCell)) {
            element = element.addElement("b");
        }
        if (cellAttributes.isAttr305Pair(cellRef, context3.baseCell)) {
            element = element.addElement("i");
        }
        if (cellAttributes.getAttr301Pair(cellRef, context3.baseCell) > 0) {
            element = element.addElement("u");
        }
        if (cellAttributes.getAttr298Pair(cellRef, context3.baseCell) > 0) {
            element = element.addElement("s");
            // A strike value of 2 means double strike. It is written as a line-through style on
            // the s element.
            if (cellAttributes.getAttr298Pair(cellRef, context3.baseCell) == 2) {
                DefaultIValue value = new DefaultIValue();
                value.addAttribute("text-line-through", "double");
                value.setQuoteStrategy(2);
                element.add(new CompoundAttribute("style", value));
            }
        }
        int scriptKind = cellAttributes.getAttr297Pair(cellRef, context3.baseCell);
        if (scriptKind == 1) {
            element = element.addElement("sup");
        } else if (scriptKind == 2) {
            element = element.addElement("sub");
        }
        int plain = 1;
        int[] ids = cellAttributes.getRevisions(cellRef);
        if (ids != null) {
            // Scans the change records from last to first and uses only the latest record of type
            // 12 (character-property change).
            for (int i2 = cellAttributes.countRecords(ids) - 1; i2 >= 0; i2--) {
                if (cellAttributes.getRecordValue(ids, i2) == 12) {
                    plain = 0;
                    int charStyleId = ShortPairTable.lookup(cellRef.getAttrs(), 16362);
                    Object placeholder = null;
                    short[] ss = fontContext.getAttrs(268435470, charStyleId);
                    short[] ss1 = ((TextRun) cellRef).getMergedAttrs(document);
                    short[] ss2 = DocUtil.resolveAttributes(ss, ss1, context3.baseRange.getRawAttributes(document), document);
                    AttributeSet2 styleSet;
                    if (ss2 != null && ss2.length > 0) {
                        styleSet = new AttributeSet2(ss2);
                    } else {
                        styleSet = new AttributeSet2(DefaultValues.data);
                    }
                    Element styledElement = addCharacterStyleClass(element, ss2);
                    DefaultIValue value = new DefaultIValue();
                    context3.applyRunProps(styleSet, context3.baseCell, value, carry, " !msorm");
                    if (value.size() > 0) {
                        value.setQuoteStrategy(2);
                        value.setAddLineBreak(false);
                        value.setEscapeText(false);
                        styledElement.add(new CompoundAttribute("style", value));
                    }
                    // Nesting order: old style span, then current style span, then an inner span
                    // that carries mso-prop-change.
                    element = addStyleAttribute(addCharacterStyleClass(styledElement, ss1), new AttributeSet2(ss1), carry)
                            .addElement("span");
                    DefaultIValue value1 = new DefaultIValue();
                    String changeId = cellAttributes.getRevisionAuthor(ids, i2);
                    String changeTime = DocUtil.formatTime(cellAttributes.getRevisionTime(ids, i2), false, calendar);
                    value1.addAttribute("mso-prop-change",
                            new StringBuilder(String.valueOf(changeId)).append(" ").append(changeTime).toString());
                    value1.setQuoteStrategy(2);
                    element.add(new CompoundAttribute("style", value1));
                    break;
                }
            }
        }
        if (plain != 0) {
            element = addStyleAttribute(addCharacterStyleClass(element, cellRef.getRawAttributes(document)), cellRef, carry);
        }
        return element;
    }

    /**
     * Adds the inline element for a character style and gives it a class name unless its kind is
     * in the excluded set.
     */
    private Element addCharacterStyleClass(Element element, short[] ss) {
        int styleIndex = 0;
        int kind = 0;
        if (SprmUtil.contains(ss, -307)) {
            styleIndex = cellAttributes.indexOfAttr307(ss);
            context3.baseRange = (CellRef) cellCache.get(styleIndex);
            if (context3.baseRange == null) {
                context3.baseRange = new AttributeSet2(cellAttributes.getData(styleIndex));
            }
            kind = cellAttributes.getStyleKind(cellAttributes.getData(styleIndex));
            markStyleUsed(styleIndex);
        }
        Element result = context3.addInlineElement(element, kind);
        // Kind 85 is excluded only when fullStyle is set.
        if (kind > 0 && kind != 87 && kind != 88 && kind != 95 && kind != 97 && kind != 98 && kind != 99
                && kind != 100 && kind != 102 && kind != 103 && kind != 104 && (!context3.fullStyle || kind != 85)) {
            String className;
            // Styles in colRangeA get the class "<index>Char". The first time one is seen, it and
            // its chain of base styles are recorded in colRangeB.
            if (colRangeA.contains(styleIndex)) {
                if (!colRangeB.contains(styleIndex)) {
                    int attrIndex;
                    // The walk follows base-style links through cellCache. It stops at an index of
                    // 0 or below, at sectionIndex or above, at the style itself, or at an index
                    // already recorded, so a cycle cannot loop forever.
                    for (CellRef cur = context3.baseRange; cur != null && SprmUtil.hasSprm(cur, -307, document)
                            && (attrIndex = cellAttributes.getStyleIndex(cur)) > 0
                            && attrIndex < sectionIndex && attrIndex != styleIndex
                            && !colRangeB.contains(attrIndex);
                            cur = (CellRef) cellCache.get(attrIndex)) {
                        colRangeB.add(attrIndex);
                    }
                    colRangeB.add(styleIndex);
                }
                className = new StringBuilder(String.valueOf(styleIndex)).append("Char").toString();
            } else {
                className = (String) context3.styleClassNames.get(styleIndex);
            }
            result.addAttribute("class", className);
        }
        return result;
    }

    private Element addStyleAttribute(Element element, CellRef cellRef, boolean carry) {
        DefaultIValue value = new DefaultIValue();
        context3.applyRunProps(cellRef, context3.baseCell, value, carry, "");
        if (value.size() > 0) {
            value.setQuoteStrategy(2);
            value.setAddLineBreak(false);
            value.setEscapeText(false);
            element.add(new CompoundAttribute("style", value));
        }
        return element;
    }

    private Element addBlockElement(Element element, int blockId) {
        Element childElt;
        switch (blockId) {
            case 1:
                childElt = element.addElement("h1");
                break;
            case 2:
                childElt = element.addElement("h2");
                break;
            case 3:
                childElt = element.addElement("h3");
                break;
            case 4:
                childElt = element.addElement("h4");
                break;
            case 5:
                childElt = element.addElement("h5");
                break;
            case 6:
                childElt = element.addElement("h6");
                break;
            case 96:
                childElt = element.addElement("address");
                break;
            case 101:
                childElt = element.addElement("pre");
                break;
            default:
                if (mainContext.getAppContext().getOptions().saveMode == 2) {
                    childElt = element.addElement("div");
                } else {
                    childElt = element.addElement("p");
                }
                break;
        }
        return childElt;
    }

    private Element addVisibleText(Element element, Element towardsElt, TextRun textRun, long offset, String text)
            throws Exception {
        long scAt = offset + text.length();
        if (offset >= rangeStart && scAt <= rangeEnd) {
            if (scAt == rangeEnd) {
                aborted = true;
            }
        } else if (offset >= rangeStart && offset < rangeEnd && scAt > rangeEnd) {
            text = text.substring(0, (int) (rangeEnd - offset));
            aborted = true;
        } else if (offset < rangeStart && scAt <= rangeEnd && scAt > rangeStart) {
            if (scAt == rangeEnd) {
                aborted = true;
            }
            text = text.substring((int) (rangeStart - offset), (int) (scAt - offset));
            offset = rangeStart;
        } else if (offset < rangeStart && scAt > rangeEnd) {
            text = text.substring((int) (rangeStart - offset), (int) (rangeEnd - offset));
            aborted = true;
        } else {
            return element;
        }
        if (text.length() == 0) {
            return element;
        }
        CellRef cellAt = textRun.getCellRef();
        if (canEmitText(cellAt)) {
            element = emitClassifiedText(element, towardsElt, textRun, offset, text);
        }
        return element;
    }

    private boolean canEmitText(CellRef cellAt) {
        int[] indices = cellAttributes.getRevisions(cellAt);
        if (indices != null) {
            int attrLength = cellAttributes.countRecords(indices);
            for(int i = 0; i < attrLength; i++) {
                int value = cellAttributes.getRecordValue(indices, i);
                if (value == 2) {
                    return false;
                }
            }
        }
        return true;
    }

    private Element emitClassifiedText(Element element, Element towardsElt, TextRun textRun, long offset, String text) throws Exception {
        CellRef cellAt = textRun.getCellRef();
        if (cellAttributes.getAttr16659(cellAt) == 1) {
            element = emitSdtStarts(element, offset, offset + text.length());
        } else if (cellAttributes.getAttr16659(cellAt) == 2) {
            element = emitSdtEnds(element, offset, offset + text.length());
        } else if (this.hasRangeMarks && cellAttributes.isFlagA(cellAt)) {
            element = processFieldRun(element, towardsElt, textRun, offset, text);
        } else if (!cellAttributes.isFlagB(cellAt)) {
            emitPlainRun(element, textRun, offset, text);
        }
        return element;
    }

    private void emitPlainRun(Element element, TextRun textRun, long offset, String text) throws Exception {
        CellRef cellAt = textRun.getCellRef();
        this.currentFont = getHyperLink(cellAt);
        if (this.currentFont == null) {
            this.currentFont = cellAttributes.getImageStyle(cellAt);
        }
        if (this.currentFont != null) {
            if (this.enabled) {
                emitAnchorsAt(element, offset);
            }
            element = addHyperLink(element);
        }
        if (this.commentsActive && this.currentState == 0
                && DocUtil.intersects(offset, (offset + text.length()), this.bookmarkPositions)) {
            writeTextRun(element, textRun, offset, text);
        } else {
            emitTextRun(element, textRun, offset, text);
        }
        if (this.context3.fullStyle) {
            this.context3.fullStyle = false;
            this.currentFont = null;
        }
    }

    private void emitTextRun(Element element, TextRun textRun, long offset, String text) throws Exception {
        if (this.enabled) {
            this.pendingNodes = DocUtil.splitSegments(text, offset, (offset + text.length()), this.lineList, this.markerEnds);
            if (pendingNodes == null) {
                this.pendingNodes = new Vector();
            }
            if (pendingNodes.size() < 2) {
                this.pendingNodes.addElement(text);
            }
            writeSegments(element, textRun, offset);
            if (this.pendingNodes != null) {
                this.pendingNodes.clear();
            }
        } else {
            emitTextNode(element, textRun, offset, text);
        }
    }

    private void emitTextNode(Element element, TextRun textRun, long offset, String text) throws Exception {
        CellRef cellAt = textRun.getCellRef();
        int objIdx = cellAttributes.getObjectIndex(cellAt);
        if (cellAttributes.getPinyinElement(cellAt) != null) {
            addRuby(element, cellAt, text);
        } else if (cellAttributes.getAttr282(cellAt) > 0) {
            writeField(element, cellAt, text, 0);
        } else if (cellAttributes.isFlag277(cellAt)) {
            writeField(element, cellAt, text, 1);
        } else if (SprmUtil.hasValue(cellAt, 16040, 2, this.document)) {
            emitNoteRuns(element, textRun, text, offset, true);
        } else if (SprmUtil.hasValue(cellAt, 16040, 1, this.document)) {
            emitNoteRuns(element, textRun, text, offset, false);
        } else if (objIdx != -2) {
            ISolidObject object = (ISolidObject) this.context.getAt(49, objIdx);
            if (object != null) {
                if (object.getLayoutType() == 6) {
                    if (object.getObjectType() == 0) {
                        this.context3.emitStyles = false;
                    }
                    element = applyCharacterFormatting(element, cellAt, false);
                    context3.emitStyles = true;
                }
                if (mainContext.getAppContext().getOptions().saveMode == 2 && object.getObjectType() == 7) {
                    RowSpanElement rowSpanEl = ((TextContent) object.getDataByPointer()).getContent();
                    if (rowSpanEl != null) {
                        int cellIdx = rowSpanEl.getStartIndex(document);
                        if (TableHelper.isExportable(
                                (TextRun) this.context.getAllAsArray(cellIdx)[0], document)) {
                            pushState(5, rowSpanEl.getStartOffset(document),
                                    rowSpanEl.getEndOffset(document));
                            int attrLength = rowSpanEl.getEndIndex();
                            for (int i = cellIdx; i < attrLength; i++) {
                                element =
                                        appendSimpleRun(element, this.context.getAllAsArray(i),
                                                this.context.getIndexAt(i));
                            }
                            return;
                        }
                    }
                }
                renderSolidObject(element, object);
            }
        } else {
            if (this.hasFootnotes) {
                int noteIdx = cellAttributes.getAttr16370(cellAt);
                if (noteIdx > 0) {
                    ISolidObject note =
                            DocUtil.findObject(this.context, this.document, noteIdx, offset);
                    if (note != null) {
                        if (note.getLayoutType() == 6) {
                            element = applyCharacterFormatting(element, cellAt, false);
                        }
                        renderSolidObject(element, note);
                    }
                }
            }
            if (this.hasEndnotes && this.context3.baseCell != null
                    && this.cellAttributes.getOrder(this.context3.baseCell) == -48) {
                int texHead = cellAttributes.getFontIndex(this.context3.baseCell);
                SheetComponent note =
                        (SheetComponent) this.context.getAt(91, texHead);
                if (note != null) {
                    ISolidObject object = new ShapeObject(this.context, 17, 1, null, null);
                    object.setDataByPointer(note);
                    object.setSize(note.getWidth(), note.getHeight());
                    int layoutType = 6;
                    if (cellAttributes.isLinked(this.context3.baseCell)) {
                        layoutType = 0;
                    } else {
                        element = applyCharacterFormatting(element, cellAt, false);
                    }
                    object.setLayoutType((byte) layoutType);
                    renderSolidObject(element, object);
                }
            }
            if (this.atLineBreak) {
                applyCharacterFormatting(element, cellAt, false).addElement(
                        new QName("p", this.component.paragraphNamespace)).addText(" ");
            } else {
                int length = text.length();
                boolean endPara = false;
                if (this.hasBackground
                        && length > 0
                        && (text.endsWith(EncodingConstants.END_MARK) || text
                        .endsWith(EncodingConstants.ALT_END_MARK) || text
                        .endsWith(EncodingConstants.EXTRA_END_MARK))) {
                    endPara = true;
                    length = length - 1;
                    text = text.substring(0, length);
                }
                emitTextSegments(element, cellAt, text, length, endPara);
            }
        }
    }

    private void emitTextSegments(Element element, CellRef cellAt, String text, int length,
            boolean endPara) {
        boolean isAsian;
        if (SprmUtil.hasSprm(cellAt, -58,
                this.document)) {
            isAsian = cellAttributes.isFlag58(cellAt);
        } else {
            isAsian = FontUtils.isAsianDefault();
        }
        String latin = cellAttributes.getFontName(cellAt);
        String asian = cellAttributes.getAsianFontName(cellAt);
        boolean hasAsian = false;
        if (length > 1 && !asian.equals(latin)) {
            boolean beginAsian = FontUtils.isCjkChar(text.charAt(0), isAsian);
            boolean lastAsian = beginAsian;
            int start = 0;
            for (int i = 1; i < length; i++) {
                boolean cAsian = FontUtils.isCjkChar(text.charAt(i), isAsian);
                if (cAsian != lastAsian) {
                    emitParagraphRun(element, cellAt, text.substring(start, i), i - start,
                            false, lastAsian);
                    lastAsian = cAsian;
                    start = i;
                    hasAsian = true;
                }
            }
            if (hasAsian) {
                emitParagraphRun(element, cellAt, text.substring(start, length), length - start,
                        endPara, lastAsian);
            }
        }
        if (!hasAsian) {
            boolean isAsianRun =
                    length > 0 ? FontUtils.isCjkChar(text.charAt(0), isAsian)
                            : false;
            emitParagraphRun(element, cellAt, text, length, endPara, isAsianRun);
        }
    }

    private void emitParagraphRun(Element element, CellRef cellAt, String text, int length,
            boolean endPara, boolean asian) {
        element = applyCharacterFormatting(element, cellAt, asian);
        if (Bidi.requiresBidi(text.toCharArray(), 0, length)
                || (SprmUtil.hasSprm(cellAt, -145,
                this.document) && cellAttributes.getBookmark(cellAt) == 1)) {
            element.addAttribute("dir", "rtl");
        } else if (this.context3.flagSet) {
            element.addAttribute("dir", "ltr");
        }
        if (SprmUtil.hasSprm(cellAt, -616,
                this.document)
                && cellAttributes.getAttr616(cellAt) == 2) {
            element.addAttribute("lang", "MN-MONG-CN");
        }
        if (length > 0) {
            this.fixedLayout = this.fixedLayout && text.startsWith(" ");
            emitSymbolFontText(element, cellAt, text, asian);
            emitFieldData(element);
        }
        if (endPara) {
            element.addElement(new QName("p", this.component.paragraphNamespace));
        }
    }

    private void emitSymbolFontText(Element element, CellRef cellAt, String text, boolean asian) {
        String symbolFontName;
        if (SprmUtil.hasSprm(cellAt, 109,
                this.document)
                && FontUtils.isSymbolFont(symbolFontName =
                cellAttributes.getSymbolFontName(cellAt))) {
            int length = text.length();
            for (int i = 0; i < length; i++) {
                Element span = element.addElement("span");
                DefaultIValue decl = new DefaultIValue();
                decl.setQuoteStrategy(2);
                decl.addAttribute("mso-char-type", "symbol");
                decl.addAttribute("mso-symbol-font-family", symbolFontName);
                span.add(new CompoundAttribute("style", decl));
                char ch = text.charAt(i);
                if (ch >= 0xf020 && ch <= 0xf0ff) {
                    ch -= 0xf000;
                }
                span.addText(String.valueOf(ch));
            }
        } else {
            boolean symbol =
                    !asian && FontUtils.isSymbolFont(cellAttributes.getFontName(cellAt));
            int indent = -1;
            if (SprmUtil.hasSprm(cellAt, -630,
                    this.document)) {
                indent = cellAttributes.getIndent(cellAt);
            }
            emitWordTokens(element, text, symbol, indent);
        }
    }

    private void emitWordTokens(Element element, String text, boolean symbol, int indent) {
        if (this.firstCharPending) {
            if (text.length() == 1 && text.charAt(0) == '\u0007') {
                this.firstCharPending = false;
            }
        } else {
            int start = 0;
            int index = text.indexOf(32);
            if (index >= 0) {
                int length = text.length();
                while (index >= 0 && start < length) {
                    emitChars(element, text.substring(start, index), symbol, indent);
                    start = index + 1;
                    if (start == length) {
                        if (this.fixedLayout) {
                            addSpaceRun(element);
                            this.fixedLayout = false;
                        } else {
                            element.addText(" ", false);
                        }
                        break;
                    }
                    if (text.charAt(start) == ' ') {
                        start = start + 1;
                        while (start < length && text.charAt(start) == ' ') {
                            start = start + 1;
                        }
                        Element span = element.addElement("span");
                        DefaultIValue decl = new DefaultIValue();
                        decl.setQuoteStrategy(2);
                        decl.addAttribute("mso-spacerun", "yes");
                        span.add(new CompoundAttribute("style", decl));
                        span.addText(text.substring(index, start - 1).replace(' ', '\u00a0'), false);
                        span.addText(" ", false);
                    } else if (this.fixedLayout) {
                        addSpaceRun(element);
                        this.fixedLayout = false;
                    } else {
                        element.addText(" ", false);
                    }
                    index = text.indexOf(32, start);
                }
                if (start < length) {
                    emitChars(element, text.substring(start, length), symbol, indent);
                }
            } else {
                emitChars(element, text, symbol, indent);
            }
        }
    }

    private void addSpaceRun(Element element) {
        Element span = element.addElement("span");
        DefaultIValue decl = new DefaultIValue();
        decl.setQuoteStrategy(2);
        decl.addAttribute("mso-spacerun", "yes");
        span.add(new CompoundAttribute("style", decl));
        span.addText(" ");
    }

    private void emitChars(Element element, String text, boolean symbol, int indent) {
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            if (ch == '\u000f') {
                flushCharBuffer(element);
                Element br = element.addElement("BR");
                br.addAttribute("clear", "all");
                DefaultIValue decl = new DefaultIValue();
                decl.setQuoteStrategy(2);
                decl.addAttribute("page-break-before", "always");
                br.add(new CompoundAttribute("style", decl));
            } else if (ch == '\u000e') {
                flushCharBuffer(element);
                Element br = element.addElement("BR");
                br.addAttribute("clear", "all");
                DefaultIValue decl = new DefaultIValue();
                decl.setQuoteStrategy(2);
                decl.addAttribute("mso-column-break-before", "always");
                br.add(new CompoundAttribute("style", decl));
            } else if (ch == '\u000b') {
                flushCharBuffer(element);
                Element br = element.addElement("BR");
                if (indent > 0 && indent <= 3) {
                    br.addAttribute("clear", ColorNames.breakClearTypes[indent]);
                }
            } else if (symbol && ch >= 0xf020 && ch <= 0xf0ff) {
                this.borderStyleHelper.append((char) (ch - 0xf000));
            } else {
                this.borderStyleHelper.append(ch);
            }
        }
        flushCharBuffer(element);
    }

    private void flushCharBuffer(Element element) {
        int numChars = this.borderStyleHelper.length();
        if (numChars > 0) {
            if (BackgroundWriter.quotedPrintable) {
                ResourceMap tempDoc = new ResourceMap();
                for (int i = 0; i < numChars; i++) {
                    char ch = borderStyleHelper.charAt(i);
                    if (ch >= 0x80) {
                        try {
                            String s = String.valueOf(ch);
                            byte bytes[] = s.getBytes("GBK");
                            if (bytes.length == 1) {
                                tempDoc.append(ch);
                            } else {
                                tempDoc.append('=');
                                tempDoc.append(toHexDigit((bytes[0] & 0xF0) >> 4));
                                tempDoc.append(toHexDigit(bytes[0] & 0x0F));
                                tempDoc.append('=');
                                tempDoc.append(toHexDigit((bytes[1] & 0xF0) >> 4));
                                tempDoc.append(toHexDigit(bytes[1] & 0x0F));
                            }
                        } catch (UnsupportedEncodingException e) {
                            tempDoc.append(ch);
                        }
                    } else {
                        tempDoc.append(ch);
                    }
                }
                this.borderStyleHelper = tempDoc;
            }
            element.addText(this.borderStyleHelper.toString());
            this.borderStyleHelper.clear();
        }
    }

    private char toHexDigit(int i) {
        return (char) (i < 10 ? (int) '0' + i : (int) 'A' + i - 10);
    }

    /**
     * For a REF or PAGEREF field, writes the referenced bookmark name as hex field data inside
     * an mso conditional comment; the field's instruction text is cleared afterwards.
     */
    private void emitFieldData(Element element) {
        try {
            if (this.fieldDepth > 0) {
                FieldState fieldState = (FieldState) this.fieldList.elementAt(this.fieldDepth - 1);
                if (fieldState.fieldType == 71 || fieldState.fieldType == 73) {
                    String fieldStr = fieldState.instruction.trim();
                    int lnkStart = 0;
                    if (fieldStr.toUpperCase().startsWith("PAGEREF")) {
                        lnkStart = "PAGEREF".length();
                    } else if (fieldStr.toUpperCase().startsWith("REF")) {
                        lnkStart = "REF".length();
                    } else {
                        fieldState.instruction = "";
                        return;
                    }
                    String bmName = fieldStr.substring(lnkStart);
                    lnkStart = bmName.indexOf("\\");
                    if (lnkStart > 0) {
                        bmName = bmName.substring(0, lnkStart).trim();
                        if (bmName.startsWith("\"")) {
                            bmName = bmName.substring(1);
                        }
                        if (bmName.endsWith("\"")) {
                            bmName = bmName.substring(0, bmName.length() - 1);
                        }
                        if (bmName.length() > 0) {
                            Element ref =
                                    element.addIFComment("[if gte mso 9]").addElement("xml").addElement(
                                            new QName("data", this.component.dataNamespace));
                            StringBuffer sb = new StringBuffer();
                            int len = DocumentConstants.REF_HEADER.length;
                            for (int i = 0; i < len; i++) {
                                lnkStart = DocumentConstants.REF_HEADER[i];
                                sb.append(hexPair(Integer.toHexString(lnkStart)));
                            }
                            len = bmName.length();
                            sb.append(hexPair(Integer.toHexString(len + 1)));
                            sb.append("000000");
                            for (int i = 0; i < len; i++) {
                                lnkStart = bmName.charAt(i);
                                sb.append(hexPair(Integer.toHexString(lnkStart)));
                                sb.append("00");
                            }
                            sb.append("0000");
                            ref.addText(sb.toString().toUpperCase(), false);
                        }
                    }
                }
                fieldState.instruction = "";
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    private void initState() {
        this.bookmarkMap = new Hashtable();
        this.fieldPositionList = new Vector();
        this.fieldTypes = new IntList();
        this.fieldValues = new IntList();
        this.bookmarks = new Vector();
        this.fieldList = new Vector();
        loadEntries(this.bookmarks, 64);
    }

    private void loadEntries(Vector intoVector, int fromIndex) {
        try {
            int entryNum = context.getFlags(fromIndex);
            if (entryNum < 1) {
                return;
            }
            Object[] shapes = context.getAllAsArray(fromIndex);
            if (shapes == null) {
                return;
            }
            for (int i = 0; i < entryNum; i++) {
                CharInfo chInfo = (CharInfo) shapes[i];
                if (chInfo != null) {
                    intoVector.add(chInfo);
                }
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    private void collectRangeMarks(long start, long end) {
        try {
            this.hasRangeMarks = false;
            int count = this.bookmarks.size();
            if (count < 1) {
                return;
            }
            this.fieldPositionList.clear();
            this.fieldTypes.clear();
            this.fieldValues.clear();
            this.fieldIndex = 0;
            this.fieldDepth = 0;
            this.fieldList.clear();
            CharInfo pair;
            long fieldStart;
            long fieldSeparator;
            long fieldEnd;
            int type;
            int jj = -1;
            int i = 0;
            while (i < count) {
                pair = (CharInfo) this.bookmarks.elementAt(i);
                type = pair.getType();
                fieldStart = document.getPosition(pair.getStartId());
                fieldSeparator = document.getPosition(pair.getSeparatorId()) - 1;
                fieldEnd = document.getPosition(pair.getEndId()) - 1;
                if (fieldStart >= start && fieldEnd < end && fieldEnd > fieldSeparator
                        && fieldSeparator > fieldStart && fieldStart >= 0) {
                    int k, fSize = 0;
                    fSize = this.fieldPositionList.size();
                    for (k = 0; k < fSize - 1; k++) {
                        long p1 =
                                ((Long) this.fieldPositionList.elementAt(k)).longValue();
                        long p2 =
                                ((Long) this.fieldPositionList.elementAt(k + 1)).longValue();
                        if (k == 0 && fieldEnd < p1) {
                            jj = k;
                            break;
                        }
                        if (fieldStart > p1 && fieldEnd < p2) {
                            jj = k + 1;
                            break;
                        }

                    }
                    if (jj >= 0) {
                        this.fieldPositionList.insertElementAt(fieldStart, jj);
                        this.fieldTypes.insert(19, jj);
                        this.fieldValues.insert(type, jj);
                        this.fieldPositionList.insertElementAt(fieldSeparator, jj + 1);
                        this.fieldTypes.insert(20, jj + 1);
                        this.fieldValues.insert(type, jj + 1);
                        this.fieldPositionList.insertElementAt(fieldEnd, jj + 2);
                        this.fieldTypes.insert(21, jj + 2);
                        this.fieldValues.insert(type, jj + 2);
                    } else {
                        this.fieldPositionList.addElement(fieldStart);
                        this.fieldPositionList.addElement(fieldSeparator);
                        this.fieldPositionList.addElement(fieldEnd);
                        this.fieldTypes.add(19);
                        this.fieldTypes.add(20);
                        this.fieldTypes.add(21);
                        this.fieldValues.add(type);
                        this.fieldValues.add(type);
                        this.fieldValues.add(type);
                    }
                    this.bookmarkMap.put(fieldEnd, pair);
                }
                jj = -1;
                i++;
            }
            if (this.fieldPositionList.size() >= 3) {
                this.hasRangeMarks = true;
            }
        } catch (Exception e) {
            this.hasRangeMarks = false;
            ObjectLayouter.logException(e);
        }

    }

	/**
	 * Recursive splitter for one text run against the sorted field-character positions in
	 * fieldPositionList, with fieldIndex as the cursor. Each call consumes either one field
	 * character at the run start, the text before the next field character, or the whole run, and
	 * recurses on what remains. It returns the element later text should be attached to, which can
	 * change when a field begins, separates or ends.
	 */
	private Element processFieldRun(Element te, Element te1, TextRun run, long start, String text) throws Exception {
		// 字段已经处理完毕
		if (fieldIndex >= fieldPositionList.size()) {
			spanActive = false;
			// 写段普通内容
			emitPlainRun(te1, run, start, text);
			return te;
		}
		long offset = ((Long) fieldPositionList.elementAt(fieldIndex)).longValue();
		if (start == offset) {
			int code = fieldTypes.get(fieldIndex);
			int flag = fieldValues.get(fieldIndex);
			// 19, 20 and 21 mark field begin, separator and end. The one-character marker is
			// stripped from text so it never reaches the output as content.
			if (code == 19) {
				fieldDepth++;
				currentField = new FieldState(true);
				currentField.type = flag;
				currentField.kind = 19;
				currentField.startPos = start;
				fieldList.addElement(currentField);
				te = writeFieldBegin(te, run, start);
			} else if (code == 20) {
				// The result text collected while in the code part must be flushed before the
				// separator span, so it appears between begin and separator.
				flushFieldResult(te, run, start);
				te = writeFieldSeparator(te, te1, run, start);
			} else if (code == 21) {
				// Must be checked before writeFieldEnd, because writeFieldEnd pops fieldList and
				// decrements fieldDepth.
				if (isFieldResultNested()) {
					te = te1;
				}
				te = writeFieldEnd(te, te1, run, start);
			}
			fieldIndex++;
			start++;
			text = text.substring(1);
			// 当所有字段处理完毕
			if (fieldIndex == fieldPositionList.size()) {
				spanActive = false;
			}
		} else if (start < offset) {
			long len = start + text.length();
			// 字段中的内容
			if (len <= offset) {
				writeFieldText(te, run, start, text);
				return te;
			} else if (len > offset) {
				// The cast is safe because offset is inside this run here, so idx is smaller than
				// text.length(). Example: start 10, text length 8, offset 14 gives idx 4; four
				// characters go out as field text and the rest restarts at 14.
				int idx = (int) (offset - start);
				writeFieldText(te, run, start, text.substring(0, idx));
				text = text.substring(idx);
				start += idx;
			}
		} else if (start > offset) {
			// The run lies past the current field position, so that position is skipped. Only one
			// index is advanced per call, and the run is written as plain text.
			if (fieldIndex >= fieldPositionList.size() - 1) {
				emitPlainRun(te1, run, start, text);
				spanActive = false;
				return te1;
			} else {
				emitPlainRun(te1, run, start, text);
				fieldIndex++;
				return te1;
			}
		}
		if (text.length() > 0) {
			te = processFieldRun(te, te1, run, start, text);
		}
		return te;
	}

	private Element writeFieldBegin(Element te, TextRun run, long start) {
		if (enabled) {
			closeBookmarksAt(te, start);
			emitBookmarksAt(te, start);
		}
		// A comment mark is written only when the first pending position equals start. The head of
		// the set is removed so each mark is emitted once.
		if (commentsActive && depth == 0 && DocUtil.containsRange(start, start, bookmarkPositions)) {
			bookmarkPositions.remove(bookmarkPositions.first());
			writeCommentMarks(te, run, start);
		}
		if (DocUtil.isFieldCode(currentField.type) || DocUtil.isFieldMarker(currentField.type)) {
			// Code 66 inside an active 86 field is not written as a field. hasPendingStyles makes
			// the separator and end steps restore the element instead of emitting spans.
			if (context3.inTable && currentField.type == 66) {
				hasPendingStyles = true;
			} else {
				if (currentField.type == 86) {
					context3.inTable = true;
				} else if (context3.inTable && currentField.type == 71 && fieldDepth == 3) {
					context3.hidden = true;
				}
				// The conditional comment is opened only for the outermost field still in its code
				// part, so nested fields share one comment.
				if (isTopLevelField()) {
					te = te.addIFComment("[if supportFields]");
				}
				addFieldBeginSpan(applyCharacterFormatting(te, run.getCellRef(), false));
			}
		}
		return te;
	}

	private Element writeFieldSeparator(Element te, Element te1, TextRun run, long start) {
		if (fieldDepth > 0) {
			if (enabled) {
				closeBookmarksAt(te, start);
				emitBookmarksAt(te, start);
			}
			currentField = (FieldState) fieldList.elementAt(fieldDepth - 1);
			currentField.kind = 20;
			if (DocUtil.isFieldCode(currentField.type) || DocUtil.isFieldMarker(currentField.type)) {
				if (context3.inTable && currentField.type == 66) {
					te = addAnchor(te);
					return te;
				} else {
					Element inner = applyCharacterFormatting(te, run.getCellRef(), false);
					// Codes 132 and 133 get no separator span, and their result text is suppressed
					// in writeFieldText.
					if (currentField.type != 132 && currentField.type != 133) {
						addFieldSeparatorSpan(inner);
					}
					if (isTopLevelField()) {
						// Leaving the conditional comment: with pending styles the comment is the
						// parent of te, otherwise te1 is the element outside it.
						if (hasPendingStyles) {
							te = te.getParent();
						} else {
							te = te1;
						}
					}
				}
			}
		}
		return te;
	}

	private Element writeFieldEnd(Element te, Element te1, TextRun run, long start) {
		if (fieldDepth > 0) {
			if (enabled) {
				closeBookmarksAt(te, start);
				emitBookmarksAt(te, start);
			}
			// Same order as in writeFieldBegin: bookmarks are written first, then comment marks,
			// then the field spans.
			if (commentsActive && depth == 0 && DocUtil.containsRange(start, start, bookmarkPositions)) {
				bookmarkPositions.remove(bookmarkPositions.first());
				writeCommentMarks(te, run, start);
			}
			currentField = (FieldState) fieldList.elementAt(fieldDepth - 1);
			if (DocUtil.isFieldCode(currentField.type) || DocUtil.isFieldMarker(currentField.type)) {
				if (context3.inTable && currentField.type == 66) {
					hasPendingStyles = false;
					te = te1;
				} else {
					if (currentField.type == 86) {
						context3.inTable = false;
					} else if (context3.inTable && currentField.type == 71) {
						context3.hidden = false;
					} else if (currentField.type == 131) {
						// The form-data blocks are written before the end span, so they sit inside
						// the field.
						writeTextFormData(te, run, start);
					} else if (currentField.type == 132) {
						writeCheckBoxFormData(te, run, start);
					} else if (currentField.type == 133) {
						writeFormData(te, run, start);
					} else if (currentField.type == 134) {
						writeHexDataBlock(te, run, start);
					}
					Object condParent = null;
					if (isTopLevelField()) {
						condParent = te.addIFComment("[if supportFields]");
					} else {
						condParent = te;
					}
					Element inner = applyCharacterFormatting((Element) condParent, run.getCellRef(), false);
					addFieldEndSpan(inner);
				}
			}
			// fieldDepth is decremented before removal, so removeElementAt drops the top entry.
			// fieldList and fieldDepth must stay in step.
			fieldDepth--;
			fieldList.removeElementAt(fieldDepth);
			currentField = null;
		}
		return te;
	}

	private void writeFieldText(Element te, TextRun run, long start, String text) throws Exception {
		if (fieldDepth > 0) {
			String res;
			currentField = (FieldState) fieldList.elementAt(fieldDepth - 1);
			long pos1 = currentField.startPos;
			if (!DocUtil.isFieldCode(currentField.type) && !DocUtil.isFieldMarker(currentField.type)) {
				if (currentField.kind == 20) {
					emitPlainRun(te, run, start, text);
				} else if (currentField.kind == 19) {
					if (enabled) {
						emitBookmarksAt(te, start);
						closeBookmarksAt(te, start + text.length());
					}
				}
			} else {
				// Kind 19 means the code part and kind 20 the result part, as set at begin and
				// separator.
				if (currentField.kind == 19) {
					if (DocUtil.isResultField(currentField.type)) {
						// Only the first code chunk, starting right after the begin character, has
						// its leading keyword written immediately with one leading space. The rest
						// is held in resultText until flushFieldResult runs formatDateResult on
						// it. Example: "DATE \@ x" writes " DATE" and holds " \@ x".
						if (start == pos1 + 1 && text.length() > 0) {
							String r = BitFlags.normalizeFieldText(text);
							if (r.length() > 0) {
								int n = r.indexOf(" ");
								if (n > 0) {
									res = r.substring(0, n);
									emitPlainRun(te, run, start, " ".concat(res));
									res = r.substring(n);
								} else {
									res = r.substring(0, 1);
									emitPlainRun(te, run, start, " ".concat(res));
									res = r.substring(1);
								}
								currentField.resultText = currentField.resultText.concat(res);
								currentField.sourceRun = run;
							}
						} else {
							currentField.resultText = currentField.resultText.concat(text);
						}
					} else {
						if (currentField.type == 92) {
							res = text.toUpperCase();
							int n = res.indexOf("FILENAMEPATH");
							if (n >= 0) {
								// 12 is the length of "FILENAMEPATH". The keyword is rewritten as
								// "FileName \p", keeping the text after it.
								text = "FileName \\p" + text.substring(n + 12);
							}
							emitPlainRun(te, run, start, text);
						} else if (currentField.type == 126) {
							res = text.toUpperCase();
							int n = res.indexOf("CUSTOM");
							if (n >= 0) {
								// 6 is the length of "CUSTOM".
								text = "QUOTE" + text.substring(n + 6);
							}
							emitPlainRun(te, run, start, text);
						} else if (currentField.type == 86) {
							res = text.toLowerCase();
							int n = res.indexOf("\\l");
							if (n >= 0) {
								// Drops the \l switch and its argument from the text. When the
								// argument is quoted, its first three characters after trimming
								// are dropped and the rest is appended back.
								res = text.substring(n + 2).trim();
								text = text.substring(0, n);
								if (res.startsWith("\"")) {
									text = text.concat(res.substring(3).trim());
								}
							}
							if (text.length() > 0) {
								emitPlainRun(te, run, start, text);
							}
						} else if (context3.inTable && currentField.type == 66) {
							currentField.resultText = currentField.resultText.concat(text);
						} else {
							emitPlainRun(te, run, start, text);
							if (currentField.type == 71 || currentField.type == 73) {
								currentField.resultText = currentField.resultText.concat(text);
							}
						}
					}
				} else if (currentField.kind == 20) {
					if (currentField.type != 132 && currentField.type != 133) {
						emitPlainRun(te, run, start, text);
					}
				}
			}
		} else if (!cellAttributes.isFlagB(run.getCellRef())) {
			emitPlainRun(te, run, start, text);
		}
	}

	private void flushFieldResult(Element te, TextRun run, long end) throws Exception {
		if (fieldDepth > 0) {
			currentField = (FieldState) fieldList.elementAt(fieldDepth - 1);
			if (DocUtil.isResultField(currentField.type)) {
				String res = formatDateResult(currentField.resultText);
				if (res.length() > 0) {
					// start is computed back from the separator position by the length of the
					// result, so res ends where the separator begins.
					long start = end - res.length();
					emitPlainRun(te, currentField.sourceRun != null ? currentField.sourceRun : run, start, res);
				}
			}
		}
	}

	/**
	 * Reformats the \@ switch in collected field code. It drops a trailing "\* MERGEFORMAT" (14
	 * characters) and one pair of surrounding quotes from the picture, then joins the pieces
	 * through DocUtil. The input is returned unchanged when there is no \@ or on any exception.
	 */
	private String formatDateResult(String s) {
		try {
			String r = s.trim();
			if (r.toUpperCase().endsWith("\\* MERGEFORMAT")) {
				r = r.substring(0, r.length() - 14).trim();
			}
			StringBuffer rt = new StringBuffer();
			int n = r.indexOf("\\@");
			if (n < 0) {
				return s;
			}
			if (n == 0) {
				// A leading space is added when \@ begins the text, keeping it separated from what
				// was written earlier.
				rt.append(" ");
			}
			rt.append(r.substring(0, n + 2) + " ");
			r = r.substring(n + 2).trim();
			if (r.startsWith("\"")) {
				r = r.substring(1);
			}
			if (r.endsWith("\"")) {
				r = r.substring(0, r.length() - 1);
			}
			return DocUtil.joinFormatArgs(rt.toString(), r.trim());
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}
		return s;
	}

	private void addFieldBeginSpan(Element te) {
		Element te1 = te.addElement("span");
		DefaultIValue iv = new DefaultIValue();
		// Every field marker is an empty span whose only content is the mso-element style.
		iv.setQuoteStrategy(2);
		iv.addAttribute("mso-element", "field-begin");
		te1.add(new CompoundAttribute("style", iv));
	}

	private void addFieldSeparatorSpan(Element te) {
		Element te1 = te.addElement("span");
		DefaultIValue iv = new DefaultIValue();
		iv.setQuoteStrategy(2);
		iv.addAttribute("mso-element", "field-separator");
		te1.add(new CompoundAttribute("style", iv));
	}

	private void addFieldEndSpan(Element te) {
		Element te1 = te.addElement("span");
		DefaultIValue iv = new DefaultIValue();
		iv.setQuoteStrategy(2);
		iv.addAttribute("mso-element", "field-end");
		te1.add(new CompoundAttribute("style", iv));
	}

	/**
	 * True when no enclosing field is still in its code part (kind 19). False when there is no
	 * open field.
	 */
	private boolean isTopLevelField() {
		if (fieldDepth == 1) {
			return true;
		} else if (fieldDepth > 1) {
			for (int n = 0; n < fieldDepth - 1; ++n) {
				FieldState fs = (FieldState) fieldList.elementAt(n);
				if (fs.kind == 19) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * True for a field with the nested option that is either outermost or inside the result part
	 * of some enclosing field.
	 */
	private boolean isFieldResultNested() {
		if (fieldDepth > 0) {
			currentField = (FieldState) fieldList.elementAt(fieldDepth - 1);
			if (DocUtil.hasNestedOption(currentField.type)) {
				if (fieldDepth == 1) {
					return true;
				} else {
					for (int n = 0; n < fieldDepth - 1; ++n) {
						FieldState fs = (FieldState) fieldList.elementAt(n);
						if (fs.kind == 20) {
							return true;
						}
					}
					return false;
				}
			}
		}
		return false;
	}

	private void writeHexDataBlock(Element te, TextRun run, long writtenTextLength) {
		try {
			// bookmarkMap is keyed by the boxed long position of the end character.
			CharInfo attr = (CharInfo) bookmarkMap.get(writtenTextLength);
			FieldManager fm = (FieldManager) document.getHandler(5);
			if (attr == null || fm == null) {
				return;
			}
			String ext = fm.getHyperlinkTarget(attr);
			if (!ColorParser.needsUnicode(ext)) {
				return;
			}
			// each character as two hex bytes, low byte first
			StringBuffer buf = new StringBuffer();
			int len = ext.length();
			for (int n = 0; n < len; ++n) {
				char c = ext.charAt(n);
				// hexPair is applied to each byte, so every character becomes four hex digits with
				// the low byte first. The output is upper-cased at the end.
				buf.append(hexPair(Integer.toHexString(c)));
				buf.append(hexPair(Integer.toHexString((c >> 8) & 0xff)));
			}
			Element x = applyCharacterFormatting(te, run.getCellRef(), false).addIFComment("[if gte mso 9]")
					.addElement("xml");
			x.addElement(new QName("data", docInfo.wordNamespace)).addText(buf.toString().toUpperCase(), false);
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}
	}

	private void writeTextFormData(Element te, TextRun run, long writtenTextLength) {
		try {
			CharInfo attr = (CharInfo) bookmarkMap.get(writtenTextLength);
			FieldHandler fh = (FieldHandler) document.getHandler(24);
			if (attr == null || fh == null) {
				return;
			}
			// form field data block as hex, 16-bit values low byte first
			StringBuffer buf = new StringBuffer();
			// Fixed layout: a header, then 16-bit little-endian fields. Strings are written as a
			// length, the characters, then a 0000 terminator.
			buf.append("FFFFFFFF");
			int code = fh.getFieldType(attr);
			// The default flag is used when the field type is not 1 to 5.
			int flag = 256;
			if (code == 1) {
				flag = 2048;
			} else if (code == 2) {
				flag = 4352;
			} else if (code == 3) {
				flag = 6912;
			} else if (code == 4) {
				flag = 8960;
			} else if (code == 5) {
				flag = 11008;
			}
			if (fh.isLocked(attr)) {
				// Bit 0x200 is set when not locked, bit 0x4000 when hidden, and bit 0x100 when the
				// tooltip needs Unicode. The same bit rules are used for the check box.
				flag = flag & 0xfdff;
			} else {
				flag = flag | 0x200;
			}
			if (fh.isHidden(attr)) {
				flag = flag | 0x4000;
			} else {
				flag = flag & 0xbfff;
			}
			String tooltip = fh.getTooltip(attr);
			if (ColorParser.needsUnicode(tooltip)) {
				flag = flag | 0x100;
			}
			buf.append(hexPair(Integer.toHexString(flag)));
			buf.append(hexPair(Integer.toHexString((flag >> 8) & 0xff)));
			int len = fh.getMaxLength(attr);
			// Integer.MAX_VALUE means no limit and is written as 0. Other values are clamped to
			// 0..0x7fff so they fit the 16-bit slot.
			len = ((len == Integer.MAX_VALUE) ? 0 : len);
			len = ((len > 0x7fff) ? 0x7fff : len);
			len = ((len < 0) ? 0 : len);
			buf.append(hexPair(Integer.toHexString(len)));
			buf.append(hexPair(Integer.toHexString((len >> 8) & 0xff)));
			buf.append("0000");
			String ext = fh.getFieldName(attr);
			if (ext == null) {
				ext = "";
			}
			len = ext.length();
			buf.append(hexPair(Integer.toHexString(len)));
			buf.append(hexPair(Integer.toHexString((len >> 8) & 0xff)));
			for (int n = 0; n < len; ++n) {
				char c = ext.charAt(n);
				buf.append(hexPair(Integer.toHexString(c)));
				buf.append(hexPair(Integer.toHexString((c >> 8) & 0xff)));
			}
			buf.append("0000");
			ext = fh.getFormatString(attr);
			if (ext == null) {
				ext = "";
			}
			len = ext.length();
			buf.append(hexPair(Integer.toHexString(len)));
			buf.append(hexPair(Integer.toHexString((len >> 8) & 0xff)));
			for (int n = 0; n < len; ++n) {
				char c = ext.charAt(n);
				buf.append(hexPair(Integer.toHexString(c)));
				buf.append(hexPair(Integer.toHexString((c >> 8) & 0xff)));
			}
			buf.append("0000");
			ext = DocUtil.formatFieldValue(code, fh.getFormatIndex(attr), false);
			len = ext.length();
			buf.append(hexPair(Integer.toHexString(len)));
			buf.append(hexPair(Integer.toHexString((len >> 8) & 0xff)));
			for (int n = 0; n < len; ++n) {
				char c = ext.charAt(n);
				buf.append(hexPair(Integer.toHexString(c)));
				buf.append(hexPair(Integer.toHexString((c >> 8) & 0xff)));
			}
			buf.append("0000");
			buf.append("0000");
			buf.append("0000");
			// The tooltip is stored only when it needs Unicode, which matches flag bit 0x100.
			// Otherwise two empty words take its place.
			if (ColorParser.needsUnicode(tooltip)) {
				len = tooltip.length();
				buf.append(hexPair(Integer.toHexString(len)));
				buf.append(hexPair(Integer.toHexString((len >> 8) & 0xff)));
				for (int n = 0; n < len; ++n) {
					char c = tooltip.charAt(n);
					buf.append(hexPair(Integer.toHexString(c)));
					buf.append(hexPair(Integer.toHexString((c >> 8) & 0xff)));
				}
				buf.append("0000");
			} else {
				buf.append("0000");
				buf.append("0000");
			}
			buf.append("0000");
			buf.append("0000");
			buf.append("0000");
			buf.append("0000");
			Element x = applyCharacterFormatting(te, run.getCellRef(), false).addIFComment("[if gte mso 9]")
					.addElement("xml");
			x.addElement(new QName("data", docInfo.wordNamespace)).addText(buf.toString().toUpperCase(), false);
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}
	}

	private void writeCheckBoxFormData(Element te, TextRun run, long writtenTextLength) {
		try {
			CharInfo attr = (CharInfo) bookmarkMap.get(writtenTextLength);
			FieldHandler fh = (FieldHandler) document.getHandler(24);
			if (attr == null || fh == null) {
				return;
			}
			StringBuffer buf = new StringBuffer();
			buf.append("FFFFFFFF");
			int flag = 613;
			if (!fh.isWrapped(attr)) {
				flag = flag | 0x400;
			} else {
				flag = flag & 0xfbff;
			}
			if (fh.isLocked(attr)) {
				flag = flag & 0xfdff;
			} else {
				flag = flag | 0x200;
			}
			if (fh.isHidden(attr)) {
				flag = flag | 0x4000;
			} else {
				flag = flag & 0xbfff;
			}
			String tooltip = fh.getTooltip(attr);
			if (ColorParser.needsUnicode(tooltip)) {
				flag = flag | 0x100;
			}
			buf.append(hexPair(Integer.toHexString(flag)));
			buf.append(hexPair(Integer.toHexString((flag >> 8) & 0xff)));
			buf.append("0000");
			int len = fh.getOutlineLevelOrDefault(attr);
			// The level is doubled before being written as a 16-bit value.
			len = len * 2;
			buf.append(hexPair(Integer.toHexString(len)));
			buf.append(hexPair(Integer.toHexString((len >> 8) & 0xff)));
			String ext = fh.getFieldName(attr);
			if (ext == null) {
				ext = "";
			}
			len = ext.length();
			buf.append(hexPair(Integer.toHexString(len)));
			buf.append(hexPair(Integer.toHexString((len >> 8) & 0xff)));
			for (int n = 0; n < len; ++n) {
				char c = ext.charAt(n);
				buf.append(hexPair(Integer.toHexString(c)));
				buf.append(hexPair(Integer.toHexString((c >> 8) & 0xff)));
			}
			buf.append("0000");
			// A single byte followed by three zero bytes fills one 32-bit slot.
			len = fh.isNumbered(attr) ? 1 : 0;
			buf.append(hexPair(Integer.toHexString(len)));
			buf.append("000000");
			buf.append("0000");
			buf.append("0000");
			buf.append("0000");
			if (ColorParser.needsUnicode(tooltip)) {
				len = tooltip.length();
				buf.append(hexPair(Integer.toHexString(len)));
				buf.append(hexPair(Integer.toHexString((len >> 8) & 0xff)));
				for (int n = 0; n < len; ++n) {
					char c = tooltip.charAt(n);
					buf.append(hexPair(Integer.toHexString(c)));
					buf.append(hexPair(Integer.toHexString((c >> 8) & 0xff)));
				}
				buf.append("0000");
			} else {
				buf.append("0000");
				buf.append("0000");
			}
			buf.append("0000");
			buf.append("0000");
			buf.append("0000");
			buf.append("0000");
			Element x = applyCharacterFormatting(te, run.getCellRef(), false).addIFComment("[if gte mso 9]")
					.addElement("xml");
			x.addElement(new QName("data", docInfo.wordNamespace)).addText(buf.toString().toUpperCase(), false);
		} catch (Exception e) {
		}
	}

    private void writeFormData(org.milato.Element paramElement1, TextRun paramTextRun, long paramLong) {
        try {
            CharInfo localCharInfo = (CharInfo) this.bookmarkMap.get(paramLong);
            FieldHandler localFieldHandler = (FieldHandler) this.document.getHandler(24);
            if ((localCharInfo != null) && (localFieldHandler != null)) {
                StringBuffer localStringBuffer = new StringBuffer();
                localStringBuffer.append("FFFFFFFF");
                int i = 49152;
                i = localFieldHandler.isCRC(localCharInfo) ? i & 0xFDFF : i | 0x200;
                i = localFieldHandler.isHidden(localCharInfo) ? i | 0x4000 : i & 0xBFFF;
                i = i | (localFieldHandler.getIFFieldType(localCharInfo) * 4 + 130 & 0xFF);
                String str1 = localFieldHandler.getTipText(localCharInfo);
                if (ColorParser.hasText(str1)) {
                    i |= 256;
                }
                localStringBuffer.append(hexPair(Integer.toHexString(i)));
                localStringBuffer.append(hexPair(Integer.toHexString(i >> 8 & 0xFF)));
                localStringBuffer.append("0000");
                localStringBuffer.append("0000");
                String str2 = localFieldHandler.getFieldName(localCharInfo);
                if (str2 == null) {
                    str2 = "";
                }
                int j = str2.length();
                localStringBuffer.append(hexPair(Integer.toHexString(j)));
                localStringBuffer.append(hexPair(Integer.toHexString(j >> 8 & 0xFF)));
                for (int m = 0; m < j; m++) {
                    int n = str2.charAt(m);
                    localStringBuffer.append(hexPair(Integer.toHexString(n)));
                    localStringBuffer.append(hexPair(Integer.toHexString(n >> 8 & 0xFF)));
                }
                localStringBuffer.append("0000");
                localStringBuffer.append("0000");
                localStringBuffer.append("0000");
                localStringBuffer.append("0000");
                localStringBuffer.append("0000");
                localStringBuffer.append("0000");
                if (ColorParser.hasText(str1)) {
                    int m = str1.length();
                    localStringBuffer.append(hexPair(Integer.toHexString(m)));
                    localStringBuffer.append(hexPair(Integer.toHexString(m >> 8 & 0xFF)));
                    for (int n = 0; n < m; n++) {
                        int i1 = str1.charAt(n);
                        localStringBuffer.append(hexPair(Integer.toHexString(i1)));
                        localStringBuffer.append(hexPair(Integer.toHexString(i1 >> 8 & 0xFF)));
                    }
                    localStringBuffer.append("0000");
                } else {
                    localStringBuffer.append("0000");
                    localStringBuffer.append("0000");
                }
                localStringBuffer.append("0000");
                localStringBuffer.append("0000");
                localStringBuffer.append("0000");
                localStringBuffer.append("0000");
                String[] arrayOfString = localFieldHandler.getOptions(localCharInfo);
                int k = 0;
                if (arrayOfString != null) {
                    k = arrayOfString.length;
                }
                localStringBuffer.append("FFFF");
                localStringBuffer.append(hexPair(Integer.toHexString(k)));
                localStringBuffer.append("00");
                localStringBuffer.append("0000");
                String str3;
                for (int i2 = 0; i2 < k; i2++) {
                    str3 = arrayOfString[i2];
                    if (str3 == null) {
                        str3 = " ";
                    }
                    int i3 = str3.length();
                    if (i3 > 0) {
                        localStringBuffer.append(hexPair(Integer.toHexString(i3)));
                        localStringBuffer.append(hexPair(Integer.toHexString(i3 >> 8 & 0xFF)));
                        for (int i4 = 0; i4 < i3; i4++) {
                            char c2 = str3.charAt(i4);
                            localStringBuffer.append(hexPair(Integer.toHexString(c2)));
                            localStringBuffer.append(hexPair(Integer.toHexString(c2 >> 8 & 0xFF)));
                        }
                    } else {
                        localStringBuffer.append("0000");
                    }
                }
                str3 = "[if gte mso 9]";
                applyCharacterFormatting(paramElement1, paramTextRun.getCellRef(), false).addIFComment(str3).addElement("xml").addElement(new org.milato.QName("data", this.docInfo.wordNamespace)).addText(localStringBuffer.toString().toUpperCase(), false);
            }
        } catch (Exception localException) {
        }
    }

    private String hexPair(String paramString) {
        try {
            int i = paramString.length();
            if (i == 1) {
                paramString = "0" + paramString;
            } else if (i > 2) {
                paramString = paramString.substring(i - 2);
            }
        } catch (Exception localException) {
            ObjectLayouter.logException(localException);
        }
        return paramString;
    }

    private org.milato.Element addAnchor(org.milato.Element paramElement) {
        String str1 = "#";
        String str2 = this.currentField.instruction;
        int i = str2.indexOf("\\l");
        if (i > 0) {
            String str3 = str2.substring(i + 2).trim();
            if (str3.startsWith("\"")) {
                str3 = str3.substring(1);
            }
            if (str3.endsWith("\"")) {
                str3 = str3.substring(0, str3.length() - 1);
            }
            str1 = str1.concat(str3);
        }
        org.milato.Element localElement = paramElement.addElement("a");
        localElement.addAttribute("href", str1);
        return localElement;
    }

    private org.milato.Element addHyperLink(org.milato.Element paramElement) {
        try {
            if ((this.fieldDepth > 0) && (((FieldState) this.fieldList.elementAt(this.fieldDepth - 1)).kind == 19)) {
                return paramElement;
            }
            String str1 = "";
            String str2 = "";
            if (this.currentFont != null) {
                str1 = this.currentFont.resolveAddress(this.currentFont.getAddress(), this.basePath);
                if (str1 == null) {
                    str1 = " ";
                }
                String str3 = this.currentFont.getTooltip();
                if ((str3 != null) && (str3.length() > 0)) {
                    str2 = str3;
                }
                int i = this.currentFont.getLinkType();
                if ((i == 0) || (i == 2)) {
                    String str4 = this.currentFont.getBookmarkName();
                    if ((str4.startsWith("#")) && (str4.indexOf(".") < 0)) {
                        i = 1;
                    } else if ((str1.indexOf(":") < 0) && (str4.indexOf(":") > 0)) {
                        str1 = str4;
                    }
                }
                if (i == 1) {
                    int j = this.currentFont.getSubType();
                    if (j == 1) {
                        str1 = "#" + this.currentFont.getBookmarkName();
                    } else if ((j == 0) || (j == 2)) {
                        str1 = "#" + str1;
                    } else {
                        str1 = "# ";
                    }
                } else if (i == 3) {
                    if (str1.toLowerCase().indexOf("mailto:") < 0) {
                        str1 = "mailto:".concat(str1);
                    }
                } else {
                    String str5 = str1.toLowerCase();
                    if (((str5.indexOf('/') >= 0) || (str5.indexOf('\\') >= 0)) && (!str5.startsWith("http:")) && (!str5.startsWith("https:")) && (!str5.startsWith("javascript"))) {
                        str1 = str1.replaceAll(" ", "%20");
                        if ((str1.startsWith(".")) || (str1.toLowerCase().startsWith("ftp:"))) {
                            if (str1.startsWith("./")) {
                                int j = this.basePath.lastIndexOf(File.separator);
                                if (j > 0) {
                                    str1 = "file:///" + this.basePath.substring(0, j + 1) + str1.substring(2);
                                }
                            } else if (str1.startsWith("../")) {
                                str1 = str1.substring(3);
                                int k = 1;
                                while (str1.startsWith("../")) {
                                    str1 = str1.substring(3);
                                    k++;
                                }
                                String str6 = this.basePath;
                                int m = str6.lastIndexOf(File.separator);
                                if (m > 0) {
                                    String str7 = str6.substring(0, m);
                                    for (int n = k; --n >= 0; ) {
                                        m = str7.lastIndexOf(File.separator);
                                        if (m <= 0) {
                                            break;
                                        }
                                        str7 = str7.substring(0, m);
                                        if (n == 0) {
                                            str1 = "file:///" + str7 + File.separator + str1;
                                        }
                                    }
                                }
                            }
                        } else {
                            str1 = "file:///".concat(str1);
                        }
                    }
                }
                if ((str1 == null) || (str1.length() == 0)) {
                    str1 = " ";
                }
            }
            org.milato.Element localElement = paramElement.addElement("a");
            if (str1.length() > 0) {
                localElement.addAttribute("href", str1);
            }
            if (str2.length() > 0) {
                localElement.addAttribute("title", str2);
            }
            this.context3.fullStyle = true;
            return localElement;
        } catch (Exception localException) {
            ObjectLayouter.logException(localException);
        }
        this.context3.fullStyle = false;
        return paramElement;
    }

    private BorderState getHyperLink(CellRef paramCellRef) {
        try {
            int j = this.cellAttributes.getObjectIndex(paramCellRef);
            if (j == -2) {
                return null;
            }
            ISolidObject localObject = (ISolidObject) this.context.getAt(49, j);
            if ((localObject == null) || (localObject.getLayoutType() != 6)) {
                return null;
            }
            switch (localObject.getObjectType()) {
                case 1:
                    if (localObject.getRotateAngle() == 0.0F) {
                        if (ObjectLayouter.getObjectKind(localObject) != 3) {
                            return null;
                        }
                        return (BorderState) localObject.getHyperLinkByPointer();
                    }
                    return null;
                case 0:
                case 8:
                case 24:
                    if ((localObject.getRotateAngle() != 0.0F) && (
                            (this.currentState == 0) || (this.currentState == 1) || (this.currentState == 2))) {
                        return null;
                    }
                    break;
                case 2:
                    break;
                case 7:
                case 18:
                case 21:
                case 22:
                case 28:
                    return null;
                case 15:
                case 27:
                    if (localObject.getRotateAngle() != 0.0F) {
                        return null;
                    }
            }
            return (BorderState) localObject.getHyperLinkByPointer();
        } catch (Exception localException) {
        }
        return null;
    }

    private void addRuby(org.milato.Element paramElement, CellRef paramCellRef, String paramString) {
        try {
            TextElement localObject1 = this.cellAttributes.getPinyinElement(paramCellRef);
            String localIValue = localObject1.getText();
            int i = localObject1.getFlags();
            Color localObject2 = localObject1.readColor(this.fontContext);
            if (localObject2 == null) {
                if (this.context3.baseCell != null) {
                    localObject2 = this.cellAttributes.getColor303Of(paramCellRef, this.context3.baseCell);
                } else {
                    localObject2 = this.cellAttributes.getColor303(paramCellRef);
                }
            }
            String localObject3 = localObject1.readFontName(this.fontContext);
            float f = localObject1.readFontSize(this.fontContext);
            String str = "center";
            if (i == 1) {
                str = "left";
            } else if (i == 2) {
                str = "right";
            }
            org.milato.Element localElement = applyCharacterFormatting(paramElement, paramCellRef, true);
            if (this.context3.flagSet) {
                localElement.addAttribute("dir", "ltr");
            }
            org.milato.Element localObject4 = localElement.addElement("RUBY");
            DefaultIValue localIValue1 = new DefaultIValue();

            localIValue1.addAttribute("ruby-align", str);
            localObject4.add(new CompoundAttribute("style", localIValue1));
            if (Config.escapeGbk) {
                localObject4.addText(encodeGbk(paramString), false);
            } else {
                localObject4.addText(paramString);
            }
            org.milato.Element localRp = localObject4.addElement("rp");
            localRp.addText("(", false);
            localRp = localObject4.addElement("rt");
            DefaultIValue localIValue2 = new DefaultIValue();
            localIValue2.setQuoteStrategy(2);
            localIValue2.addAttribute("font-size", String.valueOf(String.valueOf(f)) + "pt");
            if (Config.escapeGbk) {
                localIValue2.addAttribute("font-family", escapeFont(localObject3));
            } else {
                localIValue2.addAttribute("font-family", localObject3);
            }
            localIValue2.addAttribute("color", ColorParser.toCss(localObject2, "windowtext"));

            localRp.add(new CompoundAttribute("style", localIValue2));
            if (Config.escapeGbk) {
                localRp.addText(encodeGbk(localIValue), false);
            } else {
                localRp.addText(localIValue, false);
            }
            localRp = localObject4.addElement("rp");
            localRp.addText(")", false);
        } catch (Exception localException) {
            ObjectLayouter.logException(localException);
        }
    }

    private String encodeGbk(String paramString) {
        ResourceMap localResourceMap1 = new ResourceMap(paramString);
        int l = paramString.length();
        ResourceMap localResourceMap2 = new ResourceMap();
        for (int k = 0; k < l; k++) {
            char i = localResourceMap1.charAt(k);
            if (i < 128) {
                localResourceMap2.append(i);
            } else {
                try {
                    byte[] arrayOfByte = String.valueOf(i).getBytes("GBK");
                    if (arrayOfByte.length == 1) {
                        localResourceMap2.append(i);
                    } else {
                        localResourceMap2.append('=');
                        localResourceMap2.append(toHexDigit((arrayOfByte[0] & 0xF0) >> 4));
                        localResourceMap2.append(toHexDigit(arrayOfByte[0] & 0xF));
                        localResourceMap2.append('=');
                        localResourceMap2.append(toHexDigit((arrayOfByte[1] & 0xF0) >> 4));
                        localResourceMap2.append(toHexDigit(arrayOfByte[1] & 0xF));
                    }
                } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
                    localResourceMap2.append(i);
                }
            }
        }
        return localResourceMap2.toString();
    }

    protected String escapeFont(String paramString) {
        return escapeText(paramString, false);
    }

    protected String escapeText(String paramString, boolean paramBoolean) {
        StringBuffer localStringBuffer = new StringBuffer();
        int j = paramString.length();
        for (int k = 0; k < j; k++) {
            char i = paramString.charAt(k);
            if (i < 128) {
                localStringBuffer.append(i);
            } else {
                try {
                    byte[] arrayOfByte = String.valueOf(i).getBytes("GBK");
                    if (arrayOfByte.length == 1) {
                        localStringBuffer.append(i);
                    } else {
                        if (!paramBoolean) {
                            localStringBuffer.append('=');
                        }
                        localStringBuffer.append(toHexDigit((arrayOfByte[0] & 0xF0) >> 4));
                        localStringBuffer.append(toHexDigit(arrayOfByte[0] & 0xF));
                        if (!paramBoolean) {
                            localStringBuffer.append('=');
                        }
                        localStringBuffer.append(toHexDigit((arrayOfByte[1] & 0xF0) >> 4));
                        localStringBuffer.append(toHexDigit(arrayOfByte[1] & 0xF));
                    }
                } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
                    localStringBuffer.append(i);
                }
            }
        }
        return localStringBuffer.toString();
    }

    private void writeField(org.milato.Element paramElement, CellRef paramCellRef, String paramString, int paramInt) {
        try {
            String localObject5 = "[if supportFields]";

            org.milato.Element localElement1 = applyCharacterFormatting(paramElement.addIFComment(localObject5), paramCellRef, false);
            addFieldBeginSpan(localElement1);
            String localObject4 = null;
            Object localObject1;
            Object localObject2;
            int k;
            StringBuffer localStringBuffer;
            org.milato.Element localElement2;
            DefaultIValue localIValue3;
            if (paramInt == 0) {
                localStringBuffer = new StringBuffer();
                localObject1 = this.cellAttributes.getString152(paramCellRef);
                localElement1.addText("eq \\o\\ac(", false);
                localElement2 = localElement1.addElement("span");
                localIValue3 = new DefaultIValue();
                String localObject7 = this.cellAttributes.getAsianFontNameInherited(paramCellRef, this.context3.baseCell);
                if (Config.escapeGbk) {
                    localIValue3.addAttribute("font-family", escapeFont((String) localObject7));
                } else {
                    localIValue3.addAttribute("font-family", (String) localObject7);
                }
                if (this.cellAttributes.getAttr282(paramCellRef) == 2) {
                    String localObject8 = Float.toString(-2.0F);
                    localIValue3.addAttribute("mso-text-raise", localObject8 + "pt");
                    String localObject9 = Float.toString(this.cellAttributes.getFontSize(paramCellRef, this.context3.baseCell) * this.cellAttributes.getLineHeight(paramCellRef));
                    localIValue3.addAttribute("font-size", localObject9 + "pt");
                }
                localIValue3.setQuoteStrategy(2);
                localElement2.add(new CompoundAttribute("style", localIValue3));
                if (Config.escapeGbk) {
                    localElement2.addText(encodeGbk((String) localObject1), false);
                } else {
                    localElement2.addText((String) localObject1, false);
                }
                if (this.cellAttributes.getAttr282(paramCellRef) == 1) {
                    org.milato.Element localObject9 = localElement1.addElement("span");
                    DefaultIValue localIValue4 = new DefaultIValue();
                    String localObject10 = Float.toString(this.cellAttributes.getFontSize(paramCellRef, this.context3.baseCell) / this.cellAttributes.getLineHeight(paramCellRef));
                    localIValue4.addAttribute("font-size", localObject10 + "pt");
                    localIValue4.setQuoteStrategy(2);
                    ((org.milato.Element) localObject9).add(new CompoundAttribute("style", localIValue4));
                    localElement1 = localObject9;
                }
                localStringBuffer.append(",");
                localStringBuffer.append(paramString);
                localStringBuffer.append(")");
                if (Config.escapeGbk) {
                    localElement1.addText(encodeGbk(localStringBuffer.toString()), false);
                } else {
                    localElement1.addText(localStringBuffer.toString());
                }
                localObject2 = "[if !supportFields]";

                boolean l = false;
                if (SprmUtil.hasSprm(paramCellRef, -58, this.document)) {
                    l = this.cellAttributes.isFlag58(paramCellRef);
                } else if (FontUtils.isAsianDefault()) {
                    l = true;
                }
                boolean c1 = FontUtils.isCjkChar(paramString.charAt(0), l);
                org.milato.Element localObject11 = applyCharacterFormatting(paramElement, paramCellRef, c1).addIFElement((String) localObject2, (short) 15);
                int c2 = this.cellAttributes.getAttr282(paramCellRef);
                if (c2 == 1) {
                    org.milato.Element localObject12 = ((org.milato.Element) localObject11).addElement("span");
                    DefaultIValue localIValue5 = new DefaultIValue();
                    String localObject13 = Float.toString(this.cellAttributes.getFontSize(paramCellRef, this.context3.baseCell) / this.cellAttributes.getLineHeight(paramCellRef));
                    localIValue5.addAttribute("font-size", localObject13 + "pt");
                    localIValue5.setQuoteStrategy(2);
                    localObject12.add(new CompoundAttribute("style", localIValue5));
                    localObject11 = localObject12;
                }
                if (Config.escapeGbk) {
                    ((org.milato.Element) localObject11).addText(encodeGbk(paramString), false);
                } else {
                    ((org.milato.Element) localObject11).addText(paramString);
                }
            } else if (paramInt == 1) {
                k = (int) this.cellAttributes.getOpacity(paramCellRef);
                String localObject6;
                String localObject7;
                if ((k < paramString.length()) && (k > 0)) {
                    localObject6 = paramString.substring(0, k);
                    localObject7 = paramString.substring(k);
                } else {
                    localObject6 = paramString;
                    localObject7 = "\u3000";
                }
                float localObject8 = this.cellAttributes.getFontScale(paramCellRef);
                int localObject9 = (int) localObject8;
                localStringBuffer = new StringBuffer();
                localStringBuffer.append("eq \\o(\\s\\up ");
                localStringBuffer.append(localObject9);
                localStringBuffer.append("(");
                localStringBuffer.append((String) localObject6);
                localStringBuffer.append("),\\s\\do ");
                localStringBuffer.append(localObject9 % 3 == 0 ? localObject9 / 3 : localObject9 / 3 + 1);
                localStringBuffer.append("(");
                localStringBuffer.append((String) localObject7);
                localStringBuffer.append(")");
                localStringBuffer.append(")");
                localElement2 = localElement1.addElement("span");
                localIValue3 = new DefaultIValue();
                String localObject10 = Float.toString(localObject8);
                localIValue3.addAttribute("font-size", localObject10 + "pt");
                localObject4 = this.cellAttributes.getFallbackFontName(paramCellRef);
                if (!FontUtils.isWideChar(((String) localObject6).charAt(0))) {
                    localObject4 = this.cellAttributes.getPrimaryFontName(paramCellRef);
                }
                if (Config.escapeGbk) {
                    localIValue3.addAttribute("font-family", escapeFont((String) localObject4));
                } else {
                    localIValue3.addAttribute("font-family", (String) localObject4);
                }
                this.context3.cacheFontName((String) localObject4);
                int n = (int) (this.cellAttributes.getSpacingRatio(paramCellRef) * 100.0F);
                if (n != 100) {
                    String localObject12 = Integer.toString(n);
                    localIValue3.addAttribute("mso-font-width", localObject12 + "%");
                }
                localIValue3.setQuoteStrategy(2);
                localElement2.add(new CompoundAttribute("style", localIValue3));
                if (Config.escapeGbk) {
                    localElement2.addText(encodeGbk(localStringBuffer.toString()), false);
                } else {
                    localElement2.addText(localStringBuffer.toString());
                }
            }

            org.milato.Element localObject6 = paramElement.addIFComment(localObject5);
            localObject6 = applyCharacterFormatting((org.milato.Element) localObject6, paramCellRef, false);
            addFieldEndSpan((org.milato.Element) localObject6);
            if (paramInt == 1) {
                localObject1 = "[if !supportFields]";

                localObject2 = paramElement.addIFElement((String) localObject1, (short) 15);
                boolean l = false;
                if (SprmUtil.hasSprm(paramCellRef, -58, this.document)) {
                    l = this.cellAttributes.isFlag58(paramCellRef);
                } else if (FontUtils.isAsianDefault()) {
                    l = true;
                }
                boolean c1 = FontUtils.isCjkChar(paramString.charAt(0), l);
                org.milato.Element localElement3 = applyCharacterFormatting((org.milato.Element) localObject2, paramCellRef, c1);
                localElement3 = localElement3.addElement("span");
                DefaultIValue localIValue1 = new DefaultIValue();
                String c3 = Float.toString(this.cellAttributes.getFontScale(paramCellRef));
                localIValue1.addAttribute("font-size", c3 + "pt");
                if (Config.escapeGbk) {
                    localIValue1.addAttribute("font-family", escapeFont((String) localObject4));
                } else {
                    localIValue1.addAttribute("font-family", (String) localObject4);
                }
                localIValue1.setQuoteStrategy(2);
                localElement3.add(new CompoundAttribute("style", localIValue1));
                if (Config.escapeGbk) {
                    localElement3.addText(encodeGbk(paramString), false);
                } else {
                    localElement3.addText(paramString);
                }
            }
        } catch (Exception localException) {
            ObjectLayouter.logException(localException);
        }
    }

    private void reset() {
        this.annotations = new Vector();
        this.bookmarkEnds = new Vector();
        this.bookmarkNames = new Vector();
        this.activeStarts = new Vector();
        this.activeEnds = new Vector();
        this.activeNames = new Vector();
        this.lineList = new Vector();
        this.markerEnds = new Vector();
        collectBookmarks(63);
    }

        private void collectBookmarks(int inputEntryIndex) {
                try {
                        int bookMarkCount = this.context.getFlags(inputEntryIndex);
                        if (bookMarkCount < 1)
                                return;
                        long inputIndex1 = -1L;
                        long inputIndex2 = -1L;
                        Object[] allMarks = this.context.getAllAsArray(inputEntryIndex);
                        for (int i = 0; i < bookMarkCount; i++) {
                                ShapeElement mark = (ShapeElement) allMarks[i];
                                if (mark != null) {
                                        int type = mark.getType();
                                        if (type != 7 && type != 8 && type != 14) {
                                                inputIndex1 = this.document.toDocPosition(mark.getStart());
                                                inputIndex2 = this.document.toDocPosition(mark.getEnd());
                                                this.annotations.addElement(Long.valueOf(inputIndex1));
                                                this.bookmarkEnds.addElement(Long.valueOf(inputIndex2));
                                                this.bookmarkNames.addElement(mark.getName());
                                        }
                                }
                        }
                } catch (Exception e) {
                        ObjectLayouter.logException(e);
                }
        }

        private void filterBookmarks(long inputIndex1, long inputIndex2) {
                try {
                        this.enabled = false;
                        int bookMarkCount = this.bookmarkNames.size();
                        if (bookMarkCount < 1)
                                return;
                        this.activeStarts.clear();
                        this.activeEnds.clear();
                        this.activeNames.clear();
                        this.markerStarts.clear();
                        this.markerEnds.clear();
                        long inputIndex3 = -1L;
                        long inputIndex4 = -1L;
                        String name = "";
                        for (int i = 0; i < bookMarkCount; i++) {
                                inputIndex3 = ((Long) this.annotations.elementAt(i)).longValue();
                                inputIndex4 = ((Long) this.bookmarkEnds.elementAt(i)).longValue();
                                if ((inputIndex3 <= inputIndex4) && (inputIndex3 >= inputIndex1)
                                                && (inputIndex4 < inputIndex2)) {
                                        name = (String) this.bookmarkNames.elementAt(i);
                                        this.activeStarts.addElement(Long.valueOf(inputIndex3));
                                        this.markerStarts.addElement(Long.valueOf(inputIndex3));
                                        this.activeNames.addElement(name);
                                        this.activeEnds.addElement(Long.valueOf(inputIndex4));
                                        this.markerEnds.addElement(Long.valueOf(inputIndex4));
                                }
                        }
                        if (this.activeNames.size() > 0)
                                this.enabled = true;
                } catch (Exception e) {
                        this.enabled = false;
                        ObjectLayouter.logException(e);
                }
        }

        private Element openBookmarkSpans(Element parentElement, long inputIndex1, long inputIndex2) {
                Element element = parentElement;

                try {
                        closeBookmarksAt(element, inputIndex1);
                        emitBookmarksAt(element, inputIndex1);
                        long inputIndex3 = -1L;
                        long inputIndex4 = -1L;
                        for (int i = 0; i < this.activeEnds.size(); ) {
                                inputIndex3 = ((Long) this.activeStarts.elementAt(i)).longValue();
                                inputIndex4 = ((Long) this.activeEnds.elementAt(i)).longValue();
                                if ((inputIndex4 <= inputIndex3) || (inputIndex3 > inputIndex1)
                                                || (inputIndex4 < inputIndex2)) {
                                        i++;
                                } else {
                                        Element element3 = element.addElement("span");
                                        DefaultIValue styleAttr = new DefaultIValue();
                                        styleAttr.addAttribute("mso-bookmark", (String) this.activeNames.elementAt(i));
                                        element3.add(new CompoundAttribute("style", styleAttr));
                                        element = element3;
                                        if (inputIndex4 == this.bookmarkPosition) {
                                                this.closedBookmarkNames.add((String) this.activeNames.elementAt(i));
                                                this.activeNames.removeElementAt(i);
                                                this.activeStarts.removeElementAt(i);
                                                this.activeEnds.removeElementAt(i);
                                        } else {
                                                i++;
                                        }
                                }
                        }
                        if (this.activeEnds.size() == 0)
                                this.enabled = false;
                } catch (Exception e) {
                        ObjectLayouter.logException(e);
                }
                return element;
        }

        private void emitBookmarksAt(Element parentElement, long inputIndex1) {
                try {
                        long inputIndex3 = -1L;
                        long inputIndex4 = -1L;
                        for (int i = 0; i < this.activeStarts.size(); ) {
                                inputIndex3 = ((Long) this.activeStarts.elementAt(i)).longValue();
                                inputIndex4 = ((Long) this.activeEnds.elementAt(i)).longValue();
                                if (inputIndex3 == inputIndex1) {
                                        if (this.context3.fullStyle || this.hasPendingStyles) {
                                                Element element2 = parentElement.addElement("span");
                                                DefaultIValue styleAttr = new DefaultIValue();
                                                styleAttr.addAttribute("mso-bookmark",
                                                                (String) this.activeNames.elementAt(i));
                                                element2.add(new CompoundAttribute("style", styleAttr));
                                        } else {
                                                Element element2 = parentElement.addElement("a");
                                                element2.addAttribute("name", (String) this.activeNames.elementAt(i));
                                        }
                                        if (inputIndex3 == inputIndex4) {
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
                        if (this.activeEnds.size() == 0)
                                this.enabled = false;
                } catch (Exception e) {
                        ObjectLayouter.logException(e);
                }
        }

        private void closeBookmarksAt(Element parentElement, long inputIndex1) {
                try {
                        long inputIndex3 = -1L;
                        long inputIndex4 = -1L;
                        for (int i = 0; i < this.activeEnds.size(); ) {
                                inputIndex3 = ((Long) this.activeStarts.elementAt(i)).longValue();
                                inputIndex4 = ((Long) this.activeEnds.elementAt(i)).longValue();
                                if (inputIndex4 == inputIndex1) {
                                        if (inputIndex3 == inputIndex4) {
                                                if (this.context3.fullStyle || this.hasPendingStyles) {
                                                        Element element2 = parentElement.addElement("span");
                                                        DefaultIValue styleAttr = new DefaultIValue();
                                                        styleAttr.addAttribute("mso-bookmark",
                                                                        (String) this.activeNames.elementAt(i));
                                                        element2.add(new CompoundAttribute("style", styleAttr));
                                                } else {
                                                        Element element2 = parentElement.addElement("a");
                                                        element2.addAttribute("name",
                                                                        (String) this.activeNames.elementAt(i));
                                                }
                                        } else {
                                                Element element2 = parentElement.addElement("span");
                                                DefaultIValue styleAttr = new DefaultIValue();
                                                styleAttr.addAttribute("mso-bookmark",
                                                                (String) this.activeNames.elementAt(i));
                                                element2.add(new CompoundAttribute("style", styleAttr));
                                        }
                                        this.activeNames.removeElementAt(i);
                                        this.activeStarts.removeElementAt(i);
                                        this.activeEnds.removeElementAt(i);
                                } else {
                                        i++;
                                }
                        }
                        if (this.activeEnds.size() == 0)
                                this.enabled = false;
                } catch (Exception e) {
                        ObjectLayouter.logException(e);
                }
        }

        private void emitAnchorsAt(Element parentElement, long inputIndex1) {
                try {
                        long inputIndex2 = -1L;
                        long longValue2 = -1L;
                        for (int i = 0; i < this.activeStarts.size(); ) {
                                inputIndex2 = ((Long) this.activeStarts.elementAt(i)).longValue();
                                longValue2 = ((Long) this.activeEnds.elementAt(i)).longValue();
                                if (inputIndex2 != inputIndex1 || this.context3.fullStyle || this.hasPendingStyles) {
                                        i++;
                                } else {
                                        Element element2 = parentElement.addElement("a");
                                        element2.addAttribute("name", (String) this.activeNames.elementAt(i));
                                        if (inputIndex2 == longValue2) {
                                                this.activeNames.removeElementAt(i);
                                                this.activeStarts.removeElementAt(i);
                                                this.activeEnds.removeElementAt(i);
                                        } else {
                                                i++;
                                        }
                                }
                        }
                } catch (Exception e) {
                }
        }

        private void emitClosedBookmarks(Element parentElement) {
                try {
                        Element element = parentElement;
                        int bookMarkCount = this.closedBookmarkNames.size();
                        for (int i = 0; i < bookMarkCount; i++) {
                                Element element2 = element.addElement("span");
                                DefaultIValue styleAttr = new DefaultIValue();
                                styleAttr.addAttribute("mso-bookmark", (String) this.closedBookmarkNames.elementAt(i));
                                element2.add(new CompoundAttribute("style", styleAttr));
                                element = element2;
                        }
                        this.closedBookmarkNames.clear();
                } catch (Exception e) {
                        this.closedBookmarkNames.clear();
                        ObjectLayouter.logException(e);
                }
        }

        private void writeSegments(Element parentElement, TextRun textRun, long inputIndex1)
                        throws Exception {
                long inputIndex2 = inputIndex1;
                int segmentCount = this.pendingNodes.size();
                Element element = parentElement;
                for (int i = 0; i < segmentCount; i++) {
                        String text = (String) this.pendingNodes.elementAt(i);
                        long longValue = inputIndex2;
                        inputIndex2 += text.length();
                        element = parentElement;
                        if (this.enabled)
                                element = openBookmarkSpans(parentElement, longValue, inputIndex2);
                        emitTextNode(element, textRun, longValue, text);
                }
        }

        private void detectNotes() {
                if (this.context.getFlags(86) > 0)
                        this.hasFootnotes = true;
                if (this.context.getFlags(91) >= 0) {
                        this.hasEndnotes = true;
                }
        }

        private void renderSolidObject(Element parentElement, ISolidObject object) {
                try {
                        if (object.getObjectType() == 15 && object.getLayoutType() == 6) {
                                ContentView drObjectData = (ContentView) object.getDataByPointer();
                                float ratio = drObjectData.getContentScale();
                                int offset;
                                if ((ratio > 1.0F) || (ratio < 0.0F))
                                        offset = 0;
                                else
                                        offset = (int) (object.getHeight() * (1.0F - ratio) / DlgUtility.POINT_TO_PIXEL);
                                parentElement = parentElement.addElement("span");
                                DefaultIValue styleAttr = new DefaultIValue();
                                styleAttr.addAttribute("mso-text-raise", -offset + "pt");
                                styleAttr.setQuoteStrategy(2);
                                parentElement.add(new CompoundAttribute("style", styleAttr));
                        }
                        AppContext2 ctx = this.appContext.getAppContext();
                        if ((this.fieldState == 5) && !this.forceInline) {
                                BackgroundWriter writer = new BackgroundWriter(
                                                this.sdtPending ? 8 : 2, this.docInfo, this);
                                writer.detached = true;
                                writer.writeObject(ctx, parentElement, object, false);
                        } else {
                                if (this.noteWriter == null)
                                        this.noteWriter = new BackgroundWriter(this.sdtPending ? 8 : 2, this.docInfo, this);
                                else
                                        this.noteWriter.initialize(this.sdtPending ? 8 : 2, this.docInfo, this);
                                this.noteWriter.writeObject(ctx, parentElement, object,
                                                (this.fieldState == 3)
                                                || (this.fieldState == 4) || this.forceInline);
                        }
                } catch (Exception e) {
                        ObjectLayouter.logException(e);
                }
        }

        protected void renderObjectText(ISolidObject object, Element parentElement, boolean inputIndex1)
        {
                Element element = parentElement;
                try {
                        if (object.getObjectType() == 28)
                                this.context3.baselineAlign = true;
                        TextContent drObjectData = (TextContent) object.getDataByPointer();
                        RowSpanElement ptrData = drObjectData.getContent();
                        if (ptrData != null) {
                                int startRowIndex = ptrData.getStartRow(this.document);
                                pushState(5,
                                                ptrData.getStartPosition(this.document),
                                                ptrData.getEndPosition(this.document));
                                int endRowIndex = ptrData.getEndRow();
                                for (int j = startRowIndex; j <= endRowIndex; j++) {
                                        if ((inputIndex1) && (j == startRowIndex))
                                                this.firstCharPending = true;
                                        element = appendSimpleRun(element,
                                                        this.context.getAllAsArray(j), this.context
                                                                        .getIndexAt(j));
                                        this.firstCharPending = false;
                                }
                                popState();
                        }
                        this.context3.baselineAlign = false;
                } catch (Exception e) {
                        ObjectLayouter.logException(e);
                }
        }

        private void collectComments(boolean collect, boolean trimToRange) {
                if (this.fieldState != 0) {
                        return;
                }
                if (collect) {
                        Object[] dataAsArray = this.context.getAllAsArray(65);
                        if (dataAsArray != null) {
                                this.commentStarts = new Vector();
                                this.commentEnds = new Vector();
                                this.bookmarkStack = new Vector();
                                this.bookmarkPositions = new TreeSet();
                                this.commentAnchorIndexes = new IntList();
                                int m = dataAsArray.length;
                                for (int k = 0; k < m; k++) {
                                        if (dataAsArray[k] != null) {
                                                ISolidObject ptrData = (ISolidObject) dataAsArray[k];
                                                int j = ptrData.getWpCommentEnd();
                                                long endPosition = this.document.toDocPosition(j);
                                                if (endPosition >= this.rangeStart) {
                                                        j = this.commentEnds.size();
                                                        if ((j <= 0)
                                                                        || (endPosition > ((Long) this.commentEnds
                                                                                        .get(j - 1)).longValue())) {
                                                                this.commentEnds.add(Long.valueOf(endPosition));
                                                                long startPosition = this.document
                                                                                .toDocPosition(ptrData.getWpCommentStart());
                                                                if (startPosition >= endPosition) {
                                                                        startPosition = endPosition - 1L;
                                                                }
                                                                this.commentStarts.add(Long.valueOf(startPosition));
                                                                this.bookmarkStack.add(ptrData);
                                                                this.commentAnchorIndexes.add(k);
                                                        }
                                                }
                                        }
                                }
                        }
                }
                if ((this.bookmarkStack != null) && (this.bookmarkStack.size() > 0)) {
                        long inputIndex4 = -1L;
                        long longValue2 = -1L;
                        int j = this.bookmarkStack.size();
                        for (int i = 0; i < j; i++) {
                                inputIndex4 = ((Long) this.commentEnds.get(i))
                                                .longValue();
                                longValue2 = ((Long) this.commentStarts.get(i)).longValue();
                                if ((inputIndex4 < this.rangeStart) || (inputIndex4 > this.rangeEnd)) {
                                        if (inputIndex4 > this.rangeEnd) {
                                                if (trimToRange) {
                                                        this.bookmarkStack.setSize(i);
                                                        this.commentStarts.setSize(i);
                                                        this.commentEnds.setSize(i);
                                                }
                                                break;
                                        }
                                        this.commentAnchorIndexes.removeAt(i);
                                        this.bookmarkStack.remove(i);
                                        this.commentEnds.remove(i);
                                        this.commentStarts.remove(i);
                                        j--;
                                        i--;
                                } else {
                                        if (longValue2 < this.rangeStart) {
                                                longValue2 = this.rangeStart;
                                                this.commentStarts.remove(i);
                                                this.commentStarts.insertElementAt(
                                                                Long.valueOf(longValue2), i);
                                        }
                                        this.bookmarkPositions.add(Long.valueOf(longValue2));
                                        this.bookmarkPositions.add(Long.valueOf(inputIndex4));
                                }
                        }
                }

                if ((trimToRange)
                                && (this.bookmarkPositions != null)
                                && (this.bookmarkPositions.size() > 0)) {
                        this.commentsActive = true;
                        this.commentLabels = new HashMap();
                        this.commentTimes = new ArrayList();
                        this.bookmarkAnchors = new IntList();
                        int n = this.bookmarkStack.size();
                        for (int i1 = 0; i1 < n; i1++) {
                                SolidContentInterface drObjectData = ((ISolidObject) this.bookmarkStack
                                                .get(i1)).getDataByPointer();
                                if ((drObjectData != null)
                                                && ((drObjectData instanceof TextContent))) {
                                        RowSpanElement ptrData = ((TextContent) drObjectData).getContent();
                                        if (ptrData != null) {
                                                Object[] allArray = this.context.getAllAsArray(ptrData
                                                                .getStartRow(this.document));
                                                if ((allArray == null) || (allArray.length <= 1))
                                                        continue;
                                                String label = null;
                                                for (int j = 1, length = allArray.length; j < length; j++) {
                                                        String t = ((TextRun) allArray[j]).getText();
                                                        if ((t.length() != 1)
                                                                        || (t.charAt(0) != '\u0007')
                                                                        || (label == null)) {
                                                                label = label + t;
                                                        } else {
                                                                int begin = label.indexOf("[") + 1;
                                                                int end = label.length() - 2
                                                                                - Integer.toString(this.commentAnchorIndexes.get(i1) + 1).length();
                                                                if ((begin > 0) && (begin < end)
                                                                                && (end <= label.length()))
                                                                        label = label.substring(begin, end);
                                                                break;
                                                        }
                                                }
                                                this.commentTimes.add(Long
                                                                .valueOf(((ISolidObject) this.bookmarkStack
                                                                                .get(i1))
                                                                                .getWpCommentTimeByPointer()));
                                                this.bookmarkAnchors.add(i1);
                                                this.commentLabels.put(
                                                                Integer.valueOf(i1), label);
                                        }
                                }
                        }
                        if (n == this.commentLabels.size()) {
                                this.commentAnchorIndexes.clear();
                                this.commentAnchorIds = new Vector();
                                this.commentRangeIds = new Vector();
                                this.commentRangeIndexes = new IntList();
                                return;
                        }
                        this.commentsActive = false;
                        this.commentLabels.clear();
                        this.commentLabels = null;
                        this.bookmarkAnchors.clear();
                        this.bookmarkAnchors = null;
                        this.commentStarts.clear();
                        this.commentStarts = null;
                        this.commentEnds.clear();
                        this.commentEnds = null;
                        this.bookmarkPositions.clear();
                        this.bookmarkPositions = null;
                        this.bookmarkStack.clear();
                        this.bookmarkStack = null;
                        this.commentTimes.clear();
                        this.commentTimes = null;
                }
        }

        private void writeTextRun(Element parentElement, TextRun input,
                        long start, String text) {
                long end = start + text.length();
                this.lineList = DocUtil.splitAt(text, start, end,
                                this.bookmarkPositions);
                if (this.lineList == null) {
                        this.lineList = new Vector();
                }
                if (this.lineList.size() < 2)
                        this.lineList.addElement(text);
                clearCommentsIfEmpty();
                writeRunParts(parentElement, input, start, end);
                this.lineList.clear();
        }

        private void clearCommentsIfEmpty() {
                if (this.bookmarkPositions.size() == 0)
                        this.commentsActive = false;
        }

        private void writeRunParts(Element parentElement,
                        TextRun input, long start, long end) {
                long partStart = start;
                long partEnd = end;
                int partCount = this.lineList.size();
                for (int i = 0; i < partCount; i++) {
                        String text = (String) this.lineList.elementAt(i);
                        if (i > 0) {
                                partStart = partEnd;
                        }
                        partEnd = partStart + text.length();
                        emitCommentReferences(parentElement, partStart);
                        Element element = openCommentSpans(parentElement,
                                        partStart, partEnd);
                        element = openContinuations(element, partStart,
                                        input, null);
                        Element formatParent = applyCharacterFormatting(
                                        parentElement,
                                        input.asCursor(), false);

                        addCommentAnchors(formatParent, partEnd);
                        try {
                                while ((text.length() > 0)
                                                && (text.charAt(0) == '\007')) {
                                        text = text.substring(1);
                                }
                                if (text.length() > 0)
                                        emitTextRun(element, input,
                                                        partStart, text);
                        } catch (Exception e) {
                                ObjectLayouter.logException(e);
                        }
                        int anchorCount = this.commentRangeIds.size();
                        for (int j = 0; j < anchorCount; j++) {
                                this.commentAnchorIds
                                                .addElement((Long) this.commentRangeIds
                                                                .get(j));
                                this.commentAnchorIndexes
                                                .add(this.commentRangeIndexes
                                                                .get(j));
                        }
                        this.commentRangeIds.clear();
                        this.commentRangeIndexes.clear();
                }
                clearCommentsIfEmpty();
        }

        private void emitCommentReferences(Element parentElement,
                        long start) {
                int commentCount;
                int removeCount;
                if (this.commentStarts.size() > 0) {
                        removeCount = 0;
                        for (commentCount = this.commentStarts
                                        .size(); removeCount < commentCount; commentCount--) {
                                if ((start != ((Long) this.commentStarts
                                                .elementAt(removeCount)).longValue())
                                                || ((start != ((Long) this.commentEnds
                                                                .elementAt(removeCount)).longValue()) && (start != ((Long) this.commentEnds
                                                                .elementAt(removeCount)).longValue()
                                                                - 1L))) {
                                        return;
                                }
                                int commentIndex = this.bookmarkAnchors.get(removeCount);
                                Element element3 = parentElement.addElement("a");
                                DefaultIValue element2 = new DefaultIValue();
                                CompoundAttribute anchorElement = new CompoundAttribute(
                                                "style", element2);
                                String label = (String) this.commentLabels
                                                .get(Integer.valueOf(commentIndex));
                                if (label == null)
                                        label = "u";
                                element2.addAttribute("mso-comment-reference", label + "_"
                                                + Integer.toString(commentIndex + 1));
                                if (this.calendar == null)
                                        this.calendar = Calendar.getInstance();
                                element2.addAttribute(
                                                "mso-comment-date",
                                                DocUtil.formatDate(
                                                                ((Long) this.commentTimes
                                                                                .get(commentIndex)).longValue(),
                                                                true, this.calendar));
                                element3.add(anchorElement);
                                element3 = parentElement.addIFElement(
                                                "[if !supportAnnotations]",
                                                (short) 15).addElement("a");
                                element3.addAttribute("class", "msocomanchor");
                                element3.addAttribute("id",
                                                "_anchor_" + Integer.toString(commentIndex + 1));
                                element3.addAttribute(
                                                "name",
                                                "_msoanchor_"
                                                                + Integer.toString(commentIndex + 1));
                                element3.addAttribute("href",
                                                "#_msocom_"
                                                                + Integer.toString(commentIndex + 1));
                                element3.addText(
                                                "[" + label + Integer.toString(commentIndex + 1)
                                                                + "]");
                                this.commentStarts.remove(removeCount);
                                this.commentEnds.remove(removeCount);
                                this.bookmarkAnchors.removeAt(removeCount);
                        }
                }
        }

        private Element openCommentSpans(Element parentElement,
                        long startIndex, long endIndex) {
                int commentCount = this.commentStarts.size();
                if (commentCount > 0) {
                        int commentIndex = 0;
                        for (int i = commentCount; commentIndex < i;) {
                                if ((startIndex == ((Long) this.commentStarts
                                                .elementAt(commentIndex)).longValue())
                                                && (endIndex <= ((Long) this.commentEnds
                                                                .elementAt(commentIndex)).longValue())) {
                                        int commentIndex2 = this.bookmarkAnchors
                                                        .get(commentIndex);
                                        parentElement = parentElement.addElement("a");
                                        DefaultIValue element2 = new DefaultIValue();
                                        CompoundAttribute anchorElement = new CompoundAttribute(
                                                        "style", element2);
                                        String label2 = (String) this.commentLabels
                                                        .get(Integer.valueOf(commentIndex2));
                                        if (label2 == null)
                                                label2 = "u";
                                        element2.addAttribute("mso-comment-reference", label2 + "_"
                                                        + Integer.toString(commentIndex2 + 1));
                                        parentElement.add(anchorElement);
                                        this.commentRangeIds
                                                        .addElement((Long) this.commentEnds
                                                                        .get(commentIndex));
                                        this.commentRangeIndexes
                                                        .add(this.bookmarkAnchors
                                                                        .get(commentIndex));
                                        this.commentStarts.remove(commentIndex);
                                        this.commentEnds.remove(commentIndex);
                                        this.bookmarkAnchors.removeAt(commentIndex);
                                        i--;
                                } else {
                                        commentIndex++;
                                }
                        }
                }
                return parentElement;
        }

        private Element openContinuations(Element parentElement,
                        long start, TextRun input, String text) {
                int anchorCount = this.commentAnchorIds.size();
                if (anchorCount > 0)
                        for (int i = 0; i < anchorCount; i++) {
                                if (start < ((Long) this.commentAnchorIds
                                                .elementAt(i)).longValue()) {
                                        parentElement = parentElement
                                                        .addElement("span");
                                        DefaultIValue element = new DefaultIValue();
                                        CompoundAttribute anchorElement = new CompoundAttribute(
                                                        "style", element);
                                        element.addAttribute("mso-comment-continuation",
                                          Integer.toString(this.commentAnchorIndexes
                                        .get(i) + 1));
                                        parentElement.add(anchorElement);
                                }
                        }
                if (text != null) {
                        try {
                                emitTextRun(parentElement, input, start, text);
                        } catch (Exception e) {
                                ObjectLayouter.logException(e);
                        }
                }
                return parentElement;
        }

    /**
     * 添加评述锚记
     */
    private Element addCommentAnchors(Element element, long charPos)
    {
        Element annotationElement = null;
        Element anchorElement = element;
        int anchorCount = commentAnchorIds.size();    //评述引用数
        int annotationCount = commentRangeIds.size(); //评述数
        long anchorIndex;
        for(int j = 0; j < anchorCount; j++)
        {
            anchorIndex = ((Long)commentAnchorIds.elementAt(j)).longValue();
            if(charPos != anchorIndex)
                continue;
            //生成评述锚
            int commentIndex = commentAnchorIndexes.get(j);
            // Each matching anchor is wrapped in its own conditional block, so the link only shows
            // where annotations are not supported natively.
            anchorElement = element.addIFElement("[if !supportAnnotations]", (short) 15);
            annotationElement = anchorElement.addElement("a");
            annotationElement.addAttribute("class", "msocomanchor");
            annotationElement.addAttribute("id", "_anchor_" + Integer.toString(commentAnchorIndexes.get(j) + 1));
            annotationElement.addAttribute("name", "_msoanchor_" + Integer.toString(commentIndex + 1));
            annotationElement.addAttribute("href", "#_msocom_" + Integer.toString(commentIndex + 1));
            String annotator = (String)commentLabels.get(commentIndex);
            if(annotator == null)
                annotator = "u";
            annotationElement.addText("[" + annotator + Integer.toString(commentIndex + 1) + "]");
            // A consumed anchor is removed so it is written only once. Decrementing the count and
            // j keeps the loop on the element that shifted into slot j; the two lists stay
            // parallel because both drop the same index.
            commentAnchorIds.remove(j);
            commentAnchorIndexes.removeAt(j);
            anchorCount--;
            j--;
        }

        // Range ends are only read here, not removed. writeCommentMarks later moves them into the
        // anchor lists, so the far end of each range is matched on a later call.
        for(int i = 0; i < annotationCount; i++)
        {
            anchorIndex = ((Long)commentRangeIds.elementAt(i)).longValue();
            if(charPos != anchorIndex)
                continue;
            // 生成评述范围的一端作为评述锚
            int commentIndex = commentRangeIndexes.get(i);
            anchorElement = element.addIFElement("[if !supportAnnotations]", (short) 15);
            annotationElement = anchorElement.addElement("a");
            annotationElement.addAttribute("class", "msocomanchor");
            annotationElement.addAttribute("id", "_anchor_" + Integer.toString(commentIndex + 1));
            annotationElement.addAttribute("href", "#_mso_" + Integer.toString(commentIndex + 1));
            String annotator = (String)commentLabels.get(commentIndex);
            if(annotator == null)
                annotator = "u";
            annotationElement.addText("[" + annotator + Integer.toString(commentIndex + 1) + "]");
        }

        // The original element is returned, not the conditional block, so callers keep appending
        // text to the formatted node.
        return element;
    }

    /**
     * 写评述标记
     * @param element 节点
     * @param textRun 文本段
     * @param charPos 字符位置
     */
    private void writeCommentMarks(Element element, TextRun textRun, long charPos)
    {
        // The order matters. References and range spans are opened before formatting is applied,
        // and anchors go inside the formatted element so they take on the run's character style.
        emitCommentReferences(element, charPos);
        openCommentSpans(element, charPos, charPos);
        Element anchorElement = applyCharacterFormatting(element, textRun.getCellRef(), false);
        anchorElement = addCommentAnchors(anchorElement, charPos);
        int rangeCount = commentRangeIds.size();
        // Every range start seen at this position becomes a pending anchor. Its closing anchor is
        // then emitted when addCommentAnchors meets the same position again.
        for(int index = 0; index < rangeCount; index++)
        {
            // 评述范围的一端作为评述锚
            commentAnchorIds.addElement((Long)commentRangeIds.get(index));
            commentAnchorIndexes.add(commentRangeIndexes.get(index));
        }
        // The range lists are emptied after copying so the same range is not turned into an anchor
        // twice.
        commentRangeIds.clear();
        commentRangeIndexes.clear();
        clearCommentsIfEmpty();
    }

    /**
     * 写评述列表
     */
    private void writeCommentList(Element element)
    {
        Element commentListElement = element.addElement("div");
        DefaultIValue dummyValue = new DefaultIValue();
        dummyValue.setQuoteStrategy(2);
        CompoundAttribute attribute = new CompoundAttribute("style", dummyValue);
        dummyValue.addAttribute("mso-element", "comment-list");
        commentListElement.add(attribute);
        Element headerElement = commentListElement.addIFElement("[if !supportAnnotations]", (short) 15);
        Element rootElementHr = headerElement.addElement("hr");
        rootElementHr.addAttribute("align", "left");
        rootElementHr.addAttribute("size", "1");
        rootElementHr.addAttribute("width", "33%");
        Element rootHeaderElement = null;
        Element commentTextElement = null;
        Element commentDateElement = null;
        DefaultIValue commentDateValue = null;
        CompoundAttribute commentDateAttribute = null;
        // Comments are numbered by their position in bookmarkStack, counting from 1. Entries
        // skipped below still use up a number, so ids stay in line with the "_msocom_" anchors
        // written elsewhere.
        int commentStackSize = bookmarkStack.size();
        //写所有评述内容
        for(int commentIndex = 0; commentIndex < commentStackSize; commentIndex++)
        {
            ISolidObject fieldObject = (ISolidObject)bookmarkStack.get(commentIndex);
            Object pointer = fieldObject.getDataByPointer();
            // A comment with no data pointer gets no entry in the list.
            if(pointer == null)
                continue;
            String commentAuthor = document.getRevisionTracker().getAuthorName(fieldObject.getWpCommentAuthor());
            rootHeaderElement = commentListElement.addElement("div");
            dummyValue = new DefaultIValue();
            attribute = new CompoundAttribute("style", dummyValue);
            dummyValue.addAttribute("mso-element", "comment");
            rootHeaderElement.add(attribute);
            commentTextElement = rootHeaderElement.addElement("div");
            commentTextElement.addAttribute("id", "_com_" + Integer.toString(commentIndex + 1));
            commentTextElement.addAttribute("class", "msocomtxt");
            commentDateElement = commentTextElement.addElement("span");
            commentDateValue = new DefaultIValue();
            commentDateAttribute = new CompoundAttribute("style", commentDateValue);
            if(commentAuthor == null)
                commentAuthor = "Unknown";
            commentDateValue.addAttribute("mso-comment-author", commentAuthor);
            commentDateElement.add(commentDateAttribute);
            headerElement = commentTextElement.addIFElement("[if !supportAnnotations]", (short) 15);
            rootElementHr = headerElement.addElement("a");
            // These ids pair with the anchors from addCommentAnchors: "_msocom_N" here links back
            // to "_msoanchor_N" there, and the reverse.
            rootElementHr.addAttribute("name", "_msocom_" + (commentIndex + 1));
            rootElementHr.addAttribute("href", "#_msoanchor_" + (commentIndex + 1));
            rootElementHr.addText("[" + (String)commentLabels.get(new Integer(commentIndex)) + (commentIndex + 1) + "]");
            // 写评述的文本
            renderObjectText(fieldObject, commentTextElement, true);
        }
    }

    /**
     * 写分页符
     * @param element 节点
     * @param textRun TextRun
     */
    private void writePageBreak(Element element, RowSpanElement textRun)
    {
        CellRef range = textRun.getCellRef();
        // Break codes map as follows: 0 is always, 1 is auto, 2 is left, 3 is right and 4 is a
        // column break. Any other code writes only mso-break-type.
        int pageBreakBefore = cellAttributes.getBreakType(range);
        Element breakElement = element.addElement("BR");
        breakElement.addAttribute("clear", "all");
        DefaultIValue dummyValue = new DefaultIValue();
        CompoundAttribute attribute = new CompoundAttribute("style", dummyValue);
        if(pageBreakBefore == 0)
            dummyValue.addAttribute("page-break-before", "always");
        else if(pageBreakBefore == 2)
            dummyValue.addAttribute("page-break-before", "left");
        else if(pageBreakBefore == 3)
            dummyValue.addAttribute("page-break-before", "right");
        else if(pageBreakBefore == 1)
            dummyValue.addAttribute("page-break-before", "auto");
        else if(pageBreakBefore == 4)
            dummyValue.addAttribute("mso-column-break-before", "always");
        // mso-break-type is written for every code, even when no page-break property was added
        // above.
        dummyValue.addAttribute("mso-break-type", "section-break");
        breakElement.add(attribute);
    }

    private void writeFontFaces()
    {
        // borderCount is the insert position in the style comment. Resetting it places the
        // @font-face rules at the top, ahead of the style rules that later calls insert after
        // them.
        borderCount = 0;
        Enumeration e = context3.attributeMap.elements();
        while(e.hasMoreElements())
            writeFontFace((FontFileInfo)e.nextElement());

    }

    private void writeFontFace(FontFileInfo font)
    {
        try
        {
            byte familyClass = font.getFamilyClass();
            byte fontPanose[] = font.getPanose();
            if(fontPanose == null)
                fontPanose = DocumentConstants.DEFAULT_PANOSE;
            String family = font.getFamily();
            String similarFamily = font.getSimilarFamily();
            DefaultIValue dummyValue = new DefaultIValue(true);
            if(Config.escapeFontNames)
                dummyValue.addAttribute("font-family", escapeFont(family));
            else
                dummyValue.addAttribute("font-family", context3.quoteFontFamily(DefaultIValue.escapeAttributeEntities(family, true)));
            String s = "";
            // panose-1 needs exactly ten space-separated numbers, so the array must hold at least
            // 10 bytes. The default array is used when the font gives none.
            for(int count = 0; count < 10; count++)
                s = (new StringBuilder(String.valueOf(s))).append(fontPanose[count]).append(" ").toString();

            dummyValue.addAttribute("panose-1", s.trim());
            if(similarFamily != null && !similarFamily.equalsIgnoreCase(family))
                dummyValue.addAttribute("mso-font-alt", context3.quoteFontFamily(DefaultIValue.escapeAttributeEntities(similarFamily, true)));
            boolean flag = false;
            byte extraBytes[] = font.getExtraBytes();
            if(extraBytes != null && extraBytes.length > 0)
            {
                flag = true;
                // Masking with 0xff turns the signed byte into a charset in the range 0 to 255, so
                // a byte of -128 is written as 128.
                dummyValue.addAttribute("mso-font-charset", Integer.toString(extraBytes[0] & 0xff));
            } else
            {
                dummyValue.addAttribute("mso-font-charset", "0");
            }
            dummyValue.addAttribute("mso-generic-font-family", genericFamilyName(familyClass));
            dummyValue.addAttribute("mso-font-pitch", "variable");
            // Byte 0 is the charset, so a signature needs bytes 1 through 24: six 4-byte groups,
            // and a length of at least 25. Shorter data falls back to six zeros.
            if(flag && extraBytes.length > 24)
            {
                StringBuffer fontSignature = new StringBuffer();
                fontSignature.append(ColorParser.bytesToInt(extraBytes[1], extraBytes[2], extraBytes[3], extraBytes[4]));
                fontSignature.append(" ");
                fontSignature.append(ColorParser.bytesToInt(extraBytes[5], extraBytes[6], extraBytes[7], extraBytes[8]));
                fontSignature.append(" ");
                fontSignature.append(ColorParser.bytesToInt(extraBytes[9], extraBytes[10], extraBytes[11], extraBytes[12]));
                fontSignature.append(" ");
                fontSignature.append(ColorParser.bytesToInt(extraBytes[13], extraBytes[14], extraBytes[15], extraBytes[16]));
                fontSignature.append(" ");
                fontSignature.append(ColorParser.bytesToInt(extraBytes[17], extraBytes[18], extraBytes[19], extraBytes[20]));
                fontSignature.append(" ");
                fontSignature.append(ColorParser.bytesToInt(extraBytes[21], extraBytes[22], extraBytes[23], extraBytes[24]));
                dummyValue.addAttribute("mso-font-signature", fontSignature.toString());
            } else
            {
                dummyValue.addAttribute("mso-font-signature", "0 0 0 0 0 0");
            }
            if(dummyValue.size() > 0)
            {
                dummyValue.setEscapeText(false);
                dummyValue.setQuoteStrategy(2);
                Element element = DocumentFactory.getInstance().createSpeicalElement("@font-face", (short) 20);
                // The post-increment keeps rules in the order they were written while still
                // inserting them before anything added later.
                rootElement.insert(element, borderCount++);
                element.add(new CompoundAttribute("style", dummyValue));
            }
        }
        catch(Exception e)
        {
            // A failure on one font is logged and skipped, so the remaining faces are still
            // written.
            ObjectLayouter.logException(e);
        }
    }

    /**
     * 获得字族名称
     */
    private String genericFamilyName(int familyCode)
    {
        // Codes 1 to 5 map to the CSS generic families. 0 and any unknown code give "auto".
        switch(familyCode)
        {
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
            case 0:
            default:
                return "auto";
        }
    }

    /**
     * 初始化样式列表
     */
    private void initStyles()
    {
        colIndexes = (int[])appContext.getAt(19, 4);
        // With no style indexes there is nothing to write. emitted makes writeAllStyles return at
        // once.
        if((colIndexes == null) || (colIndexes.length == 0))
        {
            emitted = true;
            return;
        }
        Element styleFor = headElement.addElement("style");
        rootElement = styleFor.addIFComment("");
        rowNames = (String[])context.getAt(50, 0);
        int count = colIndexes.length;
        int array = rowNames.length;
        // sectionIndex ends as one more than the largest index that is still inside rowNames. For
        // example, indexes {0, 3, 7} with 5 names give 3 + 1 = 4. It sizes every per-style array
        // below.
        for(int k = 0; k < count; k++)
        {
            if(colIndexes[k] < array && sectionIndex < colIndexes[k])
                sectionIndex = colIndexes[k];
        }
        sectionIndex++;
        colRangeA = new IntList();
        colRangeB = new IntList();
        pendingFlags = new IntList();
        // Style 0 is marked used from the start, so the default style is always written.
        pendingFlags.add(0);
        // 记录样式是否已经读过 其索引对应样式表的索引
        byte styleLoad[] = new byte[sectionIndex];
        // The table is sized at about 4/3 of the style count, plus 1. With sectionIndex 4 this is
        // 16 / 3 + 1 = 6.
        int mapSize = (sectionIndex << 2) / 3 + 1;
        context3.context3 = new IntObjectTable(mapSize);
        for(int i = 0; i < sectionIndex; i++)
        {
            for(int j = 0; j < count; j++)
                if(i == colIndexes[j])
                    assignStyleNames(i, styleLoad);

        }
        writeListStyles();
    }

    /**
     * 设置样式名
     * @param index 索引
     * @param styleLoad 样式缓存数组
     */
    private void assignStyleNames(int index, byte styleLoad[])
    {
        try
        {
            // styleLoad marks a style as visited. It stops repeat work and endless recursion
            // through based-on chains.
            if(styleLoad[index] > 0)
                return;
            // Index 10 is never named or written. writeStyle skips it the same way and uses
            // byteWriter as its base.
            if(index == 10)
                return;
            styleLoad[index] = 1;
            short attrs[] = (short[])context.getAt(50, index + 2);
            if(attrs == null)
                return;
            AttributeSet2 cellStyle2 = new AttributeSet2(attrs);
            cellCache.put(index, cellStyle2);
            if(index == 0)
            {
                // Style 0 sets the default font size: size × scale + 2 × value(-293) / 100.
                context3.defaultFontSize = cellAttributes.getFontSize(cellStyle2) * cellAttributes.getFontScale(cellStyle2)
                        + 2 * cellAttributes.getIntValue(cellStyle2, -293) / 100.0F;
            }
            else if((rowNames[index].charAt(0) - 48) % 2 != 0)
                colRangeA.add(index);
            int nextIndex = cellAttributes.indexOfAttr307(attrs);
            // A style that is based on itself is treated as having no parent; 4095 falls outside
            // every valid range.
            if(nextIndex == index)
                nextIndex = 4095;
            if(nextIndex > -1 && nextIndex < sectionIndex && styleLoad[nextIndex] == 0)
                assignStyleNames(nextIndex, styleLoad);
            int styleId = cellAttributes.getStyleKind(attrs);
            // 如果样式在内置样式表范围内
            if(styleId >= 0 && styleId < 333)
            {
                String styleName = context3.styleName(styleId);
                if(styleName == null)
                    return;
                context3.context3.put(index, styleName);
            } else
            {
                // Custom styles get sequential names: style1, style2, and so on, in the order they
                // are first reached.
                String styleName = new StringBuilder("style").append(Integer.toString(++styleNumber)).toString();
                context3.context3.put(index, styleName);
            }
        }
        catch(Exception e)
        {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * 标记样式已经使用过
     * @param index which StyleEntry used
     */
    private void markStyleUsed(int index)
    {
        // No duplicates are added, so each used style is written once.
        if(pendingFlags != null && !pendingFlags.contains(index))
            pendingFlags.add(index);
    }

    /**
     * 写所有样式
     */
    private void writeAllStyles()
    {
        if(emitted)
            return;
        // 已使用的样式中编号为94的样式的属性
        short pickerAttrs[] = null;
        // Only the first used style with id 94 is taken. Its attributes are passed to every
        // writeStyle call for font handling.
        for(int i = 0; i < colIndexes.length; i++)
        {
            if(pendingFlags == null || !pendingFlags.contains(colIndexes[i]))
                continue;
            short attrs[] = (short[])context.getAt(50, colIndexes[i] + 2);
            if(cellAttributes.getStyleKind(attrs) == 94)
            {
                pickerAttrs = attrs;
                break;
            }
        }
        // A fresh visited array is used, because the one from initStyles is already full.
        byte styleLoad[] = new byte[sectionIndex];
        int entries[] = cellCache.keys();
        int count = entries.length;
        for(int k = 0; k < count; k++)
        {
            if(pendingFlags == null || !pendingFlags.contains(entries[k]))
                continue;
            writeStyle(entries[k], styleLoad, pickerAttrs);
        }
    }

    /**
     * write style info
     */
    private void writeStyle(int index, byte styleLoad[], short pickerAttrs[])
    {
        if(styleLoad[index] > 0)
            return;
        if(index == 10)
            return;
        styleLoad[index] = 1;
        String styleName = (String)context3.context3.get(index);
        if(styleName == null)
            return;
        // substring(1) drops the leading type digit from the display name.
        String name = rowNames[index].substring(1);
        CellRef cellStyle2 = (CellRef)cellCache.get(index);
        short attrs[] = cellStyle2.resolveAttributes(document);
        int basedOn = cellAttributes.indexOfAttr307(attrs);
        if(basedOn > -1 && basedOn < sectionIndex && basedOn != index)
        {
            // The parent is written first so its buffered properties exist before this style
            // inherits from them.
            writeStyle(basedOn, styleLoad, pickerAttrs);
            context3.baseRange = basedOn != 10 ? (CellRef)cellCache.get(basedOn) : context3.byteWriter;
            if(context3.baseRange == null)
            {
                // If the parent has no cached set, this style's own raw attributes are used as the
                // base.
                short wholeAttrs[] = (short[])context.getAt(50, index + 2);
                context3.baseRange = new AttributeSet2(wholeAttrs);
            }
        } else
        {
            basedOn = 4095;
            context3.baseRange = context3.byteWriter;
        }
        int type = rowNames[index].charAt(0) - 48;
        boolean isParagraph = type % 2 != 0;
        int id = cellAttributes.getStyleKind(attrs);
        if(isParagraph)
        {
            if(id == 94)
                styleName = "p";
            else if(id == 1 || id == 2 || id == 3 || id == 4 || id == 5 || id == 6 || id == 96 || id == 101)
                ;
            else
                styleName = (new StringBuilder("p.")).append(styleName).append(", ").append("li.").append(styleName).append(", ").append("div.").append(styleName).toString();
        } else
        if(id == 85)
            styleName = (new StringBuilder("a:link, span.")).append(styleName).toString();
        else
        if(id == 86)
            styleName = (new StringBuilder("a:visited, span.")).append(styleName).toString();
        else
        if(id == 87 || id == 88 || id == 95 || id == 97 || id == 98 || id == 99 || id == 100 || id == 102 || id == 103 || id == 104);
            else
                styleName = (new StringBuilder("span.")).append(styleName).toString();
        Element styleFor = DocumentFactory.getInstance().createSpeicalElement(styleName, (short) 20);
        rootElement.insert(styleFor, borderCount++);
        DefaultIValue dummyValue;
        if(isParagraph || basedOn == 4095 || basedOn == 10)
        {
            dummyValue = new DefaultIValue(true);
        } else
        {
            // Character styles start from the parent's buffered properties. Border, background and
            // shading entries are removed because they are not inherited.
            DefaultIValue styleProperties = (DefaultIValue)context3.buffer.get(basedOn);
            if(styleProperties == null)
            {
                dummyValue = new DefaultIValue(true);
            } else
            {
                dummyValue = new DefaultIValue(styleProperties);
                dummyValue.setCSS(true);
                for(int k = 0; k < dummyValue.size(); k++)
                {
                    Attribute att = dummyValue.getAttribute(k);
                    String attName = att.getName();
                    if(!attName.equalsIgnoreCase("border") && !attName.equalsIgnoreCase("border-top") && !attName.equalsIgnoreCase("border-left") && !attName.equalsIgnoreCase("border-bottom") && !attName.equalsIgnoreCase("border-right") && !attName.equalsIgnoreCase("border-color") && !attName.equalsIgnoreCase("border-width") && !attName.equalsIgnoreCase("mso-border-top-alt") && !attName.equalsIgnoreCase("mso-border-left-alt") && !attName.equalsIgnoreCase("mso-border-bottom-alt") && !attName.equalsIgnoreCase("mso-border-right-alt") && !attName.equalsIgnoreCase("mso-border-color-alt") && !attName.equalsIgnoreCase("mso-border-width-alt") && !attName.equalsIgnoreCase("mso-border-shadow") && !attName.equalsIgnoreCase("background") && !attName.equalsIgnoreCase("mso-shading") && !attName.equalsIgnoreCase("mso-pattern"))
                        continue;
                    dummyValue.remove(att);
                    // The index is stepped back after a removal so the next attribute, now at slot
                    // k, is still checked.
                    k--;
                }

            }
        }
        // Type digits 2 and 3 set mso-style-update to auto.
        if(type == 2 || type == 3)
            dummyValue.replaceAttribute("mso-style-update", "auto");
        // Only custom styles, id 333 or above, carry an explicit quoted mso-style-name.
        if(id >= 333)
            dummyValue.replaceAttribute("mso-style-name", (new StringBuilder("\"")).append(DefaultIValue.escapeAttributeEntities(name, true)).append("\"").toString());
        if(basedOn == 4095)
        {
            dummyValue.replaceAttribute("mso-style-parent", "");
        } else
        {
            // Parents 0 and 10 are never written as mso-style-parent.
            if(basedOn != 0 && basedOn != 10)
            {
                String basedOnName = rowNames[basedOn];
                if(ColorParser.hasText(basedOnName))
                    dummyValue.replaceAttribute("mso-style-parent", (new StringBuilder("\"")).append(DefaultIValue.escapeAttributeEntities(basedOnName.substring(1), true)).append("\"").toString());
            }
        }
        if(isParagraph)
        {
            if(colRangeB.contains(index))
                dummyValue.replaceAttribute("mso-style-link", (new StringBuilder("\"")).append(DefaultIValue.escapeAttributeEntities((new StringBuilder(String.valueOf(name))).append(" Char").toString(), true)).append("\"").toString());
            // The next-style id is read with key -12. A self-reference or an out-of-range id is
            // ignored.
            int nextId = ShortPairTable.lookup(attrs, -12);
            if(nextId >= 0 && nextId < sectionIndex && nextId != index)
            {
                String nextName = rowNames[nextId];
                if(ColorParser.hasText(nextName))
                    dummyValue.replaceAttribute("mso-style-next", (new StringBuilder("\"")).append(DefaultIValue.escapeAttributeEntities(nextName.substring(1), true)).append("\"").toString());
            }
            context3.addParagraphAttributes(cellStyle2, dummyValue);
            context3.addFontAttributes(cellStyle2, dummyValue, id, pickerAttrs, false);
            if(colRangeB.contains(index))
            {
                // A linked paragraph style also gets a "span.<index>Char" rule, whose name and
                // link point back to the paragraph style.
                Element styleForChar = DocumentFactory.getInstance().createSpeicalElement((new StringBuilder("span.")).append(index).append("Char").toString(), (short) 20);
                rootElement.insert(styleForChar, borderCount++);
                DefaultIValue propertiesChar = new DefaultIValue(true);
                propertiesChar.replaceAttribute("mso-style-name", (new StringBuilder("\"")).append(DefaultIValue.escapeAttributeEntities((new StringBuilder(String.valueOf(name))).append(" Char").toString(), true)).append("\"").toString());
                propertiesChar.replaceAttribute("mso-style-link", (new StringBuilder("\"")).append(DefaultIValue.escapeAttributeEntities(name, true)).append("\"").toString());
                if(basedOn > 0 && basedOn < sectionIndex && basedOn != index)
                {
                    String basedOnNameChar = (new StringBuilder(String.valueOf(rowNames[basedOn].substring(1)))).append(" Char").toString();
                    propertiesChar.replaceAttribute("mso-style-parent", (new StringBuilder("\"")).append(DefaultIValue.escapeAttributeEntities(basedOnNameChar, true)).append("\"").toString());
                }
                CellRef cellStyleP = cellStyle2;
                // When the parent is style 0, its resolved attributes are merged under this
                // style's own, and baseRange is reset to byteWriter so later font handling does
                // not use that parent again.
                if(basedOn == 0)
                {
                    short pAttrs[] = context3.baseRange.resolveAttributes(document);
                    short hybridAttrs[] = SprmUtil.merge(pAttrs, attrs);
                    cellStyleP = new AttributeSet2(hybridAttrs);
                    context3.baseRange = context3.byteWriter;
                }
                context3.addFontAttributes(cellStyleP, propertiesChar, id, pickerAttrs, true);
                propertiesChar.setEscapeText(false);
                propertiesChar.setQuoteStrategy(2);
                styleForChar.add(new CompoundAttribute("style", propertiesChar));
            }
        } else
        {
            context3.replaceFontAttributes(cellStyle2, dummyValue, id);
            // Character style properties are buffered so styles based on this one can copy them.
            context3.buffer.put(index, dummyValue);
        }
        if(dummyValue.size() > 0)
        {
            dummyValue.setEscapeText(false);
            dummyValue.setQuoteStrategy(2);
            styleFor.add(new CompoundAttribute("style", dummyValue));
        }

    }

    /**
     * 写页的样式
     */
    private void writePageRule(TextRun textRun)
    {
        // Each call appends its own @page rule. An empty property set gives a bare rule with no
        // style.
        Element root = rootElement.addIFElement("@page", (short) 20);
        DefaultIValue props = new DefaultIValue(true);
        context3.applySectionProps(textRun, props);
        if(props.size() > 0)
        {
            props.setQuoteStrategy(2);
            root.add(new CompoundAttribute("style", props));
        }
    }

    // Writes the "@page SectionN" and "div.SectionN" style rules of one section.
    private void addSectionStyles(TextRun tr, int s) {
        Element e = this.rootElement.addIFElement("@page Section" + s, (short) 20);
        DefaultIValue style = new DefaultIValue(true);
        this.context3.writePageSetup(tr.getCellRef(), style);
        if (style.size() > 0) {
            style.setQuoteStrategy(2);
            e.add(new CompoundAttribute("style", style));
        }
        e = this.rootElement.addIFElement("div.Section" + s, (short) 20);
        e.addAttribute("page", "Section" + s);
        style = new DefaultIValue(true);
        int sectionNum = DocUtil.sectionNumber(tr, this.document);
        this.context3.applyNoteProps(tr.getCellRef(), style, sectionNum, false);
        if (style.size() > 0) {
            style.setQuoteStrategy(2);
            e.add(new CompoundAttribute("style", style));
        }
    }

    /**
     * Returns the first column from startCol through endCol that has a value, or startCol if all
     * are empty, so the result always lies within the range.
     */
    private int findFirstNonNullCol(int r, int startCol, int endCol, SheetModel2 model) {
        for (int c = startCol; c <= endCol; ++c) {
            if (TableHelper.getCellObject(model, r, c) == null) continue;
            return c;
        }
        return startCol;
    }

    private int findLastNonNullCol(int startCol, int r, int leftCol, int rightCol, int firstCol, SheetModel2 model) {
        // The scan starts one column past rightCol, so the result may be rightCol + 1; leftCol is
        // returned when nothing matches.
        for (int c = rightCol + 1; c >= leftCol; --c) {
            CellData pc;
            CellStyle2 st;
            if (TableHelper.getCellObject(model, r, c) != null) {
                return c;
            }
            // A column before firstCol that equals startCol counts as the last column when its
            // style is merged both across rows and across columns.
            if (c >= firstCol || c != startCol || (pc = model.getCellData(r, c)) == null || (st = this.borderLookup.getCellStyle(pc.getStyleIndex())) == null || !st.mergedRow || !st.mergedCol) continue;
            return c;
        }
        return leftCol;
    }

    private void writeTable(Element parent, Object[] textRuns, HTMLWriter writer) {
        try {
            // Only a single cell range with a current paragraph is exported; otherwise nothing is
            // written.
            if (this.docEntries == null || this.docEntries.length != 1 || this.currentParagraph == null) return;
            if (this.context2 == null) {
                return;
            }
            if (this.sheetModel == null) {
                this.sheetModel = this.context2.getActiveSheet();
                if (this.sheetModel == null) {
                    return;
                }
            }
            SheetModel2 smodel = this.sheetModel.getSheetByIndex(this.currentParagraph.getSheetIndex());
            if (smodel == null) {
                return;
            }
            DoorData sheet = smodel.getDoors();
            if (sheet == null) {
                return;
            }
            if (this.borderLookup == null) {
                this.borderLookup = this.sheetModel.getSheetFlags();
            }
            Vector tmprangeList2 = null;
            if (smodel.getRangeList() != null) {
                tmprangeList2 = (Vector)smodel.getRangeList().clone();
            }
            long startOffset = ((TextRun)textRuns[0]).getStartOffset(this.document);
            // The end offset is pulled back by 2, and each row's end below is trimmed the same
            // way.
            long rawEnd = ((TextRun)textRuns[0]).getEndOffset(this.document) - 2L;
            long clampedEnd = this.adjustEndForSdt(startOffset, rawEnd);
            // carryOffset moves the start forward past text already written, so the same content
            // is not emitted twice.
            if (this.carryOffset > startOffset) {
                startOffset = this.carryOffset;
            }
            Element tblSdt = this.emitSdtStartAt(parent, startOffset, clampedEnd);
            // The pending bottom pad is taken once and reset at once; it only shortens the last
            // row's end offset.
            int bottomPad = this.pendingBottomPad;
            this.pendingBottomPad = 0;
            CellRef cr = ((TextRun)textRuns[0]).getCellRef();
            int startRow = this.docEntries[0].getStartRow();
            int endRow = this.docEntries[0].getEndRow();
            int startCol = this.docEntries[0].getStartCol();
            int endCol = this.docEntries[0].getEndCol();
            int pageRight = this.currentParagraph.getRotation();
            float[] colWidths = new float[endCol - startCol + 1];
            int i = 0;
            while (i < colWidths.length) {
                int wa = smodel.getColumnSetting(i + startCol, 16263);
                // Integer.MAX_VALUE means no width is set; 25000 is used, and widths are stored in
                // thousandths, so 25000 becomes 25.0.
                if (Integer.MAX_VALUE == wa) {
                    wa = 25000;
                }
                // For example a stored width of 18500 gives 18.5, in the same unit that
                // POINT_TO_PIXEL converts below.
                colWidths[i] = (float)wa / 1000.0f;
                ++i;
            }
            Element tbl = tblSdt.addElement("table");
            int indent = DocUtil.computeIndent(cr, sheet, this.cellAttributes.getSpanRowCount(cr) == 1, this.document, this.cellAttributes);
            int[] allCols = DocUtil.collectColumnBounds(sheet);
            CellStyle2 parentStyle = this.borderLookup.getCellStyle(smodel.getActiveIndex());
            boolean linkedCell = this.cellAttributes.hasLinkedCell(cr);
            // The last argument compares the paragraph's column count (anchor minus 1) with the
            // number of exported columns.
            String tblStyle = this.writeTableStyle(tbl, sheet, smodel, indent, allCols, cr, this.currentParagraph, this.currentParagraph.getAnchor() - 1 == colWidths.length, linkedCell, false);
            if (writer != null && this.writeDepth == 0) {
                writer.writeOpen(tbl);
            }
            boolean isHeadRow = false;
            Integer headVal = (Integer)sheet.getAt(203, 0);
            if (headVal != null && headVal != 0) {
                isHeadRow = true;
            }
            boolean removeTable = false;
            IntList int_hscnRanges = new IntList();
            boolean isRtlTable = false;
            Object rtlVal = sheet.getAt(203, 12);
            if (Integer.valueOf(1).equals(rtlVal)) {
                isRtlTable = true;
            }
            Element cursorForNewTr = tbl;
            int lastCol = 0;
            int biggestFRowMergeLength = 0;
            long rowEndOffset = 0L;
            int r = startRow;
            while (r <= endRow) {
                lastCol = this.findLastNonNullCol(lastCol, r, startCol, endCol, pageRight, smodel);
                // Row offsets are only written when the last non-null column is the same with the
                // right edge at endCol and at pageRight - 1.
                if (lastCol == this.findLastNonNullCol(lastCol, r, startCol, pageRight - 1, pageRight, smodel)) {
                    Object obj = null;
                    int n = 0;
                    // The row's start offset comes from its first RowSpanElement left of lastCol;
                    // if there is none, the end cell is used for both ends.
                    while (n < lastCol) {
                        obj = TableHelper.getCellObject(smodel, r, n);
                        if (obj instanceof RowSpanElement) {
                            break;
                        }
                        ++n;
                    }
                    RowSpanElement endCell = (RowSpanElement)TableHelper.getCellObject(smodel, r, lastCol);
                    if (endCell == null) {
                        // When lastCol holds no value, the cell at pageRight is tried as the row's
                        // end cell.
                        endCell = (RowSpanElement)TableHelper.getCellObject(smodel, r, pageRight);
                    }
                    if (obj == null) {
                        obj = endCell;
                    }
                    long rowStartOffset = ((RowSpanElement)obj).getStartPosition(this.document);
                    rowEndOffset = endCell.getEndPosition(this.document) - 2L;
                    if (this.carryOffset > rowStartOffset) {
                        rowStartOffset = this.carryOffset;
                    }
                    // Only the table's last row is shortened by the bottom pad taken above.
                    if (r == endRow) {
                        rowEndOffset -= (long)bottomPad;
                    }
                    long clampedRowEnd = this.adjustEndForSdt(rowStartOffset, rowEndOffset);
                    cursorForNewTr = this.emitSdtBlock(cursorForNewTr, rowStartOffset, clampedRowEnd);
                }
                DefaultIValue padValue = null;
                DefaultIValue besideEnd = null;
                int padRow = -1;
                int besideEndRow = -1;
                CellStyle2 topLeftColor = null;
                CellStyle2 rightStyle = null;
                DefaultIValue rowStyle = new DefaultIValue();
                Element rowParent;
                Element tr;
                // A row flagged as a header row is wrapped in its own THEAD element, and its tr is
                // made inside it.
                if (smodel.getRowFlags(r, 16262) == 1) {
                    rowParent = cursorForNewTr.addElement("THEAD");
                    tr = this.writeRowStyle(rowParent, r, smodel, rowStyle);
                } else {
                    rowParent = this.writeRowStyle(cursorForNewTr, r, smodel, rowStyle);
                    tr = rowParent;
                }
                int mCol = startCol;
                boolean trOut = false;
                int mCol2 = startCol;
                boolean subMrdTmds = true;
                int c = startCol;
                while (c <= endCol) {
                    CellData pc = smodel.getCellData(r, c);
                    if (pc != null && TableHelper.getCellObject(smodel, r, c) instanceof RowSpanElement && c < lastCol) {
                        CellStyle2 st = this.borderLookup.getCellStyle(pc.getStyleIndex());
                        if (!trOut) {
                            trOut = true;
                            // mCol2 starts at startCol and moves right by one for each
                            // column-merged cell passed before the row's first real cell, so lCol
                            // counts the columns left empty.
                            int lCol = c - mCol2;
                            // the row starts right of the table's first column: pad it on the left
                            if (lCol > 0) {
                                int nonNullLength = 0;
                                int k2 = 0;
                                while (k2 < lCol) {
                                    // Each empty column's width is turned into pixels and added
                                    // up; for example widths 10.0 and 5.5 with a factor of 2 give
                                    // 20 + 11 = 31.
                                    nonNullLength += (int)(colWidths[k2] * DlgUtility.POINT_TO_PIXEL);
                                    ++k2;
                                }
                                // Once a spacer cell is added, removeTable is set, and the
                                // span-overlap tracking further on is switched off for the rest of
                                // the table.
                                removeTable = true;
                                DefaultIValue bElement = this.addSpacerCell(tr, nonNullLength, lCol, "mso-row-margin-left", rowStyle);
                                try {
                                    int r2 = r + 1;
                                    if (r2 <= endRow) {
                                        PageLayout pl = this.currentParagraph.getCellAt(r2, c - 1);
                                        // The left spacer's bottom border is taken from the next
                                        // row's cell beside it, but only if that row starts at the
                                        // first column and the cell is not spanned.
                                        if (pl != null && !pl.isVisible() && this.findFirstNonNullCol(r2, startCol, endCol, smodel) == startCol) {
                                            topLeftColor = TableHelper.getCellStyle(smodel, pl.getRange().getStartRow(), pl.getRange().getStartCol());
                                            padValue = bElement;
                                            padRow = r2;
                                        }
                                    }
                                }
                                catch (Exception x) {
                                    ObjectLayouter.logException(x);
                                }
                            }
                        }
                        if (st == null) {
                            st = new CellStyle2(this.context);
                        }
                        if (tmprangeList2 != null && st.mergedRow && st.mergedCol) {
                            boolean mrdCsTemp = false;
                            int mergeCount = tmprangeList2.size();
                            int d = 0;
                            while (d < mergeCount) {
                                CellRange range = (CellRange)tmprangeList2.get(d);
                                if (range != null && c == range.getStartCol()) {
                                    // The span's end is exclusive and capped at endCol, so a merge
                                    // reaching past the table is cut at the table's last column.
                                    int mcs = range.getEndCol() + 1;
                                    if (mcs > endCol) {
                                        mcs = endCol;
                                    }
                                    int mre = range.getStartRow();
                                    if (r == mre) {
                                        float width = 0.0f;
                                        int k = c;
                                        while (k < mcs) {
                                            width += colWidths[k - startCol];
                                            ++k;
                                        }
                                        CellData pc2 = smodel.getCellData(range.getEndRow(), c);
                                        if (pc2 != null) {
                                            CellStyle2 st2 = this.borderLookup.getCellStyle(pc2.getStyleIndex());
                                            if (st2 != null) {
                                                // The style is cloned before fill, pattern, format
                                                // and alignment are taken from the merge's last-row
                                                // cell, so the shared cached style is not altered.
                                                st = (CellStyle2)st.clone();
                                                st.fillColor = st2.fillColor;
                                                st.fillPattern = st2.fillPattern;
                                                st.numberFormat = st2.numberFormat;
                                                st.alignFlags = st2.alignFlags;
                                            }
                                        }
                                        st = DocUtil.styleForRange(st, this.borderLookup, smodel, r, range.getEndCol());
                                        this.writeCell(tr, sheet, smodel, r, c, endRow + 1, lastCol, st, range, width, isRtlTable, isHeadRow, tblStyle, parentStyle);
                                        // stop tracking column spans once two of them overlap
                                        if (!removeTable && range.getColumnCount() > 1) {
                                            // int_hscnRanges holds flat (start, end) pairs, so
                                            // half its size is the number of spans recorded so
                                            // far.
                                            int hX = int_hscnRanges.size() / 2;
                                            int hk = 0;
                                            while (hk < hX) {
                                                // A column span overlaps an earlier one when its
                                                // start or its end falls strictly inside a recorded
                                                // [start, end) pair; touching edges do not count.
                                                if (c > int_hscnRanges.get(hk) && c < int_hscnRanges.get(hk + 1) || mcs > int_hscnRanges.get(hk) && mcs < int_hscnRanges.get(hk + 1)) {
                                                    removeTable = true;
                                                    int_hscnRanges.clear();
                                                    // The list is set to null once an overlap is found;
                                                    // the removeTable guard above keeps it from being
                                                    // read again.
                                                    int_hscnRanges = null;
                                                    break;
                                                }
                                                ++hk;
                                            }
                                            if (!removeTable) {
                                                int_hscnRanges.add(c);
                                                int_hscnRanges.add(mcs);
                                            }
                                        }
                                        c += range.getColumnCount();
                                        // A merge that starts and ends on this row is used up here
                                        // and leaves the list; a taller merge stays until its last
                                        // row is reached.
                                        if (mre == range.getEndRow()) {
                                            subMrdTmds = false;
                                            tmprangeList2.remove(d);
                                        }
                                        mrdCsTemp = true;
                                        break;
                                    }
                                    // Rows inside a vertical merge write no cell; the columns it
                                    // covers are skipped because the merge's first row already
                                    // emitted the spanning cell.
                                    if (r > mre && r < range.getEndRow()) {
                                        c += range.getColumnCount();
                                        mrdCsTemp = true;
                                        break;
                                    }
                                    // On the merge's last row the columns are skipped and the
                                    // range is dropped, so later rows never match it again.
                                    if (r == range.getEndRow()) {
                                        c += range.getColumnCount();
                                        tmprangeList2.remove(d);
                                        mrdCsTemp = true;
                                        break;
                                    }
                                }
                                ++d;
                            }
                            // The cell is flagged as merged but no listed range starts at it, so
                            // it is written as a plain one-column cell with the merge flags
                            // cleared on a copy.
                            if (!mrdCsTemp) {
                                subMrdTmds = false;
                                CellStyle2 st2 = (CellStyle2)st.clone();
                                st2.mergedCol = false;
                                st2.mergedRow = false;
                                mergeCount = c + 1;
                                this.writeCell(tr, sheet, smodel, r, c, endRow + 1, lastCol, st2, null, colWidths[c - startCol], isRtlTable, isHeadRow, tblStyle, parentStyle);
                                c = mergeCount;
                            }
                            continue;
                        }
                        subMrdTmds = false;
                        int nX = c + 1;
                        this.writeCell(tr, sheet, smodel, r, c, endRow + 1, lastCol, st, null, colWidths[c - startCol], isRtlTable, isHeadRow, tblStyle, parentStyle);
                        c = nX;
                        continue;
                    }
                    // the row ends before the table's last column: pad it on the right
                    if (trOut) {
                        // After the first real cell, other cells left of lastCol are passed over
                        // here; the first column at or past lastCol starts the right-hand spacer.
                        if (pc != null && c < lastCol) {
                            ++c;
                            continue;
                        }
                        int nonNullLength = 0;
                        int lCol = 0;
                        int k2 = c;
                        while (k2 <= endCol) {
                            // The right spacer's width adds up the pixel widths of every column
                            // from c through endCol.
                            lCol += (int)(colWidths[k2 - startCol] * DlgUtility.POINT_TO_PIXEL);
                            ++k2;
                        }
                        removeTable = true;
                        DefaultIValue bElement = this.addSpacerCell(tr, lCol, endCol - c + 1, "mso-row-margin-right", rowStyle);
                        try {
                            int r2 = r + 1;
                            if (r2 <= endRow) {
                                PageLayout pl = this.currentParagraph.getCellAt(r2, c);
                                // findLastNonNullCol returns endCol + 1 when the next row reaches
                                // one column past the table; only then is the right spacer's
                                // border taken from that row.
                                if (pl != null && !pl.isVisible() && this.findLastNonNullCol(lastCol, r2, startCol, endCol, pageRight, smodel) == endCol + 1) {
                                    rightStyle = TableHelper.getCellStyle(smodel, pl.getRange().getStartRow(), pl.getRange().getStartCol());
                                    besideEnd = bElement;
                                    besideEndRow = r2;
                                }
                            }
                            // Adding the right spacer ends the row, so the loop stops whether or
                            // not the border lookup fails.
                            break;
                        }
                        catch (Exception x) {
                            ObjectLayouter.logException(x);
                            break;
                        }
                    }
                    ++c;
                    CellStyle2 st2;
                    // Only cells whose style is column-merged move mCol2 forward; empty cells or
                    // cells with no style leave it where it is.
                    if (pc == null || (st2 = this.borderLookup.getCellStyle(pc.getStyleIndex())) == null || !st2.mergedCol) continue;
                    ++mCol2;
                }
                // subMrdTmds stays true only if every cell on the row fell inside a continuing
                // vertical merge; such a row gets a spacer so it is not left empty.
                if (subMrdTmds) {
                    this.addMisalignedRowSpacer(tr);
                }
                if (rowStyle.size() > 0) {
                    rowStyle.setQuoteStrategy(2);
                    tr.add(new CompoundAttribute("style", rowStyle));
                }
                try {
                    if (padValue != null || besideEnd != null) {
                        CellStyle2 parentStyle_ = this.borderLookup.getCellStyle(smodel.getActiveIndex());
                        if (parentStyle_ == null) {
                            parentStyle_ = DocUtil.defaultStyle(sheet);
                        }
                        Integer border = (Integer)sheet.getAt(203, 18);
                        Color color = null;
                        float width_f = 0.0f;
                        int idx_q = -2;
                        // -2 means the table has no border of its own; then idx_q stays -2 and
                        // color and width keep their empty defaults.
                        if (border != null && border != -2) {
                            idx_q = border;
                            Integer ni_c = (Integer)sheet.getAt(203, 19);
                            if (ni_c != null) {
                                color = TableHelper.toColor(ni_c);
                            }
                            Float widthVal = (Float)sheet.getAt(203, 20);
                            if (widthVal != null) {
                                width_f = widthVal;
                            }
                        }
                        if (padValue != null && topLeftColor != null) {
                            if (topLeftColor.hasBorder && topLeftColor.borderStyle != -1) {
                                this.addBorderAttribute(topLeftColor.borderColor, topLeftColor.borderStyle, topLeftColor.borderWidth, padValue, "border-bottom", "mso-border-bottom-alt");
                            } else if (parentStyle_ != null) {
                                // On the first row of a table without a header row, the sheet's
                                // default border is used, and only if it has one; other rows use
                                // the table border.
                                if (padRow == 0 && !isHeadRow) {
                                    if (parentStyle_.hasBorder) {
                                        this.addBorderAttribute(parentStyle_.borderColor, parentStyle_.borderStyle, parentStyle_.borderWidth, padValue, "border-bottom", "mso-border-bottom-alt");
                                    }
                                } else {
                                    this.addBorderAttribute(color, idx_q, width_f, padValue, "border-bottom", "mso-border-bottom-alt");
                                }
                            }
                        }
                        if (besideEnd != null && rightStyle != null) {
                            if (rightStyle.hasBorder && rightStyle.borderStyle != -1) {
                                this.addBorderAttribute(rightStyle.borderColor, rightStyle.borderStyle, rightStyle.borderWidth, besideEnd, "border-bottom", "mso-border-bottom-alt");
                            } else if (parentStyle_ != null) {
                                if (besideEndRow == 0 && !isHeadRow) {
                                    if (parentStyle_.hasBorder) {
                                        this.addBorderAttribute(parentStyle_.borderColor, parentStyle_.borderStyle, parentStyle_.borderWidth, besideEnd, "border-bottom", "mso-border-bottom-alt");
                                    }
                                } else {
                                    this.addBorderAttribute(color, idx_q, width_f, besideEnd, "border-bottom", "mso-border-bottom-alt");
                                }
                            }
                        }
                    }
                }
                catch (Exception x) {
                    ObjectLayouter.logException(x);
                }
                // Each row closes its own block, and the next tr is attached to that node's
                // parent.
                Element closeNode = this.closeSdtAt(rowParent, rowEndOffset);
                cursorForNewTr = closeNode.getParent();
                // At depth 0 each finished row is streamed out and detached, so the tree does not
                // keep growing during the export.
                if (writer != null && this.writeDepth == 0) {
                    writer.write(closeNode, true);
                    closeNode.detach();
                }
                // aborted is set once the last row has been written.
                if (r == endRow && !this.aborted) {
                    this.aborted = true;
                }
                ++r;
            }
            // Inside a nested write the table's block is closed at the raw end, and the function
            // returns before the table's end tag is written.
            if (this.writeDepth > 0) {
                Element closeNode3 = this.closeSdtAt(tbl, rawEnd);
                closeNode3.getParent();
                if (writer != null && this.writeDepth == 0) {
                    writer.write(closeNode3, true);
                    writer.flush();
                    closeNode3.detach();
                }
                return;
            }
            if (writer != null) {
                writer.writeClose(tbl);
                writer.flush();
                tbl.detach();
            }
        }
        catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    private void writeAllCells(Element parent, HTMLWriter writer) {
        try {
            if (this.currentParagraph == null) {
                return;
            }
            if (this.context2 == null) {
                return;
            }
            if (this.sheetModel == null) {
                this.sheetModel = this.context2.getActiveSheet();
                if (this.sheetModel == null) {
                    return;
                }
            }
            SheetModel2 smodel = this.sheetModel.getSheetByIndex(this.currentParagraph.getSheetIndex());
            if (smodel == null) {
                return;
            }
            DoorData sheet = smodel.getDoors();
            if (sheet == null) {
                return;
            }
            if (this.borderLookup == null) {
                this.borderLookup = this.sheetModel.getSheetFlags();
            }
            Vector tmprangeList2 = null;
            if (smodel.getRangeList() != null) {
                tmprangeList2 = (Vector)smodel.getRangeList().clone();
            }
            int trCount = this.currentParagraph.getFlipCount();
            // trCls is the column count from the paragraph anchor minus 1, and it limits how many
            // cells are counted in each row.
            int trCls = this.currentParagraph.getAnchor() - 1;
            int r = 0;
            while (r < trCount) {
                int nonNullLength = DocUtil.countCellsInRow(r, trCls, smodel);
                int c = 0;
                while (c < nonNullLength) {
                    CellData pc = smodel.getCellData(r, c);
                    if (pc == null) {
                        ++c;
                        continue;
                    }
                    CellStyle2 st = this.borderLookup.getCellStyle(pc.getStyleIndex());
                    // Only cells that are column-merged or hold a RowSpanElement are written; all
                    // other cells are skipped.
                    if ((st == null || !st.mergedCol) && !(TableHelper.getCellObject(smodel, r, c) instanceof RowSpanElement)) {
                        ++c;
                        continue;
                    }
                    if (st == null) {
                        st = new CellStyle2(this.context);
                    }
                    // The same merge bookkeeping as in writeTable is used here, so each merged
                    // block's content is written only once, on its first row.
                    if (tmprangeList2 != null && st.mergedRow && st.mergedCol) {
                        boolean mrdCsTemp = false;
                        int mergeCount = tmprangeList2.size();
                        int d = 0;
                        while (d < mergeCount) {
                            CellRange range = (CellRange)tmprangeList2.get(d);
                            if (range != null && c == range.getStartCol()) {
                                int mrs = range.getStartRow();
                                if (r == mrs) {
                                    this.writeCells(parent, TableHelper.getCellObject(smodel, r, c), sheet, writer, false);
                                    c += range.getColumnCount();
                                    if (mrs == range.getEndRow()) {
                                        tmprangeList2.remove(d);
                                    }
                                    mrdCsTemp = true;
                                    break;
                                }
                                if (r > mrs && r < range.getEndRow()) {
                                    c += range.getColumnCount();
                                    mrdCsTemp = true;
                                    break;
                                }
                                if (r == range.getEndRow()) {
                                    c += range.getColumnCount();
                                    tmprangeList2.remove(d);
                                    mrdCsTemp = true;
                                    break;
                                }
                            }
                            ++d;
                        }
                        // A merged cell that starts no listed range is still written, as a single
                        // cell.
                        if (!mrdCsTemp) {
                            this.writeCells(parent, TableHelper.getCellObject(smodel, r, c), sheet, writer, false);
                            ++c;
                        }
                        continue;
                    }
                    this.writeCells(parent, TableHelper.getCellObject(smodel, r, c), sheet, writer, false);
                    ++c;
                }
                ++r;
            }
        }
        catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

	private void writeCells(Element parentElement, Object element, DoorData sourceData, HTMLWriter htmlOutput, boolean inEndnote) {
		try {
			if (element instanceof RowSpanElement && sourceData != null) {
				RowSpanElement rowSpan = (RowSpanElement) element;
				long itemStart = rowSpan.getStartPosition(document);
				long itemEnd = rowSpan.getEndPosition(document);
				// Only spans that overlap the export range [rangeStart, rangeEnd) are written;
				// touching at an endpoint does not count as overlap.
				if ((rangeStart < itemEnd) && (rangeEnd > itemStart)) {
					int firstIndex = rowSpan.getFirstIndex();
					int lastIndex = (firstIndex + rowSpan.getCellCount());

					for (; firstIndex < lastIndex; firstIndex++) {
						Object[] runs = sourceData.getAllAsArray(firstIndex);
						if (runs[0] == null) {
							continue;
						}
						currentCell = (FtRangeAttr) runs[0];
						long runStart = currentCell.getStartPosition(document);
						long runEnd;
						// The last run of the span has no following run to end it, so it ends at
						// the span end, and bookmarkPosition is moved past every text leaf that
						// follows the run in the array, stopping at the first null.
						if (firstIndex == lastIndex - 1) {
							bookmarkPosition = runStart;
							for (int i = 1, m = runs.length; i < m; i++) {
								TextLeaf segment = (TextLeaf) runs[i];
								if (segment == null) {
									break;
								}
								bookmarkPosition += segment.getLength();
							}
							runEnd = itemEnd;
						} else {
							Object[] next = sourceData.getAllAsArray(firstIndex + 1);
							if (next[0] == null) {
								continue;
							}
							runEnd = ((FtRangeAttr) next[0]).getStartPosition(document);
						}
						if ((rangeStart < runEnd) && (rangeEnd > runStart)) {
							parentElement = appendTextRun(parentElement, runs, sourceData.getIndexAt(firstIndex), htmlOutput,
									inEndnote);
							// Once appendTextRun sets aborted, the remaining runs of this span are
							// not written.
							if (aborted) {
								break;
							}
						}
					}
					
					// The bookmark position only holds while a span is being written and is reset
					// to -1 afterwards.
					bookmarkPosition = -1;
				}
				
				if (enabled) {
					emitClosedBookmarks(parentElement.getParent());
				}					
			}
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}
	}

	private Element writeTable(Element tableParentElement, Object[] runs, HTMLWriter HTMLWriter, boolean inEndnote) {
		try {
			// The table is found through the attribute index stored on the first run; an index
			// outside [0, context.getFlags(89)] or an entry that is not a ShapeNode leaves the
			// parent unchanged.
			int ftTableFinalIdx = AttrIndexLookup.lookup(((TextRun) runs[0]).getRuns(), 16048);
			if (ftTableFinalIdx >= 0 && ftTableFinalIdx <= context.getFlags(89)) {
				Object obj = context.getAt(89, ftTableFinalIdx);
				if(!(obj instanceof ShapeNode)) return tableParentElement;
				ShapeNode shape = (ShapeNode)obj;
				
				if (context2 == null) {
					return tableParentElement;
				}
				if (sheetModel == null) {
					sheetModel = context2.getActiveSheet();
					if (sheetModel == null) {
						return tableParentElement;
					}
				}
				SheetModel2 sheetModel2 = sheetModel.getSheetByIndex(shape.getSheetIndex());
				if (sheetModel2 == null) {
					return tableParentElement;
				}
				DoorData tableIPropertytable = sheetModel2.getDoors();
				if (tableIPropertytable == null) {
					return tableParentElement;
				}
				if (borderLookup == null) {
					borderLookup = sheetModel.getSheetFlags();
				}
				Vector mergeRegions = null;
				if (sheetModel2.getMergedRanges() != null) {
					mergeRegions = (Vector) sheetModel2.getMergedRanges().clone();
				}
				long tableBegin = (((TextRun) runs[0]).getStartPosition(document));  
				// The table end is taken 2 positions before the run end, and each row end below is
				// trimmed the same way.
				long tableEnd = (((TextRun) runs[0]).getEndPosition(document)) - 2;
				long attrEnd = adjustEndForSdt(tableBegin, tableEnd);
				// Content before carryOffset has already been written, so the table and row starts
				// are moved up to it.
				if (carryOffset > tableBegin) {
					tableBegin = carryOffset;
				}
				tableParentElement = emitSdtStartAt(tableParentElement, tableBegin, attrEnd);
				// The pending bottom pad is used only for this table, shortening the last row's
				// end, and is cleared at once so it cannot reach a later table.
				int rowEndFixup = pendingBottomPad; pendingBottomPad = 0;
				CellRef caction = ((TextRun) runs[0]).getCellRef();
				int tableRowCount = shape.getFlipCount();
				int tableColumnCount = shape.getAnchor() - 1;
				float[] colWidth = new float[tableColumnCount];
				for (int i1 = 0; i1 < tableColumnCount; i1++) {
					int m = (sheetModel2.getColumnWidthAt(i1, 16263));
					// An unset column width (Integer.MAX_VALUE) is treated as 25000, which becomes
					// 25.0 after the division by 1000.
					if (Integer.MAX_VALUE == m) {
						m = 25000;
					}
					colWidth[i1] = (m / 1000f);
				}
				Element tableElement = tableParentElement.addElement("table");
				int spanTableColumnCount = DocUtil.resolveCellIndex(caction, tableIPropertytable,
						cellAttributes.getCellMode(caction) == 1, document, cellAttributes);
				boolean hasBorder = false;
				Integer a = ((Integer) tableIPropertytable.getAt(203, 0));
				if (a == null || a.intValue() == 0) {
					hasBorder = false;
				} else {
					hasBorder = true;
				}
				int[] m = DocUtil.getTableMetrics(tableIPropertytable);
				CellStyle2 tableCellStyle = borderLookup.getCellStyle(sheetModel2.getActiveIndex());
				String leftMargin = writeTableStyle(tableElement, tableIPropertytable, sheetModel2, spanTableColumnCount, m, caction, shape, true, cellAttributes
						.hasCellOption(caction), hasBorder);
				// At depth 0 the table is streamed: the start tag is written now, each row is
				// written and detached as it is completed, and the end tag is written at the end,
				// so the full table is never kept in memory.
				if (HTMLWriter != null && writeDepth == 0) {
					HTMLWriter.writeOpen(tableElement);
				}

				// set once any row needs spacer cells or its merged columns overlap
				int errorOccurred = 0;
				IntList gridWidthAfter = new IntList();
				boolean hasHeading = false;
				if (Integer.valueOf(1).equals(tableIPropertytable.getAt(203, 12))) {
					hasHeading = true;
				}

				Element currentRowParent = tableElement;
				for (int rowIndex = 0; rowIndex < tableRowCount; rowIndex++) {
					int cellCount = DocUtil.getRowEndColumn(rowIndex, tableColumnCount, sheetModel2);
					Object firstCellElement = null;
					// The row's start is taken from its first cell that is a RowSpanElement; if
					// none exists, the cell at cellCount is used.
					for (int j1 = 0; j1 < cellCount; j1++) {
						firstCellElement = TableHelper.getCellObject(sheetModel2, rowIndex, j1);
						if (firstCellElement instanceof RowSpanElement) {
							break;
						}
					}
					RowSpanElement lastCellElement = ((RowSpanElement) TableHelper.getCellObject(sheetModel2, rowIndex, cellCount));
					if (firstCellElement == null) {
						firstCellElement = lastCellElement;
					}
					long rowFtTableBegin = ((RowSpanElement) firstCellElement).getStartPosition(document);
					long rowFtTableEnd = (lastCellElement.getEndPosition(document)) - 2;
					if (carryOffset > rowFtTableBegin) rowFtTableBegin = carryOffset;
					if (rowIndex == tableRowCount - 1) rowFtTableEnd -= rowEndFixup;
					long rowAttrEnd = adjustEndForSdt(rowFtTableBegin, rowFtTableEnd);
					Element sdtParent = emitSdtBlock(currentRowParent, rowFtTableBegin, rowAttrEnd);
					DefaultIValue prevRowMarginRight = null;
					DefaultIValue nextRowMarginLeft = null;
					int prevNextRowCellCount = -1;
					int nextRowCellCount = -1;
					CellStyle2 prevRowCellStyle = null;
					CellStyle2 nextRowCellStyle = null;
					DefaultIValue currentRowStyle = new DefaultIValue();
					Element currentRowElement;
					Element currentRowTdParentElement;
					// A row marked as a heading row gets its cells under a THEAD element instead
					// of directly under the row parent.
					if (sheetModel2.getRowFlag(rowIndex, 16262) == 1) {
						currentRowElement = sdtParent.addElement("THEAD");
						currentRowTdParentElement = writeRowStyle(currentRowElement, rowIndex, sheetModel2, currentRowStyle);
					} else {
						currentRowElement = writeRowStyle(sdtParent, rowIndex, sheetModel2, currentRowStyle);
						currentRowTdParentElement = currentRowElement;
					}
					boolean hasMissCell = false;
					int preColCount = 0;
					boolean currentRowHasCell = false;
					int colIndex = 0;
					while (colIndex < tableColumnCount) {
						CellData tableCell = sheetModel2.getCellObject(rowIndex, colIndex);
						if (tableCell != null && TableHelper.getCellObject(sheetModel2, rowIndex, colIndex) instanceof RowSpanElement
								&& colIndex < cellCount) {
							CellStyle2 cellStyle = borderLookup.getCellStyle(tableCell.getStyleId());
							// at the first cell of the row, columns skipped before it get a spacer cell
							if (!hasMissCell) {
								hasMissCell = true;
								// Columns before the first real cell, minus those counted by
								// preColCount as merge starts, are covered by one spacer cell; for
								// example, two skipped columns of 30 and 45 give a spacer of
								// (int)(30·POINT_TO_PIXEL) + (int)(45·POINT_TO_PIXEL) pixels with
								// colspan 2.
								int spanTableLeftMargin = colIndex - preColCount;
								if (spanTableLeftMargin > 0) {
									int misCellWidth = 0;
									for (int j1 = 0; j1 < spanTableLeftMargin; j1++) {
										misCellWidth += (int) (colWidth[j1] * DlgUtility.POINT_TO_PIXEL);
									}
									errorOccurred = 1;
									DefaultIValue marginStyle = addSpacerCell(currentRowTdParentElement, misCellWidth,
											spanTableLeftMargin, "mso-row-margin-left", currentRowStyle);

									try {
										// If the next row starts at column 0 and has a cell next
										// to this spacer, that cell's style is saved so the spacer
										// can share its bottom border.
										int lastRowIndex = rowIndex + 1;
										if (lastRowIndex < tableRowCount) {
											PageLayout tableAfterRow = shape.getCellAt(lastRowIndex, colIndex - 1);
											if (tableAfterRow != null && !tableAfterRow.isFull()
													&& DocUtil.getRowStartColumn(lastRowIndex, tableColumnCount, sheetModel2) == 0) {
												prevRowCellStyle = TableHelper.getCellStyleAt(sheetModel2, tableAfterRow.getRange().getFirstRow(),
														tableAfterRow.getRange().getFirstCol());
												prevRowMarginRight = marginStyle;
												prevNextRowCellCount = lastRowIndex;
											}
										}
									} catch (Exception ex) {
										ObjectLayouter.logException(ex);
									}
								}
							}
						
							if (cellStyle == null) {
								cellStyle = new CellStyle2(context);
							}
							
							// Merged regions are matched on the current column; the region's first
							// column gives the row where the merged cell is written with the
							// combined width of its columns, rows inside the region only skip its
							// columns, and the last row also removes the region.
							if (mergeRegions != null && cellStyle.merged && cellStyle.mergedStart) {
								boolean newRegion = false;
								for (int i1 = 0, s = mergeRegions.size(); i1 < s; i1++) {
									CellRange r = (CellRange) mergeRegions.get(i1);
									if (r == null || colIndex != r.getFirstRow()) {
										continue;
									}
									
									int lastCol = r.getLastRow() + 1;
									int j1 = r.getFirstCol();
									
									if (rowIndex == j1) {
										float cellWidth = 0.0f;
										for (int n = colIndex; n < lastCol; n++) {
											cellWidth += colWidth[n];
										}
										// The merged cell uses the bottom border of the cell in
										// the region's last row, set on a clone so the shared
										// style is left unchanged.
										CellData cell = sheetModel2.getCellObject(r.getCol(), colIndex);
										if (cell != null) {
											CellStyle2 rcs = borderLookup.getCellStyle(cell.getStyleId());
											if (rcs != null) {
												cellStyle = (CellStyle2) cellStyle.clone();
												cellStyle.bottomBorder = rcs.bottomBorder;
												cellStyle.bottomColor = rcs.bottomColor;
												cellStyle.bottomWidth = rcs.bottomWidth;
												cellStyle.bottomStyle = rcs.bottomStyle;
											}
										}
										cellStyle = DocUtil.adjustMergedCellStyle(cellStyle, borderLookup, sheetModel2, rowIndex, r
												.getLastRow());
										writeCell(currentRowTdParentElement, tableIPropertytable, sheetModel2, rowIndex, colIndex, tableRowCount, cellCount,
												cellStyle, r, cellWidth, hasHeading, hasBorder, leftMargin, tableCellStyle);
										if (errorOccurred == 0 && r.getRowCount() > 1) {
											int w = gridWidthAfter.size() / 2;
											// gridWidthAfter holds [start, end) column pairs of
											// merged spans written so far; a new span whose start
											// or end falls strictly inside an earlier pair means
											// the columns cannot line up, so the list is dropped
											// and errorOccurred is set.
											for (int j = 0; j < w; j++) {
												if ((colIndex > gridWidthAfter.get(j) && colIndex < gridWidthAfter
														.get(j + 1))
														|| (lastCol > gridWidthAfter.get(j) && lastCol < gridWidthAfter
																.get(j + 1))) {
													errorOccurred = 1;
													gridWidthAfter.removeLast();
													gridWidthAfter = null;
													break;
												}
											}
											if (errorOccurred == 0) {
												gridWidthAfter.add(colIndex);
												gridWidthAfter.add(lastCol);
											}
										}

										colIndex += r.getRowCount();
										if (j1 == r.getCol()) {
											currentRowHasCell = true;
											mergeRegions.remove(i1);
										}
										
										newRegion = true;
										break;
									} else if (rowIndex > j1 && rowIndex < r.getCol()) {
										colIndex += r.getRowCount();
										newRegion = true;
										break;
									} else if (rowIndex == r.getCol()) {
										colIndex += r.getRowCount();
										mergeRegions.remove(i1);
										newRegion = true;
										break;
									}
								}
								
								// A merge start with no matching region is written as an ordinary
								// one-column cell, using a clone with the merge flags cleared.
								if (!newRegion) {
									currentRowHasCell = true;
									CellStyle2 rcs = (CellStyle2) cellStyle.clone();
									rcs.mergedStart = false;
									rcs.merged = false;
									
									writeCell(currentRowTdParentElement, tableIPropertytable, sheetModel2, rowIndex, colIndex, tableRowCount, cellCount,
											rcs, null, colWidth[colIndex], hasHeading, hasBorder, leftMargin, tableCellStyle);
									colIndex++;
								}
								continue;
							}
							
							currentRowHasCell = true;
							writeCell(currentRowTdParentElement, tableIPropertytable, sheetModel2, rowIndex, colIndex, tableRowCount, cellCount,
									cellStyle, null, colWidth[colIndex], hasHeading, hasBorder, leftMargin, tableCellStyle);
							colIndex++;
							continue;
						}
						
						if (hasMissCell) {
							// After the first real cell, columns that still hold cells inside the
							// row are skipped; the first gap ends the row with a right spacer
							// covering all remaining columns.
							if (tableCell != null && colIndex < cellCount) {
								colIndex++;
								continue;
							}
							// the rest of the row has no cells: fill it with a spacer cell
							int misCellWidth = 0;
							for (int j1 = colIndex; j1 < tableColumnCount; j1++) {
								misCellWidth += (int) (colWidth[j1] * DlgUtility.POINT_TO_PIXEL);
							}
							errorOccurred = 1;
							DefaultIValue marginStyle = addSpacerCell(currentRowTdParentElement, misCellWidth, tableColumnCount - colIndex,
									"mso-row-margin-right", currentRowStyle);

							try {
								int i1 = rowIndex + 1;
								if (i1 < tableRowCount) {
									PageLayout tableAfterRowIndex = shape.getCellAt(i1, colIndex);
									if (tableAfterRowIndex != null && !tableAfterRowIndex.isFull()
											&& DocUtil.getRowEndColumn(i1, tableColumnCount, sheetModel2) == tableColumnCount) {
										nextRowCellStyle = TableHelper
												.getCellStyleAt(sheetModel2, tableAfterRowIndex.getRange()
														.getFirstRow(), tableAfterRowIndex.getRange()
														.getFirstCol());
										nextRowMarginLeft = marginStyle;
										nextRowCellCount = i1;
									}
								}
							} catch (Exception ex) {
								ObjectLayouter.logException(ex);
							}
							
							break;
						}
						
						// Columns before the first real cell are counted in preColCount when they
						// start a merge, so they are not also covered by the left spacer.
						colIndex++;
						if (tableCell != null && borderLookup.getCellStyle(tableCell.getStyleId()) != null
								&& borderLookup.getCellStyle(tableCell.getStyleId()).mergedStart) {
							preColCount++;
						}
					}
					
					// A row with no written cell gets a zero-width cell inside an "[if
					// !supportMisalignedRows]" conditional, so it is not empty.
					if (!currentRowHasCell) {
						addMisalignedRowSpacer(currentRowTdParentElement);
					}
					if (currentRowStyle.size() > 0) {
						currentRowStyle.setQuoteStrategy(2);
						currentRowTdParentElement.add(new CompoundAttribute("style", currentRowStyle));
					}
					try {
						// A spacer's bottom border comes from the neighbouring cell's own border
						// if it has one; otherwise it comes from the table default style for row 0
						// of a borderless table, or else from the table border in entries 18–20,
						// where style -2 writes "none".
						if (prevRowMarginRight != null || nextRowMarginLeft != null) {
							CellStyle2 rowDefaultCellStyle = borderLookup.getCellStyle(sheetModel2
									.getActiveIndex());
							if (rowDefaultCellStyle == null) {
								rowDefaultCellStyle = DocUtil.createTableCellStyle(tableIPropertytable);
							}
							Integer borderType = (Integer) tableIPropertytable.getAt(203, 18);
							Color borderColor = null;
							float borderWidth = 0;
							int borderStyle = -2;
							if (borderType != null && borderType.intValue() != -2) {
								borderStyle = borderType;
								borderType = (Integer) tableIPropertytable.getAt(203, 19);
								if (borderType != null)
									borderColor = TableHelper.toColor(borderType);
								Float obbyWidth = (Float) tableIPropertytable.getAt(203, 20);
								if (obbyWidth != null)
									borderWidth = obbyWidth.floatValue();
							}
							if (prevRowMarginRight != null && prevRowCellStyle != null) {
								if (prevRowCellStyle.hasBorder && prevRowCellStyle.borderStyle != -1) {
									addBorderAttribute(prevRowCellStyle.borderColor, prevRowCellStyle.borderStyle,
											prevRowCellStyle.borderWidth, prevRowMarginRight, "border-bottom",
											"mso-border-bottom-alt");
								} else if (rowDefaultCellStyle != null) {
									if (prevNextRowCellCount == 0 && !hasBorder) {
										if (rowDefaultCellStyle.hasBorder) {
											addBorderAttribute(rowDefaultCellStyle.borderColor,
													rowDefaultCellStyle.borderStyle, rowDefaultCellStyle.borderWidth,
													prevRowMarginRight, "border-bottom", "mso-border-bottom-alt");
										}
									} else {
										addBorderAttribute(borderColor, borderStyle, borderWidth, prevRowMarginRight,
												"border-bottom", "mso-border-bottom-alt");
									}
								}
							}

							if (nextRowMarginLeft != null && nextRowCellStyle != null) {
								if (nextRowCellStyle.hasBorder && nextRowCellStyle.borderStyle != -1) {
									addBorderAttribute(nextRowCellStyle.borderColor, nextRowCellStyle.borderStyle,
											nextRowCellStyle.borderWidth, nextRowMarginLeft, "border-bottom",
											"mso-border-bottom-alt");
								} else if (rowDefaultCellStyle != null) {
									if (nextRowCellCount == 0 && !hasBorder) {
										if (rowDefaultCellStyle.hasBorder) {
											addBorderAttribute(rowDefaultCellStyle.borderColor,
													rowDefaultCellStyle.borderStyle, rowDefaultCellStyle.borderWidth,
													nextRowMarginLeft, "border-bottom", "mso-border-bottom-alt");
										}
									} else {
										addBorderAttribute(borderColor, borderStyle, borderWidth, nextRowMarginLeft,
												"border-bottom", "mso-border-bottom-alt");
									}
								}
							}
						}
					} catch (Exception ex) {
						ObjectLayouter.logException(ex);
					}
					Element rowEndElement = closeSdtAt(currentRowElement, rowFtTableEnd);
					currentRowParent = rowEndElement.getParent();
					if (HTMLWriter != null && writeDepth == 0) {
						HTMLWriter.write(rowEndElement, true);
						rowEndElement.detach();
					}
				}
				// When any row used spacer cells or overlapping merges, an extra zero-height row
				// gives one borderless cell per grid column, inside an "[if
				// !supportMisalignedColumns]" conditional, so the column widths are still fixed in
				// renderers that honour it.
				if (errorOccurred != 0) {
					Element nonSupportRowParentElement = tableElement
							.addIFElement("[if !supportMisalignedColumns]", (short) 15);
					Element nonSupportRowElement = nonSupportRowParentElement.addElement("tr");
					nonSupportRowElement.addAttribute("height", "0");
					DefaultIValue nonSupportedRowStyle = new DefaultIValue();
					nonSupportedRowStyle.setQuoteStrategy(2);
					nonSupportedRowStyle.addAttribute("border", "none");
					for (int j123 = 0, n = colWidth.length; j123 < n; j123++) {
						Element e = nonSupportRowElement.addElement("td");
						e.addAttribute("width", Integer.toString((int) (colWidth[j123] * DlgUtility.POINT_TO_PIXEL)));
						e.add(new CompoundAttribute("style", nonSupportedRowStyle));
					}
					if (HTMLWriter != null && writeDepth == 0) {
						HTMLWriter.writeNode(nonSupportRowParentElement, false, true);
						nonSupportRowParentElement.detach();
					}
				}
				// When this table is nested (writeDepth > 0), it is closed and returned to the
				// caller for writing; the streaming branch inside cannot run at that depth.
				if (writeDepth > 0) {
					Element tableEndElement = closeSdtAt(tableElement, tableEnd);
					tableParentElement = tableEndElement.getParent();
					if (HTMLWriter != null && writeDepth == 0) {
						HTMLWriter.write(tableEndElement, true);
						HTMLWriter.flush();
						tableEndElement.detach();
					}
					return tableParentElement;
				} else if (HTMLWriter != null) {
					HTMLWriter.writeClose(tableElement);
					HTMLWriter.flush();
					tableElement.detach();
				}
			}
		} catch (Exception ex) {
			ObjectLayouter.logException(ex);
		}
		return tableParentElement;
	}

	/**
	 * Adds a border attribute of the form <code>&lt;style&gt; &lt;color&gt; &lt;size&gt;pt</code>
	 * to the style value, or <code>none</code> when the thickness is not positive
	 * or the style is -2.
	 *
	 * @param rgb
	 *            the border color
	 * @param style
	 *            the border style
	 * @param thickness
	 *            the thickness of the border
	 * @param e
	 *            the style value added to
	 * @param side
	 *            the attribute name
	 * @param altStyle
	 *            an alternate border attribute name
	 */
	protected void addBorderAttribute(Color rgb, int style, float thickness, DefaultIValue e, String side, String altStyle) {
		// A thickness that is zero or negative, or style -2, always gives "none".
		if (thickness <= 0f || style == -2) {
			e.addAttribute(side, "none");
		} else {
			// The thickness is scaled by the font style writer before it is written in points, and
			// a missing color falls back to "windowtext".
			float scale = context3.adjustFontSize(thickness,false,style);
			String color = ColorParser.toCss(rgb, "windowtext");
			StringBuffer buf = new StringBuffer();
			buf.append(borderStyleName(style));
			buf.append(" ");
			buf.append(color);
			buf.append(" ");
			buf.append(Float.toString(scale));
			buf.append("pt");
			e.addAttribute(side, buf.toString());
		}
	}

	/**
	 * Return the CSS name of the given border style.
	 */
	private String borderStyleName(int style) {
		switch (style) {
		case 0:
			return "solid";
		case 1:
			return "dotted";
		case 2:
			return "dash-small-gap";
		case 3:
			return "dashed";
		case 4:
			return "dot-dash";
		case 5:
			return "dot-dot-dash";
		case 6:
			return "double";
		case 7:
			return "triple";
		case 8:
			return "thin-thick-small-gap";
		case 9:
			return "thick-thin-small-gap";
		case 10:
			return "thin-thick-thin-small-gap";
		case 11:
			return "thin-thick-medium-gap";
		case 12:
			return "thick-thin-medium-gap";
		case 13:
			return "thin-thick-thin-medium-gap";
		case 14:
			return "thin-thick-large-gap";
		case 15:
			return "thick-thin-large-gap";
		case 16:
			return "thin-thick-thin-large-gap";
		case 17:
			return "wave";
		case 18:
			return "double-wave";
		case 19:
			return "dash-dot-stroked";
		case 20:
			return "three-d-emboss";
		case 21:
			return "three-d-engrave";
		case 22:
			return "inset";
		case 23:
			return "outset";
		}
		// Style codes outside 0–23 are written as "solid".
		return "solid";
	}

	private void addMisalignedRowSpacer(Element row) {
		try {
			Element e = row.addIFElement("[if !supportMisalignedRows]", (short) 15);
			Element td = e.addElement("td");
			DefaultIValue style = new DefaultIValue();
			style.setQuoteStrategy(2);
			style.addAttribute("border", "none");
			td.add(new CompoundAttribute("style", style));
			td.addAttribute("width", "0");
		} catch (Exception ex) {
			ObjectLayouter.logException(ex);
		}
	}

	/**
	 * The spacer cell has no border or padding, holds one blank paragraph, and also adds its width
	 * in points to the row style under the given margin name; the style is attached in finally so
	 * the cell keeps it even when a step fails.
	 */
	private DefaultIValue addSpacerCell(Element tRow, int width, int eightColSpan,String borderCss,DefaultIValue rowStyle) {
		Element td = tRow.addElement("td");
		DefaultIValue attr = new DefaultIValue();
		attr.setQuoteStrategy(2);

		try {
			td.addAttribute("width", Integer.toString(width));
			if (eightColSpan > 1) {
				td.addAttribute("colspan", Integer.toString(eightColSpan));
			}
			attr.addAttribute("mso-cell-special", "placeholder");
			attr.addAttribute("border", "none");
			attr.addAttribute("padding", "0pt 0pt 0pt 0pt");
			Element p = td.addElement("p");
			p.addAttribute("class", "MsoNormal");
			p.addText(" ");
			// The pixel width is converted to points rounded to thousandths; for example, 96 px at
			// POINT_TO_PIXEL 4/3 gives 72000/1000 = 72.0pt.
			float points = DocUtil.roundThousandths((int) (width / DlgUtility.POINT_TO_PIXEL * 1000)) / 1000f;
			rowStyle.addAttribute(borderCss, Float.toString(points) + "pt");
		} catch (Exception ex) {
			ObjectLayouter.logException(ex);
		} finally {
			td.add(new CompoundAttribute("style", attr));
		}
		return attr;
	}

	private void partitionTables() {
		int count = this.context.getRowLength(123);
		if (count <= 0) {
			return;
		}
		this.inlineTables = new Vector();

		this.blockRows = new Vector();

		this.mergedRegions = new Vector();

		this.pendingViews = new Vector();

		this.emptyBorders = new IntList();

		this.annotations2 = new Vector();

		Object[] allTables = this.context.getAllAsArray(123);
		for (int i = 0; i < count; i++) {
			app.contentcontrol.ShapeElement inlineTable = (app.contentcontrol.ShapeElement) allTables[i];
			if (inlineTable == null) {
				continue;
			}
			if (inlineTable.isFloating())
				this.blockRows.addElement(inlineTable);
			else {
				this.inlineTables.addElement(inlineTable);
			}
		}
		this.hasFloatingTables = (this.blockRows.size() > 0);
		this.hasInlineTables = (this.inlineTables.size() > 0);
	}

	/**
	 * 写出单元格四边及两条对角线的边框样式；单元格自身未设置的边框取表格的外框或内框。
	 */
	private void applyCellBorders(DefaultIValue cellAttrs, CellStyle2 cellStyle, CellStyle2 sectionStyle, int currentCol, int currentRow,
			int columnCount, int rowCount, DoorData context, boolean needTableBorder, int nextCol, int nextRow) {
		// Border values default to -2 when the table attribute is absent; -2 is the "no border"
		// marker that the checks below test against.
		Object borderValue = null;
		int value = -2;
		if (sectionStyle == null) {
			sectionStyle = DocUtil.getTableStyle(context);
		}

		// 表格内部水平边框
		borderValue = context.getValue(203, 18);
		Color color = null;
		float thickness = 0.0f;
		// The inner horizontal border value is read first; colour and thickness are only looked up
		// when a real border type is present, so a missing type leaves color null and thickness 0.
		if (borderValue != null && (value = ((Integer) borderValue).intValue()) != -2) {
			borderValue = context.getValue(203, 19);
			if (borderValue != null) {
				color = TableHelper.toColor((Integer) borderValue);
			}
			borderValue = context.getValue(203, 20);
			if (borderValue != null) {
				thickness = ((Float) borderValue).floatValue();
			}
		} else {
			value = -2;
		}

		// 表格内部垂直边框
		Object borderLeftValue = context.getValue(203, 21);
		Color leftColor = null;
		float leftThickness = 0.0f;
		int leftValue = -2;
		// The inner vertical border follows the same rule and feeds both the left and right sides
		// of interior cells.
		if (borderLeftValue != null && (leftValue = ((Integer) borderLeftValue).intValue()) != -2) {
			borderLeftValue = context.getValue(203, 22);
			if (borderLeftValue != null) {
				leftColor = TableHelper.toColor((Integer) borderLeftValue);
			}
			borderLeftValue = context.getValue(203, 23);
			if (borderLeftValue != null) {
				leftThickness = ((Float) borderLeftValue).floatValue();
			}
		} else {
			leftValue = -2;
			leftColor = null;
			leftThickness = 0.0f;
		}
		// A cell's own border wins only when it is flagged and its type is not -1. Otherwise the
		// first row takes the table's outer top border, and other rows take the inner horizontal
		// border.
		if (cellStyle.hasTopBorder && cellStyle.topBorderType != -1) {
			this.addBorderAttribute(cellStyle.topBorderColor, cellStyle.topBorderType, cellStyle.topBorderWidth, cellAttrs, "border-top", "mso-border-top-alt");
		} else if (sectionStyle != null) {
			// When needTableBorder is true, the outer edge of an edge cell is left to the table
			// element's own borders, so the cell gets the inner border instead.
			if (currentRow == 0 && !needTableBorder) {
				if (sectionStyle.hasTopBorder) {
					this.addBorderAttribute(sectionStyle.topBorderColor, sectionStyle.topBorderType, sectionStyle.topBorderWidth, cellAttrs, "border-top", "mso-border-top-alt");
				}
			} else {
				this.addBorderAttribute(color, value, thickness, cellAttrs, "border-top", "mso-border-top-alt");
			}
		} else {
			cellAttrs.addAttribute("border-top", "none");
		}

		if (cellStyle.hasLeftBorder && cellStyle.leftBorderType != -1) {
			this.addBorderAttribute(cellStyle.leftBorderColor, cellStyle.leftBorderType, cellStyle.leftBorderWidth, cellAttrs, "border-left", "mso-border-left-alt");
		} else if (sectionStyle != null) {
			if (currentCol == 0 && !needTableBorder) {
				if (sectionStyle.hasLeftBorder) {
					this.addBorderAttribute(sectionStyle.leftBorderColor, sectionStyle.leftBorderType, sectionStyle.leftBorderWidth, cellAttrs, "border-left", "mso-border-left-alt");
				}
			} else {
				this.addBorderAttribute(leftColor, leftValue, leftThickness, cellAttrs, "border-left", "mso-border-left-alt");
			}
		} else {
			cellAttrs.addAttribute("border-left", "none");
		}

		if (cellStyle.hasBottomBorder && cellStyle.bottomBorderType != -1) {
			this.addBorderAttribute(cellStyle.bottomBorderColor, cellStyle.bottomBorderType, cellStyle.bottomBorderWidth, cellAttrs, "border-bottom", "mso-border-bottom-alt");
		} else if (sectionStyle != null) {
			// nextRow is past the end of any row span, so a merged cell that reaches the last row
			// counts as a bottom-edge cell. For example, currentRow 2 with rowspan 2 and rowCount
			// 4 gives nextRow 4.
			if (nextRow == rowCount && !needTableBorder) {
				if (sectionStyle.hasBottomBorder) {
					this.addBorderAttribute(sectionStyle.bottomBorderColor, sectionStyle.bottomBorderType, sectionStyle.bottomBorderWidth, cellAttrs, "border-bottom",
							"mso-border-bottom-alt");
				}
			} else {
				this.addBorderAttribute(color, value, thickness, cellAttrs, "border-bottom", "mso-border-bottom-alt");
			}
		} else {
			cellAttrs.addAttribute("border-bottom", "none");
		}

		if (cellStyle.hasRightBorder && cellStyle.rightBorderType != -1) {
			this.addBorderAttribute(cellStyle.rightBorderColor, cellStyle.rightBorderType, cellStyle.rightBorderWidth, cellAttrs, "border-right", "mso-border-right-alt");
		} else if (sectionStyle != null) {
			// nextCol includes the column span, so a merged cell that reaches the last column
			// takes the outer right border.
			if (nextCol == columnCount && !needTableBorder) {
				if (sectionStyle.hasRightBorder) {
					this.addBorderAttribute(sectionStyle.rightBorderColor, sectionStyle.rightBorderType, sectionStyle.rightBorderWidth, cellAttrs, "border-right", "mso-border-right-alt");
				}
			} else {
				this.addBorderAttribute(leftColor, leftValue, leftThickness, cellAttrs, "border-right", "mso-border-right-alt");
			}
		} else {
			cellAttrs.addAttribute("border-right", "none");
		}

		// Diagonals have no inner-border fallback. They come from the cell first, then from the
		// table style, and are otherwise not written at all.
		if (cellStyle.hasDiagonalDown && cellStyle.diagonalDownType > -1) {
			this.addBorderAttribute(cellStyle.diagonalDownColor, cellStyle.diagonalDownType, cellStyle.diagonalDownWidth, cellAttrs, "mso-diagonal-down", "mso-diagonal-down");
		} else if (sectionStyle != null && sectionStyle.hasDiagonalDown && sectionStyle.diagonalDownType > -1) {
			this.addBorderAttribute(sectionStyle.diagonalDownColor, sectionStyle.diagonalDownType, sectionStyle.diagonalDownWidth, cellAttrs, "mso-diagonal-down", "mso-diagonal-down");
		}

		if (cellStyle.hasDiagonalUp && cellStyle.diagonalUpType > -1) {
			this.addBorderAttribute(cellStyle.diagonalUpColor, cellStyle.diagonalUpType, cellStyle.diagonalUpWidth, cellAttrs, "mso-diagonal-up", "mso-diagonal-up");
		} else if (sectionStyle != null && sectionStyle.hasDiagonalUp && sectionStyle.diagonalUpType > -1) {
			this.addBorderAttribute(sectionStyle.diagonalUpColor, sectionStyle.diagonalUpType, sectionStyle.diagonalUpWidth, cellAttrs, "mso-diagonal-up", "mso-diagonal-up");
		}
	}

	private void applyBackground(DefaultIValue style, CellStyle2 cellStyle) {
		// Fill index 0 with hasFill means an explicit "no fill", written as transparent. Nonzero
		// indexes are only used when the fill table holds an entry for them.
		if (cellStyle != null && cellStyle.hasFill && cellStyle.fillIndex == 0) {
			style.addAttribute("background", "transparent");
		} else if (cellStyle != null && cellStyle.hasFill && cellStyle.fillIndex != 0
				&& CellAttributes3.hasAttribute(fontContext, 268435479, cellStyle.fillIndex)) {
			int bg = CellAttributes3.getFillType(fontContext, 268435479, cellStyle.fillIndex);
			if (bg == 2) {
				context3.addBackground(style, CellAttributes3.getFillPattern(fontContext, 268435479, cellStyle.fillIndex), CellAttributes3.getFillForeground(fontContext, 268435479, cellStyle.fillIndex), CellAttributes3
						.getFillBackground(fontContext, 268435479, cellStyle.fillIndex), "");
			} else if (bg == -1) {
				// A solid fill colour is only written when the document's background mode is 2; in
				// other modes a solid fill is dropped.
				if (appContext.getBinder().getOptions().backgroundMode == 2) {
					Color col = CellAttributes3.getFillColor(fontContext, 268435479, cellStyle.fillIndex);

					style.addAttribute("background", "" + ColorParser.toCss(col, "transparent"));
				}
			}
		}
	}

	/**
	 * @param position 0 为靠左，1 为居中，其他正值为靠右
	 */
	private String writeTableStyle(Element tableElement, DoorData context, SheetModel2 sheetModel, int position, int[] margins,
			CellRef oriX, ShapeNode oriY, boolean needTableWidth, boolean floating, boolean needTableBorders) {
		String cellSpacing = null;

		DefaultIValue style = new DefaultIValue();
		style.setQuoteStrategy(2);

		float lMarginIndent = 0.0F;
		Object lMargin = context.getValue(203, 10);
		if (lMargin != null) {
			lMarginIndent = DocUtil.toMilliPoints(((Integer) lMargin).intValue()) / 1000.0F;
		}

		try {
			int direction = this.cellAttributes.getDirection(oriX);
			if (direction == 1) {
				tableElement.addAttribute("dir", "rtl");
				style.addAttribute("mso-table-dir", "bidi");
			}

			if (position == 0) {
				if (!cellAttributes.isMarginIgnored(oriX)) {
					style.addAttribute("margin-left", Float.toString(lMarginIndent));
				}
			}

			tableElement.addAttribute("border", Integer.toString(1));
			style.addAttribute("border", "none");
			int look = 0;
			int[] tableLook = (int[]) context.getValue(203, 7);
			// The look flags are only emitted for a 7-entry array. Entries equal to 2 set bits 32,
			// 64, 128 and 256, and entries equal to 0 set 512 and 1024.
			if (tableLook != null && tableLook.length == 7) {
				if (tableLook[1] == 2) {
					look |= 32;
				}

				if (tableLook[2] == 2) {
					look |= 64;
				}

				if (tableLook[4] == 2) {
					look |= 128;
				}

				if (tableLook[5] == 2) {
					look |= 256;
				}

				if (tableLook[3] == 0) {
					look |= 512;
				}

				if (tableLook[6] == 0) {
					look |= 1024;
				}

				style.addAttribute("mso-yfti-tbllook", Integer.toString(look));
			}

			Object cellSpacingObj = context.getValue(203, 0);
			// Zero or absent spacing collapses the borders. A stored -1 is written as 0pt spacing
			// without collapsing.
			if (cellSpacingObj == null || ((Integer) cellSpacingObj).intValue() == 0) {
				tableElement.addAttribute("cellspacing", "0");
				style.addAttribute("border-collapse", "collapse");
			} else {
				float cellSpacingF = DocUtil.toMilliPoints(((Integer) cellSpacingObj).intValue()) / 1000.0F;
				if (((Integer) cellSpacingObj).intValue() == -1) {
					cellSpacingF = 0.0F;
				}
				if (cellSpacingF >= 0.0F) {
					style.addAttribute("mso-cellspacing", "" + cellSpacingF + "pt");
					// The cellspacing attribute is in pixels while mso-cellspacing is in points;
					// both are derived from the same value.
					tableElement.addAttribute("cellspacing", Integer.toString(Math.round(cellSpacingF * DlgUtility.POINT_TO_PIXEL)));
				}
			}

			Object tableLayout = context.getValue(203, 6);
			if (tableLayout != null && ((Integer) tableLayout).intValue() == 0) {
				style.addAttribute("mso-table-layout-alt", "fixed");
			}

			CellStyle2 boxS = this.borderLookup.getStyle(sheetModel.getStyleIndex());
			if (boxS == null) {
				boxS = DocUtil.getTableStyle(context);
			}

			this.context3.addBorders(style, boxS, needTableBorders);

			CellStyle2 bkS = this.borderLookup.getStyle(sheetModel.getStyleIndex());
			this.applyBackground(style, bkS);

			if (!floating) {
				if (position > 0) {
					tableElement.addAttribute("align", position == 1 ? "center" : "right");
				}

			}
			tableElement.addAttribute("cellpadding", "0");
			int rtl;
			if (needTableWidth) {
				lMargin = context.getValue(203, 5);
				if (lMargin != null) {
					rtl = ((Integer) lMargin).intValue();

					lMargin = context.getValue(203, 8);
					if (lMargin != null && ((Integer) lMargin).intValue() == 1) {
						// For a percent width the stored value is in thousandths of a percent,
						// capped at 600%. For example, 50000 gives 50.0%.
						float per = rtl / 1000.0F;
						if (per > 600.0F) {
							per = 600.0F;
						}
						style.addAttribute("width", "" + per + "%");
						tableElement.addAttribute("width", "" + Math.round(per) + "%");
					}
					else if (rtl > 0) {
						int tableWidth2 = DocUtil.toMilliPoints(rtl);
						float w2 = tableWidth2 / 1000.0F;
						// Fixed widths are capped at 1584pt, and the pixel width attribute is
						// computed from the capped value.
						if (w2 > 1584.0F)
							w2 = 1584.0F;
						style.addAttribute("width", "" + w2 + "pt");
						tableElement.addAttribute("width", Integer.toString(Math.round(w2 * DlgUtility.POINT_TO_PIXEL)));
					}
				}
			}

			if (margins != null) {
				StringBuffer temp = new StringBuffer();
				// The padding is written in CSS order top right bottom left, taken from margins
				// indexes 0, 3, 2 and 1. Values of zero or below are written as 0.
				temp.append(margins[0] > 0 ? Float.toString(margins[0] / 1000.0F) : "0");
				temp.append("pt");
				temp.append(" ");
				temp.append(margins[3] > 0 ? Float.toString(margins[3] / 1000.0F) : "0");
				temp.append("pt");
				temp.append(" ");
				temp.append(margins[2] > 0 ? Float.toString(margins[2] / 1000.0F) : "0");
				temp.append("pt");
				temp.append(" ");
				temp.append(margins[1] > 0 ? Float.toString(margins[1] / 1000.0F) : "0");
				temp.append("pt");
				cellSpacing = temp.toString();
				style.addAttribute("mso-padding-alt", cellSpacing);

				// mso-padding-alt is still emitted for all-zero margins, but cells are then told
				// there is no table padding.
				if (margins[0] <= 0 && margins[1] <= 0 && margins[2] <= 0 && margins[3] <= 0)
					cellSpacing = null;
			}
			else {
				cellSpacing = null;
			}

			if (!floating) {
				if (lMarginIndent != 0.0F) {
					if (position == 0) {
						style.addAttribute("margin-left", "" + lMarginIndent + "pt");
					}

				}

			}
			else if (Integer.valueOf(1).equals(context.getValue(203, 11))) {
				rtl = oriY.getHorAlignTo();
				style.addAttribute("mso-table-anchor-horizontal", rtl == 0 ? "margin" : rtl == 1 ? "page" : "column");

				int top = oriY.getVerAlignTo();
				style.addAttribute("mso-table-anchor-vertical", top == 0 ? "margin" : top == 1 ? "page" : "paragraph");

				rtl = oriY.getHorAlignType();
				String left;
				if (rtl == -1)
					left = "" + (oriY.getPositionX() / DlgUtility.POINT_TO_PIXEL) + "pt";
				else {
					switch (rtl) {
					case 1:
						left = "center";
						break;
					case 2:
						left = "right";
						break;
					case 3:
						left = "inside";
						break;
					case 4:
						left = "outside";
						break;
					default:
						left = "left";
					}

				}

				style.addAttribute("mso-table-left", left);

				rtl = oriY.getVerAlignType();
				// When the vertical anchor is the paragraph, the offset is always written
				// numerically, even if an alignment type is set.
				if ((rtl == -1) || (top == 2)) {
					left = "" + (oriY.getPositionY() / DlgUtility.POINT_TO_PIXEL + 0.05F) + "pt";
				}
				else {
					switch (rtl) {
					case 0:
						left = "top";
						break;
					case 1:
						left = "middle";
						break;
					case 2:
						left = "bottom";
						break;
					case 3:
						left = "inside";
						break;
					case 4:
						left = "outside";
						break;
					default:
						left = "top";
					}
				}

				style.addAttribute("mso-table-top", left);

				float left1 = oriY.getLevelLeft();
				if (left1 > 0.0F) {
					style.addAttribute("mso-table-lspace", "" + (left1 / DlgUtility.POINT_TO_PIXEL) + "pt");
				}
				float right1 = oriY.getLevelRight();
				if (right1 > 0.0F) {
					style.addAttribute("mso-table-rspace", "" + (right1 / DlgUtility.POINT_TO_PIXEL) + "pt");
				}
				float top1 = oriY.getLevelUp();
				if (top1 > 0.0F) {
					style.addAttribute("mso-table-tspace", "" + (top1 / DlgUtility.POINT_TO_PIXEL) + "pt");
				}
				float bottom1 = oriY.getLevelDown();
				if (bottom1 > 0.0F) {
					style.addAttribute("mso-table-bspace", "" + (bottom1 / DlgUtility.POINT_TO_PIXEL) + "pt");
				}
				if (!oriY.isAllowOverlap()) {
					style.addAttribute("mso-table-overlap", "never");
				}
			}
		}
		catch (Exception ex) {
			ObjectLayouter.logException(ex);
			return cellSpacing;
		} finally {
			tableElement.add(new CompoundAttribute("style", style));
		}
		return cellSpacing;
	}

	private Element writeRowStyle(Element rowElement, int rowIndex, SheetModel2 sheetModel, DefaultIValue rowStyle) throws Exception {
		Element tr = rowElement.addElement("tr");
		try {
			if (sheetModel.getRowCellAttribute(rowIndex, 16261) == 0) {
				rowStyle.addAttribute("page-break-inside", "avoid");
			}
			int rawHeight = sheetModel.getRowCellAttribute(rowIndex, 16260);
			// 2147483647 is the row model's "unset" value and is skipped along with non-positive
			// heights.
			if (rawHeight > 0 && rawHeight != 2147483647) {
				rawHeight = DocUtil.toMilliPoints(rawHeight);
				rowStyle.addAttribute("height", "" + (rawHeight / 1000.0F) + "pt");
				// The height rule is only marked exact when row attribute 16269 equals 1;
				// otherwise the height acts as a minimum.
				if (sheetModel.getRowCellAttribute(rowIndex, 16269) == 1)
					rowStyle.addAttribute("mso-height-rule", "exactly");
			}
		}
		catch (Exception ex) {
			ObjectLayouter.logException(ex);
		}
		return tr;
	}

	private void writeCell(Element tr, DoorData context, SheetModel2 sheetModel, int currentRow, int currentCol, int rowCount,
			int columCount, CellStyle2 cellStyle, CellRange range, float tableW, boolean percentT, boolean isNeedTableBorder, String tableMargins, CellStyle2 tableStyle)
		throws Exception {
		Element e = tr.addElement("td");
		DefaultIValue cellAttrs = new DefaultIValue();
		cellAttrs.setQuoteStrategy(2);
		try {
			if (tableW > 0.0F) {
				e.addAttribute("width", Integer.toString(Math
						.round(tableW * DlgUtility.POINT_TO_PIXEL)));
			}
			int cellW = sheetModel.findCellIndex(currentRow, currentCol, 16265);
			// 2147483647 means no width was set. Percent widths are in thousandths of a percent,
			// capped at 100%, while absolute widths are capped at 1584pt like the table.
			if (cellW != 2147483647 && cellW > 0) {
				if (!percentT) {
					cellW = DocUtil.toMilliPoints(cellW);
					if (cellW > 1584000) {
						cellW = 1584000;
					}
					cellAttrs.addAttribute("width", "" + (cellW / 1000.0F) + "pt");
				} else {
					if (cellW > 100000) {
						cellW = 100000;
					}
					cellAttrs.addAttribute("width", "" + (cellW / 1000.0F) + "%");
					e.addAttribute("width", "" + Math.round(cellW / 1000.0F) + "%");
				}
			}

			// These hold the column and row just past the cell including any span. The border
			// logic uses them to detect the right and bottom edges.
			int nextCol = currentCol + 1;
			int nextRow = currentRow + 1;
			if (range != null) {
				int colSpant = range.getColumnCount();
				if (colSpant > 1) {
					e.addAttribute("colspan", Integer.toString(colSpant));
					nextCol = currentCol + colSpant;
				}

				int rowSpant = range.getRowCount();
				if (rowSpant > 1) {
					e.addAttribute("rowspan", Integer.toString(rowSpant));
					nextRow = currentRow + rowSpant;
				}

			}

			//nowrap
			if ((!cellStyle.hasWrap) || (!cellStyle.wrapText)) {
				e.addAttribute("nowrap", "");
			}

			//valign
			int alignment = 0;
			if (cellStyle.hasVerticalAlign) {
				alignment = cellStyle.verticalAlign;
			} else if ((tableStyle != null) && (tableStyle.hasVerticalAlign)) {
				alignment = tableStyle.verticalAlign;
			}
			// Vertical alignment falls back from the cell to the table style, and otherwise to
			// top.
			e.addAttribute("valign", alignment == 0 ? "top" : alignment == 1 ? "middle" : "bottom");

			//Background Color
			applyBackground(cellAttrs, cellStyle);

			//Borders
			applyCellBorders(cellAttrs, cellStyle, tableStyle, currentCol, currentRow, columCount, rowCount, context, isNeedTableBorder, nextCol, nextRow);

			//Padding Sizes
			if (sheetModel.findCellIndex(currentRow, currentCol, 16267) == 0) {
				StringBuffer temp = new StringBuffer();
				temp.append((cellStyle.hasTopPadding ? Float.toString(DocUtil.toMilliPoints(cellStyle.topPadding) / 1000.0F) : "0"));
				temp.append("pt");
				temp.append(" ");
				temp.append((cellStyle.hasRightPadding ? Float.toString(DocUtil.toMilliPoints(cellStyle.rightPadding) / 1000.0F) : "0"));
				temp.append("pt");
				temp.append(" ");
				temp.append((cellStyle.hasBottomPadding ? Float.toString(DocUtil.toMilliPoints(cellStyle.bottomPadding) / 1000.0F) : "0"));
				temp.append("pt");
				temp.append(" ");
				temp.append((cellStyle.hasLeftPadding ? Float.toString(DocUtil.toMilliPoints(cellStyle.leftPadding) / 1000.0F) : "0"));
				temp.append("pt");
				cellAttrs.addAttribute("padding", temp.toString());
			} else if ((tableMargins != null) && (tableMargins.length() > 0)) {
				cellAttrs.addAttribute("padding", tableMargins);
			}

			if ((cellStyle.hasShrinkToFit) && (cellStyle.shrinkToFit)) {
				cellAttrs.addAttribute("text-fit", "100%");
			}

			// The cell's own text direction replaces the table's entirely. Values not listed here
			// write nothing.
			if (cellStyle.hasTextDirection) {
				if (cellStyle.textDirection == 1)
					cellAttrs.addAttribute("layout-flow", "vertical-ideographic");
				else if (cellStyle.textDirection == 4)
					cellAttrs.addAttribute("layout-flow", "horizontal-ideographic");
				else if (cellStyle.textDirection == 2) {
					cellAttrs.addAttribute("mso-rotate", "90");
				} else if (cellStyle.textDirection == 3) {
					cellAttrs.addAttribute("mso-rotate", "-90");
				} else if (cellStyle.textDirection == 7)
					cellAttrs.addAttribute("layout-flow", "vertical");
			}
			else if ((tableStyle != null) && (tableStyle.hasTextDirection)) {
				if (tableStyle.textDirection == 1)
					cellAttrs.addAttribute("layout-flow", "vertical-ideographic");
				else if (tableStyle.textDirection == 4)
					cellAttrs.addAttribute("layout-flow", "horizontal-ideographic");
				else if (tableStyle.textDirection == 2) {
					cellAttrs.addAttribute("mso-rotate", "90");
				} else if (tableStyle.textDirection == 3) {
					cellAttrs.addAttribute("mso-rotate", "-90");
				} else if (tableStyle.textDirection == 7) {
					cellAttrs.addAttribute("layout-flow", "vertical");
				}
			}
		}
		catch (Exception ex) {
			ObjectLayouter.logException(ex);
		} finally {
			// The style is attached even if building it failed partway, so the td always gets
			// whatever attributes were collected.
			e.add(new CompoundAttribute("style", cellAttrs));
		}

	    // The cell content is written after the style, outside the try block, so its exceptions
	    // reach the caller.
	    Object cellValue = TableHelper.getCellObject(sheetModel, currentRow, currentCol);
	    writeCells(e, cellValue, context, null, true);
	  }

    /**
     * Opens an Sdt element for every pending block control whose start lies in [start, end),
     * nesting each inside the previous one. Opened controls move from blockRows to pendingViews,
     * so pendingViews works as a stack that emitSdtEnds closes from the top.
     */
    private Element emitSdtStarts(Element parent, long start, long end) {
        if (hasFloatingTables) {
            int i = 0;
            while (start < end && i < blockRows.size()) {
                app.contentcontrol.ShapeElement sdt = (app.contentcontrol.ShapeElement) blockRows.get(i);
                long pos = sdt.getSizeAttr(document);
                if (pos >= start && pos < end) {
                    parent = createSdt(parent, sdt);
                    pendingViews.addElement(sdt);
                    blockRows.remove(i);
                    // Moving start past the matched control lets the next control match only at a
                    // later position, and i is kept because remove shifted the next entry into
                    // slot i.
                    start = pos + 1;
                } else {
                    i++;
                }
            }
        }
        return parent;
    }

    /**
     * Closes block controls innermost first, but only while the top control ends exactly one
     * position after cellPos and the current element is an Sdt. Any mismatch stops the loop, so an
     * outer control is never closed before an inner one.
     */
    private Element emitSdtEnds(Element parent, long cellPos, long cellEnd) {
        if (hasFloatingTables) {
            while (cellPos < cellEnd && pendingViews.size() > 0) {
                app.contentcontrol.ShapeElement sdt = (app.contentcontrol.ShapeElement) pendingViews.lastElement();
                if (sdt.getPosAttr(document) != cellPos + 1) {
                    break;
                }
                String name = parent.getName();
                if (name.equals("Sdt")) {
                    parent = popSdt(parent);
                    pendingViews.remove(pendingViews.size() - 1);
                    cellPos++;
                    // Once no block controls are pending or open, the flag is cleared so later
                    // calls skip the scan entirely.
                    if (blockRows.size() == 0 && pendingViews.size() == 0) {
                        hasFloatingTables = false;
                    }
                } else {
                    break;
                }
            }
        }
        return parent;
    }

    /**
     * Every popSdt must pair with a createSdt, because writeDepth counts open Sdt elements and
     * closeSdtAt stops when it reaches zero.
     */
    private Element popSdt(Element parent) {
        Element grandParent = parent.getParent();
        writeDepth--;
        return grandParent;
    }

    /**
     * Matches the inline controls that start at sdtPos. A control is only written when it overlaps
     * the current range; otherwise it is still removed from inlineTables so it is never matched
     * again.
     */
    private Element emitSdtAt(Element parent, long sdtPos, long resetStamp) {
        if (hasInlineTables) {
            boolean found = false;
            int i = 0;
            while (i < inlineTables.size()) {
                app.contentcontrol.ShapeElement sdt = (app.contentcontrol.ShapeElement) inlineTables.get(i);
                if (sdt.getSizeAttr(document) == sdtPos) {
                    if (sdtPos >= rangeStart && resetStamp <= rangeEnd) {
                        parent = createSdt(parent, sdt);
                        mergedRegions.addElement(sdt);
                    }
                    inlineTables.remove(i);
                    found = true;
                    // Nested controls that start together are stored at consecutive positions, so
                    // each match shifts the expected start forward by one and the end back by one.
                    // For example, two controls at 10 and 11 are both matched when sdtPos starts
                    // at 10.
                    sdtPos++;
                    resetStamp--;
                } else {
                    // The list is assumed to be in position order: after a run of matches, the
                    // first non-match ends the search.
                    if (found) break;
                    i++;
                }
            }
            return parent;
        }
        return parent;
    }

    /**
     * Walks open inline controls from the innermost outward and pulls the end back by one for each
     * control that strictly contains row and ends within resetStamp. This keeps the closing marks
     * of those controls out of the written text. The walk stops at the first control that does not
     * qualify.
     */
    private long adjustEndForSdt(long row, long resetStamp) {
        if (hasInlineTables) {
            for (int i = mergedRegions.size() - 1; i >= 0; i--) {
                app.contentcontrol.ShapeElement sdt = (app.contentcontrol.ShapeElement) mergedRegions.get(i);
                long sdtPos = sdt.getSizeAttr(document);
                long endPos = sdt.getPosAttr(document);
                if (sdtPos >= row || endPos <= row || endPos > resetStamp) {
                    break;
                }
                resetStamp--;
            }
            return resetStamp;
        }
        return resetStamp;
    }

    /**
     * Mode 0 controls open when they start at pos and end after usedPos. Mode 1 controls open only
     * when they end exactly at usedPos, and each of these also adds one to pendingBottomPad.
     * carryOffset records the first position after the last control opened.
     */
    private Element emitSdtStartAt(Element parent, long pos, long usedPos) {
        if (hasInlineTables) {
            int i = 0;
            boolean found = false;
            while (i < inlineTables.size()) {
                app.contentcontrol.ShapeElement sdt = (app.contentcontrol.ShapeElement) inlineTables.get(i);
                int useCount = sdt.getMode();
                long startPos = sdt.getSizeAttr(document);
                long endPos = sdt.getPosAttr(document);
                if (useCount == 0 && startPos == pos && endPos > usedPos) {
                    parent = createSdt(parent, sdt);
                    mergedRegions.addElement(sdt);
                    inlineTables.remove(i);
                    found = true;
                    pos++;
                    carryOffset = pos;
                } else if (useCount == 1 && startPos == pos && endPos == usedPos) {
                    parent = createSdt(parent, sdt);
                    mergedRegions.addElement(sdt);
                    inlineTables.remove(i);
                    found = true;
                    pendingBottomPad++;
                    pos++;
                    carryOffset = pos;
                    usedPos--;
                } else {
                    if (found) break;
                    i++;
                }
            }
            return parent;
        }
        return parent;
    }

    /**
     * Mode 2 controls open when they start at startPos and end at or after usedPos. The continue
     * retries the same slot, because remove shifted the next candidate into index i.
     */
    private Element emitSdtBlock(Element parent, long startPos, long usedPos) {
        if (hasInlineTables) {
            boolean found = false;
            int i = 0;
            while (i < inlineTables.size()) {
                app.contentcontrol.ShapeElement sdt = (app.contentcontrol.ShapeElement) inlineTables.get(i);
                if (sdt.getMode() == 2 && sdt.getSizeAttr(document) == startPos) {
                    long endPos = sdt.getPosAttr(document);
                    if (endPos >= usedPos) {
                        parent = createSdt(parent, sdt);
                        mergedRegions.addElement(sdt);
                        inlineTables.remove(i);
                        found = true;
                        startPos++;
                        carryOffset = startPos;
                        usedPos--;
                        continue;
                    }
                }
                if (found) break;
                i++;
            }
            return parent;
        }
        return parent;
    }

    /**
     * Closes open inline controls whose end is at or before pos, innermost first. Closing only
     * happens while parent's own parent is an Sdt; otherwise the loop stops and leaves the stack
     * untouched.
     */
    private Element closeSdtAt(Element parent, long pos) {
        if (hasInlineTables) {
            while (writeDepth > 0 && mergedRegions.size() > 0) {
                app.contentcontrol.ShapeElement sdt = (app.contentcontrol.ShapeElement) mergedRegions.lastElement();
                if (sdt.getPosAttr(document) <= pos) {
                    Element parent2 = parent.getParent();
                    if (parent2.getName().equals("Sdt")) {
                        parent = popSdt(parent);
                        mergedRegions.remove(mergedRegions.size() - 1);
                        if (inlineTables.size() == 0 && mergedRegions.size() == 0) {
                            hasInlineTables = false;
                        }
                        continue;
                    }
                }
                break;
            }
        }
        return parent;
    }

    private Element createSdt(Element parent, app.contentcontrol.ShapeElement view) {
        // Attributes are written as flags with the value "t". The remaining attributes depend on
        // the control type, which is checked below.
        Element sdtElement = parent.addElement(new QName("Sdt", docInfo.wordNamespace));

        String alias = view.getText();
        if (ColorParser.hasText(alias)) {
            sdtElement.addAttribute("Title", alias);
        }
        String tagVal = view.getNote();
        if (ColorParser.hasText(tagVal)) {
            sdtElement.addAttribute("SdtTag", tagVal);
        }

        // A fresh random id is made for every control. Only its hashCode is written as ID, so two
        // controls can, rarely, share an ID.
        String docPartId = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
        sdtElement.addAttribute("ID", Integer.toString(docPartId.hashCode()));

        if (view.isFlag1()) {
            sdtElement.addAttribute("SdtLocked", "t");
        }
        if (view.isFlag2()) {
            sdtElement.addAttribute("ContentLocked", "t");
        }

        int type = view.getType();
        if (view.isFlag9() && ColorParser.hasText(view.getFormat())) {
            // one DocPart id per control type, reused for later controls of that type
            int found = emptyBorders.indexOf(type);
            if (found == -1) {
                emptyBorders.add(type);
                annotations2.addElement(docPartId);
            } else {
                docPartId = (String) annotations2.get(found);
            }
            sdtElement.addAttribute("DocPart", docPartId);
        }
        if (view.isFlag0()) {
            sdtElement.addAttribute("Temporary", "t");
        }
        if (view.isFlag8()) {
            sdtElement.addAttribute("ShowingPlcHdr", "t");
        }

        if (type == 2) {
            sdtElement.addAttribute("Text", "t");
            if (view.isFlag4()) {
                sdtElement.addAttribute("MultiLine", "t");
            }
        } else {
            if (type == 3) {
                sdtElement.addAttribute("DisplayAsPicture", "t");
            } else {
                if (type == 4) {
                    boolean isDocPartRef = view.isFlag7();
                    String tag3 = isDocPartRef ? "SdtDocPart" : "SdtDocPartList";
                    sdtElement.addAttribute(tag3, "t");
                    sdtElement.addAttribute("DocPartType", view.getHint());
                    String sdtAlias = view.getTooltip();
                    if (ColorParser.hasText(sdtAlias)) {
                        sdtElement.addAttribute("DocPartCategory", sdtAlias);
                    }
                    if (isDocPartRef) {
                        sdtElement.addAttribute("DocPartUnique", "t");
                    }
                } else {
                    if (type == 5) {
                        sdtElement.addAttribute("CheckBox", "t");
                        String checked = view.isFlag5() ? "t" : "f";
                        sdtElement.addAttribute("CheckBoxIsChecked", checked);
                        // The checked and unchecked symbols are written as numeric character
                        // references. For example, the char 0x2612 becomes "&#9746;".
                        char ch = view.getAlignH();
                        sdtElement.addAttribute("CheckBoxValueChecked",
                            new StringBuilder("&#").append(Integer.toString(ch)).append(";").toString());
                        String sdtAlias2 = view.getLabel();
                        sdtElement.addAttribute("CheckBoxFontChecked", sdtAlias2);
                        ch = view.getAlignV();
                        sdtElement.addAttribute("CheckBoxValueUnchecked",
                            new StringBuilder("&#").append(Integer.toString(ch)).append(";").toString());
                        String sdtAlias3 = view.getCaption();
                        sdtElement.addAttribute("CheckBoxFontUnchecked", sdtAlias3);
                    } else {
                        if (type != 6) {
                            if (type != 7) {
                                if (type == 8) {
                                    sdtElement.addAttribute("Calendar", "t");
                                    long stamp = view.getStamp();
                                    if (stamp > 0L) {
                                        sdtElement.addAttribute("Date", ColorParser.formatDateTime(stamp));
                                    }
                                    String dateFormat = view.getAuthor();
                                    sdtElement.addAttribute("DateFormat", dateFormat);
                                    String owner = view.getOwner();
                                    // getOwner must not return null for a type 8 control, or this
                                    // line throws.
                                    owner = owner.toUpperCase();
                                    sdtElement.addAttribute("Lang", owner);
                                    String source = view.getSource();
                                    if ("dateTime".equals(source)) {
                                        sdtElement.addAttribute("MapToDateTime", "t");
                                    } else if ("date".equals(source)) {
                                        sdtElement.addAttribute("MapToDate", "t");
                                    }
                                    sdtElement.addAttribute("CalendarType", "Gregorian");
                                } else {
                                    if (type == 9) {
                                        sdtElement.addAttribute("SdtRepeatingSection", "t");
                                    } else {
                                        if (type == 10) {
                                            sdtElement.addAttribute("SdtRepeatingItem", "t");
                                        } else {
                                            if (type == 11) {
                                                sdtElement.addAttribute("SdtGroup", "t");
                                            }
                                        }
                                    }
                                }
                            } else {
                                sdtElement.addAttribute("DropDown", "t");
                                String[] sdtTexts = view.getPairs();
                                if (sdtTexts != null) {
                                    // Pairs are flattened as display text followed by value. An
                                    // odd trailing entry is dropped by the integer division, so 5
                                    // entries give 2 items.
                                    int pairCount = sdtTexts.length / 2;
                                    for (int k = 0; k < pairCount; k++) {
                                        Element listItem = sdtElement.addElement(new QName("ListItem", docInfo.wordNamespace));
                                        String listText = sdtTexts[k * 2];
                                        listItem.addAttribute("ListValue", listText);
                                        String dataText = sdtTexts[k * 2 + 1];
                                        listItem.addAttribute("DataValue", dataText);
                                    }
                                }
                            }
                        } else {
                            sdtElement.addAttribute("ComboBox", "t");
                            String[] sdtTexts2 = view.getPairs();
                            if (sdtTexts2 != null) {
                                int pairCount2 = sdtTexts2.length / 2;
                                for (int k = 0; k < pairCount2; k++) {
                                    Element listItem2 = sdtElement.addElement(new QName("ListItem", docInfo.wordNamespace));
                                    String listText2 = sdtTexts2[k * 2];
                                    listItem2.addAttribute("ListValue", listText2);
                                    String dataText2 = sdtTexts2[k * 2 + 1];
                                    listItem2.addAttribute("DataValue", dataText2);
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is counted here so that popSdt can undo it; see popSdt.
        writeDepth++;
        return sdtElement;
    }

    /**
     * Writes label in chunks measured by DocUtil, advancing pos by the length of each chunk. The
     * loop stops on a zero or oversized chunk, so malformed measurements end the output early
     * rather than overrunning label. Any exception is logged and the rest of the label is dropped.
     */
    private void emitNoteRuns(Element parent, TextRun funcStopPos, String label, long pos, boolean skipFoots) {
        try {
            Element span = parent;
            TextRun note = null;
            int length = label.length();
            CellRef cell = funcStopPos.getCellRef();
            int kind = cellAttributes.getFieldKind(cell);
            int chunkLen = DocUtil.measureChunk(document, kind, pos, length, skipFoots);
            for (; length > 0 && chunkLen > 0 && chunkLen <= length;
                    length -= chunkLen, chunkLen = DocUtil.measureChunk(document, kind, pos, length, skipFoots)) {
                // Note references are collected only during body writing (state 0). The list
                // writers set state 3 or 4 and reuse this method to print the note's own number
                // without registering it again.
                if (currentState == 0) {
                    if (skipFoots) {
                        note = document.getFootnoteAt(pos);
                    } else {
                        note = document.getEndnoteAt(pos);
                    }
                    if (note != null) {
                        DefaultIValue style = new DefaultIValue();
                        if (context3.fullStyle) {
                            span = span.addElement("span");
                        } else {
                            span = span.addElement("a");
                        }
                        if (skipFoots) {
                            cellTexts.addElement(note);
                            // The counters are incremented before the ids are built, so the ids
                            // are numbered from 1. The "#_ftn" and "_ftnref" anchors pair with the
                            // entries that writeFootnoteList writes later in the same order.
                            columnCount++;
                            String fid = new StringBuilder("ftn").append(columnCount).toString();
                            style.addAttribute("mso-footnote-id", fid);
                            CompoundAttribute attr = new CompoundAttribute("style", style);
                            span.add(attr);
                            String href = new StringBuilder("#_ftn").append(columnCount).toString();
                            span.addAttribute("href", href);
                            String name = new StringBuilder("_ftnref").append(columnCount).toString();
                            span.addAttribute("name", name);
                        } else {
                            endnotes.addElement(note);
                            endnoteCount++;
                            String id = new StringBuilder("edn").append(endnoteCount).toString();
                            style.addAttribute("mso-endnote-id", id);
                            CompoundAttribute attr = new CompoundAttribute("style", style);
                            span.add(attr);
                            String href = new StringBuilder("#_edn").append(endnoteCount).toString();
                            span.addAttribute("href", href);
                            String name = new StringBuilder("_ednref").append(endnoteCount).toString();
                            span.addAttribute("name", name);
                        }
                        // An empty title is written for every note anchor.
                        span.addAttribute("title", "");
                    }
                }
                boolean useDefaultFont = SprmUtil.hasSprm(cell, -58, document)
                        ? cellAttributes.getFontHint(cell) : FontUtils.defaultFontFlag();
                // The full-width check uses only the first character of the label, and label must
                // be non-empty, or charAt throws.
                boolean isFullWidth = FontUtils.isWideChar(label.charAt(0), useDefaultFont);
                span = applyCharacterFormatting(span, cell, isFullWidth);
                if (kind == 1) {
                    // Kind 1 is an auto-numbered mark. Its number comes from noteNumberText, and
                    // it is shown in brackets only where footnotes are not supported.
                    String num = noteNumberText(skipFoots, note != null);
                    Element marker = span.addElement("span");
                    DefaultIValue style2 = new DefaultIValue();
                    style2.addAttribute("mso-special-character", "footnote");
                    CompoundAttribute attr2 = new CompoundAttribute("style", style2);
                    marker.add(attr2);
                    span = marker.addIFElement("[if !supportFootnotes]", (short) 15);
                    span.addText(new StringBuilder("[").append(num).append("]").toString());
                } else {
                    emitSymbolFontText(span, cell, label.substring(0, chunkLen), isFullWidth);
                }
                pos += (long) chunkLen;
            }
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }

    /**
     * In state 0 the counters advance only for marks with a real note, so numbering stays in step
     * with the ids given in emitNoteRuns. In states 3 and 4, the index already advanced by the
     * list writer is formatted. Every other case falls back to "1".
     */
    private String noteNumberText(boolean layout, boolean render) {
        if (currentState == 0) {
            if (render) {
                String digit;
                if (layout) {
                    digit = FontProvider.formatNumber(++footnoteNumber, (byte) context3.count);
                } else {
                    digit = FontProvider.formatNumber(++endnoteNumber, (byte) context3.endnoteFormat);
                }
                return digit;
            }
        } else {
            if (currentState == 3) {
                String num = FontProvider.formatNumber(footnoteIndex, (byte) context3.count);
                return num;
            }
            if (currentState == 4) {
                String num = FontProvider.formatNumber(endnoteIndex, (byte) context3.endnoteFormat);
                return num;
            }
        }
        return "1";
    }

    /**
     * Switches to state 3 so that note bodies are not collected again as new references. For each
     * stored footnote, the method narrows rangeStart and rangeEnd to that note before bookmarks
     * and marks are gathered.
     */
    private void writeFootnoteList(Element parent) throws Exception {
        currentState = 3;
        footnoteNumber = 0;
        Element div = parent.addElement("div");
        DefaultIValue style = new DefaultIValue();
        style.addAttribute("mso-element", "footnote-list");
        CompoundAttribute attr = new CompoundAttribute("style", style);
        div.add(attr);
        Element chk = div.addIFElement("[if !supportFootnotes]", (short) 15);
        Element br = chk.addElement("BR");
        br.addAttribute("clear", "all");
        Element hr = chk.addElement("hr");
        hr.addAttribute("align", "left");
        hr.addAttribute("size", "1");
        hr.addAttribute("width", "33%");
        footnoteIndex = 0;
        while (footnoteIndex < columnCount) {
            inFootnotes = true;
            // The post-increment makes footnoteIndex one-based when it reaches writeNoteElement
            // and noteNumberText, which matches the "_ftn" numbering.
            TextRun fp = (TextRun) cellTexts.get(footnoteIndex++);
            RowSpanElement span = (RowSpanElement) fp;
            rangeStart = span.getStartPosition(document);
            long rangeEnd = span.getEndPosition(document);
            this.rangeEnd = rangeEnd;
            collectRangeMarks(rangeStart, rangeEnd);
            filterBookmarks(rangeStart, rangeEnd);
            writeNoteElement(div, (RowSpanElement) fp, footnoteIndex);
        }
    }

    /**
     * Mirrors writeFootnoteList for endnotes, using state 4 and the endnote counters.
     */
    private void writeEndnoteList(Element parent) throws Exception {
        currentState = 4;
        endnoteNumber = 0;
        Element div = parent.addElement("div");
        DefaultIValue style = new DefaultIValue();
        style.addAttribute("mso-element", "endnote-list");
        CompoundAttribute attr = new CompoundAttribute("style", style);
        div.add(attr);
        Element chk = div.addIFElement("[if !supportEndnotes]", (short) 15);
        Element br = chk.addElement("BR");
        br.addAttribute("clear", "all");
        Element hr = chk.addElement("hr");
        hr.addAttribute("align", "left");
        hr.addAttribute("size", "1");
        hr.addAttribute("width", "33%");
        endnoteIndex = 0;
        while (endnoteIndex < endnoteCount) {
            inEndnotes = true;
            TextRun fp = (TextRun) endnotes.get(endnoteIndex++);
            RowSpanElement span = (RowSpanElement) fp;
            rangeStart = span.getStartPosition(document);
            long rangeEnd = span.getEndPosition(document);
            this.rangeEnd = rangeEnd;
            collectRangeMarks(rangeStart, rangeEnd);
            filterBookmarks(rangeStart, rangeEnd);
            writeNoteElement(div, (RowSpanElement) fp, endnoteIndex);
        }
    }

    /**
     * Writes one special style element per list (keyed 52 in the context) and one per level (keys
     * 53 to 61), building each level's style as a set of mso-level properties.
     */
    private void writeListStyles() {
        int count = this.context.getFlags(52);
        if (count <= 0)
            return;

        // Maps a list index to the ids of the overrides that refer to it, so each later override
        // of the same list gets the next lfo number.
        this.baseCell.listOverrides = new Hashtable<>();
        for (int i = 0; i < count; ++i) {
            ParagraphStub unit = (ParagraphStub) this.context.getAt(52, i);
            if (unit == null)
                continue;

            String tag = null;
            String tag2 = null;
            String lfoSuffix = null;
            int listId = unit.getListIndex();
            // A negative list index marks a list definition; a non-negative one marks an override
            // of the list at that index.
            if (listId < 0) {
                // The definition is named by its own position i, so an override whose list index
                // equals i refers to this element.
                tag = "@list l" + i;
                tag2 = tag + ":" + "level";

                // Special style element
                Element specialElement = this.rootElement.addIFElement(tag, (short) 20);
                // Id of the list
                specialElement.addAttribute("mso-list-id", Integer.toString(unit.getListId()));
                if (unit.getListType() != 0) {
                    specialElement.addAttribute("mso-list-type", "hybrid");
                }
                specialElement.addAttribute("mso-list-template-ids", Integer.toString(unit
                        .getTemplateId()));
            } else {
                // List override: refers to the list with index listId
                tag = "@list l" + listId;
                tag2 = tag + ":" + "level";

                int listIdIdx = listId;
                IntList list;
                if (!this.baseCell.listOverrides.containsKey(listIdIdx))
                    list = new IntList();
                else
                    list = (IntList) this.baseCell.listOverrides.get(listIdIdx);
                list.add(unit.getListId());
                // The suffix counts from 2: the first override of a list gives " lfo2", the second
                // " lfo3", because size is taken after the add.
                lfoSuffix = " lfo" + (list.size() + 1);
                this.baseCell.listOverrides.put(listIdIdx, list);
            }
            // With flag bit 6 set only level 0 is written; otherwise levels 0 to 8 (nine levels)
            // are written, as the loop bound is inclusive.
            int levelCount = unit.isFlagBit6() ? 0 : 8;
            // Per level
            for (int j = 0; j <= levelCount; ++j) {
                Paragraph levelNode = (Paragraph) this.context
                        .getAt(53 + j, i);
                // A missing level is skipped without any element, so level names need not be
                // contiguous.
                if (levelNode == null)
                    continue;

                // Level name (ex.: @list l5:level2)
                String levelTag = tag2 + (j + 1);
                if (listId >= 0) {
                    // Override levels carry the suffix, e.g. "@list l5:level2 lfo2", so they do
                    // not collide with the definition's "@list l5:level2".
                    levelTag += lfoSuffix;
                }
                Element levelVar = this.rootElement.addIFElement(levelTag,
                        (short) 20);
                DefaultIValue style = new DefaultIValue(true);

                // Values are written raw and quoted by strategy 2; text that needs escaping is
                // escaped by hand below, as for mso-level-text.
                style.setEscapeText(false);
                style.setQuoteStrategy(2);

                // Any failure while reading a level is logged and the level still gets its style
                // attribute in the finally block, with whatever properties were added before the
                // failure.
                try {
                    // Start value
                    int nStart = levelNode.getStartNumber();
                    // Neither -1 nor 1 is written.
                    if (nStart != -1 && nStart != 1) {
                        style.addAttribute("mso-level-start-at", Integer.toString(nStart));
                    }
                    // Continue or restart numbering
                    if (listId > -1 && !unit.isRestart()) {
                        style.addAttribute("mso-level-numbering", "continue");
                    }
                    // Number format
                    if (levelNode.isWrapped()) {
                        style.addAttribute("mso-level-number-format", "image");

                        // Picture bullet
                        String picturePath = levelNode.getPicturePath();
                        String sourcePicturePath = picturePath;
                        if (picturePath != null && picturePath.length() > 0) {
                            // Relative picture paths are resolved against the application
                            // directory; a file that does not exist falls back to a default
                            // picture.
                            if (!levelNode.isAutoPicture()) { // If not an absolute path
                                picturePath = AppPaths.getBasePath().concat(picturePath);
                            }
                            if (!DocumentFileKit.isExistingFile(picturePath)) {
                                picturePath = PathUtil.getDefaultPicture(levelNode, 2);
                            }
                            String imgPath = this.output.copyPicture(picturePath, true);
                            if (imgPath != null && imgPath.length() > 0) {
                                // Double every single path separator
                                StringBuffer imgPathBuffer = new StringBuffer(imgPath);
                                // Each lone separator is doubled and the inserted one is stepped
                                // over, so "a\b" becomes "a\\b" and an existing "\\" stays as it
                                // is. The condition s + 2 < length never looks at the last two
                                // characters, so a separator there is left single.
                                for (int s = 0; s + 2 < imgPathBuffer.length(); s++) {
                                    String item = imgPathBuffer.substring(s, s + 1);
                                    if (File.separator.equalsIgnoreCase(item)) {
                                        item = imgPathBuffer.substring(s + 1, s + 2);
                                        if (!File.separator.equalsIgnoreCase(item)) {
                                            imgPathBuffer
                                                    .insert(s + 1, File.separator);
                                            ++s;
                                        }
                                    }
                                }
                                imgPath = imgPathBuffer.toString();

                                style.addAttribute("list-style-image",
                                        "url(\"" + imgPath + "\")");
                                if (this.baseCell.pictureUrls == null) {
                                    this.baseCell.pictureUrls = new Hashtable<>();
                                }
                                // Convert PNG bullets to JPG
                                ImageOptions imageInfo = CachedImageLoader.getService()
                                        .loadParams(picturePath);
                                if (imageInfo != null
                                        && "png".equalsIgnoreCase(imageInfo.getNames()[0])) {
                                    Image img = ListNumbering.loadImage(sourcePicturePath,
                                            levelNode.isAutoPicture());
                                    if (img != null) {
                                        String ext = ".jpg";
                                        String fileName = this.output.createTempFile(this.output.tempPathRoot, ext);
                                        if (ImageSaver.writeImage(img, fileName, 0)) {
                                            String pictName = fileName.substring(
                                                    fileName.lastIndexOf(File.separator) + 1);
                                            this.output.addFile(pictName);
                                            imgPath = this.output.filesPrefix.concat(pictName);
                                        }
                                    }
                                }
                                // Keyed by the path before resolution, so later lookups must use
                                // the path exactly as the level stores it.
                                this.baseCell.pictureUrls.put(sourcePicturePath, imgPath);
                            }
                        }

                    } else {
                        byte nType = levelNode.getKind();
                        // A negative value or 127 gives "none"; any other value is mapped by
                        // numberFormatName.
                        if (nType >= 0 && nType != 127) {
                            String word = this.baseCell.numberFormatName(nType);
                            style.addAttribute("mso-level-number-format", word);
                        } else {
                            style.addAttribute("mso-level-number-format", "none");
                        }
                    }
                    // Restart level
                    if (levelNode.isRestart()) {
                        byte oLevel = levelNode.getRestartLevel();
                        // A restart level is only written when it is above this level (lower
                        // index); an equal or deeper value is dropped.
                        if (oLevel < j) {
                            style.addAttribute("mso-level-reset-level",
                                    "level" + (oLevel + 1));
                        }
                    } else {
                        // With no explicit restart level, every level except the first restarts
                        // after level1.
                        if (j != 0) {
                            style.addAttribute("mso-level-reset-level", "level1");
                        }
                    }
                    // Linked style
                    int sIndex = levelNode.getSequence();
                    if (sIndex != -1) {
                        String styleId = this.cellAttributes.getStyleName(sIndex);
                        if (styleId != null) {
                            style.addAttribute("mso-level-style-link", "\"" + styleId + "\"");
                            // Records the linked style as used; this only happens when the name
                            // lookup succeeds.
                            markStyleUsed(sIndex);
                        }
                    }
                    // Legal numbering
                    if (levelNode.isLegal()) {
                        style.addAttribute("mso-level-legal-format", "yes");
                    }
                    // Character following the number
                    byte nFollow = levelNode.getLowBits();
                    // Suffix 0 writes nothing, 1 writes "space", and any other value writes
                    // "none".
                    if (nFollow != 0) {
                        style.addAttribute("mso-level-suffix", nFollow == 1
                                ? "space" : "none");
                    }
                    // Level text; codes 0 to 8 are level placeholders
                    char[] pszText = levelNode.getText();
                    if (pszText != null) {
                        StringBuffer buf = new StringBuffer();
                        for (int n = 0, l = pszText.length; n < l; ++n) {
                            // Chars 0 to 8 become placeholders, e.g. char 0 becomes "%1" and char
                            // 2 becomes "%3"; every other char is copied as it is.
                            if (pszText[n] < 0 || pszText[n] > 8) {
                                buf.append(pszText[n]);
                            } else {
                                buf.append("%" + (pszText[n] + 1));
                            }
                        }
                        style.addAttribute("mso-level-text",
                                "\""
                                        + DefaultIValue.escapeAttributeEntities(buf.toString(),
                                        true) + "\"");
                    }
                    if (!levelNode.isFlagBit2()) {
                        // Tab stop
                        String tabStopVal = Float.toString(levelNode.getTabOffsetValue());
                        style.addAttribute("mso-level-tab-stop", tabStopVal + "pt");
                    } else {
                        // Legacy numbering
                        style.addAttribute("mso-level-tab-stop", "none");
                        style.addAttribute("mso-level-legacy", "yes");
                        style.addAttribute("mso-level-legacy-space", "0");
                        // The legacy indent is the distance between the left and first indents,
                        // e.g. left 36 and first 18 gives 18.0pt.
                        String lgIndentVal = Float
                                .toString(Math.abs(levelNode.getIndentValue() - levelNode.getAlignPositionValue()));
                        style.addAttribute("mso-level-legacy-indent", lgIndentVal + "pt");
                    }
                    // Number alignment
                    byte nAlignValue = levelNode.getAlignment();
                    // 0 is left, 1 is center, and any other value is right.
                    String align = nAlignValue == 0 ? "left"
                            : nAlignValue == 1
                                    ? "center" : "right";
                    style.addAttribute("mso-level-number-position", align);
                    // Indents
                    String zoff = Float.toString(levelNode.getIndentValue());
                    style.addAttribute("margin-left", zoff + "pt");

                    float hIndent = levelNode.getAlignPositionValue();
                    // text-indent is first minus left, e.g. first 18 and left 36 gives "-18.0pt",
                    // a hanging indent.
                    String hoff = Float.toString(hIndent - levelNode.getIndentValue());
                    style.addAttribute("text-indent", hoff + "pt");
                    // Font of the number
                    short[] pszFont = levelNode.getTabStops();
                    if (pszFont != null && pszFont.length > 0) {
                        AttributeSet2 attr = new AttributeSet2(pszFont);
                        boolean isChn = false;
                        if (pszText != null && pszText.length > 0) {
                            // Only the first char of the level text decides whether the number is
                            // treated as Chinese text when its font is applied.
                            isChn = FontUtils.isChinese(pszText[0]);
                        }
                        this.baseCell.applyRunStyle(attr, null, style, true, true, isChn, false, "", false);
                    }
                } catch (Exception e) {
                    ObjectLayouter.logException(e);
                } finally {
                    levelVar.add(new CompoundAttribute("style", style));
                }
            }
        }
    }

    /**
     * Writes the head meta tags, the file links, the VML behavior style and, unless plainHtml is
     * set, the WordDocument XML block.
     */
    private void writeHeadMeta(Element head) throws Exception {
        Element metaElement = head.addElement("meta");
        metaElement.addAttribute("http-equiv", "Content-Type");
        // With quoted-printable output, "=" is written already encoded as "=3D".
        if (BackgroundWriter.quotedPrintable) {
            metaElement.addAttribute("content", "text/html; charset=3DGBK",
                    false);
        } else {
            metaElement.addAttribute("content", "text/html; charset=UTF-8",
                    false);
        }

        metaElement = head.addElement("meta");
        metaElement.addAttribute("name", "ProgId");
        metaElement.addAttribute("content", "Word.Document", false);

        metaElement = head.addElement("meta");
        metaElement.addAttribute("name", "Generator");
        metaElement.addAttribute("content", "Microsoft Word 10", false);

        metaElement = head.addElement("meta");
        metaElement.addAttribute("name", "Originator");
        metaElement.addAttribute("content", "Microsoft Word 10", false);

        // Links to the edit time and OLE data files next to the document
        if (basePath.length() > 0) {
            int i = basePath.lastIndexOf(File.separator) + 1;
            if (i < basePath.lastIndexOf(".") && i > 0) {
                String face = "file:///" + basePath.substring(0, i);
                face = face.replace('\\', '/');
                Element linkElement = head.addElement("link");
                linkElement.addAttribute("rel", "Edit-Time-Data");
                linkElement.addAttribute("href", face + "clip_editdata.mso");

                linkElement = head.addElement("link");
                linkElement.addAttribute("rel", "OLE-Object-Data");
                linkElement.addAttribute("href", face + "clip_oledata.mso");
            }
        }
        Element ifElement = head.addIFComment("[if !mso]");
        Element styleElement = ifElement.addElement("style");

        styleElement.addText("V\\:*{behavior:url(#default#VML);}");
        styleElement.addText("O\\:*{behavior:url(#default#VML);}");
        styleElement.addText("W\\:*{behavior:url(#default#VML);}");
        if (!this.output.plainHtml) {
            ifElement = head.addIFComment("[if gte mso 9]");
            Element xmlElement = ifElement.addElement("xml");

            Element wordDocElement = xmlElement
                    .addElement(new QName("WordDocument", this.output.wordNamespace));
            writeViewSettings(wordDocElement);
        }
    }

    /**
     * Writes View, Zoom, grid and Compatibility settings; numeric values are clamped to fixed
     * ranges before they are written.
     */
    private void writeViewSettings(Element e) throws Exception {
        Element viewElement = e.addElement(new QName("View", this.output.wordNamespace));
        int vm = this.document.getViewMode();
        // View mode 2 is "normal", 1 is "masterpages", and anything else is "Print".
        if (vm == 2) {
            viewElement.addText("normal");
        } else if (vm == 1) {
            viewElement.addText("masterpages");
        } else
            viewElement.addText("Print");
        Element zoomElement = e.addElement(new QName("Zoom", this.output.wordNamespace));
        ShapeStyle zoom = cellAttributes.getStyle(document);
        if (zoom != null) {
            int zoomModal = zoom.getType();
            // When the stored zoom belongs to a different view mode, it is replaced by the zoom of
            // the view being exported; that lookup may return null, and then the Zoom element is
            // left empty.
            if (vm != zoomModal) { // use the zoom of the current view mode
                zoom = document.getSystem().getViewManager().getZoomForView(vm);
            }
        }
        if (zoom != null) {
            switch (zoom.getMode()) {
                case 1:
                    zoomElement.addText("BestFit");
                    break;
                case 2:
                    zoomElement.addText("TextFit");
                    break;
                case 3:
                    zoomElement.addText("FullPage");
                    break;
                default:
                    String zoomValue = String.valueOf(zoom.getScale());
                    zoomElement.addText(zoomValue);
                    break;
            }
        }
        // Punctuation kerning
        if (cellAttributes.isPunctuationKerning(document)) {
            e.addElement(new QName("PunctuationKerning", this.output.wordNamespace));
        }
        e.addElement(new QName("DoNotOptimizeForBrowser", this.output.wordNamespace));
        // Vertical spacing
        float floatTemp = cellAttributes.getGridVerticalSpacing(document);
        Element spacingElement = e.addElement(new QName("DrawingGridVerticalSpacing", this.output.wordNamespace));
        // Grid spacing is clamped to the range 0.05 to 1584, e.g. 0 is written as "0.05".
        if (floatTemp < 0.05)
            floatTemp = (float) 0.05;
        else if (floatTemp > 1584)
            floatTemp = 1584;
        spacingElement.addText(Float.toString(floatTemp) + " " + "\u78c5", false);
        // Horizontal spacing
        floatTemp = cellAttributes.getGridHorizontalSpacing(document);
        spacingElement = e.addElement(new QName("DrawingGridHorizontalSpacing", this.output.wordNamespace));
        if (floatTemp < 0.05)
            floatTemp = (float) 0.05;
        else if (floatTemp > 1584)
            floatTemp = 1584;
        spacingElement.addText(Float.toString(floatTemp) + " " + "\u78c5", false);

        if (!cellAttributes.isGridOriginDefault(document)) {
            e.addElement(new QName("UseMarginsForDrawingGridOrigin", this.output.wordNamespace));

            // Grid origin
            floatTemp = cellAttributes.getGridHorizontalOrigin(document);
            spacingElement = e.addElement(new QName("DrawingGridHorizontalOrigin", this.output.wordNamespace));
            // Origins are clamped to the range 0 to 1584.
            if (floatTemp < 0.0)
                floatTemp = 0.00f;
            else if (floatTemp > 1584)
                floatTemp = 1584;
            spacingElement.addText(Float.toString(floatTemp) + " " + "\u78c5", false);

            floatTemp = cellAttributes.getGridVerticalOrigin(document);
            spacingElement = e.addElement(new QName("DrawingGridVerticalOrigin", this.output.wordNamespace));
            if (floatTemp < 0.0)
                floatTemp = 0.00f;
            else if (floatTemp > 1584)
                floatTemp = 1584;
            spacingElement.addText(Float.toString(floatTemp) + " " + "\u78c5", false);
        }

        // Grid display intervals
        int nTemp = cellAttributes.getHorizontalGridEvery(document);

        spacingElement = e.addElement(new QName("DisplayHorizontalDrawingGridEvery", this.output.wordNamespace));
        // Grid display intervals are clamped to the range 0 to 30.
        if (nTemp < 0)
            nTemp = 0;
        else if (nTemp > 30)
            nTemp = 30;
        spacingElement.addText(Integer.toString(nTemp));

        nTemp = cellAttributes.getVerticalGridEvery(document);

        spacingElement = e.addElement(new QName("DisplayVerticalDrawingGridEvery", this.output.wordNamespace));
        if (nTemp < 0)
            nTemp = 0;
        else if (nTemp > 30)
            nTemp = 30;
        spacingElement.addText(Integer.toString(nTemp));

        boolean compat0 = this.cellAttributes.isSpaceForUL(this.document);
        boolean compat1 = this.cellAttributes.isNoTabHangIndent(this.document);
        boolean compat2 = this.cellAttributes.isAlignTablesRowByRow(this.document);
        boolean compat3 = this.cellAttributes.isULTrailSpace(this.document);
        boolean compat4 = this.cellAttributes.isNoHtmlParagraphAutoSpacing(this.document);
        boolean compat5 = this.cellAttributes.isAdjustLineHeightInTable(this.document);
        boolean compat6 = this.cellAttributes.isBalanceSbcsDbcsWidth(this.document);
        boolean compat7 = this.cellAttributes.isDoNotExpandShiftReturn(this.document);
        boolean compat8 = this.cellAttributes.isKeepWrappedTables(this.document);
        boolean compat9 = this.cellAttributes.isDontUseIndentAsNumberingTabStop(this.document);
        boolean compat10 = this.cellAttributes.isFELineBreak11(this.document);
        boolean compat11 = this.cellAttributes.isShapeLayoutLikeWW8(this.document);
        boolean compat12 = this.cellAttributes.isGrowAutofit(this.document);
        boolean compat13 = this.cellAttributes.isWord97LineBreaking(this.document);
        boolean compat14 = this.cellAttributes.isWrapTrailSpaces(this.document);
        boolean compat15 = this.cellAttributes.isAutofitLikeWW11(this.document);

        // The element is written only when at least one setting differs from its default; settings
        // 8 and 12 count as defaults when true, so their absence writes the negated elements
        // BreakWrappedTables and DontGrowAutofit.
        if (compat0 || compat1 || compat2 || compat3 || compat4 || compat5 || compat6
                || compat7 || !compat8
                || compat9 || compat10 || compat11 || !compat12 || compat13 || compat14
                || compat15) {
            Element compats = e.addElement(new QName("Compatibility", this.output.wordNamespace));
            if (compat0)
                compats.addElement(new QName("SpaceForUL", this.output.wordNamespace));
            if (compat1)
                compats.addElement(new QName("NoTabHangIndent", this.output.wordNamespace));
            if (compat2)
                compats.addElement(new QName("AlignTablesRowByRow", this.output.wordNamespace));
            if (compat3)
                compats.addElement(new QName("ULTrailSpace", this.output.wordNamespace));
            if (compat4)
                compats.addElement(new QName("DoNotUseHTMLParagraphAutoSpacing", this.output.wordNamespace));
            if (compat5)
                compats.addElement(new QName("AdjustLineHeightInTable", this.output.wordNamespace));
            if (compat6)
                compats.addElement(new QName("BalanceSingleByteDoubleByteWidth", this.output.wordNamespace));
            if (compat7)
                compats.addElement(new QName("DoNotExpandShiftReturn", this.output.wordNamespace));
            if (!compat8)
                compats.addElement(new QName("BreakWrappedTables", this.output.wordNamespace));
            if (compat9)
                compats.addElement(new QName("DontUseIndentAsNumberingTabStop", this.output.wordNamespace));
            if (compat10)
                compats.addElement(new QName("FELineBreak11", this.output.wordNamespace));
            if (compat11)
                compats.addElement(new QName("ShapeLayoutLikeWW8", this.output.wordNamespace));
            if (!compat12)
                compats.addElement(new QName("DontGrowAutofit", this.output.wordNamespace));
            if (compat13)
                compats.addElement(new QName("UseWord97LineBreakingRules", this.output.wordNamespace));
            if (compat14)
                compats.addElement(new QName("WrapTrailSpaces", this.output.wordNamespace));
            if (compat15)
                compats.addElement(new QName("AutofitLikeWW11", this.output.wordNamespace));

        }

    }

    // Saves the export state before writing a nested story and resets it for that story.
    private void pushState(int nState, long nStart, long nEnd) {
        // Only one level is saved: a second call before popState would overwrite the saved values.
        this.savedState = this.currentState;
        this.currentState = nState;
        this.savedCharStart = this.rangeStart;
        this.savedCharEnd = this.rangeEnd;
        this.rangeStart = nStart;
        this.rangeEnd = nEnd;
        this.layoutData = this.currentCell;
        // The saved copies are cleared first, so popState restores field and bookmark data only
        // when this call actually captured some.
        this.savedPendingSet = false;
        this.savedLongs.clear();
        this.savedOffsetsA.clear();
        this.fieldCodeTable.clear();
        this.htmlState = 0;
        this.depth = 0;
        this.bookmarkState = null;
        this.lineBreaks.clear();
        this.hasPendingText = false;
        this.bookmarkList.clear();
        this.anchorList.clear();
        this.linkList.clear();
        this.hyperLinkList.clear();
        this.fieldList2.clear();
        this.pendingList = null;
        this.openSdtsB.clear();

        if (this.pendingSetSaved) {
            this.savedPendingSet = this.pendingSetSaved;

            // The three field lists are copied in step by index, so they must have the same size.
            int n = this.fieldPositionList.size();
            for (int idx = 0; idx < n; idx++) {
                this.savedLongs.add(this.fieldPositionList.elementAt(idx));
                this.savedOffsetsA.add(this.fieldTypes.get(idx));
                this.fieldCodeTable.add(this.fieldValues.get(idx));
            }
            this.htmlState = this.fieldIndex;
            this.depth = this.fieldDepth;
            this.bookmarkState = this.currentField;
            this.lineBreaks.addAll(this.fieldList);
            // After saving, the live field state is reset, so the nested story starts with no open
            // fields.
            this.pendingSetSaved = false;
            this.fieldPositionList.clear();
            this.fieldTypes.clear();
            this.fieldValues.clear();
            this.fieldIndex = 0;
            this.fieldDepth = 0;
            this.currentField = null;
            this.fieldList.clear();
        }
        // Bookmark state is saved and reset in the same way; pendingNodes is copied into a new
        // Vector rather than shared.
        if (this.enabled) {
            this.hasPendingText = this.enabled;
            this.bookmarkList.addAll(this.activeStarts);
            this.anchorList.addAll(this.activeEnds);
            this.linkList.addAll(this.lineList);
            this.hyperLinkList.addAll(this.markerEnds);
            this.fieldList2.addAll(this.activeNames);
            if (this.pendingNodes != null) {
                this.pendingList = new Vector<>();
                this.pendingList.addAll(this.pendingNodes);
            }
            this.openSdtsB.addAll(this.closedBookmarkNames);
            this.enabled = false;
            this.activeStarts.clear();
            this.activeEnds.clear();
            this.activeNames.clear();
            this.lineList.clear();
            this.markerEnds.clear();
            this.pendingNodes = null;
            this.closedBookmarkNames.clear();
        }
        // The font, table flag, pending styles flag, abort flag and style record are saved and
        // then cleared for the nested story.
        this.currentLink = this.currentFont;
        this.currentFont = null;
        this.commentsWritten = this.baseCell.inTable;
        this.baseCell.inTable = false;
        this.initialized = this.hasPendingStyles;
        this.hasPendingStyles = false;
        this.forceLtr = this.aborted;
        this.aborted = false;
        this.savedStyleRecord = this.baseCell.styleRecord;
        this.baseCell.styleRecord = null;
    }

    // Restores the export state saved by pushState.
    private void popState() {
        // The live field and bookmark state is always cleared, then refilled only from what
        // pushState saved, so anything left open inside the nested story is discarded.
        this.currentState = this.savedState;
        this.rangeStart = this.savedCharStart;
        this.rangeEnd = this.savedCharEnd;
        // currentCell is restored from the value captured by pushState, not from the last cell
        // reached inside the nested story.
        this.currentCell = this.layoutData;
        this.pendingSetSaved = false;
        this.fieldPositionList.clear();
        this.fieldTypes.clear();
        this.fieldValues.clear();

        // Fields
        this.fieldIndex = 0;
        this.fieldDepth = 0;
        this.currentField = null;
        this.fieldList.clear();

        // Bookmarks
        this.enabled = false;
        this.activeStarts.clear();
        this.activeEnds.clear();
        this.lineList.clear();
        this.markerEnds.clear();
        this.activeNames.clear();
        this.pendingNodes = null;
        this.closedBookmarkNames.clear();

        if (savedPendingSet) {
            pendingSetSaved = savedPendingSet;
            for (int idx = 0, l = this.savedLongs.size(); idx < l; idx++) {
                this.fieldPositionList.add(this.savedLongs.elementAt(idx));
                this.fieldTypes.add(this.savedOffsetsA.get(idx));
                this.fieldValues.add(this.fieldCodeTable.get(idx));
            }
            this.fieldIndex = htmlState;
            this.fieldDepth = depth;
            this.currentField = this.bookmarkState;
            this.fieldList.addAll(lineBreaks);
        }

        if (this.hasPendingText) {
            this.enabled = this.hasPendingText;
            this.activeStarts.addAll(this.bookmarkList);
            this.activeEnds.addAll(this.anchorList);
            this.lineList.addAll(this.linkList);
            this.markerEnds.addAll(this.hyperLinkList);
            this.activeNames.addAll(this.fieldList2);
            if (this.pendingList != null) {
                this.pendingNodes = new Vector<>();
                this.pendingNodes.addAll(this.pendingList);
            }

            this.closedBookmarkNames.addAll(this.openSdtsB);
        }
        this.currentFont = this.currentLink;
        this.baseCell.inTable = this.commentsWritten;
        this.hasPendingStyles = this.initialized;
        this.aborted = this.forceLtr;
        this.baseCell.styleRecord = this.savedStyleRecord;
    }
}
