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

public class HtmlTableExporter {
   private Element headElement;
   private app.style2.WpDocument document;
   private emo.doors.DataSheet appContext;
   private emo.doors.DataSheet context;
   private emo.doors.SheetData context2;
   private emo.interfaces.spreadsheet.SheetModel sheetModel;
   private app.style2.AttrStyleManager cellAttributes;
   protected emo.doors.AttrTable fontContext;
   private ExportContext docInfo;
   private String basePath;
   private FileOutputStream outputStream;
   private OutputFormat outputFormat;
   private byte exportMode;
   private emo.doors.CellEntry[] docEntries;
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
   private Vector activeNames;
   private Vector pendingNodes;
   private Vector closedBookmarkNames = new Vector<>();
   private boolean bookmarksOpen;
   private app.data.attr.AttrSet currentFont;
   private Vector bookmarks;
   private boolean collecting;
   private Vector fieldPositionList;
   private app.util.ValueList fieldTypes;
   private app.util.ValueList fieldValues;
   private int fieldCount;
   private int fieldIndex;
   private ExportState currentField;
   private Hashtable bookmarkMap;
   private Vector fieldList;
   private boolean hasPendingText;
   private Vector bookmarkList = new Vector<>();
   private Vector anchorList = new Vector<>();
   private Vector linkList = new Vector<>();
   private Vector hyperLinkList = new Vector<>();
   private Vector fieldList2 = new Vector<>();
   private Vector pendingList;
   private Vector openSdtsB = new Vector<>();
   private app.data.attr.AttrSet currentLink;
   private boolean commentsWritten;
   private boolean initialized;
   private boolean savedPendingSet;
   private Vector savedLongs = new Vector<>();
   private app.util.ValueList savedOffsetsA = new app.util.ValueList();
   private app.util.ValueList fieldCodeTable = new app.util.ValueList();
   private int savedOffset;
   private int savedIndex;
   private ExportState htmlState;
   private Vector lineBreaks = new Vector<>();
   private boolean inField;
   private boolean inHyperlink;
   private boolean inListItem;
   private boolean inCommentRange;
   private Vector commentStarts;
   private Vector commentEnds;
   private Vector commentAnchorIds;
   private Vector commentRangeIds;
   private app.util.ValueList commentRangeIndexes;
   private app.util.ValueList commentAnchorIndexes;
   private app.util.ValueList bookmarkAnchors;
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
   private boolean inEndnotes;
   private Element rootElement;
   private int rootDepth;
   private String[] rowNames;
   private int[] colIndexes;
   private emo.doors.CellCache cellCache = new emo.doors.CellCache(24);
   private app.util.ValueList colRangeA;
   private app.util.ValueList colRangeB;
   private app.util.ValueList pendingFlags;
   private int colStart;
   private int colEnd;
   private app.export.style.border.BorderStyleHelper borderStyleHelper = new app.export.style.border.BorderStyleHelper();
   private boolean hasFootnotes;
   private boolean hasEndnotes;
   private boolean hasComments;
   private Vector cellTexts = new Vector<>();
   private Vector endnotes = new Vector<>();
   private int columnCount;
   private int endnoteCount;
   private boolean inFootnote;
   private boolean inEndnote;
   private int footnoteIndex;
   private int endnoteIndex;
   private boolean shapeSelected;
   private app.doc.shape.view.ShapeView currentShape;
   private emo.interfaces.spreadsheet.BorderLookup borderLookup;
   private BackgroundWriter backgroundWriter;
   private boolean backgroundWritten;
   private long lastBreakPosition = -1L;
   private boolean inSdt;
   private boolean hasInlineTables;
   private Vector inlineTables;
   private Vector blockRows;
   private Vector mergedRegions;
   private Vector pendingViews;
   private int writeDepth;
   private long sdtStart;
   private int sdtIndex;
   private app.util.ValueList emptyBorders;
   private Vector annotations2;
   private app.doc.api.text.StyleRecord savedStyleRecord;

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
            this.context = doc.getSheetData();
            this.context2 = this.appContext.getData();
            this.fontContext = this.context2.getAttrTable();
            this.cellAttributes = (app.style2.AttrStyleManager) doc.getStyleManager();
            // These sizes are recorded before any export work, so releaseResources can remove
            // exactly the entries added to tables 48 and 26 afterwards.
            this.pageCount = this.context.getFlags(48);
            this.lastStyleId = this.context.getFlags(26);
            this.context3 = new FontStyleWriter(doc, this.cellAttributes, this.context2, this.context, exportContext.options);
            this.outputFormat = new OutputFormat("  ", false);
            if (BackgroundWriter.gbkEncoding) {
               this.outputFormat.setEncoding("GB2312");
            } else {
               this.outputFormat.setEncoding("UTF-8");
            }

            this.initExport();
            Document htmlDocument = DocumentHelper.createDocument();
            Element root = htmlDocument.addElement(new QName("html", exportContext.namespace));
            exportContext.setRootElement(root);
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

         this.htmlState = null;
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
                  if (this.cellAttributes.getRowSpan(section) == 1) {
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
      String tempPath = app.export.fileio.BitFlags.createTempName(".tmp");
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

}
