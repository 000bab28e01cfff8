package app.bridge;

import java.awt.Color;

/**
 * The settings of a document's watermark: its text, font, colour, angle, style and tiling.
 * WatermarkSettings implements it.
 */
public interface WatermarkProperties {
    Color getColor();

    String getFontName();

    String getLabel();

    String getWatermarkText();

    int getFontSize();

    boolean isVisible();

    boolean isTiled();

    boolean isEnabled();

    void setColor(Color color);

    void setFontName(String fontName);

    void setTiled(boolean tiled);

    void setLabel(String label);

    void setEnabled(boolean enabled);

    void setWatermarkText(String text);

    void setFontSize(int fontSize);

    int getStyle();

    float getAngle();

    void setStyle(int style);

    void setAngle(float angle);

    void setAutoSize(boolean autoSize);
}
