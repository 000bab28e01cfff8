/*
 * Offers the VBA Diagram object shape without any backing diagram. Each public member passes the
 * Impl method's name and parameter types to invoke, and every Impl only logs. The getters then
 * return fixed values: false for the three flags, 0 for the type and null for the nodes.
 */
package vba.word;

import vba.office.OfficeBaseImpl;

public class Diagram extends OfficeBaseImpl {

    private static final short clsid = 45;

    public Diagram(Application app, Object parent) {
        super(app, parent);
    }

    public void setAutoFormat(int value) {
        // Setters take an int even though the matching getters return boolean; the value is only
        // logged.
        invoke(this, "setAutoFormatImpl", new Class[]{int.class}, new Object[]{value});
    }

    public void setAutoFormatImpl(int value) {
        writeLog("Diagram::setAutoFormat(" + value + ")");

    }

    public boolean isAutoFormat() {
        // The Object returned by invoke is cast to Boolean and unboxed, so it must not come back
        // null.
        return (Boolean) invoke(this, "isAutoFormatImpl", null, null);
    }

    public boolean isAutoFormatImpl() {
        writeLog("Diagram::isAutoFormat");
        return false;
    }

    public void setAutoLayout(int value) {
        invoke(this, "setAutoLayoutImpl", new Class[]{int.class}, new Object[]{value});
    }

    public void setAutoLayoutImpl(int value) {
        writeLog("Diagram::setAutoLayout(" + value + ")");

    }

    public boolean isAutoLayout() {
        return (Boolean) invoke(this, "isAutoLayoutImpl", null, null);
    }

    public boolean isAutoLayoutImpl() {
        writeLog("Diagram::isAutoLayout");
        return false;
    }

    public void convert(int value) {
        invoke(this, "convertImpl", new Class[]{int.class}, new Object[]{value});
    }

    public void convertImpl(int value) {
        writeLog("Diagram::convert(" + value + ")");

    }

    public void fitText() {
        invoke(this, "fitTextImpl", null, null);
    }

    public void fitTextImpl() {
        writeLog("Diagram::fitText");

    }

    public DiagramNodes getNodes() {
        // Callers get null here, so anything reading the nodes must allow for it.
        return (DiagramNodes) invoke(this, "getNodesImpl", null, null);
    }

    public DiagramNodes getNodesImpl() {
        writeLog("Diagram::getNodes");

        return null;
    }

    public void setReverse(int value) {
        invoke(this, "setReverseImpl", new Class[]{int.class}, new Object[]{value});
    }

    public void setReverseImpl(int value) {
        writeLog("Diagram::setReverse(" + value + ")");

    }

    public boolean isReverse() {
        return (Boolean) invoke(this, "isReverseImpl", null, null);
    }

    public boolean isReverseImpl() {
        writeLog("Diagram::isReverse");
        return false;
    }

    public int getType() {
        // The result is unboxed from Integer, so invoke must return a non-null Integer.
        return (Integer) invoke(this, "getTypeImpl", null, null);
    }

    public int getTypeImpl() {
        writeLog("Diagram::getType");
        return 0;
    }

}
