/*
 * Maps text characters to fonts for the editors. It writes font-name attributes into attribute
 * sets, both for ranges and for single characters, and builds GlyphVector arrays for strings,
 * picking a fallback font for each character that the chosen family cannot display. The glyph
 * builders walk the text once and send each character through a surrogate, script-run, symbol-font
 * or display/fallback branch, then pack the non-null vectors into an array sized by
 * countGlyphRuns. applyRangeFont sets the static rendering flag around the editor's range update,
 * and applyFallbackFontForChar returns at once while that flag is set. The auto-font and
 * font-spacing methods dispatch on the context mode to a sheet model or a text editor.
 */
package emo.commonkit.font;

import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.frame.EditorLocator;
import app.layout.range.TextRangeUtil;
import app.attrs.AttributeSet2;
import app.attrs.BidiRunCache;
import app.attrs.CellFormat;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.text.run.FillStyle;
import app.tools.chars.CharArrayOps;
import game.commonkit.DlgUtility;
import game.commonkit.ShapeObjectUtils;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文本字体映射工具类。
 * 负责标点符号映射、混合字体应用、字符级字体区间设置、
 * 自动字体/字体间距开关管理以及字符 fallback 字体应用。
 */
public class TextFontHelper {

    /**
     * 垂直标点符号映射。
     * - isUIKATextField：固定为 false；为 true 时部分标点改用 ASCII 字符；
     * - reversed：用于标点镜像（false/true 分别决定顺序/反序）。
     */
    public static String mapVerticalPunctuation(String ch, boolean reversed) {
        // Only a one-character string is looked at; null, empty or longer input is returned as
        // given. Each listed opening mark becomes a two-character open-close pair, a few marks
        // become a single replacement or stay themselves, and any other character is returned
        // unchanged. With the flag false, the full-width form is chosen over the ASCII one.
        boolean isUIKATextField = false;
        if (ch != null && ch.length() == 1) {
            switch (ch.charAt(0)) {
                case '(': ch = "()"; break;
                case '。': ch = isUIKATextField ? "." : "\u3002"; break;
                // reversed only swaps the pair order for the full-width parenthesis, the curly
                // quotes and the full-width brace. For example, the full-width opening parenthesis
                // with reversed true gives the closing mark followed by the opening one. The other
                // pairs ignore reversed.
                case '（': ch = isUIKATextField ? (reversed ? ")(" : "()") : (reversed ? "\uFF09\uFF08" : "\uFF08\uFF09"); break;
                case '：':
                    ch = isUIKATextField ? ":" : "\uFF1A";
                    break;
                case '，': ch = isUIKATextField ? "," : "\uFF0C"; break;
                case '\uFFEB': ch = isUIKATextField ? ";" : "\uFF1B"; break;
                case '\u300A': ch = "\u300A\u300B"; break;
                case '\u3010': ch = "\u3010\u3011"; break;
                case '\u2018': ch = isUIKATextField ? "''" : (reversed ? "\u2019\u2018" : "\u2018\u2019"); break;
                case '\u201C': ch = isUIKATextField ? "\"\"" : (reversed ? "\u201D\u201C" : "\u201C\u201D"); break;
                case '\u3014': ch = "\u3014\u3015"; break;
                case '\u3016': ch = "\u3016\u3017"; break;
                case '\uFF01': ch = isUIKATextField ? "!" : "\uFF01"; break;
                case '\uFF1F': ch = isUIKATextField ? "?" : "\uFF1F"; break;
                case '\uFF5B': ch = reversed ? "\uFF5D\uFF5B" : "\uFF5B\uFF5D"; break;
                // These private-use code points are paired with the next code point up, the same
                // open-close shape as the pairs above.
                case '\uE253': ch = "\uE253\uE254"; break;
                case '\uE255': ch = "\uE255\uE256"; break;
                case '\uE257': ch = "\uE257\uE258"; break;
                case '\uE259': ch = "\uE259\uE25A"; break;
            }
        }
        return ch;
    }

    /**
     * 设置混合字体属性。
     * 设置普通字体、亚洲字体、次要字体名称，符号字体使用默认方案字体。
     */
    public static void applyFontNames(CellFormat format, AttributeSet2 attrs, String fontName) {
        // The Latin, Asian and secondary names all take fontName. The symbol name takes the scheme
        // font at index 2, the same entry the glyph builders use as their last-resort fallback.
        format.setFontName(attrs, fontName);
        format.setAsianFontName(attrs, fontName);
        format.setSymbolFontName(attrs, UIConstants.FONT_SCHEME[2]);
        format.setSecondaryFontName(attrs, fontName);
    }

    /**
     * 设置 CJK 字体已应用标记。
     */
    public static void setCjkFontApplied(boolean val) {
        // Writes the same static flag that applyFontToRange sets after it applies a known family.
        cjkFontApplied = val;
    }

    /**
     * 按字体是否为 CJK 字体设置属性中的各字体名称，并标记 CJK 字体已应用。
     */
    public static void applyFontToRange(String fontName, TextEditor editor, AttributeSet2 attrs, long[] range) {
        // Families outside the known set leave attrs untouched and the flag unchanged. The cell
        // format comes from the editor's model, and every setter below writes into attrs.
        if (!FontUtils.knownFamilies.contains(fontName)) {
            return;
        }
        CellFormat format = editor.getModel().getEditor();
        // For a CJK family, the Asian and Latin names both take the family and Asian mode is
        // switched on; the complex-script name is set only when the family is also in the
        // Asian-Latin list. The non-CJK branch sets the Latin, complex and symbol names and turns
        // Asian mode off, leaving the Asian name as it was.
        if (FontFileParseKit.isCJKFont(fontName)) {
            format.setAsianFontName(attrs, fontName);
            format.setFontName(attrs, fontName);
            if (FontFileParseKit.getAsianLatinName().contains(fontName)) {
                format.setComplexFontName(attrs, fontName);
            }
            format.setAsianFontMode(attrs, true);
            format.setSymbolFontName(attrs, fontName);
        } else {
            format.setFontName(attrs, fontName);
            format.setComplexFontName(attrs, fontName);
            format.setSymbolFontName(attrs, fontName);
            format.setAsianFontMode(attrs, false);
        }
        // Set after either branch, so the flag means that a known family was applied, not only a
        // CJK one.
        cjkFontApplied = true;
    }

    /**
     * 为文本字符串创建 GlyphVector 数组，处理字体 fallback 逻辑。
     * 支持 CJK 字体映射、代理对字符、以及各种字体回退策略。
     */
    public static GlyphVector[] createGlyphVectorsWithFallback(FontRenderContext frc,
            String text, Font originalFont, boolean useCjk,
            ArrayList outCharsList, char[] surrogates, int startOffset) {
        // The output holds one GlyphVector per plain character plus one per shaped script run, in
        // text order. The characters actually drawn are appended to outCharsList as a single
        // array. surrogates, when given, is read from startOffset, so index i of the text pairs
        // with surrogates[startOffset + i].
        char[] chars = text.toCharArray();
        // Text that contains surrogates is normalized and given a direction in place before any
        // font lookup. The direction value depends on whether BidiRunCache finds right-to-left
        // text.
        if (CharArrayOps.containsSurrogates(chars)) {
            FontUtils.normalizeChars(chars, 0, chars.length, 0);
            int dir = BidiRunCache.hasRightToLeft(chars) ? 0 : (0 % 2 == 0 ? -2 : -1);
            CharArrayOps.applyDirection(chars, dir, 0);
        }
        String charStr = String.valueOf(chars);
        // U+FFFF characters are stripped before the arrays are sized, so len and the glyph count
        // refer to the cleaned text.
        if (charStr.indexOf('\uFFFF') > 0) {
            chars = charStr.replaceAll(String.valueOf('\uFFFF'), "").toCharArray();
        }
        int len = chars.length;
        GlyphVector[] glyphs = new GlyphVector[len];
        // compacted has one slot per unflagged character and one per flagged run, as counted by
        // countGlyphRuns. glyphs is indexed by character position and keeps nulls where a run
        // covered later positions.
        GlyphVector[] compacted = new GlyphVector[countGlyphRuns(chars)];
        String family = originalFont.getFamily();
        int style = originalFont.getStyle();
        // originalFont's size divided by DlgUtility.POINT_TO_PIXEL is the size passed to
        // FontCache.getPointFont for the fallback and sheared fonts.
        float size = originalFont.getSize() / DlgUtility.POINT_TO_PIXEL;
        char[] codebuf = new char[1];
        char[] finalChars = new char[len];
        // The family hash is compared against a fixed constant below. When they match, the
        // canDisplay branch is skipped and the fallback name is the family itself.
        int hash = family.hashCode();
        // The layout state is pooled: every layoutChars call in the loop reuses it, and it must be
        // handed back with releaseLayoutState afterwards.
        TextLayoutState state = FontLayoutUtil.obtainLayoutState();
        int batchStart = 0;
        for (int i = 0; i < len; i++) {
            boolean handledBySurrogate = false;
            char ch;
            // In CJK mode with a CJK family, the character is remapped first. The later checks use
            // the mapped ch, while the surrogate test and the fallback font choice still read the
            // original chars[i].
            if (useCjk && FontFileParseKit.isCJKFont(family)) {
                ch = FontUtils.mapToCjkChar(chars[i]);
            } else {
                ch = chars[i];
            }
            // A surrogate pair is drawn only when the text holds a high surrogate and the parallel
            // array holds a matching low surrogate at the same offset. The two are joined into one
            // code point and drawn with the font that SelectionUtil picks for it.
            if (surrogates != null && surrogates[startOffset + i] != '\0'
                    && Character.isHighSurrogate(chars[i])
                    && Character.isLowSurrogate(surrogates[startOffset + i])) {
                codebuf[0] = ch;
                Object ctx = null;
                int codePoint = Character.toCodePoint(chars[i], surrogates[startOffset + i]);
                char[] surrogatePair = Character.toChars(codePoint);
                Font adapted = SelectionUtil.fontForCodePoint(codePoint, originalFont);
                // In CJK mode, a non-Latin character gets the sheared font when the picked font is
                // italic; createSlantedFont returns other fonts as they are.
                if (useCjk && !FontUtils.isLatinChar(chars[i])) {
                    adapted = createSlantedFont(adapted, adapted.getFamily(), style, size);
                }
                glyphs[i] = adapted.createGlyphVector(frc, surrogatePair);
            } else {
                // A non-Arabic character in a classified script starts a run, and layoutChars
                // moves state.position to the run's end. When flags are set, the whole run becomes
                // one GlyphVector at glyphs[i], and i jumps to position - 1 so the loop resumes
                // after the run. Example: a run over 3..6 gives position 7, glyphs[3] holds the
                // run, i becomes 6 and then 7.
                if (!FontLayoutUtil.isArabicRange(ch)
                        && FontLayoutUtil.classifyScript(ch) != 0) {
                    state = FontLayoutUtil.layoutChars(chars, i, chars.length, state);
                    // The whole array is passed without copying when the run starts at index 0 and
                    // spans all of the text.
                    char[] substr = (i == 0 && state.position == (long) chars.length)
                            ? chars : Arrays.copyOfRange(chars, i, (int) state.position);
                    if (state.flags != 0) {
                        glyphs[i] = FontLayoutUtil.layoutGlyphs(FontLayoutUtil.applyScriptFallback(originalFont, state.flags), substr, substr.length, 0, false);
                        handledBySurrogate = true;
                        batchStart = i;
                        i = (int) (state.position - 1L);
                    }
                } else if (FontFileParseKit.isSymbolFont(family) && ch > ' ' && ch <= 255) {
                    codebuf[0] = (char) (ch + 0xF000);
                    glyphs[i] = originalFont.createGlyphVector(frc, codebuf);
                } else {
                    // A full-width character that the family cannot draw keeps only its low byte.
                    // For instance, 0xFF21 would become 0x21 if isFullWidthChar classes it as
                    // full-width.
                    if (FontUtils.isFullWidthChar(ch)
                            && !FontFileParseKit.canDisplay(family, style, ch)) {
                        ch &= 0xFF;
                    }
                    codebuf[0] = ch;
                    if (hash != 2046749032
                            && FontFileParseKit.canDisplay(family, style, ch)) {
                        Font displayFont = originalFont;
                        if (useCjk && FontUtils.isCjkChar(ch, false)
                                && !FontUtils.isLatinChar(ch)) {
                            displayFont = createSlantedFont(originalFont, family, style, size);
                        }
                        glyphs[i] = displayFont.createGlyphVector(frc, codebuf);
                    } else {
                        // Fallback order: EUDC characters use the fixed font of that name. CJK
                        // characters use scheme font 0 if it can draw them, otherwise the Dialog
                        // logical font, and they are sheared in CJK mode. Other characters use the
                        // special-character font, a fixed sans font or scheme font 2, unless the
                        // family hash matched, in which case the family itself is used.
                        Object compositeFont = null;
                        Font displayFont;
                        if (FontUtils.isEudcChar(chars[i])) {
                            displayFont = FontCache.getPointFont("EUDC", style, size);
                        } else if (FontUtils.isCjkChar(chars[i], false)) {
                            if (FontFileParseKit.canDisplay(UIConstants.FONT_SCHEME[0], 0, chars[i])) {
                                displayFont = FontCache.getPointFont(UIConstants.FONT_SCHEME[0], style, size);
                            } else {
                                displayFont = FontCache.getPointFont("Dialog", style, size);
                            }
                            if (useCjk && !FontUtils.isLatinChar(chars[i])) {
                                displayFont = createSlantedFont(displayFont, UIConstants.FONT_SCHEME[0], style, size);
                            }
                        } else {
                            String fallbackName;
                            if (hash != 2046749032) {
                                if (FontUtils.needsSpecialCharFont(chars[i])) {
                                    fallbackName = FontNames.SPECIAL_FONT;
                                } else if (FontUtils.needsLucidaSans(chars[i])) {
                                    fallbackName = "Lucida Sans";
                                } else {
                                    fallbackName = UIConstants.FONT_SCHEME[2];
                                }
                            } else {
                                fallbackName = family;
                            }
                            displayFont = FontCache.getPointFont(fallbackName, style, size);
                        }
                        glyphs[i] = displayFont.createGlyphVector(frc, codebuf);
                    }
                }
            }
            // finalChars mirrors what was drawn. A run copies its source characters across
            // batchStart..i, while a single character records codebuf[0], which may be the mapped,
            // shifted or low-byte value.
            if (handledBySurrogate) {
                for (int j = batchStart; j <= i; j++) {
                    finalChars[j] = chars[j];
                }
            } else {
                finalChars[i] = codebuf[0];
            }
        }
        // The pooled state is returned only after the loop, because every run inside the loop
        // reuses it.
        FontLayoutUtil.releaseLayoutState(state);
        // outCharsList gets one entry per call, aligned by index with the cleaned text.
        outCharsList.add(finalChars);
        int idx = 0;
        // Nulls left by runs are dropped. The idx bound keeps the copy within the counted size if
        // the two counts disagree.
        for (int i = 0; i < glyphs.length; i++) {
            if (glyphs[i] != null && idx < compacted.length) {
                compacted[idx++] = glyphs[i];
            }
        }
        return compacted;
    }

    /**
     * 获取字符串的字形向量。
     */
    public static GlyphVector[] createGlyphVectorsForString(FontRenderContext frc, String text, Font originalFont, FillStyle fillStyle, boolean useCjk) {
        // A fresh local list receives the shaped characters, so callers of this method get back
        // only the glyph vectors.
        ArrayList outCharsList = new ArrayList(1);
        List surrogateCheck = SelectionUtil.splitSurrogatePairs(text);
        // splitSurrogatePairs is expected to return the base chars and a parallel low-surrogate array.
        // With any other shape, the text is rendered unsplit with no surrogate array.
        return createScaledGlyphVectors(frc, (surrogateCheck != null && surrogateCheck.size() == 2) ? String.valueOf((char[]) surrogateCheck.get(0)) : text,
                originalFont, fillStyle, useCjk, outCharsList, (surrogateCheck != null && surrogateCheck.size() == 2) ? (char[]) surrogateCheck.get(1) : null);
    }

    /**
     * 逐字符处理字体 fallback 并缩放字形向量。
     * 支持代理对、Arabic 范围、CJK 字符等多种字符类型的字体映射。
     */
    public static GlyphVector[] createScaledGlyphVectors(FontRenderContext frc, String text, Font originalFont, FillStyle fillStyle, boolean useCjk, ArrayList outCharsList, char[] surrogates) {
        // Uses the same per-character routing as createGlyphVectorsWithFallback, with two
        // differences. surrogates is indexed from 0, and every font is rescaled by
        // getScriptScaledSize for fillStyle before drawing, with the rescaled font stored through
        // setCurrentFont. After the call, getCurrentFont returns the font of the last character or
        // run drawn.
        char[] chars = text.toCharArray();
        String charStr = String.valueOf(chars);
        if (charStr.indexOf('\uFFFF') > 0) {
            chars = charStr.replaceAll(String.valueOf('\uFFFF'), "").toCharArray();
        }
        int len = chars.length;
        GlyphVector[] glyphs = new GlyphVector[len];
        GlyphVector[] compacted = new GlyphVector[countGlyphRuns(chars)];
        Object resultFont = null;
        String family = originalFont.getFamily();
        int style = originalFont.getStyle();
        float size = originalFont.getSize() / DlgUtility.POINT_TO_PIXEL;
        char[] codebuf = new char[1];
        char[] finalChars = new char[len];
        int hash = family.hashCode();
        TextLayoutState state = FontLayoutUtil.obtainLayoutState();
        int batchStart = 0;
        for (int i = 0; i < len; i++) {
            boolean handledBySurrogate = false;
            char ch;
            if (useCjk && FontFileParseKit.isCJKFont(family)) {
                ch = FontUtils.mapToCjkChar(chars[i]);
            } else {
                ch = chars[i];
            }
            if (surrogates != null && surrogates[i] != '\0'
                    && Character.isHighSurrogate(chars[i])
                    && Character.isLowSurrogate(surrogates[i])) {
                codebuf[0] = ch;
                Object ctx = null;
                int codePoint = Character.toCodePoint(chars[i], surrogates[i]);
                char[] surrogatePair = Character.toChars(codePoint);
                Font adapted = SelectionUtil.fontForCodePoint(codePoint, originalFont);
                if (useCjk && !FontUtils.isLatinChar(chars[i])) {
                    adapted = createSlantedFont(adapted, adapted.getFamily(), style, size);
                }
                // size becomes the fillStyle-scaled size of the font picked for this code point,
                // and deriveFont rebuilds the font at that size.
                size = getScriptScaledSize(adapted, fillStyle);
                Font scaledFont = adapted.deriveFont(size);
                setCurrentFont(scaledFont);
                glyphs[i] = scaledFont.createGlyphVector(frc, surrogatePair);
            } else {
                if (!FontLayoutUtil.isArabicRange(ch)
                        && FontLayoutUtil.classifyScript(ch) != 0) {
                    state = FontLayoutUtil.layoutChars(chars, i, chars.length, state);
                    char[] substr = (i == 0 && state.position == (long) chars.length)
                            ? chars : Arrays.copyOfRange(chars, i, (int) state.position);
                    if (state.flags != 0) {
                        // The run is shaped with originalFont scaled for fillStyle, and the script
                        // fallback is applied to that scaled font.
                        size = getScriptScaledSize(originalFont, fillStyle);
                        Font scaledFont = originalFont.deriveFont(size);
                        setCurrentFont(scaledFont);
                        glyphs[i] = FontLayoutUtil.layoutGlyphs(FontLayoutUtil.applyScriptFallback(scaledFont, state.flags), substr, substr.length, 0, false);
                        handledBySurrogate = true;
                        batchStart = i;
                        i = (int) (state.position - 1L);
                    }
                } else if (FontFileParseKit.isSymbolFont(family) && ch > ' ' && ch <= 255) {
                    codebuf[0] = (char) (ch + 0xF000);
                    size = getScriptScaledSize(originalFont, fillStyle);
                    Font scaledFont = originalFont.deriveFont(size);
                    setCurrentFont(scaledFont);
                    glyphs[i] = scaledFont.createGlyphVector(frc, codebuf);
                } else {
                    if (FontUtils.isFullWidthChar(ch)
                            && !FontFileParseKit.canDisplay(family, style, ch)) {
                        ch &= 0xFF;
                    }
                    codebuf[0] = ch;
                    if (hash != 2046749032
                            && FontFileParseKit.canDisplay(family, style, ch)) {
                        Font displayFont = originalFont;
                        if (useCjk && FontUtils.isCjkChar(ch, false)
                                && !FontUtils.isLatinChar(ch)) {
                            displayFont = createSlantedFont(originalFont, family, style, size);
                        }
                        // Scaling happens after the optional shear, so the family and style of the
                        // sheared font select the script data.
                        size = getScriptScaledSize(displayFont, fillStyle);
                        Font scaledFont = displayFont.deriveFont(size);
                        setCurrentFont(scaledFont);
                        glyphs[i] = scaledFont.createGlyphVector(frc, codebuf);
                    } else {
                        Object fallbackFont = null;
                        Font displayFont;
                        if (FontUtils.isEudcChar(chars[i])) {
                            displayFont = FontCache.getPointFont("EUDC", style, size);
                        } else if (FontUtils.isCjkChar(chars[i], false)) {
                            if (FontFileParseKit.canDisplay(UIConstants.FONT_SCHEME[0], 0, chars[i])) {
                                displayFont = FontCache.getPointFont(UIConstants.FONT_SCHEME[0], style, size);
                            } else {
                                displayFont = FontCache.getPointFont("Dialog", style, size);
                            }
                            if (useCjk && !FontUtils.isLatinChar(chars[i])) {
                                displayFont = createSlantedFont(displayFont, UIConstants.FONT_SCHEME[0], style, size);
                            }
                        } else {
                            String fallbackName;
                            if (hash != 2046749032) {
                                if (FontUtils.needsSpecialCharFont(chars[i])) {
                                    fallbackName = FontNames.SPECIAL_FONT;
                                } else if (FontUtils.needsLucidaSans(chars[i])) {
                                    fallbackName = "Lucida Sans";
                                } else {
                                    fallbackName = UIConstants.FONT_SCHEME[2];
                                }
                            } else {
                                fallbackName = family;
                            }
                            displayFont = FontCache.getPointFont(fallbackName, style, size);
                        }
                        // The fallback font chosen above is scaled the same way before drawing.
                        size = getScriptScaledSize(displayFont, fillStyle);
                        Font scaledFont = displayFont.deriveFont(size);
                        setCurrentFont(scaledFont);
                        glyphs[i] = scaledFont.createGlyphVector(frc, codebuf);
                    }
                }
            }
            if (handledBySurrogate) {
                for (int j = batchStart; j <= i; j++) {
                    finalChars[j] = chars[j];
                }
            } else {
                finalChars[i] = codebuf[0];
            }
        }
        FontLayoutUtil.releaseLayoutState(state);
        outCharsList.add(finalChars);
        int idx = 0;
        for (int i = 0; i < glyphs.length; i++) {
            if (glyphs[i] != null && idx < compacted.length) {
                compacted[idx++] = glyphs[i];
            }
        }
        return compacted;
    }

    /**
     * Scales the font's integer point size by a factor from the family's script data. Mode 1 uses
     * entry 2, mode 2 uses entry 0, and any other mode leaves the size unscaled. Example: size 20
     * with mode 1 and entry 2 equal to 0.6 gives 12.
     */
    private static float getScriptScaledSize(Font font, FillStyle fillStyle) {
        String name = font.getFamily();
        int style = font.getStyle();
        float size = font.getSize();
        float[] attrs = FontFileParseKit.getScriptData(name, style);
        if (fillStyle.mode == 1) {
            size *= attrs[2];
        } else if (fillStyle.mode == 2) {
            size *= attrs[0];
        }
        return size;
    }

    private static void setCurrentFont(Font f) {
        // Overwritten for each character or run in createScaledGlyphVectors, so it holds only the
        // most recent scaled font.
        currentFont = f;
    }

    public static Font getCurrentFont() {
        return currentFont;
    }

    /**
     * Counts output slots: each flagged run from layoutChars counts once, and each character of an
     * unflagged stretch counts once. Example: 2 plain characters followed by a 4-character flagged
     * run give 2 + 1 = 3. The loop steps i to state.position, so layoutChars must return a
     * position past i.
     */
    private static int countGlyphRuns(char[] str) {
        int count = 0;
        int total = 0;
        int n = str.length;
        TextLayoutState state = FontLayoutUtil.obtainLayoutState();
        for (int i = 0; i < n; i = (int) state.position) {
            state = FontLayoutUtil.layoutChars(str, i, str.length, state);
            if (state.flags != 0) {
                total++;
            } else {
                count = (int) (count + (state.position - i));
            }
        }
        FontLayoutUtil.releaseLayoutState(state);
        return total + count;
    }

    /**
     * 创建倾斜字体（用于模拟斜体）。
     * 通过 AffineTransform 的 shear 变换实现倾斜效果。
     */
    public static Font createSlantedFont(Font baseFont, String fontName, int fontStyle, float fontSize) {
        // Only an italic base font is replaced. It is rebuilt upright from fontName at fontSize,
        // keeping bold, and drawn through a shear with shy 0.3, so y shifts by 0.3 per unit of x.
        // Any other font is returned as given.
        if (baseFont.isItalic()) {
            // The transform comes from a shared holder and is reset to this shear on each call.
            AffineTransform at = ShapeObjectUtils.getSharedTransform();
            at.setToShear(0.0, 0.3);
            Font uprightFont = FontCache.getPointFont(fontName, baseFont.isBold() ? 1 : 0, fontSize);
            baseFont = FontCache.getTransformedFont(uprightFont, (byte) 0, at);
        }
        return baseFont;
    }

    /**
     * 绘制文本（使用默认字体）。
     */
    public static void drawTextWithDefaultFont(Graphics2D g2, String text, float x, float y) {
        // Draws with a plain 12-point composite of scheme fonts 2 and 0, set on a pooled wrapper
        // obtained for g2.
        PooledGraphics2D gg = PooledGraphics2D.obtain(g2);
        String name = UIConstants.FONT_SCHEME[2];
        Font tempFont = FontCache.createCompositeFont(name, UIConstants.FONT_SCHEME[0], name, name, 0, 12.0f);
        gg.setFont(tempFont);
        gg.drawString(text, x, y);
    }

    /**
     * 字符级字体区间应用。
     * 设置指定文本区间的字体属性。
     */
    public static void applyRangeFont(TextEditor editor, String originFont, String text, long start, long end, boolean checkChar) {
        // beginEdit here and endEdit at the end bracket every change below. refresh runs before
        // the selection and the current cell are read.
        editor.beginEdit();
        editor.refresh();

        DocumentModel model = editor.getModel();
        CellFormat cf = model.getEditor();
        CellRef cr = editor.getCurrentCell();
        long sel = editor.getSelectionStart();
        long end1 = editor.getSelectionEnd();
        boolean b = false;

        // 光标位于内容控件中时，改用控件所在位置的单元属性
        SdtController formstore = ContentControls.getFormStore(model);
        // Applies only to text documents that have a form store. When the caret sits in a type 9
        // control right after a type 10 control, with no selection and a newline at the caret,
        // both ends step back by one.
        if (SelectionUtil.isTextDocument(model.getDocType()) && formstore != null) {
            ShapeElement sdt = formstore.getControlAt(sel, false);
            if (sdt != null && sdt.getType() == 9) {
                ShapeElement conent = formstore.getControlAt(sel - 1L, false);
                if (conent != null && conent.getType() == 10 && sel == end1 && model.getCharAt(sel) == '\n') {
                    sel--;
                    end1--;
                }
            }
            // b is true only when a control is at the caret, the feature check is off and the
            // control anchors its format. Only then is the cell taken from the layout engine.
            boolean neutral = DocumentViewUtils.isFeatureEnabled(model.getHostContext().getAppContextObj().getCurrentAppContext());
            b = sdt != null && !neutral && sdt.isFormatAnchored();
        }

        if (b) {
            cr = editor.getLayoutEngine().getCellAt(sel);
            // If the leaf before the caret has an image style, the cell one position earlier is
            // used instead.
            if (sel != 0L && cf.getImageStyle(model.getLeafElement(sel - 1).getStyleRef()) != null) {
                cr = editor.getLayoutEngine().getCellAt(sel - 1);
            }
        }

        // All font changes go into this attribute set built from the chosen cell, and
        // applyFontRange later applies it to start..end.
        AttributeSet2 at = new AttributeSet2(cr, model);
        int i;
        int codeIsSymbol = 0;

        // For a symbol font, each character below 0x1000 (chs[i] >> 12 == 0) is moved into the
        // 0xF000 block; for example, 0x41 becomes 0xF041, while characters at 0x1000 or above
        // stay. tar is the same array as chs, so the edit is in place, and text is rebuilt only if
        // at least one character moved.
        if (FontUtils.isSymbolFont(originFont)) {
            char[] chs = text.toCharArray();
            char[] tar = chs;
            int count = chs.length;
            for (i = 0; i < count; i++) {
                int code = chs[i] >> 12;
                if (code == 0) {
                    codeIsSymbol = 1;
                    tar[i] = (char) (chs[i] + 0xF000);
                }
            }

            if (codeIsSymbol == 1) {
                text = new String(tar);
            }

            // For symbol fonts, only the secondary name and a false Asian mode are set.
            cf.setSecondaryFontName(at, originFont);
            cf.setAsianFontMode(at, false);
        } else {
            // A non-empty font name requires non-empty text, since the first character is read.
            if (originFont != null && originFont.length() > 0) {
                char ch = text.charAt(0);
                int len = text.toCharArray().length;
                boolean doubleByte;

                // doubleByte means the text is exactly two characters long; it spares that text
                // from the special-font swap below.
                if (len == 2) {
                    doubleByte = true;
                } else {
                    doubleByte = false;
                }

                // Some fixed family names are swapped for others depending on whether English font
                // names are in use. In the non-English case, one name picks between two targets by
                // whether the first character, or either of the first two, is ó or ò.
                if (FontUtils.useEnglishFontNames) {
                    if (originFont.equals("Evermore Song"))
                        originFont = "Yozo Song";
                } else {
                    if (originFont.equals("\u6c38\u4e2d\u5b8b\u4f53")) {
                        if ((ch == '\u00f3'
                                || ch == '\u00f2')
                                && len == 1
                                || len > 1
                                && (text.charAt(0) == '\u00f3'
                                || text.charAt(0) == '\u00f2'
                                || text.charAt(1) == '\u00f3'
                                || text.charAt(1) == '\u00f2')) {
                            originFont = "\u7b49\u7ebf";
                        } else {
                            originFont = "\u5b8b\u4f53";
                        }
                    } else if (originFont.equals("Yozo Song")) {
                        originFont = "SimSun";
                    }

                }

                // A CJK family that cannot draw the first character is replaced by the
                // special-character font, unless the text is exactly two characters. Asian mode,
                // and both the Asian and Latin names, then take the result.
                if (FontFileParseKit.isCJKFont(originFont)) {
                    if (!FontFileParseKit.canDisplay(originFont, 0, ch) && !doubleByte) {
                        originFont = FontNames.SPECIAL_FONT;
                    }

                    cf.setAsianFontMode(at, true);
                    cf.setAsianFontName(at, originFont);
                    cf.setFontName(at, originFont);

                } else {
                    // A non-CJK family sets the Latin and complex names and turns Asian mode off.
                    cf.setAsianFontMode(at, false);
                    cf.setFontName(at, originFont);
                    cf.setComplexFontName(at, originFont);
                }

                // The symbol name changes only when the first character needs the
                // special-character font; otherwise it stays as it is in the cell.
                if (FontUtils.needsSpecialCharFont(ch)) {
                    cf.setSymbolFontName(at, FontNames.SPECIAL_FONT);
                }
            } else {
                // With no font name, the Asian and Latin names are reset to scheme fonts 0 and 2.
                cf.setAsianFontName(at, UIConstants.FONT_SCHEME[0]);
                cf.setFontName(at, UIConstants.FONT_SCHEME[2]);
            }
        }

        // rendering stays true while the range is applied, so any applyFallbackFontForChar call in
        // that window returns without making changes.
        rendering = true;
        // Marks are inserted at start and end in the layout cache so the range edges can be fixed
        // after applyFontRange. i is reused to hold the start mark.
        i = model.getLayoutCache().insert(start, false);
        int e = model.getLayoutCache().insert(end, true);
        editor.applyFontRange(text, start, end, at);

        rendering = false;
        TextRangeUtil.fixRangeEdges(model, i, e);

        // Both marks are removed once the edges are fixed, before endEdit closes the edit.
        model.getLayoutCache().removeMark(i);
        model.getLayoutCache().removeMark(e);
        editor.endEdit();
    }

    /**
     * 判断自动字体是否开启。
     */
    public static boolean isAutoFontEnabled(AppContext2 ctx) {
        // Modes: 0 asks the callback handler (query 15) for a sheet model, 1 and 3 use the active
        // editor, and 2 finds the editor from the callback handler. Any other mode, or a missing
        // handler, model or editor, gives false.
        int group = ctx.mode;
        Object result;
        switch (group) {
            case 0: {
                result = ctx.getCallbackHandler();
                if (result != null) {
                    SheetModel2 sm = (SheetModel2) ((CallbackHandler) result).queryValue(
                            15,
                            (CallbackHandler) result);
                    if (sm != null) {
                        return sm.isAutoFontEnabled();
                    }
                }
            }
            break;

            case 1:
            case 3: {
                TextEditor editor = EditorHelper.getActiveEditor(ctx);
                if (editor != null) {
                    DocumentModel model = editor.getModel();
                    CellFormat cf = model.getEditor();
                    // For text editors, the auto-font setting is read as the format's highlighted
                    // flag on the model.
                    return cf.isHighlighted((CellRef) model);
                }
            }
            break;

            case 2: {
                result = ctx.getCallbackHandler();
                TextEditor editor = EditorLocator.findEditor((CallbackHandler) result);
                if (editor != null) {
                    DocumentModel model = editor.getModel();
                    CellFormat cf = model.getEditor();
                    return cf.isHighlighted((CellRef) model);
                }
            }
            break;
        }
        return false;
    }

    /**
     * 设置自动字体开关。
     */
    public static void setAutoFontEnabled(AppContext2 ctx, boolean s) {
        // Uses the same mode dispatch as isAutoFontEnabled; unknown modes and missing editors
        // change nothing.
        int group = ctx.mode;
        Object result;
        switch (group) {
            case 0: {
                result = ctx.getCallbackHandler();
                if (result != null) {
                    SheetModel2 sm = (SheetModel2) ((CallbackHandler) result).queryValue(
                            15,
                            (CallbackHandler) result);
                    if (sm != null) {
                        sm.setAutoFontEnabled(s);
                    }
                }
            }
            break;

            case 1:
            case 3: {
                TextEditor editor = EditorHelper.getActiveEditor(ctx);
                if (editor != null) {
                    DocumentModel model = editor.getModel();
                    CellFormat cf = model.getEditor();
                    // The flag is written into an empty attribute set, which is then applied to
                    // the whole model with setAllAttributes.
                    AttributeSet2 attr = new AttributeSet2();
                    cf.setHighlighted(attr, s);
                    model.setAllAttributes(attr);
                }
            }
            break;

            case 2: {
                result = ctx.getCallbackHandler();
                TextEditor editor = EditorLocator.findEditor((CallbackHandler) result);
                if (editor != null) {
                    DocumentModel dm = editor.getModel();
                    CellFormat cf = dm.getEditor();
                    AttributeSet2 attr = new AttributeSet2();
                    cf.setHighlighted(attr, s);
                    dm.setAllAttributes(attr);
                }
            }
            break;
        }
    }

    /**
     * 判断字体间距是否开启。
     */
    public static boolean isFontSpacingEnabled(AppContext2 ctx) {
        // Uses the same dispatch as isAutoFontEnabled but reads the font-spacing flag; it returns
        // false when nothing answers.
        int group = ctx.mode;
        Object ch;
        switch (group) {
            case 0: {
                ch = ctx.getCallbackHandler();
                if (ch != null) {
                    SheetModel2 sm = (SheetModel2) ((CallbackHandler) ch).queryValue(
                            15,
                            (CallbackHandler) ch);
                    if (sm != null) {
                        return sm.isFontSpacingEnabled();
                    }
                }
            }
            break;

            case 1:
            case 3: {
                TextEditor editor = EditorHelper.getActiveEditor(ctx);
                if (editor != null) {
                    DocumentModel model = editor.getModel();
                    CellFormat cf = model.getEditor();
                    return cf.isFontSpacingEnabled((CellRef) model);
                }
            }
            break;

            case 2: {
                ch = ctx.getCallbackHandler();
                TextEditor editor = EditorLocator.findEditor((CallbackHandler) ch);
                if (editor != null) {
                    DocumentModel model = editor.getModel();
                    CellFormat cf = model.getEditor();
                    return cf.isFontSpacingEnabled((CellRef) model);
                }
            }
            break;
        }
        return false;
    }

    /**
     * 设置字体间距开关。
     */
    public static void setFontSpacingEnabled(AppContext2 ctx, boolean s) {
        // Mirrors setAutoFontEnabled, writing the font-spacing flag to the sheet model or, through
        // setAllAttributes, to the whole text model.
        int group = ctx.mode;
        Object ch;
        switch (group) {
            case 0: {
                ch = ctx.getCallbackHandler();
                if (ch != null) {
                    SheetModel2 sm = (SheetModel2) ((CallbackHandler) ch).queryValue(
                            15,
                            (CallbackHandler) ch);
                    sm.setFontSpacingEnabled(s);
                }
            }
            break;

            case 1:
            case 3: {
                TextEditor editor = EditorHelper.getActiveEditor(ctx);
                if (editor != null) {
                    DocumentModel model = editor.getModel();
                    CellFormat cf = model.getEditor();
                    AttributeSet2 attr = new AttributeSet2();
                    cf.setFontSpacingEnabled(attr, s);
                    model.setAllAttributes(attr);
                }
            }
            break;

            case 2: {
                ch = ctx.getCallbackHandler();
                TextEditor editor = EditorLocator.findEditor((CallbackHandler) ch);
                if (editor != null) {
                    DocumentModel model = editor.getModel();
                    CellFormat cf = model.getEditor();
                    AttributeSet2 attr = new AttributeSet2();
                    cf.setFontSpacingEnabled(attr, s);
                    model.setAllAttributes(attr);
                }
            }
            break;
        }
    }

    /**
     * 为指定字符应用 fallback 字体。
     * 根据字符类型（CJK、符号、拉丁）选择合适的字体，确保字符可正常显示。
     */
    public static void applyFallbackFontForChar(DocumentModel model, CellRef cr, String text) {
        // Does nothing while applyRangeFont is applying a range, for null or empty text, or when
        // cr is not an AttributeSet2, since every change is written through that cast. Only the
        // first character of text drives the choice.
        if (rendering) return;
        if (text == null || text.length() == 0) {
            return;
        }
        if (cr == null) {
            return;
        } else if (!(cr instanceof AttributeSet2)) {
            return;
        }
        CellFormat cf = model.getEditor();
        char firstChar = text.charAt(0);
        int fontStyle = cf.getFontStyle(cr);
        String fontName;
        // The CJK branch works on the Asian name. An EUDC character also copies that name to the
        // Latin name and sets Asian mode to the default flag.
        if (FontUtils.isCjkChar(firstChar, true)) {
            fontName = cf.getAsianFontName(cr);
            if (FontUtils.isEudcChar(firstChar)) {
                cf.setAsianFontMode((AttributeSet2) cr, FontUtils.defaultFlag);
                cf.setFontName((AttributeSet2) cr, fontName);
            }

            // When the Asian font cannot draw the character, kana and Korean get a fixed font.
            // Bopomofo gets the bopomofo font as both the Asian and the Latin name, and anything
            // else falls back to scheme font 0.
            if (!FontFileParseKit.canDisplay(fontName, fontStyle, firstChar)) {
                if (FontUtils.isKanaChar(firstChar) || FontUtils.isKoreanChar(firstChar)) {
                    fontName = "Batang";
                    cf.setAsianFontName((AttributeSet2) cr, fontName);
                } else if (FontUtils.isBopomofoChar(firstChar)) {
                    fontName = FontNames.bopomofoFont;
                    cf.setAsianFontName((AttributeSet2) cr, fontName);
                    cf.setFontName((AttributeSet2) cr, fontName);
                    cf.setAsianFontMode((AttributeSet2) cr, FontUtils.defaultFlag);
                } else {
                    cf.setAsianFontName((AttributeSet2) cr, UIConstants.FONT_SCHEME[0]);
                }
            }
        } else {
            // In the non-CJK branch, lang holds the symbol font name.
            fontName = cf.getFontName(cr);
            String lang = cf.getSymbolFontName(cr);
            char checkedChar;
            // For class 2 characters that the symbol font cannot draw, the script class picks one
            // font that replaces the Latin, complex and symbol names together. Classes 0 and 1
            // share the default Latin font, and other classes change nothing.
            if (DialogConfig.classifyChar(firstChar) == 2) {
                if (!FontFileParseKit.canDisplay(lang, fontStyle, firstChar)) {
                    checkedChar = firstChar;
                    switch (FontLayoutUtil.classifyScript(checkedChar)) {
                        case 0:
                        case 1:
                            fontName = FontNames.DEFAULT_LATIN_FONT;
                            lang = FontNames.DEFAULT_LATIN_FONT;
                            cf.setFontName((AttributeSet2) cr, fontName);
                            cf.setComplexFontName((AttributeSet2) cr, fontName);
                            cf.setSymbolFontName((AttributeSet2) cr, lang);
                            break;
                        case 2:
                            fontName = "Menk Qagan Tig";
                            lang = "Menk Qagan Tig";
                            cf.setFontName((AttributeSet2) cr, fontName);
                            cf.setComplexFontName((AttributeSet2) cr, fontName);
                            cf.setSymbolFontName((AttributeSet2) cr, lang);
                            break;
                        case 3:
                            fontName = "Microsoft Himalaya";
                            lang = "Microsoft Himalaya";
                            cf.setFontName((AttributeSet2) cr, fontName);
                            cf.setComplexFontName((AttributeSet2) cr, fontName);
                            cf.setSymbolFontName((AttributeSet2) cr, lang);
                            break;
                        case 4:
                            fontName = "Nirmala UI";
                            lang = "Nirmala UI";
                            cf.setFontName((AttributeSet2) cr, fontName);
                            cf.setComplexFontName((AttributeSet2) cr, fontName);
                            cf.setSymbolFontName((AttributeSet2) cr, lang);
                    }
                }
            } else if (!FontUtils.isSymbolFont(fontName)) {
                // A non-symbol Latin font that cannot draw the character is replaced by scheme
                // font 2.
                if (!FontFileParseKit.canDisplay(fontName, fontStyle, firstChar)) {
                    fontName = UIConstants.FONT_SCHEME[2];
                    cf.setFontName((AttributeSet2) cr, fontName);
                }
            } else {
                checkedChar = (char) (firstChar & 0xFF);
                if (checkedChar > 255) {
                    fontName = UIConstants.FONT_SCHEME[2];
                    cf.setFontName((AttributeSet2) cr, fontName);
                }
            }
        }

        // After any replacement, for text that shouldApplyFont accepts, symbol doc types copy the
        // current Latin name into the symbol name, and other doc types reset Asian mode to the
        // default flag.
        if (FontUtils.shouldApplyFont(text, 0)) {
            if (EditorHelper.isSymbolFontDocType(model.getDocType())) {
                fontName = cf.getFontName(cr);
                cf.setSymbolFontName((AttributeSet2) cr, fontName);
            } else {
                cf.setAsianFontMode((AttributeSet2) cr, FontUtils.defaultFlag);
            }
        }
    }

    // ===== 全局状态字段 =====
    public static boolean cjkFontApplied = false;
    /**
     * Last font built by createScaledGlyphVectors and read through getCurrentFont; it is null
     * until the first character is drawn.
     */
    public static Font currentFont = null;
    /** 为 true 时 applyFallbackFontForChar 不做处理（字体区间应用期间置位） */
    public static boolean rendering = false;
}
