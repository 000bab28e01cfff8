/*
 * Wraps a TableListModel as the Tables collection seen by macro code and builds Table objects over
 * the SelectionHost views the model holds. Counting and lookup branch on the runtime type of the
 * parent given to the constructor: a Range or a Table changes which model query answers. getCount
 * and both item overloads run directly. The other public methods go through invoke to their Impl
 * counterparts.
 */
package vba.word;

import engine.text.model.SelectionHost;
import app.tools.text.TableListModel;

import java.util.ArrayList;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

public class Tables extends OfficeBaseImpl {
	private static final short clsid = 218;
	/**
	 * Shared with every Table this collection creates; each Table receives this same model along
	 * with this collection.
	 */
	private TableListModel mTables;
	/**
	 * Kept in its own field so that getCount and item can branch on its runtime type.
	 */
	private Object parent;

	public Tables(Object psr,Object parent,TableListModel mtables) {
		super(psr,parent);
		mTables = mtables;
		this.parent = parent;
	}
	protected TableListModel getMTables(){
		return mTables;
	}
	protected Object getTablesParent(){
		return this.parent;
	}
	/**
	 * With a Range parent, counts the tables overlapping that range's underlying model range. With
	 * a Table parent, counts the non-null views. Otherwise returns the model's total entry count.
	 */
	public int getCount(){
		writeLog("Tables::getCount");
		int sz = 0;
		if(parent instanceof Range){
			sz = mTables.countOverlapping(((Range)parent).getMRange());
		}else if(parent instanceof Table){
			sz = mTables.countNonNullViews();
		}else{
			sz = mTables.getEntryCount();
		}
		return sz;
	}
	
	public int getNestingLevel(){
		return (Integer) invoke(this, "getNestingLevelImpl", null, null);
	}
	public int getNestingLevelImpl(){
		writeLog("Tables::getNestingLevel");
		return 1;
	}
	
	public Table add(Range Range, int NumRows, int NumColumns, Object DefaultTableBehavior, Object AutoFitBehavior){
		return (Table) invoke(this, "addImpl", new Class[]{Range.class, int.class, int.class, Object.class, Object.class}, new Object[]{Range, NumRows, NumColumns, DefaultTableBehavior, AutoFitBehavior});
	}
	public Table addImpl(Range Range, int NumRows, int NumColumns, Object DefaultTableBehavior, Object AutoFitBehavior){
		writeLog("Tables::add("
				+Range
				+","
				+NumRows
				+","
				+NumColumns
				+","
				+DefaultTableBehavior
				+","
				+AutoFitBehavior
				+")"
		);
		// The range is refreshed before getStart is read, so the insertion point is taken after
		// the refresh.
		Range.getMRange().refresh();
		long startPoint=Range.getStart();
		// Maps AutoFitBehavior onto the model's value: 0 gives 2, 1 gives 0, 2 gives 1. A
		// non-Integer argument, including null, or any other number keeps the default 2. For
		// example, AutoFitBehavior 1 passes b=0 to addEntry.
		int b = 2;
		if(AutoFitBehavior instanceof Integer){
			switch((Integer)AutoFitBehavior){
			case 0:
				b=2;break;
			case 1:
				b=0;break;
			case 2: 
				b=1;break;
			}
		}
		SelectionHost sel = mTables.addEntry(startPoint, NumRows, NumColumns,b, 0); 
		return new Table(getApplication(), getParent(), mTables, this, sel);
	}

	/**
	 * Index is one-based and must lie between 1 and getCount(), otherwise a MacroRunException is
	 * thrown; Index 1 reads list position 0. A Table parent reads from getViewList, any other
	 * parent from getAllViews.
	 */
	public Table item(int Index){
		writeLog("Tables::item("+Index+")");
		if(mTables==null){
			throw new NullPointerException();
		}
		ArrayList lst;
		if(parent instanceof Table){
			lst = mTables.getViewList();
		}else{
			lst = mTables.getAllViews();
		}
		if(lst==null){
			throw new NullPointerException();
		}
		if(Index<1||Index>getCount()){
			throw new MacroRunException("参数越界: ");
		}
		SelectionHost sel = (SelectionHost) lst.get(Index-1);
		return new Table(getApplication(), getParent(), mTables, this, sel);
	}
	public Table item(String Index){
		writeLog("Tables::item("+Index+")");
		if(mTables==null){
			throw new NullPointerException();
		}
		// Looks the table up by name; a name the model does not find surfaces as a
		// NullPointerException rather than a null result.
		SelectionHost sel = mTables.getViewNamed(Index);
		if(sel==null){
			throw new NullPointerException();
		}
		return new Table(getApplication(), getParent(), mTables, this, sel);
	}
	public Table getActiveTable(){
		return (Table) invoke(this, "getActiveTableImpl", null, null);
	}
	public Table getActiveTableImpl(){
		writeLog("Tables::getActiveTable");
		// Returns null, not an exception, when the model has no current view.
		SelectionHost sel = mTables.getCurrentView();
		if(sel == null){
			return null;
		}
		return new Table(getApplication(), getParent(), mTables, this, sel);
	}
}
