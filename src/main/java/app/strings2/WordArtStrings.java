/*
 * Captions for picking a decorative text style and editing its text, held as constants.
 */
package app.strings2;

// UI labels for WordArt.
public interface WordArtStrings {

public static final String WORDART_GALLERY = "艺术字库";
public static final String SELECT_WORDART_STYLE = "选择艺术字风格(S):";
public static final String EDIT_WORDART_TEXT = "编辑艺术字文本";
/**
 * Differs from InsertObjectStrings.FONT; implementers of both must qualify FONT.
 */
public static final String FONT = "字体(F):";
public static final String SIZE = "大小(S):";
public static final String TEXT = "文本(T):";
public static final String TYPE_HERE = "请在此键入内容";
public static final String PLACE_TEXT_HERE = "请在此放置您的文字";

} // END Interface - WordArtStrings
