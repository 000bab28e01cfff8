/*
 * Static front end that routes most calls to an Application2 stored as an attribute of the current
 * AppContext2; getApplication creates the context and the Application2 on demand. Some calls
 * bypass Application2 and act on the context directly: several setters OR bits into its shared
 * flags word and skip the call when no context exists, and exitSystem clears one of those bits
 * after exiting. createInstance, embeddedNativeWindow, getInstance and getApplicationInstance
 * initialize the context with different arguments and hand back its main panel. Batch printing is
 * wrapped between prePrint, which builds a hidden host frame, and postPrint, which closes the
 * workbooks. A few instance methods also write a debug log before forwarding.
 */
package application;

import application.commandbars.CommandBar;
import application.event.ApplicationListener;
import application.event.CustomBarListener;
import vba.office.MacroRunException;
import application.ribbon.RibbonView;
import application.util.Utilities;
import application.workbooks.workbook.documents.document.WpSelection;

import app.cloud.account.LoginDialog;
import app.dalsavia.AppState;
import app.editor.input.DocumentViewUtils;

import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.AppPaths;
import emo.system.AppContext2;
import emo.system.AppConfig;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * @todo 兼容类
 */
public class Application {
	
	private static boolean multiInstance;

	private static HashMap listeners = new HashMap();
	
	/**
	 * Created on the first batch print and reused afterwards.
	 */
	private static JFrame frame; //主要用于批量打开-打印功能时创建主窗口
	
	/**
	 * Looks up the context with findContext(null), falling back to a new AppContext2. It then
	 * reads the Application2 stored under its class key, constructing one around the context when
	 * none is stored. Every forwarder below depends on this lookup.
	 */
	private static Application2 getApplication() {
		AppContext2 mc = AppContext2.findContext(null);
		if(mc == null)
			mc = new AppContext2();
		Application2 app = (Application2)mc.getAttribute(Application2.class);
		if(app == null)
			app = new Application2(mc);
		return app;
	}
	
	public static String[] getArgs() {
		return getApplication().getArgs();
	}
	
	public static boolean upgradeVersion(String sheet) {
		return getApplication().upgradeVersion(sheet);
	}
	
	public static int getAppType() {
		return getMainControl().getAppType();
	}
	
	/**
	 * Unlike getApplication, this creates nothing, so it returns null before any context exists.
	 * The flag setters check for that case.
	 */
	private static AppContext2 getMainControl() {
		return AppContext2.findContext(null);
	}
	
	public static void exitSystem() {
		AppContext2 mc;
		IApplication application = getApplication();
		// The exit call runs first. Then bit 0x100, the bit disableExitSystem sets, is cleared on
		// the application's context if one is present.
		application.exitSystem();
		mc = application.getMainControl();
		if(mc != null && (mc.flags & 0x100) != 0){
			mc.flags &= ~0x100;
		}
	}
	
	public static void createInstance(Component comp){
		AppContext2 mc = AppContext2.findContext(null); 
	    if(mc==null)
		    mc = new AppContext2();
	    // Runs before init and acts on whatever context findContext returns at that moment. If
	    // none is found, it sets nothing.
	    disableMenuItem();
	    // comp must be null or a Container, otherwise this cast throws ClassCastException.
	    // getInstance and login pass null.
	    mc.init((Container)comp, null, 1, 0);
	    mc.getClipBoard().closeClipBoardListener();
	}
	
	public static Container embeddedNativeWindow(Component comp) {
		// The flag is set before createInstance, while appMode is assigned only after it, so init
		// runs with the previous mode. appMode is static on AppContext2 and so is shared by all
		// contexts.
		multiInstance = true;
		createInstance(comp);
		AppContext2.appMode = 2;
		return getInstance();
	}
	
	public static Container getInstance(){
		AppContext2 mc = getMainControl();
		// Lazily creates a context with no host component on first use. It then looks the context
		// up again, because createInstance does not return it.
		if(mc == null){
			createInstance(null);
			mc = getMainControl();
		}
		return mc.mainPanel;
	}
	
	public static Container getApplicationInstance(){
		AppContext2 mc = (AppContext2)AppContext2.findContext(null); 
	    if(mc==null)
		    mc = new AppContext2();
	    // Initializes with a null container and a third argument of 0, where createInstance passes
	    // 1. It then logs a banner holding config entry 7, the same value getVersion returns.
	    mc.init(null, null, 0, 0);
	    mc.getLogger().log("*************     "+AppConfig.get(7)+"     **************", 1);
	    mc.getLogger().log("*************    createInstance    **************", 1);
	    return mc.mainPanel;
	}
	
	
	public static Clipboard getClipboard() {
		return getApplication().getClipboard();
	}
	
	public static KeyBindings getKeyBindings() {
		return getApplication().getKeyBindings();
	}
	
	public static java.awt.Frame getMainFrame() {
		return getMainControl().getMainFrame();
	}
	
	public static void gotoProduct(int product) {
		getApplication().gotoProduct(product);
	}
	
	public static String getSystemPath(int path) {
		// Only indexes 0 through 7 reach AppPaths. For example, 8 or -1 gives null.
		if(path >= 0 && path <= 7)
			return AppPaths.getPath(path);
		return null;
	}
	
	public static String getDefaultTemplatePath() {
		return getApplication().getDefaultTemplatePath();
	}
	
	public static String getTemplatePath(int type) {
		return getApplication().getTemplatePath(type);
	}
	
	public static String getCustomTemplatePath() {
		return getApplication().getCustomTemplatePath();
	}
	
	public static Workbooks getWorkbooks(){
		return getApplication().getWorkbooks();
	}
	
	public static Windows getWindows() {
		return getApplication().getWindows();
	}
	
	public static int addPanel(Object taskPanel) {
		return getApplication().addPanel(taskPanel);
	}
	
	public static void setPaneFlags(int paneId, int align, float weight) {
		getApplication().setPaneFlags(paneId, align, weight);
	}
	
	public static void removePanel(Object panelId) {
		getApplication().removePanel(panelId);
	}
	
	public static void setTaskPanelVisible(int taskpaneId, boolean visible) {
		getApplication().setTaskPanelVisible(taskpaneId, visible);
	}
	/**
	 * Instance method, unlike the two-argument static form. It logs the call with all three
	 * arguments before forwarding.
	 */
	public void setTaskPanelVisible(int taskpaneId, boolean visible, boolean animation){
		getApplication().writeDebugLog("Application::setTaskPanelVisible("+taskpaneId+","+visible+","+animation+")");
		getApplication().setTaskPanelVisible(taskpaneId, visible, animation);
	}
	
	public static void setTaskPaneEnable(int taskpaneId, boolean enable) {
		getApplication().setTaskPaneEnable(taskpaneId, enable);
	}
	
	public static boolean isTaskPanelVisible(int taskpaneId) {
		return getApplication().isTaskPaneVisible(taskpaneId);
	}
	
	public static boolean isTaskPaneVisible(int taskpaneId) {
		return getApplication().isTaskPaneVisible(taskpaneId);
	}
	
	public static void setMetaPanelVisible(boolean visible) {
		getApplication().setMetaPanelVisible(visible);
	}
	
	public static boolean isMetaPanelVisible() {
		return getApplication().isMetaPanelVisible();
	}
	
	public static void setUIStyle(int style) {
		getApplication().setUIStyle(style);
	}
	
	public static void setConfigFlags(int flags) {
		getApplication().setConfigFlags(flags);
	}
	
	public static void setFormulaBarVisible(int visible) {
		getApplication().setFormulaBarVisible(visible);
	}
	
	public static boolean isFormulaBarVisible() {
		return getApplication().isFormulaBarVisible();
	}
	
	public static void setStatusBarVisible(boolean visible) {
		// Goes to the context's Options rather than to Application2, passing the context and 0.
		// The getter isStatusBarVisible still asks Application2.
		getMainControl().getOptions().setStatusBarVisible(getMainControl(), visible, 0);
	}
	
	public static boolean isStatusBarVisible() {
		return getApplication().isStatusBarVisible();
	}
	public static void setWindowTabVisible(boolean visible){
		getApplication().setWindowTabVisible(visible);
	}
	
	
	public static void setActionEnable(int actionId, boolean enable) {
		getApplication().setActionEnable(actionId, enable);
	}
	
	public static void setActionEnable(int productId, int actionId, boolean enable) {
		getApplication().setActionEnable(productId, actionId, enable);
	}
	
	public static void setPluginActionEnable(Object eio, int actionId, boolean enable) {
		getApplication().setPluginActionEnable(eio, actionId, enable);
	}
	
	public static void setPluginActionEnable(Object eio, int productId, int actionId, boolean enable) {
		getApplication().setPluginActionEnable(eio, productId, actionId, enable);
	}
	
	public static boolean isActionEnable(int actionId) {
		return getApplication().isActionEnable(actionId);
	}
	
	
	public static void hideApplicationBar() {
		AppContext2 mc = getMainControl();
		if(mc == null) return;
		// Bits are only ever ORed in here. The shown code never clears 0x40, 0x80, 0x200 or 0x800,
		// and clears 0x100 only in exitSystem.
		mc.flags |= 0x40;
	}
	
	
	public static void hideTaskPane(int id) {
		getApplication().hideTaskPane(id);
	}
	
	public static void disableCustomizeSave() {
		AppContext2 mc = getMainControl();
		if(mc == null) return;
		mc.flags |= 0x80;
	}
	
	public static void setToolbarVisible(String caption, boolean visible) {
		getApplication().setToolbarVisible(caption, visible);
	}
	
	public static boolean isToolbarVisible(String caption) {
		return getApplication().isToolbarVisible(caption);
	}
	
	public static void setToolbarVisible(int id, boolean visible) {
		getApplication().setToolbarVisible(id, visible);
		
	}
	
	public static boolean isToolbarVisible(int id) {
		return getApplication().isToolbarVisible(id);
	}
	
	public static void setAllToolbarVisible(boolean visible) {
		getApplication().setAllToolbarVisible(visible);
	}
	
	public static void setFullScreenVisible(boolean visible) {
		getApplication().setFullScreenVisible(visible);
	}
	
	
	
	/**
	 * 是否全屏
	 */
	public static boolean isFullScreenVisible() {
		return getApplication().isFullScreenVisible();
	}
	
	
	
	
	public static void setMainFrameStatus(int frameState) {
		getApplication().setMainFrameStatus(frameState);
	}
	
	public static int getMainFrameStatus() {
		return getApplication().getMainFrameStatus();
	}

	
	public static void setLookFeel(int feel) {
		// Clamps the value: anything below 0 becomes 0, and anything above 3 becomes 3 except 100,
		// which passes through. So -2 gives 0, 5 gives 3 and 2 stays 2.
		if(feel <0) feel = 0;
		if(feel >3 && feel != 100) feel = 3;
		getApplication().setLookFeel(feel);
	}
	
	public static int getActiveProductType() {
		return getApplication().getActiveProductType();
	}

	
	public static void setStatusBarText(String text) {
		getApplication().setStatusBarText(text);
	}
	
	
	/**
	 * This getter and the tooltip and large-button methods below return a fixed false or do
	 * nothing, so calling the setters never changes what the getters report. getActiveMenuBar
	 * likewise always returns null.
	 */
	public static boolean isDisplayTooltips() {
		return false;
	}
	
	public static void setDisplayTooltips(boolean visible) {
	}
	
	public static boolean isDisplayKeysInTooltips() {
		return false;
	}
	
	public static void displayKeysInTooltips(boolean visible) {
	}
	
	public static boolean isLargeButtons() {
		return false;
	}
	
	public static void setLargeButtons(boolean large) {
	}
	
	public static CommandBar getActiveMenuBar() {
		return null;
	}
	
	public static CommandBars getCommandBars() {
		return getApplication().getCommandBars();
	}
	
	public static void requestFocus() {
		getApplication().requestFocus();
	}
	
	/**
	 * getInstance creates the instance first if needed. The main panel must be a JComponent for
	 * this cast to succeed.
	 */
	public static void refresh(){
    	((JComponent)Application.getInstance()).revalidate();
    }

	public static Options getOptions() {
		return getApplication().getOptions();
	}
	
	/**
     * @category para 控制是否弹出错误对话框
     */
	public static void setShowErrorDialog(boolean showErrorDialog) {
		// The argument is inverted: passing true turns MessageBox silence off.
		MessageBox.setSilent(!showErrorDialog);
	}
	
	/**
	 * Instance method that logs the query before forwarding it.
	 */
	public boolean isShowErrorDialog() {
		getApplication().writeDebugLog("Application::isShowErrorDialog");
		return getApplication().isShowErrorDialog();
	}
	
	public static void setShowDialogEnabled(boolean enable) {
		getApplication().setShowDialogEnabled(enable);
	}
	/**
	 * Instance overload scoped to one product; it logs its arguments before forwarding.
	 */
	public void setShowDialogEnabled(int productId, boolean enable){
		getApplication().writeDebugLog("Application::setShowDialogEnabled("+ productId +","+enable+")");
		getApplication().setShowDialogEnabled(productId, enable);
	}
	
	public static void addCustomBarListener(CustomBarListener listener) {
		getApplication().addCustomBarListener(listener);
	}
	
	public static void removeCustomBarListener(CustomBarListener listener) {
		getApplication().removeCustomBarListener(listener);
	}
	
	public static void setShortcutEnable(int productId, int keyCode, boolean enable) {
		// A product and key combination with no binding is ignored without error.
		KeyBinding binding = getApplication().getKeyBindings().getKeyBinding(productId, keyCode);
		if(binding == null) return;
		binding.setEnabled(enable);
	}
	
	public static void setRecordMacroEnable(boolean enable) {
		getApplication().setRecordMacroEnable(enable);
	}
	
	public static boolean isRecordMacroEnable() {
		return getApplication().isRecordMacroEnable();
	}

	public static void applyForAllProduct(boolean apply) {
		getApplication().applyForAllProduct(apply);
	}
	
	public static boolean actionPerformed(int actionId) {
		return getApplication().actionPerformed(actionId);
	}
	
	public static boolean actionPerformed(int productId, int actionId) {
		return getApplication().actionPerformed(productId, actionId);
	}
	
	public static void clearUndoList() {
		getApplication().clearUndoList();
	}
	
	public static void disableExitSystem() {
		AppContext2 mc = getMainControl();
		if(mc == null) return;
		mc.flags |= 0x100;
	}
	
	public static ImageIcon getPreviewIcon(String documentPath) {
		File doc = new File(documentPath);
		// new File never yields null, so only a missing file returns null here. A null result from
		// createPreview also yields null instead of an icon.
		if(doc == null || !doc.exists()) return null;
		File img = AppState.createPreview(getMainControl(), doc);
		if(img == null) return null;
		return new ImageIcon(img.getPath());
	}
	
	public static String getVersion(){
		return AppConfig.get(7);
	}
	
	public static EDialogs getDialogs(){
		return getApplication().getDialogs();
	}
	
	public static void addApplicationListener(ApplicationListener listener){
		getApplication().addApplicationListener(listener);
	}
	
	public static void removeApplicationListener(ApplicationListener listener){
		getApplication().removeApplicationListener(listener);
	}
	
	public static int getOS(){
		return UIConstants.OS;
	}
	
	public static int getLanguageVersion(){
		return 5;
	}
	
	public static String getSystemPath() {
	    return AppPaths.getInstallDir();
	}

	public static String getFileSavePath() {
	    // Save path index 0; getEIOBindersPath returns this same value.
	    return AppPaths.getPath(0);
	}
	
	public static void setDesignMode(boolean enabled){
		getApplication().setDesignMode(enabled);
	}
	
	public static void setContentManagerKeyFlag(boolean flag){
		getWorkbooks().setContentManagerKeyFlag(flag);
	}
	
	public static void setShapeType(int[] shapeType){
		// 设置形状类型
		getApplication().setShapeType(shapeType);
	}

	public static int[] getShapeType(){
		return getApplication().getShapeType();
	}
	
	public static void setShapeMode(int mode){
		// 设置形状模式
		getApplication().setShapeMode(mode);
	}
	
	public static int getShapeMode(){
		return getApplication().getShapeMode();
	}

	public static void setPluginStatusData(Object data){
		getApplication().setPluginStatusData(data);
	}

	public static Object getPluginStatusData(){
		return getApplication().getPluginStatusData();
	}
	
	public static String getClipbordData(){
		return getApplication().getClipbordData();
	}
	
	public static void setFormulaBarVisible(boolean visible){
		// Maps the boolean onto the int overload: true sends 1 and false sends 0.
		if(visible){
			getApplication().setFormulaBarVisible(1);
		}else{
			getApplication().setFormulaBarVisible(0);
		}
	}
	
	public static void quit(){
		getMainControl().exit();
	}
	
	public static String getEIOBindersPath(){
		return getFileSavePath();
	}
	
	public static void setNavigationPaneVisible(boolean value){
		// Task pane id 0 backs every navigation pane method below, so these setters and getters
		// are aliases for the id-0 task pane calls.
		setTaskPanelVisible(0, value);
	}
	
	public static void displayNavigationPane(boolean value){
		setTaskPanelVisible(0, value);
	}

	public static boolean isNavigationPaneVisible(){
		return isTaskPaneVisible(0);
	}
	
	public static boolean isDisplayNavigationPane(){
		return isTaskPaneVisible(0);
	}
	
	public static boolean getDisplayNavigationPane(){
		return isDisplayNavigationPane();
	}
	
	public static void displayFormulaBar(boolean visible){
		setFormulaBarVisible(visible);
	}
	
	public static boolean isDisplayFormulaBar(){
		return isFormulaBarVisible();
	}
	
	public static void displayStatusBar(boolean visible){
		setStatusBarVisible(visible);
	}
	
	public static void setVisibleTaskPaneForStyle(boolean value){
		// Sets the DocumentViewUtils refresh flag rather than touching any task pane; the getter
		// reads the same flag.
		DocumentViewUtils.setRefreshEnabled(value);
	}
	public static boolean isVisibleTaskPaneForStyle(){
		return DocumentViewUtils.isRefreshEnabled();
	}
	/**
	 * 禁用 菜单项
	 */
	public static void disableMenuItem() {
		AppContext2 mc = getMainControl();
		if(mc != null) 
			mc.flags |= 0x200;
	}
	
	public static void setMainframe(Frame frame){
		getApplication().setMainframe(frame);
	}
	
	public static boolean checkCD_key(){
		// Requires the EIO_HOME environment variable to be set. The result only reports whether
		// the key store file exists; its content is never read.
		String cd_key_file_path = System.getenv("EIO_HOME").concat("/config/EIOKey.store");
		File eky_key_file = new File(cd_key_file_path);
		return eky_key_file.exists();
	}
	
	/**
	 * 设置系统整体退出状态
	 */
	public static void setExitState(boolean exitState) {
		getApplication().setExitState(exitState);
	}
	
	public static void setMainFrameVisible(boolean visible){
		getApplication().setMainFrameVisible(visible);
	}
	
	public static void openException() {
		AppContext2 mc = getMainControl();
		if(mc != null)
			mc.flags |= 0x800;
		
	}
	
	public static void setAllShortcutEnable(boolean value){
		getApplication().setAllShortcutEnable(value);
	}
	
	public static boolean isAllShortcutEnable(){
		return getApplication().isAllShortcutEnable();
	}
	
	public static boolean isDisplayFullScreen(){
		// Reads the context directly, while displayFullScreen and isFullScreenVisible go through
		// Application2.
		return getMainControl().isFullScreen();
	}
	
	public static int getMainFramStatus(){
		return getApplication().getMainFrameStatus();
	}
	
	public static void displayFullScreen(boolean value){
		setFullScreenVisible(value);
	}
	
	public static void showHelp() {
	}
	
	public static RecentFiles getRecentFiles() {
		return getApplication().getRecentFiles();
	}
	
	public static String[] batchPrint(String[] pathList) throws MacroRunException {
		// Passes a null printer and null options to the three-argument form.
		return Application.batchPrint(pathList, null, null);
	}
	
	public static String[] batchPrint(String[] pathList, String printer, String opt) throws MacroRunException {
		// prePrint must run before the workbook call so that a host instance exists. A
		// MacroRunException from the print call propagates before postPrint runs.
		prePrint();
		String[] result = getApplication().getWorkbooks().batchPrint(pathList, printer, opt);
		postPrint();
		return result;
	}
	
	public static String[] batchPrint(String fileName, String printer, String opt) throws MacroRunException {
		prePrint();
		String[] result = getApplication().getWorkbooks().batchPrint(fileName, printer, opt);
		postPrint();
		return result;
	}
	
	public static String[] batchPrint(String fileName) throws MacroRunException{
		return Application.batchPrint(fileName, null, null);
	}
	
	private static void prePrint() {
		// Only the first call builds the frame. Later batch prints reuse it and call
		// createInstance again on its content pane.
		if(frame == null) {
			frame = new JFrame();
		}
		Application.createInstance(frame.getContentPane());
		// The main frame is hidden and appMode is set to 0 after createInstance. This overrides
		// the 2 that an earlier embeddedNativeWindow call may have set.
		setMainFrameVisible(false);
		getApplication().mainControl.appMode = 0;
	}
	
	private static void postPrint() {
		getApplication().getWorkbooks().closeAll();
	}
	
	public static TaskPanelManager getTaskPanelManager(){
		return getApplication().getTaskPaneManager();
	}
	
	public static void setPluginEnabled(int mode, boolean value){
		getApplication().setPluginEnabled(mode, value);
	}
	
	public static boolean isPluginEnabled(int mode){
		return getApplication().isPluginEnabled(mode);
	}
	
	public static void setTitle(String title){
		getApplication().setTitle(title);
	}
	
	public static RibbonView getRibbonView(){
		return getApplication().getRibbonView();
	}
	
	public static int getViewType(){
		return getApplication().getViewType();
	}
	
	public static void setVisible(boolean value){
		getApplication().setVisible(value);
	}
	
	public static boolean isHomePageVisible(){
		return getApplication().isHomePageVisible();
	}
	
	public static void setHomePageVisible(boolean value){
		getApplication().setHomePageVisible(value);
	}
	
	public static void setHomePageEnabled(boolean value){
		getApplication().setHomePageEnabled(value);
	}
	
	public static boolean isInstantBarEnabled(){
		return getApplication().isInstantBarEnabled();
	}
	
	public static void setInstantBarEnabled(boolean value){
		getApplication().setInstantBarEnabled(value);
	}
	
	public static boolean isHomePageShowing(){
		return getApplication().isHomePageShowing();
	}

	public static void writeLog(String msg) {
		getApplication().writeLog(msg);
	}
	
	public static WpSelection getWpSelection() {
		return getApplication().getWpSelection();
	}
	
	public static Utilities getUtilities(){
		return getApplication().getUtilities();
	}
	
	public static void login(){
		AppContext2 mc = getMainControl();
		// Creates a context on demand the same way getInstance does, then opens the login dialog
		// on its main frame.
		if(mc == null) {
			createInstance(null);
			mc = getMainControl();
		}
		new LoginDialog(mc,mc.getMainFrame(), true);
	}
	
	public static void login(String key){
		AppContext2 mc = getMainControl();
		if(mc == null) {
			createInstance(null);
			mc = getMainControl();
		}

		// Stores the key in config slot 48 before the dialog opens. changeProperties writes the
		// same slot, so whichever call runs last wins.
		int[] subAction = new int[]{48};
		String[] value = new String[]{key};
		AppConfig.setValues(subAction, value);
		new LoginDialog(mc,mc.getMainFrame(), true);
	}
	
	public static void changeProperties(String properties){
		int[] property = new int[]{48};
		String[] values = new String[]{properties};
		AppConfig.setValues(property, values);
	}
	
	/**
	 * 是否显示 拖动区域 默认显示
	 * @param value true 显示  false 隐藏
	 */
	public void setDragPanel(boolean value){
		AppContext2 mc = getMainControl();
		// Silently ignored when no context exists.
		if(mc != null)
			mc.getFrameView().setDragPanel(value);
	}

	/**
	 * 是否显示 拖动区域
	 */
	public boolean isDragPanel(){
		AppContext2 mc = getMainControl();
		if(mc != null) {
			return mc.getFrameView().isDragPanel();
		}
		// Without a context the answer is true, which matches the default of showing the drag
		// area.
		return true;
	}

	
}
