/*
 * Acts as the frame-control object behind the AppFrame interface. Most queries go straight to the
 * shared AppContext2, and the class also keeps small flags such as the service state, the view
 * mode and the ribbon and visibility switches. Helper objects are built on first request and
 * cached for later calls. The constructor reads InstallInfo.ini into installInfo and then takes
 * the log level, the COM add-in flag and the debug log paths from it, so those two loads must run
 * in that order. Macro requests go through runCommand or executeMacro, which find a document with
 * getBinder and the VbaProjectManager before running a procedure. Documents are saved either by
 * writing exported bytes to a file or by posting them to a URL through postToUrl and
 * getDocumentBytes, and log appends timestamped lines to two debug files whose streams stay open
 * between calls.
 */
package app.control;

import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuItemData;
import emo.ebeans.data.PluginUtility;
import emo.enative.ENativeMethods;
import emo.product.install.InstallKeyManager;
import emo.product.install.InstallKit;
import emo.product.install.RegistryKeys;
import emo.product.install.UpgradeDialog;
import emo.system.ActionInfo;
import emo.system.AppConfig;
import emo.system.AppContext2;
import emo.system.ControlSystem;
import emo.system.ErrorLog;
import emo.system.ValueResolver;

import app.api.frame.AppFrame;
import app.api.frame.CertificateSource;
import app.api.frame.CommandHelper;
import app.api.frame.DialogHost;
import app.api.frame.ItemManager;
import app.api.frame.LayoutHelper;
import app.api.frame.LinkHandler;
import app.api.frame.MenuHelper;
import app.api.frame.PluginHost;
import app.api.frame.SelectionHelper;
import app.api.frame.StatusWatcher;
import app.api.frame.TypeHandler;
import app.api.office.WorkbookManager;
import app.api.tools.FormatHandler;
import app.shape.ole.OleObject2;
import app.ui.browser.FileBrowserView;
import app.ui.browser.PopupWindow;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;

import vba.excel.OLEObject;
import vba.excel.Worksheet;
import vba.excel.Worksheets;
import vba.office.ApplicationFactory;
import vba.office.COMAPIUtil;
import vba.office.ribbon.ParseCustomUI;
import vba.office.ribbon.RibbonTab;

import wpimpl.GlobalImpl;

import nativeimpl.COMAddInImpl;

public class MainControl implements AppFrame {
    private AppContext2 appContext;
    /**
     * Stays -1 until setViewMode is called; runCommand and getFileCommandName act only when it
     * equals 1.
     */
    private int viewMode = -1;
    /**
     * Maps a document to the ParseCustomUI read from it; callers fill it through the live map
     * returned by getCustomRibbons, and applyCustomRibbonAction with type 3 removes entries.
     */
    private HashMap customRibbons = new HashMap();
    protected int logLevel = 0; // 日志打印级别
    /**
     * Nonzero means enabled; it is read from the COMADDIN entry of InstallInfo.ini and later
     * changed by setComAddinEnabled.
     */
    protected int comAddinFlag = 0; // COMAddin enable状态
    /**
     * Both log paths are set in loadLogSettings only when isLogEnabled holds, and log checks the
     * same condition before it builds a File from them.
     */
    private String debugLogPath;
    private String appDebugLogPath;
    private String lastLoggedMessage = null; // 上一条日志内容，避免重复记录
    private boolean tabVisible = true;
    /**
     * Created before the ini file is read, so getInstallProperty still works after a missing or
     * failed load and returns null for every key then.
     */
    private Properties installInfo = null;

    /**
     * Holds the single key WindowTabVisible, written by updateWindowTabVisible; getTabStates hands
     * out this same map.
     */
    private HashMap tabStates = new HashMap();
    /**
     * When true, setMainVisible only records the request in visibleOverride without touching the
     * frame, and isNoDocument reports false.
     */
    private boolean alternateMode = false;
    public boolean visibleOverride = false;

    /**
     * Written through setServiceState; only the value 2 makes isServiceActive true, which
     * handleMouseEvent requires.
     */
    private int serviceState = 0;
    private boolean keepKeyboardLayout;
    private boolean resideMemory;

    public MainControl(AppContext2 _context) {
        this.appContext = _context;
        // 读取InstallInfo.ini文件信息
        this.loadInstallInfo();
        this.loadLogSettings();
        
    }
    

    /**
     * 获取 AppContext
     * @return appContext
     */
    public AppContext2 getAppContext() {
        return appContext;
    }

    /** While busy the frame shows the wait cursor. */
    public void setBusy(boolean busy) {
        appContext.setProgressMode(busy);
    }

    /**
     * Read-only and editing states come from static members of AppContext2, so they are shared by
     * every context, unlike the protection flags below.
     */
    public boolean isReadOnlyMode() {
        return AppContext2.isReadOnly();
    }

    public boolean isProtectedMode() {
        return appContext.isProtected();
    }

    public boolean isProtected() {
        return appContext.isProtected();
    }

    public boolean isBackstageOpen() {
        return appContext.backstageOpen;
    }

    public void resetState() {
        appContext.stopEditing();
    }

    public boolean isEditing() {
        return AppContext2.isEditing();
    }

    /**
     * The document of the context's focused window (its views and sheets), or the context's
     * active document while no window has one.
     */
    public emo.doors.Document2 getDocumentArea() {
        // A focused window whose document is null counts the same as no window, and the active
        // document is used in both cases.
        emo.system.DocWindowManager manager = appContext.windowManager;
        ActionInfo window = manager != null ? manager.getFocusedWindow() : null;
        return window != null && window.document != null ? window.document : appContext.getActiveDocument();
    }

    /** The type of document the context edits: 0 a workbook, 1 a text document. */
    public int getDocumentType() {
        return AppContext2.getAppType();
    }

    @Override
    public void initComAddins() {
        log("MAMainControl::initCOMAddins()", 2);
        // Both the COM add-in flag and tab visibility must be on; otherwise officeSignatureAddin
        // keeps its previous value.
        if (!isComAddinEnabled() || !isTabVisible())
            return;
        try {
            Object[] addins = COMAddInImpl.GetComAddinProperty("iSignatureOffice360.AddIn");
            // Any non-null property array counts as the add-in being present; this flag gates
            // handleMouseEvent and is what isSignatureAddin reports.
            officeSignatureAddin = addins != null;
            log("MAMainControl::initCOMAddins()::iSignatureOffice360="+officeSignatureAddin, 2);
            log("MAMainControl::initCOMAddins()::addin=" + (addins!=null?addins[0]:"null"), 2);
        }
        catch (Exception e) {
            ErrorLog.log(e);
        }
    }

    /**
     * 记录服务的当前状态
     */
    @Override
    public void setServiceState(int newState) {
        serviceState = newState;
    }
    /**
     * @return 返回服务的当前状态
     */
    @Override
    public int getServiceState() {
        return serviceState;
    }

    @Override
    public void setViewMode(int newMode) {
        viewMode = newMode;
    }


    /**
     * 获取文档的视图模式
     * @return View mode of a document
     */
    @Override
    public int getViewMode() {
        return viewMode;
    }

    /*
     * 当前激活窗口的索引
     */
    private int activeWindowIndex = -1;


    @Override
    public int getActiveWindowIndex() {
        return activeWindowIndex;
    }
    /**
     * 重设激活窗口的索引
     */
    @Override
    public void setActiveWindowIndex(int newIndex) {
        activeWindowIndex = newIndex;
    }

    private boolean restrictedMode;

    /**
     * 设置受限模式标志
     */
    @Override
    public void setRestrictedMode(boolean enabled) {
        restrictedMode = enabled;
    }

    private int featureMask;

    /**
     * 计算应用程序窗口中可用的视图展示模式
     * @return 用于显示的掩码编码
     */
    @Override
    public int computeFeatureMask() {
        // Unrestricted, only the bit of the current display mode is set, e.g. displayMode 2 gives
        // 1 << 2 = 4; restricted mode sets the three low bits, giving 7. The result is also kept
        // in featureMask.
        if (!restrictedMode) {
            featureMask = 1 << appContext.displayMode;
        } else {
            featureMask = 7;
        }
        return featureMask;
    }

    private CommandHelper commandHelper;

    @Override
    public CommandHelper getCommandHelper() {
        // Built on the first request and reused afterwards; the other cached helpers below follow
        // the same pattern.
        if (commandHelper == null) {
            commandHelper = new CommandHelperImpl(appContext);
        }
        return commandHelper;
    }

    private ItemManager clipboardHelper;

    @Override
    public ItemManager getItemManager() {
        if (clipboardHelper == null) {
            clipboardHelper = new MenuBarController(appContext);
        }
        return clipboardHelper;
    }

    
    private LayoutHelper layoutHelper;

    @Override
    public LayoutHelper getLayoutHelper() {
        if (layoutHelper == null) {
            layoutHelper = new AcceleratorTable(appContext);
        }
        return layoutHelper;
    }

    @Override
    public MenuHelper getMenuHelper() {
        if (menuHelper == null) {
            menuHelper = new WindowManager(appContext, null);
        }
        return menuHelper;
    }

    private MenuHelper menuHelper;


    @Override
    public TypeHandler getTypeHandler() {
        if (typeHandler == null) {
            typeHandler = new HistoryList(appContext);
        }
        return typeHandler;
    }

  

    private TypeHandler typeHandler;

    @Override
    public LinkHandler getLinkHandler() {
        // Unlike the cached helpers, a new LinkHandlerImpl is made on every call, and
        // getSelectionHelper does the same.
        return new LinkHandlerImpl(appContext);
    }


    

    @Override
    public int getState() {
        return appContext.getState();
    }

   

    @Override
    public WorkbookManager getWorkbookManager() {
        return appContext.getDocumentManager();
    }

    
   
    @Override
    public Frame getFrame() {
        return appContext.getMainFrame();
    }

   

    private DialogHost printSettings;

   
    @Override
    public DialogHost getDialogHost(int type) {
        // Only the type from the first call is used; later calls get the cached provider whatever
        // type they pass.
        if (printSettings == null) {
            printSettings = new DialogProvider(appContext, type);
        }
        return printSettings;
    }

 

    private FormatHandler formatHandler;

    
    @Override
    public FormatHandler getFormatHandler() {
        if (formatHandler == null) {
            formatHandler = new FormatHandlerImpl(appContext);
        }
        return formatHandler;
    }

    private boolean pendingRefresh;

    @Override
    public void setPendingRefresh(boolean flag) {
        pendingRefresh = flag;
    }

    /**
     * @return 返回是否刷新状态的标志位
     */
    @Override
    public boolean isPendingRefresh() {
        return pendingRefresh;
    }

    private boolean pendingCheck;

    @Override
    public void setPendingCheck(boolean flag) {
        pendingCheck = flag;
    }

    /**
     * @return 返回检查状态的标志位
     */
    @Override
    public boolean isPendingCheck() {
        return pendingCheck;
    }

    /**
     * 设置一个选项值.
     */
    @Override
    public void applyOption(int op, boolean on) {
        // Only the codes 223, 376 and 1124 are handled; any other op changes nothing, matching
        // isOptionSet, which returns false for them.
        if (op == 223) {
            appContext.getDisplaySettings().setOptionA(on);
        }
        else if (op == 376) {
            String falgStr = AppConfig.get(10);
            // Integer.valueOf throws NumberFormatException when the config entry is missing or not
            // numeric, and the display setting below is then left unchanged.
            int flag = Integer.valueOf(falgStr).intValue();
            // Example: a config value of 0 with on true invokes command 290 with a null argument;
            // a value of 1, or on false, passes Boolean.TRUE instead.
            if (flag == 0 && on) {
                appContext.getCommands().invoke(290, 10, 0, null);
            }
            else {
                appContext.getCommands().invoke(290, 10, 0, Boolean.TRUE);
            }
            appContext.getDisplaySettings().setOptionB(on);
        }
        else if (op == 1124){
            String falgStr = AppConfig.get(15);
            int flag = Integer.valueOf(falgStr).intValue();
            if (flag == 0 && on) {
                appContext.getCommands().invoke(567, 10, 0, null);
            }
            else {
                appContext.getCommands().invoke(567, 10, 0, Boolean.TRUE);
            }
            appContext.getDisplaySettings().setOptionC(on);
        }
    }

    /**
     * 检查选项是否选中
     */
    @Override
    public boolean isOptionSet(int op) {
        if (op == 223) {
            return appContext.getDisplaySettings().isOptionA();
        }
        else if (op == 376) {
            return appContext.getDisplaySettings().isOptionB();
        }
        else if (op == 1124) {
            return appContext.getDisplaySettings().isOptionC();
        }
        return false;
    }

    @Override
    public PluginHost getPluginHost() {
        if (pluginHost == null) {
            pluginHost = new PluginHostImpl(this);
        }
        return pluginHost;
    }

    private PluginHost pluginHost;

    private PluginManager statusWatcher;

    @Override
    public StatusWatcher getStatusWatcher() {
        if (statusWatcher == null) {
            statusWatcher = new PluginManager(this);
        }
        return statusWatcher;
    }

    public String getBasePath() {
        return AppConfig.get(7);
    }

    @Override
    public void setTitle(String title) {
        // A null or empty title falls back to config entry 6 before it is stored as the document
        // title.
        if (title == null || "".equals(title)) {
            title = AppConfig.get(6);
        }
        appContext.getOptions().setDocTitle(title);
    }

    private CertificateStore printerHelper;

    
    @Override
    public CertificateSource getCertificateSource() {
        if (printerHelper == null) {
            printerHelper = new CertificateStore(this.getAppContext());
        }
        return printerHelper;
    }

   
    @Override
    public String getPrinterName() {
        String printer = appContext.getPrinter();
        // Only an empty string sends the lookup to the system default printer; a null from the
        // context is returned as it is.
        if (!"".equals(printer)) {
            return printer;
        }
        return ENativeMethods.getDefaultPrinter();
    }

    
    @Override
    public boolean setDefaultPrinter(String pri) {
        return ENativeMethods.setSystemDefaultPrinter(pri);
    }

   
    @Override
    public String getPrinterPort(String pri) {
        String[] vals = emo.file.print.PrintConstants2.getPrinterAttributes(pri);
        // The port is the second attribute; a null result or fewer than two attributes gives an
        // empty string.
        if (vals != null && vals.length > 1) {
            return vals[1];
        }
        return "";
    }

    @Override
    public void setDragEnabled(boolean b) {
        emo.system.DndManager.dragEnabled = b;
    }

    
    @Override
    public boolean isDragEnabled() {
        return emo.system.DndManager.dragEnabled;
    }

    /**
     * Created lazily by setOverride; while it is null, isEnabledFor treats every action as
     * enabled.
     */
    private HashMap enableOverrides;

    
    @Override
    public boolean isEnabledFor(Object action) {
        // Keys here are the values that setOverride mapped through resourceIds, not the keys
        // passed to it; an action with no Boolean override counts as enabled.
        if (this.enableOverrides != null) {
            Object override = enableOverrides.get(action);
            if (override instanceof Boolean) {
                return ((Boolean) override).booleanValue();
            }
        }
        return true;
    }

    private long lastSaveTime;

    @Override
    public void setLastSaveTime(long time) {
        lastSaveTime = time;
    }

    @Override
    public long getLastSaveTime() {
        return lastSaveTime;
    }

    private long lastCheckTime;

    @Override
    public void setLastCheckTime(long time) {
        lastCheckTime = time;
    }

    @Override
    public long getLastCheckTime() {
        return lastCheckTime;
    }

    private long lastOpenTime;

    @Override
    public void setLastOpenTime(long time) {
        lastOpenTime = time;
    }

    @Override
    public long getLastOpenTime() {
        return lastOpenTime;
    }

    private VbaProjectManager binderCache;

    @Override
    public VbaProjectManager getVbaProjectManager() {
        if (binderCache == null) {
            binderCache = new VbaProjectManager(appContext);
        }
        return binderCache;
    }

   
    @Override
    public void setOverride(Object key, boolean b) {
        if (enableOverrides == null) {
            enableOverrides = new HashMap();
        }
        // resourceIds is filled on first use, and a key missing from it is ignored. Example:
        // setOverride(80000, false) stores Integer 80000 mapped to false, so isEnabledFor(80000)
        // then returns false, while setOverride(12345, false) changes nothing.
        if (resourceIds == null)
            initResourceIds();
        Object obj = resourceIds.get(key);
        if (obj != null) {
            // b is autoboxed to Boolean, the only value type isEnabledFor reads.
            enableOverrides.put(obj, b);
        }
    }

    private HashMap resourceIds;

    /**
     * Translates the keys accepted by setOverride into the identifiers isEnabledFor looks up; two
     * keys map to themselves and the rest map to string identifiers.
     */
    private void initResourceIds() {
        resourceIds = new HashMap();
        resourceIds.put(Integer.valueOf(80000), Integer.valueOf(80000));
        resourceIds.put(Integer.valueOf(90000), "c50171");
        resourceIds.put(Integer.valueOf(90001), "w60231");
        resourceIds.put(Integer.valueOf(90002), "c50709");
        resourceIds.put(Integer.valueOf(90003), "c51822");
        resourceIds.put(Integer.valueOf(90004), Integer.valueOf(90004));
    }

    @Override
    public boolean isServiceActive() {
        if (serviceState == 2) {
            return true;
        }
        return false;
    }

    
    @Override
    public boolean isEventThread() {
        // Compares only the current thread's name, case-insensitively, against the fixed name; a
        // thread with any other name gives false.
        return "AWT-Windows".equalsIgnoreCase(Thread.currentThread().getName());
    }

    private boolean enabledFlag = true;

    @Override
    public void setEnabledFlag(boolean flag) {
        enabledFlag = flag;
    }

    @Override
    public boolean isEnabledFlag() {
        return enabledFlag;
    }

    /*
     * 上次执行宏是否失败
     */
    private  boolean lastCallFailed;

    @Override
    public boolean isLastCallFailed(){
        return lastCallFailed;
    }

    // 执行指定的Command
    @Override
    public int runCommand(emo.doors.Document2 binder, int commandId) {
        // Commands run only in view mode 1; every failure path returns -4, and a macro that is
        // found and started returns 0.
        if (viewMode != 1) {
            return -4;
        }

        String cmdName = getFileCommandName(commandId);
        if (cmdName  == null) {
            return -4;
        }

        // With no binder given, the document manager's current document supplies the macro list.
        Object[] macroInfo = getVbaProjectManager().getMacros(binder!=null?binder:appContext.getDocumentManager().getCurrent());
        if(macroInfo!=null){
            for (int i = 0; i < macroInfo.length; i++) {
                Object[] infoArr = (Object[])macroInfo[i];
                // Each macro entry must be a three-element array with the macro name at index 2;
                // entries of any other shape are skipped.
                if(infoArr!=null && infoArr.length==3){
                    Object macroName = infoArr[2];
                    // Names compare without case, so a macro named fileopen answers command 1,
                    // which maps to FileOpen.
                    if(macroName.toString().equalsIgnoreCase(cmdName)){
                        // The stored last-open time is narrowed to int and passed as the first
                        // argument of the VBA call.
                        GlobalImpl.JavaRunVBA((int) this.getLastOpenTime(), cmdName, null);
                        return 0;
                    }
                }
            }
            return -4;
        }
        else{
            return -4;
        }
    }

    /**
     * 根据给定的命令ID,返回此命令在VBA里对应的文件命令名称
     */
    private String getFileCommandName(int cmdId) {
        // Command ids map to VBA built-in command names; ids outside the listed cases, or any view
        // mode other than 1, give null, which runCommand turns into -4.
        if (viewMode == 1) {
            switch (cmdId) {
                case 1:
                {
                    return "FileOpen";
                }
                case 2:
                {
                    return "FileClose";
                }
                case 3:
                {
                    return "FileCloseAll";
                }
                case 4:
                {
                    return "FileSave";
                }
                case 5:
                {
                    return "FileSaveAll";
                }
                case 6:
                {
                    return "FileSaveAs";
                }
                case 9:
                {
                    return "FilePageSetup";
                }
                case 14:
                {
                    return "FilePrint";
                }
                case 20:
                {
                    return "EditCut";
                }
                case 21:
                {
                    return "EditCopy";
                }
                case 22:
                {
                    return "EditPaste";
                }
                default:
                {
                    return null;
                }
            }
        }
        return null;
    }

   
    @Override
    public int executeMacro(String macroInfo, long paramInfo) {
        // The flag is reset first so that isLastCallFailed describes only this call.
        lastCallFailed = false;
        if (macroInfo == null) {
            lastCallFailed = true;
            return -4;
        }

        String binderItem = null;
        String targetPath = null;
        String methodName = null;
        Object result = null;
        // Text before the last '!' becomes the target path, and the rest is split at its last two
        // dots into item and method. Example: Book1.xls!Module1.Run gives target Book1.xls, item
        // Module1 and method Run; a.b.c gives target a, item b and method c; a lone Run leaves
        // both item and target null.
        String binderName = macroInfo.toString();
        int dotIndex = binderName.lastIndexOf("!");
        // A '!' at position 0 is not treated as a separator, so the whole string then goes through
        // the dot split.
        if (dotIndex > 0 ) {
            targetPath = binderName.substring(0, dotIndex);
            binderName = binderName.substring(dotIndex + 1);
        }

        dotIndex = binderName.lastIndexOf(".");
        if (dotIndex < 0 ) {
            methodName = binderName;
        } else {
            methodName = binderName.substring(dotIndex + 1);
            binderName = binderName.substring(0, dotIndex);
            dotIndex = binderName.lastIndexOf(".");
            if (dotIndex < 0 ) {
                binderItem = binderName;
            } else {
                binderItem = binderName.substring(dotIndex + 1);
                targetPath = binderName.substring(0, dotIndex);
            }
        }

        // getBinder falls back to the current document, so null here means no document is current,
        // and that case returns -2.
        emo.doors.Document2 doc = getBinder(targetPath,binderItem,methodName);
        if (doc != null) {
            if (methodName != null) {
                // The document is registered with the session's document set before runProcedure
                // runs on it.
                appContext.getSession().getDocumentSet().register(doc);

                // A paramInfo of -1 means no parameter, so runProcedure gets null instead of a
                // one-element array.
                long[] ctx = paramInfo == -1 ? null : new long[] { paramInfo };
                //VBA宏执行通过runProcedure
                return appContext.getSession().getDocumentSet().runProcedure(doc, binderItem, methodName, ctx);
            } else {
                lastCallFailed = true;
                return -4;
            }
        } else {
            lastCallFailed = true;
            return -2;
        }
    }

    /**
     * Scans every workbook and keeps the last one whose title equals the name exactly; a null name
     * or no match returns null.
     */
    private emo.doors.Document2 findBinderByName(String name) {
        emo.doors.Document2 doc = null;
        if (name != null) {
            emo.interfaces.ss.ma.Workbook2[] docs = getWorkbookManager().getAll();
            for (int i = 0; i < docs.length; i++) {
                if (docs[i].getTitle().equals(name)) {
                    doc = (emo.doors.Document2) docs[i];
                }
            }
        }
        return doc;
    }


    /**
     * 查找包含指定宏的文档
     */
    private emo.doors.Document2 getBinder(String binderItem, String targetPath, String methodName) {
        log("MAMainControl::getBinder(" + binderItem + "," + targetPath + "," + methodName + ")", 2);
        // The first parameter decides the route: when it is empty the search starts from the
        // current document, otherwise it is taken as a file path or a document name. executeMacro
        // passes its target path in this position and its item second.
        emo.doors.Document2 binder = null;
        VbaProjectManager builder = this.getVbaProjectManager();
        // Display modes 0 and 1 each have a search for both routes; mode 2 is handled only when
        // the first parameter is non-empty.
        int type = appContext.displayMode;
        emo.doors.ConfigStore config = appContext.getDocumentManager();
        String tPath = null;
        try {
            if(binderItem == null || binderItem.length() == 0) {//以空或null做为key时, 获取激活文档
                binder = config.getCurrent();
                // Mode 0: if the current document lacks the macro, the first other visible
                // document that has it is used; if none has it, the current one stays.
                if (type == 0) {
                    if (binder != null && builder.hasMacro(binder,targetPath,methodName) == false) {
                        Vector documents = config.getVisibleBinders();
                        for (int i=0;i<documents.size();i++) {
                            emo.doors.Document2 tmpBind = (emo.doors.Document2) documents.get(i);
                            if (tmpBind != null && tmpBind != binder) {
                                boolean has = builder.hasMacro(tmpBind,targetPath,methodName);
                                if (has) {
                                    binder = tmpBind;
                                    break;
                                }
                            }
                        }
                    }
                } else if (type == 1) {
                    // Mode 1: the Normal document replaces the current one only when the current
                    // one lacks the macro and Normal has it.
                    if (binder != null && builder.hasMacro(binder,targetPath,methodName) == false) {
                        emo.doors.Document2 doc = config.findBinder("Normal", true);
                        if (doc != null) {
                            boolean has = builder.hasMacro(doc,targetPath,methodName);
                            if (has) {
                                binder = doc;
                            }
                        }
                    }
                }
            } else {
                if(type == 0) {
                    // A path to an existing file is reused if that document is already open, and
                    // opened otherwise.
                    File f = new File(binderItem);
                    if (f!=null && f.exists() && f.isFile()) {
                        binder = config.findByPath(binderItem);
                        if (binder == null) {
                            binder = config.open(binderItem, 0, 1);
                        }
                    } else {
                        // Otherwise the name is looked up among open documents, then tried as a
                        // file in the current document's folder, then in the user folder from
                        // AppPaths path 0.
                        binder = config.findBinder(binderItem, true);
                        if (binder == null) {
                            String path = String.valueOf(config.getCurrent().getFolder());
                            path += binderItem;
                            f = new File(path);
                            if (f!=null && f.exists() && f.isFile()) {
                                binder = config.open(path, 0, 1);
                            } else {
                                String userPath = emo.system.AppPaths.getPath(0);
                                path = userPath + File.separator + binderItem;
                                f = new File(path);
                                if (f!=null && f.exists() && f.isFile()) {
                                    binder = config.open(path, 0, 1);
                                }
                            }
                        }
                    }
                } else if (type == 1) {
                    // Mode 1 with a name: Normal, in any letter case, selects the Normal document;
                    // any other name follows the same current-or-Normal rule as the empty case.
                    if (binderItem.equalsIgnoreCase("Normal")) {
                        binder = config.findBinder("Normal", true);
                    } else {
                        binder = config.getCurrent();
                        if (binder != null && builder.hasMacro(binder,targetPath,methodName) == false) {
                            emo.doors.Document2 doc = config.findBinder("Normal", true);
                            if (doc != null) {
                                boolean has = builder.hasMacro(doc,targetPath,methodName);
                                if (has) {
                                    binder = doc;
                                }
                            }
                        }
                    }
                } else if (type == 2) {
                    File f = new File(binderItem);
                    if (f!=null && f.exists() && f.isFile()) {
                        binder = config.findByPath(tPath);
                    } else {
                        binder = config.findBinder(tPath, true);
                    }
                }
            }
        } catch(Exception e) {
        	// Any exception ends the search with whatever was found so far, and the fallback below
        	// still applies.
        	log("MAMainControl::getBinder()::Exception=" + e.getMessage(), 2);
        }
        log("MAMainControl::getBinder()::binder=" + binder, 2);
        // Because of this fallback the method returns null only when no document is current.
        if(binder == null) {
            binder = config.getCurrent();
        }
        if(binder != null){
        log("MAMainControl::getBinder()::binder=" + binder.getTitle(), 2);
        }
        return binder;
    }

 

    @Override
    public Object getOleHandle(Object item, Object ole) {
        // Returns null for a null OLE object, for a missing document and for any state other than
        // 0.
        if(ole == null) return null;
        OleObject2 be = (OleObject2) ole;
        String viewName = be.getControlName();
        emo.doors.DoorData dd = be.getDocument();
        emo.doors.Document2 binder = dd == null ? null : dd.getBinder();

        if(dd == null) {
            binder = appContext.getDocumentManager().getCurrent();
        }
        if(binder == null) return null;

        // In state 0, each worksheet's OLE objects are searched by the control name, and the first
        // object whose native handle is not -1 is returned wrapped in a one-element long array.
        if(this.getState() == 0) {
            Worksheets sheet = ApplicationFactory.getExcelApp(appContext).getWorkbooks().getWorkbook(binder).getWorksheets();
            for (int i = 1; i < sheet.getCount(); i++) {
                OLEObject peer = (OLEObject) ((Worksheet) sheet.item(i)).OLEObjects(viewName);
                if (peer != null) {
                    int var = peer.getNativeHandle();
                    if(var != -1) {
                        long _var[] = new long[1];
                        _var[0] = var;
                        return _var;
                    }
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * 设置标签可见标志
     */
    @Override
    public void setTabVisible(boolean flag) {
        // The stored tab state is recomputed right after the flag changes.
        tabVisible = flag;
        this.updateWindowTabVisible();

    }

    /**
     * 释放句柄
     */
    @Override
    public void releaseHandle(int point, int ce) {
        COMAPIUtil.releaseHandle(appContext, point, ce);
    }

    @Override
    public boolean isTabVisible() {
        return tabVisible;
    }

   
    @Override
    public int getLimit() {
        // Config entry 17 is parsed as an integer, with 4 when it is absent; a non-numeric value
        // makes parseInt throw.
        String lim = AppConfig.get(17);
        if(lim != null) {
            return Integer.parseInt(lim);
        }
        return 4;
    }

    private void updateWindowTabVisible() {
        // An Integer in property 821 wins, and tabs count as visible when it is 0; otherwise the
        // selection state of command 829 is stored.
        Object obj = appContext.getActionManager().getProperty(821, 2);
        if (obj instanceof Integer) {
            tabStates.put("WindowTabVisible", ((Integer)obj).intValue() == 0);

        } else {
            tabStates.put("WindowTabVisible", appContext.getCommands().isSelected(829));
        }
    }

    @Override
    public HashMap getTabStates() {
        return tabStates;
    }

    @Override
    public String getInstallProperty(String name) {
      // Returns null for a missing key, which includes every key when the ini file was absent.
      return installInfo.getProperty(name);
    }

    /**
     * 读取InstallInfo.ini信息
     */
    private void loadInstallInfo(){
        try{
            installInfo = new Properties();
            String pach = emo.system.AppPaths.getPath(7);
            // Reads Config/InstallInfo.ini under AppPaths path 7; a missing file leaves
            // installInfo empty, and a read error is logged while anything already loaded is kept.
            File file = new File(pach.concat(File.separator).concat("Config").concat(File.separator).concat("InstallInfo.ini"));
            if(file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                installInfo.load(fis);
                fis.close();
            }
        }catch(Exception e){
            ErrorLog.log(e);
        }
    }

    private void loadLogSettings() {
        try {
            String _path = emo.system.AppPaths.getPath(7);
            if (installInfo != null) {
                // A non-numeric vbalog value throws here, which leaves logLevel at 0 and skips the
                // COMADDIN read; the exception is only logged.
                Object vbalog = installInfo.getProperty("vbalog");
                if (vbalog instanceof String) {
                     this.logLevel = Integer.parseInt((String)vbalog);
                }
                Object comaddin = installInfo.getProperty("COMADDIN");
                if (comaddin instanceof String) {
                    this.comAddinFlag = Integer.parseInt((String)comaddin);
                }
            }
            // Paths are set only for levels that write files. On OS 1 the files go to the Java
            // temp directory, and elsewhere to an SDK folder under AppPaths path 7.
            if (isLogEnabled()) {
                if(UIConstants.OS == 1) {
                    String tmpPath = System.getProperty("java.io.tmpdir");
                    debugLogPath = tmpPath.concat(File.separator).concat("debuglog.txt");
                    appDebugLogPath = tmpPath.concat(File.separator).concat("appDebuglog.txt");
                }else {
                    debugLogPath = _path.concat(File.separator).concat("SDK").concat(File.separator).concat("debuglog.txt");
                    appDebugLogPath = _path.concat(File.separator).concat("SDK").concat(File.separator).concat("appDebuglog.txt");
                }
            }
        } catch (Exception e) {
            ErrorLog.log(e);
        } catch (Error e) {
            ErrorLog.log(e);
        }
    }
    /**
     * Filled on first use by log, one file and one stream for each destination; the streams open
     * in append mode and stay open for later lines.
     */
    private File debugLogFile = null;
    private File appDebugLogFile = null;
    private DataOutputStream debugLogStream;
    private DataOutputStream appDebugLogStream;

    /**
     * 是否开启VBA日志
     */
    @Override
    public boolean isLogging() {
        // Any nonzero level counts here, although isLogEnabled writes files only for levels other
        // than 0, 2 and 4.
        if (this.logLevel != 0)
            return true;
        return false;
    }

    @Override
    public int getLogLevel() {
        return this.logLevel;
    }

    @Override
    public boolean hasCompatFlag() {
        // Tests bit 0x4000 of the context's option flags.
        int getFlags = appContext.optionFlags;
        if ((getFlags & 0x4000) != 0){
            return true;
        }
        return false;
    }

    @Override
    public void logIf(Object mag, int isApp, int level) {
        // Writes only when the configured level equals level exactly, e.g. logIf(msg, 2, 3) writes
        // only while logLevel is 3.
        if (logLevel == level) {
            log(mag, isApp);
        }
    }

    @Override
    public void log(Object mag, int isApp) {
        // A message equal to the last one written is dropped; this check runs before the level
        // test, and lastLoggedMessage changes only when a line is actually written.
        if (mag != null && mag.toString().equals(lastLoggedMessage)) { return; }
        if (this.isLogEnabled()) {
            try {
                File file = null;
                // isApp 1 selects the app log and 2 selects the debug log; any other value leaves
                // file null, and the method returns without writing.
                if (isApp == 1) {
                    if (appDebugLogFile == null) {
                        file = new File(appDebugLogPath);
                        appDebugLogFile = file;
                    } else {
                        file = appDebugLogFile;
                    }
                } else if (isApp == 2) {
                    if (debugLogFile == null) {
                        file = new File(debugLogPath);
                        debugLogFile = file;
                    } else {
                        file = debugLogFile;
                    }
                }
                if (file != null) {
                    // Missing parent folders and the file itself are created, and on every call
                    // the file is made readable and writable for all users.
                    if (!file.exists()){
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    file.setReadable(true, false);
                    file.setWritable(true, false);
                    StringBuffer sb = new StringBuffer();
                    DataOutputStream dos = null;
                    if (isApp == 1) {
                        if (appDebugLogStream == null) {
                            dos = new DataOutputStream(new FileOutputStream(file, true));
                            appDebugLogStream = dos;
                        } else {
                            dos = appDebugLogStream;
                        }
                    } else if (isApp == 2) {
                        if (debugLogStream == null) {
                            dos = new DataOutputStream(new FileOutputStream(file, true));
                            debugLogStream = dos;
                        } else {
                            dos = debugLogStream;
                        }
                    }
                    // Each line holds a timestamp, the number of contexts, this context's hash
                    // code and the message, plus the thread name at levels 3 and 5, and ends with
                    // CRLF. Example: the message Run with one context gives the time, appsize=1,
                    // cur= with the hash, then Run.
                    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss:SS");
                    String dateStr = sdf.format( new Date( System.currentTimeMillis() ));
                    sb.append(dateStr + " ");
                    sb.append("appsize=" + (appContext == null ? -1 : (AppContext2.instances == null ? 0 : AppContext2.instances.size())) + " ");
                    sb.append("cur=" + ( appContext == null ? "-1" : appContext.hashCode()) + " ");

                    if (mag instanceof String) {
                        sb.append((String) mag);
                        lastLoggedMessage = (String)mag;

                    } else if (mag instanceof Throwable) {
                        // Throwables are written with their full cause chain through
                        // appendStackTrace, and their toString becomes the key for the repeat
                        // check.
                        sb = appendStackTrace((Throwable) mag, sb);
                        lastLoggedMessage = mag.toString();
                    } else {
                        sb.append(String.valueOf(mag));
                        lastLoggedMessage = String.valueOf(mag);
                    }

                    if (logLevel == 3 || logLevel == 5) {
                        sb.append(" ------ThreadName=" + Thread.currentThread().getName());
                    }
                    sb.append("\r\n");
                    String newLine = sb.toString();
                    if (dos != null) {
                        // getBytes uses the platform default charset; flushing after each line
                        // keeps the file current while the stream stays open.
                        dos.write(newLine.getBytes());
                        dos.flush();
                    }

                }else {
                    return ;
                }

            } catch (Exception e) {
                ErrorLog.log(e);
            }
        }
    }

    // 递归打印异常及其原因的堆栈
    private StringBuffer appendStackTrace(Throwable e, StringBuffer sb) {  
        // Recursing first writes the deepest cause before its wrappers: for A caused by B, B's
        // block comes first, then a line break, then A's block. Frames within a block are
        // CRLF-separated, with no break after the last frame.
        Throwable cause = e.getCause();  
        if(cause != null){  
            sb=appendStackTrace(cause, sb);  
            sb.append("\r\n");  
        }  
        sb.append("\tException: "+e.toString());  
        sb.append("\r\n");  
        StackTraceElement[] ste=e.getStackTrace();  
        for(int j=0 ;j <ste.length;j++){  
            sb.append("\tat "+ste[j].toString());  
            if(j<ste.length-1){  
            	sb.append("\r\n");  
            }  
        }  
        return sb;
    }  
        

    /**
     * 是否写入日志文件
     */
    private boolean isLogEnabled() {
        // Levels 0, 2 and 4 write nothing; every other value, including negative ones, writes.
        if (this.logLevel == 0 || this.logLevel == 2 || this.logLevel == 4) {
            return false;
        }
        return true;
    }

    
    @Override
    public boolean activateKey(String key) {
        try {
        UpgradeDialog up = new UpgradeDialog(getFrame(), appContext, true, 0, true);
        RegistryKeys rk = new RegistryKeys(InstallKit.getKeyfilePath());
        String keyPath = InstallKit.getKeyfilePath();
        File file = new File(keyPath, "package.info");
        // The package.info check and the key validation both come before any state is changed, so
        // a false result from either leaves the configuration as it was.
        if (!file.exists()) {
            return false;
        }

        if (!InstallKit.validateCDKey(key, rk.key)) {
            return false;
        }
        AppContext2 layout =getAppContext();

        String[] keyfile = new String[3];
        keyfile[0] = key;
        keyfile[1] = keyPath;
        keyfile[2] = keyPath;
        // A missing or non-numeric entry 17 throws here, and the catch below turns that into
        // false.
        int limit = Integer.valueOf(AppConfig.get(17)).intValue();
        // Clears the 4 bit and sets the 1 bit of the limit: 4 becomes 1 and 6 becomes 3.
        limit &= ~4;
        limit |= 1;
        // A fixed marker word is removed from the label text from the dialog, and the trimmed
        // result becomes the context's version label.
        String s1 = up.getConfigText(6, AppConfig.get(6)).replaceFirst("体验版","").trim();
        layout.getOptions().setVersionLabel(s1);
        // The text of config entry 37 is removed from the version code.
        String versionCode = up.getConfigText(9, AppConfig.get(9)).replaceFirst(AppConfig.get(37),"").trim();
        // The regex drops the last dot and what follows it, e.g. suite.exe becomes suite, before
        // the dialog text lookup.
        String title = up.getConfigText(7, AppConfig.get(7).replaceFirst("[.][^.]*$", ""));

        // On OS 0 a failed native version write returns false, after the version label above has
        // already been set.
        if (UIConstants.OS == 0) {
            boolean success = ENativeMethods.writeVersionCode(title);
            if (!success) {
                return false;
            }
        }
        up.extractImages();

        if (Integer.valueOf(AppConfig.get(23)).intValue() == 2 && layout.ribbon != null) {
            layout.ribbon.refresh();
        }
        // Entries 5 and 4 are set to -1 and entry 37 to empty, together with the new limit, label,
        // version code and title.
        AppConfig.setValues(new int[] { 17, 6, 9, 5, 4, 7, 37},
                            new String[] { Integer.toString(limit), s1, versionCode, "-1", "-1", title, ""});

        // The key is encoded, then encrypted with the registry key object, and the result is
        // handed to the install key manager for pre-registration.
        String address = rk.encrypt(app.keys.CdKeyCodec.encode(keyfile[0]));
        InstallKeyManager iManager = InstallKeyManager.create(keyfile,layout.getMainFrame(),layout);
        iManager.preRegister(layout,address);

        layout.getCommands().invoke(657, 10, -1, Boolean.TRUE);
        layout.getCommands().invoke(281, 10, -1, null);

        return true;
        } catch (Exception e) {
            return false;
        }
    }

    private Vector disabledItems;

    @Override
    public void setItemHidden(Object item, boolean enabled) {
        // false adds the item to the hidden list and true removes one occurrence, so an item added
        // twice needs two removals.
        disabledItems = (disabledItems == null ? new Vector() : disabledItems);
       if (enabled) {
           disabledItems.remove(item);
       }
       else {
           disabledItems.add(item);
       }
    }

    @Override
    public boolean isItemVisible(int itemId) {
        // The int is boxed to Integer for contains, so only items stored as an Integer of the same
        // value match.
        return (disabledItems == null ? true : !disabledItems.contains(itemId));
    }

    @Override
    public void setMainVisible(boolean b) {
        // In alternate mode only visibleOverride records the request. Otherwise bit 0x8000 of
        // windowFlags is cleared when showing and set when hiding; a JFrame is shown through
        // restoreWindow, while other frames and all hides go through setVisible.
        if (alternateMode) {
            visibleOverride = b;
        }else{
            if (b) {
                appContext.windowFlags &= ~0x8000;
            } else {
                appContext.windowFlags |= 0x8000;
            }
            Frame f = getFrame();
            if ((f instanceof JFrame) && b){
                appContext.restoreWindow();
            }else{
                f.setVisible(b);
            }
        }
    }

    private boolean customizing;

    @Override
    public boolean isCustomizing() {
        return customizing;
    }

    @Override
    public void setCustomizing(boolean customizing){
        this.customizing = customizing;
    }

    @Override
    public SelectionHelper getSelectionHelper() {
        return new SelectionHelperImpl(appContext);
    }

    @Override
    public boolean isComAddinEnabled() {
        if (comAddinFlag != 0) {
            return true;
        }
        return false;
    }

    public void setComAddinEnabled(boolean enabled) {
        comAddinFlag = enabled ? 1 : 0;
    }

    /** The native handle of the context's frame. */
    public long getNativeHandle() {
        return ENativeMethods.getComponentHwnd(appContext.getFrame());
    }

    /** True when the program runs on its own, without the online services. */
    public boolean isStandalone() {
        return AppContext2.standalone;
    }

    public int getRunMode() {
        return AppContext2.runMode;
    }

    /** Whether the start page shows when the program starts, as the context was set up. */
    public boolean isShowOnStart() {
        return appContext.showOnStart;
    }

    /** Whether the keyboard layouts the user chose stay when the program ends. */
    public boolean keepsKeyboardLayout() {
        return keepKeyboardLayout;
    }

    /** Keeps the program in memory after its last window closes, for a quicker next start. */
    public void setResideMemory(boolean reside) {
        this.resideMemory = reside;
    }

    /** Tells the macro editor that the project tree of a document changed. */
    public void refreshTree(emo.doors.Document2 doc, int what) {
        appContext.fireEvent(what, doc, "tree");
    }

 
    /**
     * 保存文档，如果是http协议，以post提交上去，如果是文件协议，以文档形式保存。
     * @param type http或文件目标路径
     * @param workbook 工作簿
     * @param kind 保存格式
     * @param parms 哈希表参数
     */
    @Override
    public boolean saveDocument(String type, emo.interfaces.ss.ma.Workbook2 workbook, int kind, HashMap parms) throws MalformedURLException {
        // Strings starting with HTTP:, HTTPS: or FTP:, exactly as written, go to postToUrl; every
        // other string is used as a file path.
        if (type.startsWith("HTTP:") || type.startsWith("HTTPS:") || type.startsWith("FTP:")) {
            URL directurl = new URL(type);
            return postToUrl(directurl, workbook, kind, parms);
        } else {
            // 文件保存文档的流程
            WorkbookManager manager = getWorkbookManager();
            try{
                // The manager exports bytes for the kind, and null bytes write nothing. Parent
                // folders are created as needed and an existing file is overwritten; exceptions
                // are printed, and this branch returns true in every case.
                byte[] bytes = manager.export(workbook, kind);
                if(bytes != null){
                    File file = new File(type);
                    File path = file.getParentFile();
                    if(!path.exists())
                        path.mkdirs();
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    try{
                        fos.write(bytes);
                    }finally{
                        fos.close();
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * Post请求
     * @param directurl http地址
     * @param workbook 文档
     * @param kind 保存格式
     * @param parms 请求参数表
     * @return true:成功、false:失败
     */
    public boolean postToUrl(URL directurl, emo.interfaces.ss.ma.Workbook2 workbook, int kind, HashMap parms) {
        if(directurl == null) return false;
        if (workbook == null)
            return false;

        // The content type follows the kind and, for kinds 1, 6, 7 and the default, the workbook
        // version 0, 1 or 2; other versions and kind 0 leave it empty.
        byte[] content = null;
        String ctype = "";
        int info = workbook.getVersion();
        switch (kind) {
            case 0:
                content = getDocumentBytes(workbook, kind);
                break;
            case 1:
                if (info == 0) {
                    ctype = "application/msexcel";
                } else if (info == 1) {
                    ctype = "application/msword";
                } else if (info == 2) {
                    ctype = "application/powerpoint";
                }
                content = getDocumentBytes(workbook, kind);
                break;
            case 2:
                content = getDocumentBytes(workbook, kind);
                ctype = "application/pdf";
                break;
            case 3:
                content = getDocumentBytes(workbook, kind);
                ctype = "application/uof";
                break;
            case 4:
                ctype = "application/rtf";
                content = getDocumentBytes(workbook, kind);
                break;
            case 5:
                content = getDocumentBytes(workbook, kind);
                ctype = "text/plain";
                break;
            case 6:
                content = getDocumentBytes(workbook, kind);
                if (info == 0) {
                    ctype = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                } else if (info == 1) {
                    ctype = " application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                } else if (info == 2) {
                    ctype = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
                }
                break;
            case 7:
                content = getDocumentBytes(workbook, kind);
                if (info == 0) {
                    ctype = "application/uos";
                } else if (info == 1) {
                    ctype = "application/uot";
                } else if (info == 2) {
                    ctype = "application/uop";
                }
                break;
            case 8:
                content = getDocumentBytes(workbook, kind);
                ctype = "application/ofd";
                break;
            // Kinds outside 0 to 8 get a zero-length array from getDocumentBytes, which is
            // non-null and is therefore still posted.
            default: {
                if (info == 0) {
                    ctype = "application/msexcel";
                } else if (info == 1) {
                    ctype = "application/msword";
                } else if (info == 2) {
                    ctype = "application/powerpoint";
                }
                content = getDocumentBytes(workbook, kind);
                break;
            }
        }
        if (content != null) {
            try {
                HttpURLConnection uc = (HttpURLConnection) directurl.openConnection();
                uc.setDoInput(true);
                uc.setDoOutput(true);
                uc.setRequestMethod("POST");

                // Every parms entry becomes a request header through String.valueOf on both key
                // and value.
                if (parms != null) {
                    Object[] objs = parms.keySet().toArray();
                    for (int i = 0; i < objs.length; i++) {
                        Object key = objs[i];
                        Object value = parms.get(key);
                        uc.setRequestProperty(String.valueOf(key), String.valueOf(value));
                    }
                }
                uc.setRequestProperty("content-type", ctype);
                // 向服务器提交参数
                BufferedOutputStream bos = new BufferedOutputStream(uc.getOutputStream());
                bos.write(content);
                bos.flush();
                // Opening the response stream completes the exchange; an HTTP error status makes
                // getInputStream throw, which is caught and returns false.
                InputStream responseStream = uc.getInputStream();

                bos.close();
                responseStream.close();
                uc.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 生成相应类型的文档流
     *
     * @return byte[]
     */
    private synchronized byte[] getDocumentBytes(emo.interfaces.ss.ma.Workbook2 workbook, int type) {
        // Synchronized on this controller, so exports through it never overlap. Types outside 0 to
        // 8 return an empty array without calling the workbook, and a save failure is printed and
        // returns null, which postToUrl treats as a failure.
        if (type < 0 || type > 8) {
            return new byte[0];
        }
        byte[] resultArray = null;
        try {
            byte[] temparray = workbook.saveAsStream(workbook, type);
            int len = temparray.length;
            resultArray = new byte[len];
            System.arraycopy(temparray, 0, resultArray, 0, len);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultArray;
    }
    
   
    @Override
    public boolean isOfficeViewRibbon(){
        // A missing entry or an unparsable value counts as true; otherwise only the number 1 does.
        String officeRibbon =  getInstallProperty("office_view_ribbon");
        if(officeRibbon != null) {
                try{
                    return Integer.parseInt(officeRibbon) == 1;
                }catch(Exception e){
                    return true;
                }
        }
        return true;
    }
      
   
    @Override
    public void setRibbonVisible(boolean visible){
        // Both the ribbon-present flag and a host are required; without them setRibbonVisible does
        // nothing and isRibbonVisible reports false.
        if(appContext.ribbonPresent && appContext.ribbonHost!=null){
            JComponent view = appContext.ribbonHost.getComponent();
            if(view != null){
                view.setVisible(visible);
            }
        }
  
    }
    
   
    @Override
    public boolean isRibbonVisible(){
        if(appContext.ribbonPresent && appContext.ribbonHost!=null){
            JComponent view = appContext.ribbonHost.getComponent();
            if(view != null){
                return view.isVisible();
            }
        }
        return false;
    }

    /**
     * Set by initComAddins; while it is false, handleMouseEvent returns true at once.
     */
    boolean officeSignatureAddin = false;

    @Override
    public boolean handleMouseEvent(emo.doors.Document2 binder, Object obj, final int op) {
        boolean flag = true;
        if (!officeSignatureAddin) {
            return flag;
        }
        // Nothing is handled unless the service state is 2, and the default result is true.
        if (!isServiceActive()) {
            return true;
        }
        if (binder != null) {
           // For a MouseEvent, a left press runs handler 3864 with the event and a left release
           // runs 3865 without it; popup triggers are ignored. The handler's result becomes the
           // return value.
           if (obj != null && obj instanceof MouseEvent) {
               MouseEvent mouseEvent = (MouseEvent)obj;
               int id =  mouseEvent.getID();
                if (EBeanUtilities.isLeftButton(mouseEvent) && id == MouseEvent.MOUSE_PRESSED) { 
                    flag = appContext.runMouseHandler(3864, binder, appContext.getOptions().activeDocId, mouseEvent.getLocationOnScreen(), mouseEvent);
                }else if (EBeanUtilities.isPopupTrigger(mouseEvent) && id == MouseEvent.MOUSE_PRESSED) {
                }else if (EBeanUtilities.isLeftButton(mouseEvent) && id == MouseEvent.MOUSE_RELEASED) {
                    flag = appContext.runMouseHandler(3865, binder, appContext.getOptions().activeDocId, mouseEvent.getLocationOnScreen(), null);
                }else if (EBeanUtilities.isPopupTrigger(mouseEvent) && id != MouseEvent.MOUSE_RELEASED) {
                }
           } else if (op == 3875) {
               flag = appContext.runMenuHandler(op, binder, appContext.getOptions().activeDocId);
           } else if (op == 3876) {
               flag = appContext.runMenuHandler(op, binder, appContext.getOptions().activeDocId);
           }
        }
        return flag;
    }

    @Override
    public boolean isSignatureAddin() {
        return officeSignatureAddin;
    }

    private Vector registeredObjects;

    @Override
    public void removeRegistered(Object object) {
        // Each of the three methods creates the vector on first use, and together they keep it
        // free of duplicates; removing an absent object does nothing.
        this.registeredObjects = this.registeredObjects == null ? new Vector() : this.registeredObjects;
        if(!this.registeredObjects.contains(object)) {
            return;
        }
        this.registeredObjects.remove(object);
    }

    @Override
    public void addRegistered(Object object) {
        this.registeredObjects = this.registeredObjects == null ? new Vector() : this.registeredObjects;
        if(this.registeredObjects.contains(object)) {
            return;
        }
        this.registeredObjects.add(object);
    }

    @Override
    public boolean isRegistered(Object object) {
        this.registeredObjects = this.registeredObjects == null ? new Vector() : this.registeredObjects;
        return this.registeredObjects.contains(object);
    }

    @Override
    public void setAlternateMode(boolean flag) {
        alternateMode = flag;
    }

    @Override
    public boolean isAlternateMode() {
        return this.alternateMode;
    }

    @Override
    public boolean isNoDocument() {
        // True only when no document is open and alternate mode is off.
        if(AppContext2.openCount == 0 && !isAlternateMode()){
            return true;
        }
        return false;
    }

    private  boolean ribbonSuspended;

   
    @Override
    public void setRibbonSuspended(boolean flag) {
        ribbonSuspended = flag;
    }

    @Override
    public boolean isRibbonSuspended() {
        return ribbonSuspended;
    }

   
    @Override
    public boolean executeCommand(int targetId, int commandId) {
        // Flag 1048576, which is 1 << 20, is set on the context hints before the command check
        // runs, and the check's result is returned.
        getAppContext().getHints().setFlags(1048576);
        return appContext.getCommands().check(targetId, commandId);
    }

   
    @Override
    public boolean runPluginCommand(String pluginId, int commandId) {
        // Ids below 1710 skip the plugin lookup and go to executeCommand with target -1.
        if (commandId < 1710) {
            return executeCommand(-1, commandId);
        }
        Object instance = pluginId == null ? null : PluginUtility.getPluginInfo(null, 2, pluginId, null, null);
        // The menu key keeps the low 16 bits of commandId and, for a known plugin, puts its index
        // plus 16384 in the high 16 bits: index 3 with command 1800 gives (16387 << 16) | 1800 =
        // 1073940232. A null or unknown plugin id leaves the high half 0.
        Object inf = appContext.menuResource.getMenuData((char) commandId | (instance == null ? 0 : ((Integer) instance).intValue() + 16384 << 16), 0);
        if (inf instanceof MenuItemData) {
            MenuItemData data = (MenuItemData)inf;
            short id = data.actionID;
            Action action = data.getAction();
            // Only an enabled EAction is performed, which returns true; a disabled or different
            // action, or menu data that is not MenuItemData, gives false.
            if (action instanceof EAction && action.isEnabled()) {
                ((EAction)action).perform(id, commandId, data, 1);
                return true;
            }
            return false;
        }
        return false;
    }

    
    @Override
    public void setPopupVisible(boolean visible) {
        // Only resolvers that are PopupWindow instances change. The value -2049 equals ~2048, so
        // showing and hiding pass complementary values for the 28672 style mask.
        Object resolver = appContext.getHints().resolvers;
        if (resolver instanceof ValueResolver[]) {
            ValueResolver[] dialogList = (ValueResolver[])resolver;
            for (int i=0; i < dialogList.length; i++) {
                if (dialogList[i] instanceof PopupWindow) {
                    ((PopupWindow)dialogList[i]).getPeer().setStyle(28672, visible ? -2049 : 2048);
                }
            }
        }
    }

   
    @Override
    public boolean isWindowVisible() {
        // The first action whose target is a FileBrowserView decides the result; with no such
        // action, or no actions at all, the result is false.
        ActionInfo[] infos = appContext.getOptions().actions;
        if (infos != null) {
            for (int i = 0; i < infos.length; i++) {
                if (infos[i].getTarget() instanceof FileBrowserView) {
                    return infos[i].isVisible();
                }
            }
            return false;
        }
        return false;
    }

    
    @Override
    public String[] getStartArgs() {
        // Returns the static array from ControlSystem itself, not a copy.
        return ControlSystem.commandArgs;
    }

    private boolean clickable = true;

   
    private boolean dirtyFlag = false;

    @Override
    public void setDirty(boolean dirty) {
        dirtyFlag = dirty;
    }

    @Override
    public void setClickable(boolean able) {
        clickable = able;
    }

    @Override
    public boolean isClickable() {
        return clickable;
    }

    public boolean isRibbonAutoHide() {
        return ribbonAutoHide;
    }

    public void setRibbonAutoHide(boolean auto){
        this.ribbonAutoHide = auto;
    }

    private boolean ribbonAutoHide = false; // ribbon自动隐藏状态标志位

    public HashMap getCustomRibbons() {
        return customRibbons;
    }

    /** Whether a document has brought custom ribbon tabs. */
    public boolean hasCustomRibbon() {
        return !customRibbons.isEmpty();
    }

    public void applyCustomRibbonAction(emo.doors.Document2 binder, int type) {
        
    	if(binder == null) {
    		return;
    	}
    	
        // Type 1 shows, type 2 hides and type 3 deletes every custom tab of the document; type 3
        // also drops the document's entry, so hasCustomRibbon and getRibbonFilePath stop seeing
        // it. Other types and unregistered documents change nothing.
        if(customRibbons.containsKey(binder)) {
            ParseCustomUI parseXML = (ParseCustomUI)customRibbons.get(binder);
            if(parseXML != null) {
                ArrayList tabList = parseXML.getCustomTabList();
                int tabSize = tabList.size();
                if(tabSize > 0) {
                    for(int i=0; i<tabSize; i++) {
                        RibbonTab tab = (RibbonTab)tabList.get(i);
                        if(type == 1) {
                            tab.setVisible(true);
                        }else if(type == 2) {

                                tab.setVisible(false);

                        }else if(type == 3) {

                                tab.delete();

                        }
                    }
                }
            }
            // 如果为自定义加载项关闭，需要把文档key给remove
            if(type == 3) {
                customRibbons.remove(binder);
            }
        }
    }

    public String getRibbonFilePath(emo.doors.Document2 binder) {
        String filePath = null;
        if(binder == null) return filePath;
        // Null for a null document or one without a registered custom ribbon.
        if(customRibbons.containsKey(binder)) {
           filePath = ((ParseCustomUI)customRibbons.get(binder)).getFilePath();
        }
        return filePath;
    }

    private boolean ribbonEnabled = true; // ribbon state whether can click

    public void setRibbonEnabled(boolean enable) {
        this.ribbonEnabled = enable;
    }
    public boolean isRibbonEnabled() {
        return ribbonEnabled;
    }

    private boolean functionChecked = false;

    public void setFunctionChecked(boolean selected) {
        // The change is written to the debug log, destination 2, when file logging is on.
        log("MAMainControl::setFunctionCheck("+selected+")", 2);
        functionChecked = selected;
    }

    public boolean isFunctionChecked() {
        return functionChecked;
    }

    @Override
    public Container getContainer() {
        return appContext.rootContainer;
    }
}
