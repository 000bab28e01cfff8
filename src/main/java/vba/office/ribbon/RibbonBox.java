/*
 * Box-type ribbon control holding a native handle and a stored style. Each public method passes
 * its Impl method's name, parameter types and arguments to the inherited invoke. createImpl adopts
 * the underlying control of a new entry added to the given RibbonControls.
 */
package vba.office.ribbon;

public class RibbonBox extends RibbonControl {
    private final static short clsid = 10097;
    private int nativeBox;
    private int style;

    public RibbonBox(Object application, Object document, int nativeBox) {
        super(application, document, null);
        this.nativeBox = nativeBox;
    }

    public void add(Object o) {
        invoke(this, "addImpl", new Class[]{Object.class}, new Object[]{o});
    }

    public void addImpl(Object o) {
        writeLog("RibbonBox::add(" + o + ")");
    }

    public void create(RibbonControls ribbonControls) {
        invoke(this, "createImpl", new Class[]{RibbonControls.class}, new Object[]{ribbonControls});
    }

    /**
     * Adds a type 0 control with this label and takes its mControl; if addControl returns null,
     * mControl keeps its previous value.
     */
    public void createImpl(RibbonControls ribbonControls) {
        writeLog("RibbonBox::create(" + ribbonControls + ")");
        int addinId = -1;
        RibbonControl control = ribbonControls.addControl(addinId, -1, 0, getLabel(), false);
        if (control != null) {
            mControl = control.getMContorl();
            if (mControl == null) {
                return;
            }
        }
    }

    public int getBoxStyle() {
        // The invoke result is cast to Integer and unboxed, so a null result would throw.
        return (Integer) invoke(this, "getBoxStyleImpl", null, null);
    }

    public int getBoxStyleImpl() {
        writeLog("RibbonBox::getBoxStyle");
        return style;
    }

    public void setBoxStyle(int style) {
        invoke(this, "setBoxStyleImpl", new Class[]{int.class}, new Object[]{Integer.valueOf(style)});
    }

    public void setBoxStyleImpl(int style) {
        writeLog("RibbonBox::setBoxStyle(" + style + ")");
        this.style = style;
    }
}
