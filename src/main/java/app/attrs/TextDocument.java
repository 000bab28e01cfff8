/*
 * Keeps a text document's model in two cell-table stores and routes each change through locks,
 * undo recording and listener notification. Most public editing calls take the non-reentrant
 * lockWrite guard and then run a Core method inside the reentrant beginWrite/endWrite section.
 * That method builds a ChangeEvent2, fires an undo record to command listeners when isRecording
 * allows, changes runs or paragraphs, tells the layout RangeListener, and then fires insert,
 * remove or change events. Positions carry their area in the bits from 60 up: rootStores splits
 * them at 5 << 60, and per-area TemplateHelpers, when present, answer lookups that otherwise go to
 * Searcher. Document-level attributes are an index into the shared AttrTable, held in cachedValue.
 * While batching, the generic eventFired notices are merged into one pending event until endBatch.
 */
package app.attrs;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontHelper;
import emo.system.AppContext2;
import emo.system.ErrorLog;
import emo.system.link.ClipItem;

import app.attrs.undo.AttributeEdit;
import app.attrs.undo.InsertEdit;
import app.attrs.undo.ParagraphEdit;
import app.attrs.undo.RemoveEdit;
import app.attrs.undo.ReplaceEdit;
import app.style2.AttrStyleManager;
import app.style2.SheetIndex;
import app.chart.style2.PositionRegistry;
import app.format2.TableSpec;
import app.text.run.CharStyle;
import app.sheet.input2.FontAttribute2;
import app.dispatch.Handler2;
import app.border2.TableHelper;
import app.doc.layout.DocumentHelper2;
import app.doc.util.EditorHelper;
import app.layout.page.ShapeNode;
import sheet.edit.ActionList;
import emo.doors.DoorData;
import emo.doors.AttrTable;
import emo.doors.Document2;
import emo.file.print.PrintSettings;
import emo.interfaces.spreadsheet.SheetModel;
import app.doc.model.AreaDirector;
import app.doc.model.CellRef;
import app.doc.model.CommandListener;
import app.doc.model.DocumentModel;
import app.doc.model.GlueElement;
import app.doc.model.RangeHandler;
import app.doc.model.PageOffset;
import app.doc.model.RangeListener;
import app.doc.model.RootStore;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import app.doc.model.TextRun;
import app.doc.model.ViewFilter;
import app.geom.render.Bounds;
import app.layout.page.TextStyle;

import java.awt.Point;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Hashtable;

import javax.swing.event.EventListenerList;

public class TextDocument
        implements DocumentModel, CellRef, Cloneable {
    /**
     * Created by getLayoutHelper on first use; dispose leaves it in place.
     */
    private DelayTimer helper;
    /**
     * Document type. The constructor maps -1 to 0, setDocType also hands the type to the editor,
     * and types 15 to 18 make endWrite leave the primary store's lock flag alone.
     */
    private int docType;
    private int viewMode;
    /**
     * Store that most reads and writes go through via getDocument. When the incoming DoorData
     * reports a count of 1, this field holds a duplicate of it, and the incoming object becomes
     * auxiliaryDoc instead.
     */
    private DoorData primaryDoc;
    /**
     * Second store, paired opposite to primaryDoc: it is either the incoming DoorData itself or a
     * copy of it. It holds the lock cell (1,5) read by isLocked, the extra roots walked by
     * refreshAll, and it is the default answer of getDocumentFor.
     */
    private DoorData auxiliaryDoc;
    /**
     * Returned by getDocumentFor(2), but only while glueMask is non-zero.
     */
    private DoorData tempDoc;
    /**
     * Slot 0 serves positions below 5 << 60 and slot 1 serves the rest, as getRootStore selects.
     */
    private RootStore[] rootStores = new RootStore[2];
    /**
     * Told of inserts, removes and paragraph changes after the model has changed. It is acquired
     * from BidiRunCache for primaryDoc and handed back there in dispose.
     */
    private RangeListener layoutManager;
    /**
     * Created lazily by putUserData and cleared in dispose. Being transient, it is left out of
     * Java serialization.
     */
    private transient Hashtable userData;
    /**
     * Attribute engine. It computes new attribute indices for runs and paragraphs, keeps a cache
     * that the edit paths suspend and clear, and answers lock, orientation and editability
     * queries. The constructor picks FontAttribute2 for type 7 and AttrStyleManager otherwise.
     */
    protected CellFormat editor;
    /**
     * Holds both TextEventListener and CommandListener entries as class/listener pairs. Dispose
     * nulls it, and getListenerList recreates it on demand.
     */
    private EventListenerList listeners = new EventListenerList();
    /**
     * Command listener set through setSelectionListener. Whether it exists, and whether it is
     * blocked for 1, decides whether undo records are made.
     */
    private CommandListener selectionListener;
    /**
     * Bit set driven by setFlagBit; any set bit turns undo recording off.
     */
    private int lockFlags;
    /**
     * True while listeners are being called. beginWrite logs an error if a nested write starts
     * during that window.
     */
    private boolean notifying;
    /**
     * True between beginBatch and endBatch. Only the generic eventFired notice is deferred in this
     * state; the typed insert, remove and change callbacks still go out at once.
     */
    private boolean batching;
    /** Whether listeners are told of changes; setEventsEnabled(false) holds them back. */
    private boolean eventsEnabled = true;
    /**
     * Batched event waiting for endBatch. It is changed in place as later events extend its
     * length.
     */
    private TextEvent pendingEvent;
    /**
     * Thread that holds the lockWrite guard. Read locks are not tracked here; they are counted in
     * readLocks.
     */
    private Thread readerThread;
    /**
     * Number of beginRead holders, not counting the thread that owns the write section. beginWrite
     * waits until this reaches zero.
     */
    private int readLocks;
    /**
     * Owner of the reentrant beginWrite section, or null when the section is free.
     */
    private Thread writerThread;
    /**
     * Nesting depth of beginWrite for writerThread. The section is released when the depth drops
     * to zero.
     */
    private int writeDepth;
    /**
     * Cached by getPositionRegistry after its first lookup.
     */
    private PositionRegistry textMetrics;
    /**
     * When true, initMargins and getAttrIndex take the document attribute index from cell (1,0) of
     * the document rather than from the cache.
     */
    private boolean attached;
    /**
     * Layout cache created by getLayoutCache, which reattaches this document on every call.
     */
    private SheetIndex styleSet;
    private PrintSettings printSettings;
    /**
     * A non-zero value makes getDocumentFor(2) return tempDoc.
     */
    private byte glueMask;
    /**
     * Attribute table of the document's binder. getAttrTable refills it from primaryDoc when it is
     * null.
     */
    private AttrTable attributeStore;
    /**
     * Per-area lookup helpers indexed by position >> 60, for areas 0 to 5. While this array is
     * null, every lookup falls through to Searcher.
     */
    private TemplateHelper[] subTrees;
    /**
     * Set and cleared by read locks taken in mode 2. isReadLocked reports it only while no thread
     * holds lockWrite.
     */
    private boolean needsRefresh;
    private boolean hidden;
    /**
     * Set when a removal spans more than one paragraph; it is read and reset through isPending and
     * setPending.
     */
    private boolean pendingCheck;
    /**
     * Document-level attribute index in the attribute table. Changes to it go through
     * setCurrentValue, which records the old and the new index in the table.
     */
    private int cachedValue;
    /**
     * Style cache of 26 slots indexed by style index, built lazily by getStyleForType and
     * setStyleForIndex.
     */
    private TextStyle[] cachedStyles;
    private static final Object[] EMPTY_OBJECTS = new Object[0];
    /**
     * Flat array of (Class, AreaDirector) pairs. It is replaced as a whole on each addition, so
     * findAreaDirector can read it without locking.
     */
    private transient Object[] areaDirectors = EMPTY_OBJECTS;
    /**
     * Set by collectOffsets when a stored child length disagrees with the computed offsets. It
     * stops refreshAll and makes the constructor repair the document.
     */
    private transient boolean aborted;
    /**
     * Cache of handlers indexed by kind. setPlugin grows it by copying.
     */
    private transient Object[] plugins = EMPTY_OBJECTS;

    /**
     * Creates no editor, stores or root-store contents, so methods that use them have nothing to
     * work on until they are set.
     */
    public TextDocument() {
    }

    public TextDocument(DoorData doc) {
        this(doc, 0);
    }

    public TextDocument(DoorData doc, int aDocType) {
        this(doc, aDocType, null);
    }

    public TextDocument(DoorData doc, int aDocType, RootStore root) {
        // The incoming store is marked selected for the whole setup, and the finally block unmarks
        // it even when construction throws.
        doc.setSelected(true);
        try {
            // Setup runs inside a write section. Its endWrite also marks the primary store locked,
            // except for types 15 to 18.
            beginWrite();
            this.docType = aDocType == -1 ? 0 : aDocType;
            // With a count of 1, the caller's store becomes the auxiliary one and a duplicate of
            // it becomes primary. Otherwise the caller's store is primary and a copy of it is
            // auxiliary.
            boolean workingCopy = doc.getCount() == 1;
            this.primaryDoc = (workingCopy ? doc.duplicate() : doc);
            this.auxiliaryDoc = (workingCopy ? doc : doc.copy());
            this.attributeStore = doc.getBinder().getAttrTable();
            BitMaskUtil.register(this.docType, this);
            // The raw argument is tested here, so a type of -1, which is stored as 0, still gets
            // AttrStyleManager.
            if (aDocType == 7) {
                this.editor = new FontAttribute2(this, this.docType);
            } else {
                this.editor = new AttrStyleManager(this, this.docType);
            }
            // The main text and its notes, headers and footers are kept by sections; the text of
            // the text boxes (from 5 << 60) by single cells. A given root serves its own area.
            this.rootStores[0] = new SectionModel(this);
            this.rootStores[1] = new SingleCellModel(this);
            // A supplied root replaces the default store of the half that the type selects: the
            // text-box half for type 7, the main half otherwise.
            if (root != null) {
                setRootStore(aDocType == 7 ? 5764607523034234880L : 0L, root);
            }
            // Acquired per primary store; dispose returns it with BidiRunCache.release.
            this.layoutManager = BidiRunCache.acquire(this.primaryDoc);
            long rootOffset = (aDocType == 7 ? 5764607523034234880L : 0L);
            // Only the root store of the half chosen by the type is initialized here.
            getRootStore(rootOffset).initialize();
            initMargins(doc, this.docType);
            // refreshAll can set aborted when stored paragraph lengths disagree; the test below
            // picks that up.
            refreshAll();

            // Repair runs on a duplicate of the store when the binder asks for it, when the store
            // has one particular size, or after refreshAll aborted. aborted is then cleared so
            // later calls start fresh.
            if ((doc.getBinder().needsRepair()) ||
                    (265537 == doc.size()) || this.aborted) {
                Searcher.repair(doc.duplicate(), this);
                if (this.aborted) {
                    this.aborted = false;
                }
            }
        } finally {
            endWrite();
            doc.setSelected(false);
        }
    }

    /**
     * True for types 15 through 18 only. endWrite uses this to skip marking the primary store
     * locked for those types.
     */
    private boolean isReservedType(int type) {
        if ((type != 15) && (type != 16) && (type != 17) && (type != 18)) {
            return false;
        }
        return true;
    }

    /**
     * Recomputes paragraph end offsets, first for the roots of areas 0 to 4 (position i << 60) and
     * then for each root the auxiliary store lists under 23. It stops at the first root after
     * applyStructure has set aborted.
     */
    private void refreshAll() {
        for (int i = 0; i < 5; i++) {
            TextRun temp = findRootElement(1152921504606846976L * i);
            if (temp != null) {
                if (this.aborted) {
                    break;
                }
                applyStructure(this, temp);
            }
        }
        int count = CellHelper.getValueCount(this.auxiliaryDoc, 23);
        for (int i = 0; i < count; i++) {
            TextRun temp = CellHelper.getItemAt(this.auxiliaryDoc, 23, i);
            if (temp != null) {
                if (this.aborted) {
                    return;
                }
                applyStructure(this, temp);
            }
        }
    }

    /**
     * Computes the root's content end with findOffset, then walks its paragraphs backward from
     * that end with collectOffsets. The doc argument is not consulted; lookups use this document.
     */
    @Override
    public void applyStructure(DocumentModel doc, TextRun root) {
        if (root == null) {
            return;
        }
        collectOffsets(root, new long[]{findOffset(root)});
    }

    /**
     * Finds where a root's content ends. Children are scanned from the last index down to the
     * first row, and the last non-null child is taken. A kind 3 child gives its start offset plus
     * the child offset Searcher reports for that slot; any other child is searched the same way,
     * recursively. Example: a last child of kind 3 starting at 20 with a stored child offset of 10
     * gives 30. A null root, or one with no child, gives 0.
     */
    private long findOffset(TextRun root) {
        if (root == null) {
            return 0L;
        }
        long left = root.getLastIndex(this);
        long right = root.getFirstRow(this);
        long pos = left;
        TextRun m;
        while (true) {
            // Indices count downward, so passing below the first row means no child was found.
            if (pos < right) {
                return 0L;
            }
            m = root.getChild(this, pos);
            if (m != null) {
                break;
            }
            pos = root.prevIndex(this, pos);
        }
        if (m.getKind(this) == 3) {
            FtRangeAttr startNode = (FtRangeAttr) m;
            return startNode.getStartOffset(this) + (Searcher.getChildOffset(this, root.getOwnerSheet(this), (int) pos));
        }
        return findOffset(m);
    }

    /**
     * Walks the root's children from last to first. offset[0] carries the end of the paragraph
     * being examined; the one-element array lets that running value change in place. A kind 3
     * child with a non-zero editor order has its end set, but only after checking that Searcher's
     * stored child offset equals the distance from its start to the carried end. A kind 3 child
     * with order 0 only moves the carried value to its own start. Children of other kinds are not
     * entered.
     */
    private void collectOffsets(TextRun root, long[] offset) {
        if (root == null) {
            return;
        }
        long left = root.getLastIndex(this);
        long right = root.getFirstRow(this);

        for (long pos = left; pos >= right; pos = root.prevIndex(this, pos)) {
            TextRun m = root.getChild(this, pos);
            if ((m != null) && (m.getKind(this) == 3) && (this.editor.getOrder(m.getCellRef()) != 0)) {
                FtRangeAttr endNode = (FtRangeAttr) m;
                long end = endNode.getStartOffset(this);
                // Example: with a carried end of 30, a child starting at 20 with a stored offset
                // of 10 passes the check, gets end 30, and the carried value becomes 20. A stored
                // offset of 9 sets aborted instead, and the carried value stays 30 for the next
                // child.
                if (Searcher.getChildOffset(this, root.getOwnerSheet(this), (int) pos) != offset[0] - end) {
                    this.aborted = true;
                } else {
                    endNode.setEndPos(offset[0]);
                    offset[0] = end;
                }
            } else if ((m != null) && (m.getKind(this) == 3)) {
                FtRangeAttr endNode = (FtRangeAttr) m;
                offset[0] = endNode.getStartOffset(this);
            }
        }
    }

    /**
     * When the editor reports selection state 1 and cell (1,5) of doc is not TRUE, writes TRUE
     * into cell (0,12) of the same store.
     */
    private void updateLockFlag(DoorData doc) {
        if ((this.editor.isSelected(this) == 1) && (!Boolean.TRUE.equals(CellHelper.getValueAt(doc, 1, 5)))) {
            CellHelper.setValue(this, doc, 0, 12, Boolean.TRUE);
        }
    }

    /**
     * Swaps in a new store using the constructor's primary/auxiliary rule. There is no write
     * section, no root initialization and no repair, and the root stores, editor and cached index
     * keep their state.
     */
    @Override
    public void setDocument(DoorData doc) {
        boolean workingCopy = doc.getCount() == 1;
        this.primaryDoc = (workingCopy ? doc.duplicate() : doc);
        this.auxiliaryDoc = (workingCopy ? doc : doc.copy());
        this.attributeStore = doc.getBinder().getAttrTable();
        BitMaskUtil.register(this.docType, this);
    }

    private void onMode(int mode) {
    }

    /**
     * Sets the document attribute index, but only when cell (1,0) of doc holds an Integer. The
     * index is that cell's value when attached; otherwise it is a fresh registration of an empty
     * attribute set. The chosen index is recorded in the attribute table against the current
     * document size, and the lock-flag check then runs on a copy of doc.
     */
    private void initMargins(DoorData doc, int aDocType) {
        Object value = doc.getValue(1, 0);
        if (!(value instanceof Integer)) {
            return;
        }
        Integer maxRow = null;
        if (this.attached) {
            maxRow = (Integer) doc.getValue(1, 0);
        }
        this.cachedValue = (maxRow != null ? maxRow.intValue() : this.editor.register(new short[0], 268435467));

        this.attributeStore.recordEdit(-1, -1, -1, 268435467, this.cachedValue, getDocument().size());

        DoorData doc1 = doc.copy();
        updateLockFlag(doc1);
    }

    @Override
    public CellFormat getEditor() {
        return this.editor;
    }

    /**
     * Returns the cached document attribute index, resyncing it first when attached. Example:
     * cached 4, cell (1,0) holds 7. The old index is recorded, setCurrentValue(7) records the
     * swap, and 7 is returned. A null cell leaves the cache untouched.
     */
    @Override
    public int getAttrIndex() {
        if (!this.attached) {
            return this.cachedValue;
        }
        Object maxRow = CellHelper.getValueAt(getDocument(), 1, 0);
        if (maxRow == null) {
            return this.cachedValue;
        }
        int max = ((Integer) maxRow).intValue();
        if (max != this.cachedValue) {
            this.attributeStore.recordEdit(-1, -1, -1, 268435467, this.cachedValue, getDocument().size());
            setCurrentValue(max);
        }
        return this.cachedValue;
    }

    @Override
    public short[] getFlags() {
        return null;
    }

    /**
     * Records the swap from the old index to value in the attribute table, both against the
     * current document size, before replacing the cache.
     */
    @Override
    public void setCurrentValue(int value) {
        this.attributeStore.recordEdit(268435467, this.cachedValue, getDocument().size(), 268435467, value, getDocument().size());
        this.cachedValue = value;
    }

    /**
     * Reads through getAttrIndex, so an attached document may resync the cached index first. The
     * doc argument is ignored.
     */
    @Override
    public short[] getRawAttributes(DocumentModel doc) {
        return this.attributeStore.getAttrs(268435467, getAttrIndex());
    }

    /**
     * Runs doCut while holding the lockWrite guard. offsets holds start/end pairs, as cutRange
     * builds them.
     */
    @Override
    public void cutRangesLocked(long[] offsets, ClipItem clipboard) {
        try {
            lockWrite();
            doCut(offsets, clipboard);
        } finally {
            unlockWrite();
        }
    }

    /**
     * Same as cutRangesLocked but without taking lockWrite, so it does not throw when called from
     * the thread that already holds the guard.
     */
    public void cutRangesInternal(long[] offsets, ClipItem clipboard) {
        doCut(offsets, clipboard);
    }

    /**
     * Converts offset and length to the pair form: a length of 5 at offset 10 becomes {10, 15}.
     */
    @Override
    public void cutRange(long offset, long length, ClipItem clipboard) {
        cutRangesLocked(new long[]{offset, offset + length}, clipboard);
    }

    protected void doCut(long[] offsets, ClipItem clipboard) {
    }

    /**
     * Copies length characters from pos into an op for doc, using an ActionTarget built with code
     * 111. applyOp pastes such an op back.
     */
    @Override
    public Handler2 createOp(long pos, long length, Document2 doc) {
        return new ActionTarget((short) 111).copy(this, pos, length, doc);
    }

    /**
     * Resets the shared font cache before pasting. The op must be a SheetHost, or the cast fails.
     */
    @Override
    public void applyOp(long startPos, Handler2 op) {
        FontCache.reset(null);
        new ActionTarget((short) 111).paste(this, startPos, (SheetHost) op);
    }

    @Override
    public Handler2 createRowOp(Document2 WPDoc, RowSpanElement end) {
        return null;
    }

    @Override
    public void applyRowOp(Handler2 op, RowSpanElement end) {
    }

    public void onRowSpan(RowSpanElement end) {
    }

    public void beforePaste(long pos, ClipItem clip) {
    }

    /**
     * Calls the root store's onCopy before doRemoveAt and its onPaste after it, for the same
     * position.
     */
    @Override
    public void removeAt(long position, ClipItem clip) {
        getRootStore(position).onCopy(position, clip);
        doRemoveAt(position, clip);
        getRootStore(position).onPaste(position, clip);
    }

    public void removeAtInternal(long startPos, ClipItem clipboard) {
        doRemoveAt(startPos, clipboard);
    }

    public void doRemoveAt(long startPos, ClipItem clipboard) {
    }

    /**
     * Cuts the whole range list first, then deletes each start/end pair from the last to the
     * first. Working backward means removing a later pair never shifts the offsets of an earlier
     * one. The array needs an even number of entries. The clipboard is marked as a cut at the end.
     */
    @Override
    public void cutRangesWithSelection(long[] offsets, ClipItem clipboard) {
        cutRangesLocked(offsets, clipboard);
        for (int i = offsets.length - 1; i - 1 >= 0; i -= 2) {
            long offset = offsets[(i - 1)];
            long length = offsets[i] - offsets[(i - 1)];
            long left = getRootStore(offset).getStartOffset(this, offset);
            long right = getRootStore(offset).getEndOffset(this, offset);
            // A pair that is empty or covers the whole area loses one character. With area 0..100,
            // the pair {0, 100} deletes 99 characters. An empty pair becomes a length of -1, which
            // removeTextCore then ignores.
            if ((length <= 0L) || (length >= right - left)) {
                length -= 1L;
            }
            removeText(offset, length);
        }
        clipboard.setCut(true);
    }

    /**
     * Same as cutRangesWithSelection, but deletes through removeTextCore directly instead of
     * through the overridable removeText.
     */
    public void removeRanges(long[] offsets, ClipItem clipboard) {
        cutRangesLocked(offsets, clipboard);
        for (int i = offsets.length - 1; i - 1 >= 0; i -= 2) {
            long offset = offsets[(i - 1)];
            long length = offsets[i] - offsets[(i - 1)];
            long left = getRootStore(offset).getStartOffset(this, offset);
            long right = getRootStore(offset).getEndOffset(this, offset);
            if ((length <= 0L) || (length >= right - left)) {
                length -= 1L;
            }
            removeTextCore(offset, length);
        }
        clipboard.setCut(true);
    }

    @Override
    public void cutSpan(long offset, long length, ClipItem clipboard) {
        cutRangesWithSelection(new long[]{offset, offset + length}, clipboard);
    }

    /**
     * The second argument is added to startPos, so it acts as a length: (10, 5) removes the pair
     * {10, 15}.
     */
    public void removeSpan(long startPos, long endPos, ClipItem clipboard) {
        removeRanges(new long[]{startPos, startPos + endPos}, clipboard);
    }

    /**
     * Delegates straight to the area's root store, with no lock, write section, undo record or
     * event.
     */
    @Override
    public void setStringAttribute(long startPos, long endPos, String text, CellRef attr) {
        RootStore root = getRootStore(startPos);
        root.insertText(startPos, endPos, text, attr);
    }

    @Override
    public void insertStrings(long pos, String[] texts, String styleName, CellRef[] textsAttr) {
        try {
            lockWrite();
            insertStringsCore(pos, texts, styleName, textsAttr);
        } finally {
            unlockWrite();
        }
    }

    /**
     * Inserts several runs at once. styleName carries the full text, and its length is the event
     * length; texts and textsAttr give the runs, one attribute per text. The undo record is fired
     * before the model changes, and it receives its inserted runs only after fireInsertUpdate, by
     * which point applyInsert has put them in the event.
     */
    public void insertStringsCore(long pos, String[] texts, String styleName, CellRef[] textsAttr) {
        if ((texts == null) || (texts.length == 0)) {
            return;
        }
        // A position past its area's end is ignored without an error.
        if (getAreaEnd(pos) < pos) {
            return;
        }
        // This check runs only after the empty and range tests, so an empty texts array never
        // reaches it.
        if (texts.length != textsAttr.length) {
            throw new IllegalArgumentException("texts.length != textsAttr.length");
        }
        long length = styleName.length();
        try {
            beginWrite();
            ChangeEvent2 e = new ChangeEvent2(this, pos, length, 1, 0);
            InsertEdit undoMonitor = null;
            if (isRecording()) {
                undoMonitor = InsertEdit.create(this, pos, styleName, null, -2);
                fireCommand(undoMonitor);
            }
            applyInsert(pos, length, BitMaskUtil.buildRuns(this, pos, texts, textsAttr), -2, e);

            // Besides the insert notice sent by applyInsert, the layout also gets a change notice
            // covering one character at pos.
            this.layoutManager.changedUpdate(this, pos, 1L, true);

            // The editor cache is suspended and cleared before listeners are told of the insert.
            this.editor.setSuspended(true);
            this.editor.clearCache();

            fireInsertUpdate(e);
            if (undoMonitor != null) {
                undoMonitor.setInsertedRuns(e.getInsertedRuns());
            }
        } finally {
            endWrite();
        }
    }

    /**
     * Replaces len characters at offset within a single leaf, using text that contains no LF or
     * CR. It returns false and changes nothing for null or empty text, for text containing such a
     * break, or for a range that runs past the leaf. The pooled cursor is released on every exit:
     * each early return releases it, and so does the finally block.
     */
    @Override
    public boolean replaceString(long offset, long len, String sText) {
        if ((sText == null) || (sText.length() == 0)) {
            return false;
        }
        if ((sText.indexOf(10) != -1) || (sText.indexOf(13) != -1)) {
            return false;
        }
        CellCursor cursor = obtainCursor(offset);
        TextRun node = cursor.getLeaf();
        if (offset + len > cursor.getEndOffset()) {
            CellCursor.release(cursor);
            return false;
        }
        if (offset + len == cursor.getEndOffset()) {
            char[] chars = ((TextLeaf) node).getChars();
            char ch = chars[(chars.length - 1)];
            if ((ch == '\n') || (ch == '\r') || (ch == '\f')) {
                ch = sText.charAt(sText.length() - 1);
                if ((ch != '\n') || (ch != '\r') || (ch != '\f')) {
                    CellCursor.release(cursor);
                    return false;
                }
            }
        }
        try {
            beginWrite();
            ChangeEvent2 e = new ChangeEvent2(this, offset, len, 4, 0);
            long startOffset = cursor.getStartOffset();
            // The run is resized before the characters are written. Replacing 3 characters with
            // "hello" expands the run by 2; replacing them with "a" shrinks it by 2. Shrinking
            // works on the right side; expanding does too, unless offset is the paragraph start.
            long change = sText.length() - len;
            boolean atStartPos = offset == cursor.getParent().getStartOffset(this);
            if (change > 0L) {
                expandRun(offset, change, !atStartPos);
            } else if (change < 0L) {
                shrinkRun(offset, -change, true);
            }
            // The old text is taken from the leaf before the characters are overwritten, so the
            // ReplaceEdit can hold it.
            String old = new String(((TextLeaf) node).getChars(), (int) (offset - startOffset), (int) len);

            ((TextLeaf) node).replace((int) (offset - startOffset), (int) len, sText.toCharArray(), 0, sText.length());

            if (isRecording()) {
                fireCommand(new ReplaceEdit(this, offset, len, old, sText));
            }
            fireChangedUpdate(e);
        } finally {
            CellCursor.release(cursor);
            endWrite();
        }
        return true;
    }

    /**
     * The root store may filter the text before the guard is taken. The filtered text is what gets
     * inserted and what the undo record holds.
     */
    @Override
    public void insertStringWithAttrs(long startPos, String styleName, CellRef groupAttr, CellRef attr, int operation) {
        RootStore root = getRootStore(startPos);
        String safeAddition = root.filterText(startPos, styleName, groupAttr);
        try {
            lockWrite();
            insertStringCore(startPos, safeAddition, groupAttr, attr, operation);
        } finally {
            unlockWrite();
        }
    }

    public void insertStringsLegacy(long pos, String[] texts, String styleName, CellRef[] textsAttr) {
        insertStringsCore(pos, texts, styleName, textsAttr);
    }

    public void insertStringSimpleLegacy(long startPos, String styleName, CellRef groupAttr) {
        insertStringSimple(startPos, styleName, groupAttr);
    }

    public void insertStringCoreLegacy(long startPos, String styleName, CellRef groupAttr, CellRef attr, int operation) {
        insertStringCore(startPos, styleName, groupAttr, attr, operation);
    }

    public void insertStringSimple(long startPos, String styleName, CellRef groupAttr) {
        insertStringCore(startPos, styleName, groupAttr, null, -1);
    }

    /**
     * Applies fallback fonts for the text's characters to attrs, then inserts with operation -1.
     * The returned value is the insertion offset, not the end of the inserted text.
     */
    @Override
    public long insertString(long offset, String newText, CellRef attrs) {
        RootStore root = getRootStore(offset);
        String safeAddition = root.filterText(offset, newText, attrs);
        try {
            lockWrite();
            TextFontHelper.applyFallbackFontForChar(this, attrs, safeAddition);
            insertStringSimple(offset, safeAddition, attrs);
        } finally {
            unlockWrite();
        }
        return offset;
    }

    /**
     * suppressBreak selects operation -1, otherwise -2; insertStringCore then keeps -1 only for a
     * single newline.
     */
    @Override
    public void insertStringWithFlag(long startPos, String styleName, CellRef groupAttr, boolean suppressBreak) {
        insertStringWithAttrs(startPos, styleName, groupAttr, null, suppressBreak ? -1 : -2);
    }

    /**
     * Inserts one run, built from the text and groupAttr, inside a write section. The undo record
     * is fired before the change and filled with the inserted runs after listeners are told. When
     * attr is given, it is applied afterwards as paragraph attributes to the single character at
     * startPos, in a write section of its own.
     */
    public void insertStringCore(long startPos, String styleName, CellRef groupAttr, CellRef attr, int operation) {
        if ((styleName == null) || (styleName.length() == 0)) {
            return;
        }
        if (getAreaEnd(startPos) < startPos) {
            return;
        }
        long offset = styleName.length();
        try {
            beginWrite();

            InsertEdit undoMonitor = null;
            ChangeEvent2 event = new ChangeEvent2(this, startPos, offset, 1, 0);
            // Only a single line break keeps the requested operation.
            if ((operation >= -1) && ((styleName.length() != 1) || (styleName.charAt(0) != '\n'))) {
                // Example: "x" with -1 becomes -2, "\n" with -1 stays -1, and any value below -1
                // is kept as it is.
                operation = -2;
            }
            if (isRecording()) {
                undoMonitor = InsertEdit.create(this, startPos, styleName, groupAttr, operation);
                fireCommand(undoMonitor);
            }
            applyInsert(startPos, offset, BitMaskUtil.buildRun(event, styleName, groupAttr), operation, event);
            fireInsertUpdate(event);
            if ((undoMonitor instanceof InsertEdit)) {
                undoMonitor.setInsertedRuns(event.getInsertedRuns());
            }
        } finally {
            endWrite();
        }
        if (attr != null) {
            setAttributesCore(startPos, 1L, attr, StyleUtil.hasFlag(attr, -311, this));
        }
    }

    @Override
    public void insertRaw(long pos, String amount, CellRef attr) {
    }

    /**
     * The model changes first and the layout second: the shared CheckBoxUtility performs the
     * insertion with the event, and only then is the layout told of length new characters at pos.
     */
    private void applyInsert(long pos, long length, TextRun[] texts, int glue, ChangeEvent2 e) {
        CheckBoxUtility.INSTANCE.inserted(pos, length, texts, glue, e);

        this.layoutManager.insertUpdate(this, pos, length, true);
    }

    /**
     * Same order as applyInsert. The endPos parameter is handed on as the removed amount.
     */
    private void applyRemove(long startPos, long endPos, ChangeEvent2 e) {
        CheckBoxUtility.INSTANCE.removed(startPos, endPos, e);

        this.layoutManager.removeUpdate(this, startPos, endPos, true);
    }

    /**
     * Hook that removeTextCore calls after prepareRemove and before the undo record is made.
     */
    public void afterRemoveEvent(TextEvent e) {
    }

    private void beforeRemoveEvent(TextEvent e) {
    }

    @Override
    public void removeText(long pos, long amount) {
        removeTextCore(pos, amount);
    }

    public void onRemoveText(long pos, long amount) {
    }

    public void removeTextSimple(long pos, long length) {
        removeTextCore(pos, length);
    }

    /**
     * Removes amount characters at pos, or nothing at all. It returns without change when the
     * range leaves the area, when amount is not positive, or when Searcher would allow only part
     * of the range to be removed.
     */
    public void removeTextCore(long pos, long amount) {
        RootStore root = getRootStore(pos);
        long left = root.getStartOffset(this, pos);
        long right = root.getEndOffset(this, pos);
        if ((pos < left) || (amount <= 0L) || (pos + amount > right)) {
            return;
        }
        if (amount != Searcher.getRemovableLength(this, pos, amount)) {
            return;
        }
        // Removing the whole area leaves one character: asking for all 50 characters of area 0..50
        // removes 49.
        if (amount == right - left) {
            amount -= 1L;
        }
        try {
            // The onCut hook runs before the write section is opened.
            onCut(pos, 1L, null, null);

            beginWrite();
            ChangeEvent2 event = new ChangeEvent2(this, pos, amount, 2, 0);

            beforeRemoveEvent(event);

            // A removal that crosses a paragraph boundary sets pendingCheck, which can later be
            // read through isPending.
            if (getParagraphElement(pos) != getParagraphElement(pos + amount)) {
                this.pendingCheck = true;
            }
            getRootStore(pos).prepareRemove(pos, amount);

            afterRemoveEvent(event);
            RemoveEdit undoMonitor = null;
            // The undo record is fired before updateLineLinks and the removal itself. It receives
            // the removed runs once applyRemove has placed them in the event.
            if (isRecording()) {
                undoMonitor = new RemoveEdit(this, pos, amount);
                fireCommand(undoMonitor);
            }
            updateLineLinks(pos, amount, event);

            applyRemove(pos, amount, event);
            if (undoMonitor != null) {
                undoMonitor.setRemovedRuns(event.getRemovedRuns());
            }
            fireRemoveUpdate(event);

            this.editor.setSuspended(true);
            this.editor.clearCache();
        } finally {
            endWrite();
        }
    }

    /**
     * When the root store allows it and the removal joins two different paragraphs, records a
     * ParagraphEdit for the end paragraph. That record is skipped when the removal starts at the
     * first paragraph's start and ends at the end paragraph's start or end, when both paragraphs
     * share a style, or when recording is off.
     */
    private void updateLineLinks(long startPos, long amount, ChangeEvent2 change) {
        if (getRootStore(startPos).isEventAllowed(startPos, amount, change, (short) 111)) {
            TextRun startNode = getParagraphElement(startPos);
            long right = getAreaEnd(startPos);
            // When pos + amount reaches the area end, the end paragraph is taken one position
            // before the area end.
            TextRun endNode = getParagraphElement(right > startPos + amount ? startPos + amount : right - 1L);
            if (startNode != endNode) {
                boolean flag0 = startNode.getStartOffset(this) == startPos;
                boolean flag1 = endNode.getStartOffset(this) == startPos + amount;
                boolean flag2 = endNode.getEndOffset(this) == startPos + amount;
                boolean cancelFlag = !(flag0 && (flag1 || flag2)) && (!BitMaskUtil.sameParagraphStyle(startNode, endNode)) && (isRecording());
                if (cancelFlag) {
                    fireCommand(new ParagraphEdit(this, endNode, startPos, 0L));
                }
            }
        }
    }

    public ShapeNode createShape(long pos, CellRef e, TableSpec att, Bounds bounds, float offsetX, boolean flag) {
        return null;
    }

    @Override
    public void resizeObject(long pos, CellRef equation, int i0, int i1) {
    }

    public void resizeObjectHeight(long pos, CellRef attr, int index, int height) {
    }

    public void resizeObjectWidth(long pos, CellRef attr, int index, int width) {
    }

    @Override
    public void insertField(long offset, CellRef equation, int alignment, String param, int operation) {
        try {
            lockWrite();
        } finally {
            unlockWrite();
        }
    }

    public void insertFieldInternal(long pos, CellRef equation, int alignment, String param, int operation) {
    }

    public void insertFieldCore(long pos, CellRef equation, int alignment, String param, int operation) {
    }

    /**
     * Rejects negative positions and non-positive lengths before taking the guard.
     */
    @Override
    public void applyAttributes(long pos, long length, CellRef attr) {
        if ((pos < 0L) || (length <= 0L)) {
            return;
        }
        try {
            lockWrite();
            applyAttributesCore(pos, length, attr);
        } finally {
            unlockWrite();
        }
    }

    public void applyAttributesInternal(long pos, long length, CellRef attr) {
        applyAttributesCore(pos, length, attr);
    }

    /**
     * Applies attr to each leaf from pos up to pos + len. For each leaf, the editor computes a new
     * index from the leaf, its paragraph and attr. The undo record is fired first; the field pass
     * and the change event follow the loop; finally the attribute's flags are handed back to
     * StyleUtil.
     */
    public void applyAttributesCore(long pos, long len, CellRef attr) {
        try {
            beginWrite();
            // Returning here still runs endWrite from the finally block.
            if (len == 0L) {
                return;
            }
            this.editor.setSuspended(false);
            ChangeEvent2 e = new ChangeEvent2(this, pos, len, 4, 65536);

            CheckBoxUtility.INSTANCE.attributesChanged(pos, len, e, attr);
            if (isRecording()) {
                fireCommand(AttributeEdit.forAttributes(this, pos, len, attr));
            }
            long endPos = pos + len;
            CellCursor cursor = obtainCursor(pos);
            CellCursor last = cursor;
            int attribute = -2147483648;
            int attributeRef = -1;
            // The loop stops when the cursor runs out or the next leaf starts at or after the end.
            // last keeps the final non-null cursor, so there is one to release after next()
            // returns null.
            while ((cursor != null) && (cursor.getStartOffset() < endPos)) {
                TextRun parent = cursor.getParent();
                TextRun node = cursor.getLeaf();
                int old = node.getAttrIndex();
                int value = this.editor.evaluate(node, parent, attr);
                node.setPosition(value, this);
                int test = -1;
                if (parent != null) {
                    test = this.editor.getStyleIndex(parent);
                }
                // The editor cache is cleared when a leaf keeps its old index, or when its
                // paragraph style index differs from the previous leaf's. The first leaf is
                // compared against -1.
                if ((value == old) || (attributeRef != test)) {
                    this.editor.clearCache();
                }
                attributeRef = test;
                cursor = cursor.next();
                if (cursor != null) {
                    last = cursor;
                }
            }
            CellCursor.release(last);

            CheckBoxUtility.INSTANCE.updateFields(this, pos, len);

            e.finish();
            fireChangedUpdate(e);

            this.editor.setSuspended(true);
            this.editor.clearCache();
            short[] attribs = attr.getFlags();
            if (attribs != null) {
                StyleUtil.releaseAttribute(attribs, 16369);
            }
        } finally {
            endWrite();
        }
    }

    @Override
    public void setStyleRange(long startPos, long endPos, int shift) {
        if ((startPos < 0L) || (endPos <= 0L)) {
            return;
        }
        try {
            lockWrite();
            setStyleRangeCore(startPos, endPos, shift);
        } finally {
            unlockWrite();
        }
    }

    /**
     * Sets character style index on the runs of startPos..startPos + length as setStyleRange does,
     * with the attributes of attrs (a revision record, say) layered over the style's. The undo
     * record keeps the runs' old attribute indices.
     */
    public void setStyleRange(long startPos, long length, int index, CellRef attrs) {
        if ((startPos < 0L) || (length <= 0L)) {
            return;
        }
        try {
            // Takes both the lockWrite guard and the write section. The finally block releases
            // them in reverse order and then calls onChanged.
            lockWrite();
            beginWrite();
            this.editor.setSuspended(false);
            ChangeEvent2 e = new ChangeEvent2(this, startPos, length, 4, 65536);

            CheckBoxUtility.INSTANCE.styleChanged(startPos, length, e);
            if (isRecording()) {
                fireCommand(AttributeEdit.forAttributes(this, startPos, length, attrs));
            }
            long end = startPos + length;
            CellCursor cursor = obtainCursor(startPos);
            CellCursor last = cursor;
            // Each leaf starting before the end gets the style index, with attrs layered on by the
            // editor. last keeps a cursor to release.
            while ((cursor != null) && (cursor.getStartOffset() < end)) {
                TextRun node = cursor.getLeaf();
                node.setPosition(this.editor.getBaseValue(node, index, attrs), this);
                cursor = cursor.next();
                if (cursor != null) {
                    last = cursor;
                }
            }
            CellCursor.release(last);

            e.finish();
            fireChangedUpdate(e);

            this.editor.setSuspended(true);
            this.editor.clearCache();
        } finally {
            endWrite();
            unlockWrite();
            onChanged();
        }
    }

    public void setStyleRangeSimple(long startPos, long endPos, int shift) {
        setStyleRangeCore(startPos, endPos, shift);
    }

    /**
     * Sets character style shift on each leaf from startPos. The endPos argument is a length: (10,
     * 5) covers the leaves that start before 15. A length of 0 returns at once, though endWrite
     * and onChanged still run.
     */
    public void setStyleRangeCore(long startPos, long endPos, int shift) {
        try {
            beginWrite();
            if (endPos == 0L) {
                return;
            }
            this.editor.setSuspended(false);
            ChangeEvent2 e = new ChangeEvent2(this, startPos, endPos, 4, 65536);

            CheckBoxUtility.INSTANCE.styleChanged(startPos, endPos, e);
            if (isRecording()) {
                fireCommand(AttributeEdit.forStyle(this, startPos, endPos, shift));
            }
            long endPos2 = startPos + endPos;
            CellCursor cursor = obtainCursor(startPos);
            CellCursor last = cursor;
            int attribute = -2147483648;
            while ((cursor != null) && (cursor.getStartOffset() < endPos2)) {
                TextRun node = cursor.getLeaf();

                int result = this.editor.getBaseValue(node, shift, null);

                node.setPosition(result, this);
                cursor = cursor.next();
                if (cursor != null) {
                    last = cursor;
                }
            }
            CellCursor.release(last);

            e.finish();
            fireChangedUpdate(e);

            this.editor.setSuspended(true);
            this.editor.clearCache();
        } finally {
            endWrite();
            onChanged();
        }
    }

    /**
     * Same as setStyleRangeCore, except that the undo record also carries idArray.
     */
    public void setStyleRangeArray(long startPos, long endPos, int shift, int[] idArray) {
        try {
            beginWrite();
            if (endPos == 0L) {
                return;
            }
            this.editor.setSuspended(false);
            ChangeEvent2 e = new ChangeEvent2(this, startPos, endPos, 4, 65536);

            CheckBoxUtility.INSTANCE.styleChanged(startPos, endPos, e);
            if (isRecording()) {
                AttributeEdit command = AttributeEdit.forStyle(this, startPos, endPos, shift);
                command.setIds(idArray);
                fireCommand(command);
            }
            long endPos2 = startPos + endPos;
            CellCursor cursor = obtainCursor(startPos);
            CellCursor last = cursor;
            int attribute = -2147483648;
            while ((cursor != null) && (cursor.getStartOffset() < endPos2)) {
                TextRun node = cursor.getLeaf();

                int result = this.editor.getBaseValue(node, shift, null);

                node.setPosition(result, this);
                cursor = cursor.next();
                if (cursor != null) {
                    last = cursor;
                }
            }
            CellCursor.release(last);

            e.finish();
            fireChangedUpdate(e);

            this.editor.setSuspended(true);
            this.editor.clearCache();
        } finally {
            endWrite();
            onChanged();
        }
    }

    /**
     * Rejects bad ranges, takes the guard, and applies attr with isSetAll read from attr through
     * StyleUtil.hasFlag.
     */
    @Override
    public void setParagraphAttributes(long pos, long length, CellRef attr) {
        if ((pos < 0L) || (length <= 0L)) {
            return;
        }
        try {
            lockWrite();
            setAttributesWrapper(pos, length, attr);
        } finally {
            unlockWrite();
        }
    }

    public void setParagraphAttributesInternal(long pos, long length, CellRef attr) {
        setAttributesWrapper(pos, length, attr);
    }

    /**
     * Applies attr to each paragraph touching offset..offset + length - 1 within one area,
     * recording each paragraph's old index and a copy of its flags for undo. When attr carries a
     * value at -8, the change event is widened to whole paragraphs. When isSetAll is set and some
     * paragraph's order differs from attr's, a batched insert event with a rollback over the
     * touched paragraphs is also fired.
     */
    public void setAttributesCore(long offset, long length, CellRef attr, boolean isSetAll) {
        long left = getRootStore(offset).getStartOffset(this, offset);
        long right = getRootStore(offset).getEndOffset(this, offset);
        if ((offset < left) || (length <= 0L) || (offset + length > right)) {
            return;
        }
        try {
            beginWrite();

            this.editor.setSuspended(false);

            // Attributes that StyleUtil marks as layout attributes use event kind 1024 instead of
            // 4.
            int t = 4;
            if (StyleUtil.isLayoutAttr(attr.getRawAttributes(this))) {
                t = 1024;
            }
            ChangeEvent2 e = new ChangeEvent2(this, offset, length, t, 131072);

            e.setFlag(2, false);
            int maxRow = getDocument().size();
            ArrayList oldList = null;
            ArrayList attrList = null;

            // The two lists are handed to the ParagraphEdit now and filled by the loop below, one
            // entry per paragraph, in order.
            if (isRecording()) {
                oldList = new ArrayList();
                attrList = new ArrayList();
                fireCommand(new ParagraphEdit(this, offset, length, attr, oldList, attrList));
            }
            long left_PPP = offset;
            long right_PPP = offset + (length > 0L ? length - 1L : 0L);
            long first = left_PPP;
            int old = -2147483648;
            boolean orderChanged = false;
            int edType = this.editor.getOrder(attr);
            // Each pass jumps to the end of the current paragraph, so each paragraph is visited
            // once. Example: offset 10 with length 25 over paragraphs [0,20) and [20,40) visits
            // both.
            while (first <= right_PPP) {
                TextRun left0 = getParagraphElement(first);
                first = left0.getEndOffset(this);

                if (isRecording()) {
                    int index = left0.getAttrIndex();
                    this.attributeStore.recordEdit(-1, -1, -1, 268435469, index, maxRow);

                    oldList.add(Integer.valueOf(index));

                    short[] flags0 = left0.getFlags();
                    if (flags0 == null) {
                        attrList.add(null);
                    } else {
                        // Cloned so that later changes to the paragraph's flags do not alter the
                        // undo copy.
                        attrList.add((short[]) flags0.clone());
                    }
                }
                int value = this.editor.evaluate(left0, null, attr);
                if (!orderChanged && this.editor.getOrder(left0) != edType) {
                    orderChanged = true;
                }
                left0.setPosition(value, this);
            }

            // Integer.MIN_VALUE means attr has no value at -8. Otherwise the event is widened to
            // run from the first paragraph's start to the end of the paragraph holding offset +
            // length, or to the area end when that lies beyond it.
            if (this.editor.getAttrValue(attr.getRawAttributes(this), -8) != -2147483648) {
                long startPos = getParagraphElement(left_PPP).getStartOffset(this);
                long right_TRUserRigth = getAreaEnd(left_PPP);
                if (left_PPP + length < right_TRUserRigth) {
                    right_TRUserRigth = getParagraphElement(left_PPP + length).getEndOffset(this);
                }
                e.setOffset(startPos);
                e.setLength(right_TRUserRigth - startPos);
                // Direction 1 additionally locks the document through setLocked.
                if (this.editor.getDirection(attr) == 1) {
                    setLocked(true);
                }
            }
            // The insert event is built only when isSetAll is set, some paragraph's order changed,
            // and no table lies in the range.
            if (isSetAll && orderChanged && !TableHelper.hasTableInRange(this, left_PPP, right_PPP)) {
                ArrayList siblings = new ArrayList();
                long next = left_PPP;
                while (next <= right_PPP) {
                    TextRun endRun = getParagraphElement(next);
                    next = endRun.getEndOffset(this);
                    siblings.add(endRun);
                }
                // This event's cursors supply the last leaf, which becomes the event's single
                // element.
                ChangeEvent2 insertEvent = new ChangeEvent2(this, left_PPP, length, 1, 0);

                TextRun[] testSiblings = (TextRun[]) siblings.toArray(new TextRun[0]);

                TextRun[] temp1 = testSiblings;

                // At the area end, the row and its leaf index are taken from the position just
                // before it.
                boolean isFirst = getAreaEnd(left_PPP) == left_PPP;

                RowSpanElement startRow = (RowSpanElement) getRowElement(isFirst ? left_PPP - 1L : left_PPP);

                int startRowLeafIndex = (int) startRow.findIndexAt(this, isFirst ? left_PPP - 1L : left_PPP);
                CellCursor[] cursorArray = insertEvent.getCursors();
                TextRun[] lastRuns = new TextRun[1];
                lastRuns[0] = cursorArray[(cursorArray.length - 1)].leaf;

                int startRowOffset = startRowLeafIndex - Searcher.getRowOffset(this, left_PPP, lastRuns[0]);
                RowSpanRollback rowSpanRollback = new RowSpanRollback(this, startRow, startRowLeafIndex, startRowOffset, testSiblings, temp1);

                insertEvent.setElements(lastRuns);
                insertEvent.setRollback(rowSpanRollback);
                // The event is marked not undoable and goes only through the batching path, not to
                // the insertUpdate listeners.
                insertEvent.setUndoable(false);
                fireBatchedEvent(insertEvent);
            }
            this.layoutManager.changedUpdate(this, left_PPP, length, true);

            fireChangedUpdate(e);

            this.editor.setSuspended(true);
            this.editor.clearCache();
            return;
        } finally {
            endWrite();
        }
    }

    /**
     * Reads isSetAll from attr through StyleUtil.hasFlag and applies attr with it.
     */
    public void setAttributesWrapper(long offset, long length, CellRef attr) {
        boolean isSetAll = StyleUtil.hasFlag(attr, -311, this);

        setAttributesCore(offset, length, attr, isSetAll);
    }

    @Override
    public void setCellAttributes(long pos, int index, int kind, CellRef attr) {
        if (pos < 0L) {
            return;
        }
        try {
            lockWrite();
        } finally {
            unlockWrite();
        }
    }

    @Override
    public void setRangeFlags(long startPos, long length, int shift) {
        if ((startPos < 0L) || (length <= 0L)) {
            return;
        }
        try {
            lockWrite();
            setRangeFlagsCore(startPos, length, shift);
        } finally {
            unlockWrite();
        }
    }

    public void setRangeFlagsInternal(long startPos, long length, int index) {
        setRangeFlagsCore(startPos, length, index);
    }

    /**
     * Sets paragraph style index on each paragraph touching the range and reports the change over
     * whole paragraphs. Example: startPos 15 and length 10, with paragraphs [10,20) and [20,30),
     * give an event and undo record covering 10..30. A length of 0 still touches the paragraph at
     * startPos.
     */
    public void setRangeFlagsCore(long startPos, long length, int index) {
        try {
            beginWrite();

            this.editor.setSuspended(false);
            long right_PPP = startPos + (length > 0L ? length - 1L : 0L);
            long first = startPos;
            long left_PPP = getParagraphElement(startPos).getStartOffset(this);
            long spanLength = getParagraphElement(right_PPP).getEndOffset(this) - left_PPP;

            ChangeEvent2 e = new ChangeEvent2(this, left_PPP, spanLength, 4, 131072);

            if (isRecording()) {
                fireCommand(new ParagraphEdit(this, left_PPP, spanLength, index));
            }
            TextRun left0 = null;
            while (first <= right_PPP) {
                left0 = getParagraphElement(first);
                first = left0.getEndOffset(this);

                left0.setPosition(this.editor.getBaseValue(left0, index, null), this);
            }
            this.layoutManager.changedUpdate(this, left_PPP, spanLength, true);

            e.finish();
            fireChangedUpdate(e);

            this.editor.setSuspended(true);
            this.editor.clearCache();
        } finally {
            endWrite();
            onChanged();
        }
    }

    /**
     * Sets paragraph style index on the paragraphs of startPos..startPos + length as setRangeFlags
     * does, with the attributes of attrs (a revision record, say) layered over the style's.
     */
    public void setParagraphStyleRange(long startPos, long length, int index, CellRef attrs) {
        if ((startPos < 0L) || (length <= 0L)) {
            return;
        }
        try {
            // The guard and the write section are both taken here and released in reverse order in
            // the finally block.
            lockWrite();
            beginWrite();
            this.editor.setSuspended(false);
            // The length test above keeps right at or after startPos, so at least one paragraph is
            // visited.
            long right = startPos + length - 1L;
            long first = startPos;
            long left = getParagraphElement(startPos).getStartOffset(this);
            long spanLength = getParagraphElement(right).getEndOffset(this) - left;

            ChangeEvent2 e = new ChangeEvent2(this, left, spanLength, 4, 131072);
            if (isRecording()) {
                fireCommand(new ParagraphEdit(this, left, spanLength, index));
            }
            while (first <= right) {
                TextRun paragraph = getParagraphElement(first);
                first = paragraph.getEndOffset(this);
                paragraph.setPosition(this.editor.getBaseValue(paragraph, index, attrs), this);
            }
            this.layoutManager.changedUpdate(this, left, spanLength, true);

            e.finish();
            fireChangedUpdate(e);

            this.editor.setSuspended(true);
            this.editor.clearCache();
        } finally {
            endWrite();
            unlockWrite();
            onChanged();
        }
    }

    @Override
    public void setParagraphBreak(long startPos, long length, CellRef attr) {
        try {
            lockWrite();
            setParagraphBreakCore(startPos, length, attr);
        } finally {
            unlockWrite();
        }
    }

    public void setParagraphBreakInternal(long pos, long offset, CellRef attrs) {
        setParagraphBreakCore(pos, offset, attrs);
    }

    /**
     * Re-evaluates attr for each paragraph whose index lies between the indices of the range's
     * first and last positions. Only indices that actually change are written back, and the change
     * is reported with event flag 262144.
     */
    public void setParagraphBreakCore(long startPos, long length, CellRef attr) {
        try {
            beginWrite();
            // A negative paragraph count for the area stops the call; endWrite and onChanged still
            // run.
            if (getParagraphCount(startPos) < 0) {
                return;
            }
            ChangeEvent2 e = new ChangeEvent2(this, startPos, length, 4, 262144);
            long left_PPP = startPos;
            long right_PPP = startPos + (length > 0L ? length - 1L : 0L);
            int startId = getParagraphIndex(left_PPP);
            int endId = getParagraphIndex(right_PPP);
            for (int i = startId; i <= endId; i++) {
                TextRun node = getParagraph(left_PPP, i);
                int oVal = node.getAttrIndex();
                int nVal = this.editor.evaluate(node, null, attr);
                if (oVal != nVal) {
                    node.setPosition(nVal, this);
                }
            }
            e.finish();
            fireChangedUpdate(e);
            this.editor.clearCache();
        } finally {
            endWrite();
            onChanged();
        }
    }

    @Override
    public void setAllAttributes(CellRef attr) {
        try {
            lockWrite();
            setAllAttributesCore(attr);
        } finally {
            unlockWrite();
        }
    }

    public void setAllAttributesInternal(CellRef attr) {
        setAllAttributesCore(attr);
    }

    @Override
    public void setDocumentAttributes(CellRef attr, boolean isMaster) {
        setAttributesInternal(attr, isMaster);
    }

    public void setAllAttributesCore(CellRef attr) {
        setAttributesInternal(attr, true);
    }

    /**
     * Merges attr into the document-level attribute set and switches to the newly registered
     * index. With isMaster, a change event is then fired over the main area. When that area has no
     * paragraph at its start, the index is updated again and no event is fired.
     */
    public void setAttributesInternal(CellRef attr, boolean isMaster) {
        try {
            beginWrite();

            short[] currentFlags = getRawAttributes(this);
            short[] newFlags = this.editor.mergeAttributes(currentFlags, attr);
            setCurrentValue(this.editor.register(newFlags, 268435467));
            if (!isMaster) {
                return;
            }
            // Without a first root store, the bounds used are 5 << 60 and one past it.
            long left_PPP = this.rootStores[0] == null ? 5764607523034234880L : getAreaStart(0L);
            if (getParagraphAt(left_PPP) == null) {
                short[] ret = this.editor.mergeAttributes(getRawAttributes(this), attr);

                setCurrentValue(this.editor.register(ret, 268435467));
                return;
            }
            long right_PPP = this.rootStores[0] == null ? 5764607523034234881L : getAreaEnd(0L);
            long offset = right_PPP - left_PPP;
            ChangeEvent2 e = new ChangeEvent2(this, left_PPP, offset, 4, 1048576);

            e.setFlag(2, false);
            fireChangedUpdate(e);
            this.editor.clearCache();
        } finally {
            endWrite();
            onChanged();
        }
    }

    @Override
    public int findStyle(AttributeSet2 attrs, String hint, int startNickID) {
        return -2147483648;
    }

    public void applyStyleName(String attr) {
    }

    @Override
    public void clearFlags(long pos, long length, int index) {
        try {
            lockWrite();
            clearFlagsCore(pos, length, index);
        } finally {
            unlockWrite();
        }
    }

    public void clearFlagsInternal(long pos, long length, int index) {
        clearFlagsCore(pos, length, index);
    }

    protected void clearFlagsCore(long pos, long length, int index) {
    }

    @Override
    public void setFieldAttributes(long offset, CellRef attr) {
    }

    @Override
    public void updateField(long offset) {
    }

    @Override
    public void lockFields(long offset, long amount) {
    }

    @Override
    public void unlockFields(long offset, long amount) {
    }

    @Override
    public TextRun getEndnoteAt(long pos) {
        return getAreaDirector((short) 105).getElement(pos);
    }

    @Override
    public int getEndnoteCount() {
        return getAreaDirector((short) 105).getElementCount();
    }

    @Override
    public TextRun getEndnote(int index) {
        return getAreaDirector((short) 105).getElementAt(index);
    }

    @Override
    public int getEndnoteIndex(long pos) {
        return getAreaDirector((short) 105).getElementIndex(pos);
    }

    @Override
    public TextRun[] getEndnotes(long start, long end) {
        return getAreaDirector((short) 105).getElements(start, end);
    }

    @Override
    public TextRun getFootnoteAt(long pos) {
        return getAreaDirector((short) 104).getElement(pos);
    }

    @Override
    public int getFootnoteCount() {
        return getAreaDirector((short) 104).getElementCount();
    }

    @Override
    public TextRun getFootnote(int index) {
        return getAreaDirector((short) 104).getElementAt(index);
    }

    @Override
    public int getFootnoteIndex(long pos) {
        return getAreaDirector((short) 104).getElementIndex(pos);
    }

    @Override
    public TextRun[] getFootnotes(long start, long end) {
        return getAreaDirector((short) 104).getElements(start, end);
    }

    @Override
    public TextRun getMainParagraph(int index) {
        return getRootStore(0L).getRowAt(0L, index);
    }

    @Override
    public TextRun getParagraph(long pos, int index) {
        return getRootStore(pos).getRowAt(pos, index);
    }

    /**
     * Clamps pos into its area. Positions whose type bits are 0 are resolved by the root store
     * through the paragraph index; all others go through BitMaskUtil.
     */
    @Override
    public TextRun getParagraphAt(long pos) {
        pos = clampOffset(pos);
        long arType = BitMaskUtil.getTypeBits(pos);
        if (arType == 0L) {
            int index = getRootStore(pos).getSpanIndex(pos);
            return getRootStore(pos).getRowAt(pos, index);
        }
        return BitMaskUtil.getElementAt(this, pos);
    }

    @Override
    public int getParagraphCount(long pos) {
        return getRootStore(pos).getSpanCount(pos);
    }

    @Override
    public int getMainParagraphCount() {
        return getRootStore(0L).getSpanCount(0L);
    }

    /**
     * Chooses the lookup by the type bits of the clamped position. Type bits 0, and any value not
     * listed below, use the root store. 1 << 60 and 2 << 60 divide BitMaskUtil's row index by 3. 3
     * << 60 and 4 << 60 take the element's row, find that row's line offset in the layout cache,
     * and return that offset's row index.
     */
    @Override
    public int getParagraphIndex(long pos) {
        pos = clampOffset(pos);
        long arType = BitMaskUtil.getTypeBits(pos);
        if (arType == 0L) {
            return getRootStore(pos).getSpanIndex(pos);
        }
        if ((arType == 1152921504606846976L) || (arType == 2305843009213693952L)) {
            return BitMaskUtil.getRowIndex(this, pos) / 3;
        }
        if ((arType == 3458764513820540928L) || (arType == 4611686018427387904L)) {
            int fRow = ((RowSpanElement) BitMaskUtil.getElementAt(this, pos)).getRow();
            return BitMaskUtil.getRowIndex(this, getLayoutCache().getLineOffset(fRow));
        }
        return getRootStore(pos).getSpanIndex(pos);
    }

    @Override
    public TextRun getHeader(int index) {
        return getAreaDirector((short) 102).getElementAt(index);
    }

    @Override
    public TextRun getHeaderAt(long pos) {
        return getAreaDirector((short) 102).getElement(pos);
    }

    @Override
    public int getHeaderCount() {
        return getAreaDirector((short) 102).getElementCount();
    }

    @Override
    public int getHeaderIndex(long pos) {
        return getAreaDirector((short) 102).getElementIndex(pos);
    }

    @Override
    public TextRun getFooter(int index) {
        return getAreaDirector((short) 103).getElementAt(index);
    }

    @Override
    public TextRun getFooterAt(long pos) {
        return getAreaDirector((short) 103).getElement(pos);
    }

    @Override
    public int getFooterCount() {
        return getAreaDirector((short) 103).getElementCount();
    }

    @Override
    public int getFooterIndex(long pos) {
        return getAreaDirector((short) 103).getElementIndex(pos);
    }

    /**
     * Clamps first, then asks the area's TemplateHelper, or Searcher when there are no helpers;
     * the other area lookups below follow the same pattern.
     */
    @Override
    public TextRun getLeafElement(long pos) {
        pos = clampOffset(pos);

        TemplateHelper t = getTemplateHelper(pos);
        if (t == null) {
            return Searcher.getLeafElement(this, pos);
        }
        return t.getLeafElement(this, pos);
    }

    /**
     * Pulls pos into [0, area end - 1]. With an area end of 40, pos 55 gives 39 and -3 gives 0; an
     * area end of 0 gives 0. Negative positions return before their area is looked up.
     */
    @Override
    public long clampOffset(long pos) {
        if (pos < 0L) {
            return 0L;
        }
        long len = getAreaEnd(pos);
        if (pos >= len) {
            return len - 1L > 0L ? len - 1L : 0L;
        }
        return pos;
    }

    @Override
    public TextRun getParagraphElement(long pos) {
        pos = clampOffset(pos);
        TemplateHelper t = getTemplateHelper(pos);
        if (t == null) {
            return Searcher.getParagraphElement(this, pos);
        }
        return t.getParagraphElement(this, pos);
    }

    @Override
    public TextRun getElementAt(long pos) {
        return BitMaskUtil.getElementAt(this, pos);
    }

    /**
     * Unlike most lookups here, the position is not clamped before being handed on.
     */
    @Override
    public DecodedText getText(long pos, long length) {
        TemplateHelper t = getTemplateHelper(pos);
        if (t == null) {
            return Searcher.getText(this, pos, length);
        }
        return t.getText(this, pos, length);
    }

    /**
     * Returns null for a negative position, a negative length, a range past the area end, or
     * missing text. The sign test casts pos to int, so only its low 32 bits are checked. The
     * DecodedText is released after its characters are copied.
     */
    @Override
    public String getString(long pos, long length) {
        if ((int) pos < 0) {
            return null;
        }
        if ((length < 0L) || (pos + length > getAreaEnd(pos))) {
            return null;
        }
        DecodedText text = getText(pos, length);
        if (text == null) {
            return null;
        }
        char[] chars = new char[(int) length];
        text.getChars(0, (int) length, chars);
        DecodedText.release(text);
        return new String(chars);
    }

    @Override
    public TextRunIndex iterate(long pos, long max, CharStyle savePoint, TextRunIndex iterator) {
        return iterator;
    }

    @Override
    public boolean isEditable() {
        return this.editor.isEditable(this);
    }

    @Override
    public void setEditable(boolean b) {
    }

    @Override
    public final int getOrientation() {
        return this.editor.getOrientation(this);
    }

    @Override
    public final void setOrientation(int textOrientation) {
    }

    public final void setDirection(int direction) {
    }

    public void beforeMove(TextRun from, long fromOffset, long toOffset, int offsetCode) {
    }

    public void afterMove(TextRun from, long fromOffset, long toOffset, int offsetCode) {
    }

    public long[] adjustRange(long tempStart, long tempEnd, boolean permitZero, long[] offset) {
        return offset;
    }

    public long[] adjustRangeEnd(long tempStart, long tempEnd, boolean permitZero, long[] offset) {
        return offset;
    }

    @Override
    public final synchronized Thread getWriterThread() {
        return this.writerThread;
    }

    @Override
    public final synchronized Thread getReaderThread() {
        return this.readerThread;
    }

    // Reentrant write lock: waits until no reader holds the document and no other thread writes.
    @Override
    public final synchronized void beginWrite() {
        try {
            // A thread that already owns the section only deepens it, even while readers are
            // counted. Example: begin, begin, end, end moves the depth through 1, 2, 1, 0, and the
            // last call frees the section.
            while ((this.readLocks > 0) || (this.writerThread != null)) {
                if (Thread.currentThread() == this.writerThread) {
                    // A nested write started while listeners are being notified is logged but
                    // still granted.
                    if (this.notifying) {
                        ErrorLog.log("WP235018", new Exception("监听过程试图修改Document"));
                    }
                    this.writeDepth += 1;
                    return;
                }
                // wait releases the monitor; endWrite, unlockRead and unlockWrite wake the waiting
                // threads.
                wait();
            }
            this.writerThread = Thread.currentThread();
            this.writeDepth = 1;
        } catch (InterruptedException ie) {
            ErrorLog.log("WP235018", new Exception("获去Document写请求失败"));
        }
    }

    /**
     * Each call lowers the depth and frees the section with notifyAll once it reaches zero. Every
     * call, nested or not, also marks the primary store locked unless the type is 15 to 18.
     */
    @Override
    public final synchronized void endWrite() {
        if (--this.writeDepth <= 0) {
            this.writeDepth = 0;
            this.writerThread = null;
            notifyAll();
        }
        if (!isReservedType(this.docType)) {
            this.primaryDoc.setLocked(true);
        }
    }

    @Override
    public final synchronized void beginRead() {
        beginReadWithMode(0);
    }

    @Override
    public final synchronized void beginReadWithMode(int arLockCode) {
        lockRead(arLockCode);
    }

    /**
     * Waits while another thread holds the write section. The writing thread itself reads without
     * being counted, so unlockRead skips the decrement for it as well. Mode 2 also sets
     * needsRefresh and invalidates the area helpers.
     */
    private final synchronized void lockRead(int arLockCode) {
        try {
            while (this.writerThread != null) {
                if (this.writerThread == Thread.currentThread()) {
                    if (arLockCode == 2) {
                        setReadLocked(true);
                    }
                    return;
                }
                wait();
            }
            if (arLockCode == 2) {
                setReadLocked(true);
            }
            this.readLocks += 1;
        } catch (InterruptedException ie) {
            ErrorLog.log("WP235019", new Exception("获去Document读请求失败。"));
        }
    }

    @Override
    public final synchronized void endRead() {
        endReadWithMode(0);
    }

    @Override
    public final synchronized void endReadWithMode(int arLockCode) {
        unlockRead(arLockCode);
    }

    /**
     * Matches lockRead: the writing thread changes no count. Any other thread drops one reader and
     * wakes one waiting thread with notify. An unmatched call is logged and still decrements the
     * count.
     */
    private final synchronized void unlockRead(int arLockCode) {
        if (this.writerThread == Thread.currentThread()) {
            if (arLockCode == 2) {
                setReadLocked(false);
            }
            return;
        }
        if (this.readLocks <= 0) {
            ErrorLog.log("WP235020", new Exception("调用读锁定的写法不配对。"));
        }
        this.readLocks -= 1;
        if (arLockCode == 2) {
            setReadLocked(false);
        }
        notify();
    }

    @Override
    public void addDocumentListener(TextEventListener l) {
        getListenerList().add(TextEventListener.class, l);
    }

    @Override
    public void removeDocumentListener(TextEventListener l) {
        getListenerList().remove(TextEventListener.class, l);
    }

    /**
     * Ignores null and a listener that is already registered. Otherwise it removes every
     * registered command listener before adding l, so listeners set here replace one another.
     */
    @Override
    public void setSelectionListener(CommandListener l) {
        if (l == null) {
            return;
        }
        EventListener[] ss = this.listeners.getListeners(CommandListener.class);
        for (int i = 0; i < ss.length; i++) {
            if (ss[i].equals(l)) {
                return;
            }
        }
        for (int i = 0; i < ss.length; i++) {
            CommandListener s0 = (CommandListener) ss[i];
            removeSelectionListener(s0);
        }
        getListenerList().add(CommandListener.class, l);
        this.selectionListener = l;
    }

    @Override
    public void removeSelectionListener(CommandListener l) {
        getListenerList().remove(CommandListener.class, l);
        if (l == this.selectionListener) {
            this.selectionListener = null;
        }
    }

    /**
     * Removes text listeners only; command listeners stay registered.
     */
    @Override
    public void removeAllDocumentListeners() {
        EventListenerList listenerList = getListenerList();
        if ((listenerList == null) || (listenerList.getListenerCount(TextEventListener.class) <= 0)) {
            return;
        }
        TextEventListener[] listeners = listenerList.getListeners(TextEventListener.class);
        for (int i = 0; i < listeners.length; i++) {
            TextEventListener l = listeners[i];
            listenerList.remove(TextEventListener.class, l);
        }
    }

    public TextEventListener[] getDocumentListeners() {
        return this.listeners.getListeners(TextEventListener.class);
    }

    /**
     * Recreates the list after dispose has nulled it.
     */
    @Override
    public EventListenerList getListenerList() {
        if (this.listeners == null) {
            this.listeners = new EventListenerList();
        }
        return this.listeners;
    }

    @Override
    public CommandListener getSelectionListener() {
        return this.selectionListener;
    }

    /**
     * With events disabled nothing is sent, not even the batched notice. Otherwise eventFired goes
     * out first (or is merged while batching), and then every text listener gets insertUpdate at
     * once, even in batch mode. Listeners are called from the most recently added backward,
     * stepping over the class/listener pairs.
     */
    @Override
    public void fireInsertUpdate(TextEvent e) {
        if (!this.eventsEnabled) {
            return;
        }
        fireBatchedEvent(e);

        this.notifying = true;
        try {
            Object[] listeners = getListenerList().getListenerList();
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == TextEventListener.class) {
                    ((TextEventListener) listeners[(i + 1)]).insertUpdate(e);
                }
            }
        } finally {
            this.notifying = false;
        }
    }

    /**
     * Same gating and order as fireInsertUpdate, ending with removeUpdate.
     */
    public void fireRemoveUpdate(TextEvent e) {
        if (!this.eventsEnabled) {
            return;
        }
        fireBatchedEvent(e);

        this.notifying = true;
        try {
            Object[] listeners = getListenerList().getListenerList();

            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == TextEventListener.class) {
                    ((TextEventListener) listeners[(i + 1)]).removeUpdate(e);
                }
            }
        } finally {
            this.notifying = false;
        }
    }

    /**
     * Same gating and order as fireInsertUpdate, ending with changedUpdate.
     */
    @Override
    public void fireChangedUpdate(TextEvent e) {
        if (!this.eventsEnabled) {
            return;
        }
        fireBatchedEvent(e);

        this.notifying = true;
        try {
            Object[] listeners = getListenerList().getListenerList();

            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == TextEventListener.class) {
                    ((TextEventListener) listeners[(i + 1)]).changedUpdate(e);
                }
            }
        } finally {
            this.notifying = false;
        }
    }

    /**
     * Starts batching with no pending event; anything still pending from before is dropped.
     */
    @Override
    public void beginBatch() {
        this.batching = true;
        this.pendingEvent = null;
    }

    @Override
    public boolean isBatchMode() {
        return this.batching;
    }

    @Override
    public boolean isEventsEnabled() {
        return this.eventsEnabled;
    }

    @Override
    public void setEventsEnabled(boolean enabled) {
        this.eventsEnabled = enabled;
    }

    /**
     * Batching is switched off before the pending event is fired, so fireBatchedEvent sends it to
     * listeners instead of merging it again.
     */
    @Override
    public void endBatch() {
        this.batching = false;
        if (this.pendingEvent != null) {
            fireBatchedEvent(this.pendingEvent);
        }
        this.pendingEvent = null;
    }

    // While batching, events are merged into one pending event covering their union.
    @Override
    public void fireBatchedEvent(TextEvent e) {
        if (this.batching) {
            // A new event replaces the pending one when it starts earlier; otherwise it extends
            // the pending one. Example: pending at 10 with length 5, new at 12 with length 8. The
            // end becomes max(20, 15) = 20, and the pending length becomes 10, covering 10..20.
            if ((this.pendingEvent == null) || (this.pendingEvent.getOffset() > e.getOffset())) {
                this.pendingEvent = e;
            }
            if ((this.pendingEvent == null) || (this.pendingEvent == e)) {
                return;
            }
            long original_endPos = Math.max(e.getOffset() + e.getLength(), this.pendingEvent.getOffset() + this.pendingEvent.getLength());

            this.pendingEvent.setLength(original_endPos - this.pendingEvent.getOffset());
        } else {
            this.notifying = true;
            try {
                Object[] listeners = getListenerList().getListenerList();

                for (int i = listeners.length - 2; i >= 0; i -= 2) {
                    if (listeners[i] == TextEventListener.class) {
                        ((TextEventListener) listeners[(i + 1)]).eventFired(e);
                    }
                }
            } finally {
                this.notifying = false;
            }
        }
    }

    /**
     * Wraps the undo record in an HheaTable and sends it to each command listener, newest first. A
     * null record is dropped.
     */
    @Override
    public void fireCommand(ActionList command) {
        if (command == null) {
            return;
        }
        HheaTable wpEvent = new HheaTable(this, command);

        dispatchCommand(wpEvent);
    }

    protected void dispatchCommand(HheaTable wpEvent) {
        Object[] listeners = this.listeners.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CommandListener.class) {
                ((CommandListener) listeners[(i + 1)]).commandPerformed(wpEvent);
            }
        }
    }

    @Override
    public ChangeEvent2 createNode(DocumentModel textDocument, long startPos, long endPos, int kind, int flags) {
        return new ChangeEvent2(textDocument, startPos, endPos, kind, flags);
    }

    /**
     * Fires a kind 4 change event for the given range inside a write section.
     */
    @Override
    public void fireRangeChanged(long start, long end) {
        try {
            beginWrite();
            fireChangedUpdate(new ChangeEvent2(this, start, end, 4, 1048576));
        } finally {
            endWrite();
        }
    }

    @Override
    public TextRun getLeafAtIndex(int line, int column) {
        return (TextRun) this.primaryDoc.getValueAt(line, column);
    }

    /**
     * These line queries go to the layout cache while holding the document monitor, the same
     * monitor that guards the lock fields.
     */
    @Override
    public synchronized int getCaretIndex(long offset, boolean isTextEnd) {
        return getLayoutCache().getLine(offset, isTextEnd);
    }

    @Override
    public synchronized long getCaretOffset(int line) {
        return getLayoutCache().getLineOffset(line);
    }

    @Override
    public synchronized void setCaretOffset(int line, long offset) {
        getLayoutCache().setLineOffset(line, offset);
    }

    public synchronized void setCaretInternal(int line, long offset) {
        getLayoutCache().insertLine(line, offset);
    }

    /**
     * Creates the SheetIndex on first use and reattaches this document on every call.
     */
    @Override
    public RangeHandler getLayoutCache() {
        if (this.styleSet == null) {
            this.styleSet = SheetIndex.forOwner(this);
        }
        this.styleSet.attach(this);
        return this.styleSet;
    }

    @Override
    public int getLineIndex(long pos) {
        return BitMaskUtil.getRowIndex(this, pos);
    }

    @Override
    public int getLineStart(long arPos) {
        return BitMaskUtil.getLineStart(this, arPos);
    }

    /**
     * Reads column 0 of the row found by adding indexInLine to the line's first index, in the
     * area's table.
     */
    @Override
    public TextRun getNodeAtLine(long arPos, int indexInLine) {
        return getCell(arPos, BitMaskUtil.getLineFirstIndex(this, arPos) + indexInLine, 0);
    }

    @Override
    public int getColumnCount(long arPos) {
        RootStore rRoot = getRootStore(arPos);
        return rRoot.getRowCount(arPos);
    }

    /**
     * Reads column endIndex + 1 of the row found by adding startIndex to the line's first index.
     */
    @Override
    public TextRun getNodeInRange(long arPos, int startIndex, int endIndex) {
        return getCell(arPos, BitMaskUtil.getLineFirstIndex(this, arPos) + startIndex, endIndex + 1);
    }

    @Override
    public long getRemainingLength(long arPos) {
        return getAreaEnd(arPos) - getAreaStart(arPos);
    }

    @Override
    public long getNodeWidth(long startPos) {
        startPos = clampOffset(startPos);
        TemplateHelper t = getTemplateHelper(startPos);
        if (t == null) {
            return Searcher.getNodeWidth(this, startPos);
        }
        return t.getNodeWidth(this, startPos);
    }

    @Override
    public long getNodeHeight(long startPos) {
        TemplateHelper t = getTemplateHelper(startPos);
        if (t == null) {
            return Searcher.getNodeHeight(this, startPos);
        }
        return t.getNodeHeight(this, startPos);
    }

    @Override
    public long getAreaStart(long pos) {
        TemplateHelper t = getTemplateHelper(pos);
        if (t == null) {
            return Searcher.getAreaStart(this, pos);
        }
        return t.getAreaStart(this, pos);
    }

    @Override
    public long getAreaEnd(long pos) {
        TemplateHelper t = getTemplateHelper(pos);
        if (t == null) {
            return Searcher.getAreaEnd(this, pos);
        }
        return t.getAreaEnd(this, pos);
    }

    @Override
    public int indexOfElement(TextRun node) {
        return BitMaskUtil.indexOf(this, node);
    }

    /**
     * Logs an error and returns null unless it is given a RowSpanElement.
     */
    @Override
    public TextRun[] getParagraphRuns(TextRun unSpan) {
        if (!(unSpan instanceof RowSpanElement)) {
            ErrorLog.log("WP235023", new Exception("获取段落Element时发生异常"));
            return null;
        }
        return BitMaskUtil.getParagraphs(this, (RowSpanElement) unSpan);
    }

    @Override
    public TextStyle getStyleForIndex(int aIndex) {
        return getStyleForType(getDocument().getBinder().getApp(), aIndex);
    }

    /**
     * Creates the 26-slot cache on first use and each style on its first request, so aIndex must
     * lie in 0..25.
     */
    @Override
    public TextStyle getStyleForType(AppContext2 aContext, int aIndex) {
        if (this.cachedStyles == null) {
            this.cachedStyles = new TextStyle[26];
        }
        if (this.cachedStyles[aIndex] == null) {
            this.cachedStyles[aIndex] = EditorHelper.getTextService().createStyle(aContext, aIndex, this);
        }
        return this.cachedStyles[aIndex];
    }

    @Override
    public void setStyleForIndex(int aIndex, TextStyle aStyle) {
        if (this.cachedStyles == null) {
            this.cachedStyles = new TextStyle[26];
        }
        this.cachedStyles[aIndex] = aStyle;
    }

    @Override
    public boolean hasStyleForIndex(int aIndex) {
        if ((this.cachedStyles != null) && (this.cachedStyles[aIndex] != null)) {
            return true;
        }
        return false;
    }

    /**
     * Hook called after the write section ends in the style, paragraph-flag, paragraph-break and
     * document-attribute paths.
     */
    public void onChanged() {
    }

    @Override
    public TextRun getNodeAt(long arPos) {
        return this.layoutManager.getRunAt(this, arPos, null);
    }

    @Override
    public TextRun getNodeAtWithType(long arPos, TextRunIndex aIterator) {
        return this.layoutManager.getRunAt(this, arPos, aIterator);
    }

    /**
     * The document counts as locked when the auxiliary store's cell (1,5) is TRUE, or when the
     * editor reports selection state 1.
     */
    @Override
    public boolean isLocked() {
        Object value = CellHelper.getValueAt(this.auxiliaryDoc, 1, 5);

        if (Boolean.TRUE.equals(value)) {
            return true;
        }
        return this.editor.isSelected(this) == 1;
    }

    /**
     * Only a true argument has any effect. If the editor is not yet in state 1, an attribute set
     * with link id 1 is merged into the document attributes as non-master, so no event is fired.
     * Then cell (1,5) of the auxiliary store is set to TRUE.
     */
    @Override
    public void setLocked(boolean aLocked) {
        if ((aLocked) && (aLocked != (this.editor.isSelected(this) == 1))) {
            AttributeSet2 locker = new AttributeSet2();

            this.editor.setLinkId(locker, 1);

            setAttributesInternal(locker, false);
        }
        if ((aLocked) &&
                (!Boolean.TRUE.equals(CellHelper.getValueAt(this.auxiliaryDoc, 1, 5)))) {
            CellHelper.setValue(this, this.auxiliaryDoc, 1, 5, Boolean.TRUE);
        }
    }

    @Override
    public int getRevision() {
        return 0;
    }

    @Override
    public int getVersion() {
        return 0;
    }

    /**
     * Example: setFlagBit(3, true) makes lockFlags 8 and stops recording. setFlagBit(3, false)
     * clears that bit again, because 1 << 3 ^ 0xFFFFFFFF keeps every other bit.
     */
    @Override
    public void setFlagBit(int bit, boolean set) {
        if (set) {
            this.lockFlags |= 1 << bit;
        } else {
            this.lockFlags &= (1 << bit ^ 0xFFFFFFFF);
        }
    }

    /**
     * Undo records are made only when no flag bit is set and there is a selection listener that is
     * not blocked for 1.
     */
    @Override
    public boolean isRecording() {
        return (this.lockFlags == 0) && (this.selectionListener != null) && (!this.selectionListener.isBlocked(1));
    }

    @Override
    public void attachGlue(GlueElement noSpan, byte glue) {
    }

    @Override
    public void detachGlue(GlueElement noSpan, byte glue) {
    }

    @Override
    public ArrayList getGlueList() {
        return null;
    }

    // Keeps tracker callbacks from re-entering the mutating API on the same thread.
    public synchronized void lockWrite() {
        try {
            // Not reentrant: the owning thread calling again gets an IllegalStateException, while
            // other threads wait. This is why code already inside the guard calls the Core or
            // Internal variants.
            while (this.readerThread != null) {
                if (Thread.currentThread() == this.readerThread) {
                    throw new IllegalStateException("对不起，违法了IDocTacker不允许调用IMutalbeDocument 的API的规则。");
                }
                wait();
            }
            this.readerThread = Thread.currentThread();
        } catch (InterruptedException ie) {
            ErrorLog.log("WP235018", new Exception("调用IMutableDocumentAPI失败"));
        }
    }

    /**
     * Clears the owner without checking which thread is calling, and wakes all waiters.
     */
    public synchronized void unlockWrite() {
        this.readerThread = null;

        notifyAll();
    }

    @Override
    public RangeListener getRangeListener() {
        return this.layoutManager;
    }

    /** Sets the listener that keeps the layout in step with changes; with null, dispose releases no layout cache. */
    public void setRangeListener(RangeListener listener) {
        this.layoutManager = listener;
    }

    @Override
    public int getDocType() {
        return this.docType;
    }

    /**
     * Also hands the type to the editor; the editor chosen at construction is kept.
     */
    @Override
    public void setDocType(int sheetType) {
        this.docType = sheetType;
        this.editor.setKind(sheetType);
    }

    /**
     * Falls back to the auxiliary store when no primary store is set.
     */
    @Override
    public DoorData getDocument() {
        return this.primaryDoc == null ? this.auxiliaryDoc : this.primaryDoc;
    }

    @Override
    public DoorData getAuxiliaryDocument() {
        return this.auxiliaryDoc;
    }

    /**
     * Kind 2 gets tempDoc only while glueMask is non-zero; every other case gets the auxiliary
     * store.
     */
    @Override
    public DoorData getDocumentFor(int kind) {
        return ((this.glueMask == 0) ||
                (kind != 2)) ? this.auxiliaryDoc : this.tempDoc;
    }

    @Override
    public void setTempDocument(DoorData wdDoorData) {
        this.tempDoc = wdDoorData;
    }

    @Override
    public TextRun getRootElement(long arPos) {
        RootStore tr = getRootStore(arPos);
        return tr.getRun(arPos);
    }

    @Override
    public String toString() {
        return new StringBuilder().append("Type:").append(getDocType()).append("Doc: ")
                .append(this.primaryDoc.size()).append("Aux:").append(this.auxiliaryDoc.size())
                .append("Editing Range: ").toString();
    }

    /**
     * Unlike getRootElement, this tolerates a missing root store and returns null.
     */
    @Override
    public TextRun findRootElement(long pos) {
        RootStore root = getRootStore(pos);
        if (root != null) {
            return root.getRun(pos);
        }
        return null;
    }

    @Override
    public TextRun getRowElement(long startPos) {
        TemplateHelper t = getTemplateHelper(startPos);
        if (t == null) {
            return Searcher.getRowElement(this, startPos);
        }
        return t.getRowElement(this, startPos);
    }

    /**
     * Both resize calls work on the root element holding startPos. shrinkRun passes startPos +
     * changePos to Searcher as the position.
     */
    @Override
    public void expandRun(long startPos, long changePos, boolean isRight) {
        TextRun frTrChangeIt = findRootElement(startPos);
        Searcher.expandRun(this, frTrChangeIt, startPos, changePos, isRight);
    }

    @Override
    public void shrinkRun(long startPos, long changePos, boolean isRight) {
        TextRun frTrChangeIt = findRootElement(startPos);
        Searcher.shrinkRun(this, frTrChangeIt, startPos + changePos, changePos, isRight);
    }

    // Positions from area 5 upward live in the second root store.
    @Override
    public RootStore getRootStore(long pos) {
        return pos >= 5764607523034234880L ? this.rootStores[1] : this.rootStores[0];
    }

    /**
     * Uses the same 5 << 60 split as getRootStore.
     */
    protected void setRootStore(long arPos, RootStore node) {
        if (arPos >= 5764607523034234880L) {
            this.rootStores[1] = node;
        } else {
            this.rootStores[0] = node;
        }
    }

    public void setMode(int m) {
    }

    @Override
    public PrintSettings getPrintSettings() {
        return this.printSettings;
    }

    @Override
    public void setPrintSettings(PrintSettings settings) {
        this.printSettings = settings;
    }

    @Override
    public DoorData getStore(long pos) {
        return getRootStore(pos).getTable(pos);
    }

    /**
     * Reads a cell from the table that the root store keeps for offset's area.
     */
    @Override
    public TextRun getCell(long offset, int row, int col) {
        DoorData cVector = getStore(offset);
        return (TextRun) cVector.getValueAt(row, col);
    }

    @Override
    public void invalidate(long pos) {
    }

    public void updateView(long pos, boolean update, ViewFilter filter, TextRun frTr) {
    }

    /**
     * Merges attr into the document-level attributes and fires a change over the whole root
     * element holding startPos. No write section is taken here.
     */
    @Override
    public void applyRootAttributes(long startPos, long amount, CellRef attr) {
        TextRun startRun = getRootElement(startPos);
        if (startRun == null) {
            return;
        }
        long left_PPP = startRun.getStartOffset(this);
        long right_PPP = startRun.getLength(this);
        ChangeEvent2 e = new ChangeEvent2(this, left_PPP, right_PPP, 4, 1048576);

        isRecording();

        short[] currentFlags = getRawAttributes(this);
        short[] newFlags = this.editor.mergeAttributes(currentFlags, attr);
        setCurrentValue(this.editor.register(newFlags,
                268435467));

        e.finish();
        fireChangedUpdate(e);
        this.editor.clearCache();
    }

    /**
     * Runs the same paragraph pass as setParagraphBreakCore, without a write section, and ends by
     * marking the document store locked.
     */
    @Override
    public void applyParagraphAttributes(long pos, long length, CellRef attr) {
        if (getParagraphCount(pos) < 0) {
            return;
        }
        ChangeEvent2 e = new ChangeEvent2(this, pos, length, 4, 262144);
        long left_PPP = pos;
        long right_PPP = pos + (length > 0L ? length - 1L : 0L);

        int startId = getParagraphIndex(left_PPP);
        int endId = getParagraphIndex(right_PPP);

        for (int i = startId; i <= endId; i++) {
            TextRun node = getParagraph(left_PPP, i);
            int oVal = node.getAttrIndex();
            int nVal = this.editor.evaluate(node, null, attr);

            if (oVal != nVal) {
                node.setPosition(nVal, this);
            }
        }
        e.finish();
        fireChangedUpdate(e);
        this.editor.clearCache();

        getDocument().setLocked(true);
    }

    @Override
    public char getCharAt(long pos) {
        pos = clampOffset(pos);
        TemplateHelper t = getTemplateHelper(pos);
        if (t == null) {
            return Searcher.getCharAt(this, pos);
        }
        return t.getCharAt(this, pos);
    }

    @Override
    public AttrTable getAttrTable() {
        if (this.attributeStore == null) {
            this.attributeStore = this.primaryDoc.getBinder().getAttrTable();
        }
        return this.attributeStore;
    }

    /**
     * Prints the tree to standard output. Kind 3 children are printed with their runs from index 1
     * on; other children are walked with the indent two levels deeper.
     */
    public void dumpTree(TextRun root) {
        dumpNodeTree(root, 0);
    }

    private final void printIndent(int level) {
        for (int i = 0; i < level; i++) {
            System.out.print("  ");
        }
    }

    /**
     * Walks children forward, from the first row to the last index, unlike the backward walk of
     * collectOffsets.
     */
    private void dumpNodeTree(TextRun node, int level) {
        long left_PPP = node.getLastIndex(this);
        long right_PPP = node.getFirstRow(this);

        long first = right_PPP;
        while (first <= left_PPP) {
            TextRun trUserRigth = node.getChild(this, first);
            if (trUserRigth.getKind(this) == 3) {
                printIndent(level);
                System.out.print(new StringBuilder().append("para1").append(trUserRigth).toString());

                DoorData cVector;
                int leftNickID;
                cVector = node.getOwnerSheet(this);
                leftNickID = (int) first;
                int size = CellHelper.getValueCount(cVector, leftNickID);
                for (int i = 1; i < size; i++) {
                    System.out.print(new StringBuilder().append("][Run:").append(CellHelper.getItemAt(cVector, leftNickID, i)).toString());
                }
                System.out.println();
            } else {
                dumpNodeTree(trUserRigth, level + 2);
            }
            first = node.nextIndex(this, first);
        }
    }

    @Override
    public CellCursor createCursor(long pos) {
        return CellCursor.create(this, pos);
    }

    @Override
    public CellCursor obtainCursor(long pos) {
        return CellCursor.obtain(this, pos);
    }

    @Override
    public boolean isReadLocked() {
        return (this.needsRefresh) && (this.readerThread == null);
    }

    /**
     * Invalidates each area helper, from the last slot to the first.
     */
    private void setReadLocked(boolean aReadLocked) {
        this.needsRefresh = aReadLocked;
        if (this.subTrees != null) {
            for (int i = this.subTrees.length - 1; i >= 0; i--) {
                if (this.subTrees[i] != null) {
                    this.subTrees[i].invalidate();
                }
            }
        }
    }

    // The area index is taken from the top bits of the position.
    private TemplateHelper getTemplateHelper(long arPos) {
        if (this.subTrees != null) {
            // A negative position gives a negative index; that case and any index above 5 get no
            // helper, so the caller falls back to Searcher. A missing helper for an area from 0 to
            // 5 is created on demand.
            int iArea = (int) (arPos >> 60);
            if ((iArea < 0) || (iArea > 5)) {
                return null;
            }
            if (this.subTrees[iArea] == null) {
                this.subTrees[iArea] = new TemplateHelper();
            }
            return this.subTrees[iArea];
        }
        return null;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    @Override
    public void setHidden(boolean aHidden) {
        this.hidden = aHidden;
    }

    public boolean isPending() {
        return this.pendingCheck;
    }

    public void setPending(boolean aPending) {
        this.pendingCheck = aPending;
    }

    public Object createSnapshot(boolean fixLimit) {
        return null;
    }

    /**
     * Clears the editor's sheet and both owner threads, and drops the editor; the stores and
     * listeners are kept.
     */
    @Override
    public void detach() {
        if (this.editor != null) {
            this.editor.clearSheet();
        }
        this.writerThread = null;
        this.readerThread = null;
        this.editor = null;
    }

    public byte getFlagByte() {
        return this.glueMask;
    }

    public void setFlagByte(byte flag) {
        this.glueMask = flag;
    }

    /**
     * Tears down the listeners, root stores, layout manager, editor, stores and helpers. A
     * non-null layout manager must be a BidiRunCache here, and it is released with primaryDoc
     * before that field is nulled.
     */
    @Override
    public void dispose() {
        if (this.listeners != null) {
            // Each class and listener slot is nulled before the list itself is dropped.
            Object[] listeners = this.listeners.getListenerList();
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                listeners[i] = null;
                listeners[(i + 1)] = null;
            }
            this.listeners = null;
        }

        this.writerThread = null;
        this.readerThread = null;
        if (this.rootStores != null) {
            for (int i = 0; i < this.rootStores.length; i++) {
                if (this.rootStores[i] != null) {
                    this.rootStores[i].dispose();
                }
                this.rootStores[i] = null;
            }
            this.rootStores = null;
        }
        if (this.layoutManager != null) {
            BidiRunCache.release(this.primaryDoc, (BidiRunCache) this.layoutManager);
            PooledElement.releaseAll();
        }
        this.layoutManager = null;
        if (this.editor != null) {
            this.editor.clearState();
        }
        this.editor = null;

        this.primaryDoc = null;
        this.auxiliaryDoc = null;
        this.selectionListener = null;

        this.printSettings = null;
        if (this.subTrees != null) {
            for (int i = this.subTrees.length - 1; i >= 0; i--) {
                if (this.subTrees[i] != null) {
                    this.subTrees[i].invalidate();
                }
            }
            this.subTrees = null;
        }
        if (this.userData != null) {
            this.userData.clear();

            this.userData = null;
        }
    }

    /**
     * Only type 101 is handled: its SheetRangeOps is found, or created and stored once. Any other
     * type returns null.
     */
    @Override
    public AreaDirector getAreaDirector(short type) {
        AreaDirector ret = null;
        switch (type) {
            case 101:
                ret = findAreaDirector(SheetRangeOps.class);
                if (ret == null) {
                    ret = new SheetRangeOps(this);
                    putAreaDirector(SheetRangeOps.class, ret);
                }
                break;
        }
        return ret;
    }

    /**
     * Reads without locking. putAreaDirector never changes an array it has published; it only
     * replaces it with a new one.
     */
    private AreaDirector findAreaDirector(Class aType) {
        Object[] tmp = this.areaDirectors;
        for (int i = tmp.length - 2; i >= 0; i -= 2) {
            if (tmp[i] == aType) {
                return (AreaDirector) tmp[(i + 1)];
            }
        }
        return null;
    }

    /**
     * Ignores null, rejects a director that is not of aType, and rejects a second director for the
     * same type. Otherwise it appends a pair to a copy of the array.
     */
    private synchronized void putAreaDirector(Class aType, AreaDirector aAreaDirector) {
        if (aAreaDirector == null) {
            return;
        }

        if (!aType.isInstance(aAreaDirector)) {
            throw new IllegalArgumentException(new StringBuilder().append("AreaDirectorImp ").append(aAreaDirector)
                            .append(" is not of type ").append(aType).toString());
        }
        if (this.areaDirectors == EMPTY_OBJECTS) {
            this.areaDirectors = new Object[]{aType, aAreaDirector};
            return;
        }
        Object[] tmp = this.areaDirectors;
        for (int i = tmp.length - 2; i >= 0; i -= 2) {
            if (tmp[i] == aType) {
                throw new IllegalArgumentException(new StringBuilder().append("AreaDirectorImp ")
                                .append(aAreaDirector).append(" already has ").toString());
            }
        }
        int oldSize = this.areaDirectors.length;
        Object[] t = new Object[oldSize + 2];
        System.arraycopy(this.areaDirectors, 0, t, 0, oldSize);
        t[oldSize] = aType;
        t[(oldSize + 1)] = aAreaDirector;
        this.areaDirectors = t;
    }

    public DelayTimer getLayoutHelper() {
        if (this.helper == null) {
            this.helper = new DelayTimer(this);
        }
        return this.helper;
    }

    /**
     * Hook that removeTextCore calls before its write section opens, with length 1 and no text or
     * clipboard.
     */
    public void onCut(long pos, long length, String attr, ClipItem clipboard) {
    }

    @Override
    public ArrayList getBorderRecords() {
        return null;
    }

    @Override
    public boolean hasBorders() {
        return false;
    }

    @Override
    public boolean isShared() {
        return false;
    }

    @Override
    public boolean isVerticalText() {
        return false;
    }

    @Override
    public boolean isColumnarText() {
        return false;
    }

    @Override
    public boolean isGrouped() {
        return false;
    }

    @Override
    public boolean isLinkedTo(DocumentModel textDocument) {
        return false;
    }

    @Override
    public void link(DocumentModel textDocument) {
    }

    @Override
    public void unlink(DocumentModel textDocument) {
    }

    @Override
    public void setColumnar(boolean tangescolumnar) {
    }

    @Override
    public void setBorderRecords(ArrayList borderrecordList) {
    }

    @Override
    public boolean hasPendingBorders() {
        return false;
    }

    @Override
    public String getDisplayText(long pos, long offset) {
        return "";
    }

    @Override
    public void insertChars(long attr, char[] chars, CellRef textAttr) {
    }

    /**
     * Looks up the registry for the current document once and keeps it, even if setDocument later
     * swaps the stores.
     */
    @Override
    public PositionRegistry getPositionRegistry() {
        if (this.textMetrics != null) {
            return this.textMetrics;
        }
        this.textMetrics = PositionRegistry.getInstance(getDocument());
        return this.textMetrics;
    }

    @Override
    public void setCanvas(SheetModel wCanvas) {
    }

    @Override
    public SheetModel getCanvas() {
        return null;
    }

    @Override
    public void setInvalidLength(int invalidLength) {
    }

    @Override
    public int getInvalidLength() {
        return -1;
    }

    @Override
    public void setStartPos(int SPos) {
    }

    @Override
    public int getStartPos() {
        return -1;
    }

    @Override
    public void setColumnarText(boolean angescolumnarText) {
    }

    @Override
    public boolean isColumnarTextSet() {
        return false;
    }

    @Override
    public void addPageOffset(PageOffset pOff) {
    }

    @Override
    public void removePageOffset(PageOffset pOff) {
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public void setScrollX(int x) {
    }

    @Override
    public int getScrollX() {
        return -1;
    }

    @Override
    public void setViewSize(Point viewSize) {
    }

    @Override
    public Point getViewSize() {
        return null;
    }

    @Override
    public boolean isBookmarked(long pos) {
        return false;
    }

    @Override
    public void addBookmark(long pos) {
    }

    @Override
    public int getWrapMode() {
        return 0;
    }

    @Override
    public int getViewMode() {
        return this.viewMode;
    }

    @Override
    public void setViewMode(int mode) {
        this.viewMode = mode;
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public void markDirty() {
    }

    @Override
    public void clearDirty() {
    }

    @Override
    public boolean isPreview() {
        return false;
    }

    @Override
    public void setPreview(boolean flag) {
    }

    @Override
    public AppContext2 getAppContext() {
        return getDocument().getBinder().getApp();
    }

    @Override
    public void setAppContext(AppContext2 applicationContext) {
    }

    @Override
    public boolean isEmbedded() {
        return false;
    }

    @Override
    public void setEmbedded(boolean enable) {
    }

    /**
     * A null value removes key and returns what was stored under it. A non-null value is stored
     * and returned itself, not the previous value. A null key with a non-null value makes
     * Hashtable throw NullPointerException.
     */
    @Override
    public Object putUserData(Object key, Object value) {
        if (value == null) {
            if ((key == null) || (this.userData == null)) {
                return null;
            }
            return this.userData.remove(key);
        }
        if (this.userData == null) {
            this.userData = new Hashtable();
        }
        this.userData.put(key, value);
        return value;
    }

    @Override
    public Object getUserData(Object key) {
        if (this.userData == null) {
            return null;
        }
        return this.userData.get(key);
    }

    /**
     * Reads the plugin array once, without locking. A missing entry is created through
     * DocumentHelper2 and stored; a null result is not cached, so the next call tries again.
     */
    @Override
    public Object getHandler(int kind) {
        Object[] tmp = this.plugins;
        if (kind < tmp.length && tmp[kind] != null) {
            return tmp[kind];
        }
        Object plugin = DocumentHelper2.createPlugin(getAppContext(), kind, this);
        if (plugin != null) {
            setPlugin(kind, plugin);
        }
        return plugin;
    }

    @Override
    public synchronized void setPlugin(int kind, Object plugin) {
        // The array is replaced rather than changed in place, so getHandler can read it unlocked.
        Object[] t = new Object[Math.max(this.plugins.length, kind + 1)];
        // The copy grows to kind + 1 when needed: with 2 slots, kind 3 gives 4 slots, with slot 3
        // set and slot 2 empty.
        System.arraycopy(this.plugins, 0, t, 0, this.plugins.length);
        t[kind] = plugin;
        this.plugins = t;
    }
}
