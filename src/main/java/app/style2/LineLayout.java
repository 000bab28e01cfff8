/*
 * Turns a document range into an ObjectNode of copy records and later replays such a node into a
 * document as new runs, with undo. layoutLine runs first. It sets doc and context, works out
 * whether the range is exactly one table, and builds the node through beginLine, layoutRange,
 * computeBounds and buildSegments; for WpDocument it then adds a row tail and trailing attributes.
 * postLayout then replays each int[][] group of the node through layoutSegments and
 * insertNewSegments, which leave the change event and the undo task in range and pendingUndo. It
 * then applies that event, finishes the undo and trims the inserted span in adjustLine. Options
 * from setOptions persist across both calls.
 */
package app.style2;

import app.attrs.AttrOps;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.ChangeEvent2;
import app.attrs.FtRangeAttr;
import app.attrs.LayoutRecord;
import app.attrs.RowSpanElement;
import app.attrs.Searcher;
import app.attrs.StyleUtil;
import app.attrs.TextLeaf;
import app.border.BorderUtil;
import app.border2.TableHelper;
import app.contentcontrol.ContentControls;
import app.cover.CoverPageHelper;
import text.lookup.ShortPairTable;
import app.doc.layout.DocumentHelper2;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentPane;
import app.editor.input.cell.ActiveCellHelper;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.list.format.ListNumbering;
import app.sheet.task.TaskRunner;
import app.style2.action.CustomBarActionListener;
import app.text.run.CharStyle;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import doc.api.text.model.TextFragment;
import app.doc.model.TextRun;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.doors.Document2;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Processes line layout operations for text segments.
 */
public class LineLayout implements CustomBarActionListener {
    /**
     * Passed unchanged to each ObjectNode that layoutLine creates.
     */
    protected short opcode;
    /**
     * Set by a Boolean at position 0 of setOptions; when true, applyFields leaves the node without
     * rendered fields.
     */
    private boolean skipLayoutUpdate;
    /**
     * Set by a Boolean at position 1 of setOptions; when true, emitPrefix skips its range
     * deletion.
     */
    private boolean skipRecord;
    /**
     * The last int[] handed to setOptions, forwarded to every SheetClipHelper delete, remove and
     * copy call; stays null until one is given.
     */
    protected int[] charOffsets;

    /**
     * True only when the laid-out range matches one table exactly (see isSingleSegment); this
     * makes buildSegments copy that table cell by cell instead of as a partial split.
     */
    protected boolean singleSegment;

    /**
     * Undo task created by insertNewSegments while recording; finished there at once unless the
     * node is deferred, in which case postLayout finishes it after applying the change.
     */
    private TaskRunner pendingUndo;
    /**
     * Change event of the latest insertNewSegments; postLayout applies it and fires an insert
     * update with its offset and length.
     */
    protected TextEvent range;
    /**
     * Tail state filled by loadTailState and read by buildTail; endsParagraph makes the tail
     * include endRow itself.
     */
    protected boolean endsParagraph;
    protected int startRow;
    protected int endRow;
    protected DoorData cellStyle;
    protected int fieldNo;

    /**
     * Inclusive index bounds over rowSet computed by computeBounds; buildSegments visits every
     * index from firstIndex to lastIndex.
     */
    protected int firstIndex;
    protected int lastIndex;

    /**
     * Sheet that owns the run at the range start; buildSegments reads its items and sizes.
     */
    protected DoorData rowSet;

    protected Document2 context;
    protected DocumentModel doc;

    /**
     * When false, buildSegments skips the style, blocked pairs and list labels and only emits copy
     * records.
     */
    protected boolean collectResults = true;

    /**
     * Set when the first or last visited index lies in a table that the range only partly covers;
     * firstSplit makes buildTail shift rows by segmentCounter - 1.
     */
    protected boolean firstSplit;
    protected boolean lastSplit;
    /**
     * Counts the first-column cells copied from table rows in buildSegments; it is never reset
     * here, so it accumulates over calls on one instance.
     */
    protected int segmentCounter;

    /**
     * Sum of table row offsets over the inserted range for deferred nodes; adjustLine adds it to
     * the node end before trimming.
     */
    private int lineOffset;
    /**
     * Runs rebuilt from the current group; updateSegments may replace the array before
     * insertNewSegments inserts it.
     */
    protected TextRun[] savedSegments;
    /**
     * When true, adjustLine stores its final bounds in deferredStart and deferredEnd instead of
     * removing content, and emitDeferred removes it later.
     */
    protected boolean deferred;
    /**
     * Both bounds are -1 until adjustLine stores them; emitDeferred acts only when deferredStart
     * is non-negative.
     */
    private long deferredStart;
    private long deferredEnd;

    /**
     * Starts with no deferred bounds, so emitDeferred does nothing until adjustLine has stored
     * some.
     */
    protected LineLayout(short opcode) {
        this.opcode = opcode;
        deferred = false;
        deferredStart = deferredEnd = -1;
    }

    /**
     * Options are positional and are never reset. A Boolean at index 0 or 1 sets skipLayoutUpdate
     * or skipRecord, and Booleans elsewhere are ignored. An int[] at any index becomes
     * charOffsets, and a later one wins. Example: setOptions(true, false, offs) sets
     * skipLayoutUpdate to true and skipRecord to false, and keeps offs.
     */
    @Override
    public void setOptions(Object... objects) {
        for (int i = 0; i < objects.length; i++) {
            Object o = objects[i];
            if (o instanceof Boolean) {
                boolean b = (Boolean) o;
                if (i == 0) {
                    skipLayoutUpdate = b;
                } else if (i == 1) {
                    skipRecord = b;
                }
            }
            if (o instanceof int[]) {
                charOffsets = (int[]) o;
            }
        }
    }

    /**
     * Returns null when no context is given or when the built node has neither primary records nor
     * items; otherwise the node carries segment records and, for WpDocument, tail records and
     * trailing attribute indexes.
     */
    @Override
    public ObjectNode layoutLine(final DocumentModel doc, long start, long length, Document2 context) {
        if (context == null) {
            return null;
        }
        this.context = context;
        this.doc = doc;

        ObjectNode node = new ObjectNode(opcode, context, doc);
        singleSegment = isSingleSegment(doc, start, length);
        // The clipping flag turns off the single-table path, so a table that exactly fills the
        // range is handled like any other table.
        if (CoverPageHelper.clipping) {
            singleSegment = false;
        }
        // Flag 10 marks a multi-segment WpDocument range containing a table, and flag 11
        // additionally marks that the first table begins at the range start.
        if (doc instanceof WpDocument && !singleSegment && TableHelper.hasTableInRange(doc, start, start + length)) {
            node.setFlag(10, true);
            if (coversStart(doc, start, length)) {
                node.setFlag(11, true);
            }
        }

        // Fills the node and the bounds fields (rowSet, firstIndex, lastIndex, firstSplit,
        // segmentCounter) that prepareTail relies on later.
        ObjectNode result = beginLine(doc, start, length, node);

        if (result.getPrimaryRecords() == null && result.itemCount() == 0) {
            return null;
        }

        applyFields(result);

        if (doc instanceof WpDocument) {
            // prepareTail also returns at once unless start sits at offset 0, so the row tail is
            // only built for ranges that begin a line.
            if (TextEditUtil.hasAnyRun(doc, start)) {
                result = prepareTail(doc, start, length, result);
            }
            finalizeTrailing(doc, start, length, result);
        }

        return result;
    }

    /**
     * Replays a node built by layoutLine at start. The order is: lay out each int[][] group, split
     * breaks for a first line, emit the prefix, apply and announce the change, finish deferred
     * undo, and trim in adjustLine. Null nodes and nodes whose type is not 111 are ignored.
     */
    @Override
    public void postLayout(final DocumentModel doc, final long start, final ObjectNode node) {
        if (node == null) {
            return;
        }
        if (node.getType() != 111) {
            return;
        }

        this.doc = doc;
        boolean keepRecords = node.getKeepRecords();
        boolean pending = node.isPending();
        // Breaks are re-split only when start is at offset 0, the node is pending, and no table
        // begins at start.
        int firstLine = TextEditUtil.offsetOf(start) == 0 && pending && !TableHelper.hasTableAt(doc, start) ? 1 : 0;
        ShapeNode shape = TableHelper.getTableAt(start, doc);
        node.setNotTableStart(shape == null || shape.getStartOffset() != start);

        int count = node.itemCount();
        long offset = start;
        // Groups are laid out back to back: each int[][] group is placed at the running offset,
        // which then grows by that group's length. Example: groups of length 5 and 3 at start 100
        // are laid out at 100 and 105. Groups of other kinds are skipped without moving the
        // offset.
        for (int index = 0; index < count; index++) {
            if (node.getGroup(index) instanceof int[][]) {
                long len = node.getGroupLength(index);
                layoutSegments(doc, offset, len, node, index);
                offset += len;
            }
        }

        if (firstLine != 0) {
            layoutBreaks(doc, start, keepRecords, node);
        }

        // Caches start as the node time when the node has no start of its own; the cache is
        // cleared to -1 at the end of this method.
        if (node.getStart() <= 0) {
            node.setCachedTime(start);
        }

        // For deferred nodes the prefix is emitted before the line offset is recomputed from the
        // range of the last insertNewSegments, and adjustLine then extends the trimmed end by that
        // offset.
        if (node.isDeferred()) {
            emitPrefix(node);
            node.setLineOffset(0);
            lineOffset = 0;
            lineOffset = TableHelper.sumRowOffsets(doc, range.getOffset(), range.getLength());
            node.setLineOffset(lineOffset);
        }

        if (!node.isDeferred()) {
            emitPrefix(node);
        }

        // The stored change is applied first and the insert update is fired afterwards, with the
        // same offset and length, so listeners see the new content.
        if (range != null) {
            ((WpDocument) doc).applyRange(range);
        }
        if (range != null) {
            ChangeEvent2 event = new ChangeEvent2(doc, range.getOffset(), range.getLength(), 1, 0);
            ((WpDocument) doc).fireInsertUpdate(event);
        }

        // Deferred undo is finished only after the change has been applied, so both snapshots
        // cover the whole change.
        if (node.isDeferred() && pendingUndo != null) {
            pendingUndo.finish();
        }

        adjustLine(node);

        node.setCachedTime(-1);
    }

    /**
     * Renders all fields of the node span from its start offset to its end; it does nothing when
     * skipLayoutUpdate is set or the document is not a WpDocument.
     */
    protected void applyFields(ObjectNode node) {
        if (skipLayoutUpdate) {
            return;
        }
        if (!(doc instanceof WpDocument)) {
            return;
        }
        long startOffset = node.getStartOffset();
        long end = node.getEnd();
        DocumentHelper2.renderAll(doc, startOffset, end, node);
    }

    /**
     * Deletes the node span through SheetClipHelper unless skipRecord is set or the node start is
     * negative.
     */
    protected void emitPrefix(ObjectNode node) {
        long start = node.getStart();
        long end = node.getEnd();
        if (skipRecord) {
            return;
        }
        if (start < 0) {
            return;
        }
        SheetClipHelper.deleteRange(doc, start, end, node, charOffsets);
    }

    /**
     * Trims the inserted span after replay. end is a length measured from start, widened by
     * lineOffset. Layout cache marks at start and start + end are reread after each step that can
     * move text, so end follows the shrinking content.
     */
    protected void adjustLine(ObjectNode node) {
        long start = node.getStart();
        long end = node.getEnd() + lineOffset;
        if (doc instanceof WpDocument) {
            // In mode 2, the range is removed only for writable documents with no active cell and
            // a node phase other than 2.
            if (!doc.getSettings().readOnly && !ActiveCellHelper.isActive() && doc.getSettings().getMode() == 2
                    && node.getPhase() != 2) {
                DocumentHelper2.removeRange(doc, start, end);
            }

            // In mode 1, for phase 2 nodes, each run whose attributes hold 109 is reapplied per
            // character with 109 set to Integer.MIN_VALUE, on a clone so the run's own array is
            // not changed.
            if (doc.getSettings().getMode() == 1 && node.getPhase() == 2) {
                long pos = start;
                while (pos < start + end) {
                    TextRun run = doc.getLeafElement(pos);
                    long next = doc.getRunEnd(pos);
                    short[] attrs = run.getStyleAttrs(doc);
                    if (SprmUtil.contains(attrs, 109)) {
                        short[] attrsCopy = attrs.clone();
                        StyleUtil.putAttr(attrsCopy, 109, Integer.MIN_VALUE);
                        AttributeSet2 attrSet = new AttributeSet2(attrsCopy);
                        String text = run.getText();

                        for (int index = 0; index < text.length(); index++) {
                            char ch = text.charAt(index);
                            // symbol-font characters keep their attributes
                            if ('\uF020' <= ch && ch <= '\uF0FF') {
                                continue;
                            }
                            doc.applyAttrSet(pos + index, 1, attrSet);
                        }
                    }
                    pos = next;
                }
            }

            long origEnd = end;
            // The end mark is inserted with true and the start mark with false before content is
            // deleted; their positions give the new bounds after deleteRangesOf,
            // updateControlRange and cleanControlText.
            int endIdx = doc.getLayoutCache().insert(start + end, true);
            node.setTimeDelta(0);
            ((WpDocument) doc).deleteRangesOf(node);
            long newEndA = doc.getLayoutCache().getPosition(endIdx);
            // Example: start 40 and end 20 put the end mark at 60; if it moves to 57, end becomes
            // 17.
            if (newEndA != end + start) {
                end = newEndA - start;
            }
            int startIdx = doc.getLayoutCache().insert(start, false);
            ContentControls.updateControlRange(doc, start, end + start, 0);
            start = doc.getLayoutCache().getPosition(startIdx);
            doc.getLayoutCache().removeMark(startIdx);
            long newEndB = doc.getLayoutCache().getPosition(endIdx);
            if (newEndB != end + start) {
                end = newEndB - start;
            }
            ContentControls.cleanControlText(start, end, doc);
            long newEndC = doc.getLayoutCache().getPosition(endIdx);
            if (newEndC != end + start) {
                end = newEndC - start;
            }
            // Records how much the span shrank. Example: origEnd 20 and a final end of 17 give a
            // time delta of 3. Without shrinkage the delta stays 0.
            if (end < origEnd) {
                node.setTimeDelta(origEnd - end);
            }
            // The end mark is removed last because every position reread above depends on it.
            doc.getLayoutCache().removeMark(endIdx);
        }
        // Deferred mode only stores the trimmed bounds; emitDeferred removes that content later.
        if (deferred) {
            deferredStart = start;
            deferredEnd = end;
            return;
        }
        if (start >= 0) {
            SheetClipHelper.removeRangeContent(doc, start, end, node, charOffsets);
        }
    }

    /**
     * Removes the content stored by a deferred adjustLine; it does nothing when not deferred or
     * when no bounds were stored.
     */
    protected void emitDeferred(ObjectNode node) {
        if (deferred && deferredStart >= 0) {
            SheetClipHelper.removeRangeContent(doc, deferredStart, deferredEnd, node, charOffsets);
        }
    }

    /**
     * Records the requested offset and length on the node before layoutRange, which may later
     * shorten the length when skipped table cells are dropped.
     */
    protected ObjectNode beginLine(DocumentModel doc, long start, long length, ObjectNode node) {
        node.setOffset(start);
        node.setLength(length);
        layoutRange(doc, start, length, node);
        return node;
    }

    /**
     * 布局指定范围内的布局节点
     *
     * @param doc    内容模型
     * @param start  起始位置
     * @param length 长度
     * @param node   当前布局节点
     * @return 当前布局节点
     */
    protected ObjectNode layoutRange(DocumentModel doc, long start, long length, ObjectNode node) {
        // Must run first, because it sets rowSet, firstIndex and lastIndex that the rest of the
        // layout reads.
        computeBounds(doc, start, length);

        final int sizeTable = 165536;
        final int sizeCol = sizeTable + 1;
        final int max = 199999;
        // xlsxFlag is 1 only when rowSet size is between 165537 inclusive and 199999 exclusive.
        int xlsxFlag = rowSet.size() >= sizeCol && rowSet.size() < max ? 1 : 0;

        // For a rowSet with count 1 outside that size band, the context object keyed by the size
        // of a duplicate of rowSet is requested before segments are built.
        if (rowSet.getCount() == 1 && xlsxFlag == 0) {
            context.getObject(rowSet.duplicate().size());
        }

        buildSegments(doc, node, start, length);

        return node;
    }

    /**
     * 计算当前布局所需的单元格和索引范围
     *
     * @param doc    内容模型
     * @param start  起始位置
     * @param length 长度
     */
    protected void computeBounds(DocumentModel doc, long start, long length) {
        // lastPos is the last position inside the range, or start itself for an empty range.
        // Example: start 40 and length 10 give lastPos 49.
        TextRun run = Searcher.findRun(doc, start, length);
        long lastPos = start + (length > 0 ? length - 1 : 0);
        // With a found run, both indexes come from that run. Otherwise the owner sheet of the run
        // at start is used with TextEditUtil indexes.
        if (run != null) {
            rowSet = run.getOwnerSheet(doc);
            firstIndex = (int) run.findIndexAt(doc, start);
            lastIndex = (int) run.findIndexAt(doc, lastPos);
        } else {
            rowSet = doc.getRunOf(start).getOwnerSheet(doc);
            firstIndex = TextEditUtil.indexAt(doc, start);
            lastIndex = TextEditUtil.indexAt(doc, lastPos);
        }
    }

    /**
     * 构建段落布局片段
     */
    protected void buildSegments(DocumentModel doc, ObjectNode node, long start, long length) {
        // Walks indexes firstIndex to lastIndex and appends one 7-int record per copied item, as
        // {span flag, type code, target object, index, copied slot, -1, -1}. Type 4259840 marks a
        // cell or end marker, and 4325376 marks a child item. Tables at the first or last index
        // take one of two table paths; everything else takes the plain cell path.
        CellFormat format = doc.getEditor();

        CharStyle style = null;
        ArrayList pendingPairs = null;
        HashMap pendingLabels = null;
        // The style, pair list and label map exist only when collectResults is true; every later
        // use is guarded by the same check.
        if (collectResults) {
            style = new CharStyle();
            format.fillFormat((CellRef) doc, style);
            style.effects.cachedFlags = doc.getSectionFlags();
            pendingPairs = new ArrayList();
            pendingLabels = new HashMap();
        }

        final int sheetLimit = 165536;
        final int legacyMin = sheetLimit + 1;
        final int legacyMax = 199999;

        // Same 165537 to 199999 size band as in layoutRange; inside it, records target the
        // document-wide size (wideCols) instead of rowSet's size.
        int xlsxFormat = rowSet.size() >= legacyMin && rowSet.size() < legacyMax ? 1 : 0;
        int columnSpan = rowSet.getCount() == 1 ? 1 : 0;
        int columnTotal = rowSet.size();

        int wideCols = doc.getDocument().size();
        int gridLimit = xlsxFormat != 0 ? wideCols : columnTotal;

        // end is exclusive and lastPos inclusive; they are used for overlap checks and child index
        // lookups.
        long end = start + length;
        long lastPos = start + (length > 0 ? length - 1 : 0);

        ArrayList segmentList = new ArrayList();
        // Document position of content consumed so far; it advances by table cells, label ends,
        // fragment lengths and span lengths, and is compared with end to stop.
        long cursor = doc.createCursor(start);
        ArrayList fieldRanges = new ArrayList();
        // A true PrintSelectData value lets the last cell receive an end marker even when the
        // range begins before that cell.
        Object printMode = doc.getUserData("PrintSelectData");
        boolean disableElements = printMode == null ? false : ((Boolean) printMode).booleanValue();

        // A null cell stops the loop, so any later indexes produce no records.
        for (int col = firstIndex; col <= lastIndex; col++) {
            TextRun cell = (TextRun) CellLookup.getItemAt(rowSet, col, 0);
            if (cell == null) {
                break;
            }

            // Kinds -48, 1 and 0 on the first cell set needsBreak, which makes layoutSegments
            // insert a newline when replaying mid-leaf.
            if (col == firstIndex) {
                int kind = format.getKindOf(cell);
                if (kind == -48 || kind == 1 || kind == 0) {
                    node.setNeedsBreak(true);
                }
            }

            // Only the first and last indexes are checked for an enclosing table; inner indexes
            // always use the plain path.
            if (col == firstIndex || col == lastIndex) {
                ShapeNode shape = Searcher.findShapeOf(doc, cell);
                if (shape != null) {
                    // flags2 becomes 1 when the range crosses exactly one table boundary. Example
                    // with a table 10..30: range 15..40 or range 5..20 gives 1, while 5..40 or
                    // 12..20 gives 0.
                    int flags2 = 0;
                    if (start > shape.getStartOffset() && end > shape.getEndOffset()) {
                        flags2 = 1;
                    } else if (start < shape.getStartOffset() && end < shape.getEndOffset()) {
                        flags2 = 1;
                    }
                    // Because a table lying fully inside the range always has flags2 0, this test
                    // reduces to flags2 == 0; a crossing overlap goes to the else branch.
                    if (shape.getStartOffset() >= start && shape.getEndOffset() <= end && !singleSegment
                            || flags2 == 0) {

                        // This path runs when the range lies within the table and is strictly
                        // smaller on at least one side, or when the range is that single table. A
                        // table strictly inside a wider range falls through to the plain path.
                        if (shape.getStartOffset() < start || shape.getEndOffset() > end || singleSegment) {
                            if (!singleSegment) {
                                if (col == firstIndex) {
                                    firstSplit = true;
                                } else {
                                    lastSplit = true;
                                }
                            }

                            // Updated to the grid size of each visited label and later used to
                            // decide the last end marker's span flag.
                            int columnTotal2 = columnTotal;
                            int skipCount = 0;
                            // Walks the table cell by cell up to its end or the range end. Skipped
                            // items are jumped over and counted, unless exporting; every other
                            // label has its rows copied.
                            while (cursor < shape.getEndOffset() && cursor < end) {
                                PageLayout item = shape.getCellAtOffset(cursor, doc);
                                RowSpanElement label = (RowSpanElement) item.getContent();
                                if (!((WpDocument) doc).isExporting() && item.isSkipped()) {
                                    skipCount++;
                                    cursor = label.getEndPosition(doc);
                                } else {
                                    DoorData grid = label.getOwnerSheet(doc);
                                    columnTotal2 = grid.size();
                                    int cols2 = 0;
                                    if (grid.getCount() == 1) {
                                        cols2 = 1;
                                    }

                                    // Rows run from the label's start row up to but not including
                                    // its end row; columns run from 0 up to the row's flag count,
                                    // and null items are skipped.
                                    final int bgn = label.getStartRow(null);
                                    final int rowEnd = label.getEndRow(null);
                                    for (int row = bgn; row < rowEnd; row++) {
                                        int minCol = 0;
                                        int maxCol = grid.getFlags(row);
                                        TextRun cell2 = null;

                                        for (int columnIndex = minCol; columnIndex < maxCol; columnIndex++) {
                                            if (CellLookup.getItemAt(grid, row, columnIndex) == null) {
                                                continue;
                                            }
                                            int target2 = wideCols;
                                            DoorData tableDds = context.getObject(target2);
                                            int tableIndex = row;
                                            // With a single entry in the target object, its
                                            // overall index replaces the row as the copy index.
                                            if (tableDds.getCount() == 1) {
                                                tableIndex = tableDds.indexOfAll(null);
                                            }

                                            int colnum;
                                            int typeCode;
                                            // Column 0 yields a cell record and bumps
                                            // segmentCounter; other columns yield child records.
                                            if (columnIndex == 0) {
                                                colnum = SheetClipHelper.copyCellAtRow(grid, row, 0, tableIndex, tableDds, columnTotal2);
                                                typeCode = 4259840;
                                                segmentCounter++;
                                                // Span runs are linked through their toRange
                                                // entries; other first cells may contribute a list
                                                // label when caching is allowed and a number style
                                                // is not set.
                                                if (collectResults) {
                                                    cell2 = (TextRun) CellLookup.getItemAt(grid, row, 0);
                                                    if (Searcher.isSpanRun(doc, cell2)) {
                                                        ShapeNode key = toRange(CellLookup.getRef(grid, row, 0), doc.getDocument());
                                                        DoorData doorData = node.getFormatStore().getDoorAt(doc.getDocument().size());
                                                        ShapeNode value = toRange((TextRun) node.lookupRun(target2, cols2, tableIndex, colnum), doorData);
                                                        ObjectNode.linkRuns(doc, doc.getDocument(), key, doorData, value, pendingPairs, pendingLabels, style);
                                                    } else if (!((WpDocument) doc).noCache) {
                                                        int start2 = format.getListIndex(cell);
                                                        byte ps = format.getListLevel(cell);
                                                        if (BorderUtil.isBorderCode(doc, start2, ps) && !format.isListRemoved(cell)) {
                                                            int sx = doc.getSectionFlags();
                                                            if (!ListNumbering.isNumberStyle(sx)) {
                                                                Object obj = ListNumbering.buildLabel(doc, start2, ps, format.getScores(cell, ps), true, format.getWeights(cell, ps));
                                                                if (obj instanceof String) {
                                                                    // Labels are keyed by {target size, index, copied
                                                                    // slot}; only String results are kept.
                                                                    pendingLabels.put(new int[]{tableDds.size(), tableIndex, colnum}, (String) obj);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                colnum = SheetClipHelper.copyCellAtRow(grid, row, columnIndex, tableIndex, tableDds, columnTotal2);
                                                typeCode = 4325376;
                                            }

                                            SheetClipHelper.collectDependents(CellLookup.getRef(grid, row, columnIndex), doc, node);

                                            segmentList.add(new int[]{cols2, typeCode, target2, tableIndex, colnum, -1, -1});
                                            if (collectResults) {
                                                TextRun first = (TextRun) CellLookup.getItemAt(grid, row, columnIndex);
                                                // A pair is recorded when the copied item is blocked
                                                // by the row's first cell under the collected style.
                                                if (first != null && cell2 != null && format.isBlockedBy(first, cell2, style, true)) {
                                                    pendingPairs.add(new int[]{target2, tableIndex, colnum});
                                                }
                                            }
                                        }
                                    }

                                    cursor = label.getEndPosition(doc);
                                }
                            }

                            // Each skipped table cell removes one position from both length and
                            // end. Example: length 50 with 2 skipped cells becomes 48, and end
                            // moves back by 2.
                            if (skipCount > 0) {
                                length -= skipCount;
                                end -= skipCount;
                            }

                            // At the last index an empty range attribute positioned at end is
                            // copied as a closing cell record.
                            if (col == lastIndex) {
                                FtRangeAttr attr = new FtRangeAttr();
                                attr.setStartPosQuiet(end);
                                int target3 = wideCols;
                                int pos6 = Searcher.findStartIndex(doc, end);
                                DoorData d3 = context.getObject(target3);
                                int cnt3 = pos6;
                                if (d3.getCount() == 1) {
                                    cnt3 = d3.indexOfAll(null);
                                }

                                int key2 = SheetClipHelper.setCellValue(d3, pos6, cnt3, attr);
                                int last3 = 0;
                                if (rowSet.getBinder().getObject(columnTotal2).getCount() == 1) {
                                    last3 = 1;
                                }
                                segmentList.add(new int[]{last3, 4259840, target3, cnt3, key2, -1, -1});
                            }

                            // Skips the plain path, since this table's content is already
                            // recorded.
                            continue;
                        }
                    } else {
                        // Crossing overlap: flag 10 is always set outside the single-table case,
                        // and flag 11 only when this is the first index.
                        if (!singleSegment) {
                            if (col == firstIndex) {
                                node.setFlag(10, true);
                                node.setFlag(11, true);
                            } else {
                                node.setFlag(10, true);
                            }
                        }

                        // Only the part of the table between cursor and the range end is copied.
                        if (cursor < shape.getEndOffset() && cursor < end) {
                            // start3 is the element index at cursor. length2 is the element index
                            // at end - 1 when the table reaches the range end, with flag 18 if
                            // nothing was consumed yet and 17 otherwise; if the table ends first,
                            // length2 is the table's end index with flag 18.
                            int start3 = shape.getElementAt(cursor, doc).getIndex();

                            int length2;
                            if (shape.getEndOffset() >= end) {
                                length2 = shape.getElementAt(end - 1, doc).getIndex();
                                if (cursor == start) {
                                    node.setFlag(18, true);
                                } else {
                                    node.setFlag(17, true);
                                }
                            } else {
                                node.setFlag(18, true);
                                length2 = shape.getEndIndex();
                            }

                            int target4 = gridLimit;
                            DoorData d4 = context.getObject(target4);
                            int last4 = col;
                            if (d4.getCount() == 1) {
                                last4 = d4.indexOfAll(null);
                            }

                            // Clones the sheet item at this index limited to elements start3
                            // through length2, then stores it at the range start of the target
                            // slot.
                            FtRangeAttr attr2 = (FtRangeAttr) ((FtRangeAttr) CellLookup.getItemAt(rowSet, col, 0)).cloneAttrs(rowSet, -1, d4, -1, columnTotal, shape, start3, length2);

                            // A count of 1 replaces the slot and a count of 0 adds it; other
                            // counts leave the target as is while pos7 is still recorded.
                            int pos7 = d4.rangeStart(last4, last4);
                            if (d4.getCount() == 1) {
                                d4.replaceItem(last4, pos7, attr2);
                            } else if (d4.getCount() == 0) {
                                d4.putIndexed(last4, pos7, attr2);
                            }
                            int last5 = pos7;

                            attr2.setStartPosQuiet(cursor);
                            SheetClipHelper.processRelatedObjects(cell, doc, node, start3, length2);
                            segmentList.add(new int[]{columnSpan, 4259840, target4, last4, last5, -1, -1});
                            if (collectResults && Searcher.isSpanRun(doc, cell)) {
                                ShapeNode key6 = toRange(cell, doc.getDocument());
                                DoorData doorData2 = node.getFormatStore().getDoorAt(doc.getDocument().size());
                                ShapeNode value2 = toRange((TextRun) node.lookupRun(target4, columnSpan, last4, last5), doorData2);
                                // The trailing indent passed is the number of table elements after
                                // length2.
                                ObjectNode.linkRunsWithIndent(doc, doc.getDocument(), key6, doorData2, value2, pendingPairs, pendingLabels, style, start3, shape.getEndIndex() - length2);
                            }

                            if (Searcher.isSpanRun(doc, cell)) {
                                int col3 = SheetClipHelper.copyCellAtRow(rowSet, col, 1, last4, d4, columnTotal);
                                segmentList.add(new int[]{columnSpan, 4325376, target4, last4, col3, -1, -1});
                                if (collectResults) {
                                    pendingPairs.add(new int[]{target4, last4, col3});
                                }
                            }

                            // The cursor moves to whichever comes first, the range end or the
                            // table end.
                            if (shape.getEndOffset() >= end) {
                                cursor = end;
                            } else {
                                cursor = shape.getEndOffset();
                            }

                            // The closing marker is added only when the last index has consumed
                            // the whole range.
                            if (lastIndex == col && cursor == end) {
                                FtRangeAttr attr3 = new FtRangeAttr();
                                attr3.setStartPosQuiet(end);
                                int last6 = lastIndex;
                                if (d4.getCount() == 1) {
                                    last6 = d4.indexOfAll(null);
                                }

                                int last7 = SheetClipHelper.setCellValue(d4, lastIndex, last6, attr3);
                                segmentList.add(new int[]{columnSpan, 4259840, target4, last6, last7, -1, -1});
                            }

                            continue;
                        }
                    }
                }
            }

            // Plain path: the record index is col, unless the target object has a single entry, in
            // which case its overall index is used.
            int key = col;
            int last = col;
            int target = gridLimit;
            DoorData d = context.getObject(target);
            if (d.getCount() == 1) {
                last = d.indexOfAll(null);
            }

            // A cell record is emitted when the range covers more than one index or the cell ends
            // within the range. Example: a single index with cell 10..30 and range 12..20 emits no
            // cell record, only its clipped children.
            if (lastIndex > firstIndex || cell.getEndPosition(doc) <= end) {
                int last2;
                // A first cell that starts before the range gets a fresh range attribute moved to
                // start; any other cell is copied whole and may get a list label.
                if (col == firstIndex && start > cell.getStartPosition(doc)) {
                    FtRangeAttr attr4 = (FtRangeAttr) DoorsUtil.createRangeAttr(cell, rowSet, -1, d, -1, 0);
                    last2 = SheetClipHelper.setCellValue(d, key, last, attr4);
                    attr4.setStartPosQuiet(start);
                } else {
                    last2 = SheetClipHelper.copyCellAtRow(rowSet, col, 0, last, d, columnTotal);
                    if (collectResults && !((WpDocument) doc).noCache) {
                        int key9 = format.getListIndex(cell);
                        byte ptr7 = format.getListLevel(cell);
                        if (BorderUtil.isBorderCode(doc, key9, ptr7) && !format.isListRemoved(cell)) {
                            int sx2 = doc.getSectionFlags();
                            if (!ListNumbering.isNumberStyle(sx2)) {
                                Object obj2 = ListNumbering.buildLabel(doc, key9, ptr7, format.getScores(cell, ptr7), true, format.getWeights(cell, ptr7));
                                if (obj2 instanceof String) {
                                    pendingLabels.put(new int[]{d.size(), last, last2}, (String) obj2);
                                }
                            }
                        }
                    }
                }

                SheetClipHelper.collectDependents(cell, doc, node);
                segmentList.add(new int[]{columnSpan, 4259840, target, last, last2, -1, -1});
                if (collectResults && Searcher.isSpanRun(doc, cell)) {
                    ShapeNode key7 = toRange(cell, doc.getDocument());
                    DoorData d2 = node.getFormatStore().getDoorAt(doc.getDocument().size());
                    ShapeNode value3 = toRange((TextRun) node.lookupRun(target, columnSpan, last, last2), d2);
                    ObjectNode.linkRuns(doc, doc.getDocument(), key7, d2, value3, pendingPairs, pendingLabels, style);
                }
            }

            // cols5 and start4 bound the child items overlapping the range. cols5 is 0 unless the
            // cell starts before start, and start4 is the child at the earlier of lastPos and the
            // cell's last position.
            int cols5 = 0;
            if (cell.getStartPosition(doc) < start) {
                cols5 = Searcher.findIndexOf(doc, rowSet, col, Math.max(start, cell.getStartPosition(doc)));
            }

            int start4 = Searcher.findIndexOf(doc, rowSet, col, Math.min(lastPos, cell.getEndPosition(doc) - 1));

            if (!Searcher.isSpanRun(doc, cell)) {
                // Child items sit at row2 + 1 because item 0 is the cell itself.
                for (int row2 = cols5; row2 <= start4; row2++) {
                    TextRun child = (TextRun) CellLookup.getItemAt(rowSet, col, row2 + 1);
                    TextFragment fragment = (TextFragment) child;
                    // Clips each fragment to the range. Example: cursor 100, fragment length 10,
                    // start 103 and end 120 give skipStart 3 and length3 7, so characters 3 to 9
                    // go into a new leaf. Full overlaps are copied directly.
                    int length3 = (int) Math.min(cursor + fragment.getLength(), end) - (int) Math.max(start, cursor);
                    int skipStart = (int) (Math.max(start, cursor) - cursor);
                    int colnum;
                    if (skipStart == 0 && length3 == fragment.getLength()) {
                        colnum = SheetClipHelper.copyCellAtRow(rowSet, col, row2 + 1, last, d, columnTotal);
                    } else {
                        char[] row3 = fragment.getChars(skipStart, length3);
                        child = new TextLeaf(child.getBase(), row3, child.getAttrs(), doc);
                        colnum = SheetClipHelper.setCellValue(d, key, last, DoorsUtil.createRangeAttr(child, rowSet, -1, d, -1, 0));
                    }

                    // Fragments whose attribute 16043 has bit 0 set and bit 1 clear are listed as
                    // field ranges with their index, slot and starting cursor.
                    int format3 = ShortPairTable.lookup(child.getAttrs(), 16043);
                    boolean os = (format3 & 1) == 1 && (format3 & 2) != 2;
                    if (os) {
                        fieldRanges.add(new long[]{last, colnum, cursor});
                    }

                    SheetClipHelper.collectDependents(child, doc, node);
                    segmentList.add(new int[]{columnSpan, 4325376, target, last, colnum, -1, -1});

                    if (collectResults && format.isBlockedBy(child, cell, style, true)) {
                        pendingPairs.add(new int[]{target, last, colnum});
                    }

                    // The cursor advances by the whole fragment length even when only part of it
                    // was copied.
                    cursor += fragment.getLength();
                }
            } else {
                // Span runs copy only item 1, advance the cursor by the span length and are always
                // added as blocked pairs when collecting.
                int colnum = SheetClipHelper.copyCellAtRow(rowSet, col, 1, last, d, columnTotal);
                segmentList.add(new int[]{columnSpan, 4325376, target, last, colnum, -1, -1});

                cursor += cell.getSpanLength(doc);
                if (collectResults) {
                    pendingPairs.add(new int[]{target, last, colnum});
                }
            }
            //最后一个单元格
            if (lastIndex == col) {
                // A closing marker is added when the cell ends exactly at end, or when
                // PrintSelectData is set and the range starts before the cell.
                if (disableElements && start < cell.getStartPosition(doc)
                        || cell.getEndPosition(doc) == end) {
                    FtRangeAttr attr6 = new FtRangeAttr();
                    attr6.setStartPosQuiet(end);
                    int stop2 = lastIndex;
                    if (d.getCount() == 1) {
                        stop2 = d.indexOfAll(null);
                    }

                    int altCount = SheetClipHelper.setCellValue(d, lastIndex, stop2, attr6);
                    segmentList.add(new int[]{columnSpan, 4259840, target, stop2, altCount, -1, -1});
                }
            }
        }

        // 将segmentList 转为 二维数组
        int[][] items1 = new int[segmentList.size()][];
        // The records become one int[][] group, appended with the possibly shortened start and
        // length; postLayout later replays groups in this order.
        segmentList.toArray(items1);

        node.appendRecord(items1);
        node.appendStart(start);
        node.appendLength(length);
        // Outside export, the node length is forced to the final length when the node end
        // disagrees with it.
        if (!((WpDocument) doc).isExporting() && node.getEnd() != length) {
            node.setLength(length);
        }
        node.setKind((short) 111);
        node.setFieldRanges(fieldRanges);
        // Pairs and labels are set only when non-empty, so nodes without them keep their previous
        // values.
        if (collectResults) {
            if (pendingPairs.size() != 0) {
                node.setBlockedPairs(pendingPairs);
            }

            if (pendingLabels.size() != 0) {
                node.setLabels(pendingLabels);
            }
        }
    }

    /**
     * The tail is built only when start is at offset 0; otherwise the node is returned unchanged.
     */
    protected ObjectNode prepareTail(DocumentModel doc, long start, long length, ObjectNode node) {
        if (TextEditUtil.offsetOf(start) != 0) {
            return node;
        }
        loadTailState(doc, start, length);
        buildTail(doc, start, length, node);
        return node;
    }

    protected void loadTailState(DocumentModel doc, long start, long length) {
        // Captures the cell style, the line rows spanned by the range, the field index and whether
        // the range ends its area. A frozen document whose area 0 is exactly one longer than the
        // range also counts as ending it.
        this.cellStyle = doc.getBinder(start).getDoorAt(start);
        long end = start + length;
        this.startRow = doc.getLineIndex(start);
        this.endRow = doc.getLineIndex(end);
        this.fieldNo = doc.getBinder(start).getIndexAt(start);
        this.endsParagraph = doc.getAreaEnd(start) == end;
        if (((WpDocument) doc).isFrozen() && doc.getAreaLength(0) == length + 1) {
            this.endsParagraph = true;
        }
    }

    protected ObjectNode buildTail(DocumentModel doc, long start, long length, ObjectNode node) {
        // Emits one triplet {995328, fieldNo, copied slot} per row from startRow up to endRow,
        // including endRow when the paragraph ends. Example: rows 4 to 6 with endsParagraph give
        // three triplets, or nine items.
        int z = this.cellStyle.size();
        ArrayList items = new ArrayList();
        node.setEndsParagraph(endsParagraph);
        if (this.endsParagraph) {
            node.setLineSpacing(doc.getEditor().getLineSpacing((CellRef) doc));
        }
        int zixita = this.endsParagraph ? this.endRow + 1 : this.endRow;
        int azixita = 0;
        if (firstSplit) {
            azixita = segmentCounter - 1;
        }
        for (int row = this.startRow; row < zixita; row++) {
            int cardinal3 = SheetClipHelper.copyCellToBinder(this.cellStyle, this.fieldNo, row, this.context, z);
            items.add(Integer.valueOf(995328));
            items.add(Integer.valueOf(this.fieldNo));
            items.add(Integer.valueOf(cardinal3));
            RowSpanElement element = (RowSpanElement) this.context.getObject(z).getValue(this.fieldNo, cardinal3);
            // The first row starts at the range offset plus 111; the last row of an open paragraph
            // has its max span clamped to the last character's offset plus 111.
            if (row == this.startRow) {
                element.setStartRow(doc.getOffsetOf(start) + 111);
            } else if (row == zixita - 1 && !this.endsParagraph) {
                int pos = doc.getOffsetOf(start + length - 1) + 111;
                if (element.getMaxSpan() > pos) {
                    element.setMaxSpan(pos);
                }
            }
            // After a split first table, every row except the first is shifted by segmentCounter -
            // 1, and every row's max span by the same amount.
            if (azixita > 0) {
                if (row != this.startRow) {
                    element.setStartRow(element.getStartRow(doc) + azixita);
                }
                element.setMaxSpan(element.getMaxSpan() + azixita);
            }
        }

        int max = 0;
        node.setRecords(ObjectNode.buildRecords(items, z, max));
        return node;
    }

    /**
     * Before replay, a newline is inserted when the node needs a break, the layout is not simple
     * and start is inside a leaf. start then moves past it, and the node is marked dirty with the
     * new start cached. The given length is not changed.
     */
    protected void layoutSegments(final DocumentModel doc, long start, long length, ObjectNode node, int dex) {
        node.setDirtyFlag(false);
        if (node.needsBreak() && !EditorHelper.isSimpleLayout(doc.getSectionFlags()) && start != doc.getLeafElement(start).getStartPosition(doc)) {
            ((WpDocument) doc).insertString(start, String.valueOf('\n'), doc.getLeafElement(start).asCursor());
            start += 1;
            node.setDirtyFlag(true);
            node.setCachedTime(start);
        }
        // The group's records are turned back into runs, post-processed, inserted and then table
        // order is sorted.
        this.savedSegments = node.toRuns(doc, (int[][]) node.getGroup(dex));
        updateSegments(node, start);
        insertNewSegments(doc, start, length, node, dex, this.savedSegments);
        TableHelper.sortTables(doc);
    }

    /**
     * The style table is prepared before processing copied objects; chaining and style sync then
     * work on the processed array that insertNewSegments inserts.
     */
    protected void updateSegments(ObjectNode node, long start) {
        SheetClipHelper.prepareStyleTable(doc, node);
        this.savedSegments = SheetClipHelper.processCopiedObjects(doc, start, this.savedSegments, node, charOffsets);
        syncSegments(doc, start, this.savedSegments);
        syncStyles(node, start, this.savedSegments);
    }

    /**
     * Inserts the runs under flag bit 9, lays out the range and stores the change event in range.
     * While recording, value-store snapshots from before and after give the undo task, which is
     * finished at once unless the node is deferred. A null array does nothing.
     */
    protected void insertNewSegments(DocumentModel doc, long start, long length, ObjectNode node, int fieldNo, TextRun[] segments) {
        if (segments == null) {
            return;
        }
        doc.setFlagBit(9, true);
        Object[] snapshot = doc.getValueStore().snapshot();
        ChangeEvent2 event = new ChangeEvent2(doc, start, length, 1, 0);
        AttrOps.applyRange(start, length, segments, -2, event);
        doc.getLayoutEngine().layout(doc, start, length, true);
        doc.setFlagBit(9, false);
        range = event;
        if (doc.isRecording()) {
            Object[] snapshot2 = doc.getValueStore().snapshot();
            pendingUndo = new TaskRunner(doc, start, length, snapshot, snapshot2);
            doc.registerUndo(pendingUndo);
            if (!node.isDeferred()) {
                pendingUndo.finish();
            }
        }
    }

    /**
     * Splits the node's span runs into rows at start; with no span runs it returns before
     * onReflow. A dense, record-keeping node then applies its stored line spacing to the whole
     * document unless that spacing is -1.
     */
    protected void layoutBreaks(DocumentModel doc, long start, boolean keepRecords, ObjectNode node) {
        TextRun[] segments = node.toRuns(doc, node.getSpanRuns());
        if (segments == null || segments.length == 0) {
            return;
        }
        onReflow();
        boolean dense = node.isReflow();
        splitSegments(doc, segments, start, keepRecords, dense);
        if (dense && keepRecords) {
            float lineSpacing = node.getLineSpacing();
            if (lineSpacing != -1.0f) {
                AttributeSet2 attrSet = new AttributeSet2();
                doc.getEditor().setLineSpacing(attrSet, lineSpacing);
                doc.setAllAttributes(attrSet);
            }
        }
    }

    /**
     * Empty here; it is called once per layoutBreaks, just before splitting.
     */
    protected void onReflow() {
    }

    /**
     * Reassigns consecutive rows to the split labels, starting from the span's start row, and
     * pushes the span's own start row past each label. The labels are then inserted into the
     * binder data at start, and the change is recorded with undo.
     */
    protected void splitSegments(DocumentModel doc, TextRun[] segments, long start, boolean keepRecords, boolean dense) {

        final AttrStyleManager attrs = (AttrStyleManager) doc.getEditor();

        int salueNo;
        doc.setFlagBit(9, true);
        int length = segments.length;
        int rowIndex = doc.getLineIndex(start);
        RowSpanElement span = (RowSpanElement) doc.getSpanAt(rowIndex);
        // lastRow means the line at start is the last row; a single segment with a non-zero break
        // type turns it off.
        boolean lastRow = rowIndex == doc.getRowCountAt(start) - 1;

        if (length == 1) {
            if (attrs.getBreakType(segments[0].getStyleAttrs(doc)) != 0) {
                lastRow = false;
            }
        }
        int ver1 = attrs.getLevel(span.asCursor());
        int ver2 = attrs.getListLevel(span.asCursor());

        // pos is how far start lies past the span's start row, using the same +111 offset as
        // buildTail; it lengthens the first label.
        int index2 = doc.getOffsetOf(start) + 111;
        int startRow2 = span.getStartRow(doc);
        long endRow2 = span.getEndPosition(doc);
        int pos = index2 - startRow2;
        int segIndex = TextEditUtil.runIndexOf(doc, start);
        int cardinal3 = doc.getBinder(start).getIndexAt(0);
        DoorData d3 = doc.getBinder(start).getDataAt(start);

        ChangeEvent2 opCell = ((WpDocument) doc).createNode(doc, start, endRow2 - start, 1, 262144);
        ArrayList segmentList = new ArrayList(length);
        RowSpanElement printRun = null;

        // Saves the row index, the span's start and end rows and its cached attribute before any
        // change, for the undo command.
        int[] item = {rowIndex, startRow2, span.getEndRow(doc), span.getCachedAttr()};
        boolean flag2 = false;
        TextEditor editor = EditorHelper.getNavigationService().getEditor(doc);

        boolean specialDoc = false;//  是否是特殊文档
        boolean insertDoc = false;//  是否插入整个文档
        boolean exporting = ((WpDocument) doc).isExporting();
        // IME activity or export stops the first label from being re-styled.
        if (editor instanceof DocumentPane) {
            if (((DocumentPane) editor).isImeActive()) {
                flag2 = ((DocumentPane) editor).getImeHandler().isActive();
            }
        }
        if (editor != null) {
            specialDoc = editor.getDocument().isSpecialDoc();
        }

        Object prop = editor != null ? editor.getMainControl().getProp("InsertDoc") : null;
        insertDoc = prop != null && ((Boolean) prop).booleanValue();

        // Insert-document path without kept records: the last dense label gets an evaluated level,
        // and every other label gets chained rows. Example: span row 200, pos 5 and a first label
        // of 10 rows give 200..215 and the span moves to 215; a next label of 4 rows gives
        // 215..219.
        if (!keepRecords && insertDoc) {
            for (int index = 0; index < length; index++) {
                RowSpanElement label = (RowSpanElement) segments[index];
                if (dense && index == length - 1) {
                    AttributeSet2 attribSet = new AttributeSet2();
                    attrs.setLevel(attribSet, ver1);
                    label.setPosition(attrs.evaluate(label, null, attribSet), doc);
                    attrs.clearCache();
                    printRun = span;
                } else {
                    int length3 = label.getEndRow(doc) - label.getStartRow(doc);
                    if (index == 0) {
                        length3 += pos;
                        label.setPosition(span.getCachedAttr(), doc);
                        label.setAttrs(span.getAttrs());
                    }
                    label.setStartRow(startRow2);
                    label.setEndRow(startRow2 + length3);
                    startRow2 += length3;
                    span.setStartRow(startRow2);
                    printRun = span;
                    segmentList.add(label);
                }
            }
        } else {
            for (int index = 0; index < length; index++) {
                RowSpanElement label = (RowSpanElement) segments[index];
                if (dense && index == length - 1) {
                    // The last dense label is kept out of the list. When records are kept on the
                    // last row, the span takes the label's attributes if the list level is 0; for
                    // a lone label that means an evaluated level plus a command record. Otherwise
                    // a lone label gets an evaluated level itself.
                    if (keepRecords && lastRow && !specialDoc && !insertDoc) {
                        if (ver2 == 0) {
                            int attr = label.getCachedAttr();
                            if (index == 0) {
                                if (!flag2 && !exporting) {
                                    AttributeSet2 attribSet = new AttributeSet2();
                                    attrs.setLevel(attribSet, ver1);
                                    salueNo = attrs.evaluate(label, null, attribSet);
                                    doc.getCommandStore().addCommand(-1, -1, -1, 268435468, span.getCachedAttr(), d3.size());
                                    span.setPosition(salueNo, doc);
                                    span.setAttrs(label.getAttrs());
                                    attrs.clearCache();
                                }
                            } else {
                                span.setPosition(attr, doc);
                                span.setAttrs(label.getAttrs());
                            }
                        }
                        span.setStartRow(startRow2);
                        printRun = span;
                    } else if (index == 0) {
                        AttributeSet2 attribSet = new AttributeSet2();
                        attrs.setLevel(attribSet, ver1);
                        label.setPosition(attrs.evaluate(label, null, attribSet), doc);
                        attrs.clearCache();
                        printRun = span;
                    }
                } else {
                    // Other labels get chained rows; the first label, outside insert-document
                    // mode, also takes the span's position when it has a list level, or an
                    // evaluated level otherwise.
                    int length3 = label.getEndRow(doc) - label.getStartRow(doc);
                    if (index == 0 && !insertDoc) {
                        length3 += pos;
                        if (!flag2 && !exporting) {
                            if (attrs.getListLevel(label.asCursor()) != 0) {
                                label.setPosition(span.getCachedAttr(), doc);
                                label.setAttrs(span.getAttrs());
                            } else {
                                AttributeSet2 attribSet = new AttributeSet2();
                                attrs.setLevel(attribSet, ver1);
                                label.setPosition(attrs.evaluate(label, null, attribSet), doc);
                                attrs.clearCache();
                            }
                        }
                    }
                    label.setStartRow(startRow2);
                    label.setEndRow(startRow2 + length3);
                    startRow2 += length3;
                    span.setStartRow(startRow2);

                    printRun = span;
                    segmentList.add(label);
                    short[] preFormats = attrs.getShadowList(label.asCursor());
                    short[] forFormats = attrs.getShadowList(span.asCursor());
                    int version = attrs.getShadowType(preFormats);
                    int version10036 = attrs.getShadowType(forFormats);
                    // A label with shadow type 2 under a span of type 1 takes the span's shadow
                    // value over its whole length.
                    if (version == 2 && version10036 == 1) {
                        attrs.setShadowValue(preFormats, attrs.getShadowValue(forFormats));
                        AttributeSet2 infor = new AttributeSet2();
                        attrs.setShadowList(infor, preFormats);
                        doc.applyAttributes(label.getStartPosition(doc), label.getSpanLength(doc), infor);
                    }
                }
            }
        }
        // Labels are inserted at the binder index and run index of start; the record lists no
        // removed runs, the new labels and the span as the changed run.
        TextRun[] textRuns = (TextRun[]) segmentList.toArray(new TextRun[0]);
        if (textRuns.length > 0) {
            CellLookup.insertObjects(doc, d3, cardinal3, segIndex, 0, textRuns);
        }

        doc.setFlagBit(9, false);
        if (textRuns.length > 0 || printRun != null) {
            TextRun[] txtQuery = new TextRun[1];
            txtQuery[0] = printRun;
            opCell.record(new LayoutRecord(doc, cardinal3, segIndex, (short) 101, new TextRun[0], textRuns, txtQuery));

            ((WpDocument) doc).applyRange(opCell);
            // Undo uses the row item saved before the labels changed the span.
            if (doc.isRecording()) {
                FormulaNode cmnd = new FormulaNode(doc, start, segIndex, textRuns.length, item);
                doc.registerUndo(cmnd);
            }
        }
    }

    /**
     * Read-only and frozen WpDocuments never qualify. Otherwise the result is true only if the
     * range holds exactly one non-null table whose bounds equal start and start + length; a second
     * non-null table returns false.
     */
    private boolean isSingleSegment(DocumentModel doc, long start, long length) {
        if (doc instanceof WpDocument) {
            if (((WpDocument) doc).isReadOnly()) {
                return false;
            }
            if (((WpDocument) doc).isFrozen()) {
                return false;
            }
        }
        ShapeNode tables[] = TableHelper.getTablesInRange(doc, start, start + length);
        if (tables != null && tables.length > 0 && tables[0] != null) {
            int count = 0;
            for (int index = 0; index < tables.length; index++) {
                if (tables[index] != null) {
                    count++;
                    if (count <= 1) {
                        continue;
                    }
                    return false;
                }
            }
            if (tables[0].getStartOffset() == start && tables[0].getEndOffset() == start + length) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断表格是否从起始位置开始
     *
     * @param doc    内容模型
     * @param start  起始位置
     * @param length 长度
     * @return 如果第一个表格从起始位置开始，返回true；否则，返回false
     */
    private boolean coversStart(DocumentModel doc, long start, long length) {
        // True when the first table found in the range begins exactly at start.
        ShapeNode tables[] = TableHelper.getTablesInRange(doc, start, start + length);
        if (tables != null && tables.length > 0 && tables[0] != null && tables[0] != null && tables[0].getStartOffset() == start) {
            return true;
        }
        return false;
    }

    /**
     * Looks up entry 89 of the given data, keyed by the run's attribute 16048; a null run gives
     * null.
     */
    private ShapeNode toRange(TextRun run, DoorData doorData) {
        if (run == null) {
            return null;
        }
        return (ShapeNode) doorData.getEntry(89, ShortPairTable.lookup(run.getAttrs(), 16048));
    }

    /**
     * Finds the leaf at the range end, or at the paragraph's last position when the paragraph ends
     * first. If that leaf straddles the range end, its dependents and attribute index are added to
     * the node. Example: a leaf 90..110 with range end 100 is added, while a leaf that starts or
     * ends at 100 is not.
     */
    private void finalizeTrailing(final DocumentModel doc, long start, long length, ObjectNode node) {
        long paraEnd = doc.getAreaEnd(start);
        TextRun cell = doc.getLeafElement(paraEnd > start + length ? start + length : paraEnd - 1);
        long st = cell.getStartPosition(doc);
        boolean below = st == start + length;
        boolean above = cell.getEndPosition(doc) == start + length;
        if (below || above) {
            return;
        }
        TextRun r = doc.getLeafElement(start + length);
        SheetClipHelper.collectDependents(r, doc, node);
        AttrStyleManager attrs = (AttrStyleManager) doc.getEditor();
        int attrIndex = attrs.getAttrIndex(r);
        if (attrs.getAttrAt(attrIndex) != null) {
            node.addAttrIndex(attrIndex);
        }
    }

    private final void syncSegments(DocumentModel doc, long start, TextRun[] segments) {
        // Chaining runs only when there are more than three segments, the first has subtype 111
        // and it starts at offset 0; the loop starts at index 2, so index 1 is never moved.
        if (segments.length > 3 && segments[0].getSubType() == 111) {
            long startPositon = segments[0].getStartPosition(doc);
            CellFormat format = doc.getEditor();
            if (TextEditUtil.offsetOf(startPositon) == 0) {
                // chain consecutive ranges so that each starts where the previous one ends
                long last = -1;
                long length = segments[0].getSpanLength(doc);
                int v = format.getAttrValueOf(segments[0], -311);
                // A segment of zero length or with a zero -311 value breaks the chain. Example:
                // segment 0 at 0 with length 5 sets last to 5; segment 2 at 8 with length 3 moves
                // to 5, and last becomes 8.
                if (length > 0 && v != 0) {
                    last = startPositon + segments[0].getSpanLength(doc);
                }
                for (int x = 2; x < segments.length; x++) {
                    if (segments[x].getSubType() != 111) {
                        continue;
                    }
                    long start2 = segments[x].getStartPosition(doc);
                    length = segments[x].getSpanLength(doc);
                    v = format.getAttrValueOf(segments[x], -311);
                    boolean pass = length > 0 && v != 0;
                    if (pass) {
                        if (last == -1) {
                            last = start2 + length;
                        } else {
                            if (last != start2) {
                                FtRangeAttr r = (FtRangeAttr) segments[x];
                                r.moveTo(doc, last);
                                start2 = last;
                            }
                            last = start2 + length;
                        }
                    } else {
                        last = -1;
                    }
                }
            }
        }

        // The list level at start selects the pinning pass; levels 0 and 4, or a start not at
        // offset 0, skip it.
        int ww = 0;
        if (TextEditUtil.offsetOf(start) == 0) {
            TextRun cell = doc.getObjectAt(start);
            if (cell != null) {
                ww = doc.getEditor().getListLevel(cell);
            }
        }

        if (ww == 0 || ww == 4) {
            return;
        }

        // Each segment with default type code 0 that has an enclosing table gets that table's
        // frame pinned and the linked attribute applied.
        for (int index = 0; index < segments.length; index++) {
            TextRun cell = segments[index];
            if (cell == null || cell.getDefaultTypeCode(doc) != 0) {
                continue;
            }
            ShapeNode shape = Searcher.findShapeOf(doc, cell);
            if (shape == null) {
                continue;
            }
            shape.getFrame().setPinned(true);
            AttributeSet2 attribs = new AttributeSet2();
            doc.getEditor().setLinked(attribs, true);
            FtRangeAttr rnge = (FtRangeAttr) cell;
            rnge.applyAttributes(attribs, doc.getDocument());
        }
    }

    /**
     * Copies row styling from the row run at start onto each segment with default type 0; it does
     * nothing when the document is disabled or the template has no int array.
     */
    private void syncStyles(ObjectNode node, long start, TextRun[] segments) {
        if (((WpDocument) doc).isDisabled()) {
            return;
        }
        TextRun templateRun = doc.getRowRun(start);
        AttrStyleManager attrs = (AttrStyleManager) doc.getEditor();
        int[] isFormula = attrs.getIntsOf(templateRun);
        if (isFormula == null) {
            return;
        }
        int attr = attrs.getListLevel(templateRun);
        for (int index = 0; index < segments.length; index++) {
            if (segments[index] == null) {
                continue;
            }

            if (segments[index].getDefaultTypeCode(doc) != 0) {
                continue;
            }
            AttributeSet2 attribs = new AttributeSet2();
            // A non-zero template list level is evaluated into the segment before its attributes
            // are merged below.
            if (attr != 0) {
                attrs.setListLevel(attribs, attr);
                int currentAttr = attrs.evaluate(segments[index], null, attribs);
                segments[index].setPosition(currentAttr, doc);
                attrs.clearCache();
            }
            // Child record and all five borders are copied only when the template has a child
            // record and the segment lacks one.
            if (attrs.getChildRecordOf(templateRun) != null && attrs.getChildRecordOf(segments[index]) == null) {
                attrs.setChildRecord(attribs, attrs.getChildRecordOf(templateRun));
                attrs.setTopBorder(attribs, attrs.getTopBorder(templateRun));
                attrs.setBottomBorder(attribs, attrs.getBottomBorder(templateRun));
                attrs.setLeftBorder(attribs, attrs.getLeftBorder(templateRun));
                attrs.setRightBorder(attribs, attrs.getRightBorder(templateRun));
                attrs.setBetweenBorder(attribs, attrs.getBetweenBorder(templateRun));
                int currentAttr = attrs.evaluate(segments[index], null, attribs);
                segments[index].setPosition(currentAttr, doc);
                attrs.clearCache();
            }

            // The segment's current attributes are merged with the template's int array and
            // written back as raw attributes, after any position change above.
            attribs.setAttrs(segments[index].getAttrs());
            attrs.setIntArray(attribs, new IntArrayValue(isFormula));
            segments[index].setAttrs(attribs.getRawAttributes(doc));
        }
    }
}
