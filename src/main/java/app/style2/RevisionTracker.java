/*
 * Records tracked changes for a WpDocument as its EditListener: where isTrackingAt allows it,
 * inserted text and objects get an insert record, and deleted text is marked rather than removed
 * unless the current author inserted it. Formatting changes get records of type 12 or 17. A record
 * is four ints built by buildAttrsFor and buildAttrEntry: author index, type, and a date split
 * into two ints. Accepting and rejecting run through resolveRange or resolveAt into resolveMark,
 * which strips a record or removes the marked text via removeRange and the recursive
 * removeNodeRange. Author data sits in document data groups 19 and 20.
 */
package app.style2;

import game.commonkit.ShapeObjectUtils;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.DoorSet;
import emo.system.link.ClipItem;

import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.ChangeEvent2;
import app.attrs.Searcher;
import app.backup.settings.DialogResources;
import app.barcode.ShapeLayoutUtil;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.doc.layout.DocumentHelper2;
import app.doc.util.EditorHelper;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.fields.FieldManager;
import app.layout.comment.CommentLayout;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.list.format.CellFormatter;
import app.list.format.ListNumbering;
import app.office.format.OfficeConstants;
import app.style2.TextEditUtil;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import doc.api.model.edit.EditListener;
import app.doc.model.TextRun;
import app.text.run.CharStyle;
import app.doc.shape.BorderUtil;
import app.fields.CharInfo;
import text.lookup.ShortPairTable;
import text.nodes.NodeFinder;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class RevisionTracker implements EditListener {

    /**
     * Sentinel that findRecord returns when no record has the requested type. Callers compare
     * against it before using a record number, and applyParagraphStyleUntracked reuses it to mean
     * that no paragraph row is pending.
     */
    private static final int NO_INDEX = -1;

    /**
     * Set to true by the edit handlers once they have applied a change, then read through
     * isConsumed and cleared through setConsumed. A handler that returns early leaves it
     * untouched, as insertString does when tracking does not apply.
     */
    boolean modified;

    private WpDocument document;
    /**
     * Stored and returned as given through setSelectedIndex and getSelectedIndex; it starts at -1.
     */
    private int selectedIndex = -1;
    /**
     * Type codes kept in the second int of a record. buildAttrs receives ATTR_INSERT and
     * ATTR_DELETE, and the findRecord and getRecordValue checks elsewhere compare against the same
     * values 1 and 2.
     */
    private final int ATTR_INSERT = 0x1;
    private final int ATTR_DELETE = 0x2;
    private final int ATTR_FORMAT = 0x3;
    private final int ATTR_STYLE = 0x4;
    /**
     * When false, setRangeProperty and setParagraphStyle take their untracked paths, which rewrite
     * the stored paragraph data of runs that carry records. The insert and remove handlers never
     * read this flag.
     */
    private boolean enabled = true;
    /**
     * Cached result of isMainView for the view that was active at construction or at the last
     * refreshActive. The four style setters return at once when it is false, so no formatting is
     * applied through them from other views.
     */
    private boolean active;

    protected RevisionTracker(WpDocument doc) {
        this.document = doc;
        active = SelectionUtil.isMainView(doc.getActiveViewIndex());
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    /**
     * Must be called after the active view changes, because active is recomputed only here and in
     * the constructor.
     */
    public void refreshActive() {
        active = SelectionUtil.isMainView(document.getActiveViewIndex());
    }

    /**
     * Returns pos whether or not anything happened. When tracking applies, the text is inserted
     * here with an insert record. Otherwise this method inserts nothing and modified is not set,
     * so isConsumed does not report the edit.
     */
    @Override
    public long insertString(long pos, String content, CellRef a) {
        if (isTrackingAt(pos)) {
            applyInsert(pos, content, a, null, NO_INDEX);
            modified = true;
        }

        return pos;
    }

    /**
     * Same as insertString, but the second cell reference and crossIndex are passed on to
     * insertTextWithStyle, and nothing is returned.
     */
    @Override
    public void replaceString(long pos, String content, CellRef a, CellRef b, int crossIndex) {
        if (isTrackingAt(pos)) {
            applyInsert(pos, content, a, b, crossIndex);
            modified = true;
        }
    }

    /**
     * Builds the attributes for the new text from the raw attributes of a, or from none when a is
     * null, and adds a fresh record for the current user and time. Because buildAttrs gets null as
     * its source, the marker is always a single four-int insert record, and records already
     * carried by a are not merged in. The second reference and crossIndex go to
     * insertTextWithStyle unchanged.
     */
    private void applyInsert(long pos, String content, CellRef a, CellRef b, int crossIndex) {
        CellFormat engine = document.getEditor();
        short[] attrs = null;
        if (a != null) attrs = a.getRawAttributes(document);
        AttributeSet2 attrSet = new AttributeSet2();
        attrSet.setAttrs(attrs);
        AttributeSet2 changed = attrSet;
        int[] marker = buildAttrs(null, ATTR_INSERT);
        engine.setIntArray(attrSet, marker);
        document.insertTextWithStyle(pos, content, changed, b, crossIndex);
    }

    @Override
    public void insertStrings(long pos, String[] text, String bookmark, CellRef[] cells) {
        if (isTrackingAt(pos)) {
            applyInsertAll(pos, text, bookmark, cells);
            modified = true;
        }
    }

    /**
     * Builds one insert record before the loop, so every piece gets the same author and time. Each
     * element of cells is then replaced in place with a new set holding that element's raw
     * attributes plus the record, which changes the caller's array. A null element still gets a
     * set that carries only the record. cells must not be null.
     */
    private void applyInsertAll(long pos, String[] text, String bookmark, CellRef[] cells) {
        CellFormat engine = document.getEditor();
        int[] marker = buildAttrs(null, ATTR_INSERT);

        AttributeSet2 changed = null;
        for (int i = 0; i < cells.length; i++) {
            short[] attrs = null;
            if (cells[i] != null) attrs = cells[i].getRawAttributes(document);

            AttributeSet2 attrSet = new AttributeSet2(attrs);
            engine.setIntArray(attrSet, marker);
            changed = attrSet;

            cells[i] = changed;
        }
        document.setTextsWithStyles(pos, text, bookmark, cells);
    }

    /**
     * When tracking applies, processRange marks the deleted text instead of removing it, apart
     * from the current author's own insertions. Positions whose BitMaskUtil mask is zero get
     * prepareDelete run first. When tracking does not apply, nothing is removed here and modified
     * stays unset.
     */
    @Override
    public void remove(long pos, long rangeLength) {
        if (isTrackingAt(pos)) {
            if (BitMaskUtil.getMask(pos) == 0L) {
                BitMaskUtil.prepareDelete(document, pos, rangeLength);
            }

            processRange(pos, rangeLength);
            modified = true;
        }
    }

    /**
     * Marks [pos, pos + rangeLength) as deleted by the current author. Text this same author
     * inserted is removed outright first, walking backwards from the end. What remains is then
     * marked in two steps: the whole span gets a fresh delete record, then each run that already
     * had records is rewritten with its old records plus a delete record. List numbering around
     * the span is queued before the change and refreshed after it.
     */
    private void processRange(long pos, long rangeLength) {
        long rs = document.getRegionAt(pos).getStartIn(document, pos);
        long re = document.getRegionAt(pos).getEndIn(document, pos);
        // A range that is empty, or that leaves the region containing pos, returns before any list
        // update or marking.
        if (pos < rs || rangeLength == 0 || pos + rangeLength > re) {//Invalid range.
            return;
        }

        // When bookmarks are found, the same list and start array go to both queueListUpdate
        // calls: the first, with true, before any change, and the second, with false, after the
        // marking and before refresh.
        ArrayList bookmarkArr = ListNumbering.collectBookmarks(document, pos, rangeLength);
        CellFormatter cellFormatter = null;
        long[] startPosArr = null;
        if (bookmarkArr != null) {
            cellFormatter = (CellFormatter) document.getHandler(6);
            startPosArr = new long[]{pos};
            ListNumbering.queueListUpdate(document, cellFormatter, startPosArr, bookmarkArr, true, true);
        }

        CellFormat engine = document.getEditor();

        String author = this.document.getAppContext().getOptions().getUserName();
        long timestamp = RevisionTips.now();
        int langIndex = 0;

        long end = pos + rangeLength;
        // The ends are held as layout cache marks because getPosition reads them back after the
        // removals below, when pos and end no longer match the text. Both marks are removed at the
        // end of the method.
        int cs = document.getLayoutCache().insert(pos, false);
        int ce = document.getLayoutCache().insert(pos + rangeLength, false);
        long tmp = end - 1;
        CellCursor cursor = document.createCursor(tmp);
        CellCursor last = cursor;
        // Walk backwards and drop text the current author inserted himself.
        outer:
        while (cursor != null && tmp != -1) {
            TextRun tmpRun = cursor.getRun();
            int[] attrs = engine.getRevisions(tmpRun);
            if (attrs != null) {
                int count = engine.countRecords(engine.getRevisions(tmpRun));

                for (int i = 0; i < count; i++) {
                    // A record with value 1 by the same author means the text is this author's own
                    // insertion, so it is removed for real instead of being marked. Its extent
                    // comes from the insert mark around tmp, clamped to the span: for a span of
                    // 10..20 and a mark of 5..14, the removal covers 10..14.
                    if (engine.getRecordValue(attrs, i) == 1 && engine.getRevisionAuthor(attrs, i).equals(author)) {
                        long ss = ((CommentLayout) this.document.getHandler(22)).getRanges().findStartOf(this.document, tmp, (byte) 1);
                        long e = ((CommentLayout) this.document.getHandler(22)).getRanges().findEndOf(this.document, tmp, (byte) 1);

                        if (ss < pos) {
                            ss = pos;
                        }

                        if (e > end) {
                            e = end;
                        }
                        removeRange(ss, e);
                        // After a removal the walk restarts one character before ss, because the
                        // runs around the cut have changed. tmp becomes -1, which ends the walk,
                        // when ss is not past pos or no cursor exists there. When ss is at the
                        // area start, the walk ends outright.
                        if (ss > document.getAreaStart(ss)) {
                            last = cursor;
                            cursor = document.createCursor(ss - 1);
                            CellCursor.release(last);
                            tmp = cursor != null && ss > pos ? cursor.getStart() : -1;
                            continue outer;
                        }
                        CellCursor.release(last);
                        cursor = null;
                        last = null;
                        continue outer;
                    }
                }
            }

            // No own insertion was found in this run, so the walk steps to the previous run. last
            // is kept as the newest non-null cursor so it can be released, and the walk stops once
            // a run ends at or before pos.
            cursor = cursor.previous();
            last = cursor != null ? cursor : last;
            tmp = cursor != null && cursor.getEnd() > pos ? cursor.getStart() : -1;
        }

        // Example: when deleting 10..20, if 12..15 was removed above, then s is 10 and e is 17, so
        // only seven characters remain to be marked.
        long s = document.getLayoutCache().getPosition(cs);
        long e = document.getLayoutCache().getPosition(ce);
        if (s < e) {
            CellCursor.release(last);
            cursor = document.createCursor(s);
            last = cursor;
            tmp = cursor.getStart();

            // Records are gathered as triples before any marking: the clamped start, a copy of the
            // run's records, and the clamped end. They must be gathered first because
            // markRangeDeleted rewrites these runs, and the copy keeps the old values.
            ArrayList list = new ArrayList<>();
            while (cursor != null && tmp < e) {
                long cend = cursor.getEnd();
                TextRun run = cursor.getRun();

                int[] attrs = engine.getRevisions(run);
                if (attrs != null) {
                    list.add(Long.valueOf(tmp < s ? s : tmp));
                    list.add(attrs.clone());
                    list.add(Long.valueOf(cend < e ? cend : e));
                }

                tmp += run.getLength(document);
                cursor = cursor.next();
                last = cursor != null ? cursor : last;
            }

            // The whole span first gets a plain delete record. Each saved triple then rewrites its
            // part with the old records followed by a delete record, unless a delete record is
            // already among them, so earlier insert or format records on those runs survive.
            markRangeDeleted(s, e, null, author, timestamp);

            for (int i = 0; i < list.size(); i += 3) {
                long start = (Long) list.get(i);
                int[] attrs = (int[]) list.get(i + 1);
                markRangeDeleted(start, (Long) list.get(i + 2), attrs, author, timestamp);
            }
        }

        CellCursor.release(last);

        if (bookmarkArr != null) {
            ListNumbering.queueListUpdate(document, cellFormatter, startPosArr, bookmarkArr, false, true);
            cellFormatter.refresh(bookmarkArr, false, startPosArr, true);
        }
        document.getLayoutCache().removeMark(cs);
        document.getLayoutCache().removeMark(ce);
    }

    /**
     * Applies a delete record to [pos, end) but never reaches the area end: an end equal to
     * getAreaEnd(pos) is pulled back by one, and an end beyond it drops the call. Example: with
     * the area ending at 50, pos 40 and end 50 mark the nine characters 40..48. With attrs null
     * the record is new; otherwise it is appended to attrs, unless attrs already holds a delete
     * record.
     */
    private void markRangeDeleted(long pos, long end, int[] attrs, String author, long timestamp) {
        long bound = document.getAreaEnd(pos);
        if (end == bound) end -= 1;
        if (end > bound) return;
        long length = end - pos;
        if (length > 0) {
            CellFormat engine = document.getEditor();
            int[] marker = buildAttrsFor(attrs, 2, author, timestamp);
            AttributeSet2 attrSet = new AttributeSet2();
            engine.setIntArray(attrSet, marker);
            document.applyAttributes(pos, length, attrSet);
        }
    }

    /**
     * Refreshes at most one field: the first of those collected between the first field after pos
     * and the first field after end. Nothing happens when either lookup finds nothing or the two
     * come in reverse order. The refresh is skipped only when both lookups find the same field and
     * that field starts before pos and ends after end.
     */
    private void refreshFields(long pos, long end) {
        FieldManager manager = (FieldManager) document.getHandler(5);
        CharInfo startf = manager.firstAfter(pos, true);
        CharInfo endf = manager.firstAfter(end, false);

        if (startf == null || endf == null || startf.getStart(document) > endf.getStart(document)) {
            return;
        } else if (startf != endf || startf.getStart(document) >= pos || startf.getEnd(document) <= end) {
            CharInfo[] allInfos = CharInfo.collectBetween(startf, endf, document);
            if (allInfos != null && allInfos.length > 0) {
                manager.refreshField(allInfos[0]);
            }
        }
    }

    /**
     * Widens the removal before handing it to removeNodeRange. When finish lies in a node, the
     * PageLayout at finish is preferred over the one at finish - 1 if both have the same parent
     * id. If the chosen PageLayout isFull, finish moves to its end, and begin moves back to the
     * start of the PageLayout at begin when that starts earlier. Example: removing 12..15 when
     * full PageLayouts span 10..20 removes 10..20.
     */
    private void removeRange(long begin, long finish) {
        ShapeNode nd = NodeFinder.findNode(finish, document);
        if (nd != null) {
            PageLayout rowEnd = nd.getRowAtOffset(finish - 1, document);
            PageLayout rowEnd2 = nd.getRowAtOffset(finish, document);
            if (rowEnd != null && rowEnd2 != null && rowEnd.getParent().getId() == rowEnd2.getParent().getId()) {
                rowEnd = rowEnd2;
            }

            if (rowEnd != null && rowEnd.isFull()) {
                finish = rowEnd.getEnd();
                PageLayout rowStart = nd.getRowAtOffset(begin, document);
                if (rowStart != null && rowStart.getStart() < begin) {
                    begin = rowStart.getStart();
                }
            }
        }
        removeNodeRange(document, begin, finish - begin);
    }

    /**
     * Resolves the first tracked mark in [begin, begin + length) before the plain text is removed.
     * When Searcher finds one at offset blob inside the range, a delete record on that run is
     * preferred over an insert record. A lone character ending exactly at finish is checked the
     * other way round, insert first. In every case isRemove is chosen so that resolveMark strips
     * the record instead of removing the text.
     */
    private void removeTrackedMarks(long begin, long length, long finish) {
        long blob = Searcher.findMarkOffset(document, begin, length);
        if (blob < length) {
            CellFormat engine = document.getEditor();
            TextRun run = document.getLeafElement(begin + blob);
            boolean insert = false;
            int searchType = 2;
            int index = findRecord(engine.getRunAttrs(run.getCachedAttr()), 2);
            if (index == NO_INDEX) {
                index = findRecord(engine.getRunAttrs(run.getCachedAttr()), 1);
                if (index != NO_INDEX) {
                    searchType = 1;
                    insert = true;
                }
            }

            if (index != NO_INDEX) {
                resolveMark(run, begin + blob, length - blob, searchType, insert, false);
            }
        } else if (begin + length == finish && length == 1) {
            CellFormat engine = document.getEditor();
            TextRun run = document.getLeafElement(begin);
            boolean insert = true;
            int searchType = 1;
            int index = findRecord(engine.getRunAttrs(run.getCachedAttr()), 1);
            if (index == NO_INDEX) {
                index = findRecord(engine.getRunAttrs(run.getCachedAttr()), 2);
                if (index != NO_INDEX) {
                    searchType = 2;
                    insert = false;
                }
            }

            if (index != NO_INDEX) {
                resolveMark(run, begin, length, searchType, insert, false);
            }
        }
    }

    /**
     * Removes [pos, pos + rangeLength) from the model. The range is split at node borders and the
     * method recurses until each piece lies in plain text or inside one node. Plain pieces go to
     * removeText; pieces inside a node go to removeSpan, removeAcross or deleteAndMerge, depending
     * on whether they stay within one ContainerNode. Most branches remove the later piece before
     * the earlier one, so the earlier offsets are still valid when that piece is handled.
     */
    private void removeNodeRange(DocumentModel he, long pos, long rangeLength) {

        // This check also ends the recursion: a split whose left part is empty, as happens when
        // pos equals a node start, stops here.
        if (rangeLength <= 0) return;

        // end is inclusive, the last offset removed: a range starting at 5 with length 4 has end
        // 8.
        long end = pos + rangeLength - 1;

        ShapeNode node1 = NodeFinder.findNode(pos, he);
        ShapeNode node2 = NodeFinder.findNode(end, he);
        ShapeNode ilo;
        if (node1 == null) {
            if (node2 == null) {
                long endOfParagraph = he.getAreaEnd(pos);
                // Neither end lies in a node. Marks in the range are resolved first. The text is
                // then removed, except when the range runs exactly to the area end, in which case
                // only the marks are dealt with.
                removeTrackedMarks(pos, rangeLength, endOfParagraph);
                long paraEnd = pos + rangeLength;
                if (paraEnd != endOfParagraph) {
                    ((WpDocument) he).removeText(pos, rangeLength);
                }
            } else if (node2.getEnd() == pos + rangeLength) {
                // Only the end lies in a node, and the range stops exactly at that node's end. If
                // findNode also finds a node at the position after the range, the range is split
                // at node2's start and the node part, which comes later, is removed first.
                // Otherwise the whole range is removed as plain text.
                if (NodeFinder.findNode(pos + rangeLength, he) != null) {
                    long anchor = node2.getStart();
                    long s = node2.getStart() - pos;
                    removeNodeRange(he, anchor, (pos + rangeLength) - node2.getStart());
                    removeNodeRange(he, pos, s);
                } else {
                    ((WpDocument) he).removeText(pos, rangeLength);
                }
            } else {
                // The range ends inside node2. The part from node2's start to end is removed
                // first: by removeSpan or removeText when it stays within one ContainerNode, and
                // by removeAcross when it spans several. The plain text before node2 is then
                // removed by recursion.
                long anchor = node2.getStart();
                PageLayout nodeAnchor = node2.getLayoutAt(0, 0);
                PageLayout nodeEnd = node2.getRowAtOffset(end, he);
                ContainerNode anchorCont = (ContainerNode) nodeAnchor.getRow();
                ContainerNode endCont = (ContainerNode) nodeEnd.getRow();
                if (anchorCont == endCont) {
                    // removeSpan takes a piece that covers more than one PageLayout or runs to the
                    // end of one. A piece that lies inside a single PageLayout is removed as plain
                    // text.
                    if (nodeAnchor != nodeEnd || end + 1 == nodeEnd.getEnd()) {
                        removeSpan(he, node2, anchor, end + 1);
                    } else {
                        ((WpDocument) he).removeText(anchor, (end - anchor) + 1);
                    }
                } else {
                    removeAcross(he, node2, nodeAnchor, nodeEnd, anchorCont, endCont);
                }

                removeNodeRange(he, pos, anchor - pos);
            }
        } else if (node2 == null) {
            // Only the start lies in a node. A node with a container is split at the end of its
            // outer node, and the text after that end is removed before the part inside.
            if (node1.getContainer() != null) {
                long holderEnd = NodeFinder.findOuter(pos, he).getEnd();
                long s = holderEnd - pos;
                removeNodeRange(he, holderEnd, pos + rangeLength - holderEnd);
                removeNodeRange(he, pos, s);
            } else if (node1.getStart() == pos) {
                ((WpDocument) he).removeText(pos, rangeLength);
            } else {
                // The range starts inside node1 and runs past its end. The plain text after node1
                // is removed first, then the inside part from pos. That part is removed by
                // removeText when it stays in one PageLayout that does not end at the node end.
                // Otherwise it goes to removeSpan from just before the end of the PageLayout at
                // pos, with recursion for anything earlier, or to removeAcross when it crosses
                // ContainerNodes.
                PageLayout nodePrevEnd = node1.getRowAtOffset(pos, he);

                long containerEnd = node1.getEnd();
                ((WpDocument) he).removeText(containerEnd, (end - containerEnd) + 1);
                PageLayout nodePrevEnd2 = node1.getRowAtOffset(containerEnd - 1, he);

                ContainerNode prevEndCont = (ContainerNode) nodePrevEnd.getRow();
                ContainerNode prevEndCont2 = (ContainerNode) nodePrevEnd2.getRow();
                if (prevEndCont == prevEndCont2) {
                    if (nodePrevEnd == nodePrevEnd2 && containerEnd != nodePrevEnd2.getEnd()) {
                        ((WpDocument) he).removeText(pos, containerEnd - pos);
                    } else {
                        long rowAnchor = nodePrevEnd.getEnd() - 1;
                        removeSpan(he, node1, rowAnchor, containerEnd);
                        if (pos > nodePrevEnd.getStart()) {
                            removeNodeRange(he, pos, rowAnchor - pos);
                        }
                    }
                } else {
                    removeAcross(he, node1, nodePrevEnd, nodePrevEnd2, prevEndCont, prevEndCont2);
                }
            }

        } else if (node1 == node2) {
            // Both ends lie in the same node. A range that covers the node exactly is removed as
            // plain text. Otherwise the range is cut along PageLayouts and ContainerNodes, and
            // deleteAndMerge takes a head piece that starts inside a PageLayout, so that a join it
            // leaves at a container end can be marked.
            if (node1.getStart() == pos && node1.getEnd() == pos + rangeLength) {
                ((WpDocument) he).removeText(pos, rangeLength);
            } else {
                PageLayout nodePrevEnd = node2.getRowAtOffset(pos, he);
                PageLayout nodePrevEnd2 = node2.getRowAtOffset(end, he);
                if (pos <= nodePrevEnd.getStart() || nodePrevEnd == nodePrevEnd2) {
                    ContainerNode prevEndCont = (ContainerNode) nodePrevEnd.getRow();
                    ContainerNode prevEndCont2 = (ContainerNode) nodePrevEnd2.getRow();
                    if (prevEndCont == prevEndCont2) {
                        if (nodePrevEnd != nodePrevEnd2 || end + 1 == nodePrevEnd2.getEnd()) {
                            if (pos != nodePrevEnd.getStart()) {
                                long containerEnd = nodePrevEnd.getEnd();
                                removeSpan(he, node2, containerEnd, end + 1);
                                deleteAndMerge(he, node2, pos, containerEnd - pos);
                            } else {
                                removeSpan(he, node2, pos, end + 1);
                            }

                        } else {
                            ((WpDocument) he).removeText(pos, (end - pos) + 1);
                        }
                    } else {
                        long rowAnchor = nodePrevEnd.getEnd();
                        if (nodePrevEnd.getStart() != pos) {
                            PageLayout nodeStart = node2.getRowAtOffset(rowAnchor, he);
                            removeAcross(he, node2, nodeStart, nodePrevEnd2, prevEndCont, prevEndCont2);
                            deleteAndMerge(he, node2, pos, rowAnchor - pos);
                        } else {
                            removeAcross(he, node2, nodePrevEnd, nodePrevEnd2, prevEndCont, prevEndCont2);
                        }
                    }
                } else {
                    // pos lies inside a PageLayout that does not also hold end. The rest after
                    // that PageLayout is removed by recursion first, then the head inside it by
                    // deleteAndMerge.
                    long containerEnd = nodePrevEnd.getEnd();
                    removeNodeRange(he, containerEnd, end - containerEnd + 1);
                    deleteAndMerge(he, node2, pos, containerEnd - pos);
                }
            }
        } else {
            // The ends lie in different nodes. startNode2 holds node1's end and endNode1 holds
            // node2's start. If node1 starts no later and ends later than node2, so that it
            // encloses node2, the two are swapped and reverseNodes records the swap.
            long startNode1 = node1.getStart();
            long startNode2 = node1.getEnd();
            long endNode1 = node2.getStart();
            long endNode2 = node2.getEnd();
            boolean reverseNodes = false;
            if (startNode2 > endNode2 && startNode1 <= endNode1) {
                ilo = node2;
                node2 = node1;
                node1 = ilo;
                startNode1 = node1.getStart();
                startNode2 = node1.getEnd();
                endNode1 = node2.getStart();
                endNode2 = node2.getEnd();
                reverseNodes = true;
            }

            // node2 encloses node1 here: it starts no later and ends later. The range is split at
            // node1's start or end, depending on the case, and each part is handled by recursion
            // or deleteAndMerge, with the later part first where the split is at node1. The return
            // skips the general case below.
            if (endNode2 > startNode2 && endNode1 <= startNode1) {
                if (startNode1 == endNode1 && endNode2 == pos + rangeLength) {
                    deleteAndMerge(he, node1, startNode1, startNode2 - startNode1);
                    removeNodeRange(he, endNode1, (endNode2 - endNode1) - (startNode2 - startNode1));
                } else if (startNode1 > pos) {
                    removeNodeRange(he, startNode1, end - startNode1 + 1);
                    removeNodeRange(he, pos, startNode1 - pos);
                } else {
                    removeNodeRange(he, startNode2, end - startNode2 + 1);
                    removeNodeRange(he, pos, startNode2 - pos);
                }

                return;
            }

            // A swapped pair whose ends match the range exactly is removed in three consecutive
            // pieces, split at startNode2 and endNode1.
            if (startNode1 == pos && endNode2 == pos + rangeLength && reverseNodes) {
                long aend = startNode2;
                long as = endNode1;
                removeNodeRange(he, pos, aend - pos + 1);
                removeNodeRange(he, aend, as - aend + 1);
                removeNodeRange(he, as, pos + rangeLength - as + 1);
            } else {
                // General case: the part inside node2, from its first PageLayout to end, is
                // removed first, then the rest before node2 by recursion.
                long anchor = endNode1;
                PageLayout nodeAnchor = node2.getLayoutAt(0, 0);
                PageLayout nodeEnd = node2.getRowAtOffset(end, he);
                ContainerNode anchorCont = (ContainerNode) nodeAnchor.getRow();
                ContainerNode endCont = (ContainerNode) nodeEnd.getRow();
                if (anchorCont == endCont) {

                    long rowNext = nodeAnchor.getStart();
                    if (nodeAnchor != nodeEnd || end == nodeEnd.getEnd()) {
                        removeSpan(he, node2, rowNext, end);
                    } else {
                        ((WpDocument) he).removeText(rowNext, end - rowNext + 1);
                    }
                } else {
                    removeAcross(he, node2, nodeAnchor, nodeEnd, anchorCont, endCont);
                }

                removeNodeRange(he, pos, anchor - pos);
            }

        }
    }

    /**
     * Removes the text and then, when the document is editable and endPos closes the container of
     * anchor, passes endPos - 1 to markJoinDeleted. resolveMark turns editing off, so no join is
     * marked while marks are being resolved.
     */
    private void deleteAndMerge(DocumentModel pt, ShapeNode anchor, long rng_start, long rng_length) {
        ((WpDocument) pt).removeText(rng_start, rng_length);

        long endPos = rng_start + rng_length;
        if (pt.isEditable() && NodeFinder.endsContainer(anchor, endPos, pt)) {
            markJoinDeleted(pt, endPos - 1);
        }
    }

    /**
     * Deletes [pos, end) inside node1. When the document is editable and the ContainerNode at pos
     * starts before pos but ends exactly at end, the last character of that ContainerNode is
     * marked as a deleted join before deleteSpan runs.
     */
    private void removeSpan(DocumentModel he, ShapeNode node1, long pos, long end) {
        if (he.isEditable()) {
            ContainerNode cont = node1.getRowAtOffset(pos, he);
            if (cont != null && cont.getStart() != pos && cont.getEnd() == end) {
                markJoinDeleted(he, end - 1);
            }

        }

        node1.deleteSpan(he, new long[]{pos, end}, true);
    }

    /**
     * Deletes a range that starts in anchorCont and ends in endCont, working from the back. The
     * head of endCont up to the end of endRow goes first, then every ContainerNode strictly
     * between the two. Then, after the last character of anchorCont is marked as a deleted join
     * when the document is editable, the tail of anchorCont from the start of anchor goes.
     * Example: with indexes 2 and 5, containers 3 and 4 go whole; with 2 and 3, nothing lies
     * between.
     */
    private void removeAcross(DocumentModel he, ShapeNode holder1, PageLayout anchor, PageLayout endRow, ContainerNode anchorCont, ContainerNode endCont) {
        int anchorIndex = anchorCont.getIndex();
        int endIndex = endCont.getIndex();
        holder1.deleteSpan(he, new long[]{endCont.getStart(), endRow.getEnd()}, true);
        if (endIndex - anchorIndex > 1) {
            holder1.deleteContainers(he, new long[]{holder1.getRowAt(anchorIndex + 1).getStart(), holder1.getRowAt(endIndex - 1).getEnd()});
        }

        long endAnchor = anchorCont.getEnd();
        if (he.isEditable()) {
            markJoinDeleted(he, endAnchor - 1);
        }

        holder1.deleteSpan(he, new long[]{anchor.getStart(), endAnchor}, true);
    }

    /**
     * Gives the character at anchor a delete record, appended to its existing records unless one
     * is present, using the tracker registered on the document. A length-one attribute edit is
     * queued when changes are pending. The run is then joined with the run fetched again at the
     * same offset, the result is stored as the slot index of run3, and the engine is released.
     */
    private void markJoinDeleted(DocumentModel he, long anchor) {
        AttributeSet2 attrSet2 = new AttributeSet2();
        TextRun run3 = he.getLeafElement(anchor);
        int[] attrs = he.getEditor().getRevisions(run3);
        int[] attrs2 = ((WpDocument) he).getRevisionTracker().buildAttrs(attrs, ATTR_DELETE);
        he.getEditor().setIntArray(attrSet2, attrs2);

        if (he.hasChangesPending()) {
            he.queueEdit(TextEditUtil.createAttrEdit(he, anchor, 1L, attrSet2));
        }

        TextRun run4 = he.getLeafElement(anchor);
        CellFormat engine1 = he.getEditor();
        run3.setSlotIndex(engine1.join(run3, run4, attrSet2), he);
        engine1.release();
    }

    /**
     * Entry point for character formatting. engine.partition splits the raw attributes of b. When
     * the first part is empty, they are applied as given with no record handling. When tracking
     * applies, applyTracked records the change segment by segment in mode 1. Otherwise
     * applyCharAttrs applies them run by run, dropping entry 0 on runs whose stored attributes
     * equal the new result. modified is set before any of these branches.
     */
    @Override
    public void setRangeStyle(long start, long length, CellRef b) {
        if (!active) return;
        modified = true;

        CellFormat engine = document.getEditor();
        short[] oldattrs = b.getRawAttributes(document);
        short[][] spilt = engine.partition(oldattrs);

        if (spilt[0].length == 0) {
            document.applyAttributes(start, length, b);
        } else if (isTrackingAt(start)) {
            applyTracked(start, length, b, NO_INDEX, 1);
        } else {
            applyCharAttrs(start, length, b, spilt[0]);
        }

    }

    /**
     * Entry point for character styles: mode 3 of applyTracked when tracking applies,
     * applyCharStyle otherwise. Unlike setRangeStyle, no partition is checked.
     */
    @Override
    public void setCharacterStyle(long start, long length, int styleIndex) {
        if (!active) return;
        modified = true;

        if (isTrackingAt(start)) {
            //If Track changes is in effect, marks as a new change.
            applyTracked(start, length, null, styleIndex, 3);
        } else {
            applyCharStyle(start, length, styleIndex);
        }
    }

    /**
     * Entry point for paragraph attributes, with the same partition check as setRangeStyle. When
     * enabled is false, the untracked path is taken before isTrackingAt is asked, and tracked
     * changes use mode 2.
     */
    @Override
    public void setRangeProperty(long start, long length, CellRef b) {
        if (!active) return;
        modified = true;

        CellFormat engine = document.getEditor();
        short[] oldattrs = b.getRawAttributes(document);
        short[][] spilt = engine.partition(oldattrs);

        if (spilt[0].length == 0) {
            document.setParagraphAttributes(start, length, b);
        } else if (!enabled) {
            applyParagraphAttrsUntracked(start, length, b, spilt[0]);
        } else if (isTrackingAt(start)) {
            applyTracked(start, length, b, NO_INDEX, 2);
        } else {
            applyParagraphAttrs(start, length, b, spilt[0]);
        }
    }

    /**
     * Applies paragraph attributes while tracking is disabled. For each run that carries records,
     * attribute 16362 is replaced in a fresh set built from a: the run is moved briefly to the
     * index stored in its 16362, def is applied there, the run is moved back to its cached index,
     * and the result is registered and recorded in the table. Runs without records take the plain
     * set built from a. Neighbouring runs whose sets are equal under AttrOps.isSame are written
     * with one setParagraphAttributes call.
     */
    private void applyParagraphAttrsUntracked(long start, long length, CellRef a, short[] def) {
        AttributeSet2 defalutAttrSet = new AttributeSet2(a.getRawAttributes(document));
        AttrTable table = document.getAttrTable();
        CellFormat engine = document.getEditor();

        CellCursor cursor = document.createCursor(start);
        CellCursor tmp = cursor;
        AttributeSet2 oldattrs = defalutAttrSet;
        long s = start;
        long e = start + length;

        while (cursor != null && cursor.getStart() < e) {
            long s2 = start > cursor.getStart() ? start : cursor.getStart();

            TextRun run = cursor.getRun();
            if (engine.getRevisions(run) != null) {
                AttributeSet2 attrSet = new AttributeSet2(a.getRawAttributes(document));
                int id = AttrOps.getAttr(run.getAttrs(), 16362);
                int uniqueId = run.getCachedAttr();
                // Resolve the style with the run's own style index, then restore it.
                run.setPosition(id, document);
                short[] st = engine.applyAttributes(run, null, def);
                run.setPosition(uniqueId, document);
                AttrOps.setAttr(attrSet, 16362, engine.register(st, 268435469));
                table.putRecord(-1, -1, -1, 268435469, id, document.getDocument().getEditId());

                // A change of set writes [s, s2) with the previous set. The first run therefore
                // writes nothing, because s still equals s2.
                if (!AttrOps.isSame(oldattrs, attrSet)) {
                    if (s < s2) {
                        document.setParagraphAttributes(s, s2 - s, oldattrs);
                    }
                    oldattrs = attrSet;
                    s = s2;
                }

            } else if (!AttrOps.isSame(oldattrs, defalutAttrSet) && s < s2) {
                document.setParagraphAttributes(s, s2 - s, oldattrs);
                oldattrs = defalutAttrSet;
                s = s2;
            }

            cursor = cursor.next();
            tmp = cursor != null ? cursor : tmp;
        }
        CellCursor.release(tmp);

        // The tail from the last change to the end of the range is written with the last set.
        if (s < e) {
            document.setParagraphAttributes(s, e - s, oldattrs);
        }
    }

    /**
     * Splits [begin, begin + length) into segments of consecutive runs that share both their
     * revision records and their cached attribute index, as sameMarks judges, and hands each
     * segment to applyTrackedSegment under the given mode. After a segment is written, the cursor
     * is rebuilt at the end of the run that started the next segment, because writing changes the
     * runs. The first segment starts at begin even inside a run, and the last ends at begin +
     * length.
     */
    private void applyTracked(long begin, long length, CellRef b, int paraStyle, int mode) {
        CellFormat engine = document.getEditor();
        long end = begin + length;
        String author = document.getAppContext().getOptions().getUserName();
        long date = RevisionTips.now();

        CellCursor startf = mode != 1 && mode != 3 ? document.createCursor(begin) : document.createCursor(begin);
        CellCursor endf = startf;
        long s = -1;
        int preState = -1;
        int[] oldStyle = null;

        while (startf != null && startf.getStart() < end) {
            TextRun run = startf.getRun();
            int[] attSet = engine.getRevisions(run);

            if (s == -1) {
                s = begin;
                preState = run.getCachedAttr();
                oldStyle = attSet;
                startf = startf.next();
                endf = startf != null ? startf : endf;
                continue;
            }
            if (!sameMarks(oldStyle, attSet, preState, run.getCachedAttr())) {
                long e = startf.getStart();
                long n = startf.getEnd();

                applyTrackedSegment(s, e, oldStyle, author, date, b, preState, paraStyle, mode);

                preState = run.getCachedAttr();
                oldStyle = attSet;
                s = e;

                startf = mode != 1 && mode != 3 ? document.createCursor(n) : document.createCursor(n);
                endf = startf;
                continue;
            }

            startf = startf.next();
            endf = startf != null ? startf : endf;
        }

        // endf holds the newest non-null cursor, so releasing it frees the one still open when the
        // loop ends.
        CellCursor.release(endf);

        if (s < end) {
            applyTrackedSegment(s, end, oldStyle, author, date, b, preState, paraStyle, mode);
        }
    }

    /**
     * Applies character attributes without tracking. A run whose attribute 16362 holds a positive
     * id, and whose attributes stored under that id equal what def gives for the run, gets the
     * attributes of b with entry 0 removed and 16362 set to Integer.MIN_VALUE. Every other run
     * gets b itself. Consecutive runs with equal sets, compared by sameAttrs, are written
     * together, and after each write the cursor is rebuilt at the end of the run that started the
     * new group.
     */
    private void applyCharAttrs(long start, long length, CellRef b, short[] def) {
        AttrStyleManager engine = (AttrStyleManager) document.getEditor();
        AttrTable table = document.getAttrTable();
        long e = start + length;
        CellCursor cursor = document.createCursor(start);
        CellCursor tmp = cursor;
        long s = -1;
        CellRef oldattrs = b;

        while (cursor != null && cursor.getStart() < e) {
            TextRun run = cursor.getRun();
            CellRef changeSet;
            if (run.getAttrs() == null) {
                changeSet = b;
            } else {
                int id = AttrOps.getAttr(run.getAttrs(), 16362);
                if (id <= 0) {
                    changeSet = b;
                } else if (Arrays.equals(table.getAttrs(268435470, id), engine.applyAttributes(run, document.getLeafElement(cursor.getStart()), def))) {
                    AttributeSet2 attrSet = new AttributeSet2();
                    attrSet.setAttrs(b.getRawAttributes(document));
                    engine.setIntArray(attrSet, engine.removeEntry(engine.getRevisions(run), 0));
                    AttrOps.setAttr(attrSet, 16362, Integer.MIN_VALUE);
                    changeSet = attrSet;
                } else {
                    changeSet = b;
                }
            }

            if (s == -1) {
                s = start;
                oldattrs = changeSet;
                cursor = cursor.next();
                tmp = cursor != null ? cursor : tmp;
                continue;
            }
            if (!sameAttrs(oldattrs, changeSet, b)) {
                long s2 = cursor.getStart();
                long n = cursor.getEnd();

                document.applyAttributes(s, s2 - s, oldattrs);

                oldattrs = changeSet;
                s = s2;

                cursor = document.createCursor(n);
                tmp = cursor;
                continue;
            }
            cursor = cursor.next();
            tmp = cursor != null ? cursor : tmp;
        }
        CellCursor.release(tmp);

        if (s < e) {
            document.applyAttributes(s, e - s, oldattrs);
        }
    }

    /**
     * Style counterpart of applyCharAttrs. A run matches when attribute -307 of the attributes
     * stored under its id equals styleIndex. Runs that do not match get no extra set, so their
     * groups go through the setStyleRange overload that takes no attributes.
     */
    private void applyCharStyle(long start, long length, int styleIndex) {
        AttrStyleManager engine = (AttrStyleManager) document.getEditor();
        AttrTable table = document.getAttrTable();
        long e = start + length;
        CellCursor cursor = document.createCursor(start);
        CellCursor tmp = cursor;
        long s = -1;
        AttributeSet2 oldattrs = null;

        while (cursor != null && cursor.getStart() < e) {
            TextRun run = cursor.getRun();
            AttributeSet2 changeSet;

            if (run.getAttrs() == null) {
                changeSet = null;
            } else {
                int id = AttrOps.getAttr(run.getAttrs(), 16362);
                if (id <= 0) {
                    changeSet = null;
                } else if (AttrOps.getAttr(table.getAttrs(268435470, id), -307) == styleIndex) {
                    AttributeSet2 attrSet = new AttributeSet2();
                    engine.setIntArray(attrSet, engine.removeEntry(engine.getRevisions(run), 0));
                    AttrOps.setAttr(attrSet, 16362, Integer.MIN_VALUE);
                    changeSet = attrSet;
                } else {
                    changeSet = null;
                }
            }

            if (s == -1) {
                s = start;
                oldattrs = changeSet;
                cursor = cursor.next();
                tmp = cursor != null ? cursor : tmp;
                continue;
            }
            if (!sameSets(oldattrs, changeSet)) {
                long s2 = cursor.getStart();
                long n = cursor.getEnd();
                if (oldattrs == null) {
                    document.setStyleRange(s, s2 - s, styleIndex);
                } else {
                    document.setStyleRange(s, s2 - s, styleIndex, oldattrs);
                }
                oldattrs = changeSet;
                s = s2;

                cursor = document.createCursor(n);
                tmp = cursor;
                continue;
            }
            cursor = cursor.next();
            tmp = cursor != null ? cursor : tmp;
        }

        CellCursor.release(tmp);

        if (s < e) {
            if (oldattrs == null) {
                document.setStyleRange(s, e - s, styleIndex);
            } else {
                document.setStyleRange(s, e - s, styleIndex, oldattrs);
            }
        }
    }

    /**
     * Paragraph counterpart of applyCharAttrs. It compares against the table under 268435469 with
     * no leaf element, and a matching run has all of its records cleared rather than only entry 0.
     */
    private void applyParagraphAttrs(long start, long length, CellRef b, short[] def) {
        CellFormat engine = document.getEditor();
        AttrTable table = document.getAttrTable();
        long e = start + length;
        CellCursor cursor = document.createCursor(start);
        CellCursor tmp = cursor;
        long s = -1;
        CellRef oldattrs = b;

        while (cursor != null && cursor.getStart() < e) {
            TextRun run = cursor.getRun();
            CellRef changeSet;
            if (run.getAttrs() == null) {
                changeSet = b;
            } else {
                int id = AttrOps.getAttr(run.getAttrs(), 16362);
                if (id <= 0) {
                    changeSet = b;
                } else if (Arrays.equals(table.getAttrs(268435469, id), engine.applyAttributes(run, null, def))) {
                    AttributeSet2 attrSet = new AttributeSet2();
                    attrSet.setAttrs(b.getRawAttributes(document));
                    engine.setIntArray(attrSet, null);
                    AttrOps.setAttr(attrSet, 16362, Integer.MIN_VALUE);
                    changeSet = attrSet;
                } else {
                    changeSet = b;
                }
            }

            if (s == -1) {
                s = start;
                oldattrs = changeSet;
                cursor = cursor.next();
                tmp = cursor != null ? cursor : tmp;
                continue;
            }
            if (!sameAttrs(oldattrs, changeSet, b)) {
                long s2 = cursor.getStart();
                long n = cursor.getEnd();

                document.setParagraphAttributes(s, s2 - s, oldattrs);

                oldattrs = changeSet;
                s = s2;

                cursor = document.createCursor(n);
                tmp = cursor;
                continue;
            }
            cursor = cursor.next();
            tmp = cursor != null ? cursor : tmp;
        }
        CellCursor.release(tmp);

        if (s < e) {
            document.setParagraphAttributes(s, e - s, oldattrs);
        }
    }

    /**
     * Paragraph style counterpart of applyCharStyle. Groups without an extra set are written by
     * setRangeFlags, and groups with one by setParagraphStyleRange.
     */
    private void applyParagraphStyle(long start, long length, int styleIndex) {
        CellFormat engine = document.getEditor();
        AttrTable table = document.getAttrTable();
        long e = start + length;
        CellCursor cursor = document.createCursor(start);
        CellCursor tmp = cursor;
        long s = -1;
        AttributeSet2 oldattrs = null;

        while (cursor != null && cursor.getStart() < e) {
            TextRun run = cursor.getRun();
            AttributeSet2 changeSet;

            if (run.getAttrs() == null) {
                changeSet = null;
            } else {
                int id = AttrOps.getAttr(run.getAttrs(), 16362);
                if (id <= 0) {
                    changeSet = null;
                } else if (AttrOps.getAttr(table.getAttrs(268435469, id), -307) == styleIndex) {
                    AttributeSet2 attrSet = new AttributeSet2();
                    engine.setIntArray(attrSet, null);
                    AttrOps.setAttr(attrSet, 16362, Integer.MIN_VALUE);
                    changeSet = attrSet;
                } else {
                    changeSet = null;
                }
            }

            if (s == -1) {
                s = start;
                oldattrs = changeSet;
                cursor = cursor.next();
                tmp = cursor != null ? cursor : tmp;
                continue;
            }
            if (!sameSets(oldattrs, changeSet)) {
                long s2 = cursor.getStart();
                long n = cursor.getEnd();
                if (oldattrs == null) {
                    document.setRangeFlags(s, s2 - s, styleIndex);
                } else {
                    document.setParagraphStyleRange(s, s2 - s, styleIndex, oldattrs);
                }
                oldattrs = changeSet;
                s = s2;

                cursor = document.createCursor(n);
                tmp = cursor;
                continue;
            }
            cursor = cursor.next();
            tmp = cursor != null ? cursor : tmp;
        }

        CellCursor.release(tmp);

        if (s < e) {
            if (oldattrs == null) {
                document.setRangeFlags(s, e - s, styleIndex);
            } else {
                document.setParagraphStyleRange(s, e - s, styleIndex, oldattrs);
            }
        }
    }

    /**
     * Equality used by the grouping loops, where ori is the shared set b that unchanged runs
     * receive. b equals only itself, by identity, and two per-run copies are equal when their raw
     * attributes match element by element. Example: a group of plain b runs ends at the first run
     * that got a stripped copy, even if that copy's attributes happen to equal those of b.
     */
    private boolean sameAttrs(CellRef a, CellRef b, CellRef ori) {
        if (b == ori) {
            return a == ori;
        }

        if (a == ori) {
            return false;
        }

        return Arrays.equals(a.getRawAttributes(document), b.getRawAttributes(document));
    }

    /**
     * Null-safe equality: two nulls match, a single null does not, and otherwise the raw
     * attributes are compared.
     */
    private boolean sameSets(CellRef a, CellRef b) {
        if (a == null) {
            return b == null;
        }

        if (b == null) {
            return false;
        }

        return Arrays.equals(a.getRawAttributes(document), b.getRawAttributes(document));
    }

    /**
     * Runs join one segment only when their record arrays are equal element by element, two nulls
     * included, and their cached attribute indexes are equal.
     */
    private boolean sameMarks(int[] a, int[] b, int a_State, int b_State) {
        if (a == null && b == null) return a_State == b_State;
        else if (Arrays.equals(a, b)) {
            return a_State == b_State;
        }
        return false;
    }

    /**
     * Modes map as follows: 1 character attributes, 2 paragraph attributes, 3 character style, 4
     * paragraph style. Any other mode writes nothing.
     */
    private void applyTrackedSegment(long s, long n, int[] oldStyle, String author, long date, CellRef b, int paraState, int paraStyle, int mode) {
        if (mode == 1) {
            trackCharAttrs(s, n, oldStyle, author, date, b, paraState);
        } else if (mode == 3) {
            trackCharStyle(s, n, oldStyle, author, date, paraState, paraStyle);
        } else if (mode == 2) {
            trackParagraphAttrs(s, n, oldStyle, author, date, b, paraState);
        } else if (mode == 4) {
            trackParagraphStyle(s, n, oldStyle, author, date, paraState, paraStyle);
        }
    }

    /**
     * Tracks a character attribute change over one segment. When the segment's entry 0 already has
     * value 12, runs are tested one by one. A run whose stored attributes equal what def gives
     * loses that entry and its id; any other run gets the format record renewed for the current
     * author, and consecutive runs are grouped by this outcome. Otherwise each run gets a new or
     * renewed format record with state as its id, except runs whose stored attributes under state
     * already equal the result, which receive b plainly.
     */
    private void trackCharAttrs(long start, long end, int[] oldStyle, String author, long date, CellRef b, int state) {
        if (end - start > 0) {
            AttrStyleManager engine = (AttrStyleManager) document.getEditor();
            AttributeSet2 attrSet = new AttributeSet2();
            attrSet.setAttrs(b.getRawAttributes(document));
            short[][] def = engine.partition(b.getRawAttributes(document));
            AttrTable table = document.getAttrTable();

            if (engine.getRecordValue(oldStyle, 0) == 12) {
                CellCursor cursor = document.createCursor(start);
                CellCursor tmp = cursor;
                long s = start;
                int state2 = 1;
                while (cursor != null && cursor.getStart() < end) {
                    long s2 = start > cursor.getStart() ? start : cursor.getStart();
                    long end2 = end < cursor.getEnd() ? end : cursor.getEnd();
                    TextRun run = cursor.getRun();
                    int curState;
                    if (Arrays.equals(table.getAttrs(268435470, AttrOps.getAttr(run.getAttrs(), 16362)), engine.applyAttributes(run, document.getLeafElement(s2), def[0]))) {
                        engine.setIntArray(attrSet, engine.removeEntry(oldStyle, 0));
                        AttrOps.setAttr(attrSet, 16362, Integer.MIN_VALUE);
                        curState = 1;
                    } else {
                        engine.setIntArray(attrSet, buildAttrsFor(oldStyle, 12, author, date));
                        curState = 0;
                    }

                    // The first run only fixes the outcome of its group. Nothing is written until
                    // the outcome changes, and after a write the cursor restarts at the end of the
                    // run where the change happened.
                    if (s2 == start) {
                        state2 = curState;
                        cursor = cursor.next();
                        tmp = cursor != null ? cursor : tmp;
                        continue;
                    }
                    if (state2 == curState) {
                        cursor = cursor.next();
                        tmp = cursor != null ? cursor : tmp;
                        continue;
                    }
                    document.applyAttributes(s, s2 - s, attrSet);
                    cursor = document.createCursor(end2);
                    tmp = cursor;
                    s = s2;
                    state2 = curState;
                }

                CellCursor.release(tmp);
                if (s < end) {
                    document.applyAttributes(s, end - s, attrSet);
                }
            } else {
                engine.setIntArray(attrSet, buildAttrsFor(oldStyle, 12, author, date));
                // A negative state leaves attribute 16362 unset in the set.
                if (state >= 0) {
                    AttrOps.setAttr(attrSet, 16362, state);
                }

                CellCursor cursor = document.createCursor(start);
                CellCursor tmp = cursor;
                long s = start;
                while (cursor != null && cursor.getStart() < end) {
                    long s2 = start > cursor.getStart() ? start : cursor.getStart();
                    // A run whose attributes stored under state equal the new result goes back to
                    // b without a record. The tracked stretch before it is written first, and s
                    // then moves past the run.
                    if (Arrays.equals(table.getAttrs(268435470, state), engine.applyAttributes(document.getLeafElement(s2), cursor.getRun(), def[0]))) {
                        if (s < s2) {
                            document.applyAttributes(s, s2 - s, attrSet);
                        }

                        document.applyAttributes(s2, (cursor.getEnd() > end ? end : cursor.getEnd()) - s2, b);
                        s = cursor.getEnd();
                    }
                    cursor = cursor.next();
                    tmp = cursor != null ? cursor : tmp;
                }

                CellCursor.release(tmp);
                if (s < end) {
                    document.applyAttributes(s, end - s, attrSet);
                }
            }
        }
    }

    /**
     * Style counterpart of trackCharAttrs, testing style index -307 in the stored attributes. When
     * there is no existing format record, the whole segment is written with one setStyleRange
     * call. That set carries a renewed format record and the id only when the style stored under
     * state differs from styleIndex; otherwise the set stays empty.
     */
    private void trackCharStyle(long start, long end, int[] oldStyle, String author, long timeStamp, int state, int styleIndex) {
        long length = end - start;

        if (length > 0) {
            AttrTable table = document.getAttrTable();
            AttrStyleManager engine = (AttrStyleManager) document.getEditor();
            AttributeSet2 attrSet = new AttributeSet2();

            if (engine.getRecordValue(oldStyle, 0) == 12) {
                CellCursor cursor = document.createCursor(start);
                CellCursor tmp = cursor;
                long s = start;
                int state2 = 1;
                while (cursor != null && cursor.getStart() < end) {
                    long s2 = start > cursor.getStart() ? start : cursor.getStart();
                    long n = end < cursor.getEnd() ? end : cursor.getEnd();
                    int curState;
                    if (AttrOps.getAttr(table.getAttrs(268435470, AttrOps.getAttr(cursor.getRun().getAttrs(), 16362)), -307) == styleIndex) {
                        engine.setIntArray(attrSet, engine.removeEntry(oldStyle, 0));
                        AttrOps.setAttr(attrSet, 16362, Integer.MIN_VALUE);
                        curState = 1;
                    } else {
                        engine.setIntArray(attrSet, buildAttrsFor(oldStyle, 12, author, timeStamp));
                        curState = 0;
                    }

                    if (s2 == start) {
                        state2 = curState;
                        cursor = cursor.next();
                        tmp = cursor != null ? cursor : tmp;
                        continue;
                    }
                    if (state2 == curState) {
                        cursor = cursor.next();
                        tmp = cursor != null ? cursor : tmp;
                        continue;
                    }
                    document.setStyleRange(s, s2 - s, styleIndex, attrSet);
                    cursor = document.createCursor(n);
                    tmp = cursor;
                    s = s2;
                    state2 = curState;
                }

                CellCursor.release(tmp);
                if (s < end) {
                    document.setStyleRange(s, end - s, styleIndex, attrSet);
                }
            } else {
                if (engine.readAttr(table.getAttrs(268435470, state), -307) != styleIndex) {
                    engine.setIntArray(attrSet, buildAttrsFor(oldStyle, 12, author, timeStamp));
                    if (state >= 0) {
                        AttrOps.setAttr(attrSet, 16362, state);
                    }
                }
                document.setStyleRange(start, length, styleIndex, attrSet);
            }
        }
    }

    /**
     * Tracks a paragraph attribute change with records of type 17. The segment end is first pushed
     * forward over following paragraphs for as long as isConflicting reports true against the
     * first paragraph, stopping when an end offset does not advance. With existing records, runs
     * are tested and grouped as in trackCharAttrs, and a match clears all records. Otherwise one
     * write covers the segment, adding a type 17 record and using styleIndex as the id when the
     * stored attributes differ from the result.
     */
    private void trackParagraphAttrs(long start, long end, int[] oldStyle, String author, long timeStamp, CellRef b, int styleIndex) {
        long length = end - start;

        if (length > 0) {
            AttrTable table = document.getAttrTable();
            CellFormat engine = document.getEditor();

            TextRun run3 = document.getLeafElement(start);
            long end2 = run3.getEndOffset(document);
            TextRun run1 = document.getLeafElement(end2 - 1);
            CharStyle cs = new CharStyle();

            // Extend over following paragraphs that share the same formatting.
            boolean match = ((AttrStyleManager) engine).isConflicting(run1, run3, cs);
            TextRun run2;
            for (boolean more = match; more; more = ((AttrStyleManager) engine).isConflicting(run2, run3, cs)) {
                long next = document.getLeafElement(end2).getEndOffset(document);
                if (next == end2) {
                    break;
                }
                run2 = document.getLeafElement(next - 1);
                end2 = next;
            }

            // Example: if the first paragraph ends at 30, matches, and the next paragraph ends at
            // 45, end becomes at least 45, even when that second paragraph does not match itself.
            if (match) {
                end = Math.max(document.getLeafElement(end2 - 1).getEndOffset(document), end);
                length = end - start;
            }

            AttributeSet2 attrSet = new AttributeSet2();
            attrSet.setAttrs(b.getRawAttributes(document));

            if (oldStyle != null) {
                CellCursor cursor = document.createCursor(start);
                CellCursor tmp = cursor;
                long s = start;
                int state = 1;
                while (cursor != null && cursor.getStart() < end) {
                    long s2 = start > cursor.getStart() ? start : cursor.getStart();
                    long n = end < cursor.getEnd() ? end : cursor.getEnd();
                    TextRun run = cursor.getRun();
                    int curState;
                    if (Arrays.equals(table.getAttrs(268435469, AttrOps.getAttr(run.getAttrs(), 16362)), engine.applyAttributes(run, null, document.getEditor().partition(b.getRawAttributes(document))[0]))) {
                        engine.setIntArray(attrSet, null);
                        AttrOps.setAttr(attrSet, 16362, Integer.MIN_VALUE);
                        curState = 1;
                    } else {
                        // For type 17, buildAttrsFor returns a single fresh record, so any earlier
                        // records on these runs are replaced rather than extended.
                        engine.setIntArray(attrSet, buildAttrsFor(oldStyle, 17, author, timeStamp));
                        curState = 0;
                    }

                    if (s2 == start) {
                        state = curState;
                        cursor = cursor.next();
                        tmp = cursor != null ? cursor : tmp;
                        continue;
                    }
                    if (state == curState) {
                        cursor = cursor.next();
                        tmp = cursor != null ? cursor : tmp;
                        continue;
                    }
                    document.setParagraphAttributes(s, s2 - s, attrSet);
                    cursor = document.createCursor(n);
                    tmp = cursor;
                    s = s2;
                    state = curState;
                }

                CellCursor.release(tmp);
                if (s < end) {
                    document.setParagraphAttributes(s, end - s, attrSet);
                }
                return;
            }
            if (!Arrays.equals(table.getAttrs(268435469, styleIndex), engine.applyAttributes(document.getLeafElement(start), null, document.getEditor().partition(b.getRawAttributes(document))[0]))) {
                engine.setIntArray(attrSet, buildAttrsFor(oldStyle, 17, author, timeStamp));
                if (styleIndex >= 0) {
                    AttrOps.setAttr(attrSet, 16362, styleIndex);
                }
            }
            document.setParagraphAttributes(start, length, attrSet);
        }
    }

    /**
     * Paragraph style counterpart of trackParagraphAttrs, without the extension step. In a
     * protected document, a matching run keeps whatever attrSet last held instead of having its
     * records cleared. Without existing records, the segment is written once, and only when the
     * style stored under paraState differs from styleIndex; otherwise nothing is written.
     */
    private void trackParagraphStyle(long start, long finish, int[] oldStyle, String author, long timeStamp, int paraState, int styleIndex) {
        long length = finish - start;

        if (length > 0) {
            AttrTable table = document.getAttrTable();
            CellFormat engine = document.getEditor();
            AttributeSet2 attrSet = new AttributeSet2();

            if (oldStyle != null) {
                CellCursor cursor = document.createCursor(start);
                CellCursor tmp = cursor;
                int state = 0;
                long s = start;
                while (cursor != null && cursor.getStart() < finish) {
                    long s2 = start > cursor.getStart() ? start : cursor.getStart();
                    long n = finish < cursor.getEnd() ? finish : cursor.getEnd();
                    int curState;
                    if (AttrOps.getAttr(table.getAttrs(268435469, AttrOps.getAttr(cursor.getRun().getAttrs(), 16362)), -307) == styleIndex) {
                        if (!document.isProtected()) {
                            engine.setIntArray(attrSet, null);
                            AttrOps.setAttr(attrSet, 16362, Integer.MIN_VALUE);
                        }
                        curState = 1;
                    } else {
                        engine.setIntArray(attrSet, buildAttrsFor(oldStyle, 17, author, timeStamp));
                        curState = 0;
                    }

                    if (s2 == start) {
                        state = curState;
                        cursor = cursor.next();
                        tmp = cursor != null ? cursor : tmp;
                        continue;
                    }
                    if (state == curState) {
                        cursor = cursor.next();
                        tmp = cursor != null ? cursor : tmp;
                        continue;
                    }
                    document.setParagraphStyleRange(s, s2 - s, styleIndex, attrSet);
                    cursor = document.createCursor(n);
                    tmp = cursor;
                    s = s2;
                    state = curState;
                }

                CellCursor.release(tmp);
                if (s < finish) {
                    document.setParagraphStyleRange(s, finish - s, styleIndex, attrSet);
                }
            } else if (engine.getAttrValue(table.getAttrs(268435469, paraState), -307) != styleIndex) {
                engine.setIntArray(attrSet, buildAttrsFor(oldStyle, 17, author, timeStamp));
                if (paraState >= 0) {
                    AttrOps.setAttr(attrSet, 16362, paraState);
                }
                document.setParagraphStyleRange(start, length, styleIndex, attrSet);
            }
        }
    }

    /**
     * Applies a paragraph style while tracking is disabled. For runs that carry records, grouping
     * follows the row that styleFor gives at the run's stored id, found by moving the run there
     * briefly. Each change of row writes the pending stretch with the previous row in 16362, or
     * with no set when no row was pending. When styleFor at the restored position gives the same
     * row, the run up to the range end is written with its records cleared and 16362 reset, and
     * the pending state starts over.
     */
    private void applyParagraphStyleUntracked(long start, long length, int styleIndex) {
        AttrTable table = document.getAttrTable();
        CellFormat engine2 = document.getEditor();

        CellCursor cursor = document.createCursor(start);
        CellCursor tmp = cursor;
        long s = start;
        int oldrow = NO_INDEX;
        long e = start + length;

        while (cursor != null && cursor.getStart() < e) {
            long s2 = start > cursor.getStart() ? start : cursor.getStart();
            TextRun run = cursor.getRun();
            if (engine2.getRevisions(run) != null) {
                int id = AttrOps.getAttr(run.getAttrs(), 16362);
                int uniqueId = run.getCachedAttr();
                run.setPosition(id, document);
                int newrow = engine2.styleFor(run, styleIndex, null);
                run.setPosition(uniqueId, document);

                table.putRecord(-1, -1, -1, 268435469, id, document.getDocument().getEditId());

                if (oldrow != newrow) {
                    if (s < s2) {
                        AttributeSet2 attrSet = null;
                        if (oldrow != NO_INDEX) {
                            attrSet = new AttributeSet2();
                            AttrOps.setAttr(attrSet, 16362, oldrow);
                        }
                        document.setParagraphStyleRange(s, s2 - s, styleIndex, attrSet);
                    }
                    s = s2;
                    oldrow = newrow;
                }

                if (engine2.styleFor(run, styleIndex, null) == newrow) {
                    long s3 = e < run.getEndOffset(document) ? e : run.getEndOffset(document);

                    AttributeSet2 attrSet = new AttributeSet2();
                    engine2.setIntArray(attrSet, null);
                    AttrOps.setAttr(attrSet, 16362, Integer.MIN_VALUE);
                    document.setParagraphStyleRange(s2, s3 - s2, styleIndex, attrSet);

                    s = s3;
                    oldrow = NO_INDEX;
                }
            } else {
                // A run without records ends any pending group, writing it with its row first.
                if (oldrow != NO_INDEX && s < s2) {
                    AttributeSet2 attrSet = new AttributeSet2();
                    AttrOps.setAttr(attrSet, 16362, oldrow);
                    document.setParagraphStyleRange(s, s2 - s, styleIndex, attrSet);
                    s = s2;
                }
                oldrow = NO_INDEX;
            }

            cursor = cursor.next();
            tmp = cursor != null ? cursor : tmp;
        }
        CellCursor.release(tmp);

        if (s < e) {
            AttributeSet2 attrSet = null;
            if (oldrow != NO_INDEX) {
                attrSet = new AttributeSet2();
                AttrOps.setAttr(attrSet, 16362, oldrow);
            }
            document.setParagraphStyleRange(s, e - s, styleIndex, attrSet);
        }
    }

    /**
     * Entry point for paragraph styles, with the same order of checks as setRangeProperty: enabled
     * first, then isTrackingAt, with tracked changes going to mode 4.
     */
    @Override
    public void setParagraphStyle(long start, long length, int styleIndex) {
        if (!active) return;
        modified = true;

        if (!enabled) {
            //If Track changes isn't in effect.
            applyParagraphStyleUntracked(start, length, styleIndex);
        } else if (isTrackingAt(start)) {
            //If Track changes is in effect, marks as a new change.
            applyTracked(start, length, null, styleIndex, 4);
        } else {
            applyParagraphStyle(start, length, styleIndex);
        }
    }

    /**
     * Has no effect: range attributes are neither tracked nor applied here, and modified is not
     * set.
     */
    @Override
    public void setRangeAttributes(long start, long length, CellRef b) {
    }

    /**
     * Inserts the character through insertCharAt, using the attributes of b plus one fresh insert
     * record. When tracking does not apply, nothing is inserted here.
     */
    @Override
    public void setCharAttributes(long pos, CellRef b, int a, int id) {
        if (isTrackingAt(pos)) {
            short[] attrs = null;
            if (b != null) attrs = b.getRawAttributes(document);
            AttributeSet2 attrSet = new AttributeSet2();
            attrSet.setAttrs(attrs);
            int[] marker = buildAttrs(null, ATTR_INSERT);
            document.getEditor().setIntArray(attrSet, marker);
            document.insertCharAt(pos, attrSet, a, id);
            modified = true;
        }
    }

    /**
     * String counterpart of setCharAttributes; tag is passed on to insertStringWithAttr.
     */
    @Override
    public void setNamedAttribute(long pos, CellRef b, int a, String tag, int id) {
        if (isTrackingAt(pos)) {
            short[] attrs = null;
            if (b != null) attrs = b.getRawAttributes(document);
            AttributeSet2 attrSet = new AttributeSet2();
            attrSet.setAttrs(attrs);
            int[] marker = buildAttrs(null, ATTR_INSERT);
            document.getEditor().setIntArray(attrSet, marker);
            document.insertStringWithAttr(pos, attrSet, a, tag, id);
            modified = true;
        }
    }

    /**
     * For an object of a trackable type at a tracked position, b itself receives the insert
     * record, so b must be an AttributeSet2 and the caller's set is changed. A negative object
     * index sets the data and returns without setting modified. Other objects are set plainly but
     * still set modified.
     */
    @Override
    public void setPositionData(long pos, CellRef b) {
        CellFormat engine = document.getEditor();
        int type = engine.getObjectIndex(b);

        if (type < 0) {
            document.setObjectAttrs(pos, b);
            return;
        }
        if (ShapeLayoutUtil.isTrackable(document, type) && isTrackingAt(pos)) {
            int[] marker = buildAttrs(null, ATTR_INSERT);
            engine.setIntArray((AttributeSet2) b, marker);
            document.setObjectAttrs(pos, b);
        } else document.setObjectAttrs(pos, b);
        modified = true;
    }

    /**
     * Deletes the object at pos as a tracked change: a trackable object at a tracked position gets
     * a delete record on its single character. If the last record on its run is an insert record,
     * its attributes are cleared instead, as for any untracked object. A negative object index
     * clears and returns without setting modified.
     */
    @Override
    public void deleteAt(long pos) {
        AttributeSet2 a = new AttributeSet2(document.getLeafElement(pos).getAttrs());
        CellFormat engine = document.getEditor();
        int type = engine.getObjectIndex(a);

        if (type < 0) {
            document.clearAttrs(pos);
            return;
        }

        int[] tempAttr = engine.getRunAttrs(document.getLeafElement(pos).getCachedAttr());
        boolean objExist = false;
        if (tempAttr != null && tempAttr.length > 0) {
            objExist = engine.getRecordValue(tempAttr, engine.countRecords(tempAttr) - 1) == 1;
        }

        if (ShapeLayoutUtil.isTrackable(document, type) && !objExist && isTrackingAt(pos)) {
            int[] marker = buildAttrs(null, ATTR_DELETE);
            AttributeSet2 attrSet = new AttributeSet2();
            engine.setIntArray(attrSet, marker);
            document.applyAttributes(pos, 1, attrSet);
        } else document.clearAttrs(pos);

        modified = true;
    }

    /**
     * Range version of deleteAt. The checks look only at the run at pos, and the delete record or
     * removeRangeAttrs covers length characters.
     */
    @Override
    public void removeObjects(long pos, long length) {
        AttributeSet2 a = new AttributeSet2(document.getLeafElement(pos).getAttrs());
        CellFormat engine = document.getEditor();
        int type = engine.getObjectIndex(a);

        if (type < 0) {
            document.clearAttrs(pos);
            return;
        }

        int[] tempAttr = engine.getRunAttrs(document.getLeafElement(pos).getCachedAttr());
        boolean objExist = false;
        if (tempAttr != null && tempAttr.length > 0) {
            objExist = engine.getRecordValue(tempAttr, engine.countRecords(tempAttr) - 1) == 1;
        }

        if (ShapeLayoutUtil.isTrackable(document, type) && !objExist && isTrackingAt(pos)) {
            int[] marker = buildAttrs(null, ATTR_DELETE);
            AttributeSet2 attrSet = new AttributeSet2();
            engine.setIntArray(attrSet, marker);
            document.applyAttributes(pos, length, attrSet);
        } else document.removeRangeAttrs(pos, length);

        modified = true;
    }

    /**
     * Variant of deleteAt for a given document. Instead of the type and tracking checks, it
     * requires doc to be editable and pos not to be locked. The author comes from this tracker's
     * own document options, and modified is never set.
     */
    public void removeObjectIn(long pos, WpDocument doc) {
        AttributeSet2 a = new AttributeSet2(doc.getLeafElement(pos).getAttrs());
        CellFormat engine = doc.getEditor();

        if (engine.getObjectIndex(a) < 0) {
            doc.clearAttrs(pos);
            return;
        }

        int[] tempAttr = engine.getRunAttrs(doc.getLeafElement(pos).getCachedAttr());
        boolean objExist = false;
        if (tempAttr != null && tempAttr.length > 0) {
            objExist = engine.getRecordValue(tempAttr, engine.countRecords(tempAttr) - 1) == 1;
        }

        if (doc.isEditable() && !objExist && !SelectionUtil.isLockedAtPosition(doc, pos)) {
            int[] marker = buildAttrs(null, ATTR_DELETE);
            AttributeSet2 attrSet = new AttributeSet2();
            engine.setIntArray(attrSet, marker);
            doc.applyAttributes(pos, 1, attrSet);
        } else doc.clearAttrs(pos);
    }

    /**
     * Replaces the object at pos as a tracked change: the old object's character gets a delete
     * record, then the combined attributes of the run receive an insert record and are set as the
     * object's data. When the run's last record is already an insert record, when the type is not
     * trackable, or when tracking does not apply, the replacement is plain.
     */
    @Override
    public void replaceObject(long pos, long length) {
        AttributeSet2 a = new AttributeSet2(document.getLeafElement(pos).getAttrs());
        CellFormat engine = document.getEditor();
        int type = engine.getObjectIndex(a);

        if (type < 0) {
            document.replaceRangeSimple(pos, length);
            return;
        }

        if (ShapeLayoutUtil.isTrackable(document, type) && isTrackingAt(pos)) {
            if (pos == length) return;

            int[] tempAttr = engine.getRunAttrs(document.getLeafElement(pos).getCachedAttr());
            boolean objExist = false;
            if (tempAttr != null && tempAttr.length > 0) {
                objExist = engine.getRecordValue(tempAttr, engine.countRecords(tempAttr) - 1) == 1;
            }

            if (!objExist) {
                //First mark the old object as deleted.
                int[] marker = buildAttrs(null, ATTR_DELETE);
                AttributeSet2 attrSet = new AttributeSet2();
                engine.setIntArray(attrSet, marker);
                document.applyAttributes(pos, 1, attrSet);
                //Then insert the new object as an insertion.
                int[] marker2 = buildAttrs(null, ATTR_INSERT);
                short[] tt = AttrOps.combine(document.getLeafElement(pos).getRawAttributes(document), document.getLeafElement(pos).getAttrs());
                AttributeSet2 pSet = new AttributeSet2(tt);

                engine.setIntArray(pSet, marker2);
                document.setObjectAttrs(pos, pSet);
            } else {
                document.replaceRangeSimple(pos, length);
            }
        } else document.replaceRangeSimple(pos, length);

        modified = true;
    }

    /**
     * Gives the single character at pos a fresh insert record for the current user, without
     * checking whether tracking applies.
     */
    public void markInserted(long pos) {
        AttributeSet2 attrSet = new AttributeSet2();

        int[] marker = buildAttrs(null, ATTR_INSERT);
        document.getEditor().setIntArray(attrSet, marker);
        document.applyAttributes(pos, 1, attrSet);
    }

    /**
     * Removes all records from the single character at pos by writing a null record array.
     */
    public void clearMarks(long pos) {
        AttributeSet2 attrSet = new AttributeSet2();

        document.getEditor().setIntArray(attrSet, null);
        document.applyAttributes(pos, 1, attrSet);
    }

    /**
     * Pastes the clip item at pos, then marks the pasted text as inserted, chunk by chunk between
     * getNextBoundary positions. A chunk whose run holds a delete record is left alone; otherwise
     * an insert record is added unless one is present. Example: pasting 25 characters at 10, with
     * boundaries at 20, 30 and 40, gives chunks 10..20, 20..30 and 30..35. If the document is not
     * editable or pos is locked, nothing is pasted.
     */
    @Override
    public void insertClipItem(long pos, ClipItem cacheItem) {
        if (!document.isEditable() || SelectionUtil.isLockedAtPosition(document, pos)) {
            return;
        }

        ObjectNode ln = (ObjectNode) cacheItem.getAssistant();
        document.pasteClip(pos, cacheItem);
        long length = ln.getTextLength();
        AttributeSet2 attrSet = new AttributeSet2();
        long ed = pos + length;
        long end2 = pos;
        TextRun run = document.getLeafElement(pos);
        long next = document.getNextBoundary(pos);
        length = next - end2;
        AttrStyleManager engine = (AttrStyleManager) document.getEditor();
        while (end2 < ed) {
            int[] attrs = engine.getRevisions(run);
            int count = engine.countRecords(attrs);
            if (count > 0) {
                boolean delField = false;
                for (int i = 0; i < count; i++) {
                    // The record value is compared after a cast to byte, so only its low eight
                    // bits have to equal 2.
                    if ((byte) engine.getRecordValue(attrs, i) == 2) {
                        delField = true;
                        break;
                    }
                }

                if (!delField) {
                    engine.setIntArray(attrSet, buildAttrs(attrs, ATTR_INSERT));
                    document.applyAttributes(end2, length, attrSet);
                }
            } else {
                engine.setIntArray(attrSet, buildAttrs(null, ATTR_INSERT));
                document.applyAttributes(end2, length, attrSet);
            }
            run = document.getLeafElement(next);
            end2 = next;
            next = document.getNextBoundary(next);
            if (next > ed && end2 < ed) {
                length = ed - end2;
                continue;
            }
            length = next - end2;
        }
        modified = true;
    }

    @Override
    public void insertClipItems(long[] attrs, ClipItem cacheItem) {
    }

    @Override
    public void setObjectData(CellRef b) {
    }

    @Override
    public void setRangeIndex(long pos, long length, int pageIndex) {
    }

    @Override
    public void setIndexedStyle(long pos, int a, int size, CellRef b) {
    }

    @Override
    public boolean isConsumed() {
        return modified;
    }

    @Override
    public void setConsumed(boolean modified) {
        this.modified = modified;
    }

    @Override
    public byte getPriority() {
        return 1;
    }

    private boolean isTrackingAt(long pos) {
        return isTrackingEnabled(document, pos);
    }

    /**
     * Tracking requires an editable document. Only for positions whose mask equals this value is
     * the solid object checked: types 10 and 23, and objects whose inner object is an organization
     * chart or JalsaLio, turn tracking off.
     */
    public static boolean isTrackingEnabled(DocumentModel doc, long pos) {
        boolean org = false;
        if (BitMaskUtil.getMask(pos) == 5764607523034234880L) {
            ISolidObject so = BorderUtil.getObjectAt(doc, pos);
            if (so != null) {
                int type = so.getObjectType();
                if (type != 10 && type != 23) {
                    ISolidObject inner = ShapeObjectUtils.getInnerObject(so);
                    if (inner != null && (inner.isOrganization() || inner.isJalsaLio())) org = true;
                } else {
                    org = true;
                }
            }
        }
        return doc.isEditable() && !org;
    }

    // Attribute records are groups of four ints: author, type, date high word, date low word.
    private int[] addAuthorAttr(int[] src, String author, long timeStamp) {
        long date = RevisionTips.encodeDate(timeStamp);

        // An existing record of type 12 is renewed in a copy with the current author and date,
        // leaving src unchanged. When there is none, buildAttrEntry puts a new record in front.
        for (int i = 0; i < src.length; i += 4) {
            if (src[i + 1] == 12) {
                int[] marker = new int[src.length];
                System.arraycopy(src, 0, marker, 0, src.length);
                marker[i] = authorIndex(author);

                // The low 32 bits of date, from 0 to 2^32 - 1, go into the fourth int, with values
                // above Integer.MAX_VALUE folded to negatives: 2147483653 becomes -6. The third
                // int gets the high 32 bits.
                long date2 = date - ((date >> 32) << 32);
                if (date2 > Integer.MAX_VALUE) {
                    date2 = -(date2 - Integer.MAX_VALUE);
                }
                marker[i + 3] = (int) date2;
                marker[i + 2] = (int) (date >> 32);
                return marker;
            }
        }

        return buildAttrEntry(false, src, author, 12, date);
    }

    /**
     * Builds a record of attrType for the user name in the options and the current time, merged
     * with src as buildAttrsFor describes.
     */
    public int[] buildAttrs(int[] src, int attrType) {
        return buildAttrsFor(src, attrType, document.getAppContext().getOptions().getUserName(), RevisionTips.now());
    }

    /**
     * With attrs null, the result is one new record. Otherwise, type 12 renews or prepends a
     * format record, and types 1 and 2 append a record only when none of that type exists. Types
     * 17 and 19 discard attrs and return one new record, and any other type returns attrs
     * unchanged. Example: attrs holding an insert record, asked for type 2, become eight ints with
     * the delete record last.
     */
    private int[] buildAttrsFor(int[] attrs, int attrType, String author, long date) {
        int[] marker = attrs;
        if (attrs != null) {
            if (attrType == 12) {
                marker = addAuthorAttr(attrs, author, date);
            } else if (attrType == 1 && findRecord(attrs, 1) == NO_INDEX) {
                marker = buildAttrEntry(true, attrs, author, attrType, date);
            } else if (attrType == 2 && findRecord(attrs, 2) == NO_INDEX) {
                marker = buildAttrEntry(true, attrs, author, attrType, date);
            } else if (attrType == 17 || attrType == 19) {
                marker = buildAttrEntry(true, null, author, attrType, date);
            }
            return marker;
        }

        return buildAttrEntry(false, null, author, attrType, date);
    }

    /**
     * Returns attrs itself when it already holds a record with the same author, type and both date
     * ints. Otherwise it makes a new array four ints longer, with the new record at the end when
     * moreRecord is set and at the front when it is not. Example: eight ints with moreRecord false
     * give twelve, with the old records at 4..11. The date is split as in addAuthorAttr, and
     * authorIndex may add the author to the document.
     */
    public int[] buildAttrEntry(boolean moreRecord, int[] attrs, String author, int attrType, long date) {
        long encoded = RevisionTips.encodeDate(date);
        long low = encoded - ((encoded >> 32) << 32);
        if (low > Integer.MAX_VALUE) low = -(low - Integer.MAX_VALUE);
        int rev_id = (int) low;
        int date2 = (int) (encoded >> 32);
        int name = authorIndex(author);

        if (attrs != null && attrs.length > 0) {
            int loop = attrs.length / 4;
            for (int i = 0; i < loop; i++) {
                if (attrs[4 * i] == name && attrs[4 * i + 1] == attrType && attrs[4 * i + 2] == date2 && attrs[4 * i + 3] == rev_id) {
                    return attrs;
                }
            }
        }

        int[] marker;
        if (attrs == null) {
            marker = new int[4];
        } else {
            marker = new int[attrs.length + 4];
            if (moreRecord) {
                System.arraycopy(attrs, 0, marker, 0, attrs.length);
            } else {
                System.arraycopy(attrs, 0, marker, 4, attrs.length);
            }
        }

        if (moreRecord) {
            marker[marker.length - 1] = rev_id;
            marker[marker.length - 2] = date2;
            marker[marker.length - 3] = attrType;
            marker[marker.length - 4] = name;
        } else {
            marker[3] = rev_id;
            marker[2] = date2;
            marker[1] = attrType;
            marker[0] = name;
        }
        return marker;
    }

    public boolean isTrackChangesOn() {
        return document.getEditor().isTrackChanges(document);
    }

    /**
     * The XOR makes this a no-op when the document already has the requested state; otherwise the
     * flag is written through the document attributes.
     */
    public void setTrackChangesOn(boolean on) {
        if (isTrackChangesOn() ^ on) {
            AttributeSet2 set = new AttributeSet2();
            document.getEditor().setTrackChanges(set, on);
            document.setDocumentAttributes(set, false);
        }
    }

    public int getViewMode() {
        return document.getEditor().getRevisionView(document);
    }

    /**
     * The view mode is written only when it differs from the current one.
     */
    public void setViewMode(int mode) {
        if (getViewMode() != mode) {
            AttributeSet2 set = new AttributeSet2();
            document.getEditor().setRevisionView(set, mode);
            document.setAllAttributes(set);
        }
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * The flag is written only when it changes; setShowDeletions works the same way.
     */
    public void setShowInsertions(boolean toggle) {
        CellFormat cellFormat = document.getEditor();
        if (cellFormat.isShowInsertions(document) == toggle) return;
        AttributeSet2 set = new AttributeSet2();
        cellFormat.setShowInsertions(set, toggle);
        document.setAllAttributes(set);
    }

    public void setShowDeletions(boolean toggle) {
        CellFormat cellFormat = document.getEditor();
        if (cellFormat.isShowDeletions(document) == toggle) return;

        AttributeSet2 set = new AttributeSet2();
        cellFormat.setShowDeletions(set, toggle);
        document.setAllAttributes(set);
    }

    /**
     * Calls setAuthor once for each active author name, and each call reads the active list again.
     */
    public void setAllAuthors(boolean enable) {
        String[] authors = getActiveAuthors();
        if (authors == null) return;

        for (int i = 0; i < authors.length; i++) {
            setAuthor(authors[i], enable);
        }
    }

    /**
     * A null or empty author shows or hides every active author. Otherwise the first active author
     * with that name is passed on by its position in the list that getActiveAuthors returns.
     */
    public void setAuthor(String author, boolean enable) {
        String[] authors = getActiveAuthors();
        if (authors == null) return;

        if (author == null || author.length() < 1) {
            for (int i = 0; i < authors.length; i++) {
                setAuthorVisible(i, enable);
            }
            return;
        }

        for (int i = 0; i < authors.length; i++) {
            if (authors[i] != null && authors[i].equals(author)) {
                setAuthorVisible(i, enable);
                break;
            }
        }
    }

    /**
     * Sets color index
     *
     * @param index the index of color
     */
    public void setColorIndex(int index) {
        // The index goes into slot 9 of the user's track options, which getUserColorType reads,
        // rather than into the document settings that getColorType reads. The view is refreshed
        // afterwards.
        setUserColorType(index);
        SelectionUtil.refreshView(EditorHelper.getNavigationService().getView(document));
    }

    /**
     * True when insertions or deletions are hidden globally, or when some position in the active
     * author list is missing from the visible list. False when there are no active authors or no
     * visible list at all.
     */
    public boolean allAuthorsHidden() {
        CellFormat engine = this.document.getEditor();
        if (!engine.isShowInsertions(this.document) || !engine.isShowDeletions(this.document)) return true;

        String[] authors = getActiveAuthors();
        if (authors == null || authors.length == 0) return false;

        int[] visibleAuthors = getVisibleAuthors();
        if (visibleAuthors == null) return false;

        for (int i = 0; i < authors.length; i++) {
            boolean visible = false;
            for (int j = 0; j < visibleAuthors.length; j++) {
                if (visibleAuthors[j] == i) {
                    visible = true;
                    break;
                }
            }
            if (!visible) return true;
        }

        return false;
    }

    /**
     * Returns the index of author in the stored name list, adding the author if needed. A listed
     * author whose color cleanAuthorColors set to -1 gets the highest color in use plus one,
     * wrapping to 0 after the last index of OfficeConstants.AUTHOR_COLORS. A new author is
     * appended with the color after the last author's, a count array whose last slot is 1, and a
     * place in the visible list. With no list yet, the author becomes index 0 with color 0. The
     * color array must be at least as long as the name list.
     */
    public int authorIndex(String author) {
        String[] names = (String[]) getDoorValue(document.getDocument(), 19, 0);
        if (names != null && names.length != 0) {
            int len = names.length;
            int found = -1;
            int maxColorIndex = -1;
            int[] colors = getAuthorColors();

            for (int i = 0; i < len; i++) {
                if (names[i].equals(author)) {
                    if (colors[i] != -1) return i;
                    found = i;
                }

                if (colors[i] > maxColorIndex) maxColorIndex = colors[i];
            }

            // A known author without color gets the next free color.
            if (found != -1) {
                colors[found] = maxColorIndex >= OfficeConstants.AUTHOR_COLORS.length - 1 ? 0 : maxColorIndex + 1;
                setAuthorColors(colors);
                return found;
            }

            // Example: with three names whose colors are 0, 1 and 2, an unknown author gets index
            // 3 and color 3, or color 0 if 2 were already the last color index.
            String[] authors = new String[len + 1];
            int[] newColors = new int[len + 1];
            System.arraycopy(names, 0, authors, 0, len);
            System.arraycopy(colors, 0, newColors, 0, len);
            authors[len] = author;
            int lastColor = colors[len - 1];
            newColors[len] = lastColor >= OfficeConstants.AUTHOR_COLORS.length - 1 ? 0 : lastColor + 1;
            putDoorValue(document, document.getDocument(), 19, 0, authors);

            int[] authorStatus = new int[5];
            authorStatus[4] = 1;
            setAuthorCounts(authorStatus, len);

            setAuthorColors(newColors);
            addVisibleAuthor(len);

            return len;
        }

        String[] authors = {author};
        int[] colors = new int[1];
        putDoorValue(document, document.getDocument(), 19, 0, authors);
        int[] authorStatus = new int[5];
        authorStatus[4] = 1;
        setAuthorCounts(authorStatus, 0);
        setAuthorColors(colors);
        addVisibleAuthor(0);
        return 0;
    }

    private Object getDoorValue(DoorData doorData, int group, int key) {
        return doorData.getValue(group, key);
    }

    /**
     * Writes are skipped unless the document's editor type is 1, 2 or 3, so in other documents the
     * author lists, colors and settings set through here are not stored.
     */
    private void putDoorValue(DocumentModel doc, DoorData doorData, int group, int key, Object value) {
        if (doorData.getEditorType() == 1 || doorData.getEditorType() == 2 || doorData.getEditorType() == 3) {
            Dispatch.set(doc, doorData, group, key, value);
        }
    }

    /**
     * Null when nothing is stored or when the stored value is not an int array.
     */
    public int[] getVisibleAuthors() {
        Object objTmp = getDoorValue(document.getDocument(), 19, 2);
        if (objTmp instanceof int[]) return (int[]) objTmp;

        return null;
    }

    public void setVisibleAuthors(int[] authorIndexArray) {
        putDoorValue(document, document.getDocument(), 19, 2, authorIndexArray);
    }

    /**
     * Null when the index lies beyond the stored names.
     */
    public String getAuthorName(int authorIndex) {
        Object[] tmp = (Object[]) getDoorValue(document.getDocument(), 19, 0);
        if (tmp != null && tmp.length > authorIndex) {
            return (String) tmp[authorIndex];
        }
        return null;
    }

    /**
     * get the author index stored in a revision record
     *
     * @param attrs the revision records
     * @param a     the record number
     */
    public int getAuthorIndex(int[] attrs, int a) {
        // Example: with attrs of eight ints and a = 1, the author is attrs[4]. It is returned only
        // when it is a valid index into the stored names; otherwise the result is -1.
        if (attrs != null && attrs.length >= 4 * (a + 1)) {
            Object[] tmp = (Object[]) getDoorValue(document.getDocument(), 19, 0);
            if (tmp != null && attrs[4 * a] < tmp.length && 4 * a >= 0 && attrs[4 * a] >= 0) {
                return attrs[4 * a];
            }
            return -1;
        }

        return -1;
    }

    /**
     * Adds authorIndex to, or removes it from, the visible list. With no list, enabling creates a
     * one-element list and disabling does nothing, and a stored value that is not an int array is
     * left alone. An author already present and being enabled, or absent and being disabled,
     * returns without a write.
     */
    public void setAuthorVisible(int authorIndex, boolean enable) {
        Object objVisible = getDoorValue(document.getDocument(), 19, 2);
        if (objVisible == null) {
            if (enable) {
                setVisibleAuthors(new int[]{authorIndex});
            }
            return;
        }

        if (!(objVisible instanceof int[])) return;

        int[] indexArray = (int[]) objVisible;
        boolean change = false;

        //find if the author index is in the list
        for (int i = 0; i < indexArray.length; i++) {
            if (indexArray[i] == authorIndex) {
                change = true;
                break;
            }
        }

        if (change) {
            change = enable;
        } else {
            change = !enable;
        }

        if (change) return;

        if (!enable) {
            for (int i = 0; i < indexArray.length; i++) {
                if (indexArray[i] == authorIndex) {
                    int[] newIndexArray = new int[indexArray.length - 1];
                    System.arraycopy(indexArray, 0, newIndexArray, 0, i);
                    System.arraycopy(indexArray, i + 1, newIndexArray, i, indexArray.length - 1 - i);

                    setVisibleAuthors(newIndexArray);
                    return;
                }
            }
            return;
        }

        int indexArrayLen = indexArray.length;
        int[] newIndexArray = new int[indexArrayLen + 1];
        System.arraycopy(indexArray, 0, newIndexArray, 0, indexArrayLen);
        newIndexArray[indexArrayLen] = authorIndex;

        setVisibleAuthors(newIndexArray);
    }

    public boolean isAuthorVisible(int authorIndex) {
        int[] visibleAuthors = getVisibleAuthors();
        // False when no visible list exists at all.
        if (visibleAuthors == null) return false;
        for (int i = 0; i < visibleAuthors.length; i++) {
            if (authorIndex == visibleAuthors[i]) return true;
        }

        return false;
    }

    /**
     * Names of authors with at least one positive count slot, in stored order. The result is null
     * rather than an empty array when there are none, and positions in it are positions in this
     * filtered list, not stored author indexes.
     */
    public String[] getActiveAuthors() {
        Vector list = new Vector<>();
        String[] texts = (String[]) getDoorValue(document.getDocument(), 19, 0);
        if (texts == null) return null;

        for (int i = 0; i < texts.length; i++) {
            int[] counts = getAuthorCounts(i);
            if (counts != null) {
                for (int count = 0; count < counts.length; count++) {
                    if (counts[count] > 0) {
                        list.add(texts[i]);
                        break;
                    }
                }
            }
        }

        if (list.size() == 0) {
            return null;
        }

        String[] result = new String[list.size()];
        list.copyInto(result);

        return result;
    }

    /**
     * Looks only at the author int of the last record, four ints from the end. False when fewer
     * than four ints are given or when no visible list exists.
     */
    public boolean isMarkVisible(int[] authorIndexArray) {
        int[] visibleAuthors = getVisibleAuthors();
        if (visibleAuthors == null) {
            return false;
        }

        for (int i = 0; i < visibleAuthors.length; i++) {
            if (authorIndexArray.length < 4) return false;

            if (authorIndexArray[authorIndexArray.length - 4] == visibleAuthors[i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Appends authorIndex to the visible list unless it is already there, creating the list when
     * none exists.
     */
    private void addVisibleAuthor(int authorIndex) {
        int[] visibleAuthors = getVisibleAuthors();
        if (visibleAuthors == null) {
            setVisibleAuthors(new int[]{authorIndex});
            return;
        }

        for (int i = 0; i < visibleAuthors.length; i++) {
            if (visibleAuthors[i] == authorIndex) return;
        }

        int[] newIndexArray = new int[visibleAuthors.length + 1];
        System.arraycopy(visibleAuthors, 0, newIndexArray, 0, visibleAuthors.length);
        newIndexArray[visibleAuthors.length] = authorIndex;

        setVisibleAuthors(newIndexArray);
    }

    private void setAuthorColors(int[] a) {
        putDoorValue(document, document.getDocument(), 19, 1, a);
    }

    private int[] getAuthorColors() {
        return (int[]) getDoorValue(document.getDocument(), 19, 1);
    }

    /**
     * Counts come from the main document in the main view or when no view is active (index -1),
     * and from the auxiliary document otherwise.
     */
    private int[] getAuthorCounts(int authorIndex) {
        boolean main = SelectionUtil.isMainView(document.getActiveViewIndex()) || document.getActiveViewIndex() == -1;
        DoorData doorData = main ? document.getDocument() : document.getAuxiliaryDocument();
        return (int[]) getDoorValue(doorData, 20, authorIndex);
    }

    /**
     * Writes for the main document go through putDoorValue and its editor type check; writes for
     * the auxiliary document go straight to setValue.
     */
    private void setAuthorCounts(int[] authorStatus, int authorIndex) {
        boolean main = SelectionUtil.isMainView(document.getActiveViewIndex()) || document.getActiveViewIndex() == -1;
        DoorData doorData = main ? document.getDocument() : document.getAuxiliaryDocument();
        if (main) putDoorValue(document, doorData, 20, authorIndex, authorStatus);
        else doorData.setValue(20, authorIndex, authorStatus);
    }

    /**
     * pack is read as records of four ints, where the first int of each is the author and the
     * second is the type. A trailing piece of a single int is skipped.
     */
    public void updateAuthorCounts(final int[] pack, final boolean add) {
        if (pack == null) return;

        for (int i = 0; i < pack.length; i += 4) {
            if (i + 1 < pack.length) {
                updateAuthorCount(pack[i], pack[i + 1], add);
            }
        }
    }

    /**
     * Adds or subtracts one in the count slot for type, never going below zero. When a decrease
     * leaves every slot at zero, the author leaves the visible list, and the counts are stored
     * either way. Nothing happens for an author without a count array.
     */
    private void updateAuthorCount(int authorIndex, int type, boolean increate) {
        int[] status = getAuthorCounts(authorIndex);
        if (status == null) {
            return;
        }

        int index = countSlot(type);
        if (index == -1) {
            return;
        }

        status[index] = status[index] + (increate ? 1 : -1);
        if (status[index] < 0) {
            status[index] = 0;
        }

        boolean visibal = false;
        for (int i = 0; i < status.length; i++) {
            if (status[i] > 0) {
                visibal = true;
                break;
            }
        }

        //The author is hidden only if decrease the count and all status are 0.
        if (!increate && !visibal) {
            removeVisibleAuthor(authorIndex);
        }

        setAuthorCounts(status, authorIndex);
    }

    /**
     * Slot order: insert 0, delete 1, type 12 at 2, type 14 at 3, and any other type at 4.
     * Example: a record of type 17 counts in slot 4.
     */
    private int countSlot(int type) {
        int index = 4;

        if (type == 1) {
            index = 0;
        } else if (type == 2) {
            index = 1;
        } else if (type == 12) {
            index = 2;
        } else if (type == 14) {
            index = 3;
        }

        return index;
    }

    private void removeVisibleAuthor(int authorIndex) {
        int[] visibleAuthors = getVisibleAuthors();
        if (visibleAuthors == null) {
            return;
        }

        for (int i = 0; i < visibleAuthors.length; i++) {
            if (visibleAuthors[i] == authorIndex) {
                int[] newIndexArray = new int[visibleAuthors.length - 1];
                System.arraycopy(visibleAuthors, 0, newIndexArray, 0, i);
                System.arraycopy(visibleAuthors, i + 1, newIndexArray, i, visibleAuthors.length - i - 1);

                setVisibleAuthors(newIndexArray);
                return;
            }
        }
    }

    /**
     * Sets the color of every author without a count array, or without any positive slot, to -1.
     * authorIndex hands such an author a fresh color on next use.
     */
    public final void cleanAuthorColors() {
        doCleanAuthorColors();
    }

    private void doCleanAuthorColors() {
        int[] authorColor = getAuthorColors();
        if (authorColor == null) return;

        for (int i = 0; i < authorColor.length; i++) {
            int[] status = getAuthorCounts(i);
            if (status == null) {
                authorColor[i] = -1;
                continue;
            }

            boolean visibal = false;
            for (int k = 0; k < status.length; k++) {
                if (status[k] > 0) {
                    visibal = true;
                    break;
                }
            }

            if (!visibal) {
                authorColor[i] = -1;
            }
        }

        setAuthorColors(authorColor);
    }

    public final Color getAuthorColor(int authorIndex) {
        int colorIndex = ((int[]) getDoorValue(document.getDocument(), 19, 1))[authorIndex];
        // A negative stored color index, as left by cleanAuthorColors, shows as the first author
        // color.
        return OfficeConstants.AUTHOR_COLORS[colorIndex < 0 ? 0 : colorIndex];
    }

    public final Color getMarkColor(int colorIndex, int authorIndex) {
        // 0 means the author's own color, 1 means black, and n from 2 upwards means MARK_COLORS[n
        // - 2], so 3 gives MARK_COLORS[1].
        if (colorIndex == 0) return getAuthorColor(authorIndex);
        if (colorIndex == 1) return Color.black;
        return OfficeConstants.MARK_COLORS[colorIndex - 2];
    }

    public final void setRevisionSettings(int[] settings) {
        putDoorValue(document, document.getDocument(), 19, 3, settings);
    }

    public final int[] getRevisionSettings() {
        DoorData doors = document.getDocument();
        // Null for editor types other than 1, 2 and 3, which are the types putDoorValue writes.
        if (doors.getEditorType() != 1 && doors.getEditorType() != 2 && doors.getEditorType() != 3) {
            return null;
        }

        return (int[]) getDoorValue(document.getDocument(), 19, 3);
    }

    public final int getDisplayMode() {
        // Slot 6 of the stored settings; 0 outside editor type 1 or when no settings are stored.
        if (document.getDocument().getEditorType() != 1) {
            return 0;
        }
        int[] settings = (int[]) getDoorValue(document.getDocument(), 19, 3);
        if (settings == null) {
            return 0;
        }

        return settings[6];
    }

    public final Color getMarkColorSetting() {
        // Slot 7 turned into a color; the window font color outside editor type 1 or when no
        // settings are stored.
        if (document.getDocument().getEditorType() != 1) {
            return UIConstants.WINDOW_FONTCOLOR;
        }
        int[] settings = (int[]) getDoorValue(document.getDocument(), 19, 3);
        if (settings == null) {
            return UIConstants.WINDOW_FONTCOLOR;
        }

        return DialogResources.toColor(settings[7]);
    }

    public final Color getMarkColorFor(int authorIndex) {
        // Uses slot 8 of the settings as the color index for getMarkColor. Like the getters below
        // it, this needs stored settings, since a null array cannot be indexed.
        return getMarkColor(((int[]) getDoorValue(document.getDocument(), 19, 3))[8], authorIndex);
    }

    public final int getColorType() {
        return ((int[]) getDoorValue(document.getDocument(), 19, 3))[9];
    }

    public final void setColorType(int colorIndex) {
        // Works on a copy, so the stored array is replaced only through setRevisionSettings, with
        // slot 9 changed.
        int[] temp = (int[]) getDoorValue(document.getDocument(), 19, 3);
        int[] copyTamp = new int[temp.length];
        System.arraycopy(temp, 0, copyTamp, 0, temp.length);

        copyTamp[9] = colorIndex;
        setRevisionSettings(copyTamp);
    }

    public final int getUserColorType() {
        return document.getAppContext().getOptions().getTrackOptions()[9];
    }

    public final void setUserColorType(int type) {
        // Changes slot 9 of the array returned by getTrackOptions and writes that array back.
        int[] temp = document.getAppContext().getOptions().getTrackOptions();
        temp[9] = type;
        document.getAppContext().getOptions().setTrackOptions(temp);
    }

    public final float getZoom() {
        // Slot 10 holds a percentage: 150 gives 1.5.
        return ((int[]) getDoorValue(document.getDocument(), 19, 3))[10] / 100.0F;
    }

    public final int getWidthValue() {
        return ((int[]) getDoorValue(document.getDocument(), 19, 3))[11];
    }

    public final int getMarginValue() {
        return ((int[]) getDoorValue(document.getDocument(), 19, 3))[12];
    }

    public final boolean isLinesShown() {
        // True only when slot 13 is exactly 1.
        if (((int[]) getDoorValue(document.getDocument(), 19, 3))[13] == 1) {
            return true;
        }

        return false;
    }

    public final int getPlacement() {
        return ((int[]) getDoorValue(document.getDocument(), 19, 3))[14];
    }

    /**
     * get attr revision index
     *
     * @param attrs the attributes array
     * @param type  revision type
     */
    public int findRecord(int[] attrs, int type) {
        // Returns the record number, not the int offset: for eight ints holding an insert record
        // followed by a delete record, type 2 gives 1, the record at ints 4..7. Only whole groups
        // of four are examined.
        if (attrs == null) return -1;

        for (int i = 0; i < attrs.length / 4; i++) {
            if (attrs[4 * i + 1] == type) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Strips one record of type from [start, start + length) and writes the remaining records
     * back. The record chosen is the first of that type whose author is null or equals author. For
     * type 12, the stored id is also cleared. When isRemove is false, the formatting stored under
     * the run's id is put back through removeRangeWithFormat, or attribute -9 is set to 0 when
     * nothing is stored. A length longer than the run leaves everything as it is.
     */
    private void removeMark(long start, long length, TextRun run, int type, String author, boolean isRemove) {
        if (run.getLength(document) < length) return;

        AttrStyleManager engine = (AttrStyleManager) document.getEditor();
        int[] attrs = engine.getRevisions(run);
        if (attrs == null) {
            return;
        }
        int count = engine.countRecords(attrs);
        int index = -1;

        for (int i = 0; i < count; i++) {
            String name = engine.getRevisionAuthor(attrs, i);
            if (engine.getRecordValue(attrs, i) == type && (name == null || name.equals(author))) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            AttributeSet2 attrSet = new AttributeSet2();
            engine.setIntArray(attrSet, engine.removeEntry(attrs, index));

            if (type == 12) {
                AttrOps.setAttr(attrSet, 16362, Integer.MIN_VALUE);
            }

            if (type == 12 && !isRemove) {
                int styleindex2 = AttrOps.getAttr(run.getAttrs(), 16362);
                if (document.getAttrTable().getAttrs(268435470, styleindex2) != null) {
                    document.removeRangeWithFormat(start, length, attrSet, styleindex2);
                    return;
                }
                AttrOps.setAttr(attrSet, -9, 0);
                document.applyAttributes(start, length, attrSet);
                return;
            }

            document.applyAttributes(start, length, attrSet);
        }
    }

    /**
     * Clears attributes 16042 and 16362 of the paragraph holding run. With isRemove, the clear
     * applies only if author is null or equals the author of record 0. Without it, the paragraph
     * attributes stored under the run's id are restored when the id is positive and stored;
     * otherwise attribute -9 is set to 0 and the attributes are replaced.
     */
    private void removeParagraphMark(TextRun run, String author, boolean isRemove) {
        CellFormat engine = document.getEditor();
        int[] attrs = engine.getRevisions(run);
        if (attrs == null) {
            return;
        }

        AttributeSet2 attrSet = new AttributeSet2();
        AttrOps.setAttr(attrSet, 16042, Integer.MIN_VALUE);
        AttrOps.setAttr(attrSet, 16362, Integer.MIN_VALUE);
        if (isRemove) {
            if (author == null || author.equals(engine.getRevisionAuthor(attrs, 0))) {
                document.setParagraphAttributes(run.getStartOffset(document), run.getLength(document), attrSet);
            }
        } else {
            int styleindex2 = AttrOps.getAttr(run.getAttrs(), 16362);
            short[] tmp = document.getAttrTable().getAttrs(268435469, styleindex2);

            if (styleindex2 > 0 && tmp != null) {
                document.applyFormatToRange(run.getStartOffset(document), run.getLength(document), attrSet, AttrOps.extract(attrSet, -311, document), styleindex2);
            } else {
                AttrOps.setAttr(attrSet, -9, 0);
                document.replaceRangeAttrs(run.getStartOffset(document), run.getLength(document), attrSet);
            }
        }
    }

    /**
     * Accepts or rejects the revision mark of the given type at a run.
     *
     * @param runAt    the run carrying the mark
     * @param offset   the start offset of the change mark
     * @param length   the length to handle, or not positive for the whole mark
     */
    private void resolveMark(TextRun runAt, long offset, long length, int type, boolean isRemove, boolean isAccept) {
        if (runAt == null) return;

        short kind = runAt.getKind();

        CellFormat engine = this.document.getEditor();
        int[] attrs = engine.getRunAttrs(runAt.getCachedAttr());
        if (attrs == null) {
            return;
        }

        // bReadOnly holds whether the document was editable on entry. While editing is off,
        // isTrackingEnabled reports false for this document, and removeSpan, removeAcross and
        // deleteAndMerge mark no joins. Every return path after this point restores the flag.
        boolean bReadOnly = this.document.isEditable();
        if (bReadOnly) {
            this.document.setEditable(false);
        }
        // Text whose record has this type is removed, while other types only lose their record:
        // accepting removes deleted text (type 2), and rejecting removes inserted text (type 1).
        int reverseType = isRemove ? 2 : 1;
        if (kind == 1) {
            int count = 0;
            if (type == -1) {
                // Pick the type from the run; with both insert and delete present, delete wins.
                int records = engine.countRecords(attrs);
                if (records > 1) {
                    for (int i = 0; attrs != null && i < records; i++) {
                        if (engine.getRecordValue(attrs, i) == 2 || engine.getRecordValue(attrs, i) == 1) {
                            type = engine.getRecordValue(attrs, i);
                            if (++count == 2) {
                                type = 2;
                                break;
                            }
                        }
                    }
                } else {
                    type = engine.getRecordValue(attrs, 0);
                }

                // The flag is restored before recursing; otherwise the inner call would see the
                // document as not editable and leave it that way on return.
                this.document.setEditable(bReadOnly);
                resolveMark(runAt, offset, length, type, isRemove, isAccept);
                return;
            }
            int index = findRecord(attrs, type);
            if (index == NO_INDEX) {
                this.document.setEditable(bReadOnly);
                return;
            }

            String name = engine.getRevisionAuthor(attrs, index);
            // These give the full extent of the mark around offset. With a positive length, the
            // extent is cut to [offset, offset + length), except that the start stays at the mark
            // start unless isAccept is set. Example: for a mark of 5..20 with offset 8 and length
            // 6, end becomes 14, and start becomes 8 with isAccept and stays 5 without it.
            long markStart = ((CommentLayout) this.document.getHandler(22)).getRanges().findStartOf(this.document, offset, (byte) type);
            long markEnd = ((CommentLayout) this.document.getHandler(22)).getRanges().findEndOf(this.document, offset, (byte) type);
            long start = markStart;
            long end = markEnd;
            if (length > 0) {
                start = markStart <= offset && isAccept ? offset : markStart;
                end = markEnd < offset + length ? markEnd : offset + length;
            }

            if (type == reverseType) {
                // When the document is not locked and the track mode is nonzero, a range ending on
                // a field character is adjusted. If that field's text ends with a closing brace,
                // and the field starts before the range, ends with it, and has no record of this
                // type at its start, then only the last character loses its record and is kept out
                // of the removal. Otherwise extendToField may move end.
                if (!this.document.getDocument().getBinder().getSettings().locked && this.document.getDocument().getBinder().getSettings().getTrackMode() != 0 && end - start > 0) {
                    TextRun lastRun = this.document.getLeafElement(end - 1);
                    if (engine.isFieldChar(lastRun)) {
                        if (lastRun.getText().endsWith("}")) {
                            CharInfo c = ((FieldManager) this.document.getHandler(5)).fieldNear(end - 1, false);
                            if (c != null) {
                                long ibis_start = c.getStart(this.document);
                                long ibis_end = c.getEnd(this.document);
                                int index2 = findRecord(engine.getRunAttrs(this.document.getLeafElement(ibis_start).getCachedAttr()), reverseType);
                                if (ibis_start < start && ibis_end == end && index2 == NO_INDEX) {
                                    removeMark(end - 1, 1, lastRun, reverseType, name, !isRemove);
                                    end -= 1;
                                }
                            }
                        } else {
                            end = extendToField(start, end);
                        }
                    }
                }

                // chapter collects offsets in pairs, each pair a start and end to remove. A
                // content control kept while rejecting, one with isFlag1, adds its own start and
                // end, which cuts a gap out of the removal. Example: a range of 10..40 with such a
                // control at 15..25 removes 10..15 and 25..40.
                long offset2 = start;
                ArrayList chapter = new ArrayList<>();
                chapter.add(Long.valueOf(start));
                while (offset2 < end) {
                    TextRun cur = this.document.getLeafElement(offset2);
                    long pisciform = cur.getLength(this.document);
                    int attType = ShortPairTable.lookup(cur.getAttrs(), 16659);
                    ShapeElement shapeElement = ContentControls.getControlAtPosition(this.document, offset2);
                    if (attType > 0 && shapeElement != null) {
                        long start2 = shapeElement.getSizeAttr(this.document);
                        long end2 = shapeElement.getPosAttr(this.document);
                        if (!isRemove && shapeElement.isFlag1()) {
                            chapter.add(Long.valueOf(start2));
                            chapter.add(Long.valueOf(end2));
                            offset2 += pisciform;
                            continue;
                        }

                        // A control whose attribute 16659 is 1 and which extends past the range
                        // loses its first and last characters and is detached. offset2 does not
                        // advance, so the same position is examined again.
                        if (attType == 1 && end2 > end) {
                            removeRange(end2 - 1, end2);
                            removeRange(start2, start2 + 1);
                            end -= 1;
                            ContentControls.getFormStore(this.document).detachControl(shapeElement);
                            continue;
                        }
                        // A control with value 2 that starts before the range loses its first
                        // character, which shifts both ends of the range back by one.
                        if (attType == 2 && start2 < start) {
                            removeRange(start2, start2 + 1);
                            ContentControls.getFormStore(this.document).detachControl(shapeElement);
                            start -= 1;
                            end -= 1;
                            continue;
                        }
                        offset2 += pisciform;
                        continue;
                    }
                    offset2 += pisciform;
                }

                FieldManager manager = (FieldManager) this.document.getHandler(5);
                CharInfo ct = manager.firstAfter(start, true);
                // When the first field at start has type 86 and coversRange is false for the
                // range, the removal widens to that field's start and end.
                if (ct != null && ct.getFieldType() == 86 && !manager.coversRange(start, end - start)) {
                    if (start > ct.getStart(this.document)) {
                        chapter.set(0, ct.getStart(this.document));
                    }
                    if (end < ct.getEnd(this.document)) {
                        end = ct.getEnd(this.document);
                    }
                }
                chapter.add(Long.valueOf(end));

                for (int chapterNo = 0; chapterNo < chapter.size(); chapterNo += 2) {
                    removeRange((Long) chapter.get(chapterNo), (Long) chapter.get(chapterNo + 1));
                }
            } else if (type > 0) {
                // Other types only lose their record, one run at a time. A block is widened to the
                // next boundary when offset2 is not at a previous boundary, and cut at end. For
                // insert and delete records, list numbering is queued before and after, and an
                // insert update is fired over the range.
                long offset2 = start;
                if (type == 1 || type == 2) {
                    CellFormatter lft = DocumentHelper2.hasFeature(6, this.document) ? (CellFormatter) this.document.getHandler(6) : null;
                    ArrayList list = ListNumbering.collectRange(this.document, start, end, null);
                    ListNumbering.queueListUpdate(this.document, lft, new long[]{start}, list, true, true);
                }

                long block;
                for (; offset2 < end; offset2 += block) {
                    TextRun cur = this.document.getLeafElement(offset2);
                    block = cur.getLength(this.document);

                    int att = ShortPairTable.lookup(cur.getAttrs(), 16659);
                    ShapeElement shapeElement = ContentControls.getControlAtPosition(this.document, offset2);
                    // When a content control lies under the mark, its last or first character also
                    // has the record stripped, and the block shrinks to one character.
                    if (att > 0 && shapeElement != null) {
                        long start2 = shapeElement.getSizeAttr(this.document);
                        long end2 = shapeElement.getPosAttr(this.document);
                        if (att == 1) {
                            removeMark(end2 - 1, 1, this.document.getLeafElement(end2 - 1), type, name, isRemove);
                        } else {
                            removeMark(start2, 1, this.document.getLeafElement(start2), type, name, isRemove);
                        }
                        block = 1;
                    }

                    if (offset2 > this.document.getPrevBoundary(offset2)) {
                        block = this.document.getNextBoundary(offset2) - offset2;
                    }
                    if (offset2 + block > end) {
                        block = end - offset2;
                    }

                    removeMark(offset2, block, cur, type, name, isRemove);
                }

                if (type == 1 || type == 2) {
                    CellFormatter lft = DocumentHelper2.hasFeature(6, this.document) ? (CellFormatter) this.document.getHandler(6) : null;
                    ArrayList list = ListNumbering.collectRange(this.document, start, end, null);
                    ChangeEvent2 evt = new ChangeEvent2(this.document, start, end - start, 1, 0);
                    this.document.fireInsertUpdate(evt);
                    ListNumbering.queueListUpdate(this.document, lft, new long[]{start}, list, false, true);
                }
            }
        } else if (kind == 111) {
            // Paragraph marks: the author of record 0 is used for every paragraph from the lower
            // to the upper bound around offset, cut to the given length when it is positive, and
            // each paragraph is handled by removeParagraphMark.
            engine.getRecordValue(attrs, 0);
            String name = engine.getRevisionAuthor(attrs, 0);

            long lower = ((CommentLayout) this.document.getHandler(22)).getRanges().getLowerBound(this.document, offset);
            long upper = ((CommentLayout) this.document.getHandler(22)).getRanges().getUpperBound(this.document, offset);
            long s = lower;
            long n = upper;

            if (length > 0) {
                s = lower > offset ? lower : offset;
                n = upper < offset + length ? upper : offset + length;
            }
            CellCursor cursor = this.document.createCursor(s);
            CellCursor last = cursor;
            long pos = lower;
            while (pos < n) {
                pos = cursor.getEnd();
                removeParagraphMark(cursor.getRun(), name, isRemove);
                cursor = cursor.next();
                last = cursor != null ? cursor : last;
            }

            CellCursor.release(last);
        }
        this.document.setEditable(bReadOnly);
    }

    /**
     * Moves end to cover a field. A field near start that reaches past end and contains start
     * pushes end out to that field's end. With no field near start, a field near end that reaches
     * past it pulls end back to that field's start. Otherwise end is returned unchanged.
     */
    private long extendToField(long start, long end) {
        CharInfo f = ((FieldManager) document.getHandler(5)).fieldNear(start, true);
        if (f != null) {
            if (f.getEnd(document) > end && start < f.getEnd(document)) {
                return f.getEnd(document);
            }
        } else {
            CharInfo f2 = ((FieldManager) document.getHandler(5)).fieldNear(end, true);
            if (f2 != null && f2.getEnd(document) > end) {
                return f2.getStart(document);
            }
        }
        return end;
    }

    /**
     * Accepts or rejects every revision mark in a range.
     */
    private void resolveRange(long pos, long length, boolean isRemove, boolean base) {
        // Resolves every record in [pos, pos + length) in four passes, each restarting from the
        // position mark bs. The order is: first the type whose text goes away (delete records when
        // accepting, insert records when rejecting), then the opposite type, then type 12, then
        // type 17. Each pass stops at the end of the area around pos. With base set, only records
        // of visible authors are handled, and passes one and two also need setting 404 selected,
        // pass three setting 405.
        DoorSet doorSet = document.getDocument().getBinder().getSettingsBag().getSettingMap();
        boolean showinst = doorSet.isSelected(404);
        boolean showdelt = doorSet.isSelected(405);
        if (pos == -1 || length == 0) return;

        long right = pos;
        CellFormat engine = document.getEditor();
        int bs = document.getLayoutCache().insert(pos, false);
        int es = document.getLayoutCache().insert(pos + length, false);
        long yRight = pos + length;
        long xLeft = document.getAreaEnd(pos);
        CellCursor cursor = document.createCursor(pos);
        CellCursor last = cursor;
        int type = isRemove ? 2 : 1;
        // The area's last character is resolved first, with isRemove inverted, so it loses its
        // record instead of being removed; markRangeDeleted never marks that character either.
        TextRun run = document.getLeafElement(xLeft - 1);
        if (findRecord(engine.getRunAttrs(run.getCachedAttr()), type) != NO_INDEX) {
            resolveMark(run, xLeft - 1, 1, type, !isRemove, false);
        }
        while (cursor != null && pos < yRight && pos < xLeft) {
            run = cursor.getRun();
            int[] attrs = engine.getRunAttrs(run.getCachedAttr());
            int iID = findRecord(attrs, type);

            if (attrs != null && iID != NO_INDEX) {
                int attType = attrs[4 * iID];
                if (!base || isAuthorVisible(attType) && showinst) {
                    // When a removal has moved the end mark, the pass restarts from bs with the
                    // new end and area end, because the runs after the cut have changed. Otherwise
                    // it steps to the next run.
                    resolveMark(run, pos, yRight - pos, type, isRemove, pos == right);

                    long offset = document.getLayoutCache().getPosition(es);
                    if (offset == yRight) {
                        pos = cursor.getEnd();
                        cursor = cursor.next();
                        last = cursor != null ? cursor : last;
                        continue;
                    }

                    yRight = offset;
                    pos = document.getLayoutCache().getPosition(bs);
                    xLeft = document.getAreaEnd(pos);
                    CellCursor.release(last);

                    cursor = document.createCursor(pos);
                    last = cursor;
                    continue;
                }
            }
            pos = cursor.getEnd();
            cursor = cursor.next();
            last = cursor != null ? cursor : last;
        }
        document.getLayoutCache().removeMark(es);

        long end = document.getLayoutCache().getPosition(bs);
        CellCursor.release(last);
        cursor = document.createCursor(end);
        last = cursor;
        type = isRemove ? 1 : 2;
        while (cursor != null && end < yRight && end < xLeft) {
            run = cursor.getRun();
            int[] attrs = engine.getRunAttrs(run.getCachedAttr());
            int iID = findRecord(attrs, type);

            if (attrs != null && iID != NO_INDEX) {
                int attType = attrs[4 * iID];
                if (!base || isAuthorVisible(attType) && showinst) {
                    // After each resolution the cursor is rebuilt at the current position, because
                    // the run it pointed to has been rewritten.
                    resolveMark(run, end, yRight - end, type, isRemove, end == right);
                    CellCursor.release(last);
                    cursor = document.createCursor(end);
                    last = cursor;
                }
            }
            end = cursor.getEnd();
            cursor = cursor.next();
            last = cursor != null ? cursor : last;
        }

        end = document.getLayoutCache().getPosition(bs);
        CellCursor.release(last);
        cursor = document.createCursor(end);
        last = cursor;
        while (cursor != null && end < yRight && end < xLeft) {
            run = cursor.getRun();
            int[] attrs = engine.getRunAttrs(run.getCachedAttr());
            int iID = findRecord(attrs, 12);
            if (attrs != null && iID != NO_INDEX) {
                int attType = attrs[4 * iID];
                if (!base || isAuthorVisible(attType) && showdelt) {
                    resolveMark(run, end, yRight - end, 12, isRemove, end == right);
                    CellCursor.release(last);
                    cursor = document.createCursor(end);
                    last = cursor;
                }
            }

            end = cursor.getEnd();
            cursor = cursor.next();
            last = cursor != null ? cursor : last;
        }
        CellCursor.release(last);

        end = document.getLayoutCache().getPosition(bs);
        cursor = document.createCursor(end);
        last = cursor;
        while (cursor != null && end < yRight && end < xLeft) {
            run = cursor.getRun();
            int[] attrs = engine.getRunAttrs(run.getCachedAttr());
            if (attrs != null) {
                // Paragraph records are resolved without rebuilding the cursor, and the show
                // settings are not consulted here.
                int iID = findRecord(attrs, 17);

                if (iID != NO_INDEX) {
                    int attType = attrs[4 * iID];
                    if (!base || isAuthorVisible(attType)) {
                        resolveMark(run, end, yRight - end, 17, isRemove, end == right);
                    }
                }
            }

            end = cursor.getEnd();
            cursor = cursor.next();
            last = cursor != null ? cursor : last;
        }

        CellCursor.release(last);
        document.getLayoutCache().removeMark(bs);
    }

    /**
     * Accepts or rejects the revision marks at a position or in a range.
     */
    private void resolveAt(long pos, long length, boolean isRemove) {
        CellFormat engine = document.getEditor();

        // With no length, the mark at the caret is resolved whole, and resolveMark picks its type.
        // The run used is the one at pos, or the one before it when pos is past the BitMaskUtil
        // base and isConflicting reports true there. If that run has no records, the run at the
        // current pos is tried.
        if (length == 0) {
            TextRun run = document.getLeafElement(pos);
            int[] attrs = engine.getRunAttrs(run.getCachedAttr());

            if (pos > BitMaskUtil.getBase(pos)) {
                TextRun run2 = document.getLeafElement(pos - 1);
                TextRun run3 = document.getLeafElement(pos - 1);
                CharStyle style = new CharStyle();
                if (((AttrStyleManager) engine).isConflicting(run3, run2, style)) {
                    attrs = engine.getRunAttrs(run3.getCachedAttr());
                    pos--;
                    run = run3;
                }
            }

            if (attrs != null) {
                resolveMark(run, pos, -1, -1, isRemove, false);
                return;
            }
            TextRun after = document.getLeafElement(pos);
            if (engine.getRunAttrs(after.getCachedAttr()) != null) {
                resolveMark(after, pos, -1, -1, isRemove, false);
            }
        } else {
            // With a length, a range that lies inside one content control region is resolved as a
            // single mark. Its type is 12 when the region's third value is 12 and is otherwise
            // picked from the run. When a control in the range holds a picture, the whole region
            // is used. Other ranges go through resolveRange.
            long[] ccRegion = ((CommentLayout) document.getHandler(22)).getRanges().getControlRange(document, pos);
            boolean containPicture = false;
            SdtController cc = ContentControls.getFormStore(document);
            if (cc != null) {
                ShapeElement[] sdtElements = cc.getControlsIn(pos, pos + length, false);
                if (sdtElements != null) {
                    for (int i = 0; i < sdtElements.length; i++) {
                        if (sdtElements[i].containsPicture()) {
                            containPicture = true;
                            break;
                        }
                    }
                }
            }

            // A content control holding a picture is handled as a whole.
            if (ccRegion != null && containPicture) {
                pos = ccRegion[0];
                length = ccRegion[1] - ccRegion[0];
            }

            if (ccRegion != null && ccRegion.length != 0 && ccRegion[0] <= pos && ccRegion[1] >= pos + length) {
                int fristType = -1;
                if (ccRegion[2] == 12L) fristType = 12;
                resolveMark(document.getLeafElement(pos), pos, length, fristType, isRemove, true);
                return;
            }
            resolveRange(pos, length, isRemove, false);
        }
    }

    public static long[] acceptRange(DocumentModel doc, long pos, long length) {
        // Accepts the range and returns its start and end as they are afterwards, read from layout
        // cache marks placed before accepting, so text removed inside the range moves the end.
        int bs = doc.getLayoutCache().insert(pos, false);
        int es = doc.getLayoutCache().insert(pos + length, false);

        ((WpDocument) doc).getRevisionTracker().resolveRange(pos, length, true, false);

        return new long[]{doc.getLayoutCache().getPosition(bs), doc.getLayoutCache().getPosition(es)};
    }

    public static void resolveAll(DocumentModel doc, boolean accept) {
        if (accept) ((WpDocument) doc).getRevisionTracker().acceptAll();
        else ((WpDocument) doc).getRevisionTracker().rejectAll();
    }

    /**
     * Accepts all revisions in every story and text object.
     */
    public void acceptAll() {
        // Accepts each of the five areas found from fixed base positions, then the text content of
        // each object that isTextObject and whose data is TextContent. A range is handled only
        // when its end is past its start, and length holds the area end until the call subtracts
        // pos.
        long pos;
        long length;

        pos = document.getAreaStart(0L);
        length = document.getAreaEnd(0L);
        if (pos < length) {
            accept(pos, length - pos);
        }

        pos = document.getAreaStart(1152921504606846976L);
        length = document.getAreaEnd(1152921504606846976L);
        if (pos < length) {
            accept(pos, length - pos);
        }

        pos = document.getAreaStart(2305843009213693952L);
        length = document.getAreaEnd(2305843009213693952L);
        if (pos < length) {
            accept(pos, length - pos);
        }

        pos = document.getAreaStart(3458764513820540928L);
        length = document.getAreaEnd(3458764513820540928L);
        if (pos < length) {
            accept(pos, length - pos);
        }

        pos = document.getAreaStart(4611686018427387904L);
        length = document.getAreaEnd(4611686018427387904L);
        if (pos < length) {
            accept(pos, length - pos);
        }

        ISolidObject[] sos = ShapeLayoutUtil.getAllObjects(document);
        for (int i = 0; sos != null && i < sos.length; i++) {
            if (sos[i].getDataByPointer() instanceof TextContent && BorderUtil.isTextObject(sos[i])) {

                TextContent tc = (TextContent) sos[i].getDataByPointer();
                if (tc != null) {
                    pos = tc.getContent().getStartOffset(document);
                    length = tc.getContent().getEndOffset(document);
                    if (length > pos) {
                        accept(pos, length - pos);
                    }
                }
            }
        }

    }

    /**
     * Same walk as acceptAll, rejecting instead of accepting.
     */
    public void rejectAll() {
        long pos;
        long length;
        pos = document.getAreaStart(0L);
        length = document.getAreaEnd(0L);
        if (pos < length) {
            reject(pos, length - pos);
        }

        pos = document.getAreaStart(1152921504606846976L);
        length = document.getAreaEnd(1152921504606846976L);
        if (pos < length) {
            reject(pos, length - pos);
        }

        pos = document.getAreaStart(2305843009213693952L);
        length = document.getAreaEnd(2305843009213693952L);
        if (pos < length) {
            reject(pos, length - pos);
        }

        pos = document.getAreaStart(3458764513820540928L);
        length = document.getAreaEnd(3458764513820540928L);
        if (pos < length) {
            reject(pos, length - pos);
        }

        pos = document.getAreaStart(4611686018427387904L);
        length = document.getAreaEnd(4611686018427387904L);
        if (pos < length) {
            reject(pos, length - pos);
        }

        ISolidObject[] sos = ShapeLayoutUtil.getAllObjects(document);
        for (int i = 0; sos != null && i < sos.length; i++) {
            if (sos[i].getDataByPointer() instanceof TextContent && BorderUtil.isTextObject(sos[i])) {

                TextContent tc = (TextContent) sos[i].getDataByPointer();
                if (tc != null) {
                    pos = tc.getContent().getStartOffset(document);
                    length = tc.getContent().getEndOffset(document);
                    if (length > pos) {
                        reject(pos, length - pos);
                    }
                }
            }
        }
    }

    /**
     * Same walk as acceptAll, but with base set, so only records of visible authors are accepted,
     * and in the first three passes only where the matching show setting is selected.
     */
    public void acceptAllVisible() {
        long pos;
        long length;
        pos = document.getAreaStart(0L);
        length = document.getAreaEnd(0L);
        if (pos < length) {
            resolveRange(pos, length - pos, true, true);
        }

        pos = document.getAreaStart(1152921504606846976L);
        length = document.getAreaEnd(1152921504606846976L);
        if (pos < length) {
            resolveRange(pos, length - pos, true, true);
        }

        pos = document.getAreaStart(2305843009213693952L);
        length = document.getAreaEnd(2305843009213693952L);
        if (pos < length) {
            resolveRange(pos, length - pos, true, true);
        }

        pos = document.getAreaStart(3458764513820540928L);
        length = document.getAreaEnd(3458764513820540928L);
        if (pos < length) {
            resolveRange(pos, length - pos, true, true);
        }

        pos = document.getAreaStart(4611686018427387904L);
        length = document.getAreaEnd(4611686018427387904L);
        if (pos < length) {
            resolveRange(pos, length - pos, true, true);
        }

        ISolidObject[] sos = ShapeLayoutUtil.getAllObjects(document);
        for (int i = 0; sos != null && i < sos.length; i++) {
            if (sos[i].getDataByPointer() instanceof TextContent && BorderUtil.isTextObject(sos[i])) {

                TextContent tc = (TextContent) sos[i].getDataByPointer();
                if (tc != null) {
                    pos = tc.getContent().getStartOffset(document);
                    length = tc.getContent().getEndOffset(document);
                    if (length > pos) {
                        resolveRange(pos, length - pos, true, true);
                    }
                }
            }
        }

    }

    /**
     * Visible-only reject, the counterpart of acceptAllVisible.
     */
    public void rejectAllVisible() {
        long pos;
        long length;
        pos = document.getAreaStart(0L);
        length = document.getAreaEnd(0L);
        if (pos < length) {
            resolveRange(pos, length - pos, false, true);
        }

        pos = document.getAreaStart(1152921504606846976L);
        length = document.getAreaEnd(1152921504606846976L);
        if (pos < length) {
            resolveRange(pos, length - pos, false, true);
        }

        pos = document.getAreaStart(2305843009213693952L);
        length = document.getAreaEnd(2305843009213693952L);
        if (pos < length) {
            resolveRange(pos, length - pos, false, true);
        }

        pos = document.getAreaStart(3458764513820540928L);
        length = document.getAreaEnd(3458764513820540928L);
        if (pos < length) {
            resolveRange(pos, length - pos, false, true);
        }

        pos = document.getAreaStart(4611686018427387904L);
        length = document.getAreaEnd(4611686018427387904L);
        if (pos < length) {
            resolveRange(pos, length - pos, false, true);
        }

        ISolidObject[] sos = ShapeLayoutUtil.getAllObjects(document);
        for (int i = 0; sos != null && i < sos.length; i++) {
            if (sos[i].getDataByPointer() instanceof TextContent && BorderUtil.isTextObject(sos[i])) {

                TextContent tc = (TextContent) sos[i].getDataByPointer();
                if (tc != null) {
                    pos = tc.getContent().getStartOffset(document);
                    length = tc.getContent().getEndOffset(document);
                    if (length > pos) {
                        resolveRange(pos, length - pos, false, true);
                    }
                }
            }
        }

    }

    /**
     * Accepts every record in the range for all authors, through resolveRange with base off.
     */
    public void accept(long pos, long length) {
        resolveRange(pos, length, true, false);
    }

    private void reject(long pos, long length) {
        resolveRange(pos, length, false, false);
    }

    /**
     * Accepts at the caret when length is 0 and across the range otherwise, through resolveAt.
     */
    public void acceptAt(long pos, long length) {
        resolveAt(pos, length, true);
    }

    public void rejectAt(long pos, long length) {
        resolveAt(pos, length, false);
    }

    /**
     * Resolves only records of type a, starting from the run at pos, through resolveMark with
     * isAccept false.
     */
    public void acceptType(long pos, long length, int a) {
        resolveMark(a == 17 ? document.getLeafElement(pos) : document.getLeafElement(pos), pos, length, a, true, false);
    }

    public void rejectType(long pos, long length, int a) {
        resolveMark(a == 17 ? document.getLeafElement(pos) : document.getLeafElement(pos), pos, length, a, false, false);
    }

    /**
     * Drops the document reference. Any later call that reaches the document would then fail, so
     * this must be the last call made on the tracker.
     */
    public void dispose() {
        this.document = null;
    }
}
