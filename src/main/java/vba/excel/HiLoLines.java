/*
 * Macro wrapper for the high-low lines of a chart group, constructed with a vba.word.Application.
 * Each public method passes its Impl method's name to invoke, and each Impl only logs. The border
 * is null, the name is empty, and delete and select change nothing and return null.
 */
package vba.excel;

import vba.office.OfficeBaseImpl;

// ● 表示 Chart 对象的高-低线。
// 语法 表达式.HiLoLines
// 变量 expression 必选。该属性的有效对象是 ChartGroup 图表组。
public class HiLoLines extends OfficeBaseImpl {
	private static final short clsid = 2084;

	public HiLoLines(  vba.word.Application application, Object parent  ) {
		super( application, parent );
	}

	public Border getBorder() {
		return (Border)invoke( this, "getBorderImpl", null, null );
	}
	
	public Border getBorderImpl() {
		writeLog( "HiLoLines::getBorder" );
		return null;
	}

	public Object delete() {
		return invoke( this, "deleteImpl", null, null );
	}

	public Object deleteImpl() {
		writeLog( "HiLoLines::delete" );
			
		return null;
	}

	// ● Name 对象的名称以字符串表示。 只读。 
	public String getName() {
		return (String)invoke( this, "getNameImpl", null, null );
	}
	
	public String getNameImpl() {
		writeLog( "HiLoLines::getName" );
		return "";
	}

	public Object select() {
		return invoke( this, "selectImpl", null, null );
	}
	
	public Object selectImpl() {
		writeLog( "HiLoLines::select" );
		return null;
	}

}
