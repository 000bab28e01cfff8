package tools.text.attr;

import java.awt.Color;

/**
 * The font of a cell range (or a format condition's range) as the macro Font object reads and
 * edits it: name, size, style, colour and the effects. The ranges hand out a copy
 * (getFontAttribute), the macro object changes it and hands it back (setFontAttribute); the
 * ...Modified flags tell the range which parts were changed.
 * <p>
 * The effects read as a tri-state: {@link #OFF} where no part of the range has it, {@link #MIXED}
 * where some parts have it, {@link #ON} where all have it.
 */
public class FontAttributes implements Cloneable {

    /** The effect is off. */
    public static final int OFF = 0;

    /** The effect is on over part of the range only. */
    public static final int MIXED = 1;

    /** The effect is on. */
    public static final int ON = 2;

    /** Font styles as getFontStyle answers them. */
    public static final int PLAIN = 0;
    public static final int BOLD = 1;
    public static final int ITALIC = 2;
    public static final int BOLD_ITALIC = 3;

    private String fontName;
    private String complexFontName;
    private float fontSize;
    private int fontStyle = PLAIN;
    private Color color;
    private boolean colorUndefined;
    private Color indexedColor;
    private int underlineType;
    private int outline = OFF;
    private int shadow = OFF;
    private int strikethrough = OFF;
    private int subscript = OFF;
    private int superscript = OFF;

    private boolean boldModified;
    private boolean italicModified;
    private boolean colorModified;

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String name) {
        fontName = name;
    }

    /** The font of complex-script (Arabic) text. */
    public String getComplexFontName() {
        return complexFontName;
    }

    public void setComplexFontName(String name) {
        complexFontName = name;
    }

    /** @return the size in points */
    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float size) {
        fontSize = size;
    }

    /** @return 0 plain, 1 bold, 2 italic, 3 bold italic */
    public int getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(int style) {
        fontStyle = style;
    }

    public boolean isBoldModified() {
        return boldModified;
    }

    public void setBoldModified(boolean modified) {
        boldModified = modified;
    }

    public boolean isItalicModified() {
        return italicModified;
    }

    public void setItalicModified(boolean modified) {
        italicModified = modified;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color c) {
        color = c;
        colorUndefined = false;
    }

    public boolean isColorModified() {
        return colorModified;
    }

    public void setColorModified(boolean modified) {
        colorModified = modified;
    }

    /** Whether the range's parts have different colours, so that no one colour answers. */
    public boolean isColorUndefined() {
        return colorUndefined;
    }

    public void setColorUndefined(boolean undefined) {
        colorUndefined = undefined;
    }

    /** The colour set through a palette index (ColorIndex). */
    public Color getIndexedColor() {
        return indexedColor;
    }

    public void setIndexedColor(Color c) {
        indexedColor = c;
        colorModified = true;
    }

    /** @return the range's internal underline type, 0 none */
    public int getUnderlineType() {
        return underlineType;
    }

    public void setUnderlineType(int type) {
        underlineType = type;
    }

    public int getOutline() {
        return outline;
    }

    public void setOutline(boolean on) {
        outline = on ? ON : OFF;
    }

    public int getShadow() {
        return shadow;
    }

    public void setShadow(boolean on) {
        shadow = on ? ON : OFF;
    }

    public int getStrikethrough() {
        return strikethrough;
    }

    public void setStrikethrough(boolean on) {
        strikethrough = on ? ON : OFF;
    }

    public int getSubscript() {
        return subscript;
    }

    /** Subscript and superscript exclude each other: setting one clears the other. */
    public void setSubscript(boolean on) {
        subscript = on ? ON : OFF;
        if (on) {
            superscript = OFF;
        }
    }

    public int getSuperscript() {
        return superscript;
    }

    public void setSuperscript(boolean on) {
        superscript = on ? ON : OFF;
        if (on) {
            subscript = OFF;
        }
    }

    @Override
    public FontAttributes clone() {
        try {
            return (FontAttributes) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
