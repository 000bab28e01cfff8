package app.text.layout3;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.util.TextEditor;
import app.geom.render.LayoutNode;
import app.pool.Poolable;
import app.pool.Segment;
import app.text.run.BaseLayout;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import emo.commonkit.font.CompositeFontMetrics;

/**
 * A laid-out run of characters of one style: the element of the document it shows, the character
 * style and font metrics it is measured with, the number of characters it holds and the flags the
 * line layout keeps for it. The runs of plain text extend it with their glyphs and painting.
 */
public class TextRun7 extends BaseLayout implements Poolable {

    /** Bit of paragraphFlags: the run holds characters of an Indic script. */
    public static final int INDIC_SCRIPT = 0;
    /** Bit of paragraphFlags: the run holds Tibetan characters. */
    public static final int TIBETAN_SCRIPT = 1;

    /** The element of the document the run shows. */
    protected TextRun element;
    /** The character style the run is measured and drawn with. */
    public CharStyle charStyle;
    /** Script flags of the characters (see INDIC_SCRIPT, TIBETAN_SCRIPT). */
    public int paragraphFlags;
    /** The number of characters laid out in the run. */
    public int length;
    /** Set for runs that stand for something else than text (a field result, a mark). */
    public boolean specialRun;

    protected CompositeFontMetrics fontMetrics;
    protected FillStyle fontAttr;
    private int runType;
    private int spaceType;
    private int numberType;
    private int levelBits;
    private int layoutFlags;
    private int decorationFlags;
    private int scriptKind;
    private int flags;
    private byte fontStyleBits;
    private byte borderBits;
    private float scale = 1.0F;
    private float offset;
    private boolean breakOnly;
    private boolean forcedBreak;
    private boolean markHidden;
    private boolean trailing;
    private boolean marked;
    private boolean tabRun;
    private boolean contextual;
    private boolean fromOMLPool;
    private byte strBase;
    private byte dWidth;
    private byte fieldLevel;
    private int leaderStyle;
    /** Where the run's characters start in its element's own character array; -1 when they are read from the document. */
    private int textIndex = -1;
    private float trailingWidth;
    private float offsetColumn;
    /** The pool segment the run was lent from and its slot there. */
    private Segment segment;
    private int slot;
    /** False while the run is lent out of the pool. */
    private boolean pooled;

    public TextRun7() {
    }

    public TextRun7(TextRun element) {
        super(element);
        this.element = element;
    }

    /** Makes the run show run. */
    public void setSource(TextRun run) {
        this.element = run;
        setModel(run);
    }

    /** Sets the element of the document the run shows, leaving the model it was laid out for as it is. */
    public void setElement(TextRun element) {
        this.element = element;
    }

    /** Lays out the run for the element run with the given styles. */
    public void layoutText(TextEditor editor, TextRun run, CharStyle style, ShapeStyle shapeStyle, ParaStyle paraStyle, int flags) {
        setSource(run);
        this.charStyle = style;
        this.flags = flags;
        if (editor != null) {
            setDocument(editor.getDocument());
        }
    }

    /** Takes the element, the style and the metrics of prev for a run that goes on from it. */
    public void updateFrom(DocumentModel doc, TextRun run, CharStyle style, TextRun7 prev) {
        setDocument(doc);
        setSource(run);
        this.charStyle = style;
        if (prev != null) {
            this.fontMetrics = prev.fontMetrics;
            this.fontAttr = prev.fontAttr;
            this.scale = prev.scale;
            this.scriptKind = prev.scriptKind;
        }
    }

    /** Takes the style, metrics, flags and length of other. */
    public void copyFrom(TextRun7 other) {
        this.element = other.element;
        setModel(other.element);
        this.charStyle = other.charStyle;
        this.paragraphFlags = other.paragraphFlags;
        this.length = other.length;
        this.specialRun = other.specialRun;
        this.fontMetrics = other.fontMetrics;
        this.fontAttr = other.fontAttr;
        this.runType = other.runType;
        this.spaceType = other.spaceType;
        this.numberType = other.numberType;
        this.levelBits = other.levelBits;
        this.layoutFlags = other.layoutFlags;
        this.decorationFlags = other.decorationFlags;
        this.scriptKind = other.scriptKind;
        this.flags = other.flags;
        this.fontStyleBits = other.fontStyleBits;
        this.scale = other.scale;
        this.offset = other.offset;
        this.breakOnly = other.breakOnly;
        this.tabRun = other.tabRun;
        this.contextual = other.contextual;
        this.strBase = other.strBase;
        this.dWidth = other.dWidth;
        this.fieldLevel = other.fieldLevel;
        this.leaderStyle = other.leaderStyle;
        this.textIndex = other.textIndex;
        this.trailingWidth = other.trailingWidth;
        this.offsetColumn = other.offsetColumn;
        setColor(other.getColor());
    }

    // ---- characters ----

    @Override
    public int getLength() {
        return length;
    }

    /** Sets the number of characters; countOnly leaves the break flag as it is. */
    public void truncateTo(int count, boolean countOnly) {
        this.length = Math.max(0, count);
        if (!countOnly) {
            forcedBreak = false;
        }
    }

    /** Adds delta characters (takes delta as the length when replace is set). */
    public void updateLength(int delta, boolean replace) {
        this.length = replace ? delta : length + delta;
    }

    /** Sets where the run ends, as an offset from the start of its element. */
    public void setEnd(int end, boolean keepStart) {
        long s = getStartOffset(getDocument());
        long base = element != null && getDocument() != null ? element.getStartOffset(getDocument()) : 0;
        this.length = (int) Math.max(0, base + end - s);
        if (!keepStart) {
            breakOnly = false;
        }
    }

    /** Sets the script flags from the characters the run shows. */
    public void classifyChars(DocumentModel doc) {
        paragraphFlags = 0;
        if (doc == null) {
            return;
        }
        long s = getStartOffset(doc);
        for (int i = 0; i < length; i++) {
            char c = doc.getCharAt(s + i);
            if (c >= '\u0900' && c <= '\u0DFF') {
                paragraphFlags |= 1 << INDIC_SCRIPT;
            } else if (c >= '\u0F00' && c <= '\u0FFF') {
                paragraphFlags |= 1 << TIBETAN_SCRIPT;
            }
        }
    }

    /** Whether the run holds only a break (of line, paragraph, page). */
    public boolean isBreakOnly() {
        return breakOnly;
    }

    public void setBreakOnly(boolean breakOnly) {
        this.breakOnly = breakOnly;
    }

    /** The character style the run is measured and drawn with. */
    public CharStyle getStyle() {
        return charStyle;
    }

    // ---- metrics ----

    public CompositeFontMetrics getMetrics() {
        return fontMetrics;
    }

    public void setMetrics(CompositeFontMetrics metrics) {
        this.fontMetrics = metrics;
    }

    /** The height of the font, scaled; the run's height when it has no metrics. */
    public float getFontHeight() {
        return fontMetrics != null ? fontMetrics.getHeight() * scale : getHeight();
    }

    /** The distance from the top of the run to its baseline. */
    public float getBaseline() {
        return fontMetrics != null ? fontMetrics.getAscent() * scale : getHeight();
    }

    /** The ascent of the run's font, scaled; 0 when the run has no metrics. */
    public float getAscent() {
        return fontMetrics != null ? fontMetrics.getAscent() * scale : 0;
    }

    /** The leading of the run's font, scaled; 0 when the run has no metrics. */
    public float getLeading() {
        return fontMetrics != null ? fontMetrics.getLeading() * scale : 0;
    }

    @Override
    public float getExtent(byte axis) {
        return axis == 0 ? getWidth() : getHeight();
    }

    /** The height the run takes. */
    public float getExtent() {
        return getHeight();
    }

    /** The vertical shift of the run from its line (raised or lowered text). */
    public float getOffset() {
        return offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    /** Writes ascent, descent and leading into mt (a new array when it is too short) and returns it. */
    public float[] fillFontMetrics(float[] mt) {
        if (mt == null || mt.length < 3) {
            mt = new float[3];
        }
        if (fontMetrics != null) {
            mt[0] = Math.max(mt[0], fontMetrics.getAscent() * scale);
            mt[1] = Math.max(mt[1], fontMetrics.getDescent() * scale);
            mt[2] = Math.max(mt[2], fontMetrics.getLeading() * scale);
        }
        return mt;
    }

    /** The width of a space (an ideographic one when eastAsian is set). */
    public float getSpaceWidth(boolean eastAsian) {
        if (fontMetrics == null) {
            return 0;
        }
        return fontMetrics.charWidth(eastAsian ? '\u3000' : ' ') * scale;
    }

    /** The width the run takes before its text (its indent): the width of a run that shows none. */
    public float getIndentWidth(DocumentModel doc) {
        return length == 0 ? getWidth() : 0;
    }

    /** The least width the run can be given: all of it, as it is one piece. */
    public float getMinWidth(LayoutNode line, CharStyle style, ParaStyle paraStyle, ShapeStyle shapeStyle, boolean eastAsian, byte axis) {
        return axis == 0 ? getWidth() : getHeight();
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public FillStyle getFontAttr() {
        return fontAttr;
    }

    public void setFontAttr(FillStyle fill) {
        this.fontAttr = fill;
    }

    // ---- flags ----

    public int getRunType() {
        return runType;
    }

    public void setRunType(int runType) {
        this.runType = runType;
    }

    public int getSpaceType() {
        return spaceType;
    }

    public void setSpaceType(int spaceType) {
        this.spaceType = spaceType;
    }

    public int getNumberType() {
        return numberType;
    }

    public void setNumberType(int numberType) {
        this.numberType = numberType;
    }

    public int getLevelBits() {
        return levelBits;
    }

    public void setLevelBits(int levelBits) {
        this.levelBits = levelBits;
    }

    public int getLayoutFlags() {
        return layoutFlags;
    }

    public void setLayoutFlags(int layoutFlags) {
        this.layoutFlags = layoutFlags;
    }

    public int getDecorationFlags() {
        return decorationFlags;
    }

    public void setDecorationFlags(int decorationFlags) {
        this.decorationFlags = decorationFlags;
    }

    public int getScriptKind() {
        return scriptKind;
    }

    public void setScriptKind(int scriptKind) {
        this.scriptKind = scriptKind;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public byte getFontStyle() {
        return fontStyleBits;
    }

    public void setFontStyle(byte style) {
        this.fontStyleBits = style;
    }

    public void setBorderBits(byte bits) {
        this.borderBits = bits;
    }

    public byte getBorderBits() {
        return borderBits;
    }

    public void setForcedBreak(boolean forcedBreak) {
        this.forcedBreak = forcedBreak;
    }

    public boolean isForcedBreak() {
        return forcedBreak;
    }

    public void setMarkHidden(boolean hidden) {
        this.markHidden = hidden;
    }

    public boolean isMarkHidden() {
        return markHidden;
    }

    public void setTrailing(boolean trailing) {
        this.trailing = trailing;
    }

    public boolean isTrailing() {
        return trailing;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    /** Whether the run shows a tab. */
    public boolean isTabRun() {
        return tabRun;
    }

    public void setTabRun(boolean tabRun) {
        this.tabRun = tabRun;
    }

    /** Whether the run's characters take their shapes from their neighbours (joined scripts). */
    public boolean isContextual() {
        return contextual;
    }

    public void setContextual(boolean contextual) {
        this.contextual = contextual;
    }

    /** Whether the run was lent by the pool of the equation (OML) runs. */
    public boolean isFromOMLPool() {
        return fromOMLPool;
    }

    public void setFromOMLPool(boolean fromOMLPool) {
        this.fromOMLPool = fromOMLPool;
    }

    public byte getStrBase() {
        return strBase;
    }

    public void setStrBase(byte strBase) {
        this.strBase = strBase;
    }

    public byte getDWidth() {
        return dWidth;
    }

    public void setDWidth(byte dWidth) {
        this.dWidth = dWidth;
    }

    /** The nesting level of the field the run is part of. */
    public byte getFieldLevel() {
        return fieldLevel;
    }

    public void setFieldLevel(byte fieldLevel) {
        this.fieldLevel = fieldLevel;
    }

    /** The style of the leader drawn in the tab the run shows. */
    public int getLeaderStyle() {
        return leaderStyle;
    }

    public void setLeaderStyle(int leaderStyle) {
        this.leaderStyle = leaderStyle;
    }

    /** Where the run's characters start in its element's character array; -1 when they are read from the document. */
    public int getTextIndex() {
        return textIndex;
    }

    public void setTextIndex(long index) {
        this.textIndex = (int) index;
    }

    /** The width of the spaces the run ends with. */
    public float getTrailingWidth() {
        return trailingWidth;
    }

    public void setTrailingWidth(float trailingWidth) {
        this.trailingWidth = trailingWidth;
    }

    public float getOffsetColumn() {
        return offsetColumn;
    }

    public void setOffsetColumn(float offsetColumn) {
        this.offsetColumn = offsetColumn;
    }

    // ---- pool ----

    /** A new run of the same element with this run's style, metrics, flags and length: the pool makes its runs from a prototype. */
    @Override
    public Object copy() {
        TextRun7 run = new TextRun7(element);
        run.copyFrom(this);
        return run;
    }

    /**
     * Gives the run back to the pool of DrawObjectFactory that lends these runs (imageCache). The
     * pool sets the flag back when it lends the run again, so a second release does nothing.
     */
    public void release() {
        if (!pooled) {
            DrawObjectFactory.imageCache.giveBack(this);
            pooled = true;
        }
    }

    @Override
    public void setInUse(boolean inUse) {
        this.pooled = inUse;
    }

    @Override
    public Segment getSegment() {
        return segment;
    }

    @Override
    public void setSegment(Segment segment) {
        this.segment = segment;
    }

    @Override
    public int getSlot() {
        return slot;
    }

    @Override
    public void setSlot(int slot) {
        this.slot = slot;
    }
}
