/*
 * Exposes the host office application to macros, plugins and browser-hosted scripts, and turns
 * public calls into work on the host context held in mainControl. Most public methods are thin
 * wrappers that name a public "…Impl" method as a string and pass it to invoke. invoke reflects
 * that method either on the calling thread or, from another thread while AWT queuing is on and the
 * frame is visible, posts it to the Swing event thread and waits for it. Menu and command-bar
 * clicks reach actionPerformed through one shared relay listener, which fans them out to the
 * registered custom-bar and command-bar listeners. Helpers such as the ribbon view, full-screen
 * bar and common plugin object are built lazily and cached in fields, and quit decides across all
 * host instances whether the process may exit.
 */
package vba.office;

import emo.commonkit.mediaplayer.NativeMediaServiceMethods;
import emo.doors.Document2;
import emo.ebeans.EDialog;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuItemData;
import emo.enative.EMenus;
import emo.enative.ENativeMethods;
import emo.interfaces.ss.ma.Workbook2;
import emo.system.MessageBox;
import emo.system.ErrorLog;
import emo.system.AppPaths;
import emo.system.AppContext2;
import emo.system.ToolBarManager;
import emo.system.GarbageCollectionHelper;
import emo.system.NavigationPanel;
import emo.system.AppConfig;

import app.bridge.DocumentActions;
import app.control.MainControl;
import app.ui.commandbar.CommandBarControlInfo;
import app.api.office.WorkbookManager;
import app.media.MediaInserter;
import app.menu2.PopupMenuPanel;
import app.office.color.BitFlags;
import ofd.export.OfdDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import org.cef.CefApp;
import org.cef.CefClient;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefMessageRouter;

import vba.jsapi.JCefHandler;
import vba.jsapi.JavaScriptResponseWaiter;
import vba.jsapi.JsPluginManager;
import vba.misc.plugin.Applications;
import vba.office.event.CommandBarButtonEvent;
import vba.office.event.CommandBarButtonListener;
import vba.office.event.CommandBarComboBoxEvent;
import vba.office.event.CommandBarComboBoxListener;
import vba.office.event.CommandBarControlEvent;
import vba.office.event.CommandBarControlListener;
import vba.office.event.CustomBarEvent;
import vba.office.event.CustomBarListener;
import vba.office.ribbon.JsRibbonUI;
import vba.office.ribbon.RibbonAddin;
import vba.office.ribbon.RibbonControl;
import vba.office.ribbon.RibbonUI;
import vba.office.ribbon.RibbonView;

/**
 * 应用程序访问对外接口类
 */
@SuppressWarnings({"unchecked","rawtypes"})
public abstract class AbstractApplication implements IApplication
{

    // Host context for this application object, set once by the constructor; frames, options, the
    // action manager, task panes and documents are all reached through it, so most methods fail
    // with a NullPointerException if it was built with null.
    public AppContext2 mainControl;

    /**
     * 保存enevmanager添加的事件
     */
    private HashMap customListener;

    /**
     * 保存enevmanager添加的事件
     */
    private HashMap controlListener;

    // Single relay registered with the host's menu listeners the first time either kind of
    // listener is added; both listener maps share it, so the host holds at most one relay per
    // application object.
    private ActionListener actionListener;

    // Built on first request by getRibbonViewImpl and only while the host is in ribbon mode; after
    // that the same view is returned for the life of this object.
    private RibbonView ribbonView;

    // Ribbon add-ins keyed by their ptr argument as a decimal string; only add-ins whose createUI
    // succeeded are stored, and the key check in createRibbonFromXMLImpl makes a second request
    // with the same ptr a no-op.
    private HashMap addinMap = new HashMap();

    // RibbonUI objects keyed the same way as addinMap; getRibbonUIImpl reuses an entry rather than
    // building a second object for the same ptr.
    private HashMap ribbonUiMap = new HashMap();

    protected CommandBars commandBars;

    /**
     * 执行vba宏运行在awt event queue
     */
    private boolean runInAWTEventQueue = true;

    /**
     * iSignatureOffice版本：未知版本:0，iSignatureOffice360:1,iSignatureOfficeAddin:2，都存在:3
     */
    private int signatureOfficeVersion = -1;
    /**
     * 两个线程的标识：callback：js线程，False：java线程
     */
    public static boolean callBack = false;
    /**
     * 线程暂停时间：500ms 
     */
    private final int WATI_TIME = 500;

    /**
     * 全屏bar
     */
    private FullScreen fullScreen;

    /**
     * 宏定义处理接口常量
     */
    private ToolKit toolKit;

    // Lazily created by getEnv and replaceable through setEnv; it is public, so other code may
    // also assign it directly.
    public Env env;

    // Lazily created by getFileSystem with this object as both of its arguments; setFileSystem
    // replaces it without going through invoke.
    public FileSystem fileSystem;

    // Lazily created by getPluginStorage; setPluginStorage replaces it on the event thread through
    // invoke.
    private PluginStorage pluginStorage;

    private int taskPaneId = 0;

    // Task panes keyed by TaskPane.getId; createTaskPane fills it and getTaskpane reads it, with
    // the int id autoboxed to an Integer key in both places.
    private Hashtable taskPanes = new Hashtable();

    // Assigned on the background thread started by showDialog from JCefHandler.getCefApp and then
    // used on the event thread to create browser clients.
    private CefApp cefApp;

    // Script-side ribbon objects keyed by plugin name; getJsRibbonUI only reads it, and entries
    // are added through the map returned by getJsAddinMap.
    private HashMap jsAddinMap = new HashMap();

    // Running count changed only through the synchronized setJsCallBackTimes, which adds or
    // subtracts one per call.
    public int jsCallBackTimes = 0;

    // Static, so one value is shared by every application instance in the process; createTaskPane
    // passes it to each new TaskPane alongside the caller's own plugin name.
    public static String currentPlugin = null;

    /**
     * 通用插件
     */
    CommonPluginObject cPluginObject;

    /**
     * 记录创建的任务窗格索引
     */
    private int index = -1;

    /**
     * 插件路径，用于判断是否是同一个
     */
    private String taskPanelName;

    // Panel and canvas are created on the first createBrowserPanel call and reused for every later
    // browser task pane.
    private JPanel jPanel;

    private VBACanvas canvas;

    // Created on first use by getOAAssist and kept for the life of this object.
    private OAAssist oaAssist;

    /**
     * 用于初始化宿主控制类
     * @param mc
     *            宿主控制类
     */
    public AbstractApplication(AppContext2 mc)
    {
        // Nothing else is initialised here; listener maps and helpers are created lazily by the
        // methods that need them.
        mainControl = mc;
    }

    public abstract String getName();

    @Override
    public abstract CommandBars getCommandBars();

    public abstract void setStartInfo(long ptr);

    public abstract long getStartInfo();

    public abstract void fireEvent(int event_type);

    public abstract void setCaption(String name);

    @Override
    public abstract void close(int saveChanges);

    /**
     * 获取主控
     * @return 主控
     */
    @Override
    public AppContext2 getMainControl()
    {
        return mainControl;
    }

    /**
     * 获取主面板。
     * @return JPanel
     */
    public JPanel getMainPanel()
    {
        return mainControl.mainPanel;
    }

    /**
     * 获取主面板的frame
     * @return Frame
     */
    public Frame getMainFrame()
    {
        return mainControl.getMainFrame();
    }

    /**
     * 显示主面板的frame
     */
    public void showMainFrame()
    {
        // The 0x8000 bit of the host's state flags is cleared before the frame is shown, so
        // showMainFrame runs with that bit off whatever its earlier state.
        if ((mainControl.stateFlags & 0x8000) != 0)
        {
            mainControl.stateFlags &= ~0x8000;
        }

        mainControl.showMainFrame();

        // Setting always-on-top on and straight off again brings the frame above other windows
        // without leaving it pinned there.
        mainControl.getMainFrame().setAlwaysOnTop(true);
        mainControl.getMainFrame().setAlwaysOnTop(false);
    }

    /**
     * 当前是否为调试模式。
     * @return 如果当前为调试模式则返回true，否则返回false
     */
    @Override
    public boolean isDebug()
    {
        // invoke uses this to decide whether to log each reflected method's return value.
        return mainControl.getAppControl().isDebug();
    }

    /**
     * 是否已销毁
     * @return 如果已销毁则返回true，否则返回false
     */
    @Override
    public boolean isDestory()
    {
        // invoke checks this first and returns null at once for a destroyed application, so no
        // reflected method runs after destruction.
        return mainControl.getAppControl().isDestroyed();
    }

    /**
     * 记录日志
     * @param message
     *            日志内容
     */
    @Override
    public void writeLog(Object message)
    {
        // Every writeLog call goes to the host's application log at level 2, which is why the
        // wrappers below log their arguments freely.
        mainControl.getAppControl().log(message, 2);
    }

    /**
     * 记录office相关日志
     * @param message
     *            日志内容
     */
    @Override
    public void writeYozoOfficeLog(Object message)
    {
        ErrorLog.log(message);
    }

    /**
     * 获取MS版本号，11.0、16.0
     * @return 字符串版本
     */
    public String getVersion()
    {
        // The string depends only on whether the host runs in ribbon mode; the product's own
        // version from AppConfig is logged beside it but not returned.
        String msVersion = mainControl.ribbonMode ? "16.0" : "11.0";
        writeLog("AbstractApplication::Application::getVersion " + AppConfig.get(7) + ",MSVersion \"" + msVersion + "\"");
        return msVersion;
    }

    /**
     * 获取产品版本号
     * @return 字符串版本
     */
    public String getYozoVersion()
    {
        return AppConfig.get(7);
    }

    /**
     * 设置窗口选项卡是否可见
     * @param visible
     *            true：设置窗口选项卡可见，否则为false
     */
    @Override
    public void setWindowTabVisible(boolean visible)
    {
        // Wrapper pattern used throughout: the Impl method is looked up by name through
        // reflection, so it must stay public and its name and parameter classes here must match
        // exactly, or invoke logs the failure and returns null.
        invoke(this, "setWindowTabVisibleImpl", new Class[] { boolean.class }, new Object[] { visible });
    }
    
    public void setWindowTabVisibleImpl(boolean visible)
    {
        // Writes 0 for visible and 1 for hidden; isWindowTabVisibleImpl reads the same property
        // and treats 0 as visible, so the two must change together.
        mainControl.getActionManager().setProperty(821, 2, -16, visible ? 0 : 1);
    }
    
    /**
     * 由插件传递的用户名。
     * @param uName 用户名参数
     */
    public void setUserName(String uName)
    {
        // Calls the Impl directly on the caller's thread and drops its boolean, whereas
        // setUserName1 routes through invoke and returns it.
        setUserNameImpl(uName);
    }
    
    public boolean setUserName1(String uName)
    {
    	// The cast relies on invoke returning a Boolean; invoke returns null when the application
    	// is destroyed or the reflected call throws.
    	return (Boolean)invoke(this, "setUserNameImpl", new Class[] { String.class }, new Object[] { uName });
    }
    
    public boolean setUserNameImpl(String uName)
    {
    	writeLog("AbstractApplication::setUserName(" + uName + ")");
        // Null or empty names are rejected before anything reaches the options object.
        if (uName == null || uName.length() == 0)
        {
            return false;
        }

        // Names longer than 50 characters are cut to their first 50; a 60-character name keeps
        // characters 0 to 49 and loses the last ten.
        if (uName.length() > 50)
        {
            StringBuffer uNameBuff = new StringBuffer(50);
            for (int i = 0; i <= 49; i++)
            {
                uNameBuff.append(uName.charAt(i));
            }
            uName = uNameBuff.toString();
        }

        // The options object signals success by returning any non-null value; null means the name
        // was not stored.
        Object obj = mainControl.getOptions().setUserName(mainControl, uName);
        if (obj != null)
        {
            return true;
        }
        return false;
    }

    /**
     * 动态获取用户名。
     * @return uName 获取用户名
     */
    public String getUserName()
    {
        return (String)invoke(this, "getUserNameImpl", null, null);
    }
    
    public String getUserNameImpl()
    {
    	writeLog("AbstractApplication::getUserName");
        return mainControl.getOptions().getUserName();
    }

    /**
     * 是否显示窗口选项卡
     * @return 当显示选项卡时返回true，否则返回false
     */
    public boolean isWindowTabVisible()
    {
        return (Boolean)invoke(this, "isWindowTabVisibleImpl", null, null);
    }
    
    public boolean isWindowTabVisibleImpl()
    {
        writeLog("AbstractApplication::isWindowTabVisible");
        // An Integer property of 0 means the tabs are shown; any other Integer means hidden.
        Object obj = mainControl.getActionManager().getProperty(821, 2);
        if (obj instanceof Integer)
        {
            return ((Integer) obj).intValue() == 0;
        }
        // When the property is missing or not an Integer, the selected state of action 829 decides
        // instead.
        return mainControl.getActionManager().isSelected(829);
    }

    /**
     * 设置任务窗格是否可用。
     * @param panelType
     *            插件ID
     * @param enable
     *            是否可用
     */
    @Override
    public void setTaskPaneEnabled(int panelType, boolean enable)
    {
        invoke(this, "setTaskPaneEnabledImpl", new Class[] { int.class, boolean.class }, new Object[] { panelType, enable });
    }
    
    public void setTaskPaneEnabledImpl(int panelType, boolean enable)
    {
    	mainControl.getTaskPaneManager().setPageEnabled(panelType, enable);
    }
    /**
     * 设置状态栏是否可见。
     * @param visible
     *            true：设置状态栏可见，否则为false
     */
    public void setStatusBarVisible(boolean visible)
    {
        invoke(this, "setStatusBarVisibleImpl", new Class[] { boolean.class }, new Object[] { visible });
    }
    
    public void setStatusBarVisibleImpl(boolean visible)
    {
        mainControl.getOptions().setStatusBarVisible(getMainControl(), visible, 0);
    }
    
    /**
     * 是否显示状态栏
     * @return 当显示状态栏时返回true，否则返回false
     */
    public boolean isStatusBarVisible()
    {
        return (Boolean)invoke(this, "isStatusBarVisibleImpl", null, null);
    }
    
    public boolean isStatusBarVisibleImpl()
    {
        return mainControl.getActionManager().isSelected(76);
    }

    /**
     * 设置标尺是否可见。
     * @param visible
     *            true：设置标尺可见，否则为false
     */
    public void setRulerVisible(boolean visible)
    {
        invoke(this, "setRulerVisibleImpl", new Class[] { boolean.class }, new Object[] { visible });
    }
    
    public void setRulerVisibleImpl(boolean visible)
    {
        mainControl.getOptions().setRulerVisible(mainControl, visible, 1);
    }
    
    /**
     * 是否显示标尺
     * @return 当显示标尺时返回true，否则返回false
     */
    public boolean isRulerVisible()
    {
        return (Boolean)invoke(this, "isRulerVisibleImpl", null, null);
    }
    
    public boolean isRulerVisibleImpl()
    {
        return mainControl.getOptions().isRulerVisible();
    }

    /**
     * 即时查询框是否可见
     * @return 当激活即时查询框时返回true，否则返回false
     */
    public boolean isInstantBarEnabled()
    {
        return (Boolean)invoke(this, "isInstantBarEnabledImpl", null, null);
    }

    public boolean isInstantBarEnabledImpl()
    {
        return mainControl.getOptions().isMiniToolbarEnabled();
    }

    /**
     * 设置即时查询框是否可用
     * @param enable
     *            true：设置即时查询框可用，否则为false
     */
    public void setInstantBarEnabled(boolean enable)
    {
        invoke(this, "setInstantBarEnabledImpl", new Class[] { boolean.class }, new Object[] { enable });
    }

    public void setInstantBarEnabledImpl(boolean enable)
    {
        mainControl.getOptions().setInstantBarEnabled(enable);
    }

    /**
     * 设置任务窗格是否可见。
     * @param panelType
     *            插件ID
     * @param visible
     *            是否可见
     * @param status
     *            插件栏状态
     */
    @Override
    public void setTaskPanelVisible(int panelType, boolean visible, boolean status)
    {
        setTaskPanelVisibleImpl(panelType, visible, status);
    }

    public void setTaskPanelVisibleImpl(int panelType, boolean visible, boolean status)
    {
        if (status)
        {
            // In status mode the high bits are forced on before the id goes to the task pane
            // manager; for example panel 5 becomes 0xFFFF8005, a negative int.
            panelType |= 0xFFFF8000;
        }
        mainControl.getTaskPaneManager().showLeft(panelType, visible);
    }

    /**
     * 设置是否显示错误框。
     * @param visible
     *            true:显示错误框，否则为false
     */
    public void setShowErrorDialog(boolean visible)
    {
        invoke(this, "setShowErrorDialogImpl", new Class[] { boolean.class }, new Object[] { visible });
    }
    
    public void setShowErrorDialogImpl(boolean visible)
    {
        // The error-dialog flag is stored inverted as the message box's silent mode, and
        // isShowErrorDialogImpl inverts it back.
        MessageBox.setSilent(!visible);
    }
    
    public boolean isShowErrorDialog()
    {
        return (Boolean)invoke(this, "isShowErrorDialogImpl", null, null);
    }
    
    public boolean isShowErrorDialogImpl()
    {
        return !MessageBox.isSilent();
    }

    /**
     * 设置指定命令是否可用。
     * @param menuID
     *            命令ID
     * @param enable
     *            是否可用
     */
    @Override
    public void setActionEnabled(int menuID, boolean enable)
    {
        invoke(this, "setActionEnabledImpl", new Class[] { int.class, boolean.class }, new Object[] { menuID, enable });
    }

    @Override
    public void setActionEanbled(int id, boolean bool){
    	// Same behaviour as setActionEnabled; both names route to the same Impl.
    	invoke(this, "setActionEnabledImpl", new Class[] { int.class, boolean.class }, new Object[] { id, bool });
    }
    
    
    /**
     * 分离：设置指定命令是否可用。
     * @param menuID
     *            命令ID
     * @param enable
     *            是否可用
     */
    public void setActionEnabledImpl(int menuID, boolean enable)
    {
        // The caller's command ID is translated through the constant toolkit; -1 means there is no
        // mapping, and then nothing changes.
        int newActioinID = ConstantsTransferToolKit.getToolKit().getYozoActionIDFromMS(menuID);
        if (newActioinID != -1)
        {
            // A translated ID of 0 also updates action 283 with the same state before updating
            // action 0 itself.
            if (newActioinID == 0)
            {
            	 mainControl.getActionManager().setEnabledState(283, enable ? -2049 : 2048);
            }
            // The same pair of values is used for every enable and disable call here: -2049 when
            // enabling and 2048 when disabling.
            mainControl.getActionManager().setEnabledState(newActioinID, enable ? -2049 : 2048);
        }
    }

    @Override
    public void setActionEnabledWithYozoID(int id, boolean enable)
    {
        invoke(this, "setActionEnabledWithYozoIDImpl", new Class[] { int.class, boolean.class }, new Object[] { id, enable });
    }

    public void setActionEnabledWithYozoIDImpl(int id, boolean enable)
    {
        // Takes the host's own action ID without translation, but keeps the same rules: -1 is
        // ignored and 0 also updates action 283.
        if (id != -1)
        {
            if (id == 0)
            {
                mainControl.getActionManager().setEnabledState(283, enable ? -2049 : 2048);
            }
            mainControl.getActionManager().setEnabledState(id, enable ? -2049 : 2048);
        }
    }

    public boolean isActionEnabledWithYozoID(int id)
    {
        // The instanceof check turns a null from invoke, for a destroyed application or a failed
        // call, into false rather than an exception.
        Object obj = invoke(this, "isActionEnabledWithYozoIDImpl", new Class[] { int.class }, new Object[] { id });
        if (obj instanceof Boolean)
        {
            return ((Boolean) obj).booleanValue();
        }
        return false;
    }

    public boolean isActionEnabledWithYozoIDImpl(int id)
    {
    	 writeLog("AbstractApplication::isActionEnable(" + id + ")");
        return mainControl.getActionManager().isEnabled3(id);
    }

    /**
     * 为ApplicationAction添加事件
     * @param aal
     *            监听事件
     */
    public void addCustomBarListener(CustomBarListener aal)
    {
        invoke(this, "addCustomBarListenerImpl", new Class[] { CustomBarListener.class }, new Object[] { aal });
    }
    
    public void addCustomBarListenerImpl(CustomBarListener aal)
    {
        // The map is created on the first add, so remove calls before any add find it null and do
        // nothing.
        if (customListener == null)
            customListener = new HashMap();
        // Adding the same listener twice is a no-op; the map is used as a set of listeners.
        if (customListener.containsKey(aal))
        {
            return;
        }
        // The relay is registered with the host only once, however many listeners of either kind
        // are added later.
        if (actionListener == null)
        {
            actionListener = new ApplicationActionRelay(this);
            mainControl.addMenuListener(actionListener);
        }
        // The value stored is the shared relay itself; only the keys are read when events are
        // dispatched.
        customListener.put(aal, actionListener);
    }

    public void removeCustomBarListener(CustomBarListener aal)
    {
        invoke(this, "removeCustomBarListenerImpl", new Class[] { CustomBarListener.class }, new Object[] { aal });
    }
    public void removeCustomBarListenerImpl(CustomBarListener aal)
    {
        if (customListener != null)
        {
            customListener.remove(aal);
        }
    }

    /**
     * 为ApplicationAction添加事件
     * @param cbcl
     *            监听事件
     * @param cbci
     *            控件
     */
    public void addCommandBarControlListener(CommandBarControlListener cbcl, CommandBarControlInfo cbci)
    {
        invoke(this, "addCommandBarControlListenerImpl", new Class[] { CommandBarControlListener.class, CommandBarControlInfo.class }, new Object[] { cbcl,
                cbci });
    }
    
    public void addCommandBarControlListenerImpl(CommandBarControlListener cbcl, CommandBarControlInfo cbci)
    {
        if (controlListener == null)
            controlListener = new HashMap();
        // A listener can be registered only once; a second add with different control info is
        // ignored and the first info is kept.
        if (controlListener.containsKey(cbcl))
        {
            return;
        }
        writeLog("mainControl.menuListeners  " + mainControl.getMenuListenerCount());
        if (actionListener == null)
        {
            actionListener = new ApplicationActionRelay(this);
            mainControl.addMenuListener(actionListener);
        }
        // Unlike customListener, the value here is the control info, whose action ID
        // actionPerformed compares with the clicked control's.
        controlListener.put(cbcl, cbci);
    }

    /**
     * 移除cbcl事件
     * @param o
     *            cbcl或者cbci
     */
    public void removeCommandBarControlListener(Object o)
    {
        invoke(this, "removeCommandBarControlListenerImpl", new Class[] { Object.class }, new Object[] { o });
    }
    
    public void removeCommandBarControlListenerImpl(Object o)
    {
        if (controlListener != null)
        {
            // Accepts either the listener, removed by key, or the control info it was registered
            // with.
            if (o instanceof CommandBarControlListener)
            {
                controlListener.remove(o);
            }else if (o instanceof CommandBarControlInfo)
            {
			// Info values are compared by identity on a snapshot of the keys, and only the first
			// listener holding that exact info object is removed.
			Object[] keys = controlListener.keySet().toArray();
				for (int i = 0; i < keys.length; i++) {
					if (controlListener.get(keys[i]) == o) {
						controlListener.remove(keys[i]);
						return;
					}
				}
                
            }

        }
    }

    /** 相应事件，由emo发出 */
    final void actionPerformed(ActionEvent e)
    {
        // Custom-bar listeners run first, and each receives the same event object, so a cancel set
        // by one is seen by the check after it.
        if (customListener != null && customListener.size() != 0)
        {
            CustomBarEvent cbe = new CustomBarEvent(this, e.getSource(), e.getID());

            Iterator iter = customListener.keySet().iterator();
            while (iter.hasNext())
            {
                ((CustomBarListener) iter.next()).menuClicked(cbe);
                // A cancelled event throws a NullPointerException, which ends this dispatch: later
                // custom-bar listeners and all command-bar listeners are skipped, and the
                // exception goes to the caller.
                if (cbe.isCancel())
                {
                    throw new NullPointerException();
                }
            }
        }

        // Command-bar listeners are matched by action ID, so a click reaches only listeners whose
        // control info carries the clicked control's ID.
        if (controlListener != null && controlListener.size() != 0)
        {
            Object controlObj = e.getSource();
            // Both stay -1 when the source is none of the four known kinds, so only a listener
            // whose info has action ID -1 could match.
            int type = -1;
            int id = -1;

            //分派控件种类
            if (controlObj instanceof MenuItemData)
            {
                // The control type is the low four bits of the menu flag; for a flag of 0x21 the
                // type is 1, a button.
                type = ((MenuItemData) controlObj).flag & 0xf;
                id = ((MenuItemData) controlObj).actionID;
            }
            else if (controlObj instanceof EMenuItem)
            {
                // A menu item without menu data leaves type and ID at -1.
                MenuItemData mid = ((EMenuItem) controlObj).menuData;
                if (mid != null)
                {
                    type = mid.flag & 0xf;
                    id = mid.actionID;
                }
            }else if (controlObj instanceof CommandBarControl)
            {
                type = ((CommandBarControl) controlObj).getMCommandBarControl().getMenuType();
                id = ((CommandBarControl) controlObj).getMCommandBarControl().getActionId();

            }else if (controlObj instanceof RibbonControl)
            {
                type = ((RibbonControl) controlObj).getMContorl().getMenuType();
                id = ((RibbonControl) controlObj).getActionID();

            }
            writeLog("AbstractApplication::actionPerformed()::controlType=" + type);
            writeLog("AbstractApplication::actionPerformed()::actionID=" + id);

            // A snapshot of the keys is iterated, so the loop runs over the listeners present when
            // dispatch began.
            Object[] keys = controlListener.keySet().toArray();
            for (int i = 0; i < keys.length; i++)
            {
                Object temp = keys[i];
                
                writeLog("AbstractApplication::actionPerformed()::actionID_list=" + ((CommandBarControlInfo) controlListener.get(temp)).getActionId());

                int cID = ((CommandBarControlInfo) controlListener.get(temp)).getActionId();
                // Every listener whose info has the clicked ID is fired, so several listeners on
                // one control each receive their own event.
                if (cID == id)
                {
                    CommandBarControlEvent cbce = null;
                    // Type 12 is dispatched as a combo-box change, so a listener registered for
                    // such a control must implement CommandBarComboBoxListener or the cast throws.
                    if (type == 12)
                    {
                        cbce = new CommandBarComboBoxEvent(this, controlObj, e.getID());
                        writeLog("fire CommandBarComboBoxEvent change");
                        ((CommandBarComboBoxListener) temp).change((CommandBarComboBoxEvent) cbce);
                    }else if (type == 1 || type == 0)
                    {
                        cbce = new CommandBarButtonEvent(this, controlObj, e.getID());
                        writeLog("fire CommandBarButtonEvent click");
                        ((CommandBarButtonListener) temp).click((CommandBarButtonEvent) cbce);
                    }else
                    {
                        // For any other type an event is built but no listener method is called,
                        // so only the cancel check runs.
                        cbce = new CommandBarControlEvent(this, e.getSource(), e.getID());
                    }
                    if (cbce.isCancel())
                    {
                        throw new NullPointerException();
                    }
                }
            }
        }

    }

    /**
     * 是否在首页看见
     * @return 当首页显示展现时返回true，否则返回false
     */
    public boolean isHomePageVisible()
    {
        return (Boolean)invoke(this, "isHomePageVisibleImpl", null, null);
    }
    
    public boolean isHomePageVisibleImpl()
    {
        return mainControl.getAppControl().isWindowVisible();
    }
    
    /**
     * 设置首页是否可以显示
     * @param visible
     *            是否显示首页标识
     */
    public void setHomePageVisible(boolean visible)
    {
        invoke(this, "setHomePageVisibleImpl", new Class[] { boolean.class }, new Object[] { visible });
    }
    
    public void setHomePageVisibleImpl(boolean visible)
    {
        // The plugin command is issued only when the requested state differs from the current one;
        // asking for the state already shown does nothing.
        if (visible == isHomePageVisible())
        {
            return;
        }
        mainControl.getAppControl().runPluginCommand("pe", 28672);
    }

    /**
     * 设置首页是否可用
     * @param enabaled
     *            是否可用首页标识
     */
    public void setHomePageEnabled(boolean enabaled)
    {
        invoke(this, "setHomePageEnabledImpl", new Class[] { boolean.class }, new Object[] { enabaled });
    }
    
    public void setHomePageEnabledImpl(boolean enabaled)
    {
        // Disabling also hides the home page first, so it never stays visible while disabled.
        if (!enabaled)
        {
            setHomePageVisible(false);
        }
        mainControl.getAppControl().setPopupVisible(enabaled);
    }

    /**
     * 执行指定命令
     * @param actionID
     *            命令ID
     * @param param
     *            参数
     * @return 是否成功
     */
    public boolean actionPerformed(int actionID, int param)
    {

        return (Boolean)invoke(this, "actionPerformedImpl", new Class[] { int.class, int.class }, new Object[] { actionID, param });
    }
    
    public boolean actionPerformedImpl(int actionID, int param)
    {
        // Returns the host's own result for the action and parameter.
        return mainControl.getAppControl().actionPerformed(actionID, param);
    }

    /**
     * emo把所有剪切板上的内容复制到系统剪切板
     */
    public void dataToSysClipboard()
    {
        invoke(this, "dataToSysClipboardImpl", null, null);
    }
    
    public void dataToSysClipboardImpl()
    {
        // Copies the host's clipboard content to the system clipboard, with argument 1 to
        // copyToSystem.
        getMainControl().getAppControl().getClipboard().copyToSystem(1);
    }

    /**
     * 功能区
     * @return RibbonView RibbionComponent
     */
    @Override
    public RibbonView getRibbonView()
    {
        return (RibbonView)invoke(this, "getRibbonViewImpl", null, null);
    }
    
    public RibbonView getRibbonViewImpl()
    {
        // Outside ribbon mode there is no ribbon view and null is returned each time.
        if (!mainControl.ribbonMode)
            return null;
        if (ribbonView == null)
            ribbonView = new RibbonView(this, this, mainControl.getAppControl().getRibbonContainer());
        return ribbonView;
    }

    /**
     * 指定并检验扩展名是否合法
     * @param fileName
     *            文件名
     * @param fileType
     *            文件类型
     * @return 带扩展名的文件名
     */
    public String checkFileName(String fileName, int fileType)
    {
        // Null or blank names give an empty string rather than a path.
        if (fileName == null || fileName.trim().length() == 0)
            return "";
        String thisFileName = fileName;
        String ext = "";
        
        int msFileType = getAppType();
        // The suffix comes from the application type together with the caller's file type.
        ext = Utilities.getFileSuffix(msFileType, fileType);

        // The suffix check ignores case, and a name already ending in the suffix is returned
        // unchanged, without adding the default directory.
        if (fileName.toLowerCase().endsWith(ext.toLowerCase()))
            return fileName;
        String path = "";
        // Both the platform separator and a forward slash count as directory separators, and the
        // later of the two wins.
        int pos = Math.max(thisFileName.lastIndexOf(File.separator), thisFileName.lastIndexOf("/"));
        if (pos != -1)
        {
            thisFileName = fileName.substring(pos + 1);
            path = fileName.substring(0, pos + 1);
        }else
        {
            // A bare name is placed in the default file path of the concrete application.
            path = this.getDefaultFilePath().concat(File.separator);
        }

        // With suffix ".abc": "report" becomes "report.abc", "report." becomes "report.abc", and
        // "report.txt" keeps its own extension unchanged.
        int posDot = thisFileName.lastIndexOf('.');
        if (posDot == -1)
        {
            fileName = path.concat(thisFileName.concat(ext));
        }else if (posDot == thisFileName.length() - 1)
        {
            fileName = path.concat(thisFileName.substring(0, posDot).concat(ext));
        }else
        {
            fileName = path.concat(thisFileName);
        }
        return fileName;
    }

    /**
     * 退出应用程序，无返回值。
     */
    public void quit()
    {
        // When this is the last host instance in browser-plugin mode, the mail slot is closed
        // before shutdown starts.
        if (AppContext2.instances.size() == 1)
        {
            if (isNPAPIMode())
            {
                Applications.closeWinMailSlot();
            }
        }
        // The saved window-tab state is restored while the host is still fully running, before
        // prepareExit.
        restoreOfficeProperty();
        mainControl.prepareExit();

        // The current silent flag is saved and message boxes are silenced, so closing does not pop
        // up dialogs; only the multi-instance path restores the flag.
        boolean showErrorDlg = MessageBox.isSilent();
        MessageBox.setSilent(true);

        writeLog("AbstractApplication::quit()::mainControls.size=" + AppContext2.instances.size());
        // With a single instance the process exits whether or not documents remain, either now or
        // after a delay.
        if (AppContext2.instances.size() == 1)
        {
            if (mainControl.getAppControl().isDelayedExit())
            {
                // A one-shot 500 ms timer hands the exit to ExitApplicationListener, so quit
                // returns first and the exit happens later on the event thread.
                Timer timer = new Timer(500, new ExitApplicationListener(this));
                timer.setRepeats(false);
                timer.start();
            }else
            {
                writeLog("AbstractApplication::exit");
                // Exit order: close the host, remove the plugin temp folder, stop native media,
                // clear the media cache, then end the JVM; the steps before System.exit run only
                // because they come first.
                mainControl.close();
                deleteTempDir();
                NativeMediaServiceMethods.ExitProcess();
                MediaInserter.clearMediaCache();

                System.exit(0);
            }
        }else
        {
            // OLE and plugin state are read before close, because the decision below needs them
            // after this instance is shut.
            boolean b = mainControl.getAppControl().isOle();
            boolean npapiMode = isNPAPIMode();

            writeLog("AbstractApplication::quit()::isOLE=" + b);
            //收拾手中事务，为可以退出做准备
            mainControl.close();

            MessageBox.setSilent(showErrorDlg);

            // For any app mode other than 0 the instance's resources are released and two garbage
            // collections are requested.
            if (AppContext2.appMode != 0)
            {
                mainControl.releaseResources();
                System.gc();
                System.gc();
            }

            writeLog("AbstractApplication::quit()::isNPAPIMode=" + npapiMode);
            // In browser-plugin mode the process is left running for the hosting browser, so no
            // exit check follows.
            if (npapiMode)
            {
                return;
            }

            // Only one thread at a time may run the exit check on this object, which keeps two
            // quits from closing the same instances together.
            synchronized (this) //确保只有一线程在执行此段代码
            {
                // exit stays -1 if there are no instances left to check, and then the process does
                // not end.
                int exit = -1; //-1：未知情况，0：不退出，1：退出，直接结束程序

                // 获取所有控制类
                Vector mcList = AppContext2.instances;

                // When this instance was OLE, any instance still OLE blocks exit; otherwise each
                // instance with documents tries to close its visible binders, and exit is allowed
                // only if every one closes.
                if (b)
                {
                    for (int temp = 0; temp < mcList.size(); temp++)
                    {
                        AppContext2 tempMC = (AppContext2) mcList.get(temp);
                        if (tempMC.getAppControl().isOle())//--------------------------尚存在OLE对象的程序
                        {
                            exit = 0;
                            writeLog("AbstractApplication::quit()::11111::exit=" + exit);
                            break;
                        }

                        // An instance with no documents sets exit to 1 and the loop moves on; the
                        // value left by the last instance checked decides.
                        if (tempMC.getDocumentManager().getCount() != 0)//--------------------------有绑定的控制类，关闭绑定
                        {
                            exit = 1;
                            Vector bookList = tempMC.getDocumentManager().getVisibleBinders();
                            for (int subTemp = 0; subTemp < bookList.size(); subTemp++)
                            {
                                Document2 book = (Document2) bookList.get(subTemp);

                                // One binder refusing to close sets exit to 0 and stops the loop,
                                // leaving other instances open.
                                if (!book.tryClose()) //--------------------------只要有一文档未退出则退出不成功
                                {
                                    exit = 0;
                                    break;
                                }
                            }
                        }else
                        {
                            exit = 1;
                        }
                        writeLog("AbstractApplication::quit()::22222::exit=" + exit);

                        if (exit == 0)
                        {
                            break;
                        }
                    }
                }else
                {
                    // Without OLE no documents are closed here: any instance that still has
                    // documents sets exit to 0 and prevents exit.
                    for (int temp = 0; temp < mcList.size(); temp++)
                    {
                        AppContext2 tempMC = (AppContext2) mcList.get(temp);
                        exit = tempMC.getDocumentManager().getCount() == 0 ? 1 : 0;
                        writeLog("AbstractApplication::quit()::33333::exit=" + exit);

                        if (exit == 0)
                        {
                            break;
                        }

                    }
                }

                writeLog("AbstractApplication::quit()::55555::exit=" + exit);
                // When exit is allowed, every remaining instance is closed, then the same shutdown
                // sequence as the single-instance path runs.
                if (exit == 1)
                {
                    try
                    {
                        for (int temp = 0; temp < mcList.size(); temp++)
                        {
                            AppContext2 tempMC = (AppContext2) mcList.get(temp);

                            tempMC.getAppControl().log("Application::exit", 2);
                            tempMC.close();
                        }
                    }catch (Exception e)
                    {
                        writeLog("AbstractApplication::quit()::Exception=" + e.getMessage());
                        ErrorLog.log(e);
                    }

                    writeLog("AbstractApplication::quit()::66666");
                    deleteTempDir();

                    NativeMediaServiceMethods.ExitProcess();
                    MediaInserter.clearMediaCache();
                    System.exit(0);
                }
                writeLog("AbstractApplication::quit()::end");
            }

        }
    }

    /**
     * 删除临时文件
     */
    final void deleteTempDir()
    {
        try
        {
            // Temp files are only cleaned in browser-plugin mode; other modes leave the folder in
            // place.
            if (isNPAPIMode())
            {
                String pre = DocumentActions.getTempDirName();
                pre = "".equals(pre) ? pre : File.separator + pre;
                if (pre != "")
                {
                    // The folder is the named sub-folder of "Temp" under path 6 of the application
                    // paths.
                    String path = AppPaths.getPath(6) + File.separator + "Temp" + pre;
                    File temp = new File(path);
                    if (temp.exists() && temp.isDirectory())
                    {
                        // Only the folder's direct entries are deleted, each with a log line, and
                        // then the folder itself; File.delete reports failure by return value, so
                        // failures pass silently.
                        File[] files = temp.listFiles();
                        if (files != null)
                        {
                            for (int i = 0; i < files.length; i++)
                            {
                                files[i].delete();
                                writeLog("AbstractApplication::deleteTempDir()::file=" + files[i].getAbsolutePath());
                            }
                        }
                        temp.delete();
                        writeLog("AbstractApplication::deleteTempDir()::TempDir=" + temp.getAbsolutePath());
                    }
                }
            }
        }catch (Exception e)
        {
            // Any exception is logged and swallowed, so quit continues with process exit.
            writeLog("AbstractApplication::deleteTempDir()::Exception=" + e.getMessage());
            ErrorLog.log(e);
        }
    }

    /**
     * 恢复Office的属性
     */
    private void restoreOfficeProperty()
    {
        // The saved tab state is applied only when it is a Boolean; any other value, or none,
        // leaves the tabs as they are.
        Object value = mainControl.getAppControl().getTabStates().get("WindowTabVisible");
        if (value instanceof Boolean)
        {
            setWindowTabVisible(((Boolean) value).booleanValue());
        }
    }

    /**
     * 设置保存不弹出对话框。
     * @param visible
     *            true：保存不弹出对话框，否则为false
     */
    public void setSaveFromStream(boolean visible)
    {
        invoke(this, "setSaveFromStreamImpl", new Class[] { boolean.class }, new Object[] { visible });
    }
    
    public void setSaveFromStreamImpl(boolean visible)
    {
        writeLog("AbstractApplication::setSaveFromStream(" + visible + ")");
        // Turns off the save dialog for saves made while the flag is set.
        mainControl.getOptions().setSaveFromStream(visible);
    }
    
    /**
     * 是否保存不弹出对话框
     */
    public boolean isSaveFromStream()
    {
        return (Boolean)invoke(this, "isSaveFromStreamImpl", null, null);
    }
    
    public boolean isSaveFromStreamImpl()
    {
        return mainControl.getOptions().isSaveFromStream();
    }
    
    /**
     * 刷新java上面的菜单和按钮状态
     */
    public void refreshStatus()
    {
        invoke(this, "refreshStatusImpl", null, null);
    }
    
    public void refreshStatusImpl()
    {
        // Asks the action manager to refresh using the value 1048576.
        getMainControl().getActionManager().refresh(1048576);
    }

    /**
     * 设置Ribbon是否可见。
     * @param visible
     *            true：设置Ribbon可见，否则为false
     */
    public void setRibbonPanelVisible(boolean visible)
    {
        invoke(this, "setRibbonPanelVisibleImpl", new Class[] { boolean.class }, new Object[] { visible });
    }
    
    public void setRibbonPanelVisibleImpl(boolean visible)
    {
        writeLog("AbstractApplication::setRibbonPanelVisible(" + visible + ")");
        mainControl.getAppControl().setRibbonVisible(visible);
    }

    /**
     * 是否显示功能区
     * @return 当显示功能区时返回true，否则返回false
     */
    public boolean isRibbonPanelVisible()
    {
        return (Boolean)invoke(this, "isRibbonPanelVisibleImpl", null, null);
    }
    
    public boolean isRibbonPanelVisibleImpl()
    {
        return mainControl.getAppControl().isRibbonVisible();
    }
    
    /**
     * 当前是否为功能区显示模式
     * 
     */
    public boolean isRibbonView()
    {
        return (Boolean)invoke(this, "isRibbonViewImpl", null, null);
    }
    
    public boolean isRibbonViewImpl()
    {
        return mainControl.ribbonMode;
    }

    /**
     * 调用MethodByNameSite中方法
     * @param site
     *            要调用方法的类
     * @param suite
     *            位于site类型的方法
     * @param parameterTypes
     *            该方法的参数类型列表
     * @param arguments
     *            方法的参数列表
     */
    @Override
    public Object invoke(Object site, String suite, Class[] parameterTypes, Object[] arguments) throws MacroRunException
    {
    	// Defaults used by the short invoke overloads: wait for the result, action ID -1, and run
    	// on the AWT thread when possible.
    	return invoke(site, suite, parameterTypes, arguments, true);
    }
    
    public Object invoke(Object site, String suite, Class[] parameterTypes, Object[] arguments, boolean sync) throws MacroRunException
    {
    	return invoke(site, suite, parameterTypes, arguments, sync, -1, true);
    }
    
    /**
     * 调用MethodByNameSite中方法
     * @param site
     *            要调用方法的类
     * @param suite
     *            位于site类型的方法
     * @param parameterTypes
     *            该方法的参数类型列表
     * @param arguments
     *            方法的参数列表
     * @param sync
     *            是否同步返回, 
     */
    public Object invoke(Object site, String suite, Class[] parameterTypes, Object[] arguments, boolean sync, int actionId) throws MacroRunException
    {
    	return invoke(site, suite, parameterTypes, arguments, sync, actionId, true);
    }
    
    /**
     * 调用MethodByNameSite中方法
     * @param site
     *            要调用方法的类
     * @param suite
     *            位于site类型的方法
     * @param parameterTypes
     *            该方法的参数类型列表
     * @param arguments
     *            方法的参数列表
     * @param sync
     *            是否同步返回, 
     */
    public Object invoke(Object site, String suite, Class[] parameterTypes, Object[] arguments, boolean sync, boolean runInAwtThread) throws MacroRunException
    {
    	return invoke(site, suite, parameterTypes, arguments, sync, -1, runInAwtThread);
    }
    
    @Override
    public Object invoke(Object site, String suite, Class[] parameterTypes, Object[] arguments, boolean sync, int actionId, boolean runInAwtThread) throws MacroRunException
    {
        // A destroyed application never runs the method; null comes back, and callers that cast to
        // Boolean receive nothing to unbox.
        if (isDestory())
        {
            writeLog("the App instance destoryed!");
            return null;
        }

        Object result = null;

        if (site == null)
        {
            writeLog("invoke " + suite + "," + "but the instance is null!");
            return null;
        }

        try
        {
            Frame f = mainControl.getMainFrame();
            // The method runs directly when already on the event thread, during a script callback,
            // when the caller or setInAWTEventQueue disables queuing, or when the frame exists but
            // is hidden.
            if (SwingUtilities.isEventDispatchThread() || isCallBack() || !runInAwtThread || !runInAWTEventQueue || (f != null && !f.isVisible()))
            {
                //直接在当前线程运行
                result = (site.getClass().getMethod(suite, parameterTypes)).invoke(site, arguments);
                if (isDebug()) writeLog(suite + " return: " + result);
            }else
            {
                // When UIConstants.OS is 0 the wait uses the host's native blocking calls instead
                // of a Java lock.
                if (UIConstants.OS == 0)
                {
                    long blocker = 0;
                    RunMethod instance = null;
                    if (sync)//同步需要等待的情况下进入嵌套
                    {
                        // The blocker handle is obtained before posting so the RunMethod built
                        // next already carries it; an asynchronous call keeps it at 0 and skips
                        // the wait.
                        blocker = EMenus.block2(0, 0);
                    }
                    instance = new RunMethod(this, site, suite, parameterTypes, arguments, blocker);
                    
                    SwingUtilities.invokeLater(instance);

                    //等待时启动嵌套
                    if (blocker != 0)
                        EMenus.block2(blocker, 0);

                    result = instance.getResult();
                    if (isDebug()) writeLog(suite + " return: " + result);
                }else if (UIConstants.OS == 1)
                {
                    // When UIConstants.OS is 1, a synchronous call waits on a fresh lock object
                    // handed to the RunMethod.
                    Object lock = null;
                    RunMethod instance = new RunMethod(this, site, suite, parameterTypes, arguments, -1);
                    if (sync)//同步需要等待的情况
                    {
                        lock = new Object();
                        instance.setLock(lock);
                        synchronized (lock)
                        {
                            // The task is posted while this thread holds the lock, so the event
                            // thread cannot notify before wait has started and released the lock.
                            SwingUtilities.invokeLater(instance);
                            lock.wait();
                        }
                    }else
                    {
                        // An asynchronous call reads the result straight after posting, before the
                        // method has necessarily run.
                        SwingUtilities.invokeLater(instance);
                    }
                    result = instance.getResult();
                    if (isDebug()) writeLog(suite + " return: " + result);
                }
            }
            //不同步，直接返回
            if ((result instanceof Class) && !sync)
            {
                String name = ((Class) result).getName();
                if (name.equals("boolean"))
                    return true;
                else if (name.equals("int"))
                    return 0;
                else if (name.equals("float"))
                    return 0.0f;
                else if (name.equals("double"))
                    return 0.0;
                else if (name.equals("String"))
                    return "";
                else if (name.equals("Object"))
                    return null;
            }
            return result;
        }catch (Exception e)
        {
            writeLog(suite + "(" + getMethodStr(arguments) + ") invoke method error: ");
            writeLog(e);
            //invoke执行调用产生异常，恢复界面状态
            mainControl.getAppControl().setMacroRunning(false);
            
            return null;
        }finally
        {
        	// A MacroRunException delivered as the result object is thrown from finally, which
        	// overrides both the normal return and the null from the catch block.
        	if (result instanceof MacroRunException)
        	{
        		throw (MacroRunException)result;
        	}
        }
        
    }

    /**
     * 获取方法的参数字符串
     * @param arguments
     *            宏参数
     * @return String 参数字符串
     */
    final String getMethodStr(Object[] arguments)
    {
        // Arguments are joined with commas using their string form; for 1, "a" and null the result
        // is "1,a,null", and a null array gives "".
        StringBuffer sb = new StringBuffer();
        if (arguments != null)
        {
            for (int i = 0; i < arguments.length; i++)
            {
                sb.append(arguments[i]);
                if (i < arguments.length - 1)
                {
                    sb.append(",");
                }
            }
        }
        return sb.toString();
    }

    /**
     * 检测对象是否有效。
     * @return boolean 若对象有效，则返回true，否则返回false
     */
    public boolean checkObjStatus()
    {
        // Always reports the object as valid.
        return true;
    }

    /**
     * bar上ActionControls名称
     * @return String[] 名称数组
     */
    public abstract String[] getAllMSBarNames();

    public abstract void createBinderHandle(Workbook2 workbook2);

    /**
     * 执行指定函数
     * @param function
     *            函数名
     * @param ptr
     *            指针
     * @return 执行结果
     */
    public abstract int Run(String function, long ptr);

    /**
     * 获取当前调用的默认文件路径。
     * @return 字符串路径
     */
    public abstract String getDefaultFilePath();

    /**
     * 获取调用的APP类型。
     * @return 类别
     */
    public abstract int getAppType();

    /**
     * 为OLE创建预览图片。
     */
    public abstract String createPreviewPicForOle();

    /**
     * 获取指定ID的菜单。
     * @param id
     *            菜单ID
     * @return 菜单的结构体的位置
     */
    public abstract long getMenu(long id, int barType, int noUse);

    public void createRibbonFromXML(String xml, long ptr)
    {
    	// The whole call, including the wait for the event thread, is timed and logged in
    	// milliseconds.
    	long time = System.currentTimeMillis();
        invoke(this, "createRibbonFromXMLImpl", new Class[] { String.class, Long.TYPE }, new Object[] { xml, new Long(ptr) });
        long time2 = System.currentTimeMillis();
        writeLog("AbstractApplication::createRibbonFromXML()::time=" + (time2-time));
    }

    public void createRibbonFromXMLImpl(String xml, long ptr)
    {
        // Any text before the first "<customUI " tag is dropped, so a declaration or preamble
        // ahead of the ribbon markup is ignored.
        if (xml != null && xml.length() > 0)
        {
            int index = xml.indexOf("<customUI ");
            if (index != -1)
            {
                xml = xml.substring(index);
            }
        }

        writeLog("AbstractApplication::createRibbonFromXML(xml=" + xml + ")");
        writeLog("AbstractApplication::createRibbonFromXML(ribbonId=" + ptr + ")");
        // Nothing happens outside ribbon view, for null markup or for a negative ptr.
        if (!this.isRibbonView() || xml == null || ptr < 0) return;

        if ("".equals(xml)) return;

        String key = String.valueOf(ptr);
        // A ptr already holding a successful add-in is ignored, so the same ribbon markup is never
        // built twice.
        if (addinMap.containsKey(key)) return;

        //使用customUI创建一个Add-in
        RibbonAddin ra = new RibbonAddin(this, xml, (int) ptr);
        // The add-in gets the ptr narrowed to an int, while the map key keeps the full long value.
        boolean isSucceed = ra.createUI();
        writeLog("AbstractApplication::createRibbonFromXML()::isSucceed=" + isSucceed);

        //如果创建成功就放入列表
        if (isSucceed)
        {
            addinMap.put(key, ra);
            int comAddinProperty = getComAddinProperty();
            writeLog("AbstractApplication::createRibbonFromXML()::comAddinProperty=" + comAddinProperty);
            // For application type 0, bit 8 of the COMADDIN install property turns on COM add-in
            // support in the host after the first successful add-in.
            if (getAppType() == 0 && (comAddinProperty & 8) == 8)
            {
                ((MainControl) mainControl.getAppControl()).setComAddinEnabled(true);
            }
        }
    }

    public RibbonUI getRibbonUI(String xml, long ptr)
    {
        // Calls the Impl directly on the caller's thread, not through invoke.
        return getRibbonUIImpl(xml, ptr);
    }

    public RibbonUI getRibbonUIImpl(String xml, long ptr)
    {
        writeLog("AbstractApplication::getRibbonUI(xml=" + xml + ")");
        writeLog("AbstractApplication::getRibbonUI(ribbonId=" + ptr + ")");

        RibbonUI ui = null;
        String key = String.valueOf(ptr);
        // An existing RibbonUI for the ptr is reused, but createRibbonAddin still runs with the
        // new markup on every call.
        if (ribbonUiMap.containsKey(key))
        {
            ui = (RibbonUI) ribbonUiMap.get(key);
        }else
        {
            ui = new RibbonUI(this, (int) ptr);
            ribbonUiMap.put(key, ui);
        }
        ui.createRibbonAddin(xml);
        return ui;
    }

    public HashMap getAddinMap()
    {
        return addinMap;
    }

    public HashMap getRibbonUiMap()
    {
        return ribbonUiMap;
    }

    public boolean fireEvent(int event, Workbook2 book)
    {
        return (Boolean)invoke(this, "fireEventImpl", new Class[] { int.class, Workbook2.class }, new Object[] { event, book });
    }
    
    public boolean fireEventImpl(int event, Workbook2 book)
    {
        writeLog("AbstractApplication::fireEventImpl()::id=" + event + ", book " + book);
        // A null book returns false without running any command.
        if (book != null)
        {
            return mainControl.executeCommand(event, (Document2) book);
        }
        return false;
    }

    /**
     * 设置是否在AWTEventQueue运行宏
     * @param inAWTEventQueue
     *            true：设置宏在事件队列中运行，否则为false
     */
    public void setInAWTEventQueue(boolean inAWTEventQueue)
    {
        // Setting false makes every later invoke run on the calling thread, whatever thread that
        // is.
        runInAWTEventQueue = inAWTEventQueue;
    }

    /**
     * 通过宏名获得相对的方法
     * @param book
     *            book
     * @param macro
     *            宏
     * @return 方法名列表
     */
    public Vector getMethodNames(Workbook2 book, String macro)
    {
        // Callers always get a Vector, empty for a null macro name or when the macro manager finds
        // nothing.
        if (macro == null)
        {
            return new Vector();
        }
        Vector list = mainControl.getAppControl().getMacroManager().getMethodNames(book, macro);
        if (list == null)
        {
            return new Vector();
        }
        return list;
    }

    /**
     * 下载url地址指向的文件。
     * @param url
     *            文件的URL地址
     * @param postdata
     *            post数据
     * @param cookie
     *            服务端设置的cookie
     * @param requestProperties
     *            请求属性
     * @param isGeneralHttps
     *            是否 https
     * @return 下载文件的分配地址
     */
    public String downloadFile(String url, String postdata, String cookie, String requestProperties, boolean isGeneralHttps) throws IOException
    {
        writeLog("AbstractApplication::downloadFile(" + url + "," + postdata + ")");
        // The cookie is masked in the log so its value is not written out.
        writeLog("AbstractApplication::downloadFile()::cookie=" + (cookie == null ? null : "******"));
        writeLog("AbstractApplication::downloadFile()::requestProperties=" + requestProperties);
        writeLog("AbstractApplication::downloadFile()::isGeneralHttps=" + isGeneralHttps);

        // This overload encodes the URL's path and query first; the two-argument overload passes
        // the URL unchanged.
        url = encodeParam(url);
        String path = DocumentActions.downloadWithOptions(url, false, postdata, cookie, requestProperties, isGeneralHttps);
        writeLog("AbstractApplication::downloadFile()::path=" + path);
        return path;
    }

    /**
     * 下载url地址指向的文件。
     * @param url
     *            文件的URL地址
     * @param postdata
     *            post数据
     * @return 下载文件的分配地址
     */
    public String downloadFile(String url, String postdata) throws IOException
    {
        writeLog("AbstractApplication::downloadFile(" + url + ")");
        String path = DocumentActions.download(url, false, postdata);
        writeLog("AbstractApplication::downloadFile()::path=" + path);
        return path;
    }

    /**
     * 获取临时文件目录。
     * @return 目录
     */
    public String getTempPath()
    {
        // When UIConstants.OS is 0 the JVM temp directory is returned as is; otherwise path 6 of
        // the application paths with a trailing separator.
        if (UIConstants.OS == 0)
        {
            return System.getProperty("java.io.tmpdir");
        }
        return AppPaths.getPath(6) + File.separator;
    }

    /**
     * Paints a component into a PNG file in the folder dir, for an OLE host's preview.
     * @return the file's path, or null when the component has no size or the file can't be written
     */
    protected static String writePreview(java.awt.Component c, String dir)
    {
        // A null or zero-sized component has nothing to paint, so no file is written.
        if (c == null || c.getWidth() <= 0 || c.getHeight() <= 0)
        {
            return null;
        }
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(c.getWidth(), c.getHeight(),
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        // The component paints itself into an RGB image of its current size, so the preview
        // matches what is on screen now.
        c.paint(g);
        g.dispose();
        // Naming by the current millisecond gives each preview its own file, though two in the
        // same millisecond share a name.
        File file = new File(dir, "olepreview" + System.currentTimeMillis() + ".png");
        try
        {
            javax.imageio.ImageIO.write(image, "png", file);
        }
        catch (IOException e)
        {
            ErrorLog.log(e);
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * 上传文件，返回服务端响应。
     * @param uploadUrl
     *            上传URL地址
     * @param file
     *            上传文件路径
     * @param cookie
     *            服务端设置的cookie
     * @param pathAndMD5
     *            请求属性
     * @param isGeneralHttps
     *            是否 https
     * @return 服务端响应
     */
    public String uploadFile(String uploadUrl, String file, String cookie, String pathAndMD5, boolean isGeneralHttps)
    {
        writeLog("AbstractApplication::uploadFile(" + uploadUrl + "," + file + ")");
        // The cookie is masked in the log as in downloadFile.
        writeLog("AbstractApplication::uploadFile()::cookie=" + (cookie == null ? null : "******"));
        writeLog("AbstractApplication::uploadFile()::requestProperties=" + pathAndMD5);
        writeLog("AbstractApplication::uploadFile()::isGeneralHttps=" + isGeneralHttps);
        // The transfer and the server response come from the upload utility; this method only logs
        // around it.
        String result = Utilities.uploadForGmssl(uploadUrl, file, cookie, pathAndMD5, isGeneralHttps);
        writeLog("AbstractApplication::uploadFile()::result=" + result);
        return result;
    }

    /**
     * 上传文件，返回服务端响应。
     * @param uploadUrl
     *            上传URL地址
     * @param file
     *            上传文件路径
     * @return 服务端响应
     */
    public String uploadFile(String uploadUrl, String file)
    {
        writeLog("AbstractApplication::uploadFile(" + uploadUrl + "," + file + ")");
        String result = Utilities.uploadForGmssl(uploadUrl, file);
        writeLog("AbstractApplication::uploadFile()::result=" + result);
        return result;
    }

    /**
     * 日志记录开关（空实现）。
     * @param flush
     *            实时写日志：true-实时，false-不实时
     * @param debug
     *            日志输出到debugview：true-输出，false-不输出
     */
    public void enableLog(boolean flush, boolean debug)
    {
    }

    /**
     * 耗时记录开关（空实现）。
     * @param enable
     *            true-开启，false-关闭
     */
    public void enableTimeConsumerRecord(boolean enable)
    {
    }

    /**
     * 读取运行日志记录（空实现）
     * @param count
     * 			调用次数
     * @return Object 日志记录
     */
    public Object readog(int count)
    {
        // Always returns an empty string whatever the count.
        return "";
    }

    /**
     * 读取耗时记录（空实现）
     * @param count
     * 			参数
     * @return Object 日志信息
     */
    public Object readTimeConsumerRecord(int count)
    {
        return "";
    }
    
    /**
     * 返回安装iSignatureOffice插件的版本
     * 
     * @return int <br>未安装:0 <br>版本为 iSignatureOffice360:1 <br>版本 为 iSignatureOfficeAddin:2 <br>安装两种版本为 :3
     */
    public int getSignatureOfficeVersion()
    {
        try
        {
            // The result is computed once; -1 means not yet known, and any later call returns the
            // stored value.
            if (signatureOfficeVersion != -1)
            {
                return signatureOfficeVersion;
            }
            String iSignatureOffice = null;
            String iSignatureOfficed = null;
            //读取iSignatureOffice360插注册表 中的FriendlyName
            iSignatureOffice = ENativeMethods.readKey(2, "SOFTWARE\\Microsoft\\Office\\Word\\Addins\\iSignatureOffice360.AddIn",
                    "FriendlyName", 1);
            //读取iSignatureOfficeAddin插注册表 中的FriendlyName
            iSignatureOfficed = ENativeMethods.readKey(2, "SOFTWARE\\Microsoft\\Office\\Word\\Addins\\iSignatureOfficeAddin.OfficeAddin",
                    "FriendlyName", 1);
            // Two add-in registry keys are read: only the first present gives 1, only the second
            // gives 2, both give 3 and neither gives 0.
            if (iSignatureOffice != null && iSignatureOfficed == null)
            {
                //如果只安装iSignatureOffice360
                signatureOfficeVersion = 1;
            }else if (iSignatureOffice == null && iSignatureOfficed != null)
            {
                //如果只安装iSignatureOfficeAddin
                signatureOfficeVersion = 2;
            }else if (iSignatureOffice != null && iSignatureOfficed != null)
            {
                //如果两种版本都安装
                signatureOfficeVersion = 3;
            }else if (iSignatureOffice == null && iSignatureOfficed == null)
            {
                signatureOfficeVersion = 0;
            }
        }catch (Exception e)
        {
            // After an exception the field stays -1, so the next call reads the registry again.
            writeLog(e);
        }
        return signatureOfficeVersion;
    }

    public boolean hasSignatureCtrlV8()
    {
        boolean ret = false;
        // The class ID is resolved to a ProgID, and the control counts as present only when that
        // ProgID matches exactly.
        String ProgID = ENativeMethods.getProgIDFromCLSID("{E531053D-0904-4D26-ABF3-6E07DD308AB0}");
        if (ProgID != null && "iSignatureOffice.SignatureCtrl".equals(ProgID))
        {
            ret = true;
        }
        return ret;
    }

    //标记调用
    public synchronized static void setCallBack(boolean b)
    {
        // Synchronized on the class when writing, while isCallBack reads the static field without
        // locking.
        callBack = b;
    }

    //标记调用
    private static boolean isCallBack()
    {
        // While this is true, invoke runs every method directly on the calling thread.
        return callBack;
    }

    /**
     * 设置对话框是否置顶
     * @param alwaysOnTop
     *            是否置顶
     */
    public void setDialogAlwaysOnTop(boolean alwaysOnTop)
    {
        invoke(this, "setDialogAlwaysOnTopImpl", new Class[] { boolean.class }, new Object[] { alwaysOnTop });
    }
    
    public void setDialogAlwaysOnTopImpl(boolean alwaysOnTop)
    {
        mainControl.getOptions().setDialogAlwaysOnTop(alwaysOnTop);
    }

    /**
     * 判断对话框是否置顶
     * @return 对话框置顶时返回true
     */
    public boolean isDialogAlwaysOnTop()
    {
        // The Impl name differs from the public name, so the two strings must stay in step with
        // isAlwaysOnTopForDialogImpl.
        Object rtnObj = invoke(this, "isAlwaysOnTopForDialogImpl", null, null);
        if (rtnObj instanceof Boolean)
            return ((Boolean) rtnObj).booleanValue();
        return false;
    }
    
    public boolean isAlwaysOnTopForDialogImpl() 
    {
        return mainControl.getOptions().isDialogAlwaysOnTop();
    }

    /**
     * 初始化全屏bar
     */
    public void initFullScreenBar()
    {
        invoke(this, "initFullScreenBarImpl", null, null);
    }
    
    public void initFullScreenBarImpl()
    {
        // The bar is created once with type 0 and kept; later calls do nothing.
        if (fullScreen == null) fullScreen = new FullScreen(this, 0);
    }

    /**
     * 获取全屏 的形式flg=0（浮动） flg=1（非浮动）
     * @return 全屏形式
     */
    public int getFullScreentType()
    {
        Object rtnObj = invoke(this, "getFullScreentTypeImpl", null, null);
        if (rtnObj instanceof Integer)
            return ((Integer) rtnObj).intValue();
        return 0;
    }
    
    public int getFullScreentTypeImpl()
    {
        // Type 0 is reported when no bar exists yet.
        if (fullScreen != null) return fullScreen.getType();
        
        return 0;
    }

    /**
     * 设置全屏显示文档
     * @param fullScreen 全屏标记
     */
    public void setFullScreen(boolean fullScreen)
    {
        invoke(this, "setFullScreenImpl", new Class[] { boolean.class }, new Object[] { fullScreen });
    }
    
    public void setFullScreenImpl(boolean fullScreen)
    {
        writeLog("AbstractApplication::setFullScreen(" + fullScreen + ")");
        // Full screen from this method always uses type 0, so an existing bar of type 1 is
        // replaced.
        setFullScreenVisible(0,fullScreen);
    }
    /**
     * 是否是全屏显示
     * @return 全屏显示时返回true
     */
    public boolean isFullScreen()
    {
        Object rtnObj = invoke(this, "isFullScreenImpl", null, null);
        if (rtnObj instanceof Boolean)
            return ((Boolean) rtnObj).booleanValue();
        return false;
    }
    
    public boolean isFullScreenImpl()
    {
        writeLog("AbstractApplication::isFullScreen()");
        if (fullScreen != null)
        {
            return fullScreen.isFullScreen();
        }
        return false;
    }
    
    /**
     * 显示全屏Bar
     * @param type
     *        <br/>0 浮动 <br/>1 不是浮动
     * @param b
     *        是否显示
     */
    public void setFullScreenVisible(int type,boolean b)
    {
    	invoke(this, "setFullScreenVisibleImpl",	new Class[] { Integer.TYPE, Boolean.TYPE }, new Object[] { type, b });
    }
    
    public void setFullScreenVisibleImpl(int type, boolean b)
    {
        writeLog("AbstractApplication::setFullScreenVisible(" + type + "," + b + ")");
        writeLog("AbstractApplication::setFullScreenVisible()::isEventDispatchThread=" + SwingUtilities.isEventDispatchThread());
        // A bar of a different type is disposed and rebuilt below, so only one full-screen bar
        // exists at a time.
        if (fullScreen != null && fullScreen.getType() != type)
        {//如果全屏类型不同
            fullScreen.dispose();
            fullScreen = null;
        }else if (fullScreen != null && fullScreen.getType() == type)
        {//如果类型相同
            // This local shadows the field, so the field is written below as this.fullScreen.
            boolean fullScreen = this.fullScreen.isFullScreen();
            // Asking for full screen while already in it only shows the frame and brings it to the
            // front and focus.
            if (fullScreen && b)
            {//如果当前已经是全屏状态 直接将Frame提前
                Frame mf = this.fullScreen.getFrame();
                if (mf != null)
                {
                    if (!mf.isVisible())
                        mf.setVisible(true);
                    mf.toFront();
                    mf.requestFocus();
                    return;
                }else
                {
                    // If the bar has no frame it is thrown away and recreated with the same type.
                    this.fullScreen.dispose();
                    this.fullScreen = null;
                }
            }else if (!fullScreen && !b)
            {
                return;
            }
        }
        if (this.fullScreen == null)
        {
            // Only types 0 and 1 are built; any other type returns without changing the display.
            if (type == 0)
                this.fullScreen = new FullScreen(this, 0);
            else if (type == 1)
                this.fullScreen = new FullScreen(this, 1);
            else
                return;
        }
        this.fullScreen.setFullScreenVisible(b);
    }

    /**
     * 当前 Toolbar是否可见
     * @param toolbar
     *        工具栏
     * @return 可见时返回true
     */
    public boolean isToolbarVisible(int toolbar)
    {
        Object rtnObj = invoke(this, "isToolbarVisibleImpl", new Class[] { int.class }, new Object[] { toolbar });
        if (rtnObj instanceof Boolean)
            return ((Boolean) rtnObj).booleanValue();
        return false;
    }
    
    public boolean isToolbarVisibleImpl(int toolbar)
    {
        writeLog("AbstractApplication::isToolbarVisible(" + toolbar + ")");
        // Reads the host's toolbar manager field directly; no validity check is made before
        // asking.
        ToolBarManager mgr = mainControl.toolBars;
        return mgr.isVisible(toolbar);
    }
    
    /**
     * 设置 Toolbar是否可见
     * @param toolbar
     *        工具栏
     * @param b
     *        是否可见
     */
    public void setToolbarVisible(int toolbar, boolean b)
    {
        invoke(this, "setToolbarVisibleImpl", new Class[] { Integer.TYPE, Boolean.TYPE }, new Object[] { toolbar, b });
    }
    
    public void setToolbarVisibleImpl(int toolbar, boolean b)
    {
        writeLog("AbstractApplication::setToolbarVisible(" + toolbar + "," + b + ")");
        ToolBarManager mgr = mainControl.toolBars;
        // Toolbar numbers the manager rejects are ignored.
        if (!mgr.isValid(toolbar)) return;
        if (mgr.isEnabled(toolbar))
        {
        	// Toolbar 100 is handled as toolbar 0, and the docking call below also receives 0.
        	if (toolbar == 100)
        	{
        		toolbar = 0;
        	}
            mgr.setVisible(toolbar, b);
        }
        // When showing a toolbar in app mode 1 it is also docked, even if the enabled check above
        // skipped setVisible.
        if (b && AppContext2.appMode == 1)
        {
            mgr.setDock(toolbar);
        }
    }

    /**
     *  设置主窗口状态标志<br/> 0= minimize 最小化<br/> 1= restore 还原<br/> 2= maximize 最大化
     */
    public void setMainFrameStatus(int status)
    {
        invoke(this, "setMainFrameStatusImpl", new Class[] { Integer.TYPE }, new Object[] { status });
    }
    
    public void setMainFrameStatusImpl(int status)
    {
        writeLog("AbstractApplication::setMainFrameStatus(" + status + ")");
        // Values outside 0 to 2 throw a MacroRunException, which invoke passes on to the caller.
        if (status > 2 || status < 0)
            throw new MacroRunException("输入参数不符合范围，请重新输入");
        // Status 2 maps to MAXIMIZED_BOTH; 0 and 1 are passed as they are as the frame's extended
        // state.
        if (status == 2) // maximize this frame
        {
            mainControl.getMainFrame().setExtendedState(Frame.MAXIMIZED_BOTH);
        }else
        {
            mainControl.getMainFrame().setExtendedState(status);
        }
    }

    /**
     * 设置 MainFame
     * @param frame 主对话框
     */
    public void setMainframe(Frame frame)
    {
        invoke(this, "setMainframeImpl", new Class[] { Frame.class }, new Object[] { frame });
    }
    
    public void setMainframeImpl(Frame frame)
    {
        writeLog("AbstractApplication::setMainframe(" + frame + ")");
        if (frame == null) return;
        
        // The frame is attached only when bit 0x800 is set in the host's panel flags; otherwise
        // the call is ignored.
        if ((mainControl.panelFlags & 0x800) != 0)
        {
            mainControl.attachFrame(frame, null, 1, 0);
        }
    }

    /** 获取文档ViewType */
    public int getViewType()
    {
        Object rtnObj = invoke(this, "getViewTypeImpl", null, null);
        if (rtnObj instanceof Integer)
            return ((Integer) rtnObj).intValue();
        // 2 is also the value when invoke returns nothing.
        return 2;
    }
    
    public int getViewTypeImpl()
    {
        writeLog("AbstractApplication::getViewType");
        int viewType = 2;
        // Ribbon mode gives 2 and any other mode gives 1.
        if (mainControl.ribbonMode)
            viewType = 2;
        else
            viewType = 1;

        return viewType;
    }

    public CommonPluginObject getCommonPluginObject()
    {
        return (CommonPluginObject) invoke(this, "getCommonPluginObjectImpl", null, null);
    }
    
    public CommonPluginObject getCommonPluginObjectImpl()
    {
        // Created once, but every call also turns off plugin dialogs and turns on plugin mode, so
        // any plugin-facade method below switches those options.
        if (cPluginObject == null)
        {
            cPluginObject = new CommonPluginObject(this, this);
        }
        this.getMainControl().getOptions().setPluginDialogs(false);
        this.getMainControl().getOptions().setPluginMode(true);
        return cPluginObject;
    }

    public String getPluginVersion()
    {
        return (String)invoke(this, "getPluginVersionImpl", null, null);
    }
    
    public String getPluginVersionImpl()
    {
        writeLog("AbstractApplication::getPluginVersion()");
        // Goes through getCommonPluginObject, so the plugin options are set as a side effect of
        // asking for the version.
        return getCommonPluginObject().getPluginVersion();
    }

    /**
     * 新建文档。
     * @param documentType
     *            文档类型
     * @return true-成功，false-失败
     */
    public boolean createDocument(String documentType)
    {
        return (Boolean) invoke(this, "createDocumentImpl", new Class[] { String.class }, new Object[] { documentType });
    }
    
    public boolean createDocumentImpl(String documentType)
    {
        writeLog("AbstractApplication::createDocument(" + documentType + ")");
        return getCommonPluginObject().createDocument(documentType);
    }

    /**
     * 打开本地文档。
     * @param documentPath
     *            文档路径
     * @param enable
     *            保护功能是否可用
     * @return true-成功，false-失败
     */
    public boolean openDocument(String documentPath, boolean enable)
    {
        return (Boolean)invoke(this, "openDocumentImpl", new Class[] { String.class, Boolean.TYPE }, new Object[] { documentPath, enable });
    }
    
    public boolean openDocumentImpl(String documentPath, boolean enable)
    {
        writeLog("AbstractApplication::openDocument(" + documentPath + "," + enable + ")");
        return getCommonPluginObject().openDocument(documentPath, enable);
    }

    /**
     * 设置保护是否可用。
     * @param enable
     *            设置保护是否可用
     * @return true-成功，false-失败
     */
    public boolean enableProtect(boolean enable)
    {
        return (Boolean)invoke(this, "enableProtectImpl", new Class[] { Boolean.TYPE }, new Object[] { enable });
    }
    
    public boolean enableProtectImpl(boolean enable)
    {
        return getCommonPluginObject().enableProtect(enable);
    }

    /**
     * 打开服务端文档。
     * @param documentURL
     *            文档路径URL
     * @param enable
     *            保护功能是否可用
     * @param postData
     *            post传输的数据
     * @param cookie
     *            服务端设置的cookie
     * @param requestProperties
     *            请求属性
     * @param isGeneralHttps
     *            是否 https
     * @return true-成功，false-失败
     */
    public boolean openDocumentRemote(String documentURL, boolean enable, String postData, String cookie, String requestProperties, boolean isGeneralHttps)
    {
        // The boolean arguments are boxed here and unboxed by reflection to match Boolean.TYPE in
        // the Impl signature.
        return (Boolean)invoke(this, "openDocumentRemoteImpl", new Class[] { String.class, Boolean.TYPE, String.class, String.class, String.class, Boolean.TYPE }, new Object[] { documentURL,
                new Boolean(enable), postData, cookie, requestProperties, new Boolean(isGeneralHttps) });
    }
    
    public boolean openDocumentRemoteImpl(String documentURL, boolean enable, String postData, String cookie, String requestProperties, boolean isGeneralHttps)
    {
        writeLog("AbstractApplication::openDocumentRemote(" + documentURL + "," + enable + "," + postData + ")");
        writeLog("AbstractApplication::openDocumentRemote()::cookie=" + (cookie == null ? null : "******"));
        writeLog("AbstractApplication::openDocumentRemote()::requestProperties=" + requestProperties);
        writeLog("AbstractApplication::openDocumentRemote()::isGeneralHttps=" + isGeneralHttps);
        return getCommonPluginObject().openDocumentRemote(documentURL, enable, postData, cookie, requestProperties, isGeneralHttps);
    }

    /**
     * 打开服务端文档。
     * @param documentURL
     *            文档路径URL
     * @param enable
     *            保护功能是否可用
     * @param postData
     *            post传输的数据
     * @return true-成功，false-失败
     */
    public boolean openDocumentRemote(String documentURL, boolean enable, String postData)
    {
        return (Boolean)invoke(this, "openDocumentRemoteImpl", new Class[] { String.class, Boolean.TYPE, String.class },
                new Object[] { documentURL, enable, postData });
    }

    /**
     * 打开服务端文档，不传post数据。
     * @param documentURL
     *            文档路径URL
     * @param enable
     *            保护功能是否可用
     * @return true-成功，false-失败
     */
    public boolean openDocumentRemote(String documentURL, boolean enable)
    {
        // The third value stays null, so this overload calls the three-argument Impl with no post
        // data.
        Class[] types = { String.class, Boolean.TYPE, String.class };
        Object[] values = new Object[3];
        values[0] = documentURL;
        values[1] = enable;
        return (Boolean)invoke(this, "openDocumentRemoteImpl", types, values);
    }
    
    public boolean openDocumentRemoteImpl(String documentURL, boolean enable, String postData)
    {
        writeLog("AbstractApplication::openDocumentRemote(" + documentURL + "," + enable + ")");
        return getCommonPluginObject().openDocumentRemote(documentURL, enable, postData);
    }

    /**
     * 文档另存为。
     * @param saveAsPath
     *            存储路径
     * @return true-成功，false-失败
     */
    public boolean saveAs(String saveAsPath)
    {
        return (Boolean)invoke(this, "saveAsImpl", new Class[] { String.class }, new Object[] { saveAsPath });
    }
    
    public boolean saveAsImpl(String saveAsPath)
    {
        writeLog("AbstractApplication::saveAs(" + saveAsPath + ")");
        return getCommonPluginObject().saveAs(saveAsPath);
    }

    /**
     * 保存文档到url地址。
     * @param url
     *            文件的URL地址
     * @param fileName
     *            文件名
     * @param paramStr
     *            参数字符串
     * @param cookie
     *            服务端设置的cookie
     * @return 结果
     */
    public Object saveURL(String url, String fileName, String paramStr, String cookie)
    {
        return invoke(this, "saveURLImpl", new Class[] { String.class, String.class, String.class, String.class }, new Object[] { url, fileName,
                paramStr, cookie });
    }
    
    public Object saveURLImpl(String url, String fileName, String paramStr, String cookie)
    {
        writeLog("AbstractApplication::saveURL(" + url + "," + fileName + ")");
        writeLog("AbstractApplication::saveURL()::cookie=" + (cookie == null ? null : "******"));
        writeLog("AbstractApplication::saveURL()::requestProperties=" + paramStr);

        return getCommonPluginObject().saveURL(url, fileName, paramStr, cookie);
    }

    /**
     * 保存文档到url地址。
     * @param url
     *            文件的URL地址
     * @param fileName
     *            文件名
     * @return 是否成功
     */
    public boolean saveURL(String url, String fileName)
    {
        return (Boolean)invoke(this, "saveURLImpl", new Class[] { String.class, String.class },
                new Object[] { url, fileName });
    }
    
    public boolean saveURLImpl(String fileUrl, String fileName)
    {
        writeLog("AbstractApplication::saveURL(" + fileUrl + "," + fileName + ")");
        return getCommonPluginObject().saveURL(fileUrl, fileName);
    }

    /**
     * 打印当前文档。
     * @return 是否成功
     */
    public boolean print()
    {
        return (Boolean) invoke(this, "printImpl", null, null);
    }
    
    public boolean printImpl()
    {
        writeLog("AbstractApplication::print()");
        return getCommonPluginObject().print();
    }

    /**
     * 关闭当前文档。
     * @return 是否成功
     */
    public boolean close()
    {
        // In browser-plugin mode the close is posted without waiting, so the Boolean may be a
        // placeholder rather than the close result.
        return (Boolean) invoke(this, "closeIpml", null, null, !isNPAPIMode());
    }
    
    public boolean closeIpml()
    {
        writeLog("AbstractApplication::close()");
        return getCommonPluginObject().close();
    }

    /**
     * 用于控制通用文档工具栏的显示。
     * @param isVisible
     *            是否显示
     * @return 是否成功
     */
    public boolean setToolbarAllVisible(boolean isVisible)
    {
        return (Boolean)invoke(this, "setToolbarAllVisibleImpl", new Class[] { Boolean.TYPE }, new Object[] { isVisible });
    }
    
    public boolean setToolbarAllVisibleImpl(boolean isVisible)
    {
        return getCommonPluginObject().setToolbarAllVisible(isVisible);
    }

    /**
     * 用于控制复制的使能。
     * @param isEnabled
     *            复制使能
     * @return 是否成功
     */
    public boolean enableCopy(boolean isEnabled)
    {
        return (Boolean)invoke(this, "enableCopyImpl", new Class[] { Boolean.TYPE }, new Object[] { isEnabled });
    }
    
    public boolean enableCopyImpl(boolean isEnabled)
    {
        return getCommonPluginObject().enableCopy(isEnabled);
    }

    /**
     * 用于控制剪切的使能。
     * @param isEnabled
     *            剪切使能
     * @return 是否成功
     */
    public boolean enableCut(boolean isEnabled)
    {
        return (Boolean)invoke(this, "enableCutImpl", new Class[] { Boolean.TYPE }, new Object[] { isEnabled });
    }
    
    public boolean enableCutImpl(boolean isEnabled)
    {
        return getCommonPluginObject().enableCut(isEnabled);
    }

    /**
     * 设置指定元素是否可用。
     * @param index
     *            元素
     * @param isEnable
     *            是否可用
     */
    public void setCompositeEnable(String index, boolean isEnable)
    {
        invoke(this, "setCompositeEnableImpl", new Class[] { String.class, Boolean.TYPE }, new Object[] { index, isEnable });
    }
    
    public void setCompositeEnableImpl(String index, boolean isEnable)
    {
        getCommonPluginObject().setCompositeEnable(index, isEnable);
    }

    /**
     * 用于设置配置信息。
     * @param key
     *            配置关键字
     * @param value
     *            设置的值
     */
    public void setMetaData(String key, String value)
    {
        invoke(this, "setMetaDataImpl", new Class[] { String.class, String.class }, new Object[] { key, value });
    }
    
    public void setMetaDataImpl(String key, String value)
    {
        getCommonPluginObject().setMetaData(key, value);
    }

    /**
     * 用于获取配置信息。
     * @param key
     *            配置关键字
     * @return 配置值
     */
    public String getMetaData(String key)
    {
        return (String)invoke(this, "getMetaDataImpl", new Class[] { String.class }, new Object[] { key });
    }
    
    public String getMetaDataImpl(String key)
    {
        return getCommonPluginObject().getMetaData(key);
    }

    /**
     * 用于在光标位置插入图片。
     * @param path
     *            插入图片的路径
     * @param x
     *            图片的宽
     * @param y
     *            图片的高
     * @param position
     *            图片的位置
     * @param imode
     *            图片的模式
     * @return true-成功，false-失败
     */
    public boolean insertPicture(String path, int x, int y, int position, int imode)
    {
        return (Boolean)invoke(this, "insertPictureImpl", new Class[] { String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE },
                new Object[] { path, new Integer(x), new Integer(y), new Integer(position), new Integer(imode) });
    }
    
    public boolean insertPictureImpl(String path, int x, int y, int position, int imode)
    {
        return getCommonPluginObject().insertPicture(path, x, y, position, imode);
    }

    /**
     * 用于设置字号。
     * @param size
     *            字体大小
     * @return true-成功，false-失败
     */
    public boolean setFontSize(double size)
    {
        return (Boolean)invoke(this, "setFontSizeImpl", new Class[] { Double.TYPE }, new Object[] { new Double(size) });
    }
    
    public boolean setFontSizeImpl(double size)
    {
        return getCommonPluginObject().setFontSize(size);
    }

    /**
     * 用于切换浮动全屏显示。
     * @return true-成功，false-失败
     */
    public boolean fullScreen()
    {
        return (Boolean) invoke(this, "fullScreenImpl", null, null);
    }
    
    public boolean fullScreenImpl()
    {
        // Toggles the type-0 full-screen state and reports true even when no change took place.
        boolean bool = false;
        if (fullScreen != null)
        {
            bool = fullScreen.isFullScreen();
        }
        setFullScreen(!bool);
        return true;
    }

    /**
     * 判断当前是否为NPAPI
     * @return 当前且仅当在浏览器插件方式下使用返回 true
     */
    public boolean isNPAPIMode()
    {
        // Only plugin type 1 counts as browser-plugin mode.
        int pluginType = this.getMainControl().getAppControl().getPluginType();
        //如果是浏览器插件方式
        if (pluginType == 1)
        {
            return true;
        }
        return false;
    }

    /**
     * 获取宏定义处理接口常量
     * @return ToolKit
     */
    public ToolKit getToolKit()
    {
        // Returns the stored ToolKit when one has been set, otherwise a freshly built one.
        if (toolKit == null)
        {
            return new ToolKit(this, this);
        }else
        {
            return toolKit;
        }
    }

    /**
     * 触发pop菜单的actionPerformed
     * @param source 事件源
     */
    public void actionMenuPerformed(Object source)
    {
        // The event is sent only when the host has menu listeners, and any Throwable from dispatch
        // is dropped silently.
        if (mainControl.getMenuListenerCount() != 0)
        {
            try
            {
                ActionEvent ae = new ActionEvent(source, -1, "");
                mainControl.dispatchEvent(ae);
            }catch (Throwable e)
            {
            }
        }

    }

    /**
     * 对http、https、ftp地址的路径和参数进行编码。
     * @param params 需要编码的地址
     * @return String 编码后的地址
     */
    public String encodeParam(String params)
    {
        try
        {
            writeLog("AbstractApplication::encodeParam(" + params + ")");
            // Null and empty input come back unchanged, as does an existing local file path.
            if (params == null || params.equals(""))
            {
                return params;
            }
            File urlFile = new File(params);
            if (urlFile != null && urlFile.exists())
            {
                return params;
            }

            String url = params.toUpperCase();
            boolean isHttp = false;
            // Only http, https and ftp addresses are rewritten, checked case-insensitively; other
            // strings are returned as given.
            if (url.startsWith("HTTP:") || url.startsWith("HTTPS:") || url.startsWith("FTP:"))
            {
                isHttp = true;
            }

            if (!isHttp)
            {
                return params;
            }

            // The address is decoded first, so already-escaped input is not escaped twice by the
            // encoding below.
            params = URLDecoder.decode(params, "utf-8");

            URL urlTemp = new URL(params);

            String path = urlTemp.getPath();
            String query = urlTemp.getQuery();
            String param = query == null ? "" : query;

            // The prefix runs up to and including the path's leading slash.
            String beforePath = params.substring(0, params.indexOf(path) + 1);

            StringBuffer buffer = new StringBuffer();

            // Each path segment is URL-encoded on its own; a path "/a b/c;x=1" becomes "a+b/c;x=1"
            // after the prefix.
            String[] urlPaths = path.substring(1).split("/");
            for (int i = 0; i < urlPaths.length; i++)
            {
                if (i != 0)
                {
                    buffer.append("/");
                }

                if (i == urlPaths.length - 1)
                {
                    // In the last segment, parameters after ";" are encoded on each side of "=" so
                    // the separators stay literal.
                    String[] pathParam = urlPaths[i].split(";");
                    for (int j = 0; j < pathParam.length; j++)
                    {
                        if (j != 0)
                        {
                            buffer.append(";");
                        }
                        String[] paramInfo = pathParam[j].split("=");
                        if (paramInfo.length == 2)
                        {
                            buffer.append(URLEncoder.encode(paramInfo[0], "utf-8"));
                            buffer.append("=");
                            buffer.append(URLEncoder.encode(paramInfo[1], "utf-8"));
                        }else
                        {
                            buffer.append(URLEncoder.encode(pathParam[j], "utf-8"));
                        }
                    }
                }else
                {
                    buffer.append(URLEncoder.encode(urlPaths[i], "utf-8"));
                }

            }
            String newPath = beforePath + buffer.toString();

            String newParam = param;
            // Queries with "=" are encoded per pair; a query without one is encoded as a single
            // value.
            if (!"".equals(param))
            {
                if (newParam.indexOf("=") != -1)
                {
                    StringBuffer pBuffer = new StringBuffer();

                    String[] paramArr = newParam.split("&");
                    for (int i = 0; i < paramArr.length; i++)
                    {
                        if (i != 0)
                        {
                            pBuffer.append("&");
                        }
                        String[] eachParam = paramArr[i].split("=");
                        int len = eachParam.length;
                        //对于以"="结尾的参数值，split会丢掉末尾的"="
                        if (len == 2 && paramArr[i].endsWith("=" + eachParam[1] + "="))
                        {
                            //补回末尾的"="号
                            eachParam[1] = eachParam[1] + "=";
                        }
                        pBuffer.append(URLEncoder.encode(eachParam[0], "utf-8"));
                        pBuffer.append("=");

                        if (eachParam.length > 1)
                        {
                            // Slashes inside a value stay literal while each piece between them is
                            // encoded; "v/w/" is written back as "v/w/".
                            String[] directs = eachParam[1].split("/");

                            for (int directsi = 0; directsi < directs.length; directsi++)
                            {
                                if (directsi != 0)
                                {
                                    pBuffer.append("/");
                                }
                                pBuffer.append(URLEncoder.encode(directs[directsi], "utf-8"));
                                //split会去掉最后一个/所以要补上
                                if (directsi == directs.length - 1 && eachParam[1].endsWith("/"))
                                {
                                    pBuffer.append("/");
                                }
                            }
                        }

                    }
                    newPath += "?" + pBuffer.toString();
                }else
                {
                    newPath += "?" + URLEncoder.encode(newParam, "utf-8");
                }
            }

            params = newPath;
        }catch (Exception e)
        {
            // On any failure the value reached so far is returned, which may be the decoded but
            // not re-encoded address.
            ErrorLog.log(e);
            e.printStackTrace();
        }
        writeLog("AbstractApplication::encodeParam()::old=" + params);
        return params;
    }

    /**
     * 设置打开文件的处理器
     * @param errorHandler 处理器
     */
    public void setOpenFileHandler(Object errorHandler)
    {
    	// Stored as the host property "OpenFileHandler" for code that opens files to look up.
    	mainControl.putProperty("OpenFileHandler", errorHandler);
    }

    /**
     * 设置客户端代理
     * @param proxyIP
     *            代理地址，格式为host:port
     */
    public void setProxyServer(String proxyIP)
    {
        if (proxyIP != null && !"".equals(proxyIP.trim()))
        {
            String proxy = proxyIP.trim();
            String host = null;
            String port = null;

            // The split is at the last colon, so everything before it is the host and everything
            // after it the port.
            int length = proxy.lastIndexOf(":");

            if (length != -1)
            {
                host = proxy.substring(0, length);
                port = proxy.substring(length + 1);
                mainControl.getAppControl().log("ApplicationFactory::createInstance()::host=" + host, 2);
                mainControl.getAppControl().log("ApplicationFactory::createInstance()::port=" + port, 2);

                Properties pro = System.getProperties();
                // These are JVM-wide system properties, so the proxy applies to every later HTTP
                // connection in the process, not just this application.
                pro.put("proxySet", "true");
                pro.put("http.proxyHost", host);
                pro.put("http.proxyPort", port);
            }
        }
    }

    /**
     * 创建浏览器
     * @param name
     *            任务窗格名称
     */
    public void createBrowserPanel(String name)
    {
        NavigationPanel aTP = mainControl.getTaskPaneManager();
        // A request with the same name as the last browser pane shows the previously registered
        // pane again instead of registering another.
        if (this.taskPanelName != null && this.taskPanelName.equals(name) )
        {
        	  aTP.showLeft(index, true);
        	  return;
          }

        this.taskPanelName = name;

        // A null name is registered as an empty string, while taskPanelName keeps null for the
        // next comparison.
        if (name == null)
        {
            name = "";
        }
        if (jPanel == null)
        {
            jPanel = new JPanel();
            jPanel.setLayout(new BorderLayout());
        }

        if (canvas == null)
        {
            canvas = new VBACanvas(this);
            canvas.setBackground(Color.BLUE);
        }
        // The same canvas is added again on each new registration, which moves it into the panel's
        // centre.
        jPanel.add(canvas, BorderLayout.CENTER);
        
        // The index returned by the manager is kept so a later call with the same name can show
        // the pane again.
        index = aTP.registerItem(new Object[] { jPanel, name }, true);
        aTP.showLeft(index, true);
    }

    public void setNeedGC(boolean fun)
    {
        GarbageCollectionHelper.setGcEnabled(fun);
    }

    /**
     * 通过反射执行Plugins目录下jar中指定类的静态方法。
     * @param jarName
     *            Plugins目录下的jar名称
     * @param className
     *            需要执行的java方法所属的类名
     * @param methodName
     *            需要执行的java方法名称
     * @param propertyNum
     *            需要执行的java方法参数个数
     * @param code
     *            以约定分隔符连接的字符串参数，"null"表示null，"<--034034-->"表示空串
     * @return 方法的返回值
     */
    public String executeJavaMethod(String jarName, String className, String methodName, int propertyNum, String code)
    {
    	writeLog("AbstractApplication::executeJavaMethod(" + jarName + "," + className + "," + methodName + "," + propertyNum + "," + code + ")");
        Class clazz = null;
        String methodReturn = null;
        try
        {
            // Jars are looked up only in the Plugins folder under path 7 of the application paths.
            String pluginsPath = AppPaths.getPath(7) + File.separator + "Plugins";
            String jarPath = pluginsPath + File.separator + jarName;

            writeLog("AbstractApplication::executeJavaMethod()::jarPath=" + jarPath);
            File jarFile = new File(jarPath);
            // A jar name that resolves outside the Plugins folder, such as one with ".." segments,
            // is rejected and leaves clazz null.
            if (jarFile != null && jarFile.exists() && isInsideFolder(jarFile, new File(pluginsPath)))
            {
                URL file = jarFile.toURL();
                // The plugin jar's loader has this class's loader as parent, so the plugin can see
                // host classes.
                URLClassLoader myClassLoader = new URLClassLoader(new URL[] { file }, this.getClass().getClassLoader());
                clazz = myClassLoader.loadClass(className);
            }
        }catch (Exception e)
        {
            writeLog("AbstractApplication::executeJavaMethod()::Exception1=" + e.getMessage());
            ErrorLog.log(e);
        }

        // A missing jar, an out-of-folder path or a class that fails to load all end here as a
        // MacroRunException.
        if (clazz == null)
        {
            throw new MacroRunException(className + "类没有被定义。");
        }

        if (methodName == null || "".equals(methodName))
        {
            throw new MacroRunException("函数没有被定义。");
        }

        try
        {
            if (propertyNum > 0)
            {
                // Every parameter is typed as String, so the target must be a public static method
                // taking exactly propertyNum Strings and returning a String.
                Class o[] = new Class[propertyNum];
                Object p[] = new Object[propertyNum];
                // The code string is split on the fixed separator token; fewer tokens than
                // propertyNum causes an index exception, which is logged and gives a null return.
                String[] params = code.split("<--yozo-->");
                writeLog("AbstractApplication::executeJavaMethod()::params.count=" + params.length);
                writeLog("AbstractApplication::executeJavaMethod()::params=" + Arrays.asList(params));
                for (int i = 0; i < propertyNum; i++)
                {
                    o[i] = "".getClass();
                    p[i] = params[i];
                    //反转义
                    if (p[i].toString().equalsIgnoreCase("null"))
                    {
                        p[i] = null;
                    }else if (p[i].toString().equalsIgnoreCase("<--034034-->"))
                    {
                        p[i] = "";
                    }
                }
                writeLog("AbstractApplication::executeJavaMethod()::classTypes.count=" + o.length);
                writeLog("AbstractApplication::executeJavaMethod()::values=" + Arrays.asList(p));

                Method m = clazz.getMethod(methodName, o);
                methodReturn = (String) m.invoke(null, p);
            }else
            {
                Method m = clazz.getMethod(methodName, null);
                methodReturn = (String) m.invoke(null, null);
            }
        }catch (Exception e)
        {
            writeLog("AbstractApplication::executeJavaMethod()::Exception2=" + e.getMessage());
            ErrorLog.log(e);
            // Only a missing method is reported as a MacroRunException; other failures, including
            // a non-String return, are logged and give null.
            if (e instanceof NoSuchMethodException)
            {
                throw new MacroRunException(methodName + "()函数没有被定义。");
            }
        }

        writeLog("AbstractApplication::executeJavaMethod()::result=" + methodReturn);
        return methodReturn;
    }

    private static boolean isInsideFolder(File file, File folder) throws IOException
    {
        // Canonical paths resolve "..", and the separator added to the base keeps a sibling such
        // as "/p/PluginsX/a.jar" from passing for "/p/Plugins".
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    public int getComAddinProperty()
    {
        int comAddinProperty = 0;
        try
        {
            String value = mainControl.getAppControl().getInstallProperty("COMADDIN");
            if (value != null)
            {
                value = value.trim();
            }
            writeLog("AbstractApplication::getComAddinProperty()::value=" + value);
            if (value != null && value.length() > 0)
            {
                // A blank, missing or non-numeric COMADDIN value gives 0.
                comAddinProperty = Integer.parseInt(value);
            }
        }catch (Exception ex)
        {
            writeLog("AbstractApplication::getComAddinProperty()::Exception=" + ex.getMessage());
            ErrorLog.log(ex);
        }
        return comAddinProperty;
    }

    /**
     * 通过URL地址获取原始二进制数据
     * @param filePath 文件路径
     * @return 读取的数据，失败时返回null
     */
    public byte[] getByteArrayFromURL(String filePath)
    {
        try
        {
            URL url = null;
            File file = new File(filePath);
            // An existing local path is read as a file; anything else is parsed as a URL.
            if (file.exists())
            {
                url = file.toURI().toURL();
            }else
            {
                url = new URL(filePath);
            }

            InputStream inputStream = url.openConnection().getInputStream();

            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            // The stream is copied in 4096-byte chunks until read returns -1.
            byte[] buffer = new byte[4096];
            int len = -1;
            while ((len = inputStream.read(buffer)) != -1)
            {
                outStream.write(buffer, 0, len);
            }

            outStream.flush();
            inputStream.close();
            outStream.close();

            return outStream.toByteArray();
        }catch (Exception e)
        {
            ErrorLog.log(e);
        }
        // Any failure, including a malformed URL or a read error, is logged and gives null.
        return null;
    }

    public Env getEnv()
    {
        if (env == null)
        {
            env = new Env();
        }
        return env;
    }

    public void setEnv(Env env)
    {
        this.env = env;
    }

    public FileSystem getFileSystem()
    {
        if (fileSystem == null)
        {
            fileSystem = new FileSystem(this, this);
        }
        return fileSystem;
    }

    public void setFileSystem(FileSystem fileSystem)
    {
        this.fileSystem = fileSystem;
    }

    public PluginStorage getPluginStorage()
    {
        writeLog("AbstractApplication::getPluginStorage");
        if (pluginStorage == null)
        {
            pluginStorage = new PluginStorage(this, this);
        }
        return pluginStorage;
    }

    public void setPluginStorage(PluginStorage pluginStorage)
    {
        invoke(this, "setPluginStorageImpl", new Class[] { PluginStorage.class }, new Object[] { pluginStorage });
    }
    
    public void setPluginStorageImpl(PluginStorage pluginStorage)
    {
        writeLog("AbstractApplication::setPluginStorage(" + pluginStorage + ")");
        this.pluginStorage = pluginStorage;
    }

    public TaskPane createTaskPane(String url, String currentPlugin)
    {
        writeLog("AbstractApplication::createTaskPane(" + url + "," + currentPlugin + ")");
        // The pane gets both the caller's plugin name and the static current plugin.
        TaskPane pane = new TaskPane(mainControl, url, currentPlugin, AbstractApplication.currentPlugin);
        taskPanes.put(pane.getId(), pane);
        return pane;
    }

    public TaskPane getTaskpane(int id)
    {
        writeLog("AbstractApplication::getTaskpane(" + id + ")");
        // Returns null for an id never registered through createTaskPane.
        return (TaskPane) taskPanes.get(id);
    }

    public boolean showDialog(String url, String dialogName, int width, int height, boolean isModal)
    {
        // Defaults for the short overloads: a decorated window and type 2.
        return showDialog(url, dialogName, width, height, isModal, true, 2);
    }

    public boolean showDialog(String url, String dialogName, int width, int height, boolean isModal, boolean decorated)
    {
        return showDialog(url, dialogName, width, height, isModal, decorated, 2);
    }

    public boolean showDialog(String url, String dialogName, int width, int height, boolean isModal, boolean decorated, int type)
    {
        try
        {
        	// The dialog is built on a new thread, so a modal dialog blocks that thread, not the
        	// caller.
        	new Thread(() -> {
                EDialog dialog = new EDialog(mainControl.getMainFrame(), isModal);

                cefApp = JCefHandler.getCefApp();
                // Client, message router and browser are created on the event thread, and the
                // browser component is added to the dialog there.
                SwingUtilities.invokeLater(() -> {
                    CefClient client = cefApp.createClient();
                    JavaScriptResponseWaiter handler = new JavaScriptResponseWaiter();
                    CefMessageRouter msgRouter = CefMessageRouter.create();
                    msgRouter.addHandler(handler, true);
                    client.addMessageRouter(msgRouter);
                    CefBrowser browser = client.createBrowser(url, false, false);

                    dialog.getContentPane().add(browser.getUIComponent(), BorderLayout.CENTER);
                    dialog.revalidate();

                    // The close listener is given the browser so it can act on it when the window
                    // closes.
                    dialog.addWindowListener(new BrowserWindowCloseListener(this, browser));
                });

                JRootPane rootPane = dialog.getRootPane();
                KeyStroke escapeKeystroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
                // Pressing Escape anywhere in the focused dialog disposes it.
                rootPane.registerKeyboardAction((ActionEvent e) -> {
                	dialog.dispose();
                }, escapeKeystroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

                dialog.setTitle(dialogName);
                dialog.setUndecorated(!decorated);
                dialog.setSize(width, height);
                dialog.setLocationRelativeTo(mainControl.getMainFrame());
                dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

                //延时重绘对话框
                Timer timer = new Timer(500, new DialogRepaintListener(this, dialog));
                timer.setRepeats(false);
                timer.start();

                dialog.setVisible(true);

            }).start();
        }catch (Exception e)
        {
            ErrorLog.log(e);
            return false;
        }
        // True only means the thread started; failures inside the thread are not seen here.
        return true;
    }

    public void alert(String msg)
    {
        boolean isErrorLog = MessageBox.isSilent();
        // Silent mode is turned off just for this dialog and restored afterwards, so the alert
        // shows even when error dialogs are suppressed.
        MessageBox.setSilent(false);
        MessageBox.show("Acme", -2, -1, msg);
        MessageBox.setSilent(isErrorLog);
    }

    public int confirm(String msg)
    {
        boolean isErrorLog = MessageBox.isSilent();
        MessageBox.setSilent(false);
        int value = MessageBox.show("Acme", -3, -2, msg);
        MessageBox.setSilent(isErrorLog);
        // A message-box result of 0 becomes 1, and every other result becomes 0.
        return value == 0 ? 1 : 0;
    }

    public int threeOptionsConfirm(String msg)
    {
        boolean isErrorLog = MessageBox.isSilent();
        MessageBox.setSilent(false);
        int value = MessageBox.show("Acme", -3, -6, msg);
        MessageBox.setSilent(isErrorLog);
        // Result 4 gives 1, result 1 gives 0, and any other result gives -1.
        return value == 4 ? 1 : value == 1 ? 0 : -1;
    }

    public JsRibbonUI getJsRibbonUI()
    {
        writeLog("AbstractApplication::getJsRibbonUI");
        JsRibbonUI ribbonUI = null;
        // The plugin is identified from the current browser ID through the plugin manager.
        String pluginName = JsPluginManager.getInstance().getPluginNameByCefId(CefApp.getBrowserID());
        writeLog("AbstractApplication::getJsRibbonUI()::pluginName=" + pluginName);

        //如果map中有则获取，否则新建
        if (jsAddinMap.containsKey(pluginName))
        {
            // A name mapped to null returns null rather than a new object.
            ribbonUI = (JsRibbonUI) jsAddinMap.get(pluginName);
            if (ribbonUI != null)
            {
                writeLog("AbstractApplication::getJsRibbonUI()::jsRibbonAddin=" + ribbonUI.pluginName);
            }
        }else
        {
            // A new object is returned without being stored in the map, so repeated calls for an
            // unknown plugin each build one.
            ribbonUI = new JsRibbonUI(this, this, null);
        }
        return ribbonUI;
    }

    public boolean newOfficialDocument()
    {
        // Runs on the caller's thread, not through invoke.
        return newOfficialDocumentImpl();
    }
    
    public boolean newOfficialDocumentImpl()
    {
        writeLog("AbstractApplication::newOfficialDocument()");
        return getCommonPluginObject().createDocumentType();
    }

    public HashMap getJsAddinMap()
    {
        return jsAddinMap;
    }

    public OAAssist getOAAssist()
    {
        if (oaAssist == null)
        {
            oaAssist = new OAAssist(this);
        }
        return oaAssist;
    }

    public synchronized void setJsCallBackTimes(boolean isAdd)
    {
        writeLog("AbstractApplication::setJsCallBackTimes(" + isAdd + ")");
        if (isAdd)
        {
            jsCallBackTimes += 1;
        }else
        {
            jsCallBackTimes -= 1;
        }
    }

    public static void setCurrentPlugin(String currentPlugin)
    {
        // Static, so the value changes for every application instance in the process.
        AbstractApplication.currentPlugin = currentPlugin;
    }

    private int getTaskPaneIDByName(String name)
    {
        // Registered page names are checked first, and their id is returned on the first match.
        HashMap hm = getMainControl().getTaskPaneManager().getPageMap();
        int id = -1;
        Iterator it = hm.keySet().iterator();
        while (it.hasNext())
        {
            String panelName = (String) it.next();
            if (panelName.equals(name))
            {
                id = (Integer) hm.get(panelName);
                return id;
            }
        }
        Object[] objs = getMainControl().getTaskPaneManager().getMenuItems();
        if (objs == null || objs.length == 0)
            return -1;

        // The menu items form groups of four: id, name, an unused slot and an object; with eight
        // entries there are two groups.
        for (int i = 0; i < objs.length / 4; i++)
        {
            Integer iid = (Integer) objs[0 + i * 4];
            String iname = (String) objs[1 + i * 4];
            Object object = objs[3 + i * 4];

            // Groups with a null id, name or object are skipped, and -1 is returned when no group
            // matches.
            if (iid != null && iname != null && object != null)
            {
                if (iname.equals(name))
                {
                    id = (Integer) iid;
                    return id;
                }
            }
        }

        return -1;
    }

    public boolean getTaskPaneVisible(String name)
    {
        return (Boolean)invoke(this, "getTaskPaneVisibleImpl", new Class[] { String.class }, new Object[] { name });
    }
    
    public boolean getTaskPaneVisibleImpl(String name)
    {
        writeLog("AbstractApplication::getTaskPaneVisible(" + name + ")");
        int id = getTaskPaneIDByName(name);
        // An unknown name gives false; otherwise the result reflects whether the manager holds a
        // panel for that id.
        if (id != -1)
            return getMainControl().getTaskPaneManager().hasPanel(id);
        return false;
    }

    public boolean setTaskPaneVisible(String name, boolean isVisible, boolean status)
    {
        return (Boolean)invoke(this, "setTaskPaneVisibleImpl", new Class[] { String.class, Boolean.TYPE, Boolean.TYPE }, new Object[] {
                name, isVisible, status });
    }

    public boolean setTaskPaneVisibleImpl(String name, boolean isVisible, boolean status)
    {
        writeLog("AbstractApplication::setTaskPaneVisible(" + name + "," + isVisible + "," + status + ")");
        int id = getTaskPaneIDByName(name);
        if (id != -1)
        {
            if (status)
            {
                // Status mode forces the same high bits as setTaskPanelVisibleImpl before showing
                // or hiding.
                id |= 0xFFFF8000;
            }
            return getMainControl().getTaskPaneManager().showLeft(id, isVisible);
        }
        return false;
    }

    public int getJsapiDevtoolsProperty()
    {
        int jsapiDevtoolsProperty = 0;
        try
        {
            String value = mainControl.getAppControl().getInstallProperty("jsapi_devtools");
            if (value != null)
            {
                value = value.trim();
            }
            writeLog("AbstractApplication::getJsapiDevtoolsProperty()::value=" + value);
            if (value != null && value.length() > 0)
            {
                // A blank, missing or non-numeric jsapi_devtools value gives 0.
                jsapiDevtoolsProperty = Integer.parseInt(value);
            }
        }catch (Exception ex)
        {
            writeLog("AbstractApplication::getJsapiDevtoolsProperty()::Exception=" + ex.getMessage());
            ErrorLog.log(ex);
        }
        return jsapiDevtoolsProperty;
    }

    public void setRibbonVisible(boolean isVisible)
    {
        invoke(this, "setRibbonVisibleImpl", new Class[] { boolean.class }, new Object[] { isVisible });
    }
    
    public void setRibbonVisibleImpl(boolean isVisible)
    {
        // Only a PopupMenuPanel menu can be toggled, and only when the requested state differs, so
        // a repeated call does not flip it back.
        if (mainControl.menuPanel instanceof PopupMenuPanel)
        {
            if (isVisible != getRibbonVisible())
            {
                PopupMenuPanel panel = (PopupMenuPanel) mainControl.menuPanel;
                panel.getToggleAction().toggle();
            }
        }
    }

    public boolean getRibbonVisible()
    {
        return (Boolean)invoke(this, "getRibbonVisibleImpl", null, null);
    }
    
    public boolean getRibbonVisibleImpl()
    {
        if (mainControl.menuPanel instanceof PopupMenuPanel)
        {
            PopupMenuPanel panel = (PopupMenuPanel) mainControl.menuPanel;
            // The ribbon counts as visible when the popup panel is not expanded; other menu panels
            // always report visible.
            return !panel.expanded;
        }
        return true;
    }

    public String saveAsBase64String(String fileType)
    {
        return (String)invoke(this, "saveAsBase64StringImpl", new Class[] { String.class }, new Object[] { fileType });
    }
    
    /**
     * 将当前文档另存为base64编码的字节码
     * @param fileType 文件扩展名
     * @return 以base64编码的字节码
     */
    public String saveAsBase64StringImpl(String fileType)
    {
        writeLog("AbstractApplication::saveAsBase64String(" + fileType + ")");
        String rtnBase64 = "";
        // Null or blank input returns an empty string without saving anything.
        if (fileType == null || fileType.trim().equals("")) return rtnBase64;
        fileType = fileType.trim().toLowerCase();
        // Extensions map to save-type codes; an unknown extension leaves -1, which is passed to
        // saveAsStream as is.
        int type = -1;
        if ("eio".equals(fileType))
        {
            type = 0;
        }else if ("xls".equals(fileType) || "doc".equals(fileType)
                || "ppt".equals(fileType))
        {
            type = 1;
        }else if ("xlsx".equals(fileType) || "docx".equals(fileType)
                || "pptx".equals(fileType))
        {
            type = 6;
        }else if ("rtf".equals(fileType))
        {
            type = 4;
        }else if ("txt".equals(fileType))
        {
            type = 5;
        }else if ("uof".equals(fileType))
        {
            type = 3;
        }else if ("pdf".equals(fileType))
        {
            type = 2;
        }else if ("uos".equals(fileType) 
        		|| "uot".equals(fileType)
        		|| "uop".equals(fileType))
        {
            type = 7;
        }else if ("ofd".equals(fileType))
        {
            type = 8;
        }
        
        try
        {
            // Only a non-empty byte array is encoded; null or empty output leaves the empty
            // string.
            byte[] bs = getCommonPluginObject().saveAsStream(type);
            if (bs != null && bs.length > 0)
            {
                writeLog("AbstractApplication::saveAsBase64String()::bufferStream.length=" + bs.length);
                rtnBase64 = BitFlags.toBase64(bs);
            }
        }catch (Exception ex)
        {
            // Exceptions are logged and give an empty string, so callers cannot tell a failure
            // from an empty save.
            writeLog("AbstractApplication::saveAsBase64String()::Exception=" + ex.getMessage());
        }
        return rtnBase64;
    }

    public boolean openDocumentFromBase64String(String base64String, String fileName, boolean enable)
    {
        return (Boolean)invoke(this, "openDocumentFromBase64StringImpl", new Class[] { String.class, String.class, Boolean.TYPE},
                new Object[] { base64String, fileName, enable });
    }
    
    /**
     * 将以base64编码的字节码转换为文档内容打开
     * @param base64String base64编码的字节码
     * @param fileName 文件名，为空时使用当前时间
     * @param enable 保护功能是否可用
     * @return 成功返回true,失败返回false
     */
	public boolean openDocumentFromBase64StringImpl(String base64String, String fileName, boolean enable) {
        writeLog("AbstractApplication::openDocumentFromBase64String(" + base64String + "," + fileName + "," + enable + ")");
        boolean rtn = false;
        // Null or blank input returns false without decoding.
        if (base64String == null || base64String.trim().equals("")) return rtn;
        try
        {
            byte[] bs = BitFlags.decodeBase64(base64String);
            if (bs != null && bs.length > 0)
            {
                writeLog("AbstractApplication::openDocumentFromBase64String()::bufferStream.length=" + bs.length);
                
                // A check result of 38 sets the WorkbookType property to 8; any other result
                // clears it to null before opening.
                int type = OfdDocument.checkOfdBytes(bs);
                boolean isSwan = type == 38;
                
                this.getMainControl().putProperty("WorkbookType", isSwan ? new Integer(8) : null);
                
                WorkbookManager wbMgr = this.getMainControl().getDocumentManager();
                // Without a file name the current time in milliseconds becomes the name.
                if (fileName == null || fileName.trim().equals("")) fileName = String.valueOf(System.currentTimeMillis());
                
                Workbook2 mbook = wbMgr.openBytes(bs, fileName);
                
                // The main frame asks for focus whether or not the bytes opened.
                this.getMainFrame().requestFocus();
                
                if (mbook != null)
                {
                    writeLog("AbstractApplication::openDocumentFromBase64String()::mbook=" + mbook.getTitle());
                    rtn = true;
                    // Protection is applied only after the document has opened.
                    this.getCommonPluginObject().enableProtect(enable);
                }
            }
        }catch (Exception ex)
        {
            rtn = false;
            writeLog("AbstractApplication::openDocumentFromBase64String()::Exception=" + ex.getMessage());
        }
        return rtn;
	}
}
