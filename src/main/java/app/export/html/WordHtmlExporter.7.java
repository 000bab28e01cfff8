package app.export.html;

import app.attrs.RowSpanElement;
import app.doc.api.text.CellRef;
import app.doc.api.text.TextRun;
import app.editor.input.TextContent;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;
import app.drawing.reader.ObjectLayouter;
import app.export.util.DocUtil;
import app.format2.IntList;
import app.hyperlink.dialog.BorderState;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.Vector;
import org.milato.Element;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;

public class WordHtmlExporter {

    private WpDocument docContext;
    private DoorData content;
    private DoorData cellRange;
    private Document2 docContext2;
    private AttrStyleManager attrQuery;
    private String fileName;
    private FileOutputStream outputStream;
    private int exportMode;
    private FontStyleWriter cssWriter;
    private Element currentElement2;
    private IntList buffer;
    private int footnoteCount;
    private int endnoteCount;
    private boolean flagP;
    private Element bodyElement;
    private boolean chartsEnabled;
    private Vector paragraphs;
    private Vector bookmarks3 = new Vector<>();
    private boolean exportingNotes;
    private boolean exportingHeaders;
    private IntList cellBounds;
    private int filterCursor;
    private Vector borderList;
    private IntList pageBounds;
    private Vector commentAnchors;
    private IntList imageBounds;
    private IntList indexMapD;
    private boolean autoFilterFlag;
    private Vector drawings = new Vector<>();
    private Vector continuations = new Vector<>();
    private Vector frames = new Vector<>();
    private Vector alignmentList = new Vector<>();
    private Vector commentStarts = new Vector<>();
    private Vector charStack;
    private Vector colorNames = new Vector<>();
    private boolean dirtyFlag;
    private BorderState fontStyles;
    private boolean flagW;
    private boolean firstRow;
    private boolean deleteMarkup;
    private boolean hasComments;
    private Vector cellStyles;
    private Vector cellValues;
    private Vector cellFormulas;
    private Vector anchorStarts;
    private IntList anchorIds2;
    private TreeSet anchorPositions;
    private IntList cellFormats;
    private IntList commentIds;
    private Vector outlineItems;
    private Vector comments;
    private boolean flagB4;
    private boolean compactMode;
    private int commentCounter;
    private ArrayList bookmarks4;
    private HashMap commentLabels;
    protected boolean compactMode2;
    private Calendar calendar;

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
	    RowSpanElement rowSpan = content.getRowSpan();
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
		RowSpanElement rowSpan = content.getRowSpan();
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
	    Element eival = currentElement2.addSpeicalElement("span.msoins", (short)20);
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
		value = colorName(revisionTypes[1]);
		if(value != null)
		    eival.addAttribute("color", value);
	    }
	}
	if(deleteMarkup) {
	    Element eival = currentElement2.addSpeicalElement("span.msodel", (short)20);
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
		value = colorName(revisionTypes[3]);
		if(value != null)
		    eival.addAttribute("color", value);
	    }
	}
    }
}
