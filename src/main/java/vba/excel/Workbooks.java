/*
 * Exposes the open workbooks as a scriptable collection backed by a WorkbookManager. Most public
 * methods forward by name to a matching ...Impl method through the inherited invoke helper. The
 * Impl methods log the call, then act on the manager, the document list or the recent-files list.
 * Every path that yields a workbook ends in createWorkbook, which keeps one Workbook wrapper per
 * Workbook2 in bookMap, so repeated lookups return the same object. openImpl sets the
 * isUpdateLinks property on the main control only for the duration of the open. openTextImpl
 * builds a blank workbook and splits a text file into it.
 */
package vba.excel;

import application.workbooks.workbook.worksheets.worksheet.TextSplittingProperties;

import emo.doors.Document2;
import emo.interfaces.ss.ma.Workbook2;
import emo.system.ActionInfo;
import emo.system.AppContext2;
import emo.system.ErrorLog;

import ofd.export.OfdDocument;

import app.api.office.WorkbookManager;

import java.io.File;
import java.util.HashMap;

import javax.swing.JPanel;

import vba.office.AbstractApplication;
import vba.office.COMAPIUtil;
import vba.office.IApplication;
import vba.office.OfficeBaseImpl;
import vba.office.RecentFile;
import vba.office.RecentFiles;
import vba.office.Utilities;

public class Workbooks extends OfficeBaseImpl {
	
	private static final short clsid = (short)0x08AF;
	
	/**
	 * Does the real opening, creating and closing; this class only translates script arguments
	 * into its calls.
	 */
	private WorkbookManager mBooks;
	
	private HashMap bookMap; // key: Workbook2 object, value: Workbook
	
	public Workbooks(Object application, Object parent, WorkbookManager mBooks) {
		super(application, parent);
		this.mBooks = mBooks;
		bookMap = new HashMap();
	}
	
	protected WorkbookManager getMWorkbooks() {
		return mBooks;
	}
	
	public int getCount() {
		return getCountImpl();
	}
	
	public int getCountImpl() {
		writeLog("Workbooks::getCount");
		return mBooks.getCount();
	}
	
	public Workbook add(Object workbook) {
		// The elapsed milliseconds around the forwarded call are logged as a simple timing trace.
		long start = System.currentTimeMillis();
		Workbook book = (Workbook)invoke(this, "addImpl", new Class[] { Object.class }, new Object[] { workbook } );
		long end = System.currentTimeMillis();
		writeLog("Workbooks::add()::time=" + (end-start)); 
		return book;
	}
	
	public Workbook addImpl(Object workbook) {
		writeLog("Workbooks::add(" + workbook + ")");
		Workbook2 book = null;
		
		// A String is treated as a template location: it is passed through Utilities.download and
		// the result is opened as a template. Any other value, including null or the 0 passed by
		// openTextImpl, creates a book from template 0.
		if (workbook instanceof String) {
			String path = Utilities.download(String.valueOf(workbook));
			book = mBooks.openTemplate(path);
		} else {
			book = mBooks.newFromTemplate(0);
		}
		
		if (book == null) {
			return null;
		}
		
		return createWorkbook(book);
	}
	
	public boolean canCheckOut(String URL) {
		return ((Boolean)invoke(this, "canCheckOutImpl", new Class[] { String.class }, new Object[] { URL } )).booleanValue();
	}
	
	public boolean canCheckOutImpl(String URL) {
		writeLog("Workbooks::canCheckOut(" + URL + ")");
		// Reports true for every URL without checking it.
		return true;
	}
	
	public void checkOut(String URL) {
		invoke(this, "checkOutImpl", new Class[] { String.class }, new Object[] { URL } );
	}
	
	public void checkOutImpl(String URL) {
		// Only logs; no check-out is performed.
		writeLog("Workbooks::checkOut(" + URL + ")");
	}
	
	public void close() {
		invoke(this, "closeImpl", null, null);
	}
	
	public void closeImpl() {
		writeLog("Workbooks::close");
		mBooks.closeAll();
	}
	
	public void close(Object hint, Object filename, Object saveBooks) {
		// The three Object classes select the int-returning closeImpl overload rather than the
		// no-argument one.
		invoke(this, "closeImpl", new Class[] { Object.class, Object.class, Object.class },
			new Object[] { hint, filename, saveBooks } );
	}
	
	public int closeImpl(Object hint, Object filename, Object saveBooks) {
		writeLog("Workbooks::close(" + hint + "," + filename + "," + saveBooks + ")");
		int errcode = 0;
		// A missing or non-numeric hint becomes -1. Worked cases: hint 0 gives saveChanges false,
		// so each document closes with false; hint -1 gives saveChanges true but prompt false;
		// hint 1 gives both true.
		int value = (hint instanceof Number) ? ((Number) hint).intValue() : -1;
		String name = (filename instanceof String) ? (String)filename : null;
		boolean close = (saveBooks instanceof Boolean) ? ((Boolean)saveBooks).booleanValue() : false;
		boolean saveChanges = value != 0;
		boolean prompt = value != -1;
		// Acts on every document held by the main control's document manager, not only the
		// workbooks this collection has wrapped.
		Document2[] docs = ((AbstractApplication)getApplication()).getMainControl().getDocumentManager().getAll();

		for (int i = 0; i < docs.length; i++) {
			if (saveChanges) {
				try {
					// With a file name, every document is renamed to that same name and closed
					// with false instead of the prompt flag.
					if (name instanceof String) {
						docs[i].setFileName(name);
						docs[i].close(false, true);
					} else
						docs[i].close(prompt, true);
				} catch (Exception ee) {
					// A failure on one document is logged and the loop goes on to the next, so the
					// rest are still closed.
					writeLog(ee);
				}
			} else
				docs[i].close(saveChanges, true);
		}
		return errcode;
	}
	
	public Workbook item(Object key) {
		return itemImpl(key);
	}
	
	public Workbook getItem(Object key) {
		return itemImpl(key);
	}
	
	public Workbook itemImpl(Object key) {
		writeLog("Workbooks::item(" + key + ")");
		Workbook2 workBook = null;
		if (key instanceof Number) {
			int value = ((Number) key).intValue();
			// Numeric keys are 1-based: key 1 selects books[0], and 0, negatives or values past
			// the count return null.
			value--;
			Workbook2[] books = mBooks.getAll();
			if (value < 0 || value >= books.length || books.length == 0) {
				return null;
			}
			workBook = books[value];
		} else if (key instanceof String) {
			String sucBook = (String) key;
			// When find returns null, the names are compared again without regard to case, and
			// the first match wins.
			workBook = mBooks.find(sucBook, false);
			if (workBook == null) {
				Workbook2[] books = mBooks.getAll();
				for (int i = 0; i < books.length; i++) {
					if (books[i].getFileName().equalsIgnoreCase(sucBook)) {
						workBook = books[i];
						break;
					}
				}
			}
		} else {
			return null;
		}
		// Both key kinds end here; a name with no match leaves workBook null, and createWorkbook
		// then returns null.
		return createWorkbook(workBook);
	}
	
	public Workbook open(String filename, Object updateLinks, boolean readOnly, Object format, String password,
		String writeResPassword, boolean ignoreReadOnlyRecommended, Object origin, Object delimiter, boolean editable,
		Object notify, Object converter, boolean addToMru, boolean local, int corruptLoad)
	{
		long start = System.currentTimeMillis();
		Workbook wb = (Workbook)invoke(this, "openImpl", 
			new Class[] { String.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class,
				Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class },
			new Object[] { filename, updateLinks, Boolean.valueOf(readOnly), format, password, writeResPassword, Boolean.valueOf(ignoreReadOnlyRecommended),
				origin, delimiter, Boolean.valueOf(editable), notify, converter, Boolean.valueOf(addToMru), Boolean.valueOf(local), corruptLoad });
		long end = System.currentTimeMillis();
		writeLog("Workbooks::open()::time=" + (end-start)); 
		return wb;
	}
	
	public Workbook open(String filename, Object updateLinks, Object readOnly, Object format, Object password,
		Object writeResPassword, Object ignoreReadOnlyRecommended, Object origin, Object delimiter, Object editable,
		Object notify, Object converter, Object addToMru, Object local, Object corruptLoad)
	{
		long start = System.currentTimeMillis();
		Workbook wb = (Workbook)invoke(this, "openImpl", 
			new Class[] { String.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class,
				Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class },
			new Object[] { filename, updateLinks, readOnly, format, password, writeResPassword, ignoreReadOnlyRecommended,
				origin, delimiter, editable, notify, converter, addToMru, local, corruptLoad });
		long end = System.currentTimeMillis();
		writeLog("Workbooks::open()::time=" + (end-start)); 
		return wb;
	}
	
	public Workbook openImpl(String filename, Object updateLinks, Object readOnly, Object format, Object password,
		Object writeResPassword, Object ignoreReadOnlyRecommended, Object origin, Object delimiter, Object editable,
		Object notify, Object converter, Object addToMru, Object local, Object corruptLoad)
	{	
		writeLog("Workbooks::open(" + filename + "," + updateLinks + "," + readOnly + "," + format + "," + password + ","
			+ writeResPassword + "," + ignoreReadOnlyRecommended + "," + origin + "," + delimiter + "," + editable + ","
			+ notify + "," + converter + "," + addToMru + "," + local + "," + corruptLoad + ")");
		String path = null;
		// A name that is not an existing file is matched against the recent-files list, whose
		// items are 1-based. The first entry whose path ends with the name, ignoring case, is used
		// instead; for example "Data.xls" can match "C:/work/data.xls".
		if (!new File(filename).exists()) {
			RecentFiles fs = ((Application)getApplication()).getRecentFiles();
			int lenght = fs.getCount();
			for (int i = 1; i <= lenght; i++) {
				String fn = fs.getItem(i).getPath();
				if (fn.toLowerCase().endsWith(filename.toLowerCase())) {
					path = fn;
					break;
				}
			}
		}
		String filePath = filename;
		if(path!=null)
			filePath = path;
		int rop = 0;
		Object lu = null;
		// Cleared first so a failed open returns null instead of the workbook from an earlier
		// call.
		this.book = null;
		if (readOnly instanceof Boolean) {
			// A read-only request is passed to the manager as mode 2, anything else as 0.
			rop = ((Boolean)readOnly).booleanValue() ? 2 : 0;
		}
		boolean added = addToMru instanceof Boolean ? ((Boolean)addToMru).booleanValue() : false;
		
		// Updating links maps to null and not updating to Boolean false; a number counts as
		// updating when it is 1 or more. Any other type leaves lu null.
		if (updateLinks instanceof Boolean)
			lu = ((Boolean)updateLinks).booleanValue() ? null : Boolean.valueOf(false);
		else if (updateLinks instanceof Number)
			lu = ((Number)updateLinks).intValue() >= 1 ? null : Boolean.valueOf(false);
		
		// host component is a panel
		if((((IApplication)getApplication()).getMainControl().getView().getHostComponent()) instanceof JPanel)
			lu = 2;

		((IApplication)getApplication()).getMainControl().putProperty("isUpdateLinks", lu); 
		// The property is reset to null after this block whether the open succeeds or throws, so
		// it only affects this one open.
		try {
			Workbook2 workbook = mBooks.open(filePath, rop, 1);
			book = createWorkbook(workbook);
		} catch (Exception e) {
			e.printStackTrace();
		}
		((IApplication)getApplication()).getMainControl().putProperty("isUpdateLinks", null);
		if(book!=null) {
			((IApplication)getApplication()).getMainControl().getView().getDocumentList().insertDocument(0, (Document2)book.getMWorkbook());
			
			// Unless addToMru is true, the newest recent-files entry is removed when its path
			// equals the opened path, ignoring case.
			if(!added) {
	    		Application app = ((Application)getApplication());
	    		RecentFiles rf = app.getRecentFiles();
	    		RecentFile file = rf.getItem(1);
	    		if(file !=null) {
	    			String path1 = file.getPath();
	    			
	    			if(path1 !=null && path1.equalsIgnoreCase(filePath)) {
	    				file.delete();
	    			}
	    		}
	    	}
			
			// The suffix test is case-sensitive. For such files the main control's current action,
			// if any, is run, and the book is then marked as saved.
			if(filePath.endsWith("xla")){
				AppContext2 mc = ((IApplication)getApplication()).getMainControl();
				ActionInfo info = mc.getActionInfo();
				if(info != null){
					mc.getActionManager().runAction(info, true);
					book.setSaved(true);
				}
			}
		}
		return book;
	}
	
	public Workbook openDatabase(String filename, Object commandText, Object commandType, Object backgroundQuery, Object importDataAs) {
		return (Workbook)invoke(this, "openDatabaseImpl", 
			new Class[] { String.class, Object.class, Object.class, Object.class, Object.class },
			new Object[] { filename, commandText, commandType, backgroundQuery, importDataAs } );
	}
	
	public Workbook openDatabaseImpl(String filename, Object commandText, Object commandType, Object backgroundQuery, Object importDataAs) {
		writeLog("Workbooks::openDatabase(" + filename + "," + commandText + "," + commandType + "," + backgroundQuery + "," + importDataAs + ")");
		// Only logs; no workbook is opened, and null is always returned.
		return null;
	}
	
	public void openText(String filename, Object origin, Object rowNumber, Object dataType, int textQualifier,
		Object consecutiveDelimiter, Object tab, Object semicolon, Object comma, Object space, Object other, Object otherChar,
		Object dataFormats, Object space2, Object decimalSeparator, Object thousandsSeparator, Object trailingMinusSigns, Object spacedel)
	{
		invoke(this, "openTextImpl", new Class[] { String.class, Object.class, Object.class, Object.class, int.class, 
			Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, 
			Object.class, Object.class, Object.class, Object.class, Object.class, Object.class  },
			new Object[] { filename, origin, rowNumber, dataType, textQualifier, consecutiveDelimiter, tab,
				semicolon, comma, space, other, otherChar, dataFormats, space2, decimalSeparator, thousandsSeparator, trailingMinusSigns, spacedel } );
	}
	
	public void openTextImpl(String filename, Object origin, Object rowNumber, Object dataType, int textQualifier,
		Object consecutiveDelimiter, Object tab, Object semicolon, Object comma, Object space, Object other, Object otherChar,
		Object dataFormats, Object space2, Object decimalSeparator, Object thousandsSeparator, Object trailingMinusSigns, Object spacedel)
	{
		writeLog("Workbooks::openText(" + filename + "," + origin + "," + rowNumber + "," + dataType + "," + textQualifier + "," + consecutiveDelimiter
			+ "," + tab + "," + semicolon + "," + comma + "," + space + "," + other + "," + otherChar + "," + dataFormats + "," + space2
			+ "," + decimalSeparator + "," + thousandsSeparator + "," + trailingMinusSigns + "," + spacedel + ")");
		TextSplittingProperties properties = new TextSplittingProperties();
		properties.setFileName(filename);
		// Defaults to row 1 when rowNumber is not an Integer; dataType values other than 1 and 2
		// leave the splitting type unset.
		properties.setStartRow(rowNumber instanceof Integer ? (Integer)rowNumber : 1);
		if (dataType instanceof Integer) {
			switch ((Integer)dataType) {
			case 1:
				 properties.setSplittingType(0);
				 break;
			case 2:
				properties.setSplittingType(1);
				break;
			}
		}
		// Only 1, 2 and -4142 are mapped; any other qualifier leaves the property at its default.
		switch (textQualifier) {
		case 1:
			properties.setTextQualifier(0);
			break;
		case -4142:
			properties.setTextQualifier(3);
			break;
		case 2:
			properties.setTextQualifier(1);
			break;
		}
		// Each delimiter flag is on only when a Boolean true is given; missing or non-Boolean
		// values count as false.
		properties.setDimilitersAsOne(consecutiveDelimiter instanceof Boolean ? (Boolean)consecutiveDelimiter : false);
		properties.setTab(tab instanceof Boolean ? (Boolean)tab : false);
		properties.setSemicolon(semicolon instanceof Boolean ? (Boolean)semicolon : false);
		properties.setComma(comma instanceof Boolean ? (Boolean)comma : false);
		properties.setSpace(space instanceof Boolean ? (Boolean)space : false);
		properties.setOther(other instanceof Boolean ? (Boolean)other : false);
		
		if (properties.isOther()) {
			// Only the first character of otherChar's string form is used as the extra delimiter.
			properties.setOtherDelimiters(otherChar.toString().charAt(0));
		}
		
		if (dataFormats instanceof Object[]) {
			Object[] values = (Object[])dataFormats;
			int format[] = new int[values.length];
			// map each column's data type to the internal format code
			for (int i = 0; i < format.length; i++) {
				// Each column entry is read as an int array whose second element is the type; an
				// array of length 1 is treated as type 1. For example {1, 9} gives code 3, and {2}
				// gives 0. Elements that are not int arrays also give 0.
				if (values[i] instanceof int[]) {
					int[] value = (int[])values[i];
					switch (value.length > 1 ? value[1] : 1) {
						case 1:
							format[i] = 0;
							break;
						case 2:
							format[i] = 1;
							break;
						case 3:
							format[i] = 20;
							break;
						case 4:
							format[i] = 21;
							break;
						case 5:
							format[i] = 22;
							break;
						case 6:
							format[i] = 23;
							break;
						case 7:
							format[i] = 24;
							break;
						case 8:
							format[i] = 25;
							break;
						case 9:
							format[i] = 3;
							break;
						default:
							format[i] = 0;
							break;
					}
				} else {
					format[i] = 0;
				}
			}
			properties.setDataFormat(format);
		} else {
			// Without a dataFormats array, three columns with code 0 are set.
			properties.setDataFormat(new int[3]);
		}
		
		// Separators other than the listed strings leave the properties unchanged.
		if (decimalSeparator instanceof String) {
			if (",".equals(decimalSeparator)) {
				properties.setDecimalSeparator(0);
			} else if (".".equals(decimalSeparator)) {
				properties.setDecimalSeparator(1);
			}
		}
		
		if (thousandsSeparator instanceof String) {
			if (",".equals(thousandsSeparator)) {
				properties.setThousandsSeparator(0);
			} else if (".".equals(thousandsSeparator)) {
				properties.setThousandsSeparator(1);
			} else if (" ".equals(thousandsSeparator)) {
				properties.setThousandsSeparator(3);
			} else if ("'".equals(thousandsSeparator)) {
				properties.setThousandsSeparator(4);
			}
		}
		
		// 0 is not a String, so add creates a blank workbook; the split writes into its active
		// sheet starting at A1.
		Workbook workbook = add(0);
		Worksheet worksheet = (Worksheet)workbook.getActiveSheet();
		Range range = worksheet.getRange("a1", null);
		range.getMRange().splitText(properties.getMProperties());		
	}
	
	public Workbook openXML(String filename, Object overwriteLocalData, Object loadOption) {
		return (Workbook)invoke(this, "openXMLImpl", 
			new Class[] { String.class, Object.class, Object.class },
			new Object[] { filename, overwriteLocalData, loadOption } );
	}
	
	public Workbook openXMLImpl(String filename, Object overwriteLocalData, Object loadOption) {
		writeLog("Workbooks::openXML(" + filename + "," + overwriteLocalData + "," + loadOption + ")");
		// Only logs and always returns null.
		return null;
	}
	
	/**
	 * Synchronized so two threads asking for the same Workbook2 cannot each build and register a
	 * wrapper. The ID is the creation time in milliseconds. A native handle is created and
	 * attached only when the view has COM enabled.
	 */
	public synchronized Workbook createWorkbook(Workbook2 workBook) {
		if (workBook == null) {
			return null;
		}
		Workbook book = (Workbook) bookMap.get(workBook);
		if (book != null) {
			return book;
		}

		Application application = (Application)getApplication();
		book = new Workbook(application, getParent(), this, workBook);
		book.setID(System.currentTimeMillis());
		
		AppContext2 mc = application.getMainControl();
		if (mc.getView().isComEnabled()) {
			writeLog("Workbooks::createHandle ");
			int handle = COMAPIUtil.createHandle(application.getMainControl(), 0, -1, -1, application.getGlobalInfo(), book);
			writeLog("Workbooks::createHandle " + handle);
			book.setNativeHandle(handle);
		}
		// Cached only after the wrapper and its handle are set up, so later lookups return it
		// unchanged.
		bookMap.put(workBook, book);
		return book;
	}
	
	public Workbook getWorkbook(Workbook2 workBook) {
		return getWorkbookImpl(workBook);
	}
	
	public Workbook getWorkbookImpl(Workbook2 workBook) {
		writeLog("Workbooks::getWorkbook(" + workBook + ")");
		return createWorkbook(workBook);
	}
	
	public boolean openFileFromURL(String fileURL, String fileName)
	{
		Application application = (Application)getApplication();
		return this.openFileFromByteArray(application.getByteArrayFromURL(fileURL) , fileName);
	}
	
	public boolean openFileFromByteArray(byte[] bts , String fileName)
	{
		try
		{
			Application application = (Application)getApplication();
			AppContext2 mainControl = application.getMainControl();
			if(bts!=null)  {
				// detected format 38 opens as workbook type 8
				int type = OfdDocument.checkOfdBytes(bts);
				mainControl.putProperty("WorkbookType", type==38 ? 8 : null);
			}
			WorkbookManager mwb = mainControl.getDocumentManager();
			// A missing or empty name is replaced by the current time in milliseconds.
			if(fileName==null || fileName.equals(""))
				fileName = String.valueOf(System.currentTimeMillis());
			Workbook2 wb2 = mwb.openBytes(bts, fileName);
			application.getMainFrame().requestFocus();
			// Succeeds when the opened Workbook2 can be wrapped; any exception is logged and
			// yields false.
			return this.getWorkbook(wb2) != null;
		}
		catch (Exception e) 
		{
			ErrorLog.log(e);
		}
		return false;
	}

	public Workbook openFromUrl(String file, String pth, String fn)
	{
		return (Workbook)invoke(this, "openFromUrlImpl", 
				new Class[] { String.class, String.class, String.class },
				new Object[] { file, pth, fn } );
	}
	
	public Workbook openFromUrlImpl(String file, String pth, String fn)
	{
		writeLog("Workbooks::openFromUrl(" + file + "," + pth + "," + fn + ")");
		boolean bl = ((AbstractApplication)getApplication()).getCommonPluginObject().openFromUrl(file, pth, fn);
		writeLog("Workbooks::openFromUrl()::value=" + bl);
		// On success the application's active workbook is returned, whichever one that is after
		// the plugin call.
		if (bl)
		{
			Workbook ws = ((Application)getApplication()).getActiveWorkbook();
			return ws;
		}
		return null;
	}
	
	/**
	 * Holds the result of the latest openImpl call and is shared by all callers of this instance.
	 */
	private Workbook book = null;
}
