/*
 * Measures text drawn with a composite font by holding one TextFontMetrics per component font,
 * each fetched from FontCache, and sending each width query to the component chosen by character
 * and flag bits. The standard FontMetrics overrides pass FillStyle.DEFAULT and
 * FontUtils.defaultBold() into the float methods and truncate the result to int, and the vertical
 * overrides read the roman component. Per-character width goes through glyphWidth, where the top
 * bits from FontUtils.classifyChar pick the component; stringAdvance and charsAdvance only sum it.
 * After release() the component fields are null, so later measuring calls through them throw
 * NullPointerException.
 */
package emo.commonkit.font;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.List;

import app.text.run.FillStyle;
import sun.font.FontDesignMetrics;

/**
 * 复合字体规格
 */
public class CompositeFontMetrics extends FontMetrics {
    /**
     * roman字体规格
     */
    public TextFontMetrics roman;
    /**
     * 亚洲字体规格
     */
    public TextFontMetrics cjk;
    /**
     * fallback字体规格
     */
    public TextFontMetrics fallback;
    /**
     * 扩展字符字体规格
     */
    public TextFontMetrics extended;
    /**
     * eudc字体规格
     */
    public TextFontMetrics eudc;

    /**
     * compfont.arabFont feeds the field named fallback and compfont.fallbackFont feeds eudc; eudc
     * stays null when the composite has no fallbackFont, which getEudcFont and release check for.
     */
    public CompositeFontMetrics(CompositeFont compfont) {
        super(compfont);
        this.roman = FontCache.getFamilyMetrics(compfont.normalFont);
        this.cjk = FontCache.getFamilyMetrics(compfont.asianFont);
        this.fallback = FontCache.getFamilyMetrics(compfont.arabFont);
        this.extended = FontCache.getFamilyMetrics(compfont.reservedFont);
        if (compfont.fallbackFont != null) {
            this.eudc = FontCache.getFamilyMetrics(compfont.fallbackFont);
        }
    }

    public Font getRomanFont() {
        return this.roman.getFont();
    }

    public Font getCjkFont() {
        return this.cjk.getFont();
    }

    public Font getFallbackFont() {
        return this.fallback.getFont();
    }

    public Font getExtendedFont() {
        return this.extended.getFont();
    }

    public Font getEudcFont() {
        return this.eudc != null ? this.eudc.getFont() : null;
    }

    @Override
    public String toString() {
        return (getClass().getName())
                + "[font1="
                + getFont()
                + "font2="
                + getCjkFont()
                + "ascent="
                + getAscent()
                + ", descent="
                + getDescent()
                + ", height="
                + getHeight()
                + "]";
    }

    @Override
    public int charWidth(char ch) {
        // The cast drops the fraction, so a glyph measured at 7.9 reports 7.
        return (int) glyphWidth(ch, FillStyle.DEFAULT, FontUtils.defaultBold(), 0);
    }

    @Override
    public int stringWidth(String str) {
        // Summing in float and truncating once can differ from adding charWidth results: three
        // glyphs of 2.5 give 7 here but 6 as a sum of charWidth.
        return (int) stringAdvance(str, FillStyle.DEFAULT, FontUtils.defaultBold(), 0);
    }

    @Override
    public int charsWidth(char[] chars, int start, int len) {
        return (int) charsAdvance(chars, start, len, FillStyle.DEFAULT, FontUtils.defaultBold(), 0);
    }

    @Override
    public int[] getWidths() {
        // Only the roman component's table is returned, so CJK or fallback widths are not
        // reflected.
        return this.roman.getWidths();
    }

    @Override
    public int getAscent() {
        // Ascent, descent, leading and height all come from the roman component; the cjk and
        // fallback values are exposed through the float methods below.
        return (int) romanAscent(FillStyle.DEFAULT);
    }

    @Override
    public int getDescent() {
        return (int) romanDescent(FillStyle.DEFAULT);
    }

    @Override
    public int getLeading() {
        return (int) romanLeading(FillStyle.DEFAULT);
    }

    @Override
    public int getHeight() {
        return (int) romanHeight(FillStyle.DEFAULT);
    }

    /**
     * The Mongolian test is checked before any flag bit, and bit 256 wins over bit 512.
     */
    public float glyphAdvance(char chr, FillStyle fillStyle, boolean bool,
                              int flags) {
        float advance = 0F;
        if (FontUtils.isMongolianChar(chr)) {
            if (FontFileParseKit.canDisplay(this.fallback.baseFont, chr)) {
                advance = this.fallback.charAdvance(chr, fillStyle, bool, flags);
            } else {
                // fallback字体显示不出该字符时，改用其他能显示蒙古文的字体测量
                FamilyFont fallbackFnt = FontCache.getFamilyFont("Menk Qagan Tig",
                        this.fallback.baseFont.getStyle(), this.fallback.baseFont.getPointSize());
                // Other fonts are searched only when the named Mongolian font cannot display the
                // character either.
                if (!FontFileParseKit.canDisplay(fallbackFnt, chr)) {
                    // 按字符所属的Unicode区段查找候选字体
                    List range2family = FontFileParseKit.getUnicodeRange2family(UnicodeBlockScripts.scriptOfChar(chr));
                    // A null list gives -1, so the loop is skipped and the named font is kept.
                    int rangeSize = range2family != null ? range2family.size() : -1;
                    for (int i = 0; i < rangeSize; i++) {
                        String fallbackFontName = (String) range2family.get(i);
                        char ch = fallbackFontName.charAt(fallbackFontName.length() - 1);
                        // 字体名末尾带有标记字符时去掉
                        if (ch == '\ufffc' || ch == '\ufffd' || ch == '\ufffe') {
                            fallbackFontName = fallbackFontName.substring(0, fallbackFontName.length() - 1);
                        }

                        Font candidate = FontCache.getFamilyFont(fallbackFontName, this.fallback.style, this.fallback.size);
                        // A candidate must display both chr and U+1800, the start of the Unicode
                        // Mongolian block.
                        if (candidate.canDisplay(chr) && candidate.canDisplay('\u1800')) {
                            fallbackFnt = (FamilyFont) candidate;
                            break;
                        }
                    }

                    // This is null only when the named lookup returned null and no candidate
                    // matched; otherwise the named font is kept even if it cannot display chr.
                    if (fallbackFnt == null) { // 没找到
                        fallbackFnt = this.fallback.baseFont;
                    }
                }
                // This path measures with an integer width from FontDesignMetrics, so fillStyle,
                // bool and flags play no part.
                advance = FontDesignMetrics.getMetrics(fallbackFnt).charWidth(chr);
            }
        } else if ((flags & 256) != 0) {
            advance = this.cjk.getCharAdvance(chr, fillStyle, bool, flags);
        } else if ((flags & 512) != 0) {
            // Characters 256 to 511 go to the extended component.
            if (chr > 255 && chr <= 511) {
                advance = this.extended.getCharAdvance(chr, fillStyle, bool, flags);
            } else if ((chr >= 0xF020) && (chr <= 0xF0FF)) {//符号字体
                // Only the low byte is measured, so 0xF041 is measured as 0x41 in the roman font.
                advance = this.roman.getCharAdvance((char) (chr & 255), fillStyle, bool, flags);
            } else {
                advance = this.roman.getCharAdvance(chr, fillStyle, bool, flags);
            }
        } else {
            advance = this.roman.getCharAdvance(chr, fillStyle, bool, flags);
        }
        return advance;
    }

    public float fallbackAdvance(char chr, FillStyle fillStyle, boolean bool,
                                 int flags) {
        float advance = 0F;
        // With bit 512 set and a character the cjk family cannot show, a SPECIAL_FONT metrics of
        // the same style and size is used instead.
        if (((flags & 512) != 0) && !FontFileParseKit.canDisplay(this.cjk.family, this.cjk.style, chr)) {
            advance = FontCache.getNamedFamilyMetrics(FontNames.SPECIAL_FONT, this.cjk.style, this.cjk.size).getGlyphAdvance(chr, fillStyle, bool, flags);
        } else {
            advance = this.cjk.getGlyphAdvance(chr, fillStyle, bool, flags);
        }
        return advance;
    }

    public float cjkAdvance(char chr, FillStyle fillStyle, boolean bool,
                            int flags) {
        float advance = 0F;
        // Measures with the component stored in the fallback field, not cjk.
        advance = this.fallback.getRawCharAdvance(chr, fillStyle, bool, flags);
        return advance;
    }

    public float extendedAdvance(char chr, FillStyle fillStyle, boolean bool) {
        float advance = 0F;
        advance = this.extended.getPunctAdvance(chr, fillStyle, bool);
        return advance;
    }

    public float stringAdvance(String str, FillStyle fillStyle, boolean bool,
                               int flags) {
        float advance = 0F;

        // A null string throws NullPointerException; an empty one returns 0.
        int len = str.length();

        for (int i = 0; i < len; i++) {
            char ch = str.charAt(i);
            advance = advance + glyphWidth(ch, fillStyle, bool, flags);
        }

        return advance;
    }

    public float charsAdvance(char[] chars, int start, int len,
                              FillStyle fillStyle, boolean bool, int flags) {
        float advance = 0F;
        int count = start + len;

        int charsLen = chars.length;

        // The end is clamped to the array: length 5, start 3, len 4 gives count 7, cut to 5, so
        // indices 3 and 4 are summed.
        if (count > charsLen) {
            count = charsLen;
        }

        for (int i = start; i < count; i++) {
            advance = advance + glyphWidth(chars[i], fillStyle, bool, flags);
        }

        return advance;
    }

    public float romanAscent(FillStyle fillStyle) {
        return this.roman.getAscentMetric(fillStyle);
    }

    public float romanDescent(FillStyle fillStyle) {
        return this.roman.getDescentMetric(fillStyle);
    }

    public float romanLeading(FillStyle fillStyle) {
        return this.roman.getLeadingMetric(fillStyle);
    }

    public float romanHeight(FillStyle fillStyle) {
        return this.roman.getHeightMetric(fillStyle);
    }

    public float cjkAscent(FillStyle fillStyle) {
        return this.cjk.getAscentMetric(fillStyle);
    }

    public float cjkDescent(FillStyle fillStyle) {
        return this.cjk.getDescentMetric(fillStyle);
    }

    public float cjkLeading(FillStyle fillStyle) {
        return this.cjk.getLeadingMetric(fillStyle);
    }

    public float cjkHeight(FillStyle fillStyle) {
        return this.cjk.getHeightMetric(fillStyle);
    }

    public float fallbackAscent(FillStyle fillStyle) {
        return this.fallback.getAscentMetric(fillStyle);
    }

    public float fallbackDescent(FillStyle fillStyle) {
        return this.fallback.getDescentMetric(fillStyle);
    }

    public float fallbackLeading(FillStyle fillStyle) {
        return this.fallback.getLeadingMetric(fillStyle);
    }

    public float fallbackHeight(FillStyle fillStyle) {
        return this.fallback.getHeightMetric(fillStyle);
    }

    public float cjkInternalLeading(FillStyle fillStyle) {
        // Glyph height minus line height, floored at zero: 14.5 and 12 give 2.5, while 11 and 12
        // give 0.
        float advance = this.cjk.getGlyphHeight(fillStyle)
                - this.cjk.getHeightMetric(fillStyle);

        return advance >= 0.0F ? advance : 0.0F;
    }

    public float romanInternalLeading(FillStyle fillStyle) {
        float advance = this.roman.getGlyphHeight(fillStyle)
                - this.roman.getHeightMetric(fillStyle);

        return advance >= 0.0F ? advance : 0.0F;
    }

    public float glyphWidth(char charOfchar, FillStyle fillStyle, boolean bool, int flags) {
        // The unmodified character is kept so the 80% scaling below can tell whether it was
        // changed.
        char i = charOfchar;

        if (((flags & 0x10) != 0) || ((flags & 0x4) != 0)) {
            // Any character from 0xF000 to 0xFFFF is reduced to its low byte under flag 0x10 or
            // 0x4, so 0xFF21 becomes 0x21.
            if (charOfchar >> 12 == 15) {
                charOfchar = (char) (charOfchar & 0xFF);
            }
        } else if ((fillStyle.borderCode == 1) || (fillStyle.borderCode == 2)) {
            // Uppercasing applies only when neither flag 0x10 nor 0x4 is set.
            charOfchar = Character.toUpperCase(charOfchar);
        }

        int flag = FontUtils.classifyChar(charOfchar, bool, flags);

        // Only the top four bits select the component: 0x0 and 0x1 roman or extended, 0x3 roman or
        // extended fallback, 0x4 fallback, 0x5 to 0x7 cjk; any other value reaches the roman
        // special-width call at the end.
        switch (flag & 0xF0000000) {
            case 0:
            case 268435456:
                if ((flags & 0x10) != 0) {
                    return this.extended.getGlyphWidthFallback(charOfchar, fillStyle, flag);
                }
                // With borderCode 1, a character changed above or a space is scaled to 80%, so a
                // width of 10 becomes 8.
                return (((i != charOfchar) || (charOfchar == ' ')) && (fillStyle.borderCode == 1)) ? this.roman.getGlyphWidth(charOfchar, fillStyle, flag, flags) * 0.8F : this.roman.getGlyphWidth(charOfchar, fillStyle, flag, flags);

            case 805306368:
                if ((flags & 0x10) != 0) {
                    return this.extended.getFallbackWidth(charOfchar, fillStyle, flag, flags);
                }
                return this.roman.getFallbackWidth(charOfchar, fillStyle, flag, flags);

            case 1073741824:
                return this.fallback.getGlyphWidth(charOfchar, fillStyle, flag, flags);

            case 1342177280:
                return this.cjk.getFallbackWidth(charOfchar, fillStyle, flag, flags);

            case 1610612736:
                return this.cjk.getSpecialCharWidth(charOfchar, fillStyle, flags);

            case 1879048192:
                return this.cjk.getGlyphWidth(charOfchar, fillStyle, flag, flags);

        }

        return this.roman.getSpecialCharWidth(charOfchar, fillStyle, flags);
    }

    /**
     * Must be the last call on this object: a second release throws NullPointerException at roman.
     */
    public void release() {
        this.roman.releaseResources();
        this.roman = null;
        this.cjk.releaseResources();
        this.cjk = null;
        this.fallback.releaseResources();
        this.fallback = null;
        this.extended.releaseResources();
        this.extended = null;
        // eudc is null when the composite had no fallbackFont, so it is released only when
        // present.
        if (this.eudc != null) {
            this.eudc.releaseResources();
        }
        this.eudc = null;
    }
}
