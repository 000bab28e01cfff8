package app.style2;

import app.attrs.BitMaskUtil;
import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.RowSpanElement;
import app.barcode.ShapeLayoutUtil;
import app.border2.TableHelper;
import app.comment.nav.CommentSorter;
import app.doc.shape.BorderUtil;
import app.fields.CharInfo;
import app.doc.util.TextEditor;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.fields.FieldManager;
import app.layout.page.PageLayout;
import app.layout.page.ContainerNode;
import app.layout.page.ShapeNode;
import app.list.format.ListNumbering;
import app.text.layout3.LayoutUtils;
import app.text.layout3.RulerIndentMarker;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextRun;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.MessageBox;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommentRangeTracker {

    public static final int DEFAULT_TYPE = 5;
    public static final boolean ALLOW_EMPTY = false;

    private boolean cached = false;
    private long[] cachedRange;
    private boolean cachedResult = false;
    private boolean resultStale = true;
    private boolean cachedStrict = false;
    private boolean strictStale = true;
    private ArrayList lastResults;

    public boolean getCached() {
        return cached;
    }

    public void setCached(boolean b) {
        cached = b;
    }

    public long[] getCachedRange() {
        return cachedRange;
    }

    public void setCachedRange(long[] r) {
        cachedRange = r;
        if (cachedRange == null) {
            strictStale = true;
            cachedStrict = false;
        }
    }

    public void resetCache() {
        resultStale = true;
        cachedResult = false;
    }

    public long[] findPrevRange(TextEditor te, long pos) {
        int type = BitMaskUtil.sectionIndex(pos);
        DocumentModel doc = te.getDocument();

        if (type == 0) {
            TextContent sd = ShapeLayoutUtil.findTextBox(doc, false, 0L);
            if (sd != null) {
                long start = sd.getContent().getStartPosition(doc);
                long[] r = searchBackward(te, doc.getAreaEnd(start), start, start, false);
                if (r != null)
                    return r;
            }
            type = DEFAULT_TYPE;
        }

        if (type == 1) {
            TextContent sd = ShapeLayoutUtil.findTextBox(doc, false, 1152921504606846976L);
            if (sd != null) {
                long start = sd.getContent().getStartPosition(doc);
                long[] r = searchBackward(te, doc.getAreaEnd(start), start, start, false);
                if (r != null)
                    return r;
            }
            type = DEFAULT_TYPE;
        }

        if (type == 2) {
            TextContent sd = ShapeLayoutUtil.findTextBox(doc, false, 2305843009213693952L);
            if (sd != null) {
                long start = sd.getContent().getStartPosition(doc);
                long[] r = searchBackward(te, doc.getAreaEnd(start), start, start, false);
                if (r != null)
                    return r;
            }
            type = DEFAULT_TYPE;
        }

        if (type == DEFAULT_TYPE) {
            long story = 3458764513820540928L;
            long last = doc.getAreaLength(story);
            if (last > 0L) {
                long[] r = searchBackward(te,
                        story + last, story, story, false);
                if (r != null)
                    return r;
            }
            type = 3;
        }

        if (type == 3) {
            long story = 4611686018427387904L;
            long last = doc.getAreaLength(story);
            if (last > 0L) {
                long[] r = searchBackward(te,
                        story + last, story, story, false);
                if (r != null)
                    return r;
            }
            type = 4;
        }

        if (type == 4) {
            long story = 1152921504606846976L;
            long last = doc.getAreaLength(story);
            if (last > 0L) {
                long[] r = searchBackward(te,
                        story + last, story, story, false);
                if (r != null)
                    return r;
            } else {
                story = 2305843009213693952L;
                last = doc.getAreaLength(story);
                if (last > 0L) {
                    long[] r = searchBackward(te,
                            story + last, story, story, false);
                    if (r != null)
                        return r;
                }
            }
        }

        return null;
    }

    public long[] findNextRange(TextEditor te, long pos) {
        int type = BitMaskUtil.sectionIndex(pos);
        DocumentModel doc = te.getDocument();

        if (type == 0) {
            long story = 2305843009213693952L;
            long last = doc.getAreaLength(story);
            long[] r;
            if (last > 0L) {
                r = searchForward(te,
                        story, story + last, story + last, false);
            } else {
                story = 1152921504606846976L;
                last = doc.getAreaLength(story);
                if (last > 0L)
                    r = searchForward(te,
                            story, story + last, story + last, false);
                else
                    r = null;
            }
            if (r != null)
                return r;
            type = 1;
        }

        if (type == 1 || type == 2) {
            long story = 4611686018427387904L;
            long last = doc.getAreaLength(story);
            if (last > 0L) {
                long[] r = searchForward(te,
                        story, story + last, story + last, false);
                if (r != null)
                    return r;
            }
            type = 4;
        }

        if (type == 4) {
            long story = 3458764513820540928L;
            long last = doc.getAreaLength(story);
            if (last > 0L) {
                long[] r = searchForward(te,
                        story, story + last, story + last, false);
                if (r != null)
                    return r;
            }
            type = 3;
        }

        if (type == 3) {
            TextContent sd = ShapeLayoutUtil.findLastTextBox(doc, 0L);
            if (sd != null) {
                long start = sd.getContent().getStartPosition(doc);
                long end = doc.getAreaEnd(start);
                long[] r = searchForward(te,
                        start, end, end, false);
                if (r != null)
                    return r;
            }
            type = 5;
        }

        if (type == 5) {
            long story = 0L;
            long last = doc.getAreaEnd(story);
            long[] r = searchForward(te,
                    story, last, last, false);
            if (r != null)
                return r;
        }

        return null;
    }

    public long[] searchForward(TextEditor te, long pos, long start, long end, boolean eventCheck) {
        return searchSegment(te, pos, start, end, true, eventCheck);
    }

    public long[] searchBackward(TextEditor te, long pos, long start, long end, boolean eventCheck) {
        return searchSegment(te, pos, start, end, false, eventCheck);
    }

    // reverse == true scans towards lower positions, otherwise towards higher positions
    private long[] searchSegment(TextEditor te, long pos, long start, long end, boolean reverse, boolean eventCheck) {
        DocumentModel doc = te.getDocument();
        AttrStyleManager mgr = (AttrStyleManager) doc.getEditor();

        int mode = doc.getViewMode();
        if (mode == 1 || mode == 3) {
            doc.setViewMode(0);
        }

        TextRun runAt = doc.getParagraphElement(start);
        TextRun runEnd = doc.getLeafElement(start);

        if (runAt == null || runEnd == null)
            return null;

        long[] cached = getCachedRange();
        long[] boundary = null;
        if (cached != null &&
                BitMaskUtil.getTypeBits(start) == BitMaskUtil.getTypeBits(cached[0])) {
            boundary = new long[]{cached[0], cached[1], cached[2]};
        }

        if (boundary == null && eventCheck) {
            RulerIndentMarker comment = findCommentAt(te, start, end);
            if (comment != null) {
                long cs = comment.getStart(doc);
                long ce = comment.getEnd(doc);
                if (cs == start && ce == end) {
                    boundary = new long[]{cs, ce, comment.getShapeType()};
                }
            } else {
                long[] range = getBoundaryRange(doc, start, (byte) 1);
                if (range[0] == start && range[1] == end) {
                    boundary = new long[]{range[0], range[1], 1L};
                }
            }
        }

        if (boundary != null && eventCheck) {
            if (reverse) {
                return refineRangeBackward(pos, doc, boundary);
            } else {
                return refineRange(pos, doc, boundary);
            }
        } else {
            if (reverse) {
                return scanBackward(pos, doc, null, start);
            } else {
                return scanRange(pos, doc, null, start, pos - start, true);
            }
        }
    }

    private long[] refineRange(long pos, DocumentModel doc, long[] boundary) {
        if (boundary == null) return null;

        long start = boundary[0];
        TextRun run = doc.getParagraphElement(start);
        if (run == null) return null;

        AttrStyleManager mgr = (AttrStyleManager) doc.getEditor();
        boolean authorFilter = mgr.isInsertDeleteShown((CellRef) doc);
        boolean revisionFilter = mgr.isFormattingShown((CellRef) doc);
        int[] authorIds = ((WpDocument) doc).getRevisionTracker().getVisibleAuthors();
        int[] attrValues = ((WpDocument) doc).getRevisionTracker().getRevisionSettings();

        boolean needCheckOutline = false;
        boolean tryOutline = BitMaskUtil.getTypeBits(start) == 0L;
        if (tryOutline) {
            TextRun fieldRun = doc.getSectionElement(start);
            if (start == fieldRun.getStartPosition(doc)) {
                int[] attrs = mgr.getRevisions(fieldRun);
                if (mgr.countRecords(attrs) > 0 &&
                        matchesType(attrs[0], (byte) 19, authorIds, attrValues, authorFilter, revisionFilter)) {
                    needCheckOutline = (start == findPrevRunStart(doc, start));
                }
            }
        }

        long searchStart;
        if (boundary[2] == 17L) {
            if (needCheckOutline) {
                return new long[]{start, findNextRunEnd(doc, start), 19L};
            }
            searchStart = doc.getRunEnd(start);
        } else if (boundary[2] == 19L) {
            searchStart = doc.getRunEnd(start);
        } else {
            int[] attrs = mgr.getRevisions(doc.getLeafElement(start));
            int length = mgr.countRecords(attrs);
            if (length > 1 && (boundary[2] == 2L || boundary[2] == 1L)) {
                boolean passedCurrentType = false;
                for (int i = 0; i < length; i++) {
                    byte currentType = (byte) mgr.getRecordValue(attrs, i);
                    if (currentType != boundary[2]) {
                        if ((passedCurrentType || currentType != 2 && currentType != 1)
                                && matchesType(attrs[i * 4], currentType, authorIds, attrValues, authorFilter, revisionFilter)) {
                            long typeStart = getStartOf(doc, start, currentType);
                            if (typeStart == start) {
                                long typeEnd = getEndOf(doc, start, currentType);
                                return new long[]{typeStart, typeEnd, currentType};
                            }
                        }
                    } else {
                        passedCurrentType = true;
                    }
                }
            }

            long runStart = run.getStartPosition(doc);
            if (start == runStart) {
                attrs = mgr.getRevisions(run);
                if (mgr.countRecords(attrs) > 0 &&
                        matchesType(attrs[0], (byte) 17, authorIds, attrValues, authorFilter, revisionFilter)
                        && start == findStartOfRun(doc, start)) {
                    return new long[]{runStart, findEndOfRun(doc, start), 17L};
                }
            }

            if (needCheckOutline) {
                return new long[]{start, findNextRunEnd(doc, start), 19L};
            }
            searchStart = doc.getRunEnd(start);
        }

        return scanRange(pos, doc, boundary, searchStart, pos - searchStart, false);
    }

    private long[] scanRange(long pos, DocumentModel doc, long[] boundary,
                             long start, long length, boolean eventCheck) {
        long domainType = BitMaskUtil.getTypeBits(start);
        boolean needCheckTableObject = start >= 5764607523034234880L;

        long segStart = start;
        long segEnd = start + length;

        if (needCheckTableObject) {
            ISolidObject object = BorderUtil.getObjectAt(doc, start + length);
            while (true) {
                long[] result = scanRangeSegment(segEnd, doc, boundary, segStart,
                        segEnd - segStart, eventCheck);
                if (result != null) return result;
                boundary = null;
                object = ShapeLayoutUtil.nextTextBox(doc, object, false);
                if (object == null) return null;
                RowSpanElement range = ((TextContent) object.getDataByPointer()).getContent();
                segStart = range.getStartPosition(doc);
                segEnd = range.getEndPosition(doc);
            }
        }

        boolean isOutlineRange = (domainType == 1152921504606846976L ||
                domainType == 2305843009213693952L);
        if (isOutlineRange) {
            long[] range = {segStart, doc.getAreaEnd(segStart)};
            range[1] = ListNumbering.getRangeEnd(doc, segStart);
            do {
                long[] result = scanRangeSegment(range[1], doc, boundary, range[0],
                        range[1] - range[0], eventCheck);
                if (result != null) return result;
                range = ListNumbering.getNextRange(doc, range[1] - 1L);
            } while (range != null);
            return null;
        }

        if (start >= Math.min(start + length, pos))
            return null;
        long[] result = scanRangeSegment(pos, doc, boundary, start, length, eventCheck);
        if (result != null)
            return result;

        return null;
    }

    private long[] scanRangeSegment(long limit, DocumentModel doc, long[] boundary,
                                    long start, long length, boolean eventCheck) {
        long end = Math.min(start + length, limit);
        if (start >= end) return null;

        long run = start;
        AttrStyleManager mgr = (AttrStyleManager) doc.getEditor();
        int targetMode = (doc.getViewMode() == 2) ? 1 : 2;

        TextRun runAt = doc.getParagraphElement(run);
        TextRun runEnd = doc.getLeafElement(run);
        if (runAt == null || runEnd == null) return null;

        boolean authorFilter = mgr.isInsertDeleteShown((CellRef) doc);
        boolean revisionFilter = mgr.isFormattingShown((CellRef) doc);
        int[] authorIds = ((WpDocument) doc).getRevisionTracker().getVisibleAuthors();
        int[] attrValues = ((WpDocument) doc).getRevisionTracker().getRevisionSettings();

        long runStart = runAt.getStartPosition(doc);
        int[] startAttrs = mgr.getRevisions(runEnd);
        int startLen = mgr.countRecords(startAttrs);

        int targetIndex = -1;
        if (eventCheck && run > runStart && startLen > 0) {
            for (int i = 0; i < startLen; i++) {
                if (targetMode == (byte) mgr.getRecordValue(startAttrs, i)) {
                    targetIndex = i;
                    break;
                }
            }
        }

        if (eventCheck && run > runStart && targetIndex == -1) {
            long prevPos = run - 1L;
            int[] prevAttrs = null;
            TextRun prevRun = doc.getLeafElement(prevPos);
            if (prevRun != null) {
                prevAttrs = mgr.getRevisions(prevRun);
            }
            int prevLen = mgr.countRecords(prevAttrs);
            int prevIndex = -1;
            for (int i = 0; i < prevLen; i++) {
                if (targetMode == (byte) mgr.getRecordValue(prevAttrs, i)) {
                    prevIndex = i;
                    break;
                }
            }

            if (prevIndex != -1) {
                byte prevType = (byte) mgr.getRecordValue(prevAttrs, prevIndex);
                if (matchesType(prevAttrs[prevIndex * 4], prevType,
                        authorIds, attrValues, authorFilter, revisionFilter)) {
                    long prevStart = getStartOf(doc, prevPos, prevType);
                    return new long[]{prevStart, run, prevType};
                }
            }
        }

        boolean checkOutline = BitMaskUtil.getTypeBits(run) == 0L;
        TextRun fieldRun = null;
        long fieldRunStart = run;
        long fieldRunEnd = run + 1L;

        if (checkOutline) {
            fieldRun = doc.getSectionElement(run);
            fieldRunStart = fieldRun.getStartPosition(doc);
            fieldRunEnd = fieldRun.getEndPosition(doc);
        }

        CellCursor cc = doc.createCursor(run);
        CellCursor cc0 = cc;

        byte type = (boundary != null) ? (byte) boundary[2] : (byte) -1;

        while (run < end) {
            TextRun r = (cc != null) ? cc.getElement() : null;
            if (r == null) {
                CellCursor.release(cc0);
                return null;
            }

            if (runAt != cc.getParent()) {
                runAt = cc.getParent();
                runStart = runAt.getStartPosition(doc);
                if (fieldRun != null && runStart >= fieldRunEnd) {
                    fieldRun = doc.getSectionElement(runStart);
                    fieldRunStart = fieldRun.getStartPosition(doc);
                    fieldRunEnd = fieldRun.getEndPosition(doc);
                }
            }

            long currentPos = run;
            long currentEnd = cc.getEnd();
            int[] attrs = mgr.getRevisions(r);
            int attrLen = mgr.countRecords(attrs);
            long[] bestRange = null;

            // insert/delete marks are tried before the other revision types
            byte[] types = new byte[attrLen];
            ArrayList order = new ArrayList(attrLen);
            if (attrLen > 1) {
                for (int i = 0; i < attrLen; i++) {
                    types[i] = (byte) mgr.getRecordValue(attrs, i);
                    if (types[i] == 2 || types[i] == 1) {
                        if (order.size() > 0) {
                            order.add(0, i);
                        } else {
                            order.add(i);
                        }
                    } else {
                        order.add(i);
                    }
                }
            } else if (attrLen > 0) {
                types[0] = (byte) mgr.getRecordValue(attrs, 0);
                order.add(0);
            }

            int orderSize = order.size();
            for (int j = 0; j < orderSize; j++) {
                int i = (Integer) order.get(j);
                if ((type == -1 || run >= boundary[1] || types[i] != type)
                        && matchesType(attrs[i * 4], types[i],
                        authorIds, attrValues, authorFilter, revisionFilter)) {
                    long rangeStart = getStartOf(doc, currentPos, types[i]);
                    if (rangeStart == currentPos && (bestRange == null || currentEnd > bestRange[1])) {
                        long rangeEnd = getEndOf(doc, currentPos, types[i]);
                        if (bestRange == null) {
                            bestRange = new long[3];
                            bestRange[0] = rangeStart;
                        }
                        bestRange[1] = rangeEnd;
                        bestRange[2] = types[i];
                        if (currentEnd <= bestRange[1]) {
                            CellCursor.release(cc0);
                            return bestRange;
                        }
                    }
                }
            }

            if (bestRange != null) {
                CellCursor.release(cc0);
                return bestRange;
            }

            if (run == runStart) {
                int[] runAttrs = mgr.getRevisions(runAt);
                if (mgr.countRecords(runAttrs) > 0 &&
                        matchesType(runAttrs[0], (byte) 17, authorIds, attrValues, authorFilter, revisionFilter)
                        && run == findStartOfRun(doc, run)) {
                    CellCursor.release(cc0);
                    return new long[]{runStart, findEndOfRun(doc, run), 17L};
                }
            }

            if (fieldRun != null && run == fieldRunStart) {
                int[] fieldAttrs = mgr.getRevisions(fieldRun);
                if (mgr.countRecords(fieldAttrs) > 0 &&
                        matchesType(fieldAttrs[0], (byte) 19, authorIds, attrValues, authorFilter, revisionFilter)
                        && run == findPrevRunStart(doc, run)) {
                    CellCursor.release(cc0);
                    return new long[]{fieldRunStart, findNextRunEnd(doc, run), 19L};
                }
            }

            run = currentEnd;
            cc = cc.next();
            cc0 = (cc != null) ? cc : cc0;
        }

        CellCursor.release(cc0);
        return null;
    }

    private long[] refineRangeBackward(long pos, DocumentModel doc, long[] boundary) {
        if (boundary == null) return null;

        long start = boundary[0];
        TextRun run = doc.getParagraphElement(start);
        if (run == null) return null;

        AttrStyleManager mgr = (AttrStyleManager) doc.getEditor();
        boolean authorFilter = mgr.isInsertDeleteShown((CellRef) doc);
        boolean revisionFilter = mgr.isFormattingShown((CellRef) doc);
        int[] authorIds = ((WpDocument) doc).getRevisionTracker().getVisibleAuthors();
        int[] attrValues = ((WpDocument) doc).getRevisionTracker().getRevisionSettings();

        long runStart = run.getStartPosition(doc);
        boolean paragraphMatches = false;
        if (start == runStart) {
            int[] attrs = mgr.getRevisions(run);
            if (mgr.countRecords(attrs) > 0 &&
                    matchesType(attrs[0], (byte) 17, authorIds, attrValues, authorFilter, revisionFilter)) {
                paragraphMatches = (start == findStartOfRun(doc, start));
            }
        }

        long searchEnd = start;
        if (boundary[2] == 17L) {
            searchEnd = doc.getRunStart(start) + 1L;
        } else if (boundary[2] == 19L) {
            if (paragraphMatches) {
                return new long[]{runStart, findEndOfRun(doc, start), 17L};
            }
            searchEnd = doc.getRunStart(start) + 1L;
        } else {
            int[] attrs = mgr.getRevisions(doc.getLeafElement(start));
            int length = mgr.countRecords(attrs);
            if (length > 1 && boundary[2] != 2L && boundary[2] != 1L) {
                for (int i = 0; i < length; i++) {
                    byte currentType = (byte) mgr.getRecordValue(attrs, i);
                    if (currentType != boundary[2] &&
                            matchesType(attrs[i * 4], currentType, authorIds, attrValues, authorFilter, revisionFilter)) {
                        long typeStart = getStartOf(doc, start, currentType);
                        if (typeStart == start) {
                            long typeEnd = getEndOf(doc, start, currentType);
                            return new long[]{typeStart, typeEnd, currentType};
                        }
                    }
                }
            }

            long searchPos = start - 1L;
            if (BitMaskUtil.getTypeBits(start) == 0L) {
                boolean sectionMatches = false;
                TextRun fieldRun = doc.getSectionElement(start);
                long fieldStart = fieldRun.getStartPosition(doc);
                if (start > fieldStart) {
                    int[] attrs1 = mgr.getRevisions(fieldRun);
                    if (mgr.countRecords(attrs1) > 0 &&
                            matchesType(attrs1[0], (byte) 19, authorIds, attrValues, authorFilter, revisionFilter)) {
                        sectionMatches = (fieldStart == findPrevRunStart(doc, fieldStart));
                    }
                }
                if (sectionMatches) {
                    return new long[]{fieldStart, findNextRunEnd(doc, fieldStart), 19L};
                }
            }

            if (start > runStart) {
                if (doc.getLeafElement(searchPos) == null) return null;
                searchPos = doc.getRunStart(searchPos);
                if (searchPos == runStart) {
                    attrs = mgr.getRevisions(run);
                    if (mgr.countRecords(attrs) > 0 &&
                            matchesType(attrs[0], (byte) 17, authorIds, attrValues, authorFilter, revisionFilter)
                            && runStart == findStartOfRun(doc, runStart)) {
                        return new long[]{runStart, findEndOfRun(doc, runStart), 17L};
                    }
                }
            }

            if (searchPos >= pos) {
                if (doc.getLeafElement(searchPos) == null) return null;
                searchEnd = doc.getRunEnd(searchPos);
            }
        }

        return scanBackward(pos, doc, boundary, searchEnd);
    }

    private long[] scanBackward(long pos, DocumentModel doc, long[] boundary, long end) {
        if (end <= pos) return null;

        long domainType = BitMaskUtil.getTypeBits(end);
        boolean needCheckTableObject = end >= 5764607523034234880L;

        if (needCheckTableObject) {
            long segStart = pos;
            ISolidObject object = BorderUtil.getObjectAt(doc, end);
            while (true) {
                long[] result = scanBackwardSegment(segStart, doc, boundary, end);
                if (result != null) return result;
                boundary = null;
                object = ShapeLayoutUtil.nextTextBox(doc, object, true);
                if (object == null) return null;
                RowSpanElement range = ((TextContent) object.getDataByPointer()).getContent();
                segStart = range.getStartPosition(doc);
                end = range.getEndPosition(doc);
            }
        }

        boolean isOutlineRange = (domainType == 1152921504606846976L ||
                domainType == 2305843009213693952L);
        if (isOutlineRange) {
            long[] range = {pos, end};
            range[0] = ListNumbering.getRangeStart(doc, range[1]);
            do {
                long[] result = scanBackwardSegment(range[0], doc, boundary, range[1]);
                if (result != null) return result;
                range = ListNumbering.getPreviousRange(doc, range[0]);
            } while (range != null);
            return null;
        }

        long[] result = scanBackwardSegment(pos, doc, boundary, end);
        if (result != null)
            return result;

        return null;
    }

    private long[] scanBackwardSegment(long pos, DocumentModel doc, long[] boundary, long end) {
        if (end <= pos) return null;

        long run = end - 1L;
        CellCursor cc = doc.createCursor(run);
        CellCursor cc0 = cc;

        TextRun runAt = (cc != null) ? cc.getParent() : doc.getParagraphElement(run);
        if (runAt == null) {
            CellCursor.release(cc0);
            return null;
        }

        long runStart = runAt.getStartPosition(doc);

        boolean checkOutline = BitMaskUtil.getTypeBits(run) == 0L;
        TextRun fieldRun = null;
        long fieldRunStart = run;
        long fieldRunEnd = run + 1L;

        if (checkOutline) {
            fieldRun = doc.getSectionElement(run);
            fieldRunStart = fieldRun.getStartPosition(doc);
            fieldRunEnd = fieldRun.getEndPosition(doc);
        }

        AttrStyleManager mgr = (AttrStyleManager) doc.getEditor();
        boolean authorFilter = mgr.isInsertDeleteShown((CellRef) doc);
        boolean revisionFilter = mgr.isFormattingShown((CellRef) doc);
        int[] authorIds = ((WpDocument) doc).getRevisionTracker().getVisibleAuthors();
        int[] attrValues = ((WpDocument) doc).getRevisionTracker().getRevisionSettings();

        int type = (boundary != null) ? (int) boundary[2] : -1;

        while (run >= pos) {
            TextRun r = (cc != null) ? cc.getElement() : null;
            if (r == null) {
                CellCursor.release(cc0);
                return null;
            }

            if (runAt != cc.getParent()) {
                runAt = cc.getParent();
                runStart = runAt.getStartPosition(doc);
                if (fieldRun != null && runStart >= fieldRunEnd) {
                    fieldRun = doc.getSectionElement(runStart);
                    fieldRunStart = fieldRun.getStartPosition(doc);
                    fieldRunEnd = fieldRun.getEndPosition(doc);
                }
            }

            long currentPos = cc.getStart();
            long currentEnd = cc.getEnd();

            if (currentPos == fieldRunStart && fieldRun != null &&
                    (type == -1 || (type != 19 && type != 17))) {
                int[] outlineAttrs = mgr.getRevisions(fieldRun);
                if (mgr.countRecords(outlineAttrs) > 0 &&
                        matchesType(outlineAttrs[0], (byte) 19, authorIds, attrValues, authorFilter, revisionFilter)
                        && fieldRunStart == findPrevRunStart(doc, fieldRunStart)) {
                    CellCursor.release(cc0);
                    return new long[]{fieldRunStart, findNextRunEnd(doc, fieldRunStart), 19L};
                }
            }

            if (currentPos == runStart && (type == -1 || type != 17)) {
                int[] runAttrs = mgr.getRevisions(runAt);
                if (mgr.countRecords(runAttrs) > 0 &&
                        matchesType(runAttrs[0], (byte) 17, authorIds, attrValues, authorFilter, revisionFilter)
                        && runStart == findStartOfRun(doc, runStart)) {
                    CellCursor.release(cc0);
                    return new long[]{runStart, findEndOfRun(doc, runStart), 17L};
                }
            }

            int[] textAttrs = mgr.getRevisions(r);
            int textAttrLen = mgr.countRecords(textAttrs);
            long[] bestRange = null;

            byte[] types = new byte[textAttrLen];
            ArrayList order = new ArrayList(textAttrLen);
            if (textAttrLen > 1) {
                for (int i = 0; i < textAttrLen; i++) {
                    types[i] = (byte) mgr.getRecordValue(textAttrs, i);
                    if (types[i] == 2 || types[i] == 1) {
                        if (order.size() > 0) {
                            order.add(0, i);
                        } else {
                            order.add(i);
                        }
                    } else {
                        order.add(i);
                    }
                }
            } else if (textAttrLen > 0) {
                types[0] = (byte) mgr.getRecordValue(textAttrs, 0);
                order.add(0);
            }

            for (int j = order.size() - 1; j >= 0; j--) {
                int i = (Integer) order.get(j);
                if (matchesType(textAttrs[i * 4], types[i],
                        authorIds, attrValues, authorFilter, revisionFilter)) {
                    long rangeStart = getStartOf(doc, currentPos, types[i]);
                    if (rangeStart >= currentPos && rangeStart == currentPos
                            && (bestRange == null || currentEnd > bestRange[1])) {
                        long rangeEnd = getEndOf(doc, currentPos, types[i]);
                        if (bestRange == null) {
                            bestRange = new long[3];
                            bestRange[0] = rangeStart;
                        }
                        bestRange[1] = rangeEnd;
                        bestRange[2] = types[i];
                        if (currentEnd <= bestRange[1]) {
                            CellCursor.release(cc0);
                            return bestRange;
                        }
                    }
                }
            }

            if (bestRange != null) {
                CellCursor.release(cc0);
                return bestRange;
            }

            run = currentPos;
            cc = cc.previous();
            cc0 = (cc != null) ? cc : cc0;
        }

        CellCursor.release(cc0);
        return null;
    }

    public boolean isForwardEnabled(TextEditor te) {
        if (resultStale) {
            cachedResult = computeEnabled(te, false);
            resultStale = false;
        }
        return cachedResult;
    }

    public boolean isBackwardEnabled(TextEditor te) {
        if (strictStale) {
            cachedStrict = computeEnabled(te, true);
            strictStale = false;
        }
        return cachedStrict;
    }

    private boolean computeEnabled(TextEditor te, boolean eventCheck) {
        DocumentModel doc = te.getDocument();
        AttrStyleManager mgr = (AttrStyleManager) doc.getEditor();

        int mode = doc.getViewMode();
        boolean authorFilter = mgr.isInsertDeleteShown((CellRef) doc);
        boolean revisionFilter = mgr.isFormattingShown((CellRef) doc);
        int[] authorIds = ((WpDocument) doc).getRevisionTracker().getVisibleAuthors();
        int[] attrValues = ((WpDocument) doc).getRevisionTracker().getRevisionSettings();

        if (checkRange(doc, 0L, mode, authorIds, attrValues, authorFilter, revisionFilter, eventCheck)) {
            return true;
        }

        TextContent sd = ShapeLayoutUtil.findTextBox(doc, false, 0L);
        if (sd != null && checkRange(doc, sd.getContent().getStartPosition(doc), mode, authorIds, attrValues,
                authorFilter, revisionFilter, eventCheck)) {
            return true;
        }

        if (mode == 1 || mode == 3) {
            return false;
        }

        long story = 3458764513820540928L;
        if (doc.getAreaEnd(story) > story &&
                checkRange(doc, story, mode, authorIds, attrValues, authorFilter, revisionFilter, eventCheck)) {
            return true;
        }

        story = 4611686018427387904L;
        if (doc.getAreaEnd(story) > story &&
                checkRange(doc, story, mode, authorIds, attrValues, authorFilter, revisionFilter, eventCheck)) {
            return true;
        }

        story = 1152921504606846976L;
        if (doc.getAreaEnd(story) > story) {
            if (checkRange(doc, story, mode, authorIds, attrValues, authorFilter, revisionFilter, eventCheck)) {
                return true;
            }
        } else {
            story = 2305843009213693952L;
            if (doc.getAreaEnd(story) > story &&
                    checkRange(doc, story, mode, authorIds, attrValues, authorFilter, revisionFilter, eventCheck)) {
                return true;
            }
        }

        if (!eventCheck) {
            TextContent sd1 = ShapeLayoutUtil.findTextBox(doc, false, 1152921504606846976L);
            if (sd1 != null) {
                long start = sd1.getContent().getStartPosition(doc);
                if (checkRange(doc, start, mode, authorIds, attrValues, authorFilter, revisionFilter, eventCheck)) {
                    return true;
                }
            } else {
                TextContent sd2 = ShapeLayoutUtil.findTextBox(doc, false, 2305843009213693952L);
                if (sd2 != null) {
                    long start = sd2.getContent().getStartPosition(doc);
                    if (checkRange(doc, start, mode, authorIds, attrValues, authorFilter, revisionFilter, eventCheck)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private boolean checkRange(DocumentModel doc, long start, int mode,
                               int[] authorIds, int[] attrValues,
                               boolean authorFilter, boolean revisionFilter,
                               boolean eventCheck) {
        long[] range = {start, doc.getAreaEnd(start), -1L};

        if (start >= 5764607523034234880L) {
            ISolidObject object = BorderUtil.getObjectAt(doc, range[1]);
            boolean hasObject = object != null;
            while (hasObject) {
                ISolidObject parent = (ISolidObject) object.getParentObject();
                boolean useParentPos = (parent != null &&
                        (parent.isCanvasObject() || parent.isGroup()));
                range[2] = -1L;
                long objPos = doc.getLayoutCache().getPosition(useParentPos ? parent.getPositionID() : object.getPositionID());
                TextRun runAt = doc.getLeafElement(objPos);
                int revisionIndex = doc.getEditor().getRevisionIndex(runAt);
                boolean hidden = doc.getEditor().isHidden(runAt, doc.getParagraphElement(objPos), null);
                if (revisionIndex >= 0 && !hidden && checkRangeSegment(doc, range, mode, authorIds, attrValues,
                        authorFilter, revisionFilter, eventCheck)) {
                    return true;
                }
                object = ShapeLayoutUtil.nextTextBox(doc, object, false);
                if (object == null) break;
                TextContent sd = (TextContent) object.getDataByPointer();
                range[0] = sd.getContent().getStartPosition(doc);
                range[1] = sd.getContent().getEndPosition(doc);
            }
            return false;
        }

        long start0 = range[0];
        long storyType = BitMaskUtil.getTypeBits(start);
        boolean isOutlineRange = (storyType == 1152921504606846976L ||
                storyType == 2305843009213693952L);
        if (isOutlineRange) {
            range[1] = ListNumbering.getRangeEnd(doc, start0);
            range[0] = ListNumbering.getRangeStart(doc, range[1] - 1L);
            while (!checkRangeSegment(doc, range, mode, authorIds, attrValues,
                    authorFilter, revisionFilter, eventCheck)) {
                long[] nextRange = ListNumbering.getNextRange(doc, range[1] - 1L);
                if (nextRange == null) return false;
                range[0] = nextRange[0];
                range[1] = nextRange[1];
            }
            return true;
        }

        if (checkRangeSegment(doc, range, mode, authorIds, attrValues,
                authorFilter, revisionFilter, eventCheck))
            return true;

        return false;
    }

    private boolean checkRangeSegment(DocumentModel doc, long[] range, int mode,
                                      int[] authorIds, int[] attrValues,
                                      boolean authorFilter, boolean revisionFilter,
                                      boolean eventCheck) {
        AttrStyleManager mgr = (AttrStyleManager) doc.getEditor();
        TextRun runAt = doc.getParagraphElement(range[0]);
        if (runAt == null) return false;

        int storedOrdinal = ((WpDocument) doc).getRevisionTracker().getStoredOrdinal();
        long run = range[0];
        CellCursor cc = doc.createCursor(run);
        CellCursor cc0 = cc;
        long runStart = runAt.getStartPosition(doc);

        boolean checkOutline = BitMaskUtil.getTypeBits(run) == 0L;
        TextRun fieldRun = null;
        long fieldRunStart = run;
        long fieldRunEnd = run + 1L;

        if (checkOutline) {
            fieldRun = doc.getSectionElement(run);
            fieldRunStart = fieldRun.getStartPosition(doc);
            fieldRunEnd = fieldRun.getEndPosition(doc);
        }

        while (run < range[1]) {
            TextRun r = (cc != null) ? cc.getElement() : null;
            if (r == null) {
                CellCursor.release(cc0);
                return false;
            }

            if (runAt != cc.getParent()) {
                runAt = cc.getParent();
                runStart = runAt.getStartPosition(doc);
                if (fieldRun != null && runStart >= fieldRunEnd) {
                    fieldRun = doc.getSectionElement(runStart);
                    fieldRunStart = fieldRun.getStartPosition(doc);
                    fieldRunEnd = fieldRun.getEndPosition(doc);
                }
            }

            int[] attrs = mgr.getRevisions(r);
            int attrLen = mgr.countRecords(attrs);
            for (int i = 0; i < attrLen; i++) {
                byte type = (byte) mgr.getRecordValue(attrs, i);
                boolean match;
                if (eventCheck) {
                    match = matchesType(attrs[i * 4], type, authorIds, attrValues, authorFilter, revisionFilter);
                } else {
                    match = isAllowedType(storedOrdinal, authorIds, attrs[i * 4], mode, type, authorFilter, revisionFilter);
                }
                if (match) {
                    CellCursor.release(cc0);
                    return true;
                }
            }

            if (run == runStart) {
                int[] runAttrs = mgr.getRevisions(runAt);
                if (mgr.countRecords(runAttrs) > 0) {
                    boolean match;
                    if (eventCheck) {
                        match = matchesType(runAttrs[0], (byte) 17, authorIds, attrValues, authorFilter, revisionFilter);
                    } else {
                        match = isAllowedNoFlag(storedOrdinal, authorIds, runAttrs[0], revisionFilter);
                    }
                    if (!RevisionTips.hasDescription(runAt, null, doc))
                        match = false;
                    if (match) {
                        CellCursor.release(cc0);
                        return true;
                    }
                }
            }

            if (fieldRun != null && run == fieldRunStart) {
                int[] fieldAttrs = mgr.getRevisions(fieldRun);
                if (mgr.countRecords(fieldAttrs) > 0) {
                    boolean match;
                    if (eventCheck) {
                        match = matchesType(fieldAttrs[0], (byte) 19, authorIds, attrValues, authorFilter, revisionFilter);
                    } else {
                        match = isAllowedNoFlag(storedOrdinal, authorIds, fieldAttrs[0], revisionFilter);
                    }
                    if (match) {
                        CellCursor.release(cc0);
                        return true;
                    }
                }
            }

            run = cc.getEnd();
            cc = cc.next();
            cc0 = (cc != null) ? cc : cc0;
        }

        CellCursor.release(cc0);
        return false;
    }

    private boolean matchesType(int author, byte type, int[] authorIds, int[] attrValues,
                                boolean authorFilter, boolean revisionFilter) {
        if ((authorIds == null || authorIds.length == 0) || attrValues == null)
            return false;

        if (type == 2 || type == 1) {
            if (!authorFilter)
                return false;
        } else {
            if (!revisionFilter)
                return false;
        }

        for (int i = 0; i < authorIds.length; i++) {
            if (authorIds[i] == author)
                return true;
        }
        return false;
    }

    private RulerIndentMarker findCommentAt(TextEditor te, long start, long end) {
        List markers = LayoutUtils.getSectionAt(te, start, false).getMarkers();
        if (markers == null) return null;

        DocumentModel doc = te.getDocument();
        int num = markers.size();
        for (int i = 0; i < num; i++) {
            RulerIndentMarker markerElement = (RulerIndentMarker) markers.get(i);
            if (markerElement.getMarkerMode() >= 1) {
                long csStart = markerElement.getStart(doc);
                long csEnd = markerElement.getEnd(doc);
                if (start >= csStart && start <= csEnd && end >= csStart && end <= csEnd) {
                    return markerElement;
                }
            }
        }
        return null;
    }

    protected long findStartBoundary(DocumentModel doc, long pos, byte type, long stopAt) {
        if (pos == stopAt)
            return pos;

        AttrStyleManager mgr = (AttrStyleManager) doc.getEditor();

        // inside a table, a revision spanning whole rows starts at the first matching row
        ShapeNode tableSN = TableHelper.findTableContaining(doc, pos);
        if (tableSN != null && (type == 1 || type == 2)) {
            ContainerNode cn = tableSN.getRowAtOffset(pos, doc);
            int[] attrs = mgr.getRevisions(doc.getLeafElement(cn.getEnd() - 1L));

            if (attrs != null) {
                int fatherId = -1;
                int attrLen = mgr.countRecords(attrs);
                for (int i = 0; i < attrLen; i++) {
                    if (attrs[i * 4 + 1] == type) {
                        fatherId = attrs[i * 4];
                        break;
                    }
                }
                if (fatherId != -1) {
                    long parentStart = cn.getStart();
                    int level = cn.getIndex() - 1;
                    int firstLevel = tableSN.getFirstRow();
                    for (; level >= firstLevel; level--) {
                        ContainerNode parent = tableSN.getRowAt(level);
                        int[] checkAttrs = mgr.getRevisions(doc.getLeafElement(parent.getEnd() - 1L));
                        int checkLen = mgr.countRecords(checkAttrs);
                        boolean foundMatch = false;
                        for (int k = 0; k < checkLen; k++) {
                            if ((byte) checkAttrs[k * 4 + 1] == type && fatherId == checkAttrs[k * 4]) {
                                foundMatch = true;
                                break;
                            }
                        }
                        if (!foundMatch)
                            break;
                        parentStart = parent.getStart();
                    }
                    pos = parentStart;
                }
            }
        }

        TextRun r0 = doc.getLeafElement(pos);
        if (r0 == null) return pos;

        int[] attrs0 = mgr.getRevisions(r0);
        int num0 = mgr.countRecords(attrs0);
        TextRun clr1 = null;
        short[] clr0 = null;
        int h0 = -1;

        boolean needColor = (type == 12);
        for (int i = 0; i < num0; i++) {
            if (attrs0[i * 4 + 1] != type) continue;
            h0 = attrs0[i * 4];
            mgr.getRevisionData(attrs0, i);
            if (needColor) {
                AttributeSet2 crs = SprmUtil.getAttributeSet(r0, doc);
                clr0 = normalizeKey((crs == null) ? null : crs.getRawAttributes(doc));
                clr1 = r0;
            }
            break;
        }

        if (h0 == -1) return pos;

        CellCursor cc = doc.createCursor(pos);
        CellCursor cc0 = cc;

        if (cc == null) return pos;

        long start0 = cc.getStart();
        CellCursor cc1 = cc.previous();
        cc0 = (cc1 != null) ? cc1 : cc0;

        while (start0 >= stopAt && cc1 != null) {
            TextRun run = cc1.getElement();
            if (run == null) break;

            int[] attrs = mgr.getRevisions(run);
            int num = mgr.countRecords(attrs);
            boolean matchedType = false;

            for (int i = 0; i < num; i++) {
                if ((byte) attrs[i * 4 + 1] == type && h0 == attrs[i * 4]) {
                    matchedType = true;
                    break;
                }
            }

            if (matchedType && needColor) {
                short[] otherKey;
                if (clr1 != null
                        && clr1.getCachedAttr() == run.getCachedAttr()
                        && Arrays.equals(clr1.getAttrs(), run.getAttrs())) {
                    otherKey = clr0;
                } else {
                    AttributeSet2 crs1 = SprmUtil.getAttributeSet(run, doc);
                    otherKey = normalizeKey((crs1 == null) ? null : crs1.getRawAttributes(doc));
                    clr1 = run;
                }
                matchedType = Arrays.equals(clr0, otherKey);
            }

            if (!matchedType) {
                break;
            }
            start0 = cc1.getStart();
            cc1 = cc1.previous();
            cc0 = (cc1 == null) ? cc0 : cc1;
        }

        CellCursor.release(cc0);
        return start0;
    }

    protected long getStartOf(DocumentModel doc, long pos, byte type) {
        return findStartBoundary(doc, pos, type, doc.getAreaStart(pos));
    }

    protected long getEndOf(DocumentModel doc, long pos, byte type) {
        long end = doc.getAreaEnd(pos);
        if (pos >= end) return pos;

        AttrStyleManager mgr = (AttrStyleManager) doc.getEditor();

        // inside a table, a revision spanning whole rows ends at the last matching row
        ShapeNode tableSN = TableHelper.findTableContaining(doc, pos);
        if (tableSN != null && (type == 1 || type == 2)) {
            ContainerNode cn = tableSN.getRowAtOffset(pos, doc);

            int[] attrs = mgr.getRevisions(doc.getLeafElement(cn.getEnd() - 1L));
            if (attrs != null) {
                int fatherId = -1;
                int attrLen = mgr.countRecords(attrs);
                for (int i = 0; i < attrLen; i++) {
                    if (attrs[i * 4 + 1] == type) {
                        fatherId = attrs[i * 4];
                        break;
                    }
                }

                if (fatherId != -1) {
                    long parentEnd = cn.getEnd();
                    int level = cn.getIndex() + 1;
                    int lastLevel = tableSN.getLastRow();
                    for (; level <= lastLevel; level++) {
                        ContainerNode parent = tableSN.getRowAt(level);
                        int[] checkAttrs = mgr.getRevisions(doc.getLeafElement(parent.getEnd() - 1L));
                        int checkLen = mgr.countRecords(checkAttrs);
                        boolean foundMatch = false;
                        for (int k = 0; k < checkLen; k++) {
                            if ((byte) checkAttrs[k * 4 + 1] == type && fatherId == checkAttrs[k * 4]) {
                                foundMatch = true;
                                break;
                            }
                        }
                        if (!foundMatch)
                            break;
                        parentEnd = parent.getEnd();
                    }
                    pos = parentEnd - 1L;
                }
            }
        }

        TextRun r0 = doc.getLeafElement(pos);
        if (r0 == null) return pos;

        int[] attrs0 = mgr.getRevisions(r0);
        int num0 = mgr.countRecords(attrs0);
        TextRun clr1 = null;
        short[] clr0 = null;
        int h0 = -1;

        boolean needColor = (type == 12);
        for (int i = 0; i < num0; i++) {
            if ((byte) attrs0[i * 4 + 1] != type) continue;
            h0 = attrs0[i * 4];
            mgr.getRevisionData(attrs0, i);
            if (needColor) {
                AttributeSet2 crs = SprmUtil.getAttributeSet(r0, doc);
                clr0 = normalizeKey((crs == null) ? null : crs.getRawAttributes(doc));
                clr1 = r0;
            }
            break;
        }

        if (h0 == -1) return pos;

        CellCursor cc = doc.createCursor(pos);
        CellCursor cc0 = cc;

        if (cc == null) return pos;

        FieldManager fieldManager = (FieldManager) doc.getHandler(5);
        CharInfo ffd = fieldManager.fieldNear(pos, true);
        long fieldStart = (ffd != null) ? ffd.getStart(doc) : -1L;
        long fieldEnd = (ffd != null) ? ffd.getEnd(doc) : -1L;
        long result = cc.getEnd();
        CellCursor cc1 = cc.next();
        cc0 = (cc1 != null) ? cc1 : cc0;

        while (result <= end && cc1 != null) {
            TextRun run = cc1.getElement();
            if (run == null) break;

            int[] attrs = mgr.getRevisions(run);
            int num = mgr.countRecords(attrs);

            boolean insideField = ffd != null && result > fieldStart && result < fieldEnd;
            if (!insideField && ffd != null) {
                ffd = ((FieldManager) doc.getHandler(5)).fieldNear(result + 1L, true);
                fieldStart = (ffd != null) ? ffd.getStart(doc) : -1L;
                fieldEnd = (ffd != null) ? ffd.getEnd(doc) : -1L;
            }

            boolean matchedType = false;

            for (int i = 0; i < num; i++) {
                if ((byte) mgr.getRecordValue(attrs, i) == type && h0 == attrs[i * 4]) {
                    matchedType = true;
                    break;
                }
            }

            // deleted text before a field separator still belongs to the revision
            if (insideField && type == 2 && ffd != null && pos < ffd.getContentStart(doc)) {
                matchedType = true;
            }

            if (matchedType && needColor) {
                short[] otherKey;
                if (clr1 != null
                        && clr1.getCachedAttr() == run.getCachedAttr()
                        && Arrays.equals(clr1.getAttrs(), run.getAttrs())) {
                    otherKey = clr0;
                } else {
                    AttributeSet2 crs1 = SprmUtil.getAttributeSet(run, doc);
                    otherKey = normalizeKey((crs1 == null) ? null : crs1.getRawAttributes(doc));
                    clr1 = run;
                }
                matchedType = Arrays.equals(clr0, otherKey);
            }

            if (matchedType) {
                result = cc1.getEnd();
                cc1 = cc1.next();
                cc0 = (cc1 == null) ? cc0 : cc1;
                continue;
            }

            ShapeNode paragraphNode = TableHelper.getTableAt(pos, doc);
            ShapeNode paragraphNode1 = TableHelper.getTableAt(result, doc);

            if (paragraphNode != null && paragraphNode1 != null
                    && paragraphNode == paragraphNode1
                    && type == 2
                    && TableHelper.isInSameCell(result - 1L, result, doc)
                    && !TableHelper.isInSameCell(pos, result, doc)) {
                PageLayout cellNode = paragraphNode1.getCellAtOffset(result, doc);
                if (cellNode.getIndex() == 0) {
                    result = cellNode.getStart();
                }
            }

            break;
        }

        CellCursor.release(cc0);
        return result;
    }

    private short[] normalizeKey(short[] clr) {
        return SprmUtil.removeProperty(SprmUtil.removeProperty(clr, 51), -141);
    }

    protected long findStartOfRun(DocumentModel doc, long pos) {
        TextRun run = doc.getSectionElement(pos);
        if (run == null) return pos;
        long stopRun = run.getStartPosition(doc);
        if (pos == stopRun) return pos;

        TextRun runAt = doc.getParagraphElement(pos);
        if (runAt == null) return pos;

        AttrStyleManager mgr = (AttrStyleManager) doc.getEditor();
        int[] attrs = mgr.getRevisions(runAt);
        if (mgr.countRecords(attrs) < 1) return pos;
        int h = attrs[0];

        pos = runAt.getStartPosition(doc) - 1L;
        TextRun clr1 = runAt;
        AttributeSet2 crs = SprmUtil.getAttributeSet(clr1, doc);
        short[] clr0 = (crs == null) ? null : crs.getRawAttributes(doc);

        while (pos >= stopRun) {
            runAt = doc.getParagraphElement(pos);
            if (runAt == null) return pos + 1L;

            attrs = mgr.getRevisions(runAt);
            if (mgr.countRecords(attrs) < 1) return pos + 1L;

            if (h != attrs[0]) return pos + 1L;

            if (clr1 == null
                    || clr1.getCachedAttr() != runAt.getCachedAttr()
                    || !Arrays.equals(clr1.getAttrs(), runAt.getAttrs())) {
                crs = SprmUtil.getAttributeSet(runAt, doc);
                short[] otherKey = (crs == null) ? null : crs.getRawAttributes(doc);
                clr1 = runAt;
                if (!Arrays.equals(clr0, otherKey))
                    return pos + 1L;
            }

            pos = runAt.getStartPosition(doc) - 1L;
        }

        return pos + 1L;
    }

    protected long findEndOfRun(DocumentModel doc, long pos) {
        long end;
        if (BitMaskUtil.getTypeBits(pos) == 0L) {
            TextRun run = doc.getSectionElement(pos);
            if (run == null) return pos;
            end = run.getEndPosition(doc);
        } else {
            end = doc.getAreaEnd(pos);
        }
        if (pos >= end) return pos;

        TextRun runAt = doc.getParagraphElement(pos);
        if (runAt == null) return pos;

        AttrStyleManager mgr = (AttrStyleManager) doc.getEditor();
        int[] attrs = mgr.getRevisions(runAt);
        if (mgr.countRecords(attrs) < 1) return pos;
        int h = attrs[0];

        pos = runAt.getEndPosition(doc);
        TextRun clr1 = runAt;
        AttributeSet2 crs = SprmUtil.getAttributeSet(clr1, doc);
        short[] clr0 = (crs == null) ? null : crs.getRawAttributes(doc);

        while (pos < end) {
            runAt = doc.getParagraphElement(pos);
            if (runAt == null) return pos;

            attrs = mgr.getRevisions(runAt);
            if (mgr.countRecords(attrs) < 1) return pos;

            if (h != attrs[0]) return pos;

            if (clr1 == null
                    || clr1.getCachedAttr() != runAt.getCachedAttr()
                    || !Arrays.equals(clr1.getAttrs(), runAt.getAttrs())) {
                crs = SprmUtil.getAttributeSet(runAt, doc);
                short[] otherKey = (crs == null) ? null : crs.getRawAttributes(doc);
                clr1 = runAt;
                if (!Arrays.equals(clr0, otherKey))
                    return pos;
            }

            pos = runAt.getEndPosition(doc);
        }

        return pos;
    }

    private long findPrevRunStart(DocumentModel doc, long pos) {
        long stopRun = doc.getAreaStart(pos);
        if (pos == stopRun) return pos;

        TextRun run = doc.getSectionElement(pos);
        if (run == null) return pos;

        AttrStyleManager mgr = (AttrStyleManager) doc.getEditor();
        int[] attrs = mgr.getRevisions(run);
        if (mgr.countRecords(attrs) < 1) return pos;
        int h = attrs[0];

        pos = run.getStartPosition(doc) - 1L;
        TextRun clr1 = run;
        AttributeSet2 crs = SprmUtil.getAttributeSet(clr1, doc);
        short[] clr0 = (crs == null) ? null : crs.getRawAttributes(doc);

        while (pos > stopRun) {
            run = doc.getSectionElement(pos);
            if (run == null) return pos + 1L;

            attrs = mgr.getRevisions(run);
            if (mgr.countRecords(attrs) < 1) return pos + 1L;

            if (h != attrs[0]) return pos + 1L;

            if (clr1 == null
                    || clr1.getCachedAttr() != run.getCachedAttr()
                    || !Arrays.equals(clr1.getAttrs(), run.getAttrs())) {
                crs = SprmUtil.getAttributeSet(run, doc);
                short[] otherKey = (crs == null) ? null : crs.getRawAttributes(doc);
                clr1 = run;
                if (!Arrays.equals(clr0, otherKey))
                    return pos + 1L;
            }

            pos = run.getStartPosition(doc) - 1L;
        }

        return pos + 1L;
    }

    private long findNextRunEnd(DocumentModel doc, long pos) {
        long end = doc.getAreaEnd(pos);
        if (pos >= end) return pos;

        TextRun run = doc.getSectionElement(pos);
        if (run == null) return pos;

        AttrStyleManager mgr = (AttrStyleManager) doc.getEditor();
        int[] attrs = mgr.getRevisions(run);
        if (mgr.countRecords(attrs) < 1) return pos;
        int h = attrs[0];

        pos = run.getEndPosition(doc);
        TextRun clr1 = run;
        AttributeSet2 crs = SprmUtil.getAttributeSet(clr1, doc);
        short[] clr0 = (crs == null) ? null : crs.getRawAttributes(doc);

        while (pos < end) {
            run = doc.getSectionElement(pos);
            if (run == null) return pos;

            attrs = mgr.getRevisions(run);
            if (mgr.countRecords(attrs) < 1) return pos;

            if (h != attrs[0]) return pos;

            if (clr1 == null
                    || clr1.getCachedAttr() != run.getCachedAttr()
                    || !Arrays.equals(clr1.getAttrs(), run.getAttrs())) {
                crs = SprmUtil.getAttributeSet(run, doc);
                short[] otherKey = (crs == null) ? null : crs.getRawAttributes(doc);
                clr1 = run;
                if (!Arrays.equals(clr0, otherKey))
                    return pos;
            }

            pos = run.getEndPosition(doc);
        }

        return pos;
    }

    public Object[] getRangeObjectsWithin(DocumentModel doc, long start, long end, boolean eventCheck) {
        if (start == -1L)
            return null;

        Object[] allRanges = null;

        if (end != -1L) {
            Object[] betweenRanges = collectRangesBetween(doc, start, end, (byte) -1, true);
            if (betweenRanges == null) return null;

            ArrayList list = new ArrayList();
            for (int i = 0; i < betweenRanges.length / 5; i++) {
                long rs = (Long) betweenRanges[i * 5];
                if (rs < start) continue;
                list.add(betweenRanges[i * 5]);
                list.add(betweenRanges[i * 5 + 1]);
                list.add(betweenRanges[i * 5 + 2]);
                list.add(betweenRanges[i * 5 + 3]);
                list.add(betweenRanges[i * 5 + 4]);
            }

            return list.toArray();
        }

        if (allRanges == null) {
            allRanges = collectRanges(doc, start, true, true);
            if (allRanges == null) return null;
        }

        AttrStyleManager mgr = (AttrStyleManager) doc.getEditor();
        int currentType = (doc.getViewMode() == 2) ? 1 : 2;

        int num = allRanges.length / 5;
        int r = -1;
        long csStart = start;
        long csEnd = start;
        byte otherType = -1;
        for (int i = 0; i < num; i++) {
            byte type = (Byte) allRanges[i * 5 + 2];
            if (type != currentType || !(Boolean) allRanges[i * 5 + 4])
                continue;
            otherType = type;
            r = i;
            csStart = (Long) allRanges[i * 5];
            csEnd = (Long) allRanges[i * 5 + 1];
            break;
        }

        Object[] allInsRanges = null;
        if (eventCheck && r != -1) {
            long lastPos = doc.getRunEnd(start);
            if (lastPos < csEnd)
                allInsRanges = collectRangesBetween(doc, lastPos, csEnd, otherType, true);
        }

        Object[] allRangesWithIns;
        if (allInsRanges == null) {
            allRangesWithIns = allRanges;
        } else {
            allRangesWithIns = new Object[5 * (num + allInsRanges.length / 5)];
            System.arraycopy(allRanges, 0, allRangesWithIns, 0, allRanges.length);
            System.arraycopy(allInsRanges, 0, allRangesWithIns, allRanges.length, allInsRanges.length);
        }
        if (r == -1) {
            return allRangesWithIns;
        }

        num = allRangesWithIns.length / 5;
        ArrayList list = new ArrayList();
        for (int i = 0; i < num; i++) {
            byte type = (Byte) allRangesWithIns[i * 5 + 2];

            if ((type == 17 || type == 17)
                    && csStart <= (Long) allRangesWithIns[i * 5]
                    && csEnd >= (Long) allRangesWithIns[i * 5 + 1])
                continue;

            for (int j = 0; j < 5; j++)
                list.add(allRangesWithIns[i * 5 + j]);
        }

        Object[] ranges = list.toArray();
        return (ranges == null || ranges.length == 0) ? null : ranges;
    }

    protected boolean isTypeAllowed(DocumentModel doc, int author, byte type) {
        AttrStyleManager mgr = (AttrStyleManager) doc.getEditor();

        int mode = doc.getViewMode();
        if (mode == 1 || mode == 3)
            return false;

        int storedOrdinal = ((WpDocument) doc).getRevisionTracker().getStoredOrdinal();
        int[] authorIds = ((WpDocument) doc).getRevisionTracker().getVisibleAuthors();
        if (authorIds == null || authorIds.length == 0)
            return false;

        boolean authorFilter = mgr.isInsertDeleteShown((CellRef) doc);
        boolean revisionFilter = mgr.isFormattingShown((CellRef) doc);
        if (type == 2 || type == 1) {
            if (!authorFilter || storedOrdinal == 2)
                return false;
            if ((type == 2 && mode == 2) || (type == 1 && mode == 0))
                return false;
        } else {
            if (!revisionFilter)
                return false;
        }

        for (int i = 0; i < authorIds.length; i++) {
            if (storedOrdinal != 2 && authorIds[i] == author)
                return true;
        }
        return false;
    }

    private boolean isAllowedType(int storedOrdinal, int[] authorIds, int author, int mode, byte type,
                                  boolean authorFilter, boolean revisionFilter) {
        if (storedOrdinal == 1) return false;
        if (authorIds == null || authorIds.length == 0) return false;

        if (type == 2 || type == 1) {
            if (!authorFilter || storedOrdinal == 2)
                return false;
            if ((type == 2 && mode == 2) || (type == 1 && mode == 0))
                return false;
        } else {
            if (!revisionFilter)
                return false;
        }

        for (int i = 0; i < authorIds.length; i++) {
            if (authorIds[i] == author)
                return true;
        }
        return false;
    }

    private boolean isAllowedOutline(int storedOrdinal, int[] authorIds, int author, boolean authorFilter) {
        if (storedOrdinal == 1) return false;
        if (authorIds == null || authorIds.length == 0) return false;

        if (!authorFilter || storedOrdinal == 2)
            return false;

        for (int i = 0; i < authorIds.length; i++) {
            if (authorIds[i] == author)
                return true;
        }
        return false;
    }

    private boolean isAllowedNoFlag(int storedOrdinal, int[] authorIds, int author, boolean revisionFilter) {
        if (storedOrdinal == 1) return false;
        if (authorIds == null || authorIds.length == 0) return false;

        if (!revisionFilter)
            return false;

        for (int i = 0; i < authorIds.length; i++) {
            if (authorIds[i] == author) return true;
        }
        return false;
    }

    private Object[] collectRanges(DocumentModel doc, long pos, boolean eventCheck, boolean exactBoundary) {
        AttrStyleManager mgr = (AttrStyleManager) doc.getEditor();
        int mode = doc.getViewMode();
        if (mode == 1 || mode == 3)
            return null;

        int storedOrdinal = ((WpDocument) doc).getRevisionTracker().getStoredOrdinal();

        TextRun runStart = doc.getLeafElement(pos);
        if (runStart == null) return null;

        TextRun runEnd = doc.getParagraphElement(pos);
        if (runEnd == null) return null;

        boolean authorFilter = true;
        boolean revisionFilter = true;
        int[] authorIds = null;
        int[] attrValues = ((WpDocument) doc).getRevisionTracker().getRevisionSettings();
        if (eventCheck) {
            authorFilter = mgr.isInsertDeleteShown((CellRef) doc);
            revisionFilter = mgr.isFormattingShown((CellRef) doc);
            authorIds = ((WpDocument) doc).getRevisionTracker().getVisibleAuthors();
        }

        long paragraphStart = runEnd.getStartPosition(doc);
        int[] startAttrs = mgr.getRevisions(runStart);
        int startLen = mgr.countRecords(startAttrs);
        boolean atParagraphStart = pos == paragraphStart;
        int startEventType = -1;
        int endEventType = -1;
        long startEventStart = paragraphStart;
        long endEventStart = 0L;
        boolean needCheckOutline = BitMaskUtil.getTypeBits(pos) == 0L;
        ArrayList ranges = new ArrayList();
        if (atParagraphStart) {
            int[] eventAttrs = mgr.getRevisions(runEnd);
            if (mgr.countRecords(eventAttrs) < 1) {
                atParagraphStart = false;
            } else {
                startEventType = eventAttrs[0];
            }
            if (eventCheck && atParagraphStart &&
                    isAllowedNoFlag(storedOrdinal, authorIds, eventAttrs[0], revisionFilter)
                    && (!exactBoundary ||
                    paragraphStart == (startEventStart = findStartOfRun(doc, paragraphStart)))) {
                ranges.add(startEventStart);
                ranges.add(findEndOfRun(doc, paragraphStart));
                ranges.add((byte) 17);
                ranges.add(getColor(((WpDocument) doc).getRevisionTracker(), attrValues, (byte) 17, startEventType).getRGB());
                ranges.add(true);
            }
            if (needCheckOutline) {
                TextRun other = doc.getSectionElement(pos);
                long sectionStart = other.getStartPosition(doc);
                boolean atSectionStart = pos == sectionStart;
                if (atSectionStart) {
                    eventAttrs = mgr.getRevisions(other);
                    if (mgr.countRecords(eventAttrs) < 1) {
                        atSectionStart = false;
                    } else {
                        endEventType = eventAttrs[0];
                    }
                }
                if (eventCheck && atSectionStart &&
                        isAllowedNoFlag(storedOrdinal, authorIds, eventAttrs[0], revisionFilter)
                        && (!exactBoundary ||
                        sectionStart == (endEventStart = findPrevRunStart(doc, sectionStart)))) {
                    ranges.add(endEventStart);
                    ranges.add(findNextRunEnd(doc, pos));
                    ranges.add((byte) 19);
                    ranges.add(getColor(((WpDocument) doc).getRevisionTracker(), attrValues, (byte) 19, endEventType).getRGB());
                    ranges.add(true);
                }
            }
        }

        int currentType = (mode == 2) ? 2 : 1;
        for (int i = 0; i < startLen; i++) {
            byte type = (byte) mgr.getRecordValue(startAttrs, i);
            boolean normalEvent = !eventCheck || type != currentType;
            if (eventCheck) {
                if (!normalEvent) {
                    if (!isAllowedOutline(storedOrdinal, authorIds, startAttrs[i * 4], authorFilter)) {
                        continue;
                    }
                } else {
                    if (!isAllowedType(storedOrdinal, authorIds, startAttrs[i * 4], mode, type, authorFilter, revisionFilter)) {
                        continue;
                    }
                }
            }
            int h = startAttrs[i * 4];
            long rangeStart = findStartBoundary(doc, pos, type, pos - 1L);
            if (exactBoundary && rangeStart != pos || !normalEvent) {
                ranges.add(null);
                ranges.add(null);
                ranges.add(type);
                ranges.add(null);
                ranges.add(false);
                continue;
            }
            long rangeEnd = getEndOf(doc, pos, type);
            if (rangeEnd > rangeStart) {
                if (TableHelper.isCellEnd(rangeEnd - 1L, doc)) {
                    int[] fieldAttrs = mgr.getRevisions(doc.getLeafElement(rangeEnd - 1L));
                    for (int j = 0; j < mgr.countRecords(fieldAttrs); j++) {
                        if (type == mgr.getRecordValue(fieldAttrs, j)) {
                            h = fieldAttrs[j * 4];
                            break;
                        }
                    }
                }
                ranges.add(rangeStart);
                ranges.add(rangeEnd);
                ranges.add(type);
                Color color = getColor(((WpDocument) doc).getRevisionTracker(), attrValues, type, h);
                ranges.add((color == null) ? -1 : color.getRGB());
                ranges.add(normalEvent);
            }
        }

        Object[] rv = ranges.toArray();
        if (rv.length == 0) return null;
        return rv;
    }

    private Color getColor(RevisionTracker mgr, int[] attrValues, byte type, int h) {
        return switch (type) {
            case 1 -> mgr.getMarkColor(attrValues[1], h);
            case 2 -> mgr.getMarkColor(attrValues[3], h);
            case 12, 17, 19 -> mgr.getMarkColor(attrValues[5], h);
            default -> null;
        };
    }

    private Object[] collectRangesBetween(DocumentModel doc, long start, long end, byte eventCheckType, boolean eventCheck) {
        AttrStyleManager mgr = (AttrStyleManager) doc.getEditor();
        int mode = doc.getViewMode();
        if (mode == 1 || mode == 3)
            return null;

        int storedOrdinal = ((WpDocument) doc).getRevisionTracker().getStoredOrdinal();

        long pos = start;
        long stopPos = pos;
        end = Math.min(end, doc.getAreaEnd(pos));
        if (pos > end) return null;

        TextRun runAt = doc.getParagraphElement(pos);
        TextRun runEnd = doc.getLeafElement(pos);
        if (runAt == null || runEnd == null) return null;

        boolean authorFilter = true;
        boolean revisionFilter = true;
        int[] authorIds = null;
        int[] attrValues = ((WpDocument) doc).getRevisionTracker().getRevisionSettings();
        if (eventCheck) {
            authorFilter = mgr.isInsertDeleteShown((CellRef) doc);
            revisionFilter = mgr.isFormattingShown((CellRef) doc);
            authorIds = ((WpDocument) doc).getRevisionTracker().getVisibleAuthors();
        }

        long runStart = runAt.getStartPosition(doc);
        boolean checkOutline = BitMaskUtil.getTypeBits(pos) == 0L;
        TextRun fieldRun = null;
        long fieldRunStart = pos;
        long fieldRunEnd = pos + 1L;
        if (checkOutline) {
            fieldRun = doc.getSectionElement(pos);
            fieldRunStart = fieldRun.getStartPosition(doc);
            fieldRunEnd = fieldRun.getEndPosition(doc);
        }

        CellCursor cc = doc.createCursor(pos);
        CellCursor cc0 = cc;

        ArrayList ranges = new ArrayList();
        int currentType = (mode == 2) ? 2 : 1;
        while (pos < end) {
            TextRun r = (cc != null) ? cc.getElement() : null;
            if (r == null) break;

            if (runAt != cc.getParent()) {
                runAt = cc.getParent();
                runStart = runAt.getStartPosition(doc);
                if (fieldRun != null && runStart >= fieldRunEnd) {
                    fieldRun = doc.getSectionElement(runStart);
                    fieldRunStart = fieldRun.getStartPosition(doc);
                    fieldRunEnd = fieldRun.getEndPosition(doc);
                }
            }

            long currentPos = pos;
            long currentEnd = cc.getEnd();
            int[] attrs = mgr.getRevisions(r);
            int num = mgr.countRecords(attrs);
            for (int i = 0; i < num; i++) {
                byte type = (byte) mgr.getRecordValue(attrs, i);
                if (type == currentType)
                    continue;
                if (eventCheckType != -1 && type == eventCheckType)
                    continue;
                if (eventCheck
                        && !isAllowedType(storedOrdinal, authorIds, attrs[i * 4], mode, type, authorFilter, revisionFilter))
                    continue;
                int h = attrs[i * 4];
                if (ranges.size() > 0) {
                    Color color = getColor(((WpDocument) doc).getRevisionTracker(), attrValues, type, h);
                    boolean sameRange = false;
                    for (int j = 0; j < ranges.size(); j++) {
                        ColorPickerButton known = (ColorPickerButton) ranges.get(j);
                        if (type == known.type && known.rgb == color.getRGB()
                                && currentPos >= known.start && currentPos < known.end) {
                            sameRange = true;
                            break;
                        }
                    }
                    if (sameRange)
                        continue;
                }
                long rangeStart = findStartBoundary(doc, currentPos, type, stopPos - 1L);
                if (rangeStart < stopPos)
                    continue;
                long rangeEnd = getEndOf(doc, currentPos, type);
                if (TableHelper.isCellEnd(rangeEnd - 1L, doc)) {
                    int[] fieldAttrs = mgr.getRevisions(doc.getLeafElement(rangeEnd - 1L));
                    for (int j = 0; j < mgr.countRecords(fieldAttrs); j++) {
                        if (type == mgr.getRecordValue(fieldAttrs, j)) {
                            h = fieldAttrs[j * 4];
                            break;
                        }
                    }
                }
                Color color = getColor(((WpDocument) doc).getRevisionTracker(), attrValues, type, h);
                ColorPickerButton ri =
                        new ColorPickerButton(rangeStart, rangeEnd, type, color.getRGB(), true);
                if (!ranges.contains(ri)) {
                    ranges.add(ri);
                }
            }
            if (pos == runStart) {
                int[] attrs0 = mgr.getRevisions(runAt);
                if (mgr.countRecords(attrs0) > 0
                        && (!eventCheck || isAllowedNoFlag(storedOrdinal, authorIds, attrs0[0], revisionFilter))
                        && runStart == findStartOfRun(doc, runStart)) {
                    Color color = getColor(((WpDocument) doc).getRevisionTracker(), attrValues, (byte) 17, attrs0[0]);
                    ColorPickerButton ri =
                            new ColorPickerButton(runStart, findEndOfRun(doc, runStart), (byte) 17, color.getRGB(), true);
                    if (!ranges.contains(ri)) {
                        ranges.add(ri);
                    }
                }
            }
            if (fieldRun != null && pos == fieldRunStart) {
                int[] attrs0 = mgr.getRevisions(fieldRun);
                if (mgr.countRecords(attrs0) > 0
                        && (!eventCheck || isAllowedNoFlag(storedOrdinal, authorIds, attrs0[0], revisionFilter))
                        && fieldRunStart == findPrevRunStart(doc, fieldRunStart)) {
                    Color color = getColor(((WpDocument) doc).getRevisionTracker(), attrValues, (byte) 19, attrs0[0]);
                    ColorPickerButton ri =
                            new ColorPickerButton(fieldRunStart, findNextRunEnd(doc, fieldRunStart), (byte) 19, color.getRGB(), true);
                    if (!ranges.contains(ri)) {
                        ranges.add(ri);
                    }
                }
            }
            pos = currentEnd;
            cc = cc.next();
            cc0 = (cc != null) ? cc : cc0;
        }
        CellCursor.release(cc0);
        return ColorPickerButton.toArray(ranges);
    }

    public Object[] getFilteredRangeObjectsWithin(DocumentModel doc, long start, long end, boolean eventCheck) {
        if (start == -1L)
            return null;

        Object[] allRanges = null;

        if (end != -1L) {
            Object[] betweenRanges = collectRangesIn(doc, start, end, (byte) -1, true);
            if (betweenRanges == null) return null;

            ArrayList list = new ArrayList();
            for (int i = 0; i < betweenRanges.length / 5; i++) {
                long rs = (Long) betweenRanges[i * 5];
                if (rs < start) continue;
                list.add(betweenRanges[i * 5]);
                list.add(betweenRanges[i * 5 + 1]);
                list.add(betweenRanges[i * 5 + 2]);
                list.add(betweenRanges[i * 5 + 3]);
                list.add(betweenRanges[i * 5 + 4]);
            }

            return list.toArray();
        }

        if (allRanges == null) {
            allRanges = collectRanges(doc, start, true, true);
            if (allRanges == null) return null;
        }

        int num = allRanges.length / 5;
        int r = -1;
        long csStart = start;
        long csEnd = start;
        byte otherType = -1;
        for (int i = 0; i < num; i++) {
            byte type = (Byte) allRanges[i * 5 + 2];
            if (!(Boolean) allRanges[i * 5 + 4])
                continue;
            otherType = type;
            r = i;
            csStart = (Long) allRanges[i * 5];
            csEnd = (Long) allRanges[i * 5 + 1];
            break;
        }

        Object[] allInsRanges = null;
        if (eventCheck && r != -1) {
            long lastPos = doc.getRunEnd(start);
            if (lastPos < csEnd)
                allInsRanges = collectRangesBetween(doc, lastPos, csEnd, otherType, true);
        }

        Object[] allRangesWithIns;
        if (allInsRanges == null) {
            allRangesWithIns = allRanges;
        } else {
            allRangesWithIns = new Object[5 * (num + allInsRanges.length / 5)];
            System.arraycopy(allRanges, 0, allRangesWithIns, 0, allRanges.length);
            System.arraycopy(allInsRanges, 0, allRangesWithIns, allRanges.length, allInsRanges.length);
        }
        if (r == -1) {
            return allRangesWithIns;
        }

        num = allRangesWithIns.length / 5;
        ArrayList list = new ArrayList();
        for (int i = 0; i < num; i++) {
            byte type = (Byte) allRangesWithIns[i * 5 + 2];

            if ((type == 17 || type == 17)
                    && csStart <= (Long) allRangesWithIns[i * 5]
                    && csEnd >= (Long) allRangesWithIns[i * 5 + 1])
                continue;

            for (int j = 0; j < 5; j++)
                list.add(allRangesWithIns[i * 5 + j]);
        }

        Object[] ranges = list.toArray();
        return (ranges == null || ranges.length == 0) ? null : ranges;
    }

    private Object[] collectRangesIn(DocumentModel doc, long start, long end,
                                     byte eventCheckType, boolean eventCheck) {
        AttrStyleManager mgr = (AttrStyleManager) doc.getEditor();

        long pos = start;
        long stopPos = pos;
        end = Math.min(end, doc.getAreaEnd(pos));
        if (pos > end) return null;

        TextRun runAt = doc.getParagraphElement(pos);
        TextRun runEnd = doc.getLeafElement(pos);
        if (runAt == null || runEnd == null) return null;

        int[] attrValues = ((WpDocument) doc).getRevisionTracker().getRevisionSettings();
        int[] authorIds = null;
        if (eventCheck) {
            authorIds = ((WpDocument) doc).getRevisionTracker().getVisibleAuthors();
        }

        long runStart = runAt.getStartPosition(doc);
        boolean checkOutline = BitMaskUtil.getTypeBits(pos) == 0L;
        TextRun fieldRun = null;
        long fieldRunStart = pos;
        long fieldRunEnd = pos + 1L;
        if (checkOutline) {
            fieldRun = doc.getSectionElement(pos);
            fieldRunStart = fieldRun.getStartPosition(doc);
            fieldRunEnd = fieldRun.getEndPosition(doc);
        }

        CellCursor cc = doc.createCursor(pos);
        CellCursor cc0 = cc;

        ArrayList ranges = new ArrayList();
        while (pos < end) {
            TextRun r = (cc != null) ? cc.getElement() : null;
            if (r == null) break;

            if (runAt != cc.getParent()) {
                runAt = cc.getParent();
                runStart = runAt.getStartPosition(doc);
                if (fieldRun != null && runStart >= fieldRunEnd) {
                    fieldRun = doc.getSectionElement(runStart);
                    fieldRunStart = fieldRun.getStartPosition(doc);
                    fieldRunEnd = fieldRun.getEndPosition(doc);
                }
            }

            long currentPos = pos;
            long currentEnd = cc.getEnd();
            int[] attrs = mgr.getRevisions(r);
            int num = mgr.countRecords(attrs);
            for (int i = 0; i < num; i++) {
                byte type = (byte) mgr.getRecordValue(attrs, i);
                if (eventCheckType != -1 && type == eventCheckType)
                    continue;
                boolean normalEvent = true;
                if (type != 1 && type != 2) {
                    boolean described;
                    if (type == 17) {
                        described = RevisionTips.hasDescription(runAt, null, doc);
                    } else {
                        described = RevisionTips.hasDescription(cc.getElement(), runAt, doc);
                    }
                    if (!described) {
                        normalEvent = false;
                    }
                }
                int h = attrs[i * 4];
                boolean authorListed = false;
                for (int j = 0; j < authorIds.length; j++) {
                    if (authorIds[j] == h) {
                        authorListed = true;
                    }
                }
                long rangeStart = getStartOf(doc, currentPos, type);
                if (rangeStart >= stopPos) {
                    long rangeEnd = getEndOf(doc, currentPos, type);
                    if (TableHelper.isCellEnd(rangeEnd - 1L, doc)) {
                        int[] fieldAttrs = mgr.getRevisions(doc.getLeafElement(rangeEnd - 1L));
                        for (int j = 0; j < mgr.countRecords(fieldAttrs); j++) {
                            if (type == mgr.getRecordValue(fieldAttrs, j)) {
                                h = fieldAttrs[j * 4];
                                break;
                            }
                        }
                    }
                    Color color = getColor(((WpDocument) doc).getRevisionTracker(), attrValues, type, h);
                    ColorPickerButton ri =
                            new ColorPickerButton(rangeStart, rangeEnd, type, color.getRGB(), true);
                    if (!ranges.contains(ri) && authorListed && normalEvent) {
                        ranges.add(ri);
                    }
                }
            }
            if (pos == runStart) {
                int[] attrs0 = mgr.getRevisions(runAt);
                if (mgr.countRecords(attrs0) > 0 && runStart == findStartOfRun(doc, runStart)) {
                    boolean normalEvent = true;
                    byte type = (byte) mgr.getRecordValue(attrs0, 0);
                    if (type != 1 && type != 2) {
                        boolean described;
                        if (type == 17) {
                            described = RevisionTips.hasDescription(runAt, null, doc);
                        } else {
                            described = RevisionTips.hasDescription(cc.getElement(), runAt, doc);
                        }
                        if (!described) {
                            normalEvent = false;
                        }
                    }
                    int h = attrs0[0];
                    boolean authorListed = false;
                    for (int j = 0; j < authorIds.length; j++) {
                        if (authorIds[j] == h) {
                            authorListed = true;
                        }
                    }
                    Color color = getColor(((WpDocument) doc).getRevisionTracker(), attrValues, (byte) 17, attrs0[0]);
                    ColorPickerButton ri =
                            new ColorPickerButton(runStart, findEndOfRun(doc, runStart), (byte) 17, color.getRGB(), true);
                    if (!ranges.contains(ri) && authorListed && normalEvent) {
                        ranges.add(ri);
                    }
                }
            }
            if (fieldRun != null && pos == fieldRunStart) {
                int[] attrs0 = mgr.getRevisions(fieldRun);
                if (mgr.countRecords(attrs0) > 0 && fieldRunStart == findPrevRunStart(doc, fieldRunStart)) {
                    int h = attrs0[0];
                    boolean authorListed = false;
                    for (int j = 0; j < authorIds.length; j++) {
                        if (authorIds[j] == h) {
                            authorListed = true;
                        }
                    }
                    Color color = getColor(((WpDocument) doc).getRevisionTracker(), attrValues, (byte) 19, attrs0[0]);
                    ColorPickerButton ri =
                            new ColorPickerButton(fieldRunStart, findNextRunEnd(doc, fieldRunStart), (byte) 19, color.getRGB(), true);
                    if (!ranges.contains(ri) && authorListed) {
                        ranges.add(ri);
                    }
                }
            }
            pos = currentEnd;
            cc = cc.next();
            cc0 = (cc != null) ? cc : cc0;
        }
        CellCursor.release(cc0);
        return ColorPickerButton.toArray(ranges);
    }

    public long[] findNearestRange(DocumentModel doc, long pos) {
        AttrStyleManager mgr = (AttrStyleManager) doc.getEditor();
        int mode = doc.getViewMode();
        if (mode == 1 || mode == 3)
            return null;

        long start0 = doc.getAreaStart(pos);
        if (pos < 0L || pos < start0 || pos >= doc.getAreaEnd(pos))
            return null;

        boolean authorFilter = mgr.isInsertDeleteShown((CellRef) doc);
        boolean revisionFilter = mgr.isFormattingShown((CellRef) doc);
        int[] authorIds = ((WpDocument) doc).getRevisionTracker().getVisibleAuthors();
        int[] attrValues = ((WpDocument) doc).getRevisionTracker().getRevisionSettings();

        TextRun runStart = doc.getParagraphElement(pos);
        long end = runStart.getStartPosition(doc);

        TextRun runEnd = doc.getLeafElement(pos);
        int[] startAttrs = null;
        if (runEnd != null)
            startAttrs = mgr.getRevisions(runEnd);
        int startLen = mgr.countRecords(startAttrs);
        int h = -1;
        int currentType = (mode == 2) ? 1 : 2;
        if (pos > end && startLen > 0) {
            for (int i = 0; i < startLen; i++) {
                if (currentType == (byte) mgr.getRecordValue(startAttrs, i)) {
                    h = i;
                    break;
                }
            }

            if (startLen == 1)
                h = 0;
        }

        if (pos >= end && h == -1) {
            long prevPos = pos - 1L;
            if (prevPos < 0L)
                prevPos = 0L;
            int[] endAttrs = null;
            TextRun prevRun = doc.getLeafElement(prevPos);
            if (prevRun != null) {
                endAttrs = mgr.getRevisions(prevRun);
            }
            int endLen = mgr.countRecords(endAttrs);
            int j = -1;
            for (int i = 0; i < endLen; i++) {
                if (currentType == (byte) mgr.getRecordValue(endAttrs, i)) {
                    j = i;
                    break;
                }
            }
            if (j != -1) {
                byte type = (byte) mgr.getRecordValue(endAttrs, j);
                if (matchesType(endAttrs[j * 4], type, authorIds, attrValues, authorFilter, revisionFilter)) {
                    long rangeStart = getStartOf(doc, prevPos, type);
                    return new long[]{rangeStart, pos, type};
                }
            }
        }

        if (startLen < 1) {
            int[] outlineAttrs = mgr.getRevisions(runStart);
            if (mgr.countRecords(outlineAttrs) > 0 &&
                    matchesType(outlineAttrs[0], (byte) 17, authorIds, attrValues, authorFilter, revisionFilter)) {
                return new long[]{end, runStart.getEndPosition(doc), 17L};
            }
            if (BitMaskUtil.getTypeBits(pos) == 0L) {
                TextRun fieldRun = doc.getSectionElement(pos);
                int[] fieldAttrs = mgr.getRevisions(fieldRun);
                if (mgr.countRecords(fieldAttrs) > 0 &&
                        matchesType(fieldAttrs[0], (byte) 19, authorIds, attrValues, authorFilter, revisionFilter)) {
                    return new long[]{fieldRun.getStartPosition(doc), fieldRun.getEndPosition(doc), 19L};
                }
            }
            return null;
        }

        if (startLen < 2) {
            byte type = (byte) mgr.getRecordValue(startAttrs, 0);
            if (!matchesType(startAttrs[0], type, authorIds, attrValues, authorFilter, revisionFilter))
                return null;
            long rangeStart = (type == 12) ? pos : getStartOf(doc, pos, type);
            long rangeEnd = (type == 12) ? pos : getEndOf(doc, pos, type);
            return new long[]{rangeStart, rangeEnd, type};
        }

        byte[] attrTypes = new byte[startLen];
        long[] rangeStart = new long[startLen];
        for (int i = 0; i < startLen; i++) {
            attrTypes[i] = (byte) mgr.getRecordValue(startAttrs, i);
            rangeStart[i] = getStartOf(doc, pos, attrTypes[i]);
        }
        int targetIndex;

        if (rangeStart[0] == rangeStart[1]) {
            if (attrTypes[0] == 1 || attrTypes[0] == 2)
                targetIndex = 0;
            else
                targetIndex = 1;
        } else {
            if (rangeStart[0] < rangeStart[1])
                targetIndex = 1;
            else
                targetIndex = 0;
        }

        if (targetIndex == -1)
            return null;

        if (matchesType(startAttrs[targetIndex * 4], attrTypes[targetIndex], authorIds, attrValues, authorFilter, revisionFilter)) {
            long rangeEnd = (attrTypes[targetIndex] == 12) ? pos : getEndOf(doc, pos, attrTypes[targetIndex]);
            return new long[]{rangeStart[targetIndex], rangeEnd, attrTypes[targetIndex]};
        }

        return null;
    }

    public long[] findRangeAtPoint(DocumentModel doc, long pos) {
        AttrStyleManager mgr = (AttrStyleManager) doc.getEditor();

        int mode = doc.getViewMode();
        if (mode == 1 || mode == 3)
            return null;

        long start0 = doc.getAreaStart(pos);
        if (pos < 0L || pos < start0 || pos >= doc.getAreaEnd(pos))
            return null;

        boolean authorFilter = mgr.isInsertDeleteShown((CellRef) doc);
        boolean revisionFilter = mgr.isFormattingShown((CellRef) doc);
        int[] authorIds = ((WpDocument) doc).getRevisionTracker().getVisibleAuthors();
        int[] attrValues = ((WpDocument) doc).getRevisionTracker().getRevisionSettings();

        int[] startAttrs = null;
        TextRun start = doc.getLeafElement(pos);
        if (start != null)
            startAttrs = mgr.getRevisions(start);

        int s = mgr.countRecords(startAttrs);
        if (s == 0)
            return null;

        if (s != 1) {
            int i = -1;
            for (int j = 0; j < s; j++) {
                if (mgr.getRecordValue(startAttrs, j) == 2) {
                    i = j;
                    break;
                }
                if (mgr.getRecordValue(startAttrs, j) == 1) {
                    i = j;
                }
            }

            if (i != -1) {
                byte type0 = (byte) mgr.getRecordValue(startAttrs, i);
                if (matchesType(startAttrs[i * 4], type0, authorIds, attrValues, authorFilter, revisionFilter)) {
                    long rangeStart0 = getStartOf(doc, pos, type0);
                    long rangeEnd0 = getEndOf(doc, pos, type0);
                    return new long[]{rangeStart0, rangeEnd0, type0};
                }
            }

            return null;
        }

        byte type0 = (byte) mgr.getRecordValue(startAttrs, 0);
        if (matchesType(startAttrs[0], type0, authorIds, attrValues, authorFilter, revisionFilter)) {
            long rangeStart0 = getStartOf(doc, pos, type0);
            long rangeEnd0 = getEndOf(doc, pos, type0);
            return new long[]{rangeStart0, rangeEnd0, type0};
        }
        return null;
    }

    public Object[] getRangeObjects(DocumentModel doc, long pos) {
        return collectRanges(doc, pos, true, true);
    }

    public long getBoundary(DocumentModel doc, long pos, byte type) {
        switch (type) {
            case 1:
            case 2:
            case 12:
                return getStartOf(doc, pos, type);
            case 17:
                return findStartOfRun(doc, pos);
            case 19:
                return findPrevRunStart(doc, pos);
        }

        return pos;
    }

    public long[] getBoundaryRange(DocumentModel doc, long pos, byte type) {
        switch (type) {
            case 1:
            case 2:
            case 12:
                return new long[]{
                    getStartOf(doc, pos, type),
                    getEndOf(doc, pos, type)
                };
            case 17:
                return new long[]{
                    findStartOfRun(doc, pos),
                    findEndOfRun(doc, pos)
                };
            case 19:
                return new long[]{
                    findPrevRunStart(doc, pos),
                    findNextRunEnd(doc, pos)
                };
        }

        return new long[]{pos, pos};
    }

    public long getMinRange(DocumentModel doc, long pos) {
        Object[] ranges = collectRangeFlags(doc, pos, true, false);
        if (ranges == null) {
            return pos;
        }

        long start = -1L;
        int num = ranges.length / 2;
        for (int i = 0; i < num; i++) {
            boolean normalEvent = (Boolean) ranges[i * 2 + 1];
            if (!normalEvent) continue;
            long tmpStart = (Long) ranges[i * 2];
            if (start == -1L) {
                start = tmpStart;
            } else {
                start = Math.min(start, tmpStart);
            }
        }

        return (start == -1L) ? pos : start;
    }

    private Object[] collectRangeFlags(DocumentModel doc, long pos, boolean eventCheck, boolean exactBoundary) {
        AttrStyleManager mgr = (AttrStyleManager) doc.getEditor();

        int mode = doc.getViewMode();
        if (mode == 1 || mode == 3)
            return null;

        int storedOrdinal = ((WpDocument) doc).getRevisionTracker().getStoredOrdinal();

        TextRun runStart = doc.getLeafElement(pos);
        if (runStart == null) return null;

        TextRun runEnd = doc.getParagraphElement(pos);
        if (runEnd == null) return null;

        boolean authorFilter = true;
        boolean revisionFilter = true;
        int[] authorIds = null;

        if (eventCheck) {
            authorFilter = mgr.isInsertDeleteShown((CellRef) doc);
            revisionFilter = mgr.isFormattingShown((CellRef) doc);
            authorIds = ((WpDocument) doc).getRevisionTracker().getVisibleAuthors();
        }

        long paragraphStart = runEnd.getStartPosition(doc);
        int[] startAttrs = mgr.getRevisions(runStart);
        int startLen = mgr.countRecords(startAttrs);
        boolean atParagraphStart = pos == paragraphStart;
        long startEventStart = paragraphStart;
        long endEventStart = 0L;
        boolean needCheckOutline = BitMaskUtil.getTypeBits(pos) == 0L;
        ArrayList ranges = new ArrayList();
        if (atParagraphStart) {
            int[] eventAttrs = mgr.getRevisions(runEnd);
            if (mgr.countRecords(eventAttrs) < 1) {
                atParagraphStart = false;
            }
            if (eventCheck && atParagraphStart &&
                    isAllowedNoFlag(storedOrdinal, authorIds, eventAttrs[0], revisionFilter)
                    && (!exactBoundary ||
                    paragraphStart == (startEventStart = findStartOfRun(doc, paragraphStart)))) {
                ranges.add(startEventStart);
                ranges.add(true);
            }
            if (needCheckOutline) {
                TextRun other = doc.getSectionElement(pos);
                long sectionStart = other.getStartPosition(doc);
                boolean atSectionStart = pos == sectionStart;
                if (atSectionStart) {
                    eventAttrs = mgr.getRevisions(other);
                    if (mgr.countRecords(eventAttrs) < 1) {
                        atSectionStart = false;
                    }
                }
                if (eventCheck && atSectionStart &&
                        isAllowedNoFlag(storedOrdinal, authorIds, eventAttrs[0], revisionFilter)
                        && (!exactBoundary ||
                        sectionStart == (endEventStart = findPrevRunStart(doc, sectionStart)))) {
                    ranges.add(endEventStart);
                    ranges.add(true);
                }
            }
        }

        int currentType = (mode == 2) ? 2 : 1;
        for (int i = 0; i < startLen; i++) {
            byte type = (byte) mgr.getRecordValue(startAttrs, i);
            boolean normalEvent = !eventCheck || type != currentType;
            if (eventCheck) {
                if (!normalEvent) {
                    if (!isAllowedOutline(storedOrdinal, authorIds, startAttrs[i * 4], authorFilter)) {
                        continue;
                    }
                } else {
                    if (!isAllowedType(storedOrdinal, authorIds, startAttrs[i * 4], mode, type, authorFilter, revisionFilter)) {
                        continue;
                    }
                }
            }
            long rangeStart = findStartBoundary(doc, pos, type, pos - 1L);
            if ((!exactBoundary || rangeStart == pos || rangeStart == pos - 1L) && normalEvent) {
                ranges.add(rangeStart);
                ranges.add(normalEvent);
            }
        }

        Object[] rv = ranges.toArray();
        if (rv.length == 0) return null;
        return rv;
    }

    public Object[] getAllRanges(DocumentModel doc) {
        CommentSorter commentSorter;

        ArrayList allCommentRanges = new ArrayList();
        Object[] allContentRanges =
                collectRangesIn(doc, 0L, doc.getAreaEnd(0L), (byte) -1, true);
        commentSorter = (CommentSorter) doc.getHandler(3);
        ArrayList allRanges =
                mergeRanges(doc, commentSorter.getObjects(), allContentRanges, commentSorter);

        Object[] allHeadRanges =
                collectRangesIn(doc, 1152921504606846976L, doc.getAreaEnd(1152921504606846976L), (byte) -1, true);
        if (allHeadRanges != null) {
            for (int i = 0; i < allHeadRanges.length / 5; i++) {
                allRanges.add(allHeadRanges[i * 5]);
                allRanges.add(allHeadRanges[i * 5 + 1]);
                allRanges.add(allHeadRanges[i * 5 + 2]);
                allRanges.add(allHeadRanges[i * 5 + 3]);
                allRanges.add(allHeadRanges[i * 5 + 4]);
            }
        }

        Object[] allFootRanges =
                collectRangesIn(doc, 2305843009213693952L, doc.getAreaEnd(2305843009213693952L), (byte) -1, true);
        if (allFootRanges != null) {
            for (int i = 0; i < allFootRanges.length / 5; i++) {
                allRanges.add(allFootRanges[i * 5]);
                allRanges.add(allFootRanges[i * 5 + 1]);
                allRanges.add(allFootRanges[i * 5 + 2]);
                allRanges.add(allFootRanges[i * 5 + 3]);
                allRanges.add(allFootRanges[i * 5 + 4]);
            }
        }

        ISolidObject[] solidObjects = ShapeLayoutUtil.getAllObjects(doc);
        if (solidObjects != null) {
            for (int i = 0; i < solidObjects.length; i++) {
                if (solidObjects[i].getDataByPointer() instanceof TextContent) {
                    TextContent sd = (TextContent) solidObjects[i].getDataByPointer();
                    if (sd != null && sd.hasContent()) {
                        long sdStart = sd.getContentStart();
                        long sdEnd = sd.getContentEnd();
                        if (sdStart > 0L && sdEnd > 0L) {
                            Object[] result0 =
                                    collectRangesIn(doc, sdStart, sdEnd, (byte) -1, true);
                            if (result0 != null) {
                                for (int j = 0; j < result0.length / 5; j++) {
                                    allRanges.add(result0[j * 5]);
                                    allRanges.add(result0[j * 5 + 1]);
                                    allRanges.add(result0[j * 5 + 2]);
                                    allRanges.add(result0[j * 5 + 3]);
                                    allRanges.add(result0[j * 5 + 4]);
                                }
                            }
                        }
                    }
                } else if (solidObjects[i].isGroup()) {
                    ISolidObject[] subObjects = solidObjects[i].getDirectChild();
                    if (subObjects != null) {
                        for (int j = 0; j < subObjects.length; j++) {
                            if (subObjects[j].getDataByPointer() instanceof TextContent) {
                                TextContent csd = (TextContent) subObjects[j].getDataByPointer();
                                if (csd != null && csd.hasContent()) {
                                    long csdStart = csd.getContentStart();
                                    long csdEnd = csd.getContentEnd();
                                    if (csdStart > 0L && csdEnd > 0L) {
                                        Object[] result0 =
                                                collectRangesIn(doc, csdStart, csdEnd, (byte) -1, true);
                                        if (result0 != null) {
                                            for (int k = 0; k < result0.length / 5; k++) {
                                                allRanges.add(result0[k * 5]);
                                                allRanges.add(result0[k * 5 + 1]);
                                                allRanges.add(result0[k * 5 + 2]);
                                                allRanges.add(result0[k * 5 + 3]);
                                                allRanges.add(result0[k * 5 + 4]);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        Object[] allPictureRanges =
                collectRangesIn(doc, 3458764513820540928L, doc.getAreaEnd(3458764513820540928L), (byte) -1, true);
        if (allPictureRanges != null) {
            for (int i = 0; i < allPictureRanges.length / 5; i++) {
                allRanges.add(allPictureRanges[i * 5]);
                allRanges.add(allPictureRanges[i * 5 + 1]);
                allRanges.add(allPictureRanges[i * 5 + 2]);
                allRanges.add(allPictureRanges[i * 5 + 3]);
                allRanges.add(allPictureRanges[i * 5 + 4]);
            }
        }

        Object[] allHeadTailRanges =
                collectRangesIn(doc, 4611686018427387904L, doc.getAreaEnd(4611686018427387904L), (byte) -1, true);
        if (allHeadTailRanges != null) {
            for (int i = 0; i < allHeadTailRanges.length / 5; i++) {
                allRanges.add(allHeadTailRanges[i * 5]);
                allRanges.add(allHeadTailRanges[i * 5 + 1]);
                allRanges.add(allHeadTailRanges[i * 5 + 2]);
                allRanges.add(allHeadTailRanges[i * 5 + 3]);
                allRanges.add(allHeadTailRanges[i * 5 + 4]);
            }
        }

        lastResults = new ArrayList();
        lastResults.addAll(allRanges);
        return allRanges.toArray();
    }

    public Object[] getRangesForRange(DocumentModel doc, TextEvent event) {
        if (event != null) {
            long pos = event.getOffset();
            long end = pos + event.getLength();
            return collectMergedRanges(doc, (pos > doc.getAreaStart(pos)) ? pos - 1L : pos, end);
        }
        return null;
    }

    private ArrayList mergeRanges(DocumentModel doc, ISolidObject[] solidObjects,
                                  Object[] allRanges, CommentSorter commentSorter) {
        ArrayList allRanges0 = new ArrayList();
        ArrayList allRanges1 = new ArrayList();
        ArrayList allRanges2 = new ArrayList();
        if (allRanges != null && solidObjects != null) {
            for (int i = 0; i < allRanges.length / 5; i++) {
                allRanges1.add(allRanges[i * 5]);
                allRanges1.add(allRanges[i * 5 + 1]);
                allRanges1.add(allRanges[i * 5 + 2]);
                allRanges1.add(allRanges[i * 5 + 3]);
                allRanges1.add(allRanges[i * 5 + 4]);
            }

            for (int i = 0; i < solidObjects.length; i++) {
                commentSorter.mapPosition(solidObjects[i].getWpCommentStart(), 0L);
                long rangeEnd = commentSorter.mapPosition(solidObjects[i].getWpCommentEnd(), 0L);
                SolidContentInterface solidData = solidObjects[i].getDataByPointer();
                if (solidData != null && solidData instanceof TextContent) {
                    TextRun cys = ((TextContent) solidData).getContent();
                    long cysEnd = cys.getEndPosition(doc);
                    long cysBegin = cys.getStartPosition(doc);
                    int index1 = ((TextContent) solidData).getContentText().indexOf(String.valueOf('\u0007'));
                    byte type = 0;
                    boolean authorListed = false;
                    int[] authorIds = ((WpDocument) doc).getRevisionTracker().getVisibleAuthors();
                    int author = solidObjects[i].getWpCommentAuthor();
                    for (int j = 0; j < authorIds.length; j++) {
                        if (author == authorIds[j]) {
                            authorListed = true;
                        }
                    }
                    if (authorListed) {
                        String authorName = commentSorter.getAuthorName(author);
                        allRanges2.add(type);
                        allRanges2.add(rangeEnd);
                        allRanges2.add(cysEnd);
                        allRanges2.add(cysBegin + index1 + 1L);
                        allRanges2.add(authorName);
                    }
                }
            }

            // merge both lists ordered by start position
            ArrayList tempList = new ArrayList();
            int ri1Len = allRanges.length / 5;
            int ri1Index = 0;
            int ri2Len = allRanges2.size() / 5;
            int ri2Index = 0;
            while (ri1Index < ri1Len || ri2Index < ri2Len) {
                if (ri1Index == ri1Len && ri2Index < ri2Len) {
                    tempList.add(allRanges2.get(ri2Index * 5 + 3));
                    tempList.add(allRanges2.get(ri2Index * 5 + 2));
                    tempList.add(allRanges2.get(ri2Index * 5));
                    tempList.add(allRanges2.get(ri2Index * 5 + 1));
                    tempList.add(allRanges2.get(ri2Index * 5 + 4));
                    ri2Index++;
                } else if (ri1Index < ri1Len && ri2Index == ri2Len) {
                    tempList.add(allRanges1.get(ri1Index * 5));
                    tempList.add(allRanges1.get(ri1Index * 5 + 1));
                    tempList.add(allRanges1.get(ri1Index * 5 + 2));
                    tempList.add(allRanges1.get(ri1Index * 5 + 3));
                    tempList.add(allRanges1.get(ri1Index * 5 + 4));
                    ri1Index++;
                } else {
                    long ri1Start = (Long) allRanges1.get(ri1Index * 5);
                    long ri2Start = (Long) allRanges2.get(ri2Index * 5 + 1);
                    if (ri1Start < ri2Start) {
                        tempList.add(allRanges1.get(ri1Index * 5));
                        tempList.add(allRanges1.get(ri1Index * 5 + 1));
                        tempList.add(allRanges1.get(ri1Index * 5 + 2));
                        tempList.add(allRanges1.get(ri1Index * 5 + 3));
                        tempList.add(allRanges1.get(ri1Index * 5 + 4));
                        ri1Index++;
                    } else if (ri1Start >= ri2Start) {
                        tempList.add(allRanges2.get(ri2Index * 5 + 3));
                        tempList.add(allRanges2.get(ri2Index * 5 + 2));
                        tempList.add(allRanges2.get(ri2Index * 5));
                        tempList.add(allRanges2.get(ri2Index * 5 + 1));
                        tempList.add(allRanges2.get(ri2Index * 5 + 4));
                        ri2Index++;
                    }
                }
            }
            for (int i = 0; i < tempList.size() / 5; i++) {
                allRanges0.add(tempList.get(i * 5));
                allRanges0.add(tempList.get(i * 5 + 1));
                allRanges0.add(tempList.get(i * 5 + 2));
                allRanges0.add(tempList.get(i * 5 + 3));
                allRanges0.add(tempList.get(i * 5 + 4));
            }

            return allRanges0;
        } else if (solidObjects != null && allRanges == null) {
            for (int i = 0; i < solidObjects.length; i++) {
                byte type = 0;
                SolidContentInterface solidData = solidObjects[i].getDataByPointer();
                if (solidData != null && solidData instanceof TextContent) {
                    TextRun cys = ((TextContent) solidData).getContent();
                    long cysEnd = cys.getEndPosition(doc);
                    long cysBegin = cys.getStartPosition(doc);
                    int index1 = ((TextContent) solidData).getContentText().indexOf(String.valueOf('\u0007'));
                    boolean authorListed = false;
                    int[] authorIds = ((WpDocument) doc).getRevisionTracker().getVisibleAuthors();
                    int author = solidObjects[i].getWpCommentAuthor();
                    for (int j = 0; j < authorIds.length; j++) {
                        if (author == authorIds[j]) {
                            authorListed = true;
                        }
                    }
                    if (authorListed) {
                        String authorName = commentSorter.getAuthorName(author);
                        long rangeEnd = commentSorter.mapPosition(solidObjects[i].getWpCommentEnd(), 0L);
                        allRanges0.add(cysBegin + index1 + 1L);
                        allRanges0.add(cysEnd);
                        allRanges0.add(type);
                        allRanges0.add(rangeEnd);
                        allRanges0.add(authorName);
                    }
                }
            }
            return allRanges0;
        } else if (solidObjects == null && allRanges != null) {
            for (int i = 0; i < allRanges.length / 5; i++) {
                allRanges0.add(allRanges[i * 5]);
                allRanges0.add(allRanges[i * 5 + 1]);
                allRanges0.add(allRanges[i * 5 + 2]);
                allRanges0.add(allRanges[i * 5 + 3]);
                allRanges0.add(allRanges[i * 5 + 4]);
            }
            return allRanges0;
        } else
            return allRanges0;
    }

    private Object[] collectMergedRanges(DocumentModel doc, long start, long end) {
        AttrStyleManager mgr = (AttrStyleManager) doc.getEditor();
        end = Math.min(end, doc.getAreaEnd(start));
        if (start > end) return null;

        TextRun runAt = doc.getParagraphElement(start);
        TextRun runEnd = doc.getLeafElement(start);
        if (runAt == null || runEnd == null) return null;

        int[] attrValues = ((WpDocument) doc).getRevisionTracker().getRevisionSettings();
        int[] authorIds = ((WpDocument) doc).getRevisionTracker().getVisibleAuthors();
        long runStart = runAt.getStartPosition(doc);
        runAt.getEndPosition(doc);
        boolean checkOutline = BitMaskUtil.getTypeBits(start) == 0L;
        TextRun fieldRun = null;
        long fieldRunEnd = start + 1L;
        if (checkOutline) {
            fieldRun = doc.getSectionElement(start);
            fieldRun.getStartPosition(doc);
            fieldRunEnd = fieldRun.getEndPosition(doc);
        }

        // scanning starts at the beginning of the paragraph holding the start position
        long pos0 = runStart;
        long firstPos = pos0;
        CellCursor cc = doc.createCursor(pos0);
        CellCursor cc0 = cc;

        ArrayList ranges = new ArrayList();
        while (pos0 <= end) {
            TextRun r = (cc != null) ? cc.getElement() : null;
            if (r == null) break;

            if (runAt != cc.getParent()) {
                runAt = cc.getParent();
                runStart = runAt.getStartPosition(doc);
                if (fieldRun != null && runStart >= fieldRunEnd) {
                    fieldRun = doc.getSectionElement(runStart);
                    fieldRun.getStartPosition(doc);
                    fieldRunEnd = fieldRun.getEndPosition(doc);
                }
            }

            long currentPos = pos0;
            long currentEnd = cc.getEnd();
            int[] attrs = mgr.getRevisions(r);
            int num = mgr.countRecords(attrs);
            for (int i = 0; i < num; i++) {
                byte type = (byte) mgr.getRecordValue(attrs, i);
                boolean normalEvent = true;
                if (type != 1 && type != 2) {
                    boolean described;
                    if (type == 17) {
                        described = RevisionTips.hasDescription(runAt, null, doc);
                    } else {
                        described = RevisionTips.hasDescription(cc.getElement(), runAt, doc);
                    }
                    if (!described) {
                        normalEvent = false;
                    }
                }
                int h = attrs[i * 4];
                boolean authorListed = false;
                for (int j = 0; j < authorIds.length; j++) {
                    if (authorIds[j] == h) {
                        authorListed = true;
                    }
                }

                long startTemp = getStartOf(doc, currentPos, type);
                long endTemp = getEndOf(doc, currentPos, type);
                if (TableHelper.isCellEnd(endTemp - 1L, doc)) {
                    int[] fieldAttrs = mgr.getRevisions(doc.getLeafElement(endTemp - 1L));
                    for (int j = 0; j < mgr.countRecords(fieldAttrs); j++) {
                        if (type == mgr.getRecordValue(fieldAttrs, j)) {
                            h = fieldAttrs[j * 4];
                            break;
                        }
                    }
                }
                Color color = getColor(((WpDocument) doc).getRevisionTracker(), attrValues, type, h);
                ColorPickerButton ri =
                        new ColorPickerButton(startTemp, endTemp, type, color.getRGB(), true);
                if (!ranges.contains(ri) && authorListed && normalEvent) {
                    ranges.add(ri);
                }
            }
            if (pos0 == runStart) {
                int[] attrs0 = mgr.getRevisions(runAt);
                if (mgr.countRecords(attrs0) > 0 && runStart == findStartOfRun(doc, runStart)) {
                    boolean normalEvent = true;
                    byte type = (byte) mgr.getRecordValue(attrs0, 0);
                    if (type != 1 && type != 2) {
                        boolean described;
                        if (type == 17) {
                            described = RevisionTips.hasDescription(runAt, null, doc);
                        } else {
                            described = RevisionTips.hasDescription(cc.getElement(), runAt, doc);
                        }
                        if (!described) {
                            normalEvent = false;
                        }
                    }
                    int h = attrs0[0];
                    boolean authorListed = false;
                    for (int j = 0; j < authorIds.length; j++) {
                        if (authorIds[j] == h) {
                            authorListed = true;
                        }
                    }
                    Color color = getColor(((WpDocument) doc).getRevisionTracker(), attrValues, (byte) 17, attrs0[0]);
                    long endTemp = findEndOfRun(doc, runStart);
                    ColorPickerButton ri =
                            new ColorPickerButton(runStart, endTemp, (byte) 17, color.getRGB(), true);
                    if (endTemp > end) {
                        end = endTemp;
                    }
                    if (!ranges.contains(ri) && authorListed && normalEvent) {
                        ranges.add(ri);
                    }
                }
            }
            pos0 = currentEnd;
            cc = cc.next();
            cc0 = (cc != null) ? cc : cc0;
        }
        CellCursor.release(cc0);
        Object[] result = ColorPickerButton.toArray(ranges);
        CommentSorter cs = (CommentSorter) doc.getHandler(3);
        return mergeRanges(doc, cs.getObjectsInRange(firstPos, end), result, cs).toArray();
    }

    public void moveCaret(TextEditor te, boolean backward) {
        long finalPos = te.getCaretPosition();
        DocumentModel doc = te.getDocument();
        CommentSorter commentSorter = (CommentSorter) doc.getHandler(3);

        ISolidObject solidRange = commentSorter.findEditingObject(te);
        int currentColumnNumber = -1;
        if (solidRange != null) {
            currentColumnNumber = solidRange.getColumnNumber();
        }
        long result = 0L;
        if (backward) {
            int s = commentSorter.getCount();
            int i = commentSorter.indexBefore(finalPos);
            int index = (currentColumnNumber == -1) ? i : currentColumnNumber - 1;
            int ri2Index = (index > 0 && currentColumnNumber == -1) ? index - 1 : index;
            if (ri2Index >= 0 && ri2Index < s) {
                result = commentSorter.mapPosition(commentSorter.getObject(ri2Index).getWpCommentEnd(), finalPos);
                if (result == finalPos) {
                    result = 0L;
                    ri2Index = -1;
                }
            }
            if (ri2Index < 0 || (ri2Index == 0 && (s <= 0
                    || (currentColumnNumber <= 0 && finalPos <= result)))) {
                if (MessageBox.showConfirm("q50192", "文档", "文档", true) != 0) {
                    return;
                }
                ri2Index = s - 1;
                if (ri2Index > -1) {
                    result = commentSorter.mapPosition(commentSorter.getObject(ri2Index).getWpCommentEnd(), finalPos);
                }
            }
            SolidContentInterface solidData = commentSorter.getObject(ri2Index).getDataByPointer();
            if (solidData != null && solidData instanceof TextContent) {
                result = ((TextContent) solidData).getContent().getStartPosition(doc) +
                        ((TextContent) solidData).getContentText().indexOf(String.valueOf('\u0007')) + 1L;
            }

        } else {
            int i = (currentColumnNumber == -1) ? commentSorter.indexAfter(finalPos) : currentColumnNumber + 1;
            int s = commentSorter.getCount();
            if (i >= 0 && i < s) {
                result = commentSorter.mapPosition(commentSorter.getObject(i).getWpCommentEnd(), finalPos);
            }
            if (i < 0 || i >= s || (i == 0 && finalPos > result)) {
                if (MessageBox.showConfirm("q50191", "文档", "文档", true) != 0) {
                    return;
                }
                i = 0;
                long endPos = 0L;
                if (s > 0) {
                    result = commentSorter.mapPosition(commentSorter.getObject(i).getWpCommentEnd(), endPos);
                }
            }
            SolidContentInterface solidData = commentSorter.getObject(i).getDataByPointer();
            if (solidData != null && solidData instanceof TextContent) {
                result = ((TextContent) solidData).getContent().getStartPosition(doc) +
                        ((TextContent) solidData).getContentText().indexOf(String.valueOf('\u0007')) + 1L;
            }

        }
        te.getCaret().setPosition(result);
    }

    public ArrayList getLastResults() {
        return lastResults;
    }

}
