package app.text.layout3;

import app.pool.Poolable;
import app.doc.model.core.AttrSet;
import app.doc.model.DocumentModel;
import app.geom.render.CellRef;
import app.doc.model.layout.LayoutItem;
import app.view.layout.TextRenderer;
import app.gfx.values.LayoutDefaults;
import app.writer.layout.spacing.TextSpacingAdjuster;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.text.run.BaseLayout;
import app.text.run.BufferState;
import app.text.run.CharStyle;
import app.view.run.GlyphLayout;
import app.text.run.GlyphPainter;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.attrs.DecodedText;
import game.commonkit.SheetFormulaUtil;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import java.awt.Paint;
import java.util.Vector;

public class LayoutNode extends BaseLayout implements Poolable, GlyphLayout, TextRenderer
{
    private float margin;
    public float ascent4;
    protected int startOffset;
    protected int length;
    private BufferState breakInfo;
    protected boolean cellFixed;
    private boolean compressed;
    protected GlyphPainter decorator;
    private byte alignment;
    private Paint[] paints;
    protected OffsetValueTable layoutParams;
    private Vector breakOffsets;
    private boolean closing;
    private float limitWidth = Float.MAX_VALUE;
    private float ascent3;
    private int flags;
    private int firstLine;
    private boolean breakable;

    protected CellRef breakLine(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, float offsetX)
    {
        DocumentModel doc = getContext();
        long startAbs = getStartX( doc );
        long runType = TextEditUtil.getRunType( startAbs );
        AttrStyleManager styles = (AttrStyleManager) doc.getStyleManager();
        boolean hideLine = shapeStyle.hasGlow && paraStyle.bulletType == 3 && runType != 1152921504606846976L &&
            runType != 2305843009213693952L;
        boolean isFirst = shapeStyle.shapeType == 0;
        styles.ensureCharRun( doc.getCharRunAt( startAbs ) );

        if ( hideLine )
            shapeStyle.lineStyle = isFirst ? (byte) 0 : (byte) 2;

        this.alignment = shapeStyle.lineStyle;

        if (charStyle.endOffset == 1 && breakable && alignment <= 2 && paraStyle.bulletType < 3)
            alignment = 4;

        float usedWidth = this.usedWidth;
        LayoutItem cur = getFirstChild();
        int childIndex = -1;
        long breakRightSb = startAbs + length;
        DecodedText text = decodeText( doc, startAbs, breakRightSb - startAbs );
        if (alignment == 3 && charStyle.effects.kind == 98 && paraStyle.endPosition == breakRightSb)
            return null;

        float coreWidth = 0.0F;
        CellRef extendingNode = null;

        // Skip leading runs that only advance the pen; their width counts towards the margin
        if (!shapeStyle.hiddenShape && !shapeStyle.pathCached && usedWidth < offsetX)
        {
            boolean monoAlign = charStyle.endOffset == 2 && getContainer() != null &&
                    getContainer().getType() == 18;

            for ( ; cur != null; cur = cur.getNext())
            {
                long nextBreakRightSb = cur.getStartOffset( doc ) + ((CellRef) cur).getLength();
                if (((CellRef) cur).getExtra() != 0.0F)
                {
                    extendingNode = (CellRef) cur;
                }
                if ((!FontFeatureUtil.hasFeature(((CellRef) cur).getStyleFlags(), (byte) 1) || monoAlign && closing)
                        && (!FontFeatureUtil.hasFeature(((CellRef) cur).getStyleFlags(), (byte) 3) || charStyle.level >= 15)
                        && !FontFeatureUtil.hasFeature(((CellRef) cur).getStyleFlags(), (byte) 4))
                {
                    break;
                }
                coreWidth += cur.getWidth();
            }
        }

        if (SheetFormulaUtil.isBusy() && (runType == 1152921504606846976L || runType == 2305843009213693952L))
            setLevel(0);

        if (firstLine > 0)
        {
            for ( ; cur != null && FontLayoutUtil.testBit(((CellRef) cur).getFlags(), (byte) 19); cur = cur.getNext())
            {
                coreWidth += cur.getWidth();
            }
            if (breakable && coreWidth > 0.0F && charStyle.endOffset == 2
                    && (alignment == 1 || usedWidth > offsetX && alignment == 2))
            {
                coreWidth -= cur.getWidth();
                cur = cur.getPrevious();
            }
        }

        margin = coreWidth;
        float extra = offsetX - usedWidth + coreWidth;

        if (extra <= 0.0F && (doc.getKind() == 12 || doc.getKind() == 14 ||
                    doc.getKind() == 9 || doc.getKind() == 10)
                || !(extra <= 0.0F))
        {
            if (alignment == 0)
            {
                DecodedText.release( text );
                return extendingNode;
            }
            if (alignment == 2)
            {
                char first = text.charAtRaw( text.baseOffset );
                boolean cornerCase = usedWidth == 0.0F && (first == '\u000e' || first == '\f')
                        || offsetX + coreWidth < usedWidth;
                cursorX += cornerCase ? 0.0F : extra;
                breakInfo = null;
                DecodedText.release( text );
                return extendingNode;
            }
            if (alignment == 1)
            {
                char test = text.charAt( text.baseOffset );
                if (test != '\f' && test != '\u000e')
                    cursorX += extra / 2.0F;

                if (extendingNode != null && FontFeatureUtil.hasFeature(extendingNode.getStyleFlags(), (byte) 3))
                {
                    extendingNode.setExtra( extendingNode.getExtra() - extra / 2.0F );
                }
                breakInfo = null;
                DecodedText.release( text );
                return extendingNode;
            }
            if (alignment == 3)
            {
                char lastLast = text.last();
                char beforeLast;
                if ((lastLast == '\n' || lastLast == '\r' || charStyle.level >= 15 && lastLast == '\u000e'
                        || charStyle.emboss && (lastLast == '\u000b' || lastLast == '\u000f' || lastLast == '\f')
                        || !charStyle.emboss && lastLast == '\f' && (text.length <= 2
                            || (beforeLast = text.charAt( text.baseOffset + text.length - 2 )) == '\n' || beforeLast == '\r'))
                        && (charStyle.level >= 15 || charStyle.level < 15 && findFirstAfter( doc, breakRightSb, true ) != null))
                {
                    if (!isFirst)
                        cursorX += extra;
                    breakInfo = null;
                    DecodedText.release( text );
                    return extendingNode;
                }
            }

            int scanLimit = getScanLimit( text, startAbs );
            int unusedFlag = 1;
            if (extra < 1.0F)
            {
                breakInfo = null;
                DecodedText.release( text );
                return extendingNode;
            }
            if (breakInfo == null)
                breakInfo = new BufferState();
            else
            {
                breakInfo.threshold = 0.0F;
                breakInfo.values = null;
                breakInfo.indices = null;
            }

            // Collect the offsets at which the remaining width may be distributed
            boolean firstItem = true;
            Vector breaks = new Vector<>();
            TextSpacingAdjuster span = null;
            boolean distributed = alignment == 3;
            boolean stop = false;
            boolean inlineMode = isInlineMode();
            while (cur != null && !stop)
            {
                long irAbsStart = cur.getStartOffset( doc );
                boolean noBreak = ((CellRef) cur).isSoftBreak();
                long irAbsStop = irAbsStart + ((CellRef) cur).getLength();
                if (((CellRef) cur).getGroupCount() > 0)
                {
                    if (span == null)
                        span = (TextSpacingAdjuster) doc.getService(21);
                    if (breakOffsets == null)
                        breakOffsets = new Vector<>();
                    breakOffsets.add(Integer.valueOf((int) (irAbsStart - startAbs)));
                    breakOffsets.add(Integer.valueOf((int) (span.endOfKind(cur) - startAbs)));
                    long irAbsGroupStop = span.endOfKind(cur);
                    if (firstItem)
                        firstItem = false;
                    else
                        breaks.add(Integer.valueOf((int) (irAbsGroupStop - startAbs)));
                    cur = span.prevSameKind(cur);
                    continue;
                }
                if (isInlineObject(cur) && !inlineMode)
                {
                    LayoutItem previous = cur.getPrevious();
                    if (firstItem)
                        firstItem = false;
                    else if (previous != null && !isInlineObject(previous) || alignment == 4)
                        breaks.add(Integer.valueOf((int) (irAbsStop - startAbs - 1L)));
                    cur = cur.getNext();
                    continue;
                }
                int marker = (int) (text.baseOffset + irAbsStart - startAbs);
                int target = (int) (irAbsStop - irAbsStart + marker - 1L);
                boolean hasField = ((CellRef) cur).getFieldCount() > 0
                        || FontLayoutUtil.testBit(((CellRef) cur).getFlags(), (byte) 1);
                if (firstItem)
                {
                    char test = text.charAt( target );
                    if (test == '\t')
                    {
                        boolean tabFound = true;
                        break;
                    }
                    if (test >= '\n' && test <= '\u000f')
                    {
                        if (distributed)
                            break;
                        cur = cur.getNext();
                        continue;
                    }
                    if (!shapeStyle.hiddenShape && !shapeStyle.pathCached
                            && FontFeatureUtil.hasFeature(((CellRef) cur).getStyleFlags(), (byte) 1))
                    {
                        extra += cur.getWidth();
                        cur = cur.getNext();
                        continue;
                    }
                    if (hasField)
                    {
                        cur = cur.getNext();
                        firstItem = false;
                        continue;
                    }
                    firstItem = false;
                    if (skipsLastChar())
                        target--;
                }
                else if (cur.getType() == 69)
                {
                    breaks.add(Integer.valueOf((int) (irAbsStop - startAbs - 1L)));
                    cur = cur.getNext();
                    continue;
                }
                for ( ; target >= marker && target - (startAbs - text.startPosition) >= scanLimit; target--)
                {
                    char test = text.charAt( target );
                    if (test == '\t')
                    {
                        stop = true;
                        break;
                    }
                    if (charStyle.endOffset == 2)
                    {
                        if (hasField)
                            break;
                        if (text.baseOffset == irAbsStart && test == ' ')
                        {
                            firstItem = false;
                            break;
                        }
                        if (!firstItem)
                        {
                            boolean canBreak = true;
                            boolean nextSoft = noBreak;
                            if (test != ' ')
                            {
                                boolean previousField = hasField;
                                if (target == marker + irAbsStop - irAbsStart - 1L)
                                {
                                    LayoutItem previous = cur.getPrevious();
                                    if (previous != null)
                                        previousField = ((CellRef) previous).getFieldCount() > 0
                                                || FontLayoutUtil.testBit(((CellRef) previous).getFlags(), (byte) 1);
                                    nextSoft = previous != null ? ((CellRef) previous).isSoftBreak() : nextSoft;
                                }
                                boolean breakBefore = true;
                                boolean breakAfter = true;
                                if (shapeStyle.scriptInfo != null)
                                {
                                    breakBefore = FontUtils.allowsBreak(shapeStyle.scriptInfo.getScriptAt(target + this.startOffset - text.baseOffset));
                                    breakAfter = FontUtils.allowsBreak(shapeStyle.scriptInfo.getScriptAt(target + 1 + this.startOffset - text.baseOffset));
                                }
                                if (previousField || distributed && (!FontUtils.canBreakAt(test, noBreak) || !breakBefore)
                                        && target + 1 < text.getEndIndex()
                                        && (!FontUtils.canBreakAt(text.charAt( target + 1 ), nextSoft) || !breakAfter))
                                {
                                    canBreak = false;
                                }
                            }
                            if (canBreak || alignment == 4 && !FontFeatureUtil.isNonBreaking(test))
                                breaks.add(Integer.valueOf(target - text.baseOffset));
                        }
                        firstItem = false;
                    }
                    else
                    {
                        if (hasField)
                        {
                            if (!firstItem)
                            {
                                LayoutItem previous = cur.getPrevious();
                                if (FontUtils.canBreakAt(text.charAt( (int) (text.baseOffset + previous.getStartOffset( doc ) - startAbs) ),
                                            ((CellRef) previous).isSoftBreak())
                                        && !FontLayoutUtil.testBit(((CellRef) previous).getFlags(), (byte) 1))
                                {
                                    breaks.add(Integer.valueOf((int) (irAbsStop - startAbs - 1L)));
                                }
                            }
                            break;
                        }
                        if (text.baseOffset == irAbsStart && test == ' ')
                        {
                            firstItem = false;
                            break;
                        }
                        if (!firstItem)
                        {
                            boolean nextSoft = noBreak;
                            if (target == marker + irAbsStop - irAbsStart - 1L)
                            {
                                LayoutItem previous = cur.getPrevious();
                                nextSoft = previous != null ? ((CellRef) previous).isSoftBreak() : nextSoft;
                            }
                            boolean canBreak = false;
                            if (test == ' ' || FontUtils.canBreakAt(test, noBreak)
                                    || target + 1 < text.getEndIndex()
                                        && (text.charAt( target + 1 ) == ' ' || FontUtils.canBreakAt(text.charAt( target + 1 ), nextSoft)))
                            {
                                canBreak = true;
                            }
                            if (canBreak || alignment == 4 && !FontFeatureUtil.isNonBreaking(test))
                                breaks.add(Integer.valueOf(target - text.baseOffset));
                        }
                        firstItem = false;
                    }
                }
                cur = cur.getNext();
            }

            int size = breaks.size();
            if (size == 0 && getOwner().getType() == 41)
            {
                breakInfo = null;
                DecodedText.release( text );
                return extendingNode;
            }
            if (size != 0)
            {
                breakInfo.indices = new int[size];
                for (int i = 0; i < size; i++)
                {
                    breakInfo.indices[size - i - 1] = (Integer) breaks.get(i);
                }
                breaks.clear();
                breakInfo.threshold = extra / size;

                // Widen each child by its share of the distributed width and shift it accordingly
                LayoutItem item = getLastChild();
                float shift = 0.0F;
                int record = 0;
                for ( ; item != null; item = item.getPrevious())
                {
                    long adv = 0L;
                    long oini = item.getStartOffset( doc );
                    long oend = oini + ((CellRef) item).getLength();
                    int itemMarker = (int) (text.baseOffset + oini - startAbs);
                    item.setLeft( shift + item.getHeight6() );
                    long relStart = oini - startAbs;
                    long relEnd = oend - startAbs;
                    for ( ; record < size && (breakInfo.indices[record] >= relStart && breakInfo.indices[record] < relEnd); record++)
                    {
                        adv += 1L;
                    }
                    item.setBottom( item.getWidth() + adv * breakInfo.threshold );
                    shift += item.getSpacingBefore((byte) 0);
                }
                this.usedWidth += extra;
            }
            else
            {
                breaks.clear();
                if (breakInfo.values == null)
                    breakInfo = null;
                if (distributed)
                {
                    if (charStyle.endOffset == 2)
                        cursorX += extra / 2.0F;
                    else if (!isFirst)
                        cursorX += extra;
                }
                else
                    cursorX += extra / 2.0F;
            }
            DecodedText.release( text );
            return extendingNode;
        }
        DecodedText.release( text );
        return extendingNode;
    }

    public void computeTrailingSpaceWidth(DecodedText text, long startAbs, DocumentModel doc, byte direction)
    {
        boolean fromEnd = direction == 1;
        LayoutItem item = fromEnd ? getLastChild() : getFirstChild();
        boolean found = false;
        float width = 0.0F;
        float emptyWidth = 0.0F;
        char[] chars = null;
        for ( ; item != null && item.getType() == 0; item = fromEnd ? item.getPrevious() : item.getNext())
        {
            TextRun7 run = (TextRun7) item;
            int remaining = run.getLength();
            long runStart = run.getStartOffset( doc );
            long runEnd = runStart + remaining;
            int pos = (int) (runEnd - startAbs + text.baseOffset - 1L);
            while (remaining > 0)
            {
                char ch = text.charAt( pos );
                if (ch != '\u000b' && ch != '\n' && ch != '\r')
                {
                    if (ch != ' ' && ch != '\u2002' && ch != '\u2003' && ch != '\u3000')
                    {
                        pos++;
                        found = true;
                    }
                }
                else
                    runEnd -= 1L;

                if (found)
                {
                    long spaceStart = pos - text.baseOffset + startAbs;
                    int count = (int) (runEnd - spaceStart);
                    if (count > 0)
                    {
                        if (chars == null || count > chars.length)
                            chars = new char[count];
                        text.getChars((int) (spaceStart - startAbs), (int) (runEnd - startAbs), chars);
                        width += TextMeasurer.measureWidth(run, chars, count, run.getMetrics(), run.getFontStyle(), doc, null, null, null, 0.0F,
                                this, startOffset + (int) (spaceStart - runStart), (run.getDecorationFlags() & 1) != 0, run.getLayoutFlags(),
                                run.getScriptKind(), doc.getLayoutMode(), Float.MAX_VALUE, false, run.getScale(), run.getFlags());
                    }
                    break;
                }
                if (remaining != 1)
                {
                    pos--;
                    remaining--;
                    continue;
                }
                if (runEnd == runStart)
                    emptyWidth += writingMode != 2 && writingMode != 3 ? run.getSpacingBefore((byte) 0) : run.getSpacingBefore((byte) 1);
                else
                    width += writingMode != 2 && writingMode != 3 ? run.getSpacingBefore((byte) 0) : run.getSpacingBefore((byte) 1);
                break;
            }
            if (found)
                break;
        }
        if (width > 0.0F)
            width += emptyWidth;
        ascent3 = width;
    }

    public float measureTrailingSpaces(ShapeStyle shapeStyle)
    {
        DocumentModel doc = getContext();
        long startAbs = getStartX( doc );
        boolean rightToLeft = shapeStyle.shapeType == 1;
        alignment = shapeStyle.lineStyle;
        float width = 0.0F;
        float padding = (decorator != null ? decorator.getWidth() : 0.0F) + indentWidth;
        int spaceCount = 0;
        boolean fromEnd = rightToLeft && cellFixed;
        LayoutItem item = fromEnd ? getLastChild() : getFirstChild();
        int childIndex = -1;
        DecodedText text = decodeText( doc, startAbs, startAbs + length - startAbs );
        boolean onlySpaces = true;
        if (!shapeStyle.hiddenShape)
        {
            for ( ; item != null; item = fromEnd ? item.getPrevious() : item.getNext())
            {
                if (((CellRef) item).isRightToLeft() != rightToLeft || isInlineObject(item))
                {
                    int stopIndex = -1;
                    return width;
                }
                long itemStart = item.getStartOffset( doc );
                long itemEnd = item.getEndOffset( doc );
                int marker = (int) (text.baseOffset + itemStart - startAbs);
                AttrSet attrs = item.getAttributes();
                boolean hidden = doc.getStyleManager().isHidden(attrs);
                int pos = (int) (itemEnd - itemStart + marker - 1L);
                float spaceWidth = 0.0F;
                float ideoWidth = 0.0F;
                float enWidth = 0.0F;
                float emWidth = 0.0F;
                if (item.getType() == 0)
                {
                    byte layoutFlags = ((TextRun7) item).getLayoutFlags();
                    if ((byte) (layoutFlags >> 4) == 0 && (byte) (layoutFlags & 0xf) == 0
                            && (item.getScriptKind() == 3 || item.getScriptKind() == 2))
                    {
                        spaceWidth = ((TextRun7) item).getIndentWidth( doc );
                    }
                    else
                    {
                        spaceWidth = ((TextRun7) item).getSpaceWidth( compressed );
                        ideoWidth = ((TextRun7) item).getMetrics().measureChar('\u3000', ((TextRun7) item).charStyle, true, 0);
                        enWidth = ((TextRun7) item).getMetrics().measureChar('\u2002', ((TextRun7) item).charStyle, true, 0);
                        emWidth = ((TextRun7) item).getMetrics().measureChar('\u2003', ((TextRun7) item).charStyle, true, 0);
                    }
                }
                for ( ; pos >= marker; pos--)
                {
                    char ch = text.charAt( pos );
                    if (ch == ' ')
                    {
                        if (++spaceCount == 1 && item.getType() == 0)
                        {
                            boolean compressedSpace = isSpaceCompressed('\0', '\0', this.startOffset + pos - text.baseOffset,
                                    ((TextRun7) item).getMetrics().fontInfo.name);
                            width += hidden ? 0.0F : ((TextRun7) item).getSpaceWidth( compressedSpace );
                        }
                        else
                            width += hidden ? 0.0F : spaceWidth;
                    }
                    else if (ch == '\u2002')
                    {
                        spaceCount++;
                        width += hidden ? 0.0F : enWidth;
                    }
                    else if (ch == '\u2003')
                    {
                        spaceCount++;
                        width += hidden ? 0.0F : emWidth;
                    }
                    else if (ch == '\u3000')
                    {
                        spaceCount++;
                        width += hidden ? 0.0F : ideoWidth;
                    }
                    else if (ch != '\u000b' && ch != '\n' && ch != '\r')
                    {
                        if (ch != '\f' && ch != '\u000e' && ch != '\u000f')
                        {
                            onlySpaces = false;
                            break;
                        }
                        spaceCount++;
                    }
                    else
                    {
                        spaceCount++;
                        ((CellRef) item).setExtra( LayoutDefaults.LINE_END_EXTRA );
                    }
                }
                if (!onlySpaces)
                    return width;
            }
            return width;
        }
        return width;
    }

    public float measureBoundedTrailingSpaces(ShapeStyle shapeStyle)
    {
        DocumentModel doc = getContext();
        long startAbs = getStartX( doc );
        int childIndex = -1;
        DecodedText text = decodeText( doc, startAbs, startAbs + length - startAbs );
        boolean onlySpaces = true;
        int spaceCount = 0;
        float width = 0.0F;
        boolean rightToLeft = shapeStyle.shapeType == 1;
        boolean fromEnd = rightToLeft && cellFixed;
        LayoutItem lastChild = getLastChild();
        LayoutItem firstChild = getFirstChild();
        LayoutItem item = fromEnd ? lastChild : firstChild;
        // The scan stops at the start of the child at the opposite end of the line
        long limit = startAbs;
        if (fromEnd && firstChild != null)
            limit = firstChild.getStartOffset( doc );
        else if (!fromEnd && lastChild != null)
            limit = lastChild.getStartOffset( doc );
        for ( ; item != null; item = fromEnd ? item.getPrevious() : item.getNext())
        {
            if (((CellRef) item).isRightToLeft() != rightToLeft || isInlineObject(item))
            {
                int stopIndex = -1;
                break;
            }
            long itemStart = item.getStartOffset( doc );
            long itemEnd = itemStart + ((CellRef) item).getLength();
            AttrSet attrs = item.getAttributes();
            boolean hidden = doc.getStyleManager().isHidden(attrs);
            int marker = (int) (text.baseOffset + itemStart - startAbs);
            int pos = (int) (itemEnd - itemStart + marker - 1L);
            float spaceWidth = 0.0F;
            float ideoWidth = 0.0F;
            float enWidth = 0.0F;
            float emWidth = 0.0F;
            if (item.getType() == 0)
            {
                spaceWidth = ((TextRun7) item).getSpaceWidth( compressed );
                ideoWidth = ((TextRun7) item).getMetrics().measureChar('\u3000', ((TextRun7) item).charStyle, true, 0);
                enWidth = ((TextRun7) item).getMetrics().measureChar('\u2002', ((TextRun7) item).charStyle, true, 0);
                emWidth = ((TextRun7) item).getMetrics().measureChar('\u2003', ((TextRun7) item).charStyle, true, 0);
            }
            for ( ; pos >= marker && pos > limit; pos--)
            {
                char ch = text.charAt( pos );
                if (ch == ' ')
                {
                    if (++spaceCount == 1 && item.getType() == 0)
                    {
                        boolean compressedSpace = isSpaceCompressed('\0', '\0', this.startOffset + pos - text.baseOffset,
                                ((TextRun7) item).getMetrics().fontInfo.name);
                        width += hidden ? 0.0F : ((TextRun7) item).getSpaceWidth( compressedSpace );
                    }
                    else
                        width += hidden ? 0.0F : spaceWidth;
                }
                else if (ch == '\u2002')
                {
                    spaceCount++;
                    width += hidden ? 0.0F : enWidth;
                }
                else if (ch == '\u2003')
                {
                    spaceCount++;
                    width += hidden ? 0.0F : emWidth;
                }
                else if (ch == '\u3000')
                {
                    spaceCount++;
                    width += hidden ? 0.0F : ideoWidth;
                }
                else if (ch != '\u000b' && ch != '\n' && ch != '\r')
                {
                    if (ch != '\f' && ch != '\u000e' && ch != '\u000f')
                    {
                        onlySpaces = false;
                        break;
                    }
                    spaceCount++;
                }
                else
                {
                    spaceCount++;
                    ((CellRef) item).setExtra( LayoutDefaults.LINE_END_EXTRA );
                }
            }
            if (!onlySpaces)
                return width;
        }
        return width;
    }
}
