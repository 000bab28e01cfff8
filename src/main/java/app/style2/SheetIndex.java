/*
 * Keeps, per document, an ordered list of text positions, each tagged with a signed integer ID, in
 * section 68 of the document data. Slot 0 holds the ID array, slot 1 the highest ID handed out,
 * and slots from 2 up hold blocks of 20 positions; -1 marks an empty place and a 0 ends the ID
 * array. Flattened slot g lives at block g / 20 + 2, offset g % 20, and the ID array moves in step
 * with the positions on every insert, remove or move. The cellIds table caches ID-to-slot lookups.
 * Edits report through owner.notifyChange unless suspended, and applyShift separately realigns the
 * stored SpellRangeUtil range arrays after text edits.
 */
package app.style2;

import app.attrs.BitMaskUtil;
import app.attrs.FtRangeAttr;
import app.office.format.OfficeConstants;
import app.spell.check.SpellGrammarChecker;
import app.ui.shape.ShapeElement;
import com.sun.tools.javac.util.Pair;
import app.doc.model.DocumentModel;
import app.doc.model.RangeHandler;
import app.doc.model.TextEvent;
import app.doc.model.TextRun;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.system.ErrorLog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import g.a2.b.spell.SpellRangeUtil;
import tools.lang.engine.SpellEngine;

/**
 * 位置索引。在数据段 68 中按每块 20 个保存位置（下标 2 起），第 0 项为 ID 数组，第 1 项为当前最大 ID；
 * IntObjectTable 缓存 ID 到下标的映射。支持按位置插入、批量插入、删除、移动以及拼写范围的平移。
 */
public class SheetIndex implements EditState, RangeHandler {
    /**
     * The document whose section 68 holds the index; attach replaces it and clears the cache.
     */
    private DocumentModel owner;
    /**
     * Number of positions per block; most slot arithmetic below writes the literal 20, so the two
     * must agree.
     */
    private static final int BLOCK_SIZE = 20;
    /**
     * When false, remove, update, setSign and shiftRows return without touching the data.
     */
    public boolean enabled = true;
    /**
     * Maps an ID to its flattened slot. getPosition falls back to scanning the ID array on a miss
     * and refills the entry, so a missing entry only costs a scan, while a stale one yields a
     * wrong position.
     */
    private IntObjectTable cellIds = new IntObjectTable();
    /**
     * Shared registry of instances, keyed by the identity hash of the owner's base data, so
     * forOwner hands back the same index for models built on the same data.
     */
    private static Hashtable instances = new Hashtable();
    /**
     * When true, edits still change the data but no change record is sent to owner.notifyChange.
     */
    public boolean suspended = false;
    /**
     * Template for a new block with every place empty (-1). It is cloned before each use because
     * blocks are stored and then changed in place.
     */
    private static final long[] EMPTY_BLOCK = {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
    };

    /**
     * Removes the registry entry whose key is the identity hash of the object that
     * data.duplicate() returns.
     */
    public static void release(DoorData data) {
        int key = System.identityHashCode(data.duplicate());
        instances.remove(Integer.valueOf(key));
    }

    /**
     * Empties the shared registry; existing instances stay usable, but forOwner will build new
     * ones.
     */
    public static void clearAll() {
        if (instances == null) {
            return;
        }
        instances.clear();
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onClose() {
    }

    /**
     * Registers the index before refresh so that forOwner finds it. refresh starts the cache empty
     * and raises the stored maximum ID if the stored IDs exceed it.
     */
    public SheetIndex(DocumentModel d) {
        this.owner = d;
        int key = System.identityHashCode(d.getBaseData());
        instances.put(key, this);
        refresh();
    }

    /**
     * Returns the registered index for this owner's base data, creating one on first use. A
     * registered index is re-pointed at the given owner, and its cache is cleared only when the
     * owner actually changed.
     */
    public static SheetIndex forOwner(DocumentModel owner) {
        int key = System.identityHashCode(owner.getBaseData());
        SheetIndex idx = (SheetIndex)instances.get(key);
        if (idx == null) {
            idx = new SheetIndex(owner);
        } else {
            idx.attach(owner);
        }
        return idx;
    }

    @Override
    public void attach(DocumentModel d) {
        if (owner == d) {
            return;
        }
        owner = d;
        refresh();
    }

    /**
     * Empties the ID cache, which later lookups refill lazily. When the document already has an ID
     * array, syncMax brings the stored maximum up to cover it.
     */
    private void refresh() {
        cellIds.clear();
        final int section = 68;
        DoorData sheetData = owner.getDocument();
        if (owner != null && sheetData != null) {
            int[] offset = (int[]) Dispatch.get(sheetData, section, 0);
            if (offset == null) {
                return;
            }
            syncMax();
        }
    }

    @Override
    public final Object[] getValues() {
        return null;
    }

    @Override
    public final void setValues(Object[] values) {
    }

    @Override
    public final void setFlags(Object[] flags) {
    }

    /**
     * Returns the IDs of every slot whose position lies in the closed range pos..pos+range, in
     * slot order. For pos 100 and range 5, positions 99, 100, 105 and 106 yield only the IDs of
     * the 100 and 105 slots. Empty -1 places never match a non-negative pos.
     */
    @Override
    public int[] findRange(long pos, long range) {
        ArrayList idsArray = new ArrayList();
        final int section = 68;
        DoorData sheetData = this.owner.getDocument();
        int index = 2;
        long[] positions = (long[])Dispatch.get(sheetData, section, index);
        // Walks blocks 2, 3 and onward until the first missing one, so a gap in block numbers ends
        // the scan.
        while (positions != null) {
            for (int j = 0; j < positions.length; j++) {
                if (positions[j] >= pos && positions[j] <= pos + range) {
                    idsArray.add(Integer.valueOf(toIndex(index, j)));
                }

            }
            ++index;
            positions = (long[])Dispatch.get(sheetData, section, index);
        }
        int[] outIds = new int[idsArray.size()];
        // Maps the collected slot numbers back to IDs through the ID array in slot 0.
        int[] ids = (int[])Dispatch.get(sheetData, section, 0);
        for (int k = 0; k < outIds.length; k++) {
            outIds[k] = ids[((Integer)idsArray.get(k)).intValue()];
        }
        return outIds;
    }

    /**
     * Delegates to insert unchanged.
     */
    @Override
    public int insertFirst(long pos, boolean isDrawing2) {
        return this.insert(pos, isDrawing2);
    }

    /**
     * Adds pos with a fresh ID and returns that ID, keeping the positions sorted. At an equal
     * position, searchBlock places a non-drawing entry before the existing ones and a drawing
     * entry after them. A negative pos is logged, nothing is stored and 0 is returned.
     */
    @Override
    public int insert(long pos, boolean isDrawing2) {
        if (pos < 0) {
            ErrorLog.log("WP235018", new Exception(" " + pos));
            return 0;
        }
        final int section = 68;
        DoorData sheetData = owner.getDocument();
        int index = 2;
        long[] positions = (long[])Dispatch.get(sheetData, section, index);
        int id = 0;
        int[] ids = (int[])Dispatch.get(sheetData, section, 0);
        if (ids != null) {
            int off = -1;
            // Finds the first block that has a place for pos; off is the offset inside that block
            // where pos must go.
            while (positions != null) {
                off = searchBlock(positions, pos, isDrawing2);
                if (off != -1) {
                    break;
                }
                ++index;
                positions = (long[])Dispatch.get(sheetData, section, index);
            }
            // pos sorts after every stored position, so it is appended to the last existing block,
            // or to a new block when that block's last place is taken.
            if (off == -1) {
                --index;
                positions = (long[])Dispatch.get(sheetData, section, index);
                if (positions[positions.length - 1] > -1L) {
                    ++index;
                    // grow adds an empty block and widens the ID array by 20, so both the block
                    // and the ID array must be fetched again.
                    grow(section, index);
                    positions = (long[])Dispatch.get(sheetData, section, index);
                    ids = (int[])Dispatch.get(sheetData, section, 0);
                }
                // Positions are packed from the front, so the first empty place comes right after
                // the last stored value.
                for (int i = 0; i < positions.length; i++) {
                    if (positions[i] == -1L) {
                        positions[i] = pos;
                        id = nextId(isDrawing2);
                        ids[toIndex(index, i)] = id;
                        cellIds.put(id, toIndex(index, i));
                        break;
                    }
                }
            } else {
                // insertInBlock ripples the positions one place right from off. It may add a block
                // and a wider ID array, which is why ids is fetched again.
                insertInBlock(section, index, off, pos);
                ids = (int[])Dispatch.get(sheetData, section, 0);
                id = nextId(isDrawing2);
                int tempId = id;
                int bk = toIndex(index, off);
                boolean finished = false;
                // Ripples the IDs the same way. The new ID goes to slot bk and each displaced ID
                // is carried one slot right, with its cache entry updated, until the 0 terminator
                // is overwritten. For example, IDs [3, -4, 0, 0] with bk 1 and new ID 5 become [3,
                // 5, -4, 0].
                while (bk < ids.length && !finished) {
                    if (ids[bk] == 0) {
                        finished = true;
                    }
                    int temp = ids[bk];
                    ids[bk] = tempId;
                    cellIds.put(tempId, bk);
                    tempId = temp;
                    bk++;
                }
            }
        } else {
            // With no ID array yet, allocate creates block 2 and an ID array whose first ID is 1
            // or -1.
            id = allocate(section, index, pos, isDrawing2);
            cellIds.put(id, 0);
        }
        // The change record carries the new ID and its position.
        if (!suspended) {
            HmtxTable edit = new HmtxTable(owner, id, pos);
            owner.notifyChange(edit);
        }
        return id;
    }

    /**
     * Adds many positions at once and returns their new IDs in the order of insPositions, with
     * flags[i] choosing the sign of the i-th ID. The merge walks the existing and new positions
     * together, so the result stays sorted only when insPositions is ascending. An empty
     * insPositions makes privy.get(0) throw.
     */
    @Override
    public int[] insertAll(long[] insPositions, boolean[] flags) {
        final int section = 68;
        DoorData sheetData = this.owner.getDocument();
        long[] positions = (long[])Dispatch.get(sheetData, section, 2);
        int[] ids = (int[])Dispatch.get(sheetData, section, 0);
        // With nothing indexed yet, this starts an empty block 2 and a 20-slot ID array of zeros.
        if (ids == null) {
            positions = (long[])EMPTY_BLOCK.clone();
            Dispatch.set(owner, null, sheetData, section, 2, positions);
            ids = new int[BLOCK_SIZE];
            Dispatch.set(owner, null, sheetData, section, 0, ids);
        }
        int count = insPositions.length;
        // Pairs each new position with its index in the arguments; the pairs keep argument order
        // and are not sorted here.
        Vector privy = new Vector();
        for (int i = 0; i < count; i++) {
            privy.add(new Pair(Long.valueOf(insPositions[i]), Integer.valueOf(i)));
        }
        int lastIndex = 0;
        // lastIndex becomes the number of stored IDs, which is the place of the first 0.
        while (lastIndex < ids.length && ids[lastIndex] != 0) {
            ++lastIndex;
        }
        // nlen is how many new positions do not fit in the free places of the last used block.
        // With 35 stored and 10 new, block 3 has 5 free places, so nlen is 5 and one block is
        // added as block 4. With 40 stored, the blocks are full and nlen equals count.
        int index = lastIndex / BLOCK_SIZE + 2;
        int nlen = count;
        if (lastIndex == 0) {
            nlen -= BLOCK_SIZE;
        } else if (lastIndex % BLOCK_SIZE != 0) {
            nlen -= BLOCK_SIZE - lastIndex % BLOCK_SIZE;
        }
        int ni = 0;
        // Extra blocks go after the last existing one. ni counts them so the ID array can be
        // widened by 20 per block.
        if (nlen > 0) {
            if ((long[])Dispatch.get(sheetData, section, index) != null) {
                ++index;
            }
            while (nlen > 0) {
                positions = (long[])EMPTY_BLOCK.clone();
                nlen -= BLOCK_SIZE;
                Dispatch.set(owner, sheetData, section, index, positions);
                ++index;
                ++ni;
            }
        }
        long startPos = ((Long) ((Pair)privy.get(0)).fst).longValue();
        boolean isDrawing = flags[((Integer)((Pair)privy.get(0)).snd).intValue()];
        // start is the first slot that must come after the first new position. end is the first
        // slot that must come after the last new one, or the first empty slot. Both use
        // searchBlock's tie rule for drawing entries.
        int[] bounds = findBounds(startPos, ((Long)((Pair)privy.get(count - 1)).fst).longValue(), isDrawing, flags[((Integer)((Pair)privy.get(count - 1)).snd).intValue()], sheetData, section, 2);
        int start = bounds[0];
        int end = bounds[1];
        // Moves the stored positions from end through the last stored slot down by count places,
        // leaving a gap of exactly count slots for the merge.
        shiftDown(end, lastIndex - 1, count, sheetData, section);
        // Merges the existing positions in [start, end) with the new ones into the widened range.
        // outpos2Id[i] is the slot the i-th new position landed on.
        int[] outpos2Id = mergeBlocks(start, end, count, privy, flags, sheetData, section);
        int[] outIds = new int[count];
        // Rebuilds the ID array and the whole cache, since every ID from start onward moved. At
        // output slot k + i, where k old IDs and i new IDs are placed so far, a new ID goes in
        // exactly when outpos2Id[i] equals that slot. For example, old IDs [a, b] with one new
        // position merged at slot 1 give [a, new, b].
        int[] ids2 = new int[ids.length + ni * BLOCK_SIZE];
        int k = 0;
        int i = 0;
        this.cellIds.clear();
        while (i < count && k < lastIndex) {
            if (outpos2Id[i] > k + i) {
                ids2[k + i] = ids[k];
                this.cellIds.put(ids2[k + i], k + i);
                ++k;
            } else {
                int id = nextId(flags[i]);
                outIds[((Integer)((Pair)privy.get(i)).snd).intValue()] = id;
                ids2[k + i] = id;
                this.cellIds.put(ids2[k + i], k + i);
                ++i;
            }
        }

        // Old IDs that sort after the last new position.
        while (k < lastIndex) {
            ids2[k + i] = ids[k];
            this.cellIds.put(ids2[k + i], k + i);
            ++k;
        }

        // New positions that sort after the last old one.
        while (i < count) {
            int id = nextId(flags[i]);
            outIds[((Integer)((Pair)privy.get(i)).snd).intValue()] = id;
            ids2[k + i] = id;
            this.cellIds.put(ids2[k + i], k + i);
            ++i;
        }

        if (!this.suspended) {
            PanelContext edit = new PanelContext(this.owner, outIds, insPositions, flags);
            this.owner.notifyChange(edit);
        }

        // The rebuilt array replaces slot 0 only after every ID is placed; nextId has already
        // advanced the stored maximum once per new entry.
        Dispatch.set(owner, null, sheetData, section, 0, ids2);
        return outIds;
    }

    /**
     * Merges existing positions in slots [start, end) with the new positions in privy. An existing
     * position stays ahead unless it is larger, or equal while the new entry's flag is false. So a
     * new non-drawing entry goes before equal ones and a new drawing entry after them. New
     * positions left after the range is used up are appended in order.
     */
    private int[] mergeBlocks(int start, int end, int n, Vector privy, boolean[] flags, DoorData sheetData, int section) {
        long[] mergeBlock = new long[end - start + n];
        long[] nposs = (long[])Dispatch.get(sheetData, section, start / BLOCK_SIZE + 2);
        int k = 0;
        int mi = 0;
        int ins = privy.size();
        int[] outpos2Id = new int[ins];
        for (int l = start; l < end && k < ins; ++l) {
            long[] poss = (long[])Dispatch.get(sheetData, section, l / BLOCK_SIZE + 2);
            long pos = poss[l % BLOCK_SIZE];
            long nPos = ((Long)((Pair)privy.get(k)).fst).longValue();
            int ninx = ((Integer)((Pair)privy.get(k)).snd).intValue();
            if (pos <= nPos && (pos != nPos || flags[ninx]) && pos != -1L) {
                mergeBlock[mi++] = pos;
            } else {
                outpos2Id[k] = mi + start;
                mergeBlock[mi++] = nPos;
                ++k;
                // Slot l was not consumed, so it is compared again with the next new position.
                --l;
            }
        }
        while (k < ins) {
            long nPos = ((Long)((Pair)privy.get(k)).fst).longValue();
            outpos2Id[k++] = mi + start;
            mergeBlock[mi++] = nPos;
        }
        // Writes the merged run back from slot start, crossing into later blocks. The slots past
        // end that it fills were vacated by shiftDown.
        int mergeBlockSize = mergeBlock.length;
        int l = start;
        int inx = l / BLOCK_SIZE + 2;
        for (int i = 0; i < mergeBlockSize; ++i) {
            nposs = (long[])Dispatch.get(sheetData, section, inx);
            nposs[l % BLOCK_SIZE] = mergeBlock[i];
            ++l;
            inx = l / BLOCK_SIZE + 2;
        }

        return outpos2Id;
    }

    /**
     * Copies positions from slot totalIds back down to slot start into the slot n places further
     * on. It works last-first so nothing is overwritten before it is copied, and it sets each
     * source to -1. For example, with start 3, totalIds 4 and n 2, slot 4 goes to 6, slot 3 goes
     * to 5, and slots 3 and 4 become empty. The target blocks must already exist.
     */
    private void shiftDown(int start, int totalIds, int n, DoorData sheetData, int section) {
        int l = totalIds / 20 + 2;
        int m = totalIds + n;
        int p = m / 20 + 2;

        for (long[] poss = (long[])Dispatch.get(sheetData, section, l); totalIds >= start && poss != null; p = m / 20 + 2) {
            long[] posm = (long[])Dispatch.get(sheetData, section, p);
            posm[m % 20] = poss[totalIds % 20];
            poss[totalIds % 20] = -1L;
            --totalIds;
            --m;
            l = totalIds / 20 + 2;
            poss = (long[])Dispatch.get(sheetData, section, l);
        }

    }

    /**
     * Scans slots from block index upward and returns {start, end}. start is the first slot whose
     * position is after ltpos, or equal to it when ldrawing is false; end follows the same rule
     * against rbpos with rdrawing. The first empty place ends the scan and becomes end, and also
     * start if none was found. If the blocks run out first, end stays -1.
     */
    private int[] findBounds(long ltpos, long rbpos, boolean ldrawing, boolean rdrawing, DoorData sheetData, int section, int index) {
        int start = -1;
        int end = -1;
        int inx = 0;
        long[] nloss = (long[])Dispatch.get(sheetData, section, index);

        // The outer loop runs once: the inner scan returns from inside, or the return after it
        // ends the method.
        while (true) {
            while (nloss != null) {
                for (int l = 0; l < nloss.length; ++l) {
                    long pos = nloss[l];
                    if (pos == -1L) {
                        if (start == -1) {
                            start = inx;
                        }

                        end = inx;
                        return new int[]{start, end};
                    }

                    if (start == -1 && (pos > ltpos || !ldrawing && pos == ltpos)) {
                        start = inx;
                    }

                    if (pos > rbpos || !rdrawing && pos == rbpos) {
                        end = inx;
                        return new int[]{start, end};
                    }

                    ++inx;
                }

                ++index;
                nloss = (long[])Dispatch.get(sheetData, section, index);
            }

            return new int[]{start, end};
        }
    }

    /**
     * Stores pos under a given ID instead of a new one, with the sign of id acting as the drawing
     * flag for tie order. A negative pos or ID 0 is logged but still processed. No change record
     * is sent, and the stored maximum is set to id only when this creates the first entry.
     */
    @Override
    public void putId(int id, long pos) {
        if (pos < 0L || id == 0) {
            ErrorLog.log("WP235018", new Exception(" " + pos + " id " + id));
        }
        boolean isDrawing = id > 0;
        final int section = 68;
        DoorData sheetData = owner.getDocument();
        int index = 2;
        int id2 = 0;
        long[] positions = (long[])Dispatch.get(sheetData, section, index);
        int[] ids = (int[])Dispatch.get(sheetData, section, 0);
        if (ids != null) {
            int off = -1;
            while (positions != null) {
                off = searchBlock(positions, pos, isDrawing);
                if (off != -1) {
                    break;
                }
                ++index;
                positions = (long[])Dispatch.get(sheetData, section, index);
            }
            if (off == -1) {
                --index;
                positions = (long[])Dispatch.get(sheetData, section, index);
                if (positions[positions.length - 1] > 0L) {
                    ++index;
                    grow(section, index);
                    positions = (long[])Dispatch.get(sheetData, section, index);
                    ids = (int[])Dispatch.get(sheetData, section, 0);
                }
                for (int i = 0; i < positions.length; ++i) {
                    if (positions[i] == -1L) {
                        positions[i] = pos;
                        id2 = id;
                        ids[toIndex(index, i)] = id2;
                        this.cellIds.put(id2, toIndex(index, i));
                        return;
                    }
                }
            } else {
                insertInBlock(section, index, off, pos);
                ids = (int[])Dispatch.get(sheetData, section, 0);
                id2 = id;
                int bk = toIndex(index, off);
                boolean finished = false;
                while (bk < ids.length && !finished) {
                    if (ids[bk] == 0) {
                        finished = true;
                    }
                    int temp = ids[bk];
                    ids[bk] = id2;
                    this.cellIds.put(id2, bk);
                    id2 = temp;
                    ++bk;
                }
            }
        } else {
            // First entry: block 2 and a new ID array are stored through Dispatch.storeAt with
            // pos, and slot 1 takes id as the stored maximum.
            positions = (long[]) EMPTY_BLOCK.clone();
            positions[0] = pos;
            Dispatch.storeAt(owner, pos, sheetData, section, 2, positions);
            Dispatch.set(owner, sheetData, section, 1, new Integer(id));
            ids = new int[20];
            ids[0] = id;
            Dispatch.storeAt(owner, pos, sheetData, section, 0, ids);
            this.cellIds.put(id, 0);
        }
    }

    /**
     * Removes the entry for id and closes the gap in both the positions and the IDs; the position
     * argument is not used. A disabled index, ID 0 (logged) or an ID that is not stored leaves
     * everything unchanged.
     */
    @Override
    public void remove(int id, long position) {
        if (!this.enabled) {
            return;
        }
        if (id == 0) {
            ErrorLog.log("WP235018", new Exception(" id " + id));
            return;
        }
        DoorData sheetData = owner.getDocument();
        final int section = 68;
        int ik = 0;
        int[] ids = (int[])Dispatch.get(sheetData, section, 0);
        if (ids != null && ids.length != 0) {
            long pos = -1L;
            for (ik = 0; ik < ids.length; ++ik) {
                if (ids[ik] == id) {
                    long[] poss = (long[])Dispatch.get(sheetData, section, ik / 20 + 2);
                    pos = poss[ik % 20];
                    this.cellIds.remove(id);
                    // removeInBlock pulls every later position one place forward across blocks,
                    // and may drop a trailing block that held a single value.
                    removeInBlock(section, ik / 20 + 2, ik % 20);
                    // Shifts the following IDs left up to the 0 terminator and re-caches each one
                    // at its new slot.
                    for (int j = ik; j < ids.length - 1 && ids[j] != 0; ++j) {
                        ids[j] = ids[j + 1];
                        this.cellIds.put(ids[j], j);
                    }
                    ids[ids.length - 1] = 0;
                }
                if (ids[ik] == 0) {
                    break;
                }
            }
            if (pos == -1L) {
                return;
            }
            // Counts the remaining blocks and trims the ID array to 20 slots per block, keeping it
            // in step after removeInBlock dropped a block.
            int index = 2;
            int len = 0;
            long[] positions = (long[])Dispatch.get(sheetData, section, index);
            while (positions != null) {
                ++index;
                ++len;
                positions = (long[])Dispatch.get(sheetData, section, index);
            }
            if (ids.length > 20 * len) {
                int[] ids2 = new int[20 * len];
                System.arraycopy(ids, 0, ids2, 0, ids2.length);
                Dispatch.set(owner, sheetData, section, 0, ids2);
            }
            // The change record keeps the removed ID and its old position.
            if (!this.suspended) {
                ArrowButton edit = new ArrowButton(this.owner, id, pos);
                this.owner.notifyChange(edit);
            }
            return;
        }
    }

    /**
     * Removes a set of IDs in one pass. Removed positions are overwritten with a marker and the ID
     * array is compacted in place. Then compactPositions squeezes the markers out and trailing
     * blocks are cleared. IDs in removeIds that are not stored are never met by the scan and so
     * change nothing; the position argument is not used.
     */
    @Override
    public void removeAll(int[] removeIds, long position) {
        // 被删除位置的临时标记，压缩时跳过
        long marker = 268435455L;
        DoorData sheetData = owner.getDocument();
        final int section = 68;
        int[] ids = (int[])Dispatch.get(sheetData, section, 0);
        int maxId = (Integer)Dispatch.get(sheetData, section, 1);
        int total = ids.length;
        // Lookup table for removed IDs, offset by twice the stored maximum so negative IDs get
        // non-negative indexes. With a stored maximum of 5, shift is 10 and the table has 20
        // entries: ID -3 maps to 7 and ID 4 maps to 14.
        int shift = maxId * 2;
        int count = removeIds.length;
        boolean[] removed = new boolean[shift * 2];
        for (int i = 0; i < count; i++) {
            removed[removeIds[i] + shift] = true;
        }
        int kept = 0;
        int n = 0;
        int[] outIds = new int[count];
        long[] outPositions = new long[count];
        // Reads each slot up to the 0 terminator and writes kept IDs to the front; once anything
        // is removed, kept lags behind i + 1.
        for (int i = 0; i < total; i++) {
            int id = ids[i];
            if (id == 0) {
                break;
            }
            if (removed[id + shift]) {
                long[] positions = (long[])Dispatch.get(sheetData, section, i / 20 + 2);
                long pos = positions[i % 20];
                outIds[n] = id;
                outPositions[n++] = pos;
                cellIds.remove(id);
                positions[i % 20] = marker;
            } else {
                ids[kept++] = id;
            }
            // Clears the slot just read once its ID has been copied forward or dropped, so no ID
            // appears twice. For example, [a, x, b, 0] with x removed ends as [a, b, 0, 0].
            if (i + 1 != kept) {
                ids[i] = 0;
            }
        }
        // Writes the terminator after the kept IDs and re-caches each kept ID at its new slot.
        ids[kept] = 0;
        for (int i = 0; i < kept; i++) {
            cellIds.put(ids[i], i);
        }
        // The position blocks still hold markers where IDs were removed; compaction lines them up
        // with the compacted ID array again.
        compactPositions(section, 2, marker);
        // Keeps blocks 2 through kept / 20 + 2 and clears the rest. With 25 kept IDs, blocks 2 and
        // 3 stay and block 4 onward is cleared.
        int index = kept / 20;
        index++;
        for (long[] positions = (long[])Dispatch.get(sheetData, section, index + 2); positions != null; positions = (long[])Dispatch.get(sheetData, section, index + 2)) {
            Dispatch.set(owner, sheetData, section, index + 2, null);
            index++;
        }
        // The change record lists the removed IDs and their old positions in slot order.
        if (!suspended) {
            RemoveIdsEdit edit = new RemoveIdsEdit(owner, outIds, outPositions);
            owner.notifyChange(edit);
        }
    }

    /**
     * Packs the positions from every block starting at index into a run beginning at block 2,
     * skipping the marker and negative values. read counts places seen and written counts places
     * kept; once the counts differ, each place read is set to -1. For example, a block [5, M, 7,
     * -1] with marker M becomes [5, 7, -1, -1]. It stops at the first negative place or when the
     * next block is missing.
     */
    private void compactPositions(int section, int index, long marker) {
        int block = 0;
        int written = 0;
        int read = 0;
        DoorData sheetData = owner.getDocument();
        for (long[] positions = (long[])Dispatch.get(sheetData, section, index); positions != null; positions = (long[])Dispatch.get(sheetData, section, index)) {
            for (int k = 0; k < positions.length; k++) {
                read++;
                long pos = positions[k];
                long[] target = (long[])Dispatch.get(sheetData, section, block + 2);
                if (pos != marker && pos >= 0L) {
                    target[written++ % 20] = pos;
                    if (written % 20 == 0) {
                        block++;
                    }
                }
                if (read != written) {
                    positions[k] = -1L;
                }
                if (pos < 0L) {
                    return;
                }
            }
            if (Dispatch.get(sheetData, section, index + 1) == null) {
                return;
            }
            index++;
        }
    }

    /**
     * Moves the entry for id to position, then sends a change record with the new and old
     * positions. A negative position or ID 0 is only logged. A disabled index, a missing ID array,
     * an ID not found before the terminator, or an unchanged position returns quietly.
     */
    @Override
    public void update(int id, long position) {
        if (position >= 0L && id != 0) {
            if (!this.enabled) {
                return;
            }
            DoorData sheetData = this.owner.getDocument();
            final int section = 68;
            int[] ids = (int[])Dispatch.get(sheetData, section, 0);
            if (ids == null) {
                return;
            }
            long pos = -1L;
            int ik = 0;
            while (true) {
                if (ik < ids.length) {
                    if (ids[ik] == 0) {
                        return;
                    }
                    if (ids[ik] != id) {
                        ++ik;
                        continue;
                    }
                    long[] poss = (long[])Dispatch.get(sheetData, 68, ik / 20 + 2);
                    pos = poss[ik % 20];
                    if (pos == position) {
                        return;
                    }
                    // reposition moves the entry to its sorted place, shifting the entries in
                    // between together with their IDs.
                    this.reposition(id, position, 68, ik / 20 + 2, ik % 20, ids, ik);
                }
                // Afterwards, the run of entries sharing the new position is reordered with
                // negative IDs first, as removeFrom does.
                this.removeAt(position);
                if (!this.suspended) {
                    IconUtil edit = new IconUtil(this.owner, id, position, pos);
                    this.owner.notifyChange(edit);
                }
                return;
            }
        }
        ErrorLog.log("WP235018", new Exception(" " + position + " id " + id));
    }

    /**
     * A cache hit reads the block directly. A miss scans the ID array up to the terminator and
     * caches the slot found. Returns -1 for ID 0 or an ID that is not stored.
     */
    @Override
    public long getPosition(int id) {
        if (id == 0) {
            return -1L;
        }
        DoorData sheetData = owner.getDocument();
        Object index = this.cellIds.get(id);

        final int section = 68;
        if (index != null) {
            int cellIndex = ((Integer)index).intValue();
            return ((long[])sheetData.getIndexed(section, cellIndex / 20 + 2))[cellIndex % 20];
        } else {
            int[] ids = (int[])sheetData.getIndexed(section, 0);
            if (ids == null) {
                return -1L;
            } else {
                for (int ik = 0; ik < ids.length; ++ik) {
                    if (ids[ik] == id) {
                        long[] poss = (long[])sheetData.getIndexed(section, ik / 20 + 2);
                        long pos = poss[ik % 20];
                        this.cellIds.put(id, ik);
                        return pos;
                    }

                    if (ids[ik] == 0) {
                        break;
                    }
                }

                return -1L;
            }
        }
    }

    /**
     * Gives a stored ID the sign isDrawing asks for and returns the result; for example, -7 with
     * isDrawing true becomes 7, and its cache entry moves to the new key. ID 0 (logged), a
     * disabled index or no ID array return id unchanged. An ID that already has the wanted sign
     * returns at once without a change record.
     */
    @Override
    public int setSign(int id, boolean isDrawing, long pos) {
        if (id == 0) {
            ErrorLog.log("WP235018", new Exception(" id " + id));
            return id;
        } else if (!enabled) {
            return id;
        } else {
            DoorData sheetData = owner.getDocument();
            final int section = 68;
            int[] ids = (int[])Dispatch.get(sheetData, section, 0);
            if (ids == null) {
                return id;
            } else {
                int outId = id;
                long nPos = -1L;
                for (int ik = 0; ik < ids.length; ++ik) {
                    if (ids[ik] == id) {
                        outId = Math.abs(ids[ik]) * (isDrawing ? 1 : -1);
                        if (ids[ik] == outId) {
                            return id;
                        }

                        cellIds.remove(ids[ik]);
                        ids[ik] = outId;
                        long[] nposs = (long[])Dispatch.get(sheetData, section, ik / 20 + 2);
                        nPos = nposs[ik % 20];
                        cellIds.put(outId, ik);
                        // The new sign changes the tie order at this position, so the run sharing
                        // it is reordered with negative IDs first.
                        removeAt(nPos);
                        break;
                    }

                    if (ids[ik] == 0) {
                        break;
                    }
                }

                // This is also sent when id was not found, in which case nothing changed.
                if (!suspended) {
                    IconUtil edit = new IconUtil(owner, id, isDrawing);
                    owner.notifyChange(edit);
                }

                return outId;
            }
        }
    }

    /**
     * Applies a text shift of offset at position: stored positions from position onward move by
     * offset. On a deletion (negative offset), positions inside the deleted span collapse onto
     * position. The shift is also recorded in the owner's change log, a change record goes out
     * unless suspended, and an event is dispatched through the owner's event sink.
     */
    @Override
    public void shiftRows(long position, long offset) {
        if (position < 0L) {
            ErrorLog.log("WP235018", new Exception(" " + position));
            return;
        }

        Hashtable modified;
        ControlState edit;
        if (offset == 0L) {
            return;
        }

        if (!enabled) {
            return;
        }

        // With no ID array, the call continues only while the change log is empty.
        if (!hasData() && !((MhtmlArchive) owner).getChangeLog().isEmpty()) {
            return;
        }

        modified = collectShifts(position, offset);
        ((MhtmlArchive) owner).getChangeLog().record(position, offset);
        if (!this.suspended) {
            edit = new ControlState(this.owner, position, offset);
            // For a deletion, the record also carries the IDs whose positions were collapsed,
            // mapped to their old positions.
            if (offset < 0L && modified != null) {
                edit.setMaps(new Hashtable[]{modified, null});
            }

            this.owner.notifyChange(edit);
        }

        this.owner.getEventSink().dispatch(3889, this.owner.getDocument().getBinder(), null);
    }

    /**
     * Finds the first block holding a position at or after ltpos and hands off to adjustRange from
     * that slot. Returns null when no such position exists, in which case nothing moves.
     */
    private Hashtable collectShifts(long ltpos, long offset) {
        DoorData sheetData = this.owner.getDocument();
        final int section = 68;
        int index = 2;
        int inx2 = -1;

        for (long[] nposs = (long[])Dispatch.get(sheetData, section, index); nposs != null; nposs = (long[])Dispatch.get(sheetData, section, index)) {
            inx2 = this.firstAtOrAfter(nposs, ltpos);
            if (inx2 != -1) {
                break;
            }

            ++index;
        }

        if (inx2 != -1) {
            return this.adjustRange(section, index, inx2, ltpos, offset);
        } else {
            return null;
        }
    }

    /**
     * Creates block 2 with pos in its first place and an ID array whose first ID is 1 or -1, and
     * sets the stored maximum to 1. It resets rather than increments the maximum, and insert calls
     * it only when no ID array exists.
     */
    private int allocate(int section, int index, long pos, boolean isDrawing) {
        final DoorData sheetData = this.owner.getDocument();
        long[] poss = (long[])EMPTY_BLOCK.clone();
        poss[0] = pos;
        Dispatch.storeAt(owner, pos, sheetData, section, index, poss);
        int[] ids = new int[20];
        ids[0] = isDrawing ? 1 : -1;
        Dispatch.storeAt(owner, pos, sheetData, section, 0, ids);
        Dispatch.set(owner, sheetData, 68, 1, Math.abs(ids[0]));
        return ids[0];
    }

    /**
     * Stores a new empty block at index and widens the ID array by 20 zeros. With no ID array, it
     * creates one and clears the stored maximum.
     */
    private void grow(int section, int index) {
        DoorData sheetData = owner.getDocument();
        long[] poss = (long[])EMPTY_BLOCK.clone();
        Dispatch.set(owner, sheetData, section, index, poss);
        int[] ids = (int[])Dispatch.get(sheetData, section, 0);
        int[] ids2 = null;
        if (ids == null) {
            ids2 = new int[20];
            Dispatch.set(owner, sheetData, 68, 1, (Object)null);
        } else {
            ids2 = new int[ids.length + 20];
            System.arraycopy(ids, 0, ids2, 0, ids.length);
        }
        Dispatch.set(owner, sheetData, section, 0, ids2);
    }

    /**
     * Returns the offset where position should go in this block, or -1 when it must go to a later
     * block. The offset is the first place holding a larger value, or an equal one when isDrawing
     * is false. For example, in block [3, 5, 5, 8], position 5 gives 1 when not drawing and 3 when
     * drawing. A position past the last value, or equal to it while drawing, gives -1.
     */
    private int searchBlock(long[] positions, long position, boolean isDrawing) {
        long last = -1L;
        int start = -1;
        int i = positions.length - 1;
        for (; i >= 0; --i) {
            if (positions[i] >= 0) {
                last = positions[i];
                break;
            }
        }
        if (position > last) {
            return -1;
        }
        for (i = 0; i < positions.length; i++) {
            if (positions[i] > position) {
                start = i;
                break;
            }
            if (!isDrawing && positions[i] == position) {
                start = i;
                break;
            }
        }
        return start;
    }

    /**
     * Returns the first place holding a non-negative value at or above position, or -1; empty
     * places are skipped.
     */
    private int firstAtOrAfter(long[] positions, long position) {
        int off = -1;
        for (int i = 0; i < positions.length; i++) {
            if (positions[i] >= 0L && positions[i] >= position) {
                off = i;
                break;
            }
        }
        return off;
    }

    /**
     * Puts pos at offset in block index and ripples the following positions one place right,
     * carrying each block's last value into the next block's first place. If the blocks run out,
     * the carried value starts a new block and the ID array grows by 20. The ripple ends at the
     * first empty place.
     */
    private void insertInBlock(int section, int index, int offset, long pos) {
        long[] positions = null;
        int[] ids = null;
        DoorData sheetData = owner.getDocument();
        positions = (long[])Dispatch.get(sheetData, section, index);
        ids = (int[])Dispatch.get(sheetData, section, 0);
        if (positions == null) {
            positions = (long[])EMPTY_BLOCK.clone();
            positions[0] = pos;
            Dispatch.storeAt(owner, pos, sheetData, section, index, positions);
            int[] idn = new int[ids.length + 20];
            System.arraycopy(ids, 0, idn, 0, ids.length);
            Dispatch.storeAt(owner, pos, sheetData, section, 0, idn);
        } else {
            int nn = Dispatch.size(sheetData, section);
            for (int k = index; k <= nn; ++k) {
                positions = (long[])Dispatch.get(sheetData, section, k);
                if (positions == null) {
                    positions = (long[])EMPTY_BLOCK.clone();
                    positions[0] = pos;
                    Dispatch.storeAt(owner, pos, sheetData, section, k, positions);
                    int[] idn = new int[ids.length + 20];
                    System.arraycopy(ids, 0, idn, 0, ids.length);
                    Dispatch.storeAt(owner, pos, sheetData, section, 0, idn);
                    return;
                }
                // Swaps pos into each place and carries the old value on; a negative place is
                // empty, takes the carried value, and ends the ripple.
                for (int i = offset; i < positions.length; i++) {
                    if (positions[i] < 0) {
                        positions[i] = pos;
                        Dispatch.set(owner, sheetData, section, k, positions);
                        return;
                    }
                    long tempPos = positions[i];
                    positions[i] = pos;
                    pos = tempPos;
                }
                offset = 0;
                Dispatch.set(owner, sheetData, section, k, positions);
            }
        }
    }

    /**
     * Removes the value at offset of block index by pulling each later position one place forward,
     * crossing into the next block while that block holds at least two values. A next block
     * holding only one value gives it to this block's last place and is then removed from the
     * document.
     */
    private void removeInBlock(int section, int index, int offset) {
        DoorData sheetData = owner.getDocument();
        long[] positions = null;
        positions = (long[])Dispatch.get(sheetData, section, index);
        while (positions != null) {
            // Finding an empty place mid-block breaks out of this labelled block, which skips the
            // cross-block step and ends the method.
            outer: {
                for (int k = offset; k < positions.length - 1; ++k) {
                    positions[k] = positions[k + 1];
                    if (positions[k + 1] < 0) {
                        break outer;
                    }
                }
                long[] next = (long[])Dispatch.get(sheetData, section, index + 1);
                if (next == null) {
                    positions[positions.length - 1] = -1;
                    return;
                }
                positions[positions.length - 1] = next[0];
                if (next[1] >= 0) {
                    offset = 0;
                    ++index;
                    positions = (long[])Dispatch.get(sheetData, section, index);
                    continue;
                }
                Dispatch.set(owner, sheetData, section, index + 1, null);
            }
            return;
        }
    }

    /**
     * Moves id from slot idIndex to the sorted place for position, shifting the entries in between
     * one slot toward the old place together with their IDs and cache entries. When moving later,
     * it passes entries smaller than position, so the moved entry lands before equal ones. When
     * moving earlier, it passes entries greater than position, so it lands after equal ones.
     */
    private void reposition(int id, long position, int section, int index, int offset, int[] ids, int idIndex) {
        DoorData sheetData = owner.getDocument();
        long[] positions = (long[])Dispatch.get(sheetData, section, index);
        if (positions[offset] == position) {
            return;
        }
        if (positions[offset] < position) {
            // 新位置更靠后：把后面较小的位置及其 ID 依次前移，直到找到插入点
            outer:
            while (positions != null) {
                for (int k = offset + 1; ; ++k) {
                    if (k >= positions.length) {
                        offset = 0;
                        ++index;
                        long[] next = (long[])Dispatch.get(sheetData, section, index);
                        // At a block edge, the next block's first value is pulled back only if it
                        // also sorts before position; otherwise the moved entry takes the last
                        // place of this block.
                        if (next != null && next[0] >= 0L && next[0] < position && positions[0] >= 0L) {
                            positions[positions.length - 1] = next[0];
                            int moved = ids[idIndex + 1];
                            ids[idIndex] = moved;
                            cellIds.put(moved, idIndex);
                            ++idIndex;
                            Dispatch.set(owner, sheetData, section, index - 1, positions);
                            positions = next;
                            continue outer;
                        }
                        positions[positions.length - 1] = position;
                        ids[idIndex] = id;
                        cellIds.put(id, idIndex);
                        Dispatch.set(owner, sheetData, section, index - 1, positions);
                        return;
                    }
                    // A smaller, non-empty value moves one place back with its ID. The first value
                    // that is not smaller, or an empty place, marks where the entry goes.
                    if (positions[k] < position && positions[k] >= 0L) {
                        positions[k - 1] = positions[k];
                        int moved = ids[idIndex + 1];
                        ids[idIndex] = moved;
                        cellIds.put(moved, idIndex);
                        ++idIndex;
                        continue;
                    }
                    positions[k - 1] = position;
                    ids[idIndex] = id;
                    cellIds.put(id, idIndex);
                    Dispatch.set(owner, sheetData, section, index, positions);
                    return;
                }
            }
            return;
        }
        // 新位置更靠前：把前面较大的位置及其 ID 依次后移
        long[] previous;
        // When moving earlier, the walk goes backwards within the block, then into earlier blocks.
        for (; positions != null; positions = previous) {
            for (int k = offset - 1; k >= 0; k--) {
                if (positions[k] <= position) {
                    positions[k + 1] = position;
                    ids[idIndex] = id;
                    cellIds.put(id, idIndex);
                    Dispatch.set(owner, sheetData, section, index, positions);
                    return;
                }
                positions[k + 1] = positions[k];
                int moved = ids[idIndex - 1];
                ids[idIndex] = moved;
                cellIds.put(moved, idIndex);
                idIndex--;
            }
            offset = positions.length - 1;
            // Block 2 has been passed, so the entry becomes the very first slot.
            if (--index <= 1) {
                positions[0] = position;
                ids[0] = id;
                cellIds.put(id, 0);
                Dispatch.set(owner, sheetData, section, index + 1, positions);
                break;
            }
            previous = (long[])Dispatch.get(sheetData, section, index);
            // If the previous block's last value is not greater, the entry takes the first place
            // of this block. Otherwise that value moves into this first place and the walk
            // continues in the previous block.
            if (previous[previous.length - 1] <= position) {
                positions[0] = position;
                ids[idIndex] = id;
                cellIds.put(id, idIndex);
                Dispatch.set(owner, sheetData, section, index + 1, positions);
                break;
            }
            positions[0] = previous[previous.length - 1];
            int moved = ids[idIndex - 1];
            ids[idIndex] = moved;
            cellIds.put(moved, idIndex);
            idIndex--;
            Dispatch.set(owner, sheetData, section, index + 1, positions);
        }
    }

    /**
     * Raises the stored maximum to the largest absolute ID before the terminator; a stored value
     * that is already higher is left as it is.
     */
    private void syncMax() {
        final int section = 68;
        DoorData sheetData = owner.getDocument();
        int[] ids = (int[])Dispatch.get(sheetData, section, 0);
        if (ids == null) {
            return;
        }
        Integer maxInteger = (Integer)Dispatch.get(sheetData, section, 1);
        int storedMax = maxInteger == null ? 0 : maxInteger.intValue();
        int max = 0;
        for (int i = 0; i < ids.length && ids[i] != 0; i++) {
            if (Math.abs(ids[i]) > max) {
                max = Math.abs(ids[i]);
            }
        }
        if (storedMax < max) {
            Dispatch.set(owner, sheetData, 68, 1, new Integer(max));
        }
    }

    /**
     * Reorders the run of entries at pos, searching from the first slot; see removeFrom.
     */
    private boolean removeAt(long pos) {
        return removeFrom(pos, Integer.MIN_VALUE);
    }

    /**
     * Finds the run of slots holding pos, from slot start or from the first slot when start is
     * Integer.MIN_VALUE, and stops at the first larger position. In the first-slot case the run
     * begins at the first match; otherwise it begins at start itself. Within the run, negative IDs
     * are moved ahead of positive ones and the cache follows. Returns false only when a first-slot
     * search finds no match.
     */
    private boolean removeFrom(long pos, int start) {
        int section = 68;
        int sect;
        if (start == Integer.MIN_VALUE) {
            sect = 2;
        } else {
            sect = start / 20 + 2;
        }
        DoorData sheetData = this.owner.getDocument();
        long[] nposs = (long[])Dispatch.get(sheetData, section, sect);

        int[] ids = (int[])Dispatch.get(sheetData, section, 0);
        int off1 = start;
        int index = start;
        int inx2 = start == Integer.MIN_VALUE ? 0 : start % 20;

        int i2;
        outer:
        while (nposs != null) {
            for (i2 = inx2; i2 < nposs.length; ++i2) {
                if (nposs[i2] == pos) {
                    if (off1 == Integer.MIN_VALUE) {
                        off1 = toIndex(sect, i2);
                    }
                    index = toIndex(sect, i2);
                }
                if (nposs[i2] > pos) {
                    break outer;
                }
            }
            ++sect;
            inx2 = 0;
            nposs = (long[])Dispatch.get(sheetData, section, sect);
        }
        if (off1 == Integer.MIN_VALUE) {
            return false;
        } else {
            // Each positive ID swaps with the next negative one after it, and a positive ID with
            // no negative after it ends the work. For example, the run [3, -4, 5, -6] becomes [-4,
            // 3, 5, -6], then [-4, -6, 5, 3], and the work stops at 5.
            for (int i1 = off1; i1 <= index; i1++) {
                if (ids[i1] > 0) {
                    boolean moved = false;
                    for (i2 = i1 + 1; i2 < ids.length && i2 <= index; i2++) {
                        if (ids[i2] < 0) {
                            moved = true;
                            int temp = ids[i2];
                            ids[i2] = ids[i1];
                            cellIds.put(ids[i1], i2);
                            ids[i1] = temp;
                            cellIds.put(temp, i1);
                            break;
                        }
                    }
                    if (!moved) {
                        return true;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Shifts positions by length from slot offset of block index, within each block only while
     * positions stay non-negative and no larger than the value BitMaskUtil.getTypeBits returns for
     * pos. An insertion moves every position at or after pos, with exceptions at pos itself
     * described below. A deletion returns a map from ID to old position for the entries it
     * collapses, or null.
     */
    private Hashtable adjustRange(int section, int index, int offset, long pos, long length) {
        DoorData sheetData = owner.getDocument();
        long mask = BitMaskUtil.getTypeBits(pos);
        long[] positions = (long[])Dispatch.get(sheetData, section, index);
        int[] ids = (int[])Dispatch.get(sheetData, section, 0);
        int ii = 63;
        Hashtable outIdPos = null;
        int off = toIndex(index, offset);
        // Before shifting, the run at pos is put in order with negative IDs first.
        if (positions[offset] == pos) {
            removeFrom(pos, off);
        }

        int j;
        if (length > 0L) {
            while (positions != null) {
                for (int k = offset; k < positions.length && positions[k] >= 0L && positions[k] <= mask; ++k) {
                    j = 0;
                    ShapeElement di = (ShapeElement)Dispatch.get(sheetData, ii, 0);
                    int cell = toIndex(index, k);
                    // At exactly pos, a negative ID keeps its place while 0 and positive IDs move
                    // with the inserted text, unless the section 63 search finds an element for a
                    // positive ID.
                    if (positions[k] >= pos && (positions[k] != pos || ids[cell] >= 0)) {
                        if (positions[k] == pos && ids[cell] > 0) {
                            // 在段 63 中查找与该 ID 对应的元素；找到时此位置不移动
                            for (; di != null; di = (ShapeElement)Dispatch.get(sheetData, ii, j)) {
                                // A type 8 or type 7 element whose end is this ID starts a further
                                // search for an element of the same type whose start reads as pos
                                // and whose getStart is negative; the search leaves di null when
                                // none is found.
                                if (di.getEnd() == ids[cell] && di.getType() == 8) {
                                    for (di = (ShapeElement)Dispatch.get(sheetData, ii, j + 1); di != null
                                            && (di.readStart(owner) != pos || di.getStart() >= 0 || di.getType() != 8); di = (ShapeElement)Dispatch.get(sheetData, ii, j)) {
                                        ++j;
                                    }
                                    break;
                                }
                                if (di.getEnd() == ids[cell] && di.getType() == 7) {
                                    for (di = (ShapeElement)Dispatch.get(sheetData, ii, j + 1); di != null
                                            && (di.readStart(owner) != pos || di.getStart() >= 0 || di.getType() != 7); di = (ShapeElement)Dispatch.get(sheetData, ii, j)) {
                                        ++j;
                                    }
                                    break;
                                }
                                // An element whose start is this ID and whose start and end read
                                // the same also stops the search with di set.
                                if (di.getStart() == ids[cell] && di.readStart(owner) == di.readEnd(owner)) {
                                    break;
                                }
                                ++j;
                            }
                            // Any element left in di keeps this position where it is.
                            if (di != null) {
                                continue;
                            }
                        }
                        positions[k] += length;
                    }
                }
                offset = 0;
                Dispatch.set(owner, sheetData, section, index, positions);
                ++index;
                positions = (long[])Dispatch.get(sheetData, section, index);
            }
        } else if (length < 0L) {
            j = 0;
            // The deleted span runs from pos to endPos = pos - length. For pos 10 and length -5,
            // endPos is 15: position 20 becomes 15, while 12 and 15 both become 10 and are
            // recorded with their old values.
            long endPos = pos - length;
            while (positions != null) {
                for (int k = offset; k < positions.length && positions[k] >= 0L && positions[k] <= mask; ++k) {
                    if (positions[k] >= pos) {
                        if (positions[k] > endPos) {
                            positions[k] += length;
                        } else {
                            if (j == 0) {
                                j = 1;
                            }
                            int id = ids[toIndex(index, k)];
                            if (outIdPos == null) {
                                outIdPos = new Hashtable();
                            }
                            outIdPos.put(id, positions[k]);
                            positions[k] = pos;
                        }
                    }
                }

                offset = 0;
                Dispatch.set(owner, sheetData, section, index, positions);
                ++index;
                positions = (long[])Dispatch.get(sheetData, section, index);
            }

            // If anything collapsed onto pos, that run is reordered with negative IDs first,
            // starting at slot off.
            if (j != 0) {
                removeFrom(pos, off);
            }
        }

        return outIdPos;
    }

    /**
     * Increments the stored maximum and returns it, positive for drawing entries and negated
     * otherwise; with a stored maximum of 7, the result is 8 or -8. A missing maximum counts as 0,
     * so the first ID is 1 or -1.
     */
    private int nextId(boolean isDrawing) {
        DoorData sheetData = this.owner.getDocument();
        Integer idInteger = (Integer)Dispatch.get(sheetData, 68, 1);
        int id = 0;
        if (idInteger != null) {
            id = idInteger.intValue();
        }

        ++id;
        Dispatch.set(owner, sheetData, 68, 1, id);
        if (isDrawing) {
            return id;
        }
        return -id;
    }

    /**
     * Turns a block number and an offset into a flattened slot; for example, block 3, offset 5
     * gives slot 25.
     */
    private int toIndex(int index, int offset) {
        return (index - 2) * 20 + offset;
    }

    /**
     * True once the document has an ID array in slot 0.
     */
    private boolean hasData() {
        DoorData sheetData = owner.getDocument();
        int[] ids = (int[])Dispatch.get(sheetData, 68, 0);
        if (ids == null) {
            return false;
        }
        return true;
    }

    /**
     * Static form of getPosition that always scans and neither reads nor fills any cache. Returns
     * -1 for ID 0, a missing ID array or an ID that is not stored.
     */
    public static long lookup(int id, DoorData sheetData) {
        if (id == 0) {
            return -1;
        } else {
            int section = 68;
            int[] ids = (int[])Dispatch.get(sheetData, section, 0);
            if (ids == null) {
                return -1L;
            } else {
                for (int i = 0; i < ids.length; ++i) {
                    if (ids[i] == id) {
                        long[] positions = (long[])Dispatch.get(sheetData, section, i / 20 + 2);
                        return positions[i % 20];
                    }

                    if (ids[i] == 0) {
                        break;
                    }
                }

                return -1L;
            }
        }
    }

    /**
     * Realigns the stored SpellRangeUtil range arrays at pos, for kinds 1 and 2, after an insert
     * (len > 0) or delete (len < 0) of len characters. Each array is a run of triples holding a
     * start, a length and a third value, relative to owner.getBasePos(pos). After the shift, an
     * array is stored again only if it changed.
     */
    @Override
    public void applyShift(long pos, long len) {
        int totalLen;
        int kind = 1;
        int[] iris;
        try {
            {
                iris = SpellRangeUtil.getStoredRanges(owner, pos, kind);
                if (iris != null) {
                    int[] oldIris = iris;
                    if (len > 0L) {
                        // Positions and lengths are narrowed to int because the range arrays are
                        // int arrays.
                        iris = shiftForward(oldIris, (int)pos, (int)len, kind, owner.getBasePos(pos), SpellGrammarChecker.getEngine(kind));
                    } else {
                        iris = shiftBackward(oldIris, (int)pos, (int)-len, kind, owner.getBasePos(pos), SpellGrammarChecker.getEngine(kind));
                    }
                    totalLen = iris.length;
                    // If the last triple now ends past the area length, plus len for this kind,
                    // the whole array is cleared instead of stored.
                    if (totalLen >= 3 && iris[totalLen - 3] + iris[totalLen - 2] > owner.getAreaLength(pos) + len) {
                        SpellRangeUtil.clearStoredRanges(owner, pos, kind);
                    } else if (!Arrays.equals(iris, oldIris)) {
                        SpellRangeUtil.setStoredRanges(owner, pos, iris, kind);
                    }
                }
            }

            {
                kind = 2;
                iris = SpellRangeUtil.getStoredRanges(owner, pos, kind);
                if (iris != null) {
                    int[] oldIris = iris;
                    if (len > 0L) {
                        iris = shiftForward(oldIris, (int)pos, (int)len, kind, owner.getBasePos(pos), SpellGrammarChecker.getEngine(kind));
                    } else {
                        iris = shiftBackward(oldIris, (int)pos, (int)-len, kind, owner.getBasePos(pos), SpellGrammarChecker.getEngine(kind));
                    }
                    totalLen = iris.length;
                    if (totalLen >= 3 && iris[totalLen - 3] + iris[totalLen - 2] > owner.getAreaLength(pos)) {
                        SpellRangeUtil.clearStoredRanges(owner, pos, kind);
                    } else if (!Arrays.equals(iris, oldIris)) {
                        SpellRangeUtil.setStoredRanges(owner, pos, iris, kind);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception clears the ranges of the kind being processed: kind 1 if it came from
            // the first block, kind 2 otherwise.
            SpellRangeUtil.clearStoredRanges(owner, pos, kind);
        }
    }

    /**
     * Applies an insertion of len at pos. Past the end of the last range, that range is stretched
     * to reach pos + len and its third value is set to -1. Otherwise, the word-bounded region
     * around pos is marked -1 if needed, the range holding pos is lengthened by len, later ranges
     * move by len, and the result is merged with equal neighbours.
     */
    private int[] shiftForward(int[] iris, int pos, int len, int kind, long basePos, SpellEngine engine) {
        DocumentModel doc = owner;
        long start = pos + basePos;
        // For example, with last triple (40, 10, x), pos 55 and len 3, the length becomes 3 + 55 -
        // 40 = 18, so the range ends at 58.
        if (pos >= iris[iris.length - 3] + iris[iris.length - 2]) {
            len = len + pos - iris[iris.length - 3];
            iris[iris.length - 2] = len;
            iris[iris.length - 1] = -1;
            return iris;
        } else {
            int i = TextEditUtil.findRange(iris, pos);
            boolean atStart = iris[i * 3] == pos;
            int[] info = sliceBounds(doc, start, 0L, engine);
            // When pos is exactly at a range start, the region begins at the previous range so
            // that both sides of the edit are covered.
            int[] region = new int[] {atStart && i > 0 ? iris[(i - 1) * 3] : iris[i * 3], iris[i * 3] + iris[i * 3 + 1]};
            // The region is the overlap of the word bounds from sliceBounds with that range span,
            // then shifted by basePos into document positions.
            long infoPos = Math.max(info[0], region[0]);
            long duration = Math.min(info[1], region[1]);
            infoPos += basePos;
            duration += basePos;
            long[] infos = SpellRangeUtil.collectRanges(owner, infoPos, 1L, kind);
            // Unless collectRanges shows one range already covering the region with -1, the region
            // is marked -1 through applyRange and the array is read again, which is why i is
            // looked up anew.
            if (infos == null || infos.length <= 2 || infos[0] > infoPos || Math.max(duration - infoPos, 1L) > infos[1] || infos[2] != -1L) {
                SpellRangeUtil.applyRange(owner, infoPos, Math.max(duration - infoPos, 1L), -1, kind, true);
                iris = SpellRangeUtil.getStoredRanges(doc, start, kind);
            }
            int count = iris.length / 3;
            i = TextEditUtil.findRange(iris, pos);
            int k = i;
            iris[k * 3 + 1] += len;
            for (k++; k < count; k++) {
                iris[k * 3] += len;
            }

            return mergeAdjacent(iris, i, i + 1, true, true);
        }
    }

    /**
     * Applies a deletion of len at pos. A deletion from 0 that reaches the end of the last range
     * returns null; applyShift then throws when reading the result's length, and its catch clears
     * the ranges. Otherwise, ranges are cut back and moved, those fully inside the deletion are
     * removed, and the region at pos is re-marked and merged as in shiftForward.
     */
    private int[] shiftBackward(int[] iris, int pos, int len, int kind, long basePos, SpellEngine engine) {
        long start = pos + basePos;
        int count = iris.length / 3;
        if (iris.length >= 3 && pos <= 0 && len >= iris[iris.length - 3] + iris[iris.length - 2]) {
            return null;
        } else {
            // i is the range holding pos, and j is the range holding the last deleted character,
            // end - 1, or end itself when end is 0.
            int i = TextEditUtil.findRange(iris, pos);
            boolean atStart = iris[i * 3] == pos;
            int end = pos + len;
            int j = TextEditUtil.findRange(iris, end > 0 ? end - 1 : end);
            boolean atEnd = iris[j * 3] + iris[j * 3 + 1] == end;
            int k = i;
            // Range i loses the deleted part: if the deletion runs past its end it is cut off at
            // pos, otherwise its length drops by len.
            if (end > iris[k * 3] + iris[k * 3 + 1]) {
                iris[k * 3 + 1] = pos - iris[k * 3];
            } else {
                iris[k * 3 + 1] -= len;
            }

            // Later ranges starting after the deletion move back by len. Ranges starting inside it
            // now start at pos and lose the deleted part; for example, with pos 10 and len 5,
            // range (12, 6) becomes (10, 3) and ends at 13, which is 18 - 5.
            for (k = i + 1; k < count; ++k) {
                int runStart = iris[k * 3];
                if (runStart > pos + len) {
                    iris[k * 3] -= len;
                } else {
                    iris[k * 3] = pos;
                    iris[k * 3 + 1] = runStart + iris[k * 3 + 1] - end;
                }
            }

            // Ranges k through l - 1 are removed: range i only when the deletion starts at its
            // start, and range j only when the deletion ends at its end. The shortened array is
            // stored at once.
            k = atStart ? i : i + 1;
            int l = atEnd ? j + 1 : j;
            if (l > k) {
                iris = TextEditUtil.replaceRange(k * 3, (l - k) * 3, OfficeConstants.emptyIntArray, iris);
                SpellRangeUtil.setStoredRanges(owner, start, iris, kind);
            }

            count = iris.length / 3;
            // If pos is now past every range, the last range's third value is set to -1 and
            // nothing else is marked.
            if (pos >= iris[iris.length - 3] + iris[iris.length - 2]) {
                iris[iris.length - 1] = -1;
                return iris;
            } else {
                i = TextEditUtil.findRange(iris, pos);
                atStart = iris[i * 3] == pos;
                int[] region = new int[]
                        {atStart && i > 0 ? iris[(i - 1) * 3] : iris[i * 3], iris[i * 3] + iris[i * 3 + 1]};
                long regionPos = region[0];
                long infoPos = region[1];
                regionPos += basePos;
                infoPos += basePos;
                // Same check and re-marking as in shiftForward, except the region is the range
                // span alone, without sliceBounds.
                long[] infos = SpellRangeUtil.collectRanges(owner, regionPos, 1L, kind);
                if (infos == null || infos.length <= 2 || infos[0] > regionPos || infos[1] < Math.max(infoPos - regionPos, 1L) || infos[2] != -1L) {
                    SpellRangeUtil.applyRange(owner, regionPos, Math.max(infoPos - regionPos, 1L), -1, kind, true);
                    iris = SpellRangeUtil.getStoredRanges(owner, start, kind);
                }

                i = TextEditUtil.findRange(iris, pos);
                return mergeAdjacent(iris, i, i + 1, true, true);

            }
        }
    }

    /**
     * Returns {start, end} of the text to recheck around from. start is from moved to the word
     * edge that engine.findWordEnd gives within the leaf run at from, or findWordStart at offset
     * 0. end is that run's end, or the next break from engine.findNextBreak when off lies inside
     * the run. With len 0, as shiftForward calls it, the last run is the first one. Any exception
     * returns {from, len} unchanged.
     */
    protected static int[] sliceBounds(DocumentModel doc, long from, long len, SpellEngine engine) {
        try {
            long end = from + len;
            TextRun run = doc.getLeafElement(from);
            TextRun last = run;
            if (end > last.getEnd(doc)) {
                last = doc.getLeafElement(len > 0L ? end - 1L : end);
            }
            long startPosition = run.getStart(doc);
            long endPosition = run.getEnd(doc);
            engine.setText(doc.getText(startPosition, endPosition - startPosition).toString());
            int offset = (int)(from - startPosition);
            int length = (int)(endPosition - startPosition);
            int off = offset > 0 ? engine.findWordEnd(offset) : engine.findWordStart();
            int[] info = new int[]{(int)((long)off + startPosition), (int)endPosition};
            if (run != last) {
                startPosition = last.getStart(doc);
                endPosition = last.getEnd(doc);
                engine.setText(doc.getText(startPosition, endPosition - startPosition).toString());
            }

            // A span ending exactly at the run end keeps the run end as its end.
            if (end == endPosition) {
                return info;
            }

            if (len > 0L && end < endPosition) {
                offset = (int)(end - startPosition);
                length = (int)(endPosition - startPosition);
                off = offset > 0 ? engine.findWordEnd(offset) : engine.findWordStart();
            }

            int brk = engine.findNextBreak();
            if (brk == -1) {
                return info;
            }

            if (off < length) {
                info[1] = (int)((long)brk + startPosition);
            }

            return info;
        } catch (Exception e) {
            return new int[]{(int)from, (int)len};
        }
    }

    /**
     * Merges the triple at start with a neighbour whose third value equals its own, and only when
     * that value is 0 or -1. It merges into the previous triple when prev is set and into the
     * triple at end when next is set. For example, (0, 5, -1), (5, 3, -1), (8, 4, 2) with start 1
     * and end 2 give (0, 8, -1), (8, 4, 2).
     */
    protected static int[] mergeAdjacent(int[] iris, int start, int end, boolean prev, boolean next) {
        if (start >= end) {
            return iris;
        } else {
            int info = iris[start * 3 + 2];
            if (info != 0 && info != -1) {
                return iris;
            } else {
                int position = iris[start * 3];
                // length holds the end offset of the merged span, not a length, until the new
                // triple is built.
                int length = position + iris[start * 3 + 1];
                boolean hprev = prev && start > 0;
                boolean mprev = false;
                if (hprev) {
                    mprev = iris[start * 3 + 2] == iris[start * 3 - 1];
                    if (mprev) {
                        --start;
                    }
                    position = iris[start * 3];
                }

                boolean hnext = next && end <= iris.length / 3 - 1;
                boolean mnext = false;
                if (hnext) {
                    // iris[end * 3 - 1] is the third value of triple end - 1, the one being
                    // merged.
                    mnext = iris[end * 3 + 2] == iris[end * 3 - 1];
                    if (mnext) {
                        length = iris[end * 3 + 1] + iris[end * 3];
                        ++end;
                    }
                }

                if (mprev || mnext) {
                    int[] nruns = new int[] {position, length - position, info};
                    iris = TextEditUtil.replaceRange(start * 3, (end - start) * 3, nruns, iris);
                }

                return iris;
            }
        }
    }

    /**
     * Moves the start of each FtRangeAttr in cells ids through ide - 1 of the store at At forward
     * by len, and writes each one back.
     */
    @Override
    public void moveForward(DocumentModel doc, long At, long len, int ids, int ide) {
        DoorData sec = doc.getStore(At);
        for (int i = ids; i < ide; i++) {
            FtRangeAttr r = (FtRangeAttr)doc.getCell(At, i, 0);
            r.moveTo(doc, r.getStart(doc) + len);
            Dispatch.set(doc, sec, i, 0, r);
        }
    }

    /**
     * A start at or past At + len moves back by len, and a start inside the deleted span is
     * clamped to At. For example, with At 10 and len 5, 18 becomes 13 and 12 becomes 10.
     */
    @Override
    public void moveBackward(DocumentModel doc, long At, long len, int ids, int ide) {
        DoorData sec = doc.getStore(At);
        for (int i = ids; i < ide; i++) {
            FtRangeAttr r = (FtRangeAttr)doc.getCell(At, i, 0);
            if (r.getStart(doc) >= At + len) {
                r.moveTo(doc, r.getStart(doc) - len);
            } else {
                r.moveTo(doc, At);
            }
            Dispatch.set(doc, sec, i, 0, r);
        }
    }

    @Override
    public long startOf(TextRun range, DocumentModel doc) {
        return ((FtRangeAttr)range).getStart(doc);
    }

    @Override
    public long endOf(TextRun range, DocumentModel doc) {
        FtRangeAttr r = (FtRangeAttr)range;
        return r.getStart(doc) + r.getLength(doc);
    }

    @Override
    public void onBeforeEdit(DocumentModel doc, int op, int kind, int attr, TextRun[] o, TextRun[] n, TextEvent edit) {

    }

    @Override
    public void onAfterEdit(DocumentModel doc, int op, int kind, int attr, TextRun[] o, TextRun[] n, TextEvent edit) {

    }

    @Override
    public boolean isSuspended() {
        return suspended;
    }

    /**
     * Suspension silences the change records from insert, insertAll, remove, removeAll, update,
     * setSign and shiftRows; the index data still changes.
     */
    @Override
    public void setSuspended(boolean suspend) {
        this.suspended = suspend;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Disabling leaves insert, insertAll, putId and removeAll working.
     */
    @Override
    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }
}
