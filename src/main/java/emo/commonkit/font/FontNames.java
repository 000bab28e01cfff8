package emo.commonkit.font;

import emo.ebeans.UIConstants;

/**
 * The font names the program falls back on: the default fonts of new text (East Asian, Latin and
 * symbol), the fonts that show what a document's own font can't (Arabic, bopomofo, special
 * characters), and the fonts of the interface, taken from the fonts UIConstants found installed.
 */
public final class FontNames {

	private FontNames() {
	}

	/** The default East Asian font of a document, also the default font of a cell or run. */
	public static final String PRIMARY_ASIAN_FONT = "\u5b8b\u4f53";
	/** The East Asian font of headings and marked text. */
	public static final String SECONDARY_ASIAN_FONT = "\u9ed1\u4f53";
	/** The default Latin font of a document, also the font of complex-script text. */
	public static final String DEFAULT_LATIN_FONT = "Times New Roman";

	/** The font of Arabic letters. */
	public static final String ARABIC_FONT = "Traditional Arabic";
	/** The default font of the symbols table. */
	public static final String DEFAULT_SYMBOL_FONT = "Symbol";
	/**
	 * The font that shows the characters the other fonts lack, also measured for a character the
	 * East Asian font can't show; on Windows it hides format characters.
	 */
	public static final String SPECIAL_FONT = "Arial Unicode MS";
	/** The font of bopomofo characters. */
	public static final String bopomofoFont = "PMingLiU";

	/** The font of digits and Latin text in the interface. */
	public static final String alternateName = UIConstants.FONT_SCHEME[1];
}
