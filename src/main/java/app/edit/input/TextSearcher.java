/*
 * Finds the next or previous match in the model of an attached EditState, in one of two ways: by
 * text, through TextSearcher2, or by attributes alone, by walking leaf runs and testing each
 * position's formatting. `flags` is a bit set that picks the search options and turns the
 * formatting checks on or off. `searchMode` and the two attribute filters decide which character
 * formatting counts as a hit. Call `attach` before any search, because the constructor never sets
 * `sheet`. Set `flags` before `setSearchText`, which reads them. Each search leaves the far end of
 * its hit in `matchEnd`.
 */
package app.edit.input;

import app.attrs.AttributeSet2;
import office.doc.api.edit.EditState;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;

import java.awt.Color;

public class TextSearcher {
    /**
     * Supplies the model in `attach` and backs the text searcher built in `findMatch`.
     */
    private EditState context;
    private DocumentModel sheet;
    /**
     * Holds the pattern after `setSearchText` has normalised its case.
     */
    private String searchText;
    /**
     * Far boundary of the last hit. For backward attribute searches this is the lower offset and
     * the returned value is the upper one.
     */
    private long matchEnd;
    /**
     * Starts as white. In modes 0 and 1, `matchesCell` compares each character's colour with it.
     */
    private Color highlightColor;
    /**
     * Mode 2 skips the colour test, and with an empty `rangeFilter` it makes each leaf run that
     * passes the cell filter a whole hit.
     */
    private int searchMode;
    /**
     * Must be set before any search, since its `size()` is read without a null check. When empty,
     * `matchesCell` applies no range constraint.
     */
    private AttributeSet2 rangeFilter;
    /**
     * Read by `matchesFilter` only when flag bit 0x2000, 0x4000 or 0x8000 is set.
     */
    private AttributeSet2 cellFilter;
    private int flags;

    public TextSearcher(EditState ctx) {
        this.context = ctx;
        this.searchText = "";
        this.highlightColor = Color.white;
    }

    public void attach(EditState ctx) {
        this.context = ctx;
        this.sheet = ctx.getModel();
    }

    public long findMatch(long startPos, long limit, boolean forward) {
        // A new text searcher is built for each call, so option changes take effect on the next
        // search. Bit 1 sets case sensitivity, 0x200 direction, 4 reverse search, 8 whole word and
        // 0x20000000 ignore-format.
        TextSearcher2 seek = new TextSearcher2(this.context, false);
        seek.setCaseSensitive((this.flags & 1) != 0);
        seek.setPattern(this.searchText);
        seek.setForward((this.flags & 0x200) != 0);
        seek.setReverseSearch((this.flags & 4) != 0);
        seek.setWholeWord((this.flags & 8) != 0);
        seek.setIgnoreFormat((this.flags & 0x20000000) != 0);
        // The `forward` argument picks the loop and the direction handed to `matchesRange`. Bit
        // 0x200 only sets the searcher's own option.
        if (forward) {
            long pos = startPos;
            while (pos < limit) {
                final long hit = seek.search(pos, limit);
                this.matchEnd = seek.getMatchEnd();
                // With bit 0x400 set, a text hit whose span fails the formatting checks is
                // skipped. The search then resumes one character past it, so overlapping matches
                // are still found. Example: a rejected hit at 40 restarts the search at 41.
                if ((this.flags & 0x400) != 0 && hit > -1L) {
                    // check range filter
                    if (!this.matchesRange(hit, this.matchEnd, forward)) {
                        pos = hit + 1L;
                        continue;
                    }
                }
                return hit;
            }
            return -1L;
        }
        long pos = startPos;
        while (pos > limit) {
            final long hit = seek.searchBackward(pos, limit);
            this.matchEnd = seek.getMatchEnd();
            if ((this.flags & 0x400) != 0 && hit > -1L) {
                if (!this.matchesRange(hit, this.matchEnd, forward)) {
                    // Backward twin of the retry above: a rejected hit at 40 restarts the search
                    // at 39.
                    pos = hit - 1L;
                    continue;
                }
            }
            return hit;
        }
        return -1L;
    }

    public long findForward(long start, long end) {
        // An empty range is rejected. A one-character range is searched only when it begins a leaf
        // run.
        if (this.sheet.getLeafElement(start).getStart(this.sheet) == start && start == end - 1L
                || start != end && start != end - 1L) {
            long result = -1L;
            // The walk covers whole leaf runs up to the end of the run holding `end - 1`, so it
            // may go past `end`.
            final long limit = this.sheet.getLeafElement(end - 1L).getEnd(this.sheet);
            long pos = start;
            while (pos < limit) {
                boolean match = true;
                final TextRun tr = this.sheet.getLeafElement(pos);
                // `pos` moves to the run's end before any test, so `continue` moves on to the next
                // run.
                pos = tr.getEnd(this.sheet);
                final CellRef ref = tr.getCellRef();
                if ((this.flags & 0x2000) != 0 || (this.flags & 0x4000) != 0 || (this.flags & 0x8000) != 0) {
                    match = this.matchesFilter(ref);
                }
                if (!match)
                    continue;
                // Whole-run hit: the returned start and `matchEnd` are the run's own bounds, even
                // where these lie outside `[start, end)`.
                if (this.rangeFilter.size() <= 0 && this.searchMode == 2) {
                    final long matchStart = tr.getStart(this.sheet);
                    this.matchEnd = tr.getEnd(this.sheet);
                    return matchStart;
                }
                // Only the part of the run inside `[start, end)` is scanned. A hit ends at the
                // first position that fails, or at the end of that part. So a hit never carries
                // into the next run. Example: run [8,15) and range [10,20) scan 10..14. If only
                // 12..14 match, the method returns 12 with `matchEnd` 15.
                long s = Math.max(tr.getStart(this.sheet), start);
                final long e = Math.min(tr.getEnd(this.sheet), end);
                while (s < e) {
                    final TextRun node = this.sheet.getNodeAt(s);
                    final CellRef node2 = node.getCellRef();
                    final TextRun tr2 = this.sheet.getLeafElement(s);
                    final CellRef ref2 = tr2.getCellRef();
                    if (this.matchesCell(node2, ref2)) {
                        if (result < 0L) {
                            result = s;
                        }
                    }
                    else if (result >= 0L) {
                        this.matchEnd = s;
                        return result;
                    }
                    ++s;
                }
                if (result >= 0L) {
                    this.matchEnd = e;
                    return result;
                }
            }
            return -1L;
        }
        return -1L;
    }

    /**
     * Here `start` is the upper offset and `end` the lower one. The method returns a hit's
     * exclusive upper bound and leaves its lower bound in `matchEnd`.
     */
    public long findBackward(long start, long end) {
        if (start == end) {
            return -1L;
        }
        long result = -1L;
        final long limit = this.sheet.getLeafElement(end).getStart(this.sheet);
        long pos = start;
        while (pos > limit) {
            boolean match = true;
            final TextRun tr = this.sheet.getLeafElement(pos - 1L);
            pos = tr.getStart(this.sheet);
            final CellRef ref = tr.getCellRef();
            if ((this.flags & 0x2000) != 0 || (this.flags & 0x4000) != 0 || (this.flags & 0x8000) != 0) {
                match = this.matchesFilter(ref);
            }
            if (!match)
                continue;
            if (this.rangeFilter.size() <= 0 && this.searchMode == 2) {
                final long matchEnd = tr.getEnd(this.sheet);
                this.matchEnd = tr.getStart(this.sheet);
                return matchEnd;
            }
            // Positions are scanned from the top of the run's overlap with the range downward.
            // Example: start 20, end 10, run [15,25): e goes from 19 down to 15. If 19 and 18
            // match and 17 does not, the method returns 20 with `matchEnd` 18.
            final long s = Math.max(tr.getStart(this.sheet), end);
            long e = Math.min(tr.getEnd(this.sheet), start);
            --e;
            while (e >= s) {
                final TextRun node = this.sheet.getNodeAt(e);
                final CellRef node2 = node.getCellRef();
                final TextRun tr2 = this.sheet.getLeafElement(e);
                final CellRef ref2 = tr2.getCellRef();
                if (this.matchesCell(node2, ref2)) {
                    if (result < 0L) {
                        result = e + 1L;
                    }
                }
                else if (result >= 0L) {
                    this.matchEnd = e + 1L;
                    return result;
                }
                --e;
            }
            if (result >= 0L) {
                this.matchEnd = s;
                return result;
            }
        }
        return -1L;
    }

    /**
     * Confirms a span found by text search. When any cell-filter bit is set, every leaf run
     * touching the span must pass `matchesFilter`. Then, unless mode 2 has an empty range filter,
     * every character must pass `matchesCell`. Backward spans have `start` above `end`.
     */
    public boolean matchesRange(final long start, final long end, final boolean forward) {
        if ((this.flags & 0x2000) != 0 || (this.flags & 0x4000) != 0 || (this.flags & 0x8000) != 0) {
            long pos = start;
            if (forward) {
                final long limit = this.sheet.getLeafElement(end - 1L).getEnd(this.sheet);
                while (pos < limit) {
                    final TextRun tr = this.sheet.getLeafElement(pos);
                    final CellRef ref = tr.getCellRef();
                    if (!this.matchesFilter(ref)) {
                        return false;
                    }
                    pos = tr.getEnd(this.sheet);
                }
            }
            else {
                final long limit = this.sheet.getLeafElement(end).getStart(this.sheet);
                while (pos > limit) {
                    final TextRun tr = this.sheet.getLeafElement(pos - 1L);
                    final CellRef ref = tr.getCellRef();
                    if (!this.matchesFilter(ref)) {
                        return false;
                    }
                    pos = tr.getStart(this.sheet);
                }
            }
        }
        if (this.rangeFilter.size() <= 0 && this.searchMode == 2) {
            return true;
        }
        if (forward) {
            for (long pos = start; pos < end; ++pos) {
                final TextRun cell1 = this.sheet.getNodeAt(pos);
                final CellRef n = cell1.getCellRef();
                final TextRun run = this.sheet.getLeafElement(pos);
                final CellRef rn = run.getCellRef();
                if (!this.matchesCell(n, rn)) {
                    return false;
                }
            }
        }
        else {
            for (long pos = end; pos < start; ++pos) {
                final TextRun cell1 = this.sheet.getNodeAt(pos);
                final CellRef n2 = cell1.getCellRef();
                final TextRun run2 = this.sheet.getLeafElement(pos);
                final CellRef rn2 = run2.getCellRef();
                if (!this.matchesCell(n2, rn2)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Three tests in a row: the run's attribute list must match the filter's, then the attribute
     * code when bit 0x8000 is set, then the filter's attributes, if it has any.
     */
    private boolean matchesFilter(final CellRef ref) {
        final AttrStyleManager pv = (AttrStyleManager)this.sheet.getEditor();
        if (!SprmUtil.sameAttributes(pv.getAttributeList(ref), pv.getAttributeList(this.cellFilter))) {
            return false;
        }
        if ((this.flags & 0x8000) != 0) {
            final int code = pv.getAttributeCode(ref);
            final int filterCode = pv.getAttributeCode(this.cellFilter);
            // A negative filter code accepts any run code.
            if (filterCode >= 0 && filterCode != code) {
                return false;
            }
        }
        if (this.cellFilter.size() > 0 && !pv.matchesAttributes(ref, this.cellFilter)) {
            return false;
        }
        return true;
    }

    /**
     * `n` comes from the node at a position and `rn` from the leaf run there.
     */
    private boolean matchesCell(final CellRef n, final CellRef rn) {
        final AttrStyleManager pv = (AttrStyleManager)this.sheet.getEditor();
        if (this.searchMode != 2) {
            final Color color = pv.getColor287(n);
            if (color == null) {
                // A character with no colour passes at once in mode 0, without the range-filter
                // test, and fails in every other mode except 2.
                return this.searchMode == 0;
            }
            // Mode 1 keeps characters whose colour differs from `highlightColor`, mode 0 keeps
            // those equal to it, and any other mode ignores colour.
            if (this.searchMode == 1) {
                if (color.equals(this.highlightColor)) {
                    return false;
                }
            }
            else if (this.searchMode == 0 && !color.equals(this.highlightColor)) {
                return false;
            }
        }
        return this.rangeFilter.size() <= 0 || pv.matchesBetween(n, rn, this.rangeFilter);
    }

    public long getMatchEnd() {
        return this.matchEnd;
    }

    public void setSearchText(final String searchText) {
        // Case sensitivity (bit 1) or whole word (bit 8) keeps the text exactly as given.
        // Otherwise it is upper-cased for matching.
        if ((this.flags & 0x1) != 0 || (this.flags & 0x8) != 0) {
            this.searchText = searchText;
        }
        else {
            final char[] chars = searchText.toCharArray();
            final StringBuffer result = new StringBuffer();
            boolean hasLigature = false;
            for (int i = 0; i < chars.length; ++i) {
                // presentation-form ligatures are upper-cased one char at a time
                if (chars[i] >= '\ufb01' && chars[i] <= '\ufb17') {
                    hasLigature = true;
                }
                result.append(Character.toUpperCase(chars[i]));
            }
            if (hasLigature) {
                this.searchText = result.toString();
            }
            else {
                this.searchText = searchText.toUpperCase();
            }
        }
    }

    public void setFlags(final int flags) {
        this.flags = flags;
    }

    public void setCellFilter(final AttributeSet2 filter) {
        this.cellFilter = filter;
    }

    public void setRangeFilter(final AttributeSet2 filter) {
        this.rangeFilter = filter;
    }

    public void setSearchMode(final int mode) {
        this.searchMode = mode;
    }

    /**
     * Clears the model and filters, so `attach`, `setRangeFilter` and `setSearchText` must run
     * again before the next search.
     */
    public void reset() {
        this.sheet = null;
        this.searchText = null;
        this.highlightColor = null;
        this.cellFilter = null;
        this.rangeFilter = null;
    }
}
