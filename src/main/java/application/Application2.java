/*
 * Exposes the host application, held in an AppContext2, to macro and automation callers: most
 * methods pass straight through to the host's action manager, toolbar manager, navigation panel,
 * document manager or API kit. Wrapper objects such as workbooks, windows, command bars and
 * dialogs are created on first request and then cached in fields, so every later call gets the
 * same instance. External listeners are wrapped in forwarder objects, and the forwarders are kept
 * in HashMaps so the matching removal call can find them again. Nearly every public method first
 * logs through writeDebugLog, which needs mainControl and its API kit. Shutdown goes through
 * exitSystem or normalExitSystem, guarded by the exited flag, and ends by removing every
 * registered application listener.
 */
package application;

import application.commandbars.CommandBar;
import application.event.ApplicationEvent;
import application.event.ApplicationListener;
import application.event.CustomBarListener;
import application.event.WorkbookListener;
import application.event.WorksheetListener;
import vba.office.MacroRunException;
import application.net.WebMethods;
import application.ribbon.RibbonView;
import application.util.NativeMethods;
import application.util.RunMethod;
import application.util.Utilities;
import application.workbooks.Workbook;
import application.workbooks.workbook.Worksheets;
import application.workbooks.workbook.documents.Document;
import application.workbooks.workbook.documents.document.WpSelection;
import application.workbooks.workbook.print.PrintPreview;
import application.workbooks.workbook.worksheets.Worksheet;

import app.control.MenuFactory;
import app.doc.util.EditorHelper;
import app.dalsavia.convert.preview.BinderManager;
import app.editor.input.DocumentViewUtils;
import app.ui.menu2.InsertMenuHandler;
import app.browser.event.DocEventListener;
import app.filebrowser.view.DocSettings;
import app.filebrowser.view.HomePageView;
import app.filebrowser.view.PopupWindow;
import app.model.core.ClipboardModel;
import app.ui.command.Entry;
import emo.system.NavigationPanel;
import app.pdf.view.PageNavigator;
import app.pdf.view.PageView;
import app.pdf.view.PdfSupport;
import app.sheet.view.SheetView;
import app.slide.view.SlideEditorPanel;

import game.commonkit.StorageUtil;

import emo.doors.Document2;
import emo.doors.WorkbookDocument;
import emo.ebeans.EAction;
import emo.ebeans.EDialog;
import emo.ebeans.EShortcut;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuItemData;
import emo.ebeans.data.PluginUtility;
import emo.enative.ENativeMethods;
import emo.system.ActionInfo;
import emo.system.AppConfig;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.ErrorLog;
import emo.system.MessageBox;
import emo.system.ToolBarManager;
import emo.system.ValueResolver;
import emo.system.link.ClipItem;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import sun.awt.X11.XComponentPeer;

/**
 * Holds one host context for its whole life; the constructor registers the instance with that
 * context so later lookups by class return it.
 */
public class Application2 implements IApplication {

	/**
	 * Host context that nearly every method delegates to; it is package-visible rather than
	 * private and is never reassigned after construction.
	 */
	AppContext2 mainControl;

	/**
	 * Set at the start of either exit method and cleared again only when an EXIT_CANCEL service
	 * aborts the exit; once set, removeApplicationListener stops after detaching the host-level
	 * listener.
	 */
	private boolean exited;

	/** The workbook collection of current mainControl */
	private Workbooks workbooks;

	/** The windows collection of current mainControl */
	private Windows windows;

	/** The options collection of current mainControl */
	private Options options;

	/** The command bars of the mainControl. */
	private CommandBars bars;

	/** The key binding of the mainControl. */
	private KeyBindings keyBindings;

	/** The clipboard of the mainControl. */
	private Clipboard clipboard;

	/** The global listener of the product. */
	private HashMap appListener = new HashMap();

	/**
	 * Maps each CustomBarListener to the ActionListener that was registered with the host, so
	 * removal unregisters the same object that was added.
	 */
	private HashMap customListener = new HashMap();

	/**
	 * Keyed by the worksheet model object from getMWorksheet, not by the Worksheet wrapper, so a
	 * wrapper obtained later for the same sheet still finds its forwarder.
	 */
	private HashMap sheetListener = new HashMap();

	/**
	 * Keyed by the document model object from getMDocument; entries are added only by
	 * addDocumentListener.
	 */
	private HashMap docListener = new HashMap();

	/**
	 * Keyed by the workbook model object; removeApplicationListener looks up each open workbook
	 * here to detach its forwarder.
	 */
	private HashMap bookListener = new HashMap();

	private boolean multiInstance;

	/**
	 * The three permission flags below are written together by govDocCtl from bits 2, 4 and 8 of
	 * its option value, and each can also be set on its own through its setter.
	 */
	private boolean isCanInMark;

	private boolean isCanSeal;

	private boolean isCanSig;

	boolean isStatus = false;
	/** The applet of the mainControl. */
	private Applet applet;

	/** The dialogs of the mainControl. */
	private EDialogs dialogs;

	private NativeMethods nativeMethods;

	/** The full screen bar. */
	private FullScreen fullScreen;
	
	/**
	 * Holds the value of the generic fire path in actionPerformed2; the off-event-thread branches
	 * of actionPerformed return this field after invokeAndWait finishes.
	 */
	boolean result = false;

	private static ScheduledExecutorService worker;

	private WebMethods webMethods;
	
	private PluginManager pluginManager;
	
	private InsertMenuHandler wpInsertMethods;
	
	private RibbonView ribbonView;
	
	private TaskPanelManager taskPaneManager;
	
	private RecentFiles recentFiles;
	
	/**
	 * Only stored and returned by setCustomEnable and isCustomEnable.
	 */
	private boolean enableRedefine = false;
	
	private  ECerts eCerts;
	
	private HashMap dialogIDMap;
	
	/**
	 * When false, setToolbarVisible(int, boolean) skips docking a toolbar it has just shown.
	 */
	public boolean needDock = true;
	
	/**
	 * Cleared at the start of actionPerformed2 and set again only on its generic fire path, and
	 * also around the blocking off-thread call in actionPerformed(int, int); setNeedFireEvent
	 * overrides it directly.
	 */
	boolean needFireEvent = true;
	
	
	private Variables variables;

	/**
	 * Registers under the Application2 class key, so a second instance built on the same context
	 * replaces the first in that property.
	 */
	Application2(AppContext2 mainControl) {
		this.mainControl = mainControl;
		this.mainControl.putProperty(Application2.class, this);
	}

	public AppContext2 getMainControl() {
		writeDebugLog("Application2::getMainControl");
		return mainControl;
	}

	/**
	 * Disposes the mainControl object.
	 */
	@Override
	public void dispose() {
		writeDebugLog("Application2::dispose");
		// Returns without closing when bit 0x4000 of stateFlags is set; exitSystem sets that bit
		// just before its own close call, so a later dispose does not close the context a second
		// time.
		if (mainControl == null || (mainControl.stateFlags & 0x4000) != 0)
			return;
		mainControl.close();
	}

	@Override
	public WpSelection getWpSelection() {
		writeDebugLog("Application2::getWpSelection");
		// Builds a new selection wrapper on every call instead of caching one.
		return new WpSelection();
	}

	/**
	 * 激活产品界面。
	 */
	@Override
	public void activate() {
		writeDebugLog("Application2::activate");
		// Does nothing while the frame is hidden; setting NORMAL first restores a minimized
		// window, because toFront on its own would not un-minimize it.
		Frame frame = getMainFrame();
		if (frame != null && frame.isVisible()) {
			frame.setState(Frame.NORMAL);
			frame.toFront();
		}
	}

	@Override
	public void setDialogComMode() {
		writeDebugLog("Application2::setDialogComMode");
		// systemConfig is static, so bit 0x80 applies to every host in the process;
		// setDialogCOMMode sets the same bit.
		UIConstants.systemConfig |= 0x80;
	}

	/**
	 * Stops all the current editing actions.
	 */
	public void stopEditing() {
		writeDebugLog("Application2::stopEditing");
		// The editing view is cast to SheetView, and commitEdit runs only when there is one, so
		// the call is a no-op when no editing is in progress.
		SheetView sheetView = (SheetView) mainControl.getEditingView();
		if (sheetView != null)
			sheetView.commitEdit();
	}

	/**
	 * Synchronized together with the exited flag, so concurrent or repeated calls tear down only
	 * once.
	 */
	public synchronized void exitSystem() {
		writeDebugLog("Application2::exitSystem");
		if (exited)
			return;
		exited = true;
		// Pending cell edits are committed and full screen is left before the cancel check, so
		// these two steps stay in effect even when the exit is then cancelled.
		stopEditing();
		// Leave the full screen mode before exiting.
		if(isFullScreenVisible()){
			setFullScreenVisible(false);
		}
		// A registered EXIT_CANCEL service vetoes the exit; exited is reset so that a later call
		// can try again.
		if (mainControl.getService("EXIT_CANCEL") != null) {
			exited = false;
			return;
		}
		mainControl.prepareExit();
		mainControl.releaseResources();
		// Run modes other than 0 also close the context; bit 0x4000 is set first so that dispose
		// afterwards sees the context as already closed.
		if (AppContext2.runMode != 0) {
			mainControl.stateFlags |= 0x4000;
			mainControl.close();
		}

		// The keys are copied to an array first because removeApplicationListener deletes from
		// appListener, and removing while iterating keySet directly would throw
		// ConcurrentModificationException.
		ApplicationListener[] listeners = new ApplicationListener[appListener
				.size()];
		appListener.keySet().toArray(listeners);

		for (int i = 0; i < listeners.length; i++) {
			removeApplicationListener(listeners[i]);
		}
	}
	
	/**
	 * Same sequence as exitSystem, but without committing edits, leaving full screen or calling
	 * releaseResources.
	 */
	public synchronized void normalExitSystem() {
		writeDebugLog("Application2::normalExitSystem");
		if (exited)
			return;
		exited = true;
		
		if (mainControl.getService("EXIT_CANCEL") != null) {
			exited = false;
			return;
		}
		mainControl.prepareExit();
		if (AppContext2.runMode != 0) {
			mainControl.stateFlags |= 0x4000;
			mainControl.close();
		}

		ApplicationListener[] listeners = new ApplicationListener[appListener
				.size()];
		appListener.keySet().toArray(listeners);

		for (int i = 0; i < listeners.length; i++) {
			removeApplicationListener(listeners[i]);
		}
	}


	/**
	 * Returns the clipboard of the mainControl.
	 * 
	 * @return
	 */
	public Clipboard getClipboard() {
		writeDebugLog("Application2::getClipboard");
		// Created on first use around the API kit's clipboard model and reused afterwards.
		if (clipboard == null) {
			ClipboardModel actionset = mainControl.getApiKit().getClipboardModel();
			clipboard = new Clipboard(this, this, actionset);
		}
		return clipboard;
	}

	/**
	 * Returns the UI instance of the mainControl.
	 * 
	 * @return The panel that all UI componennts were put on it.
	 */
	public Container getInstance() {
		writeDebugLog("Application2::getInstance");
		return (Container) mainControl.container;
	}

	/**
	 * Returns the mainControl frame.
	 * 
	 * @return
	 * @see #getInstance()
	 */
	public Frame getMainFrame() {
		writeDebugLog("Application2::getMainFrame");
		return mainControl.getMainFrame();
	}

	/**
	 * Returns the key bindings collection of the mainControl.
	 * 
	 * @return
	 */
	public KeyBindings getKeyBindings() {
		writeDebugLog("Application2::getKeyBindings");
		if (keyBindings == null)
			keyBindings = new KeyBindings(this, mainControl.getApiKit().getKeyBindingsModel());
		return keyBindings;
	}

	public void gotoProduct(int product) {
		writeDebugLog("Application2::gotoProduct" + "(" + product + ")");
		// Switching products is honoured only in product mode -1; in any other mode the call
		// returns silently without checking the argument.
		if (mainControl.getProductMode() == -1) {
			// Products outside 0 to 2 raise a MacroRunException, whose message says the product
			// type argument is out of range.
			if (product < 0 || product > 2) {
				throw new MacroRunException("产品类型参数超出可以接受的范围");
			}
			mainControl.productSwitch.switchTo(product);
			// After the switch the action manager refreshes with mask 1048576 so that action
			// states match the new product.
			mainControl.getActionManager().refresh(
					1048576);
		}
	}

	public String getSystemPath(int type) {
		writeDebugLog("Application2::getSystemPath" + "(" + type + ")");
		// Only path types 0 to 7 reach AppPaths; any other type returns null instead of throwing.
		if (type >= 0
				&& type <= 7) {
			return AppPaths.getPath(type);
		} else {
			return null;
		}
	}

	public String getDefaultTemplatePath() {
		writeDebugLog("Application2::getDefaultTemplatePath");
		return mainControl.getDocumentManager().getDefaultTemplatePath();
	}

	public String getTemplatePath(int template) {
		writeDebugLog("Application2::getTemplatePath" + "(" + template + ")");
		return mainControl.getDocumentManager().getTemplatePath(template);
	}

	/**
	 * The custom template path of current mainControl.
	 * 
	 * @return
	 */

	public String getCustomTemplatePath() {
		writeDebugLog("Application2::getCustomTemplatePath");
		// The folder comes from StorageUtil with selector 2 for this host context.
		return StorageUtil.getDataFolder(this.mainControl,
				2);
	}

	public Workbooks getWorkbooks() {
		writeDebugLog("Application2::getWorkbooks");
		if (workbooks == null)
			workbooks = new Workbooks(this, mainControl.getDocumentManager());
		return workbooks;
	}

	public Windows getWindows() {
		writeDebugLog("Application2::getWindows");
		if (windows == null)
			windows = new Windows(this, mainControl.getWindowManager());
		return windows;
	}

	public int addPanel(Object panel) {
		writeDebugLog("Application2::addPanel" + "(" + panel + ")");
		// registerItem both adds and removes: true registers the panel and returns its id, and
		// removePanel below passes false for the same object.
		return mainControl.navPanel.registerItem(panel, true);
	}

	public void removePanel(Object panel) {
		writeDebugLog("Application2::removePanel" + "(" + panel + ")");
		mainControl.navPanel.registerItem(panel, false);
	}

	public void setTaskPanelVisible(int panelId, boolean visible) {
		writeDebugLog("Application2::setTaskPanelVisible" + "(" + panelId + ","
				+ visible + ")");
		setTaskPanelVisible(panelId, visible, false);
	}

	public void setTaskPanelVisible(int panelId, boolean visible, boolean quick) {
		writeDebugLog("Application2::setTaskPanelVisible" + "(" + panelId + ","
				+ visible + "," + quick + ")");
		// Quick mode ORs in 0xFFFF8000, which sets bit 15 and every higher bit while keeping the
		// low 15 bits of the id; for example, panel 3 becomes 0xFFFF8003, a negative int.
		if (quick)
			panelId |= 0xFFFF8000;
		mainControl.navPanel.showLeft(panelId, visible);
	}

	public void setWindowTabVisible(boolean visible) {
		writeDebugLog("Application2::setWindowTabVisible" + "(" + visible + ")");
		// The value passed is inverted relative to the argument: 0 when the tabs should be visible
		// and 1 when they should be hidden.
		mainControl.getActionManager().setProperty(
				821,
				2,
				-16, visible ? 0
						: 1);
	}

	public boolean isWindowTabVisible() {
		writeDebugLog("Application2::isWindowTabVisible");
		// When action 829 is instantiated its own selected state is used; otherwise the action
		// manager's stored selection for 829 answers.
		EAction action = mainControl.getActionManager().getAction(
				829);
		if (action != null)
			return action.isActionSelected();
		return mainControl.getActionManager().isSelected(
				829);
	}

	public boolean isTaskPaneVisible(int panelId) {
		writeDebugLog("Application2::isTaskPaneVisible" + "(" + panelId + ")");
		return mainControl.navPanel.hasPanel(panelId);
	}

	public void setMetaPanelVisible(boolean visible) {

		// Only logs; the meta panel cannot be shown or hidden, and isMetaPanelVisible always
		// returns false.
		writeDebugLog("Application2::setMetaPanelVisible" + "(" + visible + ")");
		
	}

	public boolean isMetaPanelVisible() {
		writeDebugLog("Application2::isMetaPanelVisible");
		return false;
	}


	public void setUIStyle(int style) {
		writeDebugLog("Application2::setUIStyle" + "(" + style + ")");
		// Bits are ORed in, so a style bit can be added through this method but never cleared.
		mainControl.uiFlags |= style;
	}

	public void setConfigFlags(int flags) {
		writeDebugLog("Application2::setConfigFlags" + "(" + flags + ")");
		// Same OR-only rule as setUIStyle, applied to configFlags.
		mainControl.configFlags |= flags;
	}

	/**
	 * Sets the status that the task pane of the product is enabled.
	 * 
	 * @param panelId
	 *            The id of the task pane.
	 * @param enabled
	 */
	public void setTaskPaneEnable(int panelId, boolean enabled) {
		writeDebugLog("Application2::setTaskPaneEnable" + "(" + panelId + ","
				+ enabled + ")");
		// hideTaskPane calls the same setPageEnabled with false, so disabling a pane and hiding it
		// are the same operation.
		mainControl.navPanel.setPageEnabled(panelId, enabled);
	}

	public void setFormulaBarVisible(int mode) {
		writeDebugLog("Application2::setFormulaBarVisible" + "(" + mode + ")");
		// Only modes 0, 1 and 2 are accepted; anything else raises a MacroRunException with an
		// out-of-range message.
		if (mode >= 0 && mode <= 2) {
			mainControl.getActionKit().setFormulaBarMode(
					mode);
		} else {
			throw new MacroRunException("输入参数不符合范围，请重新输入");
		}
	}

	public boolean isFormulaBarVisible() {
		writeDebugLog("Application2::isFormulaBarVisible");
		writeDebugLog("actionKit "+mainControl.getActionKit());
		return mainControl.getActionKit()
				.isFormulaBarVisible();
	}

	public void setStatusBarVisible(boolean visible) {
		writeDebugLog("Application2::setStatusBarVisible" + "(" + visible + ")");
		// Setting goes through the options object, while isStatusBarVisible reads the selected
		// state of action 76.
		mainControl.getOptions()
				.setStatusBarVisible(mainControl, visible, 0);
	}

	public boolean isStatusBarVisible() {
		writeDebugLog("Application2::isStatusBarVisible");
		return mainControl.getActionManager().isSelected(76);
	}

	/**
	 * Set the specific menu item/main menu of all applications to be enabled.
	 * 
	 * @param action
	 * @param enabled
	 */
	public void setActionEnable(int action, boolean enabled) {
		writeDebugLog("Application2::setActionEnable" + "(" + action + ","
				+ enabled + ")");
		
		// Action 0 also updates action 283 with the same state; both calls pass 2048 to disable
		// and its complement ~2048 to enable, the same pair that setHomePageEnabled uses.
		if (action == 0) {
			mainControl.getActionManager().setEnabledState(283,
					enabled ? ~2048 : 2048);
		}
		
		mainControl.getActionManager().setEnabledState(action,
				enabled ? ~2048 : 2048);
	}

	/**
	 * Sets the menu item of the application to be disabled.
	 * 
	 * @param action
	 * @param property
	 * @param enabled
	 */
	public void setActionEnable(int action, int property, boolean enabled) {
		writeDebugLog("Application2::setActionEnable" + "("
				+ action + "," + property + "," + enabled
				+ ")");
		// Unknown or not yet created actions are ignored silently.
		EAction eAction = mainControl.getActionManager().getAction(action);
		if (eAction != null) {
			// A non-negative property sets attribute 119 with the inverted flag (true means
			// disabled); a negative property enables or disables the whole action instead.
			if (property > -1) {
				eAction.setProperty(119, property, !enabled);
			} else {
				eAction.setEnabled(enabled);
			}
		}
	}

	/**
	 * Set menu item of specific plug-in to be disabled.
	 * 
	 * @param pluginID
	 * @param action
	 * @param enabled
	 */
	public void setPluginActionEnable(Object pluginID, int action, boolean enabled) {
		writeDebugLog("Application2::setPluginActionEnable" + "("
				+ pluginID + "," + action + "," + enabled
				+ ")");
		// Passing -1 selects the whole-action branch of the four-argument overload.
		setPluginActionEnable(pluginID, action, -1, enabled);
	}

	public void setPluginActionEnable(Object pluginID, int action, int property, boolean enabled) {
		writeDebugLog("Application2::setPluginActionEnable" + "("
				+ pluginID + "," + action + "," + property + "," + enabled
				+ ")");
		// A null plug-in id skips the lookup and leaves the high half of the combined id at 0.
		Object plugin = ((pluginID == null) ? null : PluginUtility.getPluginInfo(null, 2, pluginID, null, null));
		// The low 16 bits hold the action id, the high bits the plug-in index.
		int comboId = (char) action | ((plugin == null) ? 0 : ((Integer) plugin).intValue() + 16384 << 16);
		
		// In the combined id, + binds tighter than <<, so the plug-in index is offset before the
		// shift: action 0x1234 with index 2 gives (2 + 16384) << 16 = 0x40020000, and ORing with
		// 0x1234 gives 0x40021234.
		Action actionObj = mainControl.pluginFactory.getAction(comboId);
		
		// The instanceof test also rejects null, so actions that are missing or not EActions are
		// skipped.
		if (actionObj != null && actionObj instanceof EAction) {
			EAction eAction = ((EAction)actionObj);
			if (property > -1) {
				eAction.setProperty(119, property, !enabled);
			} else {
				eAction.setEnabled(enabled);
			}
		}
	}

	public void setHomePageEnabled(boolean isEnabled) {
		writeDebugLog("Application2::setHomePageEnabled" + "("
				+ isEnabled + ")");
		// Disabling hides the home page first through the same action 28672 that
		// setHomePageVisible toggles.
		if (!isEnabled) {
			setHomePageVisible(false);
		}
		Object obj = mainControl.getActionKit().menuViews;
		// Only when menuViews holds a ValueResolver array are its PopupWindow entries updated; any
		// other value leaves the menus untouched.
		if (obj instanceof ValueResolver[]) {
			ValueResolver[] obs = (ValueResolver[]) obj;
			for (int i = 0; i < obs.length; i++) {
				if (obs[i] instanceof PopupWindow) {
					((PopupWindow) obs[i]).getActions().setActionFlags(
							28672,
							isEnabled ? ~2048
									: 2048);
				}
			}
			return;
		}

	}

	/**
	 * Returns if specify menu item/main menu item is enabled in the
	 * application.
	 * 
	 * @param action
	 * @return Return <code>true</code> if enabled, otherwise return
	 *         <code>false</code>.
	 */
	public boolean isActionEnable(int action) {
		writeDebugLog("Application2::isActionEnable" + "(" + action + ")");
		return mainControl.getActionManager().isEnabled3(action);
	}

	public void hideApplicationBar() {
		writeDebugLog("Application2::hideApplicationBar");
		// uiFlags is OR-only here; several other methods below likewise each set their own single
		// bit (0x80, 0x100, 0x200, 0x800) and never clear it.
		mainControl.uiFlags |= 0x40;
	}

	/**
	 * 
	 * 收起对应任务窗格
	 */
	public void hideTaskPane(int panelId) {
		writeDebugLog("Application2::hideTaskPane" + "(" + panelId + ")");
		mainControl.navPanel.setPageEnabled(panelId, false);
	}

	public void disableCustomizeSave() {
		writeDebugLog("Application2::disableCustomizeSave");
		mainControl.uiFlags |= 0x80;
	}

	/**
	 * 隐藏 或 显示 工具栏
	 * 
	 * @param name
	 *            工具栏名称
	 */

	public void setToolbarVisible(String name, boolean visible) {
		writeDebugLog("Application2::setToolbarVisible" + "(" + name + ","
				+ visible + ")");
		ToolBarManager atm = mainControl.toolBars;
		// The name is passed as both lookup keys with mode 7; a negative result means no bar
		// matched, and the call then does nothing.
		int tbId = atm.findBar(null, name, name, 7);

		if (tbId >= 0) {
			atm.setVisible(tbId, visible);
			// Only bars at or beyond builtInCount, and only in run mode 1, are docked after being
			// shown.
			if (visible && AppContext2.runMode == 1 && tbId >= atm.builtInCount)
				atm.setDock(tbId);
		}

	}

	/**
	 * 获取此工具栏是否可见
	 * 
	 * @param name
	 *            工具栏名称
	 */
	public boolean isToolbarVisible(String name) {

		writeDebugLog("Application2::isToolbarVisible" + "(" + name + ")");
		int tbId = mainControl.toolBars.findBar(null, name, name, 7);

		if (tbId >= 0) {
			return mainControl.toolBars.isVisible(tbId);
		} else {
			return false;
		}

	}

	public void setToolbarVisible(int barID, boolean visible) {
		writeDebugLog("Application2::setToolbarVisible" + "(" + barID + ","
				+ visible + ")");
		ToolBarManager manager = mainControl.toolBars;
		// Invalid ids return at once; a disabled bar keeps its visibility, and id 100 is remapped
		// to bar 0 only inside the enabled branch.
		if (!manager.isValid(barID))
			return;
		if (manager.isEnabled(barID)) {
			barID = (barID == 100) ? 0
					: barID;
			manager.setVisible(barID, visible);
		}
		// Docking sits outside the enabled check and runs whenever the bar is being shown, run
		// mode is 1 and needDock is true.
		if (visible && AppContext2.runMode == 1 && needDock)
			manager.setDock(barID);
	}

	 public void hideShowingToolbars(){
		 // Off the event thread the work is queued with invokeLater, so the method returns before
		 // any toolbar is hidden.
		 if (SwingUtilities.isEventDispatchThread()) {
             hideShowingToolbars2();
         } else {
             SwingUtilities.invokeLater(new HideToolbarsTask(this));
         }
	 }

	public void hideShowingToolbars2() {
		// The listing includes every command bar; only visible entries of type 1 are hidden, and
		// other types are left as they are.
		Entry[] bars = ((CommandBars) getCommandBars()).getMCommandBars().listItems(
				true);
		for (int i = 0; i < bars.length; i++) {
			if (bars[i].isVisible())
				if (bars[i].getType() == 1)
					bars[i].setVisible(false);
		}
	}
  
	public boolean isToolbarVisible(int barID) {
		writeDebugLog("Application2::isToolbarVisible" + "(" + barID + ")");
		return mainControl.toolBars.isVisible(barID);
	}

	public void setAllToolbarVisible(boolean visible) {
		writeDebugLog("Application2::setAllToolbarVisible" + "(" + visible
				+ ")");
		// A fixed list of 39 ids from 0 to 48, skipping 8, 12, 19, 21, 22, 32 to 34, 36 and 44;
		// each id goes through the checks in setToolbarVisible(int, boolean), so invalid or
		// disabled bars are not changed.
		setToolbarVisible(0, visible);
		setToolbarVisible(1, visible);
		setToolbarVisible(2, visible);
		setToolbarVisible(3, visible);
		setToolbarVisible(4, visible);
		setToolbarVisible(5, visible);
		setToolbarVisible(6, visible);
		setToolbarVisible(7, visible);
		setToolbarVisible(9, visible);
		setToolbarVisible(10, visible);
		setToolbarVisible(11, visible);
		setToolbarVisible(13, visible);
		setToolbarVisible(14, visible);
		setToolbarVisible(15, visible);
		setToolbarVisible(16, visible);
		setToolbarVisible(17, visible);
		setToolbarVisible(18, visible);
		setToolbarVisible(20, visible);
		setToolbarVisible(23, visible);
		setToolbarVisible(24, visible);
		setToolbarVisible(25, visible);
		setToolbarVisible(26, visible);
		setToolbarVisible(27, visible);
		setToolbarVisible(28, visible);
		setToolbarVisible(29, visible);
		setToolbarVisible(30, visible);
		setToolbarVisible(31, visible);
		setToolbarVisible(35, visible);
		setToolbarVisible(37, visible);
		setToolbarVisible(38, visible);
		setToolbarVisible(39, visible);
		setToolbarVisible(40, visible);
		setToolbarVisible(41, visible);
		setToolbarVisible(42, visible);
		setToolbarVisible(43, visible);
		setToolbarVisible(45, visible);
		setToolbarVisible(46, visible);
		setToolbarVisible(47, visible);
		setToolbarVisible(48, visible);
	}
	
	public void initFullScreenBar() {
		// Creates a type 0 full-screen controller only if none exists; an existing controller of
		// any type is kept.
		if (fullScreen == null)
		fullScreen = new FullScreen(this, 0);
	}
	
	public void setFullScreenVisible(int type, boolean visible) {
		// The target method is called by name with int and boolean parameter types, so renaming
		// setFullScreenVisible2 or changing its signature breaks this call at run time rather than
		// at compile time.
		RunMethod m = getRunMethod(this, "setFullScreenVisible2", new Class[] {int.class, boolean.class}, new Object[] {type, visible});
		m.actionPerformed();
	}
	
	
	public void setFullScreenVisible2(int type, boolean visible) {
		writeDebugLog("Application2::setFullScreenVisible"+"("+type+","+visible+")");
		writeDebugLog("Application2::setFullScreenVisible()::isEventDispatchThread="+SwingUtilities.isEventDispatchThread());
		// A controller of a different type is discarded here and rebuilt below for the requested
		// type.
		if (fullScreen != null&&fullScreen.getType() != type) {
			fullScreen.dispose();
			fullScreen = null;
		} else if (fullScreen != null&&
				fullScreen.getType() == type) {
			boolean isFS = fullScreen.isFullScreen();
			// A request to show a full screen that is already active only re-shows and raises its
			// frame; if that frame is gone, the controller is discarded and rebuilt.
			if(isFS && visible){
				JFrame fullFrame = fullScreen.getFrame();
				if( fullFrame != null ){
					if( !fullFrame.isVisible() ){
						fullFrame.setVisible( true );
					}
					fullFrame.toFront();
					return;
				}else{
					fullScreen.dispose();
					fullScreen = null;
				}
			}else if(!isFS && !visible){
				return;
			}
			
		}
		if(fullScreen == null){
			// Types other than 0 and 1 return without creating anything, even if a controller of
			// another type was disposed above.
			if (type != 0) {
					if (type != 1)
						return;
					fullScreen = new FullScreen(this, 1);
			} else if (type == 0) {
				fullScreen = new FullScreen(this, 0);
			}
		}
		

		fullScreen.setFullScreenVisible(visible);
	}

	@Override
	public void setFullScreenVisible(boolean visible) {
		writeDebugLog("Application2::setFullScreenVisible"+"("+visible+")");
		setFullScreenVisible(0, visible);
	}

	@Override
	public boolean isFullScreenVisible() {
		writeDebugLog("Application2::isFullScreenVisible");
		// Reports false when no controller has been created yet.
		if(fullScreen != null)
			return fullScreen.isFullScreen();
		return false;
	}

	@Override
	public int getFullScreentType() {
		// With no controller, the type reported is 0, the same as the default full-screen type.
		if(fullScreen !=null )
			return fullScreen.getType();
		return 0;
	}

	/**
	 * 设置主窗口的状态：最大化 2、最小化 1、恢复（之前的状态） 0
	 * 
	 */

	public void setMainFrameStatus(int mainFrameStatus) {
		writeDebugLog("Application2::setMainFrameStatus" + "("
				+ mainFrameStatus + ")");
		// Values 0 and 1 pass straight through as the AWT states Frame.NORMAL and Frame.ICONIFIED;
		// 2 is translated to Frame.MAXIMIZED_BOTH, whose value is 6.
		if (mainFrameStatus > 2 || mainFrameStatus < 0) {
			throw new MacroRunException("输入参数不符合范围，请重新输入");
		}
		if( mainFrameStatus == 2 ){
			mainControl.getMainFrame().setExtendedState( Frame.MAXIMIZED_BOTH );
		}else{
			mainControl.getMainFrame().setExtendedState( mainFrameStatus );
		}

	}

	/**
	 * 获取主窗口的状态 最大化：2 最小化：1 恢复：0
	 * 
	 * @return
	 */
	public int getMainFrameStatus() {
		writeDebugLog("Application2::getMainFrameStatus");
		// States 0 and 1 are returned unchanged; 7 (iconified and maximized both) reports 1; any
		// other state above 1, for example 6 or a state maximized in one direction only, reports
		// 2.
		int state = mainControl.getMainFrame().getExtendedState();
		if (state <= 1) {
			return state;
		} else if (state > 1 && state != 7) {
			return 2;
		} else
			return 1;

	}

	public void setLookFeel(int idx) {
		writeDebugLog("Application2::setLookFeel" + "("
				+ idx + ")");
		// Ignored entirely in ribbon view, that is view type 2.
		if (getViewType() == 2)
			return;
		// Accepted values are 0 to 3 and 100; anything else raises a MacroRunException.
		if (idx < 0 || idx > 3) {
			if (idx != 100) {
				throw new MacroRunException("输入参数不符合范围，请重新输入");
			}
		}
		if(idx >=0 && idx <= 3){
			// Styles 0 to 3 run the host command only while uiFlags bit 1 is clear; the 100 path
			// below sets that bit, so after switching to system colours these styles no longer
			// apply.
			if (( mainControl.uiFlags & 1 ) == 0) {
				mainControl.getCommands().perform(2,
						61, 0, null, idx, 0);
			}
			return;
		}
		
		// Bit 2 of uiFlags blocks the switch to system colours altogether.
		if ((mainControl.uiFlags & 2) != 0) {
			return;
		}
		mainControl.uiFlags |= 1;

		/* GUI颜色变量 */
		UIDefaults def = UIManager.getDefaults();
		UIConstants.MENU_FONTCOLOR = (Color) def.get("menuText");
		UIConstants.MENU_BACKCOLOR = (Color) def.get("menu");
		UIConstants.MENU_BRIGHTER_BACKCOLOR = UIConstants.MENU_BACKCOLOR
				.brighter();
		UIConstants.MENU_DARKER_BACKCOLOR = UIConstants.MENU_BACKCOLOR.darker();
		UIConstants.WINDOW_FONTCOLOR = (Color) def.get("textText");
		UIConstants.WINDOW_BACKCOLOR = (Color) def.get("window");
		UIConstants.DEACTIVE_BORDER_BACKCOLOR = (Color) def
				.get("inactiveCaptionBorder");
		UIConstants.DEACTIVE_FONTCOLOR = (Color) def.get("inactiveCaptionText");
		UIConstants.DEACTIVE_COLOR1 = (Color) def.get("inactiveCaption");
		UIConstants.DEACTIVE_COLOR2 = (Color) def.get("inactiveCaption");
		UIConstants.ACTIVE_BORDER_BACKCOLOR = (Color) def
				.get("activeCaptionBorder");
		UIConstants.ACTIVE_FONTCOLOR = (Color) def.get("activeCaptionText");
		UIConstants.ACTIVE_COLOR1 = (Color) def.get("activeCaption");
		UIConstants.ACTIVE_COLOR2 = (Color) def.get("activeCaption");
		UIConstants.TOOLTIP_FONTCOLOR = (Color) def.get("infoText");
		UIConstants.TOOLTIP_BACKCOLOR = (Color) def.get("info");
		UIConstants.OBJECT_FONTCOLOR = (Color) def.get("controlText");
		UIConstants.OBJECT_BACKCOLOR = (Color) def.get("control");
		UIConstants.OBJECT_DARKER_BACKCOLOR = UIConstants.OBJECT_BACKCOLOR
				.darker();
		UIConstants.OBJECT_BRIGHTER_BACKCOLOR = UIConstants.OBJECT_BACKCOLOR
				.brighter();
		UIConstants.SCROLLBAR_BACKCOLOR = UIConstants.OBJECT_BACKCOLOR;
		// The track colour is the midpoint between the scrollbar background and white; for
		// example, a grey of 192 gives (192 + 255) / 2 = 223 in integer division.
		UIConstants.SCROLLBAR_TRACKCOLOR = new Color(
				(UIConstants.SCROLLBAR_BACKCOLOR.getRed() + 0xff) / 2,
				(UIConstants.SCROLLBAR_BACKCOLOR.getGreen() + 0xff) / 2,
				(UIConstants.SCROLLBAR_BACKCOLOR.getBlue() + 0xff) / 2);
		UIConstants.SCROLLBAR_SHADOW = UIConstants.OBJECT_DARKER_BACKCOLOR;
		UIConstants.SCROLLBAR_TOP_LTCOLOR = new Color(0XE6, 0XE6, 0XE6);
		UIConstants.SCROLLBAR_SHADOW_LTCOLOR = new Color(0XD2, 0XD2, 0XD2);
		UIConstants.MESSAGEBOX_FONTCOLOR = UIConstants.WINDOW_FONTCOLOR;
		UIConstants.SELECTED_FONTCOLOR = (Color) def
				.get("textHighlightText");
		UIConstants.SELECTED_BACKCOLOR = (Color) def
				.get("textHighlight");
		UIConstants.SELECTED_BORDERCOLOR = UIConstants.MENU_FONTCOLOR;
		UIConstants.MENU_SELECTED_BACKCOLOR = (Color) def
				.get("MenuItem.selectionBackground");
		
		UIConstants.MENU_SELECTED_FONTCOLOR = (Color) def
				.get("MenuItem.selectionForeground");
		UIConstants.APP_BACKCOLOR = (Color) def.get("desktop");
		// Each channel is averaged with 180; for example, a desktop colour of (0, 64, 128) gives
		// (90, 122, 154).
		UIConstants.RULER_BACKCOLOR = new Color(
				(UIConstants.APP_BACKCOLOR.getRed() + 180) / 2,
				(UIConstants.APP_BACKCOLOR.getGreen() + 180) / 2,
				(UIConstants.APP_BACKCOLOR.getBlue() + 180) / 2);
		// 表格选中颜色
		UIConstants.CELL_HEADER_BACKCOLOR = UIConstants.MENU_SELECTED_BACKCOLOR;

		// Same RGB as the menu selection background, with alpha 70 out of 255, so selected cells
		// stay readable underneath.
		UIConstants.CELL_SELECTED_COLOR = new Color(UIConstants.MENU_SELECTED_BACKCOLOR.getRed(), UIConstants.MENU_SELECTED_BACKCOLOR.getGreen(), UIConstants.MENU_SELECTED_BACKCOLOR.getBlue(), 70);
		UIConstants.HEADER_SELECTED_COLOR = UIConstants.CELL_SELECTED_COLOR.darker();
		// Scales each channel by 44/64 and adds 77, mapping 0 to 255 onto 77 to 252; for example,
		// 192 becomes 192 * 44 / 64 + 77 = 209.
		UIConstants.STATUS_BORDERCOLOR = new Color(
				UIConstants.OBJECT_BACKCOLOR.getRed() * 44 / 64 + 77,
				UIConstants.OBJECT_BACKCOLOR.getGreen() * 44 / 64 + 77,
				UIConstants.OBJECT_BACKCOLOR.getBlue() * 44 / 64 + 77);
		UIConstants.MENUBAR_COLOR1 = UIConstants.OBJECT_BACKCOLOR;
		UIConstants.MENUBAR_COLOR2 = UIConstants.OBJECT_BACKCOLOR;

		UIConstants.TOOLBAR_COLOR0 = UIConstants.MENU_BACKCOLOR;
		UIConstants.TOOLBAR_COLOR1 = UIConstants.MENU_BACKCOLOR;
		UIConstants.TOOLBAR_COLOR2 = UIConstants.MENU_BACKCOLOR;
		UIConstants.TOOLBAR_COLOR3 = UIConstants.MENU_BACKCOLOR;
		UIConstants.TOOLBAR_COLOR4 = UIConstants.MENU_BACKCOLOR;

		UIConstants.TOOLBAR_FLOAT_OUTER_BORDER_COLOR = Color.gray;
		UIConstants.TOOLBAR_BOTTOM_COLOR = Color.black;


		// From here on both stops of each gradient pair are given the same colour, so these
		// gradients paint as flat fills.
		UIConstants.DOCK_BACKGORUND_COLOR_1 = UIConstants.OBJECT_BACKCOLOR;
		UIConstants.DOCK_BACKGORUND_COLOR_2 = UIConstants.OBJECT_BACKCOLOR;

		UIConstants.TOOLBAR_GRADIENT_COLOR_1 = UIConstants.OBJECT_BACKCOLOR;
		UIConstants.TOOLBAR_GRADIENT_COLOR_2 = UIConstants.OBJECT_BACKCOLOR;
		UIConstants.TOOLBAR_GRADIENT_COLOR_3 = UIConstants.OBJECT_BACKCOLOR;
		UIConstants.TOOLBAR_GRADIENT_COLOR_4 = UIConstants.OBJECT_BACKCOLOR;

		UIConstants.POPUP_GRADIENT_COLOR_1 = UIConstants.OBJECT_BACKCOLOR;
		UIConstants.POPUP_GRADIENT_COLOR_2 = UIConstants.OBJECT_BACKCOLOR;
		UIConstants.POPUP_GRADIENT_COLOR_4 = UIConstants.OBJECT_BACKCOLOR;

		UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_1 = UIConstants.OBJECT_BACKCOLOR;
		UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_2 = UIConstants.OBJECT_BACKCOLOR;
		UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_3 = UIConstants.OBJECT_BACKCOLOR;
		UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_4 = UIConstants.OBJECT_BACKCOLOR;

		UIConstants.MENU_PRESSED_GRADIENT_COLOR_1 = UIConstants.OBJECT_BACKCOLOR;
		UIConstants.MENU_PRESSED_GRADIENT_COLOR_2 = UIConstants.OBJECT_BACKCOLOR;
		UIConstants.MENU_PRESSED_GRADIENT_COLOR_3 = UIConstants.OBJECT_BACKCOLOR;
		UIConstants.MENU_PRESSED_GRADIENT_COLOR_4 = UIConstants.OBJECT_BACKCOLOR;

		UIConstants.MOREBUTTON_NORMAL_GRADIENT_COLOR_1 = UIConstants.OBJECT_BACKCOLOR;
		UIConstants.MOREBUTTON_NORMAL_GRADIENT_COLOR_3 = UIConstants.OBJECT_BACKCOLOR;

		UIConstants.MOREBUTTON_ROLLOVER_GRADIENT_COLOR_1 = UIConstants.OBJECT_BACKCOLOR;
		UIConstants.MOREBUTTON_ROLLOVER_GRADIENT_COLOR_3 = UIConstants.OBJECT_BACKCOLOR;

		UIConstants.SCROLLBAR_THUMB_GRADIENT_COLOR_1 = UIConstants.OBJECT_BACKCOLOR;
		UIConstants.SCROLLBAR_THUMB_GRADIENT_COLOR_2 = UIConstants.OBJECT_BACKCOLOR;
		UIConstants.SCROLLBAR_THUMB_GRADIENT_COLOR_3 = UIConstants.OBJECT_BACKCOLOR;
		UIConstants.SCROLLBAR_THUMB_GRADIENT_COLOR_4 = UIConstants.OBJECT_BACKCOLOR;

		UIConstants.TABBEDPANE_SELECTED_COLOR_1 = UIConstants.OBJECT_BACKCOLOR;
		UIConstants.TABBEDPANE_SELECTED_COLOR_3 = UIConstants.OBJECT_BACKCOLOR;
		UIConstants.TABBEDPANE_SELECTED_COLOR_4 = UIConstants.OBJECT_BACKCOLOR;

		// menu
		UIConstants.MENU_EXTENDCOLOR = UIConstants.MENU_BACKCOLOR;
		UIConstants.MENU_MOUSE_UP_BORDERCOLOR = UIConstants.OBJECT_FONTCOLOR;
		UIConstants.MENU_BORDER = UIConstants.MENU_FONTCOLOR;
		UIConstants.MENU_SEPARATOR = UIConstants.OBJECT_DARKER_BACKCOLOR;

		UIConstants.TABBEDPANE_NORMAL_COLOR_1 = UIConstants.OBJECT_BACKCOLOR;
		UIConstants.TABBEDPANE_NORMAL_COLOR_2 = UIConstants.OBJECT_BACKCOLOR;
		UIConstants.TABBEDPANE_NORMAL_COLOR_3 = UIConstants.OBJECT_BACKCOLOR;
		UIConstants.TABBEDPANE_NORMAL_COLOR_4 = UIConstants.OBJECT_BACKCOLOR;
		UIConstants.TABBEDPANE_SELECTED_COLOR_2 = UIConstants.OBJECT_BACKCOLOR;
		
	}

	public int getActiveProductType() {
		writeDebugLog("Application2::getActiveProductType");
		// Returns -2 when no view is active; setStatusBarText relies on this to reach its error
		// branch.
		if (mainControl.getActiveView() == null)
			return -2;
		return mainControl.getActiveProductType();
	}

	/**
	 * 设置状态栏显示信息
	 */

	public void setStatusBarText(String text) {
		writeDebugLog("Application2::setStatusBarText" + "(" + text
				+ ")");
		// Products 0, 1 and 2 each route the text to their own status bar; -2 or any other value
		// raises a MacroRunException saying that no application is active.
		switch (getActiveProductType()) {
		case 0:
			mainControl.getSheetPane()
					.setStatusText( text);
			break;
		case 1:
			EditorHelper.getActiveEditor(mainControl).showMessage(text);
			break;
		case 2:
			((SlideEditorPanel) mainControl.getActiveView()).getStatusBar().setStatusText(text);
			break;

		default:
			throw new MacroRunException("当前没有激活的应用程序");

		}
	}

	/*
	 * 是否显示屏幕提示
	 */

	public boolean isDisplayTooltips() {
		// The tooltip, shortcut-key and large-button options have no effect: each getter returns
		// false and each setter only logs.
		writeDebugLog("Application2::isDisplayTooltips");
		return false;
	}

	public void setDisplayTooltips(boolean visible) {
		writeDebugLog("Application2::setDisplayTooltips" + "("
				+ visible + ")");
	}

	/*
	 * 是否显示快捷键 @see isDisplayTooltips()
	 */

	public boolean isDisplayKeysInTooltips() {
		writeDebugLog("Application2::isDisplayKeysInTooltips");
		return false;
	}

	public void displayKeysInTooltips(boolean visible) {
		writeDebugLog("Application2::displayKeysInTooltips" + "("
				+ visible + ")");
	}

	/*
	 * 是否显示大按钮图标 @see isDisplayTooltips()
	 */

	public boolean isLargeButtons() {
		writeDebugLog("Application2::isLargeButtons");
		return false;
	}

	public void setLargeButtons(boolean visible) {
		writeDebugLog("Application2::setLargeButtons" + "(" + visible
				+ ")");
	}

	/**
	 * Returns the active menu bar. Current the method is not supported.
	 * 
	 * @return null
	 */
	public CommandBar getActiveMenuBar() {
		writeDebugLog("Application2::getActiveMenuBar");
		// Always returns null; the active menu bar is not exposed.
		return null;
	}

	/**
	 * Returns the collection of command bars.
	 * 
	 * @return
	 */
	public CommandBars getCommandBars() {
		writeDebugLog("Application2::getCommandBars");
		// Built on first use around the API kit's command bar model, then cached.
		if (bars == null)
			bars = new CommandBars(this, mainControl.getApiKit().getCommandBarsModel());
		return bars;
	}

	/**
	 * Updates the user interface of the mainControl.
	 */
	public void refresh() {
		// Casts the host container to JComponent so that revalidate can be used.
		writeDebugLog("Application2::refresh");
		((JComponent) getInstance()).revalidate();
	}

	/**
	 * Returns the options of the product.
	 * 
	 * @return
	 */
	public Options getOptions() {
		writeDebugLog("Application2::getOptions");
		if (options == null)
			options = new Options(this, mainControl);
		return options;
	}

	/**
	 * Sets if show the error message dialog when error occurs.
	 * 
	 * @param showErrorDialog
	 *            true for showing the error dialog, otherwise false.
	 */
	public void setShowErrorDialog(boolean showErrorDialog) {
		writeDebugLog("Application2::setShowErrorDialog" + "("
				+ showErrorDialog + ")");
		// MessageBox silence is static and inverted relative to the argument, so turning dialogs
		// off here affects every host in the process.
		MessageBox.setSilent(!showErrorDialog);
	}

	/**
	 * Returns whether show the error message dialog when error occurs.
	 * 
	 * @return true for showing the error dialog, otherwise false.
	 */
	public boolean isShowErrorDialog() {
		writeDebugLog("Application2::isShowErrorDialog");
		return !MessageBox.isSilent();
	}

	/**
	 * Performs the specified action.
	 * 
	 * @param action
	 * @return true for running successfully, otherwise false.
	 */
	public boolean actionPerformed(int action) {
		writeDebugLog("Application2::actionPerformed" + "("
				+ action + ")");
		// Only action 13 is sent to the event thread. Off that thread it blocks in invokeAndWait;
		// if that throws, the exception is printed and the current value of the result field is
		// still returned.
		if (action != 13) {
			return actionPerformed2(action);
		} else {
			if (SwingUtilities.isEventDispatchThread()) {
				return actionPerformed2(action);
			} else {
				ActionPerformTask action2 = new ActionPerformTask(this,
						action);
				try {
					SwingUtilities.invokeAndWait(action2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
		}
	}

	final boolean actionPerformed2(int action) {
		// needFireEvent is cleared on entry; the early returns for the special ids below leave it
		// false, and only the generic fire path sets it back to true.
		this.needFireEvent = false;
		// A few ids are run through perform with fixed second arguments; 223 and 1223 both run
		// action 223, with 392 and 393 respectively.
		if (action == 1106) {
			return mainControl.getActionManager().perform(106, 134);
		}
		if (action == 223) {
			return mainControl.getActionManager().perform(223, 392);
		}
		if (action == 1223) {
			return mainControl.getActionManager().perform(223, 393);
		}
		if (action == 0) {
			return mainControl.getActionManager().perform(0, 1091);
		}
		if (action == 13) {
			return mainControl.getActionManager().perform(13, 15);
		}
		if (action == 65) {
			return mainControl.getActionManager().perform(65, 70);
		}
		// All other ids go through fire, and the outcome is kept in result for the off-thread
		// callers.
		result = mainControl
				.getActionManager().fire(action);
		this.needFireEvent = true;
		return result;

	}

	protected boolean actionPerformed(String pluginID, int action) {
		// Ids below 1710 are treated as built-in actions and sent to actionPerformed(int, int)
		// with type -1, which ignores the type for every action except 13.
		if (action < 1710) {
			return actionPerformed(-1, action);
		}

		Object plugin = ((pluginID == null) ? null : PluginUtility.getPluginInfo(null, 2, pluginID, null, null));
		// The combined id is built the same way as in setPluginActionEnable: the plug-in index
		// plus 16384 goes in the high half and the action in the low 16 bits.
		int comboId = (char) action | ((plugin == null) ? 0 : ((Integer) plugin).intValue() + 16384 << 16);

		Object o = mainControl.pluginFactory.getMenuData(comboId, 0);

		if (o instanceof MenuItemData) {
			MenuItemData md = (MenuItemData) o;
			short pro = md.actionID;
			Action actionObj = md.getAction();
			
			// The action runs only if it exists, is an EAction and is enabled; otherwise the call
			// returns false without running anything.
			if (actionObj != null && actionObj instanceof EAction && actionObj.isEnabled()) {
				((EAction)actionObj).perform(pro, action, md, 1);

				return true;
			}

			return false;
		}

		return false;
	}

	/**
	 * Performs the specified action with the specified parameter.
	 * 
	 * @param action
	 * @param type
	 * @return true for running successfully, otherwise false.
	 */
	public boolean actionPerformed(int action, int type) {
		writeDebugLog("Application2::actionPerformed" + "("
				+ action + "," + type + ")");
		// For actions other than 13 the type argument is ignored and actionPerformed2 is used.
		if (action != 13) {
			return actionPerformed2(action);
		} else {
			if (SwingUtilities.isEventDispatchThread()) {
				return mainControl.getActionManager().perform(action, type);
			} else {
				// needFireEvent is held false for the whole blocking call and restored afterwards,
				// even when invokeAndWait throws.
				this.needFireEvent = false;
				ControlActionTask actionTest = new ControlActionTask(
						this, action, type);
				try {
					SwingUtilities.invokeAndWait(actionTest);
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.needFireEvent = true;
				return result;
			}
		}
	}

	/**
	 * Clears the undo list.
	 */
	public void clearUndoList() {
		writeDebugLog("Application2::clearUndoList");

		// Only binders that are currently visible are cleared; null entries in the vector are
		// skipped.
		Vector docs = mainControl.getDocumentManager().getVisibleBinders();

		if (docs != null) {
			for (int i = 0; i < docs.size(); i++) {
				WorkbookDocument doc = (WorkbookDocument) docs.get(i);

				if (doc != null)
					doc.getSettings().clearUndo();
			}
		}
	}

	/**
	 * Disables the system to exit.
	 */
	public void disableExitSystem() {
		writeDebugLog("Application2::disableExitSystem");
		mainControl.uiFlags |= 0x100;
	}

	public String getVersion() {
		writeDebugLog("Application2::getVersion");
		return AppConfig.get(7);
	}

	/**
	 * A listener that is already registered is ignored. A new one is wrapped for the host and also
	 * attached to each workbook open at this moment.
	 */
	public synchronized void addApplicationListener(ApplicationListener listener) {
		writeDebugLog("Application2::addApplicationListener"+"("+listener+")");
		if (appListener == null)
			appListener = new HashMap();
		if (appListener.containsKey(listener))
			return;

		DocEventListener htmlListener = new WorkbookBinderListener(
				this, listener);
		Workbook[] books = getWorkbooks().getAllWorkbooks();
		for (int i = 0; i < books.length; i++) {
			addBookListener(books[i], listener);
		}


		mainControl.addAppListener(htmlListener, 0);
		// The value stored is the host-level wrapper, which removeApplicationListener takes back
		// out to detach it from the host.
		appListener.put(listener, htmlListener);
	}

	final void addSheetListener(Worksheet eventSource, ApplicationListener listener) {
		// A new forwarder is made for each call; a second listener on the same sheet replaces the
		// map entry, while the earlier forwarder stays attached to the sheet.
		WorksheetEventForwarder sl = new WorksheetEventForwarder(this,
				listener);
		eventSource.addWorksheetListener(sl);
		sheetListener.put(eventSource.getMWorksheet(), sl);
	}

	final void addDocumentListener(Document eventSource, ApplicationListener listener) {
		if (eventSource != null) {
			DocumentEventForwarder dl = new DocumentEventForwarder(this,
					listener);
			eventSource.addDocumentListener(dl);
			docListener.put(eventSource.getMDocument(), dl);
		}
	}

	protected void fireEvent(ApplicationEvent e) {
		// Keys are copied before dispatch so that a listener may add or remove listeners while
		// being notified; HashMap iteration gives no fixed notification order.
		Object[] objs = appListener.keySet().toArray();
		for (int i = 0; i < objs.length; i++) {
			((ApplicationListener) objs[i]).statusChanged(e);
		}
	}

	/**
	 * Maps worksheet status 4, 16, 32 and 128 to event types 17, 18, 19 and 16; any other status
	 * gives -1.
	 */
	final int translateWorksheetID(int status) {
		int type = -1;
		switch (status) {
		case 4:
			type = 17;
			break;
		case 16:
			type = 18;
			break;
		case 32:
			type = 19;
			break;
		case 128:
			type = 16;
			break;
		default:
			break;
		}
		return type;
	}
	
	/**
	 * Maps document status 5 and 6 to event types 20 and 21; any other status gives -1.
	 */
	final int translateDocumentID(int status) {
		int type = -1;
		switch (status) {
		case 5:
			type = 20;
			break;
		case 6:
			type = 21;
			break;
		default:
			break;
		}
		return type;

	}

	final void addBookListener(Workbook eventSource, ApplicationListener listener) {
		if (eventSource == null) {
			return;
		}
		// Product mode 0 attaches worksheet forwarders, mode 1 attaches document forwarders, and
		// mode -1 attaches both; the workbook forwarder is attached in every mode.
		int productType = mainControl.getProductMode();
		if(productType == 0|| productType == -1){
			Worksheets sheets = eventSource.getWorksheets();
			if (sheets != null) {
				Worksheet[] sheetsArray = sheets.getAllWorksheets();
				for (int i = 0; i < sheetsArray.length; i++)
					addSheetListener(sheetsArray[i], listener);
			}
		}

		if (productType == -1 || productType == 1) {
			if (eventSource.getDocuments() != null) {
				Document[] docsArray = eventSource.getDocuments().getAllDocuments();
				for (int i = 0; i < docsArray.length; i++)
					addDocumentListener(docsArray[i], listener);
			}
		}

		WorkbookEventForwarder wl = new WorkbookEventForwarder(this,
				listener);
		eventSource.addWorkbookListener(wl);
		bookListener.put(eventSource.getMWorkbook(), wl);
	}

	/**
	 * Detaches the host wrapper and drops the map entry. Unless the application has exited, it
	 * then removes, for each open workbook and its sheets, the forwarder currently stored in the
	 * maps, whichever listener that forwarder was made for.
	 */
	public synchronized void removeApplicationListener(
			ApplicationListener listener) {
		writeDebugLog("Application2::removeApplicationListener"+"("+listener+")");
		if (appListener != null) {

			DocEventListener htmlListener = (DocEventListener) appListener
					.get(listener);
			if (htmlListener != null) {
				mainControl.removeAppListener(htmlListener);
			}

			appListener.remove(listener);

			if (exited)
				return;

			Workbook[] books = getWorkbooks().getAllWorkbooks();
			for (int i = 0; i < books.length; i++) {
				Workbook book = books[i];
				book.removeWorkbookListener((WorkbookListener) bookListener
						.get(book.getMWorkbook()));
				
				int productType = mainControl.getProductMode();
				if (productType == 0|| productType == -1) {
					Worksheets sheets = book.getWorksheets();
					if (sheets != null) {
						Worksheet[] sheetsArray = sheets.getAllWorksheets();
						for (int j = 0; j < sheetsArray.length; j++) {
							WorksheetListener sl = (WorksheetListener) sheetListener
									.get(sheetsArray[j].getMWorksheet());

							sheetsArray[j].removeWorksheetListener(sl);
							sheetListener.remove(sheetsArray[j].getMWorksheet());
						}
					}
				}
			}

		}
	}

	/**
	 * Not synchronized, unlike the application listener methods; duplicate listeners are ignored.
	 */
	public void addCustomBarListener(CustomBarListener listener) {
		writeDebugLog("Application2::addCustomBarListener"+"("+listener+")");
		if (customListener == null)
			customListener = new HashMap();
		if (customListener.containsKey(listener))
			return;
		ActionListener caListener = new MenuActionForwarder(
				this, listener);


		// Added through addMenuListener but removed through the host's general removeListener.
		mainControl.addMenuListener(caListener);
		customListener.put(listener, caListener);
	}

	public void removeCustomBarListener(CustomBarListener listener) {
		writeDebugLog("Application2::removeCustomBarListener"+"("+listener+")");
		if (customListener != null) {
			ActionListener caListener = (ActionListener) customListener
					.get(listener);
			if (caListener != null) {
				mainControl.removeListener(caListener);
				customListener.remove(listener);
			}
		}
	}

	public int getOS() {
		writeDebugLog("Application2::getOS");
		// requestInputFocus compares this value with 1 before using the X11 peer.
		return UIConstants.OS;
	}

	public int getLanguageVersion() {
		writeDebugLog("Application2::getLanguageVersion");
		// Always 0.
		return 0;
	}

	/**
	 * Sets the mainControl in design mode or not.
	 * 
	 * @param isDesignMode
	 *            true for in design mode, otherwise false.
	 */
	public void setDesignMode(boolean isDesignMode) {
		writeDebugLog("Application2::setDesignMode"+"("+isDesignMode+")");
		// Runs host command 12/341 with 1 to enter design mode and 0 to leave it.
		mainControl.getCommands().perform(12, 341, -1, null, 0, isDesignMode ? 1 : 0);
	}

	/**
	 * Sets contentManagerKeyFlag.
	 * 
	 * @param isFlag
	 *            
	 */
	public void setContentManagerKeyFlag(boolean isFlag) {
		writeDebugLog("Application2::setContentManagerKeyFlag"+"("+isFlag+")");
		((Workbooks) getWorkbooks()).setContentManagerKeyFlag(isFlag);
	}

	public void setShapeType(int[] shapes) {
		writeDebugLog("Application2::setShapeType"+"("+shapes+")");
		// A null array is ignored, so the current shape types stay in place.
		if (shapes == null)
			return;

		mainControl.setShapeTypes(shapes);
	}

	public int[] getShapeType() {
		writeDebugLog("Application2::getShapeType");
		return mainControl.getShapeTypes();
	}

	public void setShapeMode(int mode) {
		writeDebugLog("Application2::setShapeMode"+"("+mode+")");
		// Modes 0 to 4 are accepted; any other value raises a MacroRunException that includes the
		// rejected value.
		if (mode > 4 || mode < 0) {
	 
			throw new MacroRunException("常量不存在: "+mode );
		}
		mainControl.setShapeMode(mode);

	}

	public int getShapeMode() {
		writeDebugLog("Application2::getShapeMode");
		return mainControl.getShapeMode();
	}

	public void setPluginStatusData(Object data) {
		writeDebugLog("Application2::setPluginStatusData"+"("+data+")");
		// getPluginStatusData reads the same key back through the host's getService.
		mainControl.putProperty("PluginSolidObject", data);

	}

	public Object getPluginStatusData() {
		writeDebugLog("Application2::getPluginStatusData");
		return mainControl.getService("PluginSolidObject");
	}

	public String getClipbordData() {
		writeDebugLog("Application2::getClipbordData");
		// Returns text only when the first clip holds a Document2; otherwise it returns null.
		ClipItem clip = mainControl.getClipBoard().getClip(this.mainControl, 0);
		if (clip != null && clip.getData() instanceof Document2) {
			return clip.toString();
		}

		return null;
	}

	public void setVisibleTaskPaneForStyle(boolean isVisible) {
		writeDebugLog("Application2::setVisibleTaskPaneForStyle"+"("+isVisible+")");
		DocumentViewUtils.setRefreshEnabled(isVisible);

	}

	public void disableMenuItem() {
		writeDebugLog("Application2::disableMenuItem");
		mainControl.uiFlags |= 0x200;
	}

	public boolean checkCD_key() {
		writeDebugLog("Application2::checkCD_key");
		// Only checks that the key file exists under the directory named by EIO_HOME; the file's
		// contents are not read.
		String jloc = System.getenv("EIO_HOME").concat("/config/EIOKey.store");
		File cdkig = new File(jloc);
		if (cdkig.exists()) {
			return true;
		} else {
			return false;
		}

	}

	public void setExitState(boolean NoSave) {
		writeDebugLog("Application2::setExitState"+"("+NoSave+")");
		// Passing true clears bit 0x4000 but leaves the window's close operation as it is; passing
		// false sets the bit and makes a JFrame ignore its close button.
		if(NoSave){
			mainControl.uiFlags &= (~0x4000);
		}else{
			Frame f = getMainFrame();
			if( f instanceof JFrame ){
				((JFrame)f).setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
			}
			mainControl.uiFlags |= 0x4000;
		}

	}
	
	public void setVisible(boolean visible){
		writeDebugLog("Application2::setVisible"+"("+visible+")");
		setMainFrameVisible(visible);
	}
	
	public void setMainFrameVisible(boolean visible){
		writeDebugLog("Application2::setMainFrameVisible"+"("+visible+")");
		// Bit 0x8000 records the hidden state. Showing goes through the host's showMainFrame,
		// while hiding calls setVisible directly; a frame that is not a JFrame gets only the flag
		// change.
		if (visible) {
			mainControl.uiFlags &= ~0x8000;
		}else{
			mainControl.uiFlags |= 0x8000;
		}
		Frame f = this.getMainFrame();
		
		if (f instanceof JFrame) {
			if(visible)
				mainControl.showMainFrame( );
			else
				f.setVisible(visible);
		}
	}
	
	public void openException() {
		writeDebugLog("Application2::openException");
		mainControl.uiFlags |= 0x800;
	}

	public void govDocCtl(int option, String userName) {
		writeDebugLog("Application2::govDocCtl" + "(" + option + ","
				+ userName + ")");
		// Requires an active workbook that has an active document.
		Document activeDoc = getWorkbooks().getActiveWorkbook()
				.getDocuments().getActiveDocument();

		// Option bits: 1 protects the document, 2 allows in-marks, 4 allows ink signatures and 8
		// allows seals. For example, option 5 protects the document, allows signatures only, and
		// turns off the in-mark requirement.
		if ((option & 1) == 1) {
			
			// Protecting is skipped if the document is already protected, and then action 170 is
			// not disabled either; the same fixed password string is used here and by unprotect
			// below.
			if (!activeDoc.isProtected()) {
				activeDoc.protect(2, "PROTECT_PASSWORD_PLACEHOLDER");
				this.setActionEnable(170, false);
			}
		} else {
			// With bit 1 clear, unprotect is called even on an unprotected document, and action
			// 170 is not enabled again.
			activeDoc.unprotect("PROTECT_PASSWORD_PLACEHOLDER");
		}

		setCanInMark((option & 2) == 2);

		setCanInkSig((option & 4) == 4);

		setCanInSeal((option & 8) == 8);

		activeDoc.setNeedInMark((option & 2) == 2);


		this.getOptions().setUserName(userName);
	}
	
	public void setCanCloseInframe(boolean canClose) {
		
	}

	/**
	 * The three shortcut groups follow the argument, but the fixed key bindings below are removed
	 * whether enableAll is true or false.
	 */
	public void setAllShortcutEnable(boolean enableAll) {
		MenuFactory menuFactory = MenuFactory.getInstance(this.mainControl);
		
			
			menuFactory.setShortcutEnabled(0, enableAll);
			menuFactory.setShortcutEnabled(1, enableAll);
			menuFactory.setShortcutEnabled(2, enableAll);
			
			menuFactory.removeKeyBinding(KeyEvent.VK_DELETE, 0);
			menuFactory.removeKeyBinding(KeyEvent.VK_PAGE_DOWN, 0);
			menuFactory.removeKeyBinding(KeyEvent.VK_PAGE_UP, 0);
			menuFactory.removeKeyBinding(KeyEvent.VK_HOME, 0);
			menuFactory.removeKeyBinding(KeyEvent.VK_END, 0);
			menuFactory.removeKeyBinding(KeyEvent.VK_TAB, 0);
			menuFactory.removeKeyBinding(KeyEvent.VK_UP, 0);
			menuFactory.removeKeyBinding(KeyEvent.VK_DOWN, 0);
			menuFactory.removeKeyBinding(KeyEvent.VK_LEFT, 0);
			menuFactory.removeKeyBinding(KeyEvent.VK_RIGHT, 0);
			menuFactory.removeKeyBinding(KeyEvent.VK_ENTER, 0);
			menuFactory.removeKeyBinding(KeyEvent.VK_BACK_SPACE, 0);
			
			menuFactory.removeKeyBinding(KeyEvent.VK_UP, 130);
			menuFactory.removeKeyBinding(KeyEvent.VK_DOWN, 130);
			menuFactory.removeKeyBinding(KeyEvent.VK_LEFT, 130);
			menuFactory.removeKeyBinding(KeyEvent.VK_RIGHT, 130);
			
			menuFactory.removeKeyBinding(KeyEvent.VK_UP, 65);
			menuFactory.removeKeyBinding(KeyEvent.VK_DOWN, 65);
			menuFactory.removeKeyBinding(KeyEvent.VK_LEFT, 65);
			menuFactory.removeKeyBinding(KeyEvent.VK_RIGHT, 65);
			
			menuFactory.removeKeyBinding(KeyEvent.VK_ENTER, 0);
			menuFactory.removeKeyBinding(KeyEvent.VK_ENTER, 128);
			menuFactory.removeKeyBinding(KeyEvent.VK_ENTER, 2);
			menuFactory.removeKeyBinding(KeyEvent.VK_ENTER, 130);
			
	}

	/**
	 * True only when all three shortcut groups are enabled.
	 */
	public boolean isAllShortcutEnable() {
		MenuFactory menuFactory = MenuFactory.getInstance(this.mainControl);
		
		boolean enabled0 = menuFactory.isShortcutEnabled(0);
		boolean enabled1 = menuFactory.isShortcutEnabled(1);
		boolean enabled2 = menuFactory.isShortcutEnabled(2);
		
		if(enabled0 && enabled1 && enabled2)
			return true;
		
		return false;
	}

	
	public void setCanInMark(boolean isCanInMark) {
		writeDebugLog("Application2::setCanInMark"+"("+isCanInMark+")");
		this.isCanInMark = isCanInMark;
	}

	public boolean isCanInMark() {
		writeDebugLog("Application2::isCanInMark");
		return isCanInMark;
	}

	public void setCanInkSig(boolean isCanSig) {
		writeDebugLog("Application2::setCanInkSig"+"("+isCanSig+")");
		this.isCanSig = isCanSig;
	}

	public boolean isCanInSig() {
		writeDebugLog("Application2::isCanInSig");
		return isCanSig;
	}

	public void setCanInSeal(boolean isCanSeal) {
		writeDebugLog("Application2::setCanInSeal"+"("+isCanSeal+")");
		this.isCanSeal = isCanSeal;
	}

	public boolean isCanInSeal() {
		writeDebugLog("Application2::isCanInSeal");
		return isCanSeal;
	}

	public EDialogs getDialogs() {
		writeDebugLog("Application2::getDialogs");
		if(dialogs == null){
			// Created on first request and cached.
			dialogs = new EDialogs(this);
		}
		return dialogs;
	}

	public void setNetUserWorkSpace(String netUserWorkSpace) {
		writeDebugLog("Application2::setNetUserWorkSpace"+"("+netUserWorkSpace+")");
		mainControl.putProperty("NetUserWorkSpace", netUserWorkSpace);

	}

	public void setCanCopyOut(boolean isCanCopyOut) {
		writeDebugLog("Application2::setCanCopyOut"+"("+isCanCopyOut+")");
		// The flag is stored as a host property; isCanCopyOut reads it back through getService and
		// unboxes it.
		mainControl.putProperty("CanCopyOut", isCanCopyOut);
	}

	public boolean isCanCopyOut() {
		writeDebugLog("Application2::isCanCopyOut");
		return (Boolean) mainControl.getService("CanCopyOut");
	}

	public void exitPreview() {
		writeDebugLog("Application2::exitPreview");
		// Reads the workbooks field rather than calling getWorkbooks, so nothing happens until
		// that collection has been created.
		if (workbooks == null)
			return;
		Workbook activeWorkbook = workbooks.getActiveWorkbook();
		if (activeWorkbook == null)
			return;
		// Product 1 closes the active document's print preview and product 0 the active
		// worksheet's; other products leave any preview open.
		int productType = activeWorkbook.getActiveProductType();
		PrintPreview pp = null;
		if (productType == 1) {
			Document activeDocument = activeWorkbook.getDocuments()
					.getActiveDocument();
			pp = activeDocument.getPrintPreview();
		} else if (productType == 0) {
			Worksheet activeWorksheet = activeWorkbook.getWorksheets()
					.getActiveWorksheet();
			pp = activeWorksheet.getPrintPreview();
		}
		if (pp != null)
			pp.closePreview();
	}

	public void setMainframe(Frame inFrame) {
		writeDebugLog("Application2::setMainframe"+"("+inFrame+")");
		if (inFrame == null) {
			return;
		}
		// A non-null frame is passed to the host only while bit 0x800 of stateFlags is set;
		// otherwise the call has no effect.
		if (( mainControl.stateFlags & 0x800 )!= 0 ) {
			mainControl.setFrameState(inFrame, null, 1, 0);
		}
	}

	/**
	 * Overloads Object.wait by name only; it sets a static waiting state on AppContext2 and does
	 * not block.
	 */
	public void wait(boolean isWait) {
		writeDebugLog("Application2::wait"+"("+isWait+")");
		AppContext2.setWaiting(isWait);
	}

	public Applet getApplet() {
		writeDebugLog("Application2::getApplet");
		return applet;
	}

	public void setApplet(Applet applet) {
		writeDebugLog("Application2::setApplet"+"("+applet+")");
		this.applet = applet;
		// The applet is kept both in the field and as a host property under "applet".
		mainControl.putProperty("applet", applet);

	}

	public void setRecordMacroEnable(boolean isEnable) {
		writeDebugLog("Application2::setRecordMacroEnable"+"("+isEnable+")");
		mainControl.setRecordMacroEnable(isEnable);
	}

	public boolean isRecordMacroEnable() {
		writeDebugLog("Application2::isRecordMacroEnable");
		return mainControl.isRecordMacroEnable();
	}

	public RecentFiles getRecentFiles() {
		writeDebugLog("Application2::getRecentFiles");
		if(recentFiles == null)
		recentFiles = new RecentFiles(this, mainControl.getApiKit()
				.getRecentFilesModel());
		return recentFiles;
	}

	public void setShowDialogEnabled(boolean isEnabled) {
		writeDebugLog("Application2::setShowDialogEnabled"+"("+isEnabled+")");
		// Error dialogs are always silenced first, whatever the argument; then bit 0x1000 of the
		// static dialogState is cleared to allow dialogs or set to block them.
		setShowErrorDialog(false);

		if (isEnabled)
			EShortcut.dialogState &= ~(0x1000);
		else
			EShortcut.dialogState |= 0x1000;
	}

	public TaskPanelManager getTaskPanelManager() {
		writeDebugLog("Application2::getTaskPanelManager");
		// Alias of getTaskPaneManager, so both return the same cached manager.
		return getTaskPaneManager();
	}
	public TaskPanelManager getTaskPaneManager() {
		writeDebugLog("Application2::getTaskPaneManager");
		if(taskPaneManager == null){
			NavigationPanel calendar = mainControl.getApiKit()
					.getTaskPaneModel();
			taskPaneManager = new TaskPanelManager(this, calendar);
		}
		return taskPaneManager;
	}

	public ImageIcon getPreviewIcon(String url) {
		writeDebugLog("Application2::getPreviewIcon"+"("+url+")");
		try {
			// Downloads the URL to a local path and builds a preview image from the file; a
			// missing file, a failed preview or an IOException all return null.
			String path = Utilities.download(url);
			File f = new File(path);
			if (f == null || !f.exists())
				return null;
			File preFile = BinderManager.createPreview(mainControl, f);
			if (preFile == null)
				return null;
			ImageIcon imageIcon = new ImageIcon(
					preFile.getPath());

			return imageIcon;
		} catch (IOException e) {
			return null;
		}
	}

	public void applyForAllProduct(boolean isApply) {
		writeDebugLog("Application2::applyForAllProduct"+"("+isApply+")");
		mainControl.getApiKit().applyForAllProduct( isApply);
	}
	
	public void webUpdataStatus(int status) {
		writeDebugLog("Application2::webUpdataStatus"+"("+status+")");
		// Only status 1 installs a web component created by the component factory with id 1; other
		// values do nothing.
		if(status == 1){
			mainControl.setWebComponent((JComponent) mainControl.getComponentFactory().createComponent(1, null));
		}
	}

	public void setRunMode(int type) {
		writeDebugLog("Application2::setRunMode"+"("+type+")");
		// Only 0, 1 and 2 are stored; other values are ignored without error. runMode is static,
		// so the change affects every host.
		switch(type){
		case 0:
		case 1:
		case 2:
			AppContext2.runMode = type;
			break;
		}
	}
	
	
    public void setDialogCOMMode() {
    	writeDebugLog("Application2::setDialogCOMMode");
        UIConstants.systemConfig |= 0x80;
    }
    
    
    
	public String getFileSavePath() {
		writeDebugLog("Application2::getFileSavePath");
		// Same result as getSystemPath(0).
		return AppPaths.getPath(0);
	}

	public byte[] saveCustomNode() {
		writeDebugLog("Application2::saveCustomNode");
		// The methods from here to setSaveTreeMode pass through to StorageUtil; several of them
		// read or write its static fields, so values are shared across hosts.
		return StorageUtil.readCachedBytes(this.mainControl);
	}

	public void loadCustomNode(byte[] nodedata) {
		writeDebugLog("Application2::loadCustomNode"+"("+nodedata+")");
		StorageUtil.writeCachedBytes(this.mainControl, nodedata);
	}

	public void addCustomMeta(List dtSet) {
		writeDebugLog("Application2::addCustomMeta"+"("+dtSet+")");
		StorageUtil.restoreList(this.mainControl, dtSet);
	}

	public void addFixedBase(String[] units) {
		writeDebugLog("Application2::addFixedBase"+"("+units+")");
		StorageUtil.initArgs(this.mainControl, units);
	}

	public void addDataToBase(String value, String user, String title) {
		writeDebugLog("Application2::addDataToBase"+"("+value+","+user+","+title+")");
		StorageUtil.logEvent(this.mainControl, value, user, title);

	}

	public void addDataToTemplate(String value, String user, String title) {
		writeDebugLog("Application2::addDataToTemplate"+"("+value+","+user+","+title+")");
		StorageUtil.notifyEvent(this.mainControl, value, user, title);
	}


	public int getTreeType() {
		writeDebugLog("Application2::getTreeType");
		return StorageUtil.counter;
	}


	public byte[] getTemplateContents() {
		writeDebugLog("Application2::getTemplateContents");
		
		return StorageUtil.cachedBytes;
	}


	public void setTemplateContents(byte[] nodedata) {
		writeDebugLog("Application2::setTemplateContents"+"("+nodedata+")");
		StorageUtil.cachedBytes = nodedata;
	}


	public String getTemplatePath() {
		writeDebugLog("Application2::getTemplatePath");
		return StorageUtil.lastName;
	}
	
	public void setSaveTreeMode(boolean enable){
		writeDebugLog("Application2::setSaveTreeMode"+"("+enable+")");
		// The argument is inverted before it is stored, so true disables StorageUtil.
		StorageUtil.enabled = !enable;
	}

	/**
	 * Also treats as equal any IApplication that wraps the same host context, and the AppContext2
	 * itself.
	 */
	public boolean equals(Object obj) {
		writeDebugLog("Application2::equals"+"("+obj+")");
		if(obj == null) return false;
		
		if(obj == this) return true;
		
		if(obj instanceof IApplication){
			IApplication app1 = (IApplication)obj;
			if(mainControl == app1.getMainControl()) return true;
		}
		
		if(obj instanceof AppContext2) {
			AppContext2 ctrl = (AppContext2)obj;
			
			if(mainControl == ctrl) return true;
		}
		
		return false;
	}

	
	
	public void setPluginEnabled(int type, boolean enable) {
		writeDebugLog("Application2::setPluginEnabled"+"("+type+","+enable+")");
		mainControl.getApiKit().setPluginEnabled(type, enable);
	}

	public boolean isPluginEnabled(int type) {
		writeDebugLog("Application2::isPluginEnabled"+"("+type+")");
		return mainControl.getApiKit().isPluginEnabled( type);
	}

	public Utilities getUtilities() {
		writeDebugLog("Application2::getUtilities");
		return new Utilities();
	}


	public void setTitle(String title) {
		writeDebugLog("Application2::setTitle"+"("+title+")");
		mainControl.getApiKit().setTitle(title);
	}

	public RibbonView getRibbonView() {
		writeDebugLog("Application2::getRibbonView");
		// Returns null outside ribbon mode; otherwise the view is created once and cached.
		if(!mainControl.ribbonMode)return null;
		if(ribbonView == null)ribbonView = new RibbonView(this, this,
				mainControl.getApiKit().getRibbonModel());
		return ribbonView;
	}
	
	public int getViewType() {
		writeDebugLog("Application2::getViewType");
		return (mainControl.ribbonMode) ? 2 : 1;
	}
	
	public void setViewType(int type) {
		writeDebugLog("Application2::setViewType"+"("+type+")");
		// Only 1 and 2 are accepted; when the requested type differs from the current one, the
		// host is asked to change its frame state with -2.
		if (type != 1 && type != 2)
			return;
		if (getViewType() == type)
			return;
		mainControl.setFrameState(null, null, -2, 0);
	}

	public void setCustomEnable(boolean isRedefine) {
		writeDebugLog("Application2::setCustomEnable"+"("+isRedefine+")");
		this.enableRedefine = isRedefine;
	}
	
	public boolean isCustomEnable() {
		writeDebugLog("Application2::isCustomEnable");
		return enableRedefine;
	}

	public PluginManager getPluginManager() {
		writeDebugLog("Application2::getPluginManager");
		if(pluginManager == null)
		pluginManager = new PluginManager(this, mainControl.getApiKit().getPluginModel());
		return pluginManager;
	}

	public boolean isHomePageVisible() {
		writeDebugLog("Application2::isHomePageVisible");
		
		// The first dock view whose body is a DocSettings decides the answer; no such view, or no
		// dock views at all, gives false.
		ActionInfo[] dockViews = mainControl.getDockManager().dockViews;
		if(dockViews != null){
			for(int i = 0;i < dockViews.length;i++){
				if(dockViews[i].getBody() instanceof DocSettings){
					return dockViews[i].isVisible();
				}
			}
			return false;
		}else{
			return false;
		}
	}


	public void setHomePageVisible(boolean isVisible) {
		writeDebugLog("Application2::setHomePageVisible"+"("+isVisible+")");
		// The same plug-in action 28672 serves both directions, so it runs only when the current
		// state differs from the one requested.
		if (isVisible == isHomePageVisible())
			return;
		actionPerformed("pe", 28672);
	}

	public boolean isInstantBarEnabled() {
		writeDebugLog("Application2::isInstantBarEnabled");
		// Reads the mini-toolbar option, which is the same setting that setInstantBarEnabled
		// writes.
		return mainControl.getOptions().isMiniToolbarEnabled();
	}

	public void setInstantBarEnabled(boolean enable) {
		writeDebugLog("Application2::setInstantBarEnabled"+"("+enable+")");
		mainControl.getOptions().setInstantBarEnabled(enable);
	}
	

	public Rectangle getVisibleRectOnScreen(){
		writeDebugLog("Application2::getVisibleRectOnScreen");
		JDesktopPane desktop = getMainControl().desktop;
		
		Point screenLoc = desktop.getLocationOnScreen();
		Rectangle visibleRect = desktop.getVisibleRect();
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		
		int visibleX = visibleRect.x;
		int visibleY = visibleRect.y;
		int visibleWidth = visibleRect.width;
		int visibleHeight = visibleRect.height;
		
		// Clips the horizontal extent to the screen: with the desktop at x = -100 and width 800,
		// the width becomes 700; with the screen 1920 wide, x = 1500 and width 800, the width
		// becomes 420 and x is shifted by 1500.
		if(screenLoc.x < 0){
			visibleWidth += screenLoc.x;
		}else if(screenLoc.x + visibleWidth > size.width){
			visibleWidth = size.width - screenLoc.x;
			visibleX += screenLoc.x;
		}else{
			visibleX += screenLoc.x;
		}
		
		// Vertical clipping: with a screen height of 1080, screen y = 600 and height 700, the
		// height becomes 480 and y is shifted by 600.
		if(visibleY < 0){
			visibleHeight += visibleY;
		}else if(screenLoc.y + visibleHeight > size.height){
			visibleHeight = size.height - screenLoc.y;
			visibleY += screenLoc.y;
		}else{
			visibleY += screenLoc.y;
		}
		
		return new Rectangle(visibleX, visibleY, visibleWidth, visibleHeight);
	}
	
	public boolean isHomePageShowing() {
		writeDebugLog("Application2::isHomePageShowing");
		// The home page counts as showing when view 17 is a HomePageView.
		Object window = mainControl.getView(17, null);
		if(window instanceof HomePageView){
			return true;
		}
		return false;
	}
	
	public boolean upgradeVersion(String code) {
		writeDebugLog("Application2::upgradeVersion"+"("+code+")");
		// Null or blank codes are rejected; hyphens are stripped before checking, so "AB-CD-EF" is
		// passed on as "ABCDEF".
		if(code == null||code.trim().length()==0) return false;
		if(code.indexOf("-")!=-1){
			code = code.replaceAll("-","");
		}
		
		return mainControl.getApiKit().upgradeVersion(code);
	}
	

	public int getVersionType() {
		writeDebugLog("Application2::getVersionType");
		return mainControl.getApiKit().getVersionType();
	}

	public ECerts getECerts() {
		writeDebugLog("Application2::getECerts");
		if(eCerts == null){
			// Created on first use around the API kit's certificate model.
			eCerts = new ECerts(this, this, mainControl.getApiKit().getCertsModel());
		}
		
		return eCerts;
	}


	public void writeLog(String msg) {
		// The cast sends the call to the Object overload, which ignores null messages.
		writeLog((Object)msg);
	}


	public void writeLog(Object msg) {
		writeDebugLog("Application2::Object"+"("+msg+")");
		if(msg == null) return ;
		
		ErrorLog.log(msg);
	}

	public Object getPluginInfo(int type, Object plugin, Object data, Object param) {
		writeDebugLog("Application2::getPluginInfo"+"("+type+","+plugin+","+data+","+param+")");
		return mainControl.query(type, plugin, data, param);
	}


	public void setShowDialogEnabled(int dialogId, boolean visible) {
		writeDebugLog("Application2::setShowDialogEnabled"+"("+dialogId+","+visible+")");
		// The int id is autoboxed to an Integer and passed on as the Object key.
		setShowDialogEnabled2(dialogId, visible);
	}
	
	public void setShowDialogEnabled2(Object dialogId, boolean visible) {
		writeDebugLog("Application2::setShowDialogEnabled2"+"("+dialogId+","+visible+")");
		mainControl.getApiKit().setShowDialogEnabled(dialogId, visible);
	}
	
	private void initDialogID(){
		dialogIDMap = new HashMap();
		dialogIDMap.put(80000, 80000);
		dialogIDMap.put(90000, "c50171");
		dialogIDMap.put(90001, "w60231");
		dialogIDMap.put(90002, "c50709");
		dialogIDMap.put(90003, "c51822");
		dialogIDMap.put(90004, 90004);
		
	}
	
	protected boolean isMipsel() {
		// Compares the os.arch system property, ignoring case, with the two little-endian MIPS
		// names.
		if ("mipsel".equalsIgnoreCase(System.getProperty("os.arch")) || "mips64el".equalsIgnoreCase(System.getProperty("os.arch")))
			return true;
		else
			return false;
	}


	@Override
	public void screenCapture(boolean minimize) {
		if (this.getMainControl() != null) {
			// The insert handler is created on the first capture and reused for later captures.
			if(wpInsertMethods == null){
				wpInsertMethods = new InsertMenuHandler(this.getMainControl());
			}
			this.wpInsertMethods.screenCapture(minimize);
		}
	}


	@Override
	public String[] getArgs() {
		return mainControl.getApiKit().getArgs();
	}


	public void setPaneFlags(int visibleFlags, int visibleMask, float radio) {
		// The panel is laid out first, and refresh then revalidates the whole host container.
		mainControl.navPanel.setPaneFlags(visibleFlags, visibleMask, radio);
		mainControl.navPanel.doLayout();
		this.refresh();
	}


	@Override
	public void requestFocus() {
		// Only logs; no focus request is made.
		writeDebugLog("Application2::requestFocus");
		writeDebugLog("Application2::run");
	}


	public void setNeedFireEvent(boolean value) {
		writeDebugLog("Application2::setNeedFireEvent"+"("+value+")");
		needFireEvent = value;
		
	}


	@Override
	public Variables getVariables() {
		writeDebugLog("Application2::getVariables");
		if(variables == null){
			variables = new Variables(this, this);
		}
		return variables;
	}


	@Override
	public void requestInputFocus() {
		// Runs only on OS type 1 with an input component present: the component's AWT peer is cast
		// to the X11 XComponentPeer, and its native window handle is passed to setInputFocus.
		if(this.getOS()==1&&this.mainControl.inputComponent!=null) ENativeMethods.setInputFocus(((XComponentPeer)sun.awt.AWTAccessor.getComponentAccessor().getPeer(this.mainControl.inputComponent)).getWindow(),1,1);
	}
	
	
	@Override
	public WebMethods getWebMethods() {
		if(webMethods == null)
			webMethods = new WebMethods(this.mainControl);
		
		return webMethods;
	}
	
	
	@Override
	public void fireWebDataChangeEvent() {
		// Sent to every application listener with the active workbook as payload; event type 22 is
		// used when isTaoMo is true, 3859 otherwise.
		boolean isTaoMo = this.getWebMethods().isTaoMo();
		fireEvent(new ApplicationEvent(mainControl, getWorkbooks()
				.getActiveWorkbook(), isTaoMo 
						? 22 : 3859));
			
	}
	
	
	@Override
	public void setOpenFileHandler(Object obj) {
		mainControl.putProperty("OpenFileHandler", obj);
	}
	
	public void writeDebugLog(Object io){
		// Logs at level 1 through the API kit, so every method that logs fails if mainControl or
		// its API kit is missing.
		mainControl.getApiKit().writeLog( io, 1);
	}

	@Override
	public NativeMethods getNativeMethods() {
		if(nativeMethods == null){
			nativeMethods = new NativeMethods();
		}
		return nativeMethods;
	}

	@Override
	public void closeActiveDialog() {
		// Only an EDialog registered as "activeDialog" is closed; any other value is ignored.
		Object o2 = mainControl.getService("activeDialog");
		
		if(o2 instanceof EDialog){
			EDialog dialog = (EDialog)o2;
			closeDialog(dialog);
		}
		
	}
	
	private void closeDialog(EDialog dialog){
		try{
			// Only showing dialogs are hidden, and the chain of owners stops at the first one that
			// is not showing; any exception ends the chain silently.
			if(dialog != null && dialog.isShowing()){
				Container container = dialog.getParent();
				
				dialog.setVisible(false);
				
				// Close the owning dialogs as well.
				if(container instanceof EDialog){
					closeDialog((EDialog)container);
				}
			}
		}catch(Exception ex){
			return ;
		}
		
	}

	@Override
	public RunMethod getRunMethod(Object obj,String methodName, Class[] methodArgs, Object[] methodParams) {
		// Builds a new RunMethod on every call.
		return new RunMethod(obj, methodName, methodArgs,methodParams);
	}


	
	@Override
	public void setPDFZoom(int zoomValue) {
		PageView currentView = PdfSupport.getCurrentPage(this.getMainControl());  
		if(currentView == null)return;
		
		// Only zoom values from 10 to 500 percent are applied, each as a fraction: 150 becomes
		// 1.5f. Values outside that range, or no current PDF page, do nothing.
		if(zoomValue < 10||zoomValue > 500)return;
		new PageNavigator().setZoomValue( currentView, -1, (zoomValue/100f));
		
	}

	public Object registerService( Object trap,
            Object component ){
		// Stores through putKey and reads back through getAttribute, which is a different store
		// from the putProperty and getService pair used by the methods above.
		return mainControl.putKey(trap, component);
	}


	public Object getService( Object trap ){
		return mainControl.getAttribute( trap);
	}


	@Override
	public void setAskSysClipAllow( boolean allow ){
		// The permission to ask about the system clipboard lives on the host clipboard, and
		// isAskSysClipAllow reads it back from there.
		mainControl.getClipBoard().setAskSysClipAllow(allow);
	}


	@Override
	public boolean isAskSysClipAllow(){
		return mainControl.getClipBoard().isAskSysClipAllow();
	}

	@Override
	public void setWebView(boolean isWebView) {
		mainControl.getApiKit().setWebView(isWebView);
	}


	@Override
	public void screenCaptureForMA(boolean minimize) {
		// Same capture as screenCapture.
		this.screenCapture(minimize);
	}
	
	
}
