/*
 * Stable in-place sort of int keys whose order comes from an IntCombiner returning negative, zero
 * or positive. Below 65536 keys sort runs on one thread; above that it sorts the two halves on
 * SortWorker threads and joins them with a single mergeAt. sortRange scans natural runs and
 * lengthens short ones to minRun by binary insertion. It pushes them on the runBase/runLen stack,
 * merges neighbours to keep the stack invariants and ends with a forced collapse. Merges copy the
 * shorter run into the shared tmp buffer and gallop when one run keeps winning, tuning minGallop
 * across merges of one instance.
 */
package app.sheet.fill;

import app.sheet.fill.IntCombiner;

import java.util.concurrent.CountDownLatch;

/**
 * TimSort over an array of int keys, ordered by an {@link IntCombiner}.
 */
public class TimSort {
    /**
     * Ranges below this size are sorted by binary insertion alone; minRunLength likewise halves
     * until below 32.
     */
    private static final int MIN_MERGE = 32;
    private final int[] array;
    private final IntCombiner comparator;
    /**
     * Starting gallop threshold; the merge loops also stay in gallop mode only while a gallop
     * moves at least 7 elements.
     */
    private static final int MIN_GALLOP = 7;
    /**
     * Consecutive wins by one run needed before galloping starts; lowered each productive gallop
     * round, raised by 2 after leaving gallop mode, and never stored below 1.
     */
    private int minGallop = 7;
    private static final int PARALLEL_THRESHOLD = 65536;
    /**
     * Merge buffer; half the length is enough because only the shorter of two adjacent runs is
     * ever copied out.
     */
    private int[] tmp;
    private int stackSize = 0;
    /**
     * Stack of pending runs: entry i starts at runBase[i] and has runLen[i] elements, and each run
     * ends where the next begins.
     */
    private final int[] runBase;
    private final int[] runLen;

    private TimSort(int[] array, IntCombiner comparator, int length) {
        this.array = array;
        this.comparator = comparator;
        this.tmp = new int[length >>> 1];
        // Stack depth grows with the log of the length because the merge rules make pending run
        // lengths grow roughly like Fibonacci numbers; for example, 100 keys get 5 slots and
        // 200000 keys get 40.
        int n = length < 120 ? 5 : (length < 1542 ? 10 : (length < 119151 ? 19 : 40));
        this.runBase = new int[n];
        this.runLen = new int[n];
    }

    private TimSort(int[] array, IntCombiner comparator) {
        this(array, comparator, array.length);
    }

    static void sort(int[] array, FillHandler handler) {
        // Below 65536 keys everything runs on the caller's thread with an IndexComparator built
        // with true.
        if (array.length < 65536) {
            TimSort.sortAll(array, new IndexComparator(handler, true));
        } else {
            // On the threaded path backupComparators is called on the handler first, and each half
            // gets its own IndexComparator, with the right half's built with false.
            handler.backupComparators();
            TimSort.sortParallel(array, new IndexComparator(handler, true), new IndexComparator(handler, false));
        }
    }

    // Sorts both halves on separate threads, then merges them.
    private static void sortParallel(int[] array, IntCombiner lowCombiner, IntCombiner highCombiner) {
        int length = array.length;
        CountDownLatch latch = new CountDownLatch(2);
        // The split is at the midpoint: 100000 keys give halves [0,50000) and [50000,100000).
        int mid = length >> 1;
        SortWorker left = new SortWorker(latch, array, 0, mid, lowCombiner);
        SortWorker right = new SortWorker(latch, array, mid, length, highCombiner);
        left.start();
        right.start();
        try {
            latch.await();
        }
        catch (InterruptedException e) {
        }
        // The two sorted halves become the only two runs on a fresh stack, so mergeAt(0) joins
        // them using lowCombiner.
        TimSort merger = new TimSort(array, lowCombiner);
        merger.pushRun(0, mid);
        merger.pushRun(mid, length - mid);
        merger.mergeAt(0);
    }

    static void sortAll(int[] array, IntCombiner c) {
        TimSort.sortRange(array, 0, array.length, c);
    }

    /**
     * Sorts [lo, hi) with hi exclusive; a range of fewer than 2 elements is left as is.
     */
    static void sortRange(int[] array, int lo, int hi, IntCombiner c) {
        TimSort.rangeCheck(array.length, lo, hi);
        int length = hi - lo;
        if (length < 2) {
            return;
        }
        if (length < 32) {
            // Short ranges skip merging: the leading run is found, and reversed if descending, and
            // the remaining elements are inserted after it.
            TimSort.binaryInsertionSort(array, lo, hi, lo + TimSort.countRunAndMakeAscending(array, lo, hi, c), c);
            return;
        }
        TimSort ts = new TimSort(array, c, length);
        // Example: 100 keys give minRun 25, so a natural run of 3 is extended to 25 by binary
        // insertion, or to whatever remains if fewer are left.
        int minRun = TimSort.minRunLength(length);
        int n;
        do {
            if ((n = TimSort.countRunAndMakeAscending(array, lo, hi, c)) < minRun) {
                int force = length <= minRun ? length : minRun;
                TimSort.binaryInsertionSort(array, lo, lo + force, lo + n, c);
                n = force;
            }
            ts.pushRun(lo, n);
            // Merging after each push keeps the stack invariants, which bound the stack depth.
            ts.mergeCollapse();
            lo += n;
        } while ((length -= n) != 0);
        assert (lo == hi);
        // Merges all remaining runs, leaving one run that covers the whole range.
        ts.mergeForceCollapse();
        assert (ts.stackSize == 1);
    }

    /**
     * Sorts [lo, hi) given that [lo, start) is already sorted, placing each later element by
     * binary search. Comparing with < 0 puts an equal key after the existing ones, which keeps the
     * sort stable.
     */
    private static void binaryInsertionSort(int[] array, int lo, int hi, int start, IntCombiner c) {
        assert (lo <= start && start <= hi);
        if (start == lo) {
            ++start;
        }
        while (start < hi) {
            int pivot = array[start];
            int left = lo;
            int right = start;
            assert (left <= right);
            while (left < right) {
                int mid = left + right >>> 1;
                if (c.combine(pivot, array[mid]) < 0) {
                    right = mid;
                    continue;
                }
                left = mid + 1;
            }
            assert (left == right);
            int moved = start - left;
            // Shifts of 1 or 2 use direct assignment, with case 2 falling through to case 1: moved
            // 2 copies left+1 to left+2, then left to left+1. Larger shifts use arraycopy.
            switch (moved) {
                case 2: {
                    array[left + 2] = array[left + 1];
                }
                case 1: {
                    array[left + 1] = array[left];
                    break;
                }
                default: {
                    System.arraycopy(array, left, array, left + 1, moved);
                }
            }
            array[left] = pivot;
            ++start;
        }
    }

    /**
     * Returns the length of the run starting at lo and leaves it ascending. A descending run must
     * be strictly descending, so reversing it never reorders equal keys; for example, [5,3,1,4]
     * gives a run of 3, reversed to [1,3,5,4].
     */
    private static int countRunAndMakeAscending(int[] array, int lo, int hi, IntCombiner c) {
        assert (lo < hi);
        int runHi = lo + 1;
        if (runHi == hi) {
            return 1;
        }
        if (c.combine(array[runHi++], array[lo]) < 0) {
            while (runHi < hi && c.combine(array[runHi], array[runHi - 1]) < 0) {
                ++runHi;
            }
            TimSort.reverseRange(array, lo, runHi);
        } else {
            while (runHi < hi && c.combine(array[runHi], array[runHi - 1]) >= 0) {
                ++runHi;
            }
        }
        return runHi - lo;
    }

    private static void reverseRange(int[] array, int lo, int hi) {
        --hi;
        while (lo < hi) {
            int t = array[lo];
            array[lo++] = array[hi];
            array[hi--] = t;
        }
    }

    /**
     * Halves n until it is below 32 and adds 1 if any shifted-out bit was set, so n divided by
     * minRun is close to a power of two and merges stay balanced. For example, 100 becomes 50 and
     * then 25 with no bit lost, so the result is 25 (four runs); 65 becomes 32 and then 16 with a
     * bit lost, so the result is 17.
     */
    private static int minRunLength(int n) {
        assert (n >= 0);
        int r = 0;
        while (n >= 32) {
            r |= n & 1;
            n >>= 1;
        }
        return n + r;
    }

    private void pushRun(int base, int len) {
        this.runBase[this.stackSize] = base;
        this.runLen[this.stackSize] = len;
        ++this.stackSize;
    }

    /**
     * Keeps the invariants on the top three runs X, Y, Z at n-1, n, n+1: X > Y + Z and Y > Z. When
     * one breaks, Y merges with the smaller of X and Z. For example, 30, 20, 15 breaks the first
     * rule; X is not smaller than Z, so 20 and 15 merge to give 30, 35, which breaks Y > Z and
     * merges to 65.
     */
    private void mergeCollapse() {
        while (this.stackSize > 1) {
            int n = this.stackSize - 2;
            if (n > 0 && this.runLen[n - 1] <= this.runLen[n] + this.runLen[n + 1]) {
                if (this.runLen[n - 1] < this.runLen[n + 1]) {
                    --n;
                }
                this.mergeAt(n);
                continue;
            }
            if (this.runLen[n] <= this.runLen[n + 1]) {
                this.mergeAt(n);
                continue;
            }
            break;
        }
    }

    /**
     * Merges everything left, without regard to the invariants, but still pairs Y with X when X is
     * smaller than Z, to keep merges balanced.
     */
    private void mergeForceCollapse() {
        while (this.stackSize > 1) {
            int n = this.stackSize - 2;
            if (n > 0 && this.runLen[n - 1] < this.runLen[n + 1]) {
                --n;
            }
            this.mergeAt(n);
        }
    }

    /**
     * Merges runs idx and idx+1, which must be second or third from the top. The stack is updated
     * first; when idx is third from the top, the top run slides down into slot idx+1.
     */
    private void mergeAt(int idx) {
        assert (this.stackSize >= 2);
        assert (idx >= 0);
        assert (idx == this.stackSize - 2 || idx == this.stackSize - 3);
        int base1 = this.runBase[idx];
        int len1 = this.runLen[idx];
        int base2 = this.runBase[idx + 1];
        int len2 = this.runLen[idx + 1];
        assert (len1 > 0 && len2 > 0);
        assert (base1 + len1 == base2);
        this.runLen[idx] = len1 + len2;
        if (idx == this.stackSize - 3) {
            this.runBase[idx + 1] = this.runBase[idx + 2];
            this.runLen[idx + 1] = this.runLen[idx + 2];
        }
        --this.stackSize;
        // Counts the elements of run 1 that are not greater than run 2's first element; those are
        // already in place. For runs [1,2,5,7] and [3,4,8,9] the count is 2, leaving [5,7].
        int skipped = TimSort.gallopLeft(this.array[base2], this.array, base1, len1, 0, this.comparator);
        assert (skipped >= 0);
        int mergeBase = base1 + skipped;
        int mergeLen = len1 - skipped;
        if (mergeLen == 0) {
            return;
        }
        // Run 2 is cut to its elements smaller than run 1's last element, since later ones are
        // already in place; in the example, 7 cuts run 2 to [3,4]. The shorter remainder then
        // picks mergeLo or mergeHi, here mergeLo with lengths 2 and 2.
        len2 = TimSort.gallopRight(this.array[mergeBase + mergeLen - 1], this.array, base2, len2, len2 - 1, this.comparator);
        assert (len2 >= 0);
        if (len2 == 0) {
            return;
        }
        if (mergeLen <= len2) {
            this.mergeLo(mergeBase, mergeLen, base2, len2);
        } else {
            this.mergeHi(mergeBase, mergeLen, base2, len2);
        }
    }

    /**
     * Returns the leftmost insertion point k, with array[base+k-1] < key <= array[base+k], so
     * equal elements end up after key. It gallops from hint with offsets 1, 3, 7, 15 and so on,
     * capped at the run bound and on int overflow, then binary-searches the last gap. From hint 0,
     * a key greater than elements 0, 1 and 3 but not 7 leaves indices 4 to 7 to search.
     */
    private static int gallopRight(int key, int[] array, int base, int length, int hint, IntCombiner c) {
        assert (length > 0 && hint >= 0 && hint < length);
        int lastOfs = 0;
        int ofs = 1;
        if (c.combine(key, array[base + hint]) > 0) {
            int maxOfs = length - hint;
            while (ofs < maxOfs && c.combine(key, array[base + hint + ofs]) > 0) {
                lastOfs = ofs;
                if ((ofs = (ofs << 1) + 1) <= 0) {
                    ofs = maxOfs;
                }
            }
            if (ofs > maxOfs) {
                ofs = maxOfs;
            }
            lastOfs += hint;
            ofs += hint;
        } else {
            // When the key is at or below the hint, the search gallops leftward, then turns the
            // offsets into indices from base.
            int maxOfs = hint + 1;
            while (ofs < maxOfs && c.combine(key, array[base + hint - ofs]) <= 0) {
                lastOfs = ofs;
                if ((ofs = (ofs << 1) + 1) <= 0) {
                    ofs = maxOfs;
                }
            }
            if (ofs > maxOfs) {
                ofs = maxOfs;
            }
            int tmpOfs = lastOfs;
            lastOfs = hint - ofs;
            ofs = hint - tmpOfs;
        }
        assert (-1 <= lastOfs && lastOfs < ofs && ofs <= length);
        ++lastOfs;
        while (lastOfs < ofs) {
            int mid = lastOfs + (ofs - lastOfs >>> 1);
            if (c.combine(key, array[base + mid]) > 0) {
                lastOfs = mid + 1;
                continue;
            }
            ofs = mid;
        }
        assert (lastOfs == ofs);
        return ofs;
    }

    /**
     * Returns the rightmost insertion point k, with array[base+k-1] <= key < array[base+k], so
     * equal elements already there stay before key. It mirrors the search above with the
     * comparisons flipped.
     */
    private static int gallopLeft(int key, int[] array, int base, int length, int hint, IntCombiner c) {
        assert (length > 0 && hint >= 0 && hint < length);
        int lastOfs = 0;
        int ofs = 1;
        if (c.combine(key, array[base + hint]) < 0) {
            int maxOfs = hint + 1;
            while (ofs < maxOfs && c.combine(key, array[base + hint - ofs]) < 0) {
                lastOfs = ofs;
                if ((ofs = (ofs << 1) + 1) <= 0) {
                    ofs = maxOfs;
                }
            }
            if (ofs > maxOfs) {
                ofs = maxOfs;
            }
            int tmpOfs = lastOfs;
            lastOfs = hint - ofs;
            ofs = hint - tmpOfs;
        } else {
            int maxOfs = length - hint;
            while (ofs < maxOfs && c.combine(key, array[base + hint + ofs]) >= 0) {
                lastOfs = ofs;
                if ((ofs = (ofs << 1) + 1) <= 0) {
                    ofs = maxOfs;
                }
            }
            if (ofs > maxOfs) {
                ofs = maxOfs;
            }
            lastOfs += hint;
            ofs += hint;
        }
        assert (-1 <= lastOfs && lastOfs < ofs && ofs <= length);
        ++lastOfs;
        while (lastOfs < ofs) {
            int mid = lastOfs + (ofs - lastOfs >>> 1);
            if (c.combine(key, array[base + mid]) < 0) {
                ofs = mid;
                continue;
            }
            lastOfs = mid + 1;
        }
        assert (lastOfs == ofs);
        return ofs;
    }

    /**
     * Run 1 is the shorter or equal run; it is copied into tmp, and the merge fills from base1
     * upward. mergeAt guarantees that run 2's first element precedes all of run 1 and that run 1's
     * last element follows all of run 2, so the first move and the len1 == 1 finish need no
     * comparison.
     */
    private void mergeLo(int base1, int len1, int base2, int len2) {
        assert (len1 > 0 && len2 > 0 && base1 + len1 == base2);
        int[] array = this.array;
        int[] tmpArr = this.ensureTmpCapacity(len1);
        System.arraycopy(array, base1, tmpArr, 0, len1);
        int tmpCur = 0;
        int srcCur = base2;
        int dest = base1;
        array[dest++] = array[srcCur++];
        if (--len2 == 0) {
            System.arraycopy(tmpArr, tmpCur, array, dest, len1);
            return;
        }
        // With one run-1 element left, that element is the largest: the rest of run 2 slides down
        // and it goes last.
        if (len1 == 1) {
            System.arraycopy(array, srcCur, array, dest, len2);
            array[dest + len2] = tmpArr[tmpCur];
            return;
        }
        IntCombiner comparator = this.comparator;
        int minGallop = this.minGallop;
        outer:
        while (true) {
            // One-at-a-time mode counts consecutive wins per run. Each move zeroes the other
            // count, so (count1 | count2) is the current streak, and reaching minGallop switches
            // to galloping.
            int count1 = 0;
            int count2 = 0;
            do {
                assert (len1 > 1 && len2 > 0);
                // On a tie, run 1's element is taken, keeping equal keys in their original order.
                if (comparator.combine(array[srcCur], tmpArr[tmpCur]) < 0) {
                    array[dest++] = array[srcCur++];
                    ++count2;
                    count1 = 0;
                    if (--len2 == 0) {
                        break outer;
                    }
                } else {
                    array[dest++] = tmpArr[tmpCur++];
                    ++count1;
                    count2 = 0;
                    if (--len1 == 1) {
                        break outer;
                    }
                }
            } while ((count1 | count2) < minGallop);
            do {
                assert (len1 > 1 && len2 > 0);
                // In gallop mode, count1 is the number of run-1 elements not greater than run 2's
                // head, copied as one block; count2 is the number of run-2 elements smaller than
                // run 1's head.
                if ((count1 = TimSort.gallopLeft(array[srcCur], tmpArr, tmpCur, len1, 0, comparator)) != 0) {
                    System.arraycopy(tmpArr, tmpCur, array, dest, count1);
                    dest += count1;
                    tmpCur += count1;
                    if ((len1 -= count1) <= 1) {
                        break outer;
                    }
                }
                array[dest++] = array[srcCur++];
                if (--len2 == 0) {
                    break outer;
                }
                if ((count2 = TimSort.gallopRight(tmpArr[tmpCur], array, srcCur, len2, 0, comparator)) != 0) {
                    System.arraycopy(array, srcCur, array, dest, count2);
                    dest += count2;
                    srcCur += count2;
                    if ((len2 -= count2) == 0) {
                        break outer;
                    }
                }
                array[dest++] = tmpArr[tmpCur++];
                if (--len1 == 1) {
                    break outer;
                }
                // Each gallop round lowers the threshold, and the loop continues while either
                // block reached 7. On leaving, the threshold is floored at 0 and raised by 2.
                --minGallop;
            } while (count1 >= 7 | count2 >= 7);
            if (minGallop < 0) {
                minGallop = 0;
            }
            minGallop += 2;
        }
        this.minGallop = minGallop < 1 ? 1 : minGallop;
        // With len1 at 1 the merge finishes as in the early exit; otherwise run 2 is used up and
        // the rest of tmp fills the end.
        if (len1 == 1) {
            assert (len2 > 0);
            System.arraycopy(array, srcCur, array, dest, len2);
            array[dest + len2] = tmpArr[tmpCur];
        } else if (len1 != 0) {
            assert (len2 == 0);
            assert (len1 > 1);
            System.arraycopy(tmpArr, tmpCur, array, dest, len1);
        }
    }

    /**
     * Mirror of mergeLo for run 1 longer than run 2: run 2 goes into tmp and the merge fills
     * downward from the end of run 2, taking the larger element at each step.
     */
    private void mergeHi(int base1, int len1, int base2, int len2) {
        assert (len1 > 0 && len2 > 0 && base1 + len1 == base2);
        int[] array = this.array;
        int[] tmpArr = this.ensureTmpCapacity(len2);
        System.arraycopy(array, base2, tmpArr, 0, len2);
        int cur1 = base1 + len1 - 1;
        int tmpCur = len2 - 1;
        int dest = base2 + len2 - 1;
        // Run 1's last element is larger than all of run 2, so it moves to the final slot without
        // a comparison.
        array[dest--] = array[cur1--];
        if (--len1 == 0) {
            System.arraycopy(tmpArr, 0, array, dest - (len2 - 1), len2);
            return;
        }
        // With one run-2 element left, that element is the smallest: run 1's remainder shifts up
        // one place and it goes in front.
        if (len2 == 1) {
            dest -= len1;
            cur1 -= len1;
            System.arraycopy(array, cur1 + 1, array, dest + 1, len1);
            array[dest] = tmpArr[tmpCur];
            return;
        }
        IntCombiner c = this.comparator;
        int minGallop = this.minGallop;
        outer:
        while (true) {
            int count1 = 0;
            int count2 = 0;
            do {
                assert (len1 > 0 && len2 > 1);
                // On a tie, run 2's element is placed at the back, which keeps equal keys stable.
                if (c.combine(tmpArr[tmpCur], array[cur1]) < 0) {
                    array[dest--] = array[cur1--];
                    ++count1;
                    count2 = 0;
                    if (--len1 == 0) {
                        break outer;
                    }
                } else {
                    array[dest--] = tmpArr[tmpCur--];
                    ++count2;
                    count1 = 0;
                    if (--len2 == 1) {
                        break outer;
                    }
                }
            } while ((count1 | count2) < minGallop);
            do {
                assert (len1 > 0 && len2 > 1);
                // count1 is the number of run-1 elements strictly greater than run 2's current
                // last element, moved to the end as one block.
                if ((count1 = len1 - TimSort.gallopLeft(tmpArr[tmpCur], array, base1, len1, len1 - 1, c)) != 0) {
                    dest -= count1;
                    cur1 -= count1;
                    len1 -= count1;
                    System.arraycopy(array, cur1 + 1, array, dest + 1, count1);
                    if (len1 == 0) {
                        break outer;
                    }
                }
                array[dest--] = tmpArr[tmpCur--];
                if (--len2 == 1) {
                    break outer;
                }
                // count2 is the number of tmp elements not smaller than run 1's current last
                // element.
                if ((count2 = len2 - TimSort.gallopRight(array[cur1], tmpArr, 0, len2, len2 - 1, c)) != 0) {
                    dest -= count2;
                    tmpCur -= count2;
                    len2 -= count2;
                    System.arraycopy(tmpArr, tmpCur + 1, array, dest + 1, count2);
                    if (len2 <= 1) {
                        break outer;
                    }
                }
                array[dest--] = array[cur1--];
                if (--len1 == 0) {
                    break outer;
                }
                --minGallop;
            } while (count1 >= 7 | count2 >= 7);
            if (minGallop < 0) {
                minGallop = 0;
            }
            minGallop += 2;
        }
        this.minGallop = minGallop < 1 ? 1 : minGallop;
        // Finishes like the early exits: either the last run-2 element goes in front of the
        // shifted run 1, or run 1 is used up and the rest of tmp fills the start.
        if (len2 == 1) {
            assert (len1 > 0);
            dest -= len1;
            cur1 -= len1;
            System.arraycopy(array, cur1 + 1, array, dest + 1, len1);
            array[dest] = tmpArr[tmpCur];
        } else if (len2 != 0) {
            assert (len1 == 0);
            assert (len2 > 0);
            System.arraycopy(tmpArr, 0, array, dest - (len2 - 1), len2);
        }
    }

    // Grows the merge buffer to the next power of two, capped at half the array length.
    private int[] ensureTmpCapacity(int minCapacity) {
        // Example: minCapacity 100 spreads to 127 and rounds to 128, then is capped at half the
        // array length; 64 also becomes 128. If the increment overflows to a negative value,
        // exactly minCapacity is used.
        if (this.tmp.length < minCapacity) {
            int newSize = minCapacity;
            newSize |= newSize >> 1;
            newSize |= newSize >> 2;
            newSize |= newSize >> 4;
            newSize |= newSize >> 8;
            newSize |= newSize >> 16;
            if (++newSize < 0) {
                newSize = minCapacity;
            } else {
                newSize = Math.min(newSize, this.array.length >>> 1);
            }
            this.tmp = new int[newSize];
        }
        return this.tmp;
    }

    /**
     * Checks [fromIndex, toIndex) against the array length; an empty range with equal bounds
     * passes.
     */
    private static void rangeCheck(int arrayLength, int fromIndex, int toIndex) {
        if (fromIndex > toIndex) {
            throw new IllegalArgumentException("fromIndex(" + fromIndex + ") > toIndex(" + toIndex + ")");
        }
        if (fromIndex < 0) {
            throw new ArrayIndexOutOfBoundsException(fromIndex);
        }
        if (toIndex > arrayLength) {
            throw new ArrayIndexOutOfBoundsException(toIndex);
        }
    }
}
