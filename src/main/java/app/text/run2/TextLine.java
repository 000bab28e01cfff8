package app.text.run2;

import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextFontMetrics;

import app.doc.model.DocumentModel;
import app.doc.model.core.TextElement;
import app.geom.render.Bounds;
import app.geom.render.CellRef;
import app.geom.render.Container2;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.draw.box.paint.BoxPainter;
import app.text.layout3.LayoutUtils;
import app.format2.CellStyle2;
import app.graphics.constants.FrameConstants;
import app.draw.pattern.FrameRenderer;
import app.draw.pattern.PooledFrameBorder;
import app.attrs.CellFormat;
import app.attrs.DecodedText;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.text.run.BaseLayout;
import app.text.run.BufferState;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.text.run.FlagUtil;
import app.text.run.GlyphLayout;
import app.text.run.GlyphPainter;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;

import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A line in a paragraph. A paragraph has one or more lines and a line has one
 * or more text runs.
 */
public class TextLine extends BaseLayout implements GlyphLayout {
    private float maxExtent;
    private float trailingSpace;
    protected boolean flagged;

    /**
     * Offset of this line from the start of its paragraph.
     */
    protected int indent;

    /**
     * Number of characters this line encloses.
     */
    protected int spanLength;
    private BufferState spaceInfo;
    protected float contentWidth;

    /**
     * Whether this line is laid out for justified output.
     */
    protected boolean justified;

    /**
     * Whether kerning is applied to the runs of this line.
     */
    private boolean kerningOn;
    private GlyphPainter decorator;
    private byte alignment;
    private float lastAscent = Float.MAX_VALUE;
    protected boolean layoutDone;

    /**
     * Border-box coordinates, four values (x, y, width, height) per box.
     */
    private float[] boxCoords;
    private Paint[] boxPaints;
    protected CellStyle2 defaultFont;
    private List overflowItems;
    private boolean useBreakVector;

    public TextLine(TextElement element) {
        this.element = element;
    }

    @Override
    public int kind() {
        return 1;
    }

    @Override
    public synchronized void recycle() {
        super.recycle();
    }

    /**
     * Resets this line and all of its children to their default state.
     */
    @Override
    public synchronized void reset() {
        LayoutNode child = getFirstChild();
        super.reset();
        indent = 0;
        spanLength = 0;
        spaceInfo = null;
        contentWidth = 0.0F;
        maxExtent = 0.0F;
        trailingSpace = 0.0F;
        if (decorator != null) {
            decorator.dispose();
            decorator = null;
        }
        invalid = false;
        justified = false;
        alignment = 0;
        setMargins(0.0F, 0.0F, 0.0F, 0.0F);
        kerningOn = false;
        LayoutNode next;
        for (; child != null; child = next) {
            next = child.getNext();
            child.reset();
        }
        overflowItems = null;
    }

    /**
     * Returns the default font of the line, taken from the enclosing frame when
     * there is one.
     */
    public CellStyle2 getFont2() {
        DocumentModel doc = getDocument();
        for (LayoutNode node = getParent(); node != null; node = node.getParent()) {
            if (node instanceof FrameEdge) {
                defaultFont = ((FrameEdge) node).getOwner().getFont();
                break;
            }
        }
        if (defaultFont == null) {
            defaultFont = new CellStyle2(doc.getDefaultAttributes());
        }
        return defaultFont;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    @Override
    public long getStart(DocumentModel doc) {
        return getElement().getStartOffset(doc) + indent;
    }

    /**
     * Sets the length of this line from the given end offset within its
     * paragraph.
     */
    public void setSpanLength(int offset) {
        spanLength = offset - indent;
    }

    @Override
    public long getEnd(DocumentModel doc) {
        return getElement().getStartOffset(doc) + indent + spanLength;
    }

    @Override
    public FrameRenderer getHitInfo() {
        return null;
    }

    @Override
    public synchronized void insertItem(LayoutNode node, boolean append) {
        super.insertItem(node, append);
    }

    private void layoutRuns(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, short lineVertical) {
        DocumentModel doc = getDocument();
        CellRef run = (CellRef) getFirstChild();
        float maxLead = 0.0F;
        float maxTrail = 0.0F;
        width = 0.0F;
        float spacing = 0.0F;
        float maxExtentHeight = 0.0F;
        float maxFontSize = 0.0F;
        boolean vertical = charStyle.direction == 1;
        switch (shapeStyle.fillStyle) {
            case 2:
            case 4:
                while (run != null) {
                    if (!run.isVisible()) {
                        if (run.getCharClass() != 2 || run.kind() == 50 && !((TextRun) run).isPunctuation()) {
                            width += run.getExtent((byte) 0);
                        }
                        run = (CellRef) run.getNext();
                        continue;
                    }
                    if (run.kind() == 50) {
                        ((TextRun) run).prepareMetrics(doc);
                    }
                    float ascent;
                    float descent;
                    float runHeight;
                    if (run.kind() == 50 && vertical && (run.getFontFlags() & 0x10) != 0) {
                        float[] extents = ((TextRun) run).getVerticalExtents();
                        ascent = extents[0];
                        float margin = extents[1];
                        descent = run.getCharClass() == 1 ? 0.0F : margin;
                        runHeight = ascent + descent;
                    } else {
                        runHeight = run.getAscentValue(doc);
                        float margin = vertical && (run.getFontFlags() & 0x10) != 0 ? run.getEastAsianMargin() : 0.0F;
                        ascent = runHeight * run.getBaselineRatio(1) + 0.4F * margin;
                        descent = runHeight + margin - ascent;
                        if (margin != 0.0F) {
                            runHeight = run.getDescentValue(doc);
                        }
                    }
                    width += run.getExtent((byte) 0);
                    float shift = run.getBaselineShift();
                    float leadExt = run.getExtension(true);
                    float trailExt = run.getExtension(false);
                    float fontSize = ((TextRun) run).getFontMetrics().getFont().getSize();
                    if (run.kind() != 22) {
                        maxExtentHeight = Math.max(maxExtentHeight, runHeight + leadExt + trailExt);
                        maxFontSize = Math.max(fontSize, maxFontSize);
                    }
                    float lead = ascent + shift;
                    float trail = descent - shift;
                    if (lead + leadExt > maxLead) {
                        maxLead = lead + leadExt;
                    }
                    if (trail + trailExt > maxTrail) {
                        maxTrail = trail + trailExt;
                    }
                    run = (CellRef) run.getNext();
                }
                contentWidth = maxLead;
                height = maxLead + maxTrail;
                for (CellRef item = (CellRef) getFirstChild(); item != null; item = (CellRef) item.getNext()) {
                    float ascent = item.getAscentValue(doc) * item.getBaselineRatio(1);
                    float fontSize = ((TextRun) item).getFontMetrics().getFont().getSize();
                    if (maxLead - ascent > 4.0F && fontSize == maxFontSize && maxFontSize < 15.0F) {
                        ascent = height / item.getAscentValue(doc) * ascent;
                    }
                    item.setY(maxLead - ascent - item.getBaselineShift());
                }
                break;
            default:
                break;
        }
        applyPadding(paraStyle, shapeStyle, maxExtentHeight, height, spacing);
    }

    /**
     * Lays out the runs of this line and, when requested, aligns the line
     * within the available space.
     */
    public void layout(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, float available,
            short lineVertical, boolean align) {
        markSpacing(paraStyle, shapeStyle);
        if (lineVertical != 0 && lineVertical != 1) {
            layoutRuns(charStyle, paraStyle, shapeStyle, lineVertical);
            updateBoxes();
            if (align) {
                adjustRightAlign(charStyle, paraStyle, shapeStyle, available);
            }
        } else {
            layoutVertical(charStyle, paraStyle, shapeStyle, lineVertical);
            if (align) {
                alignVertical(charStyle, paraStyle, shapeStyle, available, lineVertical);
            }
        }
    }

    /**
     * Marks which runs take part in spacing, depending on the mix of character
     * classes found in the line.
     */
    private void markSpacing(ParaStyle paraStyle, ShapeStyle shapeStyle) {
        if (!(getFirstChild() instanceof CellRef)) {
            return;
        }
        CellRef run = (CellRef) getFirstChild();
        int firstIndex = -1;
        boolean hasClass1 = false;
        boolean hasClass2 = false;
        boolean hasClass3 = false;
        boolean hasClass4 = false;
        while (run != null) {
            byte charClass = run.getCharClass();
            run = (CellRef) run.getNext();
            if (charClass == 0) {
                for (CellRef item = (CellRef) getFirstChild(); item != null; item = (CellRef) item.getNext()) {
                    byte itemClass = item.getCharClass();
                    item.setSpacingEnabled(itemClass == 0 || itemClass == 4);
                }
                return;
            }
            if (charClass == 1) {
                hasClass1 = true;
                continue;
            }
            if (charClass == 2) {
                hasClass2 = true;
                continue;
            }
            if (charClass == 3) {
                hasClass3 = true;
                continue;
            }
            if (charClass == 4) {
                hasClass4 = true;
            }
        }
        if (hasClass1 && !hasClass2 && !hasClass3 && !hasClass4) {
            for (CellRef item = (CellRef) getFirstChild(); item != null; item = (CellRef) item.getNext()) {
                item.setSpacingEnabled(true);
            }
            return;
        }
        if (!hasClass1 && hasClass2 && !hasClass3 && !hasClass4) {
            for (CellRef item = (CellRef) getFirstChild(); item != null; item = (CellRef) item.getNext()) {
                item.setSpacingEnabled(true);
            }
            return;
        }
        if (!hasClass1 && !hasClass2 && hasClass3 && !hasClass4) {
            for (CellRef item = (CellRef) getFirstChild(); item != null; item = (CellRef) item.getNext()) {
                item.setSpacingEnabled(true);
            }
            return;
        }
        if (!hasClass1 && !hasClass2 && !hasClass3 && hasClass4) {
            for (CellRef item = (CellRef) getFirstChild(); item != null; item = (CellRef) item.getNext()) {
                item.setSpacingEnabled(true);
            }
            return;
        }
        if (hasClass1 && hasClass2 && !hasClass3 && !hasClass4) {
            for (CellRef item = (CellRef) getFirstChild(); item != null; item = (CellRef) item.getNext()) {
                item.setSpacingEnabled(item.getCharClass() == 2);
            }
            return;
        }
        if (hasClass1 && !hasClass2 && hasClass3 && !hasClass4) {
            for (CellRef item = (CellRef) getFirstChild(); item != null; item = (CellRef) item.getNext()) {
                item.setSpacingEnabled(item.getCharClass() == 1);
            }
            return;
        }
        if (hasClass1 && !hasClass2 && !hasClass3 && hasClass4) {
            CellRef item = (CellRef) getFirstChild();
            CellRef last = null;
            byte lastClass = 0;
            for (; item != null; item = (CellRef) item.getNext()) {
                byte itemClass = item.getCharClass();
                item.setSpacingEnabled(itemClass == 4);
                if (last != null && itemClass == 4 && lastClass == 1) {
                    last.setSpacingEnabled(true);
                }
                last = item;
                lastClass = itemClass;
            }
            return;
        }
        if (!hasClass1 && hasClass2 && hasClass3 && !hasClass4) {
            for (CellRef item = (CellRef) getFirstChild(); item != null; item = (CellRef) item.getNext()) {
                item.setSpacingEnabled(item.getCharClass() == 2);
            }
            return;
        }
        if (!hasClass1 && hasClass2 && !hasClass3 && hasClass4) {
            for (CellRef item = (CellRef) getFirstChild(); item != null; item = (CellRef) item.getNext()) {
                item.setSpacingEnabled(item.getCharClass() == 4 || shapeStyle.justifyMode != 3 && paraStyle.alignment == 0);
            }
            return;
        }
        if (!hasClass1 && !hasClass2 && hasClass3 && hasClass4) {
            CellRef item = (CellRef) getFirstChild();
            CellRef last = null;
            byte lastClass = 0;
            for (; item != null; item = (CellRef) item.getNext()) {
                byte itemClass = item.getCharClass();
                item.setSpacingEnabled(itemClass == 4);
                if (last != null && itemClass == 4 && lastClass == 3) {
                    last.setSpacingEnabled(true);
                }
                last = item;
                lastClass = itemClass;
            }
            return;
        }
        if (hasClass1 && hasClass2 && hasClass3 && !hasClass4) {
            for (CellRef item = (CellRef) getFirstChild(); item != null; item = (CellRef) item.getNext()) {
                item.setSpacingEnabled(item.getCharClass() == 2);
            }
            return;
        }
        if (hasClass1 && hasClass2 && !hasClass3 && hasClass4) {
            CellRef item = (CellRef) getFirstChild();
            CellRef last = null;
            byte lastClass = 0;
            boolean marked = false;
            for (; item != null; item = (CellRef) item.getNext()) {
                byte itemClass = item.getCharClass();
                item.setSpacingEnabled(itemClass == 4);
                if (last != null && itemClass == 4 && lastClass == 1 && shapeStyle.justifyMode != 3
                        && paraStyle.alignment == 0) {
                    marked = true;
                    last.setSpacingEnabled(true);
                }
                last = item;
                lastClass = itemClass;
            }
            if (!marked && last != null && lastClass == 2 && shapeStyle.justifyMode != 3 && paraStyle.alignment == 0) {
                last.setSpacingEnabled(true);
            }
            return;
        }
        if (hasClass1 && !hasClass2 && hasClass3 && hasClass4) {
            CellRef item = (CellRef) getFirstChild();
            CellRef last = null;
            byte lastClass = 0;
            for (; item != null; item = (CellRef) item.getNext()) {
                byte itemClass = item.getCharClass();
                item.setSpacingEnabled(itemClass == 4);
                if (last != null && itemClass == 4 && (lastClass == 3 || lastClass == 1)) {
                    last.setSpacingEnabled(true);
                }
                last = item;
                lastClass = itemClass;
            }
            return;
        }
        if (!hasClass1 && hasClass2 && hasClass3 && hasClass4) {
            CellRef item = (CellRef) getFirstChild();
            CellRef last = null;
            byte lastClass = 0;
            boolean marked = false;
            for (; item != null; item = (CellRef) item.getNext()) {
                byte itemClass = item.getCharClass();
                item.setSpacingEnabled(itemClass == 4);
                if (last != null && itemClass == 4 && lastClass == 3 && shapeStyle.justifyMode != 3
                        && paraStyle.alignment == 0) {
                    marked = true;
                    last.setSpacingEnabled(true);
                }
                last = item;
                lastClass = itemClass;
            }
            if (!marked && last != null && lastClass == 2 && shapeStyle.justifyMode != 3 && paraStyle.alignment == 0) {
                last.setSpacingEnabled(true);
            }
            return;
        }
        if (hasClass1 && hasClass2 && hasClass3 && hasClass4) {
            CellRef item = (CellRef) getFirstChild();
            CellRef last = null;
            byte lastClass = 0;
            boolean marked = false;
            for (; item != null; item = (CellRef) item.getNext()) {
                byte itemClass = item.getCharClass();
                item.setSpacingEnabled(itemClass == 4);
                if (last != null && itemClass == 4 && (lastClass == 3 || lastClass == 1)
                        && shapeStyle.justifyMode != 3 && paraStyle.alignment == 0) {
                    marked = true;
                    last.setSpacingEnabled(true);
                }
                last = item;
                lastClass = itemClass;
            }
            if (!marked && last != null && lastClass == 2 && shapeStyle.justifyMode != 3 && paraStyle.alignment == 0) {
                last.setSpacingEnabled(true);
            }
            return;
        }
    }

    /**
     * Re-applies the alignment of the line, used when only the formatting that
     * affects alignment has changed.
     */
    public void realign(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, float available,
            short lineVertical) {
        if (lineVertical != 0 && lineVertical != 1) {
            adjustRightAlign(charStyle, paraStyle, shapeStyle, available);
        } else {
            alignVertical(charStyle, paraStyle, shapeStyle, available, lineVertical);
        }
    }

    /**
     * Spreads part of the extra space over stretchable glyphs, ordered by their
     * bidi level, and records them in the given buffer.
     *
     * @return the extra space that is left
     */
    private float distributeKashida(DocumentModel doc, float extra, BufferState info, byte axis, ShapeStyle shapeStyle) {
        float original = extra;
        long start = getStart(doc);
        byte[] levels = FontUtils.getBidiLevels(doc.getText(start, getEnd(doc) - start).getChars());
        if (levels != null) {
            int length = levels.length;
            int[] marks = new int[length];
            int count = 0;
            for (int level = 3; level >= 0; level--) {
                for (int index = length - 1; index >= 0; index--) {
                    if (levels[index] >> 2 == level && (levels[index] & 3) != 0) {
                        LayoutNode node = getChildAt(start + index);
                        if (node != null) {
                            float kashida = ((CellRef) node).getAdjustedWidth(axis, extra);
                            if (!(kashida > 0.0F)) {
                                level = -1;
                                break;
                            }
                            if (marks[index] == 0) {
                                marks[index] = index;
                                count++;
                                marks[index] |= (levels[index] & 3) << 16;
                            }
                            marks[index] += 16777216;
                            extra -= kashida;
                        }
                    }
                }
                if (count > 0 && level == 0 && extra > 0.0F) {
                    level = 4;
                }
            }
            if (count > 0) {
                int[] adjustments = new int[count];
                int next = 0;
                for (int index = 0; index < length; index++) {
                    if (marks[index] != 0) {
                        adjustments[next] = marks[index];
                        next++;
                    }
                }
                info.values = adjustments;
            }
        }
        if (info.values != null) {
            LayoutNode node = getFirstChild();
            float offset = 0.0F;
            if (axis == 0) {
                for (; node != null; node = node.getNext()) {
                    node.setX(offset);
                    offset += node.getExtent(axis);
                }
                width += original - extra;
                return extra;
            }
            for (; node != null; node = node.getNext()) {
                node.setY(offset);
                offset += node.getExtent(axis);
            }
            height += original - extra;
            return extra;
        }
        return extra;
    }

    private boolean isSpacePosition(int position) {
        if (spaceInfo != null && spaceInfo.indices != null) {
            int length = spaceInfo.indices.length;
            for (int i = 0; i < length; i++) {
                if (spaceInfo.indices[i] == position) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    protected void adjustRightAlign(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, float available) {
        float startX = this.x;
        CellRef breakRun = justifyLine(charStyle, paraStyle, shapeStyle, available);
        if (breakRun != null) {
            LayoutNode node = getParent();
            while (node != null) {
                if (node.kind() != 3) {
                    node = node.getParent();
                    continue;
                }
                if (node.getParent().kind() == 29) {
                    node = null;
                } else {
                    node = getParent();
                }
                break;
            }
            if (node != null) {
                float lineX = this.x;
                float limit;
                if (node.kind() == 2) {
                    lineX += node.getX();
                    limit = node.getParent().getWidth();
                } else {
                    limit = node.getWidth();
                }
                float space = limit - FrameConstants.MIN_DV;
                float gap = shapeStyle.writeDirection == 1 ? lineX : space - lineX - width;
                breakRun.setTrailingGap(gap > 0.0F ? gap : 0.0F);
            }
        }
        setLeftInset(this.x - startX);
    }

    /**
     * Returns the width of the trailing spaces of this line.
     */
    public float measureSpaces(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle) {
        DocumentModel doc = getDocument();
        long start = getStart(doc);
        boolean rtl = shapeStyle.writeDirection == 1;
        alignment = shapeStyle.lineStyle;
        float total = 0.0F;
        width += width;
        int spaceCount = 0;
        boolean reverse = rtl && justified;
        LayoutNode node = reverse ? getFirstChild() : getLastChild();
        int lastIndex = -1;
        DecodedText text = doc.getText(start, start + spanLength - start);
        boolean scanning = true;
        if (!shapeStyle.skipTrailingSpaces) {
            for (; node != null; node = reverse ? node.getNext() : node.getPrevious()) {
                if (((CellRef) node).isRightToLeft() != rtl || isObjectNode(node)) {
                    int stopIndex = -1;
                    return total;
                }
                long runStart = node.getStart(doc);
                long runEnd = runStart + ((CellRef) node).getCharCount();
                int first = (int) (text.start + runStart - start);
                int index = (int) (runEnd - runStart + first - 1L);
                float spaceWidth = 0.0F;
                float ideographicWidth = 0.0F;
                float enWidth = 0.0F;
                float emWidth = 0.0F;
                if (node.kind() == 50) {
                    spaceWidth = ((TextRun) node).getSpaceWidth(kerningOn);
                    ideographicWidth = ((TextRun) node).getFontMetrics().glyphWidth('\u3000', ((CellRef) node).getFill(), true, 0);
                    enWidth = ((TextRun) node).getFontMetrics().glyphWidth('\u2002', ((CellRef) node).getFill(), true, 0);
                    emWidth = ((TextRun) node).getFontMetrics().glyphWidth('\u2003', ((CellRef) node).getFill(), true, 0);
                }
                for (; index >= first; index--) {
                    char ch = text.charAt(index);
                    if (ch == ' ') {
                        if (++spaceCount == 1 && node.kind() == 50) {
                            boolean joined = canJoin('\0', '\0', indent + index - text.start,
                                    ((TextRun) node).getFontMetrics().primaryFont.name);
                            total += ((TextRun) node).getSpaceWidth(joined);
                        } else {
                            total += spaceWidth;
                        }
                    } else if (ch == '\u2002') {
                        spaceCount++;
                        total += enWidth;
                    } else if (ch == '\u2003') {
                        spaceCount++;
                        total += emWidth;
                    } else if (ch == '\u3000') {
                        spaceCount++;
                        total += ideographicWidth;
                    } else if (ch != '\u000b' && ch != '\n' && ch != '\r') {
                        if (ch != '\f' && ch != '\u000e' && ch != '\u000f') {
                            scanning = false;
                            break;
                        }
                        spaceCount++;
                    } else {
                        spaceCount++;
                        ((CellRef) node).setTrailingGap(FrameConstants.MIN_DV);
                    }
                }
                if (!scanning) {
                    return total;
                }
            }
            return total;
        }
        return total;
    }

    /**
     * Measures the trailing spaces, applies the horizontal alignment and, for
     * justified or distributed lines, spreads the extra space over the runs.
     *
     * @return the run holding a trailing break character, or null
     */
    private CellRef justifyLine(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, float available) {
        DocumentModel doc = getDocument();
        long start = getStart(doc);
        CellFormat format = doc.getEditor();
        boolean rtl = shapeStyle.writeDirection == 1;
        alignment = shapeStyle.lineStyle;
        int trailingCount = 0;
        float trailingWidth = 0.0F;
        float extraTrailing = 0.0F;
        float used = (decorator != null ? decorator.getExtent() : 0.0F) + width;
        int spaceCount = 0;
        boolean reverse = rtl && justified;
        LayoutNode node = reverse ? getFirstChild() : getLastChild();
        int index = -1;
        long end = start + spanLength;
        DecodedText text = doc.getText(start, end - start);
        long lastPosition = 0L;
        long firstPosition = 0L;
        boolean scanning = true;
        CellRef breakRun = null;
        if (!shapeStyle.skipTrailingSpaces) {
            for (; node != null; node = reverse ? node.getNext() : node.getPrevious()) {
                if (((CellRef) node).isRightToLeft() != rtl || isObjectNode(node)) {
                    index = -1;
                    break;
                }
                long runStart = node.getStart(doc);
                long runEnd = runStart + ((CellRef) node).getCharCount();
                int first = (int) (text.start + runStart - start);
                index = (int) (runEnd - runStart + first - 1L);
                float spaceWidth = 0.0F;
                float ideographicWidth = 0.0F;
                float enWidth = 0.0F;
                float emWidth = 0.0F;
                if (node.kind() == 50) {
                    useBreakVector = ((TextRun) node).getJustifyType() == 3 ? true : useBreakVector;
                    spaceWidth = ((TextRun) node).getSpaceWidth(kerningOn);
                    ideographicWidth = ((TextRun) node).getFontMetrics().glyphWidth('\u3000', ((CellRef) node).getFill(), true, 0);
                    enWidth = ((TextRun) node).getFontMetrics().glyphWidth('\u2002', ((CellRef) node).getFill(), true, 0);
                    emWidth = ((TextRun) node).getFontMetrics().glyphWidth('\u2003', ((CellRef) node).getFill(), true, 0);
                }
                for (; index >= first; index--) {
                    char ch = text.charAt(index);
                    if (ch == ' ') {
                        trailingCount++;
                        if (++spaceCount == 1 && node.kind() == 50) {
                            boolean joined = canJoin('\0', '\0', indent + index - text.start,
                                    ((TextRun) node).getFontMetrics().primaryFont.name);
                            trailingWidth += ((TextRun) node).getSpaceWidth(joined);
                        } else {
                            trailingWidth += spaceWidth;
                        }
                    } else if (ch == '\u2002') {
                        trailingCount++;
                        spaceCount++;
                        trailingWidth += enWidth;
                    } else if (ch == '\u2003') {
                        trailingCount++;
                        spaceCount++;
                        trailingWidth += emWidth;
                    } else if (ch == '\u3000') {
                        trailingCount++;
                        spaceCount++;
                        trailingWidth += ideographicWidth;
                    } else if (ch != '\u000b' && ch != '\n' && ch != '\r') {
                        if (ch != '\f' && ch != '\u000e' && ch != '\u000f') {
                            scanning = false;
                            break;
                        }
                        spaceCount++;
                        breakRun = (CellRef) node;
                    } else {
                        spaceCount++;
                        ((CellRef) node).setTrailingGap(FrameConstants.MIN_DV);
                    }
                }
                if (!scanning) {
                    break;
                }
            }
        }
        trailingSpace = trailingWidth + extraTrailing;
        if (!rtl && shapeStyle.lineStyle == 0) {
            return breakRun;
        }
        if (rtl) {
            this.x -= trailingWidth + extraTrailing;
            if (shapeStyle.lineStyle == 0) {
                spaceInfo = null;
                DecodedText.release(text);
                return breakRun;
            }
        }
        float extra = available - used + trailingWidth + extraTrailing;
        if (extra <= 0.0F) {
            return breakRun;
        }
        if (alignment == 2) {
            this.x += extra;
            spaceInfo = null;
            DecodedText.release(text);
            return breakRun;
        }
        if (alignment == 1) {
            this.x += (float) (int) (extra / 2.0F + 0.5);
            spaceInfo = null;
            DecodedText.release(text);
            return breakRun;
        }
        if (alignment == 3) {
            char last = text.last();
            char previous;
            if ((last == '\n' || last == '\r'
                    || charStyle.breakAtControls && (last == '\u000b' || last == '\u000f' || last == '\f')
                    || !charStyle.breakAtControls && last == '\f'
                            && (text.length <= 2 || (previous = text.charAt(text.start + text.length - 2)) == '\n' || previous == '\r'))
                    && findItemAtOffset(doc, end, true) != null) {
                if (rtl) {
                    this.x += extra;
                }
                spaceInfo = null;
                DecodedText.release(text);
                return breakRun;
            }
        }
        int minimumGap = 3;
        if (extra < 3.0F) {
            spaceInfo = null;
            DecodedText.release(text);
            return breakRun;
        }
        if (spaceInfo == null) {
            spaceInfo = new BufferState();
        } else {
            spaceInfo.threshold = 0.0F;
            spaceInfo.values = null;
            spaceInfo.indices = null;
        }
        if (justified || useBreakVector) {
            if (charStyle.bidiJustify) {
                extra = distributeKashida(doc, extra, spaceInfo, (byte) 0, shapeStyle);
            }
            if (extra < 3.0F) {
                DecodedText.release(text);
                return breakRun;
            }
        }
        int slotCount = 0;
        Vector positions = null;
        boolean distributed = alignment == 3;
        boolean scanningSlots = true;
        boolean firstRun = true;
        if (justified || useBreakVector) {
            positions = new Vector<>();
        }
        int reservedIndex = 0;
        while (node != null && scanningSlots) {
            long runStart = node.getStart(doc);
            long runEnd = runStart + ((CellRef) node).getCharCount();
            int first = (int) (text.start + runStart - start);
            boolean cjk = ((CellRef) node).isCjk();
            if (isObjectNode(node)) {
                if (!firstRun) {
                    slotCount++;
                    if (!justified && !useBreakVector) {
                        firstPosition = runStart;
                    } else if (reverse && node.getNext() == null) {
                        slotCount--;
                    } else {
                        positions.add(new Integer((int) (runStart - start)));
                    }
                } else {
                    if (reverse) {
                        slotCount++;
                        positions.add(new Integer((int) (runStart - start)));
                    }
                    lastPosition = runStart - 1L;
                    firstRun = false;
                }
                node = reverse ? node.getNext() : node.getPrevious();
                continue;
            }
            if (!firstRun || firstRun && index == -1) {
                index = (int) (runEnd - runStart + first - 1L);
                if (!firstRun && reverse && !((CellRef) node).isRightToLeft() && node.getNext() == null) {
                    index--;
                }
            }
            if (firstRun) {
                if ((!reverse || ((CellRef) node).isRightToLeft()) && text.charAt(index) == '\t') {
                    int stop = 0;
                    break;
                }
                lastPosition = runStart + index - first;
                firstRun = false;
            }
            boolean nextIsObject = isObjectNode(node.getNext());
            for (; index >= first; index--) {
                char ch = text.charAt(index);
                if (ch == '\t') {
                    scanningSlots = false;
                    break;
                }
                if (distributed && (nextIsObject || FontUtils.isSpaceChar(ch) || FontUtils.isCjkChar(ch, cjk))
                        || !distributed && !FontUtils.isCombiningMark(ch) && !FontLayoutUtil.isNonSpacing(ch)) {
                    slotCount++;
                    if (!justified && !useBreakVector) {
                        firstPosition = runStart + index - first;
                    } else {
                        positions.add(new Integer((int) (runStart + index - first - start)));
                    }
                    if (nextIsObject) {
                        nextIsObject = false;
                    }
                }
            }
            node = reverse ? node.getNext() : node.getPrevious();
        }
        if (slotCount <= 0) {
            if (distributed) {
                if (rtl) {
                    this.x += extra;
                }
            } else {
                this.x += extra / 2.0F;
            }
            if (spaceInfo.values == null) {
                spaceInfo = null;
            }
        } else {
            if (justified || useBreakVector) {
                int size = positions.size();
                spaceInfo.indices = new int[size];
                for (int i = 0; i < size; i++) {
                    spaceInfo.indices[i] = (Integer) positions.get(i);
                }
                positions.clear();
            } else {
                spaceInfo.indices = new int[2];
                spaceInfo.indices[0] = (int) (firstPosition - start);
                spaceInfo.indices[1] = (int) (lastPosition - start);
            }
            spaceInfo.threshold = extra / slotCount;
            float offset = 0.0F;
            LayoutNode item = getFirstChild();
            int reservedFlag = 1;
            boolean done = false;
            int reservedCount = 0;
            if (distributed) {
                while (item != null) {
                    if (done) {
                        item.setX(offset + item.getLeftInset());
                        offset += item.getExtent((byte) 0);
                        item = item.getNext();
                        continue;
                    }
                    long slots = 0L;
                    long runStart = item.getStart(doc);
                    long runEnd = runStart + ((CellRef) item).getCharCount();
                    boolean cjk = ((CellRef) item).isCjk();
                    int first = (int) (text.start + runStart - start);
                    long relativeStart = runStart - start;
                    int i = first;
                    int limit = (int) (first + runEnd - runStart);
                    while (i < limit) {
                        if (!isObjectNode(item)) {
                            char ch = text.charAt(i);
                            int position = (int) (relativeStart + i - first);
                            LayoutNode following = item.getNext();
                            boolean atBreak = i + 1 < limit ? false
                                    : !isObjectNode(following) ? format.getFlags(doc.getElementAt(runEnd)) > 0
                                            : ((CellRef) following).getBreakFlags() > 0;
                            if ((atBreak || FontUtils.isSpaceChar(ch) || FontUtils.isCjkChar(ch, cjk))
                                    && (!justified && !useBreakVector && position >= spaceInfo.indices[0]
                                            && position <= spaceInfo.indices[1]
                                            || (justified || useBreakVector) && isSpacePosition(position))) {
                                slots += 1L;
                                if (atBreak) {
                                    int marker = 0;
                                }
                            }
                            i++;
                            continue;
                        }
                        int position = (int) (relativeStart + i - first);
                        if (!justified && !useBreakVector && position >= spaceInfo.indices[0]
                                && position <= spaceInfo.indices[1]
                                || (justified || useBreakVector) && isSpacePosition(position)) {
                            slots += 1L;
                        }
                        break;
                    }
                    item.setX(offset + item.getLeftInset());
                    float added = slots * spaceInfo.threshold;
                    item.setWidth(item.getWidth() + added);
                    offset += item.getExtent((byte) 0);
                    if (!justified && !useBreakVector && relativeStart + (runEnd - runStart) > spaceInfo.indices[1]) {
                        done = true;
                    }
                    item = item.getNext();
                }
            } else {
                while (item != null) {
                    if (done) {
                        item.setX(offset + item.getLeftInset());
                        offset += item.getExtent((byte) 0);
                        item = item.getNext();
                        continue;
                    }
                    long runStart = item.getStart(doc);
                    long runEnd = runStart + ((CellRef) item).getCharCount();
                    int first = (int) (text.start + runStart - start);
                    boolean leadingBlank = false;
                    boolean trailingBlank = false;
                    boolean punctuationOnly = false;
                    boolean numeric = false;
                    int blankCount = 0;
                    int punctuationCount = 0;
                    char[] chars = text.getChars();
                    // a number followed by a paragraph end is not stretched
                    if (text.length() > 1 && String.valueOf(chars).indexOf(13) == text.length() - 1
                            && String.valueOf(String.copyValueOf(chars, 0, text.length() - 2)).matches("-?[0-9]+\\.?[0-9]*")) {
                        numeric = true;
                    }
                    int limit = (int) (runEnd - runStart + first);
                    for (int i = first; i < limit; i++) {
                        char ch = text.charAt(i);
                        if (ch == ' ' || ch == '\t') {
                            blankCount++;
                            if (i == 0) {
                                leadingBlank = true;
                            } else if (i == chars.length - 1) {
                                trailingBlank = true;
                            }
                        }
                        if (FontUtils.isPunctuation(ch)) {
                            punctuationCount++;
                            if (punctuationCount == chars.length - 1) {
                                punctuationOnly = true;
                            }
                        }
                    }
                    defaultFont = getFont2();
                    if (blankCount != 0 && (!trailingBlank || blankCount != 1) || punctuationCount != 0 || numeric) {
                        if (leadingBlank && blankCount == 1 && punctuationCount == 0 && defaultFont.kind != 7) {
                            item.setX(offset + extra);
                        } else if (leadingBlank && trailingBlank && blankCount == 2 && punctuationCount == 0) {
                            item.setX(offset + extra);
                        } else if (punctuationOnly && punctuationCount == 1) {
                            item.setX(offset + extra / 2.0F);
                        } else if (leadingBlank && blankCount == 1 && punctuationCount == 0 && defaultFont.kind == 7) {
                            item.setX(offset + extra / 2.0F);
                        } else {
                            item.setX(offset + item.getLeftInset());
                        }
                    } else {
                        item.setX(offset + extra / 2.0F);
                    }
                    long slots = 0L;
                    if (justified || useBreakVector) {
                        int runLimit = (int) (runEnd - runStart + first);
                        for (int i = first; i < runLimit; i++) {
                            text.charAt(i);
                            if (isSpacePosition((int) (runStart + i - first - start))) {
                                slots += 1L;
                                if (isObjectNode(item) || format.getFlags(item.getAnchorInfo()) > 0) {
                                    break;
                                }
                            }
                        }
                    } else {
                        long relativeStart = runStart - start;
                        runEnd -= start;
                        if (runEnd > spaceInfo.indices[0] && relativeStart <= spaceInfo.indices[1]) {
                            if (isObjectNode(item)) {
                                slots = 1L;
                            } else {
                                slots = Math.min(spaceInfo.indices[1] + 1, runEnd) - Math.max(spaceInfo.indices[0], relativeStart);
                            }
                        }
                    }
                    float added = slots * spaceInfo.threshold;
                    item.setWidth(item.getWidth() + (numeric ? 0.0F : added));
                    offset += item.getExtent((byte) 0);
                    if (!justified && !useBreakVector && runEnd >= spaceInfo.indices[1] + 1) {
                        done = true;
                    }
                    item = item.getNext();
                }
            }
            width += extra;
        }
        DecodedText.release(text);
        return breakRun;
    }

    /**
     * Returns the width of the trailing spaces of a line whose runs are stacked
     * vertically.
     */
    public float measureLeading(ShapeStyle shapeStyle) {
        DocumentModel doc = getDocument();
        long start = getStart(doc);
        boolean rtl = shapeStyle.writeDirection == 1;
        alignment = shapeStyle.lineStyle;
        int trailingCount = 0;
        float total = 0.0F;
        float used = (decorator != null ? decorator.getExtent() : 0.0F) + height;
        int spaceCount = 0;
        boolean reverse = rtl && justified;
        LayoutNode node = reverse ? getFirstChild() : getLastChild();
        int lastIndex = -1;
        DecodedText text = doc.getText(start, start + spanLength - start);
        boolean scanning = true;
        if (!shapeStyle.skipTrailingSpaces) {
            for (; node != null; node = reverse ? node.getNext() : node.getPrevious()) {
                if (((CellRef) node).isRightToLeft() != rtl || isObjectNode(node)) {
                    int stopIndex = -1;
                    return total;
                }
                long runStart = node.getStart(doc);
                long runEnd = node.getEnd(doc);
                int first = (int) (text.start + runStart - start);
                int index = (int) (runEnd - runStart + first - 1L);
                float spaceWidth = 0.0F;
                float ideographicWidth = 0.0F;
                float enWidth = 0.0F;
                float emWidth = 0.0F;
                if (node.kind() == 0) {
                    byte flags = ((TextRun) node).getScriptFlags();
                    if ((byte) (flags >> 4) == 0 && (byte) (flags & 0xf) == 0
                            && (node.getOrientation() == 3 || node.getOrientation() == 2)) {
                        spaceWidth = ((TextRun) node).getLineHeight(doc);
                    } else {
                        spaceWidth = ((TextRun) node).getSpaceWidth(kerningOn);
                        ideographicWidth = ((TextRun) node).getFontMetrics().glyphWidth('\u3000', ((CellRef) node).getFill(), true, 0);
                        enWidth = ((TextRun) node).getFontMetrics().glyphWidth('\u2002', ((CellRef) node).getFill(), true, 0);
                        emWidth = ((TextRun) node).getFontMetrics().glyphWidth('\u2003', ((CellRef) node).getFill(), true, 0);
                    }
                }
                for (; index >= first; index--) {
                    char ch = text.charAt(index);
                    if (ch == ' ') {
                        trailingCount++;
                        if (++spaceCount == 1 && node.kind() == 0) {
                            boolean joined = canJoin('\0', '\0', indent + index - text.start,
                                    ((TextRun) node).getFontMetrics().primaryFont.name);
                            total += ((TextRun) node).getSpaceWidth(joined);
                        } else {
                            total += spaceWidth;
                        }
                    } else if (ch == '\u2002') {
                        trailingCount++;
                        spaceCount++;
                        total += enWidth;
                    } else if (ch == '\u2003') {
                        trailingCount++;
                        spaceCount++;
                        total += emWidth;
                    } else if (ch == '\u3000') {
                        trailingCount++;
                        spaceCount++;
                        total += ideographicWidth;
                    } else if (ch != '\u000b' && ch != '\n' && ch != '\r') {
                        if (ch != '\f' && ch != '\u000e' && ch != '\u000f') {
                            scanning = false;
                            break;
                        }
                        spaceCount++;
                    } else {
                        spaceCount++;
                        ((CellRef) node).setTrailingGap(FrameConstants.MIN_DV);
                    }
                }
                if (!scanning) {
                    return total;
                }
            }
            return total;
        }
        return total;
    }

    /**
     * Like {@link #measureLeading(ShapeStyle)}, but always scans the line end.
     */
    public float measureTrailing(ShapeStyle shapeStyle) {
        DocumentModel doc = getDocument();
        long start = getStart(doc);
        int lastIndex = -1;
        DecodedText text = doc.getText(start, start + spanLength - start);
        boolean scanning = true;
        int spaceCount = 0;
        int trailingCount = 0;
        float total = 0.0F;
        boolean rtl = shapeStyle.writeDirection == 1;
        boolean reverse = rtl && justified;
        for (LayoutNode node = reverse ? getFirstChild() : getLastChild(); node != null;
                node = reverse ? node.getNext() : node.getPrevious()) {
            if (((CellRef) node).isRightToLeft() != rtl || isObjectNode(node)) {
                int stopIndex = -1;
                break;
            }
            long runStart = node.getStart(doc);
            long runEnd = runStart + ((CellRef) node).getCharCount();
            int first = (int) (text.start + runStart - start);
            int index = (int) (runEnd - runStart + first - 1L);
            float spaceWidth = 0.0F;
            float ideographicWidth = 0.0F;
            float enWidth = 0.0F;
            float emWidth = 0.0F;
            if (node.kind() == 0) {
                spaceWidth = ((TextRun) node).getSpaceWidth(kerningOn);
                ideographicWidth = ((TextRun) node).getFontMetrics().glyphWidth('\u3000', ((CellRef) node).getFill(), true, 0);
                enWidth = ((TextRun) node).getFontMetrics().glyphWidth('\u2002', ((CellRef) node).getFill(), true, 0);
                emWidth = ((TextRun) node).getFontMetrics().glyphWidth('\u2003', ((CellRef) node).getFill(), true, 0);
            }
            for (; index >= first; index--) {
                char ch = text.charAt(index);
                if (ch == ' ') {
                    trailingCount++;
                    if (++spaceCount == 1 && node.kind() == 0) {
                        boolean joined = canJoin('\0', '\0', indent + index - text.start,
                                ((TextRun) node).getFontMetrics().primaryFont.name);
                        total += ((TextRun) node).getSpaceWidth(joined);
                    } else {
                        total += spaceWidth;
                    }
                } else if (ch == '\u2002') {
                    trailingCount++;
                    spaceCount++;
                    total += enWidth;
                } else if (ch == '\u2003') {
                    trailingCount++;
                    spaceCount++;
                    total += emWidth;
                } else if (ch == '\u3000') {
                    trailingCount++;
                    spaceCount++;
                    total += ideographicWidth;
                } else if (ch != '\u000b' && ch != '\n' && ch != '\r') {
                    if (ch != '\f' && ch != '\u000e' && ch != '\u000f') {
                        scanning = false;
                        break;
                    }
                    spaceCount++;
                } else {
                    spaceCount++;
                    ((CellRef) node).setTrailingGap(FrameConstants.MIN_DV);
                }
            }
            if (!scanning) {
                return total;
            }
        }
        return total;
    }

    @Override
    public long getNextVisualOffset(long offset, boolean next, boolean leading, boolean[] state, boolean strict) {
        LayoutNode node = null;
        long found = offset;
        if (offset >= 0L) {
            DocumentModel doc = getDocument();
            long lineEnd = -1L;
            long lineStart = -1L;
            boolean searching = true;
            long limit = doc.clampOffset(offset);
            while (searching) {
                for (node = getFirstChild(); node != null; node = node.getNext()) {
                    long nodeStart = node.getStart(doc);
                    long nodeEnd = node.getEnd(doc);
                    if (nodeStart < offset && offset < nodeEnd || nodeStart == offset && !leading || offset == nodeEnd && leading) {
                        searching = false;
                        break;
                    }
                }
                if (node == null) {
                    if (lineEnd == -1L) {
                        lineEnd = getEnd(doc);
                        lineStart = getStart(doc);
                        if (offset >= lineStart && offset <= lineEnd && offset <= limit && (offset != limit || leading)
                                && (offset != lineStart || !leading) && (offset != lineEnd || leading)) {
                            if (offset == lineEnd && leading) {
                                offset -= 1L;
                            }
                            offset = leading ? doc.getNextOffset(offset) : doc.getPreviousOffset(offset);
                            continue;
                        }
                        break;
                    }
                    if (offset >= lineStart && offset <= lineEnd && offset <= limit && (offset != limit || leading)
                            && (offset != lineStart || !leading) && (offset != lineEnd || leading)) {
                        offset = leading ? doc.getNextOffset(offset - 1L) : doc.getPreviousOffset(offset);
                        continue;
                    }
                    break;
                }
            }
        } else if (offset == -1L) {
            node = orientation != 0 && orientation != 2 ? getFirstChild() : getLastChild();
        } else {
            node = orientation != 0 && orientation != 2 ? getLastChild() : getFirstChild();
        }
        while (node != null) {
            found = node.getNextVisualOffset(offset, next, leading, state, strict);
            if (found >= 0L) {
                break;
            }
            if (next) {
                node = orientation != 0 && orientation != 2 ? node.getPrevious() : node.getNext();
                offset = -2L;
                continue;
            }
            node = orientation != 0 && orientation != 2 ? node.getNext() : node.getPrevious();
            offset = -1L;
        }
        return found;
    }

    @Override
    public long getNextLogicalOffset(long offset, boolean next, boolean leading, boolean[] state, boolean strict) {
        DocumentModel doc = getDocument();
        if (offset == -1L) {
            state[0] = false;
            return getEnd(doc) - 1L;
        }
        if (offset == -2L) {
            if (spanLength == 1 && !strict) {
                state[0] = false;
                return getStart(doc);
            }
            state[0] = true;
            return getStart(doc) + 1L;
        }
        long found = offset;
        LayoutNode node = null;
        long lineEnd = -1L;
        long lineStart = -1L;
        boolean searching = true;
        long limit = doc.clampOffset(offset);
        while (searching) {
            for (node = getFirstChild(); node != null; node = node.getNext()) {
                long nodeStart = node.getStart(doc);
                long nodeEnd = node.getEnd(doc);
                if (nodeStart < offset && offset < nodeEnd || nodeStart == offset && !leading || offset == nodeEnd && leading) {
                    searching = false;
                    break;
                }
            }
            if (node != null) {
                continue;
            }
            if (lineEnd == -1L) {
                lineEnd = getEnd(doc);
                lineStart = getStart(doc);
                if (offset >= lineStart && offset <= lineEnd && offset <= limit && (offset != limit || leading)
                        && (offset != lineStart || !leading) && (offset != lineEnd || leading)) {
                    if (offset == lineEnd && leading) {
                        offset -= 1L;
                    }
                    offset = leading ? doc.getNextOffset(offset) : doc.getPreviousOffset(offset);
                    continue;
                }
                break;
            }
            if (offset < lineStart || offset > lineEnd || offset > limit || offset == limit && !leading
                    || offset == lineStart && leading || offset == lineEnd && !leading) {
                break;
            }
            offset = leading ? doc.getNextOffset(offset - 1L) : doc.getPreviousOffset(offset);
        }
        while (node != null) {
            found = node.getNextLogicalOffset(offset, next, leading, state, strict);
            if (found >= 0L) {
                break;
            }
            if (next) {
                offset = node.getEnd(doc);
                leading = false;
            } else {
                offset = node.getStart(doc);
                leading = true;
            }
            boolean retry = true;
            while (retry) {
                for (node = getFirstChild(); node != null; node = node.getNext()) {
                    long nodeStart = node.getStart(doc);
                    long nodeEnd = node.getEnd(doc);
                    if (nodeStart < offset && offset < nodeEnd || nodeStart == offset && !leading || offset == nodeEnd && leading) {
                        retry = false;
                        break;
                    }
                }
                if (node == null) {
                    if (lineEnd == -1L) {
                        lineEnd = getEnd(doc);
                        lineStart = getStart(doc);
                        if (offset >= lineStart && offset <= lineEnd && offset <= limit && (offset != limit || leading)
                                && (offset != lineStart || !leading) && (offset != lineEnd || leading)) {
                            if (offset == lineEnd && leading) {
                                offset -= 1L;
                            }
                            offset = leading ? doc.getNextOffset(offset) : doc.getPreviousOffset(offset);
                            continue;
                        }
                        break;
                    }
                    if (offset >= lineStart && offset <= lineEnd && offset <= limit && (offset != limit || leading)
                            && (offset != lineStart || !leading) && (offset != lineEnd || leading)) {
                        offset = leading ? doc.getNextOffset(offset - 1L) : doc.getPreviousOffset(offset);
                        continue;
                    }
                    break;
                }
            }
        }
        return found;
    }

    public float getContentWidth() {
        return contentWidth;
    }

    public BufferState getSpaceInfo() {
        return spaceInfo;
    }

    public void setSpaceInfo(BufferState spaceInfo) {
        this.spaceInfo = spaceInfo;
    }

    public void setKerningOn(boolean kerningOn) {
        this.kerningOn = kerningOn;
    }

    /**
     * Checks whether the two characters around the given position form a
     * kerning pair; missing characters are read from the document.
     */
    @Override
    public boolean canJoin(char previous, char next, int position, String fontName) {
        if (kerningOn && !FontUtils.isMonospaced(fontName)) {
            int relative;
            if (previous == '\0' && (relative = position - indent - 1) >= 0) {
                DocumentModel doc = getDocument();
                previous = doc.getCharAt(getStart(doc) + relative);
            }
            if (next == '\0') {
                DocumentModel doc = getDocument();
                if (getParagraphStart(doc) + position < getParagraphEnd(doc)) {
                    int following = position - indent + 1;
                    next = doc.getCharAt(getStart(doc) + following);
                } else {
                    next = ' ';
                }
            }
            if (FontUtils.isKerningPair(previous, next)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the extra justification width added at the given position.
     */
    @Override
    public float getCharWidth(int index) {
        if (spaceInfo != null && !invalid && spaceInfo.indices != null) {
            int position = index - indent;
            if ((!justified && !useBreakVector || !isSpacePosition(position))
                    && (justified || useBreakVector || position < spaceInfo.indices[0] || position > spaceInfo.indices[1])) {
                return 0.0F;
            }
            return spaceInfo.threshold;
        }
        return 0.0F;
    }

    /**
     * Returns the kerning between the two characters.
     */
    @Override
    public float measureChar(int index, char previous, char next, FillStyle style, TextFontMetrics metrics, boolean skip) {
        if (skip) {
            return 0.0F;
        }
        if (metrics.options.kerningDisabled) {
            return 0.0F;
        }
        return FontFileParseKit.getKerning(metrics.family, metrics.style, metrics.size, previous, next);
    }

    @Override
    public int getCharGlyph(int index) {
        if (spaceInfo != null && !invalid && spaceInfo.values != null) {
            int position = index - indent;
            int length = spaceInfo.values.length;
            for (int i = 0; i < length; i++) {
                if (position == (spaceInfo.values[i] & 0xffff)) {
                    return spaceInfo.values[i];
                }
            }
            return 0;
        }
        return 0;
    }

    @Override
    public int indexAtX(float x) {
        return 0;
    }

    @Override
    public void drawGlyph(FontConfig g, float x, float y, int glyph, byte type, short code, byte count, float offset,
            int yOffset) {}

    @Override
    public boolean isBreakable() {
        return true;
    }

    public void setAlignment(byte alignment) {
        this.alignment = alignment;
    }

    @Override
    public int getLength() {
        return alignment;
    }

    public void clearSpaceInfo() {
        spaceInfo = null;
    }

    protected void applyPadding(ParaStyle paraStyle, ShapeStyle shapeStyle, float maxHeight, float lineHeight,
            float spacing) {
        float padding = 0.0F;
        if (padding > 0.0F) {
            setBottomInset(getBottomInset() + padding);
        }
    }

    private void updateBoxes() {
        if (decorator != null) {
            decorator.setLocation(decorator.getX(), this.y + getFirstChild().getY());
        }
    }

    public synchronized void paintLine(FontConfig g, LayoutParams context, float x, float y, float scale,
            boolean highlight) {
        if (invalid) {
            return;
        }
        DocumentModel doc = getDocument();
        if (doc == null) {
            return;
        }
        Shape clip = g.getClip();
        Rectangle bounds = clip.getBounds();
        if (!layoutDone) {
            computeBoxes(this.x, this.y);
        }
        long start = getStart(doc);
        long end = getEnd(doc);
        float leadMargin = 0.0F;
        float trailMargin = 0.0F;
        LayoutNode parent = getParent();
        if (orientation != 0 && orientation != 1) {
            if (marginLeft < 0.0F || marginRight < 0.0F) {
                float origin = getOrigin((byte) 0);
                boolean firstLine = start == getParagraphStart(doc);
                boolean lastLine = end >= getParagraphEnd(doc);
                if (firstLine && orientation == 3 || lastLine && orientation == 2) {
                    leadMargin = parent.getLeftInset();
                }
                if (firstLine && orientation == 2 || lastLine && orientation == 3) {
                    trailMargin = parent.getRightInset();
                }
                g.clipRect((int) ((x + origin - leadMargin) * scale) - 1, bounds.y,
                        (int) ((x + origin + getExtent((byte) 0) + trailMargin) * scale)
                                - (int) ((x + origin - leadMargin) * scale) + 2, bounds.height);
            }
            if (maxExtent > 0.0F) {
                if (orientation == 2) {
                    g.clipRect(bounds.x, bounds.y, bounds.width, (int) ((y + this.y - getTopInset() + maxExtent) * scale) - bounds.y);
                } else {
                    g.clipRect(bounds.x, (int) ((y + this.y + getExtent((byte) 1) - maxExtent) * scale), bounds.width, (int) maxExtent);
                }
            }
        } else {
            if (marginTop < 0.0F || marginBottom < 0.0F) {
                float origin = getOrigin((byte) 1);
                if (start == getParagraphStart(doc)) {
                    leadMargin = parent.getTopInset();
                }
                if (end >= getParagraphEnd(doc)) {
                    trailMargin = parent.getBottomInset();
                }
                g.clipRect(bounds.x, (int) ((y + origin - leadMargin) * scale) - 1, bounds.width,
                        (int) ((y + origin + getExtent((byte) 1) + trailMargin) * scale)
                                - (int) ((y + origin - leadMargin) * scale) + 2);
            }
            if (maxExtent > 0.0F) {
                g.clipRect(bounds.x, bounds.y, (int) ((x + this.x - getLeftInset() + maxExtent) * scale) - bounds.x, bounds.height);
            }
        }
        paintBoxes(g, x, y, scale);
        super.paint(g, context, x, y, scale);
        float originX = getOrigin((byte) 0);
        Bounds area = Bounds.getShared();
        area.x = (int) originX;
        area.width = (int) (getExtent((byte) 0) + originX) - area.x;
        float originY = getOrigin((byte) 1);
        area.y = (int) originY;
        area.height = (int) (getExtent((byte) 1) - originY) - area.y;
        if (getComponent() != null) {
            ((TextEditor) getComponent()).getSelectionLayer().paint(g, start, end, area, this, x, y, scale);
        }
        area.flush();
        if (decorator != null) {
            decorator.paint(g, x, y, scale);
        }
        g.setClip(clip);
    }

    @Override
    public void paint(FontConfig g, LayoutParams context, float x, float y, float scale) {
        paintLine(g, context, x, y, scale, false);
    }

    @Override
    public void paintHighlight(FontConfig g, LayoutParams context, float x, float y, float scale) {
        paintLine(g, context, x, y, scale, true);
    }

    /**
     * Paints the border boxes computed by {@link #computeBoxes(float, float)}.
     */
    protected void paintBoxes(FontConfig g, float x, float y, float scale) {
        for (int i = 0; i < boxPaints.length; i++) {
            BoxPainter.fill(g, boxCoords[i * 4] + x + this.x, boxCoords[i * 4 + 1] + y + this.y, boxCoords[i * 4 + 2],
                    boxCoords[i * 4 + 3], scale, boxPaints[i]);
        }
    }

    /**
     * Computes the boxes and paints of the runs that have a background, clipped
     * to the space available to the line.
     */
    protected void computeBoxes(float x, float y) {
        int count = 0;
        for (LayoutNode node = getFirstChild(); node != null; node = node.getNext()) {
            if (node.getPaint2() != null) {
                count++;
            }
        }
        boxPaints = new Paint[count];
        boxCoords = new float[4 * count];
        int box = 0;
        LayoutNode node = getFirstChild();
        float offsetX = 0.0F;
        float offsetY = 0.0F;
        LayoutNode parent = getParent();
        Container2 container = getContainer();
        CharStyle charStyle = null;
        if (container != null) {
            charStyle = container.getBounds();
        }
        boolean wrap = charStyle == null || charStyle.wrapBoxes;
        for (; node != null; node = node.getNext()) {
            Paint paint = node.getPaint2();
            if (paint != null) {
                float verticalBorder = 0.0F;
                float horizontalBorder = 0.0F;
                float leftBorder = 0.0F;
                float topBorder = 0.0F;
                if (node.getHitInfo() != null) {
                    PooledFrameBorder border = (PooledFrameBorder) node.getHitInfo();
                    leftBorder += border.getLeft();
                    topBorder += border.getTop();
                    horizontalBorder += border.getLeft() + border.getRight();
                    verticalBorder += border.getTop() + border.getBottom();
                }
                if (node.getOrientation() != 0 && node.getOrientation() != 1) {
                    if (node.getOrientation() == 2 || node.getOrientation() == 3) {
                        boxPaints[box] = paint;
                        float topInset = node.getTopInset();
                        boxCoords[box * 4] = leftBorder;
                        boxCoords[box * 4 + 1] = node.getY() + topBorder - topInset;
                        boxCoords[box * 4 + 2] = width - horizontalBorder + 0.25F;
                        boxCoords[box * 4 + 3] = node.getHeight() - verticalBorder + topInset + node.getBottomInset();
                    }
                } else {
                    boxPaints[box] = paint;
                    float leftInset = node.getLeftInset();
                    boxCoords[box * 4] = node.getX() + leftBorder - leftInset;
                    boxCoords[box * 4 + 1] = topBorder;
                    boxCoords[box * 4 + 2] = node.getWidth() - horizontalBorder + leftInset + node.getRightInset();
                    boxCoords[box * 4 + 3] = height - verticalBorder + 0.25F;
                }
                if (getOrientation() != 0 && getOrientation() != 1) {
                    if (getOrientation() == 2) {
                        float limit = getHeight();
                        if (wrap) {
                            float parentLimit;
                            if (parent != null && parent.kind() == 2) {
                                if (maxExtent <= 0.0F) {
                                    parentLimit = parent.getParent().getHeight() - parent.getY();
                                } else {
                                    parentLimit = maxExtent;
                                }
                            } else {
                                parentLimit = parent.getHeight();
                            }
                            if (limit + getY() > parentLimit) {
                                float trailing = 0.0F;
                                if (kind() == 1) {
                                    trailing = getTrailingSpace();
                                }
                                limit = Math.max(parentLimit, limit + getY() - trailing) - getY();
                            }
                        } else if (kind() == 1) {
                            limit -= getTrailingSpace();
                        }
                        if (boxCoords[box * 4 + 1] + boxCoords[box * 4 + 3] > limit) {
                            float overflow = boxCoords[box * 4 + 1] + boxCoords[box * 4 + 3] - limit;
                            boxCoords[box * 4 + 3] = limit - boxCoords[box * 4 + 1];
                            boxCoords[box * 4 + 3] += LayoutUtils.computeOverflow(parent, node, orientation, null, overflow);
                            boxCoords[box * 4 + 3] -= verticalBorder;
                            if (boxCoords[box * 4 + 3] < 2.0F) {
                                boxCoords[box * 4 + 3] = 0.0F;
                            }
                        }
                    } else if (wrap) {
                        if (boxCoords[box * 4 + 1] + getY() < 0.0F) {
                            float overflow = Math.abs(boxCoords[box * 4 + 1] + getY());
                            boxCoords[box * 4 + 1] -= getY();
                            boxCoords[box * 4 + 3] += getY();
                            float extension = LayoutUtils.computeOverflow(parent, node, orientation, null, overflow);
                            boxCoords[box * 4 + 1] -= extension;
                            boxCoords[box * 4 + 3] += extension;
                            if (boxCoords[box * 4 + 3] < 2.0F) {
                                boxCoords[box * 4 + 3] = 0.0F;
                            }
                        }
                    } else if (kind() == 1) {
                        float trailing = getTrailingSpace();
                        if (boxCoords[box * 4 + 1] < trailing) {
                            float overflow = trailing - boxCoords[box * 4 + 1];
                            boxCoords[box * 4 + 3] -= trailing - boxCoords[box * 4 + 1];
                            boxCoords[box * 4 + 1] = trailing;
                            float extension = LayoutUtils.computeOverflow(parent, node, orientation, null, overflow);
                            boxCoords[box * 4 + 1] -= extension;
                            boxCoords[box * 4 + 3] += extension;
                        }
                    }
                } else {
                    float limit = getWidth();
                    if (wrap) {
                        float parentLimit;
                        if (parent != null && parent.kind() == 2) {
                            if (maxExtent <= 0.0F) {
                                parentLimit = parent.getParent().getWidth() - parent.getX();
                            } else {
                                parentLimit = maxExtent;
                            }
                        } else {
                            parentLimit = parent.getWidth();
                        }
                        if (limit + getX() > parentLimit) {
                            float trailing = 0.0F;
                            if (kind() == 1) {
                                trailing = getTrailingSpace();
                            }
                            limit = Math.max(parentLimit, limit + getX() - trailing) - getX();
                        }
                    } else if (kind() == 1) {
                        limit -= getTrailingSpace();
                    }
                    if (boxCoords[box * 4] + boxCoords[box * 4 + 2] > limit) {
                        float overflow = boxCoords[box * 4] + boxCoords[box * 4 + 2] - limit;
                        boxCoords[box * 4 + 2] = limit - boxCoords[box * 4];
                        boxCoords[box * 4 + 2] += LayoutUtils.computeOverflow(parent, node, orientation, null, overflow);
                        boxCoords[box * 4 + 2] -= horizontalBorder;
                        if (boxCoords[box * 4 + 2] < 2.0F) {
                            boxCoords[box * 4 + 2] = 0.0F;
                        }
                    }
                }
                box++;
            }
        }
    }

    @Override
    public boolean intersects(float areaX, float areaY, float areaWidth, float areaHeight) {
        float areaRight = areaWidth + areaX;
        float areaBottom = areaHeight + areaY;
        boolean stacked = orientation == 0 || orientation == 1;
        float left = this.x - marginLeft;
        float top = this.y - marginTop;
        float right = width + this.x + marginRight;
        float bottom = height + this.y + marginBottom;
        if (!stacked && FlagUtil.lessThan(left, areaRight, 2) && FlagUtil.lessThan(areaX, right, 2)
                || stacked && FlagUtil.lessThan(areaY, bottom, 2) && FlagUtil.lessThan(top, areaBottom, 2)) {
            return true;
        }
        return false;
    }

    /**
     * Paints the line without its decorator.
     */
    public void paintBase(FontConfig g, LayoutParams context, float x, float y, float scale) {
        super.paint(g, context, x, y, scale);
    }

    public void setDecorator(GlyphPainter decorator) {
        this.decorator = decorator;
    }

    @Override
    public LayoutNode getChildAtOffset(long offset, boolean leading) {
        DocumentModel doc = getDocument();
        long lineEnd = -1L;
        long lineStart = -1L;
        LayoutNode node = null;
        boolean searching = true;
        boolean relaxed = false;
        long limit = doc.clampOffset(offset);
        while (searching) {
            for (node = getFirstChild(); node != null; node = node.getNext()) {
                long nodeStart = node.getStart(doc);
                long nodeEnd = node.getEnd(doc);
                if (nodeStart < offset && offset < nodeEnd || nodeStart == offset && (!leading || relaxed)
                        || offset == nodeEnd && (leading || relaxed)) {
                    searching = false;
                    break;
                }
            }
            if (node == null) {
                if (!relaxed) {
                    relaxed = true;
                    continue;
                }
                if (lineEnd == -1L) {
                    lineEnd = getEnd(doc);
                    lineStart = getStart(doc);
                    if (offset >= lineStart && offset <= lineEnd && offset <= limit && (offset != limit || leading)
                            && (offset != lineStart || !leading) && (offset != lineEnd || leading)) {
                        if (offset == lineEnd && leading) {
                            offset -= 1L;
                        }
                        offset = leading ? doc.getNextOffset(offset) : doc.getPreviousOffset(offset);
                        continue;
                    }
                    return node;
                }
                if (offset >= lineStart && offset <= lineEnd && offset <= limit && (offset != limit || leading)
                        && (offset != lineStart || !leading) && (offset != lineEnd || leading)) {
                    offset = leading ? doc.getNextOffset(offset - 1L) : doc.getPreviousOffset(offset);
                    continue;
                }
                return node;
            }
        }
        return node;
    }

    public LayoutNode findChildAtStrict(long offset, boolean leading) {
        DocumentModel doc = getDocument();
        long lineEnd = -1L;
        long lineStart = -1L;
        LayoutNode node = null;
        boolean searching = true;
        boolean relaxed = false;
        long limit = doc.clampOffset(offset);
        while (searching) {
            for (node = getFirstChild(); node != null; node = node.getNext()) {
                long nodeStart = node.getStart(doc);
                long nodeEnd = node.getEnd(doc);
                if (nodeStart < offset && offset < nodeEnd || nodeStart == offset && !leading
                        || offset == nodeEnd && (leading || relaxed)) {
                    searching = false;
                    break;
                }
            }
            if (node == null) {
                if (!relaxed) {
                    relaxed = true;
                    continue;
                }
                if (lineEnd == -1L) {
                    lineEnd = getEnd(doc);
                    lineStart = getStart(doc);
                    if (offset >= lineStart && offset <= lineEnd && offset <= limit && (offset != limit || leading)
                            && (offset != lineStart || !leading) && (offset != lineEnd || leading)) {
                        if (offset == lineEnd && leading) {
                            offset -= 1L;
                        }
                        offset = leading ? doc.getNextOffset(offset) : doc.getPreviousOffset(offset);
                        continue;
                    }
                    return node;
                }
                if (offset >= lineStart && offset <= lineEnd && offset <= limit && (offset != limit || leading)
                        && (offset != lineStart || !leading) && (offset != lineEnd || leading)) {
                    offset = leading ? doc.getNextOffset(offset - 1L) : doc.getPreviousOffset(offset);
                    continue;
                }
                return node;
            }
        }
        return node;
    }

    public LayoutNode findItemAtOffset(DocumentModel doc, long offset, boolean leading) {
        Object match = null;
        LayoutNode node;
        for (node = getFirstChild(); node != null; node = node.getNext()) {
            long nodeStart = node.getStart(doc);
            long nodeEnd = node.getEnd(doc);
            if (nodeStart < offset && offset < nodeEnd || nodeStart == offset && !leading || offset == nodeEnd && leading) {
                break;
            }
        }
        return node;
    }

    @Override
    public synchronized Bounds getCaretBounds(long offset, boolean leading, Bounds bounds) {
        LayoutNode child = getChildAtOffset(offset, leading);
        if (child == null) {
            return bounds;
        }
        Bounds result = child.getCaretBounds(offset, leading, bounds);
        if (orientation != 0 && orientation != 1) {
            result.x = this.x;
            result.y += this.y;
            result.width = width;
        } else {
            result.x += this.x;
            result.y = this.y;
            result.height = height;
        }
        return result;
    }

    @Override
    public synchronized long hitTest(float px, float py, boolean[] state, boolean strict) {
        float localX = px - this.x;
        float localY = py - this.y;
        float lineWidth = this.width;
        float lineHeight = this.height;
        Object match = null;
        LayoutNode node;
        if (orientation != 0 && orientation != 1) {
            if (orientation == 2) {
                LayoutNode candidate;
                if (localY <= 0.0F) {
                    candidate = getFirstChild();
                } else if (!(localY > lineHeight)) {
                    candidate = getFirstChild();
                    float offset = 0.0F;
                    for (; candidate != null; candidate = candidate.getNext()) {
                        float extent = candidate.getHeight() + candidate.getTopInset() + candidate.getBottomInset();
                        if (localY < offset + extent) {
                            break;
                        }
                        offset += extent;
                    }
                } else {
                    candidate = getLastChild();
                }
                node = candidate != null ? candidate : getLastChild();
            } else {
                LayoutNode candidate;
                if (localY <= 0.0F) {
                    candidate = getLastChild();
                } else if (!(localY > lineHeight)) {
                    candidate = getFirstChild();
                    float offset = lineHeight;
                    for (; candidate != null; candidate = candidate.getNext()) {
                        offset -= candidate.getHeight() + candidate.getTopInset() + candidate.getBottomInset();
                        if (localY >= offset) {
                            break;
                        }
                    }
                } else {
                    candidate = getFirstChild();
                }
                node = candidate != null ? candidate : getFirstChild();
            }
        } else if (localX <= 0.0F) {
            node = getFirstChild();
        } else if (!(localX > lineWidth)) {
            LayoutNode candidate = getFirstChild();
            float offset = 0.0F;
            for (; candidate != null; candidate = candidate.getNext()) {
                float extent = candidate.getWidth() + candidate.getLeftInset() + candidate.getRightInset();
                if (localX < offset + extent) {
                    break;
                }
                offset += extent;
            }
            node = candidate != null ? candidate : getLastChild();
        } else {
            node = getLastChild();
        }
        if (node == null) {
            return 0L;
        }
        return node.hitTest(localX, localY, state, strict);
    }

    public int getIndent() {
        return indent;
    }

    /**
     * Computes the script scale and offset of the runs from {@code first} to
     * {@code last}.
     */
    public void adjustGlyphSizes(DocumentModel doc, LayoutNode first, LayoutNode last) {
        boolean nested = first instanceof NestedRun && last instanceof NestedRun;
        float weightedRise = 0.0F;
        float totalExtent = 0.0F;
        float maxDrop = 0.0F;
        float maxMargin = 0.0F;
        LayoutNode head = first;
        if (first == null) {
            return;
        }
        FillStyle firstStyle = ((CellRef) first).getFill();
        CompositeFontMetrics firstMetrics = ((TextRun) first).getFontMetrics();
        boolean hasNormal = false;
        boolean superscript = false;
        boolean hasUnshifted = false;
        boolean shifted = false;
        int reserved = 0;
        short parentOrientation = getParent().getOrientation();
        float scriptRatio = 1.0F;
        boolean reversed = false;
        boolean punctuation = false;
        boolean firstMatch = true;
        for (; first != null; first = first.getNext()) {
            CellRef run = (CellRef) first;
            if (run.kind() == 0) {
                punctuation = ((TextRun) run).isPunctuation();
            }
            FillStyle style = run.getFill();
            CompositeFontMetrics metrics = ((TextRun) run).getFontMetrics();
            int fontStyle = metrics.primaryFont.style;
            float baseSize = firstMetrics.primaryFont.size;
            float scale = 1.0F;
            float dropScale = 1.0F;
            float extent = first.getExtent((byte) 0);
            superscript = style.mode == 1;
            boolean subscript = style.mode == 2;
            shifted = style.shift > 0.0F;
            if (style.mode == 0) {
                hasNormal = true;
            } else if (metrics.primaryFont.size < 50.0F) {
                scale = 0.5F;
            }
            if (subscript) {
                dropScale = 2.0F;
            }
            if (style.shift == 0.0F) {
                hasUnshifted = true;
            }
            if (style.emphasis > 1 && !punctuation) {
                float rise = metrics.getScriptRise(style);
                float drop = metrics.getScriptDrop(style);
                weightedRise += rise * extent * scale;
                if (drop > rise * 0.24F) {
                    drop /= 2.0F;
                }
                maxDrop = Math.max(maxDrop, drop * dropScale);
                totalExtent += extent;
            }
            maxMargin = Math.max(maxMargin, run.getEastAsianMargin());
            float ratio = metrics.getScriptDrop(style) * 16.0F / baseSize;
            if (ratio > 1.1359F && ratio < 1.1361F && firstMatch) {
                maxMargin *= 1.7F;
                firstMatch = false;
            }
            if (style.mode != 0) {
                if (run.kind() == 0) {
                    reversed ^= ((TextRun) run).hasReverseBaseline();
                }
                scriptRatio = Math.min(FontFileParseKit.getScriptData(metrics.secondaryFont.name, fontStyle)[3],
                        FontFileParseKit.getScriptData(metrics.primaryFont.name, fontStyle)[3]);
            }
            if (first.equals(last)) {
                break;
            }
        }
        float riseScale = weightedRise / totalExtent;
        if (superscript && !hasNormal) {
            riseScale *= 0.5F;
            float size = firstMetrics.primaryFont.size;
            if (parentOrientation == 2) {
                if (reversed) {
                    maxDrop -= size * scriptRatio * 2.5F;
                } else {
                    maxDrop -= size * scriptRatio * 2.0F;
                }
            } else if (parentOrientation == 0) {
                maxDrop -= size * 0.4F;
            } else {
                maxDrop += size * 0.45F;
            }
        }
        if (shifted && !hasUnshifted) {
            if (parentOrientation != 1) {
                maxDrop -= firstStyle.shift / 0.55F;
            } else {
                maxDrop += firstStyle.shift / 0.55F;
            }
        }
        float offset = maxDrop + maxMargin * 0.6F;
        for (LayoutNode node = head; node != null; node = node.getNext()) {
            CellRef run = (CellRef) node;
            run.setScriptScale(riseScale / 14.25F);
            run.setScriptOffset(offset * 0.5F * (nested ? 0.5F : 1.0F));
            if (node.equals(last)) {
                break;
            }
        }
    }

    private void layoutVertical(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, short lineVertical) {
        DocumentModel doc = getDocument();
        CellRef run = (CellRef) getFirstChild();
        float maxLead = 0.0F;
        float maxTrail = 0.0F;
        height = 0.0F;
        float annotation = 0.0F;
        int reserved = 0;
        float maxExtentWidth = 0.0F;
        boolean multiAnnotation = false;
        boolean vertical = charStyle.direction == 1;
        byte fill = shapeStyle.fillStyle;
        if ((paraStyle.layoutMode == 1 || paraStyle.layoutMode == 5) && fill == 4) {
            fill = 1;
        }
        switch (fill) {
            case 1:
                {
                    while (run != null) {
                        if (!run.isVisible()) {
                            if (run.getCharClass() != 2 || run.kind() == 0 && !((TextRun) run).isPunctuation()) {
                                height += run.getExtent((byte) 1);
                            }
                            run = (CellRef) run.getNext();
                            continue;
                        }
                        if (run.kind() == 0) {
                            ((TextRun) run).prepareMetrics(doc);
                        }
                        float runHeight = vertical && (run.getFontFlags() & 0x10) != 0 ? run.getDescentValue(doc)
                                : run.getAscentValue(doc);
                        height += run.getExtent((byte) 1);
                        float shift = run.getBaselineShift();
                        float leadExt = run.getExtension(true);
                        float trailExt = run.getExtension(false);
                        if (run.kind() != 22) {
                            maxExtentWidth = Math.max(maxExtentWidth, runHeight + leadExt + trailExt);
                        }
                        float lead = runHeight / 2.0F + leadExt;
                        float trail = runHeight / 2.0F + trailExt;
                        float shiftedLead = lead + shift;
                        float shiftedTrail = trail - shift;
                        if (shiftedLead > maxLead) {
                            maxLead = shiftedLead;
                        }
                        if (shiftedTrail > maxTrail) {
                            maxTrail = shiftedTrail;
                        }
                        int level = run.getFill().annotationLevel;
                        if (level > 0) {
                            multiAnnotation = level > 1;
                            annotation = Math.max(runHeight / 3.6F, annotation);
                        }
                        run = (CellRef) run.getNext();
                    }
                    contentWidth = maxLead;
                    width = maxLead + maxTrail;
                    CellRef item = (CellRef) getFirstChild();
                    if (lineVertical == 0) {
                        for (; item != null; item = (CellRef) item.getNext()) {
                            if (multiAnnotation) {
                                item.setX(annotation + maxLead - item.getAscentValue(doc) / 2.0F - item.getBaselineShift());
                            } else {
                                item.setX(maxLead - item.getAscentValue(doc) / 2.0F - item.getBaselineShift());
                            }
                        }
                        break;
                    }
                    for (; item != null; item = (CellRef) item.getNext()) {
                        if (multiAnnotation) {
                            item.setX(width - (annotation + maxLead + item.getAscentValue(doc) / 2.0F - item.getBaselineShift()));
                        } else {
                            item.setX(width - (maxLead + item.getAscentValue(doc) / 2.0F - item.getBaselineShift())
                                    - (item.getDescentValue(doc) - item.getAscentValue(doc)) * 0.75F);
                        }
                    }
                    break;
                }
            case 2:
            case 4:
                {
                    while (run != null) {
                        if (!run.isVisible()) {
                            if (run.getCharClass() != 2 || run.kind() == 0 && !((TextRun) run).isPunctuation()) {
                                height += run.getExtent((byte) 1);
                            }
                            run = (CellRef) run.getNext();
                            continue;
                        }
                        if (run.kind() == 50) {
                            ((TextRun) run).prepareMetrics(doc);
                        }
                        float ascent;
                        float descent;
                        float runHeight;
                        if (run.kind() == 50 && vertical && (run.getFontFlags() & 0x10) != 0) {
                            float[] extents = ((TextRun) run).getVerticalExtents();
                            ascent = extents[0];
                            float margin = extents[1];
                            descent = run.getCharClass() == 1 ? 0.0F : margin;
                            runHeight = ascent + descent;
                        } else {
                            runHeight = run.getAscentValue(doc);
                            float margin = vertical && (run.getFontFlags() & 0x10) != 0 ? run.getEastAsianMargin() : 0.0F;
                            ascent = runHeight * run.getBaselineRatio(1) + 0.4F * margin;
                            descent = runHeight + margin - ascent;
                            if (margin != 0.0F) {
                                runHeight = run.getDescentValue(doc);
                            }
                        }
                        height += run.getExtent((byte) 1);
                        float shift = run.getBaselineShift();
                        float leadExt = run.getExtension(true);
                        float trailExt = run.getExtension(false);
                        if (run.kind() != 22) {
                            maxExtentWidth = Math.max(maxExtentWidth, runHeight + leadExt + trailExt);
                        }
                        float lead = ascent + shift;
                        float trail = descent - shift;
                        if (lead + leadExt > maxLead) {
                            maxLead = lead + leadExt;
                        }
                        if (trail + trailExt > maxTrail) {
                            maxTrail = trail + trailExt;
                        }
                        if (run.getFill().annotationLevel > 0) {
                            annotation = Math.max(runHeight / 3.6F, annotation);
                        }
                        run = (CellRef) run.getNext();
                    }
                    contentWidth = maxLead;
                    width = maxLead + maxTrail;
                    CellRef item = (CellRef) getFirstChild();
                    if (lineVertical == 0) {
                        for (; item != null; item = (CellRef) item.getNext()) {
                            item.setX(maxLead - item.getAscentValue(doc) * item.getBaselineRatio(1) - item.getBaselineShift());
                        }
                        break;
                    }
                    for (; item != null; item = (CellRef) item.getNext()) {
                        float ascent = item.getAscentValue(doc) * item.getBaselineRatio(1);
                        item.setX(width - (maxLead - ascent - item.getBaselineShift() + item.getAscentValue(doc)));
                    }
                    break;
                }
            default:
                break;
        }
        applyVerticalAlignment(paraStyle, shapeStyle, lineVertical, maxExtentWidth, width, annotation);
    }

    protected void alignVertical(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, float available,
            short lineVertical) {
        float startY = this.y;
        CellRef breakRun = breakVertical(charStyle, paraStyle, shapeStyle, available);
        if (breakRun != null) {
            LayoutNode node = getParent();
            while (node != null) {
                if (node.kind() != 3) {
                    node = node.getParent();
                    continue;
                }
                if (node.getParent().kind() == 29) {
                    node = null;
                } else {
                    node = getParent();
                }
                break;
            }
            if (node != null) {
                boolean leading;
                if (lineVertical == 1) {
                    leading = shapeStyle.writeDirection == 1;
                } else {
                    leading = shapeStyle.writeDirection == 0;
                }
                float lineY = this.y;
                float limit;
                if (node.kind() == 2) {
                    lineY += node.getY();
                    limit = node.getParent().getHeight();
                } else {
                    limit = node.getHeight();
                }
                float space = limit - FrameConstants.MIN_DV;
                float gap = leading ? lineY : space - lineY - height;
                breakRun.setTrailingGap(gap > 0.0F ? gap : 0.0F);
            }
        }
        if (lineVertical == 0) {
            LayoutNode node = getFirstChild();
            float lineHeight = getHeight();
            float offset = 0.0F;
            for (; node != null; node = node.getNext()) {
                offset += node.getExtent((byte) 1);
                node.setY(lineHeight - offset + node.getTopInset());
            }
        }
        setTopInset(this.y - startY);
    }

    /**
     * Vertical counterpart of the horizontal justification: measures the
     * trailing spaces, applies the alignment and spreads the extra space.
     *
     * @return the run holding a trailing break character, or null
     */
    private CellRef breakVertical(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, float available) {
        DocumentModel doc = getDocument();
        long start = getStart(doc);
        CellFormat format = doc.getEditor();
        boolean rtl = shapeStyle.writeDirection == 1;
        boolean topDown = orientation == 2;
        alignment = shapeStyle.lineStyle;
        int trailingCount = 0;
        float trailingWidth = 0.0F;
        float extraTrailing = 0.0F;
        float used = (decorator != null ? decorator.getExtent() : 0.0F) + height;
        int spaceCount = 0;
        boolean reverse = rtl && justified;
        LayoutNode node = reverse ? getFirstChild() : getLastChild();
        int index = -1;
        long end = start + spanLength;
        DecodedText text = doc.getText(start, end - start);
        long lastPosition = 0L;
        long firstPosition = 0L;
        boolean scanning = true;
        CellRef breakRun = null;
        if (!shapeStyle.skipTrailingSpaces) {
            for (; node != null; node = reverse ? node.getNext() : node.getPrevious()) {
                if (((CellRef) node).isRightToLeft() != rtl || isObjectNode(node)) {
                    index = -1;
                    break;
                }
                long runStart = node.getStart(doc);
                long runEnd = node.getEnd(doc);
                int first = (int) (text.start + runStart - start);
                index = (int) (runEnd - runStart + first - 1L);
                float spaceWidth = 0.0F;
                float ideographicWidth = 0.0F;
                float enWidth = 0.0F;
                float emWidth = 0.0F;
                if (node.kind() == 0) {
                    useBreakVector = ((TextRun) node).getJustifyType() == 3 ? true : useBreakVector;
                    byte flags = ((TextRun) node).getScriptFlags();
                    if ((byte) (flags >> 4) == 0 && (byte) (flags & 0xf) == 0
                            && (node.getOrientation() == 3 || node.getOrientation() == 2)) {
                        spaceWidth = ((TextRun) node).getLineHeight(doc);
                    } else {
                        spaceWidth = ((TextRun) node).getSpaceWidth(kerningOn);
                        ideographicWidth = ((TextRun) node).getFontMetrics().glyphWidth('\u3000', ((CellRef) node).getFill(), true, 0);
                        enWidth = ((TextRun) node).getFontMetrics().glyphWidth('\u2002', ((CellRef) node).getFill(), true, 0);
                        emWidth = ((TextRun) node).getFontMetrics().glyphWidth('\u2003', ((CellRef) node).getFill(), true, 0);
                    }
                }
                for (; index >= first; index--) {
                    char ch = text.charAt(index);
                    if (ch == ' ') {
                        trailingCount++;
                        if (++spaceCount == 1 && node.kind() == 0) {
                            boolean joined = canJoin('\0', '\0', indent + index - text.start,
                                    ((TextRun) node).getFontMetrics().primaryFont.name);
                            trailingWidth += ((TextRun) node).getSpaceWidth(joined);
                        } else {
                            trailingWidth += spaceWidth;
                        }
                    } else if (ch == '\u2002') {
                        trailingCount++;
                        spaceCount++;
                        trailingWidth += enWidth;
                    } else if (ch == '\u2003') {
                        trailingCount++;
                        spaceCount++;
                        trailingWidth += emWidth;
                    } else if (ch == '\u3000') {
                        trailingCount++;
                        spaceCount++;
                        trailingWidth += ideographicWidth;
                    } else if (ch != '\u000b' && ch != '\n' && ch != '\r') {
                        if (ch != '\f' && ch != '\u000e' && ch != '\u000f') {
                            scanning = false;
                            break;
                        }
                        spaceCount++;
                        breakRun = (CellRef) node;
                    } else {
                        spaceCount++;
                        ((CellRef) node).setTrailingGap(FrameConstants.MIN_DV);
                    }
                }
                if (!scanning) {
                    break;
                }
            }
        }
        trailingSpace = trailingWidth + extraTrailing;
        if (topDown) {
            if (!rtl && shapeStyle.lineStyle == 0) {
                return breakRun;
            }
            if (rtl && shapeStyle.lineStyle == 2) {
                setY(available - height);
                return breakRun;
            }
        } else if (!rtl) {
            setY(available - height);
            if (shapeStyle.lineStyle == 0) {
                return breakRun;
            }
        } else {
            setY(getTopInset());
            if (shapeStyle.lineStyle == 2) {
                return breakRun;
            }
        }
        float extra;
        if (topDown) {
            if (alignment == 0) {
                this.y = -(trailingWidth + extraTrailing);
                spaceInfo = null;
                DecodedText.release(text);
                return breakRun;
            }
            extra = available - used + trailingWidth + extraTrailing;
            if (extra <= 0.0F) {
                return breakRun;
            }
            if (alignment == 2) {
                this.y += extra;
                spaceInfo = null;
                DecodedText.release(text);
                return breakRun;
            }
            if (alignment == 1) {
                if (!rtl) {
                    this.y += extra / 2.0F;
                } else {
                    this.y = extra / 2.0F - (trailingWidth + extraTrailing);
                }
                spaceInfo = null;
                DecodedText.release(text);
                return breakRun;
            }
            if (rtl) {
                this.y = -(trailingWidth + extraTrailing);
            }
            if (alignment == 3) {
                char last = text.last();
                char previous;
                if ((last == '\n' || last == '\r' || last == '\u000b' || last == '\u000f' || last == '\f'
                        || last == '\f' && (text.length <= 2 || (previous = text.charAt(text.start + text.length - 2)) == '\n' || previous == '\r'))
                        && findItemAtOffset(doc, end, true) != null) {
                    if (rtl) {
                        this.y = available - height;
                    }
                    spaceInfo = null;
                    DecodedText.release(text);
                    return breakRun;
                }
            }
        } else {
            if (alignment == 2) {
                this.y = -(trailingWidth + extraTrailing);
                spaceInfo = null;
                DecodedText.release(text);
                return breakRun;
            }
            extra = available - used + trailingWidth + extraTrailing;
            if (extra <= 0.0F) {
                return breakRun;
            }
            if (alignment == 0) {
                this.y += extra;
                spaceInfo = null;
                DecodedText.release(text);
                return breakRun;
            }
            if (alignment == 1) {
                if (rtl) {
                    this.y += extra / 2.0F;
                } else {
                    this.y = extra / 2.0F - (trailingWidth + extraTrailing);
                }
                spaceInfo = null;
                DecodedText.release(text);
                return breakRun;
            }
            if (!rtl) {
                this.y = -(trailingWidth + extraTrailing);
            }
            if (alignment == 3) {
                char last = text.last();
                char previous;
                if ((last == '\n' || last == '\r' || last == '\u000b' || last == '\u000f' || last == '\f'
                        || last == '\f' && (text.length <= 2 || (previous = text.charAt(text.start + text.length - 2)) == '\n' || previous == '\r'))
                        && findItemAtOffset(doc, end, true) != null) {
                    if (!rtl) {
                        this.y = available - height;
                    }
                    spaceInfo = null;
                    DecodedText.release(text);
                    return breakRun;
                }
            }
        }
        int minimumGap = 3;
        if (extra < 3.0F) {
            spaceInfo = null;
            DecodedText.release(text);
            return breakRun;
        }
        if (spaceInfo == null) {
            spaceInfo = new BufferState();
        } else {
            spaceInfo.threshold = 0.0F;
            spaceInfo.values = null;
            spaceInfo.indices = null;
        }
        if (justified || useBreakVector) {
            if (charStyle.bidiJustify) {
                extra = distributeKashida(doc, extra, spaceInfo, (byte) 1, shapeStyle);
            }
            if (extra < 3.0F) {
                DecodedText.release(text);
                return breakRun;
            }
        }
        int slotCount = 0;
        Vector positions = null;
        boolean distributed = alignment == 3;
        boolean scanningSlots = true;
        boolean firstRun = true;
        if (justified || useBreakVector) {
            positions = new Vector<>();
        }
        int reservedIndex = 0;
        while (node != null && scanningSlots) {
            long runStart = node.getStart(doc);
            long runEnd = node.getEnd(doc);
            int first = (int) (text.start + runStart - start);
            boolean cjk = ((CellRef) node).isCjk();
            if (isObjectNode(node)) {
                if (!firstRun) {
                    slotCount++;
                    if (!justified && !useBreakVector) {
                        firstPosition = runStart;
                    } else if (reverse && node.getNext() == null) {
                        slotCount--;
                    } else {
                        positions.add(new Integer((int) (runStart - start)));
                    }
                } else {
                    if (reverse) {
                        slotCount++;
                        positions.add(new Integer((int) (runStart - start)));
                    }
                    lastPosition = runStart - 1L;
                    firstRun = false;
                }
                node = reverse ? node.getNext() : node.getPrevious();
                continue;
            }
            if (!firstRun || firstRun && index == -1) {
                index = (int) (runEnd - runStart + first - 1L);
                if (!firstRun && reverse && !((CellRef) node).isRightToLeft() && node.getNext() == null) {
                    index--;
                }
            }
            if (firstRun) {
                if ((!reverse || ((CellRef) node).isRightToLeft()) && text.charAt(index) == '\t') {
                    int stop = 0;
                    break;
                }
                lastPosition = runStart + index - first;
                firstRun = false;
            }
            boolean nextIsObject = isObjectNode(node.getNext());
            for (; index >= first; index--) {
                char ch = text.charAt(index);
                if (ch == '\t') {
                    scanningSlots = false;
                    break;
                }
                if (distributed && (nextIsObject || FontUtils.isSpaceChar(ch) || FontUtils.isCjkChar(ch, cjk))
                        || !distributed && !FontUtils.isCombiningMark(ch) && !FontLayoutUtil.isNonSpacing(ch)) {
                    slotCount++;
                    if (!justified && !useBreakVector) {
                        firstPosition = runStart + index - first;
                    } else {
                        positions.add(new Integer((int) (runStart + index - first - start)));
                    }
                    if (nextIsObject) {
                        nextIsObject = false;
                    }
                }
            }
            node = reverse ? node.getNext() : node.getPrevious();
        }
        if (slotCount <= 0) {
            if (distributed) {
                if (rtl && topDown || !rtl && !topDown) {
                    this.y += extra;
                }
            } else {
                this.y += extra / 2.0F;
            }
            if (spaceInfo.values == null) {
                spaceInfo = null;
            }
        } else {
            if (justified || useBreakVector) {
                int size = positions.size();
                spaceInfo.indices = new int[size];
                for (int i = 0; i < size; i++) {
                    spaceInfo.indices[i] = (Integer) positions.get(i);
                }
                positions.clear();
            } else {
                spaceInfo.indices = new int[2];
                spaceInfo.indices[0] = (int) (firstPosition - start);
                spaceInfo.indices[1] = (int) (lastPosition - start);
            }
            spaceInfo.threshold = extra / slotCount;
            float offset = 0.0F;
            LayoutNode item = getFirstChild();
            boolean done = false;
            int reservedCount = 0;
            if (distributed) {
                while (item != null) {
                    if (done) {
                        item.setY(offset + item.getTopInset());
                        offset += item.getExtent((byte) 1);
                        item = item.getNext();
                        continue;
                    }
                    long slots = 0L;
                    long runStart = item.getStart(doc);
                    long runEnd = item.getEnd(doc);
                    int first = (int) (text.start + runStart - start);
                    boolean cjk = ((CellRef) item).isCjk();
                    long relativeStart = runStart - start;
                    int i = first;
                    int limit = (int) (runEnd - runStart + first);
                    while (i < limit) {
                        if (!isObjectNode(item)) {
                            char ch = text.charAt(i);
                            int position = (int) (relativeStart + i - first);
                            boolean atBreak = i + 1 < limit ? false
                                    : isObjectNode(item.getNext()) || format.getFlags(doc.getElementAt(runEnd)) > 0;
                            if ((atBreak || FontUtils.isSpaceChar(ch) || FontUtils.isCjkChar(ch, cjk))
                                    && (!justified && !useBreakVector && position >= spaceInfo.indices[0]
                                            && position <= spaceInfo.indices[1]
                                            || (justified || useBreakVector) && isSpacePosition(position))) {
                                slots += 1L;
                                if (atBreak) {
                                    int marker = 0;
                                }
                            }
                            i++;
                            continue;
                        }
                        int position = (int) (relativeStart + i - first);
                        if (!justified && !useBreakVector && position >= spaceInfo.indices[0]
                                && position <= spaceInfo.indices[1]
                                || (justified || useBreakVector) && isSpacePosition(position)) {
                            slots += 1L;
                        }
                        break;
                    }
                    item.setY(offset + item.getTopInset());
                    float added = slots * spaceInfo.threshold;
                    if (!topDown && item.kind() == 22) {
                        item.setTopInset(added);
                    } else {
                        item.setHeight(item.getHeight() + added);
                    }
                    offset += item.getExtent((byte) 1);
                    if (!justified && !useBreakVector && relativeStart + (runEnd - runStart) > spaceInfo.indices[1]) {
                        done = true;
                    }
                    item = item.getNext();
                }
            } else {
                while (item != null) {
                    ((CellRef) item).isRightToLeft();
                    if (done) {
                        item.setY(offset + item.getTopInset());
                        offset += item.getExtent((byte) 1);
                        item = item.getNext();
                        continue;
                    }
                    long runStart = item.getStart(doc);
                    long runEnd = item.getEnd(doc);
                    int first = (int) (text.start + runStart - start);
                    item.setY(offset + item.getTopInset());
                    long slots = 0L;
                    if (justified || useBreakVector) {
                        int limit = (int) (runEnd - runStart + first);
                        for (int i = first; i < limit; i++) {
                            text.charAt(i);
                            if (isSpacePosition((int) (runStart + i - first - start))) {
                                slots += 1L;
                                if (isObjectNode(item)) {
                                    break;
                                }
                            }
                        }
                    } else {
                        long relativeStart = runStart - start;
                        runEnd -= start;
                        if (runEnd > spaceInfo.indices[0] && relativeStart <= spaceInfo.indices[1]) {
                            if (isObjectNode(item)) {
                                slots = 1L;
                            } else {
                                slots = Math.min(spaceInfo.indices[1] + 1, runEnd) - Math.max(spaceInfo.indices[0], relativeStart);
                            }
                        }
                    }
                    float added = slots * spaceInfo.threshold;
                    item.setHeight(item.getHeight() + added);
                    offset += item.getExtent((byte) 1);
                    if (!justified && !useBreakVector && runEnd >= spaceInfo.indices[1] + 1) {
                        done = true;
                    }
                    item = item.getNext();
                }
            }
            height += extra;
        }
        DecodedText.release(text);
        return breakRun;
    }

    /**
     * Applies the justify mode of the shape style by padding the line on the
     * proper side, or shrinking it when the padding is negative.
     */
    protected void applyVerticalAlignment(ParaStyle paraStyle, ShapeStyle shapeStyle, short lineVertical,
            float extentWidth, float lineWidth, float annotation) {
        float padding = 0.0F;
        float base = shapeStyle.justifyMode != 3 && shapeStyle.justifyMode != 4 ? extentWidth : lineWidth;
        float reference = base;
        switch (shapeStyle.justifyMode) {
            case 1:
                padding = base / 2.0F;
                break;
            case 2:
                padding = base;
                break;
            case 3:
                padding = Math.max(reference, shapeStyle.justifyValue) - reference;
                break;
            case 4:
                padding = shapeStyle.justifyValue > 0.0F ? shapeStyle.justifyValue - reference : 1.0F - reference;
                break;
            case 5:
                if (shapeStyle.justifyValue <= 0.0F) {
                    padding = base;
                    break;
                }
                padding = base * shapeStyle.justifyValue - base;
                break;
            default:
                break;
        }
        if (padding > 0.0F) {
            if (shapeStyle.justifyMode == 3) {
                if (padding > annotation) {
                    if (lineVertical == 0) {
                        setX(getX() + padding - annotation);
                        setLeftInset(getLeftInset() + padding - annotation);
                        setRightInset(getRightInset() + annotation);
                    } else {
                        setLeftInset(getLeftInset() + annotation);
                        setRightInset(getRightInset() + padding - annotation);
                    }
                } else if (lineVertical == 0) {
                    setX(getX() + padding);
                    setLeftInset(getLeftInset() + padding);
                } else {
                    setRightInset(getRightInset() + padding);
                }
            } else if (lineVertical == 0) {
                if (EditorHelper.isRightToLeft(getDocument().getLanguage())) {
                    setX(getX() + padding);
                    setLeftInset(getLeftInset() + padding);
                } else {
                    setRightInset(getRightInset() + padding);
                }
            } else if (EditorHelper.isRightToLeft(getDocument().getLanguage())) {
                setRightInset(getRightInset() + padding);
            } else {
                setX(getX() + padding);
                setLeftInset(getLeftInset() + padding);
            }
        } else if (padding < 0.0F) {
            shrinkToFit(shapeStyle, base, padding, lineVertical);
        }
        if (shapeStyle.justifyMode != 4 && padding < annotation) {
            width += annotation;
        }
    }

    private void shrinkToFit(ShapeStyle shapeStyle, float base, float padding, short lineVertical) {
        switch (shapeStyle.fillStyle) {
            case 0:
                if (lineVertical == 0) {
                    setRightInset(getRightInset() + padding);
                    break;
                }
                setX(getX() + padding);
                setLeftInset(getLeftInset() + padding);
                break;
            case 1:
                {
                    float half = padding / 2.0F;
                    setX(getX() + half);
                    setLeftInset(getLeftInset() + half);
                    setRightInset(getRightInset() + half);
                    break;
                }
            case 2:
            case 4:
                {
                    float reserved = 0.0F;
                    float lead;
                    if (lastAscent == Float.MAX_VALUE) {
                        lead = padding * contentWidth / base;
                    } else {
                        if (padding < 0.0F) {
                            lastAscent = -lastAscent;
                        }
                        lead = lastAscent * 0.4F + (padding - lastAscent) * contentWidth / base;
                    }
                    if (lineVertical == 0) {
                        setX(getX() + lead);
                        setLeftInset(getLeftInset() + lead);
                        setRightInset(getRightInset() + padding - lead);
                        break;
                    }
                    setX(getX() + padding - lead);
                    setLeftInset(getLeftInset() + padding - lead);
                    setRightInset(getRightInset() + lead);
                    break;
                }
            case 3:
                if (lineVertical == 0) {
                    setX(getX() + padding);
                    setLeftInset(getLeftInset() + padding);
                    break;
                }
                setRightInset(getRightInset() + padding);
                break;
            default:
                break;
        }
    }

    public void setJustified(boolean justified) {
        this.justified = justified;
    }

    public boolean isJustified() {
        return justified;
    }

    @Override
    public String toString() {
        return new StringBuilder("Line :{[").append(indent).append(",").append(spanLength).append("][(x,y,h,w)")
                .append(this.x).append(",").append(this.y).append(",").append(height).append(",").append(width)
                .append("][(t,l,b,r)").append(marginTop).append(",").append(marginLeft).append(",")
                .append(marginBottom).append(",").append(marginRight).append("]}").toString();
    }

    public float getTrailingSpace() {
        return trailingSpace;
    }

    public void setTrailingSpace(float trailingSpace) {
        this.trailingSpace = trailingSpace;
    }

    /**
     * Returns true for embedded object nodes (kinds 13, 19 and 22).
     */
    private boolean isObjectNode(LayoutNode node) {
        if (node == null) {
            return false;
        }
        int kind = node.kind();
        if (kind == 0) {
            return false;
        }
        if (kind != 19 && kind != 22 && kind != 13) {
            return false;
        }
        return true;
    }

    public void setMaxExtent(float maxExtent) {
        this.maxExtent = maxExtent;
    }

    @Override
    public int getGlyphIndex(int index) {
        return 0;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public void setMode(int count) {}

    public boolean endsWithNewline(DocumentModel doc) {
        LayoutNode node;
        for (node = getFirstChild(); node != null && node.kind() != 0; node = node.getFirstChild()) {}
        if (node == null) {
            return false;
        }
        char ch = doc.getCharAt(node.getStart(doc));
        if (ch != '\r' && ch != '\n') {
            return false;
        }
        return true;
    }

    @Override
    public float measureRun(TextFontMetrics metrics, long offset, float x, CharStyle charStyle, ParaStyle paraStyle,
            ShapeStyle shapeStyle, DocumentModel doc) {
        return 0.0F;
    }

    @Override
    public float getAscent() {
        return 0.0F;
    }

    @Override
    public byte getBreakType() {
        return 0;
    }

    public List getOverflowItems() {
        if (overflowItems == null) {
            overflowItems = new ArrayList<>();
        }
        return overflowItems;
    }

    public void setOverflowItems(List list) {
        overflowItems = list;
    }
}
