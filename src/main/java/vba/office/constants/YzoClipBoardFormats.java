/*
 * Integer identifiers for clipboard data formats, collected on an interface so callers can compare
 * against them. Values 0 through 32 run without gaps, while the rest are scattered: 44, 45, 50, 52
 * and 63. Declaration order does not follow numeric order, so a lookup table indexed by these
 * values must be sized for the largest value, 63, not for the count of constants.
 */
package vba.office.constants;

public interface YzoClipBoardFormats {
	public static final int yzoClipboardFormatText = 0;
	public static final int yzoClipboardFormatVALU = 1;
	public static final int yzoClipboardFormatPICT = 2;
	public static final int yzoClipboardFormatPrintPICT = 3;
	
	public static final int yzoClipboardFormatDIF = 4;
	public static final int yzoClipboardFormatCSV = 5;
	public static final int yzoClipboardFormatSYLK = 6;
	public static final int yzoClipboardFormatRTF = 7;
	public static final int yzoClipboardFormatBIFF = 8;
	public static final int yzoClipboardFormatBitmap = 9;
	public static final int yzoClipboardFormatWK1 = 10;
	public static final int yzoClipboardFormatLink = 11;
	public static final int yzoClipboardFormatDspText = 12;
	public static final int yzoClipboardFormatCGM = 13;
	public static final int yzoClipboardFormatNative = 14;
	public static final int yzoClipboardFormatBinary = 15;
	
	public static final int yzoClipboardFormatTable = 16;
	public static final int yzoClipboardFormatOwnerLink = 17;
	public static final int yzoClipboardFormatBIFF2 = 18;
	public static final int yzoClipboardFormatObjectLink = 19;
	public static final int yzoClipboardFormatBIFF3 = 20;
	public static final int yzoClipboardFormatEmbeddedObject = 21;
	public static final int yzoClipboardFormatEmbedSource = 22;
	public static final int yzoClipboardFormatLinkSource = 23;
	
	public static final int yzoClipboardFormatMovie = 24;
	public static final int yzoClipboardFormatToolFace = 25;
	public static final int yzoClipboardFormatToolFacePICT = 26;
	public static final int yzoClipboardFormatStandardScale = 27;
	public static final int yzoClipboardFormatStandardFont = 28;
	public static final int yzoClipboardFormatScreenPICT = 29;
	
	public static final int yzoClipboardFormatBIFF4 = 30;
	public static final int yzoClipboardFormatObjectDesc = 31;
	public static final int yzoClipboardFormatLinkSourceDesc = 32;
	
	/**
	 * Listed with the BIFF formats but numbered 63, the highest value here, above the HTML and PNG
	 * codes declared after it.
	 */
	public static final int yzoClipboardFormatBIFF12 = 63;
	
	public static final int yzoClipboardFormatLikeText = 44;
	public static final int yzoClipboardFormatLikeBitmap = 45;

	/**
	 * HTML and PNG skip 51, so no format in this set has that value.
	 */
	public static final int yzoClipboardFormatHTML = 50;
	public static final int yzoClipboardFormatPNG = 52;
}
