/*
 * Bridges application events to scripts registered by event name: addApiEventListener counts
 * registrations per name and hooks this object onto the Application while any name is registered,
 * and removeApiEventListener undoes that. When a handled event arrives and its name is registered,
 * fireJSEvent runs a JsWork for that name and copies the cancel flag held here, set through
 * setCancel, into the event. Only NewWorkbook, WindowActivate, WorkbookBeforeClose,
 * WorkbookBeforeSave and WorkbookOpen are forwarded; the other callbacks do nothing.
 */
package vba.excel.event;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import vba.excel.Application;
import vba.misc.sync.SwingSyncExecutor;
import vba.office.event.JsWork;

public class ApiEvent implements ApplicationListener{
	
	private static final short clsid=2239;
	/**
	 * Maps each event name to how many times it has been registered; a name is dropped when its
	 * count reaches zero.
	 */
	private HashMap listenerNames;
	private Application excel;
	/** 防止递归调用事件 **/
	Vector vector = new Vector();
	boolean cancel;
	
	public ApiEvent( Application excel){
		this.excel = excel;
		listenerNames= new HashMap();
	}
	
	public void setCancel( boolean cancel){
		this.cancel = cancel;
	}
	public boolean getCancel( ){
		return cancel;
	}
	
	/**
	 * 获取插件数目
	 */
	private int getPluginCount( ){
		// Takes the largest registration count among all names, not their sum: with WorkbookOpen
		// at 2 and NewWorkbook at 1 it returns 2, and with no names it returns 0.
		int count= 0;
		for( Iterator it = listenerNames.values().iterator( ); it.hasNext( ); ){
			Integer value = ( Integer)it.next( );
			count = value.intValue( ) > count ? value.intValue() : count;
		}
		return count;
	}
	
	/**
	 * 登记插件
	 */
	public int addApiEventListener( String name, Object obj){
		// The first registration attaches this object to the application so it starts receiving
		// events.
		if ( listenerNames.isEmpty( ))
			excel.addApplicationListener( this );
		Integer count =( Integer)listenerNames.get( name );
		if( count==null|| count.intValue( )==0)
			listenerNames.put( name, 1 );
		else
			listenerNames.put( name, count.intValue( )+ 1 );
		return getPluginCount( );
	}
	
	
	/**
	 * 取消登记插件
	 */
	public int removeApiEventListener( String name){
		Integer count =( Integer)listenerNames.get( name );
		count = count.intValue( )- 1;
		listenerNames.put( name, count );
		if( count.intValue( )== 0)
			listenerNames.remove( name );
		// Detaching once the map is empty pairs with the attach in addApiEventListener, so this
		// object listens only while some name is registered.
		if( listenerNames.isEmpty( ))
			excel.removeApplicationListener( this );
	    return getPluginCount( );
	}

	private void fireJSEvent(String name,
			ApplicationEvent event) {
		if( vector.contains( name ))
			return ;
		vector.add( name );
		// The work runs on the calling thread and the executor is waited on before the cancel flag
		// is read and copied into the event.
		SwingSyncExecutor s = new SwingSyncExecutor(  );
		JsWork work = new JsWork( s, name, 0, event.getWorkbook( ));
		work.run( );
		s.waitEvent( );
		event.setCancel( getCancel( ));
		// Resetting to false makes the next event start uncancelled, and removing the name last
		// keeps the recursion guard in place for the whole run.
		setCancel( false );
		vector.remove( name );
	}
	
	public void newWorkbook(ApplicationEvent event) {
		Object value = listenerNames.get( "NewWorkbook" );
		if( value!= null )
			fireJSEvent( "NewWorkbook", event );
	}

	public void sheetActivate(ApplicationEvent event) {
	}

	public void sheetBeforeDoubleClick(ApplicationEvent event) {
	}

	public void sheetBeforeRightClick(ApplicationEvent event) {
	}

	public void sheetCalculate(ApplicationEvent event) {
	}

	public void sheetChange(ApplicationEvent event) {
	}

	public void sheetDeactivate(ApplicationEvent event) {
	}

	public void sheetFollowHyperlink(ApplicationEvent event) {
	}

	public void sheetPivotTableUpdate(ApplicationEvent event) {
	}

	public void sheetSelectionChange(ApplicationEvent event) {
	}

	public void WindowActivate(ApplicationEvent event) {
		Object value = listenerNames.get( "WindowActivate" );
		if( value!= null )
			fireJSEvent( "WindowActivate", event );
	}

	public void WindowDeactivate(ApplicationEvent event) {
	}

	public void WindowResize(ApplicationEvent event) {
	}

	public void WorkbookActivate(ApplicationEvent event) {
	}

	public void WorkbookAddinInstall(ApplicationEvent event) {
	}

	public void WorkbookAddinUninstall(ApplicationEvent event) {
	}

	public void WorkbookAfterSave(ApplicationEvent event) {
	}

	public void WorkbookAfterXmlExport(ApplicationEvent event) {
	}

	public void WorkbookAfterXmlImport(ApplicationEvent event) {
	}

	public void WorkbookBeforeClose(ApplicationEvent event) {
		Object value = listenerNames.get( "WorkbookBeforeClose" );
		if( value!= null )
			fireJSEvent( "WorkbookBeforeClose", event );
		
	}

	public void WorkbookBeforePrint(ApplicationEvent event) {
	}

	public void WorkbookAfterPrint(ApplicationEvent event) {
		
	}
	public void WorkbookBeforeSave(ApplicationEvent event) {
		Object value = listenerNames.get( "WorkbookBeforeSave" );
		if( value!= null )
			fireJSEvent( "WorkbookBeforeSave", event );
	}

	public void WorkbookBeforeXmlExport(ApplicationEvent event) {
	}

	public void WorkbookBeforeXmlImport(ApplicationEvent event) {
	}

	public void WorkbookDeactivate(ApplicationEvent event) {
	}

	public void WorkbookNewSheet(ApplicationEvent event) {
	}

	public void WorkbookOpen(ApplicationEvent event) {
		Object value = listenerNames.get( "WorkbookOpen" );
		if( value!= null )
			fireJSEvent( "WorkbookOpen", event );
	}

	public void WorkbookPivotTableCloseConnection(ApplicationEvent event) {
	}

	public void WorkbookPivotTableOpenConnection(ApplicationEvent event) {
	}

	public void WorkbookSync(ApplicationEvent event) {
	}

	public void workbookClose(ApplicationEvent event) {
	}
	
	@Override
	public void statusChanged(ApplicationEvent event) {
	}



}
