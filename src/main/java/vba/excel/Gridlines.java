/*
 * Wraps a chart gridline (the Dispatch passed in as parent) for macro calls. Each public method
 * hands its Impl method's name to invoke, and the Impl logs the call and then acts on that
 * Dispatch. select marks the gridline selected and reports true, and the name is always empty.
 */
package vba.excel;

import tools.common.chart.Dispatch;

import vba.office.OfficeBaseImpl;

// ● 表示 Chart 对象的网格线。
// 语法 表达式.Gridlines
public class Gridlines extends OfficeBaseImpl {
	private static final short clsid = 2081;

	private Dispatch mGridLine;
	private Border border;

	public Gridlines( Object application, Object parent ) {
		super( application, parent );
		mGridLine = (Dispatch)parent;
	}

	// ● 对象 Border。 只读。 
	public Border getBorder() {
		return (Border) invoke( this, "getBorderImpl", null, null );
	}
	
	public Border getBorderImpl() {
		writeLog( "Gridlines::getBorder" );
		// Built on first request and cached, so every call returns the same Border.
		if( border == null ){
			border = new Border( getApplication(), this, 0 );
		}
		return border;
	}

	public Object delete() {
		return invoke( this, "deleteImpl", null, null );
	}

	public Object deleteImpl() {
		writeLog( "Gridlines::delete" );		
		mGridLine.setVisible( false );
		// Only an axis descriptor exposes a chart to flush after the gridline is hidden.
		if(mGridLine instanceof emo.chart.control.AxisDescriptor){
			((emo.chart.control.AxisDescriptor)mGridLine).chart.flush();
		}	
		return null;
	}

	// ● Name 对象的名称以字符串表示。 只读。 
	public String getName() {
		return (String)invoke( this, "getNameImpl", null, null );
	}
	
	public String getNameImpl() {
		writeLog( "Gridlines::getName" );
		return "";
	}

	public Object select() {
		return invoke( this, "selectImpl", null, null );
	}
	
	public Object selectImpl() {
		writeLog( "Gridlines::select" );
		mGridLine.setSelected( true );
		return true;
	}

	public Dispatch getmGridLine() {
		return mGridLine;
	}	
	
}
