package app.api.shape;

import java.awt.Color;

/**
 * The effects of the selected shapes as the effect panels and menus read and set them: the
 * three-D form (perspective, depth, material, tilt and rotation, lighting and surface), the
 * shadow (colour, offsets, distance, scale, transparency, presets), reflection and shine.
 */
public interface ShapeEffectSource {

    void setPerspectiveAngle(float angle);

    void setPerspectiveStyle(int angle);

    float getPerspectiveAngle();

    void setAngleOrientation(int angle);

    void setDepth(int depth);

    void setAlpha(int alpha);

    int getDepth();

    /** Sets the colour of the three-D sides; mode tells how the colour is given. */
    void setDepthColor(Color color, int mode);

    Color getDepthColor();

    void setStagger(int nCam);

    int getStagger();

    void setMaterial(int material);

    int getMaterial();

    void increaseTilt();

    void decreaseTilt();

    void increaseRotation();

    void decreaseRotation();

    /** Turns the three-D form on or off. */
    void toggle3D();

    /** Puts the three-D attributes back to their defaults. */
    void resetThreeDAttributes();

    void setSmoothing(boolean bSmooth);

    boolean isSmoothing();

    /** Sets the shadow colour; mode tells how the colour is given. */
    void setShadowColor(Color color, int mode);

    Color getShadowColor();

    /** Moves the shadow by the given steps across and down. */
    void moveShadow(int xp, int yp);

    int getShadowTransparency();

    int getShadowType();

    void applyShadowPreset(int opt);

    void applyReflectionPreset(int nReflect);

    void applyShinePreset(int position);

    void applyShineTransparency(int alpha);

    /** Turns the shadow on or off. */
    void switchShadow();

    boolean isAutoLighting();

    int getSurfaceLineColor();

    int getSurfaceGloss();

    void setSurfaceGloss(int position);

    float getLightScale();

    void setLightScale(float scale);

    float getSurfaceIntensity();

    void setSurfaceIntensity(float scale);

    float getRotationX();

    float getRotationY();

    float getScaleX();

    int getTransparencyValue();

    boolean isAspectFixed();

    float getDistance();

    void setDistance(float value);

    float getOffsetDistance();

    void setOffsetDistance(float value);

    void setHorizontalOffset(float value);

    void setVerticalOffset(float value);

    void resetOffsets();
}
