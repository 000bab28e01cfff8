/*
 * Collects startup options as flags and values set through public methods and read back through
 * protected getters. Most switches only move a feature away from its default, and no method moves
 * it back. The UI style and configuration bits are OR-ed together instead of replaced. The run
 * mode depends on the order of setMacroEditorEnabled and setContainer, and the user font list is
 * kept in NumberUtils2 rather than in this object.
 */
package vba.office;

import java.awt.Container;
import java.util.Vector;

import javax.swing.JFrame;

import app.chart.style2.NumberUtils2;

/**
 * 此类为启动corevba的参数项类。 OLECMD
 * 是否使用OLECMD特殊处理机制，默认为false。
 */
public class AppParameters {

    private boolean OLECMD = false;

    private boolean delayExit = false;
    private boolean hideMenuBar = false;
    private boolean hideToolBars = false;

    /**
     * Update checking starts disabled; only enableUpdate turns it on.
     */
    private boolean disableUpdate = true;

    private boolean disableSwitchView = false;
    private int viewType = 0;
    private boolean hideMainFrame = false;
    private boolean openException = false;
    private boolean disableExitSystem = false;
    private boolean hideApplicationBar = false;
    /**
     * Starts true, so disableCustomizeSave matters only after enableCustomizeSave.
     */
    private boolean disableCustomizeSave = true;
    private java.awt.Container container;
    /**
     * Only ever 0 or 1, chosen by setContainer and setMacroEditorEnabled.
     */
    private int runMode = 0;
    private boolean hideTitleBar = false;

    private int uiStyle = 0;
    /**
     * True only when the latest setUIStyle call passed a value different from the stored style.
     */
    private boolean isUIStylechanged = false;

    /**
     * Held as an opaque object and handed back unchanged by getExRunMode.
     */
    private Object exRunMode;

    private int configFlag = 0;

    private boolean disableUsePlugins = false;

    private boolean createCOMObj = true;

    private boolean showMacroEditorEnabled = true;

    /**
     * Records that setMacroEditorEnabled was called at least once, so setContainer can tell an
     * explicit choice from the default.
     */
    private boolean showMacroEditorEnabledChanged = false;

    /**
     * 使用哪个VBA接口
     */
    private int VBAMode = VBA_NORMAL;

    public final static int VBA_NORMAL = 0;

    public final static int VBA_NPAPI = 1;

    /**
     * 运行文档类型，DOCUMENT_NORMAL、DOCUMENT_VIEW 选其一。
     */
    private int docMode = DOCUMENT_NORMAL;

    public final static int DOCUMENT_NORMAL = 0;
    public final static int DOCUMENT_VIEW = 1;
    
    //开启虚拟工作簿功能
    private boolean resideMemory = true;

    private AppParameters() {

    }

    /**
     * Returns a new object on every call, not a shared one, so each caller configures its own
     * parameters.
     */
    public static AppParameters getInstance() {
        return new AppParameters();
    }

    /**
     * 禁止程序保存组件配置
     */
    public void disableCustomizeSave() {
        disableCustomizeSave = true;
    }

    /**
     * 打开保存组件配置选项，默认是不自动保存
     */
    public void enableCustomizeSave() {
        disableCustomizeSave = false;
    }

    protected boolean isDisableCustomizeSave() {
        return disableCustomizeSave;
    }

    /**
     * 程序启动时，隐藏主窗口
     */
    public void hideMainFrame() {
        hideMainFrame = true;
    }

    protected boolean isHideMainFrame() {
        return hideMainFrame;
    }

    public void openException() {
        openException = true;
    }

    protected boolean isopenException() {
        return openException;
    }

    /**
     * 禁止退出系统
     */
    public void disableExitSystem() {
        disableExitSystem = true;
    }

    protected boolean isDisableExitSystem() {
        return disableExitSystem;
    }

    /**
     * 隐藏应用程序状态栏
     */
    public void hideApplicationBar() {
        hideApplicationBar = true;
    }

    protected boolean isHideApplicationBar() {
        return hideApplicationBar;
    }

    /**
     * 设置父控件
     *
     * @param container
     */
    public void setContainer(java.awt.Container container) {
        // For a JFrame the content pane is kept instead of the frame itself.
        if (container instanceof JFrame) {
            this.container = ((JFrame) container).getContentPane();
        } else {
            this.container = container;
        }

        // Run mode is 0 only if setMacroEditorEnabled(true) was called before this; otherwise,
        // including when it was never called, it becomes 1. A later setMacroEditorEnabled(true)
        // sets it back to 0.
        if (showMacroEditorEnabledChanged && showMacroEditorEnabled)
            runMode = 0;
        else
            runMode = 1;
    }

    protected java.awt.Container getContainer() {
        return container;
    }

    protected int getRunMode() {
        return runMode;
    }

    public void setExRunMode(Object exRunMode) {
        this.exRunMode = exRunMode;
    }

    protected Object getExRunMode() {
        return exRunMode;
    }

    public void setUIStyle(int style) {
        if (uiStyle != style) {
            // The new bits are OR-ed into the old style, so with 1 stored, setUIStyle(2) gives 3
            // and marks a change, and a following setUIStyle(3) reports no change. No method
            // clears a bit.
            uiStyle |= style;
            isUIStylechanged = true;
        } else {
            isUIStylechanged = false;
        }
    }
    public void setConfigFlags(int configFlag){
    	// Flags accumulate: setConfigFlags(1) then setConfigFlags(4) yields 5, and no method
    	// removes a bit.
    	this.configFlag |= configFlag;
    }
    protected int getConfigFlags(){
    	return configFlag;
    }

    public void setUserFontList(Vector l) {
		// A null or empty list is ignored, leaving what NumberUtils2 holds unchanged.
		if (l == null || l.size() == 0) {
			return;
		}
		// Elements must be Strings, since toArray into a String array throws ArrayStoreException
		// otherwise.
		String[] fs = new String[l.size()];
		l.toArray(fs);
		NumberUtils2.setUserFonts(fs);
	}

    public Vector getUserFontList() {
        // Builds a fresh Vector on every call; with no fonts registered it returns an empty
        // Vector, never null.
        String[] fontList = NumberUtils2.getUserFonts();
        Vector v = new Vector();
        if (fontList != null){
            for(int i=0;i<fontList.length;i++){
                v.add(fontList[i]);
            }
            return v;
        }
        return v;
    }

    /**
     * 禁止使用插件
     */
    public void disableUsePlugins() {
        disableUsePlugins = true;
    }

    protected boolean isDisableUsePlugins() {
        return disableUsePlugins;
    }

    protected int getUIStyle() {
        return uiStyle;
    }

    protected boolean isUIStyleChanged() {
        return isUIStylechanged;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    protected int getViewType() {
        return viewType;
    }

    /**
     * 禁止切换视图
     */
    public void disableSwitchView() {
        disableSwitchView = true;
    }

    protected boolean isDisableSwitchView() {
        return disableSwitchView;
    }

    /**
     * 允许程序检测更新
     */
    public void enableUpdate() {
        this.disableUpdate = false;
    }

    protected boolean isDisableUpdate() {
        return disableUpdate;
    }

    public void setCreateCOMObjEnabled(boolean enabled) {
        this.createCOMObj = enabled;
    }

    protected boolean iscreateCOMObj() {
        return createCOMObj;
    }

    public void hideMenuBar() {
        this.hideMenuBar = true;
    }

    protected boolean isHideMenuBar() {
        return hideMenuBar;
    }

    public void hideToolBars() {
        this.hideToolBars = true;
    }

    protected boolean isHideToolBars() {
        return hideToolBars;
    }

    public void delayExit() {
        this.delayExit = true;
    }

    protected boolean isDelayExit() {
        return delayExit;
    }

    public void setOLECMD(boolean OLECMD) {
        this.OLECMD = OLECMD;
    }

    public boolean isOLECMD() {
        return OLECMD;
    }

    public void setMacroEditorEnabled(boolean showMacroEditorEnabled) {
        this.showMacroEditorEnabled = showMacroEditorEnabled;
        this.showMacroEditorEnabledChanged = true;
        // Passing false leaves runMode unchanged until setContainer recomputes it.
        this.runMode = showMacroEditorEnabled ? 0 : runMode;
    }

    public boolean isMacroEditorEnabled() {
        return showMacroEditorEnabled;
    }

    /**
     * Expected to be DOCUMENT_NORMAL or DOCUMENT_VIEW; any int is stored as given.
     */
    public void setDocumentMode(int mode) {
        this.docMode = mode;
    }

    public int getDocumentMode() {
        return docMode;
    }

    /**
     * Expected to be VBA_NORMAL or VBA_NPAPI; any int is stored as given.
     */
    public void setVBAMode(int VBAMode) {
        this.VBAMode = VBAMode;
    }

    public int getVBAMode() {
        return VBAMode;
    }

    public void hideTitleBar() {
        this.hideTitleBar = true;
    }

    protected boolean isHideTitleBar() {
        return hideTitleBar;
    }

    /**
     * 设置是否开启虚拟工作簿
     * 
     * @param resideMemory true 为开启，false为关闭
     */
    public void setResideMemory(boolean resideMemory) {
        this.resideMemory = resideMemory;
    }

    /**
     * 查看是否开启虚拟工作簿
     * 
     * @return true为开启虚拟工作簿
     */
    public boolean isResideMemory() {
        return resideMemory;
    }

    @Override
    public String toString() {
        return "AppParameters [OLECMD=" + OLECMD + ", delayExit=" + delayExit + ", hideMenuBar=" + hideMenuBar
                + ", hideToolBars=" + hideToolBars + ", disableUpdate=" + disableUpdate + ", disableSwitchView="
                + disableSwitchView + ", viewType=" + viewType + ", hideMainFrame=" + hideMainFrame + ", openException="
                + openException + ", disableExitSystem=" + disableExitSystem + ", hideApplicationBar="
                + hideApplicationBar + ", disableCustomizeSave=" + disableCustomizeSave + ", container=" + container
                + ", runMode=" + runMode + ", uiStyle=" + uiStyle + ", isUIStylechanged=" + isUIStylechanged
                + ", exRunMode=" + exRunMode + ", configFlag=" + configFlag + ", disableUsePlugins=" + disableUsePlugins
                + ", createCOMObj=" + createCOMObj + ", showMacroEditorEnabled=" + showMacroEditorEnabled
                + ", showMacroEditorEnabledChanged=" + showMacroEditorEnabledChanged + ", docMode=" + docMode + "]";
    }
}
