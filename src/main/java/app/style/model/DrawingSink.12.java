package app.style.model;

import app.attrs.AttributeSet2;
import app.docx.drawing.DrawingReader;
import app.drawing.reader.ObjectLayouter;
import app.export.html.ColorParser;
import app.export.html.FieldState;
import app.export.html.HtmlDocumentLoader;
import app.format2.IntList;
import app.hyperlink.dialog.BorderState;
import app.numfmt.NumberParser;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.shape.ShapeObject;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import app.editor.input.LockedTextHelper;
import app.ui.shape.ShapeElement;
import color.DocUtil;
import color.IdAllocator;
import doc.parse.rtf.ShapeNode;
import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.uof.handlers.NameUtils;
import emo.spreadsheet.CellEditor2;
import emo.system.AppContext2;
import emo.system.link.ClipItem;
import tools.model.common.DefaultValues;

import java.awt.Color;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import org.ixsator.HTMLParser;
import org.kxml2.io.XmlPullParser;

public class DrawingSink
{
    public DrawingContext context;
    protected AttrTable docModel2;
   
    /** 当前关系容器对象 */
    protected Relationships currentContainer;
    protected DoorData docModel;
    
    protected Document2 docHandler;
    
    protected AppContext2 application;
    
    protected long position;

    protected int columnCount;
    
    protected ShapeNode textState = new ShapeNode();

    protected WpDocument context2;
    protected AttributeSet2 tailEnd = new AttributeSet2(DefaultValues.defaults);
    
    private boolean dirty;

    private CellEditor2 cellInfo;
    protected AttrStyleManager tableModel;

    private int count;
    private Hashtable attrMap2 = new Hashtable();
    private Vector cellList2 = new Vector();

    protected IdAllocator idAllocator = new IdAllocator();

    private int stackDepth;
    private FieldState currentField;
    private Vector fieldStack = new Vector();
    
    private boolean borderFlag;

    private int blockIndex;

    /**
     * Filled in step with bookmarkTexts, so equal indexes describe the same bookmark.
     */
    private Vector bookmarkNames = new Vector();

    private Vector groups = new Vector();

    private Vector bookmarkTexts = new Vector();

    private Hashtable bookmarkStarts = new Hashtable();

    private Hashtable bookmarkEnds = new Hashtable();

    /**
     * Appended together with columnRanges; index i of one pairs with index i of the other.
     */
    private Vector borders = new Vector();

    private Vector columnRanges = new Vector();
    
    private BorderState activeField;

    private int hyperlinkIndex;

    private DrawingReader borderSource;


    private Vector propBookmarks = new Vector();

    private int propBookmarkCount;

    private int sdtDepth;
    
    private IntList flagStack = new IntList();
    
    private IntList clipBounds = new IntList();

    
    private Vector contentStack2 = new Vector();

    private Vector bookmarkStack = new Vector();

    private Vector cellRanges = new Vector();

    /**
     * Maps a content-control depth to a position, read by readBookmarkPosition.
     */
    private Hashtable cellIndex2 = new Hashtable();
    
    private boolean hasDataFields;

    private Vector fieldNames = new Vector();

    private Hashtable bookmarkIds = new Hashtable();

    private boolean skipObjects;

    private boolean optionFlag;

    private boolean modeFlag;
        private AttributeSet2 currentElement = new AttributeSet2(DefaultValues.defaults);

    private int anchorIndex2 = -1;
    
    private IntList anchor = new IntList();
    
    private Vector boxStack = new Vector();
    private Vector elementStack = new Vector();

    /**
     * anchorNames holds the insertion position and anchorIndices the loaded ClipItem at the same
     * index. Both are created on first use.
     */
    private Vector anchorNames;
    private Vector anchorIndices;

    public boolean debugFlag = false;

    private Vector bookmarkNesting = new Vector();

    private int columnIndex2;
    
    /**
     * Loads the file named by the "id" relationship into a ClipItem and records it with the
     * current position. A missing container, id, resolved path or file returns without change, and
     * any exception is swallowed.
     */
    private void importExternalFile(XmlPullParser parser)
    {
        try
        {
            String relId = parser.getAttributeValueINS("id");

            if (currentContainer == null || !ColorParser.isNonEmpty(relId))
                return;

            String path = context.resolveRelativePath(currentContainer, relId, null, 0);
            if (!ColorParser.isNonEmpty(path))return;

            File mhtFile = new File(path);
            if (mhtFile.exists())
            {
                if (new DrawingContext().detectTypeFromZip(mhtFile) == 28)
                {
                    DrawingContext loader = new DrawingContext(mhtFile, 28, null);
                    loader.open();
                    loader.load(application, 2);
                    loader.finish();
                    ClipItem ci = new ClipItem(application);
                    loader.helper.putItem(0L, loader.helper.getPosition(0L), ci);
                    if (anchorNames == null)
                    {
                        anchorNames = new Vector();
                        anchorIndices = new Vector();
                    }
                    anchorNames.addElement(position);
                    anchorIndices.addElement(ci);

                    loader.release();
                }
                else if (new HTMLParser().isHTMLFile(mhtFile))
                {
                    HtmlDocumentLoader loader = new HtmlDocumentLoader(application, mhtFile);
                    loader.openSession();
                    loader.writeToSession(application, 2);
                    loader.closeSession();

                    int status = loader.getStatus();
                    // Only status 15 or 16 records a result; the session is flushed either way.
                    if (status == 15 || status == 16)
                    {
                        ClipItem ci = new ClipItem(application);
                        loader.wordStyles.putItem(0L, loader.wordStyles.getPosition(0L), ci);
                        if (anchorNames == null)
                        {
                            anchorNames = new Vector();
                            anchorIndices = new Vector();
                        }
                        anchorNames.addElement(position);
                        anchorIndices.addElement(ci);
                    }
                    loader.flushSession();
                }
            }
        }
        catch (Exception e)
        {
        }
    }


    private void parseShape(XmlPullParser parser) throws Exception
    {
        String color = parser.getAttributeValueINS("color");
        // extractDir is joined without a separator, so it must already end with one.
        String path = new StringBuilder(String.valueOf(context.extractDir)).append("word/document.xml").toString();
        if (borderSource == null)
        {
            borderSource = new DrawingReader(path, docModel, context2, currentContainer, this, context);
        }
        else
        {
            // The reader is reused; only its relationships are switched, so relationship IDs
            // resolve against the part being read.
            borderSource.setRelations(currentContainer);
        }
        borderSource.readObject(parser);
        
        // 调试
        if(debugFlag){
            Color exitColor = context.parseColor(color);
            
            // An unparsable color falls back to white.
            if(exitColor == null) {
                exitColor = Color.WHITE;
            }
            
            if(docHandler != null) {
                AttrTable tempTable = docHandler.getAttrTable();
                
                context2.applyChange(tempTable.withAttr(268435467, context2.getCaret(), 61,
                        CellAttributes3.setCellStateFull(tempTable, 268435479, -1, false, -1, null, exitColor, 0)));
            }
        }
    }


    private void parseAlternateContent(XmlPullParser parser) throws Exception
    {
        // Reads a Choice and Fallback group up to its closing tag. Choice children are always
        // handled.
        while ((parser.next() != XmlPullParser.END_TAG) || !parser.equalsName("AlternateContent"))
        {
            if (parser.getEventType() == XmlPullParser.START_TAG)
            {
                if (parser.equalsName("Choice"))
                {
                    while ((parser.next() != XmlPullParser.END_TAG) || !parser.equalsName("Choice"))
                    {
                        if (parser.getEventType() == XmlPullParser.START_TAG)
                        {
                            handleElement(parser);
                        }
                    }
                }
                else if (parser.equalsName("Fallback"))
                {
                    // Fallback is read only if the drawing reader has set skipFallback by the time
                    // it is reached. The flag is cleared afterwards, so the next group skips its
                    // Fallback unless the flag is set again.
                    if (borderSource!= null && borderSource.skipFallback)
                    {
                        while ((parser.next() != XmlPullParser.END_TAG) || !parser.equalsName("Fallback"))
                        {
                            if (parser.getEventType() == XmlPullParser.START_TAG)
                            {
                                handleElement(parser);
                            }
                        }
                        borderSource.skipFallback = false;
                    }
                    else
                    {
                        parser.skipSubTree();
                    }
                }
            }
        }
    }

    
    private void parseObject(XmlPullParser parser) throws Exception
    {
        if (skipObjects)
        {
            parser.skipSubTree();
            return;
        }
        context.getStore().attach(docModel.getData().getAttrTable());

        String path = new StringBuilder(String.valueOf(context.extractDir)).append("word/document.xml").toString();
        if (borderSource == null)
        {
            borderSource = new DrawingReader(path, docModel, context2, currentContainer, this, context);
        }
        else
        {
            borderSource.setRelations(currentContainer);
        }
        // The object is read against a copy of the run attributes, so changes made while reading
        // it do not leak into the following text.
        AttributeSet2 old = tailEnd;
        tailEnd = tailEnd.duplicate();
        context.layout = tailEnd;
        context.context = tableModel;

        ShapeObject so = borderSource.readObject(parser);

        // Only objects without a parent are anchored in the text.
        if (so != null && so.getParentObject() == null)
        {
            if (count > 0 && !so.isTableLayout() && so.getLayoutType() != 6 &&
                tableModel.getLevelFor(context2) >= 15)
            {
                so.setTableLayout(true);
            }
            int type = so.getObjectType();
            // When columnCount is not 0, 2 or 7, only objects with layout type 6 and an object
            // type other than 1 or 7 continue.
            if (columnCount != 0 && columnCount != 2 && columnCount != 7)
            {
                if (type == 1 || type == 7 || so.getLayoutType() != 6)
                    return;
            }
            int col = so.getColumnNumber();
            if (col > -1)
            {
                tableModel.setStyleAt(tailEnd, col);
                // A '\b' character stands for the object in the text; position - 1 is taken as its
                // offset and allocated as the object's ID.
                appendText(String.valueOf('\b'), false);
                int start = idAllocator.allocate(position - 1, true);
                so.setPositionID(start);
                if (type == 22 || type == 21)
                {
                    // Types 22 and 21 pass the same ID down to nested objects.
                    ObjectLayouter.setPositionRecursive(so, start);
                }
                if (so.getLayoutType() == 6 && activeField != null)
                {
                    // Inside an active hyperlink field, layout-6 objects carry the current
                    // hyperlink index.
                    so.setHyperLinkPointer(hyperlinkIndex);
                }
            }
        }
        
        // Put back the saved run attributes and clear the context fields set above.
        tailEnd = old;

        context.layout = null;
        context.context = null;
    }

    private boolean isInsideFrame()
    {
        // True only when the innermost field has type 19; an empty stack gives false.
        return (stackDepth > 0 && ((FieldState)fieldStack.elementAt(stackDepth - 1)).type == 19);
    }

    /**
     * Appends a \l switch to the innermost field when its code is 86.
     */
    private void insertListField()
    {
        try
        {
            if (stackDepth <= 0)return;
            currentField = (FieldState)fieldStack.elementAt(stackDepth - 1);
            if (currentField.code != 86)return;
            String str = "\\l \"";

            // i starts at 1, so with no items the switch names 1. Among items the greatest float
            // wins, and ties keep the first. For floats {0.5, 2.0} with ints {3, 4}, the text is
            // \l "4", with a leading space when the field text does not end in one.
            int i = 1, index;
            float max = -1.0f, f;

            short[] attrs = tableModel.getSprmShorts(textState.key);
            if (attrs != null)
            {
                if ((index = SprmUtil.countItems(attrs)) > 0)
                {
                    for (int j = 0; j < index; j++)
                    {
                        if ((f = SprmUtil.floatValueAt(attrs, j)) > max)
                        {
                            i = SprmUtil.intValueAt(attrs, j);
                            max = f;
                        }
                    }
                }
            }

            // A chosen value of 0 adds nothing.
            if (i != 0)
            {
                if (!currentField.text.endsWith(" "))
                    str = new StringBuilder(" ").append(str).toString();
                str = new StringBuilder(String.valueOf(str)).append(String.valueOf(i))
                    .append("\"").toString();
                applyRunStyle(tailEnd, 0);
                addText(tailEnd, str);
            }
        }
        catch (Exception e)
        {
            ObjectLayouter.logException(e);
        }
    }


    private void parseDataFields(XmlPullParser parser) throws Exception
    {
        String name = parser.getNameINS();
        while ((parser.next() != XmlPullParser.END_TAG) || !parser.equalsName(name))
        {
            if (parser.getEventType() == XmlPullParser.START_TAG)
            {
                if (parser.equalsName("dfStart"))
                    parseDataFieldStart(parser);
                else if (parser.equalsName("dfEnd"))
                {
                    String id = parser.getAttributeValueINS("id");
                    if (ColorParser.isNonEmpty(id))
                    {
                        bookmarkEnds.put(id, readBookmarkPosition(parser));
                    }
                }
            }
        }
    }


    private void parseDataFieldStart(XmlPullParser parser) throws Exception
    {
        String id = parser.getAttributeValueINS("id");
        String name = parser.getAttributeValueINS("name");
        if (ColorParser.isNonEmpty(id) && ColorParser.isNonEmpty(name))
        {
            ShapeElement element = new ShapeElement();
            element.setKind(8);
            element.setPrinted(NameUtils.parseBoolean(parser.getAttributeValueINS("hide")));
            element.setPrint(NameUtils.parseBoolean(parser.getAttributeValueINS("print")));
            element.setLocked(NameUtils.parseBoolean(parser.getAttributeValueINS("readOnly")));
            bookmarkNames.add(id);
            bookmarkStarts.put(id, readBookmarkPosition(parser));
            // The stored name carries an "@" prefix.
            name = new StringBuilder("@").append(name).toString();
            element.setName(name);
            bookmarkTexts.add(name);
            // fieldNames marks the id so flushBookmarks reuses this prepared element instead of
            // making a new one.
            fieldNames.addElement(id);

            String boxTag = parser.getNameINS();
            while ((parser.next() != XmlPullParser.END_TAG) || !parser.equalsName(boxTag))
            {
                if ((parser.getEventType() == XmlPullParser.START_TAG) && parser.equalsName("dfTextList"))
                {
                    Vector values = new Vector();

                    while ((parser.next() != XmlPullParser.END_TAG) || !parser.equalsName("dfTextList"))
                    {
                        if ((parser.getEventType() == XmlPullParser.START_TAG)
                            && parser.equalsName("dfText"))
                        {
                            // A dfText without text content adds no value.
                            if (parser.next() == XmlPullParser.TEXT)
                            {
                                values.addElement(parser.getText());
                            }
                        }
                    }

                    int end = values.size();
                    // Tags are set only for a non-empty list.
                    if (end > 0)
                    {
                        element.setTags(context2, (String[])values.toArray(new String[end]));
                    }
                }
            }
            hasDataFields = true;
            bookmarkIds.put(id, element);
        }
    }

    private void parseBookmarkPosition(int type, XmlPullParser parser)
    {
        //若该名称已存在，则在原名称前加“_”
        if (type == 0)
        {
            String id = parser.getAttributeValueINS("id");
            if (ColorParser.isNonEmpty(id))
            {
                // Keys are "prop" plus the id. A key already started gets a single "_" prefix, so
                // a third start with that id overwrites the second.
                String s = String.valueOf(new StringBuilder("prop").append(id).toString());
                if (bookmarkStarts.get(s) != null)
                    s = new StringBuilder("_").append(s).toString();
                bookmarkNames.add(s);
                String str = new StringBuilder("每个人").append("^").append(LockedTextHelper.formatIndex(-1)).toString();
                // propBookmarkCount grows with each start, so every text gets its own trailing
                // number.
                str = new StringBuilder(String.valueOf(str)).append(";").append(propBookmarkCount++).toString();
                bookmarkTexts.add(str);
                bookmarkStarts.put(s, readBookmarkPosition(parser));
                propBookmarks.addElement(s);

                String first = parser.getAttributeValueINS("colFirst");
                String last = parser.getAttributeValueINS("colLast");
                if (ColorParser.isNonEmpty(first) && ColorParser.isNonEmpty(last))
                {
                    // Missing or unparsable column bounds count as 0.
                    int start = NumberParser.parseIntOrDefault(first, 0);
                    int end = NumberParser.parseIntOrDefault(last, 0);
                    borders.add(s);
                    columnRanges.add(new int[]{start, end});
                }
            }
        }
        else
        {
            String id = parser.getAttributeValueINS("id");
            if (ColorParser.isNonEmpty(id))
            {
                String s = String.valueOf(new StringBuilder("prop").append(id).toString());

                // Same single-prefix rule as for starts.
                if (bookmarkEnds.get(s) != null)
                    s = new StringBuilder("_").append(s).toString();

                bookmarkEnds.put(s, readBookmarkPosition(parser));
                // Only keys that resolveColumnBookmarks queued in groups get the column correction
                // below. The end position is recorded either way.
                if (!groups.contains(s))return;
                long start, end;
                int[] range = null;
                if (bookmarkStarts.containsKey(s))
                {
                    start = ((Long)bookmarkStarts.get(s)).longValue();
                    end = ((Long)bookmarkEnds.get(s)).longValue();
                    // Column ranges are consumed in order through columnIndex2, one per corrected
                    // bookmark, not looked up by key.
                    if (columnRanges != null && columnIndex2 < columnRanges.size())
                    {
                        range = (int[])columnRanges.elementAt(columnIndex2);
                        columnIndex2++;
                    }
                }
                else return;
                //书签结束位置与最后一层嵌套的末尾重合时，按列范围修正起止位置
                boolean flag = false;
                // The last entry of bookmarkNesting holds one level's positions: index 0 is its
                // start, the last index its end, and the entries between are column boundaries.
                // For example, with [100, 110, 120, 130] and range {1, 1}, an end of 130 becomes
                // 120 (entry 2) and a start of 100 becomes 110 (entry 1).
                Vector maxCol = (Vector)bookmarkNesting.elementAt(bookmarkNesting.size() - 1);
                int size = maxCol.size();
                if (range!=null)
                {
                    if (size >= 3)
                    {
                        long endPos = ((Long)maxCol.elementAt(size - 1)).longValue();
                        if ((end == endPos) && (range[1] + 1 < size))
                        {
                            endPos = ((Long)maxCol.elementAt(range[1] + 1)).longValue();
                            bookmarkEnds.put(s, endPos);
                            flag = true;
                        }
                    }
                    // The start is snapped only when the end was snapped, so a bookmark whose end
                    // is not on the level end keeps its own start.
                    if (flag)
                    {
                        maxCol = (Vector)bookmarkNesting.elementAt(bookmarkNesting.size() - 1);
                        size = maxCol.size();
                        if (size >= 3)
                        {
                            long startPos = ((Long)maxCol.elementAt(0)).longValue();
                            if ((start == startPos) && range[0] < size)
                            {
                                startPos = ((Long)maxCol.elementAt(range[0])).longValue();
                                bookmarkStarts.put(s, startPos);
                            }
                        }
                    }
                }
            }
        }
    }

    private void parseWordBookmark(int type, XmlPullParser parser)
    {
        if (type == 0)
        {
            String id = parser.getAttributeValue("w:id");
            String name = parser.getAttributeValue("w:name");
            if (ColorParser.isNonEmpty(id) && ColorParser.isNonEmpty(name))
            {
                // A duplicate start id is renamed only when its name is _GoBack. Any other
                // duplicate overwrites the earlier start under the same id.
                if (bookmarkStarts.get(id) != null)
                    if(name.equals("_GoBack")){
                        id = new StringBuilder("_GoBack").append(id).toString();
                    }
                bookmarkNames.add(id);
                bookmarkTexts.add(name);
                bookmarkStarts.put(id, readBookmarkPosition(parser));
                String first = parser.getAttributeValue("w:colFirst");
                String last = parser.getAttributeValue("w:colLast");
                if (ColorParser.isNonEmpty(first) && ColorParser.isNonEmpty(last))
                {
                    int start = NumberParser.parseIntOrDefault(first, 0);
                    int end = NumberParser.parseIntOrDefault(last, 0);
                    borders.add(id);
                    columnRanges.add(new int[]{start, end});
                }
            }
        }
        else
        {
            String id = parser.getAttributeValue("w:id");
            if (ColorParser.isNonEmpty(id))
            {
                // A second end for the same id is stored under the _GoBack-prefixed key, matching
                // the renamed start.
                if (bookmarkEnds.get(id) != null)
                    id = new StringBuilder("_GoBack").append(id).toString();
                bookmarkEnds.put(id, readBookmarkPosition(parser));
            }
        }
    }
    
    private long readBookmarkPosition(XmlPullParser parser)
    {
        // A bookmark normally takes the current position.
        long pos = position;
        String attribute = parser.getAttributeValue("w:displacedByCustomXml");
        // When displaced by custom XML, the position stored for the current sdtDepth is used, but
        // only if it lies before the current position. At depth 0 a "next" displacement keeps the
        // current position.
        if (ColorParser.isNonEmpty(attribute))
        {
            Long value = (Long)cellIndex2.get(sdtDepth);
            if (value != null && value.longValue() < position)
            {
                if (sdtDepth != 0 || !attribute.equals("next"))
                    pos = value.longValue();
            }
        }
        return pos;
    }


    private void flushBookmarks()
    {
        try
        {
            int end;
            if ((end = bookmarkNames.size()) > 0)
            {
                String name, text;
                Vector extra = new Vector();

                // Index i of bookmarkNames belongs to index i of bookmarkTexts. Bookmarks lacking
                // a start or an end are dropped here.
                for (int i = 0; i < end; i++)
                {
                    name = (String)bookmarkNames.elementAt(i);
                    text = (String)bookmarkTexts.elementAt(i);
                    // The _GoBack bookmark becomes no element. It sets the range on context2, and
                    // a later _GoBack overwrites an earlier one.
                    if (text.equals("_GoBack") && bookmarkStarts.containsKey(name) &&
                        bookmarkEnds.containsKey(name))
                    {
                        context2.setFlag(true);
                        context2.setStartPos(((Long)bookmarkStarts.get(name)).longValue());
                        context2.setEndPos(((Long)bookmarkEnds.get(name)).longValue());
                    }
                    else if (text != null && bookmarkStarts.containsKey(name) &&
                             bookmarkEnds.containsKey(name))
                    {
                        long start = ((Long)bookmarkStarts.get(name)).longValue(),
                            end2 = ((Long)bookmarkEnds.get(name)).longValue();
                        // An end before the start, or in another 2^60 segment than the start,
                        // collapses to the start, so the bookmark becomes empty rather than
                        // crossing segments.
                        if (start > end2 || !isSameSegment(start, end2))
                            end2 = start;

                        ShapeElement element;
                        boolean sign = false;
                        if (hasDataFields && fieldNames.contains(name))
                        {
                            element = (ShapeElement)bookmarkIds.get(name);
                            // A locked data field allocates its start with true and its end with
                            // false; an unlocked one does the reverse.
                            boolean flag = element.isLocked();
                            element.setStart(idAllocator.allocate(start, flag));
                            element.setEnd(idAllocator.allocate(end2, !flag));
                        }
                        else
                        {
                            element = new ShapeElement();
                            int index;
                            if ((index = propBookmarks.indexOf(name)) >= 0)
                            {
                                element.setKind(7);
                                sign = true;
                                // A kind 7 range allocates its end with sign true, unless the end
                                // falls exactly on the end of the run holding the preceding
                                // character. Empty ranges keep true.
                                if (start < end2)
                                {
                                    if (end2 == context2.getRunAt(end2 - 1).endOf(context2))
                                        sign = false;
                                }

                                // Removing the matched name means a repeated name is treated as a
                                // prop bookmark only once.
                                propBookmarks.removeElementAt(index);
                            }
                            else
                            {
                                int type = DocUtil.typeOf(text);
                                element.setKind(type);

                                if (type == 14)
                                {
                                    // Type 14 texts drop their first three characters before being
                                    // used as the name.
                                    text = String.valueOf(text.substring(3));
                                }
                            }
                            element.setName(text);
                            element.setStart(idAllocator.allocate(start, false));
                            element.setEnd(idAllocator.allocate(end2, sign));
                        }
                        extra.add(element);
                    }
                }

                if (extra.size() > 0)
                {
                    DocUtil.applyElements(extra, context2, docModel);
                }
            }
        }
        catch (Exception e)
        {
        }
    }


    // 两个位置是否位于同一个 2^60 区段内
    private boolean isSameSegment(long start, long end)
    {
        boolean ok = false;

        // The segments are [0, 2^60), [2^60, 2^61), [2^61, 3·2^60), [3·2^60, 2^62), [2^62, 5·2^60)
        // and everything from 5·2^60 up. Negative values match no branch and give false. For
        // example, 5 and 2^60 lie in different segments, so the result is false.
        if (start >= 0 && start < 1152921504606846976L && end >= 0 && end < 1152921504606846976L)
        {
            ok = true;
        }
        else if (start >= 1152921504606846976L && start < 2305843009213693952L && end >= 1152921504606846976L &&
                 end < 2305843009213693952L)
        {
            ok = true;
        }
        else if (start >= 2305843009213693952L && start < 3458764513820540928L && end >= 2305843009213693952L &&
                 end < 3458764513820540928L)
        {
            ok = true;
        }
        else if (start >= 3458764513820540928L && start < 4611686018427387904L && end >= 3458764513820540928L &&
                 end < 4611686018427387904L)
        {
            ok = true;
        }
        else if (start >= 4611686018427387904L && start < 5764607523034234880L && end >= 4611686018427387904L &&
                 end < 5764607523034234880L)
        {
            ok = true;
        }
        else if (start >= 5764607523034234880L && end >= 5764607523034234880L)
        {
            ok = true;
        }
        return ok;
    }


    /**
     * Snaps column-ranged bookmarks to column boundaries in the nesting level whose end matches.
     * Starts that have no end yet are queued in groups, and the nesting list is kept, so
     * parseBookmarkPosition can correct them when the end arrives.
     */
    private void resolveColumnBookmarks(Vector bookmarkNesting)
    {
        try
        {
            int size = borders.size();

            if (size > 0)
            {
                this.bookmarkNesting = bookmarkNesting;
                int last = 0;
                for (int i = 0; i < size; i++)
                {
                    String key = (String)borders.elementAt(i);

                    if (bookmarkStarts.containsKey(key) && bookmarkEnds.containsKey(key))
                    {
                        long start = ((Long)bookmarkStarts.get(key)).longValue();
                        long end = ((Long)bookmarkEnds.get(key)).longValue();
                        int[] tuple = (int[])columnRanges.elementAt(i);
                        last = i;
                        boolean sign = false;
                        int k = bookmarkNesting.size();
                        // The first level whose last entry equals the end wins. The start is then
                        // matched only against entry 0 of each level.
                        for (int j = 0; j < k; j++)
                        {
                            Vector temp = (Vector)bookmarkNesting.elementAt(j);
                            int n = temp.size();
                            if (n >= 3)
                            {
                                // Index tuple[1] + 1 must lie inside the level, because entry 0
                                // holds the level start. For tuple {0, 2} and a level of size 5,
                                // an end equal to entry 4 moves to entry 3.
                                if (end == ((Long)temp.elementAt(n - 1)).longValue() && tuple[1] + 1 < n)
                                {
                                    end = ((Long)temp.elementAt(tuple[1] + 1)).longValue();

                                    bookmarkEnds.put(key, end);
                                    sign = true;
                                    break;
                                }
                            }
                        }

                        if (sign)
                        {
                            k = bookmarkNesting.size();
                            for (int j = 0; j < k; j++)
                            {
                                Vector temp = (Vector)bookmarkNesting.elementAt(j);
                                int n = temp.size();
                                if (n >= 3)
                                {
                                    if (start == ((Long)temp.elementAt(0)).longValue() && tuple[0] < n)
                                    {
                                        start = ((Long)temp.elementAt(tuple[0])).longValue();

                                        bookmarkStarts.put(key, start);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    else if (bookmarkStarts.containsKey(key) && !bookmarkEnds.containsKey(key))
                    {
                        groups.add(key);
                    }
                }

                if (count <= 1)
                {
                    borders.clear();
                    while (last < 0)
                        columnRanges.remove(last--);
                }
            }
        }
        catch (Exception e)
        {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Returns false only when the link was written as a Hyperlink field command. Every other path,
     * including exceptions, returns true.
     */
    private boolean parseHyperlink(XmlPullParser parser)
    {
        try
        {
            String str = parser.getAttributeValue("r:id");

            String anchor = parser.getAttributeValue("w:anchor");

            String tip = parser.getAttributeValue("tooltip");

            if (borderFlag)
            {
                boolean valid = false;
                String target = null;

                // In this mode a w:anchor wins over the r:id target.
                if (ColorParser.isNonEmpty(anchor))
                {
                    valid = true;
                    target = anchor;
                }
                else if (ColorParser.isNonEmpty(str) && currentContainer != null && currentContainer.hasRelationships())
                {
                    target = currentContainer.findRelationship(str).getTarget();
                    if (ColorParser.isNonEmpty(target))
                    {
                        valid = true;
                        if (target.indexOf("mailto:") < 0)
                        {
                            if (target.startsWith("file:///"))
                            {
                                target = target.substring(8);
                            }
                            else if (target.startsWith("file://"))
                                target = target.substring(7);
                            else if (target.startsWith("file:/"))
                                target = target.substring(6);
                            // Only %20 is decoded.
                            target = target.replaceAll("%20", " ");
                            if (ColorParser.isNonEmpty(anchor))
                            {
                                target = new StringBuilder(String.valueOf(target)).append("#").append(anchor)
                                        .toString();
                            }
                        }
                    }
                }
                if (valid)
                {

                    String cmd = new StringBuilder("Hyperlink \\l \"").append(target).append("\"")
                            .toString();

                    if (ColorParser.isNonEmpty(tip))
                    {
                        cmd = new StringBuilder(String.valueOf(cmd)).append(" ").append("\\o").append(" ")
                                .append("\"").append(tip).append("\"").toString();
                    }
                    addHyperlinkCommand(cmd, parser);
                    return false;
                }
            }

            if (ColorParser.isNonEmpty(str))
            {
                if (currentContainer != null && currentContainer.hasRelationships())
                {
                    str = currentContainer.findRelationship(str).getTarget();
                    if (ColorParser.isNonEmpty(str))
                    {
                        int type;
                        // mailto targets keep their form and get type 3. Other targets get type 0,
                        // with any anchor after "#". An anchor alone gives type 1.
                        if (str.indexOf("mailto:") >= 0)
                            type = 3;
                        else
                        {
                            type = 0;
                            if (str.startsWith("file:///"))
                            {
                                str = str.substring(8);
                            }
                            else if (str.startsWith("file://"))
                            {
                                str = str.substring(7);
                            }
                            else if (str.startsWith("file:/"))
                            {
                                str = str.substring(6);
                            }
                            str = str.replaceAll("%20", " ");
                            if (ColorParser.isNonEmpty(anchor))
                            {
                                str = new StringBuilder(String.valueOf(str)).append("#").append(anchor)
                                        .toString();
                            }
                        }
                        addField(type, str, tip);
                    }
                }
            }
            else
            {
                if (ColorParser.isNonEmpty(anchor))
                {
                    addField(1, anchor, tip);
                }
            }
        }
        catch (Exception e)
        {
        }
        return true;
    }

}
