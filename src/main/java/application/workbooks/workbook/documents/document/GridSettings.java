/*
 * Checks values and forwards a document's grid settings to a GridSettingsData object for macro
 * code. Getters read straight from that object. Setters for spacing, start points and line counts
 * first check ranges and preconditions, and throw MacroRunException before anything changes. The
 * start setters need page margins turned off, and the line-count setters need the matching grid
 * lines visible, so callers must set those flags first. The isShow and setShow methods delegate to
 * the Visible methods.
 */
package application.workbooks.workbook.documents.document;

import application.IApplication;
import application.OfficeBaseImpl;
import vba.office.MacroRunException;

import app.document.api.GridSettingsData;

/**
 * 代表Document对象的网格设置
 */
public class GridSettings extends OfficeBaseImpl{

	private GridSettingsData mgridSettings;
	
	/**
	 * 网格设置的构造方法
	 * @param app 应用程序对象
	 * @param parent1 父对象
	 * @param mgridSettings 网格设置数据
	 */
	public GridSettings(IApplication app,Object parent1,GridSettingsData mgridSettings){
		super(app,parent1);
		this.mgridSettings = mgridSettings;
	}
	
	/**
	 * Returns the underlying object itself, so changes made through it bypass the checks in this
	 * class.
	 */
	public GridSettingsData getMGridSettings(){
		writeDebugLog("GridSettings::getMGridSettings");
		return mgridSettings;
	}
	
	/**
	 * 获取是否对齐网格
	 * @return 是否对齐网格
	 */
	public boolean isSnapToGrid(){
		writeDebugLog("GridSettings::isSnapToGrid");
		return mgridSettings.isSnapToGrid();
	}
	
	/**
	 * 设置是否对齐网格
	 * @param value 是否对齐网格
	 */
	public void setSnapToGrid(boolean value){
		writeDebugLog("GridSettings::setSnapToGrid("+value+")");
		mgridSettings.setSnapToGrid(value);
	}
	
	/**
	 * 获取两个字间的距离
	 * @return 两个字间的距离
	 */
	public double getHorizontalSpacing(){
		writeDebugLog("GridSettings::getHorizontalSpacing");
		return mgridSettings.getHorizontalSpacing();
	}
	
	/**
	 * 设置两个字间的距离
	 * @param value 两个字间的距离
	 */
	public void setHorizontalSpacing(double value){
		writeDebugLog("GridSettings::setHorizontalSpacing("+value+")");
		// Accepts 0.05 up to 1584, with a 0.001 tolerance above. For example, 1584.0005 passes,
		// while 1584.002 and 0.04 throw. The value is narrowed to float before it is stored.
		if((value < 0.05) || (value - 1584 > 0.001))
			throw new MacroRunException("参数越界: "+value);
		mgridSettings.setHorizontalSpacing((float)value);
	}
	
	/**
	 * 获取两行之间的距离
	 * @return 两行之间的距离
	 */
	public double getVerticalSpacing(){
		writeDebugLog("GridSettings::getVerticalSpacing");
		return mgridSettings.getVerticalSpacing();
	}
	
	/**
	 * 设置两行之间的距离
	 * @param value 两行之间的距离
	 */
	public void setVerticalSpacing(double value){
		writeDebugLog("GridSettings::setVerticalSpacing("+value+")");
		// Uses the same range and float narrowing as the horizontal spacing.
		if((value < 0.05) || (value - 1584 > 0.001))
			throw new MacroRunException("参数越界: "+value);
		mgridSettings.setVerticalSpacing((float)value);
	}
	
	/**
	 * 获取是否设置网格起点从页边界开始
	 * @return 是否设置网格起点从页边界开始
	 */
	public boolean isUsePageMargin(){
		writeDebugLog("GridSettings::isUsePageMargin");
		return mgridSettings.isUsePageMargin();
	}
	
	/**
	 * 设置是否设置网格起点从页边界开始
	 * @param value 是否设置网格起点从页边界开始
	 */
	public void setUsePageMarge(boolean value){
		writeDebugLog("GridSettings::setUsePageMarge("+value+")");
		mgridSettings.setUsePageMargin(value);
	}
	
	/**
	 * 获取从页面左端到网格交叉点的距离
	 * @return 从页面左端到网格交叉点的距离
	 */
	public double getHorizontalStart(){
		writeDebugLog("GridSettings::getHorizontalStart");
		return mgridSettings.getHorizontalStart();
	}
	
	/**
	 * 设置从页面左端到网格交叉点的距离
	 * @param value 左端到网格交叉点的距离
	 */
	public void setHorizontalStart(double value){
		writeDebugLog("GridSettings::setHorizontalStart("+value+")");
		// The margin check runs before the range check, so while margins are in use even a valid
		// value throws the precondition error.
		if(isUsePageMargin())
			throw new MacroRunException("必须满足前置条件：只有在不使用页边距状态下此方法才有效");
		// Zero is allowed here, unlike for spacing. The upper bound and tolerance are the same:
		// 1584 plus 0.001.
		if((value < 0.0) || (value - 1584 > 0.001))
			throw new MacroRunException("参数越界: "+value);
		mgridSettings.setHorizontalStart((float)value);
	}
	
	/**
	 * 获取从页面顶端到网格交叉点的距离
	 * @return 从页面顶端到网格交叉点的距离
	 */
	public double getVerticalStart(){
		writeDebugLog("GridSettings::getVerticalStart");
		return mgridSettings.getVerticalStart();
	}
	
	/**
	 * 设置从页面顶端到网格交叉点的距离
	 * @param value 顶端到网格交叉点的距离
	 */
	public void setVerticalStart(double value){
		writeDebugLog("GridSettings::setVerticalStart("+value+")");
		// Uses the same check order and bounds as setHorizontalStart.
		if(isUsePageMargin())
			throw new MacroRunException("必须满足前置条件：只有在不使用页边距状态下此方法才有效");
		if((value < 0.0) || (value - 1584 > 0.001))
			throw new MacroRunException("参数越界: "+value);
		mgridSettings.setVerticalStart((float)value);
	}
	
	/**
	 * 判断是否显示水平网格
	 * @return 是否显示水平网格
	 */
	public boolean isHorizontalLineVisible(){
		writeDebugLog("GridSettings::isHorizontalLineVisible");
		return mgridSettings.isHorizontalLineVisible();
	}
	
	/**
	 * 判断是否显示水平网格
	 * @return 是否显示水平网格
	 */
	public boolean isShowHorizontalLine(){
		writeDebugLog("GridSettings::isShowHorizontalLine");
		// Delegates to isHorizontalLineVisible, so one call writes two debug log entries.
		return isHorizontalLineVisible();
	}
	
	/**
	 * 设置是否显示水平网格
	 * @param value 是否显示水平网格
	 */
	public void setHorizontalLineVisible(boolean value){
		writeDebugLog("GridSettings::setHorizontalLineVisible("+value+")");
		mgridSettings.setHorizontalLineVisible(value);
	}
	
	/**
	 * 设置是否显示水平网格
	 * @param value 是否显示水平网格
	 */
	public void setShowHorizontalLine(boolean value){
		writeDebugLog("GridSettings::setShowHorizontalLine("+value+")");
		setHorizontalLineVisible(value);
	}
	
	/**
	 * 判断是否显示垂直网格
	 * @return 是否显示垂直网格
	 */
	public boolean isVerticalLineVisible(){
		writeDebugLog("GridSettings::isVerticalLineVisible");
		return mgridSettings.isVerticalLineVisible();
	}
	
	/**
	 * 判断是否显示垂直网格
	 * @return 是否显示垂直网格
	 */
	public boolean isShowVerticalLine(){
		writeDebugLog("GridSettings::isShowVerticalLine");
		return isVerticalLineVisible();
	}
	
	/**
	 * 设置是否显示垂直网格
	 * @param value 是否显示垂直网格
	 */
	public void setVerticalLineVisible(boolean value){
		writeDebugLog("GridSettings::setVerticalLineVisible("+value+")");
		mgridSettings.setVerticalLineVisible(value);
	}
	
	/**
	 * 设置是否显示垂直网格
	 * @param value 是否显示垂直网格
	 */
	public void setShowVerticalLine(boolean value){
		writeDebugLog("GridSettings::setShowVerticalLine("+value+")");
		setVerticalLineVisible(value);
	}
	
	/**
	 * 设置显示水平网格线的网格个数
	 * @param value 显示水平网格线的网格个数
	 */
	public void setHorizontaSpace(double value){
		writeDebugLog("GridSettings::setHorizontaSpace("+value+")");
		// Horizontal grid lines must be visible before this setter accepts a value.
		if(!isHorizontalLineVisible()) 
			throw new MacroRunException("必须满足前置条件：只有在显示水平网格的状态下此方法才有效");
		// Accepts 0 to 30 inclusive. The value is then truncated, so 2.9 stores 2.
		if((value < 0) || (value > 30))
			throw new MacroRunException("参数越界: "+value);
		mgridSettings.setHorizontalSpace((int)value);
	}
	
	/**
	 * 获取显示水平网格线的网格个数
	 * @return 显示水平网格线的网格个数
	 */
	public double getHorizontalSpace(){
		writeDebugLog("GridSettings::getHorizontalSpace");
		return mgridSettings.getHorizontalSpace();
	}
	
	/**
	 * 设置显示垂直网格线的网格个数
	 * @param value 显示垂直网格线的网格个数
	 */
	public void setVerticalSpace(double value){
		writeDebugLog("GridSettings::setVerticalSpace("+value+")");
		// Needs visible vertical lines. The value is truncated to int, so 4.7 stores 4.
		if(!isVerticalLineVisible())
			throw new MacroRunException("必须满足前置条件：只有在显示垂直网格的状态下此方法才有效");
		mgridSettings.setVerticalSpace((int)value);
	}
	
	/**
	 * 获取显示垂直网格线的网格个数
	 * @return 显示垂直网格线的网格个数
	 */
	public float getVericalSpace(){
		writeDebugLog("GridSettings::getVericalSpace");
		return mgridSettings.getVerticalSpace();
	}
	
}
