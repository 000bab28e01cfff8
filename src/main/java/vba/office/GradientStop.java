/*
 * Represents one gradient stop with a color, a position and a transparency. Each public accessor
 * hands its Impl method name, parameter types and boxed arguments to the inherited invoke. Each
 * Impl method only logs the call through writeLog and returns null or 0.0.
 */
package vba.office;

public class GradientStop extends OfficeBaseImpl {

    private static final short clsid = 0x272F;

    public GradientStop(Object application, Object parent) {
        super(application, parent);
    }

    public ColorFormat getColor() {
        ColorFormat ret = (ColorFormat) invoke(this, "getColorImpl", null, null);
        return ret;
    }

    public ColorFormat getColorImpl() {
        writeLog("GradientStop::getColor");
        return null;
    }

    public double getPosition() {
        Double ret = (Double) invoke(this, "getPositionImpl", null, null);
        return ret;
    }

    public double getPositionImpl() {
        writeLog("GradientStop::getPosition");
        return 0.0;
    }

    public void setPosition(double value) {
        // Double.TYPE, not Double.class, is listed so the declared type is the primitive double
        // that setPositionImpl takes. The value itself is boxed to fit the Object array.
        invoke(this, "setPositionImpl", new Class[] { Double.TYPE }, new Object[] { Double.valueOf(value) });
    }

    public void setPositionImpl(double value) {
        writeLog("GradientStop::setPosition(" + value + ")");
    }

    public double getTransparency() {
        Double ret = (Double) invoke(this, "getTransparencyImpl", null, null);
        return ret;
    }

    public double getTransparencyImpl() {
        writeLog("GradientStop::getTransparency");
        return 0.0;
    }

    public void setTransparency(double value) {
        invoke(this, "setTransparencyImpl", new Class[] { Double.TYPE }, new Object[] { Double.valueOf(value) });
    }

    public void setTransparencyImpl(double value) {
        writeLog("GradientStop::setTransparency(" + value + ")");
    }

}
