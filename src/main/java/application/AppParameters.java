/*
 * Holds launch options as plain fields: public methods set them, mostly as one-way switches that
 * turn an option on with no way to turn it back off, and protected getters let code in this
 * package read them. getInstance builds a new object on every call, so options must be set on and
 * read from the same object. Two options accumulate bits with OR instead of replacing the value.
 * The container setter also changes the run mode.
 */
package application;

import application.commandbars.EIOResource;

import app.chart.style2.NumberUtils2;

import java.awt.Container;
import java.util.Vector;

import javax.swing.JFrame;

public class AppParameters {
	private boolean disableDispatchTouchEvent = false;
	private boolean disableUpdate = true;	//表格禁用版本更新
	// 是否 视图切换
	private boolean disableSwitchView = false;
	private int viewType = 0;	// 界面显示风格
	private boolean hideMainFrame = false;
	private boolean openException = false;	// 异常是否弹出对话框显示
	private boolean disableExitSystem = false;
	private boolean hideApplicationBar = false;
	/**
	 * Starts true, so customized storage stays off until enableCustomizeSave runs. This is the
	 * only option here with methods that switch it both ways.
	 */
	private boolean disableCustomizeSave = true;
	private boolean disableAutoToolBar = false;	// 禁用自定义工具栏
	private EIOResource resource;
	private Container container;
	/**
	 * Stays 0 until setContainer is called, which sets it to 1. Nothing here resets it.
	 */
	private int runMode = 0;
	private int uiStyle = 0;
	/**
	 * Reflects only the most recent setUIStyle call, not whether the style has ever changed.
	 */
	private boolean isUIStylechanged = false;
	private Object exRunMode;
	private int configFlag = 0;
	private boolean disableUsePlugins = false;
	private boolean preloadDOC = false;
    
    private boolean initByMain = false;
    private String[] initArgs;
    
	private boolean hideTitleBar = false;
	
    private AppParameters() {
    	
    }
    
	public static AppParameters getInstance(){
		return (new AppParameters());
	}
	
	/**
	 * 禁止自定义存储
	 */
	public void disableCustomizeSave() {
		disableCustomizeSave = true;
	}
	
	/**
	 * 启用自定义存储
	 */
	public void enableCustomizeSave() {
		disableCustomizeSave = false;
	}
	
	/**
	 * 是否禁用自定义存储
	 */
	protected boolean isDisableCustomizeSave() {
		return disableCustomizeSave;
	}
	
	/**
	 * 隐藏主窗口
	 */
	public void hideMainFrame() {
		hideMainFrame = true;
	}
	
	/**
	 * 主窗口是否隐藏
	 */
	protected boolean isHideMainFrame() {
		return hideMainFrame;
	}
	
	/**
	 * 异常是否显示对话框
	 */
	public void openException() {
		openException = true;
	}
	
	protected boolean isopenException(){
		return openException;
	}
	
	/**
	 * 禁用系统退出动作，就不响应文件/退出动作
	 */
	public void disableExitSystem() {
		disableExitSystem = true;
	}
	
	/**
	 * 系统是否禁止退出
	 */
	protected boolean isDisableExitSystem() {
		return disableExitSystem;
	}
	
	/**
	 * 隐藏应用程序工具栏
	 */
	public void hideApplicationBar() {
		hideApplicationBar = true;
	}
	
	/**
	 * 是否隐藏应用程序工具栏
	 */
	protected boolean isHideApplicationBar() {
		return hideApplicationBar;
	}
	
	
	
	/**
	 * 设置EIOResource
	 * @param resource
	 */
	public void setEIOResource(EIOResource resource) {
		this.resource = resource;
	}
	
	/**
	 * 返回当前model所使用的EIOResource
	 */
	protected EIOResource getEIOResource() {
		return resource;
	}
	
	/**
	 * 设置容器
	 * @param container
	 */
	public void setContainer(Container container) {
		// A JFrame is replaced by its content pane, so getContainer never hands back the frame
		// itself.
		if(container instanceof JFrame){
			this.container = ((JFrame) container).getContentPane();
		}else{
			this.container = container;
		}
		// Any call switches the run mode to 1, even with null. A null container fails the
		// instanceof test and is stored as null.
		runMode = 1;
	}
	
	/**
	 * 获得容器
	 */
	protected Container getContainer() {
		return container;
	}
	
	/**
	 * 获得系统运行模式
	 */
	protected int getRunMode() {
		return runMode;
	}
	
	/**
	 * 设置扩展运行模式
	 * @param obj
	 */
	public void setExRunMode(Object obj) {
		exRunMode = obj;
	}
	
	/**
	 * 获得扩展的运行模式
	 */
	protected Object getExRunMode() {
		return exRunMode;
	}
	
	/**
	 * 设置系统可用的界面风格
	 * @param style
	 */
	public void setUIStyle(int style) {
		// Compares against the accumulated value, then ORs the new bits in. With uiStyle 1,
		// setUIStyle(2) gives 3 and changed true. setUIStyle(3) then matches, so changed becomes
		// false. setUIStyle(1) leaves 3|1 = 3 but reports changed true, because 1 differs from 3.
		if(uiStyle != style){
			uiStyle |= style;
			isUIStylechanged = true;
		}else{
			isUIStylechanged = false;
		}
		
	}
	
	/**
	 * 设置系统配置参数
	 * @param flags
	 */
	public void setConfigFlags(int flags) {
		// Bits accumulate: setConfigFlags(1) then setConfigFlags(4) leaves 5. No method here
		// clears a bit.
		configFlag |= flags;
	}
	
	/**
	 * 获得系统配置参数
	 */
	protected int getConfigFlags() {
		return configFlag;
	}
	
	/**
	 * 设置用户可使用的字体列表
	 * @param vector
	 */
	public void setUserFontList(Vector vector) {
		// A null or empty vector is ignored, so previously stored fonts stay in place.
		if (vector != null && vector.size() != 0) {
			String[] fonts = new String[vector.size()];
			// Every element must be a String; Vector.toArray into a String[] throws
			// ArrayStoreException otherwise.
			vector.toArray(fonts);
			NumberUtils2.setUserFonts(fonts);
		}
	}
	
	public Vector getUserFontList(){
		String[] fonts = NumberUtils2.getUserFonts();
		// A new Vector is built on each call from the stored array. It is empty rather than null
		// when no fonts are stored, so callers need no null check.
		Vector vector = new Vector();
		if (fonts != null) {
			for (int i = 0; i < fonts.length; i++) {
				vector.add(fonts[i]);
			}
			return vector;
		} else {
			return vector;
		}
	}
	
	/**
	 * 禁用系统Plugins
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
	
	/**
	 * 设置视图风格
	 * @param viewType
	 */
	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	/**
	 * 获取视图风格
	 */
	protected int getViewType() {
		return viewType;
	}
	
	/**
	 * 禁用视图转换
	 */
	public void disableSwitchView() {
		disableSwitchView = true;
	}
	
	protected boolean isDisableSwitchView() {
		return disableSwitchView;
	}
	
	/**
	 * 启用 版本更新
	 */
	public void enableUpdate() {
		// Updates start disabled by default, and this is the only method that clears the flag.
		disableUpdate = false;
	}
	
	protected boolean isDisableUpdate() {
		return disableUpdate;
	}
	
	public void disableTouchEvent() {
		disableDispatchTouchEvent = true;
	}
	
	protected boolean isDisableTouchEvent() {
		return disableDispatchTouchEvent;
	}
	
	/**
	 * 禁用自定义工具栏
	 */
	public void disableAutoToolBar() {
		
			disableAutoToolBar = true;
			
	}

	public boolean isDisableAutoToolBar() {
		return disableAutoToolBar;
	}

	public void initByMain(String[] args) {
		initByMain = true;
		initArgs = args;
	}

	protected boolean isInitByMain() {
		return initByMain;
	}
	
	protected String[] getInitArgs() {
		// A missing argument array, from never calling initByMain or from passing null, comes back
		// as an empty array rather than null.
		return initArgs == null ? new String[]{} : initArgs;
	}
	
	/**
	 * 预加载DOC
	 */
	public void setPreloadDoc() {
		preloadDOC = true;
	}
	
	protected boolean isPreloadDoc() {
		return preloadDOC;
	}
	
	public void hideTitleBar() {
		hideTitleBar = true;
	}
	
	protected boolean isHideTitleBar() {
		return hideTitleBar;
	}
}
