/*
 * Implements a popup control on a command bar. Each public member forwards through invoke to a
 * ...Impl method with the same base name, passing that method's name and parameter types. Almost
 * every Impl only writes a log line, then returns a fixed default (empty string, 0, 10 for the
 * type, or null) or discards the value it was given. The two exceptions are getCommandBarImpl,
 * which climbs the parent chain to the nearest CommandBar, and getControlsImpl, which builds the
 * child control collection from mControl's children on first use and caches it in the controls
 * field.
 */
package vba.office;

import app.ui.commandbar.CommandBarControlInfo;

public class CommandBarPopup extends CommandBarControl {
	private static final short clsid=10016;
	/**
	 * Child collection cache: null until the first getControlsImpl call, then the same object is
	 * returned for the life of this popup.
	 */
	private CommandBarControls controls;

	public CommandBarPopup(Object application, Object parentImpl, CommandBarControlInfo controlInfo)
	{
		super(application, parentImpl, controlInfo);
	}

	public CommandBar getCommandBar()
	{
		// The string and Class array given to invoke name the Impl method and its parameter types,
		// so they must stay in step with that method's name and signature.
		return (CommandBar)invoke(this, "getCommandBarImpl", null, null);
	}

	/**
	 * Starts at the immediate parent and follows getParent() upward, casting each level to
	 * OfficeBaseImpl, until it reaches a CommandBar. For a popup whose parent is another popup,
	 * the loop steps past that popup to the bar above it.
	 */
	public CommandBar getCommandBarImpl()
	{
		writeLog("CommandBarPopup::getCommandBar");
		OfficeBaseImpl cmd = (OfficeBaseImpl)getParent();

		while (!(cmd instanceof CommandBar)) {
			cmd = (OfficeBaseImpl)cmd.getParent();
		}
		if (cmd instanceof CommandBar) {
			return (CommandBar)cmd;
		}
		return null;
	}

	@Override
	public CommandBarControls getControls()
	{
		return (CommandBarControls)invoke(this, "getControlsImpl", null, null);
	}

	public CommandBarControls getControlsImpl()
	{
		writeLog("CommandBarPopup::getControls");
		// The collection is built once, with this popup as its parent, so later calls return the
		// same instance.
		if (controls == null) {
			writeLog("CommandBarPopup::getControls is null");
			controls = new CommandBarControls(getApplication(), this, mControl.getChildren());
		}
		return controls;
	}

	@Override
	public String getDescriptionText()
	{
		return (String)invoke(this, "getDescriptionTextImpl", null, null);
	}

	@Override
	public String getDescriptionTextImpl()
	{
		writeLog("CommandBarPopup::getDescriptionText");
		return "";
	}

	@Override
	public void setDescriptionText(String value)
	{
		invoke(this, "setDescriptionTextImpl",
				new Class[] { java.lang.String.class }, new Object[] { value });
	}

	@Override
	public void setDescriptionTextImpl(String value)
	{
		// Only records the requested value in the log. For example, setDescriptionText("Go")
		// writes "CommandBarPopup::setDescriptionText(Go)", and getDescriptionTextImpl still
		// returns an empty string afterwards.
		StringBuilder log = new StringBuilder("CommandBarPopup::setDescriptionText(");
		log.append(value).append(")");
		writeLog(log.toString());
	}

	@Override
	public void setHeight(int value)
	{
		invoke(this, "setHeightImpl",
				new Class[] { int.class }, new Object[] { value });
	}

	@Override
	public void setHeightImpl(int value)
	{
		StringBuilder log = new StringBuilder("CommandBarPopup::setHeight(");
		log.append(value).append(")");
		writeLog(log.toString());
	}

	@Override
	public String getParameter()
	{
		return (String)invoke(this, "getParameterImpl", null, null);
	}

	@Override
	public String getParameterImpl()
	{
		writeLog("CommandBarPopup::getParameter");
		return "";
	}

	@Override
	public void setParameter(String value)
	{
		invoke(this, "setParameterImpl",
				new Class[] { java.lang.String.class }, new Object[] { value });
	}

	@Override
	public void setParameterImpl(String value)
	{
		StringBuilder log = new StringBuilder("CommandBarPopup::setParameter(");
		log.append(value).append(")");
		writeLog(log.toString());
	}

	@Override
	public int getPriority()
	{
		// invoke returns the Impl's int boxed as an Integer, which is unboxed here; the other int
		// getters follow the same pattern.
		return ((Integer)invoke(this, "getPriorityImpl", null, null)).intValue();
	}

	@Override
	public int getPriorityImpl()
	{
		writeLog("CommandBarPopup::getPriority");
		return 0;
	}

	@Override
	public void setPriority(int value)
	{
		invoke(this, "setPriorityImpl",
				new Class[] { int.class }, new Object[] { value });
	}

	@Override
	public void setPriorityImpl(int value)
	{
		StringBuilder log = new StringBuilder("CommandBarPopup::setPriority(");
		log.append(value).append(")");
		writeLog(log.toString());
	}

	@Override
	public String getTag()
	{
		return (String)invoke(this, "getTagImpl", null, null);
	}

	@Override
	public String getTagImpl()
	{
		writeLog("CommandBarPopup::getTag");
		return "";
	}

	@Override
	public void setTag(String value)
	{
		invoke(this, "setTagImpl",
				new Class[] { java.lang.String.class }, new Object[] { value });
	}

	@Override
	public void setTagImpl(String value)
	{
		StringBuilder log = new StringBuilder("CommandBarPopup::setTag(");
		log.append(value).append(")");
		writeLog(log.toString());
	}

	@Override
	public int getTop()
	{
		return ((Integer)invoke(this, "getTopImpl", null, null)).intValue();
	}

	@Override
	public int getTopImpl()
	{
		writeLog("CommandBarPopup::getTop");
		return 0;
	}

	@Override
	public int getType()
	{
		return ((Integer)invoke(this, "getTypeImpl", null, null)).intValue();
	}

	@Override
	public int getTypeImpl()
	{
		writeLog("CommandBarPopup::getType");
		// Reports the fixed type value 10 for every popup.
		return 10;
	}

	@Override
	public int getWidth()
	{
		return ((Integer)invoke(this, "getWidthImpl", null, null)).intValue();
	}

	@Override
	public int getWidthImpl()
	{
		writeLog("CommandBarPopup::getWidth");
		return 0;
	}

	@Override
	public void setWidth(int value)
	{
		invoke(this, "setWidthImpl",
				new Class[] { int.class }, new Object[] { value });
	}

	@Override
	public void setWidthImpl(int value)
	{
		StringBuilder log = new StringBuilder("CommandBarPopup::setWidth(");
		log.append(value).append(")");
		writeLog(log.toString());
	}

	public CommandBarControl copy(CommandBar bar, boolean before)
	{
		return (CommandBarControl)invoke(this, "copyImpl",
				new Class[] { vba.office.CommandBar.class , boolean.class }, new Object[] { bar, before });
	}

	/**
	 * Only logs the target bar and flag, so copy(bar, true) logs the bar's string form followed by
	 * ",true)". It always returns null, and moveImpl behaves the same way.
	 */
	public CommandBarControl copyImpl(CommandBar bar, boolean before)
	{
		StringBuilder log = new StringBuilder("CommandBarPopup::copy(");
		log.append(bar).append(",")
			.append(before).append(")");
		writeLog(log.toString());
		return null;
	}

	public CommandBarControl move(CommandBar bar, boolean before)
	{
		return (CommandBarControl)invoke(this, "moveImpl",
				new Class[] { vba.office.CommandBar.class , boolean.class }, new Object[] { bar, before });
	}

	public CommandBarControl moveImpl(CommandBar bar, boolean before)
	{
		StringBuilder log = new StringBuilder("CommandBarPopup::move(");
		log.append(bar).append(",")
			.append(before).append(")");
		writeLog(log.toString());
		return null;
	}

	@Override
	public void setFocus()
	{
		invoke(this, "setFocusImpl", null, null);
	}

	@Override
	public void setFocusImpl()
	{
		writeLog("CommandBarPopup::setFocus");
	}
}
