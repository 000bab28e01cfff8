/*
 * Exposes the quick-access controls held in a QabControls model as RibbonControl wrappers, for
 * listing them, finding one by its text, appending one by control ID and resetting the model. Each
 * public method passes its Impl counterpart's name and parameter types to invoke, so those strings
 * and Class arrays must match the Impl signatures. Each call builds new wrappers through
 * createControl, which calls init on the control info before wrapping it.
 */
package vba.office.ribbon;

import emo.ebeans.EBeanUtilities;

import core.ui.ribbon.QabControls;
import app.ui.commandbar.CommandBarControlInfo;

import vba.office.IApplication;
import vba.office.OfficeBaseImpl;

public class RibbonQAB extends OfficeBaseImpl {

	private QabControls mRibbonQAB;
	private static final short clsid = 10115;

	public RibbonQAB(IApplication appclication, Object parent,
			QabControls ribbonQAB) {
		super(appclication, parent);
		mRibbonQAB = ribbonQAB;
	}

	public RibbonControl[] getAllSharedControls() {
		return (RibbonControl[]) invoke(this, "getAllSharedControlsImpl", null,
				null);
	}

	public RibbonControl[] getAllSharedControlsImpl() {
		writeLog("RibbonQAB::getAllSharedControls");

		CommandBarControlInfo[] info = mRibbonQAB.getControls();

		// When the model has no control array, the result is an empty array rather than null, so
		// callers can loop over it without a check.
		if (info == null)
			return new RibbonControl[0];

		RibbonControl controls[] = new RibbonControl[info.length];

		for (int i = 0; i < info.length; i++)
			controls[i] = createControl(info[i]);

		return controls;
	}

	public RibbonControl findSharedControl(String name) {
		return (RibbonControl) invoke(this, "findSharedControlImpl",
				new Class[] { String.class }, new Object[] { name });
	}

	public RibbonControl findSharedControlImpl(String name) {
		writeLog("RibbonQAB::findSharedControl(" + name + ")");

		CommandBarControlInfo[] info = mRibbonQAB.getControls();

		for (int i = 0; i < info.length; i++) {
			// The name and each control's text both go through processText with mode 7 and are
			// then lower-cased, so the match ignores case. The first control whose normalised text
			// equals the normalised name is returned, and null means no control matched.
			name = EBeanUtilities.processText(name, 7);
			String text = info[i].getText2();
			text = EBeanUtilities.processText(text, 7);
			if (text.toLowerCase().equals(name.toLowerCase()))
				return createControl(info[i]);
		}
		return null;
	}

	public RibbonControl appendSharedControl(int controlID) {
		return (RibbonControl) invoke(this, "appendSharedControlImpl",
				new Class[] { int.class }, new Object[] { controlID });
	}

	public RibbonControl appendSharedControlImpl(int controlID) {
		writeLog("RibbonQAB::appendSharedControl(" + controlID + ")");

		// The model is given -1 as the first argument, and a null info from it gives a null result
		// instead of a wrapper.
		CommandBarControlInfo info = mRibbonQAB.addControl(-1, controlID);
		return info != null ? createControl(info) : null;

	}

	public void reset() {
		invoke(this, "resetImpl", null, null);
	}

	public void resetImpl() {
		writeLog("RibbonQAB::reset");
		mRibbonQAB.reset();
	}

	private RibbonControl createControl(CommandBarControlInfo control) {
		RibbonControl rControl = null;

		control.init();

		return new RibbonControl(getApplication(), this, control);
	}

}
