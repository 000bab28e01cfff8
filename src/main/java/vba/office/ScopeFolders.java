/*
 * Scope folder collection whose count and indexed item lookup go through the base class's invoke
 * to Impl methods. Those methods log the call and return 0 and null respectively.
 */
package vba.office;

import vba.word.Application;

public class ScopeFolders extends OfficeBaseImpl {

	private static final short clsid = 10054;

	public ScopeFolders(Application app, Object paper) {
		super(app, paper);
	}

	public int getCount()   {
		return (Integer)invoke(this,"getCountImpl",null,null);
	}

	public int getCountImpl()   {
		 writeLog("ScopeFolders::getCount");
		return 0;
	}

	public ScopeFolder getItem(int index) {
		return (ScopeFolder)invoke(this,"getItemImpl",new Class[]{int.class},new Object[]{index});
	}

	public ScopeFolder getItemImpl(int index) {
		 writeLog("ScopeFolders::getItem("+index+")");
		return null;
	}

}
