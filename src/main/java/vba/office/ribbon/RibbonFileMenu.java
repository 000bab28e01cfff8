/*
 * Exposes a native file menu to macro code: visibility and reset are passed straight to the
 * wrapped NativeFileMenu, while lookups by numeric or string id ask the native menu for a control
 * description and wrap it. The controls collection is built lazily from the native menu's item
 * provider and cached in a field. Both findControl forms go through that collection's
 * createControl, so the description is prepared before a RibbonControl is built, with this file
 * menu as its parent.
 */
package vba.office.ribbon;

import app.ui.commandbar.CommandBarControlInfo;
import app.ui.commandbar.ItemProvider;
import tools.ui.commandbar.NativeFileMenu;

import vba.office.AbstractApplication;
import vba.office.OfficeBaseImpl;

/**
 * 功能：文件菜单类的实现类
 */
public class RibbonFileMenu extends OfficeBaseImpl
{
    // 本地对象
	private NativeFileMenu mFileMenu = null;
    // 面板集合
    private RibbonControls controls = null;
    private static final short clsid = 0x277D;
    
    /**
     * 功能：构造方法
     * 
     * @param   app     顶层应用
     * @param   parent  父对象
     * @param   fileMenu    本地文件菜单
     */
    public RibbonFileMenu(AbstractApplication app,Object parent,NativeFileMenu fileMenu)
    {
        super(app, parent);
        // Only the native menu is stored; the controls collection is not built until it is first
        // requested.
        mFileMenu = fileMenu;
    }
    
    // ※Start (Ribbon规格)可变属性
    /**
     * 功能：设置Ribbon文件菜单是否显示
     * 
     * @param   visible     true为显示、false为不显示
     */
    public void setVisible(boolean visible)
    {
        this.invoke(this, "setVisibleImpl", new Class<?>[]{boolean.class}, new Object[]{visible});
    }
    
    /**
     * 功能：设置Ribbon文件菜单是否显示
     * 
     * @param   visible     true为显示、false为不显示
     */
    public void setVisibleImpl(boolean visible)
    {
        writeLog("RibbonFileMenu::setVisible(" + visible + ")");
        mFileMenu.setVisible(visible);
    }
    
    // ※Start (Ribbon规格)方法
    /**
     * 功能：查找指定id的控件，未找到则返回nothing
     * 
     * @param   id      控件ID
     * @return  面板控件
     */
    public RibbonControl findControl(int id)
    {
        return (RibbonControl) this.invoke(this, "findControlImpl", new Class<?>[]{int.class}, new Object[]{id});
    }
    
    /**
     * 功能：查找指定id的控件，未找到则返回nothing
     * 
     * @param   id      控件ID
     * @return  面板控件
     */
    public RibbonControl findControlImpl(int id)
    {
        writeLog("RibbonFileMenu::findControl(" + id + ")");
        CommandBarControlInfo control = mFileMenu.findControl(id);
        if (control != null)
        {
            // getControls goes through invoke and may create the collection on this first call.
            // The wrapper's parent is this file menu, not the collection's parent.
            return this.getControls().createControl(this, control);
        } else {
            return null;
        }
    }
    
    /**
     * 功能：取得指定id的面板控件，失败返回nothing
     * 
     * @param   id      查找字符串
     * @return  面板控件
     */
    public RibbonControl findControl(String id)
    {
        return (RibbonControl) this.invoke(this, "findControlImpl", new Class<?>[]{String.class}, new Object[]{id});
    }
    
    /**
     * 功能：取得指定id的面板控件，失败返回nothing
     * 
     * @param   id      查找字符串
     * @return  面板控件
     */
    public RibbonControl findControlImpl(String id)
    {
        writeLog("RibbonFileMenu::findControl(" + id + ")");
        // Same flow as the numeric overload, with the lookup done by the string key.
        CommandBarControlInfo control = mFileMenu.findControl(id);
        if (control != null)
        {
            return this.getControls().createControl(this, control);
        } else {
            return null;
        }
    }
    
    // ※Start (Ribbon规格)属性
    /**
     * 功能：取得Ribbon菜单集合
     * 
     * @return  集合
     */
    public RibbonControls getControls()
    {
        return (RibbonControls) this.invoke(this, "getControlsImpl", null, null);
    }
    
    /**
     * 功能：取得Ribbon菜单集合
     * 
     * @return  集合
     */
    public RibbonControls getControlsImpl()
    {
        writeLog("RibbonFileMenu::getControls");
        // Built once and then reused. If the native menu has no item provider, the field stays
        // null, null is returned, and the next call tries again.
        if (controls == null)
        {
            ItemProvider provider = mFileMenu.getItemProvider();
            if (provider != null)
            {
                controls = new RibbonControls(this.getApplication(), this, provider);
            }
        }
        return controls;
    }
    
    // ※(Ribbon规格)方法
    /**
     * 功能：还原
     */
    public void reset()
    {
        this.invoke(this, "resetImpl", null, null);
    }
    
    /**
     * 功能：还原
     */
    public void resetImpl()
    {
        writeLog("RibbonFileMenu::reset");
        // Only the native menu is reset; the cached controls collection is kept and still refers
        // to the same item provider.
        mFileMenu.reset();
    }
}
