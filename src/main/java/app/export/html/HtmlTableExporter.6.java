package app.export.html;

import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.drawing.reader.ObjectLayouter;
import app.export.util.DocUtil;
import app.format2.IntList;
import app.view2.ContentView;
import app.view.text.run.TextRun;
import app.editor.input.TextContent;
import app.style2.WpDocument;
import app.ui.shape.ShapeElement;
import game.commonkit.DlgUtility;
import emo.doors.DoorData;
import emo.doors.DoorItem;
import emo.doors.DoorModel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.Vector;
import org.milato.Element;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;

public class HtmlTableExporter {
        private WpDocument document;
        private DoorData appContext;
        private DoorData context;
        private DoorModel docModel;
        private DocInfo docInfo;
        private DoorItem[] doorItems;
        private long rangeStart;
        private long rangeEnd;
        private int fieldState;
        private ExportSettings context3;
        private FtRangeAttr rangeAttr;
        private long bookmarkPosition = -1L;
        private Vector annotations;
        private Vector bookmarkEnds;
        private Vector bookmarkNames;
        private boolean enabled;
        private Vector activeStarts;
        private Vector activeEnds;
        private Vector markerStarts;
        private Vector markerEnds;
        private Vector activeNames;
        private Vector pendingNodes;
        private Vector closedBookmarkNames = new Vector();
        private boolean hasPendingStyles;
        private Vector bookmarkList = new Vector();
        private Vector queuedItems = new Vector();
        private IntList indexList = new IntList();
        private int firstCount;
        private int secondCount;
        private ExportHelper helper;
        private Vector deferredItems = new Vector();
        private boolean hasFootnotes;
        private boolean hasEndnotes;
        private boolean firstCharPending;
        private boolean commentsActive;
        private Vector commentStarts;
        private Vector commentEnds;
        private Vector commentAnchorIds;
        private Vector commentRangeIds;
        private IntList commentRangeIndexes;
        private IntList commentAnchorIndexes;
        private IntList bookmarkAnchors;
        private Vector bookmarkStack;
        private TreeSet bookmarkPositions;
        private ArrayList commentTimes;
        private HashMap commentLabels;
        private Vector lineList;
        private Calendar calendar;
        private boolean forceInline;
        private NoteWriter noteWriter;
        private boolean sdtPending;
        private Vector pendingRuns;
        private int runCount;
        private long runPosition;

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
                        AppContext2 ctx = this.appContext.getControl().getAppContext();
                        if ((this.fieldState == 5) && !this.forceInline) {
                                NoteWriter writer = new NoteWriter(
                                                this.sdtPending ? 8 : 2, this.docInfo, this);
                                writer.detached = true;
                                writer.write(ctx, parentElement, object, false);
                        } else {
                                if (this.noteWriter == null)
                                        this.noteWriter = new NoteWriter(this.sdtPending ? 8 : 2, this.docInfo, this);
                                else
                                        this.noteWriter.reset(this.sdtPending ? 8 : 2, this.docInfo, this);
                                this.noteWriter.write(ctx, parentElement, object,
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
                        RowSpanElement ptrData = drObjectData.getRowSpan();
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
                                        RowSpanElement ptrData = ((TextContent) drObjectData).getRowSpan();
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
                                                .append(this.commentRangeIndexes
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
                                                        .append(this.bookmarkAnchors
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

}
