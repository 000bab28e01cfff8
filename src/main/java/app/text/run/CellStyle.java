package app.text.run;

import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontUtils;
import emo.dialog.texture.MultiStopGradientPaint;

import app.draw.pattern.PooledFrameBorder;
import app.text.layout3.LayoutUtils;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.CellRef;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.attrs.CellFormat;
import app.attrs.DecodedText;
import app.attrs.StyleUtil;
import app.attrs.TextLeaf;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

public class CellStyle extends TextRun3 {

    private int leadOffset;
    private int length3;

    private CompositeFontMetrics fontMetrics;
    private FillStyle fontStyle;

    private Color color;
    private float indent;
    private byte alignment;
    private byte flags;
    private float extraTop;
    private float extraBottom;
    private byte direction;
    private int styleBits;
    private int cacheIndex = -1;
    private int stateBits;
    public TextEffects fillPaint;
    private MultiStopGradientPaint paintShape;
    private float marginLeft;
    private float marginRight;

    public CellStyle(TextRun run) {
        super(run);
    }

    @Override
    public short getKind() {
        return 70;
    }

    @Override
    public void layoutRun(DocumentModel m, TextRun run, CharStyle cchar,
                             ShapeStyle shape, ParaStyle para, int pageHeight) {
        CellFormat at = m.getEditor();
        int i = m.getDocType();
        CompositeFont font = FontCache.getZoomedCellFont(leaf, run, at, false);
        color = at.getColorPairFull(leaf, run, false, shape.highlight, para.lineIndex);
        if(cchar.startOffset == 1 && i == 7){
            int styleIndex = StyleUtil.getValue(leaf.getAttributes(), 16610);
            short[] style = at.getModel().getStyle(CellFormat.mapKind(leaf), styleIndex);
            if(style != null && style.length > 0){
                // -305 adds the italic bit (2), -306 the bold bit (1)
                int fontStyleIndex = 0;
                int ind = StyleUtil.getValue(style, -305);
                if(ind != Integer.MIN_VALUE){
                    fontStyleIndex = (ind & 1) == 1 ? 2 : fontStyleIndex;
                }
                ind = StyleUtil.getValue(style, -306);
                if(ind != Integer.MIN_VALUE){
                    fontStyleIndex += (ind & 1) == 1 ? 1 : 0;
                }
                if(fontStyleIndex > 0){
                    font = FontCache.deriveStyle(font, fontStyleIndex);
                }
                Color autoColor = ColorUtil.getColor(StyleUtil.getAttributeValue(-303, i, m));
                Color userColor = at.getColor303(leaf);
                int defAutoColor = StyleUtil.getValue(style, -303);
                if(userColor == null || (autoColor.getRed() == userColor.getRed() && autoColor.getBlue()==userColor.getBlue() && autoColor.getGreen() == userColor.getGreen()) && defAutoColor != -2147483647){
                    color = ColorUtil.getColor(defAutoColor);
                }
            }
        }
        fontMetrics = FontCache.getCompositeFontMetrics(font);
        styleBits |= 0x80000;
        styleBits |= font.styleFlags;
        if(cchar.startOffset == 1){
            flags |= 0x20;
            if(cchar.startOffset == 1 && (FontFileParseKit.isAddSpecialHeightFont(font.asianFont.fontCode) || FontFileParseKit.isAddSpecialHeightFont(font.normalFont.fontCode))){
                flags |= 0x10;
            }
            if(font.asianFont.fontCode == 746792 || font.normalFont.fontCode == 746792){
                float fontSize = font.asianFont.getSize();
                if(!(fontSize > DlgUtility.POINT_TO_PIXEL * 8 && fontSize < DlgUtility.POINT_TO_PIXEL * 14)){
                    flags |= 0x10;
                }
            }
            styleBits |= 0x6000;
        }else {
            flags &= 0xcf;
        }
        if(i == 15 || i == 16 || i == 17){
            styleBits |= 0x200;
        }
        fontStyle = at.resolveStyle(cchar.effects, leaf, run, leaf.getAttributes());
        at.applyOverrides(fontStyle, leaf, run, leaf.getAttributes());
        fillPaint = at.resolveEffects(cchar.effects, leaf, run, leaf.getAttributes());

        if (at.isFlag58Pair(leaf, run)) {
            flags |= 1;
        } else {
            flags &= 0xfe;
        }
        if(at.getAttr478(leaf) == 0){
            fontStyle.fillType |= 0x20;
        }

        lineInfo = LayoutUtils.createLineInfo(m, run, this);

        if(fontStyle.shadowed && cchar.baseline == 0) {
            fontStyle.fillType = 18;
        }
        if(at.getBookmark(leaf) == 1){
            flags |= 8;
        }else {
            flags &= ~8;
        }
        paintShape = null;
    }

    protected void copyStyleFrom(DocumentModel m, TextRun run, CharStyle cchar, CellStyle cell) {
        fontMetrics = cell.fontMetrics;
        fontStyle = cell.fontStyle;
        color = cell.color;
        flags = cell.flags;

        styleBits = cell.styleBits;
        lineInfo = cell.lineInfo;
        fillPaint = cell.fillPaint != null ? (TextEffects) cell.fillPaint.clone() : null;
    }

    private void copyFieldsFrom(CellStyle o) {
        this.fontMetrics = o.fontMetrics;
        this.fontStyle = o.fontStyle;
        this.color = o.color;
        this.flags = o.flags;
        this.extraTop = o.extraTop;
        this.extraBottom = o.extraBottom;
        this.border = o.border;
        this.lineInfo = o.lineInfo;
        this.styleBits = o.styleBits;
        this.cacheIndex = o.cacheIndex;
        this.fillPaint = o.fillPaint != null ? (TextEffects) o.fillPaint.clone() : null;
    }

    @Override
    public long getVisualStart(DocumentModel m) {
        return m.mapVisualStart(getStartPosition(m));
    }

    @Override
    public long getVisualEnd(DocumentModel m) {
        return m.mapVisualEnd(getStartPosition(m));
    }

    @Override
    public void setStartOffset(int off) {
        leadOffset = off;
    }

    @Override
    public long getStartPosition(DocumentModel m) {
        long pos = getBaseOffset(m);
        return pos + leadOffset;
    }

    @Override
    public void setLength(int limitLength) {
        length3 = limitLength - leadOffset;
    }

    @Override
    public long getEndPosition(DocumentModel m) {
        return getStartPosition(m) + length3;
    }

    @Override
    public int getLength() {
        return length3;
    }

    private long getBaseOffset(DocumentModel m) {
        LayoutNode parent = getParent();
        while (parent != null) {
            if (parent.getType() == 3
                    || parent.getType() == 4) {
                return parent.getVisualStart(m);
            }
            parent = parent.getParent();
        }
        return 0;
    }

    @Override
    public void drawText(FontConfig g, LayoutParams param, float x, float y, float scale) {
        DocumentModel m = getDocument();
        if(m == null) {
            return;
        }
        GlyphLayout layout = getParentBlock2();
        final float left = this.x + x;
        final float top3 = this.y + y;

        final long start = getStartPosition(m);
        final long end = getEndPosition(m);

        final int pageWidth = m.getPageWidth();

        char[] chars = getChars(m, start, end);
        if (chars == null) { return; }

        Font oldFont = g.getFont();
        Color oldColor = g.getColor();

        Font f = fontMetrics.getFont();
        if (scale != 1f){
            f = FontCache.scale((CompositeFont)f, scale);
        }
        g.applyFont(f, fontStyle);
        if (fillPaint != null) {
            float gradSupport = 0;
            if(fillPaint.fill != null && fillPaint.fill.type == 2 && fillPaint.fill.gradient != null){
                gradSupport = fillPaint.fill.gradient.angle;
                fillPaint.fill.gradient.angle = LayoutUtils.rotateAngle(orientation, gradSupport);
            }
            g.setEffects(fillPaint);
            if (fillPaint.shading != null && fillPaint.shading.gradient != null) {
                float originAngle = fillPaint.shading.gradient.angle;
                fillPaint.shading.gradient.angle = LayoutUtils.rotateAngle(orientation, originAngle);
                g.setShadowPaint((CellAttributes3.buildTexture(fillPaint.shading.gradient, FontCache.getRectangle(left, top3, this.width, this.height, scale))));
                fillPaint.shading.gradient.angle = originAngle;
            }
            if(fillPaint.fill != null && fillPaint.fill.type > 0){
                if(fillPaint.fill.type == 1){
                    if(fillPaint.fill.solid.color != null){
                        g.setPaint(fillPaint.fill.solid.color);
                    }else {
                        g.setPaint(color);
                    }
                }else if(fillPaint.fill.type == 2){
                    Rectangle r = FontCache.getRectangle(left, top3, this.width, this.height, scale);
                    if(paintShape == null){
                        paintShape = CellAttributes3.buildTexture(fillPaint.fill.gradient, r);
                    }else{
                        paintShape.setBounds(r);
                    }
                    g.setPaint(paintShape);
                    if(fillPaint.fill.gradient != null){
                        fillPaint.fill.gradient.angle = gradSupport;
                    }
                } else if(fillPaint.fill.type == 3){
                    Rectangle r = FontCache.getRectangle(left, top3, this.width, this.height, scale);
                    g.setPaint(CellAttributes3.buildPaint(fillPaint.fill.texture, r));
                }else if(fillPaint.fill.type == 4){
                    g.setPaint(CellAttributes3.buildTexturePaint(fillPaint.fill.pattern));
                }
            }else {
                g.setColor(color);
            }
        } else {
            g.setColor(color);
        }

        float startDrawX = left, startDrawY = top3;

        if(orientation != 0 && orientation != 1){
            startDrawX += getLeadingAdvance();
        }else {
            startDrawY += getLeadingAdvance();
        }
        if(orientation == 1){
            startDrawX += this.width;
        }else if(orientation == 3){
            startDrawY += this.height;
        }
        byte fillType = fontStyle.kind;
        fontStyle.kind = 0;
        LeaderResolver.drawChars(chars, chars.length,
                startDrawX, startDrawY, g, fontMetrics, layout,
                leadOffset, 0, orientation, alignment, (flags & 1) != 0, pageWidth, styleBits, layoutMode, scale);
        fontStyle.kind = fillType;
        float cellLength = getExtent((byte) 0);
        if(fontStyle.fillType >= 99){
            startDrawX += 2;
            cellLength -= 4;
            fontStyle.fillType = 2;
        }

        if(fontStyle.fillType > 1 || fontStyle.kind != 0){
            boolean isMerge = false;
            LayoutNode nextTextPart = getNext();
            float offset = scale <= 1f ? 2f : 2f / scale;
            float offsetSecond = 0;
            if((flags & 0x20) != 0){
                offsetSecond = scale < 1f ? scale : 1f / scale;
            }
            if(nextTextPart instanceof CellRef){
                FillStyle nextFillStyle = ((CellRef) nextTextPart).getFill();
                if(nextFillStyle != null && fontStyle != null){
                    if(nextFillStyle.fillType == fontStyle.fillType
                            && ((CellRef) nextTextPart).getExtraSpace()<=0){
                        isMerge = true;
                    }
                }
            }
            boolean drawUp = orientation == 0 || orientation == 1;
            LeaderResolver.drawDecoration(this, fontStyle, g, fontMetrics, startDrawX - (drawUp ? -1f : offsetSecond), startDrawY - (drawUp ? offsetSecond : 0f), x, y,
                    cellLength + (isMerge && drawUp ? offset : 0f), getExtent((byte) 1) + (isMerge && !drawUp ? offset : -offset),
                    extraTop, extraBottom, orientation, alignment, scale);
        }

        g.setFont(oldFont);
        g.setColor(oldColor);
        if (fillPaint != null) {
            g.setEffects(TextEffects.NONE);
        }
        g.setShadowPaint(null);
    }

    @Override
    public long computeOffset(long anchor, boolean direction, boolean[] ahead,
                             byte translate, float tx, float ty, boolean cjk, boolean ci) {
        if (cjk) {
            return locateOffsetAlternate(anchor, direction, ahead, translate, tx, ty, cjk, ci);
        }
        return locateOffsetDefault(anchor, direction, ahead, translate, tx, ty, cjk, ci);
    }

    private boolean isSpaceAt(long pos) {
        DecodedText ds = getDocument().getText(pos - 1, 1);
        char c = ds.charAt(ds.start);
        DecodedText.release(ds);
        if (c >= '\n'
            && c <= '\u000f') {
            return true;
        }
        return false;
    }

    @Override
    public boolean isLineBreakOnly() {
        if ((flags & 2) == 0 && length3 <= 2) {
            DocumentModel m = getDocument();
            DecodedText ds = m.getText(getStartPosition(m), length3);
            boolean isbreak = true;
            int len = ds.length;
            for (int i = 0; i < len; i++) {
                char c = ds.charAt(ds.start + i);
                if (c < '\n'
                    || c > '\u000f') { // Not line break
                    isbreak = false;
                    break;
                }
            }
            DecodedText.release(ds);
            return isbreak;
        } else {
            return false;
        }
    }

    @Override
    public long findNext(long position, boolean direction, boolean b,
                           boolean[] pos, boolean auto) {
        DocumentModel m = getDocument();
        if (position == -1L) {
            pos[0] = false;
            return getStartPosition(m);
        } else if (position == -2L) {
            pos[0] = true;
            return getEndPosition(m);
        }
        if (direction) {
            long next = position + length3;
            if (next <= getEndPosition(m)) {
                pos[0] = true;
            } else {
                return -2L;
            }
            return next;
        } else {
            long next = position - length3;
            long start = getStartPosition(m);
            if (next < start) {
                return -1L;
            } else if (next == start) {
                pos[0] = false;
            }
            return next;
        }
    }

    @Override
    public long findPrevious(long atNow, boolean start, boolean cjk,
                           boolean[] pos, boolean auto) {
        DocumentModel m = getDocument();
        if (atNow < 0) {
            boolean front;
            if (atNow == -1) {
                front = orientation == 1
                        || orientation == 3;
            } else {
                front = orientation == 0
                        || orientation == 2;
            }
            if (front) {
                pos[0] = true;
                return getEndPosition(m);
            } else {
                pos[0] = false;
                return getStartPosition(m);
            }
        }
        boolean direction = start;
        if (orientation == 1) {
            direction = !start;
        } else if (orientation == 3) {
            direction = !start;
        }
        return findNext(atNow, direction, cjk, pos, auto);
    }

    @Override
    public synchronized Bounds getCaretBounds(long atS, boolean movie,
                                              Bounds bounds) {
        DocumentModel m = getDocument();
        Bounds result = initBounds(bounds);
        long start = getStartPosition(m);
        long end = getEndPosition(m);
        if (start < atS && atS < end) {
            GlyphLayout layout = getParentBlock2();
            final int pageWidth = m.getPageWidth();
            char[] chars = getChars(m, start, atS);
            if (chars == null) { return result; }

            float x = 0, y = 0;

            if(orientation != 0 && orientation != 1){
                float offset;
                if((byte)(alignment >> 4)==0 && (alignment & 0xf)==0){
                    offset = LeaderResolver.measureSimple(chars,
                            fontMetrics, fontStyle, this.y, layout,
                            leadOffset, (flags & 1) != 0, orientation,
                            pageWidth, Float.MAX_VALUE, styleBits);
                }else {
                    offset = LeaderResolver.measure(chars,
                            fontMetrics, fontStyle,  m, null, null, this.y, layout,
                            leadOffset, (flags & 1) != 0, orientation,
                            pageWidth, Float.MAX_VALUE, styleBits);
                }
                if(orientation == 3){
                    offset = this.height - offset;
                }
                x = result.x;
                y = result.y + offset;
                result.setBounds(x, y, getAscentValue(m), 0);
            }else {
                float offset = LeaderResolver.measure(chars,
                        fontMetrics, fontStyle, m, null, null, this.x, layout,
                        leadOffset, (flags & 1) != 0, orientation,
                        pageWidth, Float.MAX_VALUE, styleBits)
                        + (getRightBorderSize() != null ? ((PooledFrameBorder)getRightBorderSize()).getLeftSize() : 0);
                if(orientation == 1){
                    offset = this.width - offset;
                }
                x = result.x + offset;
                y = result.y;
                result.setBounds(x, y, 0, getAscentValue(m));
            }
        } else {
            if(atS <= start) {
                if(orientation == 0){
                    float x = result.x - insetLeft;
                    float y = result.y;
                    result.setBounds(x, y, 0, getAscentValue(m));
                }else if(orientation == 1) {
                    float x = result.x + result.width + insetRight;
                    float y = result.y;
                    result.setBounds(x, y, 0, getAscentValue(m));
                }else if(orientation == 2) {
                    float x = result.x;
                    float y = result.y - insetTop;
                    float rotateA = getAscentValue(m);
                    float rotate = 0;
                    result.setBounds(x, y, rotateA, rotate);
                }else {
                    float x = result.x;
                    float y = result.y + result.height + insetBottom;
                    float rotateA = getAscentValue(m);
                    float rotate = 0;
                    result.setBounds(x, y, rotateA, rotate);
                }
            }else{
                if(orientation == 0){
                    float x = result.x + result.width + indent + insetRight;
                    float y = result.y;
                    result.setBounds(x, y, 0, getAscentValue(m));
                }else if(orientation == 1) {
                    float x = result.x - indent - insetLeft;
                    float y = result.y;
                    result.setBounds(x, y, 0, getAscentValue(m));
                }else if(orientation == 2) {
                    float x = result.x;
                    float y = result.y + result.height + indent + insetBottom;
                    float rotateA = getAscentValue(m);
                    float rotate = 0;
                    result.setBounds(x, y, rotateA, rotate);
                }else {
                    float x = result.x;
                    float y = result.y - indent - insetTop;
                    float rotateA = getAscentValue(m);
                    float rotate = 0;
                    result.setBounds(x, y, rotateA, rotate);
                }
            }
        }
        return result;
    }

    @Override
    public synchronized long hitTest(float nowX, float nowY,
                                     boolean[] pos, boolean cjk) {
        DocumentModel m = getDocument();
        boolean isright = false;

        if(orientation == 0){
            isright = nowX > (this.x + this.width / 2);
        }else if(orientation == 1) {
            isright = nowX < (this.x + this.width / 2);
        }else if(orientation == 2) {
            isright = nowY > (this.y + this.height / 2);
        }else {
            isright = nowY < (this.y + this.height / 2);
        }

        if (isright) {
            pos[0] = true;
            return getEndPosition(m);
        } else {
            pos[0] = false;
            return getStartPosition(m);
        }
    }

    private GlyphLayout getParentBlock2() {
        return (GlyphLayout) getParent();
    }

    @Override
    public float getSpaceWidth(boolean forceEast) {
        if (forceEast && !FontUtils.isSymbolFont(fontMetrics.roman.family)) {
            return fontMetrics.cjk.getEmWidth(fontStyle);
        }
        return fontMetrics.roman.charWidth(' ', fontStyle, (flags & 1) != 0, styleBits);
    }

    public float measureWidth(DocumentModel m,
                           CharStyle chab, ShapeStyle shab) {
        if ((flags & 2) != 0) { return this.width; }
        GlyphLayout layout = getParentBlock2();
        long start = getStartPosition(m);
        char[] chars = getChars(m, start, start + length3);
        float result;
        if((byte)(alignment >> 4)==0 && (alignment & 0xf)==0 && orientation != 0 && orientation != 1){
            result = LeaderResolver.measureSimple(chars,
                    fontMetrics, fontStyle, this.y, layout,
                    leadOffset, (flags & 1) != 0, orientation,
                    chab.rotation, Float.MAX_VALUE, styleBits);
        }else{
            result = LeaderResolver.measure(chars,
                    fontMetrics, fontStyle, m, chab, shab, this.y, layout,
                    leadOffset, (flags & 1) != 0, orientation,
                    chab.rotation, Float.MAX_VALUE, styleBits);
        }
        return result;
    }

    public float measureRange(DocumentModel m,
                                  CharStyle chab, ShapeStyle shab, long start, long justificationEnd,
                                  boolean tempJustification) {
        if ((flags & 2) != 0) { return this.width; }
        GlyphLayout layout = getParentBlock2();
        char[] runChars = getChars(m, start, justificationEnd);
        long runStart = getStartPosition(m);
        float result;
        int from = runStart == start ? leadOffset : (leadOffset - (int)(start - runStart));
        if((byte)(alignment >> 4)==0 && (alignment & 0xf)==0 && orientation != 0 && orientation != 1){
            result = LeaderResolver.measureSimple(runChars,
                    fontMetrics, fontStyle, this.y, layout,
                    from, (flags & 1) != 0, orientation,
                    chab.rotation, Float.MAX_VALUE, styleBits);
        }else{
            result = LeaderResolver.measure(runChars,
                    fontMetrics, fontStyle, m, chab, shab, this.y, layout,
                    from, (flags & 1) != 0, orientation,
                    chab.rotation, Float.MAX_VALUE, styleBits);
        }
        return result;
    }

    @Override
    public float getAscentValue(DocumentModel model) {
        if (fontMetrics == null) { return 0; }
        if ((flags & 4) != 0) {
            return fontMetrics.fallbackHeight(fontStyle);
        }
        final boolean hasWest = (stateBits & 1) != 0;
        final boolean hasEast = (stateBits & 2) != 0;
        if (hasWest && hasEast) {
            return Math.max(fontMetrics.cjkHeight(fontStyle),
                            fontMetrics.romanHeight(fontStyle));
        }
        return hasEast
            ? fontMetrics.cjkHeight(fontStyle)
            : fontMetrics.romanHeight(fontStyle);
    }

    @Override
    public float getDescentValue(DocumentModel m) {
        if (fontMetrics == null) { return 0; }
        if ((flags & 4) != 0) {
            return fontMetrics.fallbackHeight(fontStyle);
        }
        final boolean hasWest = (stateBits & 1) != 0;
        final boolean hasEast = (stateBits & 2) != 0;
        if (hasWest && hasEast) {
            return Math.max(fontMetrics.cjkInternalLeading(fontStyle) + fontMetrics.cjkHeight(fontStyle),
                            fontMetrics.romanInternalLeading(fontStyle) + fontMetrics.romanHeight(fontStyle));
        }
        return hasEast
            ? fontMetrics.cjkInternalLeading(fontStyle) + fontMetrics.cjkHeight(fontStyle)
            : fontMetrics.romanInternalLeading(fontStyle) + fontMetrics.romanHeight(fontStyle);
    }

    @Override
    public short getClassId() {
        return 10;
    }

    @Override
    public LayoutNode split(DocumentModel m, long start, long end) {
        CellStyle cell = new CellStyle(leaf);
        long base = getBaseOffset(m);
        cell.setStartOffset((int) (start - base));
        cell.setLength((int) (end - base));
        cell.alignment = alignment;
        cell.orientation = orientation;
        cell.flags = flags;
        cell.direction = direction;
        cell.insetLeft = insetLeft;
        cell.insetRight = insetRight;
        cell.insetTop = insetTop;
        cell.insetBottom = insetBottom;
        cell.copyFieldsFrom(this);
        return cell;
    }

    @Override
    public long getBreakOffset(DocumentModel m, float x, float len) {
        GlyphLayout layout = getParentBlock2();
        long start = getStartPosition(m);
        char[] runChars = getChars(m,
                                   start,
                                   getEndPosition(m));
        int result;
        if(orientation == 1 || orientation == 3)
            result = LeaderResolver.findBreak(runChars,
                    fontMetrics, fontStyle, x + len, x,
                    layout, leadOffset, false, orientation,
                    (flags & 1) != 0, m.getPageWidth(), styleBits);
        else
            result = LeaderResolver.findBreak(runChars,
                fontMetrics, fontStyle, x, x + len,
                layout, leadOffset, false, orientation,
                (flags & 1) != 0, m.getPageWidth(), styleBits);
        int next = 0;
        final int len2 = runChars.length;
        if (layout.isBreakable() && result + 1 < len2) {
            int breakContext = m.getDocType();
            if (breakContext == 0 && ((start & ~0xffffffffL) == 5764607523034234880L)) {
                breakContext = 13;
            }
            if (FontUtils.isBreakBefore(runChars[result + 1 + next], breakContext)) {
                ++result;
            }
        }

        while ((orientation == 0 || orientation == 2) && result < len2 &&(runChars[result + next] == ' ')) {
            ++result;
        }

        if (result < len2) {
            if ((runChars[result + next] == '\n')
                || (runChars[result + next] == '\r')) {
                ++result;
            }
        }

        return start + result;
    }

    @Override
    public float getBaselineRatio(int debug) {
        if(fontMetrics != null && debug == 1){
            float baseline = 0;
            float ascent = 0;

            if((flags & 4) != 0){
                baseline = fontMetrics.fallbackHeight(fontStyle);
                ascent = fontMetrics.fallbackAscent(fontStyle);
            }else {
                final boolean hasWest = (stateBits & 1) != 0;
                final boolean hasEast = (stateBits & 2) != 0;
                if (hasWest && hasEast) {
                    baseline = fontMetrics.cjkHeight(fontStyle);
                    float w = fontMetrics.romanHeight(fontStyle);
                    if(baseline > w){
                        ascent = fontMetrics.cjkAscent(fontStyle);
                    }else{
                        baseline = w;
                        ascent = fontMetrics.romanAscent(fontStyle);
                    }
                }else if (hasEast) {
                    baseline = fontMetrics.cjkHeight(fontStyle);
                    ascent = fontMetrics.cjkAscent(fontStyle);
                }else{
                    baseline = fontMetrics.romanHeight(fontStyle);
                    ascent = fontMetrics.romanAscent(fontStyle);
                }

            }
            return ascent / baseline;
        }
        return 0;
    }

    private float getLeadingAdvance() {
        float result = 0;
        if(fontMetrics != null){
            if ((flags & 4) != 0) {
                return fontMetrics.fallbackAscent(fontStyle);
            }
            final boolean hasWest = (stateBits & 1) != 0;
            final boolean hasEast = (stateBits & 2) != 0;
            if (hasWest && hasEast) {
                float cjkHeight = fontMetrics.cjkHeight(fontStyle);
                float westHeight = fontMetrics.romanHeight(fontStyle);
                if(cjkHeight > westHeight){
                    result = fontMetrics.cjkAscent(fontStyle);
                }else {
                    result = fontMetrics.romanAscent(fontStyle);
                }
            } else if (hasEast) {
                result = fontMetrics.cjkAscent(fontStyle);
            }else {
                result = fontMetrics.romanAscent(fontStyle);
            }
        }
        return result;
    }

    @Override
    public synchronized void reset() {
        super.reset();
        fontMetrics = null;
        color = null;
        fontStyle = null;
        leadOffset = 0;
        length3 = 0;
        flags = 0;
        indent = 0;
        alignment = 0;
        extraTop = 0;
        extraBottom = 0;
        direction = 0;
        insetLeft = 0;
        insetTop = 0;
        insetRight = 0;
        insetBottom = 0;
        orientation = 0;
        styleBits = 0;
        cacheIndex = -1;
        stateBits = 0;
        if (fillPaint != null) {
            fillPaint.dispose();
            fillPaint = null;
        }
        paintShape = null;
    }

    @Override
    public boolean intersects(float x, float y, float width, float height) {
        float textX1 = this.x - insetLeft;
        float textY1 = this.y - insetTop;
        float textX2 = this.width;
        float textY2 = this.height;
        if (width <= 0 || height <= 0
            || textX2 < 0 || textY2 < 0) {
            return false;
        }
        width += x; height += y;
        textX2 += this.x + insetRight;
        textY2 += this.y + insetBottom;
        if ((orientation == 0
                || orientation == 1)
            && textX1 < width && x < textX2) {
            return true;
        } else if ((orientation == 2 || orientation == 3)
            && textY1 < height && y < textY2) {
            return true;
        }
        return false;
    }

    @Override
    public void setAlignment(byte alignment) {
        this.alignment = alignment;
    }

    @Override
    public byte getAlignment() {
        return alignment;
    }

    @Override
    protected char[] getChars(DocumentModel m, long start, long end) {
        return loadChars(m, start, end, true);
    }

    private char[] loadChars(DocumentModel m, long start, long end,
                             boolean fieldTemp) {
        char[] result;
        if ((flags & 4) != 0) {
            // load text from model, not from cache
            long startRef = start, endRef = end;
            LayoutNode parent = getParent();
            while (parent != null) {
                if (parent.getType() == 3
                        || parent.getType() == 4) {
                    start = parent.getVisualStart(m);
                    end = parent.getVisualEnd(m);
                    end = Math.max(endRef, end);
                    break;
                }
                parent = parent.getParent();
            }
            char[] buf;
            try {
                // get decoded char data
                buf = m.getText(start, end - start).getChars();
            } catch (Exception e) {
                return new char[0];
            }
            int off = (int) (startRef - start);
            int len = (int) (endRef - startRef);
            FontUtils.convertCase(buf, off, len, 0, (flags & 8) != 0);
            result = new char[len];
            System.arraycopy(buf, off, result, 0, len);
        } else {
            try {
                if (cacheIndex != -1 && cacheIndex + length3 <= leaf.getCachedLength(m)) {
                    // copy from cache
                    result = new char[(int) (end - start)];
                    System.arraycopy(((TextLeaf) leaf).getCharBuffer(), cacheIndex + (int) (fieldTemp ? 0 : start - getStartPosition(m)),
                                     result, 0, result.length);
                } else {
                    result = m.getText(
                        start, end - start).getChars();
                }
            } catch (Exception e) {
                return null;
            }
        }
        return result;
    }

    @Override
    public void setCompressed(boolean c) {
        if (c) {
            flags |= 2;
        } else {
            flags &= 0xfd;
        }
    }

    @Override
    public boolean isCompressed() {
        return (flags & 2) != 0;
    }

    @Override
    public void setFixedMetrics(boolean b) {
        if (b) {
            flags |= 4;
        } else {
            flags &= 0xfb;
        }
    }

    @Override
    public boolean hasFixedMetrics() {
        return (flags & 4) != 0;
    }

    @Override
    public int getStartOffset() {
        return leadOffset;
    }

    @Override
    public float getStyleWeight() {
        return fontStyle.shiftY;
    }

    @Override
    public float getKashidaWidth() {
        return fontMetrics.cjkAdvance('\u0640', fontStyle, (flags & 1) != 0,
                               styleBits);
    }

    @Override
    public float getAdjustedWidth(byte justifyMode, float indent) {
        float tatweel_width = fontMetrics.cjkAdvance('\u0640', fontStyle, (flags & 1) != 0,
                                              styleBits);
        if(indent - tatweel_width > 0){
            if (justifyMode == 0) {
                this.width += tatweel_width;
            } else {
                this.height += tatweel_width;
            }
            return tatweel_width;
        }else{
            return 0;
        }
    }

    @Override
    public boolean isFlagged() {
        return fontStyle.shadowed;
    }

    @Override
    public CompositeFontMetrics getFontInfo() {
        return fontMetrics;
    }

    @Override
    public FillStyle getFill() {
        return fontStyle;
    }

    @Override
    public TextEffects getEffects() {
        return this.fillPaint;
    }

    @Override
    public int getRenderFlags() {
        return styleBits;
    }

    @Override
    public int getLayoutMode() {
        return 0;
    }

    @Override
    public byte getOverlayMode() {
        return 0;
    }

    @Override
    public void setEmptyFloat(float width) {
    }

    @Override
    public float getDefaultSpacing() {
        return 0;
    }

    @Override
    public void setLeading(float leadingText) {
        this.extraTop = leadingText;
    }

    @Override
    public void setSpacingAfter(float innersp) {
        this.extraBottom = innersp;
    }

    @Override
    public float getDescent() {
        if ((flags & 4) != 0) {
            return 0;
        }
        final boolean hasWest = (stateBits & 1) != 0;
        final boolean hasEast = (stateBits & 2) != 0;
        if (hasWest && hasEast) {
            return Math.max(fontMetrics.cjkInternalLeading(fontStyle),
                            fontMetrics.romanInternalLeading(fontStyle));
        }
        return hasEast ? fontMetrics.cjkInternalLeading(fontStyle) : fontMetrics.romanInternalLeading(fontStyle);

    }

    /* Returns three values:
     * [0]: ascent plus 2/5 of the internal leading
     * [1]: the rest of the height below [0]
     * [2]: internal leading
     */
    @Override
    public float[] computeLayoutMetrics() {
        final float[] result = new float[3];
        if ((flags & 4) != 0) {
            result[0] = fontMetrics.fallbackAscent(fontStyle);
            result[1] = fontMetrics.fallbackHeight(fontStyle) - result[0];
            return result;
        }
        final boolean hasWest = (stateBits & 1) != 0;
        final boolean hasEast = (stateBits & 2) != 0;
        if (hasWest && hasEast) {
            result[2] = fontMetrics.cjkInternalLeading(fontStyle);
            final float romanLeading = fontMetrics.romanInternalLeading(fontStyle);
            final float resultW = fontMetrics.cjkAscent(fontStyle) + result[2] * 2 / 5;
            final float resultR = fontMetrics.romanAscent(fontStyle) + romanLeading * 2 / 5;
            result[0] = Math.max(resultW, resultR);
            result[1] = Math.max(fontMetrics.cjkHeight(fontStyle) + result[2] - resultW,
                               fontMetrics.romanHeight(fontStyle) + romanLeading - resultR);
        }else if (hasEast) {
            result[2] = fontMetrics.cjkInternalLeading(fontStyle);
            result[0] = fontMetrics.cjkAscent(fontStyle) + result[2] * 2 / 5;
            result[1] = fontMetrics.cjkHeight(fontStyle) + result[2] - result[0];
        }else{
            result[2] = fontMetrics.romanInternalLeading(fontStyle);
            result[0] = fontMetrics.romanAscent(fontStyle) + result[2] * 2 / 5;
            result[1] = fontMetrics.romanHeight(fontStyle) + result[2] - result[0];
        }
        return result;
    }

    @Override
    public boolean containsWideChar() {
        DocumentModel m = getDocument();
        long start = getStartPosition(m);
        char[] chars = getChars(m, start, start + length3);
        boolean vertical = (flags & 1) != 0;
        for (int i = 0; i < chars.length; ++i) {
            if(chars[i] == '\u3000'){
                continue;
            }
            if (FontUtils.isWideChar(chars[i], vertical)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks stateBits with 2 for wide characters and with 1 for other
     * characters outside '\n'..'\u000f', stopping once both are found.
     */
    @Override
    public void classifyDirection(DocumentModel m) {
        long start = getStartPosition(m);
        char[] chars = getChars(m, start, start + length3);
        boolean vertical = isVertical();
        boolean east = false, west = false;
        for (int i = 0; i < chars.length; ++i) {
            if (chars[i] != '\u3000' && FontUtils.isWideChar(chars[i], vertical)) {
                if (east) {
                    if (west) {
                        return;
                    }
                } else {
                    stateBits |= 2;
                    east = true;
                }
            } else if ('\n' > chars[i] || chars[i] > '\u000f') {
                if (west) {
                    if (east) {
                        return;
                    }
                } else {
                    stateBits |= 1;
                    west = true;
                }
            }
        }
    }

    @Override
    public int breakAt(DocumentModel m, CharStyle chab, ParaStyle para, ShapeStyle shab,
                             float within, int justifyMode, TextRun tab) {
        GlyphLayout layout = getParentBlock2();
        final long start = getStartPosition(m);
        final long end = start + length3 - 1;

        char[] runChars = getChars(m, start, end);
        int result;
        if((byte)(alignment >> 4)==0 && (alignment & 0xf)==0 && orientation != 0 && orientation != 1){
            result = LeaderResolver.fitCharsSimple(runChars,
                    fontMetrics, fontStyle,  within, layout,
                    leadOffset, (flags & 1) != 0, chab.rotation, this,
                    justifyMode, chab, para, styleBits);
        }else {
            result = LeaderResolver.fitChars(runChars,
                    fontMetrics, fontStyle, within, layout,
                    leadOffset, (flags & 1) != 0, chab.rotation, this,
                    justifyMode, styleBits);
        }
        if (length3 == 1) { ++length3; }

        return result;
    }

    @Override
    public void setJustifyMode(byte justifyMode) {
        this.direction = justifyMode;
    }

    @Override
    public byte getJustifyMode() {
        return direction;
    }

    @Override
    public void setExtraSpace(float ext) {
        this.indent = ext;
    }

    @Override
    public float getExtraSpace() {
        return indent;
    }

    @Override
    public float getExtent(boolean right) {
        if(border != null){
            if(orientation == 0 || orientation == 1){
                return ((PooledFrameBorder) border).getRightSize();
            }else {
                return ((PooledFrameBorder) border).getBottomSize();
            }
        }
        return 0;
    }

    @Override
    public void setCacheOffset(long index) {
        cacheIndex = (int)index;
    }

    @Override
    public int getCacheOffset() {
        return cacheIndex;
    }

    @Override
    public boolean isVertical() {
        return (flags & 1) != 0;
    }

    @Override
    public byte getFlags() {
        return flags;
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color c) {
        this.color = c;

    }

    @Override
    public byte getDecorationType() {
        if (isCompressed()) {
            return 3;
        }

        if ((stateBits & 4) != 0) {
            return 0;
        } else if ((stateBits & 8) != 0) {
            return 1;
        } else if ((stateBits & 0x10) != 0) {
            return 2;
        } else if ((stateBits & 0x20) != 0) {
            return 3;
        } else if ((stateBits & 0x40) != 0) {
            return 4;
        }
        return 0;
    }

    @Override
    public void setDecorationType(byte decoration) {
        if (decoration == 0) {
            stateBits |= 4;
        } else if (decoration == 1) {
            stateBits |= 8;
        } else if (decoration == 2) {
            stateBits |= 0x10;
        } else if (decoration == 3) {
            stateBits |= 0x20;
        } else if (decoration == 4) {
            stateBits |= 0x40;
        } else {
            stateBits |= 4;
        }
    }

    @Override
    public boolean isMarked() {
        return (stateBits & 0x10000) != 0;
    }

    @Override
    public void setMarked(boolean mark) {
        stateBits = mark ? stateBits  | 0x10000 : stateBits  & ~0x10000;
    }

    @Override
    public byte getDefaultMode() {
        return 0;
    }

    @Override
    public void setDefaultMode(byte orgBreakDefault) {
    }

    @Override
    public void setIgnoredIndex(int index) {
    }

    @Override
    public int getTypeFlags() {
        return -1;
    }

    @Override
    public float getSpacingAfter() {
        return this.extraBottom;
    }

    @Override
    public void setExtraWidth(float width) {
        this.marginLeft = width;
    }

    @Override
    public void setExtraHeight(float orgBreakDefault) {
        this.marginRight = orgBreakDefault;
    }
}
