/*
 * Compares two arrays of text lines and returns a List of Hunk objects. Each hunk holds old-only
 * lines in its del range and new-only lines in its add range, indexed into the untrimmed arrays.
 * diff strips common leading and trailing lines and builds a line-equality matrix over what is
 * left. It then either backtracks an edit-cost matrix (computeLcsPath, then collectHunksFromPath)
 * or, when the trimmed size passes 7000 squared, runs the forward scanning heuristic collectHunks.
 * Both builders grow one open currentHunk through addInsertion and addDeletion and close it with
 * flushHunk.
 */
package app.text.diff;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A text comparison function. Given two arrays of lines computes the "diff"
 * between them.
 */
public class DiffEngine {
    String oldText;

    String newText;

    /**
     * List returned by diff. collectHunks clears it before its pass, and flushHunk appends to it
     * or prepends to it.
     */
    protected List hunks = new ArrayList();

    /** old text lines count */
    int oldLength;

    /** new text lines count */
    int newLength;

    /**
     * When null, lines are compared with String.equals. Otherwise a pair matches only when compare
     * returns 0, so any other result, negative included, counts as a mismatch.
     */
    private Comparator comparator;

    /**
     * Hunk being grown; null between blocks. addInsertion and addDeletion create it on demand and
     * flushHunk moves it into hunks.
     */
    private Hunk currentHunk;

    /**
     * Create a new engine with default comparator
     */
    public DiffEngine() {
    }

    /**
     * Create a new engine with external comparator
     */
    public DiffEngine(Comparator comparator) {
        this.comparator = comparator;
    }

    /**
     * 判断 两行文本内容是否相同
     * 
     * @param oldLine The old string
     * @param newLine The new string
     * 
     * @return true if they match
     */
    private boolean linesEqual(String oldLine, String newLine) {
        return (comparator == null) ? oldLine.equals(newLine) : (comparator.compare(oldLine, newLine) == 0);
    }

    /**
     * 对 text 进行差异对比
     * 
     * @param ol 原始文档text
     * @param nl 当前文档text
     * 
     * @return List of Hunk
     */
    public List diff(String[] ol, String[] nl) {
        // These fields first take the full sizes and are then overwritten with the trimmed sizes,
        // which computeLcsPath and collectHunks read as their bounds.
        oldLength = ol.length;
        newLength = nl.length;

        // Fast widdling of common prefix and postfix.
        int suffix = 0;

        int oldLim = oldLength;
        int newLim = newLength;

        int firstDifferent = -1;
        boolean matched = false;

        // Start off by trimming from beginning
        for (int a = 0, b = Math.min(oldLim, newLim); a < b; a++) {
            // firstDifferent becomes the index of the first unequal pair. matched records whether
            // any compared pair was equal.
            if (!linesEqual(ol[a], nl[a])) {
                firstDifferent = a;
                break;
            }
            else {
                matched = true;
            }
        }

        // Set first different if no conflict was detected
        if (firstDifferent == -1) {
            // With no mismatch in the shared range, the prefix is the shorter length: 3 and 5
            // lines whose first 3 agree give 3. matched stays false only when one array is empty,
            // which gives 0.
            firstDifferent = matched ? Math.min(oldLim, newLim) : 0;
        }

        // Then trim from end
        for (int a = oldLim, b = newLim; firstDifferent < a
                && firstDifferent < b; a--, b--) {
            // The backward scan never enters the prefix, so a line counts toward at most one of
            // prefix and suffix. For example, [A,B,C,D] against [A,X,C,D] gives prefix 1 and
            // suffix 2.
            if (!linesEqual(ol[a - 1], nl[b - 1])) {
                break;
            }
            suffix += 1;
        }

        // Setup old and new text variables
        int trimmedOldlength = oldLim;
        int trimmedNewlength = newLim;
        String[] newOL = ol;
        String[] newNL = nl;

        int prefix = firstDifferent;

        // From here on only the middle slices ol[prefix..oldLim-suffix) and
        // nl[prefix..newLim-suffix) are compared. prefix is passed on as the offset that maps
        // slice indices back to full-array indices.
        if (prefix + suffix > 0) {
            // Create subsequences for comparison
            newOL = new String[oldLim - suffix - prefix];

            for (int i = prefix; i < oldLim - suffix; i++) {
                newOL[i - prefix] = ol[i];
            }

            newNL = new String[newLim - suffix - prefix];

            for (int i = prefix; i < newLim - suffix; i++) {
                newNL[i - prefix] = nl[i];
            }

            trimmedOldlength = newOL.length;
            trimmedNewlength = newNL.length;
        }

        oldLength = trimmedOldlength;
        newLength = trimmedNewlength;

        final int MAX = 7000;

        // With MAX at 7000, a middle of 8000 by 7000 lines (56,000,000 cells) takes the heuristic
        // path, while 7000 by 7000 (49,000,000) still takes the exact one.
        boolean isBigDif = trimmedOldlength * trimmedNewlength > MAX * MAX;

        // Both paths use this matrix: entry [a][b] is true when old slice line a equals new slice
        // line b under linesEqual.
        boolean[][] comparisonResult = new boolean[trimmedOldlength][trimmedNewlength];

        for (int a = 0; a < trimmedOldlength; a++) {
            String ols = newOL[a];

            for (int b = 0; b < trimmedNewlength; b++) {
                comparisonResult[a][b] = linesEqual(ols, newNL[b]);
            }
        }

        // The heuristic path skips the cost matrix, which would hold (old + 1) * (new + 1) short
        // entries.
        if (isBigDif) {
            return collectHunks(comparisonResult, prefix);
        }

        // In the example above the slices are [B] and [X]. The path is (1,1), (0,1), (0,0), and
        // the result is one Hunk with del [1, 1] and add [1, 1].
        int[] path = computeLcsPath(comparisonResult);

        return collectHunksFromPath(path, prefix);
    }

    /**
     * 计算编辑距离矩阵，返回从末尾回溯到0的路径
     * 
     * @param comparisonResult Result of comparison
     * 
     * @return path
     */
    private int[] computeLcsPath(boolean[][] comparisonResult) {
        int oldLim = oldLength;
        int newLim = newLength;

        // a[i][j] is the edit cost between the first i old and the first j new lines. A delete, an
        // insert or a replacement costs 1 and a matching pair costs 0. Row 0 and column 0 hold the
        // costs against an empty side.
        short[][] a = new short[oldLength + 1][newLength + 1];

        for (int i = 0; i <= newLim; i++) {
            a[0][i] = (short) i;
        }

        for (int i = 1; i <= oldLim; i++) {
            a[i][0] = (short) i;

            for (int j = 1; j <= newLim; j++) {
                short t = a[i - 1][j - 1];

                // A match copies the diagonal cost. Otherwise the cost is one more than the
                // cheapest of diagonal, up and left. For B against X, a[1][1] = min(0, 1, 1) + 1 =
                // 1.
                if (comparisonResult[i - 1][j - 1]) {
                    a[i][j] = t;
                }
                else {
                    t = (short) Math.min(t, a[i - 1][j]);
                    t = (short) Math.min(t, a[i][j - 1]);

                    a[i][j] = (short) (t + 1);
                }
            }
        }

        // Each backtrack step lowers i, j or both, so at most oldLength + newLength pairs follow
        // the start pair, plus two -1 sentinels. The buffer is sized above that.
        int[] oldLCS = new int[(oldLength + newLength + 1) * 4];

        int i = oldLim;
        int j = newLim;
        int lcslen = 2;

        // The path is stored backwards as (i, j) pairs, from the ends of both slices toward (0,
        // 0).
        oldLCS[0] = i;
        oldLCS[1] = j;

        while (i > 0 && j > 0) {
            // The backtrack moves diagonally only across matching lines. Otherwise it steps up
            // when a[i-1][j] is the smaller neighbour, with ties also going up, and steps left
            // otherwise.
            if (comparisonResult[i - 1][j - 1]) {
                --i;
                --j;
            }
            else {
                int min_val = Integer.MAX_VALUE;
                short val = a[i - 1][j];

                min_val = Math.min(val, min_val);
                val = a[i][j - 1];

                min_val = Math.min(val, min_val);

                if (min_val == Integer.MAX_VALUE) {
                    --i;
                    --j;
                }
                else if (min_val == a[i - 1][j]) {
                    --i;
                }
                else {
                    --j;
                }
            }

            oldLCS[lcslen++] = i;
            oldLCS[lcslen++] = j;
        }

        // Once one index reaches 0, the remaining lines of the other side are emitted one step at
        // a time, so the path always ends at (0, 0).
        if (i > 0) {
            while (i > 0) {
                oldLCS[lcslen++] = --i;
                oldLCS[lcslen++] = j;
            }

        }
        else if (j > 0) {
            while (j > 0) {
                oldLCS[lcslen++] = i;
                oldLCS[lcslen++] = --j;
            }
        }

        // Two -1 values end the path. collectHunksFromPath stops on the first one and reads the
        // pair as the successor of (0, 0).
        oldLCS[lcslen++] = -1;
        oldLCS[lcslen] = -1;

        return oldLCS;
    }

    /**
     * 沿路径逐步添加差异 group
     * 
     * @param path Path from result matrix
     * @param offset Beginning offset
     * 
     * @return group of Hunks
     */
    private List collectHunksFromPath(int[] path, int offset) {
        int i, j;

        // Each pair is compared with the next one, which is the step taken backwards. An unchanged
        // i means new-only line j-1, an unchanged j means old-only line i-1, and a diagonal step
        // is a match that closes the open hunk.
        for (int v = 0; v < path.length;) {
            i = path[v++];

            if (i < 0) {
                break;
            }
            
            j = path[v++];

            int prev_i = path[v];
            int prev_j = path[v + 1];

            if (i == prev_i) {
                // addDeletion puts new-side positions into the add range and addInsertion puts
                // old-side positions into the del range. offset shifts both to full-array indices.
                addDeletion(i - 1, j - 1, offset);
            }
            else if (j == prev_j) {
                addInsertion(i - 1, j - 1, offset);
            }
            else {
                // Hunks are prepended because the walk runs from the end. The i > 0 guard skips
                // the final (0, 0) pair, whose successor is the sentinel.
                if( i > 0)
                flushHunk(i - 1, j - 1, false);
            }
        }

        // The hunk still open when the walk reaches the start lies before every flushed hunk, so
        // it also goes to the front.
        if (currentHunk != null) {
            hunks.add(0, currentHunk);
        }

        return hunks;
    }

    /**
     * This is a simple heuristic diff algorithm which detects insertions and
     * deletions in single straight runs
     * 
     * @param comparisonResult Result of string comparison
     * @param offset Beginning offset
     * 
     * @return List of detected Hunks
     */
    private List collectHunks(boolean[][] comparisonResult, int offset) {
        // One forward pass with i over old lines and j over new lines. A matching pair closes the
        // open hunk and advances both. At a mismatch, the cases below choose which side's lines to
        // mark before the next resync.
        hunks.clear();
        int oldLim = oldLength;
        int newLim = newLength;
        int i = 0;
        int j = 0;
        int x, y;
        final int valve = 3;
        final int LOOK_AHEAD_CONST = 10;

        for (; i < oldLim && j < newLim;) {
            if (comparisonResult[i][j]) {
                flushHunk(i, j, true);
                ++i;
                ++j;
                continue;
            }

            int oldScan = -1;
            int oldScanElsewhere = -1;
            int newScan = -1;
            int newScanElsewhere = -1;
            boolean needScanFalse = false;

            // Checks the next two diagonal pairs (valve 3 minus 1). If both match, or an array
            // ends first, the mismatch at (i, j) is a single changed line, recorded on both sides.
            for (int u = 1; u < valve; u++) {
                if (i + u < oldLim && j + u < newLim) {
                    if (!comparisonResult[i + u][j + u]) {
                        needScanFalse = true;
                        break;
                    }
                }
                else {
                    break;
                }
            }

            // special case with 3 identical lines and a spurious one in between
            // on the other sequence
            if (!needScanFalse) {
                addDeletion(i, j, offset);
                addInsertion(i, j, offset);
                ++i;
                ++j;
            }
            else {
                // newScan is the first later new line equal to old line i, and oldScan is the
                // first later old line equal to new line j. The joint loop stops when both are
                // found or the shorter side runs out. The loops after it carry on for a missing
                // one from the current x.
                for (x = 1; j + x < newLim && i + x < oldLim; x++) {
                    if (newScan == -1 && comparisonResult[i][j + x]) {
                        newScan = j + x;
                    }

                    if (oldScan == -1 && comparisonResult[i + x][j]) {
                        oldScan = i + x;
                    }

                    if (newScan != -1 && oldScan != -1) {
                        break;
                    }
                }

                if (newScan == -1) {
                    for (; j + x < newLim; x++) {
                        if (comparisonResult[i][j + x]) {
                            newScan = j + x;
                            break;
                        }
                    }
                }

                if (oldScan == -1) {
                    for (; i + x < oldLim; x++) {
                        if (comparisonResult[i + x][j]) {
                            oldScan = i + x;
                            break;
                        }
                    }
                }

                int newLookAhead = 0;
                int oldLookAhead = 0;

                // Look-ahead counts consecutive diagonal matches after a resync point. For
                // example, oldScan at i + 2 followed by 4 matching pairs and then a mismatch gives
                // oldLookAhead 4.
                if (oldScan != -1) {
                    for (x = 1; x < oldLim - oldScan && x < newLim - j; x++) {
                        if (comparisonResult[oldScan + x][j + x]) {
                            oldLookAhead += 1;
                        }
                        else {
                            break;
                        }
                    }
                }

                if (newScan != -1) {
                    for (x = 1; x < oldLim - i && x < newLim - newScan; x++) {
                        if (comparisonResult[i + x][newScan + x]) {
                            newLookAhead += 1;
                        }
                        else {
                            break;
                        }
                    }
                }

                // Near case: a resync within 7 lines on either side is taken directly. When both
                // sides are near, the longer look-ahead wins, with ties going to the old side,
                // whose skipped lines i..oldScan-1 enter the del range.
                if ((newScan != -1 && newScan - j < 7) || (oldScan != -1 && oldScan - i < 7)) {
                    if (newScan != -1 && oldScan != -1 && newScan - j < 7 && oldScan - i < 7) {
                        if (oldLookAhead >= newLookAhead && oldScan - i < 7) {
                            x = j;

                            for (; i < oldScan; ++i) {
                                addInsertion(i, x, offset);
                            }

                        }
                        else {
                            // New lines j..newScan-1 enter the add range, anchored at old line i.
                            x = i;

                            for (; j < newScan; ++j) {
                                addDeletion(x, j, offset);
                            }
                        }

                        // After the skip, i and j point at the matching pair, so the hunk is
                        // closed and both indices move past it.
                        flushHunk(i, j, true);

                        ++i;
                        ++j;
                    }
                    else if (newScan != -1 && newScan - j < 7 && (oldScan == -1 || oldScan - i > newScan - j)) {
                        x = i;

                        for (; j < newScan; ++j) {
                            addDeletion(x, j, offset);
                        }

                        flushHunk(i, j, true);

                        ++i;
                        ++j;
                    }
                    else if (oldScan != -1 && oldScan - i < 7 && (newScan == -1 || oldScan - i < newScan - j)) {
                        // Old-only lines are anchored at the new line before j, or at 0 when j +
                        // offset is 0, so x + offset is never negative.
                        x = (j + offset == 0) ? 0 : j - 1;

                        for (; i < oldScan; ++i) {
                            addInsertion(i, x, offset);
                        }

                        flushHunk(i, j, true);

                        ++i;
                        ++j;
                    }
                }
                else {
                    // Far case: a closer old resync is accepted when it is under 20 lines, or
                    // under a tenth of the remaining old lines, and has at least 3 aligned lines
                    // after it. With 300 old lines left, a jump of 25 passes because 25 < 30.
                    if (oldScan != -1 && (newScan == -1 || oldScan - i < newScan - j)
                            && (oldScan - i < 20 || oldScan - i < (oldLim - i) / 10)) {
                        if (oldLookAhead >= 3) {
                            x = (j + offset == 0) ? 0 : j - 1;

                            for (; i < oldScan; ++i) {
                                addInsertion(i, x, offset);
                            }

                            flushHunk(i, j, true);

                            ++i;
                            ++j;

                            continue;
                        }
                    }

                    // The same test for the new side, which adds new lines j..newScan-1.
                    if (newScan != -1 && (oldScan == -1 || oldScan - i > newScan - j)
                            && (newScan - j < 20 || newScan - j < (newLim - j) / 10)) {
                        if (newLookAhead >= 3) {
                            x = i;

                            for (; j < newScan; ++j) {
                                addDeletion(x, j, offset);
                            }

                            flushHunk(i, j, true);
                            ++i;
                            ++j;

                            continue;
                        }
                    }

                    // No jump accepted yet: tshape grows a diagonal distance from (i, j), looking
                    // for a resync after tshape changed lines on both sides.
                    int tshape = 1;
                    int newScanCover = -1;
                    int oldScanCover = -1;
                    boolean skipAdvance = false;

                    while (tshape < oldLim - i && tshape < newLim - j) {
                        // A single resync found on only one side is taken when it lies more than
                        // tshape + 10 lines away and has more than 5 aligned lines after it.
                        if (oldScan == -1 && newScan != -1 && newScan - j > tshape + LOOK_AHEAD_CONST && newLookAhead > 5) {
                            x = i;

                            for (; j < newScan; ++j) {
                                addDeletion(x, j, offset);
                            }

                            flushHunk(i, j, true);
                            ++i;
                            ++j;
                            skipAdvance = true;

                            break;
                        }
                        else if (newScan == -1 && oldScan != -1 && oldScan - i > tshape + LOOK_AHEAD_CONST && oldLookAhead > 5) {
                            x = (j + offset == 0) ? 0 : j - 1;

                            for (; i < oldScan; ++i) {
                                addInsertion(i, x, offset);
                            }

                            flushHunk(i, j, true);
                            ++i;
                            ++j;
                            skipAdvance = true;

                            break;
                        }
                        else if (comparisonResult[i + tshape][j + tshape] && (oldScan == -1 || oldScan - i > tshape + LOOK_AHEAD_CONST)
                                && (newScan == -1 || newScan - j > tshape + LOOK_AHEAD_CONST)) {
                            // The diagonal matches again after tshape lines while both scans are
                            // farther than tshape + 10. The tshape lines are recorded as changed
                            // on both sides, and both indices move past them.
                            for (x = 0; x < tshape; ++x) {
                                addDeletion(i, j, offset);
                                addInsertion(i, j, offset);

                                ++i;
                                ++j;
                            }

                            skipAdvance = true;

                            break;
                        }

                        // Cover search: along row i + tshape and column j + tshape at growing
                        // distance y, the first match sets newScanCover or oldScanCover and ends
                        // the tshape loop.
                        for (y = 1; tshape + y < oldLim - i && tshape + y < newLim - j; y++) {
                            if (comparisonResult[i + tshape][j + tshape + y]) {
                                newScanCover = j + tshape + y;

                                break;
                            }
                            else if (comparisonResult[i + tshape + y][j + tshape]) {
                                oldScanCover = i + tshape + y;

                                break;
                            }
                        }

                        if (oldScanCover != -1 || newScanCover != -1) {
                            break;
                        }

                        // both remaining scans continue from where the joint scan stopped
                        int scanStart = y;

                        // If the joint search found nothing, each side keeps scanning alone from
                        // the same y to its own end before tshape grows.
                        for (y = scanStart; tshape + y < newLim - j; y++) {
                            if (comparisonResult[i + tshape][j + tshape + y]) {
                                newScanCover = j + tshape + y;

                                break;
                            }
                        }

                        for (y = scanStart; tshape + y < oldLim - i; y++) {
                            if (comparisonResult[i + tshape + y][j + tshape]) {
                                oldScanCover = i + tshape + y;

                                break;
                            }
                        }

                        ++tshape;
                    }

                    // Branches inside the loop that already recorded lines and moved i and j
                    // restart the main loop here.
                    if (skipAdvance) {
                        continue;
                    }

                    // With no direct resync, a cover at least a tenth of the remaining lines away
                    // is treated as too far, and only the pair at (i, j) is marked changed.
                    if (newScan == -1 && oldScan == -1 && ((oldScanCover != -1 && oldScanCover - i >= (oldLim - i) / 10)
                            || (newScanCover != -1 && newScanCover - j >= (newLim - j) / 10))) {

                        addDeletion(i, j, offset);
                        addInsertion(i, j, offset);

                        ++j;
                        ++i;

                    }
                    else if (newScan == -1 && oldScan == -1 && ((oldScanCover != -1 && oldScanCover - i < (oldLim - i) / 10)
                            || (newScanCover != -1 && newScanCover - j < (newLim - j) / 10))) {

                        // A close old-side cover: tshape new lines enter the add range, then old
                        // lines up to oldScanCover enter the del range. A new-side cover swaps the
                        // roles.
                        if (oldScanCover != -1) {
                            for (int y2 = 0; y2 < tshape; ++y2) {
                                addDeletion(i, j, offset);
                                ++j;
                            }

                            for (; i < oldScanCover; ++i) {
                                addInsertion(i, j, offset);
                            }
                        }

                        if (newScanCover != -1) {
                            for (int y2 = 0; y2 < tshape; ++y2) {
                                addInsertion(i, j, offset);
                                ++i;
                            }

                            for (; j < newScanCover; ++j) {
                                addDeletion(i, j, offset);
                            }
                        }

                    }
                    else {
                        if (oldScan != -1) {
                            tshape = 1;

                            // The required look-ahead is 3. For jumps of at least 20 lines that
                            // also span at least a third of the remaining lines, it is 5 when the
                            // jump is under a quarter of them and 7 otherwise. A jump of 30 with
                            // 60 lines left needs 7.
                            if (oldLookAhead >= (oldScan - i >= 20 && oldScan - i >= (oldLim - i) / 3 ? (oldScan - i < (oldLim - i) / 4 ? 5
                                                                                                                                        : 7)
                                                                                                      : 3)) {
                                x = (j + offset == 0) ? 0 : j - 1;

                                for (; i < oldScan; ++i) {
                                    addInsertion(i, x, offset);
                                }

                                flushHunk(i, j, true);

                                ++i;
                                ++j;

                                continue;
                            }
                        }

                        if (newScan != -1 && (newScan - j < 20 || newScan - j < (newLim - j) / 3)) {
                            tshape = 1;

                            if (newLookAhead >= (newScan - j >= 20 && newScan - j >= (newLim - i) / 3 ? (newScan - j < (newLim - i) / 4 ? 5
                                                                                                                                        : 7)
                                                                                                      : 3)) {
                                x = (i + offset == 0) ? 0 : i - 1;

                                for (; j < newScan; ++j) {
                                    addDeletion(x, j, offset);
                                }

                                flushHunk(i, j, true);

                                ++i;
                                ++j;

                                continue;
                            }
                        }

                        // Fallbacks, in order: a new resync under a tenth of the remaining new
                        // lines, an old one likewise, a close new cover, then a close old cover.
                        // When a cover lies before its scan target, the cover is used.
                        if (newScan != -1 && newScan - j < (newLim - j) / 10 && (oldScan == -1 || oldScan - i > newScan - j)) {
                            if (newScanCover != -1 && newScanCover < newScan) {
                                for (int y2 = 0; y2 < tshape; ++y2) {
                                    addInsertion(i, j, offset);
                                    ++i;
                                }

                                for (; j < newScanCover; ++j) {
                                    addDeletion(i, j, offset);
                                }
                            }
                            else {
                                for (; j < newScan; ++j) {
                                    addDeletion(i, j, offset);
                                }
                            }

                            flushHunk(i, j, true);

                            ++i;
                            ++j;

                        }
                        else if (oldScan != -1 && oldScan - i < (oldLim - i) / 10 && (newScan == -1 || oldScan - i < newScan - j)) {
                            if (oldScanCover != -1 && oldScanCover < oldScan) {
                                for (int y2 = 0; y2 < tshape; ++y2) {
                                    addDeletion(i, j, offset);
                                    ++j;
                                }

                                for (; i < oldScanCover; ++i) {
                                    addInsertion(i, j, offset);
                                }
                            }
                            else {
                                for (; i < oldScan; ++i) {
                                    addInsertion(i, j, offset);
                                }
                            }

                            flushHunk(i, j, true);
                            ++i;
                            ++j;

                        }
                        else if (newScanCover != -1 && newScanCover - j < (newLim - j) / 10) {
                            for (int y2 = 0; y2 < tshape; ++y2) {
                                addInsertion(i, j, offset);
                                ++i;
                            }

                            for (; j < newScanCover; ++j) {
                                addDeletion(i, j, offset);
                            }

                            flushHunk(i, j, true);
                            ++j;
                            ++i;

                        }
                        else {
                            if (oldScanCover != -1 && oldScanCover - i < (oldLim - i) / 10) {
                                for (int y2 = 0; y2 < tshape; ++y2) {
                                    addDeletion(i, j, offset);
                                    ++j;
                                }

                                for (; i < oldScanCover; ++i) {
                                    addInsertion(i, j, offset);
                                }

                                flushHunk(i, j, true);
                                ++i;
                                ++j;

                            }
                            else {
                                // When nothing qualifies, the pair is marked changed on both sides
                                // and the walk advances one line, retrying from there.
                                addDeletion(i, j, offset);
                                addInsertion(i, j, offset);
                                j++;
                                i++;
                            }
                        }
                    }
                }
            }
        }

        // Lines left on only one side become old-only lines anchored at the final j, or new-only
        // lines anchored at the final i.
        if (j >= newLim && i < oldLim) {
            for (x = j; i < oldLim; i++) {
                addInsertion(i, x, offset);
            }
        }

        if (i >= oldLim && j < newLim) {
            for (x = i; j < newLim; j++) {
                addDeletion(x, j, offset);
            }
        }

        if (currentHunk != null) {
            // The last open hunk is appended, since this pass runs forward.
            hunks.add(currentHunk);
        }

        return hunks;
    }

    /**
     * 增加差异插入
     * 
     * @param i 原文档当前行位置
     * @param j 修订区当前行位置
     * @param offset 起始实际行位置
     */
    private void addInsertion(int i, int j, int offset) {
        // Starts a hunk whose del range is the single old line i and whose add range has only a
        // start, at new position j. Later calls widen the del range. addInsertion(4, 2, 10) gives
        // del [14, 14] and add [12, -1].
        if (currentHunk == null) {
            currentHunk = new Hunk(i + offset, i + offset, j + offset, -1);
        }
        else {
            currentHunk.extendDel(i + offset);
        }
    }

    /**
     * 增加删除差异
     * 
     * @param i 原文档当前行位置
     * @param j 修订区当前行位置
     * @param offset 起始实际行位置
     */
    private void addDeletion(int i, int j, int offset) {
        // Starts a hunk with a del start at old position i and no del end, and with an add range
        // of the single new line j. Following the example above, addDeletion(4, 3, 10) extends the
        // add range to [12, 13].
        if (currentHunk == null) {
            currentHunk = new Hunk(i + offset, -1, j + offset, j + offset);
        }
        else {
            currentHunk.extendAdd(j + offset);
        }
    }

    /**
     * 将当前差异加入列表
     * 
     * @param last true 加到末尾，false 加到开头
     */
    private void flushHunk(int i, int j, boolean last) {
        // Does nothing when no hunk is open, so consecutive matches add no empty entries. The i
        // and j arguments are not read.
        if (currentHunk != null) {
            if (last) {
                hunks.add(currentHunk);
            }
            else {
                hunks.add(0, currentHunk);
            }

            currentHunk = null;
        }
    }

}
