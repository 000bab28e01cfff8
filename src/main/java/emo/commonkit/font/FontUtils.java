package emo.commonkit.font;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.text.Bidi;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The character and font-name helpers of the text layout: which script and width class a
 * character is of, where a line may break, which fonts are symbol fonts, the code under which the
 * width of a character is cached, and small number helpers.
 * <p>
 * The code of a character (getFontCode, classifyChar) is: the width table in bits 16 to 23 (the
 * high byte of the character), the slot in bits 0 to 7 (the low byte), and in bits 28 to 31 the
 * face the width is measured with: 0 roman, 2 roman special width (controls, tabs), 3 roman
 * fallback (scripts the roman face lacks), 4 fallback face (private-use symbols), 7 East Asian.
 */
public final class FontUtils {

	/** The size of each width table (one table a high byte of the character). */
	public static final int[] tableSizes = new int[256];
	/** Font family names mapped to the family that stands in for them (filled from the font settings). */
	public static final HashMap<String, String> nameMap = new HashMap<String, String>();

	private static final String[] SYMBOL_FONTS = {"symbol", "wingdings", "wingdings 2", "wingdings 3", "webdings",
			"marlett", "mt extra", "zapf dingbats", "zapfdingbats", "monotype sorts", "bookshelf symbol 7",
			"ms outlook", "ms reference specialty"};
	/** Characters that may not begin a line. */
	public static final String DEFAULT_POST_PUNCT = "!%),.:;?]}\u00a2\u00b0\u2019\u201d\u2030\u2032\u2033\u2103"
			+ "\u3001\u3002\u3005\u3009\u300b\u300d\u300f\u3011\u3015\u3017\u3019\u301f\u309b\u309c\u309d\u309e"
			+ "\u30fb\u30fc\u30fd\u30fe\uff01\uff05\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff5d\uff61\uff63"
			+ "\uff64\uff65\u3041\u3043\u3045\u3047\u3049\u3063\u3083\u3085\u3087\u308e\u30a1\u30a3\u30a5\u30a7"
			+ "\u30a9\u30c3\u30e3\u30e5\u30e7\u30ee\u30f5\u30f6";
	/** Characters that may not end a line. */
	public static final String DEFAULT_PRE_PUNCT = "$([{\u00a3\u00a5\u2018\u201c\u3008\u300a\u300c\u300e\u3010"
			+ "\u3014\u3016\u3018\u301d\uff04\uff08\uff3b\uff5b\uff62\uffe1\uffe5";

	private static Object glyphCache;

	static {
		java.util.Arrays.fill(tableSizes, 256);
	}

	private FontUtils() {
	}

	// ------------------------------------------------------------------ numbers and bits

	public static float max(float a, float b) {
		return Math.max(a, b);
	}

	/** Whether bit (0 to 31) of value is set. */
	public static boolean hasFlag(int value, int bit) {
		return (value & (1 << bit)) != 0;
	}

	/** value with bit (0 to 31) set. */
	public static int setBit(int value, int bit) {
		return value | (1 << bit);
	}

	/** Bits 0 to 3 of a packed byte (its callers keep the result as a byte). */
	public static byte lowNibble(byte value) {
		return (byte) (value & 0x0F);
	}

	/** Bits 4 to 7 of a packed byte. */
	public static byte highNibble(byte value) {
		return (byte) ((value >> 4) & 0x0F);
	}

	// ------------------------------------------------------------------ scripts

	private static Character.UnicodeBlock block(char c) {
		return Character.UnicodeBlock.of(c);
	}

	/** Han ideographs (with the extensions and compatibility ideographs). */
	public static boolean isCjkIdeograph(char c) {
		Character.UnicodeBlock b = block(c);
		return b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| b == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
	}

	public static boolean isChinese(char c) {
		return isCjkIdeograph(c) || isBopomofoChar(c);
	}

	public static boolean isKanaChar(char c) {
		Character.UnicodeBlock b = block(c);
		return b == Character.UnicodeBlock.HIRAGANA || b == Character.UnicodeBlock.KATAKANA
				|| b == Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS || (c >= '\uff66' && c <= '\uff9f');
	}

	public static boolean isKoreanChar(char c) {
		Character.UnicodeBlock b = block(c);
		return b == Character.UnicodeBlock.HANGUL_SYLLABLES || b == Character.UnicodeBlock.HANGUL_JAMO
				|| b == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO;
	}

	public static boolean isBopomofoChar(char c) {
		Character.UnicodeBlock b = block(c);
		return b == Character.UnicodeBlock.BOPOMOFO || b == Character.UnicodeBlock.BOPOMOFO_EXTENDED;
	}

	/** CJK punctuation, full-width forms and the other CJK symbol blocks. */
	public static boolean isCjkSymbol(char c) {
		Character.UnicodeBlock b = block(c);
		return b == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| b == Character.UnicodeBlock.CJK_COMPATIBILITY || b == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS
				|| b == Character.UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS
				|| b == Character.UnicodeBlock.VERTICAL_FORMS
				|| (b == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS && isFullWidthChar(c));
	}

	/** East Asian text: ideographs, kana, hangul, bopomofo and the CJK symbols. */
	public static boolean isCjkChar(char c) {
		return isCjkIdeograph(c) || isKanaChar(c) || isKoreanChar(c) || isBopomofoChar(c) || isCjkSymbol(c);
	}

	public static boolean isCjkChar(char c, boolean b) {
		return isCjkChar(c);
	}

	public static boolean isCjkChar(char c, boolean b, int flags) {
		return isCjkChar(c);
	}

	/** Whether the text holds an East Asian character. */
	public static boolean isCjk(String text) {
		for (int i = 0; text != null && i < text.length(); i++) {
			if (isCjkChar(text.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	public static boolean isEastAsian(int c, boolean b, int flags) {
		return c >= 0 && c <= 0xFFFF && isCjkChar((char) c);
	}

	/** Letters of the Latin blocks. */
	public static boolean isLatinChar(char c) {
		Character.UnicodeBlock b = block(c);
		return b == Character.UnicodeBlock.BASIC_LATIN || b == Character.UnicodeBlock.LATIN_1_SUPPLEMENT
				|| b == Character.UnicodeBlock.LATIN_EXTENDED_A || b == Character.UnicodeBlock.LATIN_EXTENDED_B
				|| b == Character.UnicodeBlock.LATIN_EXTENDED_ADDITIONAL || b == Character.UnicodeBlock.IPA_EXTENSIONS;
	}

	/** Text the western (roman) face draws: anything but East Asian text. */
	public static boolean isWesternChar(char c, boolean b) {
		return !isCjkChar(c);
	}

	public static boolean isArabicChar(char c) {
		Character.UnicodeBlock b = block(c);
		return b == Character.UnicodeBlock.ARABIC || b == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_A
				|| b == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_B;
	}

	public static boolean isTibetanChar(char c) {
		return block(c) == Character.UnicodeBlock.TIBETAN;
	}

	public static boolean isMongolianChar(char c) {
		return block(c) == Character.UnicodeBlock.MONGOLIAN;
	}

	/** Right-to-left characters (Hebrew, Arabic, Syriac, Thaana). */
	public static boolean isRightToLeft(char c) {
		byte d = Character.getDirectionality(c);
		return d == Character.DIRECTIONALITY_RIGHT_TO_LEFT || d == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
	}

	/** The bidi embedding level of each character of the text (paragraph direction by its first strong character). */
	public static byte[] getBidiLevels(char[] text) {
		Bidi bidi = new Bidi(text, 0, null, 0, text.length, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
		byte[] levels = new byte[text.length];
		for (int i = 0; i < text.length; i++) {
			levels[i] = (byte) bidi.getLevelAt(i);
		}
		return levels;
	}

	/** Combining marks (drawn over the character before). */
	public static boolean isCombiningMark(char c) {
		int t = Character.getType(c);
		return t == Character.NON_SPACING_MARK || t == Character.ENCLOSING_MARK || t == Character.COMBINING_SPACING_MARK;
	}

	public static boolean isNonSpacingMark(char c) {
		return Character.getType(c) == Character.NON_SPACING_MARK;
	}

	public static boolean isSpacingMark(char c) {
		return Character.getType(c) == Character.COMBINING_SPACING_MARK;
	}

	/** The Arabic tatweel (kashida), which stretches joined text. */
	public static boolean isKashida(char c) {
		return c == '\u0640';
	}

	/** Variation selectors. */
	public static boolean isVariationChar(char c) {
		return (c >= '\ufe00' && c <= '\ufe0f') || (c >= '\u180b' && c <= '\u180d');
	}

	/** Private-use characters (user-defined and symbol-font characters). */
	public static boolean isEudcChar(char c) {
		return c >= '\ue000' && c <= '\uf8ff';
	}

	public static boolean isControlChar(char c) {
		return Character.getType(c) == Character.CONTROL;
	}

	/** Characters of no width: format characters and zero-width spaces. */
	public static boolean isZeroWidth(char c) {
		return Character.getType(c) == Character.FORMAT || c == '\u200b' || c == '\ufeff';
	}

	public static boolean isIgnorable(char c) {
		return Character.isIdentifierIgnorable(c);
	}

	// ------------------------------------------------------------------ widths

	/** Full-width forms and the characters East Asian text draws a full em wide. */
	public static boolean isFullWidthChar(char c) {
		return (c >= '\uff01' && c <= '\uff60') || (c >= '\uffe0' && c <= '\uffe6') || c == '\u3000';
	}

	public static boolean isHalfWidthChar(char c) {
		return (c >= '\uff61' && c <= '\uffdc') || (c >= '\uffe8' && c <= '\uffee');
	}

	/** Characters drawn a full em wide: East Asian text and the full-width forms. */
	public static boolean isWideChar(char c) {
		return (isCjkChar(c) || isFullWidthChar(c)) && !isHalfWidthChar(c);
	}

	public static boolean isWideChar(char c, boolean b) {
		return isWideChar(c);
	}

	public static boolean isWideChar(char c, boolean b, int flags) {
		return isWideChar(c);
	}

	public static boolean isWideChar(int c, boolean b, int flags) {
		return c >= 0 && c <= 0xFFFF && isWideChar((char) c);
	}

	public static boolean isNarrowChar(char c) {
		return !isWideChar(c);
	}

	/** The full-width form of an ASCII character (the character itself where it has none). */
	public static char fullWidthForm(char c) {
		if (c == ' ') {
			return '\u3000';
		}
		return c > ' ' && c < '\u007f' ? (char) (c - 0x20 + 0xff00) : c;
	}

	// ------------------------------------------------------------------ spaces, digits, punctuation

	public static boolean isSpaceChar(char c) {
		return Character.isSpaceChar(c) || c == '\t';
	}

	/** Spaces other than the plain space: no-break, the sized spaces and the ideographic space. */
	public static boolean isSpecialSpace(char c) {
		return c != ' ' && Character.isSpaceChar(c);
	}

	public static boolean isLatinDigit(char c) {
		return c >= '0' && c <= '9';
	}

	/** Arabic-Indic and extended (Persian) Arabic-Indic digits. */
	public static boolean isEastArabicDigit(char c) {
		return (c >= '\u0660' && c <= '\u0669') || (c >= '\u06f0' && c <= '\u06f9');
	}

	/**
	 * Rewrites count digits of chars from start, in place, in the given digit mode: mode 2
	 * (national digits) turns the Latin digits 0 to 9 into the Arabic-Indic digits U+0660 to
	 * U+0669, which the layout then measures in the roman font; the other modes keep the digits
	 * as stored.
	 */
	public static void convertDigits(char[] chars, int start, int count, int mode) {
		if (mode != 2) {
			return;
		}
		int end = Math.min(chars.length, start + count);
		for (int i = Math.max(0, start); i < end; i++) {
			if (isLatinDigit(chars[i])) {
				chars[i] = (char) ('\u0660' + (chars[i] - '0'));
			}
		}
	}

	public static boolean isPunctuation(char c) {
		switch (Character.getType(c)) {
			case Character.CONNECTOR_PUNCTUATION:
			case Character.DASH_PUNCTUATION:
			case Character.START_PUNCTUATION:
			case Character.END_PUNCTUATION:
			case Character.INITIAL_QUOTE_PUNCTUATION:
			case Character.FINAL_QUOTE_PUNCTUATION:
			case Character.OTHER_PUNCTUATION:
				return true;
			default:
				return false;
		}
	}

	public static boolean isFullWidthPunct(char c) {
		return isPunctuation(c) && isWideChar(c);
	}

	/**
	 * Wide characters that turn with a vertical line instead of standing upright in it: brackets,
	 * dashes, the long vowel mark, wave dashes and ellipses.
	 */
	public static boolean isRotationExempt(char c) {
		switch (Character.getType(c)) {
			case Character.START_PUNCTUATION:
			case Character.END_PUNCTUATION:
			case Character.DASH_PUNCTUATION:
				return true;
			default:
				return "\u30fc\uff70\u301c\uff5e\u2026\u2025\uff1a\uff1b\u2015".indexOf(c) >= 0;
		}
	}

	/**
	 * Whether c stands upright in a vertical line: the wide characters do, except those that turn
	 * with the line (isRotationExempt); narrow characters turn with the line.
	 */
	public static boolean isUprightChar(char c) {
		return isWideChar(c) && !isRotationExempt(c);
	}

	/**
	 * Characters that sit in a corner of their box (ideographic comma and full stop, full-width
	 * comma and period, the small kana) and so are moved when they stand upright in a vertical line.
	 */
	public static boolean needsPositionFix(char c) {
		return "\u3001\u3002\uff0c\uff0e\u3041\u3043\u3045\u3047\u3049\u3063\u3083\u3085\u3087\u308e\u3095\u3096"
			.indexOf(c) >= 0
			|| "\u30a1\u30a3\u30a5\u30a7\u30a9\u30c3\u30e3\u30e5\u30e7\u30ee\u30f5\u30f6".indexOf(c) >= 0;
	}

	/** Symbols: math, currency, modifier and other symbols, and the private-use (symbol-font) range. */
	public static boolean isSymbolChar(char c) {
		switch (Character.getType(c)) {
			case Character.MATH_SYMBOL:
			case Character.CURRENCY_SYMBOL:
			case Character.MODIFIER_SYMBOL:
			case Character.OTHER_SYMBOL:
				return true;
			default:
				return isEudcChar(c);
		}
	}

	public static boolean isSymbolChar(char c, int flags) {
		return isSymbolChar(c);
	}

	public static boolean isSymbolChar(char c, boolean b) {
		return isSymbolChar(c);
	}

	public static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '\'';
	}

	/** Whether the text is one word (letters and digits only). */
	public static boolean isWordString(String text) {
		if (text == null || text.isEmpty()) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			if (!isWordChar(text.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isEmptyText(String text) {
		return text == null || text.trim().isEmpty();
	}

	// ------------------------------------------------------------------ line breaks

	/** Characters that may not begin a line (closing brackets, small kana, stops). */
	public static boolean isNoBreakBefore(char c) {
		return DEFAULT_POST_PUNCT.indexOf(c) >= 0;
	}

	public static boolean isLineStartForbidden(char c, int flags) {
		return isNoBreakBefore(c);
	}

	public static boolean isBreakBefore(char c, int flags) {
		return !isNoBreakBefore(c);
	}

	public static boolean isTrailingPunct(int c) {
		return c >= 0 && c <= 0xFFFF && isNoBreakBefore((char) c);
	}

	/** Characters that may not end a line (opening brackets, currency signs put before numbers). */
	public static boolean isNoBreakAfter(char c) {
		return DEFAULT_PRE_PUNCT.indexOf(c) >= 0;
	}

	public static boolean isLeadingPunct(int c) {
		return c >= 0 && c <= 0xFFFF && isNoBreakAfter((char) c);
	}

	/** Whether a line may break between a and b. */
	public static boolean isBreakPair(char a, char b) {
		if (isNoBreakAfter(a) || isNoBreakBefore(b)) {
			return false;
		}
		return isSpaceChar(a) || isWideChar(a) || isWideChar(b) || a == '-';
	}

	/** Whether a line may break after c. */
	public static boolean canBreakAt(char c, boolean b) {
		return !isNoBreakAfter(c) && (isSpaceChar(c) || isWideChar(c) || c == '-');
	}

	public static boolean isWordSeparator(char c, boolean b) {
		return isSpaceChar(c) || (isPunctuation(c) && c != '\'');
	}

	/**
	 * The last break inside the word chars[start, end) that overflows the line: {position, 1} after
	 * an optional hyphen (U+00AD, the hyphen glyph is then shown at the line end), {position, 0}
	 * after a space, a hard hyphen or between wide characters; null when it may break nowhere.
	 */
	public static int[] findWordBreak(char[] chars, int start, int end) {
		if (chars == null) {
			return null;
		}
		for (int i = Math.min(end, chars.length) - 1; i > start; i--) {
			if (chars[i - 1] == '\u00AD') {
				return new int[] {i, 1};
			}
			if (isBreakPair(chars[i - 1], chars[i])) {
				return new int[] {i, 0};
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ codes of the width cache

	/** The width-cache code of a character (see the class comment). */
	public static int getFontCode(char c) {
		return classifyChar(c, false, 0);
	}

	public static int getPunctFontCode(char c, boolean bold) {
		return classifyChar(c, bold, 0);
	}

	/** The width-cache code of a character with the face it is measured with in the top four bits. */
	public static int classifyChar(char c, boolean bold, int flags) {
		int code = ((c >> 8) & 0xFF) << 16 | (c & 0xFF);
		int face;
		if (c < ' ' || c == '\u007f') {
			face = 0x20000000;
		} else if (isEudcChar(c)) {
			face = 0x40000000;
		} else if (isWideChar(c)) {
			face = 0x70000000;
		} else if (c < '\u0250' || isLatinChar(c) || Character.isSpaceChar(c) || isPunctuation(c)) {
			face = 0;
		} else {
			face = 0x30000000;
		}
		return face | code;
	}

	// ------------------------------------------------------------------ font names

	/** The family name without its surrounding spaces and quotes, and without a "@" (vertical) prefix. */
	public static String trimName(String name) {
		if (name == null) {
			return null;
		}
		String s = name.trim();
		if (s.length() > 1 && (s.charAt(0) == '"' || s.charAt(0) == '\'') && s.charAt(s.length() - 1) == s.charAt(0)) {
			s = s.substring(1, s.length() - 1).trim();
		}
		return s.startsWith("@") ? s.substring(1) : s;
	}

	/** The name as the font caches key it (lower case). */
	public static String normalizeName(String name) {
		return name == null ? null : name.toLowerCase(Locale.ROOT);
	}

	/** Fonts whose characters are symbols (drawn through the private-use range). */
	public static boolean isSymbolFont(String name) {
		String n = normalizeName(trimName(name));
		if (n == null) {
			return false;
		}
		for (String s : SYMBOL_FONTS) {
			if (n.equals(s)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isValidFontName(String name) {
		return name != null && !trimName(name).isEmpty();
	}

	/** Whether the family is installed on this machine. */
	public static boolean isLocalFont(String name) {
		if (!isValidFontName(name)) {
			return false;
		}
		String n = normalizeName(trimName(name));
		for (String f : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
			if (normalizeName(f).equals(n)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the family draws every character the same width. */
	public static boolean isMonospaced(String name) {
		Font f = new Font(trimName(name), Font.PLAIN, 12);
		java.awt.font.FontRenderContext frc = new java.awt.font.FontRenderContext(null, false, false);
		return f.getStringBounds("i", frc).getWidth() == f.getStringBounds("W", frc).getWidth();
	}

	/**
	 * The family class of a font as the font tables of documents keep it, from the PANOSE of its
	 * file: 0 unknown, 1 roman (serif), 2 swiss (sans serif), 3 modern (monospaced), 4 script,
	 * 5 decorative (decorative and symbol faces).
	 */
	public static byte familyClassOf(String family) {
		byte[] panose = FontFileParseKit.getPanose(family, 0);
		switch (panose[0]) {
		case 2: // Latin text
			if (panose[3] == 9) { // monospaced proportion
				return 3;
			}
			// serif styles 11 to 13 are the sans serif ones
			return (byte) (panose[1] >= 11 && panose[1] <= 13 ? 2 : 1);
		case 3: // Latin hand written
			return 4;
		case 4: // Latin decorative
		case 5: // Latin symbol
			return 5;
		default:
			return 0;
		}
	}

	/**
	 * The character set and font signature of a font as the font tables of documents keep them:
	 * byte 0 the Windows character set, bytes 1 to 16 the four Unicode range words and bytes 17 to
	 * 24 the two code page range words of its OS/2 table, each word high byte first. A family whose
	 * file is not found gives the character set alone.
	 */
	public static byte[] extraBytesOf(String family) {
		OS2Table os2 = FontFileParseKit.getOS2Table(FontFileParseKit.getFontFileAbsolutePath(family), 0);
		if (os2 == null) {
			return new byte[] {(byte) (isSymbolFont(family) ? 2 : 0)};
		}
		int codePages = os2.getCodePageRange1();
		byte charset;
		if ((codePages & (1 << 31)) != 0) {
			charset = 2; // symbol
		} else if ((codePages & (1 << 18)) != 0) {
			charset = (byte) 134; // simplified Chinese (GB2312)
		} else if ((codePages & (1 << 20)) != 0) {
			charset = (byte) 136; // traditional Chinese (Big5)
		} else if ((codePages & (1 << 17)) != 0) {
			charset = (byte) 128; // Japanese (Shift JIS)
		} else if ((codePages & (1 << 19)) != 0) {
			charset = (byte) 129; // Korean (Hangul)
		} else {
			charset = 0; // ANSI
		}
		int[] words = {os2.getUnicodeRange1(), os2.getUnicodeRange2(), os2.getUnicodeRange3(),
				os2.getUnicodeRange4(), codePages, os2.getCodePageRange2()};
		byte[] bytes = new byte[1 + words.length * 4];
		bytes[0] = charset;
		for (int i = 0; i < words.length; i++) {
			int w = words[i];
			bytes[1 + i * 4] = (byte) (w >>> 24);
			bytes[2 + i * 4] = (byte) (w >>> 16);
			bytes[3 + i * 4] = (byte) (w >>> 8);
			bytes[4 + i * 4] = (byte) w;
		}
		return bytes;
	}

	/** Whether the family covers Latin text but no East Asian text. */
	public static boolean isLatinFont(String name) {
		Font f = new Font(trimName(name), Font.PLAIN, 12);
		return f.canDisplay('A') && !f.canDisplay('\u4e00');
	}

	/** A font of the same size and style as base that can draw c: base itself, or the first installed family that can. */
	public static Font findFallbackFont(char c, Font base) {
		if (base.canDisplay(c)) {
			return base;
		}
		for (Font f : GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()) {
			if (f.canDisplay(c)) {
				return f.deriveFont(base.getStyle(), base.getSize2D());
			}
		}
		return base;
	}

	/** The AWT style of a style mask: bit 0 bold, bit 1 italic. */
	public static int getFontStyle(int mask) {
		return ((mask & 1) != 0 ? Font.BOLD : 0) | ((mask & 2) != 0 ? Font.ITALIC : 0);
	}

	// ------------------------------------------------------------------ rendering

	private static boolean antialiasing = true;

	public static boolean isAntialiasing() {
		return antialiasing;
	}

	public static Object getTextAntialiasingHint() {
		return antialiasing ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF;
	}

	/** Whether text of the default style is measured bold. */
	private static boolean defaultBold;

	public static boolean defaultBold() {
		return defaultBold;
	}

	public static void setDefaultBold(boolean bold) {
		defaultBold = bold;
	}

	/** The shared cache of glyph outlines. */
	public static synchronized Object getGlyphCache() {
		if (glyphCache == null) {
			glyphCache = new HashMap<Object, Object>();
		}
		return glyphCache;
	}

	/** Drops the cached glyphs and the width tables' sizes return to their start. */
	public static synchronized void clearCache() {
		glyphCache = null;
		java.util.Arrays.fill(tableSizes, 256);
	}
	/** The font families installed on this machine, as the system names them. */
	public static final Set<String> knownFamilies = new HashSet<String>();

	/** Whether knownFamilies has been read from the system. */
	static volatile boolean initialized;

	static {
		initialize();
	}

	/** Reads the font families installed on this machine into knownFamilies. */
	static synchronized void initialize() {
		Set<String> families = new HashSet<String>();
		for (String f : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
			families.add(f);
		}
		synchronized (knownFamilies) {
			knownFamilies.clear();
			knownFamilies.addAll(families);
		}
		initialized = true;
	}

	/** Faces read from font files, by path and index in the file. */
	private static final HashMap<String, Font> fileFonts = new HashMap<String, Font>();

	/**
	 * A vertical metric of the face at index in the font file fontPath (a .ttc holds several), at
	 * size points in the AWT style given (Font.BOLD, Font.ITALIC bits): the ascent, or the descent
	 * where descent is set; with lineGap the face's leading is added. bold and italic add that
	 * style. Returns 0 where the file can't be read.
	 */
	public static float getFontMetric(String fontPath, int index, float size, byte style, boolean bold,
			boolean italic, boolean lineGap, boolean descent) {
		String key = fontPath + '#' + index;
		Font face;
		synchronized (fileFonts) {
			face = fileFonts.get(key);
			if (face == null && !fileFonts.containsKey(key)) {
				try {
					Font[] faces = Font.createFonts(new java.io.File(fontPath));
					face = faces[Math.max(0, Math.min(index, faces.length - 1))];
				} catch (Exception e) {
					face = null;
				}
				fileFonts.put(key, face);
			}
		}
		if (face == null) {
			return 0;
		}
		int awtStyle = style & (Font.BOLD | Font.ITALIC);
		if (bold) {
			awtStyle |= Font.BOLD;
		}
		if (italic) {
			awtStyle |= Font.ITALIC;
		}
		java.awt.font.LineMetrics lm = face.deriveFont(awtStyle, size).getLineMetrics("Xg",
				new java.awt.font.FontRenderContext(null, true, true));
		float value = descent ? lm.getDescent() : lm.getAscent();
		return lineGap ? value + lm.getLeading() : value;
	}

	/** Whether the default language is an East Asian one (Chinese, Japanese or Korean). */
	public static boolean isAsianDefault() {
		String lang = Locale.getDefault().getLanguage();
		return "zh".equals(lang) || "ja".equals(lang) || "ko".equals(lang);
	}
}
