/*
 * Measures text in points for a FamilyFont, giving character and string advances, line metrics,
 * and glyph advances read from the font's tables through a FontInfo. The constructor records the
 * render context and runs initMetrics, which loads the family, style, size, FontInfo and
 * unitsPerEm and builds design metrics for a derived font. Widths are measured in font units, and
 * adjustAdvance scales them by pointSize/unitsPerEm and applies the FillStyle. Measured widths are
 * cached in tables that FontCache shares per family hash and style, plus one special width per
 * instance. The standard FontMetrics methods call the float versions with FillStyle.DEFAULT and
 * truncate the result to int.
 */
package emo.commonkit.font;

import game.commonkit.DlgUtility;
import emo.system.AppContext2;
import app.common.text.chars.CharTypes;
import app.text.run.FillStyle;
import g.x.b.OfdExporter;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

import sun.font.Font2D;
import sun.font.FontDesignMetrics;
import sun.font.FontUtilities;

public class TextFontMetrics extends FontMetrics {
    public String family;
    /**
     * 字体样式
     */
    public int style;
    /**
     * 字体大小
     */
    public float size;
    /**
     * Script scale factors, replaced from FontFileParseKit whenever a FillStyle with a non-zero
     * mode is measured. Index 0 scales mode 2 and index 2 scales mode 1.
     */
    public float[] scriptData = new float[4];
    /**
     * 指定字体
     */
    public FamilyFont baseFont;
    protected Font derivedFont;
    private boolean antiAliased;
    private boolean fractionalMetrics;
    private AffineTransform transform;
    /**
     * Cached width for the special character classes, where -2 means not yet measured. Only one
     * value is kept per instance, so the first character measured in those classes decides it.
     */
    protected transient float specialWidth;
    /**
     * The sum of ascent, descent and line gap once computed. A negative value means not yet
     * computed.
     */
    protected transient float cachedHeight = -1.0F;

    // 字体无法显示'「'，或'「'与'一'字宽不同时为true
    private boolean useOld;

    public TextFontMetrics(FamilyFont baseFont) {
        this(baseFont, defaultRenderContext());
    }

    /**
     * Shared by every instance and built lazily by defaultRenderContext(). releaseResources clears
     * it, so the next call rebuilds it.
     */
    private static FontRenderContext defaultRenderContext;

    public TextFontMetrics(FamilyFont baseFont, FontRenderContext frc) {
        super(baseFont);
        this.baseFont = baseFont;
        // Keeping these three values lets buildRenderContext produce an equivalent context later
        // without holding the original object.
        antiAliased = frc.isAntiAliased();
        fractionalMetrics = frc.usesFractionalMetrics();
        transform = frc.getTransform();
        // initMetrics must run first, because useOld below reads designMetrics and initMetrics is
        // what creates it.
        initMetrics(frc);
        resetSpecialWidth();
        useOld = !this.baseFont.canDisplay('「') || designMetrics.charWidth('一') != designMetrics.charWidth('「');
    }

    @Override
    public Font getFont() {
        return this.baseFont;
    }

    public float getSize() {
        return this.baseFont.getPointSize();
    }

    @Override
    public String toString() {
        return getClass().getName() + "[font=" + this.getFont() + "ascent=" + this.getAscent() + ", descent=" + this.getDescent() + ", height=" + this.getHeight() + "]";
    }

    @Override
    public int charWidth(char ch) {
        return (int) charAdvance(ch, FillStyle.DEFAULT, FontUtils.defaultBold(), 0);
    }

    @Override
    public int stringWidth(String str) {
        // The float sum is truncated once, not per character, so three advances of 2.6 report 7
        // rather than 6.
        return (int) stringAdvance(str, FillStyle.DEFAULT, FontUtils.defaultBold(), 0);
    }

    @Override
    public int charsWidth(char data[], int off, int len) {
        return (int) charsAdvance(data, off, len, FillStyle.DEFAULT, FontUtils.defaultBold(), 0);
    }

    @Override
    public int getAscent() {
        return (int) getAscentMetric(FillStyle.DEFAULT);
    }

    @Override
    public int getDescent() {
        return (int) getDescentMetric(FillStyle.DEFAULT);
    }

    @Override
    public int getLeading() {
        return (int) getLeadingMetric(FillStyle.DEFAULT);
    }

    @Override
    public int getHeight() {
        return (int) getHeightMetric(FillStyle.DEFAULT);
    }

    private static FontRenderContext defaultRenderContext() {
        // Headless runs use the identity transform, because a screen device cannot be queried
        // there. Otherwise the default screen transform is used. Either way the context has
        // anti-aliasing and fractional metrics off.
        if (defaultRenderContext == null) {
            AffineTransform transform;
            if (AppContext2.headless) {
                transform = new AffineTransform();
            } else {
                transform = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                        .getDefaultConfiguration().getDefaultTransform();
            }
            defaultRenderContext = new FontRenderContext(transform, false, false);
        }
        return defaultRenderContext;
    }

    public FontRenderContext buildRenderContext() {
        return new FontRenderContext(transform, antiAliased, fractionalMetrics);
    }


    /**
     * 每个字的字宽。注意是每个字的字宽，不是字符串的字宽
     */
    public float getCharAdvance(char ch, FillStyle fillStyle, boolean bBold, int controlBits) {
        char realChar = ch;
        // Control bit 4 is a symbol mode. Two punctuation characters map to fixed low codes, and
        // any other character with bits in 0xF000 keeps only its low byte, so U+F041 becomes
        // U+0041.
        if ((controlBits & 4) != 0) {
            if (ch == '‚') {
                ch = '\u0082';
            } else if (ch == '–') {
                ch = '\u0096';
            } else if ((ch & 0xF000) != 0) {
                ch &= 0x00FF;
            }
        } else if ((controlBits & 0x200) != 0) {
            // Bit 0x200 folds only the private range U+F020..U+F0FF to its low byte.
            if (ch >= '\uf020' && ch <= '\uf0ff') {
                ch &= 0x00FF;
            }
        }

        // Border codes 1 and 2 measure the uppercase form, and code 1 also shrinks changed
        // characters further down.
        if ((fillStyle.borderCode == 1 || fillStyle.borderCode == 2)) {
            ch = Character.toUpperCase(ch);
        }

        int code = FontUtils.classifyChar(ch, bBold, controlBits);

        float advance = 0.0F;
        // The top four bits of the classification pick the measuring path. Classes 3 and 5 use the
        // uncached design width.
        switch (code & 0xF0000000) {
            case 0:
            case 0x10000000:
                // Under border code 1, a remapped or upper-cased character, or a space, takes 80%
                // width: 'a' is measured as 'A' and scaled by 0.8.
                if ((realChar != ch || ch == ' ') && fillStyle.borderCode == 1) {
                    advance = getGlyphWidth(ch, fillStyle, code, controlBits) * 0.8F;
                } else {
                    advance = getGlyphWidth(ch, fillStyle, code, controlBits);
                }
                break;
            case 0x30000000:
            case 0x50000000:
                advance = getFallbackWidth(ch, fillStyle, code, controlBits);
                break;

            default:
                advance = getGlyphWidth(ch, fillStyle, code, controlBits);
                break;
        }

        return advance;
    }

    public float getGlyphAdvance(char ch, FillStyle fillStyle, boolean bBold, int controlBits) {
        // Unlike getCharAdvance, no remapping or case change is applied here, and class 6 uses the
        // per-instance special width.
        int code = FontUtils.classifyChar(ch, bBold, controlBits);

        float advance = 0.0F;
        switch (code & 0xF0000000) {
            case 0x30000000:
            case 0x50000000:
                advance = getFallbackWidth(ch, fillStyle, code, controlBits);
                break;
            case 0x60000000:
                advance = getSpecialCharWidth(ch, fillStyle, controlBits);
                break;
            case 0x70000000:
                advance = getGlyphWidth(ch, fillStyle, code, controlBits);
                break;
            default:
                advance = getGlyphWidth(ch, fillStyle, code, controlBits);
                break;
        }

        return advance;
    }

    public float getRawCharAdvance(char ch, FillStyle fillStyle, boolean bBold, int controlBits) {
        // Skips the class switch and always measures through the cached glyph table.
        return getGlyphWidth(ch, fillStyle, FontUtils.classifyChar(ch, bBold, controlBits), controlBits);
    }

    public float getPunctAdvance(char ch, FillStyle fillStyle, boolean bBold) {
        // Folds high characters to their low byte, then measures with the punctuation font code
        // through the fallback table.
        if ((ch & 0xF000) != 0) {
            ch &= 0x00FF;
        }
        return getGlyphWidthFallback(ch, fillStyle, FontUtils.getPunctFontCode(ch, bBold));
    }

    protected float adjustAdvance(float width, FillStyle fillStyle) {
        float rawWidth = width;
        // Cached widths are in font units. For example, 512 units at unitsPerEm 1024 and 12 points
        // gives 6.0.
        float advance = width * this.baseFont.pointSize / this.unitsPerEm;
        if (this.family.indexOf("方正仿宋") >= 0) {
            advance = (float) ((double) advance + 0.002D);
        }

        // Style adjustments apply only when fillStyle is not the DEFAULT instance itself, and the
        // comparison is by identity.
        if (fillStyle != FillStyle.DEFAULT) {
            if (fillStyle.mode != 0) {
                this.scriptData = FontFileParseKit.getScriptData(this.family, this.style);
                if (fillStyle.mode == 2) {
                    // Both the raw and the scaled width take the script factor, so the 256-unit
                    // branch below sees the script size.
                    rawWidth *= this.scriptData[0];
                    advance *= this.scriptData[0];
                } else if (fillStyle.mode == 1) {
                    rawWidth *= this.scriptData[2];
                    advance *= this.scriptData[2];
                }
            }

            // For 256-unit fonts with a strength, the raw width is scaled, truncated and rounded
            // down to even before conversion. For example, 130 units at strength 0.9 gives 117,
            // then 116, which at 12 points is 5.4375 plus shiftX.
            if (this.unitsPerEm == 256 && fillStyle.strength != 1.0F) {
                advance = ((float) ((int) (rawWidth * fillStyle.strength) & -2) / 256.0F) * this.baseFont.pointSize + fillStyle.shiftX;
            } else {
                advance = advance * fillStyle.strength + fillStyle.shiftX;
            }

            // Negative spacing can push the advance below zero, so it is clamped to 0.
            if (advance < 0.0F) {
                advance = 0.0F;
            }
        }

        return advance;
    }

    public float getEmWidth(FillStyle fillStyle) {
        // An em estimate of half the point size rather than a measured glyph: 12 points gives 6.0,
        // or 6.04 when bold.
        float width = this.baseFont.getPointSize() / 2.0F;
        if (this.baseFont.isBold()) {
            width += 0.04F;
        }

        if (fillStyle != FillStyle.DEFAULT) {
            if (fillStyle.mode != 0) {
                this.scriptData = FontFileParseKit.getScriptData(this.family, this.style);
                if (fillStyle.mode == 2) {
                    width *= this.scriptData[0];
                } else if (fillStyle.mode == 1) {
                    width *= this.scriptData[2];
                }
            }

            if (fillStyle.borderCode == 1) {
                width *= 0.8F;
            }

            // Here the shift counts twice, so shiftX -0.5 at width 6 and strength 1 gives 5.0.
            width = width * fillStyle.strength + 2.0F * fillStyle.shiftX;
            if (width < 0.0F) {
                width = 0.0F;
            }
        }

        return width;
    }

    /**
     * Width in font units from the design metrics built in initMetrics, with negative values
     * clamped to 0.
     */
    protected float measureChar(char ch) {
        float width = this.designMetrics.charWidth(ch);
        if (width < 0.0F) {
            width = 0.0F;
        }

        return width;
    }

    protected float measureCharPlain(char ch) {
        // Measures with the style-0 font of the same family and unitsPerEm and adds one unit. It
        // is used for bold styles whose loaded face is not weight 700.
        float width = FontDesignMetrics.getMetrics(FontCache.getFamilyFont(this.family, 0, this.unitsPerEm), defaultRenderContext()).charWidth(ch) + 1.0F;
        if (width < 0.0F) {
            width = 0.0F;
        }

        return width;
    }

    protected float getGlyphWidth(char ch, FillStyle fillStyle, int code, int controlBits) {
        sun.font.Font2D font2D = FontUtilities.getFont2D(this.baseFont);
        // This table is shared across instances with the same family hash and style. Bits 16-23 of
        // the code pick a sub-table, and the low 8 bits pick a slot.
        float[][] widthTable = FontCache.getWidthTable(this.baseFont.familyHash, this.style);
        int tableIndex = code >> 16 & 255;
        if (widthTable[tableIndex] == null) {
            int tableSize = FontUtils.tableSizes[tableIndex];
            // Sub-tables are allocated on first use and filled with -1, the not-measured marker.
            // The slot must be below tableSizes[tableIndex].
            widthTable[tableIndex] = new float[tableSize];

            for (int index = 0; index < tableSize; ++index) {
                widthTable[tableIndex][index] = -1.0F;
            }
        }
        int slot = code & 255;

        if (widthTable[tableIndex][slot] == -1.0F) {
            // This runs only on a cache miss. In symbol mode, characters are measured in the
            // U+F0xx range, with U+001F measured as U+F0AC; otherwise U+001E is measured as a
            // hyphen. The cached width therefore reflects the controlBits of that first call.
            if ((controlBits & 4) != 0) {
                if (ch == '\u001f') {
                    ch = '\uf0ac';
                } else if ((ch & 0xF000) == 0) {
                    ch = (char) (ch + '\uf000');
                }
            } else if (ch == '\u001e') {
                ch = '-';
            }

            widthTable[tableIndex][slot] = this.measureChar(ch);
            // Styles 1 and 3 are bold and bold-italic in AWT. If the loaded face is not weight
            // 700, the plain-style width plus one is stored instead, and one unit is taken off
            // again for non-zero widths of 256-unit fonts with flag 29.
            if ((this.style == 1 || this.style == 3) && font2D.getWeight() != 700) {
                widthTable[tableIndex][slot] = this.measureCharPlain(ch);
                if (FontUtils.hasFlag(controlBits, 29) && this.unitsPerEm == 256 && widthTable[tableIndex][slot] != 0.0F) {
                    widthTable[tableIndex][slot] -= 1.0F;
                }
            }
        }

        float width = this.adjustAdvance(widthTable[tableIndex][slot], fillStyle);
        // A negative shift narrows spaces by an extra 15% of the shift. CJK ideographs, CJK
        // symbols and class 7 characters with flag 27 get the shift a second time, on top of the
        // one added in adjustAdvance.
        if (fillStyle.shiftX != 0.0F) {
            if (ch == ' ' && fillStyle.shiftX < 0.0F) {
                width += fillStyle.shiftX * 0.15F;
            } else if ((FontUtils.isCjkIdeograph(ch) || FontUtils.isCjkSymbol(ch) || (code & 0xF0000000) == 0x70000000) && FontUtils.hasFlag(controlBits, 27)) {
                width += fillStyle.shiftX;
            }
        }

        return width >= 0.0F ? width : 0.0F;
    }


    protected float getSpecialCharWidth(char ch, FillStyle fillStyle, int controlBits) {
        sun.font.Font2D font2D = FontUtilities.getFont2D(this.baseFont);
        // Measured once per instance. A middle dot in a CJK font is measured as '囧', and a
        // character the font cannot show takes a full em.
        if (this.specialWidth == -2.0F) {
            if (ch == '\u00b7' && this.baseFont.cjk) {
                ch = '囧';
            }

            if (!FontFileParseKit.canDisplay(this.baseFont, ch)) {
                this.specialWidth = (float) this.unitsPerEm;
            } else {
                this.specialWidth = this.measureChar(ch);
                // Style 1 takes the plain width at any weight, while style 3 takes it only when
                // the face is not weight 700.
                if (this.style == 1 || this.style == 3 && font2D.getWeight() != 700) {
                    this.specialWidth = this.measureCharPlain(ch);
                    // One unit is removed for 256-unit fonts with flag 29 and a non-zero width, or
                    // for 1024-unit fonts when bit 1 of controlBits is set.
                    if (FontUtils.hasFlag(controlBits, 29) && this.unitsPerEm == 256 && this.specialWidth != 0.0F || (controlBits & 1) != 0 && this.unitsPerEm == 1024) {
                        --this.specialWidth;
                    }
                }
            }
        }

        float width = this.adjustAdvance(this.specialWidth, fillStyle);
        // Under border code 1 the ideographic space shrinks to 80%, like other changed characters.
        if (ch == '\u3000' && fillStyle.borderCode == 1) {
            width *= 0.8F;
        }

        // The shift is added again for flag 27 or for CJK characters.
        if (fillStyle.shiftX != 0.0F && (FontUtils.hasFlag(controlBits, 27) || FontUtils.isCjkIdeograph(ch) || FontUtils.isCjkSymbol(ch))) {
            width += fillStyle.shiftX;
        }

        return width >= 0.0F ? width : 0.0F;
    }


    protected float getGlyphWidthFallback(char ch, FillStyle fillStyle, int code) {
        float[][] widthTable = FontCache.getWidthTable(this.baseFont.familyHash, this.style);
        int tableIndex = code >> 16 & 255;
        if (widthTable[tableIndex] == null) {
            int tableSize = FontUtils.tableSizes[tableIndex];
            widthTable[tableIndex] = new float[tableSize];

            for (int index = 0; index < tableSize; ++index) {
                widthTable[tableIndex][index] = -1.0F;
            }
        }
        int slot = code & 255;

        if (widthTable[tableIndex][slot] == -1.0F) {
            // On a miss, characters without high bits are measured at U+F000 plus their code, so
            // 'A' is measured as U+F041.
            if ((ch & 0xF000) == 0) {
                ch = (char) (ch + '\uf000');
            }

            widthTable[tableIndex][slot] = this.measureChar(ch);
            // Values from 0x80000000 up are negative as ints, so only classes 5 to 7 take the 0.98
            // factor and every other class takes 0.943.
            if (this.style == 1) {
                if ((code & 0xF0000000) >= 0x50000000) {
                    widthTable[tableIndex][slot] *= 0.98F;
                } else {
                    widthTable[tableIndex][slot] *= 0.943F;
                }
            }
        }

        float width = this.adjustAdvance(widthTable[tableIndex][slot], fillStyle);
        // Unlike getGlyphWidth, this result is not clamped at 0.
        if (fillStyle.shiftX != 0.0F && (FontUtils.isCjkIdeograph(ch) || FontUtils.isCjkSymbol(ch))) {
            width += fillStyle.shiftX;
        }

        return width;
    }

    protected float getFallbackWidth(char ch, FillStyle fillStyle, int code, int controlBits) {
        // Uncached: it measures the design width on every call and applies the FillStyle. code and
        // controlBits are not used.
        return this.adjustAdvance(this.designMetrics.charWidth(ch), fillStyle);
    }

    /**
     * 每个字符的字宽。注意：这是每个字符的字宽，不是字符串的字宽。
     */
    public float charAdvance(char character, FillStyle fillStyle, boolean bBold, int controlBits) {
        char realChar = character;
        // Symbol mode here keeps only the low byte of every character and skips the uppercase
        // step, unlike getCharAdvance.
        boolean symbolMode = (controlBits & 4) != 0;
        if (symbolMode) {
            character = (char) (character & 255);
        } else if (fillStyle.borderCode == 1 || fillStyle.borderCode == 2) {
            character = Character.toUpperCase(character);
        }

        int fontCode = FontUtils.classifyChar(character, bBold, controlBits);
        float width = 0.0F;
        // Classes 0, 1, 4 and 7 use the glyph table, or the fallback table in symbol mode. Classes
        // 2 and 6 use the special width, and every other class uses the uncached design width.
        switch (fontCode & 0xF0000000) {
            case 0:
            case 0x10000000:
            case 0x40000000:
            case 0x70000000:
                if (symbolMode) {
                    width = this.getGlyphWidthFallback(character, fillStyle, fontCode);
                } else if (fillStyle.borderCode == 1 && (realChar != character || character == ' ')) {
                    width = this.getGlyphWidth(character, fillStyle, fontCode, controlBits) * 0.8F;
                } else {
                    width = this.getGlyphWidth(character, fillStyle, fontCode, controlBits);
                }
                break;
            case 0x20000000:
            case 0x60000000:
                width = this.getSpecialCharWidth(character, fillStyle, controlBits);
                break;
            default:
                width = this.getFallbackWidth(character, fillStyle, fontCode, controlBits);
        }

        return width;
    }

    /**
     * 获取/计算整个字符串的宽度
     */
    public float stringAdvance(String str, FillStyle fillStyle, boolean bBold, int controlBits) {
        // Sums per-character advances with no kerning, so an empty string gives 0.
        int len = str.length();
        float total = 0.0F;

        for (int index = 0; index < len; ++index) {
            total += this.charAdvance(str.charAt(index), fillStyle, bBold, controlBits);
        }

        return total;
    }

    /**
     * 获取/计算char数组的宽度
     */
    public float charsAdvance(char chars[], int offset, int len, FillStyle fillStyle, boolean bBold, int controlBits) {
        float total = 0.0F;
        // Covers chars[offset] through chars[offset+len-1], so a len of 0 gives 0.
        int end = offset + len;

        for (int index = offset; index < end; ++index) {
            total += this.charAdvance(chars[index], fillStyle, bBold, controlBits);
        }

        return total;
    }

    public float getAscentMetric(FillStyle fillStyle) {
        // Line metrics come from the hhea values scaled to the point size, and fillStyle is not
        // used.
        return this.metricsData.scaledHheaAscent(this.size);
    }

    public float getDescentMetric(FillStyle fillStyle) {
        return this.metricsData.scaledHheaDescent(this.size);
    }

    public float getLeadingMetric(FillStyle fillStyle) {
        return this.metricsData.scaledHheaLineGap(this.size);
    }

    public float getHeightMetric(FillStyle fillStyle) {
        // Computed once and then reused, so later calls ignore fillStyle.
        if (this.cachedHeight < 0.0F) {
            this.cachedHeight = this.metricsData.scaledHheaAscent(this.size) + this.metricsData.scaledHheaDescent(this.size) + this.metricsData.scaledHheaLineGap(this.size);
        }

        return this.cachedHeight;
    }

    public float getAscentPlusDescent(FillStyle fillStyle) {
        return this.metricsData.scaledHheaAscent(this.size) + this.metricsData.scaledHheaDescent(this.size);
    }

    public float getGlyphHeight(FillStyle fillStyle) {
        return FontFileParseKit.getHeight(this.family, this.baseFont.cjk, this.baseFont.familyHash, this.size, this, fillStyle);
    }

    public float[] getScriptMetrics() {
        return this.scriptData;
    }

    public float getTableValue(byte tableType, int value) {
        return this.metricsData.getCharSpacing(tableType, this.size, this.family, this.style, value);
    }

    public float getTableValueInt(byte tableType, int value) {
        return this.metricsData.getCharScale(tableType, this.size, value);
    }

    public int charToGlyph(int value) {
        return this.font2D.charToGlyph(value);
    }

    public boolean hasTrueTypeMetrics() {
        return this.metricsData.isBold();
    }

    public boolean hasOtherMetrics() {
        return this.metricsData.isSymbolFont();
    }

    public boolean hasExtraMetrics() {
        return this.metricsData.isFixedPitch();
    }

    public boolean hasAltMetrics() {
        return this.metricsData.isUnderlined();
    }

    public boolean hasSpecialFlagI() {
        return this.metricsData.isStrikeout();
    }

    public boolean hasSpecialFlagJ() {
        return this.metricsData.isOutlined();
    }

    public boolean hasSpecialFlagK() {
        return this.metricsData.isSmallCaps();
    }

    public boolean hasSpecialFlagL() {
        return this.metricsData.isItalic();
    }

    public float getUnderlineOffset() {
        return this.metricsData.scaledWinDescent(this.size);
    }

    public float getStrikeOffset() {
        return this.metricsData.scaledTypoLineGap(this.size);
    }

    public float getSuperscriptOffset() {
        return this.metricsData.scaledWinAscent(this.size);
    }

    public float getScaledLineHeight() {
        // Sums winDescent, typoLineGap and winAscent in font units, then scales the total. For
        // example, 1000 units at size 12 and unitsPerEm 1000 gives 12.
        return (this.metricsData.getWinDescent() + this.metricsData.getTypoLineGap() + this.metricsData.getWinAscent()) * this.size / this.unitsPerEm;
    }

    public float getSubscriptOffset() {
        return this.metricsData.getSubscriptOffset(this.size);
    }

    public float getScaledDescent() {
        return this.metricsData.scaledDescent(this.size);
    }

    public float getSpaceMetric() {
        return this.metricsData.getSpaceMetric(this.size);
    }

    /**
     * These four return, in order, the scaled hhea line gap, the scaled hhea ascent, the scaled
     * hhea descent and the scaled char height.
     */
    public float getDescentRaw() {
        return this.metricsData.scaledHheaLineGap(this.size);
    }

    public float getAscentRaw() {
        return this.metricsData.scaledHheaAscent(this.size);
    }

    public float getHeightRaw() {
        return this.metricsData.scaledHheaDescent(this.size);
    }

    public float getLeadingRaw() {
        return this.metricsData.scaledCharHeight(this.size);
    }

    public boolean needsPunctAdjust() {
        return this.useOld;
    }

    public float getScaledLineGap(int glyphId, FillStyle fillStyle) {
        VerticalMetricsTable verticalMetrics = this.metricsData.getVerticalMetrics(this.family, this.style);
        int lineGap;
        GlyfTable glyfTable;
        // The per-glyph value needs both vertical metrics and the glyph table. Without them, the
        // font's typo line gap is used.
        if (verticalMetrics != null && (glyfTable = this.metricsData.getGlyphTable(this.family, this.style)) != null) {
            lineGap = verticalMetrics.getTopSideBearing(glyphId) + glyfTable.getGlyphOffset(glyphId);
        } else {
            lineGap = this.metricsData.getTypoLineGap();
        }

        // For example, 100 units at size 12, unitsPerEm 1000 and strength 1 gives 1.2.
        return lineGap * this.size / this.unitsPerEm * fillStyle.strength;
    }

    public float getVerticalMetric(int firstGlyph, int secondGlyph, int unused, int layoutControlFlags) {
        boolean applyKerning = true;
        int kerning = 0;
        // Since applyKerning is true, the pair's kerning is read whenever a kern table exists, and
        // is 0 otherwise.
        if (applyKerning || FontLayoutUtil.testBit(layoutControlFlags, (byte) 18) || FontLayoutUtil.testBit(layoutControlFlags, (byte) 25)) {
            KernTable kernTable = this.metricsData.getKernTable(this.family, this.style);
            if (kernTable != null) {
                kerning = kernTable.getKerning(firstGlyph, secondGlyph);
            }
        }

        // Kerning is in font units, so -50 at size 10 and unitsPerEm 1000 gives -0.5.
        return kerning * this.size / this.unitsPerEm;
    }


    public int getVerticalGlyph(int value, int type) {
        GsubTable gsubTable = this.metricsData.getGsubTable(this.family, this.style);
        // Applies the 'vert' feature for the 'hani' script. Without a GSUB table the glyph is
        // returned unchanged, and type is not used.
        return gsubTable != null ? gsubTable.substitute(value, "hani", "vert") : value;
    }

    public float getGlyphAdvanceFull(int charCode, int glyphId, FillStyle fillStyle, boolean isBold, boolean isVertical,
                                     float scaleFactor, boolean skipAdjust, float spacingFactor, int stretchType,
                                     byte paragraphAlign, int suppressEdges, int layoutControlFlags, FontConfig fontConfig) {
        // Glyph ids 0xFFFE and 0xFFFF take no space.
        if (glyphId != '\uFFFE' && glyphId != '\uFFFF') {
            // Starts at a full em in font units, and each branch below replaces it only when its
            // table exists.
            float advance = (float) this.unitsPerEm;
            boolean lineSpacingMode = FontLayoutUtil.testBit(layoutControlFlags, (byte) 26);
            // Bit 26 uses the FontInfo line height scaled by 1.165. It also skips the
            // synthetic-bold unit and the eighth snapping below, and its shift is scaled by
            // spacingFactor.
            if (lineSpacingMode) {
                advance = this.metricsData.getLineHeightSkipPollution() * 1.165F;
            } else {
                HmtxTable horizontalMetrics;
                if (isVertical) {
                    // Vertical text uses the horizontal advance when bit 18 or 25 is set and the
                    // FontInfo bold flag is clear. Otherwise it uses the vertical advance height,
                    // or typo line gap plus winAscent when there is no vertical table.
                    if (!this.metricsData.isBold() && (FontLayoutUtil.testBit(layoutControlFlags, (byte) 18) || FontLayoutUtil.testBit(layoutControlFlags, (byte) 25))) {
                        horizontalMetrics = this.metricsData.getHorizontalMetrics(this.family, this.style);
                        if (horizontalMetrics != null) {
                            advance = (float) horizontalMetrics.getAdvanceWidth(glyphId);
                        }
                    } else {
                        VerticalMetricsTable verticalMetrics = this.metricsData.getVerticalMetrics(this.family, this.style);
                        if (verticalMetrics != null) {
                            advance = (float) verticalMetrics.getAdvanceHeight(glyphId);
                        } else {
                            advance = (float) (this.metricsData.getTypoLineGap() + this.metricsData.getWinAscent());
                        }
                    }
                } else if (skipAdjust && stretchType < 15 && !this.metricsData.isBold() && !FontLayoutUtil.testBit(layoutControlFlags, (byte) 24)) {
                    // With skipAdjust set, stretchType below 15, bit 24 clear and the FontInfo
                    // bold flag clear, the FontInfo weight value serves as the advance.
                    advance = (float) this.metricsData.getWeight();
                } else {
                    horizontalMetrics = this.metricsData.getHorizontalMetrics(this.family, this.style);
                    if (horizontalMetrics != null) {
                        advance = (float) horizontalMetrics.getAdvanceWidth(glyphId);
                    }
                }
            }

            // Adds one unit for synthetic bold, when the font is bold but the loaded face lacks
            // the bold style bit. This is skipped when flag 29 of suppressEdges is set or in line
            // spacing mode.
            if (this.baseFont.isBold() && (this.font2D.getStyle() & 1) == 0 && !FontUtils.hasFlag(suppressEdges, 29) && !lineSpacingMode) {
                advance += 1.0F;
            }

            // The advance is halved when skipAdjust and the FontInfo bold flag are both set.
            if (skipAdjust && this.metricsData.isBold()) {
                advance /= 2.0F;
            }

            if (spacingFactor != 1.0F) {
                advance *= spacingFactor;
            }

            if (fillStyle.strength != 1.0F) {
                // Flag 29 or a unitsPerEm other than 256 scales exactly, while 256-unit fonts use
                // the integer rounding below.
                if (FontUtils.hasFlag(suppressEdges, 29) || this.unitsPerEm != 256) {
                    advance *= fillStyle.strength;
                } else if (this.baseFont.isBold() && (this.font2D.getStyle() & 1) == 0) {
                    // Synthetic bold adjusts the parity of the result. With stretchType below 15,
                    // advance 129 at strength 0.5 gives 64, which is even and equals
                    // (int)(0.5*128), so it becomes 65. Odd results stay as they are, and a
                    // strength below 0.5 takes one more unit off.
                    int scaled = (int) (advance * fillStyle.strength);
                    if (stretchType < 15) {
                        advance = (float) ((scaled & 1) != 0 ? scaled : (scaled == (int) (fillStyle.strength * (advance - 1.0F)) ? scaled + 1 : scaled - 1));
                        if (fillStyle.strength < 0.5F) {
                            --advance;
                        }
                    } else {
                        // From stretchType 15 up, even results stay as they are and odd ones move
                        // one unit toward (int)(strength*(advance+1)). A strength above 0.5 then
                        // takes one unit off.
                        advance = (float) ((scaled & 1) != 0 ? (scaled < (int) (fillStyle.strength * (advance + 1.0F)) ? scaled + 1 : scaled - 1) : scaled);
                        if (fillStyle.strength > 0.5F) {
                            --advance;
                        }
                    }
                } else {
                    // Otherwise the result is truncated to an even unit count, so 130 at 0.9 gives
                    // 117, then 116.
                    advance = (float) ((int) (advance * fillStyle.strength) & -2);
                }

                // 对部分字体做宽度的压缩
                if (this.baseFont.familyHash == 660944055 && stretchType < 15) {
                    --advance;
                }
            }

            // scaleFactor applies only when the size exceeds one DlgUtility.POINT_TO_PIXEL.
            if (scaleFactor != 1.0F && this.size > 1.0F * DlgUtility.POINT_TO_PIXEL) {
                advance *= scaleFactor;
            }

            // Converts font units to size units, so 1000 units at size 12 and unitsPerEm 1000
            // gives 12.
            float width = advance * (this.size / this.unitsPerEm);
            if (FontLayoutUtil.testBit(layoutControlFlags, (byte) 18) && !FontLayoutUtil.testBit(layoutControlFlags, (byte) 25) && !lineSpacingMode) {
                // With bit 18 set and bit 25 clear, the width snaps to eighths of
                // DlgUtility.POINT_TO_PIXEL, so 3.06 such units becomes 3.0.
                width = Math.round(width / DlgUtility.POINT_TO_PIXEL / 0.125F) * 0.125F * DlgUtility.POINT_TO_PIXEL;
            }

            // OFD graphics record the width before any shift is added.
            if (fontConfig != null && OfdExporter.isOfdGraphics(fontConfig)) {
                fontConfig.recordAdvance(width);
            }

            if (fillStyle.shiftX != 0.0F) {
                // Normal layout adds shiftX once. A bold request adds it again when skipAdjust is
                // set or bit 24 is set with paragraphAlign 0. It is also added again when the
                // FontInfo bold flag is set, '「' is displayable, this glyph and U+300C '「' are
                // both one em wide, and the character is adjustable.
                if (!FontLayoutUtil.testBit(layoutControlFlags, (byte) 18) && !FontLayoutUtil.testBit(layoutControlFlags, (byte) 25) && !lineSpacingMode) {
                    width += fillStyle.shiftX;
                    if (isBold) {
                        if (!skipAdjust && (!FontLayoutUtil.testBit(layoutControlFlags, (byte) 24) || paragraphAlign != 0)) {
                            if (this.metricsData.isBold() && this.baseFont.canDisplay('「')) {
                                HmtxTable horizontalMetrics = this.metricsData.getHorizontalMetrics(this.family, this.style);
                                if (horizontalMetrics != null && this.unitsPerEm == horizontalMetrics.getAdvanceWidth(glyphId) && this.unitsPerEm == horizontalMetrics.getAdvanceWidth(this.font2D.charToGlyph(12300)) && CharTypes.isAdjustableChar(charCode)) {
                                    width += fillStyle.shiftX;
                                }
                            }
                        } else {
                            width += fillStyle.shiftX;
                        }
                    }
                } else {
                    // With bit 18, bit 25 or line spacing mode, the shift is added once, scaled by
                    // spacingFactor.
                    width += fillStyle.shiftX * spacingFactor;
                }
            }

            if (width < 0.0F) {
                width = 0.0F;
            }

            return width;
        } else {
            return 0.0F;
        }
    }

    public float getGlyphAdvanceAt(int index) {
        if (index == '\uFFFE' || index == '\uFFFF') {
            return 0.0F;
        } else {
            // Plain horizontal advance scaled to size, or a full em when there is no hmtx table.
            float width = (float) this.unitsPerEm;
            HmtxTable horizontalMetrics = this.metricsData.getHorizontalMetrics(this.family, this.style);
            if (horizontalMetrics != null) {
                width = (float) horizontalMetrics.getAdvanceWidth(index);
            }

            return width * this.size / this.unitsPerEm;
        }
    }

    public void releaseResources() {
        // This also clears the shared static render context. After this call the instance cannot
        // measure, because the fields every width path reads are null.
        this.family = null;
        this.scriptData = null;
        this.baseFont = null;
        this.derivedFont = null;
        this.transform = null;
        defaultRenderContext = null;
        this.font2D = null;
        this.designMetrics = null;
        this.metricsData = null;
    }

    private FontInfo metricsData;

    private Font2D font2D;

    private FontDesignMetrics designMetrics;

    private int unitsPerEm;

    /**
     * 初始化指定字体的metrics，包括大小、style、name以及其他属性
     *
     * @param frc
     */
    private void initMetrics(FontRenderContext frc) {
        family = baseFont.getFamily();
        style = baseFont.getStyle();
        size = baseFont.getPointSize();
        metricsData = FontInfoCache.getFontInfo(family, style);
        this.unitsPerEm = metricsData.getUnitsPerEm();
        // unitsPerEm must be known first, because the derived font is requested with it and
        // adjustAdvance treats widths measured from it as font units.
        if (derivedFont == null) {
            this.derivedFont = FontCache.getFamilyFont(family, style, unitsPerEm);
        }
        if (this.designMetrics == null) {
            this.designMetrics = FontDesignMetrics.getMetrics(this.derivedFont, frc);
        }
        // font2D comes from baseFont rather than the derived font, so the weight and style checks
        // reflect the font as given.
        this.font2D = FontUtilities.getFont2D(baseFont);
    }

    private void resetSpecialWidth() {
        this.specialWidth = -2F;
    }

}
