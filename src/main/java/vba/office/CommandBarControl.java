/*
 * Wraps one command bar control record (CommandBarControlInfo) as a scriptable object with
 * caption, state, style, tag, tooltip, action and child-control accessors. Nearly every public
 * accessor hands a same-named "Impl" method's name and parameter types to the inherited invoke,
 * and that Impl does the work on mControl. Setters for caption, style, tag and visibility write to
 * mControl and then call setAttribute, which copies the change onto a matching control in a ribbon
 * group when the top-level bar qualifies. Many Impl methods fall back to a default when mControl
 * is null.
 */
package vba.office;

import javax.swing.Action;

import app.control.MenuItem;
import app.control.MenuItemList;
import app.ui.commandbar.CommandBarControlInfo;
import vba.office.event.CustomBarListener;
import vba.office.ribbon.RibbonControl;
import vba.office.ribbon.RibbonGroup;
import vba.office.ribbon.RibbonTab;
import vba.word.Application;
import vba.word.Dialogs;

public class CommandBarControl extends OfficeBaseImpl
{
    private static final short clsid = 0x271E;
    /**
     * The wrapped control record. It may be null, so most Impl methods check it first and
     * otherwise return false, "" or -1, or do nothing. Subclasses reach it directly because it is
     * protected.
     */
    protected CommandBarControlInfo mControl;
    /**
     * Macro name last given to setOnAction. getOnAction returns it unchanged, and it is null until
     * first set.
     */
    private String onAction;
    /**
     * Listener built for the latest onAction value and registered with the application.
     */
    private CustomBarListener actionListener;
    /**
     * Child-control collection built lazily; see getControls.
     */
    private CommandBarControls controls;
    public int tbid = -1;
    public int tcid = -1;

    /**
     * Hands element and parent to the base class. The parent returned later by getParent drives
     * caption syncing, getIndex and setAttribute.
     */
    public CommandBarControl(Object element, Object parent, CommandBarControlInfo control)
    {
        super(element, parent);
        mControl = control;
    }

    public void setEnabled(boolean value)
    {
        // The method name string and the Class array must match setEnabledImpl's signature, since
        // invoke is given only these to reach the target. The same holds for every forwarding
        // method in this class.
        invoke(this, "setEnabledImpl", new Class[] { boolean.class }, new Object[] { Boolean.valueOf(value) });
    }

    public void setEnabledImpl(boolean value)
    {
        writeLog("CommandBarControl::setEnabled(" + value + ")");
        // Unlike the other setters this one does not check mControl for null, so it needs a
        // wrapped control.
        mControl.setEnabled((value ? true : false));
    }

    public boolean isEnabled()
    {
        // The Impl result is cast to Boolean and unboxed, so invoke must hand back a non-null
        // Boolean.
        return ((Boolean)invoke(this, "isEnabledImpl", null, null)).booleanValue();
        
    }

    public boolean isEnabledImpl()
    {
        boolean enabled = false;
        writeLog("CommandBarControl::isEnabled");
        // Without a wrapped control the control reports as disabled.
        if (mControl != null)
        {
            enabled = mControl.isEnabled();
            return enabled;
        }
        return enabled;
    }

    public boolean isBeginGroup()
    {
        return ((Boolean)invoke(this, "isBeginGroupImpl", null, null)).booleanValue();
        
    }

    public boolean isBeginGroupImpl()
    {
        boolean isBeginGroup = false;
        writeLog("CommandBarControl::isBeginGroup");
        if (mControl != null)
        {
            // Begin-group state is read as whether the control has a separator.
            isBeginGroup = mControl.hasSeparator();
        }
        return isBeginGroup;
    }

    public void setBeginGroup(boolean value)
    {
        invoke(this, "setBeginGroupImpl", new Class[] { boolean.class }, new Object[] { Boolean.valueOf(value) });
    }

    public void setBeginGroupImpl(boolean value)
    {
        writeLog("CommandBarControl::setBeginGroup(" + value + ")");
        if (mControl != null)
        {
            // Passing true adds a separator and false removes it. With no control nothing changes.
            if (value)
            {
                mControl.addSeparator();
            }
            else
            {
                mControl.removeSeparator();
            }
        }
    }

    public boolean isBuiltIn()
    {
        return ((Boolean)invoke(this, "isBuiltInImpl", null, null)).booleanValue();
        
    }

    public boolean isBuiltInImpl()
    {
        writeLog("CommandBarControl::isBuiltIn");
        if (mControl != null)
        {
            // item ids below 0x7f00 belong to built-in controls
            if (mControl.getItemId() < 0x7f00)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        // A wrapper with no control is never reported as built-in.
        return false;
    }

    public String getCaption()
    {
        return (String)invoke(this, "getCaptionImpl", null, null);
        
    }

    public String getCaptionImpl()
    {
        writeLog("CommandBarControl::getCaption");
        String caption = "";
        // With no control the caption starts as "" and is returned as "".
        if (mControl != null)
        {
            caption = mControl.getDisplayText();
        }
        String settingResult = caption;
        // Only the first "(" is used. For a display text of "Save (S)" it sits at index 5, so the
        // result is "Save (" + "&" + "S)" = "Save (&S)". Text without "(" comes back unchanged.
        int i = caption.indexOf("(");
        if (i != -1)
        {
            settingResult = caption.substring(0, i + 1) + "&" + caption.substring(i + 1);
        }
        return settingResult;
    }

    public void setCaption(String value)
    {
        invoke(this, "setCaptionImpl", new Class[] { String.class }, new Object[] { value });
    }

    public void setCaptionImpl(String value)
    {
        writeLog("CommandBarControl::setCaption(" + value + ")");
        if (mControl != null)
        {
            // The control and the ribbon mirror reached through setAttribute are updated only when
            // a control is wrapped. The ribbon lookups below run either way.
            mControl.setCaption(value);
            setAttribute("caption", value);
        }
        // The ribbon control for this wrapper is found through the parent's own controls
        // collection, and the parent may be a bar, a popup or a button. Any other parent type
        // leaves the ribbon untouched, and a missing ribbon counterpart is skipped.
        if (getParent() instanceof CommandBar)
        {
            RibbonControl rc = ((CommandBar)getParent()).getControls().getRibbonControl(this);
            if (rc != null)
            {
                rc.setText(value);
            }
        }
        else
        {
            if (getParent() instanceof CommandBarPopup)
            {
                RibbonControl rc = ((CommandBarPopup)getParent()).getControls().getRibbonControl(this);
                if (rc != null )
                {
                    rc.setText(value);
                }
            }
            else
            {
                if (getParent() instanceof CommandBarButton)
                {
                    RibbonControl rc = ((CommandBarButton)getParent()).getControls().getRibbonControl(this);
                    if (rc != null )
                    {
                        rc.setText(value);
                    }
                }
            }
        }
    }

    public String getDescriptionText()
    {
        return (String)invoke(this, "getDescriptionTextImpl", null, null);
        
    }

    public String getDescriptionTextImpl()
    {
        writeLog("CommandBarControl::getDescriptionText");
        // Description text is not stored: the getter always returns "" and the setter only logs.
        return "";
    }

    public void setDescriptionText(String value)
    {
        invoke(this, "setDescriptionTextImpl", new Class[] { String.class }, new Object[] { value });
    }

    public void setDescriptionTextImpl(String value)
    {
        writeLog("CommandBarControl::setDescriptionText(" + value + ")");
    }

    public int getHeight()
    {
        return ((Integer)invoke(this, "getHeightImpl", null, null)).intValue();
        
    }

    /**
     * Height, help context, help file, left, OLE usage, parameter, priority, top and width all
     * follow this pattern: getters return a fixed 0 or "" and setters only log.
     */
    public int getHeightImpl()
    {
        writeLog("CommandBarControl::getHeight");
        return 0;
    }

    public void setHeight(int n)
    {
        invoke(this, "setHeightImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(n) });
    }

    public void setHeightImpl(int n)
    {
        writeLog("CommandBarControl::setHeight(" + n + ")");
    }

    public int getHelpContextId()
    {
        return ((Integer)invoke(this, "getHelpContextIdImpl", null, null)).intValue();
        
    }

    public int getHelpContextIdImpl()
    {
        writeLog("CommandBarControl::getHelpContextId");
        return 0;
    }

    public void setHelpContextId(int value)
    {
        invoke(this, "setHelpContextIdImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(value) });
    }

    public void setHelpContextIdImpl(int value)
    {
        writeLog("CommandBarControl::setHelpContextId(" + value + ")");
    }

    public String getHelpFile()
    {
        return (String)invoke(this, "getHelpFileImpl", null, null);
        
    }

    public String getHelpFileImpl()
    {
        writeLog("CommandBarControl::getHelpFile");
        return "";
    }

    public void setHelpFile(String value)
    {
        invoke(this, "setHelpFileImpl", new Class[] { String.class }, new Object[] { value });
    }

    public void setHelpFileImpl(String value)
    {
        writeLog("CommandBarControl::setHelpFile(" + value + ")");
    }

    public int getId()
    {
        return ((Integer)invoke(this, "getIdImpl", null, null)).intValue();
        
    }

    public int getIdImpl()
    {
        // -1 is returned when no control is wrapped.
        int id = -1;
        writeLog("CommandBarControl::getId");
        if (mControl != null)
        {
            id = mControl.getId();
            // The raw id from the control is translated for the current application type. When
            // isNPAPIMode() is true and the translation gives -1, the raw id is returned instead.
            // Otherwise the translated value is returned, even when it is -1.
            int transferId = ConstantsTransferToolKit.getToolKit().transferYozoMenuID(getAppType(), id);
            if (isNPAPIMode() && transferId == -1)
            {
                return id;
            }
            id = transferId;
        }
        return id;
    }

    public int getIndex()
    {
        return ((Integer)invoke(this, "getIndexImpl", null, null)).intValue();
        
    }

    public int getIndexImpl()
    {
        writeLog("CommandBarControl::getIndex");
        // Requires the parent to be a CommandBar, because the cast fails for any other parent.
        CommandBar abar = (CommandBar)getParent();
        int count = abar.getControls().getCount();
        // Positions are 1-based. Controls are matched by getId, not by identity, so with duplicate
        // ids the first match wins: if the second and fourth items share this id, 2 is returned.
        // -1 means no item matched. Each pass calls getId through invoke again.
        for (int i = 1; i <= count; i = i + 1)
        {
            if (abar.getControls().getItem(Integer.valueOf(i)).getId() == getId())
            {
                return i;
            }
        }
        return -1;
    }

    public boolean isPriorityDropped()
    {
        return ((Boolean)invoke(this, "isPriorityDroppedImpl", null, null)).booleanValue();
        
    }

    public boolean isPriorityDroppedImpl()
    {
        writeLog("CommandBarControl::IsPriorityDropped");
        return false;
    }

    public int getLeft()
    {
        return ((Integer)invoke(this, "getLeftImpl", null, null)).intValue();
        
    }

    public int getLeftImpl()
    {
        writeLog("CommandBarControl::getLeft");
        return 0;
    }

    public int getOLEUsage()
    {
        return ((Integer)invoke(this, "getOLEUsageImpl", null, null)).intValue();
        
    }

    public int getOLEUsageImpl()
    {
        writeLog("CommandBarControl::getOLEUsage");
        return 0;
    }

    public void setOLEUsage(int usage)
    {
        invoke(this, "setOLEUsageImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(usage) });
    }

    public void setOLEUsageImpl(int usage)
    {
        writeLog("CommandBarControl::setOLEUsage(" + usage + ")");
    }

    public String getOnAction()
    {
        return (String)invoke(this, "getOnActionImpl", null, null);
        
    }

    public String getOnActionImpl()
    {
        writeLog("CommandBarControl::getOnAction");
        // Returns the stored name as given, or null if it was never set.
        return onAction;
    }

    public void setOnAction(String on)
    {
        invoke(this, "setOnActionImpl", new Class[] { String.class }, new Object[] { on });
    }

    public void setOnActionImpl(String on)
    {
        writeLog("CommandBarControl::setOnAction(" + on + ")");
        // The name is stored first so getOnAction reflects it. Each call then builds a new
        // listener for this control, the application and the name, registers it with the
        // application and keeps it in actionListener.
        onAction = on;
        AbstractApplication application = (AbstractApplication)getApplication();
        actionListener = new CommandBarControlListener2(this, application, on);
        application.addCustomBarListener(actionListener);
    }

    final void showControl(int id)
    {
        AbstractApplication application = (AbstractApplication)getApplication();
        // Only application type 1 is handled, and the application is then cast to the word
        // Application to reach its dialogs. For that type only id 141 opens anything: dialog item
        // 112, shown with a null argument. Every other id does nothing.
        if (application.getAppType() == 1)
        {
            Dialogs dls = ((Application)application).getDialogs();
            if (id == 141)
            {
                dls.item(112).show(null);
            }
        }
    }

    protected void setAction(int dialogId)
    {
        writeLog("CommandBarControl::setAction(" + dialogId + ")");
        // Negative dialog ids are ignored. Otherwise the id becomes the control's action id, which
        // needs mControl to be non-null.
        if (dialogId < 0)
        {
            return;
        }
        mControl.setActionId(dialogId);
    }

    protected void setAction(int id, Action action)

    {
        writeLog("CommandBarControl::setAction(" + id + "," + action + ")");
        // A null action leaves the control unchanged.
        if (action != null)
        {
            int rid = id;
            // Ids of -1 or below fall back to the control's own resource id, and other ids are
            // mapped by Utilities.translateID. The resulting id and the action are registered with
            // the application's CommandBars, and the id that call returns becomes the control's
            // action id.
            if (id <= -1)
            {
                rid = mControl.getResourceId();
            }
            else
            {
                rid = Utilities.translateID(id);
            }
            int dialogId = ((AbstractApplication)getApplication()).getCommandBars().registerResource(1, rid, action);
            mControl.setActionId(dialogId);
        }
    }

    public String getParameter()
    {
        return (String)invoke(this, "getParameterImpl", null, null);
        
    }

    public String getParameterImpl()
    {
        writeLog("CommandBarControl::getParameter");
        return "";
    }

    public void setParameter(String parameter)
    {
        invoke(this, "setParameterImpl", new Class[] { String.class }, new Object[] { parameter });
    }

    public void setParameterImpl(String parameter)
    {
        writeLog("CommandBarControl::setParameter(" + parameter + ")");
    }

    public int getPriority()
    {
        return ((Integer)invoke(this, "getPriorityImpl", null, null)).intValue();
        
    }

    public int getPriorityImpl()
    {
        writeLog("CommandBarControl::getPriority");
        return 0;
    }

    public void setPriority(int value)
    {
        invoke(this, "setPriorityImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(value) });
    }

    public void setPriorityImpl(int value)
    {
        writeLog("CommandBarControl::setPriority(" + value + ")");
    }

    public int getStyle()
    {
        return ((Integer)invoke(this, "getStyleImpl", null, null)).intValue();
        
    }

    public int getStyleImpl()
    {
        writeLog("CommandBarControl::getStyle");
        return 0;
    }

    public void setStyle(int value)
    {
        invoke(this, "setStyleImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(value) });
    }

    public void setStyleImpl(int value)
    {
        writeLog("CommandBarControl::setStyle(" + value + ")");
        // Values map as follows: 0 and 1 give 0, 2 gives 1, and 3 or anything else gives 3. So
        // setStyle(2) stores 1 and setStyle(7) stores 3.
        int v = 3;
        switch (value)
        {
            case 1:
            {
                v = 0;
                break;
            }
                case 2:
            {
                v = 1;
                break;
            }
                case 3:
            {
                v = 3;
                break;
            }
                case 0:
            {
                v = 0;
                break;
            }
                default:
            {
                v = 3;
           }
        }
        if (mControl != null)
        {
            mControl.setStyle(v);
        }
        // The mapped value is passed on, not the argument. It is boxed as an Integer, which is the
        // type the style branch of setAttribute casts it to.
        setAttribute("style", v);
    }

    public String getTag()
    {
        return (String)invoke(this, "getTagImpl", null, null);
        
    }

    public String getTagImpl()
    {
        writeLog("CommandBarControl::getTag");
        if (mControl != null)
        {
            return mControl.getTag();
        }
        // Without a control the tag is empty.
        return "";
    }

    public void setTag(String tag)
    {
        invoke(this, "setTagImpl", new Class[] { String.class }, new Object[] { tag });
    }

    public void setTagImpl(String tag)
    {
        writeLog("CommandBarControl::setTag(" + tag + ")");
        if (mControl != null)
        {
            mControl.setTag(tag);
        }
        // setAttribute runs even without a control. It then finds no ribbon counterpart and
        // returns.
        setAttribute("tag", tag);
    }

    public String getTooltipText()
    {
        return (String)invoke(this, "getTooltipTextImpl", null, null);
        
    }

    public String getTooltipTextImpl()
    {
        writeLog("CommandBarControl::getTooltipText");
        if (mControl != null)
        {
            return mControl.getTooltipText();
        }
        // Without a control the tooltip is empty.
        return "";
    }

    public void setTooltipText(String tooltipText)
    {
        invoke(this, "setTooltipTextImpl", new Class[] { String.class }, new Object[] { tooltipText });
    }

    public void setTooltipTextImpl(String tooltipText)
    {
        writeLog("CommandBarControl::setTooltipText(" + tooltipText + ")");
        if (mControl != null)
        {
            mControl.setTooltipText(tooltipText);
        }
        setAttribute("tooltipText", tooltipText);
    }

    public int getTop()
    {
        return ((Integer)invoke(this, "getTopImpl", null, null)).intValue();
        
    }

    public int getTopImpl()
    {
        writeLog("CommandBarControl::getTop");
        return 0;
    }

    public int getType()
    {
        return ((Integer)invoke(this, "getTypeImpl", null, null)).intValue();
        
    }

    public int getTypeImpl()
    {
        writeLog("CommandBarControl::getType");
        // The type is a fixed 4 for this class, whatever the wrapped control is.
        return 4;
    }

    public boolean isVisible()
    {
        return ((Boolean)invoke(this, "isVisibleImpl", null, null)).booleanValue();
        
    }

    public boolean isVisibleImpl()
    {
        boolean visible = false;
        writeLog("CommandBarControl::isVisible");
        if (mControl != null)
        {
            visible = mControl.isVisible();
            return visible;
        }
        // Without a control the visibility is reported as false.
        return visible;
    }

    public void setVisible(boolean visible)
    {
        invoke(this, "setVisibleImpl", new Class[] { boolean.class }, new Object[] { Boolean.valueOf(visible) });
    }

    public void setVisibleImpl(boolean visible)
    {
        writeLog("CommandBarControl::setVisible(" + visible + ")");
        if (mControl != null)
        {
            mControl.setVisible(visible);
        }
        // Boxed as Boolean because the visible branch of setAttribute casts the value to Boolean.
        setAttribute("visible", Boolean.valueOf((visible ? true : false)));
    }

    public int getWidth()
    {
        return ((Integer)invoke(this, "getWidthImpl", null, null)).intValue();
        
    }

    public int getWidthImpl()
    {
        writeLog("CommandBarControl::getWidth");
        return 0;
    }

    public void setWidth(int n)
    {
        invoke(this, "setWidthImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(n) });
    }

    public void setWidthImpl(int n)
    {
        writeLog("CommandBarControl::setWidth(" + n + ")");
    }

    public CommandBarControl copy(Object barId, Object before)
    {
        return null;
    }

    public void delete(Object temporary)
    {
        invoke(this, "deleteImpl", new Class[] { Object.class }, new Object[] { temporary });
    }

    public void deleteImpl(Object args)
    {
        writeLog("CommandBarControl::delete(" + args + ")");
        boolean temp = false;
        if (args instanceof Boolean)
        {
            temp = ((Boolean)args).booleanValue();
        }
        if (mControl != null)
        {
            ((AbstractApplication)getApplication()).removeCommandBarControlListener(mControl);
            mControl.removeItem();
        }
    }

    public void execute()
    {
        invoke(this, "executeImpl", null, null);
    }

    public void executeImpl()
    {
        writeLog("CommandBarControl::execute");
        // Execution is passed straight to the control and does nothing when there is none. Reset
        // below works the same way.
        if (mControl != null)
        {
            mControl.execute();
        }
    }

    public CommandBarControl move(Object barId, Object before)
    {
        return null;
    }

    public void reset()
    {
        invoke(this, "resetImpl", null, null);
    }

    public void resetImpl()
    {
        writeLog("CommandBarControl::reset");
        if (mControl != null)
        {
            mControl.reset();
        }
    }

    public void setFocus()
    {
        invoke(this, "setFocusImpl", null, null);
    }

    public void setFocusImpl()
    {
        // Focus is not applied; the call only logs.
        writeLog("CommandBarControl::setFocus");
    }

    @Override
    public String toString()
    {
        return (String)invoke(this, "toStringImpl", null, null);
        
    }

    public String toStringImpl()
    {
        // Goes through getCaption, so the text carries the inserted "&". A control showing "Save
        // (S)" prints as the class name followed by "::Caption=Save (&S)".
        return this.getClass().getName() + "::" + "Caption=" + getCaption();
    }

    public CommandBarControls getControls()
    {
        writeLog("CommandBarControl::getControls");
        // Built on the first call over the control's own children and then cached, so later calls
        // return the same collection. It stays null while no control is wrapped, and each later
        // call tries again.
        if (controls == null)
        {
            if (mControl != null)
            {
                controls = new CommandBarControls(getApplication(), this, mControl.getControls());
            }
        }
        return controls;
    }

    public void setMnemonic(int mnemonic)
    {
        writeLog("CommandBarControl::setMnemonic(" + mnemonic + ")");
        if (mControl != null)
        {
            // Applies only when the control is a MenuItem; other control types ignore the
            // mnemonic. Unlike most setters, this one runs directly rather than through invoke.
            if (mControl instanceof MenuItem)
            {
                ((MenuItem)mControl).setMnemonic(mnemonic);
            }
        }
    }

    public CommandBarControlInfo getMCommandBarControl()
    {
        // Returns the wrapped record itself, which may be null.
        return mControl;
    }

    public void setAttribute(String attr, Object value)
    {
        writeLog("CommandBarControl::setAttribute(" + attr + "," + value + ")");
        boolean isCustomCmdBar = false;
        // Mirroring needs the application's customBarEnabled flag to be set.
        isCustomCmdBar = ((AbstractApplication)getApplication()).mainControl.customBarEnabled;
        Object parent = getParent();
        // Climbs through nested controls, such as a button inside a popup, to the first ancestor
        // that is not a control. The method goes on only when that ancestor is a CommandBar.
        while (parent instanceof CommandBarControl)
        {
            parent = ((CommandBarControl)parent).getParent();
        }
        boolean isCmdBar = (parent instanceof CommandBar ? true : false);
        if (!isCmdBar || !isCustomCmdBar)
        {
            return;
        }
        int type = ((CommandBar)parent).getType();
        String name = ((CommandBar)parent).getName();
        // Only bars whose getType() is 0 are mirrored. For other bars the method ends here with no
        // further effect.
        if (type == 0)
        {
            // mirror the change onto the matching control in the ribbon's custom toolbar group
            RibbonTab rt = ((AbstractApplication)getApplication()).getRibbonView().getTabs().getTab("加载项");
            if (rt == null)
            {
                return;
            }
            // Tab and group are looked up by the literal names given. If either is absent, nothing
            // is mirrored.
            RibbonGroup rg = rt.getGroups().getGroup("自定义工具栏");
            if (rg == null)
            {
                return;
            }
            MenuItemList controlList = (MenuItemList)rg.getControls().getMCommandBarControls();
            CommandBarControlInfo comCtrl = null;
            if (mControl != null)
            {
                // The counterpart is matched by item id within that group's MenuItemList. With no
                // control or no match, the method returns.
                comCtrl = controlList.findItemById(mControl.getItemId());
            }
            if (comCtrl == null)
            {
                return;
            }
            // Attribute names are compared ignoring case. Values are cast by attribute: caption
            // and tag to String, style to Integer, visible to Boolean, so callers must pass those
            // types. faceID and picture both set the icon from the value as given.
            if ("caption".equalsIgnoreCase(attr))
            {
                comCtrl.setCaption((String)value);
            }
            else
            {
                if ("style".equalsIgnoreCase(attr))
                {
                    comCtrl.setStyle(((Integer)value).intValue());
                }
                else
                {
                    if ("visible".equalsIgnoreCase(attr))
                    {
                        comCtrl.setVisible(((Boolean)value).booleanValue());
                    }
                    else
                    {
                        if ("tag".equalsIgnoreCase(attr))
                        {
                            comCtrl.setTag((String)value);
                        }
                        else
                        {
                            if ("faceID".equalsIgnoreCase(attr))
                            {
                                comCtrl.setIcon(value);
                            }
                            else
                            {
                                if ("picture".equalsIgnoreCase(attr))
                                {
                                    comCtrl.setIcon(value);
                                }
                                else
                                {
                                    if ("tooltipText".equalsIgnoreCase(attr))
                                    {
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return;
        }
    }

    protected String getKey()
    {
        if (mControl != null)
        {
            // The key is the display text, the id and the item id joined by "&". For example,
            // "Open", 12 and 40000 give "Open&12&40000".
            return mControl.getDisplayText().concat("&").concat(String.valueOf(mControl.getId())).concat("&").concat(String.valueOf(mControl.getItemId()));
        }
        else
        {
            // Without a control the key falls back to the object's hash code as a decimal string.
            return String.valueOf(hashCode());
        }
    }
}
