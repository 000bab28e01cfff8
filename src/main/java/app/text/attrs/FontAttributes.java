package app.text.attrs;

import java.awt.Color;

/**
 * The character attributes of a run of text: font names and sizes, style, colour, underline and the
 * text effects, each with a flag telling whether it is set. The ...Mode getters answer the effect's
 * stored value (0 where it is off); the apply... and ...Mode setters set the value and mark it set.
 * app.chart.style2.CharacterStyle holds them.
 */
public interface FontAttributes extends Cloneable {
    /** Marks every field that holds a value as set. */
    void markSet();

    /** Whether any attribute is marked as set. */
    boolean hasAnyFlag();

    /** A copy of these attributes. */
    Object clone();

    void setFontSizeSet(boolean val);

    boolean isForegroundAuto();

    void setForegroundAuto(boolean val);

    Color getForeground();

    void setForeground(Color val);

    void setForegroundSet(boolean val);

    boolean isUnderlineColorAuto();

    int getSpacingUnit();

    void setSpacingUnit(int val);

    int getPositionUnit();

    void setPositionUnit(int val);

    void setFontStyleInt(int paramInt1);

    /** Marks the bold/italic style as set or not set. */
    void setFontStyleSet(boolean val);

    int getFontStyleInt();

    void setPendingA(boolean pending);

    boolean isPendingA();

    void setPendingB(boolean pending);

    boolean isPendingB();

    void setSmallcapsMode(boolean bool);

    int getSmallcapsMode();

    void setAllcapsMode(boolean bool);

    int getAllcapsMode();

    void setDoubleStrikeMode(boolean bool);

    int getDoubleStrikeMode();

    void setEmbossMode(boolean bool);

    int getEmbossMode();

    void setEngraveMode(boolean bool);

    int getEngraveMode();

    void setFontShadowMode(boolean bool);

    int getFontShadowMode();

    void setHiddenMode(boolean bool);

    int getHiddenMode();

    void setStrikeThroughMode(boolean bool);

    int getStrikeThroughMode();

    void setSubScriptMode(boolean bool);

    int getSubScriptMode();

    void setSuperScriptMode(boolean bool);

    int getSuperScriptMode();

    int getOutlineMode();

    void setOutlineMode(boolean bool);

    void setFontName(String aFontName);

    void applyComplexFontName(String aFontName);

    String getComplexFontValue();

    String getDisplayFontName();

    void applyLatinFontName(String aFontName);

    String getLatinFontValue();

    void applyAsiaFontName(String aFontName);

    String getAsiaFontValue();

    void applyFontSize(double aFontSize);

    void applyFontSizeInt(int aFontSize);

    int getFontSizeInt();

    double getFontSizeValue();

    void applyComplexFontSize(double aFontSize);

    void applyComplexFontSizeInt(int aFontSize);

    int getComplexFontSizeInt();

    double getComplexFontSizeValue();

    void applyForegroundRgb(int red, int green, int blue);

    void applyForeground(Color color);

    Color getForegroundValue();

    void applyUnderlineType(int type);

    int getUnderlineTypeValue();

    void applyUnderlineColorRgb(int red, int green, int blue);

    void applyUnderlineColor(Color color);

    Color getUnderlineColorValue();

    void applyCharacterScale(float percent);

    float getCharacterScaleValue();

    void applyCharacterSpacing(float spacing);

    float getCharacterSpacingValue();

    void applyCharacterPosition(float position);

    float getCharacterPositionValue();

    void applyDot(boolean val);

    int getDotValue();

    float getKerningValue();

    void applyKerning(float paramFloat);

    void applySnapToGrid(boolean isSnap);

    int getSnapToGridValue();

    void setComplexFontStyleInt(int style);

    int getComplexFontStyleInt();

    /** A new set holding the default font, size, colour and effects. */
    FontAttributes createDefaults();

    /** A copy that keeps only the attributes marked as set. */
    FontAttributes cloneWithSetFields();
}
