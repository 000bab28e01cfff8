/*
 * Holder for a ribbon control identifier: an office id, a custom id and a type number, each with
 * logged getters and setters and no validation or link between them.
 */
package vba.office.ribbon;

import vba.office.OfficeBaseImpl;

public class RibbonControlId extends OfficeBaseImpl
{
	public RibbonControlId(Object app, Object parent)
	{
		super(app, parent);
		// The type starts at 0, and both id strings start as null.
		this.controlIdType = 0;
	}

	private int controlIdType;
	private String customId;
	private String officeId;
	private static final short clsid = 10124;

	public String getOfficeId()
	{
		writeLog("RibbonControlId::getOfficeId");
		return this.officeId;
	}

	public void setOfficeId(String officeId)
	{
		writeLog("RibbonControlId::setOfficeId(" + officeId + ")");
		this.officeId = officeId;
	}

	public String getCustomId()
	{
		writeLog("RibbonControlId::getCustomId");
		return this.customId;
	}

	public void setCustomId(String customId)
	{
		writeLog("RibbonControlId::setCustomId(" + customId + ")");
		this.customId = customId;
	}

	public int getControlIdType()
	{
		writeLog("RibbonControlId::getControlIdType");
		return this.controlIdType;
	}

	public void setControlIdType(int type)
	{
		writeLog("RibbonControlId::setControlIdType(" + type + ")");
		this.controlIdType = type;
	}
}
