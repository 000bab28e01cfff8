/*
 * Exposes glow radius and transparency as properties whose public accessors pass the name of a
 * matching Impl method to the application's invoke. The Impl bodies here return 0 and ignore
 * writes.
 */
package vba.office;

public class GlowFormat extends OfficeBaseImpl {

    private static final short clsid = 0x272E;

    public GlowFormat(Object application, Object parent) {
        super(application, parent);
    }

    public double getRadius() {
        // The Object from invoke is cast to Double and unboxed on return, so a null result throws
        // NullPointerException.
        Double ret = (Double) invoke(this, "getRadiusImpl", null, null);
        return ret;
    }

    public double getRadiusImpl() {
        return 0d;
    }

    public void setRadius(double value) {
        invoke(this, "setRadiusImpl", new Class[] { Double.TYPE }, new Object[] { Double.valueOf(value) });
    }

    public void setRadiusImpl(double value) {
    }

    public double getTransparency() {
        Double ret = (Double) invoke(this, "getTransparencyImpl", null, null);
        return ret;
    }

    public double getTransparencyImpl() {
        return 0d;
    }

    public void setTransparency(double value) {
        invoke(this, "setTransparencyImpl", new Class[] { Double.TYPE }, new Object[] { Double.valueOf(value) });
    }

    public void setTransparencyImpl(double value) {
    }

}
