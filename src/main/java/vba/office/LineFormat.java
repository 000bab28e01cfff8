/*
 * Models line formatting for a shape: colors, arrowheads at both ends, dash style, pattern, style,
 * transparency, visibility and weight. Unlike the sibling wrappers, each public accessor here
 * calls its Impl method directly instead of going through invoke, so no application dispatch,
 * timeout or parent check takes place. Each Impl method writes a log line through writeLog, which
 * prints only when an application is present and in debug mode. Getters return null, 0 or 0.0f,
 * and setters keep nothing.
 */
package vba.office;

public class LineFormat extends OfficeBaseImpl {

    public LineFormat(Object application, Object parent) {
        super(application, parent);
    }

    public ColorFormat getBackColor() {
        // The back color comes straight from getBackColorImpl, which gives null, so callers must
        // allow for a missing ColorFormat.
        return getBackColorImpl();
    }

    public ColorFormat getBackColorImpl() {
        writeLog("LineFormat::getBackColor");
        return null;
    }

    public void setBackColor(ColorFormat value) {
        // There is no null check here; setBackColorImpl only logs the value, so null is accepted
        // and logged as null.
        setBackColorImpl(value);
    }

    public void setBackColorImpl(ColorFormat value) {
        writeLog("LineFormat::setBackColor(" + value + ")");
    }

    public int getBeginArrowheadLength() {
        // The Impl's int is boxed into an Integer and unboxed on return. Because the Impl returns
        // a primitive, this can never meet null.
        Integer ret = getBeginArrowheadLengthImpl();
        return ret;
    }

    public int getBeginArrowheadLengthImpl() {
        writeLog("LineFormat::getBeginArrowheadLength");
        return 0;
    }

    public void setBeginArrowheadLength(int value) {
        setBeginArrowheadLengthImpl(value);
    }

    public void setBeginArrowheadLengthImpl(int value) {
        // For example, setBeginArrowheadLength(3) logs LineFormat::setBeginArrowheadLength(3), and
        // no range is checked.
        writeLog("LineFormat::setBeginArrowheadLength(" + value + ")");
    }

    /**
     * Arrowhead style, length and width are separate int codes with no validation, and each getter
     * reports 0.
     */
    public int getBeginArrowheadStyle() {
        Integer ret = getBeginArrowheadStyleImpl();
        return ret;
    }

    public int getBeginArrowheadStyleImpl() {
        writeLog("LineFormat::getBeginArrowheadStyle");
        return 0;
    }

    public void setBeginArrowheadStyle(int value) {
        setBeginArrowheadStyleImpl(value);
    }

    public void setBeginArrowheadStyleImpl(int value) {
        writeLog("LineFormat::setBeginArrowheadStyle(" + value + ")");
    }

    public int getBeginArrowheadWidth() {
        Integer ret = getBeginArrowheadWidthImpl();
        return ret;
    }

    public int getBeginArrowheadWidthImpl() {
        writeLog("LineFormat::getBeginArrowheadWidth");
        return 0;
    }

    public void setBeginArrowheadWidth(int value) {
        setBeginArrowheadWidthImpl(value);
    }

    public void setBeginArrowheadWidthImpl(int value) {
        writeLog("LineFormat::setBeginArrowheadWidth(" + value + ")");
    }

    /**
     * Dash style follows the same int-code pattern, and getDashStyleImpl answers 0.
     */
    public int getDashStyle() {
        Integer ret = getDashStyleImpl();
        return ret;
    }

    public int getDashStyleImpl() {
        writeLog("LineFormat::getDashStyle");
        return 0;
    }

    public void setDashStyle(int value) {
        setDashStyleImpl(value);
    }

    public void setDashStyleImpl(int value) {
        writeLog("LineFormat::setDashStyle(" + value + ")");
    }

    /**
     * The end arrowhead accessors mirror the begin ones, with the same int codes and the same zero
     * defaults.
     */
    public int getEndArrowheadLength() {
        Integer ret = getEndArrowheadLengthImpl();
        return ret;
    }

    public int getEndArrowheadLengthImpl() {
        writeLog("LineFormat::getEndArrowheadLength");
        return 0;
    }

    public void setEndArrowheadLength(int value) {
        setEndArrowheadLengthImpl(value);
    }

    public void setEndArrowheadLengthImpl(int value) {
        writeLog("LineFormat::setEndArrowheadLength(" + value + ")");
    }

    public int getEndArrowheadStyle() {
        Integer ret = getEndArrowheadStyleImpl();
        return ret;
    }

    public int getEndArrowheadStyleImpl() {
        writeLog("LineFormat::getEndArrowheadStyle");
        return 0;
    }

    public void setEndArrowheadStyle(int value) {
        setEndArrowheadStyleImpl(value);
    }

    public void setEndArrowheadStyleImpl(int value) {
        writeLog("LineFormat::setEndArrowheadStyle(" + value + ")");
    }

    public int getEndArrowheadWidth() {
        Integer ret = getEndArrowheadWidthImpl();
        return ret;
    }

    public int getEndArrowheadWidthImpl() {
        writeLog("LineFormat::getEndArrowheadWidth");
        return 0;
    }

    public void setEndArrowheadWidth(int value) {
        setEndArrowheadWidthImpl(value);
    }

    public void setEndArrowheadWidthImpl(int value) {
        writeLog("LineFormat::setEndArrowheadWidth(" + value + ")");
    }

    /**
     * The fore color follows the back color pattern and also yields null.
     */
    public ColorFormat getForeColor() {
        ColorFormat ret = getForeColorImpl();
        return ret;
    }

    public ColorFormat getForeColorImpl() {
        writeLog("LineFormat::getForeColor");
        return null;
    }

    public void setForeColor(ColorFormat value) {
        setForeColorImpl(value);
    }

    public void setForeColorImpl(ColorFormat value) {
        writeLog("LineFormat::setForeColor(" + value + ")");
    }

    /**
     * Inset pen is an int rather than a boolean flag, and the getter reports 0.
     */
    public int getInsetPen() {
        Integer ret = getInsetPenImpl();
        return ret;
    }

    public int getInsetPenImpl() {
        writeLog("LineFormat::getInsetPen");
        return 0;
    }

    public void setInsetPen(int value) {
        setInsetPenImpl(value);
    }

    public void setInsetPenImpl(int value) {
        writeLog("LineFormat::setInsetPen(" + value + ")");
    }

    /**
     * Pattern and style are plain int codes that read as 0 here.
     */
    public int getPattern() {
        Integer ret = getPatternImpl();
        return ret;
    }

    public int getPatternImpl() {
        writeLog("LineFormat::getPattern");
        return 0;
    }

    public void setPattern(int value) {
        setPatternImpl(value);
    }

    public void setPatternImpl(int value) {
        writeLog("LineFormat::setPattern(" + value + ")");
    }

    public int getStyle() {
        Integer ret = getStyleImpl();
        return ret;
    }

    public int getStyleImpl() {
        writeLog("LineFormat::getStyle");
        return 0;
    }

    public void setStyle(int value) {
        setStyleImpl(value);
    }

    public void setStyleImpl(int value) {
        writeLog("LineFormat::setStyle(" + value + ")");
    }

    /**
     * Transparency is a float here, whereas GlowFormat and GradientStop use double, so callers
     * convert when moving values between them.
     */
    public float getTransparency() {
        Float ret = getTransparencyImpl();
        return ret;
    }

    public float getTransparencyImpl() {
        writeLog("LineFormat::getTransparency");
        return 0.0f;
    }

    public void setTransparency(float value) {
        setTransparencyImpl(value);
    }

    public void setTransparencyImpl(float value) {
        writeLog("LineFormat::setTransparency(" + value + ")");
    }

    /**
     * Visibility is an int code, not a boolean, so callers compare numbers; getVisibleImpl returns
     * 0.
     */
    public int getVisible() {
        Integer ret = getVisibleImpl();
        return ret;
    }

    public int getVisibleImpl() {
        writeLog("LineFormat::getVisible");
        return 0;
    }

    public void setVisible(int value) {
        setVisibleImpl(value);
    }

    public void setVisibleImpl(int value) {
        writeLog("LineFormat::setVisible(" + value + ")");
    }

    /**
     * Weight is a float that the getter reports as 0.0f.
     */
    public float getWeight() {
        Float ret = getWeightImpl();
        return ret;
    }

    public float getWeightImpl() {
        writeLog("LineFormat::getWeight");
        return 0.0f;
    }

    public void setWeight(float value) {
        setWeightImpl(value);
    }

    /**
     * String concatenation formats the float, so setWeight(1.5f) logs LineFormat::setWeight(1.5).
     */
    public void setWeightImpl(float value) {
        writeLog("LineFormat::setWeight(" + value + ")");
    }

}
