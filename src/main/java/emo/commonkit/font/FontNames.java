package emo.commonkit.font;

import emo.ebeans.UIConstants;

/**
 * The font names the program falls back on: the default fonts of new text (East Asian, Latin,
 * symbol and complex script), the fonts that show what a document's own font can't (Arabic,
 * bopomofo, special characters), and the fonts of the interface, taken from the fonts
 * UIConstants found installed.
 */
public final class FontNames {

	private FontNames() {
	}

	/** The default East Asian font of a document. */
	public static final String PRIMARY_ASIAN_FONT = "\u5b8b\u4f53";
	/** The East Asian font of headings and marked text. */
	public static final String SECONDARY_ASIAN_FONT = "\u9ed1\u4f53";
	/** The default Latin font of a document. */
	public static final String DEFAULT_LATIN_FONT = "Times New Roman";

	/** The default font of a document's text (its East Asian font). */
	public static final String DEFAULT_FONT = PRIMARY_ASIAN_FONT;
	/** The default font name of a cell or run. */
	public static final String DEFAULT_NAME = PRIMARY_ASIAN_FONT;
	/** The default font written in a document's font table. */
	public static final String defaultFontName = PRIMARY_ASIAN_FONT;
	public static final String DEFAULT_CJK_FONT = PRIMARY_ASIAN_FONT;
	public static final String DEFAULT_EAST_ASIAN = PRIMARY_ASIAN_FONT;
	public static final String DEFAULT_LATIN = DEFAULT_LATIN_FONT;
	/** The font of headings. */
	public static final String headingFont = SECONDARY_ASIAN_FONT;

	/** The font of text in complex scripts (Arabic, Hebrew) that the symbol font can't show. */
	public static final String complexScriptFont = DEFAULT_LATIN_FONT;
	/** The font of Arabic letters. */
	public static final String ARABIC_FONT = "Traditional Arabic";
	public static final String arabicFontName = ARABIC_FONT;
	/** The default font of the symbols table. */
	public static final String DEFAULT_SYMBOL_FONT = "Symbol";
	/** The font that shows the characters the other fonts lack; on Windows it hides format characters. */
	public static final String SPECIAL_FONT = "Arial Unicode MS";
	public static final String specialCharFont = SPECIAL_FONT;
	/** The font measured for a character that the East Asian font can't show. */
	public static final String FALLBACK_FONT_NAME = SPECIAL_FONT;
	public static final String cjkFallbackFont = SPECIAL_FONT;
	/** The font of bopomofo characters. */
	public static final String bopomofoFont = "PMingLiU";

	/** The font of the interface. */
	public static final String defaultName = UIConstants.FONT_NAME;
	public static final String DEFAULT_FONT_NAME = UIConstants.FONT_NAME;
	/** The font of digits and Latin text in the interface. */
	public static final String alternateName = UIConstants.FONT_SCHEME[1];
	public static final String englishFontName = UIConstants.FONT_SCHEME[1];
}
