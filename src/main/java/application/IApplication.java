/*
 * Declares the application-level contract that the wrapper classes in this package rely on.
 * KeyBindings, KeyBinding, Plugin and PluginManager receive an IApplication and use it as both
 * application and parent. FullScreen calls back into it for the main frame, command bars, ribbon
 * view, toolbars, task panes and listeners, and expects paired getters and setters such as
 * getMainFrame/setMainframe and isToolbarVisible/setToolbarVisible to agree.
 */
package application;

import application.event.ApplicationListener;
import application.event.CustomBarListener;
import application.net.WebMethods;
import application.ribbon.RibbonView;
import application.util.NativeMethods;
import application.util.RunMethod;
import application.util.Utilities;
import application.workbooks.workbook.documents.document.WpSelection;

import emo.system.AppContext2;

/**
 * 文档处理应用程序(Application)对象代表整个应用程序;实现大多数对象模型应用程序的功能和在应用程序级别进行操作
 * 
 */
public abstract interface IApplication {

	/**
	 * FullScreen reads navPanel, inputComponent and componentHelper from this object and calls
	 * setFullScreenMode, a3 and isFullScreen on it, so the value must be ready before a FullScreen
	 * is constructed.
	 */
	public abstract AppContext2 getMainControl();

	/**
	 * 释放所有内存资源；所有相关设置保存到文件中，并报应用程序窗口设置为不可见
	 */
	public abstract void dispose();

	/**
	 * 返回 WpSelection 对象的 Selection 属性，WpSelection 对象表示 OLE应用程序中的窗口或窗格中的当前选定内容
	 */
	public abstract WpSelection getWpSelection();

	/**
	 * 设置进入对话框的模式
	 */
	public abstract void setDialogComMode();

	/**
	 * 退出窗口或者对话框回到编辑状态
	 */
	public abstract void activate();

	/**
	 * 返回 Clipboard 对象
	 */
	public abstract Clipboard getClipboard();

	public abstract void exitSystem();

	/**
	 * 返回 Application 对象的 Instance属性，该属性返回 MainFrame（不是Java 概念），对应 Office 中的
	 * Application。console 代表相同的对象类型
	 */
	public abstract java.awt.Container getInstance();

	/**
	 * 返回设置 MainFrame 对象的 MainFrame属性，MainFrame表示应用程序的对象
	 */
	public abstract java.awt.Frame getMainFrame();

	/**
	 * 返回 getKeyBindings 对象的 KeyBindings属性，KeyBindings 对象表示应用程序的键盘设置
	 */
	public abstract KeyBindings getKeyBindings();

	public abstract void gotoProduct(int type);

	/**
	 * 打开或者是打开文件所在路径或者更改
	 */
	public abstract String getSystemPath(int path);

	public abstract String getDefaultTemplatePath();

	public abstract String getTemplatePath(int path);

	/**
	 * 返回 Workbooks 对象表示窗口的集合，或必须是打开的文件的集合
	 */
	public abstract Workbooks getWorkbooks();

	public abstract Windows getWindows();

	public abstract int addPanel(Object panel);

	public abstract void removePanel(Object panel);

	/**
	 * 设置是否显示任务窗格
	 * 
	 * @param index
	 *            对应的任务窗格
	 * @param visible
	 *            true，显示，false，表示不显示
	 */
	public abstract void setTaskPanelVisible(int index, boolean visible);

	public abstract void setTaskPanelVisible(int index, boolean enable,
			boolean flag);

	/**
	 * @param visible
	 *            设置是否显示窗口选项卡
	 */
	public abstract void setWindowTabVisible(boolean visible);

	/**
	 * @param id
	 *            指定任务窗格
	 * @return 该任务窗格是否显示
	 */
	public abstract boolean isTaskPaneVisible(int id);

	public abstract void setUIStyle(int style);

	/**
	 * 设置是否显示公式栏
	 */
	public abstract void setFormulaBarVisible(int bool);

	public abstract boolean isFormulaBarVisible();

	public abstract void setStatusBarVisible(boolean bool);

	/**
	 * @return 判断是否显示状态栏，显示返回 true 否则返回 false
	 */
	public abstract boolean isStatusBarVisible();

	/**
	 * 设置指定功能是否可用
	 */
	public abstract void setActionEnable(int index, boolean bool);

	public abstract void setActionEnable(int index, int index2, boolean bool);

	public abstract void setPluginActionEnable(Object act, int index,
			boolean bool);

	public abstract void setPluginActionEnable(Object act, int index,
			int index2, boolean bool);

	/**
	 * FullScreen checks index 84 to choose between the main control's full-screen mode and its own
	 * frame swap.
	 */
	public abstract boolean isActionEnable(int index);

	/**
	 * 隐藏菜单栏(下拉菜单)
	 */
	public abstract void hideApplicationBar();

	/**
	 * @param index
	 *            指定任务窗格
	 */
	public abstract void hideTaskPane(int index);

	public abstract void disableCustomizeSave();

	/**
	 * 控制操作选项卡
	 * 
	 * @param name
	 *            ，控制参数
	 * @param tab
	 *            是否显示
	 */
	public abstract void setToolbarVisible(String name, boolean tab);

	/**
	 * The name-based counterpart of setToolbarVisible(String, boolean).
	 */
	public abstract boolean isToolbarVisible(String name);

	/**
	 * 设置工具栏是否显示
	 */
	public abstract void setToolbarVisible(int index, boolean bool);

	/**
	 * 返回所设置工具是否显示
	 */
	public abstract boolean isToolbarVisible(int index);

	/**
	 * 设置所有工具栏是否显示
	 */
	public abstract void setAllToolbarVisible(boolean bool);

	public abstract void hideShowingToolbars();

	/**
	 * 设置是否全屏显示
	 */
	public abstract void setFullScreenVisible(boolean bool);

	/**
	 * setFullScreenVisible(boolean) 重载方法，通过调整 type 常量设置全屏方式
	 * 
	 * @see FullScreen#FULLSCREEN_FRAME
	 * @see FullScreen#FULLSCREEN_OFFICE
	 */
	public abstract void setFullScreenVisible(int type, boolean bool);

	/**
	 * Values are meant to match FullScreen.FULLSCREEN_OFFICE (0) or FULLSCREEN_FRAME (1), the type
	 * constants named by setFullScreenVisible(int, boolean).
	 */
	public abstract int getFullScreentType();

	public abstract boolean isFullScreenVisible();

	/**
	 * FullScreen passes JFrame.NORMAL here when it restores the original frame.
	 */
	public abstract void setMainFrameStatus(int index);

	public abstract int getMainFrameStatus();

	public abstract void setLookFeel(int index);

	public abstract int getActiveProductType();

	/**
	 * 设置应用程序中状态栏的左部分文本。
	 */
	public abstract void setStatusBarText(String text);

	/**
	 * FullScreen looks up bars by name here and checks the result for null before using it.
	 */
	public abstract CommandBars getCommandBars();

	public abstract void requestFocus();

	public abstract void refresh();

	/**
	 * 返回 Options 对象Options表示当前应用程序
	 */
	public abstract Options getOptions();

	/**
	 * 设置true如异常对话框显示在屏幕上
	 * 
	 * @param bool
	 */
	public abstract void setShowErrorDialog(boolean bool);

	public abstract boolean isShowErrorDialog();

	public abstract boolean actionPerformed(int actionID);

	public abstract boolean actionPerformed(int tab, int actionID);

	public abstract void clearUndoList();

	public abstract void disableExitSystem();

	public abstract String getVersion();

	/**
	 * FullScreen registers its status listener here once and removes it through
	 * removeApplicationListener in dispose.
	 */
	public abstract void addApplicationListener(ApplicationListener listener);

	public abstract void removeApplicationListener(ApplicationListener listener);

	public abstract void addCustomBarListener(CustomBarListener listener);

	public abstract void removeCustomBarListener(CustomBarListener listener);

	/**
	 * 系统版本
	 */

	public abstract int getOS();

	public abstract int getLanguageVersion();

	public abstract void govDocCtl(int index,
			String str);

	public abstract void setCanInMark(boolean bool);

	public abstract boolean isCanInMark();

	public abstract void setCanInkSig(boolean bool);

	public abstract boolean isCanInSig();

	public abstract void setCanInSeal(boolean bool);

	public abstract boolean isCanInSeal();

	public abstract EDialogs getDialogs();

	/**
	 * A boolean overload that is separate from Object's final wait methods.
	 */
	public abstract void wait(boolean bool);

	public abstract java.applet.Applet getApplet();

	public abstract void setApplet(java.applet.Applet applet);

	public abstract RecentFiles getRecentFiles();

	public abstract void setRecordMacroEnable(boolean bool);

	/**
	 * @return 返回当前系统是否启用宏录制否则返回false true 为启用 false 为未启用
	 */
	public abstract boolean isRecordMacroEnable();

	/**
	 * 在调用showDlaog的情况下，是否显示所有对话框
	 * 
	 * @param bool
	 */
	public abstract void setShowDialogEnabled(boolean bool);

	/**
	 * 在调用showDlaog的情况下，是否显示某个对话框
	 * 
	 * @param index
	 * @param bool
	 */
	public abstract void setShowDialogEnabled(int index, boolean bool);

	public abstract TaskPanelManager getTaskPaneManager();

	/**
	 * Both this and getTaskPaneManager are declared; FullScreen uses this one to get the selected
	 * panel ID.
	 */
	public abstract TaskPanelManager getTaskPanelManager();

	public abstract javax.swing.ImageIcon getPreviewIcon(String path);

	public abstract void applyForAllProduct(boolean bool);

	public abstract void setCanCopyOut(boolean bool);

	public abstract boolean isCanCopyOut();

	public abstract void exitPreview();

	public abstract String getFileSavePath();

	/**
	 * FullScreen passes its borderless frame here on entry and the saved frame on exit.
	 */
	public abstract void setMainframe(java.awt.Frame frame);

	public abstract void setTaskPaneEnable(int index, boolean bool);

	public abstract void setMetaPanelVisible(boolean bool);

	public abstract boolean isMetaPanelVisible();

	/**
	 * Any implementing class already inherits equals from Object, so this declaration adds no
	 * obligation.
	 */
	@Override
	public abstract boolean equals(Object obj);

	public abstract void setPluginEnabled(int index, boolean bool);

	public abstract boolean isPluginEnabled(int index);

	/**
	 * 保存树结构文件
	 */
	public abstract byte[] saveCustomNode();

	/**
	 * 装入树结构文件
	 * 
	 * @param data
	 */
	public abstract void loadCustomNode(byte[] data);

	public abstract void addCustomMeta(java.util.List list);

	public abstract void addFixedBase(String[] args);

	public abstract int getTreeType();

	public abstract byte[] getTemplateContents();

	public abstract void setTemplateContents(byte[] data);

	public abstract String getTemplatePath();

	public abstract void addDataToBase(String from, String to, String title);

	public abstract void addDataToTemplate(String from, String to,
			String title);

	public abstract Utilities getUtilities();

	public abstract void setTitle(String title);

	/**
	 * Used by FullScreen only when getViewType() is not 1.
	 */
	public abstract RibbonView getRibbonView();

	/**
	 * FullScreen treats 1 as the command-bar layout and any other value as the ribbon layout.
	 */
	public abstract int getViewType();

	public abstract void setViewType(int type);

	public abstract void setVisible(boolean bool);

	public abstract PluginManager getPluginManager();

	public abstract boolean isHomePageVisible();

	public abstract void setHomePageVisible(boolean bool);

	public abstract void setHomePageEnabled(boolean bool);

	public abstract boolean isInstantBarEnabled();

	public abstract void setInstantBarEnabled(boolean bool);

	public abstract java.awt.Rectangle getVisibleRectOnScreen();

	public abstract boolean isHomePageShowing();

	public abstract ECerts getECerts();

	public abstract void writeLog(Object obj);

	public abstract void writeLog(String str);

	public abstract Object getPluginInfo(int id, Object p1, Object p2, Object p3);

	public abstract boolean upgradeVersion(String version);

	public abstract int getVersionType();

	public abstract Variables getVariables();

	public abstract void requestInputFocus();

	public abstract RunMethod getRunMethod(java.lang.Object obj,
			String method, java.lang.Class[] ptypes, java.lang.Object[] args);

	public abstract void setCanCloseInframe(boolean bool);

	public abstract void setPDFZoom(int index);

	public abstract NativeMethods getNativeMethods();

	public abstract void setAllShortcutEnable(boolean bool);

	public abstract boolean isAllShortcutEnable();

	public abstract void closeActiveDialog();

	public abstract Object getService(Object key);

	public abstract Object registerService(Object key0, Object key1);

	public abstract void setAskSysClipAllow(boolean bool);

	public abstract boolean isAskSysClipAllow();

	public abstract void setWebView(boolean bool);

	public abstract void screenCaptureForMA(boolean bool);

	public abstract void screenCapture(boolean bool);

	public abstract String[] getArgs();

	public abstract WebMethods getWebMethods();

	public abstract void fireWebDataChangeEvent();

	public abstract void setOpenFileHandler(Object handler);

}
