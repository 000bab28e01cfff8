package app.api.shape;

/**
 * The text of the selected shapes as the text and word art panels read and set it: the width of
 * the cells and the text, the spacing of the letters and lines, the alignment, and the word art
 * text and its font.
 */
public interface ShapeTextSource {

    void setCellWidth(int width);

    int getCellWidth();

    void setTextWidth(int width);

    int getTextWidth();

    void setTextFlag(boolean onOff);

    boolean isTextFlag();

    /** Sets the letter spacing: states 0 to 4 are the preset multiples, state 5 takes dstX as the multiple. */
    void setSpacingState(int state, double dstX);

    double getSpacingState();

    void setNormalWidth(boolean isNormalWidth);

    boolean isNormalWidth();

    void setAlignment(int type);

    int getAlignment();

    /** Sets the word art text with its font name, style and size. */
    void setWordArtText(String whole, String name, int style, int size);

    void setWordArtString(String word);

    String getWordArtText();

    void setWordArtBold(boolean flag);

    boolean isWordArtBold();

    void setWordArtItalic(boolean flag);

    boolean isWordArtItalic();

    void setWordArtFontName(String name);

    String getWordArtFontName();

    void setWordArtFontSize(int sz);

    int getWordArtFontSize();

    void setSpacingMultiple(float multi);

    float getSpacingMultiple();
}
