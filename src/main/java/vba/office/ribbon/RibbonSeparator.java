/*
 * Creates a ribbon separator inside a RibbonControls collection: createImpl adds a control of type
 * -1 with this object's label and adopts that control's native control as its own.
 */
package vba.office.ribbon;

public class RibbonSeparator extends RibbonControl {
	private int nativeSeparator;
	private static final short clsid = 10116;

	public RibbonSeparator(Object application, Object parent, int nativeObject) {
		super(application, parent, null);
		this.nativeSeparator = nativeObject;
	}

	public void create(RibbonControls controls) {
		invoke(this, "createImpl", new Class[] { RibbonControls.class },
				new Object[] { controls });
	}

	public void createImpl(RibbonControls controls) {
		writeLog("RibbonSeparator::create(" + controls + ")");

		RibbonControl control = controls.addControl(-1, -1, -1, getLabel(),
				false);
		if (control != null) {
			mControl = control.getMContorl();
			if (mControl == null)
				return;
		}
	}
}
