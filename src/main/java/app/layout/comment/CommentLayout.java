/*
 * Collects revision authors from a document range into a table on a ViewFilter (getRowSpans) and
 * later rewrites the keys in revision records to this document's author indexes (applyRange). It
 * also keeps a list of selected RulerIndentMarker objects, chosen from the caret, the selection
 * ranges or a point hit test, and switches each marker's mode as it enters or leaves that list.
 * After attach has bound a PageLayoutView, updateLayout scans the page's CellBorder children for
 * shapes or comments and fires a whole-document change when that presence flips. The
 * suppressUpdate flag is shared: setSuppressUpdate sets it, the next updateLayout consumes it, and
 * every state callback clears it.
 */
package app.layout.comment;

import app.attrs.CellCursor;
import app.attrs.ChangeEvent2;
import app.view.FrameBlock;
import app.doc.util.EditorHelper;
import app.doc.util.StateListener;
import app.doc.util.TextEditor;
import app.editor.input.ClipSession;
import app.editor.input.SelectionUtil;
import app.style2.AttrStyleManager;
import app.style2.CommentRangeTracker;
import app.style2.RevisionTracker;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.text.layout3.Anchor;
import app.text.layout3.CellBorder;
import app.text.layout3.DrawObjectFactory;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageLayoutView;
import app.text.layout3.RulerIndentMarker;
import app.text.run.AttrOps;
import app.text.run.LayoutEvent;
import app.view.text.caret.CaretState;
import app.doc.model.DocumentModel;
import app.api.kit.model.ShapeEditHandler;
import app.doc.model.TextEvent;
import app.doc.model.TextRun;
import app.doc.model.ViewFilter;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import doc.api.model.view.LineChain;
import emo.system.AppContext2;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * One instance serves as the document handler of kind 22 (attach casts doc.getHandler(22) to this
 * class) and as a listener on the page view and the editor component.
 */
public class CommentLayout implements ShapeEditHandler, LineChain, StateListener {
    protected DocumentModel document;
    private RevisionTracker attributes;
    private CommentRangeTracker tracker;
    /**
     * Markers currently selected; each one is given marker mode 1 or 2 as it is added, and
     * clearSelection puts them back to mode 0.
     */
    private List selected = new ArrayList();
    /**
     * The single frame block drawn highlighted, or null; only setHighlight and clearHighlight
     * change it, so at most one block carries highlight 1 through them.
     */
    private FrameBlock highlight;
    /**
     * Outcome of the previous updateLayout scan; updateLayout fires an update only when the new
     * scan differs from this.
     */
    private boolean hasComments;
    /**
     * Set only by attach; while it is null, updateLayout returns at once.
     */
    private PageLayoutView pageView;
    /**
     * One-shot flag: when set, the next updateLayout stores the new scan result but skips
     * fireUpdate and the editor refresh.
     */
    private boolean suppressUpdate;

    /**
     * Creates the tracker on first use, so every caller shares one CommentRangeTracker per layout.
     */
    public CommentRangeTracker getTracker() {
        if (this.tracker == null) {
            this.tracker = new CommentRangeTracker();
        }

        return this.tracker;
    }

    /**
     * The document must be a WpDocument; any other DocumentModel fails the cast here with a
     * ClassCastException.
     */
    public CommentLayout(DocumentModel document) {
        this.document = document;
        this.attributes = ((WpDocument)document).getRevisionTracker();
    }

    /**
     * Drops the document and revision tracker; selection and layout methods read both fields, so
     * they would hit a null reference after this call.
     */
    @Override
    public void dispose() {
        this.document = null;
        this.attributes = null;
    }

    @Override
    public DocumentModel getDocument() {
        return this.document;
    }

    @Override
    public int getPriority() {
        // The same value 22 is returned by getKind, passed to filter.setModified in getRowSpans
        // and used by attach to look this handler up.
        return 22;
    }

    @Override
    public int getKind() {
        return 22;
    }

    @Override
    public void onRangeChanged(long start, long end) {
    }

    @Override
    public long measureRange(long start, long length) {
        // Range lengths are reported unchanged; this handler adds or removes no positions.
        return length;
    }

    /**
     * Runs only when start and start + length both lie inside the area that contains start;
     * otherwise it returns null and leaves the filter alone. It walks the runs with a cursor, and
     * for each revision record it files the author under the record's key. The paragraph's and
     * section's records are added when the walk reaches their start. The return value is always
     * null; the result is the table placed on the filter, which applyRange reads back.
     */
    @Override
    public int[][] getRowSpans(DocumentModel doc, long start, long length, ViewFilter filter) {
        if (start >= doc.getAreaStart(start) && start + length <= doc.getAreaEnd(start)) {
            AttrStyleManager styles = (AttrStyleManager)doc.getStyleManager();
            Hashtable authors = new Hashtable();
            long pos = start;
            TextRun paragraph = doc.getParagraphAt(pos);
            if (paragraph == null) {
                return null;
            } else {
                long paragraphStart = paragraph.getStart(doc);
                // Section records are tracked only at the top level (type bits 0); elsewhere
                // section stays null and the sectionStart/sectionEnd placeholders are never read.
                boolean atTopLevel = TextEditUtil.getTypeBits(pos) == 0L;
                TextRun section = null;
                long sectionStart = pos;
                long sectionEnd = pos + 1L;
                if (atTopLevel) {
                    section = doc.getSectionAt(pos);
                    sectionStart = section.getStart(doc);
                    sectionEnd = section.getEnd(doc);
                }

                CellCursor cursor = doc.createCursor(pos);
                // Keeps the last non-null cursor so it can still be released after next() has
                // returned null at the end of the walk.
                CellCursor lastCursor = cursor;

                while(pos < start + length) {
                    TextRun run = cursor != null ? cursor.current() : null;
                    // A missing run ends the walk early with null, and the authors gathered so far
                    // are discarded without reaching the filter.
                    if (run == null) {
                        CellCursor.release(lastCursor);
                        return null;
                    }

                    // The paragraph is refreshed when the cursor crosses into a new parent; the
                    // section is looked up again only once that paragraph starts at or after the
                    // current section's end.
                    if (paragraph != cursor.getParent()) {
                        paragraph = cursor.getParent();
                        paragraphStart = paragraph.getStart(doc);
                        if (section != null && paragraphStart >= sectionEnd) {
                            section = doc.getSectionAt(paragraphStart);
                            sectionStart = section.getStart(doc);
                            sectionEnd = section.getEnd(doc);
                        }
                    }

                    int[] marks = styles.getRevisions(run);
                    int count = styles.countRecords(marks);

                    for(int index = 0; index < count; ++index) {
                        // Records are four ints wide and the key is the first int of each, so
                        // record index 2 reads its key from marks[8].
                        int key = marks[4 * index];
                        String author = styles.getRevisionAuthor(marks, index);
                        if (author != null) {
                            // putIfAbsent keeps the first author seen for a key, so later runs
                            // with the same key cannot replace it.
                            this.putIfAbsent(authors, author, key);
                        }
                    }

                    // Paragraph revision records are read once, when the walk is at the
                    // paragraph's first position, and only the first record is used.
                    if (pos == paragraphStart) {
                        int[] paragraphMarks = styles.getRevisions(paragraph);
                        if (styles.countRecords(paragraphMarks) > 0) {
                            int key = paragraphMarks[0];
                            String author = styles.getRevisionAuthor(paragraphMarks, paragraphMarks[0]);
                            if (author != null) {
                                this.putIfAbsent(authors, author, key);
                            }
                        }
                    }

                    // Section records are likewise read once per section, at its start, and only
                    // when the walk is at the top level.
                    if (section != null && pos == sectionStart) {
                        int[] sectionMarks = styles.getRevisions(section);
                        if (styles.countRecords(sectionMarks) > 0) {
                            int key = sectionMarks[0];
                            String author = styles.getRevisionAuthor(sectionMarks, sectionMarks[0]);
                            if (author != null) {
                                this.putIfAbsent(authors, author, key);
                            }
                        }
                    }

                    // The next position comes from the cursor's own end, so the walk moves run by
                    // run and may end past start + length.
                    pos = cursor.getEndPosition();
                    cursor = cursor.next();
                    lastCursor = cursor != null ? cursor : lastCursor;
                }

                CellCursor.release(lastCursor);
                // An empty table leaves the filter's table and modified flag unchanged.
                if (authors.size() > 0) {
                    filter.setPropTable(authors);
                    filter.setModified(true, 22);
                }

                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public int[][] getColumnSpans(DocumentModel doc, long start, long length, ViewFilter filter) {
        // Columns are handled exactly as rows: the same author collection runs on the same filter.
        return this.getRowSpans(doc, start, length, filter);
    }

    /**
     * Rewrites author keys in pasted marks from the source document's keys to this document's
     * author indexes, using the table that getRowSpans stored on the filter.
     */
    @Override
    public void applyRange(DocumentModel doc, long start, long length, ViewFilter filter) {
        int docType = doc.getDocType();
        // Only text document types and type 13 are remapped; any other type returns without
        // reading the filter.
        if (SelectionUtil.isTextType(docType) || docType == 13) {
            AttrStyleManager styles = (AttrStyleManager)doc.getStyleManager();
            Hashtable authors = filter.getPropTable();
            // With no table, or an empty one, nothing is rewritten, not even the table itself.
            if (authors != null && authors.size() != 0) {
                Enumeration keys = authors.keys();

                // replace each copied author name by its index in this document
                while(keys.hasMoreElements()) {
                    Integer key = (Integer)keys.nextElement();
                    String author = (String)authors.get(key);
                    if (author != null) {
                        // The index comes from the target document's revision tracker, and it
                        // replaces the name in place, so after this loop the table maps keys to
                        // Integer indexes rather than to Strings.
                        int authorIndex = ((WpDocument)doc).getRevisionTracker().authorIndex(author);
                        authors.put(key, new Integer(authorIndex));
                    }
                }

                // In a locked document the table is still rewritten but no record in the document
                // is touched.
                if (!doc.isLocked()) {
                    long pos = start;
                    TextRun paragraph = doc.getParagraphAt(pos);
                    if (paragraph != null) {
                        long paragraphStart = paragraph.getStart(doc);
                        boolean atTopLevel = TextEditUtil.getTypeBits(pos) == 0L;
                        TextRun section = null;
                        long sectionStart = pos;
                        long sectionEnd = pos + 1L;
                        if (atTopLevel) {
                            section = doc.getSectionAt(pos);
                            sectionStart = section.getStart(doc);
                            sectionEnd = section.getEnd(doc);
                        }

                        CellCursor cursor = doc.createCursor(pos);
                        CellCursor lastCursor = cursor;

                        while(pos < start + length) {
                            TextRun run = cursor != null ? cursor.current() : null;
                            if (run == null) {
                                CellCursor.release(lastCursor);
                                return;
                            }

                            if (paragraph != cursor.getParent()) {
                                paragraph = cursor.getParent();
                                paragraphStart = paragraph.getStart(doc);
                                if (section != null && paragraphStart >= sectionEnd) {
                                    section = doc.getSectionAt(paragraphStart);
                                    sectionStart = section.getStart(doc);
                                    sectionEnd = section.getEnd(doc);
                                }
                            }

                            int[] marks = styles.getRevisions(run);
                            int count = styles.countRecords(marks);
                            // Attribute 16042 of the run supplies the flags that ClipSession.Marks
                            // checks per record index; a record whose index is reported as marked
                            // is left unchanged.
                            int flags = styles.getAttrValue(run.getAttrs(), 16042);

                            for(int index = 0; index < count; ++index) {
                                if (!ClipSession.Marks.isMarked(flags, index)) {
                                    // Example: with the table {5 -> 2}, a record keyed 5 becomes
                                    // 2, while a key missing from the table becomes
                                    // Integer.MIN_VALUE through lookupValue.
                                    marks[4 * index] = this.lookupValue(authors, marks[4 * index]);
                                    ClipSession.Marks.mark(flags, index);
                                }
                            }

                            if (pos == paragraphStart) {
                                int[] paragraphMarks = styles.getRevisions(paragraph);
                                if (styles.countRecords(paragraphMarks) > 0) {
                                    // The paragraph's first record is gated by the paragraph's own
                                    // 16042 flags, read apart from the run's flags.
                                    int paragraphFlags = styles.getAttrValue(paragraph.getAttrs(), 16042);
                                    if (!ClipSession.Marks.isMarked(paragraphFlags, 0)) {
                                        paragraphMarks[0] = this.lookupValue(authors, paragraphMarks[0]);
                                        ClipSession.Marks.mark(paragraphFlags, 0);
                                    }
                                }
                            }

                            if (section != null && pos == sectionStart) {
                                int[] sectionMarks = styles.getRevisions(section);
                                if (styles.countRecords(sectionMarks) > 0) {
                                    // The section's first record is remapped with no flags check,
                                    // each time the walk reaches a section start.
                                    sectionMarks[0] = this.lookupValue(authors, sectionMarks[0]);
                                }
                            }

                            pos = cursor.getEndPosition();
                            cursor = cursor.next();
                            lastCursor = cursor != null ? cursor : lastCursor;
                        }

                        CellCursor.release(lastCursor);
                    }
                }
            }
        }
    }

    /**
     * The key is checked by hasKey's linear scan before insertion, so the first author stored for
     * a key wins.
     */
    private void putIfAbsent(Hashtable table, String author, int key) {
        if (!this.hasKey(table, key)) {
            table.put(new Integer(key), author);
        }

    }

    /**
     * Compares each key's int value in turn; the cost is linear in the table size, and it returns
     * false for an empty table.
     */
    private boolean hasKey(Hashtable table, int key) {
        Enumeration keys = table.keys();
        boolean found = false;

        while(keys.hasMoreElements()) {
            if (((Integer)keys.nextElement()).intValue() == key) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Returns the value stored under the matching key, unboxed, or Integer.MIN_VALUE when no key
     * matches. The value must be an Integer, which holds once applyRange has replaced the names.
     */
    private int lookupValue(Hashtable table, int key) {
        Enumeration keys = table.keys();

        Integer current;
        do {
            if (!keys.hasMoreElements()) {
                return Integer.MIN_VALUE;
            }

            current = (Integer)keys.nextElement();
        } while(current.intValue() != key);

        return (Integer)table.get(current);
    }

    public void selectOnClick(CellBorder border, TextEditor editor) {
        // In batch mode no marker is ever selected or cleared by a click.
        if (AppContext2.batchMode) {
            return;
        }

        List markers = border.getMarkers();
        if (markers == null || markers.size() <= 0) {
            return;
        }

        AttrStyleManager styles = (AttrStyleManager)this.document.getStyleManager();
        int mode = this.document.getViewMode();
        // In view modes 1 and 3 a click only clears the selection.
        if (mode != 1 && mode != 3) {
            long caretPos = editor.getCaret().getDot();
            long[] ranges = editor.getSelectionRanges();
            if (ranges != null) {
                this.clearSelection();

                // ranges[0] holds the count and range i occupies ranges[2i+2] and ranges[2i+3];
                // ranges[1] is not read. For {2, x, 10, 20, 30, 40} the ranges are 10–20 and
                // 30–40. The loop stops early once selectInRange returns 2, meaning a whole marker
                // was selected.
                for(int index = 0; index < ranges[0] && this.selectInRange(ranges[(index + 1) * 2], ranges[(index + 1) * 2 + 1], editor) != 2; ++index) {
                }
            } else {
                // With no multi-range selection the caret position decides the selection; the list
                // is not cleared first on this path.
                this.selectAtPosition(caretPos, editor);
            }
        } else {
            this.clearSelection();
        }

    }

    public void selectRange(long start, long end, TextEditor editor, boolean keep) {
        // The earlier state is captured before any clearing, so a repaint still happens when a
        // selection is cleared and nothing new is picked.
        boolean hadSelection = this.selected.size() > 0;
        if (!keep) {
            this.clearSelection();
        }

        AttrStyleManager styles = (AttrStyleManager)this.document.getStyleManager();
        int mode = this.document.getViewMode();
        if (mode != 1 && mode != 3) {
            // The ends are put in order first, so selectRange(20, 10, ...) searches 10–20.
            this.selectInRange(start <= end ? start : end, start <= end ? end : start, editor);
            if (hadSelection || this.selected.size() > 0) {
                editor.repaint();
            }
        } else {
            this.clearSelection();
        }

    }

    /**
     * First checks the markers on the anchor at the caret. A type 1 or 2 marker containing the
     * caret offset is selected alone in mode 2. A marker spanning pos, or a type 1 or 2 marker
     * containing the caret with its trailing flag, is also selected in mode 2, and
     * selectInRange(pos, pos) may then add more. Only when no marker is selected does it fall back
     * to the revision records at pos.
     */
    private void selectAtPosition(long pos, TextEditor editor) {
        CaretState caret = editor.getCaret();
        long caretPos = caret.getDot();
        boolean leading = caret.isLeading();
        boolean matchCaret = true;
        Anchor anchor = LayoutUtils.getNodeAtOffset(editor, caretPos, leading);
        if (anchor == null) {
            return;
        }

        List markers = anchor.getMarkers();
        if (markers != null && markers.size() > 0) {
            Iterator iterator = markers.iterator();

            while(iterator.hasNext()) {
                RulerIndentMarker marker = (RulerIndentMarker)iterator.next();
                if ((marker.getShapeType() == 1 || marker.getShapeType() == 2) && marker.containsOffset(caretPos, matchCaret)) {
                    this.clearSelection();
                    marker.setMarkerMode(2);
                    this.selected.add(marker);
                    return;
                }

                if (matchCaret) {
                    if (marker.getStart(this.document) <= pos && marker.getEnd(this.document) > pos || (marker.getShapeType() == 1 || marker.getShapeType() == 2) && marker.contains(caretPos, caret.isTrailing())) {
                        this.clearSelection();
                        marker.setMarkerMode(2);
                        this.selected.add(marker);
                        this.selectInRange(pos, pos, editor);
                        return;
                    }

                    continue;
                }

                if (pos != marker.getStart(this.document) && pos != marker.getEnd(this.document)) {
                    continue;
                }

                marker.setMarkerMode(1);
                this.selected.add(marker);
            }

            if (this.selected != null && this.selected.size() > 0) {
                return;
            }
        }

        AttrStyleManager styles = (AttrStyleManager)this.document.getStyleManager();
        TextRun run = this.document.getLeafElement(pos);
        TextRun paragraph = this.document.getParagraphAt(pos);
        int[] marks = styles.getRevisions(run);
        if (marks != null) {
            int count = styles.countRecords(marks);

            for(int index = 0; index < count; ++index) {
                byte type = (byte)styles.getRecordValue(marks, index);
                // Falls back per record: every record that is neither type 1 nor type 2 and whose
                // author isHidden reports true is selected through its boundary.
                if (type != 1 && type != 2 && this.attributes.isAuthorHidden(this.attributes.getAuthorIndex(marks, index))) {
                    this.selectByType(pos, type, editor);
                }
            }
        }

        int[] paragraphMarks = styles.getRevisions(paragraph);
        // A hidden author on the paragraph's first record selects the marker of type 17 at its
        // boundary.
        if (paragraphMarks != null && this.attributes.isAuthorHidden(this.attributes.getAuthorIndex(paragraphMarks, 0))) {
            this.selectByType(pos, (byte)17, editor);
        }

    }

    /**
     * Asks the tracker where the revision of this type begins, then picks the first marker on the
     * anchor at that offset with the same shape type and a start equal to the boundary. It returns
     * 1 when one is selected in mode 1, otherwise 0. The anchor lookup result is used without a
     * null check.
     */
    private int selectByType(long pos, byte type, TextEditor editor) {
        long boundary = this.getTracker().getBoundary(this.document, pos, type);
        List markers = LayoutUtils.getNodeAtOffset(editor, boundary, false).getMarkers();
        int result = 0;
        if (markers != null) {
            Iterator iterator = markers.iterator();

            while(iterator.hasNext()) {
                RulerIndentMarker marker = (RulerIndentMarker)iterator.next();
                if (marker.getShapeType() == type && marker.getStart(this.document) == boundary) {
                    marker.setMarkerMode(1);
                    this.selected.add(marker);
                    result = 1;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns 0 when nothing was selected, 1 when markers were added in mode 1, and 2 when a
     * single type 1 or 2 marker enclosing the whole range was selected in mode 2. rangeStart is
     * first moved back to the earliest boundary of the revisions at start, so the anchor walk
     * below begins early enough to reach markers that start before the range.
     */
    private int selectInRange(long start, long end, TextEditor editor) {
        AttrStyleManager styles = (AttrStyleManager)this.document.getStyleManager();
        int mode = this.document.getViewMode();
        long length = end - start;
        long rangeStart = start;
        int[] marks = styles.getRevisions(this.document.getLeafElement(start));
        long lowerBound = TextEditUtil.highBits(rangeStart);
        // The walk back is tried only for a caret whose position is above TextEditUtil.highBits of
        // itself.
        if (length == 0L && rangeStart > lowerBound) {
            // for a caret, walk back over the runs joined to the one before it
            AttrOps ops = new AttrOps();
            long before = rangeStart - 1L;
            CellCursor cursor = this.document.createCursor(before);
            CellCursor lastCursor = cursor;
            TextRun run = cursor != null ? cursor.current() : null;
            // The run just before the caret decides whether to walk; while earlier runs stay
            // joined, rangeStart moves to each one's position and stops at the first run that is
            // not joined.
            boolean joined = styles.isJoined(run, this.document.getParagraphAt(before), ops);
            boolean continuing = joined;
            if (joined) {
                rangeStart = cursor.getPosition();
                cursor.previous();
                lastCursor = cursor != null ? cursor : lastCursor;

                while(cursor != null && continuing && cursor.getParent() != null) {
                    run = cursor.current();
                    continuing = styles.isJoined(run, this.document.getParagraphAt(cursor.getPosition()), ops);
                    if (!continuing) {
                        break;
                    }

                    rangeStart = cursor.getPosition();
                    cursor = cursor.previous();
                    lastCursor = cursor != null ? cursor : lastCursor;
                }

                // After a walk the search collapses to a caret at the first joined run, and the
                // records examined are those of the last run the loop read.
                start = rangeStart;
                end = rangeStart;
                marks = styles.getRevisions(run);
            }

            // Released whether or not a walk happened, so the cursor made for the position before
            // the caret is always returned.
            CellCursor.release(lastCursor);
        }

        if (marks != null) {
            for(int index = styles.countRecords(marks) - 1; index >= 0; --index) {
                long boundary = rangeStart;
                byte type = (byte)styles.getRecordValue(marks, index);
                // Boundaries depend on view mode: type 2 extends only in mode 0, type 1 only in
                // mode 2, type 12 always; any other type leaves rangeStart as it is.
                if (type == 2) {
                    if (mode == 0) {
                        boundary = this.getTracker().getBoundary(this.document, start, type);
                    }
                } else if (type == 1) {
                    if (mode == 2) {
                        boundary = this.getTracker().getBoundary(this.document, start, type);
                    }
                } else if (type == 12) {
                    boundary = this.getTracker().getBoundary(this.document, start, type);
                }

                if (boundary < rangeStart) {
                    rangeStart = boundary;
                }
            }
        }

        // The paragraph's first record always extends the start, whatever its type and the view
        // mode.
        int[] paragraphMarks = styles.getRevisions(this.document.getParagraphAt(start));
        if (paragraphMarks != null) {
            byte type = (byte)styles.getRecordValue(paragraphMarks, 0);
            long boundary = this.getTracker().getBoundary(this.document, start, type);
            if (boundary < rangeStart) {
                rangeStart = boundary;
            }
        }

        ArrayList markers = new ArrayList();
        Anchor anchor = LayoutUtils.getNodeAtOffset(editor, rangeStart, false);
        Anchor lastAnchor = LayoutUtils.getNodeAtOffset(editor, end, false);

        // Gathers markers from the anchor at rangeStart through the anchor at end, stopping early
        // at the first anchor that is not a CellBorder or at the end of the chain.
        for(; anchor != null && anchor instanceof CellBorder; anchor = (Anchor)anchor.getNext()) {
            markers.addAll(anchor.getMarkers());
            if (anchor == lastAnchor) {
                break;
            }
        }

        int result = 0;
        // When the tracker has a cached range, only markers whose shape type equals cached[2] can
        // be selected.
        long[] cached = this.getTracker().getCachedRange();
        RulerIndentMarker hit = hitTest(editor, editor.getViewPoint());
        // The full scan runs for a non-empty range, or for a caret with no marker under the
        // editor's view point.
        if (length != 0L || hit == null) {
            Iterator iterator = markers.iterator();

            while(iterator.hasNext()) {
                RulerIndentMarker marker = (RulerIndentMarker)iterator.next();
                if (marker == null) {
                    continue;
                }

                long markerStart = marker.getStart(this.document);
                long markerEnd = marker.getEnd(this.document);
                byte type = marker.getShapeType();
                // Overlap test against [start, end). Example: range 10–15 overlaps a marker 12–20
                // because 10 <= 12 and 15 > 12. A type 1 marker 8–20 also encloses the whole
                // range, so it is taken alone with result 2.
                if ((start <= markerStart && end > markerStart || start >= markerStart && start < markerEnd) && (cached == null || cached[2] == type)) {
                    if (type != 1 && type != 2 || start < markerStart || end > markerEnd) {
                        if (cached != null && cached[2] != type) {
                            continue;
                        }

                        result = 1;
                        marker.setMarkerMode(1);
                        this.selected.add(marker);
                        continue;
                    }

                    result = 2;
                    marker.setMarkerMode(2);
                    this.selected.add(marker);
                    return result;
                }
            }

            return result;
        }

        long hitStart = hit.getStart(this.document);
        long hitEnd = hit.getEnd(this.document);
        byte hitType = hit.getShapeType();
        // A caret inside a type 1 or 2 hit marker makes that marker the whole selection: the list
        // is emptied and holds only the hit.
        if ((hitType == 1 || hitType == 2) && start >= hitStart && end <= hitEnd) {
            int wholeMode = 2;
            hit.setMarkerMode(2);
            this.selected.clear();
            this.selected.add(hit);
            return wholeMode;
        }

        result = 1;
        // Any other hit is added in mode 1 next to whatever is already selected.
        hit.setMarkerMode(1);
        this.selected.add(hit);
        return result;
    }

    /**
     * Modes are reset before the list is emptied, so no marker is left drawn as selected after it
     * leaves the list.
     */
    public void clearSelection() {
        Iterator iterator = this.selected.iterator();

        while(iterator.hasNext()) {
            RulerIndentMarker marker = (RulerIndentMarker)iterator.next();
            marker.setMarkerMode(0);
        }

        this.selected.clear();
    }

    /**
     * Adds without changing the marker's mode, and skips a marker already in the list.
     */
    public void addSelection(RulerIndentMarker marker) {
        if (!this.selected.contains(marker)) {
            this.selected.add(marker);
        }

    }

    /**
     * Returns the first selected marker whose bounds equal start and end exactly, or null.
     */
    public RulerIndentMarker findExact(long start, long end) {
        Iterator iterator = this.selected.iterator();

        RulerIndentMarker marker;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            marker = (RulerIndentMarker)iterator.next();
        } while(marker.getStart(this.document) != start || marker.getEnd(this.document) != end);

        return marker;
    }

    /**
     * Returns the first selected type 1 or 2 marker whose span encloses start..end, or null.
     * Example: a type 1 marker 5–30 matches 10–20, while a type 12 marker with the same span does
     * not.
     */
    public RulerIndentMarker findContaining(long start, long end) {
        Iterator iterator = this.selected.iterator();

        RulerIndentMarker marker;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            marker = (RulerIndentMarker)iterator.next();
        } while(marker.getStart(this.document) > start || marker.getEnd(this.document) < end || marker.getShapeType() != 2 && marker.getShapeType() != 1);

        return marker;
    }

    /**
     * The live list is returned, so a caller's changes alter this layout's selection without
     * resetting any marker mode.
     */
    public List getSelected() {
        return this.selected;
    }

    public FrameBlock getHighlight() {
        return this.highlight;
    }

    /**
     * A null block or the current one is ignored, so removing the highlight needs clearHighlight.
     * The new block is switched on before the old one is switched off.
     */
    public void setHighlight(FrameBlock block) {
        if (block != null && this.highlight != block) {
            block.setHighlight(1);
            if (this.highlight != null) {
                this.highlight.setHighlight(0);
            }

            this.highlight = block;
        }

    }

    public void clearHighlight() {
        if (this.highlight != null) {
            this.highlight.setHighlight(0);
            this.highlight = null;
        }

    }

    public static RulerIndentMarker hitTestStrict(TextEditor editor, Point point) {
        return hitTestImpl(editor, point, true);
    }

    /**
     * Both hitTest and hitTestStrict pass to hitTestImpl; the only difference is the boolean
     * handed on.
     */
    public static RulerIndentMarker hitTest(TextEditor editor, Point point) {
        return hitTestImpl(editor, point, false);
    }

    /**
     * The point is in zoomed view pixels. It is divided by the zoom to find the anchor in layout
     * units, and each marker's accumulated bounds are scaled back up by the zoom before the
     * contains test. Example: at zoom 2 the point (200,100) looks up (100,50), and marker bounds
     * (90,40,20,20) become (180,80,40,40), which contain it. The shared Bounds is zeroed between
     * markers and flushed on each exit that reaches the loop.
     */
    private static RulerIndentMarker hitTestImpl(TextEditor editor, Point point, boolean strict) {
        float x = (float)point.x;
        float y = (float)point.y;
        float zoom = editor.getZoom();
        Anchor anchor = LayoutUtils.findNodeAtPoint(editor, x / zoom, y / zoom);
        if (anchor == null) {
            return null;
        } else {
            List markers = anchor.getMarkers();
            if (markers != null && markers.size() != 0) {
                Iterator iterator = markers.iterator();

                DrawObjectFactory.defaultInstance();
                Bounds bounds = DrawObjectFactory.defaultInstance();

                while(iterator.hasNext()) {
                    RulerIndentMarker marker = (RulerIndentMarker)iterator.next();
                    bounds = LayoutUtils.accumulateAnchorOffset(marker, bounds);
                    bounds.setBounds(bounds.x * zoom, bounds.y * zoom, bounds.width * zoom, bounds.height * zoom);
                    if (bounds.contains((float)point.x, (float)point.y)) {
                        bounds.flush();
                        return marker;
                    }

                    bounds.setBounds(0.0F, 0.0F, 0.0F, 0.0F);
                }

                bounds.flush();
                return null;
            } else {
                return null;
            }
        }
    }

    /**
     * Returns the first marker on the anchor for pos whose span includes pos with both ends
     * inclusive, so a marker 10–20 matches pos 20; otherwise null.
     */
    public static RulerIndentMarker findAtPosition(TextEditor editor, long pos) {
        DocumentModel doc = editor.getDocument();
        Anchor anchor = LayoutUtils.findAnchorFor(editor, pos);
        if (anchor == null) {
            return null;
        } else {
            List markers = anchor.getMarkers();
            if (markers != null && markers.size() != 0) {
                long notFound = -1L;
                Iterator iterator = markers.iterator();

                while(iterator.hasNext()) {
                    RulerIndentMarker marker = (RulerIndentMarker)iterator.next();
                    long markerStart = marker.getStart(doc);
                    long markerEnd = marker.getEnd(doc);
                    if (markerStart <= pos && pos <= markerEnd) {
                        return marker;
                    }
                }

                return null;
            } else {
                return null;
            }
        }
    }

    /**
     * Does nothing for a null editor or when the navigation service has no view of type 10. In
     * that case pageView stays null and updateLayout keeps returning at once. The handler
     * registered under 22 must be a CommentLayout or the cast fails.
     */
    public static void attach(TextEditor editor) {
        if (editor != null) {
            DocumentModel doc = editor.getDocument();
            CommentLayout layout = (CommentLayout)doc.getHandler(22);
            PageLayoutView view = (PageLayoutView)EditorHelper.getNavigationService().getView(doc, 10);
            if (view != null) {
                layout.pageView = view;
                view.attachListener(layout);
                editor.getComponent().getListeners().addListener(layout);
            }

        }
    }

    @Override
    public void onBind(LayoutEvent event) {
    }

    @Override
    public void onScroll(long start, long end) {
    }

    @Override
    public void updateLayout() {
        boolean found = false;
        if (this.pageView == null) {
            return;
        }

        TextEditor editor = (TextEditor)this.pageView.getEditor();
        if (this.pageView.getType() == 10 && editor.getMode() == 25) {
            return;
        }

        for(LayoutNode node = this.pageView.getFirstChild(); node != null; node = node.getNext()) {
            if (node instanceof CellBorder) {
                CellBorder border = (CellBorder)node;
                if (border.hasShapes() || border.getComments() != null && border.getComments().size() > 0) {
                    found = true;
                    break;
                }
            }
        }

        // With the document's user data "Layout page byComments" set, a change from none to found
        // does not fire. hasComments becomes true here, so the first branch runs, and it fires
        // only when nothing is found. Without that data the else branch fires.
        if (!this.hasComments && found && this.document.getUserData("Layout page byComments") != null) {
            this.hasComments = true;
        }

        if (this.hasComments) {
            this.hasComments = found;
            // A suppressed pass still stores the new scan result, so the next unsuppressed pass
            // compares against it. It returns before the editor refresh.
            if (this.suppressUpdate) {
                this.suppressUpdate = false;
                return;
            }

            if (!found) {
                this.fireUpdate();
            }
        } else {
            this.hasComments = found;
            if (this.suppressUpdate) {
                this.suppressUpdate = false;
                return;
            }

            if (found) {
                this.fireUpdate();
            }
        }

        if (!AppContext2.batchMode) {
            editor.refresh(true);
        }

    }

    /**
     * Fires only for document types 0, 1, 2 and 4. The ChangeEvent2 covers 0 through the end of
     * the area at 0, and the document's view is then invalidated.
     */
    private void fireUpdate() {
        if (this.suppressUpdate) {
            return;
        }

        int docType = this.document.getDocType();
        if (docType == 0 || docType == 1 || docType == 2 || docType == 4) {
            ChangeEvent2 event = new ChangeEvent2(this.document, 0L, this.document.getAreaEnd(0L), 4, 1048576);
            ((WpDocument)this.document).fireChangedUpdate(event);
            EditorHelper.getNavigationService().getDocumentView(this.document).invalidate();
        }
    }

    @Override
    public void onStateEnter(TextEvent event) {
        this.suppressUpdate = false;
    }

    @Override
    public void onStateExit(TextEvent event) {
        this.suppressUpdate = false;
    }

    /**
     * The flag is cleared first, so an updateLayout started here never takes the suppressed path.
     * Events of type 1048576, the same value fireUpdate passes to its ChangeEvent2, do not rescan.
     */
    @Override
    public void onStateChange(TextEvent event) {
        this.suppressUpdate = false;
        if (event.getType() != 1048576) {
            this.updateLayout();
        }

    }

    @Override
    public void onStateReset(TextEvent event) {
        this.suppressUpdate = false;
    }

    /**
     * Affects only the next updateLayout; any state callback that arrives first clears the flag
     * again.
     */
    public void setSuppressUpdate(boolean suppress) {
        this.suppressUpdate = suppress;
    }
}
