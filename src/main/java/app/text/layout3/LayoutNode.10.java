package app.text.layout3;

import app.pool.Poolable;
import app.pool.Segment;
import app.view.layout.TextRenderer;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.CellRef;
import app.doc.tree.node.ViewNode;
import app.constants2.GlyphSpacing;
import app.shape.draw.ShapeUtil;
import app.style2.TextEditUtil;
import app.text.run.BaseLayout;
import app.text.run.BufferState;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.view.layout.GlyphLayout;
import app.text.run.GlyphPainter;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.doc.util.EditorHelper;
import game.commonkit.DlgUtility;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.UIConstants;
import emo.file.print.PrintState;
import java.util.List;

public class LayoutNode extends BaseLayout implements Poolable, GlyphLayout, TextRenderer {
    private boolean compressed;

    protected float ascent;

    private int flags;

    private float spacing;

    protected int startOffset;

    protected int length;

    private byte alignment;

    private float ascent2;

    private List items;

    private float ascent3;

    public float ascent4;

    private int cellIndex;

    private Segment owner;

    protected GlyphPainter decorator;

    protected float indent;

    private boolean breakable;

    private BufferState breakInfo;

    protected boolean cellFixed;

    private boolean frozen;

    /**
     * While true, release leaves the node out of the pool.
     */
    protected boolean visible = true;

    /**
     * Float.MAX_VALUE selects the plain ascent-proportional split in applySpacing.
     */
    private float limitWidth = Float.MAX_VALUE;

    @Override
    public long findPosition(long target, boolean flag, boolean metrics, boolean[] result, boolean head) {
        ViewNode hit = null;
        long count = target;

        if (target >= 0) {
            DocumentModel hv = getContext();
            boolean loop = true;
            long item = -1;
            long end = -1;
            long page = hv.normalizeOffset(target);

            // Find the child holding the position, stepping over positions that no child covers.
            while (loop) {
                hit = getFirstChild();
                while (hit != null) {
                    long m = hit.getStartOffset(hv);
                    long k = hit.getEndOffset(hv);
                    // Interior offsets always match. A boundary offset matches the child that
                    // starts there only when metrics is false, and the child that ends there only
                    // when metrics is true, so among contiguous children a boundary belongs to
                    // exactly one of them.
                    if (m < target && target < k || m == target && !metrics || target == k && metrics) {
                        loop = false;
                        break;
                    }
                    hit = hit.getNext();
                }

                if (hit == null) {
                    if (end == -1) {
                        end = getEndOffset(hv);
                        item = getStartOffset(hv);

                        // Step only while the target stays inside this node and the normalized
                        // limit, and is not already at the edge it would step past. Otherwise the
                        // search stops, and count still holds the caller's original target.
                        if (target >= item && target <= end && target <= page
                                && (target != page || metrics)
                                && (target != item || !metrics)
                                && (target != end || metrics)) {
                            if (target == end && metrics) {
                                target--;
                            }
                            target = metrics ? hv.nextOffset(target) : hv.prevOffset(target);
                            continue;
                        } else {
                            loop = false;
                        }
                    } else {
                        // Later passes reuse the bounds cached on the first pass and always step
                        // from target - 1 when moving forward.
                        if (target >= item && target <= end && target <= page
                                && (target != page || metrics)
                                && (target != item || !metrics)
                                && (target != end || metrics)) {
                            target = metrics ? hv.nextOffset(target - 1) : hv.prevOffset(target);
                            continue;
                        } else {
                            loop = false;
                        }
                    }
                }
            }
        } else if (target == -1) {
            // -1 enters from the first child in reading order; direction 0 or 2 makes the last
            // child count as first.
            hit = (direction != 0 && direction != 2) ? getFirstChild() : getLastChild();
        } else {
            // Any other negative sentinel, such as -2, enters from the opposite end.
            hit = (direction != 0 && direction != 2) ? getLastChild() : getFirstChild();
        }

        // A negative result moves to the neighbouring child and passes a sentinel naming the end
        // to enter from: -2 when flag is set, -1 otherwise. If every child declines, the last
        // negative result is returned.
        while (hit != null) {
            count = hit.findPosition(target, flag, metrics, result, head);
            if (count < 0) {
                if (flag) {
                    hit = (direction != 0 && direction != 2) ? hit.getPrevious() : hit.getNext();
                    target = -2;
                } else {
                    hit = (direction != 0 && direction != 2) ? hit.getNext() : hit.getPrevious();
                    target = -1;
                }
            } else {
                break;
            }
        }

        return count;
    }

    @Override
    public long findPositionBackward(long position, boolean direction, boolean cursor, boolean[] compositeCell, boolean headerFooterNode) {
        ViewNode count = null;
        DocumentModel start = getContext();

        if (position == -1) {
            compositeCell[0] = false;
            return getEndOffset(start) - (getLastChild().getType() == 69 ? 2 : 1);
        }

        if (position == -2) {
            if (length == 1 && !headerFooterNode) {
                compositeCell[0] = false;
                return getStartOffset(start);
            } else {
                compositeCell[0] = true;
                return getStartOffset(start) + (getFirstChild().getType() == 69 ? 2 : 1);
            }
        }

        long offset = position;
        long posIndex = -1;
        long posEnd = -1;
        boolean searching = true;
        long normalized = start.normalizeOffset(position);

        while (searching) {
            count = getFirstChild();
            while (count != null) {
                long childStart = count.getStartOffset(start);
                long childEnd = count.getEndOffset(start);
                // Empty children never hold the position.
                if (childStart == childEnd) {
                    count = count.getNext();
                    continue;
                }
                if (childStart < position && position < childEnd
                        || childStart == position && !cursor
                        || position == childEnd && cursor) {
                    searching = false;
                    break;
                }
                count = count.getNext();
            }

            if (count == null) {
                if (posEnd == -1) {
                    posEnd = getEndOffset(start);
                    posIndex = getStartOffset(start);

                    if (position >= posIndex && position <= posEnd && position <= normalized
                            && (position != normalized || cursor)
                            && (position != posIndex || !cursor)
                            && (position != posEnd || cursor)) {
                        if (position == posEnd && cursor) {
                            position--;
                        }

                        position = cursor ? start.nextOffset(position) : start.prevOffset(position);
                        offset = position;
                    } else {
                        searching = false;
                    }
                } else if (position >= posIndex && position <= posEnd && position <= normalized
                        && (position != normalized || cursor)
                        && (position != posIndex || !cursor)
                        && (position != posEnd || cursor)) {
                    position = cursor ? start.nextOffset(position - 1) : start.prevOffset(position);
                } else {
                    searching = false;
                }
            }
        }

        // A child that returns a negative offset could not place the position. The search restarts
        // at that child's end with cursor false, or at its start with cursor true. Because a
        // boundary offset then matches the neighbour that starts or ends there, the next pass
        // lands on the adjacent child rather than the same one.
        while (count != null) {
            offset = count.findPositionBackward(position, direction, cursor, compositeCell, headerFooterNode);
            if (offset >= 0) {
                break;
            }
            if (direction) {
                position = count.getEndOffset(start);
                cursor = false;
            } else {
                position = count.getStartOffset(start);
                cursor = true;
            }
            boolean retry = true;
            while (retry) {
                count = getFirstChild();
                while (count != null) {
                    long currentStart = count.getStartOffset(start);
                    long currentEnd = count.getEndOffset(start);
                    if (currentStart < position && position < currentEnd
                            || currentStart == position && !cursor
                            || position == currentEnd && cursor) {
                        retry = false;
                        break;
                    }
                    count = count.getNext();
                }
                if (count == null) {
                    if (posEnd == -1) {
                        posEnd = getEndOffset(start);
                        posIndex = getStartOffset(start);

                        if (position >= posIndex && position <= posEnd && position <= normalized
                                && (position != normalized || cursor)
                                && (position != posIndex || !cursor)
                                && (position != posEnd || cursor)) {
                            if (position == posEnd && cursor) {
                                position--;
                            }

                            position = cursor ? start.nextOffset(position) : start.prevOffset(position);
                        } else {
                            retry = false;
                        }
                    } else if (position >= posIndex && position <= posEnd && position <= normalized
                            && (position != normalized || cursor)
                            && (position != posIndex || !cursor)
                            && (position != posEnd || cursor)) {
                        position = cursor ? start.nextOffset(position - 1) : start.prevOffset(position);
                    } else {
                        retry = false;
                    }
                }
            }
        }

        return offset;
    }

    public void setSource(TextRun tr) {
        run = tr;
    }

    @Override
    public Object copy() {
        LayoutNode ref = new LayoutNode(run);
        copyTo(ref);
        return ref;
    }

    /**
     * breakInfo is rebuilt with only its indices and threshold, so the copy's weights and values
     * stay as a new BufferState leaves them. items is shared by reference, and changes to the list
     * show in both nodes.
     */
    protected void copyTo(LayoutNode cell) {
        cell.startOffset = startOffset;
        cell.length = length;
        if (breakInfo != null) {
            cell.breakInfo = new BufferState();
            cell.breakInfo.indices[0] = breakInfo.indices[0];
            cell.breakInfo.indices[1] = breakInfo.indices[1];
            cell.breakInfo.threshold = breakInfo.threshold;
        }
        cell.ascent = ascent;
        cell.ascent2 = ascent2;
        cell.items = items;
        cell.indent = indent;
        cell.ascent3 = ascent3;
        cell.flags = flags;
    }

    @Override
    public void release() {
        if (!visible) {
            FormulaRefs.pool.recycle(this);
            visible = true;
        }
    }

    @Override
    public void setReady(boolean value) {
        visible = value;
    }

    @Override
    public Segment getOwner() {
        return owner;
    }

    @Override
    public void setOwner(Segment ld) {
        owner = ld;
    }

    @Override
    public int getIndex() {
        return cellIndex;
    }

    @Override
    public void setIndex(int index) {
        this.cellIndex = index;
    }

    public float getRatio() {
        return ascent;
    }

    public BufferState getRangeInfo() {
        return breakInfo;
    }

    public void setRangeInfo(BufferState info) {
        breakInfo = info;
    }

    public void setKerningEnabled(boolean value) {
        compressed = value;
    }

    /**
     * Joins only when the pair is not a break pair, compression is on, cmp is non-empty and the
     * pair is compressible. A zero character is read from the text before or after lineStart. Past
     * the end it counts as a space, and a 0x14 neighbour is compared as kind itself.
     */
    @Override
    public boolean canJoin(char kind, char kind2, int lineStart, String cmp) {
        if (FontUtils.isBreakPair(kind, kind2)) {
            return false;
        }
        if (compressed && !FontUtils.isEmptyText(cmp)) {
            int o;
            // If lineStart is the node's first offset there is no previous character, so kind
            // stays 0.
            if (kind == 0 && (o = lineStart - startOffset - 1) >= 0) {
                DocumentModel lj = this.getContext();
                kind = lj.charAt(getStartOffset(lj) + o);
            }

            if (kind2 == 0) {
                DocumentModel lj = this.getContext();
                if (getAbsoluteStart(lj) + lineStart < getAbsoluteEnd(lj)) {
                    int tmp = lineStart - startOffset + 1;
                    kind2 = lj.charAt(getStartOffset(lj) + tmp);
                } else {
                    kind2 = ' ';
                }
                if (kind2 == (char) 0x14) {
                    kind2 = kind;
                }
            }

            if (FontUtils.isCompressiblePair(kind, kind2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Extra justification width for a document index, or 0. The index is made relative to
     * startOffset first. For example, startOffset 10 and indices {2, 5} give index 14 the
     * threshold, because its relative index 4 lies in the inclusive range. Relative indices listed
     * in weights always get 0. The first child must be a CellRef.
     */
    @Override
    public float getCharWidth(int index) {
        if (breakInfo == null || disabled || breakInfo.indices == null) {
            return 0;
        }

        index -= startOffset;
        if (breakInfo.weights != null) {
            for (int i = breakInfo.weights.length - 1; i >= 0; i--) {
                if (breakInfo.weights[i] == index) {
                    return 0;
                }
            }
        }

        if (!FontLayoutUtil.hasSpreadSpacing(((CellRef) getFirstChild()).getFlags())
                && !FontLayoutUtil.hasAltSpreadSpacing(((CellRef) getFirstChild()).getFlags())) {
            if ((cellFixed || frozen) && containsMark(index)
                    || !cellFixed && !frozen && index >= breakInfo.indices[0] && index <= breakInfo.indices[1]) {
                if (inExcludedRange(index)) {
                    return 0;
                }
                return breakInfo.threshold;
            }
        } else if (containsMark(index)) {
            if (inExcludedRange(index)) {
                return 0;
            }
            return breakInfo.threshold;
        }
        return 0;
    }

    @Override
    public float measureChar(int firstIndex, char first, char second, FillStyle fill, TextFontMetrics tm, boolean startPageIndex) {
        if (startPageIndex) {
            return 0;
        }

        // A base font marked empty has no kerning data, so no adjustment applies.
        if (tm.baseFont.empty) {
            return 0;
        }

        return FontFileParseKit.getKerning(tm.familyName, tm.style, tm.size, first, second);
    }

    /**
     * Each entry of values packs a relative index in its low 16 bits. The whole packed int of the
     * first match is returned; for example, 0x00030007 matches relative index 7. Relative indices
     * above 65535 never match.
     */
    @Override
    public int getCharGlyph(int index) {
        if (breakInfo == null || disabled || breakInfo.values == null) {
            return 0;
        }

        index -= startOffset;

        int size = breakInfo.values.length;
        for (int i = 0; i < size; i++) {
            if (index == (breakInfo.values[i] & 0x0000FFFF)) {
                return breakInfo.values[i];
            }
        }

        return 0;
    }

    @Override
    public int indexAtX(float index) {
        return 0;
    }

    /**
     * A parent of type 2 or 40 is skipped once, so marks paint only under a type 3 ancestor and
     * never while printing. The casts require the cell found to be an ActionTarget2 and that
     * ancestor to be a LayoutElement.
     */
    @Override
    public void drawGlyph(FontConfig wi, float fontSize, float yPosition, int index, byte position, short flags, byte u, float f2, int breakInfo) {
        ViewNode parent = getParent();
        if (parent != null) {
            if (parent.getType() == 2 || parent.getType() == 40) {
                parent = parent.getParent();
            }
        }
        if (parent != null && parent.getType() == 3) {
            DocumentModel info = parent.getContext();
            float carrotRatio = 0;

            long startIndex = index + parent.getAbsoluteStart(info);
            ViewNode cell = findChildAt(startIndex, false);
            if (cell != null) {
                carrotRatio = ((ActionTarget2) cell).getWidthRatio();

                // At position 0, with more than one offset left before this node's end, the fixed
                // spacing value replaces the cell's own ratio.
                if (position == 0) {
                    long rightStart = getEndOffset(info);

                    if (rightStart - startIndex > 1) {
                        carrotRatio = GlyphSpacing.value;
                    }
                }
            }

            if (!PrintState.printing) {
                ((LayoutElement) parent).paintBreakMarks(wi, fontSize, yPosition, carrotRatio, position, flags, u, f2, this, breakInfo);
            }
        }
    }

    @Override
    public boolean isBreakable() {
        return getContext().getTextStyles().containsRun(run.getIndex());
    }

    public void setAlignType(byte type) {
        this.alignment = type;
    }

    @Override
    public int getLength() {
        return alignment;
    }

    public void clearRangeInfo() {
        this.breakInfo = null;
    }

    /**
     * Adjusts this node's box, and proo's when given, for paragraph line spacing. The grid branch
     * returns early after its own pendingSpace update.
     */
    protected void layoutSpacing(CharStyle sa, ParaStyle pa, ShapeStyle sb,
                                  AttrOps proo,
                                  float f1, float f2, float b1) {
        float t = 0;
        long start = TextEditUtil.runFlags(getStartOffset(this.getContext()));
        // Snap to the document grid unless the run is one of the two special field kinds.
        boolean b = sb.hasGlow && pa.bulletType != 0
                && start != 1152921504606846976L && start != 2305843009213693952L
                && pa.visibleFlag;
        // Grid layout and the at-least and exact types measure with f2; the others use f1. ch is
        // the taller of that and proo.
        float f = (b || sb.arrowType == 3 || sb.arrowType == 4) ? f2 : f1;
        float ch = Math.max(f, (proo != null) ? proo.getHeight() : 0);

        if (b) {
            float a = sb.rotation;
            float dd = pa.bulletIndent;
            if (sb.arrowType == 3) {
                if (a <= 0) {
                    return;
                } else {
                    // d becomes the smallest multiple of the grid pitch not below ch. For example,
                    // pitch 12 and ch 30 give 36.
                    float d = dd;
                    while (ch > d) {
                        d += dd;
                    }
                    if (a > ch && a > dd && a > d) {
                        a -= ch;
                        setLeft(getLeft() + a);
                        setTop(getTop() + a);
                        if (proo != null) {
                            proo.setLeft(proo.getLeft() + a);
                            proo.setTop(proo.getTop() + a);
                        }
                    } else {
                        d = a > d ? a : d;
                        a = d - ch;
                        a /= 2;
                        // When the half gap exceeds b1, b1 moves from the top offset to the bottom
                        // and the total stays 2a. For example, a = 6 and b1 = 2 give 4 on top and
                        // 8 below.
                        if (a > b1) {
                            setLeft(getLeft() + a - b1);
                            setTop(getTop() + a - b1);
                            setBottom(getBottom() + a + b1);
                            if (proo != null) {
                                proo.setLeft(proo.getLeft() + a - b1);
                                proo.setTop(proo.getTop() + a - b1);
                                proo.setBottom(proo.getBottom() + a + b1);
                            }
                        } else {
                            setLeft(getLeft() + a);
                            setTop(getTop() + a);
                            setBottom(getBottom() + a);
                            if (proo != null) {
                                proo.setLeft(proo.getLeft() + a);
                                proo.setTop(proo.getTop() + a);
                                proo.setBottom(proo.getBottom() + a);
                            }
                        }
                    }
                }
            } else if (sb.arrowType == 4) {
                if (a <= 0) {
                    return;
                } else {
                    a -= ch;
                    applySpacing(sa, sb, proo, f, a);
                }
            } else {
                // Types 0, 1 and 2 use fixed multiples 1, 1.5 and 2; any other type uses rotation,
                // floored at 1.
                float ratio = a;
                if (sb.arrowType == 0) {
                    ratio = 1;
                } else if (sb.arrowType == 1) {
                    ratio = 1.5f;
                } else if (sb.arrowType == 2) {
                    ratio = 2;
                } else if (ratio < 1) {
                    ratio = 1;
                }
                // A non-positive pitch falls back to the text height so the division below never
                // uses a zero pitch.
                dd = (dd <= 0) ? ch : dd;

                // Grid lines needed, in whole twentieths of a point. For example, a height of 300
                // and a pitch of 240 twentieths gives ceil(1.25) = 2. With ratio 1.5 the larger
                // value wins, so d = 2 * dd.
                float d = Math.max((float) Math.ceil(
                        (float) Math.floor(ch / DlgUtility.POINT_TO_PIXEL * 20) /
                                (float) Math.floor(dd / DlgUtility.POINT_TO_PIXEL * 20)
                ), ratio) * dd;

                // For mid-size fonts the remainder of spacing over d is spread across the whole
                // lines. For example, spacing 100 and d 30 leave h = 10 over 3 lines, so d becomes
                // 33.33. Remainders of one adjusted pixel or less are ignored.
                if (this.spacing > 0 && f1 > UIConstants.DPIAdjust(25) && f1 < UIConstants.DPIAdjust(35)) {
                    float h = this.spacing % d;
                    if (h > UIConstants.DPIAdjust(1)) {
                        int pageCount = (int) (this.spacing / d);
                        d += h / (pageCount > 0 ? pageCount : 1);
                    }
                }

                a = (d - ch) / 2;
                if (a > b1) {
                    setLeft(getLeft() + a - b1);
                    setTop(getTop() + a - b1);
                    setBottom(getBottom() + a + b1);
                    if (proo != null) {
                        proo.setLeft(proo.getLeft() + a - b1);
                        proo.setTop(proo.getTop() + a - b1);
                        proo.setBottom(proo.getBottom() + a + b1);
                    }
                } else {
                    setLeft(getLeft() + a);
                    setTop(getTop() + a);
                    setBottom(getBottom() + a);
                    if (proo != null) {
                        proo.setLeft(proo.getLeft() + a);
                        proo.setTop(proo.getTop() + a);
                        proo.setBottom(proo.getBottom() + a);
                    }
                }

            }

            if (sb.arrowType != 4 && pa.bulletType != 3) {
                pendingSpace += b1;
            }
            return;
        }

        // t is the space beyond the tallest content ch. Type 3 never goes below zero. Type 4 can
        // be negative and uses 1.0 when no positive rotation is set. Type 5 is a multiple: f 20
        // and rotation 1.5 give 10.
        switch (sb.arrowType) {
            case 0 :
                t = 0;
                break;
            case 1 :
                t = f / 2;
                break;
            case 2 :
                t = f;
                break;
            case 3 :
                t = Math.max(ch, sb.rotation) - ch;
                break;
            case 4 :
                t = (sb.rotation > 0)
                        ? (sb.rotation - ch)
                        : (1.0f - ch);
                break;
            case 5 :
                if (sb.rotation <= 0) {
                    if (EditorHelper.isGroupF(getContext().getMode())) {
                        t = -f + 1;
                    } else {
                        t = f;
                    }
                } else if (ShapeUtil.isSlideViewActive() && sb.rotation > 1) {
                    if (sb.rotation < 2) {
                        extraLeading = f * sb.rotation * 0.19f * (sb.rotation - 1);
                    } else if (sb.rotation < 10) {
                        extraLeading = f * sb.rotation * (0.15f + 0.02f * sb.rotation);
                    } else {
                        extraLeading = f * sb.rotation * 0.32f;
                    }
                    t = f * sb.rotation - f - extraLeading;
                } else {
                    t = f * sb.rotation - f;
                }
                break;
            default :
                break;
        }

        // Positive extra space is split between the left/top offset and the bottom. Type 3 puts up
        // to b1 on top and only the excess over b1 beyond that below. Group F modes with types 1
        // and 2 split 80/20, widow control splits 70/30, and otherwise all of it goes to the
        // bottom. proo, when present, is shifted by the same amounts.
        if (t > 0) {
            if (sb.arrowType == 3) {
                if (t <= b1) {
                    setLeft(getLeft() + t);
                    setTop(getTop() + t);
                    if (proo != null) {
                        proo.setLeft(proo.getLeft() + t);
                        proo.setTop(proo.getTop() + t);
                    }
                } else {
                    setLeft(getLeft() + t - b1);
                    setTop(getTop() + t - b1);
                    setBottom(getBottom() + b1);
                    if (proo != null) {
                        proo.setLeft(proo.getLeft() + t - b1);
                        proo.setTop(proo.getTop() + t - b1);
                        proo.setBottom(getBottom() + b1);
                    }
                }
            } else if (sb.arrowType == 4) {
                applySpacing(sa, sb, proo, f, t);
            } else {
                if (EditorHelper.isGroupF(getContext().getMode())) {
                    if (sb.arrowType == 1 || sb.arrowType == 2) {
                        setLeft(getLeft() + t * 0.8f);
                        setTop(getTop() + t * 0.8f);
                        setBottom(getBottom() + t * 0.2f);
                        if (proo != null) {
                            proo.setLeft(proo.getLeft() + t * 0.8f);
                            proo.setTop(proo.getTop() + t * 0.8f);
                            proo.setBottom(proo.getBottom() + t * 0.2f);
                        }
                    } else {
                        setLeft(getLeft() + t);
                        setTop(getTop() + t);
                        if (proo != null) {
                            proo.setLeft(proo.getLeft() + t);
                            proo.setTop(proo.getTop() + t);
                        }
                    }
                } else {
                    if (getContext().getMode() == 12) {
                        float a = t * 0.83f;
                        float c = t * 0.3f;
                        setLeft(getLeft() + a);
                        setTop(getTop() + a);
                        setBottom(getBottom() + c);
                        if (proo != null) {
                            proo.setLeft(proo.getLeft() + a);
                            proo.setTop(proo.getTop() + a);
                            proo.setBottom(proo.getBottom() + c);
                        }
                    } else {
                        if (sa.widowControl) {
                            setLeft(getLeft() + t * 0.7f);
                            setTop(getTop() + t * 0.7f);
                            setBottom(getBottom() + t * 0.3f);
                            if (proo != null) {
                                proo.setLeft(proo.getLeft() + t * 0.7f);
                                proo.setTop(proo.getTop() + t * 0.7f);
                                proo.setBottom(proo.getBottom() + t * 0.3f);
                            }
                        } else {
                            setBottom(getBottom() + t);
                            if (proo != null) {
                                proo.setBottom(proo.getBottom() + t);
                            }
                        }
                    }
                }
            }
        } else if (t < 0) {
            applySpacing(sa, sb, proo, f, t);
        }

        // pendingSpace grows by b1 only when the extra space did not already cover it, and never
        // for type 4.
        if (sb.arrowType != 4 && t < b1) {
            pendingSpace += b1;
        }
    }

    /**
     * Applies b1, which may be negative, by fill style: 0 puts all of it at the bottom, 1 splits
     * it evenly, 3 puts all of it on top, and 2 and 4 split it by ascent over f. For example, b1
     * 10, ascent 16 and f 20 give 8 on top and 2 below.
     */
    private void applySpacing(CharStyle sa, ShapeStyle sb,
                              AttrOps po, float f, float b1) {
        switch (sb.fillStyle) {
            case 0:
                setBottom(getBottom() + b1);
                if (po != null) {
                    po.setBottom(po.getBottom() + b1);
                }
                break;
            case 1: {
                float a = b1 / 2;
                setLeft(getLeft() + a);
                setTop(getTop() + a);
                setBottom(getBottom() + a);
                if (po != null) {
                    po.setLeft(po.getLeft() + a);
                    po.setTop(po.getTop() + a);
                    po.setBottom(po.getBottom() + a);
                }
                break;
            }
            case 2:
            case 4: {
                float a = 0;
                if (limitWidth == Float.MAX_VALUE) {
                    a = b1 * ascent / f;
                } else {
                    if (b1 < 0 && (!EditorHelper.isGroupF(getContext().getMode()) || sa.widowControl)) {
                        limitWidth = -limitWidth;
                    }

                    a = limitWidth * 0.4f + (b1 - limitWidth) * ascent / f;

                    if (b1 > 0) {
                        a += f * (sa.widowControl ? 0.05f : 0.1f);
                    }
                }

                setLeft(getLeft() + a);
                setTop(getTop() + a);
                setBottom(getBottom() + b1 - a);
                if (po != null) {
                    po.setLeft(po.getLeft() + a);
                    po.setTop(po.getTop() + a);
                    po.setBottom(po.getBottom() + b1 - a);
                }
                break;
            }
            case 3:
                setTop(getTop() + b1);
                setLeft(getLeft() + b1);
                if (po != null) {
                    po.setTop(po.getTop() + b1);
                    po.setLeft(po.getLeft() + b1);
                }
                break;
            default:
                break;
        }
    }

    private void refreshHost() {
        if (decorator != null) {
            decorator.setPosition(decorator.getX(), baseLine + getFirstChild().getLeft());
        }
    }
}
