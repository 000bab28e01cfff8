/*
 * Declares the frame's contract as one flat set of members: getters for helper objects (commands,
 * menu items, accelerators, windows, recent files, dialogs, formats, plug-ins, certificates,
 * selection), set/get or set/is pairs for window, ribbon and service state, printer queries,
 * logging calls and entry points that run commands, macros and saves. Callers mostly go through
 * the helpers rather than the frame itself. The interface holds no state of its own and fixes no
 * order of calls.
 */
package app.api.frame;

import java.awt.Container;
import java.awt.Frame;
import java.net.MalformedURLException;
import java.util.HashMap;

import app.api.office.WorkbookManager;
import app.api.tools.FormatHandler;
import app.control.VbaProjectManager;

/**
 * The application frame that the macro object model and the shell drive: its helpers, the
 * ribbon and window state, logging, printing and the commands and macros it runs
 * (app.control.MainControl).
 */
public interface AppFrame {

	void initComAddins();
	void setServiceState(int newState);
	int getServiceState();
	void setViewMode(int newMode);
	int getViewMode();
	int getActiveWindowIndex();
	void setActiveWindowIndex(int newIndex);
	void setRestrictedMode(boolean enabled);
	int computeFeatureMask();
	CommandHelper getCommandHelper();
	ItemManager getItemManager();
	LayoutHelper getLayoutHelper();
	MenuHelper getMenuHelper();
	TypeHandler getTypeHandler();
	LinkHandler getLinkHandler();
	int getState();
	WorkbookManager getWorkbookManager();
	Frame getFrame();
	/**
	 * The type picks which DialogHost comes back, and that host's createDialog then makes the
	 * dialogs by id.
	 */
	DialogHost getDialogHost(int type);
	FormatHandler getFormatHandler();
	void setPendingRefresh(boolean flag);
	boolean isPendingRefresh();
	void setPendingCheck(boolean flag);
	boolean isPendingCheck();
	/**
	 * Takes the same op numbers as isOptionSet; on switches the option one way or the other.
	 */
	void applyOption(int op, boolean on);
	boolean isOptionSet(int op);
	PluginHost getPluginHost();
	StatusWatcher getStatusWatcher();
	void setTitle(String title);
	CertificateSource getCertificateSource();
	String getPrinterName();
	/**
	 * The printer name given here is the same kind of value getPrinterPort takes.
	 */
	boolean setDefaultPrinter(String pri);
	String getPrinterPort(String pri);
	void setDragEnabled(boolean b);
	boolean isDragEnabled();
	boolean isEnabledFor(Object action);
	/**
	 * The last save, check and open times are plain long values, and the interface fixes no unit
	 * for them.
	 */
	void setLastSaveTime(long time);
	long getLastSaveTime();
	void setLastCheckTime(long time);
	long getLastCheckTime();
	void setLastOpenTime(long time);
	long getLastOpenTime();
	VbaProjectManager getVbaProjectManager();
	void setOverride(Object key, boolean b);
	boolean isServiceActive();
	boolean isEventThread();
	void setEnabledFlag(boolean flag);
	boolean isEnabledFlag();
	boolean isLastCallFailed();
	int runCommand(emo.doors.Document2 binder, int commandId);
	int executeMacro(String macroInfo, long paramInfo);
	Object getOleHandle(Object item, Object ole);
	void setTabVisible(boolean flag);
	void releaseHandle(int point, int ce);
	boolean isTabVisible();
	int getLimit();
	HashMap getTabStates();
	String getInstallProperty(String name);
	boolean isLogging();
	int getLogLevel();
	boolean hasCompatFlag();
	/**
	 * Unlike log, logIf takes a level, which can be weighed against getLogLevel and isLogging.
	 */
	void logIf(Object mag, int isApp, int level);
	void log(Object mag, int isApp);
	boolean activateKey(String key);
	void setItemHidden(Object item, boolean enabled);
	boolean isItemVisible(int itemId);
	void setMainVisible(boolean b);
	boolean isCustomizing();
	void setCustomizing(boolean customizing);
	SelectionHelper getSelectionHelper();
	boolean isComAddinEnabled();
	/**
	 * Callers must catch or declare MalformedURLException, which is the only checked exception the
	 * interface declares.
	 */
	boolean saveDocument(String type, emo.interfaces.ss.ma.Workbook2 workbook, int kind, HashMap parms) throws MalformedURLException;
	boolean isOfficeViewRibbon();
	void setRibbonVisible(boolean visible);
	boolean isRibbonVisible();
	boolean handleMouseEvent(emo.doors.Document2 binder, Object obj, int op);
	boolean isSignatureAddin();
	/**
	 * removeRegistered, addRegistered and isRegistered work on the same set of objects.
	 */
	void removeRegistered(Object object);
	void addRegistered(Object object);
	boolean isRegistered(Object object);
	void setAlternateMode(boolean flag);
	boolean isAlternateMode();
	boolean isNoDocument();
	void setRibbonSuspended(boolean flag);
	boolean isRibbonSuspended();
	/**
	 * Both ids are ints here, while runPluginCommand names its plug-in by a string id.
	 */
	boolean executeCommand(int targetId, int commandId);
	boolean runPluginCommand(String pluginId, int commandId);
	void setPopupVisible(boolean visible);
	boolean isWindowVisible();
	String[] getStartArgs();
	void setDirty(boolean dirty);
	void setClickable(boolean able);
	boolean isClickable();
	Container getContainer();
}
