/*
 * Holds the visual and layout attributes of one text range as public mutable fields, with a shared
 * pool for reuse. obtain takes the most recently recycled instance from the pool and resets it. It
 * creates a new instance when the pool is empty or the popped slot is null. recycle pushes an
 * instance back and marks it pooled without clearing it, so the reset happens on the way out in
 * obtain. copyFrom and clone let a caller start a new style from an existing one.
 */
package app.text.run;

import app.attrs.FormatOptions;
import java.util.ArrayList;
import java.util.List;

/**
 * 字符样式 - 存储单个文字范围的所有视觉属性
 */
public class CharStyle implements Cloneable {

    /**
     * Stack of recycled instances shared by every thread. obtain and recycle both lock on this
     * list and work at its end, so the last instance recycled is the first handed out.
     */
    private static List pool = new ArrayList(20);
    /**
     * True while the instance sits in pool. recycle checks it so the same object is never added
     * twice, and obtain clears it on the way out.
     */
    private boolean pooled;

    public float wordSpacing;
    public float lineSpacing;
    public boolean visible = true;
    public boolean bold;
    public boolean italic;
    public boolean underline;
    public boolean strikethrough;
    public boolean outline;
    public boolean shadow;
    public boolean emboss;
    public boolean superscript;
    public boolean subscript;
    public boolean smallCaps;
    public boolean allCaps;
    public boolean doubleStrike;
    /**
     * Each new instance gets its own effects object. reset keeps this object and calls its reset,
     * while clearEffects drops it to null.
     */
    public FormatOptions effects = new FormatOptions();
    public float leftIndent;
    public float rightIndent;
    public float firstLineIndent;
    public boolean justified;
    public float letterSpacing;

    public byte alignment;
    public byte verticalAlign;
    public boolean wrapped;

    public boolean kerned;
    public boolean locked;
    public int startOffset;
    public int endOffset;
    public int lineCount;
    public boolean underlineWords;
    public boolean strikeWords;
    public boolean hyperlink;
    public boolean highlight;
    public boolean reversed;
    public boolean hidden;
    public boolean spaceBefore;
    public boolean spaceAfter;
    public boolean marked;
    public boolean hasBackground;
    public boolean hasBorder;
    public boolean hasShade;
    public boolean noBreak;
    public boolean noWrap;
    public boolean inverted;
    public boolean dirty;
    public byte baseline;
    public boolean useDefaultFont = true;
    public boolean useDefaultSize = true;
    public boolean useDefaultColor = true;

    public boolean boxed;
    public int level;
    /** Gaps are limited whatever the level (see TrackBuffer.gapFor). */
    public boolean forced;
    public boolean emphasized;

    public int rotation;
    public boolean rtl;
    public boolean autoSpace = true;
    public boolean fillPattern;
    public boolean outlineOnly;
    public boolean shadowOnly;

    public long startTime;
    public long endTime;
    public boolean ligature;
    public boolean enabledFlag = true;
    public boolean smartQuotes;
    public boolean widowControl;
    public boolean hyphenate;

    /**
     * These start as empty arrays rather than null. Neither reset nor copyFrom assigns them.
     */
    public char[] prefixChars = new char[0];
    public char[] suffixChars = new char[0];

    public boolean touched;

    @Override
    public Object clone() {
        Object result = null;
        try {
            result = super.clone();
            return result;
        } catch (CloneNotSupportedException cnse) {
        }
        return result;
    }

    /**
     * Leaves effects null. reset checks for null before calling effects.reset, so reset still runs
     * after this.
     */
    public void clearEffects() {
        this.effects = null;
    }

    /**
     * Copies primitive attributes field by field from source, which must be non-null. effects,
     * prefixChars, suffixChars and the pooled flag are not assigned, so this instance keeps its
     * own objects for those.
     */
    public void copyFrom(CharStyle source) {
        lineSpacing = source.lineSpacing;
        visible = source.visible;
        bold = source.bold;
        italic = source.italic;
        underline = source.underline;
        strikethrough = source.strikethrough;
        outline = source.outline;
        shadow = source.shadow;
        emboss = source.emboss;
        superscript = source.superscript;
        subscript = source.subscript;
        smallCaps = source.smallCaps;
        leftIndent = source.leftIndent;
        rightIndent = source.rightIndent;
        firstLineIndent = source.firstLineIndent;
        justified = source.justified;
        letterSpacing = source.letterSpacing;
        wordSpacing = source.wordSpacing;
        alignment = source.alignment;
        verticalAlign = source.verticalAlign;
        wrapped = source.wrapped;
        kerned = source.kerned;
        locked = source.locked;
        startOffset = source.startOffset;
        endOffset = source.endOffset;
        lineCount = source.lineCount;
        underlineWords = source.underlineWords;
        strikeWords = source.strikeWords;
        hyperlink = source.hyperlink;
        highlight = source.highlight;
        reversed = source.reversed;
        hidden = source.hidden;
        spaceBefore = source.spaceBefore;
        spaceAfter = source.spaceAfter;
        marked = source.marked;
        hasBackground = source.hasBackground;
        hasBorder = source.hasBorder;
        hasShade = source.hasShade;
        noBreak = source.noBreak;
        noWrap = source.noWrap;
        inverted = source.inverted;
        dirty = source.dirty;
        baseline = source.baseline;
        useDefaultFont = source.useDefaultFont;
        useDefaultSize = source.useDefaultSize;
        useDefaultColor = source.useDefaultColor;
        boxed = source.boxed;
        level = source.level;
        forced = source.forced;
        emphasized = source.emphasized;
        rotation = source.rotation;
        rtl = source.rtl;
        autoSpace = source.autoSpace;
        startTime = source.startTime;
        endTime = source.endTime;
        ligature = source.ligature;
        enabledFlag = source.enabledFlag;
        smartQuotes = source.smartQuotes;
        widowControl = source.widowControl;
        hyphenate = source.hyphenate;
        fillPattern = source.fillPattern;
        outlineOnly = source.outlineOnly;
        shadowOnly = source.shadowOnly;

    }

    /**
     * Returns most attributes to zero or false. effects is reset in place rather than replaced, so
     * callers holding that object keep the same reference.
     */
    public void reset() {
        this.lineSpacing = 0;
        if (this.effects != null) {
            this.effects.reset();
        }
        this.visible = false;
        this.underlineWords = false;
        this.strikeWords = false;
        this.hyperlink = false;
        this.rotation = 0;
        this.highlight = false;
        this.marked = false;
        this.hidden = false;
        this.spaceBefore = false;
        this.hasShade = false;
        this.noBreak = false;
        this.noWrap = false;
        this.inverted = false;
        this.dirty = false;
        this.leftIndent = 0;
        this.rightIndent = 0;
        this.firstLineIndent = 0;
        this.justified = false;
        this.letterSpacing = 0;
        this.wordSpacing = 0;
        this.hasBackground = false;
        this.hasBorder = false;
        this.alignment = 0;
        this.verticalAlign = 0;
        this.locked = false;
        this.bold = false;
        this.italic = false;
        this.underline = false;
        this.strikethrough = false;
        this.outline = false;
        this.shadow = false;
        this.emboss = false;
        this.wrapped = false;
        this.kerned = false;
        this.lineCount = 0;
        this.startOffset = 0;
        this.endOffset = 0;
        this.superscript = false;
        this.subscript = false;
        this.smallCaps = false;
        this.allCaps = false;
        this.ligature = false;
        this.boxed = false;
        this.doubleStrike = false;
        this.level = 0;
        this.forced = false;
        this.emphasized = false;
        this.smartQuotes = false;
        this.reversed = false;
        this.fillPattern = false;
        this.hyphenate = false;
        this.outlineOnly = false;
        this.shadowOnly = false;
    }

    /**
     * Pops from the end of the pool under its lock, clears pooled, resets the style and sets
     * effects.mode to -1 before handing it out. An empty pool or a null slot falls through to a
     * fresh instance, which gets its field initializers instead.
     */
    public static CharStyle obtain() {
        synchronized (pool) {
            int size = pool.size();
            if (size > 0) {
                // Removing the last element avoids shifting the rest of the ArrayList.
                CharStyle ret = (CharStyle) pool.remove(size - 1);
                if (ret != null) {
                    ret.pooled = false;
                    ret.reset();
                    ret.effects.mode = -1;
                    return ret;
                }
            }
        }
        return new CharStyle();
    }

    /**
     * Ignores null and already pooled instances, so a second recycle of the same object does
     * nothing. After recycling, the caller must stop using the style, since obtain may hand it to
     * another caller and reset it.
     */
    public static void recycle(CharStyle style) {
        if (style == null || style.pooled) {
            return;
        }
        synchronized (pool) {
            pool.add(style);
            style.pooled = true;
        }
    }
}
