package vba.excel;

import emo.interfaces.ss.ma.ProtectProperties;

import vba.office.OfficeBaseImpl;

/**
 * The protection options of a worksheet, as Worksheet.getProtection hands them out: the sheet's
 * protect properties, pointed again at the current ones on every access.
 */
public class Protection extends OfficeBaseImpl {

	private ProtectProperties mProtectProperties;

	public Protection(Object application, Object parent, ProtectProperties protectProperties) {
		super(application, parent);
		mProtectProperties = protectProperties;
	}

	/**
	 * Points this object at the sheet's current protect properties.
	 */
	public void resetMProtectProperties(ProtectProperties protectProperties) {
		mProtectProperties = protectProperties;
	}
}
