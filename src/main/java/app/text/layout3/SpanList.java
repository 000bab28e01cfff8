/*
 * Keeps layout nodes in a growable array, with lookups assuming the entries are ordered by
 * document offset, and maps offsets and text runs to nodes for ElementMap. A cursor remembers the
 * last index read or edited, and the next offset search starts there, so repeated nearby lookups
 * begin close to their target. getAt, insert, create, build and removeRange all resolve offsets
 * through the same cursor-seeded search. Edits shift entries with System.arraycopy, capacity grows
 * in steps of at least 20, and the array shrinks to 20 spare slots once more than 1000 are free.
 */
package app.text.layout3;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.ElementMap;
import app.geom.render.LayoutNode;

public class SpanList implements ElementMap{
    /**
     * Only the first count slots hold nodes; every insertion path leaves at least one free slot
     * after the last entry.
     */
    private LayoutNode[] entries;
    /**
     * Index of the last node returned or edited; indexAt and insert begin their search here
     * instead of at the midpoint.
     */
    private int cursor;
    private int count;

    public SpanList() {
        entries = new LayoutNode[20];
    }

    public SpanList(int initialCapacity) {
        entries = new LayoutNode[initialCapacity];
    }

    @Override
    public LayoutNode get(int index) {
        if (index < 0 || index >= count)
            return null;

        // Storing the index makes the next offset search start at this node.
        cursor = index;
        return entries[index];
    }

    @Override
    public LayoutNode getAt(long pos, DocumentModel model) {
        int idx = indexAt(pos, model);
        if (idx < 0 || idx >= count)
            return null;

        cursor = idx;
        LayoutNode node = entries[cursor];

        // 流动判定：占位符为 1，位于容器起始位置之前为 2，否则为 0
        int flowDir = 0;
        if (node.isPlaceholder())
            flowDir = 1;
        else if (node.isContainer() && pos < node.getStartOffset(model))
            flowDir = 2;

        if (flowDir > 0) {
            // 流动至前一个非占位符节点的末尾叶子
            for (int j = cursor - 1; j >= 0; j--) {
                LayoutNode prev = entries[j];
                if (!prev.isPlaceholder()) {
                    LayoutNode leaf = prev;
                    // Follow the last-child chain down to the deepest descendant, so the caller
                    // gets the final leaf of the preceding node.
                    LayoutNode last = leaf.getLastChild();
                    while (last != null) {
                        leaf = last;
                        last = leaf.getLastChild();
                    }
                    return leaf;
                }
            }
            // 无前节点：dir=2 时返回当前节点，否则流动至后续非占位符节点
            if (flowDir == 2)
                return entries[cursor];
            // Only the placeholder case reaches this forward scan, which returns null when every
            // later entry is also a placeholder.
            for (int j = cursor + 1; j < count; j++) {
                LayoutNode next = entries[j];
                if (!next.isPlaceholder())
                    return next;
            }
            return null;
        }

        // 非边界：精确匹配，含子项下钻
        if (node.isAtOffset(pos, false))
            return node;
        // Walk down the last-child chain and return the first descendant that reports the offset;
        // if none does, the top-level entry is returned.
        LayoutNode child = node.getLastChild();
        while (child != null) {
            if (child.isAtOffset(pos, false))
                return child;
            child = child.getLastChild();
        }
        return entries[cursor];
    }

    /**
     * length counts entries, not characters: that many nodes are removed starting at the node
     * holding startPos. An offset past the last node gives -1, and move then does nothing.
     */
    public void removeRange(long startPos, int length, DocumentModel model) {
        int idx = indexAt(startPos, model);
        move(idx, length);
    }

    @Override
    public void move(int index, int count) {
        // Requests that reach past the end are ignored rather than clipped; with 5 entries,
        // move(3, 3) removes nothing.
        if (index < 0 || index >= this.count || count <= 0 || index + count > this.count)
            return;

        for (int i = index; i < index + count; i++) {
            // Clear the sibling links on both sides so neighbouring nodes stop pointing at an
            // entry about to be destroyed.
            LayoutNode prev = entries[i].getPrevious();
            if (prev != null)
                prev.setNext(null);
            LayoutNode next = entries[i].getNext();
            if (next != null)
                next.setPrevious(null);

            // Only the last-child chain is walked; each link's child is read before that link is
            // destroyed.
            LayoutNode child = entries[i].getLastChild();
            while (child != null) {
                LayoutNode grandChild = child.getLastChild();
                child.destroy();
                child = grandChild;
            }
            entries[i].destroy();
            entries[i] = null;
        }

        // Close the gap by shifting the survivors left, then null the vacated tail slots.
        System.arraycopy(entries, index + count, entries, index, this.count - index - count);
        for (int i = this.count - count; i < this.count; i++)
            entries[i] = null;

        this.count -= count;
        // Park the cursor just before the removed block; removing at index 5 leaves it at 4.
        this.cursor = index > 1 ? index - 1 : 0;

        if (entries.length - this.count > 1000)
            trim();
    }

    @Override
    public void setAll(int index, LayoutNode[] nodes) {
        int n = nodes.length;
        if (n <= 0)
            return;

        // Growing whenever the block would fill the array keeps a free slot afterwards; capacity
        // 20, count 15 and n 5 grows to 40, because grow raises 5 to 20.
        if (n + count >= entries.length)
            grow(n);

        if (count <= 0)
            index = 0;

        // An index beyond count makes after negative and nothing is inserted; an index equal to
        // count appends.
        int after = count - index;
        if (after >= 0) {
            System.arraycopy(entries, index, entries, index + n, after);
            System.arraycopy(nodes, 0, entries, index, n);
            count += n;
            this.cursor = index;
        }
    }

    public void insertAt(int index, LayoutNode node) {
        if (node == null)
            return;

        if (count + 1 >= entries.length)
            grow(2);

        if (count <= 0)
            index = 0;

        int after = count - index;
        if (after >= 0) {
            System.arraycopy(entries, index, entries, index + 1, after);
            entries[index] = node;
            count++;
            this.cursor = index;
        }
    }

    @Override
    public void add(LayoutNode node) {
        // The node is written before any growth, which relies on the free slot every insertion
        // leaves behind.
        entries[count] = node;
        cursor = count;
        count++;
        if (count >= entries.length)
            grow(20);
    }

    private int indexAt(long pos, DocumentModel model) {
        // An empty list maps every offset to 0.
        if (count <= 0)
            return 0;

        int hi = count - 1;
        long lastEnd = entries[hi].getEndOffset(model);
        // Offsets past the last node's end give -1, and an offset equal to that end belongs to the
        // last node.
        if (pos > lastEnd)
            return -1;
        if (lastEnd == pos)
            return hi;

        int lo = 0;
        int current = cursor;
        while (hi >= lo) {
            long currentStart = entries[current].getStartOffset(model);
            if (currentStart == pos)
                return current;

            if (currentStart > pos) {
                // Both bounds shrink by one each round, so the low boundary node is checked for
                // pos before it is passed over.
                if (entries[lo].getStartOffset(model) <= pos && entries[lo].getEndOffset(model) > pos)
                    return lo;
                hi = current - 1;
                lo++;
            } else {
                long currentEnd = entries[current].getEndOffset(model);
                // An offset exactly at a node's end goes to the following node unless a gap
                // separates the two.
                if (currentEnd == pos) {
                    if (current + 1 < count && pos < entries[current + 1].getStartOffset(model))
                        return current;
                    return current + 1 < count ? current + 1 : current;
                }
                if (pos < currentEnd)
                    return current;

                // With ranges [0,5), [5,10), [10,15), cursor 0 and pos 10, both start 0 and end 5
                // lie below 10, so this check finds [10,15) and returns 2.
                if (entries[hi].getStartOffset(model) <= pos && entries[hi].getEndOffset(model) > pos)
                    return hi;
                lo = current + 1;
                hi--;
            }
            current = (lo + hi) / 2;
        }
        return -1;
    }

    private void grow(int initialDelta) {
        // Adds at least 20 slots and copies only the live entries.
        if (initialDelta < 20)
            initialDelta = 20;

        int capacity = entries.length;
        LayoutNode[] target = entries;
        entries = new LayoutNode[capacity + initialDelta];
        System.arraycopy(target, 0, entries, 0, count);
    }

    private void trim() {
        int target = count + 20;
        if (target >= entries.length)
            return;

        LayoutNode[] source = entries;
        entries = new LayoutNode[target];
        System.arraycopy(source, 0, entries, 0, count);
    }

    /**
     * Only the length of oldNodes is used: that many entries at index are removed, then newNodes
     * are inserted at the same index.
     */
    public void replaceRange(int index, LayoutNode[] newNodes, LayoutNode[] oldNodes) {
        if (oldNodes != null && oldNodes.length > 0)
            this.move(index, oldNodes.length);
        if (newNodes != null && newNodes.length > 0)
            this.setAll(index, newNodes);
    }

    @Override
    public void insert(TextRun run, LayoutNode node, DocumentModel model) {
        if (count <= 0) {
            insertAt(0, node);
            return;
        }

        long pos = run.getStartOffset(model);
        if (pos < entries[0].getStartOffset(model)) {
            insertAt(0, node);
            return;
        }

        int hi = count - 1;
        if (pos > entries[hi].getEndOffset(model)) {
            add(node);
            return;
        }

        int lo = 0;
        int curr = cursor;
        int best = 0;

        // The search is seeded by the cursor and stops on an exact start match or once lo and hi
        // are adjacent; hi and lo are set to curr itself, not one past it.
        while (hi >= lo) {
                long s0 = entries[curr].getStartOffset(model);
            if (s0 > pos) {
                hi = curr;
            } else if (s0 >= pos) {
                    best = curr;
                break;
            } else {
                    lo = curr;
            }

            if (hi - lo > 1) {
                curr = (hi + lo) / 2;
            } else {
                // Picks the first of lo or hi whose end lies after pos, else the slot after hi.
                // With ranges [0,5), [5,10), [10,15), cursor 0 and pos 7, lo moves to 1 with hi 2,
                // and 7 < 10 gives best 1.
                if (pos < entries[lo].getEndOffset(model))
                    best = lo;
                else if (pos < entries[hi].getEndOffset(model))
                    best = hi;
                else
                    best = hi + 1;
                break;
            }
        }

        if (best < count) {
            // An entry already anchored to this run is replaced in place instead of being
            // duplicated.
            if (entries[best].getAnchorInfo() == run)
                entries[best] = node;
            else
                insertAt(best, node);
        } else {
            add(node);
        }
    }

    @Override
    public LayoutNode create(TextRun run, DocumentModel model) {
        // Builds nothing: returns the existing node anchored to run at the run's start offset, or
        // null.
        int idx = indexAt(run.getStartOffset(model), model);
        if (idx >= 0 && idx < count && entries[idx].getAnchorInfo() == run)
            return entries[idx];
        return null;
    }

    @Override
    public void build(TextRun run, DocumentModel model) {
        // Removes the one node anchored to run; this does nothing if the node at the run's start
        // belongs to another run.
        int idx = indexAt(run.getStartOffset(model), model);
        if (idx < 0 || idx >= count)
            return;
        LayoutNode node = entries[idx];
        if (node.getAnchorInfo() != run)
            return;
        move(idx, 1);
    }

    @Override
    public int indexOf(long startPos, DocumentModel model) {
        return indexAt(startPos, model);
    }

    @Override
    public void release() {
        for (int i = 0; i < count; ++i) {
            if (entries[i] == null)
                continue;
            // Entries of kind 7 are destroyed and all others released; afterwards the array is
            // dropped and getCapacity reports 0.
            if (entries[i].kind() == 7)
                entries[i].destroy();
            else
                entries[i].release();
            entries[i] = null;
        }
        entries = null;
    }

    @Override
    public void clear() {
        // Unlike release, this keeps the backing array and its capacity for reuse.
        for (int i = 0; i < count; ++i) {
            if (entries[i] != null)
                entries[i].release();
            entries[i] = null;
        }
        count = 0;
        cursor = 0;
    }

    @Override
    public int size() {
        return count;
    }

    public int getCapacity() {
        return entries == null ? 0 : entries.length;
    }
}
