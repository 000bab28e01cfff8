package app.api.shape;

import java.awt.Color;

/**
 * The picture format of the selected shapes as the picture panels and toolbar read and set it:
 * brightness and contrast, the picture format, the inset of each side, and the picture's shadow.
 */
public interface ShapeFormatSource {

    void setBrightness(int value);

    void setContrast(int value);

    /** Gives the pictures the picture format of that id. */
    void changePictureFormat(int id);

    /** Puts the pictures back to their original format. */
    void resetPicture();

    void setContrastValue(double value);

    double getContrast();

    void setBrightnessValue(double value);

    double getBrightness();

    void setPictureShadowColor(Color color);

    Color getPictureShadowColor();

    /** Moves the left side of the pictures by det; the getter reads it in points. */
    void applyLeftIndent(float det);

    float getLeftIndent();

    void applyRightIndent(float det);

    float getRightIndent();

    void applyTopSpacing(float det);

    float getTopSpacing();

    void applyBottomSpacing(float det);

    float getBottomSpacing();

    /** As changePictureFormat, first committing the text being typed in the document view. */
    void changePictureFormatInView(int id);

    int getPictureMode();

    void setPictureShadowVisible(boolean visibility);

    boolean isPictureShadowVisible();
}
