/*
 * Answers a set of fill property and fill action calls, with each public method calling its Impl
 * counterpart directly instead of going through invoke. The Impl methods keep no state: setters
 * and actions only pass their name and arguments to writeLog. Getters return fixed values: 0 for
 * numbers, null for ColorFormat, GradientStops and PictureEffects, and an empty string for the
 * texture name. Because nothing is stored, a value that is set is never read back, and the order
 * of calls has no effect on any result.
 */
package vba.office;

public class FillFormat extends OfficeBaseImpl {

    /**
     * Keeps no fields of its own; app and paret go to the base class unchanged.
     */
    public FillFormat(Object app, Object paret) {
        super(app, paret);
    }

    public ColorFormat getBackColor() {
        return getBackColorImpl();
    }

    /**
     * Returns null and, unlike every other getter here, writes no log line, so callers must handle
     * a null ColorFormat.
     */
    public ColorFormat getBackColorImpl() {
        return null;
    }

    public void setBackColor(ColorFormat color) {
        this.setBackColorImpl(color);
    }

    /**
     * The argument is only string-concatenated into the log, so a null color logs as null and
     * nothing is stored.
     */
    public void setBackColorImpl(ColorFormat color) {
        writeLog("FillFormat::setBackColor(" + color + ")");
    }

    public void background() {
        this.backgroundImpl();
    }

    /**
     * Takes no argument and changes no state; the call leaves only a log entry.
     */
    public void backgroundImpl() {
        writeLog("FillFormat::background");
    }

    public ColorFormat getForeColor() {
        return getForeColorImpl();
    }

    public ColorFormat getForeColorImpl() {
        writeLog("FillFormat::getForeColor");
        return null;
    }

    public void setForeColor(ColorFormat color) {
        this.setForeColorImpl(color);
    }

    public void setForeColorImpl(ColorFormat color) {
        writeLog("FillFormat::setForeColor(" + color + ")");
    }

    public float getGradientAngle() {
        return getGradientAngleImpl();
    }

    /**
     * Always 0, whatever was passed to setGradientAngle, because the setter keeps nothing.
     */
    public float getGradientAngleImpl() {
        writeLog("FillFormat::getGradientAngle");
        return 0;
    }

    public void setGradientAngle(float angle) {
        setGradientAngleImpl(angle);
    }

    /**
     * Accepts any float without range checks, e.g. 450 or -30 is logged as given.
     */
    public void setGradientAngleImpl(float angle) {
        writeLog("FillFormat::setGradientAngle(" + angle + ")");
    }

    public int getGradientColorType() {
        return getGradientColorTypeImpl();
    }

    public int getGradientColorTypeImpl() {
        writeLog("FillFormat::getGradientColorType");
        return 0;
    }

    public float getGradientDegree() {
        return getGradientDegreeImpl();
    }

    public float getGradientDegreeImpl() {
        writeLog("FillFormat::getGradientDegree");
        return 0;
    }

    public GradientStops getGradientStops() {
        return getGradientStopsImpl();
    }

    /**
     * Returns null, so chaining a call onto the result throws NullPointerException.
     */
    public GradientStops getGradientStopsImpl() {
        writeLog("FillFormat::getGradientStops");
        return null;
    }

    public int getGradientStyle() {
        return getGradientStyleImpl();
    }

    public int getGradientStyleImpl() {
        writeLog("FillFormat::getGradientStyle");
        return 0;
    }

    public int getGradientVariant() {
        return getGradientVariantImpl();
    }

    public int getGradientVariantImpl() {
        writeLog("FillFormat::getGradientVariant");
        return 0;
    }

    public void oneColorGradient(int fillStyle, int gradientVariant, float degree) {
        oneColorGradientImpl(fillStyle, gradientVariant, degree);
    }

    /**
     * All three arguments appear in the log in parameter order, comma-separated, e.g. (1,2,0.5)
     * logs FillFormat::oneColorGradient(1,2,0.5).
     */
    public void oneColorGradientImpl(int fillStyle, int gradientVariant, float degree) {
        writeLog("FillFormat::oneColorGradient(" + fillStyle + "," + gradientVariant + "," + degree + ")");
    }

    public int getPattern() {
        return getPatternImpl();
    }

    public int getPatternImpl() {
        writeLog("FillFormat::getPattern");
        return 0;
    }

    public void patterned(int pattern) {
        patternedImpl(pattern);
    }

    /**
     * The pattern code is logged but neither validated nor kept, so getPattern still returns 0.
     */
    public void patternedImpl(int pattern) {
        writeLog("FillFormat::patterned(" + pattern + ")");
    }

    public PictureEffects getPictureEffects() {
        return getPictureEffectsImpl();
    }

    /**
     * Returns null like the other object-valued getters.
     */
    public PictureEffects getPictureEffectsImpl() {
        writeLog("FillFormat::getPictureEffects");
        return null;
    }

    public void presetGradient(int fillStyle, int gradientVariant, int presetGradientType) {
        presetGradientImpl(fillStyle, gradientVariant, presetGradientType);
    }

    /**
     * Logs the fill style, variant and preset type. No gradient is applied and
     * getPresetGradientType stays 0.
     */
    public void presetGradientImpl(int fillStyle, int gradientVariant, int presetGradientType) {
        writeLog("FillFormat::presetGradient(" + fillStyle + "," + gradientVariant + "," + presetGradientType + ")");
    }

    public int getPresetGradientType() {
        return getPresetGradientTypeImpl();
    }

    public int getPresetGradientTypeImpl() {
        writeLog("FillFormat::getPresetGradientType");
        return 0;
    }

    public int getPresetTexture() {
        return getPresetTextureImpl();
    }

    public int getPresetTextureImpl() {
        writeLog("FillFormat::getPresetTexture");
        return 0;
    }

    public void presetTextured(int presetTexture) {
        presetTexturedImpl(presetTexture);
    }

    /**
     * Logs the texture code only; getPresetTexture and getTextureType keep returning 0.
     */
    public void presetTexturedImpl(int presetTexture) {
        writeLog("FillFormat::presetTextured(" + presetTexture + ")");
    }

    public int getRotateWithObject() {
        return getRotateWithObjectImpl();
    }

    public int getRotateWithObjectImpl() {
        writeLog("FillFormat::getRotateWithObject");
        return 0;
    }

    public void setRotateWithObject(int rotateWithObject) {
        setRotateWithObjectImpl(rotateWithObject);
    }

    /**
     * The int is logged as is. Any value, including negatives, is accepted and dropped.
     */
    public void setRotateWithObjectImpl(int rotateWithObject) {
        writeLog("FillFormat::setRotateWithObject(" + rotateWithObject + ")");
    }

    public void solid() {
        solidImpl();
    }

    /**
     * Selecting a solid fill changes nothing readable: getType still returns 0 afterwards.
     */
    public void solidImpl() {
        writeLog("FillFormat::solid");
    }

    public int getTextureAlignment() {
        return getTextureAlignmentImpl();
    }

    public int getTextureAlignmentImpl() {
        writeLog("FillFormat::getTextureAlignment");
        return 0;
    }

    public void setTextureAlignment(int textureAlignment) {
        setTextureAlignmentImpl(textureAlignment);
    }

    public void setTextureAlignmentImpl(int textureAlignment) {
        writeLog("FillFormat::setTextureAlignment(" + textureAlignment + ")");
    }

    public float getTextureHorizontalScale() {
        return getTextureHorizontalScaleImpl();
    }

    public float getTextureHorizontalScaleImpl() {
        writeLog("FillFormat::getTextureHorizontalScale");
        return 0;
    }

    public void setTextureHorizontalScale(float textureHorizontalScale) {
        setTextureHorizontalScaleImpl(textureHorizontalScale);
    }

    /**
     * Scale values are logged verbatim, while getTextureHorizontalScale and
     * getTextureVerticalScale return 0 regardless.
     */
    public void setTextureHorizontalScaleImpl(float textureHorizontalScale) {
        writeLog("FillFormat::setTextureHorizontalScale(" + textureHorizontalScale + ")");
    }

    public String getTextureName() {
        return getTextureNameImpl();
    }

    /**
     * Returns an empty string, not null, so callers can use the name without a null check.
     */
    public String getTextureNameImpl() {
        writeLog("FillFormat::getTextureName");
        return "";
    }

    public float getTextureOffsetX() {
        return getTextureOffsetXImpl();
    }

    public float getTextureOffsetXImpl() {
        writeLog("FillFormat::getTextureOffsetX");
        return 0;
    }

    public void setTextureOffsetX(float textureOffsetX) {
        setTextureOffsetXImpl(textureOffsetX);
    }

    /**
     * Offsets set here are not read back; getTextureOffsetX and getTextureOffsetY return 0.
     */
    public void setTextureOffsetXImpl(float textureOffsetX) {
        writeLog("FillFormat::setTextureOffsetX(" + textureOffsetX + ")");
    }

    public float getTextureOffsetY() {
        return getTextureOffsetYImpl();
    }

    public float getTextureOffsetYImpl() {
        writeLog("FillFormat::getTextureOffsetY");
        return 0;
    }

    public void setTextureOffsetY(float textureOffsetY) {
        setTextureOffsetYImpl(textureOffsetY);
    }

    public void setTextureOffsetYImpl(float textureOffsetY) {
        writeLog("FillFormat::setTextureOffsetY(" + textureOffsetY + ")");
    }

    public int getTextureTile() {
        return getTextureTileImpl();
    }

    public int getTextureTileImpl() {
        writeLog("FillFormat::getTextureTile");
        return 0;
    }

    public void setTextureTile(int textureTile) {
        setTextureTileImpl(textureTile);
    }

    /**
     * The tile value goes to the log only; getTextureTile returns 0.
     */
    public void setTextureTileImpl(int textureTile) {
        writeLog("FillFormat::setTextureTile(" + textureTile + ")");
    }

    public int getTextureType() {
        return getTextureTypeImpl();
    }

    public int getTextureTypeImpl() {
        writeLog("FillFormat::getTextureType");
        return 0;
    }

    public float getTextureVerticalScale() {
        return getTextureVerticalScaleImpl();
    }

    public float getTextureVerticalScaleImpl() {
        writeLog("FillFormat::getTextureVerticalScale");
        return 0;
    }

    public void setTextureVerticalScale(float textureVerticalScale) {
        setTextureVerticalScaleImpl(textureVerticalScale);
    }

    public void setTextureVerticalScaleImpl(float textureVerticalScale) {
        writeLog("FillFormat::setTextureVerticalScale(" + textureVerticalScale + ")");
    }

    public float getTransparency() {
        return getTransparencyImpl();
    }

    public float getTransparencyImpl() {
        writeLog("FillFormat::getTransparency");
        return 0;
    }

    public void setTransparency(float transparency) {
        setTransparencyImpl(transparency);
    }

    /**
     * There is no check that transparency lies in any range: e.g. 2.0 logs as 2.0 and
     * getTransparency still returns 0.
     */
    public void setTransparencyImpl(float transparency) {
        writeLog("FillFormat::setTransparency(" + transparency + ")");
    }

    public void twoColorGradient(int fillStyle, int gradientVariant) {
        twoColorGradientImpl(fillStyle, gradientVariant);
    }

    /**
     * Logs two arguments; unlike oneColorGradient there is no degree parameter.
     */
    public void twoColorGradientImpl(int fillStyle, int gradientVariant) {
        writeLog("FillFormat::twoColorGradient(" + fillStyle + "," + gradientVariant + ")");
    }

    public void userPicture(String pictureFile) {
        userPictureImpl(pictureFile);
    }

    /**
     * The picture path is only logged; the file is neither opened nor checked for existence.
     */
    public void userPictureImpl(String pictureFile) {
        writeLog("FillFormat::userPicture(" + pictureFile + ")");
    }

    public void userTextured(String textureFile) {
        userTexturedImpl(textureFile);
    }

    /**
     * As with userPicture, the texture path is logged, not read.
     */
    public void userTexturedImpl(String textureFile) {
        writeLog("FillFormat::userTextured(" + textureFile + ")");
    }

    public int getType() {
        return getTypeImpl();
    }

    public int getTypeImpl() {
        writeLog("FillFormat::getType");
        return 0;
    }

    public int getVisible() {
        return getVisibleImpl();
    }

    /**
     * Returns 0 whatever setVisible received.
     */
    public int getVisibleImpl() {
        writeLog("FillFormat::getVisible");
        return 0;
    }

    public void setVisible(int visible) {
        setVisibleImpl(visible);
    }

    /**
     * The value is logged and discarded.
     */
    public void setVisibleImpl(int visible) {
        writeLog("FillFormat::setVisible(" + visible + ")");
    }
}
