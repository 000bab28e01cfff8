/*
 * Presents the application's document windows to VBA, reading and changing window state through a
 * DocWindowManager. Every public method forwards through invoke to a matching Impl method. The
 * Impls that return windows go through createWindow, which caches one Window per ActionInfo in
 * map. Arranging is the exception: it uses the main control's window manager instead of the
 * DocWindowManager.
 */
package vba.excel;

import emo.interfaces.ss.ma.Workbook2;
import emo.system.AppContext2;
import emo.system.ActionInfo;
import emo.system.DocWindowManager;

import java.util.HashMap;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

public class Windows extends OfficeBaseImpl {

	private static final short clsid = 2221;
	private DocWindowManager mWindows;
	/**
	 * Cache of Window wrappers keyed by ActionInfo, so repeated lookups of one window return the
	 * same Window object.
	 */
	protected HashMap map;
	
	public Windows(Application vbaHandler, Object ownerk, DocWindowManager c) {
		super(vbaHandler, ownerk);
		mWindows = c;
		map = new HashMap();		
	}


	public Window getActiveWindow() {
		return (Window) invoke(this, "getActiveWindowImpl", null, null);
	}

	public Window getActiveWindowImpl()
	{
		writeLog("Windows::getActiveWindow");
		ActionInfo c = mWindows.getFocusedWindow();
		// A null focused window gives null, not an exception.
		return c != null ? createWindow(c) : null;
	}

	public int getCount()
	{
		return (Integer) invoke(this, "getCountImpl", null, null);
	}

	public int getCountImpl()
	{
		writeLog("Windows::getCount");
		return mWindows.windows.length;
	}

	public boolean isSyncScrollingSideBySide()
	{
		return (Boolean) invoke(this, "isSyncScrollingSideBySideImpl", null, null);
	}

	public boolean isSyncScrollingSideBySideImpl()
	{
		writeLog("Windows::isSyncScrollingSideBySide");
		return mWindows.isSyncScrolling();
	}

	public void setSyncScrollingSideBySide(boolean b)
	{
		invoke(this, "setSyncScrollingSideBySideImpl", new Class[] { boolean.class }, new Object[] { b });
	}

	public void setSyncScrollingSideBySideImpl(boolean b)
	{
		writeLog("Windows::setSyncScrollingSideBySide("+b+")");
		mWindows.setSyncScrolling(b);
	}

	public Object arrange(int ArrangeStyle, Object ActiveWorkbook, Object SyncHorizontal, Object SyncVertical) {
		return invoke(this, "arrangeImpl", new Class[] { int.class , Object.class , Object.class , Object.class }, new Object[] { ArrangeStyle , ActiveWorkbook , SyncHorizontal , SyncVertical });
	}


	public Object arrangeImpl(int ArrangeStyle, Object ActiveWorkbook, Object SyncHorizontal, Object SyncVertical)
	{
		writeLog("Windows::arrange("+ArrangeStyle+","+ActiveWorkbook+","+SyncHorizontal+","+SyncVertical+")");

		AppContext2 ctx = ((Application)getApplication()).getMainControl();
		// maps the Excel arrange style to the application's own arrange mode
		int v = 0;
		// For example, ArrangeStyle 7 gives tileWindows(3, false) and -4166 gives 2. Any unlisted
		// style keeps v at 0, the same as style 1. The other three arguments are only logged, and
		// the result is always true.
		switch (ArrangeStyle) {
		case 7:
			v = 3;
			break;
		case -4128:
			v = 1;
			break;
		case 1:
			v = 0;
			break;
		case -4166:
			v = 2;
			break;
		default:
			break;
		}

		ctx.getWindowManager().tileWindows(v, false);
		return true;
	}


	public boolean breakSideBySide()
	{
		return (Boolean) invoke(this, "breakSideBySideImpl", null, null);
	}

	public boolean breakSideBySideImpl()
	{
		writeLog("Windows::breakSideBySide");
		return mWindows.breakSideBySide();
	}

	public boolean compareSideBySideWith(Object given)
	{
		return (Boolean) invoke(this, "compareSideBySideWithImpl", new Class[] { Object.class }, new Object[] { given });
	}

	public boolean compareSideBySideWithImpl(Object given)
	{
		writeLog("Windows::compareSideBySideWith("+given+")");
		// A non-String argument makes title null, and a blank string fails the trim check. In both
		// cases the method returns false without calling the manager.
		String title = given instanceof String ? String.valueOf(given) : null;
		return title != null && title.trim().length() != 0 && mWindows.compareSideBySideWith(title);
	}

	public boolean compareSideBySideWith()
	{
		return (Boolean) invoke(this, "compareSideBySideWithImpl", null, null);
	}

	/**
	 * Shares its Impl name with the one-argument form; the null type array selects this
	 * parameterless overload.
	 */
	public boolean compareSideBySideWithImpl()
	{
		writeLog("Windows::compareSideBySideWith");
		return mWindows.compareSideBySide();
	}

	public Window item(Object index) {
		return (Window) invoke(this, "itemImpl", new Class[] { Object.class }, new Object[] { index });
	}

	public Window itemImpl(Object index)
	{
		writeLog("Windows::item("+index+")");
		// Integers below 1 are rejected before the shift below, so index 1 becomes 0 and index 0
		// throws.
		if (index instanceof Integer && (Integer)index<1)
			throw new MacroRunException("\u53c2\u6570\u8d8a\u754c: ".concat("index"));

		// VBA indices are 1-based
		if (index instanceof Integer)
			index = (Integer)index - 1;
		// window names are looked up without the file extension
		if (index instanceof String) {
			// Only the text after the last dot is cut, so Book1.xls becomes Book1 and a.b.xls
			// becomes a.b. A name without a dot stays as given.
			int p = ((String)index).lastIndexOf(".");
			if (p >= 0)
				index = ((String)index).substring(0, p);
		}
		// Types other than Integer and String reach getWindowAt unchanged, and a null result
		// passes through createWindow as null.
		ActionInfo dsp = mWindows.getWindowAt(index);
		return createWindow(dsp);
	}

	public void resetPositionsSideBySide()
	{
		invoke(this, "resetPositionsSideBySideImpl", null, null);
	}

	public void resetPositionsSideBySideImpl()
	{
		writeLog("Windows::resetPositionsSideBySide");
		mWindows.layoutPair(-1);
	}
	
	private Window createWindow(ActionInfo c)
	{
		if (c == null)
			return null;
		// On a cache miss, the window's document is resolved to its Workbook wrapper through
		// Workbooks. The new Window gets this collection as its parent and is then stored, so
		// later calls for the same ActionInfo return that object.
		Window window = (Window) map.get(c);
		if (window == null) {
			Workbook2 workbookModel = c.getDocument();
			Workbook workbook = ((Application) getApplication()).getWorkbooks().getWorkbook(workbookModel);
			window = new Window(getApplication(), workbook, this, c);
			map.put(c, window);
		}
		return window;
	}

}
