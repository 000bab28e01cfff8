package app.document.format;

import game.commonkit.DlgUtility;

/**
 * Constants of the text document formats: the scale between twips and the document's lengths
 * (screen pixels, points times DlgUtility.POINT_TO_PIXEL), and the pinyin vowels with tone marks.
 */
public final class DocumentConstants {

	/** Document length of one twip (1/20 point): twips times TWIP_SCALE give the length. */
	public static final float TWIP_SCALE = DlgUtility.POINT_TO_PIXEL / 20.0F;

	/** The length unit that RTF writes its positions and distances in (twips), as a document length. */
	public static final float LENGTH_UNIT = TWIP_SCALE;

	/**
	 * The vowels a, o, e, i, u and u-umlaut with their tone marks, four to a vowel in tone order 1
	 * to 4, so that index % 4 + 1 is the tone of the mark at index.
	 */
	public static final char[] TONED_VOWELS = {
			'\u0101', '\u00e1', '\u01ce', '\u00e0',
			'\u014d', '\u00f3', '\u01d2', '\u00f2',
			'\u0113', '\u00e9', '\u011b', '\u00e8',
			'\u012b', '\u00ed', '\u01d0', '\u00ec',
			'\u016b', '\u00fa', '\u01d4', '\u00f9',
			'\u01d6', '\u01d8', '\u01da', '\u01dc' };

	private DocumentConstants() {
	}
}
