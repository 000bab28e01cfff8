/*
 * Button-group ribbon control holding its native handle; add passes addImpl's name and argument to
 * the inherited invoke, and addImpl only logs the object.
 */
package vba.office.ribbon;

public class RibbonButtonGroup extends RibbonControl {
    private final static short clsid = 10100;
    private int nativeButtonGroup;

    public RibbonButtonGroup(Object application, Object document, int nativeButtonGroup) {
        super(application, document, null);
        this.nativeButtonGroup = nativeButtonGroup;
    }

    public void add(Object o) {
        invoke(this, "addImpl", new Class[]{Object.class}, new Object[]{o});
    }

    public void addImpl(Object o) {
        writeLog("RibbonButtonGroup::add(" + o + ")");
    }
}
