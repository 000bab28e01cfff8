package application.workbooks.workbook.style.font;

import app.chart.style2.CharacterStyle;
import app.text.attrs.FontAttributes;
import application.IApplication;
import application.OfficeBaseImpl;

import java.awt.Color;

/**
 * The character format of the object model: a set of font settings that a range, a selection, a
 * bookmark or a style takes over. It wraps the text model's character attributes; each setter
 * writes its value there and marks it set, so applying the attribute changes only what was set. A
 * new attribute sets nothing; one read from a document holds the format found there.
 */
public class FontAttribute extends OfficeBaseImpl {

    /** The bit of the font style for italic; the style is 0 plain, 1 italic, 2 bold, 3 both. */
    private static final int ITALIC = 1;
    /** The bit of the font style for bold. */
    private static final int BOLD = 2;

    private final FontAttributes mfont;

    /** An attribute that sets nothing yet. */
    public FontAttribute() {
        this(null, null, new CharacterStyle(true));
    }

    /** The attribute over the text model's attributes mfont, read from the object parent. */
    public FontAttribute(IApplication app, Object parent, FontAttributes mfont) {
        super(app, parent);
        this.mfont = mfont;
    }

    /** The text model's attributes that this attribute writes. */
    public FontAttributes getMFontAttribute() {
        return mfont;
    }

    /** Sets the font of all scripts: the complex, East Asian or Latin font, by the font's script. */
    public void setFontName(String name) {
        mfont.setFontName(name);
    }

    /** Sets the Latin font. */
    public void setFontFamily(String name) {
        mfont.applyLatinFontName(name);
    }

    /** The Latin font. */
    public String getFontFamily() {
        return mfont.getLatinFontValue();
    }

    /** Sets the East Asian font. */
    public void setAsianFontFamily(String name) {
        mfont.applyAsiaFontName(name);
    }

    /** Sets the size in points. */
    public void setFontSize(double size) {
        mfont.applyFontSize(size);
    }

    /** Sets the font style: 0 plain, 1 italic, 2 bold, 3 bold italic. */
    public void setFontStyle(int style) {
        mfont.setFontStyleInt(style);
    }

    /** Turns bold on or off and keeps italic as it is. */
    public void setBold(boolean bold) {
        setStyleBit(BOLD, bold);
    }

    /** Turns italic on or off and keeps bold as it is. */
    public void setItalic(boolean italic) {
        setStyleBit(ITALIC, italic);
    }

    private void setStyleBit(int bit, boolean on) {
        int style = Math.max(0, mfont.getFontStyleInt());
        mfont.setFontStyleInt(on ? style | bit : style & ~bit);
    }

    /** Sets the colour of the text. */
    public void setForeground(Color color) {
        mfont.applyForeground(color);
    }

    /** Sets the underline type (0 none). */
    public void setUnderlineType(int type) {
        mfont.applyUnderlineType(type);
    }

    /** Sets the colour of the underline. */
    public void setUnderlineColor(Color color) {
        mfont.applyUnderlineColor(color);
    }

    public void setStrikeThrough(boolean on) {
        mfont.setStrikeThroughMode(on);
    }

    public void setDoubleStrikeThrough(boolean on) {
        mfont.setDoubleStrikeMode(on);
    }

    public void setSuperscript(boolean on) {
        mfont.setSuperScriptMode(on);
    }

    public void setSubscript(boolean on) {
        mfont.setSubScriptMode(on);
    }

    public void setFontShadow(boolean on) {
        mfont.setFontShadowMode(on);
    }

    public void setEmboss(boolean on) {
        mfont.setEmbossMode(on);
    }

    public void setEngrave(boolean on) {
        mfont.setEngraveMode(on);
    }

    public void setSmallCaps(boolean on) {
        mfont.setSmallcapsMode(on);
    }

    public void setAllCaps(boolean on) {
        mfont.setAllcapsMode(on);
    }

    public void setHidden(boolean on) {
        mfont.setHiddenMode(on);
    }

    /** Sets the horizontal scale of the characters. */
    public void setCharacterScale(float scale) {
        mfont.applyCharacterScale(scale);
    }

    /** Sets the spacing between the characters (its size; whether it widens or narrows is apart). */
    public void setCharacterSpacing(float spacing) {
        mfont.applyCharacterSpacing(spacing);
    }

    /** Sets how far the characters are raised (above 0) or lowered (below 0). */
    public void setCharacterPosition(float position) {
        mfont.applyCharacterPosition(position);
    }

    /** Sets the font size from which the pairs of characters are kerned. */
    public void setKerning(float size) {
        mfont.applyKerning(size);
    }

    /** Sets whether the characters snap to the document grid. */
    public void setSnapToGrid(boolean snap) {
        mfont.applySnapToGrid(snap);
    }
}
