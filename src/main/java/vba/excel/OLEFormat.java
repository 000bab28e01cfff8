/*
 * Wraps a ShapeObject for macro access, exposing its object id as the Object property. The ProgID,
 * activate and verb members only log, and getProgID returns an empty string.
 */
package vba.excel;

import app.clipboard.ShapeObject;

import vba.office.OfficeBaseImpl;

public class OLEFormat extends OfficeBaseImpl {

    private static final short clsid = 2129;

    private ShapeObject macroShape;

    private OLEObject oleObject;

    public OLEFormat(Application application, Object parent, ShapeObject shapeObject) {
        super(application, parent);
        macroShape = shapeObject;
    }

    public Object getObject() {
        return invoke(this, "getObjectImpl", null, null);
    }

    /**
     * Returns the id boxed as a Long. An id of -1 and a null shape both give null.
     */
    public Object getObjectImpl() {
        writeLog("OLEFormat::getObject");
        if (macroShape != null) {
            long l = macroShape.getObjectId();
            return l == -1L ? null : Long.valueOf(l);
        }
        return null;
    }

    public String getProgID() {
        return (String) invoke(this, "getProgIDImpl", null, null);
    }

    /**
     * Always empty, whatever shape is wrapped.
     */
    public String getProgIDImpl() {
        writeLog("OLEFormat::getProgID");
        return "";
    }

    public void activate() {
        invoke(this, "activateImpl", null, null);
    }

    public void activateImpl() {
        writeLog("OLEFormat::activate");
    }

    public void verb(int verb) {
        invoke(this, "verbImpl", new Class<?>[] { Integer.TYPE }, new Object[] { Integer.valueOf(verb) });
    }

    public void verbImpl(int verb) {
        writeLog("OLEFormat::verb(" + verb + ")");
    }
}
