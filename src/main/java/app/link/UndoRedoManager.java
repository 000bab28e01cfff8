/*
 * Debounces and applies refreshes of linked ranges after text changes in one document model.
 * Callers report changed spans through collectRanges, which scans the link table (table 80) and
 * queues long[]{row, start, end} entries for rows that match the span under the chosen range type.
 * scheduleUpdate starts a 300 ms single-shot Swing timer. When it fires, actionPerformed posts run
 * to the event thread, and run drains the queue, refreshing each CellLink through the link manager
 * and, in frame areas, each PasteTextItem's object. The static running flag is shared by all
 * instances; collectRanges adds nothing while it is set, and run clears it when it finishes.
 */
package app.link;

import app.attrs.BitMaskUtil;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.doors.model.ClipUtils;
import app.doors.model.NamedEntry;
import app.doors.model.ObjectLink;
import app.doors.model.PasteTextItem;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.shape.draw.TextFormatUtils;
import app.style2.TextEditUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class UndoRedoManager implements ActionListener, Runnable, app.core.model.event.LinkUpdateHandler {
    private boolean enabled = true;
    private app.doc.model.DocumentModel sheet;
    private DoorData documentModel;
    /**
     * Queue of long[]{row index in table 80, start, end}; addRange keeps at most one entry per row
     * index.
     */
    private ArrayList pendingRanges;
    /**
     * Static, so one instance's pass blocks collection in every other instance until clearRunning
     * runs.
     */
    private static boolean running;
    private Timer timer;
    private ArrayList undoRanges = new ArrayList(5);
    /**
     * 0 by default, 2 for embedded areas and 3 for frame areas; only kind 3 handles PasteTextItem
     * rows, and only kind 2 climbs to a top-level parent object.
     */
    private int kind;
    public static final int OVERLAP_MODE = 7;
    private boolean active = true;
    /**
     * Set on each collection from whether the "WP beforeundoredo" attribute is present; run uses
     * it to decide whether to publish "WP UndoredoUpdate".
     */
    private boolean hasSnapshot;
    private boolean skipFlag;

    public UndoRedoManager(app.doc.model.DocumentModel doc) {
        this.sheet = doc;
        if (doc != null) {
            this.documentModel = doc.getDocument();
            this.pendingRanges = new ArrayList(0);
        }
        // doc is dereferenced here without a check, so the constructor needs a non-null model even
        // though the block above tests for null.
        int areaType = doc.getAreaType();
        if (SelectionUtil.isDisabledArea(areaType)) {
            this.enabled = false;
        }
        if (EditorHelper.isEmbeddedArea(areaType)) {
            this.kind = 2;
        } else if (EditorHelper.isFrameArea(areaType)) {
            this.kind = 3;
        }
    }

    @Override
    public void scheduleUpdate() {
        // Restarting a running timer makes a burst of calls collapse into one pass, 300 ms after
        // the last call; with nothing queued, no timer starts.
        if (this.enabled && this.pendingRanges.size() > 0) {
            if (this.timer == null) {
                this.timer = new Timer(300, this);
                this.timer.setRepeats(false);
            }
            if (this.timer.isRunning()) {
                this.timer.restart();
            } else {
                this.timer.start();
            }
        }
    }

    @Override
    public void setEnabled(boolean isEnable) {
        this.enabled = isEnable;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == this.timer) {
            // Re-checks the area when the timer fires, because it can become disabled during the
            // delay; the queue is then kept for a later pass.
            if (SelectionUtil.isDisabledArea(this.sheet.getAreaType())) {
                return;
            }
            SwingUtilities.invokeLater(this);
            this.timer.stop();
        }
    }

    @Override
    public void run() {
        // A queued entry survives these early returns, so it is retried on the next scheduled
        // pass.
        if (this.documentModel == null || this.pendingRanges.size() <= 0 || this.sheet.getPendingOperation() != null) {
            return;
        }
        AppContext2 app = this.documentModel.getBinder().getApp();
        if (app.suspended) {
            return;
        }
        try {
            prepareUndo();
            // The property is published only for a pass whose collection saw the undo/redo
            // snapshot attribute, but the finally block always clears it along with running.
            if (this.hasSnapshot) {
                app.putProperty("WP UndoredoUpdate", true);
            }
            // Entries are removed from the front, so rows are refreshed in the order they were
            // queued.
            while (this.pendingRanges.size() > 0) {
                long[] item = (long[]) this.pendingRanges.remove(0);
                long start = item[1];
                long end = item[2];
                Object ref = this.documentModel.getValue(80, (int) item[0]);
                if (ref instanceof CellLink) {
                    CellLink link = (CellLink) ref;
                    // The link is refreshed only for a non-inverted span and only when its sheet
                    // id equals the main data's sheet id or the document's size.
                    if (start <= end && (link.getSheetId() == this.documentModel.getMainData().getSheetId() || link.getSheetId() == this.documentModel.size())) {
                        this.documentModel.getBinder().getLinkManager().refresh(link);
                    }
                    // When start carries the type bits tested here and the area is not a frame,
                    // the object at start is refreshed unless it is currently selected.
                    if (BitMaskUtil.getTypeBits(start) == 5764607523034234880L && !EditorHelper.isFrameArea(this.sheet.getAreaType())) {
                        ISolidObject o = TextFormatUtils.findSolidObjectAt(this.sheet.getDocument(), start);
                        if (o != null && !o.isSelected()) {
                            ClipUtils.refreshData(o.getDataByPointer());
                        }
                    }
                } else if ((ref instanceof PasteTextItem) && this.kind == 3) {
                    // Only frame-area managers refresh pasted objects; the object comes from table
                    // 49 at the item's object index.
                    ISolidObject o2 = (ISolidObject) this.documentModel.getObject(49, ((PasteTextItem) ref).getObjectIndex());
                    if (o2 != null) {
                        ClipUtils.refreshObject(o2);
                    }
                }
            }
        } finally {
            app.putProperty("WP UndoredoUpdate", null);
            clearRunning();
        }
    }

    private void prepareUndo() {
    }

    private void clearRunning() {
        running = false;
    }

    @Override
    public boolean collectRanges(long s, long e2, int rangeType) {
        if (!this.active) {
            return false;
        }
        if (this.documentModel.getRowLength(80) < 1) {
            return false;
        }
        if (running) {
            return false;
        }
        int size = this.pendingRanges.size();
        collectTargets(s, e2, rangeType);
        if (this.pendingRanges.size() > size) {
            return true;
        }
        return false;
    }

    private void collectTargets(long s, long e2, int rangeType) {
        AppContext2 app = this.sheet.getAppContext();
        this.hasSnapshot = app.getAttribute("WP beforeundoredo") != null;
        ISolidObject mainObject = null;
        // A frame area looks up the object at s directly; otherwise an object is looked up only
        // when s carries the tested type bits.
        if (EditorHelper.isFrameArea(this.sheet.getAreaType())) {
            mainObject = TextFormatUtils.findObjectAt(this.sheet, s);
        } else if (BitMaskUtil.getTypeBits(s) == 5764607523034234880L) {
            mainObject = TextFormatUtils.findSolidObjectAt(this.sheet.getDocument(), s);
            if (this.kind == 2 && mainObject != null) {
                // Climbs to the top-level parent object, then collects the parent's one-position
                // span with range type 2 so links at the parent's anchor are queued too.
                while (mainObject.getParentObject() != null) {
                    mainObject = (ISolidObject) mainObject.getParentObject();
                }
                long start2 = this.sheet.getPosition(mainObject.getPositionID());
                if (start2 >= 0) {
                    collectRanges(start2, start2 + 1, 2);
                }
            }
        }
        int size = this.documentModel.getRowLength(80);
        for (int i = 0; i < size; i++) {
            Object obj = this.documentModel.getValue(80, i);
            if (obj instanceof CellLink) {
                long rStart = ((CellLink) obj).getStartTime();
                long rEnd = ((CellLink) obj).getEndTime();
                // Read for each link row; once the attribute is true the scan stops, and rows not
                // yet examined are not queued.
                Object trimCacheObj = app.getAttribute("JalsaLioDoTextFit");
                if (trimCacheObj != null && ((Boolean) trimCacheObj).booleanValue()) {
                    break;
                }
                // In mode 1, a link covering the whole area from 0 to its end is skipped when the
                // link manager reports entries for it and every one of them is an ObjectLink.
                if (this.sheet != null && this.sheet.getEnvironment().getMode() == 1 && rStart == 0 && rEnd == this.sheet.getAreaEnd(rStart)) {
                    NamedEntry[] fn = this.documentModel.getBinder().getLinkManager().getEntries((CellLink) obj);
                    if (fn != null) {
                        boolean hasObjLink = false;
                        boolean hasBusiness = false;
                        for (NamedEntry entry : fn) {
                            if (entry instanceof ObjectLink) {
                                hasObjLink = true;
                            } else {
                                hasBusiness = true;
                            }
                        }
                        // only object links point at this range
                        if (hasObjLink && !hasBusiness) {
                            continue;
                        }
                    }
                }
                // Range type selects the matching test: 0 partial overlap, 2 touching with link
                // type 1, 3 link inside the span, 4 link spanning the span, 7 (OVERLAP_MODE)
                // overlapping but not contained, and 5 touching with link type 13. Any other value
                // queues no CellLink.
                if (rangeType == 0 && overlapsPartially(s, e2, rStart, rEnd)) {
                    addRange(new long[]{i, rStart, rEnd});
                } else if (rangeType == 2 && touchesRange(s, e2, rStart, rEnd) && ((CellLink) obj).getLinkType() == 1) {
                    addRange(new long[]{i, rStart, rEnd});
                } else if (rangeType == 3 && isWithin(s, e2, rStart, rEnd)) {
                    addRange(new long[]{i, rStart, rEnd});
                } else if (rangeType == 4 && spansRange(s, e2, rStart, rEnd)) {
                    addRange(new long[]{i, rStart, rEnd});
                } else if (rangeType == 7 && overlapsAny(s, e2, rStart, rEnd)) {
                    addRange(new long[]{i, rStart, rEnd});
                } else if (rangeType == 5 && touchesRange(s, e2, rStart, rEnd) && ((CellLink) obj).getLinkType() == 13) {
                    addRange(new long[]{i, rStart, rEnd});
                }
            } else if ((obj instanceof PasteTextItem) && mainObject != null && this.kind == 3 && this.documentModel.getValue(mainObject.getLinkRow(), mainObject.getLinkCol()) == obj) {
                addRange(new long[]{i, s, e2});
            }
        }
    }

    @Override
    public void addRange(long[] params) {
        // Duplicates are detected by row index alone, so a later span for an already queued row is
        // dropped and the first bounds are kept.
        if (!containsRange(params, this.pendingRanges)) {
            this.pendingRanges.add(params);
        }
    }

    private boolean containsRange(long[] range, ArrayList list) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            if (((long[]) it.next())[0] == range[0]) {
                return true;
            }
        }
        return false;
    }

    @Override // LinkUpdateHandler
    public boolean updateCommentLink(ISolidObject oldComment, int lCol, int lRow, ISolidObject newComment, long oldRewardCode, long newRewardCode, int markType, boolean isDrawComment) {
        // Only mark types 7 and 13 are handled; anything else returns false with no change.
        if (markType != 7 && markType != 13) {
            return false;
        }
        CommentManager commentMgr = (CommentManager) this.sheet.getHandler(1);
        CellLink oldEdge = commentMgr.createLink(lCol, lRow, markType, oldComment, false);
        oldEdge.setLinkType(markType);
        LinkRange cLinkRange2 = commentMgr.createRange(oldEdge, oldRewardCode, newRewardCode, markType, newComment);
        // For a drawn comment, the sheet field is replaced by the old comment's document model and
        // stays replaced after this call. The update is refused when the new span lies within the
        // positions of lCol and lRow, and by then the link and range have already been created.
        if (isDrawComment) {
            if (oldComment != null) {
                TextContent content = (TextContent) oldComment.getDataByPointer();
                this.sheet = content.getDocumentModel();
            }
            long oldStart = this.sheet.getPosition(lCol);
            long oldEnd = this.sheet.getPosition(lRow);
            if (oldRewardCode >= oldStart && newRewardCode <= oldEnd) {
                return false;
            }
        }
        // A range with no spans yet is registered through the comment manager; otherwise the new
        // span is appended and the range is stored again in table 79 under its key.
        if (cLinkRange2.getRangeCount() == 0) {
            commentMgr.addLink(oldEdge, cLinkRange2, true, null);
        } else {
            cLinkRange2.addLinkRange(oldRewardCode, newRewardCode);
            this.sheet.getDocument().setObject(79, cLinkRange2.getKey(), cLinkRange2);
        }
        return true;
    }

    private boolean overlapsPartially(long start1, long end1, long start2, long end2) {
        // True when start1 lies in [start2, end2) or end1 lies in (start2, end2), except for
        // identical bounds. For example, query 5..10 against link 3..8 is true, while query 0..20
        // against link 3..8 is false because it covers the link entirely.
        if (((start1 < start2 || start1 >= end2) && (end1 <= start2 || end1 >= end2)) || (start1 == start2 && end1 == end2)) {
            return false;
        }
        return true;
    }

    private boolean overlapsAny(long start1, long end1, long start2, long end2) {
        // True when the spans overlap but the link is not inside the query; for query 5..10, link
        // 8..12 is true and link 6..9 is false.
        if (end1 <= start2 || start1 >= end2 || (start2 >= start1 && end2 <= end1)) {
            return false;
        }
        return true;
    }

    private boolean touchesRange(long start1, long end1, long start2, long end2) {
        // Besides real overlap, an empty link sitting at the query start counts. For example, link
        // 4..4 with query 4..6 fails the overlap test, but start2 == end2 == start1, so the method
        // returns true.
        if ((start1 >= end2 || end1 <= start2) && (start2 != end2 || start1 != end2)) {
            return false;
        }
        return true;
    }

    private boolean isWithin(long start1, long end1, long start2, long end2) {
        // Inclusive containment, so a link equal to the query counts as within it.
        if (start2 < start1 || end2 > end1) {
            return false;
        }
        return true;
    }

    private boolean spansRange(long start1, long end1, long start2, long end2) {
        // A caret query (start1 == end1) matches only links that strictly straddle it. For
        // example, caret 5 matches link 3..9 but not link 5..9; a non-empty query must be covered
        // by the link.
        if (start1 == end1) {
            if (start2 >= start1 || end2 <= start1) {
                return false;
            }
            return true;
        } else if (start2 > start1 || end2 < end1) {
            return false;
        } else {
            return true;
        }
    }

    public static void setSuppressed(boolean isSuppressed) {
    }

    public static boolean isRunning() {
        return running;
    }

    @Override // LinkUpdateHandler
    public void dispose() {
        // After dispose the queue is null, so the instance must not be scheduled or fed ranges
        // again.
        this.sheet = null;
        this.documentModel = null;
        if (this.timer != null) {
            if (this.timer.isRunning()) {
                this.timer.stop();
            }
            this.timer = null;
        }
        if (this.pendingRanges != null) {
            this.pendingRanges.clear();
            this.pendingRanges = null;
        }
    }

    @Override // LinkUpdateHandler
    public boolean isActive() {
        return this.active;
    }

    @Override // LinkUpdateHandler
    public void setActive(boolean flag) {
        this.active = flag;
    }

    @Override // LinkUpdateHandler
    public boolean isSkipped() {
        return this.skipFlag;
    }

    @Override // LinkUpdateHandler
    public void setSkipped(boolean flag) {
        this.skipFlag = flag;
    }
}
