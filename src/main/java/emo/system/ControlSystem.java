/*
 * Drives one application window through its life: building it, starting runtime services, routing
 * launch arguments to documents, switching between document types, and shutting down or staying
 * resident on exit. The launcher entry points build a ControlSystem whose run method either wakes
 * an existing window, hands arguments to a running instance, or creates a fresh AppContext2, calls
 * setup through it and then initRuntime. Window switching flows from the floating toolbar through
 * actionPerformed, activateWindow and switchDocument into doOpen. Static fields hold the two
 * helper processes and their saved frame bounds, shared by every AppContext2 in
 * AppContext2.instances, so saveProcessBounds must run before the matching releaseProcess.
 */
package emo.system;

import game.commonkit.AttrStyleApplier;
import game.commonkit.DocumentFileKit;
import game.commonkit.OpenFileTask;
import game.commonkit.ServerBridge;
import game.commonkit.SheetUtils;
import game.commonkit.WebOfficeHelper;
import emo.commonkit.mediaplayer.FrameListener;
import emo.commonkit.mediaplayer.NativeMediaServiceMethods;
import emo.doors.Document2;
import emo.doors.IConfigStore;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EDialog;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.ScreenUtil;
import emo.ebeans.ToolTip;
import emo.ebeans.UIConstants;
import emo.ebeans.data.PluginUtility;
import emo.enative.EMenus;
import emo.enative.ENativeMethods;
import emo.enative.Shell;
import emo.enative.ShellApp;
import emo.file.print.PrintJobListener;
import emo.net.StartupVerifier;
import emo.system.browser.BrowserCookie;
import emo.system.browser.YozoBrowserFactory;
import emo.system.link.IClipBoard;

import app.cloud.account.CloudAccount;
import app.cloud.account.SocketClientThread;
import app.control.MainControl;
import app.desktop.DesktopCache;
import app.desktop.MainFrame;
import app.dalsavia.AppState;
import app.dalsavia.DocSettingsSync;
import app.dalsavia.PendingDialog;
import app.edit.input.FindReplaceDialog2;
import app.imagecache.ImageCache;
import app.info.AboutDialog;
import app.license.ui.LicenseChecker;
import app.media.MediaInserter;
import app.mode.switcher.util.ModeSwitcher;
import app.office.net.ProxyConfig;
import g.a6.i.start.StartPanel;
import app.pdf.view.PdfSupport;
import app.settings.DocumentSettings;
import app.shape.connector.IconStyles;
import app.slide.view.DelayLoader;
import app.slide.view.SlideView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.net.URLDecoder;
import java.util.Properties;
import java.util.Timer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Owns one AppContext2 and acts on its flag words (appFlags, launchMode, options), whose bit
 * meanings are fixed only by the tests made against them here and elsewhere in the program.
 */
public class ControlSystem implements ActionListener, Runnable {

    /**
     * When set, exit2 skips all saving and cleanup and ends the JVM with status -1 right after
     * stopping the cloud background task.
     */
    protected static boolean exitRequested;
    public static final boolean featureFlags = true;
    private AppContext2 context;
    private String[] launchArgs;
    /**
     * 0 while the floating toolbar is treated as hidden and 1 once dispatchWindowEvent has shown
     * it; exit2 resets it to 0 when the window stays resident.
     */
    private int windowState;
    /**
     * Mirrors the last state pushed to command event 76 by run, so that command is only performed
     * when the event state and this copy disagree.
     */
    private boolean toggleState;
    /**
     * Ten ints in two slots of five (x, y, width, height, state) starting at index 0 and 5; filled
     * by computeBounds and read back by restoreBounds in releaseProcess.
     */
    private int[] savedBounds;
    /**
     * Same two-slot layout as savedBounds but for AppContext2.primaryWindow; cleared once both
     * helper processes are gone.
     */
    private static int[] savedMainBounds;
    /**
     * Records which slot, main or secondary, was filled last by saveProcessBounds; releaseProcess
     * only restores the second slot when the released process matches it.
     */
    private static boolean processIsPrimary;
    protected static Process mainProcess;
    protected static Process secondaryProcess;
    /**
     * Set only by main; exit2 compares it with the clock to stop staying resident after three
     * hours.
     */
    private static long startTime;
    public static String[] commandArgs;
    private boolean cookieInitialized;
    public static boolean enabled = true;
    /**
     * Set only through markExit when the first launch argument is "-CORBA".
     */
    private static boolean exitFlag;
    /**
     * Document preloaded during a hidden start; flushPendingDocument takes it once and opens it.
     */
    static Document2 pendingDocument;

    protected ControlSystem() {
    }

    /**
     * Builds the window for an AppContext2: creates the frame if needed, loads plugins once,
     * decides the startup page and whether the window shows at start, then builds the tab handler,
     * toolbars, title and navigation panel, and finally runs initRuntime unless appFlags bit 2
     * asks to defer it.
     */
    protected void setup(AppContext2 ar, Container container) {
        this.context = ar;
        // Headless contexts never touch the garbage-collection helper or the dumb counter; the
        // matching setDumb(-2) below is skipped for them too because the method returns first.
        if (!AppContext2.noWindow) {
            GarbageCollectionHelper.ensureStarted();
            ComponentHelper.setDumb(1);
        }
        int appFlag = ar.appFlags;
        int i = AppContext2.processType;
        // mf2 means a child host is attached; hf additionally requires a shell, and in that case
        // temp config is kept and the navigation panel layout is left to the host.
        boolean mf2 = ar.child != null;
        boolean hf = mf2 && ar.shell != null;
        Frame mf;
        // A frame is only created when no container was handed in and the context is either
        // process type 0 or flagged by appFlags bit 2; otherwise the existing mainFrame is reused.
        if (!AppContext2.noWindow && container == null && (i == 0 || (appFlag & 2) != 0)) {
            DocumentFrame frame = new DocumentFrame(ar, 0);
            ar.mainFrame = frame;
            mf = frame;
            container = frame.getContentPane();
            if (i == 0) {
                GarbageCollectionHelper.register(frame);
                frame.setFocusTraversalPolicy(EBeanUtilities.getPolicy(2));
            }
        } else {
            mf = ar.mainFrame;
        }
        Object o1 = ar.resolveStartup(null);
        int ensureReuse = ar.options;
        int n = UIConstants.systemConfig;
        // Plugin analysis runs only while bit 0x1 of systemConfig is clear. The scope is 2 for any
        // non-zero process type, 1 when appFlags bit 2 is set, else 4; the results of the three
        // analyses and initialize are OR-ed into systemConfig.
        if ((n & 1) == 0) {
            int scope = i != 0 ? 2 : (appFlag & 2) != 0 ? 1 : 4;
            int f = n | PluginUtility.analyzeInnerPlugin(ar, "g/a6/g/pe.txt", "g.a6.g.bh", -1, scope)
                    | PluginUtility.analyzeInnerPlugin(null, null, PluginRegistry.pluginRegistry, -1, scope);
            Object info = PluginUtility.getPluginInfo(ar, 1, 0, null, null);
            if (info != null) {
                f |= PluginUtility.analyzeInnerPlugin(null, null, info, -1, scope);
            }
            UIConstants.systemConfig = f
                    | PluginUtility.initialize(DocSettingsSync.getPluginPath(),
                            (ensureReuse & 0x20000) != 0 ? null : AppPaths.getUserDir(), scope);
        }
        // A String startup result is fed back into resolveStartup, so o1 ends as null or an
        // Integer page number; the cast below relies on that.
        if (o1 instanceof String) {
            o1 = ar.resolveStartup(o1);
        }
        int n2 = ar.launchMode;
        // A negative launchMode means the page is still undecided: no page defaults to page 2;
        // page 2 adds bits 0x1114 and options bit 0x8000, any other page clears the sign bit, e.g.
        // 0xFFFFFFFF becomes 0x7FFFFFFF.
        if (n2 < 0) {
            if (o1 == null) {
                ar.startupPage = 2;
                o1 = 2;
            }
            if (((Integer) o1).intValue() == 2) {
                n2 |= 0x1114;
                ar.options |= 0x8000;
            } else {
                n2 &= 0x7fffffff;
            }
            ar.launchMode = n2;
        }
        // Any startup page clears appFlags bit 4, which prevents launchQuickStart below, and adds
        // launchMode bits 0x20100.
        if (o1 != null) {
            appFlag = ar.appFlags &= ~4;
            ar.launchMode |= 0x20100;
        }
        DocSettingsSync.apply(ar);
        IConfigStore config = ar.configStore;
        config.initDefaults();
        config.loadMainBinder();
        DocumentSettings settings = ar.getOptions();
        UIConstants.initMenuFont(settings.getDefaultFontName(), settings.getDefaultFontSizePx());
        boolean mf3 = mf2;
        // Decides showOnStart when no child host is attached and launchMode bit 0x40000 is clear:
        // options bits 0x40000 or 0x200000 force it unless 0x800000 vetoes; otherwise a stored
        // Boolean at config (0,3,19) wins, and with none stored a primary process asks the app.
        if (!mf2 && (n2 & 0x40000) == 0) {
            if ((ensureReuse & 0x40000) != 0) {
                if ((ensureReuse & 0x800000) == 0) {
                    mf3 = true;
                }
            } else {
                Object o1a = config.getData(0, 3, 19);
                if (o1a == null) {
                    if ((ensureReuse & 0x200000) != 0) {
                        if ((ensureReuse & 0x800000) == 0) {
                            mf3 = true;
                        }
                    } else if (AppContext2.processType == 0) {
                        mf3 = this.context.getApp().isShowOnStart();
                    }
                } else if (Boolean.TRUE.equals(o1a)) {
                    mf3 = true;
                }
            }
            ar.showOnStart = mf3;
        }
        ar.commands.execute(4239, -1, null, 0);
        // Operator precedence makes this launchMode | (n2 & 0x40000); the 0x40000 bit from the
        // original launch mode always hides the window when no child host is attached.
        int flags = ar.launchMode | n2 & 0x40000;
        if (!mf2 && (flags & 0x40000) != 0) {
            mf3 = false;
            ar.launchMode = flags;
        } else if (!mf2 && (ensureReuse & 0x40000) == 0) {
            int mf4 = ar.options;
            // Re-checks the options after command 4239 ran, since that command may have changed
            // them; bit 0x800000 still vetoes showing.
            if ((mf4 & 0x40000) != 0 || (ensureReuse & 0x200000) == 0 && (mf4 & 0x200000) != 0) {
                mf3 = (mf4 & 0x800000) == 0;
            }
        }
        ar.showOnStart = mf3;
        // Showing at start adds bit 0x400 to launchMode and bits 0x10107 to the flags passed to
        // the menu, toolbars, frame and navigation panel.
        if (mf3) {
            int shown;
            ar.launchMode = shown = flags | 0x400;
            flags = shown | 0x10107;
        }
        ar.menuResource.reloadData(-1, flags);
        if ((appFlag & 4) != 0) {
            ControlSystem.launchQuickStart();
        }
        // The document area is also the view of the window's tab while no host shell holds it.
        NativeTabHandler v = ar.tabHandler = new NativeTabHandler(ar);
        ar.fallback = v;
        JDesktopPane desktop = ar.desktop;
        ar.componentHelper = new ComponentHelper(ar, desktop);
        if (!hf) {
            config.clearTemp();
        }
        ar.progress = new ProgressPanel();
        ar.events.reset();
        ToolBarManager bars = ar.toolBars = new ToolBarManager(ar, v, flags);
        int pt = 1;
        // Maps document type 0 and 2 to the same toolbar page and every other type, including 1
        // and negatives, to page 1.
        switch (ar.getDocType()) {
            case 0:
                pt = 0;
                break;

            case 2:
                pt = 2;
                break;

            default:
                break;
        }
        bars.load(config.getCurrent(), pt, false);
        // Only the exact Boolean.TRUE instance counts here; exit2 writes this key back from
        // pendingRelayout with setBoolean.
        if (config.getData(0, 3, 6) == Boolean.TRUE) {
            ar.windowManager.pendingRelayout = true;
        }
        if (mf instanceof DocumentFrame) {
            ((DocumentFrame) mf).applyState(-1, flags);
        }
        v.rebuildLayout(-1, flags);
        desktop.setBorder(EBorder.LOWER_BORDER);
        String p = null;
        // Pages 0, 1 and 2 map to three fixed title strings; higher pages look their title up
        // through getAppInfo, and a non-String answer leaves the default title from AppConfig key
        // 6.
        if (o1 != null) {
            int page = ((Integer) o1).intValue();
            if (page < 3) {
                p = page == 0 ? "\u793a\u4f8b\u8868\u683c"
                        : (page == 1 ? "\u793a\u4f8b\u6587\u5b57" : "\u793a\u4f8b\u7b80\u62a5");
            } else {
                Object newname = ar.menuResource.getAppInfo(page, null, 4185, -1, 0, null);
                if (newname instanceof String) {
                    p = (String) newname;
                }
            }
        }
        ar.windowManager.updateTitle(p != null ? p : AppConfig.get(6));
        // appFlags bit 0x2000 restores the navigation page saved in navPageId by exit2; otherwise
        // the commands panel is hidden and, without a shell host, the panel gets page -3.
        if ((appFlag & 0x2000) != 0) {
            ar.navPanel.applyLayout(-1, flags, ar.navPageId);
        } else {
            ar.commands.show(-1, false);
            if (!hf) {
                ar.navPanel.applyLayout(-1, flags, -3);
            }
        }
        if (AppContext2.noWindow) {
            return;
        }
        // A child host attaches itself; otherwise the tab handler goes into the frame's content
        // pane or the container handed in.
        if (mf2) {
            ar.child.attach();
        } else if (container != null) {
            container.add(v);
        }
        // With appFlags bit 2 set, initRuntime and the matching dumb-counter release are left to a
        // later onActivate, and bit 0x1000 stays set meanwhile.
        if ((appFlag & 2) == 0) {
            initRuntime(false);
            ComponentHelper.setDumb(-2);
            ar.appFlags &= ~0x1000;
        }
        ServerBridge.startConnector();
    }

    /**
     * Reacts to frame focus changes; type2 below zero means gained focus, zero means lost. Returns
     * true when the event was handled. Frames other than DocumentFrame only refresh toolbar state
     * 2 on focus gain during a close.
     */
    protected boolean dispatchWindowEvent(Object id, int type2) {
        AppContext2 ar = this.context;
        Frame mf = ar.mainFrame;
        if (!(mf instanceof DocumentFrame)) {
            if (type2 < 0) {
                if (ar.closeState > '\0' && (ar.appFlags & 0x400000) != 0) {
                    ar.toolBars.show(2);
                }
                return true;
            }
            return false;
        }
        // dc is true only while the frame is showing and not iconified (extended state bit 1).
        boolean dc = mf.isShowing() && (mf.getExtendedState() & 1) == 0;
        // Focus lost with no id hides the floating toolbar on OS 1, or on other systems when the
        // frame is no longer usable, and resets windowState so the next focus gain shows it again.
        if (type2 == 0 && id == null) {
            if (this.windowState != 0
                    && (UIConstants.OS == 1 || !dc)) {
                this.windowState = 0;
                if (UIConstants.OS == 1 && ar.floatingToolbar != null) {
                    ar.floatingToolbar.setVisible(false);
                }
            }
            if (UIConstants.OS == 1 && ar.toolBars != null) {
                ar.toolBars.show(258);
            }
            return false;
        }
        if (!dc) {
            return false;
        }
        // On OS 1 the event is ignored while systemConfig bit 0x800 is set or the active window
        // belongs to another registered frame.
        if (type2 != 0
                && UIConstants.OS == 1
                && ((UIConstants.systemConfig & 0x800) != 0
                || (ComponentHelper.activeWindow != null
                && ComponentHelper.getRegisterWindow(ComponentHelper.activeWindow, false) != mf))) {
            return false;
        }
        if (type2 < 0) {
            // The floating toolbar is created lazily on the first focus gain; its start position
            // comes from config (0,3,8), the packed value exit2 stores, or 0 when none is stored.
            if (this.windowState == 0 && dc && (ar.launchMode & 0x500) == 0) {
                this.windowState = 1;
                FloatingToolbar ft = ar.floatingToolbar;
                if (ft == null) {
                    Object v = ar.configStore.getData(0, 3, 8);
                    ft = new FloatingToolbar(ar, mf, ar.appMode, v instanceof Integer ? ((Integer) v).intValue() : 0);
                    ar.floatingToolbar = ft;
                }
                // options bit 0x40 suppresses the toolbar, and on OS 1 so does an open
                // find/replace popup.
                if ((ar.options & 0x40) == 0
                        && (UIConstants.OS != 1 || FindReplaceDialog2.instance.popup == null)) {
                    ft.setVisible(true);
                }
            }
            ar.toolBars.show(2);
        } else if (type2 == 0) {
            ar.commands.post(4096);
        }
        return true;
    }

    /**
     * Starts runtime services for the context; b true means a hidden pre-start, which skips the
     * browser, the media library, cookie login and showing the frame. The first call per context
     * also runs the one-time block guarded by ar.initialized, and a failed StartupVerifier check
     * ends the process.
     */
    protected void initRuntime(boolean b) {
        boolean activated = this.context.getOptions().isActivated();
        String lt = this.context.getOptions().getLicenseType();
        ProxyConfig.reset();
        ProxyConfig.apply(activated, lt);
        // The embedded browser is only set up for a normal start without a host shell.
        if (!b && this.context.shell == null) {
            YozoBrowserFactory.initialize();
        }
        if (!b) {
            // 初始化媒体播放库
            String vlcPath = new StringBuilder(String.valueOf(AppPaths.getPath(7))).append("/Lib/vlc").toString();
            if (vlcPath != null) {
                File vlcLibDir = new File(vlcPath);
                if (vlcLibDir != null && vlcLibDir.exists()) {
                    System.setProperty("jna.boot.library.path", vlcPath);
                }
            }
            NativeMediaServiceMethods.CreateProcess();
        }
        // Cookie handling runs once per ControlSystem; with a local cookie a background login
        // starts, and a non-standalone instance not in run mode 1 starts the socket client and
        // forwards the three cookie parts joined by ";" after a fixed prefix.
        if (!this.cookieInitialized && !b) {
            boolean bool = BrowserCookie.getLoaclCookie();
            if (bool) {
                AppContext2 ctx = this.context;
                new Thread(new BrowserLoginTask(this, ctx)).start();
            }
            if (!this.context.getApp().isStandalone()
                    && this.context.getApp().getRunMode() != 1) {
                if (SocketClientThread.instance == null) {
                    SocketClientThread.getInstance(this.context).start();
                }
                if (bool) {
                    String[] arrayOfString = BrowserCookie.getCookies();
                    // The cookie message is only sent when exactly three parts come back; any
                    // other count sends nothing.
                    if ((arrayOfString != null) && (arrayOfString.length == 3)) {
                        SocketClientThread.instance.sendMessage("9!_!" + arrayOfString[0] + ";" + arrayOfString[1] + ";" + arrayOfString[2]);
                    }
                }
            }
            this.cookieInitialized = true;
        }
        // On OS 1 a document preloaded during a hidden start is opened now that the runtime is up.
        if (UIConstants.OS == 1) {
            flushPendingDocument();
        }
        AppContext2 ar = this.context;
        // Counts this instance as running; exitNative compares the running count to decide whether
        // to stop the media service.
        ENativeMethods.addEIORuningCount();
        boolean started = ar.initialized;
        Frame mf = ar.mainFrame;
        int type = AppContext2.processType;
        // The primary process sets appFlags bit 0x1000 while starting, shows the frame unless
        // hidden or options bit 0x8000 is set, closes the splash and makes the frame the active
        // window.
        if (type == 0) {
            ar.appFlags |= 0x1000;
            if (!started) {
                ar.events.setStatus(279, 2);
            }
            if (!b && (ar.options & 0x8000) == 0 && !ar.isHiddenStart()) {
                mf.setVisible(true);
            }
            ShellMethods.closeSplash();
            ComponentHelper.activeWindow = mf;
        }
        if (mf != null && (ar.options & 0x1000000) == 0) {
            ENativeMethods.makeWin7GestureEnable(mf);
        }
        // One-time initialization: error log, clipboard, a license check with focus request on the
        // first start, desktop manager, command phase 0, then initialized is set so later calls
        // skip this block.
        if (!started) {
            ErrorLog.init();
            if (!AppContext2.noWindow) {
                ar.getClipBoard().init(ar);
            }
            if (!ar.startupDone && !AppContext2.noWindow) {
                checkLicense(true);
                // Focus goes to the frame only for the primary process with no close in progress;
                // otherwise to the tab handler.
                ar.requestInitialFocus(type == 0 && ar.closeState == '\0' ? mf : ar.tabHandler, null, null);
            }
            ar.desktop.setDesktopManager(ar.windowManager);
            ar.commands.setPhase(0);
            ar.initialized = true;
            if ((ar.options & 0x400000) == 0) {
                ar.getOptions().applyStartupSettings();
            }
            if (type == 0) {
                ar.events.setStatus(279, -3);
            }
        }
        if (AppContext2.noWindow) {
            return;
        }
        if (!started) {
            ar.commands.execute(4234, 20, "init", -1);
        }
        if (UIConstants.OS == 1 && !b) {
            ShellMethods.setFrameShowFlag(true);
        }
        // A failed verification ends the JVM with status 0 without running exit2, so nothing is
        // saved.
        if (!StartupVerifier.verify(ar)) {
            System.exit(0);
        }
    }

    /**
     * Shows the start panel only for a visible primary-process window that is not closing,
     * standalone or pending, has showOnStart set, a document type of 2 or less and the start page
     * enabled. Otherwise bit 1 of pendingState marks the page as handled; showing it sets
     * pendingState to -1.
     */
    private void checkStartupPage() {
        AppContext2 ar = this.context;
        boolean b = ar.pendingState != 0
                || AppContext2.noWindow
                || ar.closing
                || ar.closeState > 0
                || ar.getApp().isStandalone()
                || AppContext2.processType != 0;
        if (b || !ar.showOnStart
                || ar.getDocType() > 2
                || !ar.getOptions().isStartPageEnabled()) {
            ar.pendingState |= 1;
        } else {
            ar.pendingState = -1;
            ar.showWindow(new StartPanel(ar), false);
        }
    }

    /**
     * Returns whether the program may go on. valid=false asks only for a yes/no answer; valid=true
     * may open activation or trial dialogs. Parse failures of the AppConfig numbers leave
     * expireDays and expireTimes at -1 and license at 0, which selects the unlimited branch.
     */
    public boolean checkLicense(boolean valid) {
        int expireDays = -1;
        int expireTimes = -1;

        int license = 0;
        try {
            expireDays = Integer.parseInt(AppConfig.get(4));
            expireTimes = Integer.parseInt(AppConfig.get(5));
            license = Integer.parseInt(AppConfig.get(45));
        } catch (Throwable e) {
        }
        String n = AppConfig.get(26);
        // AppConfig key 26 equal to "13" skips every other check.
        if ("13".equals(n)) {
            return true;
        }
        boolean b = false;
        String edition = AppConfig.get(46);
        if (edition != null) {
            b = Integer.parseInt(edition) == 1;
        }
        int version = -1;
        String versionText = AppConfig.get(17);
        if (versionText != null) {
            version = Integer.parseInt(versionText);
        }
        // Read-only mode applies when AppConfig key 46 is 1 and key 17 is not 4; then the
        // activation result decides, and with no settings object the check passes.
        b = b && (version != 4);

        DocumentSettings doc = this.context.getOptions();
        boolean flag = b;
        if (flag) {
            if (doc == null) {
                return true;
            }
            doc.setReadOnly(true);

        } else if (doc != null) {
            doc.setReadOnly(false);
        }
        if (doc != null && doc.getReadOnly()) {
            boolean bre = ActivationManager.checkActivation();
            if (!bre) {
                this.context.setLicensed(true);
            } else {
                this.context.setLicensed(false);
            }
            return bre;
        } else if ((this.context.mainFrame != null) && (!this.context.mainFrame.isVisible())) {
            return true;
        } else if (expireDays < 0 && expireTimes < 0 && !this.context.startupDone) {
            if (0 == license) {
                if (!valid) {
                    return LicenseChecker.needsActivation();
                }
                LicenseChecker.startActivation(this.context.mainFrame);
            } else if (!valid) {
                return LicenseChecker.isLicenseValid();
            } else {
                LicenseChecker.checkStartupLicense(this.context.mainFrame);
                this.context.putProperty("isLicensed", true);
            }
            return true;
        } else if (!valid) {
            return true;
        } else {
            // Keeps only the digits of the serial and shifts each by 49 code points, so '0'
            // becomes 'a' and '9' becomes 'j'; for example "12-34" gives "bcde".
            String serial = AppConfig.get(7);
            int i = serial.length();
            StringBuilder s = new StringBuilder(i);
            for (int j = 0; i > j; ++j) {
                char c = serial.charAt(j);
                if (c >= '0' && c <= '9') {
                    s.append((char) (c + 49));
                }
            }
            // A use-count limit takes precedence over a day limit; the use-count branch always
            // returns true after its check.
            if (expireTimes >= 0) {
                TrialManager.checkUsageCount(this.context, s.toString(), expireTimes);
            } else if (expireDays >= 0) {
                if (0 == license) {
                    return TrialManager.checkTrialExpiry(this.context.getActiveFrame(), s.toString(), expireDays);
                } else {
                    return TrialManager.checkTrialExpiryQuiet(this.context.getActiveFrame(), s.toString(), expireDays);
                }
            }
            return true;
        }
    }

    /**
     * Brings up the window for a document type. Ids from 3 upward are mapped to (id + 16381) <<
     * 16, since addition binds before the shift: 3 becomes 0x40000000 (1073741824), the lowest
     * type doOpen accepts in its large range, and 4 becomes 1073807360.
     */
    public void activateWindow(int id) {
        if (id >= 3) {
            id = id + 16381 << 16;
        }
        int m = this.context.getMode();
        // A negative id or the current mode only restores the focused window from its icon, or
        // opens/switches to the current mode when no window has a document.
        if ((id < 0) || (id == m)) {
            ActionInfo w = this.context.windowManager.getFocusedWindow();
            if (w != null && w.document != null) {
                if (w.isIcon()) {
                    w.restoreWindow();
                }
            } else {
                switchDocument(m);
            }
        } else if ((!this.context.windowManager.canShowWindow(id | 0x200))
                || this.context.permissions.isLocked(null)
                || (!switchDocument(id))) {
            // When switching is refused or fails, the toolbar button is set back to the current
            // mode.
            if (this.context.floatingToolbar != null) {
                this.context.floatingToolbar.selectButton(m);
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt == null) {
            activateWindow(-1);
        } else if (evt.getSource() == this.context.floatingToolbar) {
            activateWindow(evt.getID());
        }
    }

    /**
     * Returns true when a window of the requested type is shown. With no active window a new
     * document is opened; with a different type an existing window for the same document is
     * restored, or the document is converted in place when both types allow permission 275, or a
     * new document is opened when they don't.
     */
    public boolean switchDocument(int secondary_type) {
        AppContext2 ar = this.context;
        boolean switchEnabled = ar.isSwitchEnabled();
        ActionInfo w = ar.windowManager.activeWindow;
        if (w == null) {
            return openDocument(secondary_type, null);
        }
        int main_type = w.id;
        if (main_type != secondary_type) {
            Document2 document = w.document;
            ActionInfo target = ar.windowManager.findMainWindow(document, secondary_type);
            if (target == null) {
                // A failed events query 0 cancels the switch before any conversion.
                if (!ar.events.query(0)) {
                    return false;
                }
                if (!ar.permissions.isDenied(null, secondary_type, 275)
                        && !ar.permissions.isDenied(null, main_type, 275)) {
                    if (!AppState.canSwitch(document, secondary_type)) {
                        return false;
                    }
                    ar.permissions.convert(document, secondary_type);
                    // After an in-place conversion, type 0 fires document event 32 and type 1
                    // fires event 64; other types fire none. The document is marked changed in
                    // every case so it counts as unsaved.
                    if (secondary_type == 0) {
                        document.fireEvent(32, null);
                    } else if (secondary_type == 1) {
                        document.fireEvent(64, null);
                    }
                    document.setChanged(true);
                    return true;
                }
                return openDocument(secondary_type, null);
            }
            // Switching is turned off while the target window is restored so the restore cannot
            // trigger another switch, then turned back on.
            if (switchEnabled) {
                ModeSwitcher.solveAllMaybes(ar, secondary_type);
                ar.setSwitchEnabled(false);
            }
            boolean ret = target.restoreWindow();
            if (switchEnabled) {
                ar.setSwitchEnabled(true);
            }
            return ret;
        }
        // Same type: with an active command target the window is docked and unfloated; otherwise
        // it is activated.
        if (ar.commands.activeTarget != null) {
            w.setDetached(false);
            w.setFloating(false);
            if (switchEnabled) {
                ar.setSwitchEnabled(true);
                ModeSwitcher.solveAllMaybes(ar, secondary_type);
            }
        } else {
            w.activate(true);
        }
        return true;
    }

    /**
     * Drops one of the two helper process slots (b selects main) and, with sub, kills the process
     * first. With the other process still alive, frames are returned to slot 5 bounds only when
     * the released one was saved last; once both are gone, every frame gets its original slot 0
     * bounds and the saved arrays are discarded. Process type 1 never handles helper processes.
     */
    public void releaseProcess(boolean b, boolean sub) {
        if (AppContext2.processType == 1) {
            return;
        }
        Process p = b ? mainProcess : secondaryProcess;
        if (sub && p != null) {
            try {
                p.destroy();
            } catch (Exception e) {
            }
        }
        if (p != null) {
            if (b) {
                mainProcess = null;
            } else {
                secondaryProcess = null;
            }
            int t = 0;
            if (mainProcess != null || secondaryProcess != null) {
                if (processIsPrimary != b) {
                    return;
                }
                t = 5;
            }
            Window p_w = AppContext2.primaryWindow;
            restoreBounds(AppContext2.primaryWindow, savedMainBounds, t);
            if (t == 0) {
                savedMainBounds = null;
            }
            Vector contexts = AppContext2.instances;
            try {
                // Walks contexts from the last one down; one failing context aborts the rest of
                // the loop, since the catch is outside it.
                for (int i = contexts.size(); i-- > 0;) {
                    AppContext2 ar = (AppContext2) contexts.get(i);
                    ControlSystem system = ar.system;
                    int[] tags = system.savedBounds;
                    if (tags == null) {
                        continue;
                    }
                    Frame mf = ar.mainFrame;
                    if (mf instanceof DocumentFrame) {
                        ((DocumentFrame) mf).dockState = 0;
                    }
                    boolean hf = ar.hidden;
                    // A hidden context whose saved state is 0 or more is put back in mode 0
                    // instead of being moved; computeBounds stores -1 here for hidden contexts so
                    // their bounds are restored.
                    if (hf) {
                        if (tags[(t + 4)] >= 0) {
                            ar.setMode(0);
                        } else {
                            restoreBounds(mf, tags, t);
                        }
                    } else if (t != 0) {
                        restoreBounds(mf, tags, t);
                    }
                    if (t == 0) {
                        system.savedBounds = null;
                        if (mf instanceof DocumentFrame) {
                            ((DocumentFrame) mf).restoreDock(hf);
                        }
                    }
                }
            } catch (Throwable e) {
            }
            // ComponentHelper.dialogState bit 2 stops the primary window from being raised.
            if (p_w != null && (ComponentHelper.dialogState & 0x2) == 0) {
                p_w.toFront();
            }
        }
    }

    /**
     * Applies slot index of a bounds array to frame2; a missing array, missing frame or a width of
     * 0 or less does nothing. A state above 0 maximizes, 0 and -1 give the normal state.
     */
    private void restoreBounds(Frame frame2, int tags[], int index) {
        int i = tags != null ? tags[index + 2] : 0;
        if (frame2 != null && 0 < i) {
            frame2.setBounds(tags[index], tags[index + 1], i, tags[index + 3]);
            frame2.setExtendedState(tags[index + 4] > 0 ? Frame.MAXIMIZED_BOTH : 0);
        }
    }

    /**
     * Saves frame mf into slot index of tags (creating a 10-int array if needed) and, when the
     * frame on the given screen reaches into the rightmost third, squeezes it into the left two
     * thirds. pty marks a call for a context frame, which may be docked and whose hidden state is
     * saved as -1.
     */
    private int[] computeBounds(Frame mf, int[] tags, int index, int screen, int left, double width, int insettop,
            int insetBottom, boolean pty, boolean hf) {
        if (mf == null) {
            return tags;
        }
        if (tags == null) {
            tags = new int[5 * 2];
        }

        int xwidth, xheight, xx, yy, xstate;
        xx = mf.getX();
        yy = mf.getY();
        xwidth = mf.getWidth();
        xheight = mf.getHeight();
        // Extended state 6 is MAXIMIZED_BOTH; only that exact value counts as maximized.
        boolean isMax = mf.getExtendedState() == 6;
        xstate = (isMax ? 1 : 0);

        if (pty) {
            if (mf instanceof DocumentFrame) {
                ((DocumentFrame) mf).setDockSize(isMax, hf ? -1 : 0);
            }
            if (hf) {
                xstate = -1;
            }
        }

        // On OS 1 a maximized frame reports its position relative to the screen origin, so the
        // on-screen location is used instead.
        if (isMax && UIConstants.OS == 1) {
            Point pt = mf.getLocationOnScreen();
            xx = pt.x;
            yy = pt.y;
        }

        tags[index] = xx;
        tags[index + 1] = yy;
        tags[index + 2] = xwidth;
        tags[index + 3] = xheight;
        tags[index + 4] = xstate;
        // frames on this screen must end before the last third, which is left for the other process
        left += (int) (width * (3 - 1));
        if (!(ScreenUtil.getScreen(mf) == screen && (xx + xwidth > left))) {
            return tags;
        }
        if (UIConstants.OS == 1) {
            // On OS 1 a frame starting above the screen is moved to y 1 and shortened by the
            // overshoot plus one: y -4 gives a 5-pixel shorter frame.
            if (yy < 0) {
                int h = yy - 1;
                yy = 1;
                xheight += h;
            }
        } else {
            if (xstate < 0) {
                yy = insettop;
                xheight = insetBottom;
            } else if (xstate > 0 && (yy < 0)) {
                xheight += yy << 1;
                yy = 0;
            }
        }
        // Example with the limit at 1280 and a third of 640: x 1000, width 800 leaves 280, which
        // is less than a third, so the frame becomes x 640, width 640; x 100, width 1500 keeps x
        // and narrows to 1180.
        int w = left - xx;
        if (w < xwidth) {
            if (w < (int) width) {
                xx = (int) (left - width);
                xwidth = (int) width;
            } else {
                xwidth = w;
            }
        }
        if (mf instanceof DocumentFrame) {
            ((DocumentFrame) mf).setDockSize(isMax, (xheight-- << 16) | xwidth);
        }
        if (isMax && UIConstants.OS == 1) {
            mf.setExtendedState(Frame.NORMAL);
        }
        mf.setBounds(xx, yy, xwidth, xheight);
        return tags;

    }

    /**
     * Saves the bounds of every frame and moves them aside before helper process p starts, then
     * returns the rectangle {x, y, width, height} where p should appear. pty true stores p as
     * mainProcess; the slot used (0 or 5) depends on whether the other slot's process already
     * exists.
     */
    public int[] saveProcessBounds(Process p, boolean pty) {
        int t = (pty ? secondaryProcess : mainProcess) != null ? 5 : 0;
        int screen = ScreenUtil.getScreen(AppContext2.primaryWindow);
        Rectangle r = ScreenUtil.getBounds(screen);
        Insets i = ScreenUtil.getScreenInsets(screen, null);
        int width = r.width;
        double childWidth = (width / 3.0);
        int insettop = i.top;
        int insetBottom = r.height - (insettop + i.bottom);
        Vector contexts = AppContext2.instances;
        try {
            for (int nn = contexts.size(); nn-- > 0;) {
                AppContext2 ar = (AppContext2) contexts.get(nn);
                // Only contexts not shown at start have their frames saved and moved.
                if (!ar.showOnStart) {
                    ControlSystem system = ar.system;
                    system.savedBounds = this.computeBounds(ar.mainFrame,
                            system.savedBounds, t, screen, r.x, childWidth,
                            insettop, insetBottom, true, ar.hidden);
                }
            }
        } catch (Throwable e) {
        }
        savedMainBounds = computeBounds(AppContext2.primaryWindow,
                savedMainBounds, t,
                screen, r.x, childWidth, insettop, insetBottom, false, false);
        processIsPrimary = pty;
        if (pty) {
            mainProcess = p;
        } else {
            secondaryProcess = p;
        }
        // When the primary window's context shows its start page and is not a MainFrame, the
        // helper gets a centered box: on a 1920-wide screen whose usable height is 1040 with top
        // inset 0, that is x 480, y 130, 960 by 780.
        if ((AppContext2.findContext(AppContext2.primaryWindow)).showOnStart
                && !(AppContext2.primaryWindow instanceof MainFrame)) {
            return new int[]{(r.x + (width / 4)),
                insettop + (insetBottom / 8), width / 2, (insetBottom * 6 / 8)};
        }
        // Otherwise the helper takes the right third at full screen height; y stays 0. On a
        // 1920-wide screen at x 0 this is x 1280, width 640.
        int[] result = new int[4];
        result[0] = (int) ((r.x + r.width) - childWidth);
        result[2] = (int) childWidth;
        result[3] = (r.height);
        return result;
    }

    /**
     * Closes the window: asks to save, stores settings, and then either disposes the frame (and
     * may end the JVM) or only hides it so the instance stays resident. crashed true skips temp
     * cleanup and always disposes. Any early return leaves the window open.
     */
    protected void exit2(boolean crashed) {
        AppContext2 ar = this.context;
        if (ar != null && ar.getTitle() != null) {
            ar.setTitle("");
        }
        if ((UIConstants.OS == 1) && (((MainControl) ar.getApp()).isRibbonEnabled())) {
            NavigationPanel nav = ar.navPanel;
            if (nav != null) {
                Object taskp = nav.activeItem;
                if (taskp instanceof TaskPaneBar) {
                    if (((TaskPaneBar) taskp).selectedIndex == 9) {
                        ar.navPanel.showLeft(9, false);
                    }
                }
            }
        }
        int mf = ar.shell != null ? 1 : 0;
        ToolBarManager manager = mf != 0 ? null : ar.toolBars;
        int appFlags = ar.appFlags;
        // normal is 1 only for a non-negative launchMode with appFlags bit 0x80000000 clear;
        // otherwise bit 0x20000 is set, which forces the dispose branch below.
        int normal = (ar.launchMode >= 0 && (appFlags & 0x80000000) == 0) ? 1 : 0;
        int ee = appFlags & 0x7000;
        if (normal == 0) {
            ar.appFlags = appFlags |= 0x20000;
        } else if (ee != 0) {
            // While only appFlags bit 0x1000 is set among bits 0x7000 the context is still
            // starting or loading a file (initRuntime and doOpen set it), so the request is
            // dropped.
            if (ee == 4096) {
                return;
            }
            manager.saveFlag |= 0x2000;
        } else {
            // A normal close is refused while the dumb flag is non-zero or events query 17 answers
            // false.
            if (ComponentHelper.dumbFlag != 0
                    || (!ar.events.query(17))) {
                return;
            }
        }
        if (ar.componentHelper.checkState(15) != 0 && ee == 0 && normal != 0) {
            return;
        }
        new CloudAccount().stopBackgroundTask();
        if (ControlSystem.exitRequested) {
            ENativeMethods.makeGrabTextDisable();
            System.exit(-1);
        }
        EMenuSelectionManager.clearPath();
        // An attached child that refuses to close, or any refused save, cancels a normal close; a
        // forced close (ee non-zero or abnormal) goes on without saving.
        if (ar.child != null && !(ar.child.canClose(true))
                && normal != 0) {
            return;
        }
        AppContext2 subChartEditor = (AppContext2) ar.getAttribute("subChartEditor");
        if (subChartEditor != null && subChartEditor.windowManager != null
                && (!subChartEditor.windowManager.saveAll(true, true)) && ee == 0 && normal != 0) {
            return;
        }
        if ((!ar.windowManager.saveAll(true, true)) && ee == 0 && normal != 0) {
            return;
        }
        if (ar.child == null && !ar.getApp().isStandalone()
                && ar.getApp().getRunMode() != 1
                && SocketClientThread.instance != null) {
            SocketClientThread.instance.logout();
        }
        if (UIConstants.OS == 0) {
            if (!ar.getApp().keepsKeyboardLayout()) {
                ENativeMethods.setDefaultLoadKeyboardLayouts();
            }
            if (ar.menuHandle != 0L) {
                EMenus.free(ar.menuHandle);
            }
            ar.clearState(17);
        }
        // Without a host shell the view goes back to mode 0, both helper processes are killed and
        // their frame bounds restored, and the navigation layout is stored.
        if (mf == 0) {
            ar.setMode(0);
            this.releaseProcess(true, true);
            this.releaseProcess(false, true);
            ar.navPanel.storeLayout(false, false);
        }
        IConfigStore config = ar.configStore;
        config.setData(0, 3, 11, ar.events.getAttr(297, "recentList"));
        Frame mf2 = ar.mainFrame;
        if (mf2 instanceof DocumentFrame && (ar.launchMode & 1) == 0) {
            ((DocumentFrame) mf2).saveBounds();
            // For document types -1 to 2 and the type 4 maps to in activateWindow, the active
            // frame's x and y are written as text separated by "\r" to UserConfig/monitor/<type>,
            // e.g. "120\r80" in monitor/1.
            int docType = ar.getDocType();
            if (docType >= -1 && docType <= 2
                    || docType == 1073807360) {
                String tempPath = AppPaths.getPath(4) + File.separator + "UserConfig";
                File fHandle = new File(tempPath, "monitor");
                fHandle.mkdir();
                String fileName = "monitor" + File.separator + docType;
                if (fHandle.exists()) {
                    try {
                        FileOutputStream fos = new FileOutputStream(tempPath + File.separator + fileName);
                        Integer aa = ar.getActiveFrame().getBounds().x;
                        Integer bb = ar.getActiveFrame().getBounds().y;
                        fos.write(aa.toString().getBytes());
                        fos.write("\r".getBytes());
                        fos.write(bb.toString().getBytes());
                        fos.close();
                    } catch (Exception e) {
                        ErrorLog.log(e);
                    }

                }
            }
        }
        config.setBoolean(0, 3, 6, ar.windowManager.pendingRelayout);
        FloatingToolbar toolbar = ar.floatingToolbar;
        if (toolbar != null) {
            // Packs the toolbar position as y in the high half and x, cut to 16 bits by the char
            // cast, in the low half: x 300, y 200 give 13107500. dispatchWindowEvent reads this
            // key when it creates the toolbar.
            config.setData(0, 3, 8, new Integer((toolbar.getY() << 16)
                    | ((char) toolbar.getX())));
        }
        if (manager != null) {
            manager.flush();
            ar.commands.execute(4242, -1, null, 0);
        }
        DocSettingsSync.save(ar);
        if (crashed == false) {
            IClipBoard.deleteClipTempFile(ar);
        }
        if (crashed == false) {
            DelayLoader.releaseAll();
            ImageCache.destroyInstance();
            FrameListener.destroyInstance();
            PdfSupport.deleteTempDir();
            AttrStyleApplier.clearCache();
            IconStyles.releaseCachedObjects();
        }
        if (manager != null) {
            manager.saveBarCompose(-1, null);
            // A forced close or crash also records the navigation slots in navPageId, which setup
            // uses when appFlags bit 0x2000 is set, and clears the toolbar and tabs.
            if (ee != 0 || crashed != false) {
                ar.navPageId = ar.navPanel.closeSlots();
                manager.closeToolBar(0);
                ar.tabHandler.removeAll();
            }
        }
        // v9 non-zero means the instance stays resident instead of exiting: the quick-start flag
        // with the QuickStart program running (and not on the two listed old systems), or options
        // bit 0x100.
        int v9 = ((appFlags & 4) != 0 && ENativeMethods.isQuickStartRunFlagSet()) ? 1 : 0;
        if ((v9 != 0)) {
            String os = System.getProperty("os.name");
            if ((!ShellMethods.isProgramRun("QuickStart"))
                    || os.equalsIgnoreCase("Windows 98")
                    || os.equalsIgnoreCase("Windows Me")) {
                v9 = 0;
            }
        }
        if (v9 == 0) {
            v9 = 0;
            if ((ar.options & 0x100) != 0) {
                v9 = 1;
            }
        }
        // The current config document is remembered by its canonical path; its file is only closed
        // when the instance is exiting.
        Document2 dg = config.getCurrent();
        if (dg != null && dg.hasFile()) {
            File df = new File(dg.getFilePath());
            try {
                df = df.getCanonicalFile();
            } catch (Throwable e) {
            }
            dg.getOwner().rememberFile(df, dg);
            if (v9 == 0) {
                dg.closeFile();
            }
        }
        if (UIConstants.OS == 1) {
            System.setProperty("yozo_reside", "1");
            // On OS 1 with the ribbon the instance stays resident unless heap use exceeds the
            // limit (1 GiB when the maximum heap is above 1 GiB, else 576 MiB) or more than three
            // hours (10,800,000 ms) have passed since main.
            if (((MainControl) ar.getApp()).isRibbonEnabled()) {
                v9 = 1;
                MemoryUsage usage = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
                int maxUseMem = usage.getMax() > 1024 * 1024 * 1024 ? 1024 * 1024 * 1024 : 576 * 1024 * 1024;

                if (usage.getUsed() > maxUseMem) {
                    v9 = 0;
                }
                if (v9 != 0 && (startTime != 0)) {
                    v9 = System.currentTimeMillis() - startTime > 3 * 60 * 60 * 1000 ? 0 : 1;
                }
            }
        }
        // Dispose path: also taken for a crash or an abnormal launch even when staying resident
        // was chosen. appFlags bit 0x4000 marks the context as disposed, which makes run skip its
        // window restore.
        if ((v9 == 0 && ee == 0)
                || (appFlags & 0x20000) != 0
                || crashed != false
                || normal == 0) {
            if (mf != 0) {
                ((Shell) ar.shell).processApp(0, -1);
            }
            mf2.dispose();
            if (manager != null) {
                manager.saveFlag |= 0x2000;
            }
            ar.appFlags |= 0x4000;
            // After a crash only this context is torn down; the JVM keeps running for the others.
            if (crashed != false) {
                GarbageCollectionHelper.unregister(mf2);
                if (ar.getAttribute("mainChartEditor") == null) {
                    ar.getClipBoard().exit(ar);
                }
                ar.commands.execute(4238, -1, null, 0);
                return;
            }
            // The primary process releases both mutex handles, the browsers, the image daemon and
            // possibly the media service, tells the socket server, and ends the JVM with status 0.
            if (AppContext2.processType == 0) {
                ENativeMethods.makeGrabTextDisable();
                if (!AppContext2.noWindow) {
                    if (AppContext2.exitHandler != null) {
                        AppContext2.exitHandler.exit();
                    }
                    ENativeMethods.closeYozoMutex(ShellMethods.mutexHandle);
                    ENativeMethods.closeYozoMutex(ShellMethods.mailsoltHandle);
                    ar.commands.execute(4238, 0, ar, 0);
                    YozoBrowserFactory.disposeAllBrowser();
                    ENativeMethods.stopEImageDaemon();
                    exitNative();
                    if (SocketClientThread.instance != null) {
                        SocketClientThread.instance.sendMessage("22");
                    }
                    System.exit(0);
                }
            } else if (AppContext2.processType == 1
                    && AppContext2.exitHandler != null) {
                AppContext2.exitHandler.exit();
            }
        } else {
            // Resident path: the frame is hidden, not disposed, and a later onActivate or run
            // shows it again.
            this.windowState = 0;
            ToolTip.close();
            ar.commands.query(0, 0);
            if ((v9 != 0)) {
                ENativeMethods.unlockMemory();
                if (UIConstants.OS == 1 && ((MainControl) ar.getApp()).isRibbonEnabled()) {
                    final Frame frame = mf2;
                    final boolean savePage = (ar.launchMode & 1) == 0;
                    SwingUtilities.invokeLater(new HideWindowTask(this, frame, savePage));
                }
                if (ar.closeState > 0) {
                    ar.closeState |= 0x2;
                    ShellApp.send(1, 0, null);
                    ar.showWindow(Boolean.TRUE, false);
                } else {
                    if (mf != 0) {
                        DocumentFileKit.cleanTempDirs(true);
                    }
                    // Hiding can change the extended state, so the previous state and bounds are
                    // put back when it differs.
                    int state = mf2.getExtendedState();
                    Rectangle bounds = mf2.getBounds();
                    mf2.setVisible(false);
                    if (state != mf2.getExtendedState()) {
                        mf2.setExtendedState(state);
                        mf2.setBounds(bounds);
                    }
                }
                if (UIConstants.OS == 1 && ((MainControl) ar.getApp()).isRibbonEnabled()) {
                    ShellMethods.setFrameShowFlag(false);
                    this.exitNative();
                }
            }
            DesktopCache.clear();
            GarbageCollectionHelper.requestGc(1);
        }
    }

    /**
     * Opens every launch argument and returns true if at least one document was opened. A single
     * argument may hold several paths joined by a fixed separator. Web action URLs go through
     * WebOfficeHelper; other entries are treated as local files, then as http, https or ftp URLs,
     * and unknown ones show message w10729.
     */
    public boolean openFiles(String[] patterns) {
        if ((patterns != null && patterns.length == 1
                && patterns[0] != null)) {
            patterns = patterns[0].split("[?]yozo[?]");
        }
        int j = 0;
        String string = null;
        boolean bool = false;
        int queued = 0;
        if (patterns != null) {
            j = patterns.length;
        }
        for (int i = 0; i < j; i++) {
            String pattern = patterns[i];
            if (pattern == null || pattern.length() == 0) {
                continue;
            }
            if (UIConstants.OS == 1) {
                // On OS 1 arguments arrive URL-encoded; "+" is escaped first so it is not decoded
                // to a space, and a "%" without two hex digits becomes "%25" so decoding cannot
                // fail: "a+b%zz" decodes back to "a+b%zz".
                pattern = pattern.replaceAll("\\+", "%2B");
                pattern = pattern.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                pattern = URLDecoder.decode(pattern);
            }
            String tempUrl = WebOfficeHelper.stripLaunchPrefix(pattern);
            // Entries containing "jsapi/?" or "jsapi?" are skipped entirely.
            if (tempUrl.indexOf("jsapi/?") == -1
                    && tempUrl.indexOf("jsapi?") == -1) {
                if (tempUrl.equals("-eio_plugin_force_restart")) {
                    this.context.sendCommand(20, null, "start", null);
                } else if (tempUrl.equals("-t")) {
                    queued = 1;
                } else {
                    if (UIConstants.OS == 1 && tempUrl.toLowerCase().startsWith("file://")) {
                        tempUrl = tempUrl.substring("file://".length());
                    }
                    try {
                        if (WebOfficeHelper.isWebActionUrl(tempUrl)) {
                            string = tempUrl;

                            // Each returned row is {type, path, net path, properties}. Exactly two
                            // rows whose first carries version-compare properties start a
                            // comparison, after which the session options are rewritten as a new
                            // web text document without a file name.
                            Object[][] myDocs = WebOfficeHelper.openDocument(this.context, tempUrl);
                            if (myDocs != null) {
                                bool = true;
                                for (int m = 0; m < myDocs.length; m++) {
                                    doOpen((Integer) myDocs[m][0], myDocs[m][1], (String) myDocs[m][2], myDocs[m][3]);
                                }
                                if ((myDocs.length == 2) && (myDocs[0][3] != null)
                                        && (WebOfficeHelper.isVersionCompare(myDocs[0][3]))) {
                                    WebOfficeHelper.compareVersions(this.context, myDocs[0][3]);
                                    Properties properties = this.context.getSession().getOptions();
                                    if (properties != null) {
                                        CloudAccount.pageChecked = false;
                                        Properties tmpProperties = new Properties();
                                        tmpProperties.putAll(properties);
                                        if ("web_version_compare".equals(properties.getProperty("commandType"))) {
                                            tmpProperties.put("commandType", "web_new");
                                        }
                                        tmpProperties.put("applicationType", "web_wp");
                                        tmpProperties.put("webPermission", "-1");
                                        String webNetPath = properties.getProperty("webSpaceUID") + "/Document";
                                        tmpProperties.put("webNetPath", webNetPath);
                                        tmpProperties.remove("webFileName");
                                        this.context.getSession().setOptions(tmpProperties);
                                    }
                                }
                            }
                        } else {
                            boolean isNetFileUrl = false;
                            File file = new File(tempUrl);
                            if (!file.isFile()) {
                                String tmpUrl = null;
                                tmpUrl = tempUrl.toUpperCase();
                                int httpIndex = tmpUrl.indexOf("HTTP:");
                                int httpsIndex = tmpUrl.indexOf("HTTPS:");
                                int ftpIndex = tmpUrl.indexOf("FTP:");
                                if (httpIndex >= 0) {
                                    tempUrl = tempUrl.substring(httpIndex);
                                } else {
                                    if (httpsIndex >= 0) {
                                        tempUrl = tempUrl.substring(httpsIndex);
                                    } else {
                                        if (ftpIndex >= 0) {
                                            tempUrl = tempUrl.substring(ftpIndex);
                                        }
                                    }
                                }

                                isNetFileUrl = tempUrl.toUpperCase().startsWith("HTTP:")
                                        || tempUrl.toUpperCase().startsWith("HTTPS:")
                                        || tempUrl.toUpperCase().startsWith("FTP:");
                                if (!isNetFileUrl) {
                                    file = SheetUtils.findExistingFile(file);
                                    tempUrl = file.getPath();
                                }
                            }
                            if (file.isFile() || isNetFileUrl) {
                                // A ShellMethods attribute on the context routes one file to the
                                // session queue and is then cleared, so later files use doOpen
                                // again.
                                if (queued == 0
                                        && this.context.getAttribute(ShellMethods.class) == null) {
                                    doOpen(-1, tempUrl, null, null);
                                } else {
                                    this.context.getSession().openFile(tempUrl);
                                    this.context.putProperty(ShellMethods.class, null);
                                }
                                bool = true;
                            } else {
                                MessageBox.showMessage("w10729", tempUrl, "");
                            }
                        }
                    } catch (Exception e) {
                        ErrorLog.log(e);
                    }
                }
            }
        }
        // A lone web action argument in revision-view mode also opens the about dialog for text
        // (appMode 1) or sheet (appMode 0) documents.
        if (j == 1 && string != null
                && WebOfficeHelper.isWebActionUrl(string)
                && WebOfficeHelper.revisionView) {
            int appMode = this.context.appMode;
            AboutDialog aboutDialog = new AboutDialog(this.context);
            if (appMode == 1) {
                aboutDialog.openForText();
            } else if (appMode == 0) {
                aboutDialog.openForSheet();
            }
        }
        if ((bool) && string != null
                && WebOfficeHelper.isWebActionUrl(string)
                && WebOfficeHelper.mergerType != null) {
            // A web merge polls through OpenFileTask on a java.util.Timer, first after 200 ms and
            // then every 100 ms.
            OpenFileTask myTask = new OpenFileTask(this.context.getSession(), string);
            Timer timer = new Timer();
            timer.schedule(myTask, 200L, 100L);
        }
        if (WebOfficeHelper.mergerType == null) {
            WebOfficeHelper.clearTempFile();
        }
        // A still-undecided launch mode runs command 8/60 on an active view or shows the main
        // frame.
        if (this.context.launchMode < 0) {
            if (this.context.getActiveView() != null) {
                this.context.commands.perform(8, 60, -1, null, 0, 0);
            } else {
                this.context.showMainFrame();
            }
        }
        return bool;
    }

    /**
     * Returns the helper process for the slot if it is still running. exitValue throws while the
     * process runs; once it has ended, the slot is released with sub false, so frames are restored
     * without a kill, the active window is raised and null is returned.
     */
    protected Process getAliveProcess(boolean pty) {
        Process p = pty ? mainProcess : secondaryProcess;
        if (p != null) {
            Component c = ComponentHelper.activeWindow;
            try {
                p.exitValue();
                releaseProcess(pty, false);
            } catch (Exception e) {
                return p;
            }
            if (c != null && c.isShowing()) {
                ((Window) c).toFront();
            }
        }
        return null;
    }

    /**
     * Starts System/QuickStart.exe from the user directory on OS 0 only; any failure to start it
     * is ignored.
     */
    private static void launchQuickStart() {
        try {
            if (UIConstants.OS == 0) {
                StringBuffer buffer = new StringBuffer(AppPaths.getUserDir());
                if (buffer.charAt(buffer.length() - 1) != File.separatorChar) {
                    buffer.append(File.separatorChar);
                }
                buffer.append("System").append(File.separatorChar);
                buffer.append("QuickStart.exe");
                Runtime.getRuntime().exec(new String[]{buffer.toString()});
            }
        } catch (Exception e) {
        }
    }

    protected boolean openDocument(int pt, String fileName) {
        return doOpen(pt, fileName, null, null);
    }

    /**
     * Opens a document and returns true when loading started. type -1 with a path loads that file,
     * downloading it first when netPath is given; type -1 without a path uses the context's
     * document type, or the stored config value minus one when the type is negative.
     */
    protected boolean doOpen(int type, Object filePath, String netPath, Object o) {
        AppContext2 ar = this.context;
        if (type == -1) {
            if (filePath != null) {
                // Before a blocking load the frame is validated and the tab area painted at once,
                // so the window is drawn before the load runs.
                if ((ar.options & 0x8000) == 0 && ar.mainFrame instanceof JFrame) {
                    ar.commands.post(16384);
                    ar.mainFrame.validate();
                    JComponent th = ar.tabHandler;
                    th.paintImmediately(0, 0, th.getWidth(), th.getHeight());
                }
                ar.pendingState |= 1;
                ar.setBusy(true);
                // appFlags bit 0x1000 is held only while the load runs; exit2 ignores close
                // requests meanwhile.
                ar.appFlags |= 0x1000;
                if (netPath == null) {
                    ar.loader.loadText(String.valueOf(filePath), 1, 1, "");
                } else {
                    byte[] bytes = WebOfficeHelper.downloadFile(ar, o, netPath, type);
                    ar.loader.loadBytes(bytes, netPath, 1, 1, "", o);
                }
                ar.appFlags &= ~0x1000;
                return true;
            }
            type = ar.getDocType();
            if (type < 0) {
                Object mt = ar.configStore.getData(0, 5, 8);
                if (mt instanceof Integer) {
                    type = ((Integer) mt).intValue() - 1;
                }
            }
        }
        // && binds tighter than ||, so permission 531 is only checked for the large types from
        // 1073741824 up; types 0 to 2 are always loaded.
        if (type >= 0 && type < 3
                || type >= 1073741824
                && !ar.permissions.isDenied(null, type, 531)) {
            try {
                ar.pendingState |= 1;
                ar.setBusy(true);
                ar.loader.loadDoc(false, type, o);
                return true;
            } catch (Exception e) {
                ErrorLog.log(e);
                return false;
            }
        }
        // Types 49, 50, 51 and 101 start remote, new, template-based or reset actions and still
        // return false; any other type opens nothing.
        if (type == 49) {
            WebOfficeHelper.openRemoteDocument(ar, ((Properties) o).getProperty("webNetPath"),
                    1, false, o);
        } else if (type == 50) {
            ar.pendingState |= 1;
            ar.setBusy(true);
            Document2 dg = new AppState(ar).createDocument(null);
            if (dg != null) {
                ar.executeCommand(247, dg);
            }
        } else if (type == 51) {
            // Type 51 prefers the GovBlank template with the .eig ending and falls back to .eit;
            // with neither present nothing opens.
            String dir = ar.getSession().getResources().getDefaultTemplateDir() + File.separator;
            String localPath;
            if (new File(dir + "GovBlank.eig").exists()) {
                localPath = dir + "GovBlank.eig";
            } else {
                if (!new File(dir + "GovBlank.eit").exists()) {
                    return false;
                }
                localPath = dir + "GovBlank.eit";
            }
            WebOfficeHelper.openRemoteDocument(ar, localPath, 1, false, o);
        } else if (type == 101) {
            ar.pendingState |= 1;
            ar.loader.resetLoader();
        }
        return false;
    }

    private static void markExit() {
        exitFlag = true;
    }

    /**
     * Maps the first launch argument to a mode. "?0?" gives -4, "?1?" 100, "?2?" 101, "?3?" to
     * "?5?" give 0 to 2 (the digit minus code 51), "?9?" 3, "???" and "?q?" -2, "hid" -3, "-CORBA"
     * 201; every other string, including other three-character ones, gives -1.
     */
    static int parseArgument(String args) {
        int i = args.length();
        if (i == 3) {
            if (args.charAt(0) == '?' && args.charAt(2) == '?') {
                switch (args.charAt(1)) {
                    case '0': {
                        i = -4;
                        break;
                    }
                    case '1': {
                        i = 100;
                        break;
                    }
                    case '2': {
                        i = 101;
                        break;
                    }
                    case '3':
                    case '4':
                    case '5': {
                        i = args.charAt(1) - 51;
                        break;
                    }
                    case '9': {
                        i = 3;
                        break;
                    }
                    case '?':
                    case 'q': {
                        i = -2;
                        break;
                    }
                    default: {
                        i = -1;
                        break;
                    }
                }
            } else {
                if (args.equals("hid")) {
                    i = -3;
                } else {
                    i = -1;
                }
            }
        } else {
            if (args.equals("-CORBA")) {
                i = 201;
            } else {
                i = -1;
            }
        }
        return i;
    }

    /**
     * Brings the primary window back to the front. A hidden frame, left by a resident exit2 or a
     * deferred setup, first gets initRuntime again and every document window receives event 66.
     * options bit 0x8000 and other process types do nothing.
     */
    protected void onActivate(int i) {
        ActionInfo[] wins;
        int j;
        AppContext2 ar = this.context;
        if (AppContext2.processType == 0 && (ar.options & 0x8000) == 0) {
            Frame mf = ar.mainFrame;
            if (!mf.isVisible()) {
                ComponentHelper.setDumb(1);
                this.initRuntime(false);
                EMenuSelectionManager.clearPath();
                ComponentHelper.setDumb(-2);
                mf.setCursor(Cursor.getDefaultCursor());
                ar.appFlags &= ~0x1000;
                ar.getClipBoard().updateHWND();
                ENativeMethods.makeGrabTextEnable();
                // Only an argument of 0 refreshes an attached child host.
                if (i == 0 && ar.child != null) {
                    ar.child.refresh(null, null);
                }
                wins = ar.windowManager.windows;
                for (j = wins.length; j-- > 0;) {
                    wins[j].sendEvent(66, null);
                }
            }
            // State 1 is Frame.ICONIFIED; the frame is de-iconified and repainted.
            if (mf.getState() == 1) {
                mf.setState(0);
                mf.repaint();
            }
            if (ComponentHelper.activeWindow instanceof Dialog
                    && (ComponentHelper.activeWindow.isVisible())) {
                ((Window) ComponentHelper.activeWindow).toFront();
            } else {
                mf.toFront();
            }
            checkStartupPage();
        }
    }

    /**
     * Extracts the native libraries on OS 1 before anything else and records startTime for the
     * three-hour limit in exit2.
     */
    public static void main(String args[]) {
        ControlSystem.commandArgs = args;
        if (UIConstants.OS == 1) {
            LibLoader.extractNativeLibraries();
        }
        ControlSystem.startTime = System.currentTimeMillis();
        start3(args);
    }

    public static void start3(String[] args) {
        GarbageCollectionHelper.ensureStarted();
        // "/p" followed by at least one path prints instead of starting the UI: on OS 1 every path
        // from the last down to the second argument is decoded like in openFiles and queued;
        // elsewhere only the second argument is queued.
        if (args == null || args.length <= 1 || !args[0].equalsIgnoreCase("/p")) {
            ControlSystem system = new ControlSystem();
            system.launchArgs = args;
            AppContext2.register(system);
            system.context.appFlags |= 0x800000;
        } else {
            AppContext2 ctx = new AppContext2();
            ctx.init(null, null, 0, 0);
            if (UIConstants.OS == 1) {
                for (int i = args.length - 1; i > 0; --i) {
                    args[i] = args[i].replaceAll("\\+", "%2B");
                    args[i] = args[i].replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    args[i] = URLDecoder.decode(args[i]);
                    PrintJobListener.enqueue(ctx, args[i], true);
                }
            } else {
                PrintJobListener.enqueue(ctx, args[1], true);
            }
        }
    }

    /**
     * Takes the pending document and clears the field in one synchronized step, so concurrent
     * callers can open it at most once.
     */
    void flushPendingDocument() {
        Document2 doc;
        synchronized (this) {
            doc = ControlSystem.pendingDocument;
            ControlSystem.pendingDocument = null;
        }
        if (doc != null) {
            context.openDocument(doc, false, false);
        }
    }

    @Override
    public void run() {
        AppContext2 ar = this.context;
        if (ar != null && ((ar.appFlags & 0x100000) != 0)) {
            int pf = ar.appFlags;
            // Both request bits 0x100000 and 0x200000 are cleared at once; the saved copy pf still
            // decides whether to re-enable switching below.
            ar.appFlags &= ~0x300000;
            if ((pf & 0x4000) == 0) {
                DocWindowManager manager = ar.windowManager;
                // The query value has bit 2 for an open modal state and bit 1 for a visible
                // context; its result bit 0x10 chooses layout sync over selecting the window.
                int v = manager.modalState == 0 ? 0 : 2;
                if (ar.hidden == false) {
                    v |= 1;
                }
                int mask = ar.commands.query(v, v ^ 1);
                if (this.toggleState != ar.events.isSet(76) && ar.isPrimaryWindow() == false) {
                    ar.commands.perform(2, 76, 0, null, 0, this.toggleState ? 1 : 0);
                    this.toggleState = !this.toggleState;
                }
                int n = 0;
                // Counts windows that are neither hidden nor iconified; the active window is only
                // restored and selected when exactly one remains.
                for (int i = manager.windows.length; i-- > 0;) {
                    ActionInfo w = manager.windows[i];
                    if (w.hidden == false && w.isIcon() == false) {
                        n++;
                    }
                }
                if ((ar.options & 0x8000) == 0) {
                    ar.mainFrame.setVisible(true);
                    ar.mainFrame.toFront();
                    ar.getClipBoard().updateHWND();
                }
                ActionInfo w = manager.activeWindow;
                if (n == 1) {
                    if (w.isIcon()) {
                        w.restoreWindow();
                    }
                    if (ar.hidden == false && (mask & 0x10) != 0) {
                        manager.syncLayout();
                    } else {
                        w.select(true);
                    }
                }
            }
            ComponentHelper.needFocusWindow = null;
            if ((pf & 0x200000) != 0) {
                ar.setSwitchEnabled(true);
            }
            // In mode 2 an editing slide view of the primary window is repainted and revalidated
            // after coming forward.
            if (ar.getMode() == 2 && ar.isPrimaryWindow()) {
                SlideView view = (SlideView) ar.getActiveView();
                if (view != null && view.isEditing()) {
                    view.getCanvas().repaint();
                    view.revalidate();
                    view.repaint();
                }
            }
            return;
        }
        if (ar != null && (ar.options & 0x100) != 0) {
            AppContext2 running = AppContext2.findContext(null);
            if (running != null) {
                running.system.onActivate(0);
                running.system.openFiles(this.launchArgs);
                return;
            }
        }
        String[] args = this.launchArgs;
        int mode = -1;
        int docType = AppContext2.processType;
        ar = new AppContext2();
        ar.system = this;
        this.context = ar;
        // Only the primary process reads a mode from the first argument; -2 with no license
        // allowed ends the JVM. A first argument ending in .pps or .ppsx sets launchMode to
        // Integer.MIN_VALUE, which makes setup and openFiles treat the launch mode as undecided.
        if (docType == 0 && args != null && args.length != 0) {
            mode = ControlSystem.parseArgument(args[0]);
            if (mode == -2 && !checkLicense(false)) {
                System.exit(0);
            }
            String arg_lower = args[0].toLowerCase();
            if ((arg_lower.endsWith(".pps") || arg_lower.endsWith(".ppsx"))) {
                ar.launchMode = -2147483648;
            }
        }
        int mypt = 2;
        // The init word carries the process type in the low byte and mypt from bit 8; a windowed
        // primary process outside OS 1 gives 0 | (6 << 8) = 1536.
        if (AppContext2.noWindow == false && docType == 0 && UIConstants.OS != 1) {
            mypt |= 4;
        }
        // Web launch arguments, recognized by WebOfficeHelper or by one of the listed URL schemes,
        // switch WebOfficeHelper into debug mode before init.
        if (args != null && args.length > 0 && args[0] != null
                && (WebOfficeHelper.isWebActionUrl(args[0])
                || args[0].startsWith("yozosoft://")
                || args[0].startsWith("yozowpweblaunch://")
                || args[0].startsWith("yozossweblaunch://")
                || args[0].startsWith("yozopgweblaunch://"))) {
            WebOfficeHelper.debugMode = true;
        }
        String mlfile = null;
        ar.init(mlfile, mlfile, docType | (mypt << 8), 0);
        boolean v6 = false;
        // Modes -2 and -3 give a hidden start: initRuntime skips showing the frame, and no start
        // page is checked.
        if (mode == -2 || mode == -3) {
            v6 = true;
            int v7 = UIConstants.OS;
        }
        // When WebOfficeHelper has preprocessed the arguments, runtime start, file opening and the
        // cloud task are all skipped here.
        if (!WebOfficeHelper.isPreprocessLoadArgs(args)) {
            initRuntime(v6);
            boolean pflag = false;
            // A normal primary start lists pending documents and may show a dialog for them; a
            // confirmed dialog keeps the launch-argument branch below from running.
            if (docType == 0 && v6 == false) {
                String[] pdl = DocSettingsSync.collectPending(ar);
                if (pdl.length > 0) {
                    EDialog v8 = new PendingDialog(ar, true, pdl);
                    ShellMethods.closeSplash();
                    v8.show();
                    pflag = ((PendingDialog) v8).isConfirmed();
                }
            }
            // A hidden start on OS 1 preloads the default template for the document type and keeps
            // pendingState unchanged; the loaded document becomes pendingDocument and a one-shot
            // 30-second Swing timer is started with this object's listener.
            if (v6 && UIConstants.OS == 1) {
                String settingPath;
                String base_path = AppPaths.getPath(7);
                switch (ar.getDocType()) {
                    case 0: {
                        settingPath = base_path + "/Templates/DefaultTemplate/..xls";
                        break;
                    }
                    case 1: {
                        settingPath = base_path + "/Templates/DefaultTemplate/..doc";
                        break;
                    }
                    case 2: {
                        settingPath = base_path + "/Templates/DefaultTemplate/..ppt";
                        break;
                    }
                    default: {
                        settingPath = base_path + "/Templates/DefaultTemplate/" + "Normal.eit";
                        break;
                    }
                }
                File file = new File(settingPath);
                if (file.exists()) {
                    byte tags = ar.pendingState;
                    doOpen(-1, settingPath, null, null);
                    ar.pendingState = tags;
                    pendingDocument = ar.getSession().getDocument();
                    if (pendingDocument != null) {
                        javax.swing.Timer timer = new javax.swing.Timer(
                                30000, new ControlSystemListener(this));
                        timer.setRepeats(false);
                        timer.start();
                    }
                }
            } else if ((mode != -1 || openFiles(args) == false)
                    && pflag == false) {
                int flag = ar.appFlags & 4;
                ar.appFlags &= ~4;
                ar.appFlags |= flag;
            }
            new CloudAccount().startBackgroundTask(ar);
        }
        if (!v6) {
            checkStartupPage();
        }
        ar.commands.execute(4240, -1, null, 0);
        ComponentHelper.setDumb(-2);
        ar.appFlags &= ~0x1000;
        // The "-CORBA" argument (mode 201) on the primary process sets exitFlag.
        if (docType == 0 && mode == 201) {
            ControlSystem.markExit();
        }
        ENativeMethods.makeGrabTextEnable();
    }

    public void processArgs(int i, String[] args) {
    }

    /**
     * On OS 1 in the primary process, a marker file named System/close plus the document path is
     * created when close is false and the frame is visible, and deleted when close is true.
     */
    private void updateCloseMarker(boolean close) {
        if ((UIConstants.OS == 1)
                && (AppContext2.processType == 0)
                && (close || (this.context.mainFrame.isVisible()))) {
            String path = AppPaths.getPath(7) + "/System/close";
            String mainPath = this.context.getDocPath();
            if (mainPath != null) {
                path = path + mainPath;
            }

            File file = new File(path);
            try {
                if (close == false) {
                    file.createNewFile();
                } else if (file.exists()) {
                    file.delete();
                }
            } catch (Throwable e) {
                ErrorLog.log(e);
            }
        }
    }

    /**
     * Stops the media service process and clears the media cache only when this is the last
     * running instance: on OS 1 when the count is below 1, on OS 0 when it is 1 or less; other
     * systems never stop it.
     */
    private void exitNative() {
        int count = 0;
        if (UIConstants.OS == 1) {
            count = ENativeMethods.getRuningEIOCount() < 1 ? 1 : 0;
        } else if (UIConstants.OS == 0) {
            count = ENativeMethods.getRuningEIOCount() <= 1 ? 1 : 0;
        }
        if (count != 0) {
            NativeMediaServiceMethods.ExitProcess();
            MediaInserter.clearMediaCache();
        }
    }

}
