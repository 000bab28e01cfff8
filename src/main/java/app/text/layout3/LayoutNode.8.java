package app.text.layout3;

import app.attrs.DecodedText;
import app.constants2.GlyphSpacing;
import app.doc.model.DocumentModel;
import app.doc.model.TextDocument;
import app.editor.input.SelectionUtil;
import app.geom.render.CellRef;
import app.geom.render.ViewNode;
import app.pool.Poolable;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.text.run.BaseLayout;
import app.text.run.BufferState;
import app.text.run.CharStyle;
import app.text.run.GlyphLayout;
import app.text.run.GlyphPainter;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.view.layout.TextRenderer;
import app.writer.layout.spacing.TextSpacingAdjuster;
import game.commonkit.SheetFormulaUtil;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.Vector;

public class LayoutNode extends BaseLayout implements Poolable, GlyphLayout, TextRenderer {

    private int layoutMode;
    private float margin;
    protected int startOffset;
    protected int length;
    private BufferState lineBuffer;
    protected boolean cellFixed;
    private boolean compressed;
    protected GlyphPainter decorator;
    private byte alignment;
    private Paint[] paints;
    protected OffsetValueTable layoutParams;
    private Vector rangePairs;
    private float limitWidth = Float.MAX_VALUE;
    private boolean frozen;
    private int flags;
    private int firstLine;
    private boolean breakable;

    protected CellRef breakAndJustify(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, float lineWidth) {
        DocumentModel document = getDocumentModel();
        long lineStart = getStartOffset(document);
        long styleFlags = TextEditUtil.styleFlagsOf(lineStart);
        AttrStyleManager styleManager = (AttrStyleManager) document.getStyleManager();
        int autoAlign = shapeStyle.autoAlign && paraStyle.layoutGrid == 3 && styleFlags != 1152921504606846976L
                && styleFlags != 2305843009213693952L ? 1 : 0;
        boolean rightToLeft = shapeStyle.direction == 1;
        boolean marked = styleManager.isMarked(document.getAttributesAt(lineStart));
        if (autoAlign != 0 && !marked) {
            shapeStyle.alignment = !rightToLeft ? (byte) 0 : (byte) 2;
        }
        alignment = shapeStyle.alignment;
        float spaceWidth = 0.0F;
        float breakWidth = 0.0F;
        float usedWidth = (decorator != null ? decorator.getOffset() : 0.0F) + consumedWidth;
        int spaceCount = 0;
        int reverse = rightToLeft && cellFixed ? 1 : 0;
        int inCell = getParent().getParent() != null && getParent().getParent().getIndex() == 29 ? 1 : 0;
        ViewNode node = reverse != 0 ? getFirst() : getLast();
        int index = -1;
        long lineEnd = lineStart + length;
        int pageBreakOnly = 0;
        DecodedText text = extractRangeText(document, lineStart, lineEnd - lineStart);
        long rangeEnd = 0L;
        long rangeStart = 0L;
        int whitespaceOnly = 1;
        char ch = ' ';
        CellRef breakNode = null;
        // Measure the trailing whitespace and break characters of the line.
        if (!shapeStyle.ignoreTrailing && !shapeStyle.fixedLayout) {
            for (; node != null; node = reverse != 0 ? node.getNext() : node.getPrevious()) {
                if (((CellRef) node).isRightToLeft() != rightToLeft || isInlineObject(node)) {
                    index = -1;
                    break;
                }
                long nodeStart = node.getStartOffset(document);
                long nodeEnd = nodeStart + ((CellRef) node).getLength();
                boolean special = styleManager.isSpecialAnchor(node.getAttributes());
                int textStart = (int) (text.start + nodeStart - lineStart);
                index = (int) (nodeEnd - nodeStart + textStart - 1L);
                float spaceAdvance = 0.0F;
                float ideographicAdvance = 0.0F;
                float enAdvance = 0.0F;
                float emAdvance = 0.0F;
                if (node.getIndex() == 0) {
                    frozen = ((TextRun7) node).getRunType() == 3 ? true : frozen;
                    spaceAdvance = ((TextRun7) node).getSpaceWidth(compressed);
                    if ((paraStyle.charGrid > 0 || paraStyle.layoutGrid == 3 && ((TextRun7) node).getStyle().wrapped)
                            && styleFlags != 1152921504606846976L && styleFlags != 2305843009213693952L) {
                        spaceAdvance += paraStyle.gridSpacing;
                    }
                    ideographicAdvance = ((TextRun7) node).getMetrics().getCharWidth('\u3000', ((TextRun7) node).charStyle, true, 0);
                    if (paraStyle.layoutGrid == 2 && ((TextRun7) node).getStyle().wrapped
                            && styleFlags != 1152921504606846976L && styleFlags != 2305843009213693952L) {
                        ideographicAdvance += paraStyle.gridSpacing - charStyle.baseSpacing;
                    }
                    enAdvance = ((TextRun7) node).getMetrics().getCharWidth('\u2002', ((TextRun7) node).charStyle, true, 0);
                    emAdvance = ((TextRun7) node).getMetrics().getCharWidth('\u2003', ((TextRun7) node).charStyle, true, 0);
                    if (styleManager.isCompatLayout((TextDocument) document)) {
                        break;
                    }
                }
                for (; index >= textStart && (index >= text.start && index < text.start + text.length); index--) {
                    char prevCh = ch;
                    ch = text.charAt(index);
                    if (ch == ' ') {
                        if (++spaceCount == 1 && node.getIndex() == 0) {
                            boolean joined = canJoin('\0', '\0', this.startOffset + index - text.start,
                                    ((TextRun7) node).getMetrics().glyphs.fontName);
                            spaceWidth += special ? 0.0F : ((TextRun7) node).getSpaceWidth(joined);
                            if ((paraStyle.charGrid > 0 || paraStyle.layoutGrid == 3 && ((TextRun7) node).getStyle().wrapped)
                                    && styleFlags != 1152921504606846976L && styleFlags != 2305843009213693952L) {
                                spaceWidth += special ? 0.0F : paraStyle.gridSpacing;
                            }
                        } else {
                            spaceWidth += special ? 0.0F : spaceAdvance;
                        }
                    } else if (ch == '\u2002') {
                        spaceCount++;
                        spaceWidth += special ? 0.0F : enAdvance;
                    } else if (ch == '\u2003') {
                        spaceCount++;
                        spaceWidth += special ? 0.0F : emAdvance;
                    } else if (ch == '\u3000') {
                        spaceCount++;
                        spaceWidth += special ? 0.0F : ideographicAdvance;
                    } else if (ch != '\u000b' && ch != '\n' && ch != '\r') {
                        if (ch != '\f' && ch != '\u000e' && ch != '\u000f') {
                            whitespaceOnly = 0;
                            break;
                        }
                        pageBreakOnly = length == 1 ? 1 : 0;
                        spaceCount++;
                        if (styleFlags == 0L && charStyle.compatBreak || ch != '\u000f' || prevCh != '\n' && prevCh != '\r') {
                            if (ch == '\u000f' && prevCh == '\f') {
                                breakWidth += (float) GlyphSpacing.SPACE_ADVANCE;
                            } else {
                                breakNode = (CellRef) node;
                            }
                        } else {
                            breakWidth += (float) (inCell != 0 ? 0 : GlyphSpacing.SPACE_ADVANCE);
                        }
                    } else {
                        spaceCount++;
                        ((CellRef) node).setBreakAdvance(GlyphSpacing.BREAK_ADVANCE);
                    }
                }
                if (whitespaceOnly == 0) {
                    break;
                }
            }
        }
        if (SheetFormulaUtil.isBusy() && (styleFlags == 1152921504606846976L || styleFlags == 2305843009213693952L)) {
            spaceWidth = 0.0F;
        }
        margin = spaceWidth + breakWidth;
        if (charStyle.spacingMode == 1 && spaceWidth > 0.0F) {
            justifyLine(text, lineStart, document, shapeStyle.direction);
        }
        if (!rightToLeft && shapeStyle.alignment == 0) {
            return breakNode;
        }
        if (rightToLeft) {
            alignOffset -= spaceWidth + breakWidth;
            if (shapeStyle.alignment == 0) {
                lineBuffer = null;
                DecodedText.release(text);
                return breakNode;
            }
        }
        float extra = lineWidth - usedWidth + spaceWidth + breakWidth;
        if (inCell != 0 && shapeStyle.tabAlignments != null && shapeStyle.tabAlignments.length == 1
                && shapeStyle.tabAlignments[0] == 3) {
            extra -= alignOffset;
        }
        if (extra <= 0.0F && (document.getNodeType() == 12 || document.getNodeType() == 14)) {
            extra += ((CellRef) getLast()).getTrailingWidth();
        } else if (extra <= 0.0F) {
            return breakNode;
        }
        if (alignment == 2) {
            char firstCh = text.peekAt(text.start);
            int skipLead = usedWidth == 0.0F && (firstCh == '\u000e' || firstCh == '\f') ? 1 : 0;
            alignOffset += skipLead != 0 ? 0.0F : extra;
            lineBuffer = null;
            DecodedText.release(text);
            return breakNode;
        }
        if (alignment == 1) {
            char firstCh = text.charAt(text.start);
            if (firstCh != '\f' && firstCh != '\u000e') {
                alignOffset += extra / 2.0F;
            }
            lineBuffer = null;
            DecodedText.release(text);
            return breakNode;
        }
        if (alignment == 3) {
            char lastCh = text.last();
            char beforeLast;
            if ((charStyle.compatVersion == 15 && lastCh == '\u000e' || lastCh == '\n' || lastCh == '\r'
                    || charStyle.legacyMarks && (lastCh == '\u000b' || lastCh == '\u000f' || lastCh == '\f')
                    || !charStyle.legacyMarks && lastCh == '\f' && (text.length <= 2
                            || (beforeLast = text.charAt(text.start + text.length - 2)) == '\n' || beforeLast == '\r'))
                    && (charStyle.compatVersion >= 15 || charStyle.compatVersion < 15 && findFirstAfter(document, lineEnd, true) != null)) {
                if (rightToLeft) {
                    alignOffset += extra;
                }
                lineBuffer = null;
                DecodedText.release(text);
                return breakNode;
            }
        }
        if (extra < 1.0F) {
            lineBuffer = null;
            DecodedText.release(text);
            return breakNode;
        }
        if (lineBuffer == null) {
            lineBuffer = new BufferState();
        } else {
            lineBuffer.increment = 0.0F;
            lineBuffer.segments = null;
            lineBuffer.positions = null;
        }
        if (cellFixed || frozen) {
            if (charStyle.compressPunctuation) {
                extra = distributeSpace(document, extra, lineBuffer, (byte) 0, shapeStyle);
            }
            if (extra < 1.0F) {
                DecodedText.release(text);
                return breakNode;
            }
        }
        int gapCount = 0;
        Vector positions = null;
        int distribute = alignment == 3 ? 1 : 0;
        int scanning = 1;
        int first = 1;
        if (cellFixed || frozen) {
            positions = new Vector<>();
        }
        TextSpacingAdjuster adjuster = null;
        // Collect the positions where the remaining width may be inserted.
        while (node != null && scanning != 0) {
            long nodeStart = node.getStartOffset(document);
            long nodeEnd = nodeStart + ((CellRef) node).getLength();
            int textStart = (int) (text.start + nodeStart - lineStart);
            boolean nodeBreakable = ((CellRef) node).isBreakable();
            if (styleManager.compareAnchor(node.getAttributes(), getAttributes()) > 0) {
                if (adjuster == null) {
                    adjuster = (TextSpacingAdjuster) document.getCachedObject(21);
                }
                long kindStart = adjuster.startOfKind(node, getAttributes());
                if (rangePairs == null) {
                    rangePairs = new Vector<>();
                }
                rangePairs.add(Integer.valueOf((int) (kindStart - lineStart)));
                rangePairs.add(Integer.valueOf((int) (adjuster.endOfKind(node) - lineStart)));
                if (first == 0) {
                    gapCount++;
                    if (!cellFixed && !frozen) {
                        rangeStart = kindStart;
                    } else if (reverse != 0 && node.getNext() == null) {
                        gapCount--;
                    } else {
                        positions.add(new Integer((int) (kindStart - lineStart)));
                    }
                } else {
                    if (reverse != 0) {
                        gapCount++;
                        positions.add(new Integer((int) (kindStart - lineStart)));
                    }
                    rangeEnd = kindStart - 1L;
                    first = 0;
                }
                node = reverse != 0 ? TextSpacingAdjuster.nextSameKind(node) : adjuster.prevSameKind(node);
                continue;
            }
            if (isInlineObject(node)) {
                if (first == 0) {
                    gapCount++;
                    if (!cellFixed && !frozen) {
                        rangeStart = nodeStart;
                    } else if (reverse != 0 && node.getNext() == null) {
                        gapCount--;
                    } else {
                        positions.add(new Integer((int) (nodeStart - lineStart)));
                    }
                } else {
                    if (reverse != 0 || getNext() instanceof TextSpan) {
                        if (positions == null) {
                            positions = new Vector<>();
                        }
                        gapCount++;
                        positions.add(new Integer((int) (nodeStart - lineStart)));
                    }
                    rangeEnd = nodeStart - 1L;
                    first = 0;
                }
                node = reverse != 0 ? node.getNext() : node.getPrevious();
                continue;
            }
            if (first == 0 || first != 0 && index == -1) {
                index = (int) (nodeEnd - nodeStart + textStart - 1L);
                if (first == 0 && reverse != 0 && !((CellRef) node).isRightToLeft() && node.getNext() == null) {
                    index--;
                }
            }
            if (first != 0) {
                if (reverse == 0 || ((CellRef) node).isRightToLeft()) {
                    char last = text.charAt(index);
                    if (reverse == 0 && index - 1 >= textStart && Character.isHighSurrogate(text.charAt(index - 1))
                            && Character.isLowSurrogate(last)) {
                        index--;
                        last = text.charAt(index);
                    }
                    if (last == '\t') {
                        break;
                    }
                    if (isAtParagraphEnd()) {
                        index--;
                    }
                }
                rangeEnd = nodeStart + index - textStart;
                first = 0;
            }
            ViewNode next = node.getNext();
            int atBoundary = !isInlineObject(next) && styleManager.compareAnchor(document.getAttributesAt(nodeEnd), getAttributes()) <= 0 ? 0 : 1;
            long parentStart = getParent().getStartOffset(document);
            while (index >= textStart) {
                int allSpaces = 1;
                char current = text.charAt(index);
                int surrogate = 0;
                if (reverse == 0 && index - 1 >= textStart) {
                    char high = text.charAt(index - 1);
                    if (Character.isLowSurrogate(current) && Character.isHighSurrogate(high)) {
                        index--;
                        current = text.charAt(index);
                        surrogate = 1;
                    }
                }
                int specialRun = node.getIndex() == 0
                        && (((TextRun7) node).getRunType() == 2 || ((TextRun7) node).getRunType() == 4) ? 1 : 0;
                char nextCh = index + nodeStart - textStart + 2L <= nodeEnd ? text.charAt(index + 1)
                        : next instanceof TextRun7 ? text.charAt((int) (text.start + next.getStartOffset(document) - lineStart)) : '\0';
                if (current == '\t') {
                    scanning = 0;
                    break;
                }
                if (distribute == 0 && specialRun != 0) {
                    index = textStart;
                } else {
                    if (surrogate == 0 && distribute == 0 && index + nodeStart - textStart + 1L == nodeEnd && current != ' '
                            && !FontUtils.isWordSeparator(current, nodeBreakable) && specialRun == 0
                            && next instanceof TextRun7
                            && (((TextRun7) next).getRunType() == 2 || ((TextRun7) next).getRunType() == 4)) {
                        index--;
                        continue;
                    }
                    if (surrogate == 0 && distribute == 0 && !FontUtils.isWordSeparator(current, nodeBreakable) && current != ' '
                            && nextCh != '\0' && FontUtils.isNoBreakBefore(nextCh)) {
                        index--;
                        continue;
                    }
                    if (distribute != 0 && (atBoundary != 0 || FontUtils.isDistributable(current) || FontUtils.isWordSeparator(current, nodeBreakable))
                            || distribute == 0 && !FontUtils.isNoBreakAfter(current) && !FontUtils.isNoBreakBefore(current)
                            && !FontLayoutUtil.isJoiningChar(current)) {
                        if (parentStart == nodeStart) {
                            for (int i = index; i >= textStart; i--) {
                                if (text.charAt(i) != ' ') {
                                    allSpaces = 0;
                                    break;
                                }
                            }
                            if (allSpaces != 0) {
                                break;
                            }
                        }
                        gapCount++;
                        if (!cellFixed && !frozen) {
                            rangeStart = nodeStart + index - textStart;
                        } else {
                            positions.add(new Integer((int) (nodeStart + index - textStart - lineStart)));
                        }
                        if (atBoundary != 0) {
                            atBoundary = 0;
                        }
                    }
                }
                index--;
            }
            node = reverse != 0 ? node.getNext() : node.getPrevious();
        }
        if (gapCount <= 0) {
            if (distribute != 0) {
                if (rightToLeft) {
                    alignOffset += extra;
                }
            } else if (!(getParent() instanceof TextSpan) && pageBreakOnly == 0) {
                alignOffset += extra / 2.0F;
            }
            if (lineBuffer.segments == null) {
                lineBuffer = null;
            }
        } else {
            if (cellFixed || frozen) {
                int size = positions.size();
                lineBuffer.positions = new int[size];
                for (int i = 0; i < size; i++) {
                    lineBuffer.positions[i] = (Integer) positions.get(i);
                }
                positions.clear();
            } else {
                lineBuffer.positions = new int[2];
                lineBuffer.positions[0] = (int) (rangeStart - lineStart);
                lineBuffer.positions[1] = (int) (rangeEnd - lineStart);
            }
            lineBuffer.increment = extra / gapCount;
            float offsetX = 0.0F;
            ViewNode child = getFirst();
            int done = 0;
            if (distribute != 0) {
                // Distributed alignment: widen every child by the gaps it contains.
                while (child != null) {
                    if (done != 0) {
                        child.setLeft(offsetX + child.getLeftMargin());
                        offsetX += child.getAdvance((byte) 0);
                        child = child.getNext();
                        continue;
                    }
                    long expandCount = 0L;
                    long childStart = child.getStartOffset(document);
                    long childEnd = childStart + ((CellRef) child).getLength();
                    boolean childBreakable = ((CellRef) child).isBreakable();
                    int textStart = (int) (text.start + childStart - lineStart);
                    long relStart = childStart - lineStart;
                    int pos = textStart;
                    int textEnd = (int) (textStart + childEnd - childStart);
                    while (pos < textEnd) {
                        if (styleManager.compareAnchor(child.getAttributes(), getAttributes()) > 0) {
                            if (adjuster == null) {
                                adjuster = (TextSpacingAdjuster) document.getCachedObject(21);
                            }
                            if (adjuster.isKindEnd(child)) {
                                int relPos = (int) (relStart + pos - textStart);
                                if (!cellFixed && !frozen && relPos >= lineBuffer.positions[0] && relPos <= lineBuffer.positions[1]
                                        || (cellFixed || frozen) && containsMark(relPos)) {
                                    expandCount += 1L;
                                }
                            }
                            break;
                        }
                        if (!isInlineObject(child)) {
                            char current = text.charAt(pos);
                            if (Character.isHighSurrogate(current) && pos + 1 < textEnd
                                    && Character.isLowSurrogate(text.charAt(pos + 1))) {
                                pos++;
                            }
                            int relPos = (int) (relStart + pos - textStart);
                            ViewNode next = child.getNext();
                            int boundary = pos + 1 < textEnd ? 0
                                    : !isInlineObject(next) && styleManager.compareAnchor(document.getAttributesAt(childEnd), getAttributes()) <= 0 ? 0 : 1;
                            if ((boundary != 0 || FontUtils.isDistributable(current) || FontUtils.isWordSeparator(current, childBreakable))
                                    && (!cellFixed && !frozen && relPos >= lineBuffer.positions[0] && relPos <= lineBuffer.positions[1]
                                            || (cellFixed || frozen) && containsMark(relPos))) {
                                expandCount += 1L;
                            }
                            pos++;
                            continue;
                        }
                        int relPos = (int) (relStart + pos - textStart);
                        if (!cellFixed && !frozen && relPos >= lineBuffer.positions[0] && relPos <= lineBuffer.positions[1]
                                || (cellFixed || frozen) && containsMark(relPos)) {
                            expandCount += 1L;
                        }
                        break;
                    }
                    child.setLeft(offsetX + child.getLeftMargin());
                    float delta = expandCount * lineBuffer.increment;
                    child.setWidth(child.getWidth() + delta);
                    offsetX += child.getAdvance((byte) 0);
                    if (!cellFixed && !frozen && relStart + (childEnd - childStart) > lineBuffer.positions[1]) {
                        done = 1;
                    }
                    child = child.getNext();
                }
            } else {
                ArrayList skipped = new ArrayList<>();
                while (child != null) {
                    if (done != 0) {
                        child.setLeft(offsetX + child.getLeftMargin());
                        offsetX += child.getAdvance((byte) 0);
                        child = child.getNext();
                        continue;
                    }
                    long childStart = child.getStartOffset(document);
                    long childEnd = childStart + ((CellRef) child).getLength();
                    int textStart = (int) (text.start + childStart - lineStart);
                    child.setLeft(offsetX + child.getLeftMargin());
                    long expandCount = 0L;
                    if (cellFixed || frozen) {
                        int textEnd = (int) (childEnd - childStart + textStart);
                        for (int pos = textStart; pos < textEnd; pos++) {
                            text.charAt(pos);
                            if (containsMark((int) (childStart + pos - textStart - lineStart))) {
                                expandCount += 1L;
                                if (isInlineObject(child) || styleManager.compareAnchor(child.getAttributes(), getAttributes()) > 0) {
                                    break;
                                }
                            }
                        }
                    } else {
                        long relStart = childStart - lineStart;
                        childEnd -= lineStart;
                        if (childEnd > lineBuffer.positions[0] && relStart <= lineBuffer.positions[1]) {
                            if (styleManager.compareAnchor(child.getAttributes(), getAttributes()) > 0) {
                                if (adjuster == null) {
                                    adjuster = (TextSpacingAdjuster) document.getCachedObject(21);
                                }
                                if (adjuster.isKindEnd(child)) {
                                    expandCount = 1L;
                                }
                            } else if (isInlineObject(child)) {
                                expandCount = 1L;
                            } else if (!(child instanceof TextRun7)
                                    || ((TextRun7) child).getRunType() != 2 && ((TextRun7) child).getRunType() != 4) {
                                int skipCount = 0;
                                long max = Math.max(lineBuffer.positions[0], relStart);
                                long min = Math.min(lineBuffer.positions[1] + 1, childEnd);
                                int endsOnSurrogate = 0;
                                ViewNode next = child.getNext();
                                for (long pos = max; pos < min; pos += 1L) {
                                    char current = text.charAt((int) (pos + text.start));
                                    char nextCh = pos + 1L < childEnd ? text.charAt((int) (pos + 1L + text.start))
                                            : next instanceof TextRun7 ? text.charAt((int) (text.start + next.getStartOffset(document) - lineStart)) : '\0';
                                    if (FontUtils.isNoBreakBefore(current) || !SelectionUtil.canSplitBetween(current, nextCh)
                                            && !FontUtils.isWordSeparator(current, ((CellRef) child).isBreakable())
                                            && current != ' ' && nextCh != '\0' && FontUtils.isNoBreakBefore(nextCh)) {
                                        skipCount++;
                                        skipped.add(Integer.valueOf((int) pos));
                                    }
                                    if (Character.isHighSurrogate(current) && pos + 1L < min
                                            && Character.isLowSurrogate(text.charAt((int) (pos + 1L + text.start)))) {
                                        skipCount++;
                                        pos += 1L;
                                        if (pos == min - 1L) {
                                            endsOnSurrogate = 1;
                                        }
                                    }
                                }
                                expandCount = min - max - skipCount;
                                if (min == childEnd) {
                                    char lastCh = text.charAt((int) (min - 1L + text.start));
                                    if (endsOnSurrogate == 0 && distribute == 0 && expandCount > 0L && lastCh != ' '
                                            && !FontUtils.isWordSeparator(lastCh, ((CellRef) child).isBreakable())
                                            && (!(child instanceof TextRun7)
                                                    || ((TextRun7) child).getRunType() != 2 && ((TextRun7) child).getRunType() != 4)
                                            && child.getNext() instanceof TextRun7
                                            && (((TextRun7) child.getNext()).getRunType() == 2 || ((TextRun7) child.getNext()).getRunType() == 4)) {
                                        expandCount -= 1L;
                                        skipped.add(Integer.valueOf((int) (min - 1L)));
                                    }
                                }
                            } else {
                                expandCount = 0L;
                            }
                        }
                    }
                    float delta = expandCount * lineBuffer.increment;
                    child.setWidth(child.getWidth() + delta);
                    offsetX += child.getAdvance((byte) 0);
                    if (!cellFixed && !frozen && childEnd >= lineBuffer.positions[1] + 1) {
                        done = 1;
                    }
                    child = child.getNext();
                }
                if (!skipped.isEmpty()) {
                    int size = skipped.size();
                    lineBuffer.excluded = new int[size];
                    for (int i = 0; i < size; i++) {
                        lineBuffer.excluded[i] = (Integer) skipped.get(i);
                    }
                }
            }
            consumedWidth += extra;
        }
        DecodedText.release(text);
        return breakNode;
    }
}
