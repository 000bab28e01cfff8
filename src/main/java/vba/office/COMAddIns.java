/*
 * Wraps the host's add-in collection for scripts. Count and refresh go straight to it, and item
 * lookups return a new COMAddIn or null.
 */
package vba.office;

import app.core.api.ComAddInCollection;
import app.core.api.ComAddInItem;

/**
 * Collection view over a ComAddInCollection; items are wrapped on demand rather than cached.
 */
public class COMAddIns extends OfficeBaseImpl {
	private static final short clsid = 10010;
	private ComAddInCollection COMAddins;

	public COMAddIns(Object obj, Object parent, ComAddInCollection comAddins) {
		super(obj, parent);
		this.COMAddins = comAddins;
	}

	public int getCount() {
		return ((Integer) invoke(this, "getCountImpl", null, null)).intValue();
	}

	public int getCountImpl() {
		writeLog("COMAddIns::getCount");
		return COMAddins.getCount();
	}

	public COMAddIn item(Object item) {
		return (COMAddIn) invoke(this, "itemImpl", new Class[] { Object.class },
				new Object[] { item });
	}

	/**
	 * The key is passed to getAddIn unchanged; when nothing matches, the method returns null
	 * rather than raising an error.
	 */
	public COMAddIn itemImpl(Object item) {
		writeLog("COMAddIns::item(" + item + ")");
		ComAddInItem comAddin = COMAddins.getAddIn(item);
		COMAddIn mycomAddin = null;
		if (comAddin != null) {
			// Both the object and the parent handed to the wrapper are the application, not this
			// collection.
			mycomAddin = new COMAddIn(this.getApplication(), this
					.getApplication(), comAddin);
		}

		return mycomAddin;
	}

	public void update() {
		invoke(this, "updateImpl", null, null);
	}

	public void updateImpl() {
		writeLog("COMAddIns::update");
		COMAddins.updateAddIns();
	}
}
