/*
 * Keeps list numbering in step with a text document: it registers itself as the document's format
 * handler, reacts to insert, remove and attribute events, and renumbers the list groups those
 * events touch. Groups live in the document's door data: the group style (a ParagraphStub) under
 * key 52 and one Paragraph per level under keys 53 onward, with one level when isFlagBit6 is set
 * and nine otherwise. Commands such as applyListFormat, removeListFormat, setLevel and shiftLevel
 * rewrite paragraph attributes while the busy flag is raised, then call renumber. renumber walks
 * each touched story and stores a number array per paragraph through computeNumbers and
 * ListNumbering.setLevelPositions. indexList carries group ids from prepareRemove or
 * gatherSelection to the next textRemoved, while copy and paste move groups between the document
 * and clipboard door data through buildRangeIndexes, pasteRange and the static style-copy helpers.
 */
package app.list.format;

import game.commonkit.DlgUtility;
import game.commonkit.ShapeObjectUtils;
import emo.doors.AttrTable;
import emo.doors.Document2;
import emo.doors.DoorsUtil;
import emo.doors.DoorData;
import emo.doors.DoorPool;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.AppPaths;

import app.chart.style.ColorPalette;
import app.chart.style2.DocSettingsHolder;
import app.common.cell.TableUtil;
import app.common.draw.color.ThemeColorUtil;
import app.common.macro.action.MacroRecorder;
import app.attrs.CellFormat;
import app.core.attr.ChartRefresh;
import app.attrs.AttributeSet2;
import app.doc.util.EditorHelper;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import app.core.edit.DocTypeUtil;
import app.doc.util.TextEditor;
import app.attrs.CellCursor;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.doc.model.DocumentModel;
import app.attrs.TextDocument;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import app.doc.model.TextRun;
import app.doc.model.ViewFilter;
import app.view.layout.SheetContext;
import app.doc.view.ThemeInfo;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;
import app.dialog.numbering.BorderDialogHelper;
import app.wp.dialog.numbering.BulletPresets;
import app.wp.edit.EditUtil;
import app.doc.layout.DocumentHelper2;
import app.wp.page.layout.BorderUtil;
import app.style2.AttrStyleManager;
import app.wp.style.AttrUtil;
import app.attrs.StyleUtil;
import app.style2.CellLookup;
import app.style2.RevisionTracker;
import app.style2.TextEditUtil;
import app.style2.ViewRefresher;
import app.style2.WpDocument;
import app.wp.style.WpViewFilter;

import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

// Applies list numbering (bullets, numbered and multi-level lists) to paragraphs and keeps the numbers up to date.
public class CellFormatter implements ListFormatHandler, TextEventListener {
    /**
     * Model this handler is registered on; dispose sets it to null, so no other method may be
     * called after dispose.
     */
    protected DocumentModel document;

    /**
     * Style manager taken from the document and cast to AttrStyleManager; every read and write of
     * list id, level, indents and tabs on runs and attribute sets goes through it.
     */
    protected AttrStyleManager sheetContext;

    /**
     * Set by suspend and cleared by resume; while true, gatherSelection, prepareRemove,
     * textInserted and attributesChanged return at once, and prepareRemove and gatherSelection
     * also drop indexList.
     */
    protected boolean suspended;
    /**
     * Re-entry guard: attributesChanged returns while it is set, so the paragraph attribute writes
     * made by this class's own loops do not trigger another renumbering; renumber and
     * renumberParagraph only clear it if they were the ones that set it.
     */
    protected boolean busy;
    /**
     * Only takes effect while the document is not recording: every check reads it as "not
     * recording and paused".
     */
    protected boolean paused;

    /**
     * Remembered single-list format of the first kind; stored and returned as clones, and null
     * means the first preset from BulletPresets.
     */
    Paragraph fmtFirst;

    /**
     * Remembered single-list format of the second kind, stored as a clone; null falls back to the
     * kind-2 preset.
     */
    Paragraph fmtSecond;

    /**
     * Remembered nine-level format; null, or a null first slot, means the kind-3 presets are used
     * instead.
     */
    Paragraph[] fmtGroup;

    /**
     * When true, applied levels are forced to 0, indent and tab resets are skipped, pasted groups
     * are unlinked and made single-level, and linked paragraph styles are not updated.
     */
    public boolean listMode;

    /**
     * Group ids collected before a removal by prepareRemove or gatherSelection; textRemoved
     * renumbers them and then sets the field back to null.
     */
    protected ArrayList indexList;

    /**
     * When true, renumber still recomputes numbers but does not fire the ChartRefresh change
     * event.
     */
    protected boolean suppressEvents;

    /**
     * Raised only around the renumber call at the end of pasteRange.
     */
    protected boolean inListUpdate;

    /**
     * Row bounds and column count are re-read from the revision tracker and document each time
     * refresh runs.
     */
    protected int[] rowBounds;

    protected int columnCount;
    /**
     * Per-group entry lists built lazily by getCacheEntry during renumberRange; renumberParagraph
     * creates the list before the walk and clearCache drops it afterwards.
     */
    protected ArrayList cacheEntries;
    /**
     * When 0, renumberRange only copies stored numbers into attribute keys through storeNumbers;
     * any other value, including the initial -1, computes numbers.
     */
    protected int passMode = -1;

    protected boolean pendingFlag;

    @Override
    public DocumentModel getDocument() {
        return document;
    }

    /**
     * Caches the style manager and derives listMode from the document type before registering;
     * static helpers such as addGroupStyle and removeListRange later fetch the formatter with
     * doc.getHandler(6) and cast it to this class.
     */
    public CellFormatter(DocumentModel doc) {
        this.document = doc;
        this.sheetContext = (AttrStyleManager) doc.getStyleManager();
        this.listMode = ListNumbering.isListMode(doc.getDocType());
        doc.addFormatHandler(this);
    }

    /**
     * Same as the other constructor, but the caller decides listMode instead of the document type.
     */
    public CellFormatter(DocumentModel doc, boolean listMode) {
        this.document = doc;
        this.sheetContext = (AttrStyleManager) doc.getStyleManager();
        this.listMode = listMode;
        doc.addFormatHandler(this);
    }

    /**
     * suspend and resume only flip one boolean, so calls are not counted: a single resume ends any
     * number of suspends.
     */
    @Override
    public void suspend() {
        this.suspended = true;
    }

    @Override
    public void resume() {
        this.suspended = false;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Casts the document to WpDocument, so refresh may only be called on documents of that type.
     */
    @Override
    public void refresh() {
        this.rowBounds = ((WpDocument) this.document).getRevisionTracker().getRowBounds();
        this.columnCount = this.document.getColumnCount();
    }

    protected static final int KIND_ZERO = 0;

    protected static final int KIND_ONE = 1;

    protected static final int KIND_TWO = 2;

    protected static final int KIND_THREE = 3;

    protected static final int KIND_FOUR = 4;

    protected static final int KIND_FIVE = 5;

    protected static final int KIND_SIX = 6;

    protected static final int KIND_SEVEN = 7;
    /**
     * Replaces the cache with an empty list without clearing the entries of a previous one;
     * renumberParagraph calls it before its walk.
     */
    protected void createCacheList() {
        this.cacheEntries = new ArrayList();
    }
    /**
     * Clears every per-group entry list before clearing the outer list, then leaves the field null
     * so the next getCacheEntry starts a new cache.
     */
    protected void clearCache() {
        if (this.cacheEntries != null) {
            int size = this.cacheEntries.size();
            for (int i = 0; i < size; ++i) {
                ((ArrayList) this.cacheEntries.get(i)).clear();
            }
            
            this.cacheEntries.clear();
            this.cacheEntries = null;
        }
    }

    /**
     * Drops the document and style manager and frees the buffers of the remembered formats;
     * afterwards the formatter cannot serve any call that touches the document.
     */
    @Override
    public void dispose() {
        this.sheetContext = null;
        this.document = null;

        if (this.fmtFirst != null) {
            this.fmtFirst.clearBuffers();
            this.fmtFirst = null;
        }
        if (fmtSecond != null) {
            fmtSecond.clearBuffers();
            fmtSecond = null;
        }
        // Each of the nine slots is cleared; setFmtGroup always fills all nine with clones, so
        // none is null here.
        if (fmtGroup != null) {
            for (int i = 0; i < fmtGroup.length; i++) {
                fmtGroup[i].clearBuffers();
                fmtGroup[i] = null;
            }
            
            fmtGroup = null;
        }
        
        if (this.indexList != null) {
            this.indexList = null;
        }
    }

    @Override
    public int getKindZero() {
        return 6;
    }

    @Override
    public int getKindOne() {
        return 6;
    }
    /**
     * Returns a clone so callers may change it without touching the remembered format; with
     * nothing remembered it returns the first default of kind 1 for the current listMode.
     */
    public Paragraph getFmtFirst() {
        if (this.fmtFirst != null) {
            return (Paragraph) this.fmtFirst.clone();
        }
        return BulletPresets.getDefaults(this.sheetContext, 1, 1, this.listMode)[0];
    }

    /**
     * A null argument forgets the format, so getFmtFirst falls back to presets again; otherwise a
     * clone is kept so later changes by the caller do not leak in.
     */
    public void setFmtFirst(Paragraph style) {
        this.fmtFirst = (style == null) ? null : (Paragraph) style.clone();
    }

    public Paragraph getFmtSecond() {
        if (this.fmtSecond != null) {
            return (Paragraph) this.fmtSecond.clone();
        }
        return BulletPresets.getDefaults(this.sheetContext, 2, 1, this.listMode)[0];
    }

    public void setFmtSecond(Paragraph style) {
        this.fmtSecond = (style == null) ? null : (Paragraph) style.clone();
    }

    /**
     * Whether a group is remembered is judged by slot 0 alone; then all nine levels are cloned
     * into a new array.
     */
    public Paragraph[] getFmtGroup() {
        Paragraph[] acstyle = new Paragraph[9];
        if (this.fmtGroup != null && this.fmtGroup[0] != null) {
            for (int i = 0; i < 9; i++) {
                acstyle[i] = (Paragraph) this.fmtGroup[i].clone();
            }
            
            return acstyle;
        }
        return BulletPresets.getDefaults(this.sheetContext, 3, 1, this.listMode);
    }

    /**
     * When slot 0 is non-null the array must hold nine non-null entries, since each is cloned; a
     * null array or null slot 0 forgets the group.
     */
    public void setFmtGroup(Paragraph[] aastyle) {
        if (aastyle == null || aastyle[0] == null) {
            this.fmtGroup = null;
            return;
        }
        this.fmtGroup = new Paragraph[9];
        for (int i = 0; i < 9; i++) {
            this.fmtGroup[i] = (Paragraph) aastyle[i].clone();
        }        
    }
    
    public void setIndexList(ArrayList list) {
        this.indexList = list;
    }

    public ArrayList getIndexList() {
        return this.indexList;
    }

    /**
     * Before cells are removed, gathers the list groups of every hidden cell named in ranges into
     * indexList so textRemoved can renumber them. Each ranges row is {row, first cell, last cell},
     * and rows and cells are visited from last to first.
     */
    public void gatherSelection(CellCursor cursor, int[][] ranges) {
        // Suspended, or paused outside recording: indexList is cleared so a later textRemoved does
        // not renumber stale groups.
        if (this.suspended || (!this.document.isRecording() && this.paused)) {
            this.indexList = null;
            return;
        }

        // A read-only document leaves indexList as it was.
        if (!DocumentHelper2.isEditable(this.document)) {
            return;
        }
        
        int length = ranges.length;
        this.indexList = null;
        // indexList is reset once here and then accumulated across all rows and cells.
        for (int c = length - 1; c >= 0; c--) {
            ContainerNode docObj = cursor.getRow(ranges[c][0]);
            int start = ranges[c][1];
            int end = ranges[c][2];
            for (int p = end; p >= start; p--) {
                if (docObj != null) {
                    PageLayout cell = docObj.getChild(p);
                    // Only cells whose isVisible is false contribute their character range.
                    if (cell != null && ! cell.isVisible()) {
                        long cursor1 = cell.getStart();
                        long cursor2 = cell.getEnd();
                        TextRun start_run = this.document.getLeafElement(cursor1);
                        if (start_run != null) {
                            // collectGroups receives the current list and returns the list to
                            // keep, so groups from earlier cells are carried forward.
                            this.indexList = ListNumbering.collectGroups(this.document, cursor1, cursor2, this.indexList);
                        }
                    }
                }

            }
        }

        if (this.indexList == null) {
            return;
        }
        
        // While recording, the gathered list is handed to a BorderUndo command so the change can
        // be replayed.
        if (this.document.isRecording()) {
            this.document.fireCommand(new BorderUndo(this, this.indexList, true));
        }
    }

    /**
     * Runs before length characters at start are removed and stores in indexList the groups whose
     * numbering the removal will affect; textRemoved consumes the list afterwards.
     */
    @Override
    public void prepareRemove(long start, long length) {
        // Same early exit as gatherSelection: suspension, or a pause outside recording, discards
        // any pending group list.
        if (this.suspended || (!this.document.isRecording() && this.paused)) {
            this.indexList = null;
            return;
        }
        
        if (!DocumentHelper2.isEditable(this.document)) {
            return;
        }
        
        // end is one past the last removed character; for start 40 and length 3 it is 43.
        long end = start + length;

        // No run at start means nothing can be numbered there, so the pending list is dropped.
        TextRun start_run = this.document.getLeafElement(start);
        if (start_run == null) {
            this.indexList = null;
            return;
        }
        long start_run_start = start_run.getLength(this.document);
        long start_run_end = start_run_start + start_run.getStartOffset(this.document);
        TextRun end_run = null;
        
        // The paragraph at start reaches beyond the removal. The removal then counts only if it
        // begins at the start of the paragraph at end and stops on that paragraph's last
        // character, and outside list mode that character must be '\f'; any other removal inside a
        // paragraph clears indexList and returns.
        if (start_run_end > end) {
            end_run = this.document.getLeafElement(end);
            if (end_run == null) {
                return;
            }
            
            long end_run_end = end_run.getStartOffset(this.document);
            start_run_start = end_run.getLength(this.document);

            if (start != end_run_end || end != end_run_end
                    + start_run_start - 1
                    || (! this.listMode) && this.document.getText(end, 1)
                            .charAt(0) != '\f') {
                this.indexList = null;
                return;
            }
        }
        
        // A one-character removal from a paragraph longer than one character only looks at
        // neighbouring paragraphs; start_run_start holds a paragraph length at this point, not an
        // offset. Longer removals gather every group in [start, end) through collectGroups.
        if (length == 1 && start_run_start > 1) {
            if (this.indexList == null) {
                this.indexList = new ArrayList();
            }
            
            if (end_run == null) {
                end_run = this.document.getLeafElement(end);
            }
            
            // In list mode only the paragraph after the removal matters. If the run at end begins
            // right after the removed character and ends before the area end, the run that follows
            // it is taken instead.
            if (this.listMode) {
                long end_run_end = end_run.getEndOffset(this.document);
                if (this.listMode && end_run.getStartOffset(this.document) == start + length
                        && end_run_end < this.document
                                .getAreaEnd(start)) {
                    end_run = this.document.getLeafElement(end_run_end);
                }
                
                int style = this.sheetContext.getListId(end_run);
                if (EditorHelper.isValidGroup(this.document, style)) {
                    EditorHelper.addUnique(this.indexList, style);
                }
            } else if (end_run != null) {
                int style = this.sheetContext.getListId(start_run);
                if (EditorHelper.isValidGroup(this.document, style)) {
                    EditorHelper.addUnique(this.indexList, style);
                }
                style = this.sheetContext.getListId(end_run);
                if (EditorHelper.isValidGroup(this.document, style)) {
                    EditorHelper.addUnique(this.indexList, style);
                }
            }
        } else {
            // collectGroups appends to the existing list, so groups gathered by an earlier
            // gatherSelection are kept.
            this.indexList = ListNumbering.collectGroups(this.document, start, end, this.indexList);
        }
        
        if (this.document.isRecording()) {
            this.document.fireCommand(new BorderUndo(this, this.indexList, true));
        }
    }

    /**
     * Writing one character at start changes the attributes of the paragraph that holds it,
     * replacing them with ListNumbering's basic style set; the length argument is returned
     * unchanged.
     */
    @Override
    public long resetAttributesAt(long start, long length) {
        AttributeSet2 info = ListNumbering.createBasicStyleSet();
        this.document.setParagraphAttributes(start, 1, info);
        return length;
    }

    /**
     * Copy hook. When canFormat accepts the range it stores the group ids on the filter,
     * buildRangeIndexes copies those groups into the clipboard door data and returns one row per
     * group, and the loop records one number object per paragraph that lies wholly inside the
     * range. Both paths return null; all results travel on the viewfilter.
     */
    @Override
    public int[][] copyRange(DocumentModel doc, long start, long length,
            ViewFilter viewfilter) {
        if (canFormat(doc, start, length, viewfilter)) {
            int[][] range = buildRangeIndexes(doc, start, viewfilter);
            ArrayList entries = new ArrayList();
            viewfilter.setRanges(range);
            
            // An empty range still covers one character, so a caret at 100 gives end 101.
            long end = start + Math.max(1, length);
            CellCursor docobj = (start < 0) ? null : doc.obtainCursor(start);
            CellCursor lastNode = docobj;
            long pos = (docobj != null) ? docobj.getOffset() : start;
            // Number objects are gathered paragraph by paragraph while the running end position
            // pos stays below end.
            while (docobj != null && pos < end) {
                TextRun run = docobj.getRun();
                pos += run.getLength(doc);
                // A paragraph that would end past end stops the walk unrecorded. Example:
                // paragraphs at 0 (length 10) and 10 (length 20) with start 0 and length 15 give
                // end 15; pos becomes 10, so the first is recorded, then 30, so the walk stops.
                if (pos > end) {
                    if (docobj != null) {
                        lastNode = docobj;
                    }
                    break;
                }
                entries.add(getNumberObject(run, viewfilter.getDoorPool()));
                docobj = docobj.next();
                if (docobj != null) {
                    lastNode = docobj;
                }
            }
            
            // Only the last cursor reached is released; the walk ends with either the stopping
            // paragraph or the last one visited.
            CellCursor.release(lastNode);
            viewfilter.setNumberObjects(entries);
            return null;
        } 
        return null;
    }

    /**
     * Cut stores exactly the same list data on the filter as copy.
     */
    @Override
    public int[][] cutRange(DocumentModel doc, long start, long length,
            ViewFilter viewfilter) {
        return copyRange(doc, start, length, viewfilter);
    }

    /**
     * Paste hook. Each copied group (one per range row, matched to the document group ids in
     * listGroups) is mapped to a group of this document, and the list ids of the pasted paragraphs
     * are rewritten. Paste mode 0 works per level through applyNewStyles; other modes rebuild
     * whole groups through addGroupStyle and remapCells.
     */
    @Override
    public void pasteRange(DocumentModel doc, long start, long length,
            ViewFilter viewfilter) {
        // The same three document types that canFormat refuses are skipped here as well.
        int docType = doc.getDocType();
        if (docType == 15 || docType == 16 || docType == 17) {
            return;
        }

        int[] referenceIndexes = ((WpViewFilter) viewfilter).listGroups;
        int[][] range = viewfilter.getRanges();
        if (range == null || referenceIndexes == null) {
            return;
        }
        
        // Only as many entries as both arrays hold are processed; for 3 range rows and 2 group
        // ids, 2 groups are pasted.
        int entryCount = Math.min(range.length, referenceIndexes.length);
        if (entryCount == 0) {
            return;
        }
        
        boolean multiCell = ((entryCount == 1) ? true : false);
        int sharedStyleIdx = -1;
        if (multiCell && sharedStyleIdx < 0) {
            multiCell = false;
        }
        
        // The source door is the clipboard door whose id buildRangeIndexes wrote into column 2 of
        // each row, namely the copying document's door-data size.
        DoorData sourceDoor = viewfilter.getDoorPool().getDoorData(range[0][2]);
        DoorData doordata = doc.getDocument();
        // Theme palette and color map of the clipboard content; applyColorMap uses them to turn
        // theme font colors of the levels into fixed RGB colors.
        int colorMapIdentity = viewfilter.getThemeIndex();
        int colorMapIndex = viewfilter.getThemeDoorId();
        ColorPalette palette1 = (ColorPalette) viewfilter.resolve(colorMapIndex, 1, 36,
                colorMapIdentity);
        int[] colormap = (int[]) viewfilter.getObject(colorMapIndex, 1, 126,
                viewfilter.getColorMapIndex());
        ArrayList newEntries = new ArrayList();
        int selMode = viewfilter.getPasteMode();
        // Mode 0 gathers five remap entries per pasted level (source group, level, group style,
        // level style, and -1 for the not-yet-created target group) and leaves the creation of
        // groups to applyNewStyles.
        if (selMode == 0) {
            ArrayList remapEntries = new ArrayList();
            for (int a = 0; a < entryCount; ++a) {
                ParagraphStub psty = (ParagraphStub) viewfilter.resolve(range[a][2], range[a][0], range[a][3], range[a][4]);
                int styleIdx = findGroupById(doordata, psty);
                // Outside list mode, a group whose list id already exists in this document is
                // reused as is; with no match, or in list mode, the group and its levels are
                // copied from the clipboard door.
                boolean copyStyles = (styleIdx != -1 && !this.listMode) ? false : true;
                ParagraphStub newStyle = null;
                if (copyStyles) {
                    newStyle = (ParagraphStub) DoorsUtil.copyObject(psty, sourceDoor, -1, doordata, -1, 0);
                } else {
                    newStyle = (ParagraphStub) CellLookup.getValueAt(doordata, range[a][3], styleIdx);
                }
                int linkedGroup = psty.getLinkedGroup();
                // In list mode the pasted group is unlinked, unshared and marked single-level
                // (isFlagBit6 decides between one level and nine everywhere else), with low nibble
                // 4.
                if (this.listMode) {
                    newStyle.setLinkedGroup(-1);
                    newStyle.setShared(false);
                    newStyle.setFlagBit6(true);
                    newStyle.setLowNibble((byte) 4);
                } else if (linkedGroup >= 0) {
                    ParagraphStub linkStyle = (ParagraphStub) viewfilter.resolve(range[a][2], range[a][0], range[a][3], linkedGroup);
                    int linkIdx = findGroupById(doordata, linkStyle);
                    if (linkIdx == -1) {
                        linkIdx = DoorsUtil.copyEntry(sourceDoor, range[a][3], linkedGroup, doordata, range[a][3], -1, 0);
                        int levels = linkStyle.isFlagBit6() ? 1 : 9;
                        for (int p52 = 0; p52 < levels; ++p52) {
                            doordata.setValue(53 + p52, linkIdx, DoorsUtil.copyObject(sourceDoor.getValue(53 + p52, linkedGroup), sourceDoor, -1, doordata, -1, 0));
                        }
                        
                    }
                    newStyle.setLinkedGroup(linkIdx);
                }
                
                // The flag of the group as stored in this document decides how many levels are
                // processed, so a list-mode paste always handles just level 0.
                int levelCount = newStyle.isFlagBit6() ? 1 : 9;
                for (int p53 = 0; p53 < levelCount; ++p53) {
                    Paragraph g = null;
                    if (copyStyles) {
                        g = (Paragraph) DoorsUtil.copyObject(viewfilter.resolve(range[a][2], range[a][0], 53 + p53, range[a][4]), sourceDoor, -1, doordata, -1, 536870912);
                    } else {
                        g = (Paragraph) CellLookup.getValueAt(doordata, 53 + p53, styleIdx);
                    }
                    applyColorMap(palette1, g, colormap);
                    // prepareLevel stamps each level style with its own level number before it is
                    // queued.
                    ListNumbering.prepareLevel(null, g, (byte) p53);
                    // The remap key uses the document group id from listGroups, which matches the
                    // list ids the pasted paragraphs still carry.
                    remapEntries.add(Integer.valueOf(referenceIndexes[a]));
                    remapEntries.add(Integer.valueOf(p53));
                    remapEntries.add(newStyle);
                    remapEntries.add(g);
                    remapEntries.add(Integer.valueOf(-1));
                }
            }
            
            // The remap list holds five entries per level, so size / 5 is the number of levels
            // queued; exactly one level passes sharedStyleIdx, more pass -1 so every paragraph
            // gets its own mapped group.
            applyNewStyles(doc, start, length, (remapEntries.size() / 5 == 1) ? sharedStyleIdx : -1, remapEntries, newEntries);
        } else {
            // Non-zero paste modes rebuild each group with all its levels and register it with
            // addGroupStyle, which returns an existing slot when a group with the same non-zero
            // list id is already stored; remapCells then rewrites the pasted paragraphs.
            ParagraphStub[] paragraphStubs = new ParagraphStub[entryCount];
            int[] resultIds = new int[entryCount];
            for (int j = 0; j < entryCount; ++j) {
                ParagraphStub parastyle = (ParagraphStub) viewfilter.resolve(range[j][2], range[j][0], range[j][3], range[j][4]);
                int paraStyleMatch = findGroupById(doordata, parastyle);
                // Same reuse rule as in mode 0: reuse only outside list mode and only when a group
                // with the same list id exists.
                boolean shouldCreate = (paraStyleMatch != -1 && !this.listMode) ? false : true;
                if (shouldCreate) {
                    paragraphStubs[j] = (ParagraphStub) DoorsUtil.copyObject(parastyle, sourceDoor, -1, doordata, -1, 0);
                } else {
                    paragraphStubs[j] = (ParagraphStub) CellLookup.getValueAt(doordata, range[j][3], paraStyleMatch);
                }
                int linkedGroup = parastyle.getLinkedGroup();
                if (this.listMode) {
                    paragraphStubs[j].setLinkedGroup(-1);
                    paragraphStubs[j].setShared(false);
                } else if (linkedGroup >= 0) {
                    ParagraphStub parastyle7 = (ParagraphStub) viewfilter.resolve(range[j][2], range[j][0], range[j][3], linkedGroup);
                    int m4 = findGroupById(doordata, parastyle7);
                    if (m4 == -1) {
                        m4 = DoorsUtil.copyEntry(sourceDoor, range[j][3], linkedGroup, doordata, range[j][3], -1, 0);
                        int length6 = parastyle7.isFlagBit6() ? 1 : 9;
                        for (int s4 = 0; s4 < length6; ++s4) {
                            doordata.setValue(53 + s4, m4, DoorsUtil.copyObject(sourceDoor.getValue(53 + s4, linkedGroup), sourceDoor, -1, doordata, -1, 0));
                        }
                        
                    }
                    paragraphStubs[j].setLinkedGroup(m4);
                }

                int levelCount = paragraphStubs[j].isFlagBit6() ? 1 : 9;
                Paragraph[] paras = new Paragraph[levelCount];
                for (int paraIdx = 0; paraIdx < levelCount; ++paraIdx) {
                    Object g9 = null;
                    if (shouldCreate) {
                        g9 = DoorsUtil.copyObject(viewfilter.resolve(range[j][2], range[j][0], 53 + paraIdx, range[j][4]), sourceDoor, -1, doordata, -1, 0);
                    } else {
                        g9 = CellLookup.getValueAt(doordata, 53 + paraIdx, paraStyleMatch);
                    }
                    paras[paraIdx] = (Paragraph) g9;
                    applyColorMap(palette1, paras[paraIdx], colormap);
                }
                
                // resultIds is parallel to referenceIndexes, which is how remapCells finds the new
                // id for each old group id.
                int newStyleId = addGroupStyle(doc, paragraphStubs[j], paras);
                if (multiCell) {
                    newStyleId = sharedStyleIdx;
                }
                
                resultIds[j] = newStyleId;
                newEntries.add(Integer.valueOf(newStyleId));
            }
            
            // remapCells rewrites only paragraphs inside [start, start + length).
            remapCells(doc, start, length, referenceIndexes, resultIds);
        }

        // Only when the story kind at start is 5 are the new groups recorded for undo and
        // renumbered, starting at the paste position.
        if (EditUtil.getStoryKind(start) == 5) {
            long[] selection = { start };
            if (newEntries != null && doc.isRecording()) {
                doc.fireCommand(new BorderUndo(this, selection, newEntries, (byte) 2, false, false));
            }
            
            // inListUpdate is true only during this renumber call.
            this.inListUpdate = true;
            renumber(newEntries, false, selection, false);
            this.inListUpdate = false;
        }
    }

    // Resolves a theme font color into a fixed RGB color and fills in the level flag from the bold/italic keys.
    protected static void applyColorMap(ColorPalette palette, Paragraph p9, int[] colormap) {
        if (p9 == null) {
            return;
        }
        
        short[] pstyle = p9.getTabStops();
        // Key -7 holds a theme color index; when the palette exists it is replaced by a fixed RGB
        // value under key -303, and it is removed even when the palette yields no color.
        if (palette != null && StyleUtil.hasKey(pstyle, -7)) {
            Color fontColor = palette.getMappedColor(colormap, ThemeColorUtil.getColorIndex(pstyle, -7));
            pstyle = StyleUtil.removeAttr(pstyle, -7);
            if (fontColor != null) {
                pstyle = StyleUtil.putAttr(pstyle, -303, fontColor.getRGB());
            }
        } 
        // An existing -58 value is kept. Otherwise key 106 is checked after 107, so with both
        // present -58 ends as 0, and with only 107 it is 1.
        if (!StyleUtil.hasKey(pstyle, -58)) {
            if (StyleUtil.hasKey(pstyle, 107)) {
                pstyle = StyleUtil.putAttr(pstyle, -58, 1);
            }
            if (StyleUtil.hasKey(pstyle, 106)) {
                pstyle = StyleUtil.putAttr(pstyle, -58, 0);
            }
        } 
        p9.setTabStops(pstyle);
    }

    /**
     * Points every paragraph in [start, start + length) whose group appears in refPositions at the
     * group id stored at the same index of newStylesIds. The level is left unchanged; only the
     * list id is merged into the run's attributes, and all changes are committed once at the end.
     */
    protected void remapCells(DocumentModel doc, long start, long length, int[] refPositions, int[] newStylesIds) {
        long end = start + length;
        CellCursor docobj = (start < 0) ? null : doc.obtainCursor(start);
        CellCursor lastNode = docobj;
        // ListCellFormatter instances read group and level straight from raw keys -10 and -54 and
        // ignore the group when key -312 equals 1; this class asks the style manager and treats
        // removed lists as having no group.
        boolean isList = this instanceof ListCellFormatter;
        while (docobj != null) {
            TextRun run = docobj.getRun();
            if (run == null) {
                break;
            }
            long pos = docobj.getOffset();
            if   (pos >= end) {
                break;
            }
            docobj = docobj.next();
            if (docobj != null) {
                lastNode = docobj;
            }
            
            AttributeSet2 info = new AttributeSet2(run, doc);
            int style = -1;
            byte levelIdx = -1;
            // Level is read only once a group id has been found, so a paragraph without a group
            // keeps level -1 and is skipped below.
            if (isList) {
                short[] pstyle = info.getRawAttributes(doc);
                boolean hasKey = false;
                if (StyleUtil.hasKey(pstyle, -312)) {
                    hasKey = StyleUtil.getValue(pstyle, -312) == 1;
                }
                
                if (!hasKey && StyleUtil.hasKey(pstyle, -10)) {
                    style = StyleUtil.getValue(pstyle, -10);
                }
                
                if (style >= 0 && StyleUtil.hasKey(pstyle, -54)) {
                    levelIdx = (byte) StyleUtil.getValue(pstyle, -54);
                }
            } else {
                style = (this.sheetContext.isListRemoved(info)) ? -1 : this.sheetContext.getListId(info);
                levelIdx = (style < 0) ? -1 : this.sheetContext.getListLevel(info);
            }
            
            // Example: refPositions {4, 9} and newStylesIds {12, 15} turn a paragraph of group 9
            // into group 15 and leave groups 4 and 9 only where they are pasted paragraphs.
            if (levelIdx >= 0 && style >= 0) {
                int refIdx = ListNumbering.indexOf(style, refPositions);
                if (refIdx != -1) {
                    AttributeSet2 target = new AttributeSet2();
                    this.sheetContext.setListId(target, newStylesIds[refIdx]);
                    int oldId = run.getCachedAttr();
                    // The attribute id of the run is replaced only when merging produced a
                    // different id, which avoids a needless write.
                    int newId = this.sheetContext.mergeAttributes(run, null, target);
                    if (oldId != newId) {
                        run.setAttributeId(newId, doc);
                    }
                    
                }
            }
            
        }
        // Release the last cursor, then commit all merged attributes in a single step.
        CellCursor.release(lastNode);
        
        this.sheetContext.commit();
    }

    /**
     * For each pasted paragraph whose (group, level) pair has a remap entry, creates the target
     * group on first use and points the paragraph at it, or at selectedId when that is not -1. The
     * new group is built from one level style only, so paragraphs are moved to level 0.
     */
    private void applyNewStyles(DocumentModel doc, long start, long length, int selectedId, ArrayList remapEntries, ArrayList newEntries) {
        long end = start + length;
        CellCursor docobj = (start < 0) ? null : doc.obtainCursor(start);
        CellCursor lastNode = docobj;
        while (docobj != null) {
            TextRun run = docobj.getRun();
            if (run == null) {
                break;
            }
            // Paragraphs starting at or after end stop the walk, so only those beginning inside
            // the pasted range are changed.
            if (docobj.getOffset() >= end) {
                break;
            }
            docobj = docobj.next();
            if (docobj != null) {
                lastNode = docobj;
            }
            
            AttributeSet2 info = new AttributeSet2(run, doc);
            // A paragraph whose list is marked removed is treated as having no group and is left
            // alone.
            int oldId = (this.sheetContext.isListRemoved(info)) ? -1 : this.sheetContext.getListId(info);
            byte levelIdOld = (oldId < 0) ? (byte) -1 : this.sheetContext.getListLevel(info);
            if (levelIdOld >= 0 && oldId >= 0) {
                int mapIdx = findEntryIndex(oldId, levelIdOld, remapEntries);
                if (mapIdx != -1) {
                    int newId = ((Integer) remapEntries.get(mapIdx * 5 + 4)).intValue();
                    if (newId == -1) {
                        ParagraphStub linkStyle = (ParagraphStub) remapEntries.get(mapIdx * 5 + 2);
                        Paragraph[] linkParas = new Paragraph[] { (Paragraph) remapEntries.get(mapIdx * 5 + 3) };
                        // For levels other than 0 the group style is cloned and its list id set to
                        // 0, so addGroupStyle gives it a fresh random id and a slot of its own
                        // instead of matching the source group.
                        if (levelIdOld != 0) {
                            linkStyle = (ParagraphStub) linkStyle.clone();
                            linkStyle.setListId(0);
                        }
                        
                        newId = addGroupStyle(doc, linkStyle, linkParas);
                        // Storing the new index in slot 4 lets later paragraphs with the same pair
                        // reuse it; three pasted paragraphs of group 7 at level 2 create one
                        // group, not three. Each new id is also reported through newEntries for
                        // undo and renumbering.
                        remapEntries.set(mapIdx * 5 + 4, Integer.valueOf(newId));
                        newEntries.add(Integer.valueOf(newId));
                    }                        
                    AttributeSet2 target = new AttributeSet2();
                    // The level is reset to 0 only when it differs, matching the single level
                    // style of the new group.
                    this.sheetContext.setListId(target, (selectedId == -1) ? newId : selectedId);
                    if (levelIdOld != 0) {
                        this.sheetContext.setListLevel(target, (byte) 0);
                    }                        
                    int prevId = run.getCachedAttr();
                    int nextId = this.sheetContext.mergeAttributes(run, null, target);
                    if (prevId != nextId) {
                        run.setAttributeId(nextId, doc);
                    }
                    
                }
            }      
        }
        CellCursor.release(lastNode);
        
        this.sheetContext.commit();
    }

    // Entries are stored five at a time: group, level, group style, level style, new group index.
    private int findEntryIndex(int i, byte levelIdx, ArrayList remapEntries) {
        // The return value is an entry number, not a list position; callers multiply by 5 and add
        // the field offset, for example mapIdx * 5 + 4 for the new group index.
        int count = remapEntries.size() / 5;
        for (int idx = 0; idx < count; ++idx) {
            if (i == ((Integer) remapEntries.get(idx * 5)).intValue() && levelIdx == ((Integer) remapEntries.get(idx * 5 + 1)).intValue()) {
                return idx;
            }
        }
        
        return -1;
    }
    /**
     * Decides whether a copy should carry list data: never for document types 15 to 17 or in shape
     * mode, only inside a table or a list range, and only when ListNumbering.getGroups finds at
     * least one group. On success the group ids are stored on the filter as listGroups, which
     * buildRangeIndexes and pasteRange read later.
     */
    private static boolean canFormat(DocumentModel doc, long start, long length, ViewFilter viewfilter) {
        int docType = doc.getDocType();
        if (docType == 15 || docType == 16 || docType == 17) {
            return false;
        }
        
        if (TableUtil.isInTable(doc, start) || ListNumbering.isListRange(doc, start, length)) {
            if (! ShapeUtil.inShapeMode) {
                // params follows the selection layout used across this class: a count of 1 in slot
                // 0 and the start/end pair in slots 2 and 3.
                long[] params = new long[] { 1, 0, start, start + length };
                int[] referenceIndexes = ListNumbering.getGroups(doc, params);
                if (referenceIndexes == null || referenceIndexes.length < 1) {
                    return false;
                }
                
                ((WpViewFilter) viewfilter).listGroups = referenceIndexes;
                return true;
            } 
            return false;
        } 
        return false;
    }
    
    /**
     * Copies group groupIdx of doc into the clipboard door (looked up with the door-data size as
     * its id) and returns the clipboard index. Level styles that refer to a paragraph style by
     * sequence number store the style name and its attribute-table index instead, and the original
     * sequence numbers are appended to levelRefStyles.
     */
    public static int createStyleFromCell(DocumentModel doc, int groupIdx, ViewFilter viewfilter, ArrayList levelRefStyles) {

        if (groupIdx < 0) {
            return -1;
        }

        DoorData doordata = doc.getDocument();
        int prevRvRefId = doordata.size();
        int groupStyleSec = 52;
        int paraStyleSec = 53;
        DoorData clpdoordata = viewfilter.getDoorPool().getDoorData(prevRvRefId);
        ParagraphStub parastyle = (ParagraphStub) CellLookup.getValueAt(doordata, groupStyleSec, groupIdx);

        boolean copyStyles;

        // copyStyles is true exactly when the document type does not support shared styles; then a
        // new clipboard entry is always made, never reused.
        copyStyles = DocTypeUtil.supportsSharedStyles(doc.getDocType()) ? false : true;

        int styleIdx = findGroupById(clpdoordata, parastyle);
        int oldRefCount = parastyle.getLinkedGroup();

        boolean isNew = (styleIdx != -1 && !copyStyles) ? false : true;
        // A new entry is made unless shared styles are supported and a group with the same list id
        // is already in the clipboard door.
        if (isNew) {
            styleIdx = DoorsUtil.copyEntry(doordata, groupStyleSec, groupIdx, clpdoordata, groupStyleSec, -1, 0);
            AttrStyleManager sheetContext = (AttrStyleManager) doc.getStyleManager();
            int c9 = parastyle.isFlagBit6() ? 1 : 9;
            AttrTable at_attrs = clpdoordata.getBinder().getAttrTable();
            for (int i = 0; i < c9; ++i) {
                Paragraph para = (Paragraph) DoorsUtil.copyObject(doordata.getValue(paraStyleSec + i, groupIdx), doordata, -1, clpdoordata, -1, 0);
                // The clone is stored before its fields are rewritten, so the name and index set
                // below end up in the stored clipboard entry.
                para = (Paragraph) para.clone();
                clpdoordata.setValue(paraStyleSec + i, styleIdx, para);  

                // A negative sequence means the level refers to no paragraph style, and it is
                // copied unchanged.
                int styleIndex = para.getSequence();
                if (styleIndex >= 0) {
                    String psty_name = (styleIndex >= 0) ? sheetContext.getStyleName(styleIndex) : null;
                    int pstyle = at_attrs.indexOf(psty_name, 536870966);
                    para.setSequence(-1);
                    para.setStyleName(psty_name);
                    para.setStyleNameIndex(pstyle);
                    if (levelRefStyles != null)
                        levelRefStyles.add(Integer.valueOf(styleIndex));
                } 
            } 
        } 

        // With shared styles, a linked group is also made present in the clipboard (copied with
        // one or nine levels when missing), and the clipboard copy is pointed at its index.
        if (!copyStyles) {
            if (oldRefCount >= 0) {
                ParagraphStub oldStyle = (ParagraphStub) CellLookup.getValueAt(clpdoordata, groupStyleSec, styleIdx);
                ParagraphStub orgStyle = (ParagraphStub) CellLookup.getValueAt(doordata, groupStyleSec, oldRefCount);
                int oldIdx = findGroupById(clpdoordata, orgStyle);
                if (oldIdx == -1) {
                    int refCount = 1;
                    oldIdx = DoorsUtil.copyEntry(doordata, groupStyleSec, oldRefCount, clpdoordata, groupStyleSec, -1, 0);
                    refCount = orgStyle.isFlagBit6() ? 1 : 9;
                    for (int i = 0; i < refCount; ++i) {
                        clpdoordata.setValue(paraStyleSec + i, oldIdx, DoorsUtil.copyObject(doordata.getValue(paraStyleSec + i, oldRefCount), doordata, -1, clpdoordata, -1, 0));
                    } 
                } 
                
                oldStyle.setLinkedGroup(oldIdx);
            } 
        }
        
        return styleIdx;
    }

    /**
     * Negative group ids give -1 without touching either document.
     */
    public static int copyStyleIndex(DocumentModel srcDoc, int groupIdx, DocumentModel tarDoc) {
        if (groupIdx < 0) {
            return -1;
        }
        
        return copyStyleBetween(srcDoc, groupIdx, tarDoc);
    }

    /**
     * Reverse of createStyleFromCell: turns clipboard group groupIdx into a group of doc and
     * returns its index. Level style names or attribute-table indices become this document's style
     * sequence numbers, and theme colors become fixed ones. If a group with matching levels
     * already exists, its index is returned before anything is copied.
     */
    public static int createStyleFromSelection(DocumentModel doc, int groupIdx, ViewFilter g, long sortLocale, int applyDirection) {
        if (groupIdx < 0) {
            return -1;
        }
        
        DoorData doordata = doc.getDocument();
        int prevRvRefId = g.getDoorId();
        DoorData clpdoordata = g.getDoorPool().getDoorData(prevRvRefId);
        AttrTable at_attrs = clpdoordata.getBinder().getAttrTable();
        int groupStyleSec = 52;
        ParagraphStub parastyle = (ParagraphStub) g.resolve(prevRvRefId, 1, groupStyleSec, groupIdx);
        AttrStyleManager sheetContext = (AttrStyleManager) doc.getStyleManager();        
        int c9 = parastyle.isFlagBit6() ? 1 : 9;
        Paragraph[] tarParas = new Paragraph[c9];

        int m = g.getThemeIndex();
        int rt = g.getThemeDoorId();
        ColorPalette theme = (ColorPalette) g.resolve(rt, 1, 36, m);
        int[] colormap = (int[]) g.resolve(rt, 1, 126, g.getColorMapIndex());

        boolean copyStyles;

        copyStyles = DocTypeUtil.supportsSharedStyles(doc.getDocType()) ? false : true;

        // Level styles sit at keys 53 onward, written here as groupStyleSec + 1 + level; each is
        // cloned before being changed so the clipboard entry stays intact.
        for (int p52 = 0; p52 < c9; ++p52) {
            Paragraph srcStyle = (Paragraph) g.resolve(prevRvRefId, 1, groupStyleSec + 1 + p52, groupIdx);
            srcStyle = (Paragraph) srcStyle.clone();
            tarParas[p52] = srcStyle;
            // A style name takes precedence over an attribute-table index. With neither, a
            // single-level group takes applyDirection as its sequence when that is not -1.
            int pstyle = srcStyle.getStyleNameIndex();
            if (srcStyle.getStyleName() != null) {
                int psty_id = sheetContext.getStyleIndex(srcStyle.getStyleName());
                srcStyle.setSequence(psty_id);
                srcStyle.setStyleName(null);
            } else if (pstyle != -1) {
                int psty_id = sheetContext.getStyleIndex((String) at_attrs.getAttrs(536870966, pstyle));
                srcStyle.setSequence(psty_id);
                srcStyle.setStyleNameIndex(-1);
            } else if (applyDirection != -1 && c9 == 1) {
                srcStyle.setSequence(applyDirection);
            } 
            applyColorMap(theme, srcStyle, colormap);
        } 
        
        // ListNumbering.findGroup compares the prepared level styles against the stored groups, so
        // a repeated paste of the same list reuses its group.
        int styleIdx = ListNumbering.findGroup(doc, tarParas);
        if (styleIdx >= 0) {
            return styleIdx;
        }

        styleIdx = findGroupById(doordata, parastyle);

        // Same reuse rule as on copy: reuse only when shared styles are supported and a group with
        // this list id exists; otherwise copy the group entry and every level from the clipboard
        // door.
        boolean isNew = (styleIdx != -1 && !copyStyles) ? false : true;
        ParagraphStub newStyle;
        if (isNew) {
            newStyle = (ParagraphStub) DoorsUtil.copyObject(parastyle, clpdoordata, -1, doordata, -1, 0);
        } else {
            newStyle = (ParagraphStub) CellLookup.getValueAt(doordata, groupStyleSec, styleIdx);
        }
        
        for (int p52 = 0; p52 < c9; ++p52) {
            if (isNew) {
                tarParas[p52] = (Paragraph) DoorsUtil.copyObject(tarParas[p52], clpdoordata, -1, doordata, -1, 0);
            } else {
                tarParas[p52] = (Paragraph) CellLookup.getValueAt(doordata, groupStyleSec + 1 + p52, styleIdx);
            } 
        }
        
        int oldRefCount = parastyle.getLinkedGroup();
        // Without shared styles the new group is unlinked, unshared, single-level and given low
        // nibble 4; with them, a linked group is found or copied so the link points at a slot of
        // this document.
        if (copyStyles) {
            newStyle.setLinkedGroup(-1);
            newStyle.setShared(false);
            newStyle.setFlagBit6(true);
            newStyle.setLowNibble((byte) 4);
        } else if (oldRefCount >= 0) {
            ParagraphStub oldStyle = (ParagraphStub) g.resolve(prevRvRefId, 1, groupStyleSec, oldRefCount);
            int oldIdx = findGroupById(doordata, oldStyle);
            if (oldIdx == -1) {
                int refCount = 1;
                oldIdx = DoorsUtil.copyEntry(clpdoordata, groupStyleSec, oldRefCount, doordata, groupStyleSec, -1, 0);
                refCount = oldStyle.isFlagBit6() ? 1 : 9;
                for (int i = 0; i < refCount; ++i) {
                    doordata.setValue(groupStyleSec + 1 + i, oldIdx, DoorsUtil.copyObject(clpdoordata.getValue(groupStyleSec + 1 + i, oldRefCount), clpdoordata, -1, doordata, -1, 0));
                } 
            } 
            
            newStyle.setLinkedGroup(oldIdx);
        } 
        
        // Setting list id 0 makes addGroupStyle assign a fresh random id and a free slot, so the
        // copy never merges with an existing group.
        if (copyStyles) {
            newStyle.setListId(0);
        }
        
        return addGroupStyle(doc, newStyle, tarParas);
    }

    
    /**
     * Maps source group oldIdx to a target group and writes it into attrs under key -10, or
     * removes keys -10 and -54 when there is none. sourceIndices and targetIndices are parallel
     * lists that grow by one on every call, so a repeated source reuses its earlier target.
     * Example: calls with 4, 4 and -1 leave sources [4, 4, -1], targets [t, t, -1] and run
     * createStyleFromSelection once.
     */
    public static short[] applyMappedIndex(DocumentModel g,
            WpViewFilter notiStyle, int oldIdx, short[] attrs,
            ArrayList sourceIndices, ArrayList targetIndices,
            int notiLevel) {
        int tarIdx = -1;
        if (oldIdx >= 0) {
            int index = -1;
            int sz = sourceIndices.size();
            for (int i = 0; i < sz; ++i) {
                if (((Integer) sourceIndices.get(i)).intValue() == oldIdx) {
                    index = i;
                    break;
                } 
            } 
            // The source is appended even when it was found, which keeps both lists the same
            // length for the lookup by position.
            sourceIndices.add(Integer.valueOf(oldIdx));
            if (index == -1) {
                tarIdx = createStyleFromSelection(g, oldIdx, notiStyle, 0, notiLevel);
            } else {
                tarIdx = ((Integer) targetIndices.get(index)).intValue();
            } 
        } else {
            sourceIndices.add(Integer.valueOf(-1));
        } 
        targetIndices.add(Integer.valueOf(tarIdx));
        if (tarIdx >= 0) {
            attrs = StyleUtil.putAttr(attrs, -10, tarIdx);
        } else {
            attrs = StyleUtil.removeAttr(StyleUtil.removeAttr(attrs, -10), -54);
        } 
        return attrs;
    }

    /**
     * Copies group groupIdx from srcDoc into tarDoc and returns its index there. Level style
     * sequence numbers are translated by name: the source name is looked up in the target style
     * manager. When tarDoc already holds a group with matching levels, that index is returned
     * unchanged.
     */
    public static int copyStyleBetween(DocumentModel srcDoc, int groupIdx, DocumentModel tarDoc) {
        if (groupIdx < 0) {
            return -1;
        }
        
        DoorData srcDoordata = srcDoc.getDocument();
        DoorData tarDoordata = tarDoc.getDocument();
        int groupStyleSec = 52;
        int paraStyleSec = 53;
        ParagraphStub parastyle = (ParagraphStub) CellLookup.getValueAt(srcDoordata, groupStyleSec, groupIdx);
        int c9 = parastyle.isFlagBit6() ? 1 : 9;
        Paragraph[] srcParas = new Paragraph[c9];
        Paragraph[] tarParas = new Paragraph[c9];
        AttrStyleManager srcSheetContext = (AttrStyleManager) srcDoc.getStyleManager();
        AttrStyleManager tarSheetContext = (AttrStyleManager) tarDoc.getStyleManager();
        for (int i = 0; i < c9; ++i) {
            srcParas[i] = (Paragraph) CellLookup.getValueAt(srcDoordata, paraStyleSec + i, groupIdx);
            Paragraph srcStyle = srcParas[i];
            tarParas[i] = (Paragraph) srcStyle.clone();
            Paragraph tarStyle = tarParas[i];
            // Negative sequences refer to no paragraph style and are kept as they are.
            int pstyle = tarStyle.getSequence();
            if (pstyle < 0) {
                continue;
            }
            
            String psty_name = srcSheetContext.getStyleName(pstyle);
            int psty_id = tarSheetContext.getStyleIndex(psty_name);
            tarStyle.setSequence(psty_id);
        } 
        
        // A match is decided on the translated levels, so lists that refer to styles with the same
        // names in both documents count as equal.
        int styleIdx = ListNumbering.findGroup(tarDoc, tarParas);
        if (styleIdx >= 0) {
            return styleIdx;
        }
        // After registering a clone of the group style, each level slot is written with a
        // door-data copy of the source level made by DoorsUtil.copyObject.
        ParagraphStub tarStyle = (ParagraphStub) parastyle.clone();
        styleIdx = addGroupStyle(tarDoc, tarStyle, tarParas);
        for (int i = 0; i < c9; ++i) {
            tarDoordata.setValue(paraStyleSec + i, styleIdx, DoorsUtil.copyObject(srcParas[i], srcDoordata, -1, tarDoordata, -1, 536870912));
        } 
        return styleIdx;
    }

    /**
     * For every group id in listGroups, makes sure a copy of the group, its levels and any linked
     * group exists in the clipboard door, then returns one row of seven ints per group, or null
     * without a filter or group list. pasteRange reads column 2 as the door id, column 3 as the
     * table key and column 4 as the group index.
     */
    private static int[][] buildRangeIndexes(DocumentModel doc, long start, ViewFilter viewfilter) {
        if (viewfilter == null) {
            return null;
        }
        
        int groupStyleSec = 52;
        int[] groupIndexes = ((WpViewFilter) viewfilter).listGroups;
        if (groupIndexes == null) {
            return null;
        }
        
        int c9 = groupIndexes.length;
        ParagraphStub[] parastyles = new ParagraphStub[c9];
        // The clipboard door id is the size of this document's door data at the time of the copy.
        int rvrefid = doc.getDocument().size();
        ArrayList mixedIndexes = new ArrayList();
        int paraStyleSec = 53;

        DoorData doordata = doc.getDocument();
        DoorData clpdoordata = viewfilter.getDoorPool().getDoorData(rvrefid);

        boolean copyStyles;

        copyStyles = DocTypeUtil.supportsSharedStyles(doc.getDocType()) ? false : true;

        // With shared styles, a group already present in the clipboard under the same list id is
        // reused; otherwise the group entry is copied, and its levels are copied further below.
        for (int i = 0; i < c9; ++i) {
            parastyles[i] = (ParagraphStub) CellLookup.getValueAt(doordata, groupStyleSec, groupIndexes[i]);
            int styleIdx = findGroupById(clpdoordata, parastyles[i]);

            boolean isNew = (styleIdx != -1 && !copyStyles) ? false : true;
            if (isNew) {
                styleIdx = DoorsUtil.copyEntry(doordata, groupStyleSec, groupIndexes[i], clpdoordata, groupStyleSec, -1, 0);
            }
            
            // Three values per group are queued here and read back in the same order when the rows
            // are built.
            mixedIndexes.add(Integer.valueOf(3932160));
            mixedIndexes.add(Integer.valueOf(groupStyleSec));
            mixedIndexes.add(Integer.valueOf(styleIdx));
            int oldRefCount = parastyles[i].getLinkedGroup();
            // The clipboard copy is pointed at the clipboard index of its linked group, copying
            // that group with one or nine levels when it is missing.
            if (! copyStyles && oldRefCount >= 0) {
                ParagraphStub oldStyle = (ParagraphStub) CellLookup.getValueAt(clpdoordata, groupStyleSec, styleIdx);
                ParagraphStub orgStyle = (ParagraphStub) CellLookup.getValueAt(doordata, groupStyleSec, oldRefCount);
                int oldIdx = findGroupById(clpdoordata, orgStyle);
                if (oldIdx == -1) {
                    int refCount = 1;
                    oldIdx = DoorsUtil.copyEntry(doordata, groupStyleSec, oldRefCount, clpdoordata, groupStyleSec, -1, 0);
                    refCount = orgStyle.isFlagBit6() ? 1 : 9;
                    for (int p = 0; p < refCount; ++p) {
                        clpdoordata.setValue(paraStyleSec + p, oldIdx, DoorsUtil.copyObject(doordata.getValue(paraStyleSec + p, oldRefCount), doordata, -1, clpdoordata, -1, 268435456));
                    } 
                } 
                
                oldStyle.setLinkedGroup(oldIdx);
            } 
            
            if (isNew) {
                int refCount = parastyles[i].isFlagBit6() ? 1 : 9;
                for (int p = 0; p < refCount; ++p) {
                    clpdoordata.setValue(paraStyleSec + p, styleIdx, DoorsUtil.copyObject(doordata.getValue(paraStyleSec + p, groupIndexes[i]), doordata, -1, clpdoordata, -1, 0));
                }
            } 
        } 
        
        // Example: a nine-level group placed at clipboard slot 3 while the document's door size is
        // 5 gives the row {1, 3932160, 5, 52, 3, 61, -1}, since column 5 is 52 plus the level
        // count of 9.
        int[][] indexes = new int[c9][7];
        int j = 0;
        for (int i = 0; i < c9; ++i) {
            int refCount = parastyles[i].isFlagBit6() ? 1 : 9;
            indexes[i][0] = 1;
            indexes[i][1] = ((Integer) mixedIndexes.get(j++)).intValue();
            indexes[i][2] = rvrefid;
            indexes[i][3] = ((Integer) mixedIndexes.get(j++)).intValue();
            indexes[i][4] = ((Integer) mixedIndexes.get(j++)).intValue();
            indexes[i][5] = indexes[i][3] + refCount;
            indexes[i][6] = -1;
        } 
        return indexes;
    }

    /**
     * Builds what copy records for one paragraph. A picture bullet gives its path with '/'
     * separators; otherwise ListNumbering produces the number, and empty text gives null, an Image
     * is returned as is, and text becomes a styled object copied into the target pool.
     */
    @Override
    public Object getNumberObject(TextRun run, DoorPool info) {
        AttrStyleManager sheetContext = (AttrStyleManager) this.document
                .getStyleManager();
        int oldIdx = sheetContext.getListId(run);
        byte levelIdx = (oldIdx < 0) ? (byte) -1 : sheetContext
                .getListLevel(run);
        int[] numIndexes = sheetContext.getLevelPositions(run, levelIdx);
        Paragraph paragh = (oldIdx >= 0 && levelIdx >= 0)
                ? (Paragraph) CellLookup.getValueAt(this.document
                        .getDocument(), 52 + 1 + levelIdx, oldIdx)
                : null;
        // Only level styles of paragraphs that have both a group and a level are looked up; other
        // paragraphs skip straight to ListNumbering.
        if (paragh != null && paragh.isWrapped()) {
            String picPath = paragh.getPicturePath();
            boolean isAbsolutePic = paragh.isAutoPicture();
            // Both replacements are needed: the first turns the platform separator into '/', the
            // second also turns any remaining backslash into '/', so "img\dot.png" becomes
            // "img/dot.png" on every platform.
            picPath = picPath.replace(File.separatorChar, '/');
            if (picPath.indexOf('\\') != -1) {
                picPath = picPath.replace('\\', '/');
            }
            
            // Relative picture paths are prefixed with the application base path, which gets '/'
            // separators as well.
            if (!isAbsolutePic) {
                String configBase = AppPaths.getBasePath().replace(File.separatorChar, '/');
                picPath = configBase + picPath;
            }
            
            return picPath;
        } 
        
        // numIndexes holds the paragraph's stored numbers for its level, which decide the text
        // produced.
        Object numberObject = ListNumbering.getNumberObject(this.document, oldIdx,
                levelIdx, numIndexes);
        // Images need no attribute handling and are returned directly, as is a null result.
        if (numberObject == null || numberObject instanceof Image) {
            return numberObject;
        }
        
        String numString = (String) numberObject;
        if (numString.length() == 0) {
            return null;
        }
        
        AttributeSet2 runInfo = ListNumbering.getParagraphAttrs(this.document, oldIdx, levelIdx, run);
        // A theme font color (key -7) is resolved to a fixed color so the copied number looks the
        // same without the theme.
        if (runInfo.hasAttribute(-7)) {
            int colorAuto = sheetContext.getThemeColorIndex(runInfo);
            int themeIdx = TextFormatUtils.getThemeIndex(this.document, run);
            SheetContext dwcontext = ShapeUtil.getContext(this.document);
            ThemeInfo themeInfo = null;
            ColorPalette theme;
            // With a sheet context the palette is read from its door at key 36 for the run's theme
            // index together with that theme's color map; otherwise the application context
            // palette is used without a color map.
            if (dwcontext != null) {
                DoorData doordata = dwcontext.getDocument();
                themeInfo = dwcontext.getTheme();
                theme = (ColorPalette) doordata.getValue(36, themeIdx);
            } else {
                theme = AppContext2.findContext(null).getThemePalette();
            }

            Color fontColor = null;
            if (theme != null) {
                // Indices 0 to 11 go through the palette; any other value, or a missing palette,
                // falls back to the fixed color stored under key -303.
                if (colorAuto >= 0 && colorAuto <= 11) {
                    fontColor = theme.getMappedColor(themeInfo == null ? null : themeInfo.getColorMap(), colorAuto);
                } else {
                    fontColor = sheetContext.getColor303(runInfo);
                }
            } else {
                fontColor = sheetContext.getColor303(runInfo);
            } 
            if (fontColor != null) {
                sheetContext.setColor(runInfo, fontColor);
            }
        } 
        // The number text is built with the level's attributes and copied into the target pool
        // with DoorsUtil's document copy, so it stays valid apart from this document.
        return Document2.copyTo(TextEditUtil.buildNumberText(this.document, runInfo, numString.toCharArray()),
                this.document.getAttributeSource(), -1, info, -1, 0);
    }

    /**
     * After an insertion, renumbers the list groups next to it. Empty inserts, loading,
     * suspension, a pause outside recording, read-only documents and the three listed event types
     * are ignored, as are insertions that checkRange rejects.
     */
    @Override
    public void textInserted(TextEvent event) {
        long length = event.getLength();
        if (length <= 0) {
            return;
        }
        
        if (this.suspended || ((WpDocument) this.document).isLoading()
                || (!this.document.isRecording() && this.paused)) {
            return;
        }
        
        if (!DocumentHelper2.isEditable(this.document)) {
            return;
        }
        
        // Events of types 128, 256 and 512 never trigger renumbering.
        switch (event.getType()) {
        case 128:
        case 256:
        case 512:
            return;
        }
        
        long start = event.getOffset();
        // Insertions inside a longer paragraph are ignored unless they fill it from its start to
        // its last character.
        if (! checkRange(event, start, length)) {
            return;
        }
        
        ArrayList tempIndices = null;
        // A one-character insert adds the groups of the paragraph holding the new character and of
        // the one at start + 1; longer inserts gather every group in the inserted span.
        if (length == 1) {
            TextRun run = this.document.getLeafElement(start + length);
            int style = (run == null) ? -1 : this.sheetContext.getListId(run);
            if (EditorHelper.isValidGroup(this.document, style)) {
                if (tempIndices == null) {
                    tempIndices = new ArrayList();
                }
                EditorHelper.addUnique(tempIndices, style);
            }
            
            run = this.document.getLeafElement(start);
            style = (run == null) ? -1 : this.sheetContext.getListId(run);
            if (EditorHelper.isValidGroup(this.document, style)) {
                if (tempIndices == null) {
                    tempIndices = new ArrayList();
                }
                EditorHelper.addUnique(tempIndices, style);
            }
        } else {
            // The renumber starts at the insertion point; with no groups found renumber returns at
            // once.
            tempIndices = ListNumbering.collectGroups(this.document, start, start + length, tempIndices);
        }
        
        renumber(tempIndices, false, new long[] { start }, true);
    }

    /**
     * Accepts an insertion when the paragraph at start ends no later than the insertion does.
     * Otherwise it must begin at the start of the paragraph at end and stop at its last character,
     * and outside list mode that character must be '\f'.
     */
    private boolean checkRange(TextEvent event, long start, long length) {
        long end = start + length;
        TextRun run = this.document.getLeafElement(start);
        if (run == null) {
            return false;
        }
        
        // Example: a paragraph [40, 51) with '\f' at 50 accepts an insertion of 10 at 40 (end 50
        // equals 51 - 1) but rejects one of 3 at 42, since 42 is not the paragraph start.
        if (run.getEndOffset(this.document) > end) {
            TextRun end_run = this.document.getLeafElement(end);
            if (end_run == null) {
                return false;
            }
            
            long end_run_end = end_run.getStartOffset(this.document);
            long end_run_start = end_run.getEndOffset(this.document);
            
            // The variable names are swapped: end_run_end holds the start offset and end_run_start
            // the end offset.
            if (start != end_run_end || end != end_run_start - 1
                    || (! this.listMode) && this.document.getText(end, 1)
                            .charAt(0) != '\f') {
                return false;
            } 
        } 
        return true;
    }

    /**
     * After a removal, renumbers the groups that prepareRemove or gatherSelection gathered, or,
     * failing those, the group ids carried in event property 0.
     */
    @Override
    public void textRemoved(TextEvent event) {
        long length = event.getLength();
        long start = event.getOffset();
        
        Object para = event.getProperty(2);
        // The early return needs all of: not suspended, a non-empty removal, not list mode, and
        // either no pending groups with no event property 2, or a pause outside recording. A
        // suspended formatter therefore still renumbers here.
        if (!this.suspended && length > 0 && !this.listMode
                && ((this.indexList == null || this.indexList.size() == 0) && para == null
                        || !this.document.isRecording() && this.paused)) {
            return;
        }
        
        // Event property 0 is only consulted when nothing was gathered beforehand.
        if (this.indexList == null) {
            int[] styleIndices = (int[]) event.getProperty(0);
            if (styleIndices != null && styleIndices.length > 0) {
                this.indexList = new ArrayList();
                for (int i = 0; i < styleIndices.length; ++i) {
                    EditorHelper.addUnique(this.indexList, styleIndices[i]);
                }
            }
        }
        
        renumber(this.indexList, true, new long[] { start }, true);
        // Clearing the list afterwards keeps the next removal from renumbering these groups again.
        this.indexList = null;
    }

    /**
     * After attribute changes, renumbers the affected groups, but only when the event flags carry
     * bit 17 or bit 20, the document is editable and event property 2 is Boolean true.
     */
    @Override
    public void attributesChanged(TextEvent event) {

        // A negative length, suspension, the busy flag or a pause outside recording ends the call;
        // the busy test is what keeps this class's own attribute writes from re-entering here.
        if (!(event.getLength() >= 0) || this.suspended
                || this.busy 
                || ((!this.document.isRecording()) && this.paused)) {
            return;
        }
        
        // Bit 20 marks an outline update and also counts as a delayed change.
        final int mappedOperation = event.getFlags();
        final boolean outlineUpdate = ((mappedOperation & 1 << 20) != 0);
        boolean delayed = ((mappedOperation & 1 << 17) != 0 || outlineUpdate);

        if (!delayed) {
            return;
        }
        
        if (!DocumentHelper2.isEditable(this.document)) {
            return;
        }
        
        // Property 2 must be present and true; a missing value returns quietly, and any type other
        // than Boolean would fail the cast.
        Object src = event.getProperty(2);
        if (src == null) {
            return;
        }
        
        if (! ((Boolean) src).booleanValue()) {
            return;
        }
        
        // Outline updates go to outlineChanged instead of being renumbered here.
        if (outlineUpdate) {
            outlineChanged(true);
            return;
        }
        
        long length = event.getLength();
        long start = event.getOffset();
        
        int[] temp = null;
        int[] styleIndices = (int[]) event.getProperty(0);
        if (styleIndices != null) {
            temp = styleIndices;
        }
        
        // Groups come from event property 0 and from ListNumbering.getChangedGroups over the
        // changed range, merged without duplicates; with neither, indexList stays null and
        // renumber does nothing.
        int[] tempIndices = null;
        tempIndices = ListNumbering.getChangedGroups(this.document, start, length);

        ArrayList indexList = null;
        if ((temp != null && temp.length > 0)
                || (tempIndices != null && tempIndices.length > 0)) {
            indexList = new ArrayList();
            if (temp != null) {
                for (int i = 0; i < temp.length; ++i) {
                    EditorHelper.addUnique(indexList, temp[i]);
                }             
            }
            
            if (tempIndices != null) {
                for (int i = 0; i < tempIndices.length; ++i) {
                    EditorHelper.addUnique(indexList, tempIndices[i]);
                }     
            }
        } 
        
        // The local indexList shadows the field, so the pending removal list is not touched.
        renumber(indexList, false, new long[] { start }, true);
    }

    @Override
    public void textUpdated(TextEvent textevent) {
    }

    /**
     * Applies the group with revision tracking switched off and puts the previous tracker state
     * back afterwards; level -1 lets each paragraph keep its own level.
     */
    @Override
    public void applyList(TextEditor editor, long[] selection, ParagraphStub paraStyle, Paragraph[] paragraphs) {
        RevisionTracker tracker = ((WpDocument) this.document).getRevisionTracker();
        boolean wasEnabled = tracker.isEnabled();
        tracker.setEnabled(false);
        applyListLevel(editor, (byte) -1, selection, paraStyle, paragraphs);
        tracker.setEnabled(wasEnabled);
    }

    /**
     * Registers the group as a new entry (force), links its paragraph styles, then assigns group
     * and level to every paragraph of each selection range and stores numbers computed before the
     * attributes change.
     */
    public void applyListLevel(TextEditor editor, byte orgLevel, long[] selection, ParagraphStub paraStyle,
            Paragraph[] paragraphs) {
        
        // With force true registerGroup never matches by list id, so the group always goes into a
        // free slot.
        int new_groupId = registerGroup(paraStyle, paragraphs, true);
        updateLinkedStyles(paragraphs, new_groupId, false);
        // selection[0] is the range count; range s occupies selection[2s] and selection[2s + 1].
        int scount = (int) selection[0];
        for (int s = 1; s <= scount; ++s) {
            long start = selection[2 * s];
            long ns = this.document.getStoryType(start);
            // Each range is clipped to the end of its story; an empty range is widened to one
            // character so the caret's paragraph is included.
            long end = Math.min((long) this.document.getAreaEnd(start),
                    selection[2 * s + 1]);
            if (end == start) {
                ++end;
            }
            
            CellCursor docobj = (start < 0) ? null : this.document.obtainCursor(start);
            CellCursor lastNode = docobj;
            while (docobj != null) {
                TextRun run = docobj.getRun();
                if (run == null) {
                    break;
                }

                long pos = docobj.getOffset();
                if   (pos >= end) {
                    break;
                }
                docobj = docobj.next();
                if (docobj != null) {
                    lastNode = docobj;
                }
                
                // Only a positive orgLevel overrides the paragraph's level, so orgLevel 0 behaves
                // like -1: a paragraph at level 2 stays at level 2.
                byte levelIdx = (orgLevel > 0) ? orgLevel : this.sheetContext
                        .getListLevel(run);
                if (this.listMode) {
                    levelIdx = 0;
                } else if (levelIdx < 0) {
                    levelIdx = 0;
                }

                // All but the last character of the paragraph is written, at least one: a
                // 12-character paragraph gets 11.
                long length = Math.max(1, run.getLength(this.document) - 1);
                AttributeSet2 info = new AttributeSet2();
                
                // Numbers are computed from earlier paragraphs of the group before the new
                // attributes are written, then stored on the run below.
                int[] numIndexes = computeNumbers(paraStyle, paragraphs, new_groupId, levelIdx, pos, this.sheetContext.getRefId(run), ns, 1);
                              
                this.sheetContext.setListRemoved(info, false);
                int p = paragraphs[levelIdx].getSequence();
                // When the level style is linked to a paragraph style p and the whole group is
                // being applied, a paragraph not already in style p gets that style through
                // setRangeFlags and Integer.MIN_VALUE with level -1 in place of a group; a
                // paragraph already in it gets group and level directly.
                if (p > -1 && orgLevel < 0) {
                    if (this.sheetContext.getStyleIndex(run) != p) {
                        this.document.setRangeFlags(pos, length, p);
                        this.sheetContext.setListId(info, Integer.MIN_VALUE);
                        this.sheetContext.setListLevel(info, (byte) -1);
                    } else {
                        this.sheetContext.setListId(info, new_groupId);
                        this.sheetContext.setListLevel(info, levelIdx);
                    }
                } else {
                    // Without a linked paragraph style the group and level are written directly
                    // and, outside list mode, indents are reset and tabs shifted by the level's
                    // tab offset.
                    this.sheetContext.setListId(info, new_groupId);
                    this.sheetContext.setListLevel(info, levelIdx);
                    if (!this.listMode) {
                        resetIndents(run, info, paragraphs[levelIdx].getTabOffsetValue());
                    }

                }
                this.document.setParagraphAttributes(pos, length, info);
                
                // The number array computed above is stored on the run for this level.
                ListNumbering.setLevelPositions(run, numIndexes, levelIdx);
            } 

            CellCursor.release(lastNode);
        } 
    }

    /**
     * Entry point for applying a list format to the selection. It reads the selection's list
     * state, forces apply mode 2 for a selection without lists and without a group, or for mixed
     * lists, and then either replaces an existing group in place or registers a new one before
     * applyToParagraphs writes the paragraphs.
     */
    @Override
    public void applyListFormat(TextEditor editor, long[] selection, ParagraphStub paraStyle, Paragraph[] paragraphs, boolean reuse, int applyMode, DocSettingsHolder paras) {

        RevisionTracker tracker = ((WpDocument) this.document).getRevisionTracker();
        boolean wasEnabled = tracker.isEnabled();
        tracker.setEnabled(false);

        // Without given settings they are derived from the selection by BorderDialogHelper.
        if (paras == null) {
            paras = BorderDialogHelper.getSettings(editor, selection, this.listMode);
        }

        boolean hasList = paras.hasList();
        boolean mixed = paras.isMixed();
        boolean inList = paras.isInList();

        int groupIndex = -1;
        if (!mixed && inList) {
            groupIndex = paras.getGroupIndex();
        }

        // Example: a mixed selection always gets mode 2; a selection with no list and no group
        // index also gets mode 2.
        if (!hasList) {
            if (groupIndex < 0) {
                applyMode = 2;
            }
        } else if (mixed) {
            applyMode = 2;
        }

        int new_groupId;
        int existing = findGroupById(this.document.getDocument(), paraStyle);
        // In-place replacement needs all of: not mixed, a stored group with the same list id,
        // reuse requested and mode 0; the group keeps its index and undo is recorded by
        // replaceGroupStyle.
        if (!mixed && existing >= 0 && reuse && applyMode == 0) {
            new_groupId = existing;
            replaceGroupStyle(editor, existing, paraStyle, paragraphs);
        } else {
            // Otherwise a new group is registered; reuse false passes force true, so a new slot is
            // always used.
            new_groupId = registerGroup(paraStyle, paragraphs, !reuse);
            updateLinkedStyles(paragraphs, new_groupId, false);
        } 

        applyToParagraphs(selection, paras, paraStyle, paragraphs, new_groupId, reuse, applyMode);
        tracker.setEnabled(wasEnabled);
    }

    /**
     * Writes group new_groupId to every paragraph of each selection range and renumbers
     * afterwards. The level comes from the settings when the selection is not mixed, otherwise
     * from each paragraph; the two queueListUpdate calls bracket the change.
     */
    public void applyToParagraphs(long[] selection, DocSettingsHolder paras, ParagraphStub paraStyle, Paragraph[] paragraphs,
            int new_groupId, boolean delete, int applyMode) {
        boolean hasList = paras.hasList();
        boolean mixed = paras.isMixed();
        boolean inList = paras.isInList();
        int groupIndex = -1;
        byte level = -1;
        if (!mixed) {
            if (inList) {
                groupIndex = paras.getGroupIndex();
            }
            
            level = paras.getLevel();
        } 

        if (!hasList) {
            if (groupIndex < 0) {
                applyMode = 2;
            }
        } else if (mixed) {
            applyMode = 2;
        } 

        // A group style with low nibble 0 always keeps each paragraph's own level;
        // applyMultiLevelList sets exactly that.
        if (paraStyle.getLowNibble() == 0) {
            level = -1;
        }
        
        // indices starts with the new group and collects every old group and linked group met
        // below, so lists the paragraphs leave are renumbered too.
        ArrayList indices = new ArrayList();
        EditorHelper.addUnique(indices, new_groupId);
        long[] paraSelection = selectionStarts(this.document, selection);
        // The first queueListUpdate call (true) opens the update before any attribute changes; the
        // matching call with false at the end closes it.
        ListNumbering.queueListUpdate(this.document, this, paraSelection, indices, true, true);
        // The first range is clipped to the story of selection[2]; later ranges use the story of
        // their own start.
        long paraEnd = this.document.getAreaEnd(selection[2]);
        try {
            // busy stays raised during the writes and is cleared in finally, so attributesChanged
            // ignores these writes even if one of them throws.
            this.busy = true;
            int scount = (int) selection[0];
            for (int s = 1; s <= scount; ++s) {
                long start = selection[2 * s];
                long end = s == 1 ? paraEnd : this.document.getAreaEnd(start);
                end = Math.min(end, selection[2 * s + 1]);
                if (end == start) {
                    ++end;
                }
                
                CellCursor docobj = (start < 0) ? null : this.document.obtainCursor(start);
                CellCursor lastNode = docobj;
                while (docobj != null) {
                    TextRun run = docobj.getRun();
                    if (run == null) {
                        break;
                    }
                    
                    long pos = docobj.getOffset();

                    if   (pos >= end) {
                        break;
                    }
                    
                    docobj = docobj.next();
                    if (docobj != null) {
                        lastNode = docobj;
                    }

                    // The paragraph's current group, and the group it is linked to, are queued
                    // before the paragraph is overwritten.
                    int sep = this.sheetContext.getListId(run);
                    EditorHelper.addUnique(indices, sep);
                    int sep2 = -1;
                    ParagraphStub paraInfo = (ParagraphStub) CellLookup.getValueAt(this.document
                            .getDocument(), 52, sep);
                    if (paraInfo != null) {
                        sep2 = paraInfo.getLinkedGroup();
                        EditorHelper.addUnique(indices, sep2);
                    }
                    
                    // A level from the settings overrides the paragraph's own level; list mode and
                    // negative levels become 0.
                    byte levelIdx = (level >= 0) ? level : this.sheetContext.getListLevel(run);
                    if (this.listMode) {
                        levelIdx = 0;

                    } else if (levelIdx < 0) {
                        levelIdx = 0;
                    } 
                    
                    long length = Math.max(1, run.getLength(this.document) - 1);
                    AttributeSet2 info = new AttributeSet2();
                    this.sheetContext.setListRemoved(info, false);

                    // Same rule as in applyListLevel, except a linked paragraph style is applied
                    // regardless of level: paragraphs not yet in style p get the style and
                    // Integer.MIN_VALUE instead of the group.
                    int p = paragraphs[levelIdx].getSequence();

                    if (p > -1) {
                        if (this.sheetContext.getStyleIndex(run) != p) {
                            this.document.setRangeFlags(pos, length, p);
                            this.sheetContext.setListId(info, Integer.MIN_VALUE);
                            this.sheetContext.setListLevel(info, (byte) -1);
                        } else {
                            this.sheetContext.setListId(info, new_groupId);
                            this.sheetContext.setListLevel(info, levelIdx);
                        }
                    } else {
                        this.sheetContext.setListId(info, new_groupId);
                        this.sheetContext.setListLevel(info, levelIdx);
                        if (!this.listMode) {
                            resetIndents(run, info, paragraphs[levelIdx].getTabOffsetValue());
                        }

                    }
                    this.document.setParagraphAttributes(pos, length, info);
                } 
                CellCursor.release(lastNode);
            } 
        } finally {
            this.busy = false;
        }

        // Renumbering starts from each range start, one position per range.
        long[] rg = new long[(int) selection[0]];
        for (int k = 1; k <= rg.length; ++k) {
            rg[k - 1] = selection[2 * k];
        }

        renumber(indices, false, rg, true);
        
        // Closes the update opened at the beginning with the now complete indices list.
        ListNumbering.queueListUpdate(this.document, this, paraSelection, indices, false, true);
    }

    /**
     * Numbers are zero-based (a first item gets new int[9]), so a paragraph at level 0 whose first
     * number is 0 is the first item of its list. For that item the whole list's indent is shifted;
     * any other paragraph changes level.
     */
    @Override
    public void shiftLevel(TextEditor editor, long[] selection, boolean forward) {
        TextRun cursor = this.document.getLeafElement(selection[2]);
        if (cursor == null) {
            return;
        }
        
        int style = this.sheetContext.getListId(cursor);
        byte levelIdx = (style < 0) ? (byte) -1 : this.sheetContext.getListLevel(cursor);
        int[] numberIdx = this.sheetContext.getLevelPositions(cursor, levelIdx);
        // A null number array also leads to a level change.
        if (levelIdx == 0 && numberIdx != null && numberIdx[0] == 0) {
            shiftIndent(editor, style, selection[2], forward);
        } else {
            shiftParagraphLevel(style, selection, forward);
        } 
    }

    /**
     * Recomputes the stored numbers of every paragraph that belongs to one of the given groups,
     * from each selection position to the end of its story. Group and level styles are read once
     * per group; a paragraph matches a group directly or through its linked group via
     * findGroupIndex. Returns at once without a selection, without groups, or when no run exists
     * at selection[0].
     */
    @Override
    public void renumber(ArrayList indices, boolean force, long[] selection, boolean generateEvent) {
        if (selection == null || indices == null || indices.size() == 0) {
            return;
        }
        
        TextRun cursor = this.document.getLeafElement(selection[0]);
        if (cursor == null) {
            return;
        }
        
        // uniqueStories reduces the positions to one per story, so each story is walked once.
        selection = uniqueStories(this.document, selection);

        // Only the outermost call raises and clears busy, so a nested call from inside an apply
        // loop leaves the caller's flag set.
        boolean top = ! this.busy;
        try {
            if (top) {
                this.busy = true;
            }
            int size = indices.size();

            // Parallel arrays indexed like indices; a group id without a stored group style gets a
            // null style and linked id -1 and is skipped later.
            int[] oldGroupIndices = new int[size];
            ParagraphStub[] newParaStyles = new ParagraphStub[size];
            Paragraph[][] newParas = new Paragraph[size][];
            int[] oldRefCounts = new int[size];
            for (int i = 0; i < size; ++i) {
                oldGroupIndices[i] = ((Integer) indices.get(i)).intValue();
                newParaStyles[i] = (ParagraphStub) CellLookup.getValueAt(this.document
                        .getDocument(), 52, oldGroupIndices[i]);
                if (newParaStyles[i] != null) {
                    oldRefCounts[i] = newParaStyles[i].getLinkedGroup();
                    int c9 = newParaStyles[i].isFlagBit6() ? 1 : 9;
                    newParas[i] = new Paragraph[c9];
                    for (int j = 0; j < c9; ++j) {
                        newParas[i][j] = (Paragraph) CellLookup.getValueAt(this.document
                                .getDocument(), 53 + j, oldGroupIndices[i]);
                    } 
                } else {
                    oldRefCounts[i] = -1;
                } 
            } 
            // Each story is walked from its selection position to the area end, because a change
            // can shift the numbers of every later paragraph of the list.
            for (int sc = 0; sc < selection.length; ++sc) {
                long start = selection[sc];
                long ns = this.document.getStoryType(start);
                long end = this.document.getAreaEnd(start);
                long limit = -1;
                CellCursor docobj = (start < 0) ? null : this.document.obtainCursor(start);
                CellCursor lastNode = docobj;
                while (docobj != null) {
                    TextRun run = docobj.getRun();
                    if (run == null) {
                        break;
                    }
                    
                    long pos = docobj.getOffset();
                    if (pos >= end) {
                        break;
                    }
                    
                    docobj = docobj.next();
                    if (docobj != null) {
                        lastNode = docobj;
                    }
                    
                    int oldGroupId = this.sheetContext.getListId(run);
                    byte levelIdx = (oldGroupId < 0) ? (byte) -1 : this.sheetContext
                            .getListLevel(run);
                    // Paragraphs without a group or level are passed over, as are those whose
                    // group is not being renumbered.
                    boolean handled = (levelIdx >= 0 && oldGroupId >= 0);
                    int groupIdx = (!handled) ? -1 : ListNumbering.findGroupIndex(this.document, oldGroupId, oldGroupIndices, oldRefCounts);

                    if (groupIdx == -1 || newParaStyles[groupIdx] == null) {
                        continue;
                    }
                    
                    // limit moves to the end of each matched paragraph (the next cursor position,
                    // or the run end at the story end), so after the walk it marks the end of the
                    // last renumbered paragraph.
                    limit = (docobj != null && docobj.getRun() != null) ? docobj.getOffset() : run.getEndOffset(this.document);
                    
                    // Paragraphs for which getParagraphFlag returns 0 get no number.
                    int len = ListNumbering.getParagraphFlag(this.document, run, pos, limit);
                    if (len == 0) {
                        continue;
                    }
                    
                    int[] numIndexes = computeNumbers(newParaStyles[groupIdx], newParas[groupIdx], oldGroupIndices[groupIdx], levelIdx, pos, this.sheetContext.getRefId(run), ns, len);
                    
                    // Storing each result before moving on lets the backward search in
                    // findPreviousNumbers for the next paragraph see the fresh values, so the
                    // numbers chain forward: 0, 1, 2 and so on.
                    ListNumbering.setLevelPositions(run, numIndexes, levelIdx);
                    
                    // The cached number display is cleared so it is rebuilt from the new numbers.
                    ListNumbering.setNumberCache(run, null, 8);
                } 
                
                CellCursor.release(lastNode);
                this.sheetContext.commit();
                // Nothing is refreshed for a story with no renumbered paragraph. Example: a walk
                // from 200 whose last match ends at 480 refreshes and reports 280 characters.
                if (limit != -1) {
                    if (((WpDocument) this.document).isLayoutActive()) {
                        ViewRefresher.refreshRange(this.document, selection[sc], limit - selection[sc]);
                    }
                    
                    if (generateEvent && !this.suppressEvents) {
                        ChartRefresh event = new ChartRefresh(this.document, selection[sc], limit - selection[sc], 4, 131072);
                        ((WpDocument) this.document).fireChangedUpdate(event);
                    } 
                } 
            } 
        } finally {
            if (top) {
                this.busy = false;
            }
        } 
    }

    /**
     * Renumbers from caret_dot to the end of its story with the cached forward pass of
     * renumberRange. The cache exists only during the call and clearCache always runs in finally.
     */
    @Override
    public void renumberParagraph(long caret_dot) {
        boolean top = ! this.busy;
        try {
            this.createCacheList();
            if (top) {
                this.busy = true;
            }
            
            // The range is {caret position, area end}, the pair renumberRange expects.
            long storyEnd = this.document.getAreaEnd(caret_dot);
            long[] range = {caret_dot, storyEnd};
            renumberRange(range);
            this.sheetContext.commit();
        } finally {
            // The cache is dropped before busy is cleared, even when the walk throws.
            this.clearCache();
            if (top) {
                this.busy = false;
            }
        } 
    }

    // Copies the stored numbers of each list paragraph into its attribute keys.
    protected boolean storeNumbers(long[] range) {
        CellCursor docobj = (range[0] < 0) ? null : this.document.obtainCursor(range[0]);
        CellCursor lastNode = docobj;
        try {
            while (docobj != null) {
                TextRun run = docobj.getRun();
                if (run == null) {
                    return true;
                }
                
                // Returns true when it runs out of runs and false when it reaches range[1]; the
                // caller does not read the result.
                if (docobj.getOffset() >= range[1]) {
                    return false;
                }
                
                docobj = docobj.next();
                if (docobj != null) {
                    lastNode = docobj;
                }
                
                short[] attrs = run.getCellRef();
                if (attrs == null) {
                    continue;
                }
                
                int[] numIndexes = this.sheetContext.getStoredNumbers(run);
                if (numIndexes == null) {
                    continue;
                }
                
                short[] attrs2 = (short[]) attrs.clone();
                // Key 32735 is always removed, including from paragraphs that are not in a list.
                attrs2 = StyleUtil.removeAttr(attrs2, 32735);
                int groupId = this.sheetContext.getListId(run);
                byte levelId = (groupId < 0) ? (byte) -1 : this.sheetContext.getListLevel(run);
                if (levelId < 0 || groupId < 0) {
                    run.setAttrs(attrs2);
                    continue;
                }
                
                // Levels 0 up to the paragraph's level get keys 16372 + level and deeper ones are
                // removed. Example: level 1 with numbers [3, 2, ...] writes 16372 = 3 and 16373 =
                // 2 and removes keys 16374 to 16380.
                for (int i = 0; i < levelId + 1; ++i) {
                    attrs2 = StyleUtil.putAttr(attrs2, 16372 + i, numIndexes[i]);
                } 
                
                for (int i = levelId + 1; i < 9; ++i) {
                    attrs2 = StyleUtil.removeAttr(attrs2, 16372 + i);
                } 
                run.setAttrs(attrs2);
            } 
            
            return false;
        } finally {
            CellCursor.release(lastNode);
        } 
    }
    /**
     * Forward-only renumbering that uses the cache: each group entry remembers the first (slot 3)
     * and the latest (slot 4) paragraph seen in this walk. The next paragraph of that group
     * derives its numbers from the latest one with nextNumbers; only when that gives null does
     * computeNumbers search backwards.
     */
    private boolean renumberRange(long[] range) {
        // passMode 0 turns the walk into copying stored numbers into attribute keys.
        if (this.passMode == 0) {
            return storeNumbers(range);
        }

        long prevPageStart = range[0];
        CellCursor docobj = (range[0] < 0) ? null : this.document.obtainCursor(range[0]);
        CellCursor lastNode = docobj;

        int minimumGap = 1;
        try {
            while (docobj != null) {
                TextRun run = docobj.getRun();
                if (run == null) {
                    return true;
                }
                
                long pos = docobj.getOffset();
                if   (pos >= range[1]) {
                    return false;

                }

                docobj = docobj.next();
                if (docobj != null) {
                    lastNode = docobj;
                }
                
                int oldGroupId = this.sheetContext.getListId(run);
                byte levelIdx = (oldGroupId < 0) ? (byte) -1 : this.sheetContext.getListLevel(run);
                if (levelIdx < 0 || oldGroupId < 0) {
                    continue;
                }

                // Groups without a stored group style have no cache entry and their paragraphs are
                // skipped.
                ArrayList paraInfo = getCacheEntry(oldGroupId);
                if (paraInfo == null) {
                    continue;
                }

                ParagraphStub parastyle = (ParagraphStub) paraInfo.get(1);
                Paragraph[] paras = (Paragraph[]) paraInfo.get(2);

                int[] oldIndices = null;
                TextRun prevOpenRun = (TextRun) paraInfo.get(3);
                TextRun lastRun = (TextRun) paraInfo.get(4);
                // The first paragraph of the group in this walk becomes slot 3, the lower bound of
                // later backward searches.
                if (prevOpenRun == null) {
                    paraInfo.set(3, run);
                }
                
                paraInfo.set(4, run);

                // The first paragraph of a group met in the walk gets an all-zero array.
                if (lastRun == null) {
                    int[] startLevelIdx = new int[9];
                    oldIndices = startLevelIdx;
                } else {
                    oldIndices = nextNumbers(lastRun, parastyle, paras, oldGroupId, levelIdx, this.sheetContext.getRefId(run));
                }
                
                // The backward search is bounded below by the group's first paragraph in this
                // walk, or by range[0] when there is none.
                if (oldIndices == null) {

                    oldIndices = computeNumbers(parastyle, paras, oldGroupId, levelIdx, pos, this.sheetContext.getRefId(run), 
                            prevOpenRun != null ? prevOpenRun.getStartOffset(this.document)
                            : prevPageStart, minimumGap);

                }

                // Storing the numbers right away makes them the base for the next paragraph of the
                // same group.
                ListNumbering.setLevelPositions(run, oldIndices, levelIdx);
            } 
            
            return false;
        } finally {
            CellCursor.release(lastNode);
        } 
    }

    /**
     * Both hooks do nothing here; updateLinkedStyles calls listsChanged and attributesChanged
     * calls outlineChanged.
     */
    @Override
    public void listsChanged(ArrayList indices, boolean delete) {
    }

    @Override
    public void outlineChanged(boolean outlineContentChanged) {
    }

    /**
     * Looks up an entry without creating one; returns null when there is no cache or no entry for
     * the group.
     */
    protected ArrayList findCacheEntry(int groupId) {
        if (this.cacheEntries == null) {
            return null;
        }
        
        int size = this.cacheEntries.size();
        for (int i = 0; i < size; ++i) {
            ArrayList paraInfo = (ArrayList) this.cacheEntries.get(i);
            if (groupId == ((Integer) paraInfo.get(0)).intValue()) {
                return paraInfo;
            }
        }
        
        return null;
    }

    // Cache entry layout: group index, group style, level styles, first run, last run, two number arrays, flag.
    protected ArrayList getCacheEntry(int groupId) {
        // Unlike findCacheEntry, this creates the cache list and a new entry on a miss; it returns
        // null only when the group has no stored group style.
        ArrayList paraInfo = null;
        int foundIdx = -1;
        if (this.cacheEntries == null) {
            this.cacheEntries = new ArrayList();
        }
        
        int size = this.cacheEntries.size();
        for (int i = 0; i < size; ++i) {
            paraInfo = (ArrayList) this.cacheEntries.get(i);
            if (groupId == ((Integer) paraInfo.get(0)).intValue()) {
                foundIdx = i;
                break;
            }
        }
        
        // Level slots with no stored style stay null in the array.
        if (foundIdx == -1) {
            ParagraphStub parastyle = (ParagraphStub) CellLookup.getValueAt(this.document
                    .getDocument(), 52, groupId);
            if (parastyle == null) {
                return null;
            }
            
            int c9 = parastyle.isFlagBit6() ? 1 : 9;
            Paragraph[] paras = new Paragraph[c9];
            for (int i = 0; i < c9; ++i) {
                Object paragraph = CellLookup.getValueAt(this.document
                        .getDocument(), 53 + i, groupId);
                if (paragraph == null) {
                    continue;
                }
                
                paras[i] = (Paragraph) paragraph;
            } 
            
            paraInfo = new ArrayList();
            paraInfo.add(Integer.valueOf(groupId));
            paraInfo.add(parastyle);
            paraInfo.add(paras);
            paraInfo.add(null);
            paraInfo.add(null);
            // Both nine-slot number arrays start at -1 for every level.
            paraInfo.add(new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1 });
            paraInfo.add(new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1 });
            paraInfo.add(Boolean.valueOf(false));
            this.cacheEntries.add(paraInfo);
            
            return paraInfo;
        }
        
        return paraInfo;
    }

    /**
     * Removes lists and clears indents completely; removeListFormat with remainIndent true keeps
     * the level's indent instead.
     */
    @Override
    public void removeList(long[] selection, boolean generateEvent) {
        removeListFormat(selection, generateEvent, false);
    }
    /**
     * Removes the list from every listed paragraph of each range: group and level become -1,
     * indents and tabs are adjusted outside list mode, and stored numbers and number caches are
     * cleared. Consecutive paragraphs with equal new attribute sets are written together, and the
     * groups they left, with their linked groups, are renumbered afterwards.
     */
    public void removeListFormat(long[] selection, boolean generateEvent, boolean remainIndent) {
        RevisionTracker tracker = ((WpDocument) this.document).getRevisionTracker();
        boolean wasEnabled = tracker.isEnabled();
        tracker.setEnabled(false);
        // Starts feed the update bracket; clipped ends are where renumbering later starts.
        long[] paraSelection = selectionStarts(this.document, selection);
        long[] orgSelection =  selectionEnds(this.document, selection);

        ArrayList indices = new ArrayList();
        boolean force = true;
        // Opened with an empty indices list, which the loop then fills.
        ListNumbering.queueListUpdate(this.document, this, paraSelection, indices, true, force);
        try {
            this.busy = true;
            int scount = (int) selection[0];
            for (int s = 1; s <= scount; ++s) {
                long start = selection[2 * s];
                long end = this.document.getAreaEnd(start);
                end = Math.min(end, selection[2 * s + 1]);
                if (end == start) {
                    ++end;
                }
                
                long adjust = -1;
                ArrayList cacheList = new ArrayList();
                CellCursor docobj = (start < 0) ? null : this.document.obtainCursor(start);
                CellCursor lastNode = docobj;
                // The walk stops at the first paragraph starting at or after the clipped range
                // end.
                while (docobj != null && docobj.getOffset() < end) {
                    TextRun run = docobj.getRun();
                    docobj = docobj.next();
                    if (docobj != null) {
                        lastNode = docobj;
                    }
                    
                    short[] attrs = run.getParagraphAttributes(this.document);
                    int gs = (this.sheetContext.isListRemoved(attrs))
                            ? -1 : this.sheetContext.getListId(attrs);
                    byte levelIdx = (gs < 0) ? (byte) -1 : this.sheetContext
                            .getListLevel(attrs);
                    // A paragraph without a list flushes any batch of pending attribute writes
                    // before it.
                    if (gs < 0 || levelIdx < 0) {
                        ListNumbering.applyPendingAttrs(this.document, cacheList);
                        continue;
                    }
                    
                    EditorHelper.addUnique(indices, gs);
                    ParagraphStub parastyle = (ParagraphStub) CellLookup.getValueAt(this.document
                            .getDocument(), 52, gs);
                    if (parastyle != null) {
                        int psty = parastyle.getLinkedGroup();
                        EditorHelper.addUnique(indices, psty);
                    }
                    
                    // cacheList holds the pending batch: slot 0 start, slot 1 end, slot 2 a flag
                    // and slot 3 the attribute set to write.
                    AttributeSet2 info = null;
                    if (cacheList.size() > 0) {
                        info = (AttributeSet2) cacheList.get(3);
                    }
                    
                    // All but the last character of the paragraph is written, at least one, as in
                    // the apply loops.
                    long length = Math.max(1, run.getLength(this.document) - 1);
                    AttributeSet2 temp_info = new AttributeSet2();
                    this.sheetContext.setListId(temp_info, -1);
                    this.sheetContext.setListLevel(temp_info, (byte) -1);
                    long ns = run.getStartOffset(this.document);
                    adjust = (docobj != null && docobj.getRun() != null) ? docobj
                            .getOffset() : run.getEndOffset(this.document);
                    // Outside list mode: with generateEvent the left indent becomes the computed
                    // delta when it is positive; without it both indents are set to 0.
                    // remainIndent then keeps the larger of the level's indent and align position,
                    // while otherwise fixed indent flags are written.
                    if (! this.listMode) {
                        float delta = 0;
                        if (generateEvent) {
                            delta = ListNumbering.getIndentDelta(this.document, this.sheetContext, run, ns, true);
                        }
                        
                        if (delta > 0) {
                            this.sheetContext.setLeftIndent(temp_info, delta);
                        } else if (! generateEvent) {
                            this.sheetContext.setLeftIndent(temp_info, 0);
                            this.sheetContext.setFirstLineIndent(temp_info, (float) 0);
                        }

                        Paragraph para = (Paragraph) CellLookup.getValueAt(this.document
                                .getDocument(), 53 + levelIdx, gs);
                        // remainIndent overrides the earlier left indent whenever the level style
                        // exists.
                        if (remainIndent) {

                            if (para != null) {
                                this.sheetContext.setLeftIndent(temp_info, 
                                        Math.max(para.getIndentValue(), para.getAlignPositionValue()));
                            }
                        } else {
                            this.sheetContext.setIndentFlags(temp_info, -2147483148);
                        }
                        
                        if (para != null) {
                            adjustTabs(attrs, temp_info, para.getTabOffsetValue());
                        }
                    } 
                    // In list mode only the indent flags are cleared.
                    if (this.listMode) {
                        this.sheetContext.setIndentFlags(temp_info, 0);
                    }
                    
                    // The first list paragraph opens a batch covering [ns, ns + length).
                    if (cacheList.size() == 0) {
                        cacheList.add(0, Long.valueOf(ns));
                        cacheList.add(1, Long.valueOf(ns + length));
                        cacheList.add(2, Boolean.valueOf(true));
                        cacheList.add(3, temp_info);
                    } else {
                        long pendingStart = ((Long) cacheList.get(0)).longValue();
                        // An equal attribute set only extends the batch; a different one writes
                        // the batch and starts a new one at this paragraph.
                        if (info.sameAs(temp_info)) {
                            cacheList.set(1, Long.valueOf(ns + length));
                        } else {
                            long pendingEnd = ((Long) cacheList.get(1)).longValue();
                            this.document.setParagraphAttributes(pendingStart, pendingEnd
                                    - pendingStart, info);
                            
                            cacheList.set(0, Long.valueOf(ns));
                            cacheList.set(1, Long.valueOf(ns + length));
                            cacheList.add(2, Boolean.valueOf(true));
                            cacheList.add(3, temp_info);
                        }
                    }
                    
                    // Level 8 with null clears the stored numbers and the cached number of all
                    // levels.
                    ListNumbering.setLevelPositions(run, null, 8);
                    ListNumbering.setNumberCache(run, null, 8);
                } 
                
                CellCursor.release(lastNode);
                ListNumbering.applyPendingAttrs(this.document, cacheList);
                // adjust is the end of the last list paragraph seen, so the refresh covers the
                // range start up to that point, and only while the layout is active.
                if (adjust != -1
                        && ((WpDocument) this.document).isLayoutActive()) {
                    ViewRefresher.refreshRange(this.document, selection[2 * s], adjust
                            - selection[2 * s]);
                }
            } 
        } finally {
            this.busy = false;
        }
        
        // Renumbering starts at the clipped range ends, so the paragraphs after the removed ones
        // get their numbers recomputed.
        renumber(indices, false, orgSelection, force);
        
        ListNumbering.queueListUpdate(this.document, this, paraSelection, indices, false, force);
        
        tracker.setEnabled(wasEnabled);
    }

    /**
     * Unless document user data "AUTOFORMAT_LIST_WPS" or "CreateList noSelect" is set, the four
     * indent fields receive the same large negative constant; tabs are then shifted by width.
     * applySingleList and applyListToSelection set "CreateList noSelect" for a caret-only
     * selection, so indents are left alone in that case.
     */
    protected void resetIndents(TextRun run, AttributeSet2 info, float width) {
        boolean revert = (this.document.getUserData("AUTOFORMAT_LIST_WPS") != null || this.document
                .getUserData("CreateList noSelect") != null);
        if (! revert) {
            this.sheetContext.setLeftIndent(info, -2.1474836E09F);
            this.sheetContext.setLeftIndentChars(info, -2.1474836E09F);
            this.sheetContext.setFirstLineIndent(info, -2.1474836E09F);
            this.sheetContext.setFirstLineIndentChars(info, -2.1474836E09F);
        } 
        short[] pstyle = run.getParagraphAttributes(this.document);
        adjustTabs(pstyle, info, width);
    }

    /**
     * Variant that works on raw attributes and sets only the two left-indent fields, with its own
     * constant.
     */
    protected void resetIndentsFromAttributes(short[] pstyle, AttributeSet2 info, float width) {
        boolean revert = (this.document.getUserData("AUTOFORMAT_LIST_WPS") != null || this.document
                .getUserData("CreateList noSelect") != null);
        if (! revert) {
            this.sheetContext.setLeftIndent(info, -2.1474831E09F);
            this.sheetContext.setLeftIndentChars(info, -2.1474831E09F);
        } 
        adjustTabs(pstyle, info, width);
    }

    // Shifts tab positions by the number width and drops tabs of type 6.
    protected void adjustTabs(short[] pstyle, AttributeSet2 info, float width) {
        // Tab positions are shifted by width only when the paragraph has any.
        float[] tempTabs = this.sheetContext.getTabPositions(pstyle);
        float[] tabs = null;
        if (tempTabs != null) {
            tabs = ListNumbering.shiftTabs(tempTabs, width);
            this.sheetContext.setTabPositions(info, tabs);
        } 
        short[] copiedTabs = this.sheetContext.getTabs(pstyle);
        int alignTagIx = -1;
        if (copiedTabs != null && copiedTabs.length > 0) {
            int count = copiedTabs == null ? 0 : CellFormat.getCount(copiedTabs);
            for (int i = 0; i < count; ++i) {
                if (CellFormat.getType(copiedTabs, i) == 6) {
                    alignTagIx = i;
                    break;
                }
            }
            
            // The tab list is rebuilt only when a type-6 tab exists: every other stop is re-added
            // with its position, type and leader, and a single tab-clear position is written.
            if (alignTagIx != -1) {
                short[] newTabs = new short[0];
                for (int i = 0; i < count; ++i) {
                    int alignValue = CellFormat.getType(copiedTabs, i);
                    if (alignValue == 6) {
                        continue;
                    }
                    int pos = CellFormat.getPosition(copiedTabs, i);
                    int tabLeader = AttrUtil.getLeader(copiedTabs, i);
                    newTabs = AttrUtil.addTab(newTabs, pos, alignValue, tabLeader);
                } 
                this.sheetContext.setTabClearPositions(info, new float[] { 1.4E-45F });
                this.sheetContext.setTabs(info, newTabs);
            } 
        } 
    }

    /**
     * Builds a one-range selection {1, 0, start, end} and removes lists with events on, using the
     * formatter registered as handler 6.
     */
    public static void removeListRange(DocumentModel doc, long start, long end) {
        CellFormatter g = (CellFormatter) doc.getHandler(6);

        long[] rg = new long[4];
        rg[0] = 1;
        rg[2] = start;
        rg[3] = end;
        
        g.removeList(rg, true);
    }
    /**
     * Overwrites the group at oldIndex in place with the new group and level styles, records undo
     * with both versions while recording, and updates paragraph styles whose link to a level
     * changed. A negative index does nothing.
     */
    protected void replaceGroupStyle(TextEditor editor, int oldIndex,
            ParagraphStub newGroupStyle, Paragraph[] newParaStyles) {
        if (oldIndex < 0) {
            return;
        }
        
        ParagraphStub oldGroupStyle = (ParagraphStub) CellLookup.getValueAt(this.document
                .getDocument(), 52, oldIndex);
        int c9 = oldGroupStyle.isFlagBit6() ? 1 : 9;
        Paragraph[] oldParaStyles = new Paragraph[c9];
        for (int i = 0; i < c9; ++i) {
            oldParaStyles[i] = (Paragraph) CellLookup.getValueAt(this.document
                    .getDocument(), 53 + i, oldIndex);
        } 
        // The old styles are read before this call replaces them, which is what the undo record
        // and the linked-style comparison need.
        ListNumbering.setLevelStyles(this.document, oldIndex, newGroupStyle, newParaStyles);
        if (this.document.isRecording()) {
            ActionLogger undo = new ActionLogger(this, oldIndex,
                    oldGroupStyle, oldParaStyles, newGroupStyle, newParaStyles);
            this.document.fireCommand(undo);
        } 
        
        // Old and new level styles are compared so paragraph styles that lost their level are
        // unlinked.
        updateChangedLinkedStyles(newParaStyles, oldParaStyles, oldIndex, true);
    }

    /**
     * Registers groupStyle as a new group and assigns it to paragraphs of the selection, linking
     * it to the selected paragraph's linked group, or to that paragraph's own group when it has no
     * link.
     */
    public void applyGroupToSelection(long[] selection, ParagraphStub groupStyle, Paragraph[] paraStyles) {

        int[] gr = ListNumbering.getSelectedGroups(this.document, selection);

        TextRun cursor = this.document.getLeafElement(selection[2]);
        if (cursor == null) {
            return;
        }
        
        int style = this.sheetContext.getListId(cursor);
        // getLinkedGroup gives the group the paragraph's group is linked to, or a negative value
        // when there is none.
        int selectedStyle = ListNumbering.getLinkedGroup(this.document, style);
        
        int new_groupId = registerGroup(groupStyle, paraStyles, true);
        AttributeSet2 info = new AttributeSet2();
        this.sheetContext.setListId(info, new_groupId);
        this.sheetContext.setListRemoved(info, false);
        
        // The link is set on groupStyle after registration.
        groupStyle.setLinkedGroup((selectedStyle < 0) ? style : selectedStyle);
        
        // Without a link, or with several groups in the selection, every paragraph of every range
        // gets the new id; the level is not changed.
        if (selectedStyle < 0 || gr.length > 1) {
            int scount = (int) selection[0];
            for (int s = 1; s <= scount; ++s) {
                long start = selection[2 * s];
                long end = Math.min((long) this.document.getAreaEnd(start),
                        selection[2 * s + 1]);
                if (end == start) {
                    ++end;
                } 
                CellCursor docobj = (start < 0) ? null : this.document.obtainCursor(start);
                CellCursor lastNode = docobj;
                while (docobj != null) {

                    TextRun run = docobj.getRun();
                    if (run == null) {
                        break;
                    }
                    long pos = docobj.getOffset();
                    if   (pos >= end) {
                        break;
                    }
                    
                    long length = Math.max(1, run.getLength(this.document) - 1);
                    this.document.setParagraphAttributes(pos, length, info);
                    docobj = docobj.next();
                    if (docobj != null) {
                        lastNode = docobj;
                    }
                } 
                CellCursor.release(lastNode);
            } 
        } else if (selectedStyle >= 0) {
            // With a single linked group, one block is rewritten: from the first selected
            // paragraph, when it is in that group, up to the last consecutive paragraph of the
            // same group before the story's last character.
            long start = selection[2];
            long storyLast = this.document.getAreaEnd(start) - 1;
            long end = Math.min(storyLast, selection[3]);
            
            long rangeStart = -1;
            TextRun end_cursor = this.document.getLeafElement(start);
            if (end_cursor != null && this.sheetContext.getListId(end_cursor) == style) {
                rangeStart = end_cursor.getStartOffset(this.document);
            } 
            // If the first selected paragraph is in another group, the block starts at the clipped
            // selection end.
            if (rangeStart == -1) {
                rangeStart = end;
            } else {
                rangeStart = Math.min(storyLast, rangeStart);
            }
            
            // The walk from the selection end stops at the first paragraph of another group; start
            // is left at the last paragraph start it reached.
            start = end;
            end = storyLast;
            CellCursor docobj = (start < 0) ? null : this.document.obtainCursor(start);
            CellCursor lastNode = docobj;
            while (docobj != null) {
                TextRun run = docobj.getRun();
                if (run == null) {
                    break;
                }
                int style2 = this.sheetContext.getListId(run);
                if (style2 != style) {
                    break;
                }
                
                start = docobj.getOffset();

                if   (start >= end) {
                    break;
                }

                docobj = docobj.next();
                if (docobj != null) {
                    lastNode = docobj;
                }
            } 
            
            CellCursor.release(lastNode);
            
            // The block runs from rangeStart through start inclusive, at least one character;
            // rangeStart 100 and start 160 give 61.
            long length = Math.max(1, start + 1 - rangeStart);
            this.document.setParagraphAttributes(rangeStart, length, info);
        } 
    }

    /**
     * Moves the whole group left or right by 21 units (converted with DlgUtility.toInternalUnits)
     * by changing every level's align position, indent and tab offset, then puts the caret at the
     * paragraph start. increase true moves by -21, false by +21.
     */
    private void shiftIndent(TextEditor editor, int groupIdx, long start, boolean increase) {
        float max = 21.0F;
        TextRun cursor = this.document.getLeafElement(start);
        if (cursor == null) {
            return;
        }
        
        ParagraphStub groupStyle = (ParagraphStub) CellLookup.getValueAt(this.document
                .getDocument(), 52, groupIdx);
        int c9 = groupStyle.isFlagBit6() ? 1 : 9;
        Paragraph[] paraStyles = new Paragraph[c9];
        for (int i = 0; i < c9; ++i) {
            paraStyles[i] = (Paragraph) ((Paragraph) CellLookup.getValueAt(this.document
                    .getDocument(), 53 + i, groupIdx)).clone();
        } 

        byte levelIdx = this.sheetContext.getListLevel(cursor);
        boolean hasWidth = AttrUtil.hasAttribute(cursor, -327, this.document);
        float number_width = hasWidth ? ListNumbering.getNumberWidth(this.document, this.sheetContext, cursor)
                : -1.0F;
        if ((hasWidth && number_width >= 0) || (!hasWidth && number_width == -1)) {
            number_width = Math.min(paraStyles[levelIdx].getIndentValue(),
                    paraStyles[levelIdx].getAlignPositionValue());
        } 
        
        // Moving by +21 is refused when the usable page width left after margins, number width,
        // paragraph indent and number start is no more than 21.
        boolean valid = true;
        if (! increase) {
            float number_start = ListNumbering.getNumberStart(this.document, this.sheetContext, cursor);
            if (number_start == 0) {
                number_start = Math.abs(paraStyles[levelIdx].getIndentValue()
                        - paraStyles[levelIdx].getAlignPositionValue());
            } 
            TextRun container = this.document.getEnclosingRun(BorderUtil.getPageStart(editor, start));

            // The indent may not grow past the usable page width.
            if (max >= this.sheetContext.getPageWidth(this.sheetContext
                    .getOutlinePattern(container))
                    - this.sheetContext.getLeftMargin(this.sheetContext
                            .getDashPattern(container))
                    - this.sheetContext.getRightMargin(this.sheetContext
                            .getDashPattern(container))
                    - number_width - this.sheetContext.getIndent(cursor)
                    - number_start) {
                valid = false;
            }
        } else {
            // Moving by -21 is refused when the number width would drop below zero: a width of 18
            // gives -3, so nothing changes.
            max = -max;
            if (number_width + max < 0) {
                valid = false;
            }
        } 

        if (valid) {
            // The same converted amount is added to all three positions of every level, so the
            // layout of the levels relative to each other is kept.
            int change_div2 = DlgUtility.toInternalUnits(max);
            ParagraphStub new_groupStyle = (ParagraphStub) groupStyle.clone();
            Paragraph[] new_paraStyles = new Paragraph[c9];
            for (int i = 0; i < c9; ++i) {
                new_paraStyles[i] = (Paragraph) paraStyles[i].clone();
                new_paraStyles[i].setAlignPosition(new_paraStyles[i].getAlignPosition() + change_div2);
                new_paraStyles[i].setIndent(new_paraStyles[i].getIndent() + change_div2);
                new_paraStyles[i].setTabOffset(new_paraStyles[i].getTabOffset() + change_div2);
                // The group style itself is not changed; only the level entries are overwritten in
                // the document.
                CellLookup.setValue(this.document, this.document.getDocument(), 53 + i,
                        groupIdx, new_paraStyles[i]);
            } 
            
            // The undo record carries the unchanged group style and the level styles before and
            // after.
            if (this.document.isRecording()) {
                ActionLogger undo = new ActionLogger(this, groupIdx,
                        groupStyle, paraStyles, new_groupStyle, new_paraStyles);
                this.document.fireCommand(undo);
            } 

            // The caret is placed at the paragraph start with the document's bias for that
            // position.
            long paraStart = EditUtil.getParagraphStart(editor, start);
            this.document.moveCaret(paraStart, this.document.getPositionBias(paraStart));
        } 
    }
    /**
     * Moves each paragraph of the selection ranges one level within groupIdx: increase true gives
     * level - 1 and needs a level above 0, false gives level + 1 and needs a level below 8.
     * Paragraphs that cannot move are skipped; the rest get groupIdx and the new level, and the
     * group is renumbered afterwards.
     */
    private void shiftParagraphLevel(int groupIdx, long[] selection, boolean increase) {
        RevisionTracker tracker = ((WpDocument) this.document).getRevisionTracker();
        boolean wasEnabled = tracker.isEnabled();
        tracker.setEnabled(false);
        boolean force = false;
        ArrayList indices = new ArrayList();
        long[] paraSelection = selectionStarts(this.document, selection);
        ListNumbering.queueListUpdate(this.document, this, paraSelection, indices, true, force);

        try {
            this.busy = true;
            indices.add(Integer.valueOf(groupIdx));
            ParagraphStub groupStyle = (ParagraphStub) CellLookup.getValueAt(this.document
                    .getDocument(), 52, groupIdx);
            int c9 = groupStyle.isFlagBit6() ? 1 : 9;
            Paragraph[] paraStyles = new Paragraph[c9];
            for (int i = 0; i < c9; ++i) {
                paraStyles[i] = (Paragraph) CellLookup.getValueAt(this.document
                        .getDocument(), 53 + i, groupIdx);
            } 

            for (int s = 1; s <= (int) selection[0]; ++s) {
                long start = selection[2 * s];
                long end = Math.min((long) this.document.getAreaEnd(start),
                        selection[2 * s + 1]);
                if (end == start) {
                    ++end;
                }      
                CellCursor docobj = (start < 0) ? null : this.document.obtainCursor(start);
                CellCursor lastNode = docobj;
                while (docobj != null) {
                    TextRun run = docobj.getRun();
                    if (run == null) {
                        break;
                    }
                    
                    long pos = docobj.getOffset();
                    if   (pos >= end) {
                        break;
                    }
                    
                    byte levelIdx = this.sheetContext.getListLevel(run);
                    // Example: level 3 with increase becomes 2; level 0 with increase and level 8
                    // without are skipped.
                    if ((!increase || levelIdx <= 0)
                            && (increase || levelIdx >= 8)) {
                        docobj = docobj.next();
                        if (docobj != null) {
                            lastNode = docobj;
                        }
                        
                        continue;
                    } 
                    long length = Math.max(1, run.getLength(this.document) - 1);
                    AttributeSet2 info = new AttributeSet2();

                    // The new level indexes paraStyles, whose length follows the group's
                    // one-or-nine flag.
                    byte str = (byte) (increase ? (levelIdx - 1)
                            : (levelIdx + 1));

                    // Same linked-style rule as in applyToParagraphs, but using the style of the
                    // target level.
                    int p = paraStyles[str].getSequence();
                    if (p > -1) {
                        if (this.sheetContext.getStyleIndex(run) != p) {
                            this.document.setRangeFlags(pos, length, p);
                            this.sheetContext.setListId(info, Integer.MIN_VALUE);
                            this.sheetContext.setListLevel(info, (byte) -1);
                        } else {
                            this.sheetContext.setListId(info, groupIdx);
                            this.sheetContext.setListLevel(info, str);
                        }
                    } else {
                        this.sheetContext.setListId(info, groupIdx);
                        this.sheetContext.setListLevel(info, str);
                        if (!this.listMode) {
                            resetIndents(run, info, paraStyles[str].getTabOffsetValue());
                        }
                    }
                    
                    this.document.setParagraphAttributes(pos, length, info);
                    
                    docobj = docobj.next();
                    if (docobj != null) {
                        lastNode = docobj;
                    }
                } 
                CellCursor.release(lastNode);
            } 
        } finally {
            this.busy = false;
        } 

        // Renumbers from the range starts, reduced to one per story.
        renumber(indices, false, paraSelection, force);
        
        ListNumbering.queueListUpdate(this.document, this, paraSelection, indices, false, force);
        
        tracker.setEnabled(wasEnabled);
    }

    /**
     * Static entry that registers a group through the formatter stored as handler 6 of the
     * document.
     */
    public static int addGroupStyle(DocumentModel doc, ParagraphStub groupStyle, Paragraph[] paraStyles) {
        return ((CellFormatter) doc.getHandler(6))
                .addGroup(groupStyle, paraStyles);
    }

    /**
     * Stores a group and returns its index. A non-zero list id matches an existing group, whose
     * index is returned without changing its stored styles; an empty table takes the group at slot
     * 0. A list id of 0 always gets a fresh random id and a new slot.
     */
    public int addGroup(ParagraphStub groupStyle, Paragraph[] paraStyles) {
        DoorData doordata = this.document.getDocument();
        int groupStyleSec = 52;
        int len = CellLookup.getValueCount(doordata, groupStyleSec);
        int notifyCode = groupStyle.getListId();
        // Example: with an empty table a group with id X goes to slot 0; with slots [A, null, B],
        // a group with id B returns 2 unchanged.
        if (notifyCode != 0) {

            if (len == 0) {
                if (this.document.isRecording()) {

                    ActionLogger2 undo = new ActionLogger2(this, len, groupStyle, paraStyles);

                    this.document.fireCommand(undo);
                }

                ListNumbering.setLevelStyles(this.document, len, groupStyle, paraStyles);
                return len;
            } 

            for (int i = 0; i < len; ++i) {
                ParagraphStub obj = (ParagraphStub) CellLookup.getValueAt(doordata, groupStyleSec, i);
                if (obj == null) {
                    continue;
                }
                
                int tempNotifyCode = obj.getListId();
                if (notifyCode == tempNotifyCode) {
                    return i;
                }
            } 
        } else {
            // A fresh random id replaces 0 so the group cannot match an existing one by id.
            Random rand = new Random();
            notifyCode = rand.nextInt();
        } 
        
        // The first null slot is reused; with slots [A, null, B] a new group goes to 1, and with
        // no gaps it goes after the last.
        int index = findFreeSlot(doordata);
        groupStyle.setListId(notifyCode);
        
        if (this.document.isRecording()) {
            ActionLogger2 undo = new ActionLogger2(this, index, groupStyle, paraStyles);
            this.document.fireCommand(undo);
        }

        ListNumbering.setLevelStyles(this.document, index, groupStyle, paraStyles);

        return index;
    }

    /**
     * Like addGroup, but a group with the same non-zero list id has its styles replaced in place
     * (with undo) and keeps its index. force skips the id search, so the group always goes into a
     * free slot.
     */
    public int registerGroup(ParagraphStub groupStyle, Paragraph[] paraStyles, boolean force) {
        DoorData doordata = this.document.getDocument();
        int groupStyleSec = 52;
        int c5 = 53;
        int len = CellLookup.getValueCount(doordata, groupStyleSec);
        int notifyCode = groupStyle.getListId();
        // An empty table stores the group at slot 0 regardless of force.
        if (notifyCode != 0 && !force) {

            if (len == 0) {
                if (this.document.isRecording()) {

                    ActionLogger2 undo = new ActionLogger2(this, len, groupStyle, paraStyles);

                    this.document.fireCommand(undo);
                }

                ListNumbering.setLevelStyles(this.document, len, groupStyle, paraStyles);
                return len;
            }
            
            for (int i = 0; i < len; ++i) {
                ParagraphStub obj = (ParagraphStub) CellLookup.getValueAt(doordata, groupStyleSec, i);
                if (obj == null) {
                    continue;
                }

                int tempNotifyCode = obj.getListId();
                if (notifyCode == tempNotifyCode) {
                    int c9 = obj.isFlagBit6() ? 1 : 9;
                    Paragraph[] paragraphs = new Paragraph[c9];
                    for (int j = 0; j < c9; ++j) {
                        paragraphs[j] = (Paragraph) CellLookup.getValueAt(doordata, c5 + j, i);
                    }
                    
                    if (this.document.isRecording()) {
                        ActionLogger undo = new ActionLogger(this, i, obj, paragraphs, groupStyle, paraStyles);
                        this.document.fireCommand(undo);
                    }

                    // The stored styles are replaced and the existing index returned, so
                    // paragraphs already in that group take the new format.
                    ListNumbering.setLevelStyles(this.document, i, groupStyle, paraStyles);

                    return i;
                }
            } 
        } 
        
        // Groups without a fixed id get a fresh random id; those with one keep their id even in a
        // new slot.
        if (!groupStyle.hasFixedId()) {
            Random rand = new Random();
            notifyCode = rand.nextInt();
        } 
        
        int index = findFreeSlot(doordata);
        groupStyle.setListId(notifyCode);
        
        if (this.document.isRecording()) {
            ActionLogger2 undo = new ActionLogger2(this, len, groupStyle, paraStyles);
            this.document.fireCommand(undo);
        } 

        ListNumbering.setLevelStyles(this.document, index, groupStyle, paraStyles);

        return index;
    }

    /**
     * Stores the group at groupIdx under a fresh random id without any undo record.
     */
    public static void setGroupStyle(DocumentModel doc, int groupIdx, ParagraphStub groupStyle, Paragraph[] paraStyles) {
        DoorData doordata = doc.getDocument();
        CellLookup.getValueCount(doordata, 52);
        
        Random rand = new Random();
        int notifyCode = rand.nextInt();
        groupStyle.setListId(notifyCode);
        ListNumbering.setLevelStyles(doc, groupIdx, groupStyle, paraStyles);
    }

    /**
     * Always appends after the last slot, never reusing a null slot, and records no undo.
     */
    public static int appendGroupStyle(DocumentModel doc, ParagraphStub groupStyle, Paragraph[] paraStyles) {
        DoorData doordata = doc.getDocument();
        int len = CellLookup.getValueCount(doordata, 52);
        
        Random rand = new Random();
        int notifyCode = rand.nextInt();
        groupStyle.setListId(notifyCode);
        ListNumbering.setLevelStyles(doc, len, groupStyle, paraStyles);
        return len;
    }

    /**
     * Gives the group style a fresh random list id.
     */
    public static void assignNewId(DoorData doordata, ParagraphStub groupStyle) {
        Random rand = new Random();
        int notifyCode = rand.nextInt();
        groupStyle.setListId(notifyCode);
    }

    /**
     * Returns the number array for a paragraph at levelIdx of the group: range_start is where the
     * backward search begins and position bounds it from below. Missing level styles, or no
     * earlier paragraph of the group in range, give all zeros, the numbers of a first item.
     */
    @Override
    public int[] computeNumbers(ParagraphStub groupStyle, Paragraph[] paraStyles, int groupIdx, byte levelIdx, long range_start, int rvrefid, long position, int length) {
        if (groupStyle == null || paraStyles == null || levelIdx >= paraStyles.length || paraStyles[levelIdx] == null) {
            return new int[9];
        }
        
        long[] range = new long[] { position, range_start };

        // Groups that restart per section take the start of the run enclosing range_start as the
        // lower bound instead.
        if (groupStyle.isRestartPerSection()) {
            TextRun tempRun = this.document.getEnclosingRun(range[1]);
            range[0] = tempRun.getStartOffset(this.document);
        }      
        // A null result from the search means no usable predecessor, which becomes zeros below.
        int[] prevIndexes = findPreviousNumbers(groupStyle, groupIdx, levelIdx, length, range);
        if (prevIndexes != null) {
            return prevIndexes;
        }
        
        return new int[9];
    }

    // Walks backwards from range[1] to the nearest paragraph of the same list and derives the next numbers from it.
    private int[] findPreviousNumbers(ParagraphStub groupStyle, int groupIdx, byte levelIdx, int length, long[] range) {
        // Equal bounds leave nothing to search.
        if (range[0] == range[1]) {
            return null;
        }
        
        boolean delay = false;
        CellCursor docobj = (range[1] < 0) ? null : this.document.obtainCursor(range[1]);
        if (docobj == null) {
            return null;
        }
        
        CellCursor lastNode = docobj;
        try {
            TextRun tempRun = docobj.getRun();
            // No run at the start position means the story end was reached; the cursor steps back
            // one paragraph and delay marks that this paragraph is already a predecessor.
            if (tempRun == null) {
                delay = true;
                docobj = docobj.previous();
                if (docobj != null) {
                    lastNode = docobj;
                } 
                
                if (docobj.getRun() == null) {
                    return null;
                }
            } 
            // A search whose predecessor would be the lower bound itself gives no result.
            long minLower = docobj.getOffset();
            if (range[0] == minLower) {
                return null;
            }
            
            long lower = range[1] - 1;
            TextRun openRun = null;
            // When range[1] is the start of the current paragraph, that paragraph is the one being
            // numbered; it is remembered as openRun and skipped. Numbering a paragraph at 100
            // gives range[1] 100, and 99 < 100 skips it.
            if (! delay
                    && range[1] - 1 < docobj.getOffset()) {
                openRun = docobj.getRun();
                docobj = docobj.previous();
                if (docobj != null) {
                    lastNode = docobj;
                }
            } 
            
            while (docobj != null) {
                // Passing the lower bound ends the search without a result.
                if (lower < range[0]) {
                    return null;
                }
                
                TextRun run = docobj.getRun();
                // A cursor without a run gives zeros, as if the list started here.
                if (run == null) {
                    return new int[9];
                }
                
                lower = docobj.getOffset();
                long upper = (openRun == null) ? run.getEndOffset(this.document)
                        : openRun.getStartOffset(this.document);
                docobj = docobj.previous();
                if (docobj != null) {
                    lastNode = docobj;
                }
                
                int sep = this.sheetContext.getListId(run);

                // compareGroup decides whether the paragraph belongs to the same list: 0 or less
                // is unrelated and skipped, 2 restarts at zeros, any other positive state
                // continues from its numbers.
                int state = ListNumbering.compareGroup(this.document, sep, groupStyle, groupIdx);
                if (state > 0) {
                    int len = ListNumbering.getParagraphFlag(this.document, run, lower, upper);
                    if (len == 0) {
                        continue;
                    }
                    
                    // Only related paragraphs for which getParagraphFlag is non-zero count; others
                    // are passed over.
                    if (state == 2) {
                        return new int[9];
                    }
                    
                    byte levelIdx2 = this.sheetContext.getListLevel(run);
                    int[] numberIdx = this.sheetContext.getLevelPositions(run, levelIdx2);
                    
                    if (numberIdx == null) {
                        continue;
                    }
                    
                    // A predecessor at the same or a deeper level is cloned, counted up at
                    // levelIdx, and deeper levels are zeroed. Example: predecessor at level 2 with
                    // [3, 1, 4, ...] and current level 1 gives [3, 2, 0, ...]; same level [3, 1]
                    // gives [3, 2].
                    if (levelIdx2 >= levelIdx) {
                        numberIdx = (int[]) numberIdx.clone();
                        numberIdx[levelIdx] += 1;
                        if (levelIdx2 > levelIdx) {
                            for (int i = levelIdx + 1; i < 9; ++i) {
                                numberIdx[i] = 0;
                            }
                        } 
                        return numberIdx;
                    } 
                    
                    // A shallower predecessor passes its numbers on unchanged, so the first
                    // sub-item gets the zero it holds at its level: [4, 0, ...] stays [4, 0, ...].
                    if (levelIdx2 >= 0) {
                        int[] tempNumberIdx = this.sheetContext.getLevelPositions(run, levelIdx2);
                        if (tempNumberIdx == null) {
                            return new int[9];
                        }
                        
                        return (int[]) tempNumberIdx.clone();
                    }
                } 
                
                // The paragraph just checked becomes the upper bound for the next step back.
                openRun = run;
            } 
        } finally {
            CellCursor.release(lastNode);
        } 

        return null;
    }

    /**
     * Applies the step of findPreviousNumbers to one given predecessor only. It returns null when
     * the paragraph is unrelated, or shallower without stored numbers, so renumberRange falls back
     * to computeNumbers.
     */
    private int[] nextNumbers(TextRun lastRun, ParagraphStub groupStyle, Paragraph[] paraStyles, int groupIdx, byte levelIdx, int rvrefid) {
        if (lastRun == null || groupStyle == null || paraStyles == null || levelIdx >= paraStyles.length || paraStyles[levelIdx] == null) {
            return null;
        }
        
        int sep = this.sheetContext.getListId(lastRun);

        int state = ListNumbering.compareGroup(this.document, sep, groupStyle, groupIdx);
        if (state > 0) {
            if (state == 2) {
                return new int[9];
            }
            
            byte levelIdx2 = this.sheetContext.getListLevel(lastRun);
            // Unlike the backward search, missing numbers at the same or a deeper level start from
            // zeros, so the paragraph becomes 1 at its level.
            if (levelIdx2 >= levelIdx) {
                int[] numberIdx = this.sheetContext.getLevelPositions(lastRun, levelIdx2);
                if (numberIdx == null) {
                    numberIdx = new int[9];
                } else {
                    numberIdx = (int[]) numberIdx.clone();
                }
                numberIdx[levelIdx]++;
                if (levelIdx2 > levelIdx) {
                    for (int i = levelIdx + 1; i < 9; ++i) {
                        numberIdx[i] = 0;
                    }
                    return numberIdx;
                } 
                return numberIdx;
            } 
            
            // A shallower predecessor passes its numbers on unchanged.
            if (levelIdx2 >= 0) {
                int[] tempNumberIdx = this.sheetContext.getLevelPositions(lastRun, levelIdx2);
                if (tempNumberIdx == null) {
                    return null;
                }
                
                return (int[]) tempNumberIdx.clone();
            } 
        } 
        return null;
    }

    /**
     * Removes lists from the selected text shapes, or otherwise from the document selection; a
     * single selected shape of layout type 6, or a document in list mode, counts as the document
     * case. The document path also forgets all three remembered formats so the getters fall back
     * to presets. Macro recording logs the action first.
     */
    public static void removeSelectionList(TextEditor editor) {
        IShapeMediator ce = editor.getShapeMediator();
        ISolidObject[] suObjs = ce == null ? null : ce.getSelectedObjects(2);
        suObjs = ShapeObjectUtils.filter(suObjs);

        boolean handled = EditUtil.areTextShapes(suObjs);
        // Shapes are checked after filtering; a single shape of layout type 6 goes to the document
        // path.
        if (handled && suObjs.length == 1 && suObjs[0].getLayoutType() == 6) {
            handled = false;
        } 
        
        if (editor.getMainControl().isRecording()) {
            MacroRecorder.recordRemoveList(editor);
        }
        
        if (handled && !ListNumbering.isListMode(editor.getDocument().getDocType())) {
            ListNumbering.removeFromShapes(editor, suObjs);
        } else {
            CellFormatter g = (CellFormatter) editor.getDocument().getHandler(6);
            g.removeList(editor.getSelectionData(), true);

            // All three remembered formats are forgotten, so the next apply starts from presets.
            g.setFmtFirst(null);
            g.setFmtSecond(null);
            g.setFmtGroup(null);
        } 
    }

    /**
     * Applies a group to paragraphs from left over right characters, clipped to the story. Outside
     * list mode only paragraphs with the same paragraph style as the first one are changed; the
     * group is then renumbered from left within one update bracket.
     */
    protected void applyListToRange(long left, long right, ParagraphStub groupStyle, Paragraph[] paraStyles, boolean force, int byteZero) {
        int new_groupId = registerGroup(groupStyle, paraStyles, ! force);
        ArrayList indices = new ArrayList();
        EditorHelper.addUnique(indices, new_groupId);
        boolean force2 = true;
        long[] selection = { left };
        ListNumbering.queueListUpdate(this.document, this, selection, indices, true, force2);
        try {
            this.busy = true;
            // End is clipped to the story end and widened to one character when empty: left 50 and
            // right 0 give 51.
            long end = Math.min(left + right,
                    this.document.getAreaEnd(left));
            if (end == left) {
                ++end;
            }
            
            CellCursor docobj = (left < 0) ? null : this.document.obtainCursor(left);
            CellCursor lastNode = docobj;
            // In list mode the style filter is off; -1 is never compared because the first operand
            // of the test below is already true.
            int oldStyleIdx = (this.listMode) ? -1
                    : this.sheetContext.getStyleIndex(docobj.getRun());
            while (docobj != null && docobj.getOffset() < end) {
                TextRun run = docobj.getRun();
                long start = docobj.getOffset();
                byte levelIdx;
                if (this.listMode
                        || this.sheetContext.getStyleIndex(run) == oldStyleIdx) {
                    levelIdx = this.sheetContext.getListLevel(run);
                    if (this.listMode) {
                        levelIdx = 0;
                    } else if (levelIdx < 0) {
                        levelIdx = 0;
                    } 
                    long length = Math.max(1, run.getLength(this.document) - 1);
                    AttributeSet2 info = new AttributeSet2();
                    this.sheetContext.setListRemoved(info, false);
                    this.sheetContext.setListId(info, new_groupId);
                    this.sheetContext.setListLevel(info, levelIdx);
                    if (!this.listMode) {
                        resetIndents(run, info, paraStyles[levelIdx].getTabOffsetValue());
                    }
                    
                    this.document.setParagraphAttributes(start, length, info);
                } 
                docobj = docobj.next();
                if (docobj != null) {
                    lastNode = docobj;
                }
            } 
            CellCursor.release(lastNode);
        } finally {
            this.busy = false;
        } 
        renumber(indices, false, selection, force2);
        ListNumbering.queueListUpdate(this.document, this, selection, indices, false, force2);
    }

    /**
     * Static entry for applying bullets or numbering with the formatter registered as handler 6.
     * processFlag is raised to at least 1.
     */
    public static void applyBullets(TextEditor editor, long[] selection, Paragraph[] setting, boolean structural, int applyMode, byte levelIdx, int processFlag) {
        CellFormatter g = (CellFormatter) editor.getDocument().getHandler(6);
        DocSettingsHolder paras = BorderDialogHelper.getSettingsForType(editor, selection, g.listMode, levelIdx);
        
        boolean focus = true;
        processFlag = Math.max(processFlag, 1);
        // levelIdx 3 selects a nine-level list using every setting; any other value applies a
        // single list from setting[0].
        if (levelIdx == 3) {
            applyMultiLevelList(editor, selection, setting, structural, applyMode, g, paras, processFlag, focus);
        } else {
            applySingleList(editor, selection, setting[0], structural, applyMode, g, paras, processFlag, focus);
        } 
    }

    /**
     * Applies a single-level format. The format kind (23 gives type 1, else type 2) decides which
     * remembered format is updated. When the selection already has a group, the new level style is
     * aligned to it, and either that group is reused or a fresh group style is built from presets
     * or existing levels. Revision tracking is off during the call.
     */
    public static void applySingleList(TextEditor textEditor, long[] selection, Paragraph changeParaStyle, boolean structural, 
            int applyMode, CellFormatter g, DocSettingsHolder setting, int callerId, boolean simple) {

        DocumentModel doc = textEditor.getDocument();
        RevisionTracker tracker = ((WpDocument) doc).getRevisionTracker();
        boolean wasEnabled = tracker.isEnabled();
        tracker.setEnabled(false);

        // The chosen type is written into the settings before the list type is read back.
        int levelIdx = (changeParaStyle.getKind() == 23) ? 1 : 2;
        setting.setListType(levelIdx);

        boolean inList = setting.isInList();

        int listType = setting.getListType();
        byte level = setting.getLevel();

        boolean auto = setting.isContinue();
        int pre_groupId = setting.getGroupIndex();
        boolean reused = false;
        // del means the selection sits in one existing, non-new list whose levels are copied
        // instead of presets.
        boolean del = (inList && !setting.isMixed() && !setting.isNew());
        
        ParagraphStub preGroupStyle = null;
        int c9 = 9;
        Paragraph[] preParaStyles = null;
        if (pre_groupId > -1) {

            int preGroupIdx = pre_groupId;
            DoorData doordata = doc.getDocument();

            ParagraphStub oldGroupStyle = (ParagraphStub) CellLookup.getValueAt(doordata, 52, preGroupIdx);
            c9 = oldGroupStyle.isFlagBit6() ? 1 : 9;
            preParaStyles = new Paragraph[c9];
            for (int i = 0; i < c9; ++i) {
                preParaStyles[i] = (Paragraph) CellLookup.getValueAt(doordata, 53 + i, preGroupIdx);
            }

            // The new style is moved to the existing align position (the paragraph's level when
            // del, else level 0) and indent and tab offset shift by the same amount. Example:
            // existing 360 with new align 0, indent 360 and tab 360 gives align 360, indent 720
            // and tab 720.
            int preSpace = (del) ? preParaStyles[level].getAlignPosition() : preParaStyles[0].getAlignPosition();
            int newSpace = changeParaStyle.getAlignPosition();
            changeParaStyle.setAlignPosition(preSpace);

            changeParaStyle.setIndent(changeParaStyle.getIndent() + preSpace
                    - newSpace);
            changeParaStyle.setTabOffset(changeParaStyle.getTabOffset() + preSpace
                    - newSpace);
            // With structural application, the old group is reused (unlinked and unshared) when
            // the list type matches, or for a caret-only selection when the list type is 1 or 3 or
            // the new type is smaller.
            if (structural && (listType == levelIdx
                    || selection[2] == selection[3] && (listType == 1 || listType == 3 || levelIdx < listType))) {
                preGroupStyle = (ParagraphStub) oldGroupStyle.clone();
                preGroupStyle.setLinkedGroup(-1);
                preGroupStyle.setShared(false);
                auto = true;
                reused = true;
                setting.setGroupIndex(preGroupIdx);
                del = true;

                // The reused group keeps the paragraph style link of the affected level when it
                // has one.
                int pre_numId = (del) ? preParaStyles[level].getSequence()
                        : preParaStyles[0].getSequence();
                if (pre_numId >= 0) {
                    changeParaStyle.setSequence(pre_numId);
                }
                
            } else {
                // Otherwise a new empty group style is built, keeping the old low nibble when del.
                preGroupStyle = new ParagraphStub();

                if (del) {
                    preGroupStyle.setLowNibble(oldGroupStyle.getLowNibble());
                }
                
            }
            
        } else {
            preGroupStyle = new ParagraphStub();
        } 

        boolean markDefault = true;
        Paragraph[] paraStyles = new Paragraph[c9];
        // For type 1 with del the old levels are copied and the affected level replaced unless the
        // group is reused with list type 1.
        if (levelIdx == 1) {
            if (del) {
                for (int i = 0; i < c9; ++i) {
                    paraStyles[i] = (Paragraph) preParaStyles[i].clone();
                }
                
                // The type-1 reuse exception: with list type 1 the copied level is kept.
                if (! reused || listType == 3 || listType == 2) {
                    paraStyles[level] = changeParaStyle;
                }
                
                markDefault = false;
                
            } else {
                // Without del the levels come from presets built on a clone of the new style.
                paraStyles = BulletPresets.createLevels(
                        (AttrStyleManager) doc.getStyleManager(), levelIdx, (Paragraph) changeParaStyle
                        .clone(), 0, g.listMode);
                
                int indent = DlgUtility.toInternalUnits(setting.getIndent());

                boolean changeStyle = changeParaStyle.equalsWith(paraStyles[0], false);

                // The dialog indent is added to every level when the new style differs from the
                // first preset, or for a selection outside any list whose first preset has align
                // position 0; these levels are then no longer marked as presets.
                if (indent != 0 && (!changeStyle || (!inList
                        && paraStyles[0].getAlignPosition() == 0))) {
                    for (int i = 0; i < paraStyles.length; ++i) {
                        paraStyles[i].setAlignPosition(paraStyles[i].getAlignPosition() + indent);
                        paraStyles[i]
                                .setIndent(paraStyles[i].getIndent() + indent);
                        paraStyles[i]
                                .setTabOffset(paraStyles[i].getTabOffset() + indent);
                        paraStyles[i].setPreset(false);
                    }
                    
                }
                
            }
        } else if (levelIdx == 2) {
            // Type 2 with list type 1 and continue set builds presets with the dialog indent
            // already applied.
            if (listType == 1 && auto) {
                int indent = DlgUtility.toInternalUnits(setting.getIndent());
                paraStyles = BulletPresets
                        .createLevels((AttrStyleManager) doc.getStyleManager(), levelIdx,
                                changeParaStyle, indent, g.listMode);

            } else if (del) {
                for (int i = 0; i < c9; ++i) {
                    paraStyles[i] = (Paragraph) preParaStyles[i].clone();
                }
                
                if (! reused || listType == 3) {
                    paraStyles[level] = changeParaStyle;
                }
                
                // A replaced level other than 0 takes its settings from level 0 and restarts at
                // its own level.
                if (level != 0) {
                    ListNumbering.copyLevel(paraStyles[level], (byte) 0, level);
                    paraStyles[level].setRestart(level != 0);
                    paraStyles[level].setRestartLevel(level);
                }
                markDefault = false;

            } else {
                paraStyles = BulletPresets.createLevels(
                        (AttrStyleManager) doc.getStyleManager(), levelIdx, (Paragraph) changeParaStyle
                        .clone(), 0, g.listMode);

                int indent = DlgUtility.toInternalUnits(setting.getIndent());

                boolean changeStyle = changeParaStyle.equalsWith(paraStyles[0], false);

                if (indent != 0 && (!changeStyle || (!inList
                        && paraStyles[0].getAlignPosition() == 0))) {
                    for (int i = 0; i < paraStyles.length; ++i) {
                        paraStyles[i].setAlignPosition(paraStyles[i].getAlignPosition() + indent);
                        paraStyles[i]
                                .setIndent(paraStyles[i].getIndent() + indent);
                        paraStyles[i]
                                .setTabOffset(paraStyles[i].getTabOffset() + indent);
                        paraStyles[i].setPreset(false);
                    }
                    
                }
                
            }
            
        } 
        
        // Any level count other than nine marks the group as single-level; preset-based groups
        // also get low nibble 4.
        preGroupStyle.setFlagBit6(paraStyles.length != 9);
        if (markDefault) {
            preGroupStyle.setLowNibble((byte) 4);
        }
        
        // Type 1 updates the first remembered format, type 2 the second.
        boolean edit_first = (levelIdx == 1);
        if (edit_first) {
            g.setFmtFirst(changeParaStyle);
        } else {
            g.setFmtSecond(changeParaStyle);
        }
        
        // Only simple calls save the new style as a recent preset.
        if (simple) {

            Paragraph para = (Paragraph) changeParaStyle.clone();

            BulletPresets.prepareRecent(textEditor.getMainControl(), (AttrStyleManager) doc.getStyleManager(),
                    para);
            BulletPresets.saveRecent(textEditor.getMainControl(), (AttrStyleManager) doc.getStyleManager(),
                    edit_first, g.listMode, callerId, para);
        } 

        if (doc.isRecording()) {
            BorderUndo event = new BorderUndo(g, levelIdx);
            doc.fireCommand(event);
        } 

        // A caret-only selection sets "CreateList noSelect" during the apply, which makes
        // resetIndents leave indents alone; it is cleared right after.
        boolean b_noSelect = (selection[0] == 1 && selection[2] == selection[3]);
        if (b_noSelect) {
            doc.putUserData("CreateList noSelect", true);
        } 
        
        g.applyListFormat(textEditor, selection, preGroupStyle, paraStyles, structural, applyMode, setting);
        doc.putUserData("CreateList noSelect", null);
        
        tracker.setEnabled(wasEnabled);
    }

    /**
     * Applies a nine-level format. With structural application to an existing multi-level list,
     * the old group's level styles replace the settings and the group is reused unlinked;
     * otherwise a new group style is made. Low nibble 0 makes applyToParagraphs keep each
     * paragraph's own level.
     */
    public static void applyMultiLevelList(TextEditor textEditor, long[] selection, Paragraph[] setting, boolean structural, int applyMode, CellFormatter g, DocSettingsHolder paras, int processFlag, boolean simple) {

        DocumentModel doc = textEditor.getDocument();
        RevisionTracker tracker = ((WpDocument) doc).getRevisionTracker();
        boolean wasEnabled = tracker.isEnabled();
        tracker.setEnabled(false);

        int levelIdx = 3;
        paras.setListType(levelIdx);

        int listType = paras.getListType();
        int groupIndex = paras.getGroupIndex();

        int c9 = setting.length;
        ParagraphStub preGroupStyle = null;
        if (groupIndex > -1) {

            int preGroupIdx = groupIndex;
            DoorData doordata = doc.getDocument();

            ParagraphStub oldGroupStyle = (ParagraphStub) CellLookup.getValueAt(doordata, 52, preGroupIdx);
            c9 = oldGroupStyle.isFlagBit6() ? 1 : 9;

            // The settings array is overwritten with the stored level objects themselves, which
            // are then marked as not preset.
            if (structural && listType == levelIdx) {

                preGroupStyle = (ParagraphStub) oldGroupStyle.clone();

                preGroupStyle.setLinkedGroup(-1);
                preGroupStyle.setShared(false);
                paras.setGroupIndex(preGroupIdx);

                for (int i = 0; i < c9; ++i) {
                    setting[i] = (Paragraph) CellLookup.getValueAt(doordata, 53 + i, preGroupIdx);
                    setting[i].setPreset(false);
                }

            } else {
                preGroupStyle = new ParagraphStub();
            }

        } else {
            preGroupStyle = new ParagraphStub();
        } 

        // Low nibble 0 is what tells applyToParagraphs to use each paragraph's level.
        int numStyle = 0;
        preGroupStyle.setFlagBit6(c9 != 9);

        preGroupStyle.setLowNibble((byte) numStyle);

        g.setFmtGroup(setting);
        if (simple) {
            BulletPresets.saveRecentLevels(textEditor.getMainControl(), (AttrStyleManager) doc
                    .getStyleManager(), processFlag, setting);
        }

        if (doc.isRecording()) {
            BorderUndo event = new BorderUndo(g, 3);
            doc.fireCommand(event);
        } 

        g.applyListFormat(textEditor, selection, preGroupStyle, setting, structural, applyMode, paras);
        tracker.setEnabled(wasEnabled);
    }

    /**
     * Applies a given group to text shapes or to the document selection. A selection count of 0 is
     * replaced in place by the editor's start and end, which changes the array the caller passed.
     */
    public static void applyListToSelection(TextEditor editor, ParagraphStub groupStyle, Paragraph[] paraStyles, boolean orgLevel, int levelIdx, DocSettingsHolder setting, long[] selection){
        IShapeMediator ce = editor.getShapeMediator();
        ISolidObject[] suObjs = ce == null ? null : ce.getSelectedObjects(2);
        suObjs = ShapeObjectUtils.filter(suObjs);

        // Same shape test as in removeSelectionList.
        boolean handled = EditUtil.areTextShapes(suObjs);
        if (handled && suObjs.length == 1 && suObjs[0].getLayoutType() == 6) {
            handled = false;
        } 
        
        if (handled && !ListNumbering.isListMode(editor.getDocument().getDocType())) {
            ListNumbering.applyToShapes(editor, suObjs, groupStyle, paraStyles, orgLevel, levelIdx);

        } else {
            if (selection == null) {
                selection = editor.getSelectionData();
            }
            // A count of 0 becomes a single range from the editor's selection start to end.
            if (selection[0] == 0) {
                selection[2] = editor.getSelectionStart();
                selection[3] = editor.getSelectionEnd();
                selection[0] = 1;
            } 

            DocumentModel doc = editor.getDocument();
            CellFormatter g = (CellFormatter) doc.getHandler(6);
            boolean b_noSelect = (selection[0] == 1 && selection[2] == selection[3]);
            if (b_noSelect) {
                doc.putUserData("CreateList noSelect", true);
            }
            
            g.applyListFormat(editor, selection, groupStyle, paraStyles, orgLevel, levelIdx, setting);
            doc.putUserData("CreateList noSelect", null);

            AppContext2 cx = doc.getDocument().getBinder().getContext();
            // When the application context carries "BNchangestyle", one command, or two in mode 1
            // with a style list, is dispatched.
            if (cx.getAttribute("BNchangestyle") != null) {
                cx.getCommands().dispatch(153, -3, 100, null);
                if (cx.getMode() == 1 && ((AttrStyleManager) doc.getStyleManager()).hasStyleList((TextDocument) doc)) {
                    cx.getCommands().dispatch(153, -3, 2000, null);
                }
            }
            // The property is cleared whether or not commands were sent.
            cx.putProperty("BNchangestyle", null);
        } 
    }

    /**
     * Assigns groupIdx to the paragraphs starting at left up to the first one that starts after
     * indent or at the story end, writing consecutive equal attribute sets in one call. Levels are
     * kept, or 0 in list mode or when negative.
     */
    @Override
    public void applyGroupToRange(TextEditor editor, long left, long indent, ParagraphStub groupStyle, Paragraph[] paraStyles, int groupIdx) {
        CellCursor docobj = (left < 0) ? null : this.document.obtainCursor(left);
        CellCursor lastNode = docobj;
        if (docobj == null || docobj.getRun() == null) {
            CellCursor.release(lastNode);
            return;
        }
        
        long lower = this.document.getAreaEnd(left);

        EditorHelper.addUnique(new ArrayList(), groupIdx);
        ArrayList cacheList = new ArrayList();
        while (docobj != null) {
            TextRun run = docobj.getRun();
            if (run == null) {
                break;
            }
            
            long pos = docobj.getOffset();
            docobj = docobj.next();
            if (docobj != null) {
                lastNode = docobj;
            }
            
            // indent acts as the inclusive upper position here: a paragraph starting exactly at
            // indent is still changed.
            if (pos > indent || pos >= lower) {
                break;
            }
            
            byte levelIdx2 = this.sheetContext.getListLevel(run);
            if (this.listMode) {
                levelIdx2 = 0;
            } else if (levelIdx2 < 0) {
                levelIdx2 = 0;
            } 
            AttributeSet2 info = null;
            if (cacheList.size() > 0) {
                info = (AttributeSet2) cacheList.get(3);
            }
            
            long length = Math.max(1, run.getLength(this.document) - 1);

            AttributeSet2 temp_info = new AttributeSet2();

            this.sheetContext.setListRemoved(temp_info, false);
            int p = paraStyles[levelIdx2].getSequence();
            if (p > -1) {
                if (this.sheetContext.getStyleIndex(run) != p) {
                    this.document.setRangeFlags(pos, length, p);
                    this.sheetContext.setListId(temp_info,
                            Integer.MIN_VALUE);
                    this.sheetContext.setListLevel(temp_info, (byte) -1);
                } else {
                    this.sheetContext.setListId(temp_info, groupIdx);
                    this.sheetContext.setListLevel(temp_info, levelIdx2);
                }
            } else {
                this.sheetContext.setListId(temp_info, groupIdx);
                this.sheetContext.setListLevel(temp_info, levelIdx2);
                if (!this.listMode) {
                    resetIndents(run, temp_info, paraStyles[levelIdx2].getTabOffsetValue());
                }
            }
            
            // The first paragraph opens the batch; an equal next set only extends it, and a
            // different one writes the batch and starts a new one.
            if (cacheList.size() == 0) {
                cacheList.add(0, Long.valueOf(pos));
                cacheList.add(1, Long.valueOf(pos + length));
                cacheList.add(2, Boolean.valueOf(true));
                cacheList.add(3, temp_info);
                continue;
            } 
            
            long start = ((Long) cacheList.get(0)).longValue();
            // Batches are compared with sameAs, so paragraphs whose new attributes match are
            // written together.
            if (info.sameAs(temp_info)) {
                cacheList.set(1, Long.valueOf(pos + length));
                continue;
            }
            
            long end = ((Long) cacheList.get(1)).longValue();
            this.document.setParagraphAttributes(start, end - start, info);
            
            cacheList.set(0, Long.valueOf(pos));
            cacheList.set(1, Long.valueOf(pos + length));
            cacheList.add(2, Boolean.valueOf(true));
            cacheList.add(3, temp_info);
        } 

        CellCursor.release(lastNode);
        ListNumbering.applyPendingAttrs(this.document, cacheList);
    }

    /**
     * Links each paragraph style referred to by a level of groupStyle back to that group and
     * level, and refreshes its list. Skipped in list mode; undo records of kind 1 and 2 bracket
     * the change when any level refers to a paragraph style or force is set.
     */
    protected void updateLinkedStyles(Paragraph[] paraStyles, int groupStyle, boolean force) {
        if (this.listMode) {
            return;
        }
        
        // numsChanged is true when at least one level refers to a paragraph style (sequence above
        // -1).
        boolean numsChanged = false;
        int len = paraStyles.length;
        for (int i = 0; i < len; ++i) {
            if (paraStyles[i].getSequence() > -1) {
                numsChanged = true;
                break;
            }
        } 
        
        ArrayList indices = new ArrayList();
        // Both undo records get the same indices list, which is filled between them.
        if ((numsChanged || force) && this.document.isRecording()) {
            boolean in_progress = true;
            boolean focus = true;
            BorderUndo event = new BorderUndo(this, indices,
                    (byte) 1, in_progress, focus);
            this.document.fireCommand(event);
        } 
        
        // The group is the first entry; linkStyle may add further group ids to the list.
        indices.add(Integer.valueOf(groupStyle));
        for (int i = 0; i < len; ++i) {
            int p = paraStyles[i].getSequence();
            if (p > -1) {
                ListNumbering.linkStyle(this.document, p, groupStyle, indices);
                AttributeSet2 info = new AttributeSet2();
                this.sheetContext.setListId(info, groupStyle);
                this.sheetContext.setListLevel(info, (byte) i);
                this.sheetContext.applyStyleAttributes(p, info, null);
                int listId = this.sheetContext.getStyleListId(p);
                this.sheetContext.refreshList(listId);
                
                this.sheetContext.getApplication().getSettings().setValue("BNchangestyle", true);
            } 
        } 
        
        // listsChanged is told about the groups only when something was linked or force was set.
        if (numsChanged || force) {
            if (this.document.isRecording()) {
                boolean in_progress = true;
                boolean focus = true;
                BorderUndo event = new BorderUndo(this,
                        indices, (byte) 2, in_progress, focus);
                this.document.fireCommand(event);
            } 

            listsChanged(indices, true);
        } 
    }

    /**
     * Like updateLinkedStyles, but compares old and new level styles: a paragraph style that a
     * level stopped using loses its group and level, and each new one is linked. Example: level 2
     * changing from style 5 to 8 clears style 5 and links style 8 at level 2.
     */
    protected void updateChangedLinkedStyles(Paragraph[] newParaStyles, Paragraph[] oldParaStyles, int groupStyle, boolean force) {
        if (this.listMode) {
            return;
        }
        
        int oldCount = oldParaStyles.length;
        int newCount = newParaStyles.length;
        int len = Math.max(oldCount, newCount);
        boolean numsChanged = false;
        // A change counts when any new level refers to a style, or a level stopped referring to
        // its old one.
        for (int i = 0; i < len; ++i) {
            int oldNum = i < oldCount ? oldParaStyles[i].getSequence() : -1;
            int newNum = i < newCount ? newParaStyles[i].getSequence() : -1;
            
            if (newNum > -1) {
                numsChanged = true;
                break;
            } 
            if (newNum != oldNum && oldNum > -1) {
                numsChanged = true;
                break;
            } 
        } 
        
        ArrayList indices = new ArrayList();
        if ((numsChanged || force) && this.document.isRecording()) {
            boolean in_progress = true;
            boolean focus = true;
            BorderUndo event = new BorderUndo(this, indices,
                    (byte) 1, in_progress, focus);
            this.document.fireCommand(event);
        } 
        
        indices.add(Integer.valueOf(groupStyle));
        // deletes keeps a style that an earlier level just took from being cleared: level 0 moving
        // 3 to 5 and level 1 moving 5 to 7 leave style 5 linked at level 0.
        ArrayList deletes = new ArrayList();
        for (int i = 0; i < len; ++i) {
            int oldNum = i < oldCount ? oldParaStyles[i].getSequence() : -1;
            int newNum = i < newCount ? newParaStyles[i].getSequence() : -1;
            
            // Clearing writes group -1 and level -1 into the old paragraph style.
            if (newNum != oldNum && oldNum > -1
                    && !deletes.contains(oldNum)) {
                AttributeSet2 info = new AttributeSet2();
                this.sheetContext.setListId(info, -1);
                this.sheetContext.setListLevel(info, (byte) -1);
                this.sheetContext.applyStyleAttributes(oldNum, info, null);
                this.sheetContext.getApplication().getSettings().setValue("BNchangestyle", true);
            } 
            
            if (newNum > -1) {
                AttributeSet2 info = new AttributeSet2();
                this.sheetContext.setListId(info, groupStyle);
                this.sheetContext.setListLevel(info, (byte) i);
                this.sheetContext.applyStyleAttributes(newNum, info, null);
                int listId = this.sheetContext.getStyleListId(newNum);
                this.sheetContext.refreshList(listId);
                deletes.add(Integer.valueOf(newNum));
                
                this.sheetContext.getApplication().getSettings().setValue("BNchangestyle", true);
            } 
        } 
        
        if (numsChanged || force) {
            if (this.document.isRecording()) {
                boolean in_progress = true;
                boolean focus = true;
                BorderUndo event = new BorderUndo(this,
                        indices, (byte) 2, in_progress, focus);
                this.document.fireCommand(event);
            } 

            listsChanged(indices, true);
        } 
    }

    /**
     * The table caches level styles per group for one setLevel call, keyed by the boxed group
     * index.
     */
    private Paragraph[] getGroupParagraphs(Hashtable cache, int groupIdx) {
        Object cached = cache.get(groupIdx);
        if (cached != null) {
            return (Paragraph[]) cached;
        }
        
        ParagraphStub parastyle = (ParagraphStub) CellLookup.getValueAt(this.document.getDocument(), 52, groupIdx);
        int c9 = parastyle.isFlagBit6() ? 1 : 9;
        Paragraph[] paragraphs = new Paragraph[c9];
        for (int i = 0; i < c9; ++i) {
            paragraphs[i] = (Paragraph) CellLookup.getValueAt(this.document.getDocument(), 53 + i, groupIdx);
        }
        
        cache.put(groupIdx, paragraphs);
        
        return paragraphs;
    }

    /**
     * Moves the paragraphs of each range to levelIdx within their own group, skipping paragraphs
     * without a valid group, in single-level groups, or already at that level. Their groups and
     * linked groups are renumbered afterwards under one update bracket, with revision tracking
     * off.
     */
    public void setLevel(long[] selection, byte levelIdx) {
        RevisionTracker tracker = ((WpDocument) this.document).getRevisionTracker();
        boolean wasEnabled = tracker.isEnabled();
        tracker.setEnabled(false);
        
        boolean force = false;
        ArrayList indices = new ArrayList();
        Hashtable cache = new Hashtable();
        long[] paraSelection = selectionStarts(this.document, selection);
        ListNumbering.queueListUpdate(this.document, this, paraSelection, indices, true,
                force);
        try {
            this.busy = true;
            int scount = (int) selection[0];
            for (int s = 1; s <= scount; ++s) {
                long start = selection[2 * s];
                long end = Math.min((long) this.document.getAreaEnd(start),
                        selection[2 * s + 1]);
                if (end == start) {
                    ++end;
                }
                
                CellCursor docobj = (start < 0) ? null : this.document.obtainCursor(start);
                CellCursor lastNode = docobj;
                while (docobj != null) {
                    TextRun run = docobj.getRun();
                    if (run == null) {
                        break;
                    }
                    
                    long pos = docobj.getOffset();
                    if   (pos >= end) {
                        break;
                    }
                    
                    // Invalid group ids skip the paragraph without recording its group.
                    int groupIdx = this.sheetContext.getListId(run);
                    if (! EditorHelper.isValidGroup(this.document, groupIdx)) {
                        docobj = docobj.next();
                        if (docobj != null) {
                            lastNode = docobj;
                        }
                        
                        continue;
                    }
                    
                    Paragraph[] tmp_openPara = getGroupParagraphs(cache, groupIdx);
                    
                    ParagraphStub parastyle = (ParagraphStub) CellLookup.getValueAt(this.document
                            .getDocument(), 52, groupIdx);
                    if (parastyle != null) {
                        int psty = parastyle.getLinkedGroup();
                        EditorHelper.addUnique(indices, psty);
                    }
                    
                    byte curLevelIdx = this.sheetContext.getListLevel(run);
                    // The linked group is recorded even for paragraphs skipped here; their own
                    // group is added only when the paragraph moves.
                    if (parastyle.isFlagBit6() || curLevelIdx == levelIdx) {
                        docobj = docobj.next();
                        if (docobj != null) {
                            lastNode = docobj;
                        }
                        
                        continue;
                    } 
                    
                    EditorHelper.addUnique(indices, groupIdx);
                    
                    long length = Math.max(1, run.getLength(this.document) - 1);
                    AttributeSet2 info = new AttributeSet2();
                    
                    byte temp_levelIdx = levelIdx;
                    // The linked-style check compares the target level's paragraph style with the
                    // style of the paragraph's current level, not with the paragraph's own style.
                    int p = tmp_openPara[temp_levelIdx].getSequence();
                    if (p > -1) {
                        // When both levels use different styles, the target style is applied
                        // through setRangeFlags and Integer.MIN_VALUE replaces the group.
                        if (tmp_openPara[curLevelIdx].getSequence() != p) {
                            this.document.setRangeFlags(pos, length, p);
                            this.sheetContext.setListId(info, Integer.MIN_VALUE);
                            this.sheetContext.setListLevel(info, (byte) -1);
                        } else {
                            this.sheetContext.setListId(info, groupIdx);
                            this.sheetContext.setListLevel(info, temp_levelIdx);
                        } 
                    } else {
                        this.sheetContext.setListId(info, groupIdx);
                        this.sheetContext.setListLevel(info, temp_levelIdx);
                        if (!this.listMode) {
                            resetIndents(run, info,
                                    tmp_openPara[curLevelIdx].getTabOffsetValue());
                        }
                    }
                    
                    this.document.setParagraphAttributes(pos, length, info);
                    
                    docobj = docobj.next();
                    if (docobj != null) {
                        lastNode = docobj;
                    }
                } 
                CellCursor.release(lastNode);
            } 
        } finally {
            this.busy = false;
        } 
        // Renumbers from the range starts, one per story.
        renumber(indices, false, paraSelection, force);
        ListNumbering.queueListUpdate(this.document, this, paraSelection, indices, false, force);
        tracker.setEnabled(wasEnabled);
    }

    /**
     * Returns the first null group slot, or the table length when there is none: [A, null, B]
     * gives 1 and [A, B] gives 2.
     */
    private static int findFreeSlot(DoorData doordata) {
        int groupStyleSec = 52;
        int len = CellLookup.getValueCount(doordata, groupStyleSec);
        for (int i = 0; i < len; ++i) {
            ParagraphStub obj = (ParagraphStub) CellLookup.getValueAt(doordata, groupStyleSec, i);
            if (obj != null) {
                continue;
            }
            
            return i;
        } 
        return len;
    }

    /**
     * Returns the first slot whose list id equals that of parastyle; a list id of 0 never matches
     * and gives -1.
     */
    protected static int findGroupById(DoorData doordata, ParagraphStub parastyle) {
        int groupStyleSec = 52;
        int len = CellLookup.getValueCount(doordata, groupStyleSec);
        int notifyCode = parastyle.getListId();
        int preGroupIdx = -1;
        if (notifyCode != 0) {
            for (int i = 0; i < len; ++i) {
                ParagraphStub obj = (ParagraphStub) CellLookup.getValueAt(doordata, groupStyleSec, i);
                if (obj == null) {
                    continue;
                }
                
                int tempNotifyCode = obj.getListId();
                if (notifyCode == tempNotifyCode) {
                    return i;
                }
            } 
        } else {
            return -1;
        } 
        
        return preGroupIdx;
    }

    // Keeps one position per story; the earlier of a footnote and an endnote entry is dropped.
    protected static long[] uniqueStories(DocumentModel doc, long[] positions) {
        // A single position is returned as is; otherwise values may be written back into the
        // passed array.
        long[] temp_positions = positions;
        int p_len = temp_positions.length;
        if (p_len > 1) {
            ArrayList deletes = new ArrayList();
            int footnote_idx = -1;
            int endnote_idx = -1;
            for (int i = 0; i < p_len; ++i) {
                long ay = doc.getStoryType(positions[i]);
                boolean mark = true;
                int j = 0;
                int size = deletes.size();
                for (; j < size; ++j) {
                    if (ay == ((Long) deletes.get(j)).longValue()) {
                        mark = false;
                        break;
                    } 
                } 
                
                if (mark) {
                    if (footnote_idx == -1 && ay == 0x1000000000000000L) {
                        footnote_idx = i;
                    }
                    
                    if (endnote_idx == -1 && ay == 0x2000000000000000L) {
                        endnote_idx = i;
                    }
                    
                    deletes.add(Long.valueOf(ay));
                    
                } else {
                    // A repeated story keeps the smaller position, so the walk for that story
                    // starts at the earliest point.
                    temp_positions[j] = Math.min(temp_positions[j], positions[i]);
                }
            } 

            int set_idx = -1;
            int size = deletes.size();
            if (footnote_idx != -1 && endnote_idx != -1) {
                int pos_1 = doc.getStoryIndex(positions[footnote_idx]);
                int pos_2 = doc.getStoryIndex(positions[endnote_idx]);
                if (pos_1 <= pos_2) {
                    set_idx = endnote_idx;
                } else {
                    set_idx = footnote_idx;
                }
                
            } 
            
            if (size < positions.length) {
                long[] new_positions = new long[size - ((set_idx == -1) ? 0 : 1)];
                for (int i = 0; i < size; ++i) {
                    if (i == set_idx) {
                        set_idx = 0;
                    } else {
                        new_positions[(i - set_idx == 0) ? 1 : 0] = temp_positions[i];
                    }
                } 
                
                temp_positions = new_positions;
            } 
        } 
        
        return temp_positions;
    }

    /**
     * Collects the start of each selection range (count in slot 0, pairs from slot 2) and keeps
     * one per story.
     */
    protected static long[] selectionStarts(DocumentModel doc, long[] selection) {
        long[] starts = new long[(int) selection[0]];
        for (int s = 1; s <= starts.length; ++s) {
            starts[s - 1] = selection[2 * s];
        }
        
        starts = uniqueStories(doc, starts);
        return starts;
    }
    /**
     * Collects each range end, clipped to its story end, and keeps one per story; removeListFormat
     * renumbers from these.
     */
    protected static long[] selectionEnds(DocumentModel doc, long[] selection) {
        long[] ends = new long[(int) selection[0]];
        for (int s = 1; s <= ends.length; ++s) {
            ends[s - 1] = Math.min(doc.getAreaEnd(selection[2 * s]),
                    selection[2 * s + 1]);
        }
        
        ends = uniqueStories(doc, ends);
        return ends;
    }
}
