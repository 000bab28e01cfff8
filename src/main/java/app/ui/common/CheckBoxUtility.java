package app.ui.common;

import java.awt.Color;

/**
 * The settings of a text or picture mark laid over a page: its level, text and font, zoom,
 * colour, whether it is laid out tight inside its area, semi-transparent or shadowed, and the
 * name of its picture.
 */
public interface CheckBoxUtility {

    void setLevelValue(int level);

    int getLevelValue();

    void setText(String text);

    String getText();

    void setFontFamily(String fontFamily);

    String getFontFamily();

    void setFontSize(int fontSize);

    int getFontSize();

    void setZoomSize(float zoomSize);

    float getZoomSize();

    void setColor(Color color);

    Color getColor();

    /** Sets whether the mark is laid out tight inside its area. */
    void setLayoutFlag(boolean isTightInside);

    boolean isLayoutFlag();

    void setSemiTransparent(boolean isTransparent);

    boolean isSemiTransparent();

    boolean isShadow();

    void setShadow(boolean isShadow);

    /** Sets the file name of the picture shown by a picture mark. */
    void setPictureName(String fileName);

    String getPictureName();
}
