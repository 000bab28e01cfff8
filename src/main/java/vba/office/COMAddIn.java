/*
 * Exposes one host add-in entry (a ComAddInItem) to scripts. Each public property method passes
 * invoke the name and parameter types of its matching Impl method. That Impl method logs the call
 * and then reads or writes the wrapped item. Renaming an Impl method or changing its signature
 * means updating that string and Class array too. Getters unbox invoke's result, so it must come
 * back as the boxed type being cast.
 */
package vba.office;

import app.core.api.ComAddInItem;

public class COMAddIn extends OfficeBaseImpl {
	private static final short clsid = 10009;
	public COMAddIn(Object obj, Object parent, ComAddInItem comAddin2) {
		super(obj, parent);
		this.comAddin = comAddin2;
	}

	/**
	 * Every Impl method except the Object pair dereferences this, so it must be non-null.
	 * COMAddIns builds this wrapper only when its lookup found an item.
	 */
	private ComAddInItem comAddin;

	public boolean isConnect() {
		return ((Boolean) invoke(this, "isConnectImpl", null, null)).booleanValue();
	}

	public boolean isConnectImpl() {
		writeLog("COMAddIn::isConnect");
		return comAddin.isConnected();
	}

	public void setConnect(boolean connect) {
		invoke(this, "setConnectImpl", new Class[] { boolean.class },
				new Object[] { connect });
	}

	public void setConnectImpl(boolean connect) {
		writeLog("COMAddIn::setConnect(" + connect + ")");
		comAddin.setConnected(connect);
	}

	public String getDescription() {
		return (String) invoke(this, "getDescriptionImpl", null, null);
	}

	public String getDescriptionImpl() {
		writeLog("COMAddIn::getDescription");
		return comAddin.getDescription();
	}

	public void setDescription(String description) {
		invoke(this, "setDescriptionImpl", new Class[] { String.class },
				new Object[] { description });
	}

	public void setDescriptionImpl(String description) {
		writeLog("COMAddIn::setDescription(" + description + ")");
		// A null description is ignored, leaving the item's current text in place.
		if (description != null) {
			comAddin.setDescription(description);
		}
	}

	public Object getObject() {
		return invoke(this, "getObjectImpl", null, null);
	}

	/**
	 * No object is kept: this always answers null, and setObjectImpl only logs its argument.
	 */
	public Object getObjectImpl() {
		writeLog("COMAddIn::getObject");
		return null;
	}

	public void setObject(Object object) {
		invoke(this, "setObjectImpl", new Class[] { Object.class },
				new Object[] { object });
	}

	public void setObjectImpl(Object object) {
		writeLog("COMAddIn::setObject(" + object + ")");
	}

	public String getGuid() {
		return (String) invoke(this, "getGuidImpl", null, null);
	}

	public String getGuidImpl() {
		writeLog("COMAddIn::getGuid");
		return comAddin.getGuid();
	}

	public String getProgId() {
		return (String) invoke(this, "getProgIdImpl", null, null);
	}

	public String getProgIdImpl() {
		writeLog("COMAddIn::getProgId");
		return comAddin.getProgId();
	}
}
